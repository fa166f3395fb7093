/*
 * Pulls parts out of a pay result string with plain index searches. getResult takes the text after
 * the first result={ up to the last }. The public methods then cut that text at &sign_type= or
 * read the quoted sign value. A missing marker gives the remaining text or an empty string, never
 * an exception.
 */
package com.pt.gamesdk.zhifu;

/**
 * 解析安全支付返回的结果串：resultStatus={N};memo={...};result={...}
 */
public class ResultChecker {

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * result={...} 中 "&sign_type=" 之前的部分
	 */
	public String getInfoContent() {
		String result = getResult();
		int end = result.indexOf("&sign_type=");
		if (end < 0) {
			return result;
		}
		return result.substring(0, end);
	}

	/**
	 * result={...} 中 sign="..." 的值（不含引号）；没有时返回空串
	 */
	public String getSignContent(String info) {
		String result = getResult();
		String key = "sign=\"";
		int start = result.indexOf("&" + key);
		if (start >= 0) {
			// Skips the '&' so start points at the key itself.
			start += 1;
		} else if (result.startsWith(key)) {
			start = 0;
		} else {
			return "";
		}
		// For example, x&sign="ab" yields ab.
		start += key.length();
		int end = result.indexOf("\"", start);
		if (end < 0) {
			end = result.length();
		}
		return result.substring(start, end);
	}

	// 取出 result={ 与最后一个 } 之间的内容；没有时返回空串
	private String getResult() {
		String key = "result={";
		int start = mContent.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = mContent.lastIndexOf("}");
		if (end < start) {
			end = mContent.length();
		}
		return mContent.substring(start, end);
	}
}
