/*
 * Runs account sign-in for the game SDK as a dialog-like activity whose horizontal scroll view
 * holds a login form and a registration form. onCreate either shows a form or starts an automatic
 * login from saved or passed-in credentials. Every login waits one second on a worker thread, then
 * posts message 1 to the handler, which starts LoginTask on the UI thread; the two registration
 * tasks end by scheduling that same delayed login. The shared fields type and isreach_time decide
 * which form comes back after a failure or a cancel, and whether a pending login still fires.
 * Account data lives in one SharedPreferences file.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.OptionsAdapter;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.WiseMedia;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply comes back through an AsyncTask callback or the handler, so all view and
 * field changes happen on the UI thread; the only worker threads just sleep and post a message.
 */
public class PTLoginActivity extends Activity {

	// 用户输入界面，UI组件
	private Context context = this;
	private EditText pt_input_username_edit;
	private EditText pt_input_password_edit;
	private LinearLayout pt_input_username_l, pt_login_view_father;
	private ImageView pt_select_username_img;
	private Button pt_login_btn;
	private CheckBox pt_auto_login_checkbox;
	private TextView pt_forget_acct_or_psw_txt, pt_login_game_text,
			pt_register_game_text, pt_login_username_text,
			pt_login_username_val, pt_auto_login_textView;
	private Button pt_change_btn;

	private LinearLayout pt_login_l, pt_register_l;

	// 用户注册界面，UI组件

	private EditText pt_register_username_edit, pt_register_password_edit;

	private TextView pt_server_article_txt;

	private ImageView pt_register_n_del, pt_register_p_del;

	private Button pt_register_fast_btn, pt_register_hand_btn;

	// 初始化PTGameSDK
	private PTGameSDK pt_game_sdk;

	/**
	 * Holds either "login" or "register". It picks the form that handler message 4,
	 * updateScrollView, onRestart and a failed LoginTask bring back.
	 */
	private String type = "login";

	// 获取用户名和密码
	private String input_userName;

	/**
	 * Password for the next login attempt. getLoginURL sends its MD5, and LoginTask saves it under
	 * "password" and "<name>_pwd" when the login succeeds.
	 */
	private String input_passWord;
	// 接收intent的数据
	private Intent intentData;
	/**
	 * Username shown in the progress dialog. It is set before createDialog, which copies it into
	 * pt_login_username_val, and set again by the register tasks once the server returns a name.
	 */
	private String showLoginUsername;
	// 快速注册任务类
	private FastRegisterTask fastRegisterTask;

	// 快速注册URL
	private String fastRegisterURL;

	// 登录线程
	private Thread thread;

	// 为1时取消待执行的登录
	private int isreach_time = 0;

	// 登录任务类
	private LoginTask loginTask;

	/**
	 * Built on the UI thread in handler case 1 just before LoginTask reads it in doInBackground,
	 * so it always matches the current input_userName and input_passWord.
	 */
	private String loginURL;

	/**
	 * Static text loaded from a string resource in onCreate. All three tasks show it when the
	 * reply is null or its JSON cannot be read.
	 */
	private static String ERROR_MSG;

	// 自定义PopWindow
	private PopupWindow selectPopupWindow = null;

	// 自定义adapter
	private OptionsAdapter optionsAdapter = null;

	// 数据
	private ArrayList<String> datasList = new ArrayList<String>();

	/**
	 * Second username list, saved under "haoyu_user_record_info". initDatas only ever appends to
	 * it; the "update" mode removes names from datasList alone.
	 */
	private ArrayList<String> recordDatasList = new ArrayList<String>();

	// list列表
	private ListView userNameListView = null;

	/**
	 * Becomes true after the first dropdown opens, so saved lists are decoded only once. Later
	 * openings reuse datasList as it is in memory.
	 */
	private boolean flag = false;

	/**
	 * Holds both forms side by side. Its touch listener swallows drags, so it moves only through
	 * updateScrollView and onRestart: left for login, right for register.
	 */
	private HorizontalScrollView pt_login_scrollView;

	// 弹出加载框
	private Dialog dialog;

	// 手动注册任务
	private HandRegisterTask handRegisterTask;

	/**
	 * Set by getHandRegisterURL just before HandRegisterTask starts; doInBackground reads it.
	 */
	private String handRegisterUrl;

	/**
	 * Filled either from the register form in registerByHand or from the server reply in
	 * FastRegisterTask. On success it is copied into input_userName for the follow-up login.
	 */
	private String register_userName;

	private String register_passWord;

	private static final String TAG = "PTLoginActivity";

	/**
	 * Lays out the window, binds every view and listener, creates the handler, and finally chooses
	 * between showing a form and starting an automatic login.
	 */
	@SuppressLint({ "WorldWriteableFiles", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(PTGameSDK.ORI_INIT_LO);
		setContentView(Helper.getLayoutId(context, "pt_login"));
		// Full width, wrapped height, centred, on a transparent background, so the layout floats
		// like a dialog over the game.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 开启广告时初始化WiseMedia
		uploadInfo(this);
		SysApplication.getInstance().addActivity(this);
		// 初始化PTGameSDK
		pt_game_sdk = PTGameSDK.getInstance();
		// 接收intent的数据
		intentData = this.getIntent();
		// 获取SharedPreferences对象
		sharedPreferences = getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);

		// Set here, before any task can run, because every error path in the tasks reads it.
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));// 获取异常报错提示语

		pt_input_username_l = (LinearLayout) findViewById(Helper.getResId(
				context, "pt_input_username_l"));
		pt_login_l = (LinearLayout) findViewById(Helper.getResId(context,
				"pt_login_l"));
		// Starting state is the login form. The decision at the end of onCreate may switch it to
		// the register form or hide both.
		pt_login_l.setVisibility(View.VISIBLE);
		pt_register_l = (LinearLayout) findViewById(Helper.getResId(context,
				"pt_register_l"));
		pt_register_l.setVisibility(View.GONE);

		pt_login_view_father = (LinearLayout) findViewById(Helper.getResId(
				context, "pt_login_view_father"));
		pt_login_scrollView = (HorizontalScrollView) this
				.findViewById(Helper.getResId(context, "pt_login_scrollView"));
		// 用户名输入框
		pt_input_username_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_input_username_edit"));
		// 密码输入框
		pt_input_password_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_input_password_edit"));
		// 返回登录页面文字
		pt_login_game_text = (TextView) findViewById(Helper.getResId(context,
				"pt_login_game_text"));
		// 注册游戏文字
		pt_register_game_text = (TextView) findViewById(Helper.getResId(
				context, "pt_register_game_text"));

		// 选择用户名下拉图标
		pt_select_username_img = (ImageView) findViewById(Helper.getResId(
				context, "pt_select_username_img"));

		// 注册界面控件
		pt_register_p_del = (ImageView) findViewById(Helper.getResId(context,
				"pt_register_p_del"));
		pt_register_n_del = (ImageView) findViewById(Helper.getResId(context,
				"pt_register_n_del"));
		pt_auto_login_checkbox = (CheckBox) findViewById(Helper
				.getResId(context, "pt_auto_login_checkbox"));
		// The checkbox and the text next to it are both clickable. The text's listener toggles the
		// checkbox, so either one flips the auto-login choice.
		pt_auto_login_checkbox.setClickable(true);

		pt_auto_login_textView = (TextView) findViewById(Helper.getResId(
				context, "pt_auto_login_textView"));
		pt_auto_login_textView.setClickable(true);

		pt_forget_acct_or_psw_txt = (TextView) findViewById(Helper
				.getResId(context, "pt_forget_acct_or_psw_txt"));
		pt_forget_acct_or_psw_txt.setClickable(true);
		pt_login_btn = (Button) findViewById(Helper.getResId(context,
				"pt_login_btn"));

		pt_register_username_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_register_username_edit"));
		pt_register_password_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_register_password_edit"));
		pt_server_article_txt = (TextView) findViewById(Helper.getResId(
				context, "pt_server_article_txt"));
		pt_register_fast_btn = (Button) findViewById(Helper.getResId(context,
				"pt_register_fast_btn"));
		pt_register_hand_btn = (Button) findViewById(Helper.getResId(context,
				"pt_register_hand_btn"));

		// Each delete icon clears only its own register field.
		pt_register_n_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pt_register_username_edit.setText("");
			}
		});

		pt_register_p_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pt_register_password_edit.setText("");
			}
		});

		// 快速注册事件
		pt_register_fast_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fast registration asks the server to create an account, so it runs only while
				// both register fields are empty. If anything has been typed, a toast asks the
				// user to clear it instead.
				String n = pt_register_username_edit.getText().toString();
				String p = pt_register_password_edit.getText().toString();
				if ("".equals(n) && "".equals(p)) {

					if (!ToolUtil.isConnect(context)) {
						String conn = context.getResources().getString(
								Helper.getResStr(context, "pt_net_notconn_text"));
						ToolUtil.toastShow(conn, context);
					} else {
						// The name is unknown until the server replies, so the dialog starts with
						// an empty name. type becomes "register" so that a cancel or an error
						// brings back the register form.
						showLoginUsername = "";
						type = "register";
						// 设置是否可见
						pt_login_l.setVisibility(View.GONE);
						pt_register_l.setVisibility(View.GONE);
						pt_login_view_father.setVisibility(View.GONE);
						// Reset so that an earlier tap on the change button does not block the
						// delayed login scheduled after this registration.
						isreach_time = 0;
						fastRegisterURL = getFastRegisterURL();
						fastRegisterTask = new FastRegisterTask();
						// The "" argument is not used; doInBackground reads the fastRegisterURL
						// field set just above.
						fastRegisterTask.execute("");
					}

				} else {
					ToolUtil.toastShow("请先清除已输入的内容", context);
				}
			}
		});

		// 手动注册
		pt_register_hand_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registerByHand();
			}
		});

		// 忘记密码/账号
		pt_forget_acct_or_psw_txt
				.setOnClickListener(new View.OnClickListener() {

					// Opens the password-recovery screen and finishes this one, so the back key
					// there does not return to this login.
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, PTGetPswActivity.class);
						context.startActivity(intent);
						finish();

					}
				});

		// 服务协议跳转
		pt_server_article_txt.setEnabled(true);
		// Opens the service terms without finishing, so the back key returns to these forms.
		pt_server_article_txt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTRegActivity.class);
				context.startActivity(intent);
			}
		});

		// 返回登录页面事件
		pt_login_game_text.setOnClickListener(new View.OnClickListener() {

			// Switches to the login form and then scrolls and moves focus to it through
			// updateScrollView.
			public void onClick(View arg0) {
				type = "login";
				pt_login_view_father.setVisibility(View.VISIBLE);
				pt_login_l.setVisibility(View.VISIBLE);
				pt_register_l.setVisibility(View.GONE);
				 updateScrollView();
			}
		});
		
		// Returning true consumes every touch, so the user cannot drag between the two forms.
		pt_login_scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// 注册游戏事件
		pt_register_game_text.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				type = "register";
				pt_login_view_father.setVisibility(View.VISIBLE);
				pt_login_l.setVisibility(View.GONE);
				pt_register_l.setVisibility(View.VISIBLE);
				 updateScrollView();
			}
		});

		// 自动登录按钮
		pt_auto_login_textView.setOnClickListener(new View.OnClickListener() {

			// Makes the label act as part of the checkbox by flipping its state.
			public void onClick(View arg0) {
				if (pt_auto_login_checkbox.isChecked()) {
					pt_auto_login_checkbox.setChecked(false);
				} else {
					pt_auto_login_checkbox.setChecked(true);
				}
			}
		});

		// 登录按钮事件
		pt_login_btn.setOnClickListener(new View.OnClickListener() {

			// Checks in order: both fields filled, username passes CHECK_NAME, password passes
			// CHECK_PASSWORD, network connected. The first failure shows a toast and stops, so no
			// request is sent.
			public void onClick(View v) {
				// 获取用户名和密码
				input_userName = pt_input_username_edit.getText().toString();
				input_passWord = pt_input_password_edit.getText().toString();
				LogUtil.i(TAG, "正在登录的用户名：" + input_userName);
				showLoginUsername = input_userName;

				if (input_userName.equals("") || input_passWord.equals("")) {
					String ms = getString(Helper.getResStr(context,
							"pt_input_username_hint_msg_show"));
					ToolUtil.toastShow(ms, context);
				} else if (!InputCheckValid.checkValid(input_userName, PTSDKCode.CHECK_NAME)) {
					String err = getString(Helper.getResStr(context,
							"pt_input_username_format_error"));
					ToolUtil.toastShow(err, context);
				} else if (!InputCheckValid.checkValid(input_passWord, PTSDKCode.CHECK_PASSWORD)) {
					ToolUtil.toastShow("密码格式不正确!", context);
				} else if (!ToolUtil.isConnect(context)) {
					String conn = context.getResources().getString(
							Helper.getResStr(context, "pt_net_notconn_text"));
					ToolUtil.toastShow(conn, context);
				} else {
					// Cleared so that a cancel from an earlier dialog does not stop this new
					// attempt.
					isreach_time = 0;
					pt_login_l.setVisibility(View.GONE);
					pt_register_l.setVisibility(View.GONE);
					pt_login_view_father.setVisibility(View.GONE);
					dialog = createDialog("正在登录游戏.....");
					pt_login_username_val.setText(showLoginUsername);
					// The one-second sleep gives the dialog's change button time to set
					// isreach_time to 1. The thread only posts message 1, so LoginTask still
					// starts on the UI thread. For example, a tap on change 0.5 s in leaves
					// isreach_time at 1, and no login is sent.
					thread = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (isreach_time == 0) {
								handler.sendEmptyMessage(1);
							}
						}
					});
					thread.start();
				}

			}
		});

		// 选择用户名下拉事件
		pt_select_username_img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Rebuilds the popup and its adapter every time. popupWindwShowing and dismiss
				// work on the popup this call creates.
				initUserNameListWedget();
				// 显示
				popupWindwShowing();
			}
		});

		// 成员内部类的Handler
		handler = new Handler() {
			// Message 1 starts the login. Messages 2 and 3 carry a list index under the bundle
			// keys "selIndex" and "delIndex"; this class never sends them, but it hands this
			// handler to OptionsAdapter. Message 4 restores the form for the current type.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle data;
				switch (msg.what) {
				// Reached only from the delayed threads. Building the URL here captures the
				// credentials as they are at this moment.
				case 1:
					// 登录任务请求URL
					loginURL = getLoginURL();
					loginTask = new LoginTask();
					loginTask.execute("");
					break;
				// Puts the chosen name in the box, fills the password saved for it under
				// "<name>_pwd" (empty if none), then closes the popup.
				case 2:
					data = msg.getData();
					int selIndex = data.getInt("selIndex");
					String str = datasList.get(selIndex);
					LogUtil.i(TAG, "用户名：" + str);
					pt_input_username_edit.setText(str);
					input_userName = str;
					showLoginUsername = input_userName;
					LogUtil.i(TAG, "显示用户名：" + showLoginUsername);
					String pwd = sharedPreferences
							.getString(str + "_pwd", "");
					pt_input_password_edit.setText(pwd);
					dismiss();
					break;
				// Removes the entry from datasList and from preferences through initDatas, then
				// tells the adapter to redraw the shortened list.
				case 3:
					data = msg.getData();
					int delIndex = data.getInt("delIndex");
					initDatas("update", delIndex);
					optionsAdapter.notifyDataSetChanged();
					break;
				// Sent by the dialog's change button and by loginError. It shows the container
				// again along with the form that matches type.
				case 4:
					if ("login".equals(type)) {
						pt_login_view_father.setVisibility(View.VISIBLE);
						pt_login_l.setVisibility(View.VISIBLE);
						pt_register_l.setVisibility(View.GONE);
					}

					if ("register".equals(type)) {
						pt_login_view_father.setVisibility(View.VISIBLE);
						pt_login_l.setVisibility(View.GONE);
						pt_register_l.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			}

		};

		// 没有可自动登录的账号时，显示注册或登录页面
		boolean getRecord = intentData.getBooleanExtra("getRecord", false);
		// getRecord is true when the caller passes a name and password in the extras "recordname"
		// and "recordpwd". Those are then logged in directly.
		LogUtil.i(TAG, "接收是否自动设置参数：" + getRecord);
		// Last saved credentials, with "" when missing. They prefill the login form and pick the
		// "<name>_local_account_is_ok" key read next.
		input_userName = sharedPreferences.getString("name", "");
		input_passWord = sharedPreferences.getString("password", "");

		// 是否本地保存，或者自动登录
		boolean local_account_is_ok = sharedPreferences.getBoolean(
				(input_userName + "_local_account_is_ok"), false);
		// deleteAll is reset to false by every successful login. While it is true, startup always
		// shows an empty register form.
		boolean deleteAll = sharedPreferences.getBoolean("deleteAll", false);

		// 填入首次进入的数据
		pt_input_username_edit.setText(input_userName);
		pt_input_password_edit.setText(input_passWord);

		// With no network, only a toast appears, and the login form set above stays visible.
		if (!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(
					Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else {// 连通
			// Automatic login happens only when not deleteAll and (the account is marked ok or
			// getRecord). For example, saved name "abc" with ok=false, getRecord=false and
			// deleteAll=false gives the login form, prefilled, with auto-login unchecked.
			if ((local_account_is_ok == false && getRecord == false)
					|| deleteAll) {
				// No saved name and password, or everything deleted, means there is nothing to log
				// in with, so the register form is shown.
				if (("".equals(input_userName) && "".equals(input_passWord))
						|| deleteAll) {
					pt_login_l.setVisibility(View.GONE);
					pt_register_l.setVisibility(View.VISIBLE);
					type = "register";
					if (deleteAll) {// 全部清掉
						pt_input_username_edit.setText("");
						pt_input_password_edit.setText("");
					}
					updateScrollView();
				} else {
					pt_login_l.setVisibility(View.VISIBLE);
					pt_register_l.setVisibility(View.GONE);
					type = "login";
					pt_auto_login_checkbox.setChecked(false);
					updateScrollView();
				}
			} else {
				// login
				if (getRecord) {
					// Credentials come from the intent extras. Otherwise they are read again from
					// preferences, this time with null defaults.
					input_userName = intentData.getStringExtra("recordname");
					input_passWord = intentData.getStringExtra("recordpwd");
					LogUtil.i(PTLoginActivity.class.getSimpleName(), "找回或者注册的用户名："
							+ input_userName);
				} else {
					// 重启后获取数据。
					input_userName = sharedPreferences.getString("name", null);
					input_passWord = sharedPreferences.getString("password",
							null);
				}
				LogUtil.i(TAG, "要登录的用户名：" + input_userName);
				
				// 填入首次进入的数据
				pt_input_username_edit.setText(input_userName);
				pt_input_password_edit.setText(input_passWord);
				showLoginUsername = input_userName;
				// Shows the dialog and hides the forms before the delayed thread starts, the same
				// as a button-driven login.
				dialog = createDialog("正在登录游戏.....");
				pt_login_username_val.setText(showLoginUsername);
				pt_login_l.setVisibility(View.GONE);
				pt_register_l.setVisibility(View.GONE);
				pt_login_view_father.setVisibility(View.GONE);
				thread = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isreach_time == 0) {
							handler.sendEmptyMessage(1);
						}
					}
				});
				thread.start();

			}
		}

	}

	/**
	 * Assigned in onCreate before any thread or task that posts to it is started.
	 */
	private Handler handler;

	// 私有
	private String getLoginURL() {
		// Query: t, mid, gameid, channelid, pchannelid, then the URL-encoded name and the
		// URL-encoded MD5 of the password.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.LOGIN_URL);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&n=").append(ToolUtil.getURLEncoder(input_userName));
		String str = ToolUtil.getMD5(input_passWord);
		url.append("&p=").append(ToolUtil.getURLEncoder(str));
		return url.toString();
	}

	// 公有
	public Dialog createDialog(String mes) {
		// Each call builds a new non-cancelable dialog at 70% opacity and points pt_change_btn,
		// pt_login_username_text and pt_login_username_val at it, so those fields always refer to
		// the latest dialog.
		final MyDialog doo = new MyDialog(context);
		WindowManager.LayoutParams lp = doo.getWindow().getAttributes();
		lp.alpha = 0.7f;
		doo.getWindow().setAttributes(lp);
		doo.setContentView(Helper.getLayoutId(context, "pt_mylogindialog"));
		doo.setCancelable(false);
		TextView text = (TextView) doo.findViewById(Helper.getResId(context,
				"pt_logindialog_text"));
		text.setText(mes);
		pt_change_btn = (Button) doo.findViewById(Helper.getResId(context,
				"pt_change_btn"));
		pt_login_username_text = (TextView) doo.findViewById(Helper.getResId(
				context, "pt_login_username_text"));
		pt_login_username_val = (TextView) doo.findViewById(Helper.getResId(
				context, "pt_login_username_val"));
		pt_login_username_val.setText(showLoginUsername);
		pt_change_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stops a delayed login thread that has not yet checked this flag. A task already
				// running still reaches its onPostExecute.
				isreach_time = 1;
				doo.dismiss();
				Message msg = Message.obtain();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
		doo.show();
		return doo;
	}

	// 私有
	private String getFastRegisterURL() {
		// Sends game, channel and device fields only, since the server chooses the name and
		// password.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.FAST_REGISTER);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&model=").append(PTGameSDK.android_mobile_phone_model);
		url.append("&brand=").append(PTGameSDK.android_mobile_phone_brand);
		url.append("&os=").append(PTGameSDK.android_os_version_number);
		url.append("&mid=").append(PTGameSDK.IMEI);
		return url.toString();
	}

	// 私有
	private void registerByHand() {
		// Name is checked before password: each must be non-empty and pass isNumberOrLetter. The
		// network check comes last, and only then does the task start.
		register_userName = pt_register_username_edit.getText().toString();
		register_passWord = pt_register_password_edit.getText().toString();
		// 本地验证
		if (register_userName.equals("")) {
			ToolUtil.toastShow("请输入用户名和密码!", context);
		} else if (isNumberOrLetter(register_userName) != true) {
			ToolUtil.toastShow("用户名格式不正确!", context);
		} else if (register_passWord.equals("")) {
			ToolUtil.toastShow("密码不能为空!", context);
		} else if (isNumberOrLetter(register_passWord) != true) {
			ToolUtil.toastShow("密码格式不正确!", context);
		} else if (!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(
					Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else {
			// 注册任务执行
			showLoginUsername = register_userName;
			isreach_time = 0;
			pt_login_l.setVisibility(View.GONE);
			pt_register_l.setVisibility(View.GONE);
			pt_login_view_father.setVisibility(View.GONE);
			handRegisterUrl = getHandRegisterURL();
			handRegisterTask = new HandRegisterTask();
			handRegisterTask.execute("");
		}
	}

	// 私有
	private String getHandRegisterURL() {
		// Name and password are appended as typed; isNumberOrLetter has already limited them to
		// letters, digits and underscore.
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		url.append(PTSDKCmd.REGISTER_URL);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&n=").append(register_userName);
		url.append("&p=").append(register_passWord);
		url.append("&mid=").append(PTGameSDK.IMEI);
		return url.toString();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
	}

	// 弹出窗口
	public void popupWindwShowing() {
		// Opens under the username row, shifted 5 pixels down. selectPopupWindow must already have
		// been built by initUserNameListWedget.
		selectPopupWindow.showAsDropDown(pt_input_username_l, 0, 5);
	}

	/**
	 * Used by handler case 2 after a name is picked.
	 */
	public void dismiss() {
		selectPopupWindow.dismiss();
	}

	private void initUserNameListWedget() {
		// 获取输入框的宽度
		int width = pt_input_username_l.getWidth();
		// The popup takes the username row's current width, so it lines up with the row. The width
		// is 0 if the row has not been laid out yet.
		int pwidth = width;
		// 获取数据
		if (!flag) {
			// Only the first opening loads the lists from storage; later openings keep in-memory
			// edits.
			initDatas("begin", 0);
			flag = true;
		}

		// 动态加载Options布局
		View loginwindow = getLayoutInflater().inflate(
				Helper.getLayoutId(context, "pt_options"), null);

		userNameListView = (ListView) loginwindow.findViewById(Helper
				.getResId(context, "list"));

		optionsAdapter = new OptionsAdapter(PTLoginActivity.this, handler,
				datasList);
		userNameListView.setAdapter(optionsAdapter);
		// Built focusable so the list receives taps.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth,
				LayoutParams.WRAP_CONTENT, true);
		// Outside touches combined with a background drawable let a tap outside the popup dismiss
		// it.
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	// 快速注册和登录异常
	private void loginError() {
		// Posts message 4 instead of changing views directly, so it behaves the same as a tap on
		// the change button.
		Message msg = Message.obtain();
		msg.what = 4;
		handler.sendMessage(msg);
	}

	/**
	 * 
	 * @param type
	 *            操作数据的类型
	 * @param index
	 *            数据的位置
	 */
	@SuppressLint("NewApi")
	private void initDatas(String type, int index) {
		// Saved lists are Java-serialized ArrayLists stored as Base64 strings. "begin" loads them,
		// "add" appends input_userName and saves, and "update" deletes datasList[index] and saves.
		// index is used only by "update". Any IOException or ClassNotFoundException is only
		// logged.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Editor editor = sharedPreferences.edit();

			// A list replaces the field only when it is non-empty, so an empty saved list leaves
			// the current contents in place.
			if ("begin".equals(type)) {
				LogUtil.i(TAG, "初始化列表begin");
				String userbase = sharedPreferences.getString(
						"haoyu_user_info", "");
				// The record list is read only when the user list string exists.
				if (!"".equals(userbase)) {
					byte[] pby = Base64.decode(userbase.getBytes(),
							Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(pby);
					ObjectInputStream ois = new ObjectInputStream(bais);
					ArrayList<String> li = (ArrayList<String>) ois
							.readObject();
					if (li != null && li.size() > 0) {
						datasList = li;
					}

					String recordbase = sharedPreferences.getString(
							"haoyu_user_record_info", "");

					// If the record string is missing, decoding gives zero bytes and
					// ObjectInputStream throws an EOFException. The IOException handler below logs
					// it, and datasList keeps what was just loaded.
					pby = Base64.decode(recordbase.getBytes(), Base64.DEFAULT);
					ByteArrayInputStream bais1 = new ByteArrayInputStream(pby);
					ObjectInputStream ois1 = new ObjectInputStream(bais1);
					ArrayList<String> li1 = (ArrayList<String>) ois1
							.readObject();
					if (li1 != null && li1.size() > 0) {
						recordDatasList = li1;
					}
					bais1.close();
					ois1.close();
				}

			}

			// ------添加-用户名---------
			if ("add".equals(type)) {
				// Reloads both lists from storage first, so the append builds on the saved lists.
				// During "add" an exception thrown in that reload is caught inside the nested
				// call.
				initDatas("begin", 0);
				LogUtil.i(TAG, "原来长度：" + datasList.size());
				LogUtil.i(TAG, "原来记录长度：" + recordDatasList.size());

				// contains checks prevent duplicates, so logging in twice as "abc" keeps one "abc"
				// entry in each list.
				if (!datasList.contains(input_userName)) {
					datasList.add(input_userName);
				}

				if (!recordDatasList.contains(input_userName)) {
					recordDatasList.add(input_userName);
				}
				LogUtil.i(TAG, "添加的用户名：" + input_userName);
				LogUtil.i(TAG, "添加后长度：" + datasList.size());
				LogUtil.i(TAG, "添加后记录长度：" + recordDatasList.size());

				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(datasList);
				String username = new String(Base64.encode(baos.toByteArray(),
						Base64.DEFAULT));
				editor.putString("haoyu_user_info", username);
				// A fresh buffer is needed, or the second Base64 string would also contain the
				// first list's bytes.
				baos = new ByteArrayOutputStream();
				ObjectOutputStream oos1 = new ObjectOutputStream(baos);
				oos1.writeObject(recordDatasList);
				String record = new String(Base64.encode(baos.toByteArray(),
						Base64.DEFAULT));
				editor.putString("haoyu_user_record_info", record);

				// 添加密码
				editor.putString(input_userName + "_pwd", input_passWord);
				// Writes both lists and "<name>_pwd" in a single commit.
				editor.commit();
				baos.close();
				oos1.close();
			}

			// --------删除用户名------------
			if ("update".equals(type)) {
				// Names are unique because "add" checks for duplicates, so removing by value drops
				// exactly the entry at index.
				String str = datasList.get(index);
				LogUtil.i(TAG, "移除用户名：" + str);
				datasList.remove(str);
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(datasList);
				String username = new String(Base64.encode(baos.toByteArray(),
						Base64.DEFAULT));
				editor.putString("haoyu_user_info", username);
				// Example: list [a, b, c] with "b" in the box, delete index 1. The list becomes
				// [a, c], the box shows "a" with a's saved password, and "name"/"password" are
				// rewritten to a.
				if (datasList.size() > 0) {
					String name = pt_input_username_edit.getText().toString();
					if (str.equals(name)) {
						String username1 = datasList.get(0);// 选择第一个
						// 写好后重新放上去
						pt_input_username_edit.setText(username1);
						String pwd = sharedPreferences.getString(username1
								+ "_pwd", "");
						pt_input_password_edit.setText(pwd);
						// 重写
						editor.putString("name", username1);
						editor.putString("password", pwd);
					}
				} else {
					pt_input_username_edit.setText("");
					pt_input_password_edit.setText("");
					editor.putString("name", "");
					editor.putString("password", "");
				}

				editor.commit();
				baos.close();
				oos.close();
			}

		} catch (IOException e) {
			LogUtil.i(TAG, "操作用户记录xml文件IO异常：" + e.getMessage());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			LogUtil.i(TAG, "操作用户记录无法获取文件异常：" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Opened in onCreate on the same file that the register tasks open again, so every read and
	 * write goes to one store.
	 */
	private SharedPreferences sharedPreferences;

	// 私有
	private String info;

	/**
	 * Accepts 6 to 18 letters, digits or underscores that neither start nor end with an
	 * underscore. For example, "abc_123" passes, "_abc123" fails, and "abc12" fails at 5
	 * characters.
	 */
	private boolean isNumberOrLetter(String str) {
		String regex = "^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,18}$";
		if (str.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Back reports LOGIN_CLOSE to the SDK listener, then the default handling finishes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToolUtil.toastShow("用户取消登录", context);
			PTGameSDK.loginListener.callback(PTSDKCode.LOGIN_CLOSE, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onRestart() {

		// Restores the scroll position of the current form, without the focus changes
		// updateScrollView makes.
		pt_login_scrollView.post(new Runnable() {
			public void run() {
				pt_login_scrollView.post(new Runnable() {
					public void run() {
						if ("login".equals(type)) {
							pt_login_scrollView
									.fullScroll(HorizontalScrollView.FOCUS_LEFT);

						}

						if ("register".equals(type)) {
							pt_login_scrollView
									.fullScroll(HorizontalScrollView.FOCUS_RIGHT);// 滚动到右边，默认在左边;
						}

					}
				});
			}
		});
		super.onRestart();
	}

	/**
	 * For the visible form, makes its username field focusable, focuses it with the cursor at the
	 * end, blocks focus on the other form's field, and scrolls to that side.
	 */
	private void updateScrollView() {

		// Posting twice delays the scroll until the messages already queued, and any they queue,
		// have been handled, so the visibility changes made just before are applied first.
		pt_login_scrollView.post(new Runnable() {
			public void run() {
				pt_login_scrollView.post(new Runnable() {
					public void run() {
						if ("login".equals(type)) {
							LogUtil.i(PTLoginActivity.class.getSimpleName(),
									"滚动到左边");
							pt_register_username_edit.setFocusable(false);
							pt_register_username_edit
									.setFocusableInTouchMode(false);

							pt_input_username_edit.setFocusable(true);
							pt_input_username_edit
									.setFocusableInTouchMode(true);
							pt_input_username_edit.requestFocus();
							pt_input_username_edit
									.setSelection(pt_input_username_edit
											.length());
							pt_login_scrollView
									.fullScroll(HorizontalScrollView.FOCUS_LEFT);
						}

						if ("register".equals(type)) {
							LogUtil.i(PTLoginActivity.class.getSimpleName(),
									"滚动到右边");
							pt_input_username_edit.setFocusable(false);
							pt_input_username_edit
									.setFocusableInTouchMode(false);
							pt_register_username_edit.setFocusable(true);
							pt_register_username_edit
									.setFocusableInTouchMode(true);
							pt_register_username_edit.requestFocus();
							pt_register_username_edit
									.setSelection(pt_register_username_edit
											.length());
							pt_login_scrollView
									.fullScroll(HorizontalScrollView.FOCUS_RIGHT);// 滚动到右边，默认在左边;
						}
					}
				});
			}
		});
	}

	/**
	 * 快速注册
	 * 
	 */
	private class FastRegisterTask extends AsyncTask<String, Integer, String> {
		/**
		 * Also the value doInBackground returns; onPostExecute receives the same string as its
		 * parameter.
		 */
		String response;

		/**
		 * Runs off the UI thread. getContent's result may be null, which onPostExecute treats as a
		 * failure.
		 */
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- FastRegisterURL_REQUEST: " + fastRegisterURL);
			response = JsonTool.getContent(fastRegisterURL);
			LogUtil.i(TAG, "---> FastRegisterURL_RESPONSE: " + response);
			return response;
		}

		/**
		 * The dialog must exist before the request, since every outcome in onPostExecute cancels
		 * it or leaves it for LoginTask to reuse.
		 */
		protected void onPreExecute() {
			dialog = createDialog("正在登录游戏.....");
			dialog.setCanceledOnTouchOutside(false); // 不能通过点击触摸关闭
			dialog.setCancelable(false);// 不能返回键等关闭
		}

		/**
		 * Expects an object under "register" with isLogin and info. When isLogin is 1 it also
		 * needs username, password, sign, posturl and uid; any missing key throws JSONException
		 * and goes to the error path.
		 */
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("register");
					String login_state = jobj.getString("isLogin");
					String return_msg = jobj.getString("info");
					// On success the new account is saved as the current login and marked for
					// auto-login. The SDK is told the registration succeeded, and the same delayed
					// login as the login button follows.
					if (Integer.parseInt(login_state) == 1) {
						register_userName = jobj.getString("username");
						register_passWord = jobj.getString("password");
						// 本地存储
						String sign = jobj.getString("sign");
						// The value is not kept, but getString still throws if "posturl" is
						// absent, so the key is required.
						jobj.getString("posturl");
						sharedPreferences = getSharedPreferences(
								"haoyu_fytx_user_info", Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putString("name", register_userName);
						editor.putString("password", register_passWord);
						editor.putString("uid", jobj.getString("uid"));
						editor.putString("sign", sign);
						// The "<name>_local_account_is_ok" flag lets the next onCreate log this
						// account in automatically.
						editor.putBoolean(register_userName
								+ "_local_account_is_ok", true);
						pt_auto_login_checkbox.setChecked(true);
						editor.commit();
						// 注册成功
						// 设置注册返回
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_FAST_REGISTER_SUCCESS, null);
						// 设置要登录的用户名
						input_userName = register_userName;
						input_passWord = register_passWord;
						showLoginUsername = input_userName;
						// 隐藏输入框，除非已点了切换账号
						pt_login_username_val.setText(showLoginUsername);
						// If change was already tapped, the forms stay as message 4 left them, and
						// the thread below will not post message 1 either.
						if (isreach_time == 0) {
							pt_login_l.setVisibility(View.GONE);
							pt_register_l.setVisibility(View.GONE);
							pt_login_view_father.setVisibility(View.GONE);
						}
						// The dialog stays open on purpose: LoginTask.onPreExecute reuses the
						// existing dialog and cancels it when the login ends.
						thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isreach_time == 0) {
									handler.sendEmptyMessage(1);
								}
							}
						});
						thread.start();

					} else {
						// A refusal from the server shows its info text and returns to the login
						// form.
						dialog.cancel();
						// 注册失败，直接转到登录界面
						ToolUtil.toastShow(return_msg, context);
						pt_login_view_father.setVisibility(View.VISIBLE);
						pt_login_l.setVisibility(View.VISIBLE);
						pt_register_l.setVisibility(View.GONE);
					}
				} catch (JSONException ex) {
					// Bad JSON and a null reply both end with the error toast and message 4, which
					// brings back the form for type.
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
					loginError();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
				loginError();
			}
		}
	}

	/**
	 * 手动注册
	 * 
	 */
	private class HandRegisterTask extends AsyncTask<String, Integer, String> {
		/**
		 * Same flow as FastRegisterTask, except the credentials are the ones typed in
		 * registerByHand and a refusal returns to the register form.
		 */
		String response;

		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- HandRegisterURL_REQUEST: " + handRegisterUrl);
			response = JsonTool.getContent(handRegisterUrl);
			LogUtil.i(TAG, "---> HandRegister_RESPONSE: " + response);
			return response;
		}

		protected void onPreExecute() {
			dialog = createDialog("正在登录游戏.....");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		/**
		 * Expects an object under "register" with isLogin and info, plus sign, posturl and uid on
		 * success. A missing key goes to the JSONException path.
		 */
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("register");
					String login_state = jobj.getString("isLogin");
					String return_msg = jobj.getString("info");
					// On success the register fields are cleared and the typed credentials are
					// saved as the current, auto-login account before the delayed login.
					if (Integer.parseInt(login_state) == 1) {
						// 清空用户输入框
						pt_register_username_edit.setText("");
						// Clearing the fields means a later fast-register tap passes its
						// empty-fields check.
						pt_register_password_edit.setText("");
						// 本地存储
						String sign = jobj.getString("sign");
						jobj.getString("posturl");
						sharedPreferences = getSharedPreferences(
								"haoyu_fytx_user_info", Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putString("name", register_userName);
						editor.putString("password", register_passWord);
						editor.putString("uid", jobj.getString("uid"));
						editor.putString("sign", sign);
						editor.putBoolean(register_userName
								+ "_local_account_is_ok", true);
						pt_auto_login_checkbox.setChecked(true);
						editor.commit();
						// 注册成功
						// 设置注册返回
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_REGISTER_SUCCESS, null);
						// 设置要登录的用户名
						input_userName = register_userName;
						input_passWord = register_passWord;
						showLoginUsername = input_userName;
						pt_login_username_val.setText(showLoginUsername);
						// 隐藏输入框，除非已点了切换账号
						if (isreach_time == 0) {
							pt_login_l.setVisibility(View.GONE);
							pt_register_l.setVisibility(View.GONE);
							pt_login_view_father.setVisibility(View.GONE);
						}

						thread = new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isreach_time == 0) {
									handler.sendEmptyMessage(1);
								}
							}
						});
						thread.start();
					} else {
						// The typed values stay in the fields, so the user can correct them and
						// try again.
						dialog.cancel();
						// 注册失败，返回注册界面
						ToolUtil.toastShow(return_msg, context);
						pt_login_view_father.setVisibility(View.VISIBLE);
						pt_login_l.setVisibility(View.GONE);
						pt_register_l.setVisibility(View.VISIBLE);
					}
				} catch (JSONException ex) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
					loginError();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
				loginError();
			}
		}
	}

	// 开启广告时初始化WiseMedia
	private void uploadInfo(Activity activity) {
		// Any exception from the ad component is printed and ignored, so onCreate carries on
		// either way.
		if ("1".equals(PTGameSDK.adswitch)) {
			try {
				WiseMedia wis = new WiseMedia(activity);
				wis.initWiseMedia();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 登录
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shares the login URL with every caller through the loginURL field rather than execute's
		 * arguments.
		 */
		String response;

		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- LoginURL_REQUEST: " + loginURL);
			response = JsonTool.getContent(loginURL);
			LogUtil.i(TAG, "---> LoginURL_RESPONSE: " + response);
			return response;
		}

		/**
		 * Reuses the dialog already on screen from the button, onCreate or a register task, and
		 * creates one only if none exists yet.
		 */
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = createDialog("正在登录游戏.....");
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		/**
		 * Reads the field response, which holds the same string as result.
		 */
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			// Expects an object under "login" with isLogin and info, plus sign, posturl, sid and
			// uid on success. info is kept in a field and shown as a toast on failure.
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("login");
					String login_state = jobj.getString("isLogin");
					info = jobj.getString("info");

					// On success it saves the account, sid and timestamps, records the name in the
					// dropdown lists and the login-record store, passes sid to the SDK listener,
					// and finishes.
					if (Integer.parseInt(login_state) == 1) {
						String si = jobj.getString("sign");
						jobj.getString("posturl");
						String sessionId = jobj.getString("sid");

						Editor editor = sharedPreferences.edit();
						editor.putString("name", input_userName);
						editor.putString("password", input_passWord);
						editor.putString("uid", jobj.getString("uid"));
						editor.putString("sign", si);
						editor.putString("sid", sessionId); // 保存session id
						// The checkbox decides whether the next launch logs this account in
						// automatically.
						if (pt_auto_login_checkbox.isChecked()) {
							LogUtil.i(TAG, "自动登录选中");
							editor.putBoolean(input_userName
									+ "_local_account_is_ok", true);
						} else {
							editor.putBoolean(input_userName
									+ "_local_account_is_ok", false);
						}
						// Timestamps look like yyyy-MM-dd HH:mm:ss and are stored both per user
						// and as the global "loginTime".
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						String loginTime = sDateFormat.format(new Date());
						editor.putString(input_userName + "_loginTime",
								loginTime);
						editor.putString("loginTime", loginTime);
						editor.putString(input_userName + "_loginGame",
								PTGameSDK.gameName);
						// Clearing deleteAll stops the next onCreate from forcing the empty
						// register form.
						editor.putBoolean("deleteAll", false);
						// Committed before initDatas, which opens its own editor and commits the
						// lists and "<name>_pwd" separately; its "add" mode ignores the index
						// argument.
						editor.commit();

						// 登录成功，写记录
						initDatas("add", 1);
						// 记录本地数据库
						LoginRecordServer.updateLoginData(context,
								input_userName, input_passWord, loginTime,
								PTGameSDK.gameName);

						// finish runs right after the callback, so nothing here touches views
						// after a successful login.
						PTGameSDK.loginListener.callback(PTSDKCode.SDK_LOGIN_SUCCESS, sessionId);
						finish();
					} else {
						// On a refusal the server's message is shown and the form for type comes
						// back, so a failed login after registration returns to the register form.
						ToolUtil.toastShow(info, context);
						if ("register".equals(type)) {
							pt_login_view_father.setVisibility(View.VISIBLE);
							pt_login_l.setVisibility(View.GONE);
							// 切换到注册页面
							pt_register_l.setVisibility(View.VISIBLE);
						} else {
							pt_login_view_father.setVisibility(View.VISIBLE);
							pt_login_l.setVisibility(View.VISIBLE);
							pt_register_l.setVisibility(View.GONE);
						}
					}
					// Runs after both branches, so the dialog closes whether the login succeeded
					// or was refused.
					dialog.cancel();
				} catch (JSONException ex) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					ex.printStackTrace();
					loginError();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
				loginError();
			}
		}
	}

	// 拦截窗口外的按下事件，防止关闭
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN outside the window is consumed, which keeps the default outside-touch
		// handling from closing this window. Every other event goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Event coordinates are relative to the window, so anything below zero or beyond the decor
	 * view's size, plus the slop, is outside it.
	 */
	private boolean isOutOfBounds(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		// Example: with slop 16 and a decor width of 600, x = 620 is outside because 620 > 616,
		// while x = 610 still counts as inside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

}
