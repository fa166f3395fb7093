/*
 * Sends two POST requests to PTSDKCmd.HttpName: one fetches the server time, the other uploads or
 * downloads a user data blob tagged with a data version. Each public method builds its parameter
 * map from the stored uid and PTGameSDK's static channel, game and device fields, then posts it
 * through JsonTool.getContentByPost. Exceptions are logged and swallowed, which leaves the result
 * as the empty string.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

public class RabbitServer {
	private static final String TAG = "RabbitServer";
	private Context context;
	private SharedPreferences share;
	public RabbitServer(Context context) {
		this.context = context;
		// Preferences come from UserToolUtil.getShare, the same store that ScreenImageServer and
		// UserHelp read from.
		this.share = UserToolUtil.getShare(context);
		
	}
	
	public String getPtServerTime(){
		String time = "";
		try {
			time = JsonTool.getContentByPost(PTSDKCmd.HttpName, getServerTimeMap());
		} catch (Exception e) {
			LogUtil.e(TAG, "获取服务器时间异常:"+e.getMessage());
			e.printStackTrace();
		}
		return time;
	}
	
	public String getUpDownData(String dataver,String userdata){
		String dataJson = "";
		try {
			dataJson = JsonTool.getContentByPost(PTSDKCmd.HttpName, getUpDownMap(dataver, userdata));
		} catch (Exception e) {
			LogUtil.e(TAG, "上传下载用户数据异常:"+e.getMessage());
			e.printStackTrace();
		}
		return dataJson;
	}
	
	
	private Map<String, String> getServerTimeMap(){
		Map<String,String> map = new HashMap<String, String>();
		// uid is null if it was never stored, and the map then holds a null value for "u".
		String uid = share.getString("uid", null);
		map.put("t", PTConstantUtil.GET_PT_SERVER_TIME);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("mid", PTGameSDK.IMEI);
		return map;
	}
	
	private Map<String, String> getUpDownMap(String dataver,String userdata){
		Map<String,String> map = new HashMap<String, String>();
		String uid = share.getString("uid", null);
		map.put("t", PTConstantUtil.UP_DOWN_USER_DATA);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("mid", PTGameSDK.IMEI);
		map.put("dataver", dataver);
		// Only userdata is URL-encoded before posting; dataver is passed as given.
		map.put("userdata", ToolUtil.getURLEncoder(userdata));
		return map;
	}
}
