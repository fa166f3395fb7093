// Stand-in: the pay service of the Alipay secure-pay app (an outside billing program, not rebuilt).
// It never takes money: every order is answered as cancelled by the user (6001), and the order
// info it was given is echoed back as the result payload.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AlixPayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new PayBinder();
	}

	static class PayBinder extends Binder implements IAlixPay {

		@Override
		public String Pay(String orderInfo) {
			// 始终回答：用户中途取消
			return "resultStatus={6001};memo={操作已经取消。};result={"
					+ orderInfo + "}";
		}
	}
}
