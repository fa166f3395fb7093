/*
 * Runs one secure-pay call at a time. pay claims the static sPaying flag under sLock and then
 * binds the pay service by explicit component. Once connected, it calls Pay on a new thread. That
 * thread unbinds, releases the flag, and posts the result string (null on failure) to the caller's
 * Handler with what=myWhat. The flag is also released when binding fails, so a later pay can
 * start.
 */
package com.pt.gamesdk.zhifu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;
import com.pt.gamesdk.tools.LogUtil;

/**
 * 绑定安全支付服务，提交订单，并把结果串交回调用方的 Handler
 */
public class MobileSecurePayer {

	static final String TAG = "MobileSecurePayer";

	// 同一时间只允许一笔支付
	private static final Object sLock = new Object();
	private static boolean sPaying = false;

	private Context mContext = null;
	private IAlixPay mAlixPay = null;

	/**
	 * @return 已开始绑定支付服务时返回 true；已有支付在进行或绑定失败时返回 false
	 */
	public boolean pay(final String strOrderInfo, final Handler callback,
			final int myWhat, Activity activity) {
		synchronized (sLock) {
			if (sPaying) {
				LogUtil.i(TAG, "已有支付正在进行");
				return false;
			}
			sPaying = true;
		}
		// Binding uses the application context, so the binding does not depend on the passed
		// activity staying alive.
		mContext = activity.getApplicationContext();

		ServiceConnection conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i(TAG, "支付服务已连接: " + name);
				if (service instanceof IAlixPay) {
					mAlixPay = (IAlixPay) service;
				}
				final ServiceConnection self = this;
				// 在后台线程中提交订单
				new Thread() {
					public void run() {
						String result = null;
						try {
							result = mAlixPay.Pay(strOrderInfo);
							LogUtil.i(TAG, "支付服务返回: " + result);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Unbinding and clearing the flag sit in finally, so an exception from
							// Pay still frees the service and lets the next payment start.
							mContext.unbindService(self);
							synchronized (sLock) {
								sPaying = false;
							}
						}
						Message msg = Message.obtain();
						msg.what = myWhat;
						msg.obj = result;
						callback.sendMessage(msg);
					}
				}.start();
			}

			public void onServiceDisconnected(ComponentName name) {
				mAlixPay = null;
			}
		};

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(IAlixPay.PACKAGE_NAME,
				IAlixPay.SERVICE_CLASS));
		boolean bound = false;
		try {
			bound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!bound) {
			LogUtil.i(TAG, "绑定支付服务失败");
			synchronized (sLock) {
				sPaying = false;
			}
		}
		return bound;
	}
}
