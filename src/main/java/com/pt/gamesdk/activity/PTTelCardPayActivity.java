/*
 * Runs the prepaid phone-card payment screen: it reads the order and the per-carrier settings from
 * the launching intent and from shared preferences, lets the user pick a carrier tab and a face
 * value, then checks the card number and password before submitting them. TelCardPayTask sends the
 * payment request, and an accepted order starts sendMsgTimer, whose thread posts one tick per
 * second to pHandler. The handler starts a checkOrderStatus thread at second 0 and at each
 * power-of-two second up to loadTime, and that thread posts its verdict back to the handler as
 * message 1 or 2. The timer thread and the handler share waitTime: the handler raises it to 1000
 * or more so the timer's next check stops the loop, and the outcome then triggers a balance lookup
 * shown in the waiting dialog.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.PayServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PTTelCardPayActivity extends Activity {
	private static final String TAG = "PTTelCardPayActivity";
	private Context context = this;
	private Intent intent;
	private PTGameSDK pt_game_sdk;

	private String user_id;
	private String user_name;
	private String pay_id;
	private String pay_amount;
	private String goodprices;
	/**
	 * These three carrier type strings are the keys changePayMethod compares its type argument
	 * against to decide which tab, id and face-value table become active; onCreate replaces the
	 * defaults with intent extras.
	 */
	private String mobile_pay_type = "";
	private String unicom_pay_type = "";
	private String chinanet_pay_type = "";
	private String pay_type;
	private String pt_telcard_pay_url;
	/**
	 * A value of "1" marks the carrier as open: checkPaySale only shows tabs with "1", and a tap
	 * on a tab whose flag is anything else only raises a toast.
	 */
	private String chinanet_pay_sale;
	private String unicom_pay_sale;
	private String mobile_pay_sale;

	private String mobile_pay_id = "";
	private String unicom_pay_id = "";
	private String chinanet_pay_id = "";
	private String input_card_number;
	private String input_card_password;
	/**
	 * Routes the screen: "0" and "1" build the request through PayServer and other values use
	 * getTelCardPayURL; when leaving, "0" reports activity results 1001 or 1002, while "1" and "2"
	 * exit through SysApplication with different callbacks.
	 */
	private String comefrom;
	private SharedPreferences sharedPreferences;
	private TelCardPayTask telCardPayTask;

	private TextView pt_pay_telcard_value; // 支付金额
	private TextView pt_telcard_other_way_txt; // 其他支付方式
	private TextView pt_pay_card_amount_confirm_txt; // 轮询框界面支付金额
	private TextView pt_pay_method_txt;

	private LinearLayout pt_pay_telcard_have_value_l; // 有值楼层
	private LinearLayout pt_pay_telcard_no_value_l; // 无值楼层
	private LinearLayout pt_pay_telcard_need_l; // 手机卡支付整体楼层

	private TextView pt_pay_telcard_no_value; // 充值卡面值
	private TextView pt_pay_telcard_phone_txt;

	private EditText pt_pay_telcard_no_edit;
	private EditText pt_pay_telcard_password_edit;

	private Button pt_pay_card_ok_btn; // 支付
	private Button pt_pay_return_to_game_btn; // 返回游戏
	private Button pt_pay_card_return_game_btn;
	private Button pt_pay_main_back_btn; // 返回主界面
	private Spinner pt_pay_money_spinner_val;

	// --------------------充值等待框layout-----------------
	private TextView pt_pay_grape_rmb_val;
	private TextView pt_grape_need_pay_val;
	private TextView pt_grape_need_pay_rmb_val;

	private LinearLayout pt_tel_pay_dialog_l;
	private LinearLayout pt_grape_pay_order_l;
	private LinearLayout pt_pay_grape_lest_l;
	private LinearLayout pt_pay_grape_need_pay_l;
	private TextView pt_grape_pay_order_val;

	private TextView pt_grape_pay_result_text;
	private TextView pt_pay_grape_lest_val;
	private Button pt_tel_pay_finish;
	private Button pt_tel_pay_continue;

	/**
	 * Filled from a string resource in onCreate and shown whenever a response is missing or cannot
	 * be parsed.
	 */
	private static String ERROR_MSG;

	/**
	 * Points at one of the three carrier tables below and is null until changePayMethod selects a
	 * carrier; row 0 feeds the spinner labels and row 1 holds the amount at the same position.
	 */
	String[][] input_amount_type_array = null; // 输入面值

	/**
	 * Position 0 in each table is a prompt paired with "00"; the pay button rejects that position,
	 * so only real face values are submitted.
	 */
	String[][] input_mobile_type_array = { { "请选择充值面值", "10元", "20元", "30元", "50元", "100元", "300元", "500元" },
			{ "00", "10", "20", "30", "50", "100", "300", "500" } };
	String[][] input_unicom_type_array = { { "请选择充值面值", "20元", "30元", "50元", "100元", "200元", "300元", "500元" },
			{ "00", "20", "30", "50", "100", "200", "300", "500" } };
	String[][] input_chinanet_type_array = { { "请选择充值面值", "10元", "20元", "30元", "50元", "100元", "200元", "300元", "500元" },
			{ "00", "10", "20", "30", "50", "100", "200", "300", "500" } };

	private TextView pt_pay_tel_mobile;
	private TextView pt_pay_tel_unicom;
	private TextView pt_pay_tel_chinanet;

	private View pt_pay_tel_mobile_line;
	private View pt_pay_tel_unicom_line;
	private View pt_pay_tel_chinanet_line;

	private String order_id;
	private String checkOrderStatusURL;
	private Thread thread;
	/**
	 * The timer sends ticks 0 to 64, and 64 is the last power of two at which a status query
	 * fires, so polling ends after roughly a minute.
	 */
	private int loadTime = 64;
	/**
	 * Counts the seconds the timer has waited; any value of at least loadTime stops the timer, and
	 * the handler assigns 1000, 2000, 3000 or 4000 to mark which outcome ended it.
	 */
	private int waitTime = 0;
	private Dialog dialog;

	/**
	 * Raw balance from the user-info response; it is displayed divided by 10 as a count and
	 * divided by 100 as yuan, so 1500 shows "150" and "(15.0元)".
	 */
	private float balance = 0;
	private String getUserInfoURL;
	private GetUserInfoTask getUserInfoTask;
	private String sign;
	private String paidu;
	/**
	 * Keeps the amount the game requested, because pay_amount is overwritten by the spinner; after
	 * a success the two are compared to find any shortfall.
	 */
	private String pay_come_amount;
	/**
	 * Set to "success", "fail" or "timeout" before getBalance runs; GetUserInfoTask only checks
	 * for a shortfall when it is "success".
	 */
	private String queryType;
	/**
	 * Set from the "ptb" field of every status response that parses.
	 */
	private String payPtb;
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and every view
	 * update from the worker threads goes through it. Message 202 routes the user away, 1 is a
	 * confirmed payment, 2 is a failure or a pending or error reply, and 8 is a timer tick.
	 */
	public Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 202:
				resultForPay();
				break;
			case 1: {
				// 1000 is far above loadTime, so the timer loop breaks on its next check and later
				// ticks stop.
				waitTime = 1000;
				String mess = (String) msg.obj;
				LogUtil.i(TAG, "成功显示结果：" + mess);
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				String info = context.getResources().getString(
						Helper.getResStr(context, "pt_grape_pay_success_text"));
				pt_grape_pay_result_text.setText(info);
				queryType = "success";
				getBalance();
			}
				break;
			case 2: {
				LogUtil.i(TAG, "当前秒数：" + waitTime);
				String mesf = (String) msg.obj;
				LogUtil.i(TAG, "失败显示结果：" + mesf);
				// "0" is what checkOrderStatus sends for a definite failure, so it is shown at
				// once regardless of how long polling has run.
				if ("0".equals(mesf)) {
					waitTime = 2000;
					mesf = "支付失败!请重新尝试";
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					pt_grape_pay_result_text.setText(mesf);
					queryType = "fail";
					getBalance();
				} else {
					// Pending ("-9") and error replies are ignored while polling continues and are
					// only shown once waitTime has reached loadTime. Trace: after tick 63 the
					// timer has raised waitTime to 64, tick 64 triggers the last query, and a "-9"
					// reply then shows the still-processing text.
					if (waitTime >= loadTime && "-9".equals(mesf)) {
						waitTime = 3000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						mesf = "订单提交成功!系统正在查询，请稍后";
						pt_grape_pay_result_text.setText(mesf);
						queryType = "timeout";
						getBalance();
					} else if (waitTime >= loadTime && !"-9".equals(mesf)
							&& !"0".equals(mesf)) {
						waitTime = 4000;
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(mesf);
						queryType = "timeout";
						getBalance();
					}
				}
			}
				break;

			case 8:
				int time = (Integer) msg.obj;
				if (time < loadTime) {
					pt_grape_pay_order_l.setVisibility(View.VISIBLE);
					pt_grape_pay_order_val.setText(order_id);
				}
				// 在第0秒及2的幂次秒时查询订单状态
				if (time == 0) {
					LogUtil.i(TAG, "触发查询事件：" + time);
					checkOrderStatus();
				} else if (time > 1 && time <= loadTime && ((time - 1) & time) == 0) {
					LogUtil.i(TAG, "触发查询事件：" + time);
					checkOrderStatus();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_pay_telcard_view"));
		// Registers with SysApplication so that the later exit calls in the return buttons and in
		// resultForPay also cover this screen.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));
		intent = getIntent();
		comefrom = intent.getStringExtra("comefrom");
		paidu = intent.getStringExtra("paidu");
		// Stored session signature; it is sent as the sign parameter by getTelCardPayURL.
		sign = sharedPreferences.getString("sign", null);
		pay_id = intent.getStringExtra("pay_id");
		user_id = intent.getStringExtra("user_id");

		user_name = sharedPreferences.getString("name", "");
		pay_amount = intent.getStringExtra("pay_amount");
		// 存储游戏客户订单信息
		pay_come_amount = pay_amount;
		goodprices = intent.getStringExtra("goodprices");
		mobile_pay_type = intent.getStringExtra("mobile_pay_type");
		chinanet_pay_type = intent.getStringExtra("chinanet_pay_type");
		unicom_pay_type = intent.getStringExtra("unicom_pay_type");
		mobile_pay_sale = intent.getStringExtra("mobile_pay_sale");
		unicom_pay_sale = intent.getStringExtra("unicom_pay_sale");
		chinanet_pay_sale = intent.getStringExtra("chinanet_pay_sale");
		mobile_pay_id = intent.getStringExtra("mobile_pay_id");
		unicom_pay_id = intent.getStringExtra("unicom_pay_id");
		chinanet_pay_id = intent.getStringExtra("chinanet_pay_id");
		pt_pay_telcard_value = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_telcard_value"));
		pt_telcard_other_way_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_telcard_other_way_txt"));
		pt_pay_card_amount_confirm_txt = (TextView) findViewById(Helper
				.getResId(context, "pt_pay_card_amount_confirm_txt"));
		pt_pay_method_txt = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_method_txt"));
		pt_pay_telcard_no_value = (TextView) findViewById(Helper.getResId(
				context, "pt_pay_telcard_no_value"));
		pt_pay_telcard_no_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_pay_telcard_no_edit"));
		pt_pay_telcard_password_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_pay_telcard_password_edit"));
		pt_pay_telcard_phone_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_pay_telcard_phone_txt"));
		pt_pay_card_ok_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_card_ok_btn"));
		pt_pay_return_to_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_pay_return_to_game_btn"));
		pt_pay_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_main_back_btn"));
		pt_pay_money_spinner_val = (Spinner) findViewById(Helper.getResId(
				context, "pt_pay_money_spinner_val"));
		pt_pay_card_return_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_pay_card_return_game_btn"));

		pt_pay_telcard_have_value_l = (LinearLayout) findViewById(Helper
				.getResId(context, "pt_pay_telcard_have_value_l"));
		pt_pay_telcard_no_value_l = (LinearLayout) findViewById(Helper
				.getResId(context, "pt_pay_telcard_no_value_l"));
		pt_pay_telcard_need_l = (LinearLayout) findViewById(Helper.getResId(
				context, "pt_pay_telcard_need_l"));

		pt_pay_tel_mobile = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_tel_mobile"));
		pt_pay_tel_unicom = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_tel_unicom"));
		pt_pay_tel_chinanet = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_tel_chinanet"));
		pt_pay_tel_mobile_line = findViewById(Helper.getResId(context,
				"pt_pay_tel_mobile_line"));
		pt_pay_tel_unicom_line = findViewById(Helper.getResId(context,
				"pt_pay_tel_unicom_line"));
		pt_pay_tel_chinanet_line = findViewById(Helper.getResId(context,
				"pt_pay_tel_chinanet_line"));
		// 设置手机卡支付界面充值卡面值
		pt_pay_telcard_value.setText(pay_amount + "元");
		pt_pay_card_amount_confirm_txt.setText(pay_amount + "元");

		// Chooses the starting carrier and fills the face-value spinner; the spinner has no
		// adapter before this call.
		checkPaySale();
		pt_pay_telcard_phone_txt.setText(sharedPreferences.getString(
				"service_phone", ""));
		// 返回游戏按钮
		pt_pay_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Both return buttons behave the same way: they report SDK_PAY_CLOSE to the game's
				// pay listener, return to the game and call SysApplication exit.
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE, "用户进入游戏");
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});
		// 返回按钮
		pt_pay_card_return_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE, "用户进入游戏");
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});
		// 联系客服点击监听
		pt_pay_telcard_phone_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number = sharedPreferences
						.getString("service_phone", "");
				ToolUtil.callPhone(PTTelCardPayActivity.this, number);
			}
		});

		// 充值面值选择监听
		pt_pay_money_spinner_val
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Reads the selected position into row 1 of the active table, so
						// pay_amount follows the spinner. For example, on the unicom table
						// position 4 gives "100" and the confirm text "100.00元"; position 0 puts
						// the original amount label back.
						int pos = pt_pay_money_spinner_val
								.getSelectedItemPosition();
						pay_amount = input_amount_type_array[1][pos];
						if (pos == 0)
							pt_pay_card_amount_confirm_txt
									.setText(pt_pay_telcard_value.getText());
						else
							pt_pay_card_amount_confirm_txt
									.setText(pay_amount + ".00元");
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// 返回按钮
		pt_pay_main_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Only a screen opened with comefrom "0" reports result 1002 to its caller; the
				// others just close.
				if ("0".equals(comefrom))
					setResult(1002);
				finish();
			}
		});

		// 其他支付方式按钮
		pt_telcard_other_way_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent();
				intent.setClass(context, PTPayMainActivity.class);
				context.startActivity(intent);
				finish();
			}
		});
		// 充值方式点击监听
		pt_pay_tel_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Passing "1" means a tap on a carrier whose sale flag is not "1" raises a toast
				// instead of switching tabs.
				changePayMethod(mobile_pay_type, mobile_pay_sale, "1");
			}
		});
		pt_pay_tel_unicom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				changePayMethod(unicom_pay_type, unicom_pay_sale, "1");
			}
		});
		pt_pay_tel_chinanet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				changePayMethod(chinanet_pay_type, chinanet_pay_sale, "1");
			}
		});
		// 支付
		pt_pay_card_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				input_card_number = pt_pay_telcard_no_edit.getText().toString();
				input_card_password = pt_pay_telcard_password_edit.getText()
						.toString();
				int pos = pt_pay_money_spinner_val.getSelectedItemPosition();
				// The checks run in order and stop at the first failure with a toast: a real face
				// value, both fields filled, the card number format, the password format, then the
				// network.
				if (pos == 0) {
					ToolUtil.toastShow("请选择充值面值!", context);
				} else if (input_card_number.equals("")
						|| input_card_password.equals("")) {
					ToolUtil.toastShow("输入的卡号和密码不能为空!", context);
				} else if (!InputCheckValid.checkValid(input_card_number, PTSDKCode.CHECK_CARD_NUMBER)) {
					ToolUtil.toastShow("输入的充值卡序列号格式错误!", context);
				} else if (!InputCheckValid.checkValid(input_card_password, PTSDKCode.CHECK_CARD_PASSWORD)) {
					ToolUtil.toastShow("输入的充值卡密码格式错误!", context);
				} else if (!ToolUtil.isConnect(context)) {
					String conn = context.getResources().getString(
							Helper.getResStr(context, "pt_net_notconn_text"));
					ToolUtil.toastShow(conn, context);
				} else {
					// Callers other than "0" and "1" get the direct query-string URL; "0" and "1"
					// pass the card data, paidu and the order fields through PayServer.
					if (!"1".equals(comefrom) && !"0".equals(comefrom)) {
						pt_telcard_pay_url = getTelCardPayURL();
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("cardno", input_card_number);
						map.put("cardpwd", input_card_password);
						map.put("paidu", paidu);
						map.put("pay_id", pay_id);
						map.put("user_id", user_id);
						map.put("pay_type", pay_type);
						map.put("pay_amount", pay_amount);
						PayServer payserver = new PayServer(context,
								sharedPreferences, map);
						pt_telcard_pay_url = payserver.getPtPayUrl();
					}
					// A new task is built for each submission, because an AsyncTask instance can
					// only be executed once.
					telCardPayTask = new TelCardPayTask();
					telCardPayTask.execute("");
				}
			}
		});
	}

	/**
	 * Enabled carriers are checked in the order chinanet, unicom, mobile, and each one found is
	 * selected in turn, so the last one wins: mobile if it is enabled, otherwise unicom, otherwise
	 * chinanet. If no flag is "1", no carrier is selected and the face-value table stays null.
	 */
	private void checkPaySale() {
		if ("1".equals(chinanet_pay_sale)) {
			pt_pay_tel_chinanet.setVisibility(View.VISIBLE);
			changePayMethod(chinanet_pay_type, chinanet_pay_sale, "0");
		}
		if ("1".equals(unicom_pay_sale)) {
			pt_pay_tel_unicom.setVisibility(View.VISIBLE);
			changePayMethod(unicom_pay_type, unicom_pay_sale, "0");
		}
		if ("1".equals(mobile_pay_sale)) {
			pt_pay_tel_mobile.setVisibility(View.VISIBLE);
			changePayMethod(mobile_pay_type, mobile_pay_sale, "0");
		}

	}

	/**
	 * Clears the highlight on all three tabs and then matches type against each carrier's type.
	 * The matches are separate ifs, so a later carrier overrides an earlier one with the same type
	 * string. The winner sets the face-value table, pay_id and pay_type, is highlighted, and gets
	 * a fresh spinner adapter built from row 0 of its table.
	 */
	private void changePayMethod(String type, String state, String ec) {
		// ec:0不弹框，1弹框
		if ("1".equals(ec) && !"1".equals(state)) {
			String msg = context.getResources().getString(
					Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			pt_pay_tel_mobile_line.setVisibility(View.INVISIBLE);
			pt_pay_tel_unicom_line.setVisibility(View.INVISIBLE);
			pt_pay_tel_chinanet_line.setVisibility(View.INVISIBLE);

			pt_pay_tel_mobile.setTextAppearance(context,
					Helper.getResStyle(context, "pt_text_black_size"));
			pt_pay_tel_unicom.setTextAppearance(context,
					Helper.getResStyle(context, "pt_text_black_size"));
			pt_pay_tel_chinanet.setTextAppearance(context,
					Helper.getResStyle(context, "pt_text_black_size"));
			View line = null;
			TextView text = null;
			if (mobile_pay_type.equals(type)) {
				input_amount_type_array = input_mobile_type_array;
				line = pt_pay_tel_mobile_line;
				text = pt_pay_tel_mobile;
				pay_id = mobile_pay_id;
				pay_type = mobile_pay_type;
			}
			if (unicom_pay_type.equals(type)) {
				input_amount_type_array = input_unicom_type_array;
				line = pt_pay_tel_unicom_line;
				text = pt_pay_tel_unicom;
				pay_id = unicom_pay_id;
				pay_type = unicom_pay_type;
			}
			if (chinanet_pay_type.equals(type)) {
				input_amount_type_array = input_chinanet_type_array;
				line = pt_pay_tel_chinanet_line;
				text = pt_pay_tel_chinanet;
				pay_id = chinanet_pay_id;
				pay_type = chinanet_pay_type;
			}
			line.setVisibility(View.VISIBLE);
			line.setBackgroundDrawable(getResources().getDrawable(
					Helper.getResDraw(context, "pt_yellow_line")));
			text.setTextAppearance(context,
					Helper.getResStyle(context, "pt_pay_grey_button"));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					Helper.getLayoutId(context, "pt_spinner_item"),
					input_amount_type_array[0]);
			pt_pay_money_spinner_val.setAdapter(adapter);

		}
	}

	/**
	 * onPreExecute opens the waiting dialog on the UI thread, doInBackground fetches the pay URL,
	 * and onPostExecute reads the "pay" object; only a type of "1" with an order id starts
	 * polling.
	 */
	private class TelCardPayTask extends AsyncTask<String, Integer, String> {
		String response;
		String pay_mes_type;

		@Override
		protected void onPreExecute() {
			createDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// 请求地址含卡号和卡密，不写入日志
			LogUtil.i(TAG, "<--- TelCardPayURL_REQUEST");
			response = JsonTool.getContent(pt_telcard_pay_url);
			LogUtil.i(TAG, "---> TelCardPayURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				if (response != null) {
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("pay");
					pay_mes_type = jobj.getString("type");
					if ("1".equals(pay_mes_type)) {
						order_id = jobj.getString("orderid");
						// The status URL has to be built before the timer starts, because tick 0
						// calls checkOrderStatus right away.
						checkOrderStatusURL = getCheckOrderStatusURL();
						sendMsgTimer();
					} else {
						// Any type other than "1" hides the waiting layout and shows a submission
						// failure without polling.
						pt_tel_pay_dialog_l.setVisibility(View.GONE);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText("订单提交失败!请联系客服");
					}
				} else {
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					pt_grape_pay_result_text.setText("服务器繁忙，请稍后再操作");
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				pt_tel_pay_dialog_l.setVisibility(View.GONE);
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				pt_grape_pay_result_text.setText(ERROR_MSG);
			}

		}
	}

	/**
	 * Builds the payment request as a query string from the command base, the carrier choice, the
	 * card data and the game fields held in PTGameSDK; only user_name is URL-encoded, and every
	 * other value is appended as it stands.
	 */
	private String getTelCardPayURL() {
		// Read from preferences and sent as isptb; it is an empty string when the key is absent.
		String isptb = sharedPreferences.getString("isptb", "");
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");

		url.append(PTSDKCmd.USER_PAYPOST);
		url.append("&u=").append(user_id);
		url.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		url.append("&payid=").append(pay_id);
		url.append("&paytype=").append(pay_type);
		url.append("&money=").append(pay_amount);
		url.append("&goodprices=").append(goodprices);
		url.append("&cardno=").append(input_card_number);
		url.append("&cardpwd=").append(input_card_password);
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
	 * Needs order_id, which TelCardPayTask sets from the accepted response just before calling
	 * this.
	 */
	private String getCheckOrderStatusURL() {

		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");

		url.append(PTSDKCmd.CHECK_PAY);
		url.append("&orderid=").append(order_id);

		return url.toString();
	}

	/**
	 * Resets waitTime and then, each second, posts tick i and checks waitTime. The check comes
	 * after the post, so the tick that observes a stop value is still delivered; otherwise the
	 * thread increments waitTime and sleeps one second, for at most 65 ticks.
	 */
	private void sendMsgTimer() {
		waitTime = 0;
		thread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i <= loadTime; i++) {
					Message mes = Message.obtain();
					mes.what = 8;
					mes.obj = i;
					pHandler.sendMessage(mes);
					if (waitTime >= loadTime) {
						LogUtil.i(TAG, "有查询结果，停止,waitTime值:" + waitTime);
						thread.interrupt();
						break;
					} else {
						LogUtil.i(TAG, "未有结果，继续");
						waitTime++;
						try {
							sleep(1000);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Called once a payment outcome is known and shown, so the dialog can show the account balance
	 * that follows it.
	 */
	private void getBalance() {
		getUserInfoURL = getUserInfoURL();
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");
	}

	/**
	 * Gives the status thread a way to hand its verdict to pHandler, which then updates the dialog
	 * views.
	 */
	private void sendResultMsg(int result_cmd, String result_msg) {
		Message msg = Message.obtain();
		msg.what = result_cmd;
		msg.obj = result_msg;
		pHandler.sendMessage(msg);
	}

	/**
	 * Fetches the user info and fills the balance area of the dialog; in every branch it hides the
	 * waiting layout.
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// 请求地址含签名，不写入日志
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST");
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jo = new JSONObject(response)
							.getJSONObject("ptinfo");
					String b = jo.getString("balance");
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_pay_grape_lest_l.setVisibility(View.VISIBLE);
					// A balance of "0", null or empty is shown as zero without parsing.
					if (!"0".equals(b) && b != null && !"".equals(b)) {
						balance = Float.parseFloat(b);
						pt_pay_grape_lest_val.setText((int) (balance / 10)
								+ "");
						pt_pay_grape_rmb_val.setText("(" + (balance / 100f)
								+ "元)");
						if (queryType.equals("success")) {
							float real = Float.parseFloat(pay_amount);
							float come = Float.parseFloat(pay_come_amount);
							// After a success, a requested amount larger than the card's face
							// value means the card did not cover the order. For example, a request
							// of 50 paid with a 30 card gives lest 20, shown as "200" and
							// "(20.0元)", and the continue button appears.
							if (come > real) {
								// 余额不足，显示支付继续按钮并更改支付成功提示
								pt_tel_pay_continue.setVisibility(View.VISIBLE);
								pt_pay_grape_need_pay_l
										.setVisibility(View.VISIBLE);
								String ms = getString(Helper
										.getResStr(
												context,
												"pt_pay_grape_result_not_enough"));
								pt_grape_pay_result_text.setText(ms);
								float lest = come - real;
								pt_grape_need_pay_val.setText((int) (lest * 10)
										+ "");
								pt_grape_need_pay_rmb_val.setText("(" + lest
										+ "元)");

							}
						}
					} else {
						pt_pay_grape_lest_val.setText("0");
						pt_pay_grape_rmb_val.setText("(0.00元)");
					}
				} catch (JSONException ex) {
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
	 * Builds the user-info query from the uid, sign and serverID stored in preferences, with -1
	 * sent when serverID was never stored.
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
	 * Runs one query on its own thread and maps the "checkpay" type field: 0 posts (2, "0"), 1 to
	 * 4 post (1, msg), -9 posts (2, "-9"), any other number posts (2, a fixed error text), and a
	 * null or unparsable response posts (2, ERROR_MSG).
	 */
	private void checkOrderStatus() {
		Thread thread = new Thread() {
			String response;

			@Override
			public void run() {
				LogUtil.i(TAG, "<--- checkOrderStatusURL_REQUEST: "
						+ checkOrderStatusURL);
				response = JsonTool.getContent(checkOrderStatusURL);
				LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: " + response);
				LogUtil.i(TAG, "当前waitTime值：" + waitTime);
				if (response != null) {
					try {
						JSONObject jo = new JSONObject(response)
								.getJSONObject("checkpay");
						int result = Integer.parseInt(jo.getString("type"));
						String return_msg = jo.getString("msg");
						payPtb = jo.getString("ptb");
						if (result == 0) {
							LogUtil.i(TAG, "充值失败：" + return_msg);
							sendResultMsg(2, "0");
						} else if (result == 1 || result == 2 || result == 3
								|| result == 4) {
							LogUtil.i(TAG, "充值成功：" + return_msg);
							sendResultMsg(1, return_msg);
						} else if (result == -9) {
							LogUtil.i(TAG, "正在处理：" + return_msg);
							// 订单存在但未得到结果继续轮询，等待支付结果！
							sendResultMsg(2, "-9");
						} else {
							sendResultMsg(2, "查询数据异常，请稍后再试!");
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						sendResultMsg(2, ERROR_MSG);
					}
				} else {
					sendResultMsg(2, ERROR_MSG);
				}
			}
		};
		thread.start();
	}

	/**
	 * Builds the waiting dialog, which cannot be cancelled, and binds its views into the fields
	 * that the handler and both tasks write. The order id, balance, shortfall, result and continue
	 * views start hidden and are revealed by later steps; any exception here is only printed.
	 */
	private void createDialog() {
		try {
			dialog = new MyDialog(context);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_tel_pay_dialog"));

			pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper
					.getResId(context, "pt_grape_pay_order_l"));
			pt_tel_pay_dialog_l = (LinearLayout) dialog.findViewById(Helper
					.getResId(context, "pt_tel_pay_dialog_l"));
			pt_pay_grape_lest_l = (LinearLayout) dialog.findViewById(Helper
					.getResId(context, "pt_pay_grape_lest_l"));
			pt_pay_grape_need_pay_l = (LinearLayout) dialog
					.findViewById(Helper.getResId(context,
							"pt_pay_grape_need_pay_l"));

			pt_grape_pay_order_l.setVisibility(View.GONE);
			pt_pay_grape_lest_l.setVisibility(View.GONE);
			pt_pay_grape_need_pay_l.setVisibility(View.GONE);

			pt_pay_grape_rmb_val = (TextView) dialog.findViewById(Helper
					.getResId(context, "pt_pay_grape_rmb_val"));
			pt_grape_need_pay_val = (TextView) dialog.findViewById(Helper
					.getResId(context, "pt_grape_need_pay_val"));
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
					if (dialog != null)
						dialog.dismiss();
					// 4000 stops the timer loop if it is still polling, before message 202 routes
					// the user away.
					waitTime = 4000;
					pHandler.sendEmptyMessage(202);
				}
			});
			pt_tel_pay_continue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes only this screen, leaving the caller free to offer another way of
					// paying the remaining amount.
					if (dialog != null)
						dialog.dismiss();
					finish();
				}

			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each comefrom value leaves in its own way: "0" finishes with result 1001 to its caller, "1"
	 * exits to the user center, and "2" exits to the game reporting a cancelled trade; any other
	 * value does nothing.
	 */
	private void resultForPay() {
		if ("0".equals(comefrom)) {
			setResult(1001);
			finish();
		}
		if ("1".equals(comefrom)) {
			SysApplication.getInstance().exit();
			PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_USER, "返回用户中心");
			PTGameSDK.getInstance().returnGame("user");
		}
		if ("2".equals(comefrom)) {
			SysApplication.getInstance().exit();
			PTGameSDK.pay_callback_Listener.callback(PTSDKCode.SDK_PAY_CLOSE_TO_GAME, "用户取消交易");
			PTGameSDK.getInstance().returnGame("game");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 1002 for "0" callers before the default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && "0".equals(comefrom)) {
			setResult(1002);
		}
		return super.onKeyDown(keyCode, event);
	}
}
