/*
 * Checks names and passwords for 6 to 15 ASCII letters or digits. Any other type code skips the
 * check and returns true.
 */
package com.pt.gamesdk.tools;

import java.util.regex.Pattern;

public class LoginCheckValid {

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

		}

		return true;
	}
}
