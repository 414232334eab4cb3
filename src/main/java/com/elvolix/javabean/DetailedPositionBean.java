/*
 * Holds every detail of one position as plain strings, filled and read through setters and getters
 * that store and return values unchanged, with no parsing or checks. Counts, dates, coordinates,
 * sizes and amounts therefore keep whatever text the caller passes in, and every field starts as
 * null. Two accessor pairs share one field, and toString prints most fields for logging.
 */
package com.elvolix.javabean;

public class DetailedPositionBean {
	private String posTitle;
	private String cmpName;
	private String creditStr;
	private String completePayWay;
	private String posWorkBeginDate;
	private String posWorkEndDate;
	/**
	 * Stored as text, not a number, so callers must parse it themselves. Both setBrowsedCount and
	 * setBrowseCount write this one field.
	 */
	private String browsedCount;
	private String distance;
	private String posTypeName;
	private String posPersonCount;
	private String payment;
	private String payWay;
	private String posWorkAddress;
	private String posContent;
	
	/**
	 * The fields from here down are also free text. For example, high, shoeSize and clothSize
	 * accept "170" and "170cm" alike, because nothing here checks the format.
	 */
	private String attachPerson;
	private String attachPhone;
	private String high;
	private String shoeSize;
	private String clothSize;
	private String health;
	private String gtLang;
	/**
	 * lat and lng are kept as separate strings. Nothing here checks that they parse as numbers or
	 * that both are set together.
	 */
	private String lat;
	private String lng;
	private String publisherPhone;
	/**
	 * Fields print in declaration order up to gtLang, then publisherPhone. lat and lng are not
	 * included, so this output never shows the coordinates. The last entry is joined with a comma
	 * and no space.
	 */
	@Override
	public String toString() {
		return "DetailedPositionBean [posTitle=" + posTitle + ", cmpName="
				+ cmpName + ", creditStr=" + creditStr + ", completePayWay="
				+ completePayWay + ", posWorkBeginDate=" + posWorkBeginDate
				+ ", posWorkEndDate=" + posWorkEndDate + ", browsedCount=" + browsedCount
				+ ", distance=" + distance + ", posTypeName=" + posTypeName
				+ ", posPersonCount=" + posPersonCount + ", payment=" + payment
				+ ", payWay=" + payWay + ", posWorkAddress=" + posWorkAddress
				+ ", posContent=" + posContent + ", attachPerson="
				+ attachPerson + ", attachPhone=" + attachPhone + ", high="
				+ high + ", shoeSize=" + shoeSize + ", clothSize=" + clothSize
				+ ", health=" + health + ", gtLang=" + gtLang +",publisherPhone=" + publisherPhone +"]";
	}
	public String getBrowsedCount() {
		return browsedCount;
	}
	/**
	 * Shares its field with setBrowseCount, so whichever of the two is called last decides the
	 * value.
	 */
	public void setBrowsedCount(String browsedCount) {
		this.browsedCount = browsedCount;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getPosTitle() {
		return posTitle;
	}
	public void setPosTitle(String posTitle) {
		this.posTitle = posTitle;
	}
	public String getCmpName() {
		return cmpName;
	}
	public void setCmpName(String cmpName) {
		this.cmpName = cmpName;
	}
	public String getCreditStr() {
		return creditStr;
	}
	public void setCreditStr(String creditStr) {
		this.creditStr = creditStr;
	}
	public String getCompletePayWay() {
		return completePayWay;
	}
	public void setCompletePayWay(String completePayWay) {
		this.completePayWay = completePayWay;
	}
	public String getPosWorkBeginDate() {
		return posWorkBeginDate;
	}
	public void setPosWorkBeginDate(String posWorkBeginDate) {
		this.posWorkBeginDate = posWorkBeginDate;
	}
	public String getPosWorkEndDate() {
		return posWorkEndDate;
	}
	public void setPosWorkEndDate(String posWorkEndDate) {
		this.posWorkEndDate = posWorkEndDate;
	}
	/**
	 * Alias of getBrowsedCount that reads the same browsedCount field. Both pairs must be kept if
	 * the field is renamed, since callers may use either spelling.
	 */
	public String getBrowseCount() {
		return browsedCount;
	}
	/**
	 * Overwrites the same field as setBrowsedCount. For example, setBrowsedCount("5") followed by
	 * setBrowseCount("7") makes both getters return "7".
	 */
	public void setBrowseCount(String browseCount) {
		this.browsedCount = browseCount;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPosTypeName() {
		return posTypeName;
	}
	public void setPosTypeName(String posTypeName) {
		this.posTypeName = posTypeName;
	}
	public String getPosPersonCount() {
		return posPersonCount;
	}
	public void setPosPersonCount(String posPersonCount) {
		this.posPersonCount = posPersonCount;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public String getPosWorkAddress() {
		return posWorkAddress;
	}
	public void setPosWorkAddress(String posWorkAddress) {
		this.posWorkAddress = posWorkAddress;
	}
	public String getPosContent() {
		return posContent;
	}
	public void setPosContent(String posContent) {
		this.posContent = posContent;
	}
	public String getAttachPerson() {
		return attachPerson;
	}
	public void setAttachPerson(String attachPerson) {
		this.attachPerson = attachPerson;
	}
	public String getAttachPhone() {
		return attachPhone;
	}
	public void setAttachPhone(String attachPhone) {
		this.attachPhone = attachPhone;
	}
	public String getHigh() {
		return high;
	}
	public void setHigh(String high) {
		this.high = high;
	}
	public String getShoeSize() {
		return shoeSize;
	}
	public void setShoeSize(String shoeSize) {
		this.shoeSize = shoeSize;
	}
	public String getClothSize() {
		return clothSize;
	}
	public void setClothSize(String clothSize) {
		this.clothSize = clothSize;
	}
	public String getHealth() {
		return health;
	}
	public void setHealth(String health) {
		this.health = health;
	}
	public String getGtLang() {
		return gtLang;
	}
	public void setGtLang(String gtLang) {
		this.gtLang = gtLang;
	}
	public String getPublisherPhone() {
		return publisherPhone;
	}
	public void setPublisherPhone(String publisherPhone) {
		this.publisherPhone = publisherPhone;
	}
	
	
}
