/*
 * Shows the signed-in player's recharge records for the last day, week or month, with their name,
 * the game and service contacts read from shared preferences. onCreate loads those values, binds
 * the views, then setOnClickListen wires the buttons and at once queries the one-day range. Each
 * range button highlights itself, gets start and end dates from getDateArray and calls startTask,
 * which writes the request URL into a field and runs GetPayRecordTask. The task opens a progress
 * dialog, fetches the URL off the UI thread, and on the UI thread either fills the list through
 * UserPayRecordAdapter, shows the empty-result view, or shows an error toast. The getPayRecordURL
 * and dialog fields are shared between startTask, the task's callbacks and the activity.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.UserPayRecordAdapter;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSDKCode;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User center pay record activity
 */
public class PTPayRecordActivity extends Activity {

    private static final String TAG = "PTPayRecordActivity";
    /**
     * Context used for resource lookups and toasts; it is this activity, so it lives only as long
     * as the screen.
     */
    private Context context = this;
    private Intent intent;
    /**
     * Static, so it is shared by every instance and overwritten on each onCreate with the
     * localized error text shown when a request returns null.
     */
    private static String ERROR_MSG;
    private SharedPreferences sharedPreferences;
    private PTGameSDK pt_game_sdk;

    //user data
    private String gameName;
    private String userName;
    private UserPayRecordAdapter userPayRecordAdapter;
    private Dialog dialog;

    // Http link
    private String getPayRecordURL;

    // Http access
    private GetPayRecordTask getPayRecordTask;

    private LinearLayout pt_pay_record_show_l;
    private LinearLayout pt_pay_redcord_have_result_l;
    private TextView pt_head_text_val;
    private View pt_pay_redcord_have_result_line;
    private TextView pt_pay_redcord_username_val;
    private TextView pt_pay_redcord_game_name_val;
    private TextView pt_record_server_phone_val;
    private TextView pt_record_server_email_val;
    private TextView pt_record_server_qq_val;
    private TextView pt_pay_redcord_no_result; //查询结果为空
    private ListView recordListView;

    private Button pt_user_main_back_btn;
    private Button pt_user_return_to_game_btn;
    private Button pt_pay_record_one_day_btn; //最近一天按钮
    private Button pt_pay_record_one_week_btn;//最近一周按钮
    private Button pt_pay_record_one_month_btn; //最近一个月按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getLayoutId(this, "pt_user_pay_record"));
        // Registers this activity with SysApplication, the same object whose exit() the
        // return-to-game button calls.
        SysApplication.getInstance().addActivity(this);
        // Orientation comes from the SDK-wide setting, so this screen matches the game.
        this.setRequestedOrientation(PTGameSDK.ORIENTATION);
        pt_game_sdk = PTGameSDK.getInstance();
        // Every user value on this screen, including uid and sign used in the request URL, comes
        // from this preferences object.
        sharedPreferences = UserToolUtil.getShare(context);
        ERROR_MSG = getString(Helper.getResStr(context, "pt_catch_error_show_text"));

        // Name and game are read before getViewById, which writes them into their TextViews.
        gameName = sharedPreferences.getString("gamename", "");
        userName = sharedPreferences.getString("name", "");

        intent = getIntent();
        getViewById();
        setOnClickListen();
    }

    /**
     * Looks up each view by resource name through Helper rather than generated R ids, and fills
     * the fields that need no network data: user, game and the three service contacts, each
     * defaulting to an empty string when the preference is absent.
     */
    private void getViewById() {
        //布局部分
        pt_pay_record_show_l = (LinearLayout)findViewById(Helper.getResId(context,
                "pt_pay_record_show_l"));
        pt_pay_redcord_have_result_l = (LinearLayout)findViewById(Helper.getResId(context,
                "pt_pay_redcord_have_result_l"));
        pt_head_text_val = (TextView)findViewById(Helper.getResId(context, "pt_head_text_val"));
        pt_head_text_val.setText("充值记录");
        pt_pay_redcord_have_result_line = findViewById(Helper.getResId(context,
                "pt_pay_redcord_have_result_line"));

        //获取数据部分
        pt_pay_redcord_username_val = (TextView)findViewById(Helper.getResId(context,
                "pt_pay_redcord_username_val"));
        pt_pay_redcord_username_val.setText(userName);
        //Game
        pt_pay_redcord_game_name_val = (TextView)findViewById(Helper.getResId(context,
                "pt_pay_redcord_game_name_val"));
        pt_pay_redcord_game_name_val.setText(gameName);
        //记录为空
        pt_pay_redcord_no_result = (TextView)findViewById(Helper.getResId(context,
                "pt_pay_redcord_no_result"));

        //Guanfang fuwu
        pt_record_server_phone_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_phone_val"));
        pt_record_server_email_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_email_val"));
        pt_record_server_qq_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_qq_val"));
        // Service phone, email and QQ are shown straight from preferences; empty strings leave the
        // fields blank.
        pt_record_server_phone_val.setText(sharedPreferences.getString("service_phone", ""));
        pt_record_server_email_val.setText(sharedPreferences.getString("service_email", ""));
        pt_record_server_qq_val.setText(sharedPreferences.getString("service_qq", ""));

        //标题部分
        pt_user_main_back_btn = (Button)findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
        pt_user_return_to_game_btn = (Button)findViewById(Helper.getResId(context,
                "pt_user_return_to_game_btn"));

        //按钮
        pt_pay_record_one_day_btn = (Button)findViewById(Helper.getResId(context,
                "pt_pay_record_one_day_btn"));
        pt_pay_record_one_week_btn = (Button)findViewById(Helper.getResId(context,
                "pt_pay_record_one_week_btn"));
        pt_pay_record_one_month_btn = (Button)findViewById(Helper.getResId(context,
                "pt_pay_record_one_month_btn"));

    }

    //设置点击事件
    private void setOnClickListen() {
        // finish closes only this screen and returns to the one below it.
        pt_user_main_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();

            }
        });

        pt_user_return_to_game_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Order matters: registered activities are exited first, then the SDK is told to
                // return to the game, and the game callback fires only when one has been set.
                SysApplication.getInstance().exit();
                PTGameSDK.getInstance().returnGame("game");
                if(PTGameSDK.user_callback_listener != null) {
                    PTGameSDK.user_callback_listener.callback(PTSDKCode.SDK_USER_CLOSE_TO_GAME, "进入游戏");
                }
            }
        });

        pt_pay_record_one_day_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The three range handlers are identical except for which button gets the checked
                // drawable and which range is passed to getDateArray; exactly one button shows as
                // checked after any press.
                pt_pay_record_one_day_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check")));
                pt_pay_record_one_week_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));
                pt_pay_record_one_month_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));

                // Each press starts a fresh request, even for the range already shown.
                String[] arry = getDateArray("day");
                //获取相关记录
                startTask(arry[0], arry[1]);
            }
        });

        pt_pay_record_one_week_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pt_pay_record_one_day_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));
                pt_pay_record_one_week_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check")));
                pt_pay_record_one_month_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));

                String[] arry = getDateArray("week");
                //获取相关记录
                startTask(arry[0], arry[1]);
            }
        });

        pt_pay_record_one_month_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pt_pay_record_one_day_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));
                pt_pay_record_one_week_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check_no")));
                pt_pay_record_one_month_btn.setBackgroundDrawable(getResources().getDrawable(
                        Helper.getResDraw(context, "pt_pay_record_check")));

                String[] arry = getDateArray("month");
                //获取相关记录
                startTask(arry[0], arry[1]);
            }
        });

        // do the first default
        String[] arry = getDateArray("day");
        //获取相关记录
        startTask(arry[0], arry[1]);
    }

    /**
     * 设置记录查询起始时间
     *
     * @param type 时间类型 "day","week","month"
     * @return String[] with start date and end date
     */

    private String[] getDateArray(String type) {
        // Uses the default time zone and locale for both Calendar and the formatter, so dates
        // follow the device clock.
        Calendar cal = Calendar.getInstance();
        String start = "";
        // Only the date part is sent, so the range is whole days, not a rolling number of hours.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String[] arry = new String[2];

        Date date = cal.getTime();
        // The end date is always today, taken before the calendar is moved back.
        String end = formatter.format(date);

        if ("month".equals(type)) {
            // Moving back one month keeps the day of month, clamped to the last day when the
            // previous month is shorter.
            cal.add(Calendar.MONTH, -1);
            date = cal.getTime();
            start = formatter.format(date);
        }
        if ("week".equals(type)) {
            // Adding -1 to WEEK_OF_MONTH moves the date back exactly seven days, crossing month
            // boundaries as needed.
            cal.add(Calendar.WEEK_OF_MONTH, -1);
            date = cal.getTime();
            start = formatter.format(date);
        }
        if ("day".equals(type)) {
            // Adding -1 to DAY_OF_WEEK moves back one calendar day; on the 1st of a month the
            // start is the last day of the previous month.
            cal.add(Calendar.DAY_OF_WEEK, -1);
            date = cal.getTime();
            start = formatter.format(date);

        }

        // An unrecognized type leaves start as an empty string, so the request is sent with an
        // empty starttime.
        arry[0] = start;
        arry[1] = end;
        return arry;
    }

    /**
     * Starts the http thread for the pay record request
     */
    private void startTask(String starttime, String endtime) {
        // The URL is stored in a field that doInBackground reads, so it must be set before execute
        // is called; a later press overwrites it.
        getPayRecordURL = getPayRecordURL(starttime, endtime);
        getPayRecordTask = new GetPayRecordTask();
        // The argument passed here is ignored by doInBackground.
        getPayRecordTask.execute("");
    }

    /**
     * Builds the pay record URL
     *
     * @return String
     */
    private String getPayRecordURL(String starttime, String endtime) {
        StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
        // When uid or sign is missing from preferences, StringBuilder appends the text null for
        // them.
        String uid = sharedPreferences.getString("uid", null);
        String sign = sharedPreferences.getString("sign", null);
        url.append(PTSDKCmd.GET_PAY_RECORDS);
        // The remaining query values are static SDK fields, so they reflect whatever the SDK set
        // at initialization.
        url.append("&channelid=").append(PTGameSDK.channalId);
        url.append("&pchannelid=").append(PTGameSDK.pachannalId);
        url.append("&gameid=").append(PTGameSDK.gameId);
        url.append("&serverid=").append(String.valueOf(PTGameSDK.serId));
        url.append("&mid=").append(PTGameSDK.IMEI);
        url.append("&u=").append(uid);
        url.append("&sign=").append(sign);
        //添加时间字段
        url.append("&starttime=").append(starttime);
        url.append("&endtime=").append(endtime);
        return url.toString();
    }

    /*
     * Http GetPayRecordTask
     */
    private class GetPayRecordTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the last fetched body; onPostExecute receives the same value as its parameter.
         */
        String response;

        @Override
        protected String doInBackground(String... arg0) {
            // the sign is masked so it does not end up in the log
            LogUtil.i(TAG, "<--- GetPayRecordURL_REQUEST: "
                    + getPayRecordURL.replaceAll("sign=[^&]*", "sign=***"));
            // Runs off the UI thread; the result is handed to onPostExecute unchanged.
            response = JsonTool.getContent(getPayRecordURL);
            LogUtil.i(TAG, "---> GetPayRecordURL_RESPONSE: " + response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so the dialog field is set before either
            // branch of onPostExecute cancels it.
            UserHelp uh = new UserHelp(PTPayRecordActivity.this);
            dialog = uh.createDialog();
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response means the request returned no content, which shows the error toast;
            // a response that is not JSON or has no "records" array takes the JSONException path
            // and shows the empty-result view.
            if (response != null) {
                JSONObject json;
                //定义动态列表的类
                List<HashMap<String, Object>> recordList;

                try {
                    // The list view is looked up again on each result and kept in a field.
                    recordListView = (ListView)findViewById(Helper.getResId(context,
                            "pt_user_pay_record_list"));

                    // The dialog is cancelled before parsing, so it closes even when the response
                    // turns out not to be JSON.
                    dialog.cancel();//cancel the dialog

                    //生成json对象
                    json = new JSONObject(response);
                    recordList = new ArrayList<HashMap<String, Object>>();
                    // getJSONArray throws JSONException when the key is missing or not an array,
                    // which sends control to the empty-result branch.
                    JSONArray jsonArray = json.getJSONArray("records");
                    //判断如果是有数据返回
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int len = jsonArray.length();
                        LogUtil.i(TAG, "---> 获取得到的list长度: " + len);

                        HashMap<String, Object> map;
                        JSONObject job;

                        for (int i = 0; i < len; i++) {
                            //创建一个java.util里的Map用来添加数据
                            map = new HashMap<String, Object>();
                            job = jsonArray.getJSONObject(i);
                            LogUtil.i(TAG, "---> 获取得到的job对象: " + job);
                            try {
                                // The row number is the index in the server array plus one, so
                                // skipped records leave gaps: if record two lacks a field, the
                                // list shows rows 1 and 3.
                                map.put("order", String.valueOf(i + 1));
                                map.put("time", job.getString("date"));
                                map.put("amount", job.getString("amount"));
                                map.put("type", job.getString("paytype"));
                                map.put("state", job.getString("status"));
                            } catch (Exception e) {
                                // skip records with missing fields
                                continue;
                            }
                            // Only maps with all five fields reach the list; a partly filled map
                            // from a failed record is dropped.
                            recordList.add(map);
                        }//for

                        //如果有数据有第一行，显示分割线，有记录标题，否则没有
                        pt_pay_redcord_have_result_line.setVisibility(View.VISIBLE);
                        pt_pay_redcord_have_result_l.setVisibility(View.VISIBLE);
                        pt_pay_redcord_no_result.setVisibility(View.GONE); //查询结果为空
                        recordListView.setVisibility(View.VISIBLE);
                        // A new adapter is built for every query, replacing the previous range's
                        // rows rather than adding to them.
                        userPayRecordAdapter = new UserPayRecordAdapter(PTPayRecordActivity.this,
                                recordList);
                        recordListView.setAdapter(userPayRecordAdapter);
                        ToolUtil.setListViewHeight(recordListView);
                    } else {
                        //查询为空，显示
                        pt_pay_redcord_have_result_line.setVisibility(View.GONE);
                        pt_pay_redcord_have_result_l.setVisibility(View.GONE);
                        recordListView.setVisibility(View.GONE);
                        pt_pay_redcord_no_result.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException ex) {
                    //查询为空，显示
                    pt_pay_redcord_have_result_line.setVisibility(View.GONE);
                    pt_pay_redcord_have_result_l.setVisibility(View.GONE);
                    pt_pay_redcord_no_result.setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.GONE);
                    ex.printStackTrace();
                }
            }//if
            else {
                dialog.cancel();//cancel the dialog
                // Only a null response reaches this branch; the toast text is the ERROR_MSG loaded
                // in onCreate.
                ToolUtil.toastShow(ERROR_MSG, context);
            }//else
        }//onPostExecute
    }
}
