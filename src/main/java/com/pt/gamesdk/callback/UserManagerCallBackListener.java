package com.pt.gamesdk.callback;

/**
 * One-method listener that receives a result code and message text.
 */
public interface UserManagerCallBackListener {
	/**
	 * 
	 * @param code
	 *            结果码
	 * @param message
	 *            消息提示
	 */
	public void callback(int code, String message);
}
