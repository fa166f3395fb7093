/*
 * Lists help categories, one row per map, each showing its "helptitle" value. Tapping a row's text
 * opens PTUserHelpQuesActivity with that row's "helpid" and title, objtype "list" and from
 * "heart".
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTUserHelpQuesActivity;
import com.pt.gamesdk.tools.Helper;

import java.util.List;
import java.util.Map;

public class HelpClassifyAdapter extends BaseAdapter {
	private static final String TAG = "HelpClassifyAdapter";
	private List<Map<String, String>> list;
	private Activity activity;
	private String order = "one";
	private String type;

	public HelpClassifyAdapter(Activity activity,
			List<Map<String, String>> dataMap, String type) {
		this.list = dataMap;
		this.activity = activity;
		this.type = type;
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

		// A row is inflated once and reused through the ViewHolder kept in its tag. Each bind sets
		// new text and a new click listener, so a recycled row always opens the data for its
		// current position.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(activity).inflate(
					Helper.getLayoutId(activity,
							"pt_user_help_list_classify_item"), null);

			holder.pt_user_help_classify_text = (TextView) convertView
					.findViewById(Helper.getResId(activity,
							"pt_user_help_classify_text"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map is read with the keys "helpid" and "helptitle". A missing key gives null, and
		// that null is passed on unchanged to the text and the intent extras.
		final String helpid = list.get(position).get("helpid");
		final String helptitle = list.get(position).get("helptitle");
		holder.pt_user_help_classify_text.setText(helptitle);

		holder.pt_user_help_classify_text
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoDetailList(helpid, helptitle);
					}
				});
		return convertView;
	}

	/**
	 * The activity is started from the adapter's Activity without finishing it, so back returns to
	 * the category list.
	 */
	private void gotoDetailList(String helpid, String helptitle) {
		Intent intent = new Intent();
		intent.setClass(activity, PTUserHelpQuesActivity.class);
		intent.putExtra("helpid", helpid);
		intent.putExtra("objtype", "list");
		intent.putExtra("from", "heart");
		intent.putExtra("helptitle", helptitle);
		activity.startActivity(intent);
	}

	static class ViewHolder {
		TextView pt_user_help_classify_text;
	}
}
