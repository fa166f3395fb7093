/*
 * Builds GET request URLs for the SDK's payment and user-info server calls by appending query
 * parameters to PTSDKCmd.HttpName. Values come from three places: the order map passed to the
 * constructor, the SharedPreferences passed in (sign, name, uid, serverID, isptb, ptbVal) and
 * static fields on PTGameSDK. getPayServerUrl and getPtPayUrl read the map and preferences when
 * called, so the map must already hold the order keys by then. No method here sends a request;
 * callers fetch the returned string themselves.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.Map;

public class PayServer {

	/**
	 * Order parameters under keys such as pay_id, pay_type, user_id and pay_amount. The field
	 * holds the caller's map itself, so entries the caller changes after construction show up in
	 * later URLs.
	 */
	private Map<String, String> map;
	private Context context;
	private SharedPreferences share;
	/**
	 * This field and the order fields below it are overwritten on each getPayServerUrl or
	 * getPtPayUrl call and only hold values while a URL is being built.
	 */
	private String sign;
	private String pay_id;
	private String pay_type;
	private String user_id;
	private String pay_amount;
	private String user_name;
	private String goodprices;


	public PayServer(Context context,SharedPreferences share,Map<String, String> map) {
		this.map = map;
		this.context = context;
		this.share = share;
	}

	public String getPayServerUrl(){
		// sign defaults to null, and appending a null String writes the text "null", so a missing
		// sign reaches the server as sign=null.
		sign = share.getString("sign", null);
		pay_id = map.get("pay_id");
		pay_type = map.get("pay_type");
		user_id = map.get("user_id");
		pay_amount = map.get("pay_amount");
		goodprices = map.get("goodprices");
		user_name = share.getString("name", "");
		String isptb = share.getString("isptb", "");
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		sb.append(PTSDKCmd.USER_PAYPOST);// 流程
		sb.append("&u=").append(user_id); // 用户ID
		// Only the user name is URL-encoded in this method; the other values are appended exactly
		// as stored.
		sb.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		sb.append("&payid=").append(pay_id);
		sb.append("&paytype=").append(pay_type); // 订单类型
		sb.append("&money=").append(pay_amount); // 充值金额
		sb.append("&goodprices=").append(goodprices); // 购买金额
		// In this flow the card fields get the fixed value -1, while getPtPayUrl sends cardno and
		// cardpwd from the map.
		sb.append("&cardno=").append("-1"); // 充值的卡号
		sb.append("&cardpwd=").append("-1"); // 充值的卡密保
		sb.append("&gameid=").append(PTGameSDK.gameId);// 游戏ID
		sb.append("&serverid=").append(PTGameSDK.serId);// 服务器ID
		sb.append("&sign=").append(sign);// 用户签名数据
		sb.append("&mid=").append(PTGameSDK.IMEI);// 用户手机MEID
		sb.append("&extrainfo=").append(PTGameSDK.eInfo);// 游戏透传数据
		sb.append("&cporderid=").append(PTGameSDK.cpOrderId); // CP订单号
		sb.append("&subject=").append(PTGameSDK.pSubject); // 游戏产品名称
		sb.append("&body=").append(PTGameSDK.pBody); // 游戏产品描述
		sb.append("&gamerole=").append(PTGameSDK.gRole); // 游戏角色名称
		sb.append("&rolelevel=").append(PTGameSDK.roleLevel); // 角色等级
		sb.append("&isptb=").append(isptb);
		return sb.toString();
	}
	
	public String getUserInfoURL(){
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String uid = share.getString("uid", null);
		String sign = share.getString("sign", null);
		// serverID falls back to -1 when it was never saved, which is sent as serverid=-1.
		int serverID = share.getInt("serverID", -1);
		sb.append(PTSDKCmd.GET_PT_USER_INFO);// 流程
		sb.append("&channelid=").append(PTGameSDK.channalId);// 渠道ID
		sb.append("&pchannelid=").append(PTGameSDK.pachannalId);// 父渠道ID
		sb.append("&gameid=").append(PTGameSDK.gameId);// 游戏ID
		sb.append("&serverid=").append(String.valueOf(serverID));// 服务器ID
		sb.append("&mid=").append(PTGameSDK.IMEI);
		sb.append("&u=").append(uid);
		sb.append("&sign=").append(sign);
		return sb.toString();
	}
	
	public String getPtPayUrl(){
		sign = share.getString("sign", null);
		pay_id = map.get("pay_id");
		pay_type = map.get("pay_type");
		user_id = map.get("user_id");
		pay_amount = map.get("pay_amount");
		user_name = share.getString("name", "");
		String cardno = map.get("cardno");
		String cardpwd = map.get("cardpwd");
		String paidu = map.get("paidu");
		String ptb = share.getString("ptbVal", "");
		
		// Role name and extra info become empty strings when null, so the URL carries gamerole=
		// rather than gamerole=null; subject and body get no such check.
		String gamerole = PTGameSDK.gRole==null?"":PTGameSDK.gRole;// 游戏下单角色名称
		String extrainfo = PTGameSDK.eInfo==null?"":PTGameSDK.eInfo;// 游戏下单回传的信息
		
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		sb.append(PTSDKCmd.PAY_PT_POST);// 流程
		sb.append("&u=").append(user_id);
		sb.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		sb.append("&paidu=").append(ToolUtil.getURLEncoder(paidu));
		sb.append("&payid=").append(pay_id);
		sb.append("&paytype=").append(pay_type);
		sb.append("&money=").append(pay_amount);
		// goodprices repeats pay_amount here, unlike getPayServerUrl, which reads a separate
		// goodprices map entry.
		sb.append("&goodprices=").append(pay_amount);// 购买金额
		sb.append("&cardno=").append(cardno);// 充值的卡号
		sb.append("&cardpwd=").append(cardpwd);// 充值的卡密保
		// This flow sends a fixed game ID of 0 instead of PTGameSDK.gameId.
		sb.append("&gameid=").append("0");// 游戏ID
		sb.append("&serverid=").append(PTGameSDK.serId);// 服务器ID
		sb.append("&sign=").append(sign);// 用户签名数据
		sb.append("&mid=").append(PTGameSDK.IMEI);// 用户手机MEID
		sb.append("&extrainfo=").append(extrainfo);// 游戏透传数据
		sb.append("&gamerole=").append(gamerole);	// 游戏角色名称
		sb.append("&rolelevel=").append(PTGameSDK.roleLevel); // 角色等级
		sb.append("&subject=").append(PTGameSDK.pSubject); // 游戏产品名称
		sb.append("&body=").append(PTGameSDK.pBody); // 游戏产品描述
		sb.append("&ptb=").append(ptb);
		return sb.toString();
	}
	
	
	
}
