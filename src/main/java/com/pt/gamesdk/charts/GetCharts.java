/*
 * Fetches one page of a ranking list for the current user. Each page request first sends the
 * user's role, level, balance, score and consumption, then asks for the ranking page. Both calls
 * build a query URL on PTSDKCmd.HttpName and parse the reply from JsonTool.getContent as JSON. The
 * uid, sign, login time and role name are read once in the constructor, while the numeric fields
 * are read from gameUserInfo each time the upload URL is built. getChartsByPage blocks the calling
 * thread, including a 2 second sleep when the first upload is not confirmed.
 */
package com.pt.gamesdk.charts;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取排行榜数据
 * 
 * 
 */
public class GetCharts {
	private static final String TAG = "GetCharts";
	private Context context;
	private SharedPreferences sharedPreferences;
	private String uid;
	/**
	 * Null when no sign is stored, in which case StringBuilder appends the text null to the chart
	 * query.
	 */
	private String sign;
	private GameUserInfo gameUserInfo;
	private String loginTime;
	private String gamerole;
	private PTGameSDK pt_game_sdk = PTGameSDK.getInstance();

	public GetCharts(Context ctx, GameUserInfo gameInfo) {
		this.context = ctx;
		this.gameUserInfo = gameInfo;
		// Empty strings mark a missing uid and login time; sign has no such default and stays
		// null.
		sharedPreferences = context.getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", "");
		sign = sharedPreferences.getString("sign", null);
		this.loginTime = sharedPreferences.getString("loginTime", "");
		this.gamerole = gameInfo.getGameRole();
		// Encoded once here so getUploadUrl can append them as they are; empty values are left
		// unchanged.
		if (!"".equals(loginTime))
			loginTime = ToolUtil.getURLEncoder(loginTime);
		if (!"".equals(gamerole))
			gamerole = ToolUtil.getURLEncoder(gamerole);
	}

	/**
	 * 获取排行榜数据
	 * 
	 * @param npage
	 *            第几页
	 * @param pages
	 *            每页显示多少条数据
	 * @return
	 */
	public Charts[] getChartsByPage(String npage, String pages) {
		Charts[] charts = null;
		// The upload goes first on every page request; its result only decides whether to wait and
		// retry, never whether the ranking is fetched.
		boolean flag = uploadUserInfo();
		if (flag) {
			charts = getChartsArray(npage, pages);
		} else {
			try {
				// Example: the upload reply has type 0, so the thread sleeps 2000 ms, uploads
				// again with the result ignored, then fetches. If the thread is interrupted during
				// the sleep, the retry and fetch are skipped and null is returned.
				Thread.sleep(2000);
				uploadUserInfo();
				charts = getChartsArray(npage, pages);
			} catch (InterruptedException e) {
				LogUtil.e(TAG, "上传用户信息异常：" + e.getMessage());
				e.printStackTrace();
			}
		}
		return charts;
	}

	/**
	 * 获取排行榜数据的集合
	 * 
	 * @param npage
	 *            第几页
	 * @param pages
	 *            每页显示多少条数据
	 * @return
	 */
	private Charts[] getChartsArray(String npage, String pages) {
		String url = getChartsUrl(npage, pages);
		// 日志中隐去签名
		String logUrl = (sign != null && sign.length() > 0) ? url.replace(sign, "***") : url;
		LogUtil.i(TAG, "<--- 获取列表信息URL: " + logUrl);
		String jsonStr = JsonTool.getContent(url);
		LogUtil.i(TAG, "---> 获取列表返回结果Json: " + jsonStr);
		// 解析
		JSONObject obj;
		Charts[] chartsArray = null;
		try {
			obj = new JSONObject(jsonStr);
			// Expected reply shape is an object whose userlist object holds a list array; a
			// missing key throws JSONException here while chartsArray is still null, so null is
			// returned.
			JSONArray givecoins = obj.getJSONObject("userlist").getJSONArray("list");
			LogUtil.i(TAG, "---> 获取得到的list: " + givecoins);
			// An empty list also leaves chartsArray null, so callers get null both for no rankings
			// and for a parse failure.
			if (null != givecoins && givecoins.length() > 0) {
				int len = givecoins.length();
				LogUtil.i(TAG, "---> 获取得到的list长度: " + len);
				chartsArray = new Charts[len];
				for (int i = 0; i < len; i++) {
					JSONObject job = givecoins.getJSONObject(i);
					LogUtil.i(TAG, "---> 获取得到的job对象: " + job);
					// If an entry lacks one of the four keys, getString throws mid-loop after the
					// array was assigned. For example, with 3 entries and the second without
					// points, the caller gets [full entry, name and nickname only, null].
					chartsArray[i] = new Charts();
					chartsArray[i].setName(job.getString("name"));// 排行名称
					chartsArray[i].setNickname(job.getString("nickname"));// 排行用户昵称
					chartsArray[i].setPoints(job.getString("points"));// 排行用户积分
					chartsArray[i].setRanking(job.getString("ranking"));// 用户排名
				}
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "解析列表数据异常：" + e.getMessage());
			e.printStackTrace();
		}

		return chartsArray;
	}

	/**
	 * 获取排行榜访问地址
	 * 
	 * @param npage
	 *            第几页
	 * @param pages
	 *            每页显示多少条数据
	 * @return
	 */
	private String getChartsUrl(String npage, String pages) {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		url.append("?");
		url.append("t=").append(PTSDKCmd.GET_USER_GAME_CHARTS);
		// Parameters are appended without encoding; npage and pages go in exactly as the caller
		// passes them.
		url.append("&u=").append(uid);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&sign=").append(sign);
		url.append("&npage=").append(npage);
		url.append("&pages=").append(pages);

		return url.toString();
	}

	/**
	 * 获取上传用户信息接口访问地址
	 * 
	 * @return
	 */
	private String getUploadUrl() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		url.append("?");
		url.append("t=").append(PTSDKCmd.PASS_SER);
		// The action code is fixed at 3 here rather than taken from GameUserInfo.
		url.append("&action=").append("3");
		url.append("&u=").append(uid);
		url.append("&gameid=").append(PTGameSDK.gameId);
		// The server id comes from the SDK's static field, not from gameUserInfo.
		url.append("&serverid=").append(PTGameSDK.serId);
		url.append("&mid=").append(PTGameSDK.IMEI);
		// loginTime and gamerole were URL-encoded in the constructor; the numeric values below are
		// read on each call, so changes to gameUserInfo between pages are sent.
		url.append("&loginTime=").append(loginTime);
		url.append("&consume=").append(gameUserInfo.getConsumption());
		url.append("&gamerole=").append(gamerole);
		url.append("&rolelevel=").append(gameUserInfo.getRoleLevel());
		url.append("&balance=").append(gameUserInfo.getBalance());
		url.append("&gamescore=").append(gameUserInfo.getGamescore());

		return url.toString();
	}

	/**
	 * 上传用户信息
	 * 
	 * @return
	 */
	private boolean uploadUserInfo() {
		boolean flag = false;
		String url = getUploadUrl();
		// This URL carries no sign, so it is logged whole.
		LogUtil.i(TAG, "<--- 上传用户信息URL: " + url);
		// 获取返回结果
		String jsonStr = JsonTool.getContent(url);
		LogUtil.i(TAG, "---> 上传用户信息返回结果Json: " + jsonStr);
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			String type = obj.getJSONObject("loginfo").getString("type");
			LogUtil.i(TAG, "上传用户信息结果：" + type);
			// Only the string 1 counts as success; any other type, a missing loginfo or an
			// unparsable reply yields false.
			if ("1".equals(type)) {
				flag = true;
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "解析数据异常：" + e.getMessage());
			e.printStackTrace();
		}
		return flag;
	}

}
