/*
 * Holds two protocol codes, kept as strings like those in PTSDKCmd.
 */
package com.pt.gamesdk.tools;

public class PTConstantUtil {

	/**
	 * <li>功能描述：上下行用户数据</li>
	 */
	public static final String UP_DOWN_USER_DATA = "32";
	
	public static final String GET_PT_SERVER_TIME = "33";
	
	

}
