/*
 * Standalone static helpers for SDK screens. Resource names are looked up through Helper at run
 * time. The string helpers log errors through LogUtil and return a fallback value instead of
 * throwing.
 */
package com.pt.gamesdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * <li>类型名称：SDK工具类</li>
 */
public class ToolUtil extends UserToolUtil {

	private static final String TAG = "ToolUtil";

	/** 自定义Toast显示 */
	public static void toastShow(String msg, Context context) {
		// Both resource names are resolved at run time, and a missing resource gives id 0 from
		// Helper.
		View view = LayoutInflater.from(context).inflate(
				Helper.getLayoutId(context, "pt_toast_item"), null);
		TextView text = (TextView) view.findViewById(Helper.getResId(context,
				"pt_toast_mes"));
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/** 网络是否连接 */
	public static boolean isConnect(Context context) {
		return NetCheck.isNetworkAvailable(context);
	}

	/** UTF-8编码，null不变 */
	public static String getURLEncoder(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Encodes for form bodies, so a space becomes '+', and "a b" gives "a+b".
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "编码异常:" + e.getMessage());
			return str;
		}
	}

	/** MD5，小写十六进制 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so byte -1 prints as "ff" and not
				// "ffffffff". %02x pads with a zero, so 10 prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, "MD5异常:" + e.getMessage());
			return "";
		}
	}

	/** 手机号格式 */
	public static boolean isPhoneNumber(String phone) {
		// Matches eleven digits that start with 1 and then 3 to 9. "13000000000" matches, but
		// "12000000000" and "1300000000" do not.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 拨打电话 */
	public static void callPhone(Activity activity, String number) {
		// ACTION_CALL dials at once instead of opening the dialer. It needs the CALL_PHONE
		// permission, and without it startActivity throws SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		activity.startActivity(intent);
	}

	/** 调整ListView高度，显示全部行 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows. For example, three 40 px rows with a 2 px divider give
		// 40*3 + 2*2 = 124.
		params.height = totalHeight
				+ listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 读取assets中的文本文件 */
	public static String ReadFromfile(Context context, String fileName) {
		try {
			InputStream input = context.getAssets().open(fileName);
			String text = new String(StreamUtil.readInputStream(input), "UTF-8");
			input.close();
			return text;
		} catch (Exception e) {
			LogUtil.e(TAG, "读取文件异常:" + e.getMessage());
			return "";
		}
	}
}
