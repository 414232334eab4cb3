/*
 * Holds one user's profile as a mix of types. Ids, age, credit and high use boxed Integer fields,
 * and everything else is a String. All fields are set and read through plain accessors with no
 * checks. Every boxed number starts as null rather than 0, so code that unboxes one into an int
 * must test for null first. toString lists the fields for logging.
 */
package com.elvolix.javabean;

public class UserBean {
	/**
	 * Kept as a String, while high below is an Integer, so weight can hold any text but high only
	 * whole numbers or null.
	 */
	private String weight;//体重
	private String headPic;//头像
	
	

	private Integer collegeId;//当前公司id
	private Integer collegeProvinceId;//当前省份id
	
	private Integer appId;//用户id
	private String applyerName;//名字
	private String gender;//性别
	private Integer age;//年龄
	private String workIntent;//工作意向
	/**
	 * Held as a single string. Nothing here splits or validates it against workIntent.
	 */
	private String workIntentIdStr;//工作意向id
	private String workExperience;//工作经验
	private String mobile;//手机号
	/**
	 * Kept separately from creditStr. Setting one does not update the other, so the caller must
	 * keep them in step.
	 */
	private Integer credit;//信用星级
	private String registerTime;//注册日期
	private String birthDay;//出生日期
	private String healthNum;//健康安康证编号
	private String goodatLan;//擅长语言
	private String shirtNum;//衣服尺码	
	private String shoeNum;//鞋子尺码	
	private String threeLen;//三围长度
	private String creditStr;//信用星级字符串表示
	private String collegeName;//当前公司名称
	/**
	 * A boxed Integer with no unit attached. It stays null until setHigh is called.
	 */
	private Integer high;
	
	private String stuOrWork;//学生工客id
	private String checkState;//明信片审核状态
	
	
	
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * Returns null when never set; assigning that result to an int throws NullPointerException.
	 */
	public Integer getHigh() {
		return high;
	}
	public void setHigh(Integer high) {
		this.high = high;
	}
	public Integer getAppId() {
		return appId;
	}
	public void setAppId(Integer appId) {
		this.appId = appId;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public Integer getCollegeId() {
		return collegeId;
	}
	public void setCollegeId(Integer collegeId) {
		this.collegeId = collegeId;
	}
	public Integer getCollegeProvinceId() {
		return collegeProvinceId;
	}
	public void setCollegeProvinceId(Integer collegeProvinceId) {
		this.collegeProvinceId = collegeProvinceId;
	}
	public String getApplyerName() {
		return applyerName;
	}
	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	/**
	 * Like the other Integer getters, this returns null if setAge was never called.
	 */
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public String getWorkIntent() {
		return workIntent;
	}
	public void setWorkIntent(String workIntent) {
		this.workIntent = workIntent;
	}
	public String getWorkIntentIdStr() {
		return workIntentIdStr;
	}
	public void setWorkIntentIdStr(String workIntentIdStr) {
		this.workIntentIdStr = workIntentIdStr;
	}
	public String getWorkExperience() {
		return workExperience;
	}
	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Returns the numeric credit only; creditStr must be read separately and may not match.
	 */
	public Integer getCredit() {
		return credit;
	}
	public void setCredit(Integer credit) {
		this.credit = credit;
	}
	public String getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	public String getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	public String getHealthNum() {
		return healthNum;
	}
	public void setHealthNum(String healthNum) {
		this.healthNum = healthNum;
	}
	public String getGoodatLan() {
		return goodatLan;
	}
	public void setGoodatLan(String goodatLan) {
		this.goodatLan = goodatLan;
	}
	public String getShirtNum() {
		return shirtNum;
	}
	public void setShirtNum(String shirtNum) {
		this.shirtNum = shirtNum;
	}
	public String getShoeNum() {
		return shoeNum;
	}
	public void setShoeNum(String shoeNum) {
		this.shoeNum = shoeNum;
	}
	public String getThreeLen() {
		return threeLen;
	}
	public void setThreeLen(String threeLen) {
		this.threeLen = threeLen;
	}
	public String getCreditStr() {
		return creditStr;
	}
	public void setCreditStr(String creditStr) {
		this.creditStr = creditStr;
	}
	public String getCollegeName() {
		return collegeName;
	}
	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}
	public String getStuOrWork() {
		return stuOrWork;
	}
	public void setStuOrWork(String stuOrWork) {
		this.stuOrWork = stuOrWork;
	}
	public String getCheckState() {
		return checkState;
	}
	public void setCheckState(String checkState) {
		this.checkState = checkState;
	}
	/**
	 * Covers every field except checkState. mobile, healthNum and birthDay do appear in this
	 * string, so they show up wherever it is logged.
	 */
	@Override
	public String toString() {
		return "UserBean [appId=" + appId + ", creditStr=" + creditStr
				+ ", collegeName=" + collegeName + ", weight=" + weight
				+ ", headPic=" + headPic + ", collegeId=" + collegeId
				+ ", collegeProvinceId=" + collegeProvinceId
				+ ", applyerName=" + applyerName + ", gender=" + gender
				+ ", high=" + high + ", age=" + age + ", workIntent="
				+ workIntent + ", workIntentIdStr=" + workIntentIdStr
				+ ", workExperience=" + workExperience + ", mobile=" + mobile
				+ ", credit=" + credit + ", registerTime=" + registerTime
				+ ", birthDay=" + birthDay + ", healthNum=" + healthNum
				+ ", goodatLan=" + goodatLan + ", shirtNum=" + shirtNum
				+ ", shoeNum=" + shoeNum + ", threeLen=" + threeLen
				+ ",stuOrWork=" + stuOrWork+"]";
	}
	
	
	
	
}
