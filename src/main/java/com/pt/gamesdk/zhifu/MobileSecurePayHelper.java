/*
 * Asks PackageManager whether the package named by IAlixPay.PACKAGE_NAME is installed. A
 * NameNotFoundException is logged and turns into an install-hint dialog. The dialog's title and
 * message come from string resources looked up through Helper.
 */
package com.pt.gamesdk.zhifu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.alipay.android.app.IAlixPay;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;

/**
 * 检测支付宝安全支付程序是否已安装
 */
public class MobileSecurePayHelper {

	static final String TAG = "MobileSecurePayHelper";

	private Context mContext = null;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 已安装安全支付程序时返回 true；否则弹出安装提示框并返回 false
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(IAlixPay.PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i(TAG, "未安装安全支付程序: " + IAlixPay.PACKAGE_NAME);
		}
		// The dialog's button only dismisses it and starts no install, so the caller decides what
		// follows the false result. mContext must be able to show dialogs, for example an
		// Activity.
		new AlertDialog.Builder(mContext)
				.setTitle(Helper.getResStr(mContext, "pt_confirm_install_hint"))
				.setMessage(Helper.getResStr(mContext, "pt_confirm_install"))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
		return false;
	}
}
