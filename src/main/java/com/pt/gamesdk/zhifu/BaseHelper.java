/*
 * Wraps two Android dialogs: an alert whose single OK button only closes it, and a ProgressDialog
 * that is returned to the caller, who must dismiss it. Both need a context that can show windows
 * and must be called on the UI thread.
 */
package com.pt.gamesdk.zhifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

	/**
	 * 显示带“确定”按钮的提示框
	 */
	public static void showDialog(Activity context, String strTitle,
			String strText, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle)
				.setMessage(strText)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * 显示进度框
	 */
	public static ProgressDialog showProgress(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate,
				cancelable);
	}
}
