// Stand-in: the Alipay secure-pay app (an outside billing program, not rebuilt here).
// This interface is what its pay service offers to the SDK (com.pt.gamesdk.zhifu.MobileSecurePayer),
// and it holds the names under which that app and its service are looked up.
package com.alipay.android.app;

public interface IAlixPay {

	// 安全支付程序的包名
	String PACKAGE_NAME = "com.alipay.android.app";
	// 支付服务的类名（绑定时与包名组成 ComponentName）
	String SERVICE_CLASS = "com.alipay.android.app.AlixPayService";

	/**
	 * 提交订单信息，返回形如 resultStatus={N};memo={...};result={...} 的结果串
	 */
	String Pay(String orderInfo);
}
