/*
 * Fetches the game's gift list from a server and turns the JSON reply into an array of PTGiftType,
 * each holding its PTGift entries. getGiftListInfo reads login and channel values from the SDK's
 * SharedPreferences and builds a query URL. It then downloads and parses the reply on a new
 * thread, so it returns at once. getGiftTypeArray hands out whatever that thread last stored,
 * which is null until a reply has been parsed.
 */
package com.pt.gamesdk.gift;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift {
	/**
	 * Kept as a field so the background thread can read the URL built by getGiftListInfo.
	 */
	private String giftUrl = null;
	private PTGameSDK ptGameSDK = null;
	private SharedPreferences sharedPreferences = null;

	/* 将礼包信息按类别放入礼包类 */
	private PTGiftType[] ptGiftTypes = null;

	public Gift() {
		// Takes the preferences from the SDK singleton at construction, so they must be set up
		// before a Gift is created; a null store makes getGiftListInfo do nothing.
		this.ptGameSDK = PTGameSDK.getInstance();
		this.sharedPreferences = ptGameSDK.sharedPreferences;
	}

	/* 获得游戏礼包信息(外部调用) */
	@SuppressLint("NewApi")
	public void getGiftListInfo() {
		if (null != this.sharedPreferences) {

			// Missing ids default to -1 and are still sent in the URL; only the server id, uid and
			// sign are checked below.
			int gid = this.sharedPreferences.getInt("gameID", -1);
			int id = this.sharedPreferences.getInt("channelID", -1);
			int pid = this.sharedPreferences.getInt("pchannelID", -1);
			int serverId = this.sharedPreferences.getInt("serverID", -1);
			String uid = this.sharedPreferences.getString("uid", null);
			String sign = this.sharedPreferences.getString("sign", null);
			// Without a stored user, sign or server no request is made, and any earlier array is
			// left as it is.
			if (null == uid || null == sign || -1 == serverId) {
				return;
			}
			StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t="
					+ PTSDKCmd.GET_PT_GAME_GIFT);
			strUrl.append("&u=" + uid + "&channelid=" + id);
			strUrl.append("&pchannelid=" + pid + "&gameid="
					+ gid);
			strUrl.append("&serverid=" + serverId + "&sign="
					+ sign);
			strUrl.append("&mid=" + PTGameSDK.IMEI);
			this.giftUrl = strUrl.toString();
			LogUtil.i("getGiftListInfo() - ptURL = ",
					" 查询游戏礼包列表平台用户信息：" + this.giftUrl);

			// The network call and parsing run off the calling thread, and nothing signals the
			// caller when they finish.
			Thread t = new Thread() {
				@Override
				public void run() {
					String xbody = JsonTool.getContent(giftUrl);
					// A null body ends the thread quietly and keeps any previous result.
					if (null != xbody) {
						LogUtil.i("getGiftListInfo()",
								" 激查询游戏礼包列表返回消息 back = " + xbody);
						try {
							JSONArray giftTypeJsonArray = new JSONObject(xbody).getJSONArray("gift");
							// A fresh array replaces the old one before it is filled, so a reader
							// may see slots that are still null while the loop runs. For example,
							// a reply with two types, the first holding three gifts, gives an
							// array of length 2 whose element 0 has three PTGift objects.
							ptGiftTypes = new PTGiftType[giftTypeJsonArray
									.length()];
							for (int i = 0; i < giftTypeJsonArray.length(); i++) {
								JSONObject giftTypejObject = giftTypeJsonArray
										.getJSONObject(i);
								ptGiftTypes[i] = new PTGiftType();
								ptGiftTypes[i].setGiftTypeId(giftTypejObject
										.getString("typeid"));
								ptGiftTypes[i].setGfitTypeName(giftTypejObject
										.getString("typename"));

								JSONArray giftArray = giftTypejObject
										.getJSONArray("info");
								// Allocates and fills the PTGift slots, so getPTGift(j) below
								// never returns null.
								ptGiftTypes[i].createPTGift(giftArray.length());

								for (int j = 0; j < giftArray.length(); j++) {
									JSONObject giftjObject = giftArray
											.getJSONObject(j);
									ptGiftTypes[i].getPTGift(j).setGiftId(
											giftjObject.getString("giftid"));
									ptGiftTypes[i].getPTGift(j).setGiftName(
											giftjObject.getString("giftname"));
									ptGiftTypes[i]
											.getPTGift(j)
											.setStartTime(
													giftjObject
															.getString("starttime"));
									ptGiftTypes[i].getPTGift(j).setEndTime(
											giftjObject.getString("endtime"));
									ptGiftTypes[i]
											.getPTGift(j)
											.setExchange(
													giftjObject
															.getString("exchange"));
									ptGiftTypes[i]
											.getPTGift(j)
											.setNumbers(
													giftjObject
															.getString("numbers"));
									ptGiftTypes[i]
											.getPTGift(j)
											.setCondition(
													giftjObject
															.getString("condition"));
									ptGiftTypes[i].getPTGift(j).setHelp(
											giftjObject.getString("help"));
									ptGiftTypes[i].getPTGift(j).setCode(
											giftjObject.getString("code"));
									ptGiftTypes[i].getPTGift(j).setContent(
											giftjObject.getString("content"));
								}
							}
						} catch (JSONException e) {
							// Any missing key throws and stops parsing; types already built stay
							// in the array and the later slots remain null.
							e.printStackTrace();
						}
					}
				}
			};
			t.start();
		}
	}

	/* 获取礼包列表 */
	public PTGiftType[] getGiftTypeArray() {
		// Returns the shared array itself, not a copy; it is null until the first reply is parsed.
		return ptGiftTypes;
	}
}
