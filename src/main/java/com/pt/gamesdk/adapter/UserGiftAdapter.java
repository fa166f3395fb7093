/*
 * Binds gift-package rows to a layout with a name label and buttons; each row is a map with a
 * "typename" string and an "info" map. getView recycles rows through a ViewHolder tag, writes the
 * name, and picks the get button's background from info's "type" value.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

public class UserGiftAdapter extends BaseAdapter{
	/**
	 * Must be non-null, because getCount and getItem use it unchecked.
	 */
	private List<HashMap<String, Object>> list;	
	private   Activity activity;
	private  static final String TAG ="UserGiftAdapter";
	public UserGiftAdapter(Activity context, List<HashMap<String, Object>> list) {
		this.list = list;
		this.activity = context;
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
		 if (convertView == null) {
			 holder=new ViewHolder();
			 convertView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "pt_user_account_manger_item"), null);
			holder.pt_user_gift_full_name=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_user_gift_full_name"));
			holder.pt_user_gift_get_btn=(Button) convertView.findViewById(Helper.getResId(activity, "pt_user_gift_get_btn"));
			holder.pt_user_gift_get_point=(Button) convertView.findViewById(Helper.getResId(activity, "pt_user_gift_get_point"));
			convertView.setTag(holder);
		 } else {
			holder = (ViewHolder) convertView.getTag();
		 }
		 // toString throws if "typeid" or "typename" is missing.
		 String typeid=list.get(position).get("typeid").toString();
		 String typename=list.get(position).get("typename").toString();//礼包名称
		 // The casts assume "info" and "content" hold HashMaps; a missing "info" leaves infoMap
		 // null, and the get below then throws.
		 HashMap<String, Object> infoMap =( HashMap<String, Object>) list.get(position).get("info");//礼包的信息
		 HashMap map= (HashMap<String, Object>)list.get(position).get("content");
		 holder.pt_user_gift_full_name.setText(typename);
		 Object getType= infoMap.get("type");
		 
		// equals matches only the String "0", so an Integer 0 or a missing "type" gets the else
		// drawable.
		if ("0".equals(getType))
			holder.pt_user_gift_get_btn.setBackgroundDrawable(activity.getResources().getDrawable(Helper.getResDraw(activity, "pt_user_gift_get")));
		else
			holder.pt_user_gift_get_btn.setBackgroundDrawable(activity.getResources().getDrawable(Helper.getResDraw(activity, "pt_user_gift_tao")));
		
		 holder.pt_user_gift_get_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		 return convertView;
	}

	/**
	 * Opens PTLoginActivity with the name and password as "recordname" and "recordpwd" extras and
	 * "getRecord" set to true, then finishes the current activity.
	 */
	private void gotoLogin(String n,String p){
		Intent intent = new Intent();
		intent.setClass(activity, PTLoginActivity.class);
		intent.putExtra("recordname", n);
		intent.putExtra("recordpwd", p);
		intent.putExtra("getRecord", true);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Holds the row's views; they are found once per inflated row and kept as the view's tag.
	 */
	static class ViewHolder{
		public TextView pt_user_gift_full_name;
		public Button pt_user_gift_get_btn,pt_user_gift_get_point;
	}
}
