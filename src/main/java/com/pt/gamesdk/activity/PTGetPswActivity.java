/*
 * Runs the password-recovery screen, which has two panels that the user switches between: recovery
 * by phone number, shown by default, and a list of login records saved on the device. For the
 * phone panel, a submit click checks the number and the network. It then builds a request URL from
 * shared preferences and SDK fields, and GetVerifyCodeTask sends it off the UI thread. On a type 1
 * reply it opens PTGetPswByPhoneActivity with the user data from the reply. The record panel
 * deserializes a Base64 list of names from preferences and lists each name with its stored time
 * and password. Both the back key and the return button open the login screen and finish this one.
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
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.LoginRecordAdapter;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class PTGetPswActivity extends Activity {

	private static final String TAG = "PTGetPswActivity";
	
	/**
	 * Loading dialog: created in onPreExecute and cancelled on every path of onPostExecute.
	 */
	private Dialog dialog;
	private Context context = this;
	/**
	 * Static, but reassigned from resources on each onCreate; shown when the reply is null or is
	 * not the expected JSON.
	 */
	private static String ERROR_MSG;
	private PTGameSDK pt_game_sdk;
	private SharedPreferences sharedPreferences;
	/**
	 * Only one of these two panels is visible at a time; the two switch buttons toggle them.
	 */
	private LinearLayout pt_getback_psw_by_phone_l,pt_getback_psw_by_userid_l;
	private TextView pt_no_record_txt;
	
	// 在线客服模块
	private TextView pt_record_server_phone_val;
	private TextView pt_record_server_email_val;
	private TextView pt_record_server_qq_val;
	
	private Button pt_return_login_btn,
					pt_get_psw_by_phone_btn,
					pt_get_psw_by_phone_sec_btn,
					pt_get_psw_by_userid_btn;
	
	private Button pt_getcode_submit_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name through Helper, so these strings must match
		// the resource names exactly.
		setContentView(Helper.getLayoutId(context, "pt_getback_psw"));
		SysApplication.getInstance().addActivity(this);		// 添加Activity到堆栈
		setRequestedOrientation(PTGameSDK.ORIENTATION);	// 设置屏幕去向
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context, 
				"pt_catch_error_show_text"));
		// Read before any request: user_id is sent as the u parameter until a successful reply
		// replaces it.
		user_id = sharedPreferences.getString("uid", "");
		user_name = sharedPreferences.getString("name", "");
		
		pt_getback_psw_by_phone_l = (LinearLayout) findViewById(
				Helper.getResId(context, "pt_getback_password_by_phone_line"));
		pt_getback_psw_by_userid_l = (LinearLayout) findViewById(
				Helper.getResId(context, "pt_getback_password_by_user_id_line"));
		pt_no_record_txt = (TextView) findViewById(Helper.getResId(context, 
				"pt_no_record_txt"));
		pt_record_server_phone_val = (TextView) findViewById(Helper.getResId(context, 
				"pt_record_server_phone_val"));
		pt_record_server_email_val = (TextView) findViewById(Helper.getResId(context, 
				"pt_record_server_email_val"));
		pt_record_server_qq_val = (TextView) findViewById(Helper.getResId(context, 
				"pt_record_server_qq_val"));
		pt_return_login_btn = (Button) findViewById(Helper.getResId(context, 
				"pt_return_login_btn"));
		pt_get_psw_by_phone_btn = (Button) findViewById(Helper.getResId(context, 
				"pt_get_psw_by_phone_btn"));
		pt_get_psw_by_userid_btn = (Button) findViewById(Helper.getResId(context, 
				"pt_get_psw_by_userid_btn"));
		pt_get_psw_by_phone_sec_btn = (Button) findViewById(Helper.getResId(context, 
				"pt_get_psw_by_phone_sec_btn"));
		pt_getcode_submit_btn = (Button) findViewById(Helper.getResId(context, 
				"pt_getcode_submit_btn"));
		pt_bind_phone_number_edit = (EditText) findViewById(Helper.getResId(context, 
				"pt_bind_phone_number_edit"));
		
		
		
		// The phone panel is the default; the record panel appears only after its button is
		// pressed.
		pt_getback_psw_by_userid_l.setVisibility(View.GONE);
		// A missing contact key leaves that text view empty.
		pt_record_server_phone_val.setText(sharedPreferences.getString("service_phone", ""));
		pt_record_server_email_val.setText(sharedPreferences.getString("service_email", ""));
		pt_record_server_qq_val.setText(sharedPreferences.getString("service_qq", ""));
		
		pt_get_psw_by_phone_sec_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pt_getback_psw_by_phone_l.setVisibility(View.VISIBLE);
				pt_getback_psw_by_userid_l.setVisibility(View.GONE);
				
			}
		});
		
		pt_record_server_phone_val.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read again from preferences, not from the text view.
				String number = sharedPreferences.getString("service_phone", "");
				ToolUtil.callPhone(PTGetPswActivity.this,number);
				
			}
		});
		
		pt_get_psw_by_userid_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pt_getback_psw_by_phone_l.setVisibility(View.GONE);
				pt_getback_psw_by_userid_l.setVisibility(View.VISIBLE);
				// Loads the record list each time the panel is opened; on failure the panel stays
				// visible and the no-record text is shown.
				getPwdByLocalXml();
			}
		});
		
		pt_return_login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTLoginActivity.class);
				context.startActivity(intent);
				PTGetPswActivity.this.finish();
			}
		});
		
		// Checks run in order (empty, then format, then connectivity), and the request is sent
		// only if all pass. An empty field shows the empty-number toast and sends nothing.
		pt_getcode_submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 校验手机号是否为空
				phone_number = pt_bind_phone_number_edit.getText().toString(); 
				if (phone_number.equals("")) {
					ToolUtil.toastShow("手机号码不能为空!", context);
				} else {
					// 校验手机号是否正确
					if (!ToolUtil.isPhoneNumber(phone_number)) {
						ToolUtil.toastShow("手机号码格式不正确!", context);
					}else {
						// 校验网络是否畅通
						if (!ToolUtil.isConnect(context)) {
							String conn = context.getResources()
									.getString(Helper.getResStr(context, "pt_net_notconn_text"));
							ToolUtil.toastShow(conn, context);
						} else {
							
							// phone_number must be assigned before this call because
							// getVerifyCodeURL appends it; the URL is stored in a field that
							// doInBackground reads.
							verifyCodeURL = getVerifyCodeURL();
							
							getVerifyCodeTask = new GetVerifyCodeTask();
							// The "" argument is not used by doInBackground.
							getVerifyCodeTask.execute("");
							
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * 获取请求的参数
	 * @return
	 */
	private String getVerifyCodeURL() {
		
		// Builds a GET query from preferences and static SDK fields, with values appended as they
		// are. If "serverID" was never saved, the query carries serverid=-1.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String sign = sharedPreferences.getString("sign", "");
		int serverId = sharedPreferences.getInt("serverID", -1);
		url.append(PTSDKCmd.GET_BACK_ACC_AND_PASSWORD_REQ);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(user_id);
		url.append("&phone=").append(phone_number);
		url.append("&sign=").append(sign);
		
		return url.toString();
	}
	
	/**
	 * These fields are declared after the methods but are ordinary instance state shared with the
	 * task and listeners.
	 */
	private String verifyCodeURL;			// 获取验证码请求
	private String user_id, user_name;		// 用户ID、用户名
	private String phone_number,duration;	// 手机号、有效时间
	private GetVerifyCodeTask getVerifyCodeTask;
	private EditText pt_bind_phone_number_edit;		// 手机号输入框
	private ListView recordListView;
	private LoginRecordAdapter loginRecordAdapter;
	
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground does the network call, and
	 * onPostExecute parses the reply and dismisses the dialog on the UI thread.
	 */
	private class GetVerifyCodeTask extends AsyncTask<String, Integer, String> {
		
		String response;
		
		@Override
		protected String doInBackground(String... params) {
			// 日志中隐藏签名
			LogUtil.i(TAG, "<--- GetVerifyCodeURL_REQUEST: " + verifyCodeURL.replaceAll("sign=[^&]*", "sign=***"));
			// A null result is handled in onPostExecute by showing ERROR_MSG.
			String response = JsonTool.getContent(verifyCodeURL);
			LogUtil.i(TAG, "---> GetVerifyCodeURL_RESPONSE: " + response);
			return response;
		}

		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams localLayoutParams = dialog
					.getWindow().getAttributes();
			// An alpha of 0.9 makes the dialog window slightly transparent.
			localLayoutParams.alpha = (float) 0.9;
			dialog.getWindow().setAttributes(localLayoutParams);
			// setContentView comes after show so that the loading layout replaces the
			// AlertDialog's built-in content rather than being replaced by it.
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		}
		
		protected void onPostExecute(String response) {
			// 获取后台返回数据 
			if(response != null){
				try {
					// Expects {"getback":{"type":..,"times":..,"uname":..,"uid":..}}; a missing
					// object or key throws JSONException, which leads to the generic error toast.
					JSONObject jo = new JSONObject(response).getJSONObject("getback");
					// type ：1-查询到用户  5-今日请求次数超过限制
					int status = Integer.parseInt(jo.getString("type"));
					
					// On success the next screen is started while this activity stays open behind
					// it.
					if (status == 1) {
						// 查询到上一次请求的时间间隔
						duration = jo.getString("times");
						user_name = jo.getString("uname");
						user_id = jo.getString("uid");
						// 跳转到手机找回密码
						Intent intent = new Intent();
						intent.setClass(context, PTGetPswByPhoneActivity.class);
						intent.putExtra("phone_number", phone_number);
						intent.putExtra("user_id", user_id);
						intent.putExtra("user_name", user_name);
						intent.putExtra("duration", duration);
						context.startActivity(intent);
					} else {
						// This is the message for every status other than 1. Status 5 replaces it,
						// so "5" shows the limit text and "3" shows the not-recorded text.
						String msg = getString(
								Helper.getResStr(context, 
										"pt_bind_username_not_record"));
						if (5 == status) {
							msg = "您的手机号码今日请求次数超过限制";
						}
						ToolUtil.toastShow(msg, context);
					}
					// The dialog is cancelled after either branch of the status check.
					dialog.cancel();
				} catch (JSONException ex) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		};
	}

	/**
	 * 本地读取用户登录信息，填入显示该用户的用户名和密码的信息
	 */
	@SuppressLint("NewApi")
	private void getPwdByLocalXml() {
		try {
			String userbase = 
					sharedPreferences.getString("haoyu_user_record_info", "");
			// With no saved value, the no-record text is shown and the panel switch below still
			// runs.
			if("".equals(userbase)) {
				pt_no_record_txt.setVisibility(View.VISIBLE);
			}
			else {
				// Base64 解码
				byte[] mobileBytes = Base64.decode(userbase.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
				ObjectInputStream ois = new ObjectInputStream(bais) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Only ArrayList and String class names are resolved; any other class
						// throws InvalidClassException. Because that is an IOException, the catch
						// below shows the no-record text.
						String name = desc.getName();
						if (!ArrayList.class.getName().equals(name)
								&& !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "unexpected class in login record");
						}
						return super.resolveClass(desc);
					}
				};
				ArrayList<String> records = (ArrayList<String>) ois.readObject();
				// An empty list shows nothing, and the no-record text stays hidden.
				if (records != null&& records.size() > 0) {
					int len = records.size();
					List<HashMap<String, Object>> listRecord = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < len; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("record_number", records.get(i));
						// For a record "abc", the keys read are "abc_loginTime" and "abc_pwd"; a
						// missing key gives "".
						map.put("record_time", 
								sharedPreferences.getString(records.get(i) + "_loginTime", ""));
						map.put("record_pwd", 
								sharedPreferences.getString(records.get(i) + "_pwd", ""));
						listRecord.add(map);
					}
					recordListView = (ListView) findViewById(Helper.getResId(context, 
							"pt_login_record_list"));
					loginRecordAdapter = new LoginRecordAdapter(this, listRecord);
					recordListView.setAdapter(loginRecordAdapter);
					ToolUtil.setListViewHeight(recordListView);
				}
				bais.close();
				ois.close();
			}
			pt_getback_psw_by_phone_l.setVisibility(View.GONE);
			pt_getback_psw_by_userid_l.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			LogUtil.i(TAG, "操作用户记录xml文件IO异常："+e.getMessage());
			e.printStackTrace();
			pt_no_record_txt.setVisibility(View.VISIBLE);
		} catch (ClassNotFoundException e) {
			LogUtil.i(TAG, "操作用户记录无法获取文件异常："+e.getMessage());
			e.printStackTrace();
			pt_no_record_txt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to the login screen, not the previous activity; super is still called
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, PTLoginActivity.class);
			context.startActivity(intent);
			PTGetPswActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
