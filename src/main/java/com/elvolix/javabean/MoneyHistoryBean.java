/*
 * Carries one money record as three strings, tradeMark, tradeTime and tradeMoney, with plain
 * getters and setters; nothing is parsed or checked, so each value is kept exactly as the caller
 * set it.
 */
package com.elvolix.javabean;

public class MoneyHistoryBean {
	private String tradeMark;
	private String tradeTime;
	private String tradeMoney;

	public String getTradeMark() {
		return tradeMark;
	}

	public void setTradeMark(String tradeMark) {
		this.tradeMark = tradeMark;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(String tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

}
