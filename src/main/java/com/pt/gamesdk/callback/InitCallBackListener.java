package com.pt.gamesdk.callback;

/**
 * One-method listener that receives an init result code and message text.
 */
public interface InitCallBackListener {
	/**
	 * 
	 * @param code
	 *            结果码
	 * @param message
	 *            消息提示
	 */
	public void callback(int code, String message);
}
