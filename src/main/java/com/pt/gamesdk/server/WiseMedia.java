/*
 * Sends one data point through the WMMobSDK client. initWiseMedia takes the Wi-Fi and telephony
 * services from the held activity, builds an SDK instance with the Wi-Fi MAC address and the
 * device ID, and calls sendPoint.
 */
package com.pt.gamesdk.server;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.wisemedia.mob.WMMobSDK;

import com.pt.gamesdk.tools.LogUtil;

public class WiseMedia {

	private static final String TAG = "WiseMedia";

	private Context context;

	private Activity activity;

	public WiseMedia(Activity context) {
		this.context = context;
		this.activity = context;
	}

	public void initWiseMedia() {
		LogUtil.i(TAG, "执行上传数据来源");

		WifiManager wifi_mac = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		// The SDK instance is local, so each call to initWiseMedia builds a fresh one and sends
		// one point.
		WMMobSDK sdk = new WMMobSDK(activity, "YOUR_WISE_CID", "YOUR_WISE_APP_KEY", wifi_mac.getConnectionInfo().getMacAddress(), telephonyManager.getDeviceId());

		sdk.sendPoint();
	}

}
