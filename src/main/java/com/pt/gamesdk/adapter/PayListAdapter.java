/*
 * Shows one button per payment option from a list of maps, each holding a "type" code and a
 * "payName" label. getView inflates or recycles a row, picks the button background from the type
 * and sets the label. On click it posts a Message to the handler given at construction, with a
 * what code that depends on the type; the adapter starts no payment itself.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pt.gamesdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

public class PayListAdapter extends BaseAdapter {
	/**
	 * Backing rows; getCount and getItem use it unchecked, so it must be non-null.
	 */
	private List<HashMap<String, Object>> list;
	private   Activity activity;
	private  static final String TAG ="PayListAdapter";
	private Handler handler;

	public PayListAdapter(Activity context, List<HashMap<String, Object>> list,Handler handler) {
		this.list = list;
		this.activity = context;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row stores its button in a ViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "pt_paylist_item"), null);
			holder.payBtn = (Button) convertView.findViewById(Helper.getResId(activity,"pt_paylist_btn"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString throws if either key is missing from the row map.
		final String type = list.get(position).get("type").toString();
		final String payName = list.get(position).get("payName").toString();
		
		// Unmatched types keep the alipay-named drawable chosen here.
		String pt_file="pt_pay_grape_alipay";
		if ("ZFB".equals(type))
			pt_file="pt_pay_grape_alipay";
		if ("YLZF".equals(type))
			pt_file="pt_pay_grape_bank";
		if ("XYK".equals(type))
			pt_file="pt_pay_grape_informat";
		if ("CZK".equals(type))
			pt_file="pt_pay_grape_tel";
		
		holder.payBtn.setBackgroundDrawable(activity.getResources().getDrawable(Helper.getResDraw(activity, pt_file)));
		holder.payBtn.setText(payName);
		// A fresh listener is set on each bind, so a recycled button posts for the row it now
		// shows.
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg=Message.obtain();
				if("ZFB".equals(type))
					msg.what=301;
				if("YLZF".equals(type))
					msg.what=302;
				if("XYK".equals(type))
					msg.what=303;
				if("CZK".equals(type))
					msg.what=304;
				handler.sendMessage(msg);
			}
			
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		Button payBtn;
	}
	
}
