/*
 * Single-method callback that reports just an integer result code, without a message.
 */
package com.pt.gamesdk.callback;

public interface PostUserInfoCallBackListener {
	/**
	 * 
	 * @param code
	 *            结果码
	 */
	public void callback(int code);
}
