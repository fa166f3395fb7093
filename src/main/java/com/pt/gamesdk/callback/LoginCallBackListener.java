package com.pt.gamesdk.callback;

/**
 * One-method listener that receives a login result code and message text.
 */
public interface LoginCallBackListener {
	/**
	 * 
	 * @param code
	 *            结果码
	 * @param message
	 *            消息提示
	 */
	public void callback(int code, String message);
}
