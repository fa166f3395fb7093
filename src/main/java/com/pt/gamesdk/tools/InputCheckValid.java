/*
 * Checks input against a regular expression chosen by the type code. Input that does not match
 * returns false. Any type without a case returns true, and so does any unknown code. Each pattern
 * is compiled again on every call.
 */
package com.pt.gamesdk.tools;

import java.util.regex.Pattern;

/**
 * 验证输入的内容是否合法
 */
public class InputCheckValid {

	/**
	 * CHECK_MONEY
	 * 
	 * CHECK_CARD_NUMBER
	 * 
	 * CHECK_CARD_PASSWORD
	 * 
	 * CHECK_PHONE_NUMBER
	 */
	// 验证输入内容是否合法
	public static boolean checkValid(String content, int type) {
		switch (type) {
		case PTSDKCode.CHECK_NAME:
			if (!Pattern.compile("^[a-zA-Z0-9]{6,15}$").matcher(content).matches()) {
				return false;
			}
			break;
		case PTSDKCode.CHECK_PASSWORD:
			if (!Pattern.compile("^[a-zA-Z0-9]{6,15}$").matcher(content).matches()) {
				return false;
			}
			break;
		// Accepts 0 or a number without leading zeros, with at most one decimal digit: "12.5" and
		// "0" pass, while "012" and "1.25" fail. matches() needs the whole string even without a
		// leading "^".
		case PTSDKCode.CHECK_MONEY://支持小数点后一位
			String reg = "(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1,1})?$";
			if (!Pattern.compile(reg).matcher(content).matches()) {
				return false;
			}
			break;
		// Card number, card password and phone number share one rule of 8 to 20 ASCII digits.
		case PTSDKCode.CHECK_CARD_NUMBER:
			if (!Pattern.compile("^\\d{8,20}$").matcher(content).matches()) {
				return false;
			}
			break;
		case PTSDKCode.CHECK_CARD_PASSWORD:
			if (!Pattern.compile("^\\d{8,20}$").matcher(content).matches()) {
				return false;
			}
			break;
		case PTSDKCode.CHECK_PHONE_NUMBER:
			if (!Pattern.compile("^\\d{8,20}$").matcher(content).matches()) {
				return false;
			}
			break;
		// Code 1008 accepts digit strings with at least one non-zero digit, so leading zeros pass:
		// "007" matches, while "000" and "" do not.
		case 1008://正整数
			if (!Pattern.compile("^[0-9]*[1-9][0-9]*$").matcher(content).matches()) {
				return false;
			}
			break;
		}

		return true;
	}
}
