/*
 * Runs the in-game payment screen: it fetches the channel list, starts the chosen channel's order,
 * then polls the server for the order's outcome and shows the result and balance. onCreate reads
 * the user and amount from shared preferences and starts GetPayListTask, whose rows and the single
 * Handler drive everything after. Channel clicks arrive as handler codes 301 to 304 and lead
 * through executePay to PayServerTask, which hands off to AlixPay or UPPayAssistEx. Their results
 * come back through onActivityResult or handler codes, and sendMsgTimer then polls
 * checkOrderStatus on a one-second tick. The handler, the background threads and the tasks share
 * the `dialog` field, the result-dialog views and the waitTime counter.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.PayListAdapter;
import com.pt.gamesdk.server.PayServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.zhifu.AlixPay;
import com.pt.gamesdk.zhifu.MobileSecurePayHelper;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTPayMainActivity extends Activity {

	public static PTPayMainActivity PayAct;
	private static final String TAG = "PTPayMainActivity";
	private static String ERROR_MSG;
	private ListView payListView;
	private TextView pt_main_service_phone_txt, pt_pay_main_userid_txt,
			pt_grape_need_pay_val, pt_grape_need_pay_rmb_val,
			pt_grape_pay_order_val, pt_grape_pay_result_text,
			pt_pay_main_grape_rmb, pt_pay_grape_lest_val,
			pt_pay_grape_rmb_val, pt_head_text_val;
	private Button pt_tel_pay_continue, pt_tel_pay_finish,
			pt_pay_main_back_btn, pt_pay_return_to_game_btn;
	private Context context = this;
	private String checkOrderStatusURL, payURL, payServerURL, getUserInfoURL;
	private String user_name, user_id, pay_amount, goodprices;
	private SharedPreferences sharedPreferences;
	private String comefrom;
	private String paidu;
	private Intent intent;
	private GetPayListTask getPayListTask;
	private PayServerTask payServerTask;
	private GetUserInfoTask getUserInfoTask;
	private PayListAdapter payListAdapter;
	private PTGameSDK pt_game_sdk;
	private LinearLayout pt_grape_pay_order_l, pt_tel_pay_dialog_l,
			pt_pay_grape_lest_l, pt_pay_grape_need_pay_l;
	/**
	 * Seconds elapsed in the status poll, from 0 up to loadTime; the handler also sets it to 1000,
	 * 2000, 3000 or 4000 once a result is shown, which is at least loadTime and so stops further
	 * ticks.
	 */
	private int waitTime = 0;
	/**
	 * Last poll second; queries fire at 0 and at the powers of two 2, 4, 8, 16 and 32, so six
	 * queries at most.
	 */
	private int loadTime = 32;
	private float balance;
	private String unsigned_content, alipay_sign, currType, order_id;
	private String mobile_pay_id, unicom_pay_id, chinanet_pay_id,
			bank_pay_id, alipay_pay_id, informat_pay_id;
	private String mobile_pay_type, unicom_pay_type, chinanet_pay_type,
			bank_pay_type, alipay_pay_type;
	/**
	 * Holds whichever dialog is current, the loading spinner or the result dialog, so each
	 * dismiss() acts on the one last created.
	 */
	private Dialog dialog;
	/**
	 * Each *_sale value is compared to "1" to decide whether that channel can be used; step
	 * becomes "check" once a result has been handed back through handler code 200.
	 */
	private String alipay_pay_sale, bank_pay_sale, mobile_pay_sale,
			unicom_pay_sale, chinanet_pay_sale, step;
	/**
	 * Set when the user cancels, so that resultForPay with comefrom "2" skips the cancel callback;
	 * onResume clears it.
	 */
	private boolean cancleFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_pay_main"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);		
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		intent = getIntent();
		// comefrom selects the exit path in resultForPay and executeTelPay and the URL in
		// executePay: "0" returns 1001 to the caller, "1" goes back to the user centre, "2"
		// returns to the game.
		comefrom = intent.getStringExtra("comefrom");
		paidu = intent.getStringExtra("paidu");
		user_id = sharedPreferences.getString("uid", "");
		user_name = sharedPreferences.getString("name", "");
		pay_amount = sharedPreferences.getString("pay_amount", "");
		goodprices = sharedPreferences.getString("goodprices", "");
		pt_pay_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_pay_return_to_game_btn"));
		pt_pay_main_userid_txt = (TextView) findViewById(Helper.getResId(context, "pt_pay_main_userid_txt"));
		pt_pay_main_grape_rmb = (TextView) findViewById(Helper.getResId(context, "pt_pay_main_grape_rmb"));
		pt_main_service_phone_txt = (TextView) findViewById(Helper.getResId(context, "pt_pay_telcard_phone_txt"));
		pt_pay_main_back_btn = (Button) findViewById(Helper.getResId(context, "pt_pay_main_back_btn"));
		payListView = (ListView) findViewById(Helper.getResId(context, "payListView"));
		pt_head_text_val = (TextView) findViewById(Helper.getResId(context, "pt_head_text_val"));
		String st = getString(Helper.getResStr(context, "pt_grape_pay_choose_text"));
		pt_head_text_val.setText(st);
		pt_pay_main_userid_txt.setText(user_name);
		pt_pay_main_grape_rmb.setText(pay_amount + "元");
		pt_main_service_phone_txt.setText(sharedPreferences.getString(
				"service_phone", ""));
		pt_pay_return_to_game_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// 回调函数
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_GAME, "返回游戏");
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});
		pt_main_service_phone_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String number = sharedPreferences.getString("service_phone", "");
				ToolUtil.callPhone(PTPayMainActivity.this, number);
			}
		});
		pt_pay_main_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		// Runs on the thread that called onCreate; the tasks, background threads and payment
		// helpers post here so that all view and dialog changes happen on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int time = (Integer) msg.obj;
					// Time 0 is the first tick: it replaces the current dialog with the result
					// dialog and queries at once. Later ticks query only when time is a power of
					// two, which is tested by (time-1)&time == 0. For example 8 gives 7&8 = 0 and
					// queries, 6 gives 5&6 = 4 and is skipped, and 1 is excluded by time > 1.
					if (time == 0) {
						dialog.dismiss();
						createDialog();
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						LogUtil.i(TAG, "触发查询事件：" + time);
						checkOrderStatus();
					} else if (time > 1 && time <= loadTime
							&& ((time - 1) & time) == 0) {
						LogUtil.i(TAG, "触发查询事件：" + time);
						checkOrderStatus();
					}
					break;
				// Any success type from checkOrderStatus; the server's message text is logged but
				// the fixed success string is shown.
				case 2:
					// Setting waitTime above loadTime makes the next code-4 tick neither query nor
					// reschedule, so polling ends.
					waitTime = 1000;
					String res = (String) msg.obj;
					LogUtil.i(TAG, "成功显示结果：" + res);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					String st = context.getResources().getString(
							Helper.getResStr(context, "pt_grape_pay_success_text"));
					pt_grape_pay_result_text.setText(st);
					getBalance();
					break;
				// A "0" failure is final at once. "-9" (still processing) and other messages are
				// shown only when the reply comes while waitTime is at loadTime, which is the
				// 32-second query. Before that they are ignored and the polling goes on.
				case 3:
					LogUtil.i(TAG, "当前秒数：" + waitTime);
					String content = (String) msg.obj;
					LogUtil.i(TAG, "失败显示结果：" + content);
					if ("0".equals(content)) {
						waitTime = 2000;
						content = context.getResources().getString(
								Helper.getResStr(context, "pt_grape_pay_fail_text"));
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(content);
						getBalance();
					} else if ((waitTime >= loadTime)
							&& ("-9".equals(content))) {
						waitTime = 3000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						content = context.getResources().getString(
								Helper.getResStr(context, "pt_grape_pay_querying_text"));
						pt_grape_pay_result_text.setText(content);
						getBalance();
					} else if ((waitTime >= loadTime)
							&& (!"-9".equals(content) && !"0".equals(content))) {
						waitTime = 4000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(content);
						getBalance();
					}
					break;
				// Each tick reports the current second as code 1, then reschedules itself one
				// second later until waitTime reaches loadTime. A tick of 32 is reported but not
				// followed by another.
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
				// User cancelled in the external payment screen: mark cancelled so resultForPay
				// does not report a cancel for comefrom "2".
				case 5:
					if (dialog != null) {
						dialog.dismiss();
					}
					cancleFlag = true;
					resultForPay();
					break;
				// Needs createDialog to have run, since pt_grape_pay_result_text belongs to the
				// result dialog.
				case PTSDKCode.PAY_SUCCESS:
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					String info = context.getResources().getString(
							Helper.getResStr(context, "pt_grape_pay_success_text"));
					pt_grape_pay_result_text.setText(info);
					getBalance();
					break;
				case PTSDKCode.PAY_FAIL:
					// Before any result was handed back (step not "check") a failure is treated
					// like a cancel; after code 200 it is shown in the result dialog with the
					// order id.
					if (!"check".equals(step)) {
						LogUtil.i(TAG, "未支付情况下");
						dialog.dismiss();
						cancleFlag = true;
						resultForPay();
					} else {
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText("支付失败!请重新尝试或联系客服");
						getBalance();
					}
					break;
				case 100:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case 200:
					if (dialog != null) {
						dialog.dismiss();
					}
					// Marks that a result has been returned, so a later PAY_FAIL is shown in the
					// dialog instead of closing the screen; the returned info, sign and status are
					// then passed to AlixPay.tradeBack with the order data from dealAlipayResult.
					step = "check";
					LogUtil.i(TAG, "已经有支付操作情况下");
					createDialog();
					pt_grape_pay_order_l.setVisibility(View.VISIBLE);
					pt_grape_pay_order_val.setText(order_id);
					Bundle bundle = msg.getData();
					String infos = bundle.getString("info");
					String sign = bundle.getString("sign");
					String status = bundle.getString("tradeStatus");
					AlixPay check = new AlixPay(PTPayMainActivity.this, handler,
							order_id, unsigned_content, alipay_sign);
					check.tradeBack(infos, sign, status);
					break;
				// Channel choices; this handler is given to PayListAdapter in GetPayListTask. 302
				// and 303 both use executeBankPay but with different pay ids.
				case 301: // 支付宝支付执行
					executeAlipayPay();
					break;
				case 302: // 银行卡支付执行
					executeBankPay(bank_pay_id);
					break;
				case 303: // 信用卡支付执行
					executeBankPay(informat_pay_id);
					break;
				case 304: // 手机充值卡
					executeTelPay();
					break;
				}
				super.handleMessage(msg);
			}

		};
		// The list request must finish before any channel can be chosen, because the *_id, *_type
		// and *_sale fields are only filled in GetPayListTask.onPostExecute.
		payURL = getPayUrl();
		getPayListTask = new GetPayListTask();
		getPayListTask.execute("");
	}

	/**
	 * Three gates run in order: network, sale flag, then MobileSecurePayHelper.detectMobile_sp().
	 * Only when all pass is currType set, so PayServerTask routes the reply to dealAlipayResult.
	 */
	private void executeAlipayPay() {
		if (!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(
					Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if (!"1".equals(alipay_pay_sale)) {
			String msg = context.getResources().getString(
					Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			MobileSecurePayHelper mps = new MobileSecurePayHelper(
					context);
			boolean flag = mps.detectMobile_sp();
			LogUtil.i(TAG, "是否安装有插件：" + flag);
			if (flag) {
				currType = alipay_pay_type;
				executePay(alipay_pay_id, alipay_pay_type);
			}
		}
	}

	/**
	 * Serves both YLZF and XYK rows: the pay id differs but bank_pay_sale and bank_pay_type are
	 * shared, so currType routes the reply to the UPPayAssistEx branch.
	 */
	private void executeBankPay(String pid) {
		if (!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(
					Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if (!"1".equals(bank_pay_sale)) {
			String msg = context.getResources().getString(
					Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			currType = bank_pay_type;
			executePay(pid, bank_pay_type);
		}
	}

	/**
	 * Enabled if any one of the three card channels has sale "1"; the ids, types and sale flags of
	 * all three are passed on, so PTTelCardPayActivity can offer each one.
	 */
	private void executeTelPay() {
		if (!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(
					Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if (!"1".equals(mobile_pay_sale)
				&& !"1".equals(unicom_pay_sale)
				&& !"1".equals(chinanet_pay_sale)) {
			String msg = context.getResources().getString(
					Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, PTTelCardPayActivity.class);
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("mobile_pay_id", mobile_pay_id);
			intent.putExtra("mobile_pay_type", mobile_pay_type);
			intent.putExtra("mobile_pay_sale", mobile_pay_sale);
			intent.putExtra("unicom_pay_id", unicom_pay_id);
			intent.putExtra("unicom_pay_type", unicom_pay_type);
			intent.putExtra("unicom_pay_sale", unicom_pay_sale);
			intent.putExtra("chinanet_pay_id", chinanet_pay_id);
			intent.putExtra("chinanet_pay_type", chinanet_pay_type);
			intent.putExtra("chinanet_pay_sale", chinanet_pay_sale);
			intent.putExtra("user_id", user_id);
			intent.putExtra("pay_amount", pay_amount);
			intent.putExtra("goodprices", goodprices);
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("paidu", paidu);
			// Only comefrom "0" waits for a result, so that a 1001 from the card screen closes
			// this screen too (see onActivityResult).
			if ("0".equals(comefrom)) {
				startActivityForResult(intent, 1);
			} else {
				context.startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending polling ticks end with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为1001时，关闭整个充值流程
		LogUtil.e(TAG, "返回resultCode:" + resultCode);
		// 1001 is passed upward so the whole chain closes; 1002 comes from the card flow and is
		// ignored. Any other code is read as a payment result.
		if(1001 == resultCode){
			setResult(1001);
			this.finish();
		}else if(1002 == resultCode){
			// 手机充值卡充值流程返回，不做处理
		}else if(data != null){
			// "cancel" goes through handler code 5; any other non-null value, success or failure,
			// starts the status poll, because the server decides the outcome.
			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				if (str.equalsIgnoreCase("cancel")) {
					handler.sendEmptyMessage(5);
				} else {
					sendMsgTimer();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToolUtil.toastShow("服务异常，请稍后再试!", context);
			}
		}
	}
	
	/**
	 * Builds the check URL from order_id, which must already be set by PayServerTask or
	 * dealAlipayResult. Resetting waitTime to 0 makes the first tick open the result dialog.
	 */
	private void sendMsgTimer() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.CHECK_PAY);
		url.append("&orderid=").append(order_id);
		checkOrderStatusURL = url.toString();
		LogUtil.i(TAG, "<--- checkOrderStatusURL_REQUEST: " + checkOrderStatusURL);
		waitTime = 0;
		handler.sendEmptyMessage(4);
	}
	
	/**
	 * Runs the request off the main thread and answers through the handler: type 0 gives code 3
	 * "0", types 1 to 4 give code 2, -9 gives code 3 "-9". Any other type, a null reply or bad
	 * JSON gives code 3 with a message text.
	 */
	private void checkOrderStatus() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					String response = JsonTool.getContent(checkOrderStatusURL);
					LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: "
							+ response);
					LogUtil.i(TAG, "当前waitTime值：" + waitTime);
					if (response != null) {
						JSONObject jo = new JSONObject(response);
						JSONObject jobj = jo.getJSONObject("checkpay");
						int result = Integer.parseInt(jobj.getString("type"));
						String return_msg = jobj.getString("msg");
						// type等于0，充值失败；等于1到4，充值成功；等于-9，正在充值中
						if (result == 0) {
							LogUtil.i(TAG, "充值失败：" + return_msg);
							msg.what = 3;
							msg.obj = "0";
							handler.sendMessage(msg);
						} else if (result == 1 || result == 2 || result == 3 || result == 4) {
							LogUtil.i(TAG, "充值成功：" + return_msg);
							msg.what = 2;
							msg.obj = return_msg;
							handler.sendMessage(msg);
						} else if (result == -9) {
							LogUtil.i(TAG, "正在处理：" + return_msg);
							msg.what = 3;
							msg.obj = "-9";
							handler.sendMessage(msg);
						} else {
							msg.what = 3;
							msg.obj = "查询数据异常，请稍后再试!";
							handler.sendMessage(msg);
						}
					} else {
						msg.what = 3;
						msg.obj = "用户网络或者服务器问题，请重新尝试!";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 3;
					msg.obj = ERROR_MSG;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Builds the result dialog and assigns the views that the handler and GetUserInfoTask write
	 * to, so it must run before those updates. Order, balance, need-pay, result and continue are
	 * hidden until filled in.
	 */
	private void createDialog() {
		try {
			dialog = new MyDialog(context);
			WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(Helper.getLayoutId(context, "pt_tel_pay_dialog"));
			pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_l"));
			pt_tel_pay_dialog_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_dialog_l"));
			pt_pay_grape_lest_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_lest_l"));
			pt_pay_grape_need_pay_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_need_pay_l"));
			pt_grape_pay_order_l.setVisibility(View.GONE);
			pt_pay_grape_lest_l.setVisibility(View.GONE);
			pt_pay_grape_need_pay_l.setVisibility(View.GONE);
			pt_pay_grape_rmb_val = (TextView) dialog
					.findViewById(Helper.getResId(context, "pt_pay_grape_rmb_val"));
			pt_grape_need_pay_val = (TextView) dialog
					.findViewById(Helper.getResId(context, "pt_grape_need_pay_val"));
			pt_grape_need_pay_rmb_val = (TextView) dialog
					.findViewById(Helper.getResId(context, "pt_grape_need_pay_rmb_val"));
			pt_grape_pay_order_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_val"));
			pt_grape_pay_result_text = (TextView) dialog
					.findViewById(Helper.getResId(context, "pt_grape_pay_result_text"));
			pt_pay_grape_lest_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_lest_val"));
			pt_tel_pay_finish = (Button) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_finish"));
			pt_tel_pay_continue = (Button) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_continue"));
			pt_grape_pay_result_text.setVisibility(View.GONE);
			pt_tel_pay_continue.setVisibility(View.GONE);
			// Finishing always goes through resultForPay, so the caller or game is told even after
			// a success.
			pt_tel_pay_finish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					resultForPay();
				}
			});
			pt_tel_pay_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// Neither back nor an outside touch can close it; only the finish or continue button
			// can.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three comefrom cases are independent ifs, so an unknown value does nothing and the
	 * screen stays open.
	 */
	private void resultForPay() {
		// 从游戏内充值时，结束本界面并返回1001
		if ("0".equals(comefrom)) {
			LogUtil.e(TAG, "葡萄充值操作结束");
			setResult(1001);
			this.finish();
		}
		// 从用户中心进入充值时，关闭充值界面并返回用户中心
		if ("1".equals(comefrom)) {
			SysApplication.getInstance().exit();
			PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_USER, "返回用户中心");
			PTGameSDK.getInstance().returnGame("user");
		}
		// 未被取消时，通知游戏用户取消交易并返回游戏
		if ("2".equals(comefrom)) {
			if (!cancleFlag) {
				SysApplication.getInstance().exit();
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_GAME, "用户取消交易");
				PTGameSDK.getInstance().returnGame("game");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears a cancel mark each time the screen returns to the front, so a cancel affects only
		// the flow that set it.
		cancleFlag = false;
	}
	
	/**
	 * Progress dialog shared by GetPayListTask and PayServerTask; an outside touch cannot close
	 * it.
	 */
	private void createLoadingDialog() {
		try {
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			// setContentView comes after show because AlertDialog installs its own layout when
			// first shown, which would replace a layout set earlier.
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request for the channel list of this game, as HttpName?t=USER_PAYLIST&gameid=gameId.
	 */
	private String getPayUrl() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.USER_PAYLIST);
		url.append("&gameid=").append(PTGameSDK.gameId);
		return url.toString();
	}
	
	/**
	 * Keeps at most one CZK row whatever the number of card channels: any CZK already present is
	 * removed and a new one is added at the end. For example SZX then UNICOM gives [ZFB, CZK]
	 * after each step, not two CZK rows.
	 */
	private void checkPayList(List<HashMap<String, Object>> list) {
		if (list != null && list.size() > 0) {
			int length = list.size();
			for (int j = 0; j < length; j++) {
				if (list.get(j).get("type").equals("CZK")) {
					list.remove(j);
					break;
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "CZK");
		map.put("payName", "手机充值卡");
		list.add(map);
	}
	
	/**
	 * Collects the order parameters from the stored user, amount and price fields and starts
	 * PayServerTask on the URL that PayServer builds.
	 */
	private void executePay(String payId, String payType) {
		Map<String, String> map = new HashMap<String, String>();
		// Callers with comefrom "0" or "1" send placeholder card fields and paidu and use
		// getPtPayUrl; other callers use getPayServerUrl without them.
		if ("1".equals(comefrom) || "0".equals(comefrom)) {
			map.put("cardno", "-1");
			map.put("cardpwd", "-1");
			map.put("paidu", paidu);
		}
		map.put("pay_id", payId);
		map.put("user_id", user_id);
		map.put("pay_type", payType);
		map.put("pay_amount", pay_amount);
		map.put("goodprices", goodprices);
		PayServer payserver = new PayServer(context, sharedPreferences, map);
		if ("1".equals(comefrom) || "0".equals(comefrom)) {
			payServerURL = payserver.getPtPayUrl();
		} else {
			payServerURL = payserver.getPayServerUrl();
		}
		payServerTask = new PayServerTask();
		payServerTask.execute("");
	}
	
	/**
	 * Type "0" means the order was refused and the server message is shown. Otherwise orderid and
	 * the content and sign under alipay_sign are stored in fields, because handler code 200 reuses
	 * them for tradeBack. If any of them is empty, an error is shown instead of calling pay().
	 */
	private void dealAlipayResult(String resultType, JSONObject jobj) {
		try {
			if (resultType.equals("0")) {
				ToolUtil.toastShow(jobj.getString("msg"), context);
				if (dialog != null) {
					dialog.dismiss();
				}
			} else {
				order_id = jobj.getString("orderid");
				JSONObject jobj_payinfo = jobj.getJSONObject("alipay_sign");
				unsigned_content = jobj_payinfo.getString("alipaycontent");
				alipay_sign = jobj_payinfo.getString("alipysign");
				LogUtil.i(TAG, "order_id = " + order_id + " | " + "unsigned_content = "
						+ unsigned_content + " | " + "private_key = " + alipay_sign);
				if ("".equals(order_id) || order_id == null
						|| "".equals(unsigned_content)
						|| unsigned_content == null || "".equals(alipay_sign)
						|| alipay_sign == null) {
					ToolUtil.toastShow(ERROR_MSG, context);
				} else {
					AlixPay topay = new AlixPay(PTPayMainActivity.this, handler,
							order_id, unsigned_content, alipay_sign);
					topay.pay();
				}
			}
		} catch (JSONException e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToolUtil.toastShow(ERROR_MSG, context);
		}
	}
	
	/**
	 * Re-reads the balance after a result is shown; the reply fills the result dialog through
	 * GetUserInfoTask.
	 */
	private void getBalance() {
		PayServer ps = new PayServer(context, sharedPreferences, null);
		getUserInfoURL = ps.getUserInfoURL();
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");
	}

	/**
	 * Shows the loading dialog, fetches the channel list, stores each channel's id, type and sale
	 * flag and builds the rows for PayListAdapter. Any failure dismisses the loading dialog and
	 * shows ERROR_MSG.
	 */
	private class GetPayListTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- payURL_REQUEST: " + payURL);
			response = JsonTool.getContent(payURL);
			LogUtil.i(TAG, "---> payURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			createLoadingDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jo = new JSONObject(response);
					JSONObject jobj = jo.getJSONObject("list");
					JSONArray jsonArray = jobj.getJSONArray("paylist");
					LogUtil.i(TAG, "---> 获取得到的list: " + jsonArray);
					List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					if (jsonArray != null && jsonArray.length() > 0) {
						int len = jsonArray.length();
						LogUtil.i(TAG, "---> 获取得到的paylist长度: " + len);
						for (int i = 0; i < len; i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							LogUtil.i(TAG, "---> 获取得到的job对象: " + job);
							String type = job.getString("paytype");
							String id = job.getString("payid");
							String sale = job.getString("sale");
							String payName = job.getString("payName");
							// ZFB and YLZF rows are added once per entry, while SZX, UNICOM and
							// TELECOM collapse into one CZK row. A later entry of a type
							// overwrites the stored id, type and sale, so the last one wins.
							if ("ZFB".equals(type)) {
								alipay_pay_id = id;
								alipay_pay_type = type;
								alipay_pay_sale = sale;
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("type", type);
								map.put("payName", payName);
								list.add(map);
							}
							if ("SZX".equals(type)) {
								mobile_pay_id = id;
								mobile_pay_type = type;
								mobile_pay_sale = sale;
								checkPayList(list);
							}
							if ("UNICOM".equals(type)) {
								unicom_pay_id = id;
								unicom_pay_type = type;
								unicom_pay_sale = sale;
								checkPayList(list);
							}
							if ("TELECOM".equals(type)) {
								chinanet_pay_id = id;
								chinanet_pay_type = type;
								chinanet_pay_sale = sale;
								checkPayList(list);
							}
							if ("YLZF".equals(type)) {
								bank_pay_id = id;
								bank_pay_type = type;
								bank_pay_sale = sale;
								// The YLZF entry with id "5" is shown as an XYK row, and
								// informat_pay_id records it for handler code 303.
								if ("5".equals(id)) {
									informat_pay_id = id;
									type = "XYK";
								}
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("type", type);
								map.put("payName", payName);
								list.add(map);
							}
						}
					}
					// The handler is passed in so that row clicks come back as codes 301 to 304.
					payListAdapter = new PayListAdapter(PTPayMainActivity.this,
							list, handler);
					payListView.setAdapter(payListAdapter);
					ToolUtil.setListViewHeight(payListView);
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}
	}

	/**
	 * Sends the order request and routes the reply by currType, which the execute* methods set
	 * before calling executePay.
	 */
	private class PayServerTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- payServerURL_REQUEST: " + payServerURL);
			response = JsonTool.getContent(payServerURL);
			LogUtil.i(TAG, "---> payServerURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			createLoadingDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					jobj = jobj.getJSONObject("pay");
					String pay_mes_type = jobj.getString("type");
					// The two channel checks are separate ifs; currType matches at most one unless
					// both types are equal.
					if (currType.equals(alipay_pay_type)) {
						dealAlipayResult(pay_mes_type, jobj);
					}
					// The bank reply needs extra_orderid and mode for UPPayAssistEx; orderid is
					// kept for the later status poll started from onActivityResult.
					if (currType.equals(bank_pay_type)) {
						String extra_orderid = jobj.getString("extra_orderid");
						String mode = jobj.getString("mode");
						order_id = jobj.getString("orderid");
						if ("".equals(extra_orderid) || extra_orderid == null
								|| "".equals(order_id) || order_id == null) {
							ToolUtil.toastShow(ERROR_MSG, context);
						} else {
							UPPayAssistEx.startPayByJAR(
									PTPayMainActivity.this,
									PayActivity.class, null,
									null, extra_orderid, mode);
						}
					}
					// The loading dialog closes after either handoff, including the case where
					// dealAlipayResult already dismissed it.
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}
	}

	/**
	 * Writes the balance into the result dialog created by createDialog and hides the tel-pay
	 * panel whether or not the request succeeded.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: " + getUserInfoURL);
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					jobj = jobj.getJSONObject("ptinfo");
					String b = jobj.getString("balance");
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_pay_grape_lest_l.setVisibility(View.VISIBLE);
					// "0" and empty balances are shown as 0 without parsing, avoiding a
					// NumberFormatException on an empty string.
					if ("0".equals(b) || b == null || "".equals(b)) {
						pt_pay_grape_lest_val.setText("0");
						pt_pay_grape_rmb_val.setText("(0.00元)");
					} else {
						// The raw balance is divided by 10 for the count and by 100 for yuan; for
						// example "1250" shows 125 and "(12.5元)".
						balance = Float.parseFloat(b);
						pt_pay_grape_lest_val.setText(""
								+ (int) (balance / 10f));
						pt_pay_grape_rmb_val.setText("(" + balance / 100f
								+ "元)");
					}
				} catch (JSONException e) {
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			} else {
				ToolUtil.toastShow(ERROR_MSG, context);
				pt_tel_pay_dialog_l.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Assigned in onCreate.
	 */
	public Handler handler;

}
