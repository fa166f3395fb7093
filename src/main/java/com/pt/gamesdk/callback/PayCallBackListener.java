package com.pt.gamesdk.callback;

/**
 * One-method listener that receives a pay code and message text.
 */
public interface PayCallBackListener {
	/**
	 * 
	 * @param code
	 *            支付码
	 * @param message
	 *            消息提示
	 */
	public void callback(int code, String message);
}
