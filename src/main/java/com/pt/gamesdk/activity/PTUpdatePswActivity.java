/*
 * Shows a screen where the stored user changes their password, then saves the new one locally
 * after the server accepts it. onCreate reads the saved name and binds the views and click
 * listeners. If the user has never changed their password, it fills in the current password and
 * locks that field. The commit button checks the fields, builds a request URL and runs
 * ModifyPasswordTask, which fetches the reply off the UI thread. On success the task writes the
 * new password and flags to shared preferences, updates the login record and finishes with result
 * 1001. The click handler stores the typed values in fields, and the URL builder and the task read
 * them later.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.AlertViewHolder;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PTUpdatePswActivity extends Activity {
	private static final String TAG = "PTGetUserInfoActivity";

	private TextView pt_edit_username_txt;
	private Button pt_user_main_back_btn;
	private Button pt_user_return_to_game_btn;
	private Button pt_user_update_pwd_commit_btn;

	private EditText pt_user_cur_psw_edit;// 当前密码
	private EditText pt_user_new_psw_edit;// 新密码
	private EditText pt_user_again_psw_edit;// 新密码确认

	/**
	 * The activity itself serves as the Context for resource lookups, toasts and preferences.
	 */
	private Context context = PTUpdatePswActivity.this;
	private SharedPreferences sharedPreferences;

	private AlertViewHolder alertholder;
	private AlertDialog dialogshow;

	private Intent intent;
	private String current;
	private String newPwd;
	private String secPwd;

	private String username;
	private Dialog dialog;

	/**
	 * This static field is reassigned from a string resource on each onCreate and is shown when
	 * the reply is null or cannot be parsed.
	 */
	private static String ERROR_MSG;

	private ModifyPasswordTask modifyPasswordTask;
	private String modifyPasswordURL;

	private PTGameSDK pt_game_sdk;
	private String rememberPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_user_update_pwd"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = UserToolUtil.getShare(context);
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));
		username = sharedPreferences.getString("name", null);
		intent= getIntent();
		getViewById();
		setOnClickListen();
		
		// This must run after getViewById, because it writes into the current-password field.
		checkUpdateFirst();

	}


	/**
	 * 首次修改密码时，当前密码自动填入本地保存的密码且不可编辑
	 */
	private void checkUpdateFirst() {
		// The default of true treats a user with no saved flag as a first-time change; a
		// successful change stores false, so later visits leave the field editable.
		boolean  fistTime =sharedPreferences.getBoolean(username+"_updatePwd", true);
		if(fistTime){
			// With no saved password the field becomes empty and disabled, and the empty-current
			// check then blocks every submit.
			rememberPwd = sharedPreferences.getString("password", "");
			pt_user_cur_psw_edit.setText(rememberPwd);
			pt_user_cur_psw_edit.setEnabled(false);
			
		}
	}


	private void getViewById() {
		pt_user_cur_psw_edit = (EditText) findViewById(Helper.getResId(context,
				"pt_user_cur_psw_edit"));
		pt_user_new_psw_edit = (EditText) findViewById(Helper.getResId(context,
				"pt_user_new_psw_edit"));
		pt_user_again_psw_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_user_again_psw_edit"));
		pt_edit_username_txt = (TextView) findViewById(Helper.getResId(context,
				"pt_edit_username_txt"));
		pt_edit_username_txt.setText(username);
		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_user_main_back_btn"));
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_user_return_to_game_btn"));
		pt_user_update_pwd_commit_btn = (Button) findViewById(Helper.getResId(
				context, "pt_user_update_pwd_commit_btn"));

	}

	private void setOnClickListen() {
		pt_user_main_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pt_user_return_to_game_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});
		pt_user_update_pwd_commit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The values are kept in fields because getModifyPsswordURL and onPostExecute read
				// them after this handler returns.
				current = pt_user_cur_psw_edit.getText().toString();
				newPwd = pt_user_new_psw_edit.getText().toString();
				secPwd = pt_user_again_psw_edit.getText().toString();
				// Checks run in order and only the first failure is toasted; for example, a new
				// password "abc" fails the format check before the confirm field is looked at.
				if ("".equals(current)) {
					// “当前密码不能为空！”
					ToolUtil.toastShow("当前密码不能为空!", context);
				} else if ("".equals(newPwd)) {
					// “新密码不能为空！”
					ToolUtil.toastShow("新密码不能为空!", context);

				} else if (!isNumberOrLetter(newPwd)) {
					// 新密码格式不符合要求
					ToolUtil.toastShow("密码格式不正确!", context);
				} else if ("".equals(secPwd)) {
					// 确认密码不能为空！
					ToolUtil.toastShow("确认密码不能为空!", context);
				} else if (!newPwd.equals(secPwd)) {
					// 两次输入密码不一致
					ToolUtil.toastShow("新密码和确认密码不一致!", context);
				} else {
					// The network is only reached once every field check has passed.
					if (ToolUtil.isConnect(context)) {
						// 访问服务器
						startTask();
					} else {
						// 网络状态异常！无法修改密码！
						String conn = context.getResources().getString(
								Helper.getResStr(context,
										"pt_net_notconn_text"));
						ToolUtil.toastShow(conn, context);
					}
				}
			}
		});

	}

	
	/**
	 * 密码只能由英文大小写字母、数字和下划线组成，不能以下划线开头或结尾，位数为6-18位
	 * @param newPwd2 待校验的密码
	 * @return 格式正确返回true
	 */
	private boolean isNumberOrLetter(String newPwd2) {
		
		// The two lookaheads reject a leading or trailing underscore: "abc_123" matches, "_abc123"
		// and "abc123_" fail, "abc12" is too short at 5 characters, and "abc-123" fails the
		// character class.
		String regex = "^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,18}$";
		boolean flag =false;
		if(newPwd2.matches(regex)){
			flag=true;
		}
		return flag;
	}

	private void startTask() {
		// The URL is built before execute, so the task sends the values captured at this click.
		modifyPasswordURL = getModifyPsswordURL();
		modifyPasswordTask = new ModifyPasswordTask();
		// The argument is ignored; doInBackground reads modifyPasswordURL instead.
		modifyPasswordTask.execute("");
	}

	/**
	 * 修改密码地址
	 * 
	 * @return 修改密码请求地址
	 */
	private String getModifyPsswordURL() {
		// 地址=地址+"?t=5&n="+用户名+"&u="+用户ID+"&gameid="+游戏id+"&oldpwd="+
		// 原密码+"&pwd="+新密码+"&mid="IMEI
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		// Both passwords travel as MD5 hashes; secPwd is used for the new one because validation
		// guaranteed it equals newPwd.
		url.append(PTSDKCmd.MODIFY);
		url.append("&n=").append(username);
		url.append("&u=").append(sharedPreferences.getString("uid", null));
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&oldpwd=").append(ToolUtil.getMD5(current));
		url.append("&pwd=").append(ToolUtil.getMD5(secPwd));
		url.append("&mid=").append(PTGameSDK.IMEI);
		return url.toString();
	}

	private class ModifyPasswordTask extends AsyncTask<String, Integer, String> {

		String response;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- ModifyPasswordURL_REQUEST: "
					+ modifyPasswordURL);
			// This runs on a worker thread; a null result is handled in onPostExecute by the error
			// toast.
			response = JsonTool.getContent(modifyPasswordURL);
			LogUtil.i(TAG, "---> ModifyPasswordURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {

			UserHelp uh = new UserHelp(PTUpdatePswActivity.this);
			// The progress dialog is kept in the outer field, and every branch of onPostExecute
			// cancels it.
			dialog = uh.createDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					// The reply must be an object under "modify" holding "isLogin" and "info"; a
					// missing key makes org.json throw JSONException and go to the catch branch.
					JSONObject jobj = new JSONObject(response).getJSONObject("modify");
					String login_state = jobj.getString("isLogin");
					String return_msg = jobj.getString("info");
					// Only the value 1 counts as success; any other value toasts the server's
					// "info" text.
					if (Integer.parseInt(login_state) == 1) {
						// These values are discarded, but getString throws if either key is
						// absent, so such a reply ends in the catch branch with nothing saved.
						jobj.getString("sign");
						jobj.getString("posturl");
						// 保存状态到本地
						Editor editor = sharedPreferences.edit();
						LogUtil.i(TAG, "新密码已保存");
						// The new password is stored under both "password" and the per-user key,
						// marked as a working local account, and the first-change flag is cleared.
						editor.putString("password", secPwd);
						editor.putBoolean(username + "_local_account_is_ok",
								true);
						editor.putString(username + "_pwd", secPwd);
						editor.putBoolean(username + "_updatePwd", false);
						editor.commit();
						dialog.cancel();

						// The timestamp has the form "yyyy-MM-dd HH:mm:ss" and is passed with the
						// name, password and game name to the login record.
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						String loginTime = sDateFormat.format(new Date());
						LoginRecordServer.updateLoginData(context, username,
								secPwd, loginTime, PTGameSDK.gameName);
						// Result code 1001 tells the caller that the password changed.
						setResult(1001);
						finish();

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
	 * Builds a non-cancelable alert that reports success; its button closes the alert and finishes
	 * with the same result code 1001.
	 */
	@SuppressLint("NewApi")
	private void alertModifyResult() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(
				Helper.getLayoutId(context, "pt_alert_commom_xml"), null);
		alertDialog.setView(textEntryView);
		// 设置对话框不可取消
		alertDialog.setCancelable(false);
		// 对布局中的控件进行初始化
		alertholder = new AlertViewHolder(textEntryView, context);
		alertholder.pt_alert_title = alertholder.getTextView("操作结果",
				"pt_alert_title");
		alertholder.pt_long_btn = alertholder.getButton("确定", "pt_long_btn");
		alertholder.pt_alert_two_l = alertholder
				.getLinearLayout("pt_alert_two_l");
		String msg = getString(Helper.getResStr(context,
				"pt_user_update_pwd_success"));
		alertholder.pt_alert_twoTextView = alertholder.getTextView(msg,
				"pt_alert_twoTextView");
		// The window only exists after show, so its height is set to WRAP_CONTENT here.
		dialogshow = alertDialog.show();
		WindowManager.LayoutParams params = dialogshow.getWindow()
				.getAttributes();
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = height;
		dialogshow.getWindow().setAttributes(params);

		alertholder.pt_long_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogshow.dismiss();
				LogUtil.i(TAG, "点击确定啊");
				setResult(1001);
				finish();
			}
		});
	}
}
