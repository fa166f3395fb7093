/*
 * Holds the protocol codes that requests send as the "t" query value, plus two mutable server
 * fields. The codes are strings because they are joined straight into a query, as in "t=10" when
 * RoleInfo.pass uses PASS_SER. That URL starts with HttpName, so HttpName has to be set before
 * pass runs. Otherwise String.valueOf gives "null" as the path, and JsonTool.getContent posts to
 * it.
 */
package com.pt.gamesdk.tools;

/**
 * <li>类型名称：SDK协议</li>
 * 
 */
public class PTSDKCmd {

	/**
	 * HttpName is a public, non-final static. Every caller shares it, and JsonTool.getContent
	 * splits the full URL at the first "?" to get the post path.
	 */
	public static String HttpName;

	/** SDK协议修改头像和用户名 */
	public static final String MODIFY_USER_NAME_NICK = "16";
	/** SDK协议过的活动 **/
	public static final String PASS_ACT = "1";

	/** SDK协议2快速注册 */
	public static final String REGISTER_URL = "2";

	/** SDK协议3快速注册登录界面显示 */
	public static final String FAST_REGISTER = "3";

	/** SDK协议4登入协议 */
	public static final String LOGIN_URL = "4";

	/** SDK协议5登出或者注销执行的操作 */
	public static final String MODIFY = "5";

	/** SDK协议6玩家信息请求 */
	public static final String USER_TELEMA = "6";

	/** SDK协议7支付宝支付请求 */
	public static final String USER_PAYPOST = "7";

	/** SDK协议8升级协议 */
	public static final String CHECK_PAY = "8";
	/** SDK协议9支付列表 */
	public static final String USER_PAYLIST = "9";

	/** SDK协议10过关 */
	public static final String PASS_SER = "10";

	/**
	 * IS_FIRST is "0", below the numbered request codes that start at "1".
	 */
	public static final String IS_FIRST = "0";

	/** SDK协议11点卡支付请求 */
	public static final String SIGN_POST = "11";

	/** SDK协议12查询是否存在更改支付方式 */
	public static final String PAY_PT_POST = "12";

	/** SDK协议获取用户信息 */
	public static final String GET_PT_USER_INFO = "13";

	/** SDK协议获取游戏礼包 */
	public static final String GET_PT_GAME_GIFT = "14";

	/** SDK协议兑换礼包 */
	public static final String EXCHANGE_GIFT_PACKAGE = "15";

	/** SDK协议获取充值记录 */
	public static final String GET_PAY_RECORDS = "17";

	/** SDK协议绑定手机 */
	public static final String USER_BIND_PHONE_REQ = "18";

	/** SDK协议验证码效验 */
	public static final String VERFY_USER_PHONE_CODE = "19";

	/** SDK协议帮助中心 **/
	public static final String GET_PT_HELP_CENTER = "20";

	/** SDK协议二级列表协议 **/
	public static final String GET_PT_HELP_LIST_BY_HELPID = "21";

	/** SDK协议根据关键字搜索 **/
	public static final String GET_PT_HELP_ITEM_BY_KEYWORD = "22";

	/** SDK协议根据Item获得内容 **/
	public static final String GET_PT_ITEM_CONTENT_BY_ITEMID = "23";

	/** SDK用户智意见反馈 **/
	public static final String POST_USER_SUGGESTION_REQ  = "24";

	/** SDK找会玩家密码**/
	public static final String GET_BACK_ACC_AND_PASSWORD_REQ  = "25";
	/** SDK重置密码接口**/
	public static final String USER_RESET_PASSWORD_REQ  = "26";

	/** SDK发送手机验证码**/
	public static final String GET_PHONE_VERIFY_CODE  = "27";
	/** SDK 获取用户的排行**/
	public static final String GET_USER_GAME_CHARTS  = "29";
	/**获取礼包信息 **/
	public static final String GET_PT_GIFT_INFO  = "30";
	/**SDK 获取用户电话状态协议 **/
	public static final String GET_USER_PHONE_STATE  = "31";

	/**
	 * Like HttpName, HttpServerName is a non-final static. A write from one part of the app is
	 * seen by every other part.
	 */
	public static String HttpServerName;

}
