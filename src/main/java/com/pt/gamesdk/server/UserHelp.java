/*
 * Supports the SDK's user-center screens. It builds request parameter maps for the help center's
 * hot questions and for help lists by category, creates a translucent loading dialog and wires the
 * five bottom navigation buttons of the hosting activity. The maps read uid (and sign for hot
 * questions) from the shared user preferences when called and fill in channel, game, server and
 * device IDs from PTGameSDK statics. getBottomOnclick must be called after the activity's layout
 * holding the buttons is set, because it finds them with findViewById.
 */
package com.pt.gamesdk.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTUserHelpActivity;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserHelp {
	private static final String TAG = "UserHelp";
	private Context context;
	private SharedPreferences share;
	private Activity activity;
	/**
	 * Set by getBottomOnclick; these stay null until it runs.
	 */
	private Button pt_user_bottom_user_btn,pt_user_bottom_gift_btn,
	pt_user_bottom_forum_btn,pt_user_bottom_strategy_btn,pt_user_bottom_help_btn;
	
	public UserHelp(Activity activity) {
		LogUtil.i(TAG, "初始化");
		this.context = activity;
		this.activity = activity;
		this.share = UserToolUtil.getShare(context);
	}
	
	/**
	 * 获取帮助热点问题
	 * @return
	 */
	public Map<String,String> getHotQuesMap(){
		// Only this map includes sign; getClassifyMap sends uid without it.
		String sign = share.getString("sign", null);
		String uid = share.getString("uid", null);
		Map<String,String> map = new HashMap<String, String>();
			// "t" selects the server command, and the remaining keys identify the user, channel,
			// game, server and device.
			map.put("t", PTSDKCmd.GET_PT_HELP_CENTER);
			map.put("u", uid);
			map.put("channelid", String.valueOf(PTGameSDK.channalId));
			map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
			map.put("gameid", String.valueOf(PTGameSDK.gameId));
			map.put("serverid", String.valueOf(PTGameSDK.serId));
			map.put("sign", sign);
			map.put("mid", PTGameSDK.IMEI);
		return map;
	}
	
	/**
	 * 获取帮助分类
	 * @param helpid
	 * @param ismyhelp
	 * @param replytype
	 * @return
	 */
	public Map<String,String> getClassifyMap(String helpid,String ismyhelp,String replytype){
		String uid = share.getString("uid", null);
		Map<String,String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.GET_PT_HELP_LIST_BY_HELPID);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("helpid", helpid);
		map.put("ismyhelp", ismyhelp);
		map.put("replytype", replytype);
		return map;
	}
	
	
	/**
	 * 创建动画Dialog
	 * @return
	 */
	public Dialog createDialog(){
		// show() is called before setContentView, so the custom layout replaces the content
		// AlertDialog sets up when first shown. Alpha 0.9 makes the window slightly translucent,
		// and the dialog is already visible when returned, so the caller has to dismiss it.
		Dialog loading_process_dialog = new AlertDialog.Builder(context).create();
		try {
			WindowManager.LayoutParams params = loading_process_dialog.getWindow().getAttributes();
			params.alpha = 0.9f;
			loading_process_dialog.getWindow().setAttributes(params);
			loading_process_dialog.show();
			loading_process_dialog.setCanceledOnTouchOutside(false);
			loading_process_dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loading_process_dialog;
	}
	
	public void getBottomOnclick(){
		// IDs are looked up by resource name through Helper.getResId. If a button is not in the
		// current layout, findViewById returns null and the setOnClickListener call on it throws
		// NullPointerException.
		pt_user_bottom_user_btn = (Button)activity.findViewById(Helper.getResId(context, "pt_user_bottom_user_btn"));
		pt_user_bottom_gift_btn = (Button)activity.findViewById(Helper.getResId(context, "pt_user_bottom_gift_btn"));
		pt_user_bottom_forum_btn = (Button)activity.findViewById(Helper.getResId(context, "pt_user_bottom_forum_btn"));
		pt_user_bottom_strategy_btn = (Button)activity.findViewById(Helper.getResId(context, "pt_user_bottom_strategy_btn"));
		pt_user_bottom_help_btn = (Button)activity.findViewById(Helper.getResId(context, "pt_user_bottom_help_btn"));
		// Only the help button does anything; the user, gift, forum and strategy listeners are
		// empty, so tapping those buttons has no effect.
		pt_user_bottom_user_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		pt_user_bottom_gift_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		pt_user_bottom_forum_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		pt_user_bottom_strategy_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		pt_user_bottom_help_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The stored context is the hosting activity, so PTUserHelpActivity starts in the
				// same task without a new-task flag.
				Intent intent = new Intent();
				intent.setClass(context, PTUserHelpActivity.class);
				context.startActivity(intent);
			}
		});
	}

	
	
	
	
	
}
