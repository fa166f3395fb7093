/*
 * Central entry point of the game SDK: one shared instance plus many public static fields that
 * hold the device, channel, session and payment state. Initialization checks the agent id, fixes
 * the channel, sub-channel and game ids (saved in SharedPreferences on first run), builds the
 * request URLs and starts a background thread. That thread loads the server configuration and then
 * runs the activation check, which ends in the init callback. Login, payment and account calls
 * need that initialization, and the account calls also need the uid, sign and serverID values
 * saved in preferences. Each account call builds a GET URL and parses the JSON reply on its own
 * thread.
 */
package com.pt.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.activity.PTPayGrapeActivity;
import com.pt.gamesdk.activity.PTRechargeActivity;
import com.pt.gamesdk.activity.PTScreenActivity;
import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.bean.PTPayRecord;
import com.pt.gamesdk.bean.PTUserInfo;
import com.pt.gamesdk.bean.PaymentInfo;
import com.pt.gamesdk.callback.InitCallBackListener;
import com.pt.gamesdk.callback.LoginCallBackListener;
import com.pt.gamesdk.callback.PayCallBackListener;
import com.pt.gamesdk.callback.PostUserInfoCallBackListener;
import com.pt.gamesdk.callback.UserManagerCallBackListener;
import com.pt.gamesdk.charts.GetCharts;
import com.pt.gamesdk.exception.InitCallBackNullException;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.server.Advertisement;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.FloatWindowService;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.QueryPTInfo;
import com.pt.gamesdk.server.RabbitServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckValid;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.NetCheck;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.RoleInfo;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance whose constructor also sets the static context, so every
 * static-context method here needs getInstance(Context) to have run first.
 */
public class PTGameSDK {
	
	/**
	 * Log tag used by the SDK's own LogUtil and Log calls in this class.
	 */
	public static final String TAG = "PTGameSDK";

	/**
	 * Sent as the v query parameter of the configuration request built during initialization.
	 */
	public static final String VERSION = "1-1-111-m";
	
	/**
	 * Assigned to ORIENTATION when the server configuration's direction field is "0".
	 */
	public static final int LANDSCAPE = 6;
	/**
	 * Assigned to ORIENTATION for any other direction value, and also the default before the
	 * configuration loads.
	 */
	public static final int PORTRAIT = 7;
	
	// 记录葡萄的销售折扣
	public static String grape_sale = "1";
	
	/** 控制浮动球是否打开 */
	public static boolean openFloat = true;
	
	/** 游戏是否竖屏显示 */
	public static int ORIENTATION = PORTRAIT;
	
	/**
	 * Holds the orientation argument of the full initPTSDK overload; the short overload leaves it
	 * at PORTRAIT or at whatever an earlier call stored.
	 */
	public static int ORI_INIT_LO = PORTRAIT;
	
	/** 控制SDK是否初始化 */
	private static boolean hasInit = false;
	
	/** 用于控制需不需要快速注册接口*/
	public static String is_first = "0";
	
	// 获得默认的用户所在区服 ID
	public static int serId = 0;
	
	// 根据渠道分配的游戏ID号
	public static int gameId = 0;
	
	// 渠道编号
	public static int channalId = 0;
	
	// 子渠道编号
	public static int pachannalId = 0;
	
	// 角色等级
	public static int roleLevel = 0;
	
	/** 渠道所分配的CP ID */
	public static String cpId = null;
	
	// 用户SESSION
	public static String sessionId = null;
	
	// 额外透传信息
	public static String eInfo = null;
 	 	
	// 游戏角色名
	public static String gRole = null;
	
	/**
	 * Set by startFloatServer and centralOfUser; showFloat reuses it, so the float ball only
	 * restarts once one of those has stored a non-null listener.
	 */
	public static UserManagerCallBackListener user_callback_listener;
	
	// IMEI号
	public static String IMEI = null;
	
	// 商品名称
	public static String pSubject = null;
	
	// 商品描述
	public static String pBody = null;
	
	// 开发商订单号
	public static String cpOrderId = null;
	
	// 充值金额
	public static String amount = "0";
	
	// 支付入口标识
	public static String payfrom = "0";
	/**
	 * Passed unchanged as the balance extra when gotoPayGrape opens the recharge screen; no method
	 * here assigns it.
	 */
	public static String grape_balance;
	
	// context 对象
	public static Context context = null;
		
	/**
	 * Loaded from the payswitch field of the server configuration and also saved under "payswitch"
	 * in preferences.
	 */
	public static int paySwitch;
	/**
	 * Server configuration value; "2" makes the first activation also start the advertisement
	 * request.
	 */
	public static String adswitch;
	
	/**
	 * Raw ptpay string from the server configuration, stored as received.
	 */
	public static String ptpay;
	
	// 获取用户手机当前android操作系统版本
	public static String android_os_version_number = null;
	// 获取用户手机当前android操作系统手机品牌
	public static String android_mobile_phone_brand = null;
	// 获取用户手机当前android操作系统手机型号
	public static String android_mobile_phone_model = null;
	
	// 平台游戏名称,通过SDK/INIT接口获得
	public static String gameName = null;
	
	// 接口的监听器
	public static InitCallBackListener init_callback_listener = null;
	/**
	 * Set by the login entry points; fastGame and the listener-taking showLoginWindow overloads
	 * replace it, while the int-returning overload leaves the previous one in place.
	 */
	public static LoginCallBackListener loginListener = null;
	/**
	 * Set by showPayWindow once the amount, role and extra info have passed their checks.
	 */
	public static PayCallBackListener pay_callback_Listener = null;
	// 提交用户信息接口的回调监听
	public static PostUserInfoCallBackListener postListener = null;
	
	public GameUserInfo sinfo = null;
	
	// 初始化激活连接
	public String cUrl = null;
	// 请求SDK的连接
	public String fUrl = null;
	// 平台当前登陆用户基本信息
	public String ptUrl = null;
	
	public Handler mHandler = null;
	
	/**
	 * Assigned by both initPTSDK overloads and re-fetched by each account method; getUserName and
	 * postGameUserInfo read it without a null check, so they need initialization first.
	 */
	public SharedPreferences sharedPreferences = null;
	
	// 游戏平台 当前登陆用户数据信息
	public PTUserInfo userInfo = new PTUserInfo();
	
	// 平台交易记录
	public PTPayRecord[] ptPayRecord;
	
	/**
	 * Package-private, so outside code obtains the object through getInstance(Context); the
	 * resource lookup throws if the pt_print_locat string is absent.
	 */
	PTGameSDK(Context mContext){
		context = mContext;
		String str = mContext.getResources().getString(Helper.getResStr(mContext, "pt_print_locat"));
		// The string resource becomes LogUtil's flag before any other SDK call can log.
		LogUtil.flag = str;
	}
	
	private static PTGameSDK instance = null;

	/**
	 * Creates the instance lazily on first use only; a context passed on later calls is ignored,
	 * because the static context stays the one given first.
	 */
	public static PTGameSDK getInstance(Context mContext) {
		if (instance == null)
			instance = new PTGameSDK(mContext);
		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static PTGameSDK getInstance() {
		return instance;
	}
	
	/**
	 * Returns the saved "sid" value, or null when preferences have not been loaded yet or no value
	 * was stored.
	 */
	public String getSid(){
		String str = null;
		if(sharedPreferences != null)
			str = sharedPreferences.getString("sid", null);
		
		return str;
	}
	
	/**
	 * Returns "" when no uid is saved; throws if called before preferences are loaded.
	 */
	public String getUserName(){
		return sharedPreferences.getString("uid", "");
	}
	
	
	/**
	 * Full initialization: it validates its input, picks test or live hosts, fixes the ids, builds
	 * the URLs, shows the splash screen, starts the configuration and activation thread, then
	 * loads login records from the local database.
	 */
	public void initPTSDK(Context mContext, String cpId, String agentId, boolean isDebug, int orientation, InitCallBackListener calllistener) throws InitCallBackNullException, InputParamErrorException{
		// The listener is not part of this check, so a null listener only shows up when the
		// activation thread calls it.
		if (mContext==null || agentId == null || cpId==null) {
			throw new InitCallBackNullException(" context==null or agentId == null or cpId == null !");
		}
		
		// isDebug picks the test host pair from string resources instead of the live pair; both
		// pairs are read before the agentId format is checked.
		if(isDebug){
			PTSDKCmd.HttpName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_test_url"));
			PTSDKCmd.HttpServerName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_test_server_url"));
		}else{
			PTSDKCmd.HttpName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_url"));
			PTSDKCmd.HttpServerName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_server_url"));
		}
		
		// Stored even if the agentId check below throws afterwards.
		ORI_INIT_LO = orientation;
		
		if (!agentId.contains("-")) {
			throw new InputParamErrorException(" param: agentId is error !");
		}
		// agentId must be three parts joined by "-", such as "12-3-456"; "1-2-3-4" fails the
		// count, and "1-2-" splits to two parts because split drops trailing empty strings.
		String[] keyStr = agentId.split("-");
		if (keyStr.length != 3) {
			throw new InputParamErrorException(" param: agentId is error !");
		}
		
		PTGameSDK.cpId = cpId;
		
		PTGameSDK.init_callback_listener = calllistener;
		
		// Preferences are loaded before the id lookup; the later URL building and the activation
		// thread both depend on them.
		sharedPreferences = UserToolUtil.getShare(mContext);
		
		int tmp_channalId = sharedPreferences.getInt("channelID", -1);
		int tmp_pachannalId = sharedPreferences.getInt("pchannelID", -1);
		int tmp_gameId = sharedPreferences.getInt("gameID", -1);
		
		// Ids saved on an earlier run take precedence over agentId: after a first call with
		// "12-3-456", a later call with "99-1-1" still uses 12, 3 and 456. A non-numeric part such
		// as "a-3-456" throws NumberFormatException on first run.
		if (tmp_channalId==-1 || tmp_pachannalId==-1 || tmp_gameId==-1) {
			channalId = Integer.parseInt(keyStr[0]);
			pachannalId = Integer.parseInt(keyStr[1]);
			gameId = Integer.parseInt(keyStr[2]);
			
			// commit writes the ids synchronously, so the next launch finds them even if the
			// process ends soon after.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("gameID", gameId);
			editor.putInt("channelID", channalId);
			editor.putInt("pchannelID", pachannalId);
			editor.commit();
		}else {
			channalId = tmp_channalId;
			pachannalId = tmp_pachannalId;
			gameId = tmp_gameId;
		}
		
		// getDeviceId may return null, so the "0" fallback keeps the mid parameter non-empty in
		// every URL.
		TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telephonyMgr.getDeviceId();	
		if (IMEI == null) {
			IMEI = "0";
		}
		
		// Set before any network work, so login, pay and account calls are allowed even while the
		// configuration request is still pending or has failed.
		hasInit = true;
		
		// Build values are URL-encoded once here because they are appended raw into fUrl.
		android_os_version_number = ToolUtil.getURLEncoder(Build.VERSION.RELEASE);
		android_mobile_phone_brand = ToolUtil.getURLEncoder(Build.BRAND);
		android_mobile_phone_model = ToolUtil.getURLEncoder(Build.MODEL);
		
		// cUrl is built with the host known at this point; a later dns switch in
		// InitAndActivateReq changes HttpName but not this string.
		cUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.PASS_ACT + "&gameid=" + gameId 
				+ "&channelid=" + channalId
				+ "&mid=" + IMEI 
				+ "&pchannelid=" + pachannalId;
		
		// Both URLs must be complete before InitAndActivateReq starts, because its thread reads
		// fUrl and, later, cUrl.
		fUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.IS_FIRST + "&gameid=" + gameId
				+ "&channelid=" + channalId
				+ "&mid=" + IMEI 
				+ "&pchannelid=" + pachannalId
				+ "&model=" + android_mobile_phone_model
				+ "&brand=" + android_mobile_phone_brand
				+ "&os=" + android_os_version_number
				+ "&v=" + VERSION;
		
		// The splash activity is started through the static context from the constructor, not
		// through mContext.
		showScreen();
		InitAndActivateReq();
		// Runs on the calling thread while the configuration thread may still be working.
		LoginRecordServer.initDataFromDB(sharedPreferences, mContext);
	} 
	
	/**
	 * Short initialization that reports problems as PTSDKCode return values instead of exceptions;
	 * it always uses the live hosts, sets neither cpId nor ORI_INIT_LO, and skips the splash
	 * screen and the login record load.
	 */
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles", "HandlerLeak" })
	public int initPTSDK(Context mContext, String agentId){
		if (mContext==null || agentId == null) {
			return PTSDKCode.SDK_INIT_INPUT_PARAM_ERROR;
		}
		
		// Same three-part agentId rule as the full overload; a non-numeric part still throws
		// NumberFormatException on first run.
		if (!agentId.contains("-")) {
			return PTSDKCode.SDK_INIT_INPUT_PARAM_ERROR;
		}
		String[] keyStr = agentId.split("-");
		if (keyStr.length != 3) {
			return PTSDKCode.SDK_INIT_INPUT_PARAM_ERROR;
		}
		
		// Checked only in this overload; the full overload starts its requests without checking
		// the network.
		if (!NetCheck.isNetworkAvailable(mContext)) {
			return PTSDKCode.SDK_INIT_PHONE_NETWORK_INVALID;
		}
		
		PTSDKCmd.HttpName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_url"));
		PTSDKCmd.HttpServerName = mContext.getResources().getString(Helper.getResStr(mContext, "pt_http_server_url"));
		// 无回调的初始化：激活线程仍会通知监听器
		PTGameSDK.init_callback_listener = new InitCallBackListener() {
			public void callback(int code, String message) {
			}
		};
		
		// Replacing init_callback_listener also means a listener set by an earlier full
		// initialization stops getting callbacks.
		sharedPreferences = UserToolUtil.getShare(mContext);
		
		int tmp_channalId = sharedPreferences.getInt("channelID", -1);
		int tmp_pachannalId = sharedPreferences.getInt("pchannelID", -1);
		int tmp_gameId = sharedPreferences.getInt("gameID", -1);
		
		// Same rule as the full overload: ids saved earlier win over the agentId passed now.
		if (tmp_channalId==-1 || tmp_pachannalId==-1 || tmp_gameId==-1) {
			channalId = Integer.parseInt(keyStr[0]);
			pachannalId = Integer.parseInt(keyStr[1]);
			gameId = Integer.parseInt(keyStr[2]);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("gameID", gameId);
			editor.putInt("channelID", channalId);
			editor.putInt("pchannelID", pachannalId);
			editor.commit();
		}else {
			channalId = tmp_channalId;
			pachannalId = tmp_pachannalId;
			gameId = tmp_gameId;
		}
		
		TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telephonyMgr.getDeviceId();	
		if (IMEI == null) {
			IMEI = "0";
		}
		
		// From here on the steps are the same as in the full overload, up to starting the
		// configuration thread.
		hasInit = true;
		
		android_os_version_number = ToolUtil.getURLEncoder(Build.VERSION.RELEASE);
		android_mobile_phone_brand = ToolUtil.getURLEncoder(Build.BRAND);
		android_mobile_phone_model = ToolUtil.getURLEncoder(Build.MODEL);
		
		cUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.PASS_ACT + "&gameid=" + gameId 
				+ "&channelid=" + channalId
				+ "&mid=" + IMEI 
				+ "&pchannelid=" + pachannalId;
		
		fUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.IS_FIRST + "&gameid=" + gameId
				+ "&channelid=" + channalId
				+ "&mid=" + IMEI 
				+ "&pchannelid=" + pachannalId
				+ "&model=" + android_mobile_phone_model
				+ "&brand=" + android_mobile_phone_brand
				+ "&os=" + android_os_version_number
				+ "&v=" + VERSION;
		
		InitAndActivateReq();

		// Success only means the request thread was started; the server reply arrives later
		// through the empty listener.
		return PTSDKCode.SDK_INIT_SUCCESS;
	} 
	
	/**
	 * Loads the server configuration on a new thread, applies each field to static state and
	 * preferences, then always continues with checkActivation on that same thread.
	 */
	private void InitAndActivateReq(){
		
		LogUtil.i(TAG, "初始化，加载SDK接口消息："+fUrl);
		
		Thread fth = new Thread() {
			@Override
			public void run() {
				// Reset first, so a null body or a parse failure leaves fast registration off
				// ("0").
				is_first = "0";
				
				String xbody = JsonTool.getContent(fUrl);
				
				if (xbody != null) {
					LogUtil.i(TAG, "t=0, 初始化，加载SDK接口消息返回消息xbody= " + xbody);
					try {
						// getString throws JSONException for any missing key, which stops the rest
						// of the parsing; for example, a reply without "direction" leaves
						// ORIENTATION, ptpay and the host unchanged and is_first at "0".
						JSONObject jo = new JSONObject(xbody).getJSONObject("fast");
						String paySw = jo.getString("payswitch");
						if(!"".equals(paySw)&&paySw!=null)
							paySwitch = Integer.parseInt(paySw);
						
						//从SDK中获得游戏的名字
						gameName = jo.getString("name");
						String phone = jo.getString("tel");
						String email = jo.getString("email");
						String qq = jo.getString("qq");
						
						//编辑数据，放置游戏名字、支付开关到本地sharedPreferences
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Server values are saved in preferences as well as in statics, so they
						// stay available after a restart.
						editor.putInt("payswitch", paySwitch);
						editor.putString("gamename", gameName);
						editor.putString("service_phone", phone);
						editor.putString("service_email", email);
						editor.putString("service_qq", qq);
						editor.commit();
						
						adswitch = jo.getString("adswitch");
						
						// grape_sale keeps its default "1" until a reply supplies the discount
						// field.
						grape_sale = jo.getString("discount");
						
						String direction = jo.getString("direction");
						
						// Only the exact string "0" selects landscape; "1", "" or anything else
						// selects portrait.
						if("0".equals(direction)){
							ORIENTATION = LANDSCAPE;
						}else{
							ORIENTATION = PORTRAIT;
						}
						
						ptpay = jo.getString("ptpay");
						
						String dnsSwitch = jo.getString("dnsswitch");
						
						String httpName = jo.getString("dns");
						
						// The host changes only when the switch is "1" and the new host differs
						// ignoring case; every request URL built after this point uses it.
						if("1".equals(dnsSwitch) && !PTSDKCmd.HttpName.equalsIgnoreCase(httpName)){
							PTSDKCmd.HttpName = httpName;
						}
						
						// type "0" keeps fast registration off; any other value turns it on by
						// setting is_first to "1".
						if(jo.getString("type").equals("0")){
							LogUtil.i(TAG, "type=0, 停止使用当前快速注册接口");
						}else {
							LogUtil.i(TAG, "type=1,开启使用当前快速注册接口");
							is_first = "1";
						}
						
					} catch (JSONException e) {
						LogUtil.e(TAG, "解析返回信息异常:" + e.getMessage());
						is_first = "0";
					}		
				}
				
				// Outside the if, so activation runs even when the configuration request returned
				// nothing.
				checkActivation();
			}
		};
		fth.start();
	}
	
	/**
	 * Runs on the configuration thread and decides whether the device still needs activation,
	 * using a preference flag that defaults to true when it was never written.
	 */
	private void checkActivation(){
		// 取得isFirst的值,即判断该手机是否已经被激活
		boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
		if (isFirst) {
			LogUtil.i(TAG, "isFirst = true, 当前IMEI手机第一次被激活游戏");
			// When activation runs, the init callback comes from the activation thread, not from
			// this method.
			activate();
			
			// 进行广告播放
			if("2".equals(adswitch)){
				// The advertisement request starts together with activation, only on a device not
				// yet marked activated.
				Advertisement adv = new Advertisement(context);
				adv.AdvertForBaiDu(); 
			}
			
		}else {
			LogUtil.i(TAG, "isFirst = false, 当前IMEI手机以前已经被激活！");
			// Already activated: success is reported right away, on the background thread rather
			// than the UI thread.
			init_callback_listener.callback(PTSDKCode.SUCCESS, "PTSDK 初始化成功!");
		}
	}
		
	/**
	 * Sends the activation request on another thread; every branch below reports SUCCESS, so a
	 * failed or empty activation never blocks the game.
	 */
	private void activate(){
		Log.i(TAG, " 检测当前IMEI是否被激活, 如果没有则激活当前用户：" + cUrl);
		Thread thread = new Thread() {
			@Override
			public void run() {
				String xbody = JsonTool.getContent(cUrl);
				if (xbody != null) {
					LogUtil.i(TAG, " 激活用户请求返回值 back = " + xbody);
					try {
						JSONObject jo = new JSONObject(xbody).getJSONObject("activation");
						// type "0" reports success without saving the flag, so the next
						// initialization sends the activation request again.
						if(jo.getString("type").equals("0")){
							LogUtil.i(TAG, "当前IMEI以前已经被激活：type = 0 已经被激活");
							init_callback_listener.callback(PTSDKCode.SUCCESS, "PTSDK 初始化成功!");
						}else {
							//设置当前手机IMEI已被激活的标志
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// Any type other than "0" marks the device as activated, so later
							// initializations take the shortcut in checkActivation.
							editor.putBoolean("isFirst", false);
							editor.commit();
							LogUtil.i(TAG, "检测当前IMEI现在已经被成功激活：type=1 ");
							init_callback_listener.callback(PTSDKCode.SUCCESS, "PTSDK 初始化成功!");
						}
					} catch (JSONException e) {
						// A malformed reply is also reported as success, and the device stays
						// unmarked.
						init_callback_listener.callback(PTSDKCode.SUCCESS, "PTSDK 初始化成功!");
					}
				} else {
					LogUtil.i(TAG, "检测当前IMEI现在已经被成功激活：nbody==null! ");
					// 激活请求没有返回时也直接提示初始化成功，
					// 是否激活不影响游戏的进行
					init_callback_listener.callback(PTSDKCode.SUCCESS, "PTSDK 初始化成功!");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Fetches the platform account details into userInfo on a background thread; a caller that
	 * reads userInfo right after this returns still sees the old values.
	 */
	public void getPTUserInfo(){
		if(!hasInit)
			return;
		
		// The account methods all reload preferences and require uid, sign and a stored serverID;
		// when any is missing they return silently with no request and no callback.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		// serverID -1 is what the showLoginWindow overload without a server id stores, so account
		// calls do nothing until a real server id is set.
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		// Every account URL carries the same identity block (user, channel, sub-channel, game,
		// server, sign, device), and the server-specific parameters come after it.
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PT_USER_INFO);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("getPTUserInfo() - ptURL = ", " 德奥当前平台用户信息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				// The thread reads strUrl after this method has returned; the builder is not
				// changed again after it is converted into ptUrl.
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("getPTUserInfo()", " 激活用户请求返回值 back = " + xbody);
					try {
						JSONObject jo = new JSONObject(xbody).getJSONObject("ptinfo");
						userInfo.setName(jo.getString("name"));
						userInfo.setPhone(jo.getString("phone"));
						// Numeric fields arrive as strings; a non-numeric level, balance or login
						// value throws NumberFormatException, which this catch does not handle.
						userInfo.setLevel(Integer.parseInt(jo.getString("level")));
						userInfo.setBalance(Integer.parseInt(jo.getString("balance")));
						userInfo.setAutoLogin(Integer.parseInt(jo.getString("login")));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
		
	}
	
	/**
	 * 账号验证手机短信验证码方法
	 * @param code 验证码
	 */
	public void verfyUserPhoneCode(String code){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Sends the SMS verification code for the current account; the code is URL-encoded before
		// it is appended.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.VERFY_USER_PHONE_CODE);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		strUrl.append("&verifycode=" + ToolUtil.getURLEncoder(code));
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("userBindPhone() - ptURL = ", " 绑定手机号码请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("userBindPhone()", " 绑定手机号码消息返回值 back = " + xbody);
					try {
						JSONObject verify = new JSONObject(xbody).getJSONObject("verify");
						
						Integer.parseInt(verify.getString("type"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 账号绑定手机号码方法
	 * @param phone 手机号
	 */
	public void userBindPhone(String phone){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Sends a phone-binding request; the phone number is appended as given, so it must already
		// be safe inside a query string.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.USER_BIND_PHONE_REQ);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		strUrl.append("&phone=" + phone);
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("userBindPhone() - ptURL = ", " 绑定手机号码请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("userBindPhone()", " 绑定手机号码消息返回值 back = " + xbody);
					try {
						JSONObject bind = new JSONObject(xbody).getJSONObject("bind");
						
						Integer.parseInt(bind.getString("type"));
						bind.getString("duration");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 找回账号密码方法
	 * @param phone 手机号
	 */
	public void getBackAcctPassword(String phone){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Sends an account and password recovery request for the given phone number, appended as
		// given, on a background thread.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_BACK_ACC_AND_PASSWORD_REQ);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		strUrl.append("&phone=" + phone);
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("getBackAcctPassword() - ptURL = ", " 得到用户帐号密码请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("getBackAcctPassword()", " 绑定手机getBackAcctPassword back = " + xbody);
					try {
						JSONObject getback = new JSONObject(xbody).getJSONObject("getback");
						
						Integer.parseInt(getback.getString("type"));
						getback.getString("uid");
						getback.getString("times");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}

	/**
	 * 重置账号密码方法
	 * @param code 验证码
	 * @param password 账号新密码
	 */
	public void resetPassword(String code, String password){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Sends the verification code and the new password, both URL-encoded, to reset the account
		// password.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.USER_RESET_PASSWORD_REQ);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		strUrl.append("&verifycode=" + ToolUtil.getURLEncoder(code));
		// 日志中不记录新密码
		String logUrl = strUrl.toString();
		// The password is appended after logUrl is taken, so only the log line omits it.
		strUrl.append("&pwd=" + ToolUtil.getURLEncoder(password));
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("resetPassword() - ptURL = ", " 重置用户帐号密码请求消息："+logUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("resetPassword()", " 重置密码消息 back = " + xbody);
					try {
						JSONObject reset = new JSONObject(xbody).getJSONObject("reset");
						
						Integer.parseInt(reset.getString("type"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 获得支付记录方法
	 * @param startTime 
	 * @param endTime
	 */
	public void getPayRecord(String startTime, String endTime){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Requests payment records between startTime and endTime and stores them in ptPayRecord
		// once the reply arrives.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.GET_PAY_RECORDS);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		// Both times are appended unencoded, so they must already be in a form the server accepts
		// inside a query string.
		strUrl.append("&starttime=" + startTime + "&endtime=" + endTime);
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("exchangeGiftPackage() - ptURL = ", " 修改当前用户昵称请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("exchangeGiftPackage()", " 兑换礼包请求返回值 back = " + xbody);
					try {
						JSONArray joArray = new JSONObject(xbody).getJSONArray("records");
						
						// An empty list returns before the assignment, so ptPayRecord keeps the
						// records from the previous successful call.
						if (null==joArray || joArray.length()==0) {
							return;
						}
						
						// Each successful non-empty reply replaces the whole array, sized to the
						// reply; three records give a new array of length 3.
						ptPayRecord = new PTPayRecord[joArray.length()];
						for(int i=0; i<joArray.length(); i++){
							JSONObject  joo = joArray.getJSONObject(i);
							ptPayRecord[i] = new PTPayRecord();
							ptPayRecord[i].setPayDate(joo.getString("date"));
							ptPayRecord[i].setPayType(joo.getString("paytype"));
							ptPayRecord[i].setAmount(joo.getString("amount"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 兑换礼包
	 * @param giftId 礼包编号
	 * @param giftCode 礼包码
	 */
	public void exchangeGiftPackage(String giftId, String giftCode){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Redeems a gift package; the id and code are appended unencoded after the identity block.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.EXCHANGE_GIFT_PACKAGE);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		
		strUrl.append("&giftid=" + giftId);
		strUrl.append("&giftcode=" + giftCode);
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("exchangeGiftPackage() - ptURL = ", " 修改当前用户昵称请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("exchangeGiftPackage()", " 兑换礼包请求返回值 back = " + xbody);
					try {
						JSONObject exchange = new JSONObject(xbody).getJSONObject("exchange");
						
						int t = -1;
						
						String tStr = exchange.getString("type");
						
						if(!"".equals(tStr) && tStr != null){
							t = Integer.parseInt(exchange.getString("type"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 修改当前用户昵称
	 * @param nickName 用户昵称
	 */
	public void modifyPTUserNameNick(String nickName){
		// 检查是否进行过SDK初始化
		if(!hasInit)
			return ;
		
		// Asks the server to change the account nickname; the nickname is URL-encoded because it
		// may contain non-ASCII characters.
		sharedPreferences = UserToolUtil.getShare(context);
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverId = sharedPreferences.getInt("serverID", -1);
		
		if ( uid==null	|| sign==null || serverId==-1) {
			return ;
		}
		
		StringBuilder strUrl = new StringBuilder(PTSDKCmd.HttpName + "?t=" + PTSDKCmd.MODIFY_USER_NAME_NICK);
		strUrl.append("&u=" + uid);
		strUrl.append("&channelid=" + PTGameSDK.channalId);
		strUrl.append("&pchannelid=" + PTGameSDK.pachannalId);
		strUrl.append("&gameid=" + PTGameSDK.gameId);
		strUrl.append("&serverid=" + serverId);
		strUrl.append("&sign=" + sign);
		strUrl.append("&mid=" + PTGameSDK.IMEI);
		strUrl.append("&nickname=" + ToolUtil.getURLEncoder(nickName));
			
		ptUrl = strUrl.toString();
		
		LogUtil.i("modifyPTUserNameNick() - ptURL = ", " 修改当前用户昵称请求消息："+ptUrl);
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				String xbody = JsonTool.getContent(strUrl.toString());
				if (xbody != null) {
					LogUtil.i("getPTUserInfo()", " 激活用户请求返回值 back = " + xbody);
					try {
						JSONObject modify = new JSONObject(xbody).getJSONObject("modify");
						
						Integer.parseInt(modify.getString("type"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("PTGameSDK", "检测当前IMEI现在已经被成功激活：nbody==null! ");
				}
			}
		};
		thread.start();
	}

	
	/**
	 * Opens the login screen for a server id and returns a status code; unlike the listener-taking
	 * overloads it keeps whatever login listener was set before.
	 */
	public int showLoginWindow(Context mContext, int sid){
		// sharedPreferences is checked too because it is what stores the server id below.
		if (!hasInit || sharedPreferences==null) {
			return PTSDKCode.SDK_LOGIN_NO_INIT_ERROR;
		}
		
		// The server id is committed before the activity starts, so the screen and the account
		// calls see the new value.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("serverID", sid);
		editor.commit();
		serId = sid;

		Intent intent = new Intent();
        intent.setClass(mContext, PTLoginActivity.class);
        // NEW_TASK is required when the context passed in is not an Activity, such as an
        // Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        
    	return PTSDKCode.SDK_LOGIN_SUCCESS;
	}
	
	/**
	 * 打开SDK登陆窗口方法，具有快速注册游戏功能
	 * @param context
	 * @param loginlistener 登陆游戏回调监听方法
	 */
	public void showLoginWindow(Context context, LoginCallBackListener loginlistener) {
		// 设置用户所在的服务器标识为默认
		showLoginWindow(context, -1, loginlistener);
	}
	
	/**
	 * 控制SDK用户快速游戏
	 * 不用显示SDK中任何窗口，直接进行快速游戏。
	 * @param context
	 * @param loginlistener
	 */
	public void fastGame(Context context, LoginCallBackListener loginlistener){
		// Returns silently, with no callback, when the listener is missing or initialization has
		// not run.
		if(loginlistener == null || !hasInit || sharedPreferences==null)
			return;
		
		// Stored before the fast login starts, so its result can reach this listener.
		loginListener = loginlistener;
		
		FastLogin fs = new FastLogin(context);
		fs.fastLogin();
	}

	/**
	 * Only needs preferences to be loaded; it does not check hasInit, and it writes the same
	 * serverID key that the account methods read.
	 */
	public void setServerId(int sid) {
		if (sharedPreferences==null) {
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("serverID", sid);
		editor.commit();
		serId = sid;
	}

	/**
	 *  带登陆回调方法的打开SDK窗口
	 * @param mContext
	 * @param sid  用户所在区服ID
	 * @param loginListener 登陆回调方法监听
	 */
	public void showLoginWindow(Context mContext, int sid,
			LoginCallBackListener loginListener) {
		// The two-argument overload lands here with sid -1, which the account methods treat as no
		// server; call setServerId with a real id before using them.
		if (!hasInit || sharedPreferences==null || loginListener==null) {
			return;
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("serverID", sid);
		editor.commit();
		serId = sid;

		// Stored statically so that later SDK code can report the login result to it.
		PTGameSDK.loginListener = loginListener;
		Intent intent = new Intent();
        intent.setClass(mContext, PTLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
	}
	
	/**
	 * Convenience overload that passes a null listener, which also clears any listener from an
	 * earlier call.
	 */
	public void postGameUserInfo(GameUserInfo suinfo) {
		postGameUserInfo(suinfo, null);
	}

	public void postGameUserInfo(GameUserInfo suinfo, PostUserInfoCallBackListener posti) {
		// Reads suinfo before any check, so a null GameUserInfo throws here, before the init check
		// below.
		LogUtil.i(TAG, "用户选服传参信息:==" + "角色名:" + suinfo.getGameRole() + "角色等级:"
				+ suinfo.getRoleLevel() + "区服ID:"
				+ suinfo.getServerId());
		
		if(!hasInit)
			return;
			
		// Attaches the saved uid (null if none is saved) and the saved login time before the role
		// info is handed on.
		String id = sharedPreferences.getString("uid", null);
		String loginTime = sharedPreferences.getString("loginTime", null);
		
		suinfo.setUid(id);
		
		// With no saved login time, the current time in "yyyy-MM-dd HH:mm:ss" form (Chinese
		// locale) is used instead.
		if (loginTime == null) {
			SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			loginTime = sDateFormat2.format(new Date());
		}
		suinfo.setLoginTime(loginTime);
		// Set before pass() runs, so the role submission can report to this listener.
		postListener = posti;
		RoleInfo ro = new RoleInfo(suinfo);
		ro.pass();
		
	}
	
	/**
	 * 打开SDK支付窗口
	 * @param context 上下文环境
	 * @param paymentInfo 要被传递进支付的信息，注意，支付金额不能为0！
	 * @param payCallBackListener  支付回调监听
	 * @throws InputParamErrorException
	 */
	public void showPayWindow(Context context, PaymentInfo paymentInfo,
			PayCallBackListener payCallBackListener)
			throws InputParamErrorException {
		// Opens the payment screen after checking its input; unlike the login calls it throws when
		// initialization has not run.
		if (!hasInit)
			throw new InputParamErrorException();
		
		// 得到额外透传参数信息
		eInfo = paymentInfo.getExtraInfo();
		// 得到用户角色信息
		gRole = paymentInfo.getGameRole();
		// 得到角色等级信息
		roleLevel = paymentInfo.getRoleLevel();
		// 得到支付商品名称
		pSubject = paymentInfo.getPaySubjectInfo();
		// 得到支付商品的详细描述
		pBody = paymentInfo.getPayBodyInfo();
		// 得到支付订单信息
		cpOrderId = paymentInfo.getOrderId();
		// 得到支付的充值金额
		String am = paymentInfo.getAmount();
		// The method returns here when the amount is "0", or when it is non-null and fails the
		// money check. A null amount gets past this check, provided checkValid returns normally.
		if( !((InputCheckValid.checkValid(am, PTSDKCode.CHECK_MONEY) && !"0".equals(am)) || am == null) ){
			LogUtil.e(TAG, "金额有误");
			return;
		}
		
		// The role, extra info, subject, body and order fields above are already stored, even when
		// a later check rejects the call.
		amount = paymentInfo.getAmount();
		
		serId = paymentInfo.getServerId();
		// Server id 0 is mapped to -1, the same value stored when no server is chosen.
		if(serId == 0){
			serId = -1;
		}
		// The role and the extra info are both required; the subject, body and order id may be
		// null.
		if (gRole == null || eInfo == null) {
			throw new InputParamErrorException();
		}
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("serverID", serId);
			editor.commit();
		}
		// Set only after every check has passed, so a rejected call keeps the previous pay
		// listener.
		PTGameSDK.pay_callback_Listener = payCallBackListener;

		// Encoded once here, after the null checks, so the stored statics hold encoded strings
		// from this point on.
		eInfo = ToolUtil.getURLEncoder(eInfo);
		gRole = ToolUtil.getURLEncoder(gRole);
		pSubject = ToolUtil.getURLEncoder(pSubject);
		pBody = ToolUtil.getURLEncoder(pBody);

		// The float ball service is stopped before the pay screen opens.
		stopFloatServer();
		
		Intent intent = new Intent();
        intent.setClass(context, PTPayGrapeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	
	/**
	 * Delegates the paging request to GetCharts and returns its result unchanged.
	 */
	public Charts[] getChartsByPage(Context context,GameUserInfo userinfo,String npage,String pages){
		GetCharts getCharts=new GetCharts(context, userinfo);
		Charts[] charts=getCharts.getChartsByPage(npage, pages);
		return charts;
	}
	
	/**
	 * 根据CP订单号和APPkey获取所生成的PT订单信息
	 * @param context 系统Context信息
	 * @param cporderid CP方生成的订单号
	 * @param apikey CP的密钥
	 */
	public String[] getOrderInfo(Context context,String cporderid,String apikey){
		// Delegates to QueryPTInfo and returns its result array unchanged.
		QueryPTInfo qp=new QueryPTInfo(context);
		String[] array=qp.queryOrderInfo(cporderid, apikey);
		return array;
	}

	/**
	 * 用户控制游戏与用户中心之间的关系,达到游戏与用户中心之间跳转的效果
	 * 
	 * @param type
	 */
	public void returnGame(String type) {
		// "game" restarts the float ball only while openFloat is true (centralOfUser sets it to
		// false); "user" opens the user center and stops the float ball; any other value does
		// nothing.
		if ("game".equals(type) && openFloat) {
			showFloat();
		}
		if ("user".equals(type)) {
			Intent intent = new Intent();
	        intent.setClass(PTGameSDK.context, PTGetUserInfoActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PTGameSDK.context.startActivity(intent);
			
			stopFloatServer();
		}
	}

	/**
	 * 在用户中心打开充值葡萄界面。
	 * <br>
	 * 控制游戏与充值之间的关系。
	 * 
	 * @param type
	 * @param activity
	 */
	public void gotoPayGrape(String type, Activity activity) {
		// Only "gameGrape" is handled; the screen is started from the given activity, so no
		// NEW_TASK flag is needed.
		if ("gameGrape".equals(type)) {
			Intent intent = new Intent();
			LogUtil.i(TAG, "传葡萄余额：" + grape_balance);
			// grape_type "0" is passed along with the balance exactly as stored.
			intent.putExtra("balance", grape_balance);
			intent.putExtra("grape_type", "0");
			intent.setClass(activity, PTRechargeActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 关闭悬浮球
	 */
	public void stopFloatServer() {
		// Uses the static context, so getInstance(Context) must have run first.
		Intent intent = new Intent();
		intent.setClass(context, FloatWindowService.class);
		context.stopService(intent);
	}

	/**
	 * Reuses the listener stored by startFloatServer or centralOfUser; if none is stored,
	 * startFloatServer returns without starting the service.
	 */
	public void showFloat() {
		if (openFloat) {
			startFloatServer(context, user_callback_listener);
		}
	}

	/**
	 * Starts the float ball service and stores the listener; it also sets openFloat back to true,
	 * so later returnGame("game") calls show the ball again.
	 */
	public void startFloatServer(Context cont,
			UserManagerCallBackListener usercallbackListener) {
		if (cont == null || usercallbackListener == null) {
			return;
		}
		
		user_callback_listener = usercallbackListener;
		openFloat = true;
		Intent intent = new Intent();
        intent.setClass(cont, FloatWindowService.class);
        cont.startService(intent);
	}
	
	
	/**
	 * Called only from the full initPTSDK overload; NEW_TASK is set because the static context may
	 * not be an Activity.
	 */
	private void showScreen(){
		Intent intent = new Intent();
        intent.setClass(PTGameSDK.context, PTScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PTGameSDK.context.startActivity(intent);
	}

	/**
	 * Opens the user center directly and sets openFloat to false, which stops showFloat and
	 * returnGame("game") from restarting the ball until startFloatServer is called.
	 */
	public void centralOfUser(Context cont,
			UserManagerCallBackListener usercallbackListener) {
		if (cont == null || usercallbackListener == null) {
			return;
		}
		
		user_callback_listener = usercallbackListener;
		openFloat = false;
		Intent intent = new Intent();
        intent.setClass(cont, PTGetUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cont.startActivity(intent);
	}
	
	/*
	 * 时间同步
	 */
	public  String getServerTime(Context context){
		// Delegates to RabbitServer and returns its server time string unchanged.
		RabbitServer rs=new RabbitServer(context);
		return rs.getPtServerTime();
	}
	
	/*
	 * 数据上下异步
	 */
	public String getUserData(Context context,String dataver,String userdata){
		// Passes the data version and user data to RabbitServer and returns its reply unchanged.
		RabbitServer rs=new RabbitServer(context);
		return rs.getUpDownData(dataver,userdata);
	}

}
