/*
 * Shows the signed-in player's account page. onCreate binds the views and listeners, then
 * startTask shows how many accounts are saved and starts GetUserInfoTask, which fills in the
 * nickname, phone-binding state and balance and caches them in SharedPreferences. The nickname is
 * edited in place: when the field loses focus and its text differs from the cached "nickName",
 * UpdateNickNameTask either stores the new value in the cache or restores the cached one. Both
 * tasks keep their progress dialog in the shared dialog field and read URLs built before execute.
 * onRestart repeats the whole load.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PTGetUserInfoActivity extends Activity {

	/**
	 * Set in every onCreate from a string resource. Both tasks show it as a toast when the
	 * response is null or the JSON cannot be parsed.
	 */
	private static  String ERROR_MSG ;

	private static final String TAG = "PTGetUserInfoActivity";

	private Intent intent;

	/**
	 * Captured when the instance is constructed, so every listener and task uses the activity
	 * itself as its Context.
	 */
	private Context context = this;

	private PTGameSDK pt_game_sdk;

	// 控件
	private Button pt_user_return_to_game_btn;// 返回游戏btn

	private Button pt_user_return_to_game_bottom_btn;// 返回游戏btn
    private View pt_edit_nick_line;

	private LinearLayout pt_user_edit_nick_l; // 整个修改昵称 行对象

	private EditText pt_user_edit_nick_val; // 网游昵称值

	private TextView pt_user_username_val; // 用户名值

	private TextView pt_user_edit_pwd_txt; // 修改密码

	private TextView pt_user_balance_val; // 我的葡萄值

	private TextView pt_user_integral_val; // 我的积分值

	private Button pt_user_edit_nick_btn; // 修改网游昵称btn

	private TextView pt_user_safe_txt; // 点击进入安全对话框

	private TextView pt_user_safe_show; // 安全等级类型文本值

	private TextView pt_user_pay_pt_txt; // 充值葡萄交易

	private TextView pt_user_pay_pt_sale_txt; // 充值葡萄折扣
	
	private Button pt_user_main_back_btn;

	private Button pt_user_main_back_point;

	private SharedPreferences sharedPreferences;

	private Handler handler;

	private GetUserInfoTask getUserInfoTask;

	private UpdateNickNameTask updateNickNameTask;

	private LinearLayout pt_user_bottom_user_l;

	private TextView pt_user_pay_record_txt;

	private TextView pt_user_manger_txt;

	private Button pt_user_manger_count_btn;
	/** 客服电话、邮箱、QQ文本值 **/
	private TextView pt_record_server_phone_val;
	private TextView pt_record_server_email_val;
	private TextView pt_record_server_qq_val;

	private TextView pt_user_balance_txt;

	// 变量
	private String updateNicknameURL;

	private String getUserInfoURL;

	/**
	 * Holds "0" when the server reports phone "-1" and "1" otherwise. It stays null until
	 * GetUserInfoTask succeeds and is passed as-is to PTBindStartActivity.
	 */
	private String bindFlag;

	private String gameName;

	private String username;

	private String nickName;

	private String level;

	private String phone;

	/**
	 * Starts at "0" so the recharge screen always receives a value, even before the info request
	 * finishes. A successful load replaces it with the server figure divided by 10.
	 */
	private String balance = "0";

	/**
	 * The saved-account list deserialized in startTask. Only its size is used, as the text of the
	 * account-count button.
	 */
	private ArrayList<String> recordDatasList = null;

	/**
	 * Shared by both tasks: each onPreExecute stores its new dialog here, and each branch of
	 * onPostExecute cancels it.
	 */
	private Dialog dialog;// 加载提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name through Helper at runtime, not
		// through generated R constants.
		setContentView(Helper.getLayoutId(this, "pt_user_main"));
		// Registers this activity with SysApplication, whose exit() the return-to-game and back
		// handlers call.
		SysApplication.getInstance().addActivity(PTGetUserInfoActivity.this);
		// 设置屏幕方向
			setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = UserToolUtil.getShare(context);
		// Reading the resource needs a Context, so the message is assigned here, before any task
		// can run.
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		gameName = sharedPreferences.getString("gamename", "");
		username = sharedPreferences.getString("name", "");
		intent = getIntent();
		// getViewById must run before setOnClickListen and startTask, because both dereference the
		// view fields it assigns.
		getViewById();
		setOnClickListen();
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
			}
		};
		UserHelp uh = new UserHelp(PTGetUserInfoActivity.this);
		uh.getBottomOnclick();
		startTask();
	}

	@SuppressLint("NewApi")
	private void getViewById() {
		pt_user_edit_nick_val = (EditText) findViewById(Helper.getResId(context, "pt_user_edit_nick_val"));

		pt_user_edit_pwd_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_edit_pwd_txt"));

		pt_user_safe_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_safe_txt"));

		pt_user_safe_show = (TextView) findViewById(Helper.getResId(context, "pt_user_safe_show"));

		pt_user_pay_pt_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_pt_txt"));

		pt_user_balance_val = (TextView) findViewById(Helper.getResId(context, "pt_user_balance_val"));

		pt_user_pay_record_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_record_txt"));

		pt_user_manger_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_manger_txt"));

		pt_user_username_val = (TextView) findViewById(Helper.getResId(context, "pt_user_username_val"));

		pt_user_balance_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_balance_txt"));

		pt_user_pay_pt_sale_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_pt_sale_txt"));
		
		// A discount label is shown only when the sale factor is not exactly "1". For example,
		// "0.85" gives round(85.0)/10 = 8.5 and shows "8.5折", while "0.8" gives 8.0, which is
		// trimmed to "8折".
		if (!"1".equals(PTGameSDK.grape_sale)) {

			float ss = Math.round(Float.parseFloat(PTGameSDK.grape_sale) * 100.0F) / 10.0F;
			String s = String.valueOf(ss);
			if (s.endsWith(".0")) {
				s = s.replace(".0", "");
			}
			pt_user_pay_pt_sale_txt.setText(s + "折");
		}

		pt_user_integral_val = (TextView) findViewById(Helper.getResId(context, "pt_user_integral_val"));

		pt_edit_nick_line = findViewById(Helper.getResId(context, "pt_edit_nick_line"));
		
		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
		// The header back buttons are hidden on this screen; leaving goes through the return
		// buttons or the Back key.
		pt_user_main_back_btn.setVisibility(View.GONE);

		pt_user_main_back_point = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_point"));
		pt_user_main_back_point.setVisibility(View.GONE);
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));

		pt_user_edit_nick_btn = (Button) findViewById(Helper.getResId(context, "pt_user_edit_nick_btn"));

		pt_user_manger_count_btn = (Button) findViewById(Helper.getResId(context, "pt_user_manger_count_btn"));

		pt_user_return_to_game_bottom_btn = (Button) findViewById(Helper.getResId(context,
				"pt_user_return_to_game_bottom_btn"));
		pt_user_return_to_game_bottom_btn.setText("返回游戏");

		pt_user_edit_nick_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_edit_nick_l"));

		pt_user_bottom_user_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_bottom_user_l"));
		pt_user_bottom_user_l.setBackgroundDrawable(this.getResources().getDrawable(Helper.getResDraw(context, "pt_user_bottom_check_bg")));

		// 客服联系方式文本
		pt_record_server_phone_val = (TextView) findViewById(Helper.getResId(context, "pt_record_server_phone_val"));

		pt_record_server_email_val = (TextView) findViewById(Helper.getResId(context, "pt_record_server_email_val"));

		pt_record_server_qq_val = (TextView) findViewById(Helper.getResId(context, "pt_record_server_qq_val"));
		// Customer-service contact texts come straight from preferences and are empty when a key
		// is absent.
		pt_record_server_phone_val.setText(sharedPreferences.getString("service_phone", ""));
		pt_record_server_email_val.setText(sharedPreferences.getString("service_email", ""));
		pt_record_server_qq_val.setText(sharedPreferences.getString("service_qq", ""));
	}

	private void setOnClickListen() {

		pt_user_return_to_game_bottom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the registered SDK screens and returns to the game. The close event is
				// reported only when a user callback listener is set.
				SysApplication.getInstance().exit();
				PTGameSDK.getInstance().returnGame("game");
				if(PTGameSDK.user_callback_listener != null) {
					PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, "返回游戏");
				}
			}
		});

		// This top button is hidden, so in practice only the bottom return button is pressed. Its
		// listener still matches the Back-key behaviour.
		pt_user_return_to_game_btn.setVisibility(View.GONE);
		pt_user_return_to_game_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.getInstance().exit();
				if(PTGameSDK.user_callback_listener != null) {
					PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, "进入游戏");
				}
				PTGameSDK.getInstance().returnGame("game");
			}
		});

		pt_user_edit_pwd_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, PTUpdatePswActivity.class);
				// Request code 1 is passed here, but onActivityResult checks only the result code.
				startActivityForResult(intent, 1);

			}
		});

		pt_user_safe_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTBindStartActivity.class);
				// bindFlag and phone are still null if the user taps this before GetUserInfoTask
				// has finished.
				intent.putExtra("bindFlag", bindFlag);
				intent.putExtra("phone", phone);
				intent.putExtra("username", username);
				intent.putExtra("comeFrom", "userinfo");
				context.startActivity(intent);
			}
		});

		pt_user_pay_pt_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPayPt();
			}
		});

		pt_user_balance_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPayPt();
			}
		});

		pt_user_balance_val.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userPayPt();
			}

		});

		pt_user_pay_record_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, PTPayRecordActivity.class);
				context.startActivity(intent);

			}
		});

		pt_user_safe_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTBindStartActivity.class);
				intent.putExtra("bindFlag", bindFlag);
				intent.putExtra("username", username);
				intent.putExtra("comeFrom", "userinfo");
				intent.putExtra("phone", phone);
				context.startActivity(intent);
			}
		});

		pt_user_edit_nick_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.i(TAG, "点击修改");

				// Turns the nickname text into an editable field, puts the cursor at its end,
				// shows the underline and opens the soft keyboard.
				pt_user_edit_nick_val.setEnabled(true);
				pt_user_edit_nick_val.setFocusable(true);
				pt_user_edit_nick_val.requestFocus();
				pt_user_edit_nick_val.setSelection(pt_user_edit_nick_val.length());
				pt_edit_nick_line.setVisibility(View.VISIBLE);
				// 弹出输入法
				InputMethodManager imm = (InputMethodManager) pt_user_edit_nick_val.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// A new focus listener replaces the old one on each tap. The update request is
				// sent only when focus leaves the field.
				pt_user_edit_nick_val.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							pt_edit_nick_line.setVisibility(View.GONE);
							LogUtil.i(TAG, "失去焦点");
							InputMethodManager imm = (InputMethodManager) pt_user_edit_nick_val.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pt_user_edit_nick_val.getWindowToken(), 0);
							if (!ToolUtil.isConnect(context)) {
								String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
								ToolUtil.toastShow(conn, context);
							} else {
								// The baseline is the nickname cached by the last successful load
								// or update.
								String editByFocusIn = sharedPreferences.getString("nickName", "");
								String editByFocusOut = pt_user_edit_nick_val.getText().toString();
								// If the text is unchanged, no request is sent.
								if (editByFocusIn.equals(editByFocusOut)) {
									LogUtil.i(TAG, "未改动过，不执行上报");
								} else {
									updateNicknameURL = getUpdateNickNameURL();
									updateNickNameTask = new UpdateNickNameTask();
									// The argument is ignored: doInBackground reads the
									// updateNicknameURL field built on the line before.
									updateNickNameTask.execute("");
								}
							}

						} else {
							LogUtil.i(TAG, "得到焦点");
						}
					}
				});

			}
		});

		// Touching the nickname row gives focus to the row layout, taking it from the nickname
		// field and so firing the focus-loss handler above. Returning false lets the touch
		// continue to the row's children.
		pt_user_edit_nick_l.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pt_user_edit_nick_l.setFocusable(true);
				pt_user_edit_nick_l.setFocusableInTouchMode(true);
				pt_user_edit_nick_l.requestFocus();
				return false;
			}
		});

		pt_user_manger_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTUserManagerActivity.class);
				context.startActivity(intent);
				// The account manager replaces this screen rather than stacking on it, so
				// onRestart is not reached from there.
				PTGetUserInfoActivity.this.finish();
			}
		});

		pt_user_manger_count_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTUserManagerActivity.class);
				context.startActivity(intent);
				PTGetUserInfoActivity.this.finish();
			}
		});

	}

	private void userPayPt() {
		// Passes the balance currently shown; this is still "0" if no load has succeeded yet.
		Intent intent = new Intent();
		LogUtil.i(TAG, "传葡萄余额：" + balance);
		intent.putExtra("balance", balance);
		intent.putExtra("grape_type", "1");
		intent.setClass(context, PTRechargeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 获取个人资料修改昵称URL
	 * 
	 * @return
	 */
	private String getUpdateNickNameURL() {
		// Builds HttpName?t=<MODIFY_USER_NAME_NICK> with the same channel, game, server, device,
		// user and sign parameters as getUserInfoURL, followed by the nickname.
		StringBuilder sb = new StringBuilder();
		sb.append(PTSDKCmd.HttpName).append("?");
		sb.append("t=");
		// A missing uid or sign is appended as the literal text "null", and a missing server id as
		// -1.
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverid = sharedPreferences.getInt("serverID", -1);
		sb.append(PTSDKCmd.MODIFY_USER_NAME_NICK);
		sb.append("&channelid=" + PTGameSDK.channalId);
		sb.append("&pchannelid=" + PTGameSDK.pachannalId);
		sb.append("&gameid=" + PTGameSDK.gameId);
		sb.append("&serverid=" + serverid);
		sb.append("&mid=" + PTGameSDK.IMEI);
		sb.append("&u=" + uid);
		sb.append("&sign=" + sign);
		String mynickName = pt_user_edit_nick_val.getText().toString();
		String encodeStr = null;
		try {
			// The nickname is percent-encoded as UTF-8, so spaces become "+" and non-ASCII
			// characters become %XX byte escapes. For example, "a b" is sent as "a+b".
			encodeStr = URLEncoder.encode(mynickName, "UTF-8");
			sb.append("&nickname=" + encodeStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@SuppressLint({ "NewApi", "NewApi" })
	private void startTask() {

		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		try {
			// The stored value is a Base64 string of a Java-serialized ArrayList<String>, which is
			// decoded and then read back with ObjectInputStream.
			String recordbase = sharedPreferences.getString("haoyu_user_info", "");
			byte[] pby = Base64.decode(recordbase.getBytes(), Base64.DEFAULT);
			bais = new ByteArrayInputStream(pby);
			ois = new ObjectInputStream(bais);
			recordDatasList = (ArrayList<String>) ois.readObject();
			// The count is written only for a non-empty list, so with no saved accounts the button
			// keeps its layout text.
			if (null != recordDatasList && recordDatasList.size() > 0) {
				String infos = String.valueOf(recordDatasList.size());
				LogUtil.i(TAG, "查到的用户个数：" + infos);
				pt_user_manger_count_btn.setText(infos);
			}
			bais.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "读取用户名记录XML文件异常");
		}
		// The URL is rebuilt on every call so it uses the uid, sign and server id currently
		// stored.
		getUserInfoURL = getUserInfoURL();
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");
	}

	/**
	 * 获取个人资料URL
	 * 
	 * @return
	 */
	private String getUserInfoURL() {
		// Produces
		// HttpName?t=<GET_PT_USER_INFO>&channelid=…&pchannelid=…&gameid=…&serverid=…&mid=…&u=…&sign=…,
		// with missing preferences appended as "null" or -1.
		StringBuilder sb = new StringBuilder();
		sb.append(PTSDKCmd.HttpName).append("?");
		sb.append("t=");
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverid = sharedPreferences.getInt("serverID", -1);
		sb.append(PTSDKCmd.GET_PT_USER_INFO);
		sb.append("&channelid=" + PTGameSDK.channalId);
		sb.append("&pchannelid=" + PTGameSDK.pachannalId);
		sb.append("&gameid=" + PTGameSDK.gameId);
		sb.append("&serverid=" + serverid);
		sb.append("&mid=" + PTGameSDK.IMEI);
		sb.append("&u=" + uid);
		sb.append("&sign=" + sign);
		return sb.toString();
	}

	@Override
	protected void onRestart() {
		LogUtil.i(TAG, "onRestart重新请求用户信息");
		// Returning from the password, binding, recharge or record screens reloads the profile, so
		// the balance and binding state reflect changes made there. The saved-account count is
		// refreshed too.
		startTask();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "requestCode=" + requestCode + "," + "resultCode=" + resultCode);
		// Success is recognised by result code 1001 alone; the request code is only logged.
		if (1001 == resultCode) {
			ToolUtil.toastShow("修改成功！", context);
		}
	}

	/**
	 * 加载数据，更新UI
	 * 
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			// 日志中隐藏签名
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: " + getUserInfoURL.replaceAll("sign=[^&]*", "sign=***"));
			// A null result from JsonTool.getContent is treated by onPostExecute as a failure.
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;

		}

		@Override
		protected void onPreExecute() {
			UserHelp uh = new UserHelp(PTGetUserInfoActivity.this);
			// Runs on the UI thread before the request, and the dialog is kept in the shared field
			// for onPostExecute to cancel.
			dialog = uh.createDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					JSONObject json = new JSONObject(result);
					// Expects {"ptinfo":{"name","level","phone","balance"}}. A missing key throws
					// JSONException and leads to the error toast, with no view or preference
					// updated.
					JSONObject ptInfo = json.getJSONObject("ptinfo");
					nickName = ptInfo.getString("name");
					level = ptInfo.getString("level");
					phone = ptInfo.getString("phone");
					String balanceStr = ptInfo.getString("balance");
					dialog.cancel();
					// The server marks an account with no bound phone by the phone value "-1".
					if ("-1".equals(phone)) {
						pt_user_safe_show.setText("未设置");
						bindFlag = "0";
					} else {
						pt_user_safe_show.setText("已绑定手机");
						bindFlag = "1";
					}
					// Both an empty string and "0" are shown as "0" without parsing.
					if ("".equals(balanceStr) || "0".equals(balanceStr)) {
						balance = "0";
						pt_user_balance_val.setText(balance);
					} else {
						// The balance is divided by 10 in integer arithmetic, so "125" becomes
						// "12".
						balance =String.valueOf(Integer.parseInt(balanceStr) / 10);
						pt_user_balance_val.setText(balance);
					}
					pt_user_username_val.setText(username);
					pt_user_edit_nick_val.setText(nickName);
					// The cached nickName becomes the baseline for the nickname-edit comparison.
					// commit() writes synchronously before the method returns.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("nickName", nickName);
					editor.putString("level", level);
					editor.putString("phone", phone);
					editor.putString("balance", balance);
					editor.commit();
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

	/**
	 * Sends the edited nickname, then makes the field and the cache agree again, keeping the new
	 * value only on confirmed success.
	 */
	private class UpdateNickNameTask extends AsyncTask<String, Integer, String> {

		String response;

		@Override
		protected String doInBackground(String... params) {
			// 日志中隐藏签名
			LogUtil.i(TAG, "<--- updateNicknameURL_REQUEST: " + updateNicknameURL.replaceAll("sign=[^&]*", "sign=***"));
			// updateNicknameURL was built from the field text at focus loss, so later typing does
			// not change what is sent.
			response = JsonTool.getContent(updateNicknameURL);
			LogUtil.i(TAG, "---> updateNicknameURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			UserHelp uh = new UserHelp(PTGetUserInfoActivity.this);
			dialog = uh.createDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					JSONObject json = new JSONObject(result);
					// Expects {"modify":{"type":…}}, where only type "1" counts as success.
					JSONObject modfyobj = json.getJSONObject("modify");
					String type = modfyobj.getString("type");
					dialog.cancel();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if ("1".equals(type)) {
						ToolUtil.toastShow("修改成功！", context);
						// Updates the cache to the sent value, so losing focus again without
						// further edits sends nothing.
						editor.putString("nickName", pt_user_edit_nick_val.getText().toString());
						editor.commit();
					} else {
						ToolUtil.toastShow("修改失败！", context);
						// On any failure, the field is restored to the last cached nickname, so
						// the screen never shows an unsaved name.
						String editNickname = sharedPreferences.getString("nickName", "");
						pt_user_edit_nick_val.setText(editNickname);
					}
				} catch (JSONException e) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					String editNickname = sharedPreferences.getString("nickName", "");
					pt_user_edit_nick_val.setText(editNickname);
					e.printStackTrace();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
				String editNickname = sharedPreferences.getString("nickName", "");
				pt_user_edit_nick_val.setText(editNickname);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the top return button: it closes the registered SDK screens, reports
		// SDK_USER_CLOSE_TO_GAME if a listener is set, and returns to the game.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysApplication.getInstance().exit();
			if(PTGameSDK.user_callback_listener != null) {
				PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, "进入游戏");
			}
			PTGameSDK.getInstance().returnGame("game");
		}
		// The default key handling still runs afterwards, including for Back.
		return super.onKeyDown(keyCode, event);
	}
}
