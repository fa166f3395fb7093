/*
 * Reports a role's server selection. pass builds a URL from the GameUserInfo fields,
 * PTGameSDK.gameId and PTGameSDK.IMEI, then starts a PassTask. The task sends the URL through
 * JsonTool.getContent, which splits off the query and posts the pairs. Back on the UI thread, it
 * reads loginfo.type from the JSON reply and passes it to PTGameSDK.postListener if one is set.
 * Url is written by pass before execute, and the task reads it from there.
 */
package com.pt.gamesdk.tools;

import android.os.AsyncTask;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.GameUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描叙：选服传参
 * 
 */
public class RoleInfo {

	public static final String TAG = "RoleInfo";
	/** 游戏用户信息 */
	public GameUserInfo info = null;

	public String Url = null;

	/** 选服传参任务 */
	public PassTask pTask = null;

	public String gameRole = null;

	public RoleInfo(GameUserInfo i) {
		info = i;
	}

	/**
	 * 选择服务器调用的接口
	 */
	public void pass() {
		String tmpRole = info.getGameRole();// 游戏角色名字
		String tmpTime = info.getLoginTime();// 登录时间
		// Only a non-empty role name triggers encoding. Otherwise gameRole keeps its earlier
		// value, giving "gamerole=null" on a first call, and the time is sent unencoded.
		if (tmpRole != null && !tmpRole.equals("")) {
			try {
				// 转码角色名字utf-8编码
				gameRole = URLEncoder.encode(tmpRole, "UTF-8");

				tmpTime = URLEncoder.encode(tmpTime, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(" Broken VM does not support UTF-8");
			}
		}
		// Only role and time are URL-encoded. An "&" or "=" in any other value changes how
		// JsonTool.getPostMapByUrl splits the pairs.
		Url = String.valueOf(PTSDKCmd.HttpName) + "?" + "t=" + PTSDKCmd.PASS_SER + "&" + "action=" + info.getAction()

		+ "&" + "u=" + info.getUid() + "&"

		+ "gameid=" + PTGameSDK.gameId + "&"

		+ "serverid=" + info.getServerId() + "&" +

		"gamerole=" + gameRole + "&" +

		"rolelevel=" + info.getRoleLevel() + "&" +

		"balance=" + info.getBalance() + "&" +

		"consumption=" + info.getConsumption() + "&" +

		"loginTime=" + tmpTime + "&" + 
		
		"mid=" + PTGameSDK.IMEI;

		LogUtil.i(TAG, "选服传参URL===" + Url);
		pTask = new PassTask();
		pTask.execute("");

	}

	/**
	 * 发送数据和接受反馈数据的线程
	 */
	private class PassTask extends AsyncTask<String, Integer, String> {
		String body = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			body = JsonTool.getContent(Url);

			return body;
		}

		@Override
		protected void onPostExecute(String result) {
			// When the request fails, getContent returns "", which makes JSONObject throw a
			// JSONException. That exception is only printed, and the listener is not called.
			if (body != null) {
				try {
					JSONObject resultInfo = new JSONObject(body);
					JSONObject loginInfo = resultInfo.getJSONObject("loginfo");
					Integer pass_state;
					pass_state = Integer.parseInt(loginInfo.getString("type"));
					if (PTGameSDK.postListener != null)
						PTGameSDK.postListener.callback(pass_state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
