/*
 * Runs one payment through the secure payer and reports the outcome to the caller's handler. pay()
 * adds the signature and sign type to the order string and starts the payer, whose result comes
 * back to mHandler as RQF_PAY. mHandler parses the status, info and sign, URL-encodes the last
 * two, and forwards all three to mResultHandler as message 200. tradeBack() has the SDK server
 * check the signature on a background thread and posts the reply to mHandler as CK. Every failure
 * path sends PAY_FAIL to mResultHandler.
 */
package com.pt.gamesdk.zhifu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AlixPay {

	private Activity mActivity = null;
	// 支付结果发往调用方界面的 Handler
	private Handler mResultHandler = null;
	private String oInfo = null;
	private String strSign = null;
	private String out_order = null;
	private String mUrl = null;
	static String TAG = "AlixPay";

	public AlixPay(Activity activity, Handler resultHandler, String ordid,
			String orderinfo, String sign) {
		mActivity = activity;
		mResultHandler = resultHandler;
		oInfo = orderinfo;
		strSign = sign;
		out_order = ordid;
	}

	// Takes the text between the two markers: for resultStatus={9000};memo={} the start is 0+14=14
	// and the end is 18, giving 9000; a missing marker makes substring throw, which the RQF_PAY
	// branch reports as PAY_FAIL.
	public String getTradeStatus(String returnString) {
		// 返回值形如 resultStatus={9000};memo={...}
		String tradeStatus = "resultStatus={";
		// 获取 resultStatus= 第一次出现的位置
		int imemoStart = returnString.indexOf("resultStatus=");
		// 跳过 "resultStatus={"，定位到状态码开始的位置
		imemoStart += tradeStatus.length();
		// 状态码以 "};memo=" 结束
		int imemoEnd = returnString.indexOf("};memo=");
		tradeStatus = returnString.substring(imemoStart, imemoEnd);
		return tradeStatus;
	}

	public void tradeBack(String content, String sign, final String tradeStatus) {
		// content and sign go into the query without encoding here, so they must arrive already
		// URL-encoded, like the info and sign in the 200 message.
		mUrl = PTSDKCmd.HttpName
				+ "?t="
				+ PTSDKCmd.SIGN_POST
				+ "&ordid="
				+ out_order
				+ "&channelid="
				+ PTGameSDK.channalId
				+ "&pchannelid="
				+ PTGameSDK.pachannalId
				+ "&gameid="
				+ PTGameSDK.gameId
				+ "&sign="
				+ sign
				+ "&content="
				+ content;
		LogUtil.i(TAG, "检查数字签名的消息请求内容 mUrl： " + mUrl);
		// The server call runs off the handler's thread, and its reply returns through mHandler as
		// CK.
		Thread th = new Thread() {
			public void run() {
				// 交易签名验证
				String body = JsonTool.getContent(mUrl);
				LogUtil.i(TAG, "检查数字签名请求相应消息内容 sign_post: " + body);
				try {
					// Expects a checksign object holding type and msg; any fetch or parse failure
					// skips CK and reports PAY_FAIL directly.
					JSONObject jobj = new JSONObject(body)
							.getJSONObject("checksign");
					String ve = jobj.getString("type");
					String msg = jobj.getString("msg");
					Message mw = Message.obtain();
					Bundle bd = new Bundle();
					bd.putString("ve", ve);
					// The payment status travels with the reply so the CK branch can decide
					// success.
					bd.putString("ts", tradeStatus);
					bd.putString("msg", msg);
					mw.setData(bd);
					mw.what = AlixId.CK;
					mHandler.sendMessage(mw);
				} catch (Exception e) {
					e.printStackTrace();
					Message mw = Message.obtain();
					mw.what = PTSDKCode.PAY_FAIL;
					mw.obj = "支付失败!";
					mResultHandler.sendMessage(mw);
				}
			}
		};
		th.start();
	}

	// Progress dialog shown while the payer is open, and closed when RQF_PAY arrives.
	private ProgressDialog mProgress = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				LogUtil.i(TAG, "strRet==" + strRet);
				switch (msg.what) {
				case AlixId.RQF_PAY: { // 跳转支付宝支付后，等用户支付完毕后，会调用该方法，即回调方法；
					closeProgress();
					try {
						// 获取返回值支付结果以及签名信息
						String tradeStatus = getTradeStatus(strRet);
						LogUtil.i(TAG,
								"Alixpay() 同步消息返回支付结果状态信息  = " + tradeStatus);
						ResultChecker resultChecker = new ResultChecker(strRet);
						String info_1 = resultChecker.getInfoContent();
						String sign_1 = resultChecker.getSignContent(info_1);
						// Encoded as UTF-8 so the values can be appended to the tradeBack query
						// string.
						String info = URLEncoder.encode(info_1, "UTF-8");
						String sign = URLEncoder.encode(sign_1, "UTF-8");
						LogUtil.i(TAG, " AlixPay()--RQF_PAY 返回消息： info = "
								+ info + " sign = " + sign + "trdeStatus = "
								+ tradeStatus);
						Message mw = Message.obtain();
						Bundle bd = new Bundle();
						bd.putString("info", info);
						bd.putString("sign", sign);
						bd.putString("tradeStatus", tradeStatus);
						mw.setData(bd);
						// Code 200 hands the parsed values to the caller for the signature check;
						// it is not a final result.
						mw.what = 200;
						mResultHandler.sendMessage(mw);
						break;
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(
								" Broken VM does not support UTF-8");
					} catch (Exception e1) {
						e1.printStackTrace();
						Message mw = Message.obtain();
						mw.what = PTSDKCode.PAY_FAIL;
						mw.obj = "支付失败!";
						mResultHandler.sendMessage(mw);
					}
					break;
				}
				case AlixId.CK: { // 获取数字签名的相应消息处理

					Bundle bundle = msg.getData();
					String reval = bundle.getString("ve");
					String ts = bundle.getString("ts");
					String c_msg = bundle.getString("msg");
					// Type 0 means the server rejected the signature, so the user gets an alert
					// and the caller gets the server's message.
					if (reval.equals("0")) {
						BaseHelper.showDialog(mActivity, "提示",
								mActivity.getResources().getString(
										Helper.getResStr(mActivity,
												"pt_check_sign_failed")),
								android.R.drawable.ic_dialog_alert);
						Message mw = Message.obtain();
						mw.what = PTSDKCode.PAY_FAIL;
						mw.obj = c_msg;
						mResultHandler.sendMessage(mw);

					} else {
						// Only status 9000 counts as success; any other code is reported as a
						// failure with the code appended.
						if (ts.equals("9000")) {
							Message mw = Message.obtain();
							mw.what = PTSDKCode.PAY_SUCCESS;
							mw.obj = "支付成功!\n订单号: "+out_order;
							mResultHandler.sendMessage(mw);
						}else{
							Message mw = Message.obtain();
							mw.what = PTSDKCode.PAY_FAIL;
							mw.obj = "支付失败!\n"+ts;
							mResultHandler.sendMessage(mw);
						}
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	};

	// Once the dialog is cleared, further calls do nothing; errors from dismiss are only printed.
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pay() {
		try {
			// The result has the form orderinfo&sign="<sign>"&sign_type="RSA", the string the
			// payer receives.
			String info = oInfo + "&sign=\"" + strSign + "\"&"
					+ getSignType();
			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(info, mHandler, AlixId.RQF_PAY,
					mActivity);
			// The dialog appears only when the payer started; any earlier dialog is dismissed
			// first so two never stack.
			if (bRet) {
				closeProgress();
				mProgress = BaseHelper.showProgress(mActivity, null, "正在支付...",
						false, true);
			}
		} catch (Exception ex) {
			Message msg=Message.obtain();
			msg.what = PTSDKCode.PAY_FAIL;
			msg.obj = "支付宝远程服务开启失败!";
			mResultHandler.sendMessage(msg);
		}
	}

	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Cancelling the dialog replays a back key press on the activity, passing a null event.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

}
