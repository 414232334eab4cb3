/*
 * Pairs an id string with a title, both stored and returned unchanged through plain getters and
 * setters.
 */
package com.elvolix.javabean;

public class SystemInfoBean {
	private String encrypedId;
	private String title;

	public String getEncrypedId() {
		return encrypedId;
	}

	public void setEncrypedId(String encrypedId) {
		this.encrypedId = encrypedId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
