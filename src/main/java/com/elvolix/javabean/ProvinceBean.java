/*
 * Holds a proId, a proName and a one-character sortKey, and orders instances by sortKey only, so
 * equal keys compare as 0 whatever their ids or names.
 */
package com.elvolix.javabean;

public class ProvinceBean implements Comparable<ProvinceBean> {
	private String proId;
	private String proName;
	private char sortKey;

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public char getSortKey() {
		return sortKey;
	}

	public void setSortKey(char sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public int compareTo(ProvinceBean another) {
		// Char subtraction stays within int range; 'B' against 'A' gives 66 - 65 = 1, so B sorts
		// after A.
		return sortKey - another.sortKey;
	}
}
