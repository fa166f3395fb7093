/*
 * Each public method only fixes the resource type that it passes to getId. getId asks
 * Resources.getIdentifier in the context's own package. Names are matched at run time, so a
 * renamed resource breaks a lookup without any compile error.
 */
package com.pt.gamesdk.tools;

import android.content.Context;

/**
 * <li>类型名称：资源查找</li>
 * 按名字在context的包中查找资源id，找不到时返回0
 */
public class Helper {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getResId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getResStr(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getResDraw(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getResStyle(Context context, String name) {
		return getId(context, name, "style");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
