/*
 * Asks the server for a CP order's status and turns the numeric status code into a readable
 * message. queryOrderInfo signs the request with an MD5 of the order ID, cpId, a timestamp and the
 * key, builds the URL through getOrderURL and fetches it with JsonTool.getContent. It then maps
 * the returned status through getOrderResult.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPTInfo {
	private static final String TAG = "QueryPTInfo";
	private Context context;
	private PTGameSDK pt_game_sdk = PTGameSDK.getInstance();
	private SharedPreferences sharedPreferences;
	public QueryPTInfo(Context context) {
		this.context = context;
		this.sharedPreferences = context.getSharedPreferences("haoyu_fytx_user_info",Context.MODE_PRIVATE);
	}
/**
 * 查询订单信息
 * @param cporderid
 */
	public String[] queryOrderInfo(String cporderid,String key){
		long stmp = System.currentTimeMillis() ;
		// Element 0 holds the raw status and element 1 its message; both stay null when parsing
		// fails, because the JSONException is only logged.
		String[] array = new String[2];
		//cporderid+cpid+时间戳+KEY
		StringBuilder sb = new StringBuilder(cporderid);
		// The same stmp value goes into the signed string and the tstamp parameter, so the
		// signature and the URL always use one timestamp.
		sb.append(PTGameSDK.cpId).append(stmp).append(key);
		String sign = sb.toString();
		sign = ToolUtil.getMD5(sign);
		LogUtil.i(TAG, "加密后: "+sign);
		//拼接URL
		String url = getOrderURL(cporderid, stmp, sign);
		LogUtil.i(TAG, "<--- 获取订单信息URL: "+url);
		String content = JsonTool.getContent(url);
		LogUtil.i(TAG, "---> 获取订单信息返回结果Json: "+content);
		
		try {
			JSONObject jsonObjAll = new JSONObject(content);
			// Expects a reply shaped like {"cporder":{"status":...}}. A missing key throws
			// JSONException, which leaves the array empty.
			JSONObject jsonObj = jsonObjAll.getJSONObject("cporder");
			String status = jsonObj.getString("status");
			array[0] = status;
			array[1] = getOrderResult(status); 

		} catch (JSONException e) {
			LogUtil.e(TAG, "解析订单返回数据异常："+e.getMessage());
			e.printStackTrace();
		}
		return array;
	}

	private String getOrderURL(String cporderid, long tstamp, String sign) {
		StringBuilder sb=new StringBuilder(PTSDKCmd.HttpServerName).append("?t=");
		sb.append("1001");
		sb.append("&cpid=").append(PTGameSDK.cpId);
		sb.append("&cporderid=").append(cporderid);
		sb.append("&tstamp=").append(tstamp);
		sb.append("&sign=").append(sign);
		return sb.toString();
	}
	
	private String getOrderResult(String result){
		// Lookup table from status code to message: entries are separated by ';' and each code is
		// separated from its text by ':'.
		String str = "1:支付成功;"+
				"2:通知CP成功;"+
				"-10:系统正在处理;"+
				"-9:系统正在处理;"+
				"-100:订单不存在;"+
				"-200:签名错误;"+
				"-1000:系统错误";
		String[] split = str.split(";");
		for (String tmp : split) {
			String[] keyAndval = tmp.split(":");
			String key = keyAndval[0];
			String val = keyAndval[1];
			// Codes are compared as strings. For example "-100" matches the fifth entry and
			// returns its text, while an unlisted status such as "3" matches nothing and is
			// returned unchanged.
			if (key.equals(result)) {
				result = val;
				break;
			}
		}
		return result;
	}
}
