/*
 * Mutable holder for one payment request: role name and level, amount, order id, server id,
 * subject and body texts, and extra info. Role level and server id are ints while the other fields
 * are strings, so numbers that arrive as text must be parsed before setRoleLevel or setServerId.
 * Nothing is validated.
 */
package com.pt.gamesdk.bean;

public class PaymentInfo {

	private String gameRole;
	private int roleLevel;
	/**
	 * The amount stays as text, so its format is whatever the caller supplies.
	 */
	private String amount;
	private String extraInfo;
	private String orderId;
	private String paySubjectInfo;
	private int serverId;
	private String payBodyInfo;

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPaySubjectInfo() {
		return paySubjectInfo;
	}

	public void setPaySubjectInfo(String paySubjectInfo) {
		this.paySubjectInfo = paySubjectInfo;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getPayBodyInfo() {
		return payBodyInfo;
	}

	public void setPayBodyInfo(String payBodyInfo) {
		this.payBodyInfo = payBodyInfo;
	}
}
