package com.pt.gamesdk.tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JsonTool {

	
	public static final String TAG = "JsonTool";
	
	static Context context;
	
	/**
	 * <li>功能描述：协议请求</li>
	 * 
	 * @param url
	 * @return
	 */
	public static String getContent(String url) {
		// Any failure, including a URL with no "?", leaves this empty string as the result.
		String result = "";

		try {

			// The text before the first "?" is the path, and the text between the first and any
			// second "?" is turned into POST parameters.
			String[] sourceStrArray = url.split("[?]");

			String path = sourceStrArray[0];
			
			LogUtil.i(TAG, "改用post请求HTTP："+path);
			
			LogUtil.i(TAG, "改用post请求Map："+getPostMapByUrl(sourceStrArray[1]));
			 
			result = HttpServletTool.getPostDataByServlet(path,getPostMapByUrl(sourceStrArray[1]));
			
		} catch (Exception e) {
			LogUtil.e(TAG, "改用post请求获取信息异常:" + e.getMessage());
		}
		LogUtil.i(TAG, "改用post请求返回结果："+result);
		return result;

	}

	/**
	 * 封装post请求参数
	 * @param urlString
	 * @return
	 */
	public static Map<String, String> getPostMapByUrl(String urlString) {
	/*
	 * 示例：
	 * 打折卡类型http://server.example/yy_game/GameCard/TypeList?releaseid=888&cardtype_id=11
	 * 返回{"releaseid":888,"cardtype_id":11}
	 */
		LogUtil.i(TAG, "封装前URL："+urlString);
		
		Map<String,String> map = new HashMap<String,String>();
		
		// Each key=value pair becomes an entry, the value being all after the first "=" (it may be
		// empty). A pair without "=" is logged and skipped, a repeated key keeps its last value,
		// and values are not URL-decoded.
		String[] temp = urlString.split("&");
		
		if(temp != null && temp.length > 0){
			for (int x = 0,n = temp.length; x < n ; x++){
				 String[] temp2;
				try {
					temp2 = temp[x].split("=", 2);
					map.put(temp2[0], temp2[1]);
				} catch (Exception e) {
					LogUtil.e(TAG, "有参数异常:"+e.getMessage());
				}
				 
			}
		}
		
		if(map != null && map.size() > 0){
			LogUtil.i(TAG, "封装map："+map);
		}
		return map;
		
	}

	/**
	 * <li>功能描述：无伪装协议请求</li>
	 * 
	 * @param httpPath
	 * @param map
	 * @return
	 */
	public static String getContentByPost(String httpPath,Map<String,String> map) {

		String result = HttpServletTool.getPostDataByServlet(httpPath,map);
		LogUtil.i(TAG, "纯用post请求回结果："+result);
		return result;
	
	}


}
