/*
 * Runs the screen that resets a password through a phone verification code: it reads the phone,
 * user id, user name and countdown length from the launching Intent, runs a countdown on the
 * resend button, and lets the user request a new code or submit a code with a new password. Both
 * network calls are AsyncTasks that fetch a URL built from activity fields and the saved sign and
 * server id, showing the shared progress dialog while they run. A Handler ticking message 1 drives
 * the countdown, and a successful code request restarts it with the server's length. A successful
 * reset saves the new credentials and opens the login activity.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

public class PTGetPswByPhoneActivity extends Activity {

	/**
	 * Field initializer captures the activity itself so the anonymous listeners and inner tasks
	 * can use it as their Context.
	 */
	private Context context = this;
	private static final String TAG = "PTGetPswByPhoneActivity";

	// 手机号码
	private String phone_number;
	// 重新获取验证码的倒计时秒数
	private String duration = "120";
	// 用户ID
	private String user_id;
	// 用户名称
	private String user_name;
	// 验证码
	private String code;
	// 新密码
	private String new_password;

	/**
	 * Live countdown value, decremented once per tick; duration keeps the starting value so the
	 * countdown can be reset from it.
	 */
	private int int_duration;
	private Handler handler;
	private Message message;
	private TextView pt_safe_bind_user_id_txt;
	private TextView pt_safe_bind_phone_number_txt;
	private Button pt_getcode_timer_btn;// 重新发送验证码倒计时按钮
	private Button pt_reset_psw_btn;// 修改密码按钮
	private Button pt_enter_login_btn;// 进入登陆按钮
	private EditText pt_input_new_psw_edit;
	private EditText pt_input_code_edit;
	private Intent intent;

	private SharedPreferences sharedPreferences;

	private String verifyCodeURL;
	private String resetPasswordURL;
	private GetVerifyCodeTask getVerifyCodeTask;
	private ResetPasswordTask resetPasswordTask;
	/**
	 * Progress dialog shared by both tasks; each onPreExecute replaces it and the matching
	 * onPostExecute cancels whatever it holds at that time.
	 */
	private Dialog dialog;

	/**
	 * Static, but reassigned from resources on every onCreate before any task can use it.
	 */
	private static String ERROR_MSG;
	private PTGameSDK pt_game_sdk;

	// 查询结果alert提示框
	private AlertViewHolder alertholder;
	private android.app.AlertDialog dialogshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Helper.getLayoutId(context,
				"pt_getback_and_reset_psw"));
		// 注册此Activity
		SysApplication.getInstance().addActivity(this);
		// 设置屏幕方向
		setRequestedOrientation(PTGameSDK.ORIENTATION);

		// 获取由前面Activity传递过来的手机号码
		intent = getIntent();
		phone_number = intent.getStringExtra("phone_number");
		// 获取由前面Activity传递过来的倒计时秒数
		duration = intent.getStringExtra("duration");
		// 获取用户ID
		user_id = intent.getStringExtra("user_id");
		// 获取用户名称
		user_name = intent.getStringExtra("user_name");

		// The duration extra must be absent, empty or a decimal integer string; absent or empty
		// falls back to 120 seconds, and anything non-numeric makes parseInt throw.
		if ("".equals(duration) || duration == null) {
			duration = "120";
		}
		int_duration = Integer.parseInt(duration);

		pt_game_sdk = PTGameSDK.getInstance();
		// 获取存储用户信息对象
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);
		ERROR_MSG = this.getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));

		// 实例化控件对象
		pt_safe_bind_user_id_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_safe_bind_user_id_txt"));
		pt_safe_bind_phone_number_txt = (TextView) findViewById(Helper
				.getResId(context, "pt_safe_bind_phone_number_txt"));
		pt_getcode_timer_btn = (Button) findViewById(Helper.getResId(context,
				"pt_getcode_timer_btn"));
		pt_reset_psw_btn = (Button) findViewById(Helper.getResId(context,
				"pt_reset_psw_btn"));
		pt_enter_login_btn = (Button) findViewById(Helper.getResId(context,
				"pt_enter_login_btn"));
		pt_input_new_psw_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_input_new_psw_edit"));

		pt_input_code_edit = (EditText) findViewById(Helper.getResId(context,
				"pt_input_code_edit"));

		// 进入登陆按钮监听
		pt_enter_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(context, PTLoginActivity.class);
				context.startActivity(intent);

				finish(); // 销毁本Activity

			}
		});

		// 重新获取验证码倒计时
		pt_getcode_timer_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取验证码
				LogUtil.i(TAG, "重获验证码事件");
				getVerifyCodeByPhone();
			}
		});

		// 修改密码按钮监听
		pt_reset_psw_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Connectivity is checked before the fields are read, so an offline user sees only
				// the network toast, even when both fields are empty.
				if (ToolUtil.isConnect(context) == false) {
					String pt_login_alert_no_connnect_txt = context
							.getResources()
							.getString(
									Helper.getResStr(context,
											"pt_net_notconn_text"));
					ToolUtil.toastShow(pt_login_alert_no_connnect_txt, context);
					return;
				}

				code = pt_input_code_edit.getText().toString();
				new_password = pt_input_new_psw_edit.getText().toString();
				// Only the first empty field is reported; code and new_password are stored in
				// fields because getResetPasswordURL reads them, so they must be set before that
				// call.
				if ("".equals(code)) {
					ToolUtil.toastShow("验证码不能为空!", context);
				} else if ("".equals(new_password)) {
					ToolUtil.toastShow("新密码不能为空!", context);
				} else {
					resetPasswordURL = getResetPasswordURL();
					resetPasswordTask = new ResetPasswordTask();
					// The task reads resetPasswordURL from the field, so the URL has to be built
					// before execute.
					resetPasswordTask.execute("");
				}

			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each tick shows the current count, decrements it and schedules the next tick one
				// second later; the button is re-enabled when the count reaches zero. With
				// duration "3" the button shows 3, then 2, and on the third tick "1" is
				// overwritten at once by "重新获取", so it becomes clickable again after about two
				// seconds.
				case 1:
					pt_getcode_timer_btn.setText(int_duration
							+ " 秒后重新获取");
					if (--int_duration > 0) {
						message = handler.obtainMessage(1);

						handler.sendMessageDelayed(message, 1000);
						pt_getcode_timer_btn.setClickable(false);

					} else {
						pt_getcode_timer_btn.setClickable(true);
						pt_getcode_timer_btn.setText("重新获取");

						// Restores the starting value so the next countdown, whether started here
						// or after a new code, begins from the full length again.
						int_duration = Integer.parseInt(duration);
					}
					break;

				default:
					break;
				}
			}
		};
		// 设置填充初始数据
		pt_safe_bind_user_id_txt.setText(user_name);
		pt_safe_bind_phone_number_txt.setText(phone_number);
		// Starts the countdown as soon as the screen opens, so the resend button is locked until
		// the first countdown ends.
		handler.sendEmptyMessage(1);

	}

	/**
	 * 构造重设密码URL
	 */

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private String getResetPasswordURL() {

		// Builds a GET URL with command 25 for the code request and 26 for the reset; serverid
		// falls back to -1 when no server id is saved.
		StringBuilder resetPasswordURL = new StringBuilder(PTSDKCmd.HttpName);
		resetPasswordURL.append("?t=");
		String sign = sharedPreferences.getString("sign", null);
		int serverID = sharedPreferences.getInt("serverID", -1);
		resetPasswordURL.append(26);
		resetPasswordURL.append("&u=").append(user_id);
		resetPasswordURL.append("&channelid=").append(PTGameSDK.channalId);
		resetPasswordURL.append("&pchannelid=").append(PTGameSDK.pachannalId);
		resetPasswordURL.append("&gameid=").append(PTGameSDK.gameId);
		resetPasswordURL.append("&serverid=").append(String.valueOf(serverID));
		resetPasswordURL.append("&sign=").append(sign);
		resetPasswordURL.append("&mid=").append(PTGameSDK.IMEI);
		// Only the user-typed code and password are URL-encoded; the other values are appended as
		// stored.
		resetPasswordURL.append("&verifycode=").append(ToolUtil.getURLEncoder(code));
		resetPasswordURL.append("&pwd=").append(ToolUtil.getURLEncoder(new_password));

		return resetPasswordURL.toString();

	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCodeByPhone() {
		// The URL is stored in a field before the task starts because doInBackground reads it from
		// there.
		verifyCodeURL = getVerifyCodeURL();
		getVerifyCodeTask = new GetVerifyCodeTask();
		getVerifyCodeTask.execute("");
	}

	/**
	 * 构造重获验证码URL
	 */
	private String getVerifyCodeURL() {
		StringBuilder verifyCodeURL = new StringBuilder(PTSDKCmd.HttpName);
		verifyCodeURL.append("?t=");
		String sign = sharedPreferences.getString("sign", "");
		int serverID = sharedPreferences.getInt("serverID", -1);
		verifyCodeURL.append(25);
		verifyCodeURL.append("&channelid=").append(PTGameSDK.channalId);
		verifyCodeURL.append("&pchannelid=").append(PTGameSDK.pachannalId);
		verifyCodeURL.append("&gameid=").append(PTGameSDK.gameId);
		verifyCodeURL.append("&serverid=").append(String.valueOf(serverID));
		verifyCodeURL.append("&mid=").append(PTGameSDK.IMEI);
		verifyCodeURL.append("&u=").append(user_id);
		verifyCodeURL.append("&phone=").append(phone_number);
		verifyCodeURL.append("&sign=").append(sign);

		return verifyCodeURL.toString();
	}

	@SuppressLint("NewApi")
	private void alertResult(String context_info) {

		// 查询结果alert提示框
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				this.context, 3);
		// 通过alertDialog将定制的布局引入
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates the shared alert layout and fills its title, message and one OK button through
		// AlertViewHolder.
		View textEntryView = inflater.inflate(
				Helper.getLayoutId(context, "pt_alert_commom_xml"),
				null);
		alertDialog.setView(textEntryView);

		alertholder = new AlertViewHolder(textEntryView, context);

		alertholder.pt_alert_title = alertholder.getTextView("查询结果",
				"pt_alert_title");
		alertholder.pt_alert_first_l = alertholder
				.getLinearLayout("pt_alert_first_l");
		alertholder.pt_alert_firstTextView = alertholder.getTextView(
				context_info, "pt_alert_firstTextView");
		alertholder.pt_long_btn = alertholder.getButton("确定", "pt_long_btn");
		dialogshow = alertDialog.show();
		WindowManager.LayoutParams params = dialogshow.getWindow()
				.getAttributes();
		// Lets the dialog window size itself to the content height.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogshow.getWindow().setAttributes(params);
		// OK both closes the dialog and finishes the activity, so any failed code request ends
		// this screen.
		alertholder.pt_long_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.i(TAG, "点击确定啊");
				dialogshow.dismiss();
				finish();
			}
		});

	}

	/**
	 * Requests a new verification code; JsonTool.getContent runs off the UI thread, and
	 * onPostExecute parses the result on the UI thread.
	 */
	private class GetVerifyCodeTask extends AsyncTask<String, Integer, String> {

		String response;

		@Override
		protected String doInBackground(String... arg0) {

			LogUtil.i(TAG, "<--- GetVerifyCodeURL_REQUEST: " + verifyCodeURL);
			String response = JsonTool.getContent(verifyCodeURL);
			LogUtil.i(TAG, "---> GetVerifyCodeURL_RESPONSE: " + response);

			return response;
		}

		@Override
		protected void onPreExecute() {
			// 显示进度对话框

			dialog = new android.app.AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				try {
					// Expects a body shaped like
					// {"getback":{"type":...,"times":...,"uname":...,"uid":...}}; a missing key or
					// non-JSON text goes to the JSONException branch.
					JSONObject jsonObjs = new JSONObject(result)
							.getJSONObject("getback");
					int res_status = Integer.parseInt(jsonObjs.getString("type"));
					dialog.cancel();
					Log.e(TAG, "服务返回状态：" + res_status);

					// Type 1 takes the server's countdown length, user name and id, so a later
					// reset uses the returned uid, and the countdown restarts from the new length.
					if (res_status == 1) {

						duration = jsonObjs.getString("times");
						user_name = jsonObjs.getString("uname");
						user_id = jsonObjs.getString("uid");
						int_duration = Integer.parseInt(duration);

						pt_safe_bind_user_id_txt.setText(user_name);
						pt_safe_bind_phone_number_txt.setText(phone_number);
						handler.sendEmptyMessage(1);
					} else {
						String alert_context = PTGetPswByPhoneActivity.this
								.getString(Helper.getResStr(
										PTGetPswByPhoneActivity.this.context,
										"pt_bind_username_not_record"));
						// Type 5 replaces the default "no record" text with the daily
						// request-limit message; every other non-1 type shows the resource text.
						if (5 == res_status) {
							alert_context = "您的手机号码今日请求次数超过限制";
						}
						alertResult(alert_context);
					}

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
	 * 用于修改密码的内部类
	 *
	 */
	private class ResetPasswordTask extends AsyncTask<String, Integer, String> {

		String response;

		@Override
		protected String doInBackground(String... arg0) {

			// 请求URL含新密码，不写入日志
			LogUtil.i(TAG, "<--- ResetPasswordURL_REQUEST");
			String response = JsonTool.getContent(resetPasswordURL);
			LogUtil.i(TAG, "---> ResetPasswordURLURL_RESPONSE: " + response);

			return response;
		}

		@Override
		protected void onPreExecute() {
			// 显示进度对话框
			dialog = new android.app.AlertDialog.Builder(context).create();

			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				try {
					JSONObject jsonObjs = new JSONObject(result)
							.getJSONObject("reset");
					// The reset response must contain {"reset":{"type":...}}; only type 1 counts
					// as success.
					int res_status = Integer.parseInt(jsonObjs.getString("type"));

					if (res_status == 1) {
						ToolUtil.toastShow("修改成功，请重新登录", context);

						// 保存新的账号密码
						SharedPreferences.Editor editor2 = sharedPreferences.edit();
						editor2.putString("name", user_name);
						editor2.putString("password", new_password);
						editor2.putBoolean("deleteAll", false);
						editor2.putBoolean(user_name + "_local_account_is_ok",
								true);
						editor2.commit();

						dialog.cancel();

						Intent intent = new Intent();
						intent.setClass(context, PTLoginActivity.class);
						context.startActivity(intent);
						// Runs after the login activity is started and ends the flow through
						// SysApplication, with which this activity registered itself in onCreate.
						SysApplication.getInstance().exit();

					} else {
						// On failure the screen stays open, so the user can change the code or
						// password and submit again.
						ToolUtil.toastShow("修改失败", context);

						dialog.cancel();
					}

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

}
