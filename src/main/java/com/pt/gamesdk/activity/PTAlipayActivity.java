/*
 * Shows an Alipay top-up screen. The amount arrives in the launching intent and can be changed
 * with the preset buttons or by typing, and it is checked before a pay request is built.
 * AliPayTask sends that request off the UI thread and hands the returned order id and signed
 * content to AlixPay together with pHandler, which later receives result codes on the main thread.
 * On a success or failure code the handler builds the result dialog with createDialog and then
 * starts GetUserInfoTask, which fills that dialog's balance rows, so the dialog must exist before
 * the balance query returns. One dialog field is shared by the loading dialog and the result
 * dialog.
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
import com.pt.gamesdk.zhifu.AlixPay;
import com.pt.gamesdk.zhifu.MobileSecurePayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PTAlipayActivity extends Activity {

	public static PTAlipayActivity PayAct = null;

	private static final String TAG = "PTAlipayActivity";

	private Context context = PTAlipayActivity.this;
	/**
	 * Static text for generic network and parse errors, reloaded from resources on each onCreate
	 * and shown by both tasks.
	 */
	private static String ERROR_MSG;
	private Intent intent;

	private String user_id;
	private String user_name;
	private String pay_id;
	private String pay_type;
	private String pay_amount;
	/**
	 * Holds the amount from the intent and never changes after onCreate, while pay_amount is
	 * overwritten by the edit text when paying; the balance step compares the two.
	 */
	private String pay_come_amount;
	private String goodprices;
	private String sign;
	private String alipayURL;

	private EditText pt_alipay_input_amount_edit;
	private Button pt_aplipay_web_pay_btn;
	private Button pt_aplipay_safe_pay_btn;
	private Button pt_pay_return_to_game_btn;
	private TextView pt_pay_apipay_value;

	private Button pt_alipay_ten_moneys_btn;
	private Button pt_alipay_twenty_money_btn;
	private Button pt_alipay_thirty_money_btn;
	private Button pt_alipay_one_hundred_money_btn;
	private Button pt_alipay_two_hundred_money_btn;
	private Button pt_alipay_five_hundred_money_btn;
	private Button pt_pay_main_back_btn;
	private TextView pt_pay_telcard_phone_txt;
	private TextView pt_alipay_other_way_txt;

	/**
	 * Holds the loading dialog from AliPayTask until createDialog replaces it with the result
	 * dialog, so each handler case dismisses it before calling createDialog.
	 */
	private Dialog dialog;
	private TextView dialog_text;
	private String order_id;
	private String getUserInfoURL;

	private LinearLayout pt_grape_pay_order_l;
	private LinearLayout pt_pay_grape_lest_l;
	private LinearLayout pt_pay_grape_need_pay_l;
	private LinearLayout pt_tel_pay_dialog_l;
	private TextView pt_grape_pay_order_val;
	private TextView pt_pay_grape_rmb_val;
	private TextView pt_pay_grape_lest_val;
	private TextView pt_grape_need_pay_val;
	private TextView pt_grape_need_pay_rmb_val;
	private TextView pt_grape_pay_result_text;

	private Button pt_tel_pay_finish;
	private Button pt_tel_pay_continue;

	/**
	 * Raw balance string parsed by GetUserInfoTask; the display divides it by 10 for one figure
	 * and by 100 for the yuan figure.
	 */
	private float balance = 0;
	/**
	 * Set by pHandler to "success" or "fail" just before getBalance. Only "success" lets
	 * GetUserInfoTask show the amount still to pay.
	 */
	private String queryType;

	private AliPayTask alipayTask;
	private GetUserInfoTask getUserInfoTask;

	private SharedPreferences sharedPreferences;
	private PTGameSDK pt_game_sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(Helper.getLayoutId(this, "pt_pay_alipay_view"));
		// Registers this activity with SysApplication, whose exit() is called by the
		// return-to-game and finish paths.
		SysApplication.getInstance().addActivity(this);
		this.setRequestedOrientation(PTGameSDK.ORIENTATION);

		pt_game_sdk = PTGameSDK.getInstance();

		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);

		ERROR_MSG = this.getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));

		intent = this.getIntent();
		// Static handle to the most recently created instance; onDestroy clears it.
		PayAct = this;
		// The sign read here is the one sent with the pay request. getUserInfoURL reads its own
		// copy from the same preferences.
		sign = sharedPreferences.getString("sign", null);
		pay_id = intent.getStringExtra("pay_id");
		pay_type = intent.getStringExtra("pay_type");
		user_id = intent.getStringExtra("user_id");
		pay_amount = intent.getStringExtra("pay_amount");
		// Keeps the amount the screen was opened with before the user can edit pay_amount.
		pay_come_amount = pay_amount;
		goodprices = intent.getStringExtra("goodprices");
		user_name = sharedPreferences.getString("name", "");

		pt_alipay_other_way_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_alipay_other_way_txt"));
		pt_pay_apipay_value = (TextView) findViewById(Helper.getResId(context,
				"pt_pay_apipay_value"));
		pt_pay_telcard_phone_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_pay_telcard_phone_txt"));
		pt_alipay_input_amount_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_alipay_input_amount_edit"));

		pt_aplipay_web_pay_btn = (Button) findViewById(Helper.getResId(context,
				"pt_aplipay_web_pay_btn"));
		pt_aplipay_safe_pay_btn = (Button) findViewById(Helper.getResId(
				context, "pt_aplipay_safe_pay_btn"));
		pt_pay_return_to_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_pay_return_to_game_btn"));
		pt_alipay_ten_moneys_btn = (Button) findViewById(Helper.getResId(
				context, "pt_alipay_ten_moneys_btn"));
		pt_alipay_twenty_money_btn = (Button) findViewById(Helper.getResId(
				context, "pt_alipay_twenty_money_btn"));
		pt_alipay_thirty_money_btn = (Button) findViewById(Helper.getResId(
				context, "pt_alipay_thirty_money_btn"));
		pt_alipay_one_hundred_money_btn = (Button) findViewById(Helper
				.getResId(context, "pt_alipay_one_hundred_money_btn"));
		pt_alipay_two_hundred_money_btn = (Button) findViewById(Helper
				.getResId(context, "pt_alipay_two_hundred_money_btn"));
		pt_alipay_five_hundred_money_btn = (Button) findViewById(Helper
				.getResId(context, "pt_alipay_five_hundred_money_btn"));
		pt_pay_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_pay_main_back_btn"));

		pt_pay_telcard_phone_txt.setText(sharedPreferences.getString(
				"service_phone", ""));
		// The TextWatcher is attached only later in onCreate, so this initial text does not update
		// the amount label; the setText at the end of onCreate does that instead.
		pt_alipay_input_amount_edit.setText(pay_amount);

		pt_pay_return_to_game_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {

						// Tells the game the pay screen was closed, then returns to the game and
						// exits through SysApplication, in that order.
						PTGameSDK.pay_callback_Listener.callback(
								PTSDKCode.SDK_PAY_CLOSE, "用户进入游戏");
						PTGameSDK.getInstance().returnGame("game");
						SysApplication.getInstance().exit();
					}
				});

		pt_pay_telcard_phone_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String number = sharedPreferences.getString("service_phone", "");
				ToolUtil.callPhone(PTAlipayActivity.this, number);
			}
		});

		pt_alipay_other_way_txt
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						// Goes back to the payment-method menu and finishes this screen, the same
						// as the back button and the Back key.
						Intent intent = new Intent();
						intent.setClass(context, PTPayMainActivity.class);
						context.startActivity(intent);
						finish();
					}
				});

		pt_alipay_ten_moneys_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				pt_alipay_input_amount_edit.setText("10");
				// Each preset button writes the amount into the edit text and then calls
				// changeMoneyBtn to highlight itself and set the label.
				changeMoneyBtn(pt_alipay_ten_moneys_btn, "10");
			}
		});

		pt_alipay_input_amount_edit
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {
						String val = pt_alipay_input_amount_edit.getText()
								.toString();

						// The label only follows text that passes checkValid with CHECK_MONEY. Otherwise
						// the previous label is kept.
						if (InputCheckValid.checkValid(val, PTSDKCode.CHECK_MONEY)) {
							pt_pay_apipay_value.setText(val + "元");
						}

					}

				});

		pt_alipay_twenty_money_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						pt_alipay_input_amount_edit.setText("20");
						changeMoneyBtn(pt_alipay_twenty_money_btn, "20");
					}
				});

		pt_alipay_thirty_money_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						pt_alipay_input_amount_edit.setText("30");
						changeMoneyBtn(pt_alipay_thirty_money_btn, "30");
					}
				});

		pt_alipay_one_hundred_money_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						pt_alipay_input_amount_edit.setText("100");
						changeMoneyBtn(pt_alipay_one_hundred_money_btn, "100");
					}
				});

		pt_alipay_two_hundred_money_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						pt_alipay_input_amount_edit.setText("200");
						changeMoneyBtn(pt_alipay_two_hundred_money_btn, "200");
					}
				});

		pt_alipay_five_hundred_money_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {

						pt_alipay_input_amount_edit.setText("500");
						changeMoneyBtn(pt_alipay_five_hundred_money_btn, "500");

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

		pt_aplipay_safe_pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Reads the amount again at click time, so getAlipayURL, called below, sends what
				// is typed now rather than the amount from the intent.
				pay_amount = pt_alipay_input_amount_edit.getText().toString();

				if (pay_amount.equals("")) {
					ToolUtil.toastShow("输入金额不能为空!", context);
				} else {

					// Empty text was rejected above. Here the amount must pass checkValid with CHECK_MONEY
					// and must not be exactly "0".
					if (InputCheckValid.checkValid(pay_amount, PTSDKCode.CHECK_MONEY)
							&& !("0".equals(pay_amount))) {

						// Without a connection only a toast is shown and no request is made.
						boolean isConnect = ToolUtil.isConnect(context);
						if (!isConnect) {

							String conn = context.getResources().getString(
									Helper.getResStr(context,
											"pt_net_notconn_text"));
							ToolUtil.toastShow(conn, context);

						} else {
							/**
							 * 检测是否安装支付宝安全支付插件
							 */
							MobileSecurePayHelper mps = new MobileSecurePayHelper(
									context);
							boolean flag = mps.detectMobile_sp();
							LogUtil.i(TAG, "是否安装有插件：" + flag);

							// When detectMobile_sp returns false, nothing more is done in this
							// handler.
							if (flag) {
								// The URL is built into the field before the task starts, because
								// doInBackground reads alipayURL from that field.
								alipayURL = getAlipayURL();
								alipayTask = new AliPayTask();
								alipayTask.execute("");
							}
						}
					} else {
						ToolUtil.toastShow("输入金额格式错误!", context);
					}
				}
			}
		});

		// Sets the label from the intent amount, because the watcher added above did not see the
		// initial setText.
		pt_pay_apipay_value.setText(pay_amount + "元");

	}

	@Override
	protected void onDestroy() {
		// Clears the static handle so it stops pointing at this destroyed instance.
		PayAct = null;
		super.onDestroy();
	}

	/**
	 * Builds the pay request as a query string on PTSDKCmd.HttpName with t set to USER_PAYPOST.
	 * Card number and password are sent as a fixed "-1".
	 */
	private String getAlipayURL() {

		String isptb = sharedPreferences.getString("isptb", "");
		StringBuilder url = new StringBuilder();
		String t = PTSDKCmd.USER_PAYPOST;
		url.append(PTSDKCmd.HttpName).append("?").append("t=").append(t);
		url.append("&u=").append(user_id);
		// user_name is the only value here that goes through getURLEncoder. Every other value is
		// appended as it is, including the SDK's static order, subject and body fields.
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
		// isptb is read from preferences and defaults to an empty value when it is missing.
		url.append("&isptb=").append(isptb);

		return url.toString();
	}

	/**
	 * 获取用户信息
	 */
	private void getBalance() {

		// The URL must be stored before execute, since the task reads getUserInfoURL from the
		// field on its background thread.
		getUserInfoURL = getUserInfoURL();
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute("");
	}

	/**
	 * 和服务器交互 获取用户余额
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set from the background thread, and onPostExecute then reads the value passed to it.
		 */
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

			// A null response hides the dialog's loading row and shows ERROR_MSG, the same as a
			// JSON error.
			if (response != null) {

				try {

					// Expects a "ptinfo" object holding "balance". Any missing key throws
					// JSONException and goes to the catch below.
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("ptinfo");
					String b = jobj.getString("balance");

					// These rows belong to the result dialog built by createDialog, which must
					// have run before this task finishes.
					pt_tel_pay_dialog_l.setVisibility(View.GONE);
					pt_pay_grape_lest_l.setVisibility(View.VISIBLE);

					// A "0" or empty balance displays as 0 and (0.00元), and balance is not
					// updated.
					if ("0".equals(b) || b == null || "".equals(b)) {

						pt_pay_grape_lest_val.setText("0");
						pt_pay_grape_rmb_val.setText("(0.00元)");
					} else {

						balance = Float.parseFloat(b);
						// For example, a balance of "1250" displays 125 here and (12.5元) below,
						// from 1250/10 truncated and 1250/100.
						pt_pay_grape_lest_val.setText(((int) (balance / 10.0f))
								+ "");
						pt_pay_grape_rmb_val.setText("(" + (balance / 100.0f)
								+ "元)");

						if (queryType.equals("success")) {

							// Both strings must parse as floats here; a non-number throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							float real = Float.parseFloat(pay_amount);
							float come = Float.parseFloat(pay_come_amount);

							// Applies only when less was paid than the amount the screen opened
							// with. For example, come 30 and real 20 give lest 10, shown as 100
							// and (10.0元), and the continue button appears.
							if (come > real) {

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
	 * 支付宝支付
	 */
	private class AliPayTask extends AsyncTask<String, Integer, String> {

		/**
		 * The response is kept in a field set by the background thread, and pay_mes_type holds the
		 * server's "type" value.
		 */
		String response;
		String pay_mes_type;

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- AliPayURL_REQUEST: " + alipayURL);
			response = JsonTool.getContent(alipayURL);
			LogUtil.i(TAG, "---> AlipayURL_RESPONSE: " + response);

			return response;
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the request. The loading dialog is created with show()
			// before setContentView, and it cannot be dismissed by touching outside it.
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context,
					"pt_loading_process_dialog_anim"));
			dialog_text = (TextView) dialog.findViewById(Helper.getResId(
					context, "pt_loading_mes"));
		}

		@Override
		protected void onPostExecute(String response) {

			if (response != null) {

				try {

					JSONObject jobj = new JSONObject(response)
							.getJSONObject("pay");

					pay_mes_type = jobj.getString("type");

					// Any type other than "0" is treated as an order. It must carry orderid and an
					// alipay_sign object with alipaycontent and alipysign, or the catch is taken.
					if (!pay_mes_type.equals("0")) {

						order_id = jobj.getString("orderid");
						JSONObject jobj_payinfo = jobj
								.getJSONObject("alipay_sign");
						String unsigned_content = jobj_payinfo
								.getString("alipaycontent");
						String alipay_sign = jobj_payinfo
								.getString("alipysign");

						LogUtil.i(TAG, "order_id = " + order_id + " | unsigned_content = "
								+ unsigned_content + " | private_key = "
								+ alipay_sign);

						// The loading dialog is left open on this path, and the pHandler cases
						// close it. order_id is stored in the field first because the handler
						// reads it for case 200 and for the result dialog.
						AlixPay topay = new AlixPay(PTAlipayActivity.this, pHandler,
								order_id, unsigned_content, alipay_sign);
						topay.pay();

					} else {

						// A type of "0" shows the server's msg text and closes the loading dialog.
						ToolUtil.toastShow(jobj.getString("msg"), context);
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, context);
				}

			} else {

				dialog.dismiss();

				ToolUtil.toastShow(ERROR_MSG, context);
			}

		}
	}

	private void createDialog() {

		// Replaces the dialog field, so the loading dialog must already be dismissed. The handler
		// does this before calling here.
		dialog = new MyDialog(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = 0.9f;
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(Helper.getLayoutId(context,
				"pt_tel_pay_dialog"));

		pt_grape_pay_order_l = (LinearLayout) dialog
				.findViewById(Helper.getResId(context,
						"pt_grape_pay_order_l"));
		pt_tel_pay_dialog_l = (LinearLayout) dialog
				.findViewById(Helper.getResId(context,
						"pt_tel_pay_dialog_l"));
		pt_pay_grape_lest_l = (LinearLayout) dialog
				.findViewById(Helper.getResId(context,
						"pt_pay_grape_lest_l"));
		pt_pay_grape_need_pay_l = (LinearLayout) dialog
				.findViewById(Helper.getResId(context,
						"pt_pay_grape_need_pay_l"));
		// Every optional row starts hidden. The handler then shows the order row and the result
		// text, and GetUserInfoTask shows the balance row and, on a shortfall, the need-pay row
		// and the continue button.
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

		// Finish reports the result text currently in the dialog to the game, then returns to the
		// game and exits.
		pt_tel_pay_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}

				/**
				 * 返回给游戏支付的结果
				 */
				PTGameSDK.pay_callback_Listener.callback(
						PTSDKCode.SDK_PAY_CLOSE_TO_GAME,
						pt_grape_pay_result_text.getText().toString());
				PTGameSDK.getInstance().returnGame("game");

				SysApplication.getInstance().exit();
			}
		});

		// Continue closes only the dialog and this activity, without any callback to the game.
		pt_tel_pay_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
			}
		});
		// The dialog can be closed only through its two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void changeMoneyBtn(Button btn, String giv_money) {

		// Resets all six preset buttons first and then highlights the chosen one. The chosen
		// button is among the six, so doing it the other way round would grey it again.
		changeBtnBg(pt_alipay_ten_moneys_btn);
		changeBtnBg(pt_alipay_twenty_money_btn);
		changeBtnBg(pt_alipay_thirty_money_btn);
		changeBtnBg(pt_alipay_one_hundred_money_btn);
		changeBtnBg(pt_alipay_two_hundred_money_btn);
		changeBtnBg(pt_alipay_five_hundred_money_btn);
		btn.setTextAppearance(
				context,
				Helper.getResStyle(context, "pt_pay_yellow_button"));
		btn.setBackgroundDrawable(getResources().getDrawable(
				Helper.getResDraw(context, "pt_yellow_btn_bg")));
		pt_pay_apipay_value.setText(giv_money + "元");
	}

	private void changeBtnBg(Button btn) {
		btn.setTextAppearance(context,
				Helper.getResStyle(context, "pt_pay_grey_button"));
		btn.setBackgroundDrawable(getResources().getDrawable(
				Helper.getResDraw(context, "pt_yellow_btn")));
	}

	/**
	 * Builds the balance query from preferences rather than the intent: uid, sign, and a serverID
	 * that defaults to -1 when missing.
	 */
	private String getUserInfoURL() {

		StringBuilder url = new StringBuilder();

		String t = PTSDKCmd.GET_PT_USER_INFO;// 信息接口
		url.append(PTSDKCmd.HttpName).append("?").append("t=");

		String uid = sharedPreferences.getString("uid", null);
		// This local sign hides the field of the same name but is read from the same preference
		// key.
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);

		url.append(t);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the payment-method menu and finishes this screen, then the event still goes
		// on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, PTPayMainActivity.class);
			context.startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles payment results posted to this handler. Code 100 only closes the loading dialog.
	 * Code 9 opens the result dialog as a success and code 10 as a failure, and both then query
	 * the balance. Code 200 carries the secure-pay result on to the sign check (t=11).
	 */
	public Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Bundle bundle = msg.getData();
				// Builds a separate AlixPay holding only the current order_id, with null content
				// and sign, to check the returned info, sign and tradeStatus.
				new AlixPay(PTAlipayActivity.this, pHandler, order_id, null, null).tradeBack(
						bundle.getString("info"), bundle.getString("sign"), bundle.getString("tradeStatus"));
				break;
			case 100:

				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case PTSDKCode.PAY_SUCCESS:

				if (dialog != null) {
					dialog.dismiss();
				}

				// The result dialog is built before getBalance so that its views exist when
				// GetUserInfoTask writes to them.
				createDialog();
				pt_grape_pay_order_l.setVisibility(View.VISIBLE);
				pt_grape_pay_order_val.setText(order_id);
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);

				String info = context.getResources().getString(
						Helper.getResStr(context,
								"pt_grape_pay_success_text"));
				pt_grape_pay_result_text.setText(info);

				// queryType must be set before getBalance, because the task reads it in
				// onPostExecute.
				queryType = "success";
				getBalance();
				break;

			case PTSDKCode.PAY_FAIL:

				if (dialog != null) {
					dialog.dismiss();
				}

				createDialog();
				pt_grape_pay_order_l.setVisibility(View.VISIBLE);
				pt_grape_pay_order_val.setText(order_id);
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				// The failure text is set here directly, while the success text comes from a
				// string resource.
				pt_grape_pay_result_text.setText("支付失败!请重新尝试或联系客服");
				queryType = "fail";
				getBalance();

				break;

			}
			super.handleMessage(msg);
		}
	};

}
