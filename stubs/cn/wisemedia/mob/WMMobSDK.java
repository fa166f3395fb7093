/*
 * Stand-in for the WiseMedia ad-tracking SDK (an ad service, not rebuilt here).
 * It only counts the points it is asked to send; nothing reaches the network.
 */
package cn.wisemedia.mob;

import android.content.Context;

public class WMMobSDK {

	/** Points "sent" so far by all instances, in place of the network call. */
	public static int pointsSent;

	public WMMobSDK(Context context, String cid, String appKey, String mac,
			String deviceId) {
	}

	public void sendPoint() {
		pointsSent++;
	}
}
