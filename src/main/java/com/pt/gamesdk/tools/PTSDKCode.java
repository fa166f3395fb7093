package com.pt.gamesdk.tools;

public class PTSDKCode {

	/**
	 * The CHECK_ values are the type argument of InputCheckValid.checkValid and
	 * LoginCheckValid.checkValid. The small codes from 1 to 14 in this class are all distinct.
	 */
	public static final int CHECK_NAME = 6;

	public static final int CHECK_PASSWORD = 7;

	public static final int DIALOG_MES = 8;
	
	public static final int ZHIFU_MES = 4;
	
	public static final int CHECK_MONEY = 11;
	
	public static final int CHECK_CARD_NUMBER = 12;
	
	public static final int CHECK_CARD_PASSWORD = 13;
	
	public static final int CHECK_PHONE_NUMBER = 14;
	
	public static final int SUCCESS = 2;
	
	public static final int PASS_FAIL = 5;

	public static final int LOGIN_CLOSE = 3;
	
	public static final int INIT_FAIL = 1;
	

	public static final int PAY_SUCCESS = 9;
	
	public static final int PAY_FAIL = 10;
	
	/**
	 * The SDK_ result codes below are grouped by thousands: 1xxx is init, 2xxx is register and
	 * user screen, 3xxx is login, and 4xxx is payment.
	 */
	public static final int PAY_SLEEP = 20000;
	
	//初始化成功
	public static final int SDK_INIT_SUCCESS = 1000; 
	
	//初始化参数错误
	public static final int SDK_INIT_INPUT_PARAM_ERROR = 1001;
	
	//初始化手机网络状态异常
	public static final int SDK_INIT_PHONE_NETWORK_INVALID = 1002;
	
	
	
	
	//注册成功
	public static final int SDK_REGISTER_SUCCESS = 2000;
	
	//快速注册成功
	public static final int SDK_FAST_REGISTER_SUCCESS = 2001;
	
	//修改密码成功
	public static final int SDK_MODIFY_PASSWORD_SUCCESS = 2002;
	
	//关闭用户界面返回游戏
	public static final int SDK_USER_CLOSE_TO_GAME = 2003;	
	
	
	
	
	//登陆成功
	public static final int SDK_LOGIN_SUCCESS = 3000;
	
	//登陆了未初始化
	public static final int SDK_LOGIN_NO_INIT_ERROR = 3001;
	
	//切换账号
	public static final int SDK_LOGIN_CHANGE_ACCOUNT = 3002;
	
	
	
	
	//付款成功
	public static final int SDK_PAY_SUCCESS = 4000;
	
	//付款时未初始化
	public static final int SDK_PAY_NO_INIT_ERROR = 4001;
	
	//输入的参数异常
	public static final int SDK_PAY_INPUT_PARAM_ERROR = 4002;	
	
	//付款错误
	public static final int SDK_PAY_FAIL = 4003;
	
	
	//付款界面关闭
	public static final int SDK_PAY_CLOSE = 4004;	
	

	//付款界面关闭退出游戏
	public static final int SDK_PAY_CLOSE_TO_GAME = 4005;
	
	
	//付款界面关闭前往用户界面
	public static final int SDK_PAY_CLOSE_TO_USER = 4006;
	
	

}
