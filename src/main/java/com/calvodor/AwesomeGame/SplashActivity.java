/*
 * Shows the splash layout; after SPLASH_TIME milliseconds a main-thread Handler starts CSXZMobile
 * with the zoom transition and finishes the splash so Back cannot return to it.
 */
package com.calvodor.AwesomeGame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动画面：显示splash后进入游戏
 */
public class SplashActivity extends Activity {

	private static final int SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(SplashActivity.this, CSXZMobile.class));
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				finish();
			}
		}, SPLASH_TIME);
	}
}
