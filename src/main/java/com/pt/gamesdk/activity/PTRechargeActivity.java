/*
 * Runs the screen for buying grapes (the in-app currency). The user picks a preset count or types
 * one, sees its price, chooses their own account or another account, and is then sent to
 * PTPayMainActivity. onCreate reads the launch extras and shared preferences before binding views,
 * because view binding needs both. The text watcher writes pay_amount from each valid entry, and
 * the submit handler checks the count before startPay saves pay_amount and ptbVal to shared
 * preferences and launches the payment page. grape_type decides whether the result comes back
 * through onActivityResult or through a static pay callback set on PTGameSDK.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.callback.PayCallBackListener;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

public class PTRechargeActivity extends Activity {
	private static final String TAG = "PTRechargeActivity";
	private TextView pt_head_text_val;
	private TextView pt_user_recharge_username_val;
	private TextView pt_user_recharge_lest_count;
	private TextView pt_user_recharge_amount;
	private EditText pt_recharge_input_amount_edit;
	private Button pt_recharge_one_hun_btn;
    private Button pt_recharge_two_hun_btn;
    private Button pt_recharge_three_hun_btn;
    private Button pt_recharge_five_hun_btn;
    private Button pt_recharge_one_thou_btn;
    private Button pt_recharge_two_thou_btn;
    private Button pt_user_recharge_sub_btn;
    private Button pt_user_main_back_btn;
    private Button pt_user_return_to_game_btn;
    
    private LinearLayout pt_user_recharge_self_l;
    private LinearLayout pt_user_recharge_other_l;
    
    private EditText pt_user_recharge_other_number_f;
    private EditText pt_user_recharge_other_number_s;
    private TextView pt_user_recharge_self_text;
    private TextView pt_user_recharge_other_text;
    
    private String firstNo;
	private String secondNo;
    /**
     * Alias for the activity, used for resource lookups, toasts and style changes inside the
     * anonymous listeners.
     */
    private Context context = this;
    private SharedPreferences sharedPreferences;
    /**
     * Either "self" or "other". It is set by the two tab listeners and decides whether submit goes
     * through startOther and which account startPay sends as paidu.
     */
    private String type = "self";
    /**
     * Price text written only by the amount watcher, and only for input that passes the check. It
     * is read later by startPay, so it keeps its last valid value.
     */
    private String pay_amount;
    private Intent intent;
    private PTGameSDK pt_game_sdk;
    /**
     * Launch extra read by startPay: "0" waits for a result, "1" installs a pay callback and
     * starts the page without waiting.
     */
    private String grape_type;
    private String ptbVal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载页面资源
		setContentView(Helper.getLayoutId(this, "pt_user_recharge"));
		SysApplication.getInstance().addActivity(this);
		//设置屏幕
		this.setRequestedOrientation(PTGameSDK.ORIENTATION);
		
		pt_game_sdk = PTGameSDK.getInstance();
		// Preferences and the launch intent must be set before getViewById, which reads the stored
		// name and the balance extra.
		sharedPreferences = UserToolUtil.getShare(context);
		intent = getIntent();
		grape_type = intent.getStringExtra("grape_type");
		
		getViewById();
		setOnClickListen();
	}
	
	private void getViewById() {
		pt_user_recharge_self_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_recharge_self_l"));
		pt_user_recharge_other_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_recharge_other_l"));
		
		pt_recharge_input_amount_edit = (EditText) findViewById(Helper.getResId(context, "pt_recharge_input_amount_edit"));
		pt_user_recharge_other_number_f = (EditText) findViewById(Helper.getResId(context, "pt_user_recharge_other_number_f"));
		pt_user_recharge_other_number_s = (EditText) findViewById(Helper.getResId(context, "pt_user_recharge_other_number_s"));
		
		pt_head_text_val = (TextView) findViewById(Helper.getResId(context, "pt_head_text_val"));
		pt_head_text_val.setText("充值葡萄");
		pt_user_recharge_username_val = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_username_val"));
		// Shows an empty string when no name has been stored.
		pt_user_recharge_username_val.setText(sharedPreferences.getString("name", ""));
		pt_user_recharge_lest_count = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_lest_count"));
		//获取余额
		String bal = intent.getStringExtra("balance");
		LogUtil.i(TAG, "接收葡萄余额：" + bal);
		// The balance extra is optional. When it is absent, the label keeps its layout text.
		if(bal != null) {
			pt_user_recharge_lest_count.setText(bal);
		}
		
		pt_user_recharge_amount = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_amount"));
		
		pt_user_recharge_self_text = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_self_text"));
		pt_user_recharge_other_text = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_other_text"));

		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));
		
		pt_recharge_one_hun_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_one_hun_btn"));
		pt_recharge_two_hun_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_two_hun_btn"));
		pt_recharge_three_hun_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_three_hun_btn"));
		pt_recharge_five_hun_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_five_hun_btn"));
		pt_recharge_one_thou_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_one_thou_btn"));
		pt_recharge_two_thou_btn = (Button) findViewById(Helper.getResId(context, "pt_recharge_two_thou_btn"));
		
		pt_user_recharge_sub_btn = (Button) findViewById(Helper.getResId(context, "pt_user_recharge_sub_btn"));
	}
	
	@SuppressLint("ResourceAsColor")
	private void setOnClickListen() {
		//跳出充值页面
		pt_user_main_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTRechargeActivity.this.finish();
			}
		});
		//跳回游戏
		pt_user_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SysApplication tracks every activity registered in onCreate. The user callback
				// is notified before control goes back to the game.
				SysApplication.getInstance().exit();
				if(PTGameSDK.user_callback_listener != null) {//用户回调
					PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, "进入游戏");
				}
				PTGameSDK.getInstance().returnGame("game");
			}
		});
		//为自己充值
		pt_user_recharge_self_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The self and other tabs mirror each other: each sets type, shows its own panel,
				// hides the other, and swaps the two label styles.
				type= "self";
				pt_user_recharge_self_l.setVisibility(View.VISIBLE);
				pt_user_recharge_other_l.setVisibility(View.GONE);
				pt_user_recharge_other_text.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
				pt_user_recharge_self_text.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_grey_button"));
			}
		});
		//为他人充值
		pt_user_recharge_other_text.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				type = "other";
				pt_user_recharge_self_l.setVisibility(View.GONE);
				pt_user_recharge_other_l.setVisibility(View.VISIBLE);
				pt_user_recharge_self_text.setTextAppearance(context, Helper.getResStyle(context, "pt_text_black_size"));
				pt_user_recharge_other_text.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_grey_button"));
			}
		});
		//充值100
		pt_recharge_one_hun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The six preset buttons differ only in the button and the count passed to
				// changeMoneyBtn.
				changeMoneyBtn(pt_recharge_one_hun_btn,"100");
			}
		});
		//充值200
		pt_recharge_two_hun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMoneyBtn(pt_recharge_two_hun_btn,"200");
			}
		});
		//充值300
		pt_recharge_three_hun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMoneyBtn(pt_recharge_three_hun_btn,"300");
			}
		});
		//充值500
		pt_recharge_five_hun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMoneyBtn(pt_recharge_five_hun_btn,"500");
			}
		});
		//充值1000
		pt_recharge_one_thou_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMoneyBtn(pt_recharge_one_thou_btn,"1000");
			}
		});
		//充值2000
		pt_recharge_two_thou_btn.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				changeMoneyBtn(pt_recharge_two_thou_btn,"2000");
			}
		});
		//实时计算葡萄数量所需金额
		pt_recharge_input_amount_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s, which holds the same text. Input that fails the
				// 1008 check leaves the price label and pay_amount unchanged.
				String val = pt_recharge_input_amount_edit.getText().toString();
				if(InputCheckValid.checkValid(val, 1008)) {
					String sale = PTGameSDK.grape_sale;
					int value = Integer.parseInt(val);
					// value / 10 is integer division, so 150 gives 15 before it is multiplied by
					// PTGameSDK.grape_sale. If grape_sale were "1", the label would show 15.0元.
					float read = (value / 10) * (Float.parseFloat(sale));
					pt_user_recharge_amount.setText(String.valueOf(read) + "元");
					
					pay_amount = String.valueOf(read);
				}
			}
		});
		//下一步
		pt_user_recharge_sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String val = pt_recharge_input_amount_edit.getText().toString();
				// Empty input gets its own message. Non-empty input that fails the check, or is
				// "0", falls to the last branch with the multiple-of-100 message.
				if("".equals(val)) {
					ToolUtil.toastShow("葡萄数量不能为空!", context);
				}else if(InputCheckValid.checkValid(val, 1008) && (!"0".equals(val))) {
					if(InputCheckValid.checkValid(val, 1008)) {
						int ma = Integer.parseInt(val);
						// For example, 250 % 100 = 50, so the user sees a toast and nothing is
						// sent. 300 passes.
						if (ma  % 100 != 0) {
							ToolUtil.toastShow("葡萄数量必须是100倍数!", context);
							return;
						}
					}
					boolean network = ToolUtil.isConnect(context);
					if(!network) {
						String conn = context.getResources().getString(
								Helper.getResStr(context, "pt_net_notconn_text"));
						ToolUtil.toastShow(conn, context);
					}else{
						String sub = "充值" + val + "葡萄";
						ptbVal = val;//为了在回调方法里面获取葡萄数量
						// Subject, body and extra info are static fields on PTGameSDK, all set to
						// the same URL-encoded text, for example "充值300葡萄", before either path
						// starts payment.
						PTGameSDK.pSubject = ToolUtil.getURLEncoder(sub);
						PTGameSDK.pBody = ToolUtil.getURLEncoder(sub);
						PTGameSDK.eInfo = ToolUtil.getURLEncoder(sub);
						
						// Self goes straight to payment. Other first checks that both account
						// fields match.
						if("self".equals(type)) {
							startPay();//启动充值方式选择页面
						}
						if("other".equals(type)) {
							startOther();//启动为他人充值
						}
					}
				}else {
					ToolUtil.toastShow("葡萄数量必须是100倍数!", context);
				}
			}
		});
	}
	/**
	 * 改变充值葡萄选项selector
	 */
	private void changeMoneyBtn(Button btn,String value) {
		// Resets all six preset buttons to grey and then highlights the chosen one, so only one
		// appears selected at a time.
		changeBtnBg(pt_recharge_one_hun_btn);
	    changeBtnBg(pt_recharge_two_hun_btn);
	    changeBtnBg(pt_recharge_three_hun_btn);
	    changeBtnBg(pt_recharge_five_hun_btn);
	    changeBtnBg(pt_recharge_one_thou_btn);
	    changeBtnBg(pt_recharge_two_thou_btn);
	    btn.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_yellow_button"));
	    btn.setBackgroundDrawable(getResources().getDrawable(Helper.getResDraw(context, "pt_yellow_btn_bg")));
	    
		// This price ignores grape_sale, so 500 shows 50元. The setText below then fires the amount
		// watcher, which overwrites this label with the grape_sale price and sets pay_amount.
		int sa = Integer.parseInt(value) / 10;
		pt_user_recharge_amount.setText(sa + "元");
		pt_recharge_input_amount_edit.setText(value);
	}
	/**
	 * Grey text on the plain yellow background marks a preset as not selected.
	 */
	private void changeBtnBg(Button btn) {
		btn.setTextAppearance(context, Helper.getResStyle(context, "pt_pay_grey_button"));
		btn.setBackgroundDrawable(getResources().getDrawable(Helper.getResDraw(context, "pt_yellow_btn")));
	}
	/**
	 * 跳转到支付方式选择页面
	 */
	private void startPay() {
		//设置支付回调方法
		if("1".equals(grape_type)) {
			// Only for grape_type "1". Every result code except SDK_PAY_CLOSE_TO_USER is forwarded
			// to the user callback as SDK_USER_CLOSE_TO_GAME.
			PTGameSDK.pay_callback_Listener = new PayCallBackListener() {
				@Override
				public void callback(int code, String msg) {
					if(PTSDKCode.SDK_PAY_CLOSE_TO_USER != code) {
						//用户回调
						if(PTGameSDK.user_callback_listener != null) {
							PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, msg);
						}
					}
				}
			};
		}
		// commit writes synchronously, so the payment page can read pay_amount and ptbVal from the
		// same preferences.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pay_amount", pay_amount);
		editor.putString("ptbVal", ptbVal);
		editor.commit();
		//启动支付页面并携带充值账号
		Intent intent = new Intent();
		intent.setClass(context, PTPayMainActivity.class);
		// For "other", secondNo is the confirmed account that startOther has already checked
		// against firstNo.
		if("self".equals(type)) {
			intent.putExtra("paidu", sharedPreferences.getString("name", ""));
		}else {
			intent.putExtra("paidu", secondNo);//给他人充值替换账号
		}
		//0是从游戏中充值葡萄
		if("0".equals(grape_type)) {
			LogUtil.e(TAG, "从游戏中去充葡萄");
			intent.putExtra("comefrom", "0");
			startActivityForResult(intent, 1);
		}
		if("1".equals(grape_type)) {
			intent.putExtra("comefrom", "1");
			context.startActivity(intent);
		}
	}
	//收到结果码1001后结束充值葡萄页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(TAG, "接收resultCode：" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The payment page returns 1001 to finish this screen as well. Other result codes leave it
		// open.
		if(1001 == resultCode) {
			finish();
		}
	}
	/**
	 * 为他人充值
	 */
	private void startOther() {
		// The two account fields are stored in fields so startPay can read secondNo.
		firstNo = pt_user_recharge_other_number_f.getText().toString();
		secondNo = pt_user_recharge_other_number_s.getText().toString();
		// Checks run in order: first field empty, confirmation empty, then mismatch. Only
		// matching, non-empty accounts reach startPay.
		if("".equals(firstNo)) {
			ToolUtil.toastShow("他人账号不能为空", context);
		}else if("".equals(secondNo)) {
			ToolUtil.toastShow("确认账号不能为空", context);
		}else if(!firstNo.equals(secondNo)) {
			ToolUtil.toastShow("他人账号和确认账号不一致", context);
		}else {
			startPay();
		}	
	}
}
