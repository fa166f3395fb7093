/*
 * Lets the user confirm the phone number already saved in shared preferences by entering a
 * verification code. onCreate reads the user id, name and phone from preferences and wires the
 * buttons. It also starts a one-second countdown, driven by a Handler, that keeps the re-request
 * button disabled. Re-requesting and submitting each build a GET URL and run an AsyncTask. The
 * task shows the shared loading dialog, fetches the response off the UI thread, then parses it and
 * cancels the dialog. A confirmed code opens a success dialog whose button finishes the screen
 * with result 1001, while the back and modify buttons finish with 1002.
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

/**
 * 手机绑定提交页面
 */
public class PTBindSubmitActivity extends Activity {

        private static final String TAG = "PTBindSubmitActivity"; 
	private Context context = this;
	/**
	 * Static, refilled from a string resource on every onCreate, and shown whenever a response is
	 * null or cannot be parsed as the expected JSON.
	 */
	private static String ERROR_MSG;
	private Button pt_bind_phone_reget_code_btn, pt_bind_phone_modify_phone_btn;
	private Button pt_bind_phone_sub_back_btn, pt_bind_phone_sub_return_game_btn, pt_bind_phone_sub_ok_btn;
	private TextView pt_bind_sub_uid_text, pt_bind_sub_number_text;
	private EditText pt_bind_phone_sub_code_edit;
	
	/**
	 * Countdown length in seconds as text. It comes from the duration extra, is 120 when absent or
	 * empty, and is the value int_duration is restored to whenever a countdown ends.
	 */
	private String duration;
	/**
	 * Seconds left in the running countdown. The handler decrements it, and a successful
	 * re-request overwrites it with the server's duration.
	 */
	private int int_duration;
	
	private SharedPreferences sharedPreferences;
	private PTGameSDK pt_game_sdk;
	private Intent intent;

	/**
	 * Read once in onCreate from preferences, empty when a key is missing, and sent in both
	 * request URLs.
	 */
	private String user_id, user_name, bind_phone_number;
	private String verifyCodeURL, checkVerifyCodeURL;
	private GetVerifyCodeTask getVerifyCodeTask;
	private CheckVerifyCodeTask checkVerifyCodeTask;
	/**
	 * Loading dialog shared by both tasks. Each onPreExecute replaces it, and the matching
	 * onPostExecute cancels whatever it refers to at that moment.
	 */
	private Dialog dialog;
	private Handler handler;
	private Message message;
	
        private AlertDialog dialogshow;
        private AlertViewHolder alertholder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_bind_phone_submit"));
		SysApplication.getInstance().addActivity(this);
		
                // 设置横竖屏
                setRequestedOrientation(PTGameSDK.ORIENTATION);

		pt_game_sdk = PTGameSDK.getInstance();
		intent = getIntent();
		duration = intent.getStringExtra("duration");

	        // A null or empty extra falls back to a 120 second countdown.
	        if ( duration != null && !"".equals(duration) ) {
	            
                } else {
                    duration = "120";
                }
		
		// Integer.parseInt throws NumberFormatException for anything but a whole number, so the
		// extra must be numeric text or onCreate fails.
		int_duration = Integer.parseInt(duration);
		
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info", Activity.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		pt_bind_phone_reget_code_btn = (Button) findViewById(Helper.getResId(context, "pt_bind_phone_reget_code_btn"));
		pt_bind_phone_modify_phone_btn = (Button) findViewById(Helper.getResId(context, "pt_bind_phone_modify_phone_btn"));
		pt_bind_phone_sub_back_btn = (Button) findViewById(Helper.getResId(context, "pt_bind_phone_back_btn"));
		pt_bind_phone_sub_return_game_btn = (Button) findViewById(Helper.getResId(context, "pt_bind_phone_sub_return_game_btn"));
		pt_bind_phone_sub_ok_btn = (Button) findViewById(Helper.getResId(context, "pt_bind_phone_sub_ok_btn"));
		
		pt_bind_sub_uid_text = (TextView) findViewById(Helper.getResId(context, "pt_bind_sub_uid_text"));
		pt_bind_sub_number_text = (TextView) findViewById(Helper.getResId(context, "pt_bind_sub_number_text"));
		pt_bind_phone_sub_code_edit = (EditText) findViewById(Helper.getResId(context, "pt_bind_phone_sub_code_edit"));
		// The return-to-game button stays hidden, and nothing in this activity makes it visible
		// again.
		pt_bind_phone_sub_return_game_btn.setVisibility(View.GONE);
		
		user_id = sharedPreferences.getString("uid", "");
		user_name = sharedPreferences.getString("name", "");
		bind_phone_number = sharedPreferences.getString("bind_phone", "");
		pt_bind_sub_uid_text.setText(user_name);
		pt_bind_sub_number_text.setText(bind_phone_number);
		
		pt_bind_phone_sub_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Back and modify-phone both finish with result 1002, distinct from the 1001 set
				// only after a confirmed bind.
				PTBindSubmitActivity.this.setResult(1002);
				PTBindSubmitActivity.this.finish();
			}
		});
		
		pt_bind_phone_modify_phone_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				PTBindSubmitActivity.this.setResult(1002);
				PTBindSubmitActivity.this.finish();
			}
		});
		
		pt_bind_phone_reget_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// The URL is stored in a field that doInBackground reads on the worker thread, so
				// it must be assigned before execute.
				verifyCodeURL = getVerifyCodeURL();
				
				getVerifyCodeTask = new GetVerifyCodeTask();
				getVerifyCodeTask.execute("");
			}
		});
		
		pt_bind_phone_sub_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
			        // Connectivity and an empty code are both checked before any request is made;
			        // either failure only shows a toast.
			        if (!ToolUtil.isConnect(context)) {
                                    String s = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
                                    ToolUtil.toastShow(s, context);
                                } else {
        			    String code = pt_bind_phone_sub_code_edit.getText().toString();
        			    if ( "".equals(code) ) {
        				ToolUtil.toastShow("验证码不能为空", context);
        			    } else {
        				checkVerifyCodeURL = getCheckVerifyCodeURL();
        				
        				checkVerifyCodeTask = new CheckVerifyCodeTask();
        				checkVerifyCodeTask.execute("");
        	            	    }
                                }    
			}
		});
		
		
		//定时器
		handler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                switch (msg.what) {
	
	                case 1:
	                	// Each message shows the current value, then decrements it. With duration
	                	// 3, the label reads 3, then 2. On the third message it shows 1, drops to
	                	// 0 and is replaced by the re-request text in the same call, which
	                	// re-enables the button and restores int_duration to 3.
	                	pt_bind_phone_reget_code_btn.setText(int_duration + "秒后重新获取");
	                	
	                	int_duration --;
	                	if ( int_duration > 0 ) {
		                    message = handler.obtainMessage(1);
		                    handler.sendMessageDelayed(message,1000);
		                    
					// Disabling the button on every tick keeps it unusable while the chain of
					// delayed messages runs, so a re-request cannot normally start a second chain.
					pt_bind_phone_reget_code_btn.setClickable(false);
	                	} else {
					pt_bind_phone_reget_code_btn.setClickable(true);
					pt_bind_phone_reget_code_btn.setText("重新获取");
					
					int_duration = Integer.parseInt(duration);
	                	}
	                	
	                    break;
	                default:
	                    break;
	                }
	            }
	        };
	        // The countdown begins as soon as the screen opens, before any re-request.
	        handler.sendEmptyMessage(1);
	}
	
	/**
	 * Removing pending message 1 stops the delayed chain from touching the button after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private String getVerifyCodeURL() {
		// Values are appended without URL encoding. A missing sign becomes an empty parameter, and
		// a missing server id is sent as -1.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName + "?t=");
		String sign = sharedPreferences.getString("sign", "");
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		url.append(PTSDKCmd.GET_PHONE_VERIFY_CODE);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(user_id);
		url.append("&phone=").append(bind_phone_number);
		url.append("&sign=").append(sign);
		return url.toString();
	}
	
	private String getCheckVerifyCodeURL() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName + "?t=");
		String code = pt_bind_phone_sub_code_edit.getText().toString();
		// Here a missing sign is read as null, and StringBuilder appends it as the text null. Only
		// the entered code is URL-encoded.
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		url.append(PTSDKCmd.VERFY_USER_PHONE_CODE);
		url.append("&u=").append(user_id);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&sign=").append(sign);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&verifycode=").append(ToolUtil.getURLEncoder(code));
		 
		return url.toString();
	}
	
	private class GetVerifyCodeTask extends AsyncTask<String, Integer, String>{

    		String response;
		
		@Override
		protected void onPreExecute() {
			// setContentView comes after show because an AlertDialog installs its own layout when
			// first shown, which would replace a content view set earlier.
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		}

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- GetVerifyCodeURL_REQUEST: " + verifyCodeURL);
			response = JsonTool.getContent(verifyCodeURL);
			LogUtil.i(TAG, "---> GetVerifyCodeURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is cancelled on every path, including a null result and a
			// JSONException raised when the bind object or its type is missing.
			if ( result != null ) {
			    try {
				JSONObject retJson = new JSONObject(result);
				JSONObject bind = retJson.getJSONObject("bind");
				// Type 1 starts a new countdown with the server's duration, 5 reports the daily
				// request limit, and any other value asks the user to try again.
				int type = Integer.parseInt(bind.getString("type"));
				
				if ( type == 1 ) {
					// This local variable shadows the field, so when the new countdown finishes,
					// int_duration resets to the intent value, not the server's.
					String duration = bind.getString("duration");
					int_duration = Integer.parseInt(duration);
					
					handler.sendEmptyMessage(1);
					
				} else if ( type == 5 ) {
					String msg = "您的手机号码今日请求次数超过限制";
					ToolUtil.toastShow(msg, context);
				} else {
					String msg = "请求失败，请重新获取";
					ToolUtil.toastShow(msg, context);
				}
				
				dialog.cancel();
			    }catch (JSONException e) {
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
	
	private class CheckVerifyCodeTask extends AsyncTask<String, Integer, String> {

		String response;
		
		@Override
		protected void onPreExecute() {
			dialog = new AlertDialog.Builder(context).create();
			// Window alpha is set before show, making this loading dialog slightly translucent,
			// unlike the one in GetVerifyCodeTask.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha=0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		}
		
		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- CheckVerifyCodeURL_REQUEST: " + checkVerifyCodeURL);
			response = JsonTool.getContent(checkVerifyCodeURL);
			LogUtil.i(TAG, "---> CheckVerifyCodeURL_RESPONSE: " + response);
			return response;
		}
		
	        @Override
		protected void onPostExecute(String result) {
			if ( result != null ) {
				try {
					JSONObject retJson = new JSONObject(result);
					JSONObject verify = retJson.getJSONObject("verify");
					// Only type 1 counts as a successful bind. Any other value shows a failure
					// toast and leaves the user on this screen to try again.
					int type = Integer.parseInt(verify.getString("type"));
					

					if ( type == 1 ) {
				                alertResult();
					} else {
						ToolUtil.toastShow("绑定失败", context);
					}
					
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
	
     @SuppressLint("NewApi")
     private void alertResult() {
         
         // The second argument is a theme id. The two-argument Builder constructor needs API level
         // 11, hence the NewApi suppression.
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,3);
         LayoutInflater inflater = LayoutInflater.from(context);
         View textEntryView = inflater.inflate(Helper.getLayoutId(context, "pt_alert_commom_xml"), null);
         alertDialog.setView(textEntryView);
         alertholder = new AlertViewHolder(textEntryView, context);
         alertholder.pt_alert_title = alertholder.getTextView("您已成功绑定", "pt_alert_title");
         alertholder.pt_alert_first_l = alertholder.getLinearLayout("pt_alert_first_l");
         String ms = getString(Helper.getResStr(context, "pt_account_text"));
         alertholder.pt_alert_firstTextView = alertholder.getTextView(ms+user_name, "pt_alert_firstTextView"); 
         alertholder.pt_alert_two_l = alertholder.getLinearLayout("pt_alert_two_l");
         alertholder.pt_alert_twoTextView = alertholder.getTextView("绑定手机号码："+bind_phone_number, "pt_alert_twoTextView");
         alertholder.pt_long_btn = alertholder.getButton("确定", "pt_long_btn");
         dialogshow = alertDialog.show();
         
         // Window attributes are changed after show, once the dialog window exists, so the
         // dialog's height wraps its content.
         WindowManager.LayoutParams layoutParams = dialogshow.getWindow().getAttributes();
         layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
         dialogshow.getWindow().setAttributes(layoutParams);
         
         alertholder.pt_long_btn.setOnClickListener(new View.OnClickListener() {

    	            @Override
    	            public void onClick(View arg0) {
    	                // Dismissing first and then finishing with 1001 returns control to the
    	                // caller, and this is the only path that sets 1001.
    	                dialogshow.dismiss();
                            PTBindSubmitActivity.this.setResult(1001);
                            PTBindSubmitActivity.this.finish();
                    }
         });
     }
}
