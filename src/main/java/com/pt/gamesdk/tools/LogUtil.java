package com.pt.gamesdk.tools;

import android.util.Log;

/**
 * <li>类型名称：日志打印类</li>
 *
 */
public class LogUtil {
	//日志开关
	public static String flag;
	private static String TAG ="LogUtil";
	/**
	 * <li>功能描述：日志i</li>
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag , String msg){
		// Output happens only while flag equals "ptrue"; with flag null or any other value, every
		// method in this class prints nothing.
		if("ptrue".equals(flag)){
			 Log.i(tag, msg);
		 }
	}
	/**
	 * <li>功能描述：日志e</li>
	 * @param msg
	 */
	public static void e(String tag,String msg){
		 if("ptrue".equals(flag)){
		  Log.e(tag, msg);
		 }
	}
	/**
	 * <li>功能描述：日志d</li>
	 * @param msg
	 */
	public static void d(String tag, String msg){
		if("ptrue".equals(flag)){
		 Log.d(tag, msg);
		}
	}
	/**
	 * <li>功能描述：日志w</li>
	 * @param msg
	 */
	public static void w(String tag,String msg){
		if("ptrue".equals(flag)){
		 Log.w(tag, msg);
		}
	}
	/**
	 * <li>功能描述：日志v</li>
	 * @param msg
	 */
	public static void v(String tag, String msg){
		if("ptrue".equals(flag)){
		 Log.v(tag, msg);
		}
	}
	
}
