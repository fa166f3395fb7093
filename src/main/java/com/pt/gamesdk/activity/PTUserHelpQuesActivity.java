/*
 * Shows the question list of one help category, chosen through the intent extras helpid, objtype,
 * from and helptitle. When from is "heart" and objtype is "list" or "detail", onCreate posts
 * UserHelp's classify request for helpid in a background task. The task parses the "info" string
 * of the response's "help" object into a list. The list adapter receives a Handler that handles
 * message 1001, whose data bundle carries itemid and itemtitle. The title tabs switch panels
 * through changeLinearByTitle, which also resets the view to the list panel.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.HelpClassifyListAdapter;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PTUserHelpQuesActivity extends Activity {

	private static final String TAG = "PTUserHelpQuesActivity";
	private Context context;
	private Button pt_user_main_back_btn;
	private Button pt_user_return_to_game_btn;
	private SharedPreferences sharedPreferences;
	private String username;
	//标题
	private TextView pt_head_text_val;
	private TextView pt_user_help_heart;
	private TextView pt_user_help_ques;
	private TextView pt_user_help_my_ques;
	//内容
	private ListView pt_user_help_question_list;
	private LinearLayout pt_help_ques_list_l;
	private LinearLayout pt_help_ques_answer_l;
	private LinearLayout pt_help_heart_l;
	private LinearLayout pt_help_ques_l;
	private LinearLayout pt_help_my_question_l;
	private LinearLayout pt_help_title_l;
	private TextView pt_help_ques_answer_ques;
	private TextView pt_help_ques_answer_content;
	
	private GetClassifyTask getClassifyTask;
	private Map<String,String> getClassifyMap;
	
	private Intent intent;
	private Dialog dialog;
	/**
	 * Created in onCreate before startGetClassifyTask, so the adapter built in showListQuestion
	 * always receives it. It is created on the main thread, so its messages are handled there.
	 */
	private Handler handler;
	/**
	 * Sent as the first argument of getClassifyMap. It is null when the extra is absent.
	 */
	private String helpid;//标题id
	/**
	 * Together with from, decides in onCreate whether any request is made.
	 */
	private String objtype;//对象类型
	private String from;
	private String helptitle;//标题名称
	/**
	 * Static and shared across instances. It is reloaded on each onCreate and used as the toast
	 * text on every failure path.
	 */
	private static String ERROR_MSG;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(Helper.getLayoutId(context, "pt_user_help_ques_view"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		//初始化变量
		sharedPreferences = UserToolUtil.getShare(context);
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		username = sharedPreferences.getString("name", null);
		intent = getIntent();
		// getStringExtra returns null for a missing extra, and "heart".equals(null) is false, so
		// missing extras mean no request.
		helpid = intent.getStringExtra("helpid");
		objtype = intent.getStringExtra("objtype");
		from = intent.getStringExtra("from");
		helptitle = intent.getStringExtra("helptitle");
		//获取控件ID
		getViewVyId();
		//设置点击监听
		setOnClickListen();
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				// Message sent with an item's id and title in its data bundle.
				case 1001:
					
					String itemid = bundle.getString("itemid");
					String itemtitle = bundle.getString("itemtitle");
					
					break;

				default:
					break;
				}
			}
			
		};
		
		//开始请求网络
		if ("heart".equals(from) && "list".equals(objtype)) {
			startGetClassifyTask();
		}
		
		if ("heart".equals(from) && "detail".equals(objtype)) {
			startGetClassifyTask();
		}
		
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
		pt_help_ques_list_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_ques_list_l"));
		pt_user_help_question_list = (ListView) findViewById(Helper.getResId(context, "pt_user_help_question_list"));
		pt_help_ques_answer_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_ques_answer_l"));
		pt_help_heart_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_heart_l"));
		pt_help_ques_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_ques_l"));
		pt_help_my_question_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_help_my_question_l"));
		pt_help_title_l = (LinearLayout)  findViewById(Helper.getResId(context, "pt_help_title_l"));
		pt_help_ques_answer_ques = (TextView)  findViewById(Helper.getResId(context, "pt_help_ques_answer_ques"));
		pt_help_ques_answer_content = (TextView)  findViewById(Helper.getResId(context, "pt_help_ques_answer_content"));
		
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
	}
	
	
	/**
	 * 获取列表
	 */
	private void startGetClassifyTask() {
		// Rebuilds the parameter map and a new task on each call, because an AsyncTask instance
		// can run only once.
		UserHelp uh = new UserHelp(PTUserHelpQuesActivity.this);
		getClassifyMap = uh.getClassifyMap(helpid,"0","0");
		getClassifyTask = new GetClassifyTask();
		getClassifyTask.execute("");
	}
	
	/**
	 * 分类问题列表
	 */
	private void showListQuestion(String jsonStr){
		// One map per question, keyed by these six fields. A null or empty result leaves the list
		// unchanged.
		String[] array = {"itemid","itemtitle","count","reply","asktime","replytime"};
		List<Map<String, String>> listMap = UserToolUtil.getJsonListMap(jsonStr, array);
		if(listMap != null && listMap.size() > 0){
			// The handler is passed along so the adapter can post message 1001 back to this
			// activity.
			HelpClassifyListAdapter hcl = new HelpClassifyListAdapter(PTUserHelpQuesActivity.this, listMap,handler);
			pt_user_help_question_list.setAdapter(hcl);
			//设置ListView的高度
			ToolUtil.setListViewHeight(pt_user_help_question_list);
		}
	}

	/**
	 * 获取帮助文档
	 */
	private class GetClassifyTask extends AsyncTask<String, Integer, String>{

		/**
		 * Runs on the UI thread before the request, so dialog is set before onPostExecute cancels
		 * it.
		 */
		@Override
		protected void onPreExecute() {
			UserHelp uh = new UserHelp(PTUserHelpQuesActivity.this);
			dialog = uh.createDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Blocking POST done off the UI thread. A null response leads to the error toast.
			String getClassifyURL_RESPONSE = JsonTool.getContentByPost(PTSDKCmd.HttpName, getClassifyMap);
			LogUtil.i(TAG, "---> getClassifyURL_RESPONSE: "+getClassifyURL_RESPONSE);
			return getClassifyURL_RESPONSE;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Unlike the hot-question screen, "help" is read here as a single object. A
					// missing or non-object value throws JSONException and is shown as the error
					// toast, and an object with no keys also gives the toast.
					JSONObject jsonObj = jsonObject.getJSONObject("help");
					if (jsonObj != null && jsonObj.length() > 0) {
						// getString throws when "info" is absent, which also ends in the toast. An
						// empty "info" shows nothing and cancels the dialog without a toast.
						String objStr = jsonObj.getString("info");
						if(!UserToolUtil.isNullOrEmpty(objStr)){
							showListQuestion(objStr);
						}
						
					} else {
						ToolUtil.toastShow(ERROR_MSG, context);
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
	
	/**
	 * 根据标题切换显示不同的内容
	 * @param t
	 * @param type
	 */
	private void changeLinearByTitle(TextView t,String type){
		// Besides switching the tab style and panels, it always shows the list panel and hides the
		// answer panel. A type other than the three names leaves all three tab panels hidden.
		pt_user_help_heart.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));;
		pt_user_help_ques.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
		pt_user_help_my_ques.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
		t.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_grey_button"));
		pt_help_heart_l.setVisibility(View.GONE);
		pt_help_ques_l.setVisibility(View.GONE);
		pt_help_my_question_l.setVisibility(View.GONE);
		pt_help_ques_list_l.setVisibility(View.VISIBLE);
		pt_help_ques_answer_l.setVisibility(View.GONE);
		if ("heart".equals(type)) 
			pt_help_heart_l.setVisibility(View.VISIBLE);
		if ("ques".equals(type)) 
			pt_help_ques_l.setVisibility(View.VISIBLE);
		if ("myques".equals(type)) 
			pt_help_my_question_l.setVisibility(View.VISIBLE);
	}
}
