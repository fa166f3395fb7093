/*
 * Lists help questions by their "issuetitle", using the same item layout as the category question
 * list with the reply marker hidden. Tapping a title opens PTUserHelpQuesActivity in detail mode
 * for that question.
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

public class HelpQuesAdapter extends BaseAdapter {
	private static final String TAG = "HelpQuesAdapter";
	private List<Map<String, String>> list;
	private Activity activity;

	public HelpQuesAdapter(Activity activity,
			List<Map<String, String>> dataMap) {
		this.list = dataMap;
		this.activity = activity;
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
		// Inflation and view lookup happen only for a new row. A recycled row reuses the
		// ViewHolder from its tag and only gets new text and a new listener.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					Helper.getLayoutId(activity, "pt_user_help_ques_item"),
					null);
			holder.pt_ques_content = (TextView) convertView.findViewById(Helper
					.getResId(activity, "pt_ques_content"));
			holder.pt_ques_have_re = (TextView) convertView.findViewById(Helper
					.getResId(activity, "pt_ques_have_re"));

			holder.pt_ques_have_re.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map is read with the keys "issuetitle" and "issueid"; an absent key gives null.
		final String issuetitle = list.get(position).get("issuetitle");
		final String issueid = list.get(position).get("issueid");
		final String hot = list.get(position).get("hot");

		holder.pt_ques_content.setText(issuetitle);
		holder.pt_ques_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetailList(issueid, issuetitle);
			}
		});
		return convertView;
	}

	/**
	 * The question id goes into the "helpid" extra, the same key the category adapter uses for a
	 * category id. Sending objtype "detail" instead of "list" is what differs from that adapter's
	 * request.
	 */
	private void gotoDetailList(String issueid, String issuetitle) {
		Intent intent = new Intent();
		intent.setClass(activity, PTUserHelpQuesActivity.class);
		intent.putExtra("helpid", issueid);
		intent.putExtra("objtype", "detail");
		intent.putExtra("from", "heart");
		intent.putExtra("helptitle", issuetitle);
		activity.startActivity(intent);
	}

	static class ViewHolder {
		TextView pt_ques_content;
		TextView pt_ques_have_re;
	}
}
