/*
 * Hosts a Cocos2d-x game activity that first decides which native game library to load from the
 * app's files directory, then connects game code to a login and payment SDK through one
 * main-thread Handler. The static request methods, mostly called from native code, write their
 * arguments into static fields and post a message code. handleMessage reads those fields back and
 * calls the SDK, so each sender must write its fields before posting. SDK callbacks store their
 * results (session id, user name, order id) in static fields that the getters return, and call
 * native methods to tell the game. Leaving the activity, and pressing Back, Home or Menu, stop the
 * SDK's floating service.
 */
package com.calvodor.AwesomeGame;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.bean.PaymentInfo;
import com.pt.gamesdk.callback.InitCallBackListener;
import com.pt.gamesdk.callback.LoginCallBackListener;
import com.pt.gamesdk.callback.PayCallBackListener;
import com.pt.gamesdk.callback.UserManagerCallBackListener;
import com.pt.gamesdk.exception.InitCallBackNullException;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.tools.PTSDKCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CSXZMobile extends Cocos2dxActivity
{
	/**
	 * Message codes read by the Handler built in onCreate; each static sender posts one of them.
	 */
	private static final int HANDLER_RESTART = 1;//重启进程的用来更新
	private static final int HANDLER_Login = 2;
	private static final int HANDLER_Payment = 3;
	private static final int HANDLER_Exit = 4;
	private static final int HANDLER_SetServerId = 5;
	private static final int HANDLER_PostUserInfo = 6;
	private static final int HANDLER_StartServer = 7;
	private static final int HANDLER_ShowFloat = 8;
	private static final int HANDLER_InstallApk = 9;
	private static final int HANDLER_FastGame = 10;
	private static final int HANDLER_LaunchUrl = 11;
	private static final int HANDLER_Init = 12;
	private static final int HANDLER_ExitApp = 13;

	/**
	 * Assigned only in onCreate, so the static senders must not run before onCreate has built it.
	 * It is created on the UI thread without a Looper argument, so handleMessage runs there even
	 * when native code posts from another thread.
	 */
	private static Handler handler;
	/**
	 * These fields hold the arguments for the next payment or user-info message; a second call
	 * made before the first message is handled overwrites what that first message will read.
	 */
	private static String roleName = "";
	private static int roleLevel = 1;
	private static String buyamount = "";
	private static int serverId;
	private static int actionId;
	private static int consumeXianBi;
	private static int remainXianbi;
	/**
	 * Changed only when the payment window reports SDK_PAY_CLOSE_TO_GAME; otherwise it keeps the
	 * previous order id, or empty at start.
	 */
	public static String OrderID = "";
	public static String strApkUrl = "";
	public static String strLaunchUrl = "";
	private static String PT_AGENTID = "";
	public static String userName = "";
	/**
	 * Cleared at the start of each login or fast-game request and filled by its callback, so
	 * getSid returns empty until a login or registration success is reported.
	 */
	public static String sessionID = "";

	final String CP_ID = "YOUR_CP_ID";// 游戏ID

	private PTGameSDK gameSdk = null;// 盘古SDK对象
	/**
	 * Set true on SUCCESS and false on INIT_FAIL; any other init result code leaves it unchanged.
	 */
	private boolean isFinishedInitSDK = false;// 记录是否初始化盘古SDK成功
	private boolean debugMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A version file in the files directory holds a number n. When the file exists it is read
		// and deleted, the current libcsxzmobile.so is removed, and libcsxzmobile<n>.so is renamed
		// into its place. For example, a file containing 3 turns libcsxzmobile3.so into
		// libcsxzmobile.so.
		File filePath = this.getFilesDir();
		System.out.printf("路径: %s\n", filePath.getPath());
		String strFilePath = filePath.getPath();
		//首先确定存在不存在所以一个txt版本文件
		//读取所以so成功
		//删除原来so文件
		//重新创建so文件
		//写入版本文件所指的so文件
		//由于不知道目前是哪个so，所以每次都要这样操作
		
		String strFileVer = strFilePath + "/csxzsover4andr.txt";
		String strFileSo = strFilePath + "/libcsxzmobile.so";
		File fileVer = new File(strFileVer);
		// Stays 1 when the file is missing or the read fails. An empty file makes readLine return
		// null, parseInt then throws, and the catch leaves 1, so libcsxzmobile1.so is the
		// candidate.
		int nVer = 1;
		//文件不存在
		if(!fileVer.exists())
		{
			System.out.println("版本文件不存在");
		}
		else //文件存在
		{
			FileReader fr = null; 
			try 
			{
			   fr = new FileReader(strFileVer);   
			   BufferedReader br = new BufferedReader(fr);
			   
			   nVer = Integer.parseInt(br.readLine());
			   System.out.printf("版本号: %d\n", nVer);
			} 
			catch (Exception e) 
			{
			   System.out.println("read file failed");       
			}
			finally
			{
			   try { if (fr != null) fr.close(); } catch (Exception e) { }
			}
			
			//读完删除版本号
			fileVer.delete();
			String strFileNewSo = strFilePath + "/libcsxzmobile" + nVer + ".so";
			//删除已有对应文件
			File fileOldRes = new File(strFileSo);
			// Removing the current library first leaves the target path free for the rename below.
			if(fileOldRes.exists())
			{
				if(fileOldRes.delete())
				{
					System.out.println("delete succ...");
				}
				else
					System.out.println("delete failed...");
			}		
			
			File fileResPath = new File(strFileSo);
			// Only logs; execution continues and the rename is still attempted.
			if(fileResPath.exists())
			{
				System.out.println("Something wrong...");
			}
			
			//重命名成新、旧库不需要删除
			File fileNewRes = new File(strFileNewSo);
			// If the numbered library is missing, nothing replaces the one just deleted, and
			// loading falls back to the packaged library below.
			if(fileNewRes.exists())
			{
				if(fileNewRes.renameTo(fileResPath))
				{
					System.out.println("rename succ...");
				}
				else
				{
					System.out.println("rename failed...");
				}
			}
		}

		//看想要加载哪个so库，默认是用自动更新的so库
		File fileDefineSo = new File(strFileSo);
		// The library at the files-directory path is preferred and loaded by absolute path.
		// Otherwise the packaged libcsxzmobile is loaded by name. Both happen before
		// super.onCreate, so the native code is in place before the parent activity's setup runs.
		if(!fileDefineSo.exists())
		{
			System.loadLibrary("csxzmobile");
			System.out.println("load default");
		}
		else
		{
			System.load(strFileSo);
			System.out.println("load defined");
		}
		
		super.onCreate(savedInstanceState);
	
		// 获取渠道AgentID
		PT_AGENTID = getResources().getString(R.string.agentid); 
		
		System.out.printf("AgentID是: %s\n", PT_AGENTID);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Restart means launching SplashActivity and finishing this activity; the process
				// is not killed here.
				case HANDLER_RESTART:
				{
					Intent mainIntent = new Intent(CSXZMobile.this, SplashActivity.class);
	                CSXZMobile.this.startActivity(mainIntent);
	                CSXZMobile.this.finish();
				}
					break;
				// On login success this stores the sid and user name, notifies native code through
				// SetLoginState and ShowDelayEff, and then starts the float service. Register and
				// one-tap register take the sid from getSid instead, skip the user name and do not
				// call startServer. Any other code leaves sessionID empty.
				case HANDLER_Login: {
					sessionID = "";

					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.showLoginWindow(getApplicationContext(),
							new LoginCallBackListener() {
								@Override
								public void callback(int code, String sid) {
									if (code == PTSDKCode.SDK_LOGIN_SUCCESS) {
										System.out.println("用户成功登陆");
										// 此时游戏可以获取sid，去进行登陆态
										// 校验，从而让用户进入游戏
										sessionID = sid;
										userName = gameSdk.getUserName();
										System.out.printf("用户成功登陆，username的值为：%s\n", userName);
										SetLoginState();

										ShowDelayEff();
										startServer();
									} else if (code == PTSDKCode.SDK_REGISTER_SUCCESS) {
										System.out.println("用户注册成功");
										sessionID = gameSdk.getSid();
										SetLoginState();
										ShowDelayEff();
									} else if (code == PTSDKCode.SDK_FAST_REGISTER_SUCCESS) {
										System.out.println("用户一键注册成功");
										sessionID = gameSdk.getSid();
										SetLoginState();
										ShowDelayEff();
									}
								}

							});
				}
					break;
				case HANDLER_Payment: {
					System.out.printf("显示充值界面\n");
					// The role name, level and amount come from the last showChongZhiDialog call.
					// The server id comes from the last SetServerId call, and is 0 if it was never
					// called.
					PaymentInfo payInfo = new PaymentInfo();
					payInfo.setGameRole(roleName);
					payInfo.setRoleLevel(roleLevel);
					payInfo.setAmount(buyamount);// 设置购买数量
					System.out.printf("Handle中传入的roleName:%s\n", roleName);
					System.out.printf("Handle中传入的buyamount:%s\n", buyamount);
					System.out.printf("Handle中传入的roleLevel:%d\n", roleLevel);
					

					payInfo.setExtraInfo("经2452542352仙币");// 实际购买道具信息

					// The order id is the local time as a 14-digit yyyyMMddHHmmss string, so two
					// payments started in the same second get the same value.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.CHINA);
					String loginTime = sDateFormat.format(new Date());
					payInfo.setOrderId(loginTime);// 传入时间戳

					payInfo.setPaySubjectInfo("仙币");

					payInfo.setServerId(serverId);

					payInfo.setPayBodyInfo("购买仙币");

					System.out.printf("设置完所有参数\n");
					gameSdk = PTGameSDK.getInstance(getApplicationContext());

					// If showPayWindow throws InputParamErrorException, the exception is logged,
					// no window is shown and OrderID is unchanged.
					try {
						System.out.printf("showPayWindow\n");
						gameSdk.showPayWindow(getApplicationContext(), payInfo,
								new PayCallBackListener() {

									@Override
									public void callback(int resultCode,
											String outTradeNo) {
										if (resultCode == PTSDKCode.SDK_PAY_CLOSE_TO_GAME) {
											OrderID = outTradeNo;
										}
									}

								});
					} catch (InputParamErrorException e) {
						System.out.printf("异常发生\n");
						e.printStackTrace();
					}
				}
					break;
				// Only stops the floating service; the activity keeps running.
				case HANDLER_Exit:
					//用户离开游戏，关闭用户中心显示flow
					System.out.printf("HANDLER_Exit\n");
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.stopFloatServer();
					break;
					
					//设置游戏服务器ID
				case HANDLER_SetServerId:
					System.out.printf("Java设置服务器ID\n");
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.setServerId(serverId);
					break;
					
					//提交游戏中的用户信息数据
				case HANDLER_PostUserInfo:
				{
					// Action, consumption and balance come from submitUserInfo. Role name and
					// level come from the last payment request, or are empty and 1 if there was
					// none.
					GameUserInfo info = new GameUserInfo();

					info.setAction(actionId);
					info.setGameRole(roleName);
					info.setRoleLevel(roleLevel);
					info.setServerId(serverId);// 区服ID
					info.setBalance(remainXianbi);// 账户余额，即玩家剩余仙币
					info.setConsumption(consumeXianBi);// 累计消费
					
					SimpleDateFormat sDateFormat1 = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.CHINA);
					String logTime = sDateFormat1.format(new Date());
					info.setLoginTime(logTime);
					
					// 上报游戏数据
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.postGameUserInfo(info);
					break;
				}
				// The callback only logs codes 2003 and 3002; every other code is ignored.
				case HANDLER_StartServer:
					System.out.printf("HANDLER_StartServer\n");
					
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.startFloatServer(getApplicationContext(), new UserManagerCallBackListener() {
						@Override
						public void callback(int code, String msg) {
							if (2003 == code) {
								System.out.print("关闭用户中心，返回游戏");
							}
							if (3002 == code) {
								System.out.print("切换账号");
							}
						}
					});
					break;
					
				case HANDLER_ShowFloat:
				{
					System.out.printf("HANDLER_ShowFloat\n");
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.showFloat();
				}
					break;
				// Hands the stored URL to ACTION_VIEW, so the system chooses the app that handles
				// it. HANDLER_LaunchUrl does the same with strLaunchUrl.
				case HANDLER_InstallApk:
				{
					System.out.printf("HANDLER_InstallApk\n");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(strApkUrl);   
					intent.setData(content_url);   
					startActivity(intent);
				}
					break;
				// Same result handling as HANDLER_Login, but the SDK registers and logs in through
				// fastGame without showing the login window.
				case HANDLER_FastGame:
				{
					//进入游戏之后，可直接调用此接口，即一键注册并进入游戏
					sessionID = "";
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					gameSdk.fastGame(getApplicationContext(), new LoginCallBackListener() {
								@Override
								public void callback(int code, String sid) {
									if (code == PTSDKCode.SDK_LOGIN_SUCCESS) {
										System.out.println("用户成功登陆");
										// 此时游戏可以获取sid，去进行登陆态
										// 校验，从而让用户进入游戏
										sessionID = sid;
										userName = gameSdk.getUserName();
										System.out.printf("用户成功登陆，username的值为：%s\n", userName);
										SetLoginState();

										ShowDelayEff();
										startServer();
									} else if (code == PTSDKCode.SDK_REGISTER_SUCCESS) {
										System.out.println("用户注册成功");
										sessionID = gameSdk.getSid();
										SetLoginState();
										ShowDelayEff();
									} else if (code == PTSDKCode.SDK_FAST_REGISTER_SUCCESS) {
										System.out.println("用户一键注册成功");
										sessionID = gameSdk.getSid();
										SetLoginState();
										ShowDelayEff();
									}
								}

							});
				}
					break;
				case HANDLER_LaunchUrl:
				{
					System.out.printf("HANDLER_LaunchUrl\n");
					Intent intentLaunch = new Intent();
					intentLaunch.setAction("android.intent.action.VIEW");
		            Uri content_urlLaunch = Uri.parse(strLaunchUrl);
		            intentLaunch.setData(content_urlLaunch);
		            startActivity(intentLaunch);
				}
					break;
				// On SUCCESS this calls native DownloadCheck before setting the flag. ptSdkInit
				// runs the same initialisation directly and without DownloadCheck.
				case HANDLER_Init:
				{
					System.out.printf("HANDLER_Init\n");
					gameSdk = PTGameSDK.getInstance(getApplicationContext());
					// 初始化
					try {
						gameSdk.initPTSDK(getApplicationContext(), CP_ID,
								PT_AGENTID, debugMode, PTGameSDK.LANDSCAPE, new InitCallBackListener() {

									@Override
									public void callback(int resultCode,
											String responseMsg) {
										if (resultCode == PTSDKCode.SUCCESS) {
											System.out.println("Init success");
											DownloadCheck();
											isFinishedInitSDK = true;
										} else if (resultCode == PTSDKCode.INIT_FAIL) {
											System.out.println("Init Failed");
											isFinishedInitSDK = false;
										}
									}

								});
					} catch (InputParamErrorException e) {
						System.out.println("Init SDK InputParamErrorException");
						e.printStackTrace();
					} catch (InitCallBackNullException e) {
						System.out.println("Init SDK InitCallBackNullException");
						e.printStackTrace();
					}
				}
				break;
				
				default:
					break;
				}
			}
		};
	}

	@Override
    public Cocos2dxGLSurfaceView onCreateView() 
	{
		// The arguments request 5-6-5 RGB colour with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// CSXZMobile should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	/**
	 * Posting to the handler lets native code on any thread trigger the activity switch on the UI
	 * thread.
	 */
	public static void restartApplication() 
	{
		//使用自定义事件触发重启程序
		Message msg = new Message();
		msg.what = HANDLER_RESTART;
		handler.sendMessage(msg);
	}
	
	 //响应登录，显示登录对话框
	public static void showLoginDialog() {
		
		Message msg = new Message();
		msg.what = HANDLER_Login;

		handler.sendMessage(msg);
	}
	//进入游戏之后，可直接调用此接口，即一键注册并进入游戏
	public static void fastGame() {
		Message msg = new Message();
		msg.what = HANDLER_FastGame;

		handler.sendMessage(msg);
	}
	
	/**
	 * These getters return values last written by SDK callbacks or by onCreate; they stay empty
	 * until those run.
	 */
	public static String getUserName()
	{
		return userName;
	}
	
	public static String getOrderId()
	{
		return OrderID;
	}
	public static String getSid()
	{
		return sessionID;
	}
	public static String getAgentId()
	{
		return PT_AGENTID;
	}
	
	//设置服务器ID
	public static void SetServerId(int nserverId)
	{
		Message msg = new Message();
		msg.what = HANDLER_SetServerId;
		serverId = nserverId;
		handler.sendMessage(msg);
	}
	
	//使用用户上报的信息，仙币数量
	public static void submitUserInfo(int action, int consumeCount, int remainCount)
	{
		Message msg = new Message();
		msg.what = HANDLER_PostUserInfo;
		actionId = action;
		consumeXianBi = consumeCount;
		remainXianbi = remainCount;
		
		handler.sendMessage(msg);
	}

	//显示充值界面
	public static void showChongZhiDialog(String strroleName,String stramount, int nroleLevel) {
		Message msg = new Message(); 
		msg.what = HANDLER_Payment;
		roleName = strroleName;
		buyamount = stramount;
		roleLevel = nroleLevel;
		System.out.printf("传入的roleName:%s\n", roleName);
		System.out.printf("传入的buyamount:%s\n", buyamount);
		System.out.printf("传入的roleLevel:%d\n", roleLevel);
		handler.sendMessage(msg);
	}

	/**
	 * Ends the process at once, without finishing the activity or stopping the floating service.
	 */
	public static void exitApplication() {
		System.out.println("exitApplication");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * These are implemented in the native library loaded in onCreate; the SDK callbacks call them
	 * to pass login and init results to the game.
	 */
	public static native void ShowDelayEff();
	public static native void SetLoginState();
	public static native void DownloadCheck();
	
	//初始化SDK
	public static void InitSdk()
	{
		Message msg = new Message(); 
		msg.what = HANDLER_Init;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs initialisation on the caller's thread, not through the handler, and only updates
	 * isFinishedInitSDK.
	 */
	public void ptSdkInit() {
		gameSdk = PTGameSDK.getInstance(getApplicationContext());
		// 初始化
		try {
			gameSdk.initPTSDK(getApplicationContext(), CP_ID,
					PT_AGENTID, debugMode, PTGameSDK.LANDSCAPE, new InitCallBackListener() {

						@Override
						public void callback(int resultCode,
								String responseMsg) {
							if (resultCode == PTSDKCode.SUCCESS) {
								System.out.println("Init success");
								isFinishedInitSDK = true;
							} else if (resultCode == PTSDKCode.INIT_FAIL) {
								System.out.println("Init Failed");
								isFinishedInitSDK = false;
							}
						}

					});
		} catch (InputParamErrorException e) {
			System.out.println("Init SDK InputParamErrorException");
			e.printStackTrace();
		} catch (InitCallBackNullException e) {
			System.out.println("Init SDK InitCallBackNullException");
			e.printStackTrace();
		}
	}
	//开启服务，用于显示游戏中心
	public static void startServer()
	{
		Message msg = new Message();
		msg.what = HANDLER_StartServer;
		handler.sendMessage(msg);
	}
	
	//显示flow
	public static void ShowFloat()
	{
		Message msg = new Message();
		msg.what = HANDLER_ShowFloat;
		handler.sendMessage(msg);
	}
	
	//关闭SDK的监控
	public static void stopServer()
	{
		Message msg = new Message();
		msg.what = HANDLER_Exit;
		handler.sendMessage(msg);
	}
	
    /**
     * Runs when the user moves away from the activity, for example with Home, and stops the
     * floating service there.
     */
    @Override    
    protected void onUserLeaveHint() {      
            super.onUserLeaveHint();
            
            System.out.println("Home键按下");
        	gameSdk = PTGameSDK.getInstance(getApplicationContext());
        	gameSdk.stopFloatServer();
    }
    
    /**
     * dispatchKeyEvent receives both the down and the up event of a press, so Back, Home or Menu
     * calls stopFloatServer twice per press. The event is always passed on to the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
        	System.out.println("执行back");

        	gameSdk = PTGameSDK.getInstance(getApplicationContext());
        	gameSdk.stopFloatServer();
        }           

        if(event.getKeyCode() == KeyEvent.KEYCODE_HOME)
        {
        	System.out.println("执行Home");
        	gameSdk = PTGameSDK.getInstance(getApplicationContext());
        	gameSdk.stopFloatServer();
        }
        
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
        	System.out.println("执行Menu");
        	gameSdk = PTGameSDK.getInstance(getApplicationContext());
        	gameSdk.stopFloatServer();
        }
        

        return super.dispatchKeyEvent(event);
	} 

	/**
	 * strApkUrl is written before posting because the handler reads the URL from the field, not
	 * from the message.
	 */
	public static void installApk(String strApkUrlIn, int nDefault)
	{
		strApkUrl = strApkUrlIn;
		
		Message msg = new Message();
		msg.what = HANDLER_InstallApk;
		handler.sendMessage(msg);
	}
	
	public static void launchUrl(String strLaunchUrlIn, int nDefault)
	{
		strLaunchUrl = strLaunchUrlIn;
		
		Message msg = new Message();
		msg.what = HANDLER_LaunchUrl;
		handler.sendMessage(msg);
	}
	
	/**
	 * Initialises the SDK on a background thread with its own ids and debug mode on.
	 * doInBackground returns true whatever the outcome, and only a SUCCESS callback sets
	 * isFinishedInitSDK. The other overrides simply call the parent class.
	 */
	class InitPTGameSDKTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			String agentId = "YOUR_TEST_AGENT_ID";// 测试阶段广告商标识
			String cpId = "YOUR_TEST_CP_ID";// 测试游戏ID
			// 获取PTGameSDK对象
			gameSdk = PTGameSDK.getInstance(getApplicationContext());

			try {
				gameSdk.initPTSDK(getApplicationContext(),
						cpId, agentId, true, PTGameSDK.LANDSCAPE, new InitCallBackListener() {

							@Override
							public void callback(int resultCode,
									String responseMsg) {
								if (resultCode == PTSDKCode.SUCCESS) {
									isFinishedInitSDK = true;
								}
							}

						});
			} catch (InputParamErrorException e) {
				e.printStackTrace();
			} catch (InitCallBackNullException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}
	

}
