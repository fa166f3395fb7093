/*
 * Runs a top-up screen that asks the server for an order for the chosen amount, hands it to the
 * UnionPay plugin, then polls the order status and shows the outcome with the account balance.
 * Pressing pay runs UpPayTask; when the plugin returns, onActivityResult starts a one-second tick
 * on the handler, which queries at ticks 0, 2, 4, 8, 16 and 32. checkOrderStatus turns each reply
 * into handler message 2 or 3, and those messages push waitTime past loadTime to stop the ticks,
 * set queryType and start GetUserInfoTask. The handler, the polling thread and both tasks share
 * the activity's fields, and the result dialog's views only exist after createDialog runs at tick
 * 0.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PTUPpayActivity extends Activity {
	private static final String TAG = "PTUPpayActivity";
	private Context context = this;
	/**
	 * Fallback text for empty or unparseable replies. It is static, so each onCreate reloads it
	 * from resources.
	 */
	private static String ERROR_MSG;
	private TextView pt_pay_bank_method;
	private Button pt_pay_main_back_btn;
	private Button pt_pay_return_to_game_btn;
	private Button pt_up_safe_pay_btn;
	private TextView pt_up_other_way_txt;
	private EditText pt_up_input_amount_edit;
	private TextView pt_pay_up_value;
	private Button pt_up_ten_money_btn;
	private Button pt_up_twenty_money_btn;
	private Button pt_up_thirty_money_btn;
	private Button pt_up_one_hundred_money_btn;
	private Button pt_up_two_hundred_money_btn;
	private Button pt_up_five_hundred_money_btn;
	private UpPayTask uppayTask;
	private GetUserInfoTask getUserInfoTask;
	private String uppayURL;
	private String checkOrderStatusURL;
	private String getUserInfoURL;
	private String sign;
	private PTGameSDK pt_game_sdk;
	private String pay_id;
	private String pay_type;
	private String user_id;
	private String user_name;
	/**
	 * Starts as the intent amount and is overwritten with the typed text on each pay press;
	 * getUpURL and the shortfall check read the latest value.
	 */
	private String pay_amount;
	private String order_id;
	private Intent intent;
	private Dialog dialog;
	private String comeType;
	private String goodprices;
	private TextView pt_pay_telcard_phone_txt;
	private SharedPreferences sharedPreferences;
	private Handler handler;
	private TextView pt_grape_need_pay_val;
	private TextView pt_grape_pay_order_val;
	private TextView pt_pay_grape_lest_val;
	private LinearLayout pt_grape_pay_order_l;
	private TextView pt_grape_pay_result_text;
	private Button pt_tel_pay_finish;
	private Button pt_tel_pay_continue;
	private TextView pt_grape_need_pay_rmb_val;
	private LinearLayout pt_tel_pay_dialog_l;
	private LinearLayout pt_pay_grape_lest_l;
	private LinearLayout pt_pay_grape_need_pay_l;
	private TextView pt_pay_grape_rmb_val;
	private float balance = 0;
	/**
	 * The amount the screen opened with. It stays fixed so GetUserInfoTask can compare it with the
	 * amount finally paid.
	 */
	private String pay_come_amount;
	/**
	 * Tick counter for the status poll, from 0 up to loadTime. A final result sets it to 1000,
	 * 2000, 3000 or 4000, all above loadTime, so message 4 stops rescheduling and message 1
	 * matches no query tick.
	 */
	private int waitTime = 0;
	/**
	 * Set to success, fail or timeout by the handler; only success makes GetUserInfoTask check for
	 * a shortfall.
	 */
	private String queryType;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static PTUPpayActivity PayAct = null;
	private String payPtb;
	/**
	 * Last tick of the poll and the point after which pending or unknown replies are shown. With
	 * 32, the queries fall on ticks 0, 2, 4, 8, 16 and 32.
	 */
	private int loadTime = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_pay_uppay_view"));
		// Registered with SysApplication, whose exit() the result dialog's finish button calls.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();
		// The sign and name read here go into the order request. The same store also supplies the
		// service phone, the isptb flag and the user-info query fields.
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));
		intent = getIntent();
		PayAct = this;
		sign = sharedPreferences.getString("sign", null);
		pay_id = intent.getStringExtra("pay_id");
		pay_type = intent.getStringExtra("pay_type");
		user_id = intent.getStringExtra("user_id");
		pay_amount = intent.getStringExtra("pay_amount");
		pay_come_amount = pay_amount;
		comeType = intent.getStringExtra("comeType");
		goodprices = intent.getStringExtra("goodprices");
		user_name = sharedPreferences.getString("name", "");
		pt_up_other_way_txt = (TextView) findViewById(Helper.getResId(context,
				"pt_up_other_way_txt"));
		pt_pay_bank_method = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_bank_method"));
		pt_pay_up_value = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_up_value"));
		pt_pay_telcard_phone_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_pay_telcard_phone_txt"));
		pt_up_input_amount_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_up_input_amount_edit"));
		pt_up_safe_pay_btn = (Button) findViewById(Helper.getResId(context,
				"pt_up_safe_pay_btn"));
		pt_pay_return_to_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_pay_return_to_game_btn"));
		pt_up_ten_money_btn = (Button) findViewById(Helper.getResId(context,
				"pt_up_ten_money_btn"));
		pt_up_twenty_money_btn = (Button) findViewById(Helper.getResId(context,
				"pt_up_twenty_money_btn"));
		pt_up_thirty_money_btn = (Button) findViewById(Helper.getResId(context,
				"pt_up_thirty_money_btn"));
		pt_up_one_hundred_money_btn = (Button) findViewById(Helper.getResId(
				context, "pt_up_one_hundred_money_btn"));
		pt_up_two_hundred_money_btn = (Button) findViewById(Helper.getResId(
				context, "pt_up_two_hundred_money_btn"));
		pt_up_five_hundred_money_btn = (Button) findViewById(Helper.getResId(
				context, "pt_up_five_hundred_money_btn"));

		pt_pay_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_main_back_btn"));
		pt_pay_telcard_phone_txt.setText(sharedPreferences.getString(
				"service_phone", ""));
		pt_up_input_amount_edit.setText(pay_amount);
		// Only this comeType relabels the method text and the pay button; every other value keeps
		// the layout's text.
		if ("informat".equals(comeType)) {
			pt_pay_bank_method.setText("信用卡");
			pt_up_safe_pay_btn.setText("信用卡支付");
		}

		pt_pay_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// 调用支付开发者回调
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE, "用户进入游戏");
				PTGameSDK.getInstance().returnGame("game");
				finish();
			}
		});

		pt_pay_telcard_phone_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String number = sharedPreferences
						.getString("service_phone", "");
				ToolUtil.callPhone(PTUPpayActivity.this, number);

			}
		});
		pt_up_other_way_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(context, PTPayMainActivity.class);
				context.startActivity(intent);
				finish();
			}
		});

		pt_up_ten_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("10");
				// setText fires the watcher below, which updates the label too. changeMoneyBtn
				// then greys every preset and highlights this one.
				changeMoneyBtn(pt_up_ten_money_btn, "10");
			}
		});

		pt_up_input_amount_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String val = pt_up_input_amount_edit.getText().toString();
				// The label follows the box only while the text passes the money check, so a
				// partial or invalid entry leaves the last valid amount shown.
				if (InputCheckValid.checkValid(val, PTSDKCode.CHECK_MONEY)) {
					pt_pay_up_value.setText(val + "元");
				}
			}
		});

		pt_up_twenty_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("20");
				changeMoneyBtn(pt_up_twenty_money_btn, "20");

			}
		});
		pt_up_thirty_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("30");
				changeMoneyBtn(pt_up_thirty_money_btn, "30");

			}
		});
		pt_up_one_hundred_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("100");
				changeMoneyBtn(pt_up_one_hundred_money_btn, "100");

			}
		});
		pt_up_two_hundred_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("200");
				changeMoneyBtn(pt_up_two_hundred_money_btn, "200");

			}
		});
		pt_up_five_hundred_money_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_up_input_amount_edit.setText("500");
				changeMoneyBtn(pt_up_five_hundred_money_btn, "500");

			}
		});
		pt_pay_main_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(context, PTPayMainActivity.class);
				context.startActivity(intent);
				finish();
			}
		});

		pt_up_safe_pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The typed text becomes the paid amount, so a manual edit counts; pay_come_amount
				// still holds the original.
				pay_amount = pt_up_input_amount_edit.getText().toString();
				LogUtil.i(TAG, "真正支付的金额:" + pay_amount);
				if (pay_amount.equals("")) {

					ToolUtil.toastShow("输入金额不能为空!", context);
				} else if (InputCheckValid.checkValid(pay_amount, PTSDKCode.CHECK_MONEY)
						&& !"0".equals(pay_amount)) {

					// Only a non-empty amount that passes the money check and is not the literal
					// "0" gets this far.
					if (ToolUtil.isConnect(context)) {
						// The URL is built on the UI thread, so doInBackground reads a finished
						// string.
						uppayURL = getUpURL();
						uppayTask = new UpPayTask();
						uppayTask.execute("");
					} else {
						String netInfo = context.getResources().getString(
								Helper.getResStr(context, "pt_net_notconn_text"));
						ToolUtil.toastShow(netInfo, context);
					}
				} else {

					ToolUtil.toastShow("输入金额格式错误!", context);
				}

			}
		});
		// Set directly, because the watcher was added after the box was pre-filled.
		pt_pay_up_value.setText(pay_amount + "元");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				
				switch (msg.what) {
				// 倒计时时间
				case 1:
					// Message 1 carries the tick number posted by message 4.
					int time = (Integer) msg.obj;
					// Tick 0 is always the first tick after sendMsgTimer. It closes the loading
					// dialog that UpPayTask left open, builds the result dialog that later
					// messages and GetUserInfoTask write to, and makes the first query.
					if (time == 0) {
						// 关闭dialog
						dialog.dismiss();
						// 创建弹框
						createDialog();
						// 显示订单号码
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						LogUtil.i(TAG, "触发查询事件：" + time);
						checkOrderStatus();

					} else if (time > 1 && time <= loadTime
							&& ((time - 1) & time) == 0) {
						// 秒数为2的幂时再查询一次
						LogUtil.i(TAG, "触发查询事件：" + time);
						// The bit test is zero only for powers of two, so ticks 2, 4, 8, 16 and 32
						// query again and queries thin out as the wait grows. Example: 12 & 11 =
						// 8, which is not zero, so tick 12 is skipped.
						checkOrderStatus();
					}
					break;
				// 充值成功
				case 2:
					// 1000 is above loadTime, which ends the tick chain. The first success reply
					// acts at once, whatever the tick.
					waitTime = 1000;
					String mess = (String) msg.obj;
					LogUtil.i(TAG, "成功显示结果：" + mess);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					String info = context.getResources().getString(
							Helper.getResStr(context,
									"pt_grape_pay_success_text"));
					// The label uses resource text; the server msg in mess is only logged.
					pt_grape_pay_result_text.setText(info);
					queryType = "success";
					getBalance();
					break;
				// 充值失败
				case 3:
					LogUtil.i(TAG, "当前秒数：" + waitTime);
					String mesf = (String) msg.obj;
					LogUtil.i(TAG, "失败显示结果：" + mesf);
					// 0:支付失败,-9:正在处理(到时显示查询中),否则到时显示错误
					if ("0".equals(mesf)) {
						// A type 0 reply ends polling at once with a failure label.
						waitTime = 2000;
						mesf = "支付失败!请重新尝试";
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(mesf);
						queryType = "fail";
						getBalance();
					} else if (waitTime >= loadTime && "-9".equals(mesf)) {
						// A pending -9 reply is ignored until waitTime has reached loadTime, in
						// practice for the reply to the tick 32 query. It is then shown as still
						// being checked.
						waitTime = 3000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						mesf = "订单提交成功!系统正在查询，请稍后";
						pt_grape_pay_result_text.setText(mesf);
						queryType = "timeout";
						getBalance();
					} else if (waitTime >= loadTime && !"-9".equals(mesf)
							&& !"0".equals(mesf)) {
						// The unknown-type text and ERROR_MSG are also held back until the last
						// tick, so a network or parse error on an earlier tick does not end the
						// poll.
						waitTime = 4000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(mesf);
						queryType = "timeout";
						getBalance();
					}
					break;
					// 定时发送消息处理
				case 4:
					
					// Each tick first posts its count as message 1, then schedules the next tick
					// only while waitTime is below loadTime. A waitTime raised by a result
					// therefore stops the chain after one message 1 that matches no branch.
					Message mess2 = Message.obtain();
					mess2.what = 1;
					mess2.obj = waitTime;
					handler.sendMessage(mess2);
					if (waitTime < loadTime) {
						waitTime++;
						// 发送一个1s后的处理
						Message m = handler.obtainMessage(4);
						handler.sendMessageDelayed(m, 1000);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	// 发送消息
	private void sendMsgTimer() {
		// Resets the counter so each poll starts at tick 0; the first tick fires one second later.
		waitTime = 0;
		// 第一次发送消息
		Message m = handler.obtainMessage(4);
		handler.sendMessageDelayed(m, 1000);
	}

	/**
	 * Needs order_id from the UpPayTask reply; the query carries only the order id, with no sign.
	 */
	private String getCheckOrderStatusURL() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.CHECK_PAY);
		url.append("&orderid=").append(order_id);
		return url.toString();
	}

	/**
	 * Runs each query on its own thread and reports back only through handler messages. Type 0
	 * becomes message 3 with "0", types 1 to 4 become message 2 with the server msg, -9 becomes
	 * message 3 with "-9", and any other type becomes message 3 with a fixed text. A null reply or
	 * a JSON error becomes message 3 with ERROR_MSG.
	 */
	private void checkOrderStatus() {
		Thread thread = new Thread() {
			String response;

			@Override
			public void run() {
				LogUtil.i(TAG, "<--- checkOrderStatusURL_REQUEST: "
						+ checkOrderStatusURL);
				response = JsonTool.getContent(checkOrderStatusURL);
				LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: "
						+ response);
				LogUtil.i(TAG, "当前waitTime值：" + waitTime);
				int result;
				String return_msg;
                Message msg = Message.obtain();
				if (response != null) {
					try {
						JSONObject jo = new JSONObject(response)
								.getJSONObject("checkpay");
						result = Integer.parseInt(jo.getString("type"));
						return_msg = jo.getString("msg");
						// ptb is read before the type is acted on, so a reply without this key
						// takes the JSON error path even when its type means success.
						payPtb=jo.getString("ptb");
						if (result == 0) {
							LogUtil.i(TAG, "充值失败：" + return_msg);
							msg.what = 3;
							msg.obj = "0";
							handler.sendMessage(msg);
						} else if (result == 1 || result == 2 || result == 3
								|| result == 4) {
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
	 * Only the user name goes through the URL encoder; every other value, including the SDK
	 * fields, is appended as is. cardno and cardpwd are fixed at -1 here, and isptb is empty if it
	 * was never stored.
	 */
	private String getUpURL() {
		String isptb = sharedPreferences.getString("isptb", "");
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.USER_PAYPOST);
		url.append("&u=").append(user_id);
		url.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		url.append("&payid=").append(pay_id);
		url.append("&paytype=").append(pay_type);
		url.append("&money=").append(pay_amount);
		url.append("&goodprices=").append(goodprices);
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
	 * Fetches the order for the entered amount off the UI thread while a loading dialog is shown.
	 */
	private class UpPayTask extends AsyncTask<String, Integer, String> {
		
		String response;
		String pay_mes_type;

		@Override
		protected String doInBackground(String... params) {
			// sign 不写入日志
			LogUtil.i(TAG, "<--- upURL_REQUEST: "
					+ uppayURL.replaceAll("sign=[^&]*", "sign=***"));
			response = JsonTool.getContent(uppayURL);
			LogUtil.i(TAG, "---> upURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			// Kept in the shared dialog field. It stays open through the plugin unless this reply
			// fails, and tick 0 closes it.
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// 设置透明度为0.9
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// Content is set after show(), because an AlertDialog installs its own layout when
			// first shown and would replace an earlier one.
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("pay");
					pay_mes_type = jobj.getString("type");
					// Type 0 is a server refusal; its msg is shown as is.
					if (pay_mes_type.equals("0")) {
						if (dialog != null) {
							dialog.dismiss();
						}
						ToolUtil.toastShow(jobj.getString("msg"),
								PTUPpayActivity.this);
					} else if (pay_mes_type.equals("1")) {
						// order_id is kept for the status query, and extra_orderid is passed to
						// the plugin. The loading dialog is left open until the poll starts.
						String extra_orderid = jobj.getString("extra_orderid");
						// 通过银联工具类启动支付插件
						order_id = jobj.getString("orderid");
						UPPayAssistEx.startPayByJAR(PTUPpayActivity.this,
								PayActivity.class, null, null,
								extra_orderid, "01");
					} else {
						LogUtil.i(TAG, "返回类型不能识别");
						ToolUtil.toastShow(ERROR_MSG, PTUPpayActivity.this);
						// Any type other than 0 or 1 is treated like a failed request.
						dialog.dismiss();
					}
				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, PTUPpayActivity.this);
				}
			} else {
				dialog.dismiss();
				ToolUtil.toastShow(ERROR_MSG, PTUPpayActivity.this);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pending polling ticks end with the screen.
		handler.removeCallbacksAndMessages(null);
		// Clears the static handle so it does not point at a finished activity.
		PayAct = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Request and result codes are not checked, so any return through onActivityResult starts
		// a poll of the stored order id.
		checkOrderStatusURL = getCheckOrderStatusURL();
		sendMsgTimer();

	}

	/**
	 * Greys all six presets, then marks only the given one and writes its value to the label.
	 */
	private void changeMoneyBtn(Button btn, String value) {
		changeBtnBg(pt_up_ten_money_btn);
		changeBtnBg(pt_up_twenty_money_btn);
		changeBtnBg(pt_up_thirty_money_btn);
		changeBtnBg(pt_up_one_hundred_money_btn);
		changeBtnBg(pt_up_two_hundred_money_btn);
		changeBtnBg(pt_up_five_hundred_money_btn);
		btn.setTextAppearance(context,
				Helper.getResStyle(context, "pt_pay_yellow_button"));
		btn.setBackgroundDrawable(getResources().getDrawable(
				Helper.getResDraw(context, "pt_yellow_btn_bg")));
		pt_pay_up_value.setText(value + "元");
	}

	private void changeBtnBg(Button btn) {
		btn.setTextAppearance(context,
				Helper.getResStyle(context, "pt_pay_grey_button"));
		btn.setBackgroundDrawable(getResources().getDrawable(
				Helper.getResDraw(context, "pt_yellow_btn")));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the pay-method screen and finishes this one; the key event is still passed on
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键回到支付方式选择页
			Intent intent = new Intent();
			intent.setClass(context, PTPayMainActivity.class);
			context.startActivity(intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	private void getBalance() {

		// Called once per final result. The URL is built first so doInBackground reads a finished
		// string.
		getUserInfoURL = getUserInfoURL();

		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");

	}

	/**
	 * Loads the balance and fills the result dialog built at tick 0; it relies on those dialog
	 * views already being bound.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			// sign 不写入日志
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: "
					+ getUserInfoURL.replaceAll("sign=[^&]*", "sign=***"));
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String response) {
			String b;
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					b = jobj.getJSONObject("ptinfo").getString("balance");
					// Any parsed reply hides pt_tel_pay_dialog_l and shows the balance row, even
					// when the balance is zero.
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_pay_grape_lest_l.setVisibility(View.VISIBLE);
					// A zero or empty balance shows fixed zeros and skips the shortfall check,
					// even after a success.
					if ("0".equals(b) || b == null || "".equals(b)) {
						pt_pay_grape_lest_val.setText("0");
						pt_pay_grape_rmb_val.setText("(0.00元)");
					} else {
						balance = Float.parseFloat(b);
						
						// The balance is shown two ways: divided by 10 and cut to an int, and
						// divided by 100 as yuan. Example: 2500 shows 250 and (25.0元).
						pt_pay_grape_lest_val.setText(((int) (balance / 10)) + "");
						pt_pay_grape_rmb_val.setText("(" + (balance / 100)
								+ "元)");
						LogUtil.i(TAG, "支付状态:" + queryType);
						if ("success".equals(queryType)) {
							// If the amount the screen opened with is more than the amount
							// entered, the dialog offers to continue and shows the gap. Example:
							// opened with 50 and paid 30 gives lest 20.0, shown as 200 and
							// (20.0元).
							float real = Float.parseFloat(pay_amount);
							float come = Float.parseFloat(pay_come_amount);
							if (come > real) {
								LogUtil.i(TAG, "不够支付");
								pt_tel_pay_continue.setVisibility(View.VISIBLE);
								pt_pay_grape_need_pay_l
										.setVisibility(View.VISIBLE);
								String ms = getString(Helper.getResStr(context,
										"pt_pay_grape_result_not_enough"));
								pt_grape_pay_result_text.setText(ms);
								float lest = come - real;
								pt_grape_need_pay_val.setText(((int) (lest * 10))
										+ "");
								pt_grape_need_pay_rmb_val.setText("(" + lest
										+ "元)");
							}
						}
					}
				} catch (JSONException ex) {
					// On a parse failure the balance rows stay hidden and only a toast explains
					// it.
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
				}
			} else {
				ToolUtil.toastShow(ERROR_MSG, context);
				pt_tel_pay_dialog_l.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads uid and sign from preferences rather than the fields, and sends serverID as -1 when
	 * none was stored.
	 */
	private String getUserInfoURL() {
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

	/**
	 * Builds the result dialog that cannot be cancelled, and replaces the loading dialog in the
	 * shared dialog field. It binds the views that handler cases 2 and 3 and GetUserInfoTask
	 * update. The order, balance and shortfall rows, the result text and the continue button start
	 * hidden and appear as results arrive.
	 */
	private void createDialog() {
		dialog = new MyDialog(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 设置透明度为0.9
		lp.alpha = 0.9f;
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(Helper.getLayoutId(context, "pt_tel_pay_dialog"));

		pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper
				.getResId(context, "pt_grape_pay_order_l"));
		pt_tel_pay_dialog_l = (LinearLayout) dialog.findViewById(Helper
				.getResId(context, "pt_tel_pay_dialog_l"));
		pt_pay_grape_lest_l = (LinearLayout) dialog.findViewById(Helper
				.getResId(context, "pt_pay_grape_lest_l"));
		pt_pay_grape_need_pay_l = (LinearLayout) dialog.findViewById(Helper
				.getResId(context, "pt_pay_grape_need_pay_l"));

		pt_grape_pay_order_l.setVisibility(View.GONE);
		pt_pay_grape_lest_l.setVisibility(View.GONE);
		pt_pay_grape_need_pay_l.setVisibility(View.GONE);

		pt_pay_grape_rmb_val = (TextView) dialog.findViewById(Helper.getResId(
				context, "pt_pay_grape_rmb_val"));
		pt_grape_need_pay_val = (TextView) dialog.findViewById(Helper.getResId(
				context, "pt_grape_need_pay_val"));
		pt_grape_need_pay_rmb_val = (TextView) dialog.findViewById(Helper
				.getResId(context, "pt_grape_need_pay_rmb_val"));
		pt_grape_pay_order_val = (TextView) dialog.findViewById(Helper
				.getResId(context, "pt_grape_pay_order_val"));
		pt_grape_pay_result_text = (TextView) dialog.findViewById(Helper
				.getResId(context, "pt_grape_pay_result_text"));
		pt_pay_grape_lest_val = (TextView) dialog.findViewById(Helper
				.getResId(context, "pt_pay_grape_lest_val"));
		pt_tel_pay_finish = (Button) dialog.findViewById(Helper.getResId(
				context, "pt_tel_pay_finish"));
		pt_tel_pay_continue = (Button) dialog.findViewById(Helper.getResId(
				context, "pt_tel_pay_continue"));
		pt_grape_pay_result_text.setVisibility(View.GONE);
		pt_tel_pay_continue.setVisibility(View.GONE);
		pt_tel_pay_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Passes the shown result text with SDK_PAY_CLOSE_TO_GAME, returns to the game,
				// then calls SysApplication's exit().
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_GAME,
						pt_grape_pay_result_text.getText().toString());
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();

			}
		});
		pt_tel_pay_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Closes only this screen, leaving the user on the activity below it, if there is
				// one.
				finish();
			}
		});
		// With no cancel or outside touch, the finish and continue buttons are the only ways out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
