// Stand-in: the UnionPay plug-in helper (an outside billing service, not rebuilt here).
// It only starts the given pay activity for a result, with the order info and mode as extras.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class<?> payActivityClass,
			String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra("orderInfo", orderInfo);
		intent.putExtra("mode", mode);
		// 请求码 10
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
