/*
 * Shows a help screen with three tabs: hot questions, a question form and the user's own
 * questions. onCreate binds the views, wires the listeners, then starts a background POST whose
 * parameters come from UserHelp's hot-question map. The task opens a dialog before the request and
 * parses the response's "help" array on the UI thread. Entries whose isdetail is "0" fill the
 * category grid, and the entry whose helpid is "10" carries a nested JSON string that fills the
 * hot-question list and its count label. changeLinearByTitle keeps at most one of the three
 * content panels visible.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.HelpClassifyAdapter;
import com.pt.gamesdk.adapter.HelpQuesAdapter;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTUserHelpActivity extends Activity {

	private static final String TAG = "PTUserHelpActivity";
	private Context context;
	private Button pt_user_main_back_btn;
	private Button pt_user_return_to_game_btn;
	private SharedPreferences sharedPreferences;
	private String username;
	private PTGameSDK pt_game_sdk;
	//标题
	private TextView pt_head_text_val;
	private TextView pt_user_help_heart;
	private TextView pt_user_help_ques;
	private TextView pt_user_help_my_ques;
	//内容
	private LinearLayout pt_help_heart_l;
	private LinearLayout pt_help_ques_l;
	private LinearLayout pt_help_my_question_l;
	private Button pt_user_help_query_btn;
	private EditText pt_user_help_query_edit;
	private ListView pt_user_help_heart_list;
	private GridView pt_user_help_classify_gridview;
	private TextView pt_hot_ques_count;
	private EditText pt_help_ques_edit_txt;
	private EditText pt_help_ques_game_name_q_txt;
	private EditText pt_user_help_ques_game_email;
	private EditText pt_user_help_ques_game_phone;
	private Button pt_user_help_ques_sub_btn;
	private Spinner pt_user_help_ques_type_sp;
	private Spinner pt_user_help_ques_feedback_sp;
	private ListView pt_user_my_question_list;
	private LinearLayout pt_help_ques_have_no_l;
	private LinearLayout pt_help_title_l;
	
	private GetHotQuesTask getHotQuesTask;
	/**
	 * Request parameters for the hot-question call. They are rebuilt in startGetQuesListTask
	 * before each execute and read in doInBackground on the worker thread, so they must be
	 * assigned before the task starts.
	 */
	private Map<String,String> getHotQuesMap;
	private Intent intent;
	/**
	 * Loading dialog created in onPreExecute. Every branch of onPostExecute cancels it.
	 */
	private Dialog dialog;
	/**
	 * Static, so all instances share it. It is reloaded from a string resource on each onCreate
	 * and is the toast text for every failure path of the task.
	 */
	private static String ERROR_MSG;
	/**
	 * Holds the "info" string of the last response entry whose helpid is "10".
	 */
	private String hotQuesJsonStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(Helper.getLayoutId(context, "pt_user_help_view"));
		// Registers this activity with the SysApplication singleton, whose exit() the
		// return-to-game button calls.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		//初始化变量
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = UserToolUtil.getShare(context);
		// Must be loaded before startGetQuesListTask runs, because the task toasts this text when
		// the request or parsing fails.
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		// Null when no "name" entry has been stored in the shared preferences.
		username = sharedPreferences.getString("name", null);
		intent = getIntent();
		//获取控件ID
		getViewVyId();
		//设置点击监听
		setOnClickListen();
		//开始获取内容
		startGetQuesListTask();
	}
	
	
	
	
	/**
	 * 获取控件ID
	 */
	private void getViewVyId() {
		pt_head_text_val = (TextView)findViewById(Helper.getResId(context, "pt_head_text_val"));
		pt_head_text_val.setText("帮助");
		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));
		pt_user_help_heart = (TextView) findViewById(Helper.getResId(context, "pt_user_help_heart"));
		pt_user_help_ques = (TextView) findViewById(Helper.getResId(context, "pt_user_help_ques"));
		pt_user_help_my_ques = (TextView) findViewById(Helper.getResId(context, "pt_user_help_my_ques"));
		pt_user_help_query_btn = (Button) findViewById(Helper.getResId(context, "pt_user_help_query_btn"));
		pt_user_help_query_edit = (EditText) findViewById(Helper.getResId(context, "pt_user_help_query_edit"));
		pt_user_help_heart_list = (ListView) findViewById(Helper.getResId(context, "pt_user_help_heart_list"));
		pt_user_help_classify_gridview = (GridView) findViewById(Helper.getResId(context, "pt_user_help_classify_gridview"));
		pt_hot_ques_count = (TextView) findViewById(Helper.getResId(context, "pt_hot_ques_count"));
		pt_help_ques_edit_txt = (EditText) findViewById(Helper.getResId(context, "pt_help_ques_edit_txt"));
		pt_help_ques_game_name_q_txt = (EditText) findViewById(Helper.getResId(context, "pt_help_ques_game_name_q_txt"));//游戏名称
		pt_user_help_ques_game_email = (EditText) findViewById(Helper.getResId(context, "pt_user_help_ques_game_email"));
		pt_user_help_ques_game_phone = (EditText) findViewById(Helper.getResId(context, "pt_user_help_ques_game_phone"));
		pt_user_help_ques_sub_btn = (Button) findViewById(Helper.getResId(context, "pt_user_help_ques_sub_btn"));
		pt_user_help_ques_feedback_sp = (Spinner) findViewById(Helper.getResId(context, "pt_user_help_ques_feedback_sp"));
		pt_user_help_ques_type_sp = (Spinner) findViewById(Helper.getResId(context, "pt_user_help_ques_type_sp"));
		pt_user_my_question_list = (ListView) findViewById(Helper.getResId(context, "pt_user_my_question_list"));
		pt_help_ques_have_no_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_ques_have_no_l"));
		pt_help_heart_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_heart_l"));
		pt_help_ques_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_ques_l"));
		pt_help_my_question_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_my_question_l"));
		pt_help_title_l = (LinearLayout)  findViewById(Helper.getResId(context, "pt_help_title_l"));
	
	}
	/**
	 * 设置点击监听
	 */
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
				// Calls exit() first, then fires callback code 2003 only when a listener is
				// registered, then hands control back with returnGame("game").
				SysApplication.getInstance().exit();
				if(PTGameSDK.user_callback_listener != null) {
					PTGameSDK.user_callback_listener.callback(2003, "进入游戏");
				}
				PTGameSDK.getInstance().returnGame("game");
			}
		});
		pt_user_help_heart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the hot-question tab reloads. Each tap sends a new request and opens a new
				// dialog, while the other two tabs just switch panels.
				changeLinearByTitle(pt_user_help_heart, "heart");
				startGetQuesListTask();
			}
		});
		pt_user_help_ques.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeLinearByTitle(pt_user_help_ques, "ques");
			}
		});
		pt_user_help_my_ques.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeLinearByTitle(pt_user_help_my_ques, "myques");
			}
		});
		pt_user_help_ques_sub_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	
	/**
	 * 获取问题列表
	 */
	private void startGetQuesListTask() {
		// Builds a fresh UserHelp and parameter map on each call. A new task object is needed each
		// time because an AsyncTask instance can be executed only once; the empty-string argument
		// is not read by doInBackground.
		UserHelp uh = new UserHelp(PTUserHelpActivity.this);
		getHotQuesMap = uh.getHotQuesMap();
		getHotQuesTask = new GetHotQuesTask();
		getHotQuesTask.execute("");
	}
	/**
	 * 显示热门问题
	 */
	private void showHotQuestion(String jsonStr){
		String[] array = {"issuetitle","issueid","hot"};
		// Turns the JSON string into one map per item, keyed by issuetitle, issueid and hot. A
		// null or empty result leaves the previous adapter and count unchanged.
		List<Map<String, String>> listMap = UserToolUtil.getJsonListMap(jsonStr, array);
		if(listMap != null && listMap.size() > 0){
			
			// Count label is the item count plus "个", so 5 items give "5个".
			pt_hot_ques_count.setText(new StringBuilder(String.valueOf(listMap.size())).append("个").toString());
			HelpQuesAdapter hqa = new HelpQuesAdapter(PTUserHelpActivity.this, listMap);
			// The list height is recalculated only after the new adapter is attached.
			pt_user_help_heart_list.setAdapter(hqa);
			//设置ListView的高度
			ToolUtil.setListViewHeight(pt_user_help_heart_list);
		}
	}

	/**
	 * 获取帮助文档
	 */
	private class GetHotQuesTask extends AsyncTask<String, Integer, String>{

		/**
		 * Runs on the UI thread before doInBackground, so the dialog already exists when
		 * onPostExecute cancels it.
		 */
		@Override
		protected void onPreExecute() {
			UserHelp uh = new UserHelp(PTUserHelpActivity.this);
			dialog = uh.createDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Blocking POST to PTSDKCmd.HttpName, done here off the UI thread. A null response is
			// handled by the else branch of onPostExecute.
			String getHotQuesURL_RESPONSE = JsonTool.getContentByPost(PTSDKCmd.HttpName, getHotQuesMap);
			LogUtil.i(TAG, "---> getHotQuesURL_RESPONSE: "+getHotQuesURL_RESPONSE);
			return getHotQuesURL_RESPONSE;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getJSONArray throws JSONException when "help" is missing or is not an array.
					// That is caught below and shown as the error toast, while an empty array
					// falls to the else toast.
					JSONArray jsonArray = jsonObject.getJSONArray("help");
					if (jsonArray != null && jsonArray.length() > 0) {
						int arrayLength = jsonArray.length();
						String helpid,helptitle,info,isdetail;
						LogUtil.i(TAG, "---> 获取得到的help长度: "+arrayLength);
						List<Map<String, String>> gvDataLoadList = new ArrayList<Map<String,String>>();
						JSONObject job = null;
						for (int i = 0; i < arrayLength; i++) {
							job = jsonArray.getJSONObject(i);
							Map<String, String> gvDataMap = new HashMap<String, String>();
							
							LogUtil.i(TAG, "---> 获取得到的job对象: "+job);
							
							// Per-entry try: a bad entry is logged and skipped, and the rest of
							// the array is still read. A missing helpid or isdetail skips the
							// whole entry. A missing helptitle or info on an isdetail "0" entry
							// also skips the helpid "10" check for that entry.
							try {
								helpid = job.getString("helpid");
								isdetail = job.getString("isdetail");
								// Example: for
								// [{helpid:"1",isdetail:"0",...},{helpid:"10",isdetail:"1",info:"[...]"}]
								// the grid gets one item and the hot list is built from the second
								// entry. An entry with helpid "10" and isdetail "0" lands in both.
								if("0".equals(isdetail)){
									helptitle = job.getString("helptitle");
									info = job.getString("info");
									gvDataMap.put("helpid", helpid);
									gvDataMap.put("helptitle", helptitle);
									gvDataMap.put("info", info);
									gvDataLoadList.add(gvDataMap);
								}
									
								//热门问题
								if("10".equals(helpid)){
									// "info" here is itself a JSON string, which showHotQuestion
									// parses again. showHotQuestion runs inside this loop on the
									// UI thread.
									hotQuesJsonStr = job.getString("info");
									if(!UserToolUtil.isNullOrEmpty(hotQuesJsonStr)){
										LogUtil.e(TAG, "显示热门问题："+hotQuesJsonStr);
										showHotQuestion(hotQuesJsonStr);
									}
								}
								
								
							} catch (Exception e) {
								LogUtil.e(TAG, "解析数据异常:"+e.getMessage());
							}
							
						}
						// The grid adapter is replaced only when at least one isdetail "0" entry
						// was parsed, so a response without one keeps the old grid.
						if (gvDataLoadList != null && gvDataLoadList.size() > 0) {
							LogUtil.i(TAG, "添加到容器中,长度为:"+gvDataLoadList.size());
							HelpClassifyAdapter hca = new HelpClassifyAdapter(PTUserHelpActivity.this, gvDataLoadList, "top");
							pt_user_help_classify_gridview.setAdapter(hca);
							//设置gridView的高度
							UserToolUtil.setGridViewHeight(pt_user_help_classify_gridview, 3);
						}
						
					} else {
						ToolUtil.toastShow(ERROR_MSG, context);
					}
					// Reached on both the filled-array and empty-array paths, because exceptions
					// inside the per-entry loop never escape it.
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
	
	/**
	 * 根据标题切换显示不同的内容
	 * @param t
	 * @param type
	 */
	private void changeLinearByTitle(TextView t,String type){
		// Resets all three titles to the black style before styling the tapped one, then hides all
		// three panels and shows the one matching type. Any other type leaves all three hidden.
		pt_user_help_heart.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));;
		pt_user_help_ques.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
		pt_user_help_my_ques.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
		t.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_grey_button"));
		pt_help_heart_l.setVisibility(View.GONE);
		pt_help_ques_l.setVisibility(View.GONE);
		pt_help_my_question_l.setVisibility(View.GONE);
		if ("heart".equals(type)) 
			pt_help_heart_l.setVisibility(View.VISIBLE);
		if ("ques".equals(type)) 
			pt_help_ques_l.setVisibility(View.VISIBLE);
		if ("myques".equals(type)) 
			pt_help_my_question_l.setVisibility(View.VISIBLE);
	}
}
