/*
 * Performs a one-tap login. If shared preferences mark the stored user name as a complete local
 * account, it logs in with the stored credentials. Otherwise it asks the server to create an
 * account, saves the returned credentials and then logs in with them. Both server calls run in
 * AsyncTasks, whose onPostExecute runs on the UI thread, and both report to
 * PTGameSDK.loginListener, using code 3001 for every kind of failure. The fields input_userName,
 * input_passWord and loginURL are shared by the two tasks, so registration rewrites them before it
 * chains into the login task.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登陆
 */
public class FastLogin {
	private static final String TAG = "FastLogin";
	
	private Context context; //上下文
	private SharedPreferences sharedPreferences;
	
	private String input_userName; //输入用户名
	private String input_passWord; //输入密码
	
	private String register_userName; //注册用户名
	private String register_passWord; //注册密码
	
	private LoginTask loginTask;
	private String loginURL; 
	
	private FastRegisterTask fastRegisterTask;
	private String fastRegisterURL; 



	//构造方法
	public FastLogin(Context context) {
		this.context = context;
		// With no saved account, both fields become empty strings, so fastLogin looks up the key
		// "_local_account_is_ok", which stays false unless something set it, and registers a new
		// account.
		sharedPreferences = context.getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		input_userName = sharedPreferences.getString("name", "");
		input_passWord = sharedPreferences.getString("password", "");
	}


	/**
	 * 快速登陆方法
	 */
	public void fastLogin(){
		
		//判断用户数据是否以前是登陆过成功，本地数据完整没有被清除，
		boolean local_account_is_ok = sharedPreferences.getBoolean(input_userName+"_local_account_is_ok", false);	
		
		// Example: a saved name "abc" with abc_local_account_is_ok true goes straight to login;
		// any other state registers. In this file the flag is set only after a successful
		// registration.
		if(local_account_is_ok){
			loginURL = getLoginURL();
			loginTask = new LoginTask();
			// An AsyncTask instance can run only once, so a new task is created for each call. The
			// "" argument is ignored by doInBackground.
			loginTask.execute("");
		}else{
			fastRegisterURL = getFastRegisterURL();
			fastRegisterTask = new FastRegisterTask();
			fastRegisterTask.execute("");
		}
		
	}
	
	
	//获取登陆URL
	private String getLoginURL() {
		
		// Reads input_userName and input_passWord when called, so they must already hold the
		// account to log in with. Only n and p are URL-encoded; the other values are appended raw.
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName);
		// 命令
		sb.append("?t=");
		sb.append(PTSDKCmd.LOGIN_URL);
		// 手机标识
		sb.append("&mid=");
		sb.append(PTGameSDK.IMEI);
		// 登录游戏
		sb.append("&gameid=");
		sb.append(PTGameSDK.gameId);
		// 注册通道
		sb.append("&channelid=");
		sb.append(PTGameSDK.channalId);
		// 注册次通道
		sb.append("&pchannelid=");
		sb.append(PTGameSDK.pachannalId);
		// 用户名
		sb.append("&n=");
		//对用户名中文进行url编码
		String name  = ToolUtil.getURLEncoder(input_userName);
		
		sb.append(name);
		// 密码
		sb.append("&p=");
		//MD5加密
		String pwd = ToolUtil.getMD5(input_passWord);
		//URL编码
		pwd = ToolUtil.getURLEncoder(pwd);
		
		sb.append(pwd);
		return sb.toString();
	}
	
	//获取注册URL
	private String getFastRegisterURL() {
		// Carries no user credentials, only game, channel and device identifiers. The account name
		// and password come back in the response.
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName);
		sb.append("?t=");
		sb.append(PTSDKCmd.FAST_REGISTER);
		sb.append("&gameid=");
		sb.append(PTGameSDK.gameId);
		sb.append("&channelid=");
		sb.append(PTGameSDK.channalId);
		sb.append("&pchannelid=");
		sb.append(PTGameSDK.pachannalId);
		sb.append("&model=");
		sb.append(PTGameSDK.android_mobile_phone_model);
		sb.append("&brand=");
		sb.append(PTGameSDK.android_mobile_phone_brand);
		sb.append("&os=");
		sb.append(PTGameSDK.android_os_version_number);
		sb.append("&mid=");
		sb.append(PTGameSDK.IMEI);
		return sb.toString();
	}


	//登陆任务类
	private class LoginTask extends AsyncTask<String, Integer, String>{

		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {
			//URL含密码摘要，响应含会话ID，不写入日志
			LogUtil.i(TAG, "<--- LoginURL_REQUEST");
			String content = JsonTool.getContent(loginURL);
			LogUtil.i(TAG, "---> LoginURL_RESPONSE");
			return content;
		}

		protected void onPostExecute(String result) {
			// A null body, a missing "login" object or key, or any state other than 1 all end in
			// callback 3001 with no data.
			if(result!=null){
				try {
					JSONObject rootObject = new JSONObject(result);
					JSONObject jobj = rootObject.getJSONObject("login");
					
					////登陆状态  0 登录失败 1 登录成功
					String login_state = jobj.getString("isLogin");
					if(Integer.parseInt(login_state) == 1){
						String userName; //用户名
						String passWord; //密码
						String uid; // 用户ID
						String sign; //用户签名
						String sid; //会话ID
						
						// The saved name and password are the ones that were sent; only uid, sign
						// and sid come from the response.
						userName = input_userName;
						passWord = input_passWord;

						uid = jobj.getString("uid");
						sign = jobj.getString("sign");
						sid = jobj.getString("sid");

						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("name", userName);
						editor.putString("password", passWord);
						editor.putString("uid", uid);
						editor.putString("sign", sign);
						editor.putString("sid", sid);
						
						//获取当前系统时间
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						// Stored as text in the pattern yyyy-MM-dd HH:mm:ss, under a per-user key
						// and under the shared loginTime key.
						String loginTime = sDateFormat.format(new Date());			
						
						editor.putString(userName+"_loginTime", loginTime); //保存用户最近登陆
						editor.putString("loginTime", loginTime); 
						editor.putString(userName+"_loginGame",  PTGameSDK.gameName); //保存用户最近游戏
						
						// commit writes synchronously before the listener receives
						// SDK_LOGIN_SUCCESS with the sid, so a listener that reads these
						// preferences sees the new values.
						editor.commit();	
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_LOGIN_SUCCESS, sid);
					} else {
						PTGameSDK.loginListener.callback(3001, null);
					}
				} catch (JSONException e) {
					PTGameSDK.loginListener.callback(3001, null);
					e.printStackTrace();
				}
			}else{
				PTGameSDK.loginListener.callback(3001, null);
			}			
		}
	}
	
	
	//一键注册任务类
		private class FastRegisterTask extends AsyncTask<String, Integer, String>{

			protected void onPreExecute() {}

			@Override
			protected String doInBackground(String... params) {
				LogUtil.i(TAG, "<--- FastRegisterURL_REQUEST: "+fastRegisterURL);
				String content = JsonTool.getContent(fastRegisterURL);
				//响应含明文密码，不写入日志
				LogUtil.i(TAG, "---> FastRegisterURL_RESPONSE");
				return content;
			}

			protected void onPostExecute(String result) {
				if(result!=null){
					try {
						JSONObject rootObject = new JSONObject(result);
						JSONObject jobj = rootObject.getJSONObject("register");
						
						////登陆状态  0 登录失败 1 登录成功
						String login_state = jobj.getString("isLogin");
						if(Integer.parseInt(login_state) == 1){
							register_userName = jobj.getString("username"); //用户名
							register_passWord = jobj.getString("password"); //密码
							String sign = jobj.getString("sign");

							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("name", register_userName);
							editor.putString("password", register_passWord);
							editor.putString("uid", jobj.getString("uid"));
							editor.putString("sign", sign);
							// Marks this name as a complete local account, so the next fastLogin
							// for it skips registration and logs in directly.
							editor.putBoolean(register_userName+"_local_account_is_ok", true);
							editor.commit();	 							
				
							// The listener gets the registration result first. It then gets a
							// separate callback when the chained login finishes.
							PTGameSDK.loginListener.callback(PTSDKCode.SDK_FAST_REGISTER_SUCCESS, null);									
							
							//注册成功后自动登录
							input_userName = register_userName;
							input_passWord = register_passWord;
							loginURL = getLoginURL();
							loginTask = new LoginTask();
							loginTask.execute("");
							
						} else {
							PTGameSDK.loginListener.callback(3001, null);
						}
					} catch (JSONException e) {
						PTGameSDK.loginListener.callback(3001, null);
						e.printStackTrace();
					}
				}else{
					PTGameSDK.loginListener.callback(3001, null);
				}			
			}
		}
	
		
}
