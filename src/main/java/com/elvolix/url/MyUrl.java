/*
 * Holds every server endpoint URL in one table. Host and port come from the system property
 * elvolix.server, with a fallback default. Each URL is built once from that value when the class
 * initializes. Fields are static and not final, so reassigning ip later does not rebuild URLs that
 * were already computed. Almost every URL already carries a query string with SOURCE and sometimes
 * fixed TYPE or ROWS values.
 */
package com.elvolix.url;

public class MyUrl {
	public static String ip = System.getProperty("elvolix.server", "203.0.113.10:8888");

	/**
	 * Uses plain http. Because the URL already has a query string, callers append further
	 * parameters with &.
	 */
	public static String qiandaoUrl = "http://" + ip
			+ "/cmpapplyer/applyerSign.do?SOURCE=1";
	
	public static String moneyHistoryUrl = "http://" + ip
			+ "/wallet/tradeDetailedInfo.do?SOURCE=1";
	public static String editWalletBindInfo = "http://" + ip
			+ "/wallet/editWalletBindInfo.do?SOURCE=1";
	public static String updateWalletBindInfo = "http://" + ip
			+ "/wallet/updateWalletBindInfo.do?SOURCE=1";
	public static String withdrawMoneyApply = "http://" + ip
			+ "/wallet/withdrawApply.do?SOURCE=1";
	public static String money = "http://" + ip
			+ "/wallet/walletSuplus.do?SOURCE=1";
	/**
	 * forgetPw, registUrl and loginUrl all fix TYPE=2 next to SOURCE=1.
	 */
	public static String forgetPw = "http://" + ip
			+ "/forgetMyPassword.do?SOURCE=1&TYPE=2";
	
	public static String registUrl = "http://" + ip
			+ "/register.do?SOURCE=1&TYPE=2";
	
	public static String captchaUrl = "http://" + ip
			+ "/getCaptCha.do?SOURCE=1";
	
	public static String loginUrl = "http://" + ip
			+ "/login.do?SOURCE=1&TYPE=2";
	
	/**
	 * Both GetNewTokenService and the renewal path in PostDataService post a LOGINID form field
	 * here.
	 */
	public static String getNewToken = "http://" + ip
			+ "/getNewToken.do?SOURCE=1";
	
	/**
	 * TYPE=KTSS is fixed, so only that dictionary type is requested.
	 */
	public static String getCityListUrl = "http://" + ip
			+ "/getDicTypeList.do?TYPE=KTSS&SOURCE=1";
	
	/**
	 * The page size is part of this string, so changing it means editing the URL rather than
	 * adding a parameter.
	 */
	public static String getPosListUrl = "http://" + ip
			+ "/company/getPositionListForApplyer.do?SOURCE=1&ROWS=10";
	
	public static String updateMyOfferUrl = "http://" + ip
			+ "/applyer/updateApplyerInfo.do?SOURCE=1";
	
	public static String editMyOfferUrl = "http://" + ip
			+ "/applyer/editApplyerInfo.do?SOURCE=1";
	
	public static String indexDataUrl = "http://" + ip
			+ "/cmpapplyer/getApplyerIndex.do?SOURCE=1";
	
	public static String getMyLogoUrl = "http://" + ip
			+ "/applyer/showMyHeadPic.do?SOURCE=1";
	/**
	 * Unlike getMyLogoUrl, this one fixes a TYPE value in its query.
	 */
	public static String getEnterpriseLogoUrl = "http://" + ip
			+ "/company/cmpPicshow.do?SOURCE=1&TYPE=LO";
	
	public static String getPosDetailedInfoUrl = "http://" + ip
			+ "/cmpapplyer/applyerSeePositionDetailed.do?SOURCE=1";
	
	public static String browsedPositionUrl = "http://" + ip
			+ "/cmpapplyer/hasBrowsed.do?SOURCE=1";
	
	/**
	 * The only URL here that sends SOURCE=2 instead of SOURCE=1.
	 */
	public static String imageWallUrl = "http://" + ip
			+ "/showWallPic.do?TYPE=2&SOURCE=2";

	public static String suggestionUrl = "http://" + ip
			+ "/suggestToUs.do?SOURCE=1";
	public static String suggestionUrlResponse = "http://" + ip
			+ "/suggestList.do?SOURCE=1";
	public static String updatePwUrl = "http://" + ip
			+ "/changePasswd.do?SOURCE=1";
	public static String getAllGroupUrl = "http://" + ip
			+ "/msg/getGroupByLoginId.do?TYPE=2&SOURCE=1";
	/**
	 * Group users use pages of 30, while message history below uses pages of 20, both fixed in the
	 * URLs.
	 */
	public static String getAllUserFromGroup = "http://" + ip
			+ "/msg/getGroupUsersByGroupId.do?ROWS=30&SOURCE=1";
	public static String sendMsgUrl = "http://" + ip
			+ "/msg/sendMessage.do?SOURCE=1";
	public static String getHistoryMsg = "http://" + ip
			+ "/msg/getGroupMessages.do?SOURCE=1&ROWS=20";
	public static String getRealNameByHxId = "http://" + ip
			+ "/msg/getPerNameByHxId.do?SOURCE=1";
	/**
	 * ISPUSHED=1 is fixed, so only entries with that flag are listed.
	 */
	public static String getSystemInfoUrl = "http://" + ip
			+ "/news_list.do?ISPUSHED=1&SOURCE=1";
	/**
	 * Ends in a bare ? with no SOURCE, so callers must add the first parameter without a leading
	 * &.
	 */
	public static String getSystemDetailedInfoUrl = "http://" + ip
			+ "/news_show.do?";
	// 申请职位
	public static String applyPositionUrl = "http://" + ip
			+ "/cmpapplyer/applyerApplyPosition.do?SOURCE=1";
	// 收藏该职位
	public static String collectPositionUrl = "http://" + ip
			+ "/cmpapplyer/applyerStorePosition.do?SOURCE=1";
	// 查询搜藏的职位到列表
	public static String collectPositionListUrl = "http://" + ip
			+ "/cmpapplyer/applyerStorePositionList.do?SOURCE=1";
	// 删除收藏的职位
	public static String deleteCollectPosListUrl = "http://" + ip
			+ "/cmpapplyer/PositionApplyerManageRule.do?SOURCE=1";
	// 查询申请和推送的职位列表
	public static String applyPositionOrPushedListUrl = "http://" + ip
			+ "/cmpapplyer/applyerApplyOrPushedPositionList.do?SOURCE=1";
	// 同意/拒绝推送的职位
	public static String applyerAcceptOrRejectPushUrl = "http://" + ip
			+ "/cmpapplyer/applyerAcceptOrRejectPush.do?SOURCE=1";
	// 查看推送的职位
	public static String applyerHasSeePushPositionUrl = "http://" + ip
			+ "/cmpapplyer/applyerHasSeePushPosition.do?SOURCE=1";
	// 第三方登录
	public static String threeLoginUrl = "http://" + ip
			+ "/loginByThirdLogin.do?SOURCE=1&TYPE=2";
	// 第三方登录保存手机号
	public static String phoneUrl = "http://" + ip
			+ "/saveThirdLoginPhone.do?SOURCE=1&TYPE=2";
}
