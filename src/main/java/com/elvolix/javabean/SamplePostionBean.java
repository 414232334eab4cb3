/*
 * Holds a short summary of one position as strings, for use where the detailed form is not needed.
 * Setters store values unchanged and getters return them as-is. With no toString override,
 * printing a bean gives only Object's class name and hash code.
 */
package com.elvolix.javabean;

public class SamplePostionBean {
	private String posTitle;
	private String posTypeName;
	private String posWorkAddress;
	private String posWorkBeginDate;
	private String payment;
	private String payWay;//支付方式
	private String completePayWay;
	/**
	 * Backs two accessor pairs, getBrowseCount/setBrowseCount and getBrowsedCount/setBrowsedCount,
	 * which always agree because they touch this one field.
	 */
	private String browsedCount;
	/**
	 * Kept as text rather than a boolean, so this class enforces no single value meaning true.
	 */
	private String hasBrowsed;
	private String distance;
	private String employState;
	private String publishTime;

	
	/**
	 * Stored and returned exactly as given; nothing in this class encodes or decodes it.
	 */
	private String encrypedId;
	
	
	/**
	 * Alias that reads browsedCount, the same field getBrowsedCount returns.
	 */
	public String getBrowseCount() {
		return browsedCount;
	}
	/**
	 * Writes browsedCount. For example, setBrowseCount("3") followed by getBrowsedCount() returns
	 * "3".
	 */
	public void setBrowseCount(String browseCount) {
		this.browsedCount = browseCount;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getEncrypedId() {
		return encrypedId;
	}
	public void setEncrypedId(String encrypedId) {
		this.encrypedId = encrypedId;
	}
	public String getPosTypeName() {
		return posTypeName;
	}
	public void setPosTypeName(String posTypeName) {
		this.posTypeName = posTypeName;
	}
	public String getPosTitle() {
		return posTitle;
	}
	public void setPosTitle(String posTitle) {
		this.posTitle = posTitle;
	}
	public String getPosWorkAddress() {
		return posWorkAddress;
	}
	public void setPosWorkAddress(String posWorkAddress) {
		this.posWorkAddress = posWorkAddress;
	}
	public String getPosWorkBeginDate() {
		return posWorkBeginDate;
	}
	public void setPosWorkBeginDate(String posWorkBeginDate) {
		this.posWorkBeginDate = posWorkBeginDate;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getCompletePayWay() {
		return completePayWay;
	}
	public void setCompletePayWay(String completePayWay) {
		this.completePayWay = completePayWay;
	}
	public String getBrowsedCount() {
		return browsedCount;
	}
	/**
	 * Writes the same field as setBrowseCount, so the last call of either one wins.
	 */
	public void setBrowsedCount(String browsedCount) {
		this.browsedCount = browsedCount;
	}
	public String getHasBrowsed() {
		return hasBrowsed;
	}
	public void setHasBrowsed(String hasBrowsed) {
		this.hasBrowsed = hasBrowsed;
	}
	public String getEmployState() {
		return employState;
	}
	public void setEmployState(String employState) {
		this.employState = employState;
	}
	
	

}
