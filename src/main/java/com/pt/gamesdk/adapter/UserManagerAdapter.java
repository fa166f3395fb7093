/*
 * Lists saved accounts, each a map of "record_number", "record_pwd" and "record_game", and shows a
 * check image on the one equal to current. The type string sets the mode. In "edit", each delete
 * button posts what 2 to the handler with the row index and name. In "ok", the button is hidden on
 * rows other than current. Tapping another account's row asks for confirmation, then stores its
 * name and password in shared preferences, notifies the SDK's user callback listener and calls
 * SysApplication's exit.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.List;

public class UserManagerAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private Activity activity;
	private String type;
	private String current;
	private Handler handler;

	private static final String TAG = "UserManagerAdapter";

	public UserManagerAdapter(Activity context, List<HashMap<String, Object>> list, String type, String current,
			Handler handler) {
		this.list = list;
		this.activity = context;
		this.type = type;
		this.current = current;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows here, but getItem still needs a non-null list.
		int size = 0;
		if (null != list && list.size() > 0)
			size = list.size();
		return size;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "pt_user_account_manger_item"), null);
			holder.pt_manger_username_val = (TextView) convertView.findViewById(Helper.getResId(activity, "pt_manger_username_val"));
			holder.pt_manger_lately_game_name = (TextView) convertView.findViewById(Helper.getResId(activity, "pt_manger_lately_game_name"));
			holder.pt_user_cur_check = (ImageView) convertView.findViewById(Helper.getResId(activity, "pt_user_cur_check"));
			holder.pt_user_manger_delete_btn = (Button) convertView.findViewById(Helper.getResId(activity, "pt_user_manger_delete_btn"));
			holder.pt_user_manger_l = (LinearLayout) convertView.findViewById(Helper.getResId(activity, "pt_user_manger_l"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString throws if any of the three keys is missing.
		final String usname = list.get(position).get("record_number").toString();
		final String pwd = list.get(position).get("record_pwd").toString();
		final String game = list.get(position).get("record_game").toString();
		holder.pt_manger_lately_game_name.setText(game);
		holder.pt_manger_username_val.setText(usname);
		// current must be non-null, since equals is called on it.
		if (current.equals(usname))
			holder.pt_user_cur_check.setVisibility(View.VISIBLE);
		else
			holder.pt_user_cur_check.setVisibility(View.INVISIBLE);

		if ("edit".equals(type)) {
			holder.pt_user_manger_delete_btn.setVisibility(View.VISIBLE);
			// position and usname are final captures, so the message names the row this view was
			// last bound to.
			holder.pt_user_manger_delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					// The receiver gets "delIndex" and "delname"; this adapter never changes the
					// list itself.
					data.putInt("delIndex", position);
					data.putString("delname", usname);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});

		}
		// In "ok" mode only the current account's row keeps its delete button; other modes leave
		// visibility as inflated or as last set.
		if ("ok".equals(type) && !current.equals(usname))
			holder.pt_user_manger_delete_btn.setVisibility(View.INVISIBLE);

		holder.pt_user_manger_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current account's row ignores taps, so switching is offered only for other
				// accounts.
				if (!current.equals(usname)) 
					showDialog(usname, pwd);
			}
		});
		return convertView;
	}

	// 登入帐号方法
	private void gotoLogin(String n, String p) {
		// Starts PTLoginActivity with "recordname", "recordpwd" and "getRecord" true, and calls
		// exit only after startActivity.
		Intent intent = new Intent();
		intent.setClass(activity, PTLoginActivity.class);
		intent.putExtra("recordname", n);
		intent.putExtra("recordpwd", p);
		intent.putExtra("getRecord", true);
		activity.startActivity(intent);
		SysApplication.getInstance().exit();
	}

	// 提示框
	private void showDialog(final String n, final String p) {
		Dialog dialog = new AlertDialog.Builder(activity).setTitle("提示信息").setMessage("切换到此账号将重新登录游戏，确定此操作吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously before exit runs, so the new name and password are
				// stored first; for name "abc" the flag key is "abc_local_account_is_ok".
				SharedPreferences shared = UserToolUtil.getShare(activity);
				SharedPreferences.Editor editor=shared.edit();
				editor.putString("name", n);
				editor.putString("password", p);
				editor.putBoolean(n + "_local_account_is_ok", true);
				editor.commit();
				// The static listener may be unset, hence the null check; it receives
				// SDK_LOGIN_CHANGE_ACCOUNT before exit.
				if(PTGameSDK.user_callback_listener != null) {
					PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_LOGIN_CHANGE_ACCOUNT, "切换账号");
				}
				SysApplication.getInstance().exit();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only dismisses the dialog; nothing is saved.
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	static class ViewHolder {
		TextView pt_manger_username_val;
		TextView pt_manger_lately_game_name;
		ImageView pt_user_cur_check;
		Button pt_user_manger_delete_btn;
		LinearLayout pt_user_manger_l;
	}
}
