/*
 * Shows a checkout screen where a signed-in player pays for an in-game item with their grape
 * balance, or goes on to the main payment screen when the balance does not cover the price. On
 * creation, GetUserInfoTask runs in "begin" mode to load the balance and fill in the price, the
 * grapes owed and the yuan owed. The submit button either posts a grape order through GrapePayTask
 * or passes the remaining amount to PTPayMainActivity through SharedPreferences. After an order is
 * accepted, a one-second Handler timer polls the order status on background threads, and the
 * handler then reloads the balance in "sub" mode to show what is left. State is shared through
 * PTGameSDK static fields and the "haoyu_fytx_user_info" preferences.
 */
package com.pt.gamesdk.activity;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PTPayGrapeActivity extends Activity {
	private static final String TAG = "PTPayGrapeActivity";
	
	/**
	 * Kept so anonymous listeners and the inner tasks can pass the activity as a Context.
	 */
	private Context context = this;
	
	/**定时器Handler*/
	private Handler handler;
	/**提醒对话框*/
	private Dialog dialog;
	/**
	 * Item title copied from PTGameSDK.pSubject; it is URL-decoded as UTF-8 only when a "begin"
	 * balance load shows it.
	 */
	private String payGoods;
	/**需要支付的人民币价格*/
	private String pay_amount;
	
	/**用户名*/
	private String user_name;
	/**获取SharedPreferences中存储的数据*/
	private SharedPreferences sharedPreferences;
	/**支付提交的URL*/
	private String grapePayURL;
	/**状态检测的URL*/
	private String checkOrderStatusURL;
	/**获取用户余额的URL*/
	private String getUserInfoURL;
	/**服务端返回的订单ID*/
	private String order_id;
	
	/**
	 * Set in onCreate; the handlers below call PTGameSDK.getInstance() directly instead of using
	 * this field.
	 */
	private PTGameSDK pt_game_sdk;
	/**提示信息-人民币值*/
	private TextView pt_grape_need_pay_rmb_val;
	/**提示信息-需要葡萄值*/
	private TextView pt_grape_need_pay_val;
	/**提示信息-订单号值*/
	private TextView pt_grape_pay_order_val;
	/**提示信息-支付结果信息*/
	private TextView pt_grape_pay_result_text;
	/**提示信息-使用葡萄后剩余值*/
	private TextView pt_pay_grape_lest_val;
	/**提示信息-剩余值折合人民币*/
	private TextView pt_pay_grape_rmb_val;
	
	/**返回游戏按钮*/
	private Button pt_pay_grape_return_to_game_btn;
	/**立即提交按钮*/
	private Button pt_pay_grape_sub_btn;
	
	/**提示框-继续支付按钮*/
	private Button pt_tel_pay_continue;
	/**提示框-完成按钮*/
	private Button pt_tel_pay_finish;
	
	/**当前用户名称*/
	private TextView pt_pay_grape_curr_name_val;
	/**价格*/
	private TextView pt_pay_grape_goods_price;
	/**游戏道具*/
	private TextView pt_pay_grape_goods_name;
	/**还需支付的人民币*/
	private TextView pt_pay_grape_rmb;
	/**葡萄数（人民币）*/
	private TextView pt_pay_grape_need_count;
	/**剩余葡萄值*/
	private TextView pt_pay_grape_lest_value;
	/**使用葡萄提示信息*/
	private TextView pt_pay_grape_use_check_txt;
	/**查看葡萄折扣*/
	private TextView pt_pay_grape_sale;
	/**
	 * Second, underlined discount link; it opens the same grape purchase page as the first one.
	 */
	private TextView pt_pay_grape_sale_ul;
	
	/**使用葡萄复选框*/
	private CheckBox pt_pay_grape_use_check;
	
	
	/**需要支付的葡萄数值(人民币)*/
	private float ptCount = 0.0f;
	/**需要支付的葡萄数值*/
	private float need_count = 0.0f;
	/**葡萄余额*/
	private float balance = 0.0f;
	/**葡萄是否足够的标识*/
	private boolean enoughFlag = false;
	/**检测是发起付款提交还是发起检测查询*/
	private String checkType = "begin";
	
	/**
	 * Each request builds a new task, because an AsyncTask instance can execute only once.
	 */
	private GrapePayTask grapePayTask;
	/**
	 * Rebuilt by getUserBalance for every balance reload, in both "begin" and "sub" mode.
	 */
	private GetUserInfoTask getUserInfoTask;
	
	/**时间*/
	private int waitTime = 0;
	/**默认加载时间*/
	private int loadTime = 32;
	
	/**提示框-订单布局*/
	private LinearLayout pt_grape_pay_order_l;
	/**提示框-需要支付布局*/
	private LinearLayout pt_pay_grape_need_pay_l;
	/**提示框-剩余葡萄布局*/
	private LinearLayout pt_pay_grape_lest_l;
	/**余额不够时，显示支付布局*/
	private LinearLayout pt_pay_grape_need_l;
	/**
	 * Pending layout in the result dialog; it is hidden as soon as any pay, balance or error
	 * response arrives in "sub" mode.
	 */
	private LinearLayout pt_tel_pay_dialog_l;

	/**错误异常信息提示*/
	private static String ERROR_MSG;
	/**接入方扩展信息*/
	private static String eInfo;
	/**接入方订单标题*/
	private static String pSubject;
	/**接入方订单描述*/
	private static String pBody;
	
	
	/**
	 * Views are bound and the handler is created before the first balance load, because the load's
	 * callbacks write to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Helper.getLayoutId(this, "pt_pay_grape_view"));
		// Registered with SysApplication, whose exit() the close and finish buttons call.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		
		pt_game_sdk  = PTGameSDK.getInstance();
		// The same preferences file supplies uid, sign, name and server id, and it receives the
		// amounts passed to PTPayMainActivity.
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		user_name = sharedPreferences.getString("name", "");
		pay_amount = String.valueOf(PTGameSDK.amount);
		payGoods = String.valueOf(PTGameSDK.pSubject);
		
		pt_pay_grape_return_to_game_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_grape_return_to_game_btn"));
		pt_pay_grape_sub_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_grape_sub_btn"));
		pt_pay_grape_curr_name_val = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_curr_name_val"));
		pt_pay_grape_goods_price = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_goods_price"));
		pt_pay_grape_goods_name = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_goods_name"));
		pt_pay_grape_rmb = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_rmb"));
		pt_pay_grape_use_check = (CheckBox) findViewById(Helper.getResId(context,
				"pt_pay_grape_use_check"));
		pt_pay_grape_need_count = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_need_count"));
		pt_pay_grape_lest_value = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_lest_value"));
		pt_pay_grape_use_check_txt = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_use_check_txt"));
		pt_pay_grape_sale = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_sale"));
		pt_pay_grape_sale_ul = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_grape_sale_ul"));
		
		// Only "1" shows the discount links and only "2" hides them; any other value keeps the
		// layout's default visibility.
		if("1".equals(PTGameSDK.ptpay)){
			pt_pay_grape_sale.setVisibility(View.VISIBLE);
			pt_pay_grape_sale_ul.setVisibility(View.VISIBLE);
		}
		
		if("2".equals(PTGameSDK.ptpay)){
			pt_pay_grape_sale.setVisibility(View.GONE);
			pt_pay_grape_sale_ul.setVisibility(View.GONE);
		}
		pt_pay_grape_need_l = (LinearLayout) findViewById(Helper.getResId(context,
				"pt_pay_grape_need_l"));
		
		pt_pay_grape_curr_name_val.setText(user_name);
		if(!"1".equals(PTGameSDK.grape_sale)){
			// Converts the discount factor to a tenths rating, for example "0.85" gives 85 after
			// rounding, then 8.5, shown as "(8.5折)"; "0.9" gives 9.0, and the ".0" is stripped.
			float sale=Math.round(Float.parseFloat(PTGameSDK.grape_sale)*100)/10f;
			String sals= String.valueOf(sale);
			if(sals.endsWith(".0")){
				sals=sals.replace(".0", "");
			}
			pt_pay_grape_sale.setText("("+sals+"折)");
			
		}
		
		try {
			// ptCount is the price times ten, which is the grape count for the full price, so "6"
			// gives 60. An unparsable amount leaves both values at 0.
			ptCount = Float.parseFloat(pay_amount) * 10.0f;
			// Until a balance is loaded, the whole price (in yuan) is owed.
			need_count = ptCount / 10;
		} catch (Exception e1) {
			LogUtil.i(TAG, "传人民币制转换异常");
		}
		pt_pay_grape_goods_price.setText(pay_amount+"元");
		
		pt_pay_grape_return_to_game_btn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Reports SDK_PAY_CLOSE to the game's listener, returns to the game and
						// then closes every activity registered with SysApplication.
						PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE, "用户关闭交易");
						PTGameSDK.getInstance().returnGame("game");
						SysApplication.getInstance().exit();
					}
				});
		
		pt_pay_grape_sale.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Passes the balance in whole grapes (raw balance / 10, truncated, so 257
						// gives 25) before opening the grape purchase page.
						PTGameSDK.grape_balance = String.valueOf((int)(balance/10));
						PTGameSDK.getInstance().gotoPayGrape("gameGrape",PTPayGrapeActivity.this);
					}
				});
		
		pt_pay_grape_sale_ul.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PTGameSDK.grape_balance = String.valueOf((int)(balance/10));
						PTGameSDK.getInstance().gotoPayGrape("gameGrape",PTPayGrapeActivity.this);
					}
				});
		
		pt_pay_grape_sub_btn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Without a network only a toast is shown; nothing is stored and no
						// request is made.
						if (!ToolUtil.isConnect(context)) {
							String conn = context.getResources().getString(
									Helper.getResStr(context,
											"pt_net_notconn_text"));
							ToolUtil.toastShow(conn, context);
						}else{
						    // Puts back the caller's subject, body and extra info saved at
						    // creation, since getGrapePayURL and the next screen read those
						    // PTGameSDK statics.
						    saveGetPayInfo("get");
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// A direct grape payment needs both the box checked and enoughFlag,
							// which only a "begin" balance load sets.
							if (pt_pay_grape_use_check.isChecked() && enoughFlag) { 
								editor.putString("isptb", "1");
								editor.commit();
								grapePayURL = getGrapePayURL();
								grapePayTask = new GrapePayTask();
								grapePayTask.execute("");
							} else {
								/**跳转到支付主界面*/
								Intent intent = new Intent();
								/**需要支付的钱 */
								String am = pay_amount; 
								// When grapes are used but fall short, only the remainder in yuan
								// is passed on, for example 3.5 for a 6-yuan item and a balance of
								// 250; otherwise the full price is passed.
								if(pt_pay_grape_use_check.isChecked()){
									am=String.valueOf(need_count);
									editor.putString("isptb", "1");
								}else{
									editor.putString("isptb", "0");
								}
								/**商品原价，单位元，会被显示 */
								editor.putString("goodprices", pay_amount);  
								editor.putString("pay_amount",am);
						    	editor.commit();
								intent.putExtra("comefrom", "2");
								intent.setClass(context, PTPayMainActivity.class);
								
						        context.startActivity(intent);
							}
							
							
				         	
						}
					}
				});
		pt_pay_grape_use_check.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// a is the shortfall in raw balance units, 100 per yuan. A 6-yuan item
						// with a balance of 250 gives 350, shown as 3.5 yuan and 35 grapes; a
						// negative value means the balance covers the price.
						float a=ptCount*10-balance;
						if(a<0){
							pt_pay_grape_rmb.setText("(0.00元)");
							pt_pay_grape_need_count.setText("0");
						}else{
							pt_pay_grape_rmb.setText("("+a/100+"元)");
							pt_pay_grape_need_count.setText(String.valueOf((int)(a/10)));
						}
						if(isChecked){
							pt_pay_grape_need_l.setVisibility(View.VISIBLE);
						}else{
							pt_pay_grape_need_l.setVisibility(View.GONE);
						}
					}
				});
		pt_pay_grape_use_check_txt.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Toggles by the panel's visibility rather than by the checkbox state;
						// setChecked also fires the checkbox listener when the state changes,
						// which repeats these figures.
						int vis=pt_pay_grape_need_l.getVisibility();
						float a=ptCount*10-balance;
						if(a<0){
							pt_pay_grape_rmb.setText("(0.00元)");
							pt_pay_grape_need_count.setText("0");
						}else{
							pt_pay_grape_rmb.setText("("+a/100+"元)");
							pt_pay_grape_need_count.setText(String.valueOf((int)(a/10)));
						}
						if(vis==View.GONE){
							pt_pay_grape_use_check.setChecked(true);
							pt_pay_grape_need_l.setVisibility(View.VISIBLE);
						}else{
							pt_pay_grape_use_check.setChecked(false);
							pt_pay_grape_need_l.setVisibility(View.GONE);
						}
					}
				});
		// Runs on the main thread and drives the polling: 4 is the one-second tick, 1 carries the
		// tick count, 2 is a paid order, and 3 is a failed, pending or unreadable check.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					int time = (Integer) msg.obj;
					// The first tick, one second after the order is accepted, replaces the submit
					// dialog with a fresh result dialog that shows the order id, then makes the
					// first status query.
					if (time == 0) {
						dialog.dismiss();
						createDialog();
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						LogUtil.i(TAG, "触发查询事件：" + time);
						checkOrderStatus();
					}

					/**在第2、4、8、16、32秒时查询订单状态*/
					if (time > 1 && time <= loadTime) {
						// The bit test is zero only when time is a power of two.
						if ((time & (time - 1)) == 0) {
							LogUtil.i(TAG, "触发查询事件：" + time);
							checkOrderStatus();
						}
					}

					break;

				case 2:
					// A value far above loadTime stops the tick chain in case 4 and keeps later
					// tick messages from querying again; 2000, 3000 and 4000 below work the same
					// way.
					waitTime = 1000;
					/**充值成功结果*/
					String pay_sucess = (String) msg.obj;
					LogUtil.i(TAG, "成功显示结果：" + pay_sucess);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					String info=context.getResources().getString(Helper.getResStr(context,"pt_grape_pay_success_text"));
					pt_grape_pay_result_text.setText(info);
					checkType="sub";
					// checkType "sub" makes the balance reload fill the dialog's remaining-balance
					// row instead of the main screen.
					getUserBalance();
					break;

				case 3:
					LogUtil.i(TAG, "当前秒数：" + waitTime);
					String res = (String) msg.obj;
					LogUtil.i(TAG, "失败显示结果：" + res);
					// A hard failure is shown at once. A pending (-9) or other answer is ignored
					// until the tick count reaches loadTime, so earlier checks just let the
					// polling go on.
					if ("0".equals(res)) {
						waitTime = 2000;
						res = "支付失败,请重新尝试";
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(res);
						checkType="sub";
						getUserBalance();
					} else if (waitTime >= loadTime && "-9".equals(res)) {
						waitTime = 3000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						res = "订单提交成功，系统正在查询，请稍后";
						pt_grape_pay_result_text.setText(res);
						checkType="sub";
						getUserBalance();
					} else if (waitTime >= loadTime && !"-9".equals(res)
							&& !"0".equals(res)) {
						waitTime = 4000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(res);
						checkType="sub";
						getUserBalance();
					}
					
					break;

				// Posts the current count as message 1, then schedules another tick while the
				// count is below loadTime, so counts 0 through 32 are each sent once.
				case 4:
					Message mes = Message.obtain();
					mes.what = 1;
					mes.obj = waitTime;
					handler.sendMessage(mes);

					if (waitTime < loadTime) {
						waitTime = waitTime + 1;
						mes = handler.obtainMessage(4);
						handler.sendMessageDelayed(mes, 1000);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		// This captures the caller's subject, body and extra info into the static fields so that
		// the submit button can restore them, also when the screen opened offline.
		saveGetPayInfo("save");
		if(!ToolUtil.isConnect(context)){
			/**网络未连接时提醒*/
			String conn = context.getResources().getString(
					Helper.getResStr(context,"pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		}else{
			checkType="begin";
			getUserBalance();
		}
		
	}

	/**
	 * 获取用户葡萄余额
	 */
	private void getUserBalance() {
		// Each call builds the URL again from the current preferences before starting a new task.
		getUserInfoURL = getUserInfoURL();
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");
	}
	
	/**
	 * 获取用户信息的URL
	 * @return
	 */
	private String getUserInfoURL() {
		// A missing uid or sign is appended by StringBuilder as the text "null", and a missing
		// server id as -1.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		url.append(PTSDKCmd.GET_PT_USER_INFO);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(uid);
		url.append("&sign=").append(sign);
		
		return url.toString();
	}

	@Override
	protected void onRestart() {
		// On return from another screen, the box is checked again and the balance is reloaded in
		// "begin" mode, which shows the loading dialog and recomputes enoughFlag and the owed
		// figures.
		pt_pay_grape_use_check.setChecked(true);
		checkType="begin";
		getUserBalance();
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the close button, back finishes only this activity instead of calling
		// SysApplication exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE, "用户关闭交易");
			PTGameSDK.getInstance().returnGame("game");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 获取支付的URL
     * @return
     */
	private String getGrapePayURL() {
		// The submit handler writes isptb to the preferences just before calling this method.
		String isptb = sharedPreferences.getString("isptb","");
		
		String user_id = sharedPreferences.getString("uid", "");
		user_name = sharedPreferences.getString("name", "");
		String sign = sharedPreferences.getString("sign", null);
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		// This method always uses a fixed pay type and pay id; card number and password are sent
		// as -1.
		String payType = "PTPAY";
		String payid = "98";
		
		url.append(PTSDKCmd.USER_PAYPOST);
		url.append("&u=").append(user_id);
		// Only the user name is URL-encoded; every other value is appended as it is.
		url.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		url.append("&payid=").append(payid);
		url.append("&paytype=").append(payType);
		// money and goodprices both carry the full price, because this path runs only when the
		// balance covers it.
		url.append("&money=").append(pay_amount);
		url.append("&goodprices=").append(pay_amount);
		url.append("&cardno=").append("-1");
		url.append("&cardpwd=").append("-1");
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(PTGameSDK.serId);
		url.append("&sign=").append(sign);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&extrainfo=").append(PTGameSDK.eInfo);
		url.append("&cporderid=").append(PTGameSDK.cpOrderId);
		url.append("&subject=").append(PTGameSDK.pSubject);
		url.append("&body=").append(PTGameSDK.pBody);
		url.append("&gamerole=").append(PTGameSDK.gRole);
		url.append("&rolelevel=").append(PTGameSDK.roleLevel);
		url.append("&isptb=").append(isptb);
		return url.toString();
	}
	
	/**
	 * 创建提示框-显示充值的结果
	 */
	private void createDialog() {
		try {
			// Each call builds a new, non-cancelable dialog and rebinds the dialog view fields, so
			// those fields always refer to the latest dialog.
			dialog = new MyDialog(context);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(Helper.getLayoutId(context,"pt_tel_pay_dialog"));
			pt_grape_pay_order_l=(LinearLayout) dialog.findViewById(Helper.getResId(context,
					"pt_grape_pay_order_l"));
			pt_tel_pay_dialog_l=(LinearLayout) dialog.findViewById(Helper.getResId(context,
					"pt_tel_pay_dialog_l"));
			pt_pay_grape_lest_l=(LinearLayout) dialog.findViewById(Helper.getResId(context,
					"pt_pay_grape_lest_l"));
			pt_pay_grape_need_pay_l=(LinearLayout) dialog.findViewById(Helper.getResId(context,
					"pt_pay_grape_need_pay_l"));
			// The order row, remaining-balance row, need-pay row, result text and continue button
			// all start hidden; the handler and tasks reveal some of them later.
			pt_grape_pay_order_l.setVisibility(View.GONE);
			pt_pay_grape_lest_l.setVisibility(View.GONE);
			pt_pay_grape_need_pay_l.setVisibility(View.GONE);
			
			pt_pay_grape_rmb_val = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_pay_grape_rmb_val"));
			pt_grape_need_pay_val = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_grape_need_pay_val"));
			pt_grape_need_pay_rmb_val = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_grape_need_pay_rmb_val"));
			pt_grape_pay_order_val = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_grape_pay_order_val"));
			pt_grape_pay_result_text = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_grape_pay_result_text"));
			pt_pay_grape_lest_val = (TextView) dialog.findViewById(Helper.getResId(context,
					"pt_pay_grape_lest_val"));
			pt_tel_pay_finish = (Button) dialog.findViewById(Helper.getResId(context,
					"pt_tel_pay_finish"));
			pt_tel_pay_continue = (Button) dialog.findViewById(Helper.getResId(context,
					"pt_tel_pay_continue"));
			
			pt_grape_pay_result_text.setVisibility(View.GONE);
			pt_tel_pay_continue.setVisibility(View.GONE);
			
			pt_tel_pay_finish.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Passes the result text currently shown to the game's listener as
							// SDK_PAY_CLOSE_TO_GAME, then returns to the game and closes every
							// registered activity.
							PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_GAME,pt_grape_pay_result_text.getText().toString());
							PTGameSDK.getInstance().returnGame("game");
							SysApplication.getInstance().exit();
							
						}
					});
			pt_tel_pay_continue.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							
						}
					});
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
					
		} catch (Exception e) {
			// Failures are only printed; the dialog fields keep whatever they held before.
			e.printStackTrace();
		}
		
	}
	

	/**
	 * 定时循环处理器
	 */
	private void sendMsgTimer() {
		// Resets the tick count; the first tick arrives after one second and sends count 0.
		waitTime = 0;
		Message message = handler.obtainMessage(4);
		handler.sendMessageDelayed(message, 1000);

	}
	
	private String getCheckOrderStatusURL() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.CHECK_PAY);
		// order_id has to be set first; GrapePayTask assigns it from the pay response just before
		// building this URL.
		url.append("&orderid=").append(order_id);
		return url.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1001 is passed on as this activity's own result.
		if (1001 == resultCode) {
			setResult(resultCode);
		}
	}
    
    /**
     * 查询订单充值状态
     */
	private void checkOrderStatus() {

		// Runs the status request off the main thread and hands every outcome to the handler,
		// which updates the views; each querying tick starts its own thread.
		Thread thread = new Thread() {
			String response;

			public void run() {
				LogUtil.i(TAG, "<--- checkOrderStatusURL_REQUEST: " + checkOrderStatusURL);
				response = JsonTool.getContent(checkOrderStatusURL);
				LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: " + response);
				LogUtil.i(TAG, "当前waitTime值：" + waitTime);
				Message msg = Message.obtain();
				/** 服务器返回的订单充值状态码 */
				int result; 
				/** 服务器返回的订单充值成功提示消息 */
				String return_msg;
				if (response != null) {
					try {
						JSONObject jo = new JSONObject(response);
						JSONObject checkpay = jo.getJSONObject("checkpay");
						// type 0 means failed, 1 through 4 mean paid, -9 means still processing,
						// and any other number is an unexpected answer.
						result = Integer.parseInt(checkpay.getString("type"));
						return_msg = checkpay.getString("msg");
						if (result == 0) {
							LogUtil.i(TAG, "充值失败：" + return_msg);
							msg.what = 3;
							msg.obj = "0";
							handler.sendMessage(msg);
						} else if (result == 1 || result == 2 || result == 3|| result == 4) {
							LogUtil.i(TAG, "充值成功：" + return_msg);
							msg.what = 2;
							msg.obj = return_msg;
							handler.sendMessage(msg);
						} else if (result == -9) {
							// 正在处理、查询状态
							LogUtil.i(TAG, "正在处理：" + return_msg);
							msg.what = 3;
							msg.obj = "-9";
							handler.sendMessage(msg);
						} else {
							msg.what = 3;
							msg.obj = "查询数据异常，请稍后再试!";
							handler.sendMessage(msg);
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						msg.what = 3;
						msg.obj = ERROR_MSG;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 3;
					msg.obj = ERROR_MSG;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	} 
	
    /**
     * 保存或恢复接入方支付数据信息
     * @param type
     */
	private void saveGetPayInfo(String type){
		// The saved values live in static fields, so they outlive this instance and are shared by
		// every instance in the process.
		if("save".equals(type)){
			pSubject=PTGameSDK.pSubject;
	        pBody=PTGameSDK.pBody;
	        eInfo=PTGameSDK.eInfo;
		}
		// Overwrites whatever PTGameSDK holds now with the values saved at creation, logging both
		// sets.
		if("get".equals(type)){
			LogUtil.e(TAG, "获取之前pSubject："+PTGameSDK.pSubject);
	        LogUtil.e(TAG, "获取之前PTGameSDK.pBody："+PTGameSDK.pBody);
	        LogUtil.e(TAG, "获取之前eInfo："+PTGameSDK.eInfo);
	        PTGameSDK.pSubject=pSubject;
	        PTGameSDK.pBody=pBody;
	        PTGameSDK.eInfo=eInfo;
	        LogUtil.e(TAG, "获取之后pSubject："+PTGameSDK.pSubject);
	        LogUtil.e(TAG, "获取之后PTGameSDK.pBody："+PTGameSDK.pBody);
	        LogUtil.e(TAG, "获取之后eInfo："+PTGameSDK.eInfo);
		}
	}
    

	/**
	 * Loads the grape balance. checkType decides what it updates: "begin" fills the checkout
	 * figures behind a loading dialog, and "sub" fills the remaining-balance row of the result
	 * dialog, which createDialog must already have built.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		String response;
		
		@Override
		protected String doInBackground(String... params) {
			// The sign value is masked before the URL is logged.
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: " + getUserInfoURL.replaceAll("sign=[^&]*", "sign=***"));
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			if("begin".equals(checkType)){
			    dialog = new AlertDialog.Builder(context).create();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.alpha = 0.9f;
				dialog.getWindow().setAttributes(lp);
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// A failed request closes the loading dialog or hides the pending layout, depending on
			// the mode, and toasts the generic error.
			if (response == null) {
				if("begin".equals(checkType)){
					dialog.cancel();
				}else{
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
				}
				ToolUtil.toastShow(ERROR_MSG, context);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject ptinfo = jsonObject.getJSONObject("ptinfo");
					String b = ptinfo.getString("balance");
					if("begin".equals(checkType)){
						if (payGoods != null) {
							pt_pay_grape_goods_name.setText(URLDecoder.decode(payGoods,"UTF-8"));
						}
						enoughFlag = false;
						pt_pay_grape_need_l.setVisibility(View.VISIBLE);
						// A zero, null or empty balance sets the balance field to 0, and enoughFlag
						// stays false.
						if ("0".equals(b)|| b==null|| "".equals(b)) {
							balance=0;
							need_count= ptCount / 10;
							pt_pay_grape_lest_value.setText("0");
							pt_pay_grape_rmb.setText("(" + need_count + "元)");
							pt_pay_grape_need_count.setText(String.valueOf((int)ptCount));
						} else {
							balance=Float.parseFloat(b);
							// Example: a 6-yuan item (ptCount 60) and a balance of 250 give
							// need_count 350, shown as 35 grapes and then 3.5 yuan; a balance of
							// 700 gives -100, so enoughFlag is set and need_count becomes 0.
							need_count=ptCount*10-balance;
							if(need_count<=0){
								pt_pay_grape_rmb.setText("(0.00元)");
								pt_pay_grape_need_count.setText("0");
								enoughFlag=true;
								LogUtil.i(TAG, "足够支付");
								need_count=0;
							}else{
								pt_pay_grape_need_count.setText(String.valueOf((int)(need_count/10)));
								need_count=need_count/100;
								pt_pay_grape_rmb.setText("(" + need_count + "元)");
								
							}
							// Remaining grapes are the raw balance divided by 10, truncated.
							pt_pay_grape_lest_value.setText(String.valueOf((int)(balance/10)));
							
						}
						dialog.cancel();
					}else{
						pt_tel_pay_dialog_l.setVisibility(View.GONE);
						pt_pay_grape_lest_l.setVisibility(View.VISIBLE);
						// In "sub" mode only "0" or null count as empty; a non-empty balance is
						// shown both in grapes and in yuan (balance / 100).
						if ("0".equals(b)|| b==null) {
							balance=0;
							pt_pay_grape_lest_val.setText("0");
							pt_pay_grape_rmb_val.setText("(0.00元)");
						} else {
							balance=Float.parseFloat(b);
							pt_pay_grape_lest_val.setText(String.valueOf((int)(balance/10)));
							pt_pay_grape_rmb_val.setText("(" + balance/100 + "元)");
						}
					}
				} catch (JSONException ex) {
				   if("begin".equals(checkType)){
					  dialog.cancel();
				   }else{
					  pt_tel_pay_dialog_l.setVisibility(View.GONE);
				   }
				   ToolUtil.toastShow(ERROR_MSG, context);
				   ex.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts the grape order. onPreExecute opens the result dialog while the request runs, and an
	 * accepted response starts the status polling.
	 */
	private class GrapePayTask extends AsyncTask<String, Integer, String> {
		String response;
		String pay_mes_type ;
		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- GrapePayURL_REQUEST: " + grapePayURL.replaceAll("sign=[^&]*", "sign=***"));
			response = JsonTool.getContent(grapePayURL);
			LogUtil.i(TAG, "---> GrapePayURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			createDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					JSONObject subjson = jobj.getJSONObject("pay");
					pay_mes_type = subjson.getString("type");

				     // Only type "1" counts as accepted; order_id is stored before the check URL
				     // is built because the URL reads it.
				     if("1".equals(pay_mes_type)){
			        	 order_id = subjson.getString("orderid");
						/**获取检测查询的URL*/
						checkOrderStatusURL = getCheckOrderStatusURL();
						/**启动定时器*/
						sendMsgTimer();
						
				     }else {
				         // Any other type, unreadable JSON or no response hides the pending layout
				         // and shows a failure text, and no polling starts.
				         pt_tel_pay_dialog_l.setVisibility(View.GONE);
				         /**订单提交失败的提示显示*/
						 pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						 pt_grape_pay_result_text.setText("订单提交失败,请联系客服");
		    		 }
				} catch (JSONException ex) {
					ex.printStackTrace();
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					pt_grape_pay_result_text.setText(ERROR_MSG);
				}
			} else {
			       pt_tel_pay_dialog_l.setVisibility(View.GONE);
			       /**订单提交失败的提示显示*/
				   pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				   pt_grape_pay_result_text.setText("服务器繁忙，请稍后再操作");
			}
		}
	}
    
}
