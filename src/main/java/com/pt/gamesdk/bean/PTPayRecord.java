/*
 * Mutable holder for one payment record's date, type and amount. All three are strings kept as
 * given, so formatting and parsing are left to the caller.
 */
package com.pt.gamesdk.bean;

public class PTPayRecord {

	private String payDate;
	private String payType;
	private String amount;

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
