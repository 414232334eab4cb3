/*
 * Holds payout details for a bank account and for an account held in the ali fields, all as plain
 * strings. Each is read and written by a getter and setter with no checks.
 */
package com.elvolix.javabean;

public class WalletBean {
	private static final long serialVersionUID = 1L;
	private String bankAccount;//银行账号
	private String bankName;//银行名称
	private String bankOpenAdd;//银行开户地(省-市)
	private String aliAccount;//支付宝账号
	private String aliName;//支付宝开户名
	
	
	/**
	 * The ali fields and the bank fields are independent. Nothing here requires either group to be
	 * filled, or both.
	 */
	public String getAliAccount() {
		return aliAccount;
	}
	public void setAliAccount(String aliAccount) {
		this.aliAccount = aliAccount;
	}
	public String getBankAccount() {
		return bankAccount;
	}
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
	public String getAliName() {
		return aliName;
	}
	public void setAliName(String aliName) {
		this.aliName = aliName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankOpenAdd() {
		return bankOpenAdd;
	}
	public void setBankOpenAdd(String bankOpenAdd) {
		this.bankOpenAdd = bankOpenAdd;
	}
	
	
}
