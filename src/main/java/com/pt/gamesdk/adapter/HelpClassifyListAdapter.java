/*
 * Both the rows and the handler come from the owning screen. The adapter never starts an activity
 * itself, so what opens for a tapped question depends on whoever handles message 1001.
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
import android.widget.TextView;

import com.pt.gamesdk.tools.Helper;

import java.util.List;
import java.util.Map;

/**
 * 问题列表适配器，点击条目时通过handler发送所选问题的id和标题
 */
public class HelpClassifyListAdapter extends BaseAdapter {
	private static final String TAG = "HelpClassifyListAdapter";
	private List<Map<String, String>> list;
	private Activity activity;
	private Handler handler;

	public HelpClassifyListAdapter(Activity activity,
			List<Map<String, String>> dataMap, Handler handler) {
		this.list = dataMap;
		this.activity = activity;
		this.handler = handler;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					Helper.getLayoutId(activity, "pt_user_help_ques_item"),
					null);
			holder.pt_ques_content = (TextView) convertView.findViewById(Helper
					.getResId(activity, "pt_ques_content"));
			holder.pt_ques_have_re = (TextView) convertView.findViewById(Helper
					.getResId(activity, "pt_ques_have_re"));
			// The reply marker is hidden once, when the row is inflated; no code here shows it
			// again, so reused rows keep it hidden.
			holder.pt_ques_have_re.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The id and title are captured as final locals, so the listener set on this bind of the
		// row carries this position's values.
		final String itemtitle = list.get(position).get("itemtitle");
		final String itemid = list.get(position).get("itemid");
		holder.pt_ques_content.setText(itemtitle);
		holder.pt_ques_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetail(itemid, itemtitle);
			}
		});
		return convertView;
	}

	/**
	 * Sends a message with what 1001 and "itemid" and "itemtitle" in its data bundle, so the
	 * owning handler must read those keys. Message.obtain takes a message from the shared pool
	 * instead of allocating a new one.
	 */
	private void gotoDetail(String itemid, String itemtitle) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("itemid", itemid);
		bundle.putString("itemtitle", itemtitle);
		msg.setData(bundle);
		msg.what = 1001;
		handler.sendMessage(msg);
	}

	static class ViewHolder {
		TextView pt_ques_content;
		TextView pt_ques_have_re;
	}
}
