/*
 * Holds the payment service's server address as a shared constant.
 */
package com.pt.gamesdk.zhifu;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";

}
