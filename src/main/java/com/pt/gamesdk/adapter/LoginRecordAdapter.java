/*
 * Shows earlier login records, each row giving an account and its last login time, and lets the
 * player pick one to log in with. Both the row text and the arrow image call gotoLogin. gotoLogin
 * passes the account name and password to PTLoginActivity, resets the deleteAll flag and closes
 * the current screen.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;

import java.util.HashMap;
import java.util.List;

public class LoginRecordAdapter extends BaseAdapter {
   private static final String TAG = "LoginRecordAdapter";
   private List<HashMap<String, Object>> list;
   private Activity activity;

   public LoginRecordAdapter(Activity activity,
         List<HashMap<String, Object>> dataMap) {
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

   public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      StringBuffer sb = new StringBuffer();
      if (convertView == null) {
         holder = new ViewHolder();
         convertView = LayoutInflater.from(activity).inflate(
               Helper.getLayoutId(activity, "pt_login_record_list_item"), null);

         holder.recordTextView = (TextView) convertView.findViewById(Helper
               .getResId(activity, "pt_login_record_text"));
         holder.recordRightImg = (ImageView) convertView.findViewById(Helper
               .getResId(activity, "pt_login_record_right_img"));

         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }

      // toString is called on "record_number" and "record_pwd", so every row map must hold
      // non-null values for both keys, or getView throws NullPointerException. "record_time" is
      // appended as an Object, so a missing time appears as the text null.
      final String usname = list.get(position).get("record_number").toString();
      final String pwd = list.get(position).get("record_pwd").toString();
      // Example: name u1 and time t give 账号：u1, then a blank line, then 最近登录时间：t.
      sb.append("账号：");
      sb.append(usname).append("\n\n");
      sb.append("最近登录时间：");
      sb.append(list.get(position).get("record_time"));

      holder.recordTextView.setText(sb.toString());
      LogUtil.i(TAG, "记录内容:"+sb.toString());
      sb.setLength(0);
      
      // Listeners are set again on every bind, so a recycled row logs in with its current account
      // and not the one it was first built for.
      holder.recordTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gotoLogin(usname, pwd);
         }
      });

      holder.recordRightImg.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gotoLogin(usname, pwd);
         }
      });

      return convertView;
   }

   private void gotoLogin(String usname, String pwd) {
      Intent intent = new Intent();
      intent.setClass(activity, PTLoginActivity.class);
      intent.putExtra("recordname", usname);
      intent.putExtra("recordpwd", pwd);
      intent.putExtra("getRecord", true);

      // deleteAll is set to false in the "haoyu_fytx_user_info" preferences and committed before
      // the login screen is started.
      SharedPreferences share = activity.getSharedPreferences(
      		"haoyu_fytx_user_info", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = share.edit();
      edit.putBoolean("deleteAll", false);
      edit.commit();
      activity.startActivity(intent);
      // The host activity is finished, so pressing back on the login screen does not return to
      // this record list.
      activity.finish();
   }

   static class ViewHolder {
      TextView recordTextView;
      ImageView recordRightImg;
   }
}
