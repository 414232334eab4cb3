/*
 * Describes one message and its sender. It can be built empty and filled field by field through
 * setters, or built with the four-argument constructor. That constructor sets position,
 * personName, msgTime and message in one step.
 */
package com.elvolix.javabean;

public class MsgBean {
	private String perType;
	private String headPicName;
	private String position;
	private String personName;
	private String msgTime;
	private String message;
	private String perHxId;
	
	
	
	public String getPerType() {
		return perType;
	}
	public void setPerType(String perType) {
		this.perType = perType;
	}
	public String getHeadPicName() {
		return headPicName;
	}
	public void setHeadPicName(String headPicName) {
		this.headPicName = headPicName;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPerHxId() {
		return perHxId;
	}
	public void setPerHxId(String perHxId) {
		this.perHxId = perHxId;
	}
	/**
	 * Prints only position, personName, msgTime and message. perType, headPicName and perHxId
	 * never appear in this output.
	 */
	@Override
	public String toString() {
		return "MsgBean [position=" + position + ", personName=" + personName
				+ ", msgTime=" + msgTime + ", message=" + message + "]";
	}
	/**
	 * Leaves perType, headPicName and perHxId null until their setters are called.
	 */
	public MsgBean(String position, String personName, String msgTime,
			String message) {
		super();
		this.position = position;
		this.personName = personName;
		this.msgTime = msgTime;
		this.message = message;
	}
	/**
	 * Declared explicitly because adding the four-argument constructor removes Java's implicit
	 * no-argument one. Every field starts as null.
	 */
	public MsgBean() {
	}

}
