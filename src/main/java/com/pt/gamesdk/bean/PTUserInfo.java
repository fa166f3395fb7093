/*
 * Mutable holder for an account's name, phone, level, balance and auto-login value. The int fields
 * stay 0 until they are set, and no setter validates or converts its value.
 */
package com.pt.gamesdk.bean;

public class PTUserInfo {

	private String name;
	private String phone;
	private int level;
	private int balance;
	private int autoLogin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}
}
