/*
 * Holds a coId, a coName and a one-character sortKey, and orders instances by sortKey only, so
 * sorting groups schools by that character.
 */
package com.elvolix.javabean;

public class SchoolBean implements Comparable<SchoolBean> {
	private String coId;
	private String coName;
	private char sortKey;

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public char getSortKey() {
		return sortKey;
	}

	public void setSortKey(char sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public int compareTo(SchoolBean another) {
		// The sign of the char difference gives the order; equal keys give 0.
		return sortKey - another.sortKey;
	}
}
