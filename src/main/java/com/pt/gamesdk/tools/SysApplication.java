/*
 * Keeps one lazily created instance, from a synchronized getInstance, that records the activities
 * passed to addActivity. exit finishes each recorded activity and empties the list. Entries leave
 * only through exit, and an activity added twice is finished twice.
 */
package com.pt.gamesdk.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * <li>类型名称：SDK界面管理</li>
 * exit()关闭登记过的SDK界面，不结束进程
 */
public class SysApplication {

	private static SysApplication instance;

	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
