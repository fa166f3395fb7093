/*
 * Shows a splash image for the number of milliseconds in the pt_screen_sleep_time string resource,
 * then finishes. The image file is pt_land.jpg or pt_port.jpg in an ldata directory on external
 * storage, chosen by PTGameSDK.ORI_INIT_LO. If that file cannot be read, the bundled drawable with
 * the same name is shown. ScreenImageServer.downLoad is called either way, with true only when the
 * file was missing.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.ScreenImageServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.File;

public class PTScreenActivity extends Activity {

	private static final String TAG = "PTScreenActivity";
	/**
	 * Runs as a field initializer, before onCreate, so the directory is created at construction;
	 * when storage is not mounted the path is "" and localImage becomes "/pt_land.jpg" or
	 * "/pt_port.jpg".
	 */
	private String localPath = getSDPath();
	private String localImage;
	private String imageName;
	private ImageView pt_screen_imageView;
	private SharedPreferences shared;
	private Context context = this;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_sreen"));
		SysApplication.getInstance().addActivity(this);
		this.setRequestedOrientation(PTGameSDK.ORI_INIT_LO);
		LogUtil.e(TAG, "调用闪屏");
		// Only SENSOR_LANDSCAPE selects the landscape image; every other orientation value gives
		// portrait.
		if (PTGameSDK.ORI_INIT_LO == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			imageName = "pt_land";
		} else {
			imageName = "pt_port";
		}
		localImage = new StringBuilder(localPath).append("/").append(imageName)
		.append(".jpg").toString();
		shared = UserToolUtil.getShare(context);
		intent = getIntent();
		pt_screen_imageView = (ImageView) findViewById(Helper.getResId(context,
				"pt_screen_imageView"));
		showImage();
		showImageByTime();
	}

	/**
	 * @Description: 显示图片
	 */

	private void showImage() {

		ScreenImageServer sis = new ScreenImageServer(context, localImage);
		
		Bitmap bitmap = sis.getBitmapFromSd(localImage);
		
		if (bitmap == null) {
			int resID = Helper.getResDraw(context, imageName);
			bitmap = BitmapFactory
					.decodeResource(getResources(), resID);
			pt_screen_imageView.setImageBitmap(bitmap);

			LogUtil.i(TAG, "图片不存在，执行下载");
			sis.downLoad(true);
		} else {
			LogUtil.i(TAG, "图片存在，显示");
			pt_screen_imageView.setImageBitmap(bitmap);
			sis.downLoad(false);
		}
	}

	/**
	 * @Description: 定时显示画面
	 */

	private void showImageByTime() {
		Thread t = new Thread() {
			@Override
			public void run() {
				String sleep = getString(Helper.getResStr(context,
						"pt_screen_sleep_time"));
				try {
					// finish() is called from this worker thread once the sleep ends; a
					// non-numeric resource value throws NumberFormatException, which is caught,
					// and the splash then stays open.
					Thread.sleep(Long.parseLong(sleep));
					finish();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * 获取SDCARD下的图片目录，不存在时创建
	 */
	private static String getSDPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment
					.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/ldata/";// 获取根目录下的 ldata 目录

			File f = new File(sdDir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return sdDir;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
