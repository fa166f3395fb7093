/*
 * Fills the account drop-down of the login screen, with one row per string in the caller's list.
 * Taps are not handled here; they become Messages on the caller's Handler. Tapping the text sends
 * what=2 with the row position under "selIndex", and tapping the delete icon sends what=3 under
 * "delIndex". The adapter reads the list the caller passed in, so changes to that list show only
 * after notifyDataSetChanged.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pt.gamesdk.tools.Helper;

import java.util.ArrayList;

/**
 * 登录界面账号下拉列表：点文字选中(what=2)，点图标删除(what=3)
 */
public class OptionsAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private Activity activity;
	private Handler handler;

	public OptionsAdapter(Activity activity, Handler handler,
			ArrayList<String> list) {
		this.activity = activity;
		this.handler = handler;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep their ViewHolder in the tag. Both listeners are set again on every call,
	 * so a reused row reports its current position and not the one it was first built for.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					Helper.getLayoutId(activity, "pt_option_item"), null);
			holder.textView = (TextView) convertView.findViewById(Helper
					.getResId(activity, "item_text"));
			holder.imageView = (ImageView) convertView.findViewById(Helper
					.getResId(activity, "delImage"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		holder.textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(2, "selIndex", position);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(3, "delIndex", position);
			}
		});
		return convertView;
	}

	private void send(int what, String key, int position) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt(key, position);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
}
