/*
 * Shows payment records whose "order", "time", "amount", "type" and "state" string values are
 * formatted for display. getView recycles rows through a ViewHolder tag and pads an amount that
 * starts with a dot. It also splits the time onto two lines and shows type and state as one
 * "label/status" text built by getTypeByCode and getState.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pt.gamesdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

public class UserPayRecordAdapter extends BaseAdapter {
	private  static final String TAG ="UserPayRecordAdapter";
	private List<HashMap<String, Object>> list;
	private   Activity activity;
	public UserPayRecordAdapter(Activity context, List<HashMap<String, Object>> list) {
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "pt_user_pay_record_list_item"), null);
			holder.orderText=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_pay_record_order_num_val"));
			holder.timeText=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_pay_record_time_val"));
			holder.amountText=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_pay_record_amount_val"));
			holder.typeText=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_pay_record_type_val"));
			holder.state=(TextView) convertView.findViewById(Helper.getResId(activity, "pt_pay_record_state_val"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The casts require String values; a non-String throws ClassCastException, and a null
		// amount throws at startsWith.
		String order = (String)list.get(position).get("order");
		String time = (String)list.get(position).get("time");
		String amount = (String)list.get(position).get("amount");
		String type = (String)list.get(position).get("type");
		String state = (String)list.get(position).get("state");
		// For example, ".5" becomes "0.5".
		if (amount.startsWith("."))
			amount = "0" + amount;
		holder.orderText.setText(order);
		holder.timeText.setText(getTime(time));
		holder.amountText.setText(amount);
			type = getTypeByCode(type);
			state = getState(state);
			holder.typeText.setText( type + "/" + state);
		return convertView;
	}
   /**
    * Each entry is "code-label"; getTypeByCode splits it on "-" to match the code.
    */
   private static String[] arry={"0-移动卡","1-联通卡","2-电信卡","3-支付宝","4-财付通","5-储蓄卡","6-信用卡","7-游戏卡","8-平台币"};
   /**
    * Returns the label for the matching code, so "3" gives the fourth entry's label; an unmatched
    * or null code comes back unchanged.
    */
   private String getTypeByCode(String code){
	 String type=code;
	   try {
		  int len= arry.length;
		   for(int i=0;i<len;i++){
			   String[] arr=arry[i].split("-");
			   if(arr[0].equals( code)){
				   type=arr[1];
				   break;   
			   }
		   }
	} catch (Exception e) {
		e.printStackTrace();
	}
	   return type;
   }
    /**
     * "0" maps to the failure text, "1" through "4" to success, and anything else, null included,
     * to the processing text.
     */
    private String getState(String code){
    	String str="处理中";
    	if("0".equals(code)){str="失败";}
    	if("1".equals(code)||"2".equals(code)||"3".equals(code)||"4".equals(code)){str="成功";}
    	return str;
    }
	/**
	 * Joins the first two space-separated parts with a newline, so "A B" becomes "A\nB". With no
	 * space, arr[1] throws and is caught, and the input comes back unchanged. A null input also
	 * returns null through the caught exception.
	 */
	private String getTime(String time) {
		String str=time;
		try {
			String[] arr=str.split(" ");
			str=arr[0]+"\n"+arr[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	static class ViewHolder {
		TextView orderText,timeText,amountText,typeText,state;
	}
}
