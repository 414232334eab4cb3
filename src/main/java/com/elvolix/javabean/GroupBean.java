/*
 * Carries one group entry: string identifiers and labels plus an int message counter. Each field
 * is read and written through a plain getter and setter, with no checks.
 */
package com.elvolix.javabean;

public class GroupBean {
	private String posId;
	private String groupHxId;
	private String groupName;
	private String posType;
	private String beginDate;
	private String workPlace;
	/**
	 * This is a primitive int, so a new bean starts at 0 rather than null, unlike the String
	 * fields beside it. The setter accepts any value, including negatives.
	 */
	private int msgNo;
	
	public String getPosId() {
		return posId;
	}
	public void setPosId(String posId) {
		this.posId = posId;
	}
	public String getGroupHxId() {
		return groupHxId;
	}
	public void setGroupHxId(String groupHxId) {
		this.groupHxId = groupHxId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getPosType() {
		return posType;
	}
	public void setPosType(String posType) {
		this.posType = posType;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getWorkPlace() {
		return workPlace;
	}
	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}
	public int getMsgNo() {
		return msgNo;
	}
	public void setMsgNo(int msgNo) {
		this.msgNo = msgNo;
	}
	
	
	
}
