/*
 * Runs the screen for binding a phone number to the current user. onCreate reads bindFlag,
 * username and phone from the launching intent and shows either the bound-number layout or the
 * input layout. Submitting a valid number saves it to preferences and builds a request URL with
 * bindflag 0. BindPhoneTask then shows a loading dialog, fetches the response off the UI thread
 * and acts on the returned type: 1 opens PTBindSubmitActivity for a result, and 2 opens a
 * confirmation dialog whose OK resends the request with bindflag 1. GetPhoneStateTask queries the
 * bind state and switches layouts. Both tasks read their URL from a field, which must be set
 * before execute, and they share the one loading dialog field.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.AlertViewHolder;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PTBindStartActivity extends Activity {

	private final static String TAG = "PTBindStartActivity";
	/**
	 * Loaded from a string resource in onCreate and shown when either task gets a null response or
	 * fails to parse it.
	 */
	private static String ERROR_MSG;
	private PTGameSDK pt_game_sdk;
	private Intent intent;
	/**
	 * Starts as the "phone" intent extra, is overwritten by the input text on submit and by the
	 * server's phone in GetPhoneStateTask, and is read by getBindPhoneURL when the URL is built.
	 */
	private String bind_phone_number;
	/**
	 * Only "1" selects the bound layout; any other value, null included, shows the input layout.
	 */
	private String bindFlag;
	private EditText pt_input_bind_phone_edit;// 输入手机号的编辑框
	private Button pt_bind_phone_ok_btn;// 提交绑定手机的按钮
	private Button pt_bind_phone_return_game_btn;// 返回游戏的按钮
	private Button pt_bind_phone_back_btn;// 后退按钮
	private LinearLayout pt_bind_not_l;// 未绑定时显示的布局
	private LinearLayout pt_bind_already_l;// 已绑定时显示的布局
	private TextView pt_bind_already_number_text;// 已绑定的手机号
	private TextView pt_bind_already_uid_text;// 用户uid
	private Button pt_bind_phone_edit_tel_btn;// 已绑定时，修改绑定手机按钮
	private SharedPreferences sharedPreferences;
	/**
	 * Written just before each new BindPhoneTask, from the submit button or the dialog's OK, and
	 * read in that task's doInBackground.
	 */
	private String bindPhoneURL;
	private String getPhoneStateURL;
	/**
	 * Loading dialog shared by both tasks; each onPreExecute replaces it, and every onPostExecute
	 * path cancels it.
	 */
	private Dialog dialog;
	private Context context = this;
	private BindPhoneTask bindPhoneTask;
	private GetPhoneStateTask getPhoneStateTask;
	/**
	 * Parsed from the "type" field of the bind response and used to pick what follows.
	 */
	private int bind_status;
	private AlertViewHolder alertholder;// 弹框提示
	private String username;
	/**
	 * Kept in a field so the confirmation buttons' handlers can dismiss the dialog they belong to.
	 */
	private AlertDialog dialogshow;// 继续绑定，取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_bind_phone_start"));
		// Registers this activity with SysApplication, whose exit() the return-game button calls.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();
		// Supplies uid, sign and serverID to the URL builders and receives bind_phone and
		// bind_duration.
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		ERROR_MSG=getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		intent = getIntent();
		bindFlag = intent.getStringExtra("bindFlag");
		username = intent.getStringExtra("username");
		bind_phone_number = intent.getStringExtra("phone");
		// 初始化页面控件
		pt_input_bind_phone_edit = (EditText) this.findViewById(Helper.getResId(context, "pt_input_bind_phone_edit"));
		pt_bind_phone_ok_btn = (Button) this.findViewById(Helper.getResId(context, "pt_bind_phone_ok_btn"));
		pt_bind_phone_return_game_btn = (Button) this.findViewById(Helper.getResId(context, "pt_bind_phone_return_game_btn"));
		pt_bind_phone_back_btn = (Button) this.findViewById(Helper.getResId(context, "pt_bind_phone_back_btn"));
		// The return-game button is hidden here, though its click listener below is still
		// attached.
		pt_bind_phone_return_game_btn.setVisibility(View.GONE);
		pt_bind_not_l = (LinearLayout) this.findViewById(Helper.getResId(context, "pt_bind_not_l"));
		pt_bind_already_l = (LinearLayout) this.findViewById(Helper.getResId(context, "pt_bind_already_l"));
		pt_bind_already_uid_text = (TextView) this.findViewById(Helper.getResId(context, "pt_bind_already_uid_text"));
		pt_bind_already_number_text = (TextView) this.findViewById(Helper.getResId(context, "pt_bind_already_number_text"));
		pt_bind_phone_edit_tel_btn = (Button) this.findViewById(Helper.getResId(context, "pt_bind_phone_edit_tel_btn"));
		/** 添加事件监听 **/
		pt_bind_phone_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Checks run in order: empty, then phone format, then connectivity. The first
				// failure shows a toast and no request is sent.
				bind_phone_number = pt_input_bind_phone_edit.getText().toString();
				if ("".equals(bind_phone_number)) {
					ToolUtil.toastShow("手机手码不能为空！", context);
				} else if (!ToolUtil.isPhoneNumber(bind_phone_number)) {
					ToolUtil.toastShow("手机号码格式不正确!", context);
				} else if (!ToolUtil.isConnect(context)) {
					ToolUtil.toastShow(context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text")), context);
				} else {
					// sharedPreferences的commit方法表示立即将数据写入文件
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("bind_phone", bind_phone_number);
					editor.commit();
					// Flag "0" is the first request; flag "1" is sent only from the confirmation
					// dialog after the server answers with type 2.
					String bind_flag="0";
					bindPhoneURL=getBindPhoneURL(bind_flag);
					bindPhoneTask=new BindPhoneTask();
					// The argument is ignored by doInBackground; the URL comes from bindPhoneURL.
					bindPhoneTask.execute("");
				}
			}
		});
		pt_bind_phone_return_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Tells the SDK to return to the game, then calls SysApplication's exit().
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});

		pt_bind_phone_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		// 是否显示按钮
		pt_bind_phone_edit_tel_btn.setVisibility(View.GONE);
		pt_bind_phone_edit_tel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
			}

		});
		// 判断是否已绑定
		if ("1".equals(bindFlag)) {
			pt_bind_not_l.setVisibility(View.GONE);
			pt_bind_already_l.setVisibility(View.VISIBLE);
			// The bound layout shows the intent's phone and username; GetPhoneStateTask fills the
			// same views from the server.
			pt_bind_already_number_text.setText(bind_phone_number);
			pt_bind_already_uid_text.setText(username);
		} else {
			pt_bind_not_l.setVisibility(View.VISIBLE);
			pt_bind_already_l.setVisibility(View.GONE);
		}

	}

	/**
	 * The URL field is assigned before execute because GetPhoneStateTask's doInBackground reads
	 * it.
	 */
	private void startCheckTask() {
		getPhoneStateURL = getPhoneStateURL();
		getPhoneStateTask = new GetPhoneStateTask();
		getPhoneStateTask.execute("");
	}

	// 请求是否绑定手机URL
	private String getPhoneStateURL() {
		// Produces HttpName + "?t=" + command, then the query pairs, e.g.
		// "...?t=<cmd>&channelid=..&u=<uid>". If no uid is stored, getString returns null and the
		// builder appends the text "null".
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String uid = sharedPreferences.getString("uid", null);
		url.append(PTSDKCmd.GET_USER_PHONE_STATE);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(uid);

		return url.toString();
	}

	// 绑定手机URL
	private String getBindPhoneURL(String flag) {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		// A missing serverID defaults to -1, which is sent as "serverid=-1".
		int serverId = sharedPreferences.getInt("serverID", -1);
		url.append(PTSDKCmd.USER_BIND_PHONE_REQ);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(uid);
		url.append("&bindflag=").append(flag);
		url.append("&phone=").append(bind_phone_number);
		// Because sign comes last, the log mask in BindPhoneTask replaces everything from "sign="
		// to the end of the URL.
		url.append("&sign=").append(sign);
		return url.toString();
	}

	/**
	 * 已绑定，修改绑定手机（如有绑定手机） 显示提示
	 */
	@SuppressLint("NewApi")
	private void alertPhoneStatu() {
		// The two-argument Builder constructor needs API level 11, which the NewApi lint
		// suppression covers.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(Helper.getLayoutId(context, "pt_alert_commom_xml"), null);
		alertDialog.setView(textEntryView);
		// AlertViewHolder looks up views by resource name inside the inflated layout and sets
		// their texts.
		alertholder = new AlertViewHolder(textEntryView, context);
		alertholder.pt_alert_title = alertholder.getTextView("手机号码已绑定", "pt_alert_title");
		alertholder.pt_alert_first_l = alertholder.getLinearLayout("pt_alert_first_l");
		String ms = getString(Helper.getResStr(context, "pt_bind_username_used"));
		alertholder.pt_alert_firstTextView = alertholder.getTextView(ms, "pt_alert_firstTextView");
		alertholder.pt_alert_groupBtn_l = alertholder.getLinearLayout("pt_alert_groupBtn_l");
		alertholder.pt_ok_btn = alertholder.getButton("继续绑定", "pt_ok_btn");
		alertholder.pt_cancle_btn = alertholder.getButton("取消", "pt_cancle_btn");
		// show() creates the window, so the height is set to WRAP_CONTENT afterwards to fit the
		// dialog to its content.
		dialogshow = alertDialog.show();

		WindowManager.LayoutParams layoutParams = dialogshow.getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogshow.getWindow().setAttributes(layoutParams);
		alertholder.pt_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				LogUtil.i(TAG, "继续绑定");
				// Resends the same bind_phone_number with bindflag 1, then closes this dialog
				// while the task's loading dialog takes over.
				String bind_flag = "1";
				bindPhoneURL = getBindPhoneURL(bind_flag);
				bindPhoneTask = new BindPhoneTask();
				bindPhoneTask.execute("");
				dialogshow.dismiss();
			}
		});

		alertholder.pt_cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Cancelling closes both the dialog and the whole bind screen.
				dialogshow.dismiss();
				finish();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Only resultCode is checked; the request code 1 used by startActivityForResult is not
		// compared. A child that returns 1001 also closes this screen.
		if (1001 == resultCode) {
			LogUtil.i(TAG, "修改成功");
			finish();
		}
	}

	// 绑定手机 AsyncTask
	private class BindPhoneTask extends AsyncTask<String, Integer, String> {

		/**
		 * Holds the same value that doInBackground returns.
		 */
		String response;

		// 该方法不运行在UI线程，主要用于异步调用
		@Override
		protected String doInBackground(String... arg0) {
			// 日志中隐去sign参数
			LogUtil.i(TAG, "<--- BindPhoneURL_REQUEST: " + bindPhoneURL.replaceAll("sign=[^&]*", "sign=***"));
			// A null result is handled in onPostExecute as an error, with a toast of ERROR_MSG.
			response = JsonTool.getContent(bindPhoneURL);
			LogUtil.i(TAG, "---> BindPhoneURL_RESPONSE: " + response);
			return response;
		}

		// 在doInBackground执行前被调用，主要用于异步调用
		@Override
		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Alpha 0.9 makes the loading dialog slightly transparent.
			lp.alpha = 0.9F;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// The custom layout is set after show(), because AlertDialog installs its own content
			// when shown and would replace content set earlier.
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		}

		// 在doInBackground执行完成之后被调用，主要用于异步调用
		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					// Expects a body like {"bind":{"type":"1","duration":...}}, where type is a
					// string that parses as an int.
					JSONObject jo = new JSONObject(response).getJSONObject("bind");
					bind_status = Integer.parseInt(jo.getString("type"));
					// Types other than 1, 2 and 5 do nothing beyond closing the loading dialog.
					if (bind_status == 1) {// 继续绑定
						// 返回绑定手机有效时间
						String duration = jo.getString("duration");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// The duration is both stored in preferences and passed to the submit
						// screen as the "duration" extra.
						editor.putString("bind_duration", duration);
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(context, PTBindSubmitActivity.class);
						intent.putExtra("duration", duration);
						// Request code 1; the result is handled in onActivityResult.
						startActivityForResult(intent, 1);
					} else if (bind_status == 2) {// 修改绑定
						alertPhoneStatu();
					} else if (bind_status == 5) {// 接口超过次数限制
						ToolUtil.toastShow("超过日短信请求限制次数,请次日再操作!", context);
					}
					// Runs after every handled type, so for type 2 the loading dialog closes under
					// the confirmation dialog that was just opened.
					dialog.cancel();
				} catch (JSONException e) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
			}

		}
	}

	// 查询手机绑定状态 AsyncTask
	private class GetPhoneStateTask extends AsyncTask<String, Integer, String> {
		String response;

		// 该方法不运行在UI线程，主要用于异步调用
		@Override
		protected String doInBackground(String... arg0) {
			// The state URL holds no sign, so it is logged unmasked.
			LogUtil.i(TAG, "<--- getPhoneStateURL_REQUEST: " + getPhoneStateURL);
			response = JsonTool.getContent(getPhoneStateURL);
			LogUtil.i(TAG, "---> getPhoneStateURL_RESPONSE: " + response);
			return response;
		}

		// 在doInBackground执行前被调用，主要用于异步调用
		@Override
		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9F;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		}

		// 在doInBackground执行完成之后被调用，主要用于异步调用
		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					// Expects {"result":{"state":...,"phone":...}}. The phone field is read only
					// when state is "1".
					JSONObject jo = new JSONObject(response).getJSONObject("result");
					String state = jo.getString("state");
					// Only "1" shows the bound layout with the server's number and the intent's
					// username; any other state shows the input layout.
					if ("1".equals(state)) {
						bind_phone_number = jo.getString("phone");
						pt_bind_not_l.setVisibility(View.GONE);
						pt_bind_already_l.setVisibility(View.VISIBLE);
						pt_bind_already_number_text.setText(bind_phone_number);
						pt_bind_already_uid_text.setText(username);
					} else {
						pt_bind_not_l.setVisibility(View.VISIBLE);
						pt_bind_already_l.setVisibility(View.GONE);
					}
					dialog.cancel();
				} catch (JSONException e) {
					// A parse error leaves the layouts as onCreate set them and shows a toast of
					// ERROR_MSG.
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
			}

		}
	}
}
