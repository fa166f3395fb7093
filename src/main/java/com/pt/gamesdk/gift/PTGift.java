/*
 * Mutable holder for one gift entry: id, name, start and end time, exchange, numbers, condition,
 * help, code and content. Every field is a String stored exactly as given, so times are not parsed
 * or compared here, and unset fields stay null.
 */
package com.pt.gamesdk.gift;

public class PTGift {

	private String giftId;
	private String giftName;
	private String startTime;
	private String endTime;
	private String exchange;
	/**
	 * Numbers is also text, so the caller must parse it before counting or comparing.
	 */
	private String numbers;
	private String condition;
	private String help;
	private String code;
	private String content;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
