/*
 * Holds a label, a value and a one-character sortKey, and orders instances by sortKey alone, so
 * sorting a list groups entries by that character.
 */
package com.elvolix.javabean;

public class CityInfo implements Comparable<CityInfo> {
	private String label;
	private String value;
	private char sortKey;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public char getSortKey() {
		return sortKey;
	}

	public void setSortKey(char sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public int compareTo(CityInfo another) {
		// Subtracting two chars cannot overflow an int: 'A' against 'C' gives 65 - 67 = -2.
		return sortKey - another.sortKey;
	}
}
