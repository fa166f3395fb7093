/*
 * Shows the service-terms text and a registered account's name and password, and lets the player
 * change that password or open phone binding. Account state lives in the SharedPreferences file
 * haoyu_fytx_user_info: a fast-register reply writes name, password, uid and sign there, and the
 * password change reads name and uid back to build its request. Each network call runs in an
 * AsyncTask whose onPreExecute shows a loading dialog kept in the shared dialog field. Its
 * onPostExecute parses the JSON reply, cancels that dialog and reports through
 * PTGameSDK.loginListener or a toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.AlertViewHolder;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PTRegActivity extends Activity {
	private final String TAG = "PTRegActivity";
	private Context context = this;

	private TextView pt_register_userid_text;
	private TextView pt_register_password_text;
	private Button pt_modify_password_btn;
	private Button pt_bind_phone_btn;
	private Button pt_return_game_btn;
	private TextView pt_server_article_txt;
	private TextView pt_server_article_val;
	private LinearLayout pt_register_l;

	private String register_userid;
	private String register_password;
	private SharedPreferences sharedPreferences;

	private FastRegisterTask fastRegisterTask;
	private String fastRegisterURL;
	private String return_msg;

	private PTGameSDK pt_game_sdk;
	private String old_password, new_password;
	private ModifyPasswordTask modifyPasswordTask;
	private String modifyPasswordURL;
	private Dialog dialog;
	private TextView title;
	private Button pt_server_main_back_btn;
	/**
	 * Static, so all instances share it; onCreate fills it from a string resource, and it is the
	 * toast text whenever a reply is null or lacks an expected JSON key.
	 */
	private static String ERROR_MSG;

	private AlertViewHolder alertholder;
	private AlertDialog dialogshow;
	/**
	 * Set only after a successful password change; the return-to-game handler then sends
	 * new_password as recordpwd.
	 */
	private boolean newFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_register"));
		SysApplication.getInstance().addActivity(this);
		this.setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();

		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Activity.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));
		title = (TextView) findViewById(Helper.getResId(context, "title"));
		String ms = getString(Helper.getResStr(context,
				"pt_provision_title_text"));
		title.setText(ms);
		pt_register_userid_text = (TextView) findViewById(Helper.getResId(
				context, "pt_register_userid_text"));
		pt_register_password_text = (TextView) findViewById(Helper.getResId(
				context, "pt_register_password_text"));

		pt_server_article_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_server_article_txt"));
		pt_server_article_txt.setClickable(true);
		pt_register_l = (LinearLayout) findViewById(Helper.getResId(context,
				"pt_register_l"));
		pt_server_article_val = (TextView) findViewById(Helper.getResId(
				context, "pt_server_article_val"));
		pt_modify_password_btn = (Button) findViewById(Helper.getResId(context,
				"pt_modify_password_btn"));
		pt_bind_phone_btn = (Button) findViewById(Helper.getResId(context,
				"pt_bind_phone_btn"));
		pt_server_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_server_main_back_btn"));
		pt_return_game_btn = (Button) findViewById(Helper.getResId(context,
				"pt_bind_phone_return_game_btn"));
		pt_return_game_btn.setVisibility(View.GONE);

		pt_modify_password_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				alertModifyPwd();
			}
		});
		// Swaps the registration panel for the terms text and shows the back button; onCreate
		// already starts in this state.
		pt_server_article_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_register_l.setVisibility(View.GONE);
				pt_server_article_val.setVisibility(View.VISIBLE);
				pt_server_main_back_btn.setVisibility(View.VISIBLE);

			}
		});
		pt_bind_phone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent i = new Intent();
				i.setClass(context, PTBindStartActivity.class);
				context.startActivity(i);
			}
		});
		// Finishes the whole activity rather than returning to the registration panel.
		pt_server_main_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		// Passes the account to PTLoginActivity as the extras recordname, recordpwd and getRecord,
		// then closes this screen.
		pt_return_game_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(context, PTLoginActivity.class);
				intent.putExtra("recordname", register_userid);
				intent.putExtra("recordpwd", register_password);
				// Replaces the recordpwd extra put two lines above, since a later putExtra with
				// the same key wins.
				if (newFlag) {
					intent.putExtra("recordpwd", new_password);
				}
				intent.putExtra("getRecord", true);
				LogUtil.i(TAG, "注册的用户名：" + register_userid);
				context.startActivity(intent);
				finish();
			}
		});

		// Loads the terms text through ToolUtil, then opens the screen on the terms view with the
		// registration layout hidden.
		String str = ToolUtil.ReadFromfile(context, "pt_server_article.txt");
		pt_server_article_val.setText(str);
		pt_register_l.setVisibility(View.GONE);
		pt_server_article_val.setVisibility(View.VISIBLE);
		pt_server_main_back_btn.setVisibility(View.VISIBLE);

	}

	/**
	 * The raw body is kept in the response field, and onPostExecute reads that field instead of
	 * its result parameter; both hold the same value because doInBackground returns it.
	 */
	private class FastRegisterTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- " + "FastRegisterURL_REQUEST: "
					+ fastRegisterURL);

			response = JsonTool.getContent(fastRegisterURL);
			LogUtil.i(TAG, "---> " + "FastRegisterURL_RESPONSE: " + response);

			return response;
		}

		@Override
		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			// Makes the loading dialog slightly translucent (alpha 0.90); the password task's
			// dialog keeps the default opacity.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.90f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// The content is set after show() because an AlertDialog builds its own layout when
			// first shown, which would replace a view set earlier.
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));
		}

		@Override
		protected void onPostExecute(String result) {
			if (response != null) {
				JSONObject jobj;
				String login_state;
				try {
					// Expects an object under "register" with isLogin and info, and on success
					// also username, password, sign, posturl and uid; any missing key throws
					// JSONException and shows ERROR_MSG.
					jobj = new JSONObject(response).getJSONObject("register");
					login_state = jobj.getString("isLogin");
					return_msg = jobj.getString("info");

					// isLogin equal to 1 means success; any other number shows the server's info
					// text as a toast.
					if (Integer.parseInt(login_state) == 1) {
						register_userid = jobj.getString("username");
						register_password = jobj.getString("password");
						pt_register_userid_text.setText(register_userid);
						pt_register_password_text.setText(register_password);
						String sign = jobj.getString("sign");
						// The value is discarded, so the only effect is that a reply without
						// posturl fails through the JSONException branch.
						jobj.getString("posturl");

						sharedPreferences = getSharedPreferences(
								"haoyu_fytx_user_info",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("name", register_userid);
						editor.putString("password", register_password);
						editor.putString("uid", jobj.getString("uid"));
						editor.putString("sign", sign);
						// The flag key is per account, e.g. "abc_local_account_is_ok" for user
						// abc; it is set true here and reset to false after a password change.
						editor.putBoolean(register_userid
								+ "_local_account_is_ok", true);
						// commit() writes synchronously on the UI thread, so the stored account is
						// on disk before the login callback runs.
						editor.commit();

						// 取消等待提示
						dialog.cancel();

						// 调用登入回调函数,登入界面
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_FAST_REGISTER_SUCCESS, null);

					} else {
						dialog.cancel();
						ToolUtil.toastShow(return_msg, context);
					}

				} catch (JSONException ex) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
				}

			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);

			}
		}

	}

	/**
	 * Builds the fast-register GET URL from PTSDKCmd.HttpName, appending game, channel and device
	 * values as they stand.
	 */
	private String getFastRegisterURL() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		url.append("?t=").append(PTSDKCmd.FAST_REGISTER);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&model=").append(PTGameSDK.android_mobile_phone_model);
		url.append("&brand=").append(PTGameSDK.android_mobile_phone_brand);
		url.append("&os=").append(PTGameSDK.android_os_version_number);
		url.append("&mid=").append(PTGameSDK.IMEI);
		return url.toString();
	}

	/* 获取修改密码的URL */
	private String getModifyPsswordURL() {
		// Name and uid come from preferences; if a key is absent, getString returns null and
		// StringBuilder appends the text "null".
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		url.append("?t=").append(PTSDKCmd.MODIFY);
		url.append("&n=").append(sharedPreferences.getString("name", null));
		url.append("&u=").append(sharedPreferences.getString("uid", null));
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&oldpwd=").append(old_password);
		url.append("&pwd=").append(new_password);
		url.append("&mid=").append(PTGameSDK.IMEI);

		return url.toString();
	}

	/* 调用修改密码的接口 */
	private void modifyPassword() {
		// The old password is not typed by the user; it is the last password this screen knows,
		// from registration or a previous change.
		old_password = register_password;
		new_password = alertholder.pt_alert_twoEditText.getText().toString();
		// Checks run in order: both passwords non-empty, new differs from old, then both pass
		// CHECK_PASSWORD. Each failure shows its own toast and sends nothing.
		if ((!new_password.equals("")) && (!old_password.equals(""))) {
			if (!old_password.equals(new_password)) {
				if (InputCheckValid.checkValid(new_password, PTSDKCode.CHECK_PASSWORD)
						&& InputCheckValid.checkValid(old_password, PTSDKCode.CHECK_PASSWORD)) {
					// The URL must be stored before execute(), because doInBackground reads
					// modifyPasswordURL rather than its params.
					modifyPasswordURL = getModifyPsswordURL();
					modifyPasswordTask = new ModifyPasswordTask();
					modifyPasswordTask.execute("");
				} else {
					ToolUtil.toastShow("输入新密码格式错误!", context);
				}
			} else {
				ToolUtil.toastShow("旧密码新密码相同！", context);
			}
		} else {
			ToolUtil.toastShow("密码不能为空!", context);
		}
	}

	/**
	 * Mirrors FastRegisterTask. Its onPostExecute takes the result parameter, which shadows the
	 * response field with the same value.
	 */
	private class ModifyPasswordTask
			extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			// the request URL carries the old and new password, so it is not logged
			LogUtil.i(TAG, "<--- " + "ModifyPasswordURL_REQUEST");

			response = JsonTool.getContent(modifyPasswordURL);
			LogUtil.i(TAG, "---> " + "ModifyPasswordURL_RESPONSE: " + response);

			return response;
		}

		@Override
		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				JSONObject jobj;
				String login_state;
				try {
					// Expects the reply under "modify", with isLogin, info, sign and posturl; a
					// missing key shows ERROR_MSG.
					jobj = new JSONObject(response).getJSONObject("modify");
					login_state = jobj.getString("isLogin");
					return_msg = jobj.getString("info");

					if (Integer.parseInt(login_state) == 1) {
						String si = jobj.getString("sign");
						jobj.getString("posturl");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						LogUtil.i(TAG, "新密码已设置");
						// Updating register_password makes this new password the old password of
						// any later change.
						register_password = new_password;
						editor.putString("password", register_password);
						editor.putString("sign", si);
						// Marks the stored account as not yet confirmed locally after the password
						// change.
						editor.putBoolean(register_userid
								+ "_local_account_is_ok", false);
						editor.commit();
						dialog.cancel();
						ToolUtil.toastShow(return_msg, context);

						// 调用修改密码成功回调函数
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_MODIFY_PASSWORD_SUCCESS, null);
						// Set after the callback so the return-to-game button, and the label
						// updated next, use the new password.
						newFlag = true;
						pt_register_password_text.setText(new_password);
					} else {
						dialog.cancel();
						ToolUtil.toastShow(return_msg, context);
					}

				} catch (JSONException ex) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
				}

			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}

	}

	/**
	 * SuppressLint silences the lint API-level warning for the themed AlertDialog.Builder
	 * constructor.
	 */
	@SuppressLint("NewApi")
	private void alertModifyPwd() {
		AlertDialog.Builder radioDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(context);// 获取LayoutInflater对象
		View textEntryView = inflater.inflate(
				Helper.getLayoutId(context, "pt_alert_commom_xml"), null);// textEntryView为Dialog视图组件的View对象
		radioDialog.setView(textEntryView);
		// AlertViewHolder looks up each view by resource name inside textEntryView and sets its
		// text; the fields filled here are read by the button handlers below.
		alertholder = new AlertViewHolder(textEntryView, context);
		alertholder.pt_alert_title = alertholder.getTextView("修改密码",
				"pt_alert_title");
		alertholder.pt_alert_first_l = alertholder
				.getLinearLayout("pt_alert_first_l");
		String ms = getString(Helper.getResStr(context, "pt_account_text"));
		alertholder.pt_alert_firstTextView = alertholder.getTextView(ms
				+ register_userid, "pt_alert_firstTextView");

		alertholder.pt_alert_groupBtn_l = alertholder
				.getLinearLayout("pt_alert_groupBtn_l");

		// 确定
		alertholder.pt_ok_btn = alertholder.getButton("确定", "pt_ok_btn");
		// 取消
		alertholder.pt_cancle_btn = alertholder.getButton("暂不修改",
				"pt_cancle_btn");
		alertholder.pt_alert_two_l = alertholder
				.getLinearLayout("pt_alert_two_l");
		alertholder.pt_alert_twoEditText = alertholder.getEditText("请输入6-20位新密码",
				"pt_alert_twoEditText");

		// show() returns the created dialog, which is kept so both button handlers can dismiss it.
		dialogshow = radioDialog.show();

		WindowManager.LayoutParams para = dialogshow.getWindow().getAttributes();
		// Forces the window height to wrap its content after showing, since window attributes are
		// applied to the live dialog.
		para.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogshow.getWindow().setAttributes(para);

		alertholder.pt_ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pwd = alertholder.pt_alert_twoEditText.getText()
						.toString();
				// An empty entry keeps the dialog open with a toast. Otherwise the dialog closes
				// right after modifyPassword runs, whatever its validation outcome.
				if ("".equals(pwd)) {
					Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else {
					modifyPassword();
					LogUtil.i(TAG, "点击确定啊");
					dialogshow.dismiss();
				}
			}
		});
		alertholder.pt_cancle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogshow.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
