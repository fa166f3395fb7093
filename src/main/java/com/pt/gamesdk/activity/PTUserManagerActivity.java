/*
 * Shows the accounts that have logged in on this device and lets the player delete records from
 * that list. onCreate builds the handler first, then getRecordList reads the Base64-encoded,
 * serialized name list through getList and builds one row map per account, with the current
 * account first. The manage button toggles type between "ok" and "edit", and each toggle rebuilds
 * UserManagerAdapter with the new mode. A deletion arrives as a handler message and changes only
 * recordList and strList; completeTask later removes those names from datasList and writes the
 * list back, so nothing is stored until the button is pressed again.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.UserManagerAdapter;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 这个类是用来管理此手机所登录过的账号记录，玩家可以根据列表编辑管理这些账号记录
 */
public class PTUserManagerActivity extends Activity {
    private static final String TAG = "PTUserManagerActivity";
    /**
     * Set to this activity when the object is constructed; it is the Context used for preferences,
     * resource lookups and starting activities.
     */
    private Context context = this;
    private PTGameSDK pt_game_sdk;// SDK 实例
    private Button pt_user_manger_back_btn;// 账号管理页面返回按钮
    private Button pt_user_manger_btn;// 管理按钮 点击开始编辑账号记录
    private List<HashMap<String, Object>> recordList;// 账号所有本地记录
    /**
     * Holds the stored account names; getRecordList replaces it with getList's result, which is
     * null when nothing is stored or the data cannot be read. completeTask removes deleted names
     * from it before saving it back.
     */
    private ArrayList<String> datasList = new ArrayList<String>();// 本地账号记录的取出操作
    private SharedPreferences sharedPreferences;// 用来存储本地账号记录以及操作的SharedPreferences
    private Intent intent;
    private UserManagerAdapter userManagerAdapter;// 账号所有本地记录显示列表用到此adapter进行设值
    private ListView pt_account_record_list_view;// 账号所有本地记录显示列表
    /**
     * The manage button checks only "ok" and "edit". The value is passed to each new
     * UserManagerAdapter, so it must be updated before the adapter is rebuilt.
     */
    private String type = "ok";// 开关操作，OK表示完成，EDIT表示编辑；初始值为OK
    private Handler handler;
    /**
     * Names deleted during one editing session, in deletion order; completeTask empties it whether
     * or not anything was saved.
     */
    private List<String> strList = new ArrayList<String>();// 编辑时被删除的账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getLayoutId(this, "pt_user_account_manger"));
        SysApplication.getInstance().addActivity(this);
        this.setRequestedOrientation(PTGameSDK.ORIENTATION);
        pt_game_sdk = PTGameSDK.getInstance();
        sharedPreferences = UserToolUtil.getShare(context);
        intent = this.getIntent();
        getViewById();
        setOnClickListen();
        // The handler must exist before getRecordList runs, because that method passes the handler
        // field to the adapter, which would otherwise receive null.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                // A message with what 2 carries the deleted row's position as delIndex and its
                // account name as delname. The row leaves recordList at once, but the name is only
                // queued in strList, and preferences stay untouched until completeTask. Example:
                // rows [b, a, c] with delIndex 1 give strList [a] and rows [b, c].
                case 2:
                    int delIndex = bundle.getInt("delIndex");// 获取删除的item索引
                    String delname = bundle.getString("delname");// 获取删除item对应的账号

                    strList.add(delname);

                    recordList.remove(delIndex);
                    String curr = sharedPreferences.getString("name", "");
                    // The adapter is rebuilt over the shortened list in the current mode. The list
                    // height is then recomputed because there is one row fewer.
                    userManagerAdapter = new UserManagerAdapter(
                            PTUserManagerActivity.this, recordList,
                            type, curr, handler);
                    pt_account_record_list_view.setAdapter(userManagerAdapter);
                    ToolUtil.setListViewHeight(pt_account_record_list_view);
                    break;
                }
            }
        };
        getRecordList();
    }

    /**
     * 通过layout中id获取各自的控件
     */
    private void getViewById() {
        pt_account_record_list_view = (ListView) findViewById(Helper
                .getResId(context, "pt_account_record_list_view"));
        pt_user_manger_back_btn = (Button) findViewById(Helper.getResId(
                context, "pt_user_manger_back_btn"));
        pt_user_manger_btn = (Button) findViewById(Helper.getResId(context,
                "pt_user_manger_btn"));
    }

    /**
     * <pre>
     * 为每个控件设置点击事件
     * 1.返回按钮事件
     * 2.管理按钮，第一次点击时按钮显示内容为“完 成”，账号列表进入编辑状态；再次点击时按钮显示“管 理”，保存删除结果并刷新列表。
     * </pre>
     */
    private void setOnClickListen() {
        // 返回事件
        pt_user_manger_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back opens PTGetUserInfoActivity and closes this screen; completeTask is
                // not called on this path, so names still queued in strList are not written.
                Intent intent = new Intent();
                intent.setClass(context, PTGetUserInfoActivity.class);
                context.startActivity(intent);
                finish();
            }
        });

        // 管理按钮设置点击事件 点击开始管理账号记录
        pt_user_manger_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows what the next press will do: while editing it reads 完 成, and
                // pressing it again saves through completeTask.
                if ("ok".equals(type)) {
                    pt_user_manger_btn.setText("完 成");
                    eidtTask();
                } else if ("edit".equals(type)) {
                    pt_user_manger_btn.setText("管 理");
                    completeTask();
                }
            }
        });
    }

    /**
     * <pre>
     * 获取登录的账号记录列表
     * 1.从SharedPreferences中获取账号列表集合，Base64解码后转化为String格式的List,存于datasList
     * 2.当前账号放在列表首位，其余账号依次追加
     * 3.在页面UI界面上显示结果
     * </pre>
     */
    @SuppressLint("NewApi")
    private void getRecordList() {
        datasList = getList();
        recordList = new ArrayList<HashMap<String, Object>>();

        // When getList returns null or an empty list, recordList stays empty and no adapter is
        // set, so the list view shows nothing.
        if (datasList != null && datasList.size() > 0) {
            int len = datasList.size();
            String curr = sharedPreferences.getString("name", "");
            // The current account comes from key "name". Its password and last game are read from
            // keys built as name + "_pwd" and name + "_loginGame", and each defaults to an empty
            // string.
            HashMap<String, Object> map = new HashMap<String, Object>();// 当前账号放在首位
            map.put("record_number", curr);
            map.put("record_game", sharedPreferences.getString(curr
                    + "_loginGame", ""));
            map.put("record_pwd", sharedPreferences.getString(curr + "_pwd", ""));
            recordList.add(map);
            // Every other stored name is appended in stored order, and entries equal to the
            // current name are skipped. Example: stored [a, b, c] with current b give rows b, a,
            // c.
            for (int i = 0; i < len; i++) {
                if (!curr.equals(datasList.get(i))) {
                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("record_number", datasList.get(i));
                    map1.put("record_game", sharedPreferences
                            .getString(datasList.get(i) + "_loginGame", ""));
                    map1.put("record_pwd",
                            sharedPreferences
                                    .getString(datasList.get(i) + "_pwd", ""));
                    recordList.add(map1);
                }

            }
            userManagerAdapter = new UserManagerAdapter(this, recordList, type,
                    curr, handler);
            pt_account_record_list_view.setAdapter(userManagerAdapter);
            ToolUtil.setListViewHeight(pt_account_record_list_view);
        }
    }

    /**
     * <pre>
     * 点击编辑任务的任务数据处理
     * </pre>
     */
    private void eidtTask() {
        // Entering edit mode only rebuilds the adapter with the new mode over the same recordList;
        // nothing is read from or written to preferences.
        type = "edit";
        String curr = sharedPreferences.getString("name", "");
        userManagerAdapter = new UserManagerAdapter(this, recordList, type,
                curr, handler);
        pt_account_record_list_view.setAdapter(userManagerAdapter);
        ToolUtil.setListViewHeight(pt_account_record_list_view);
    }

    /**
     * <pre>
     * 点击完成任务的任务数据处理
     * </pre>
     */
    @SuppressLint("NewApi")
    private void completeTask() {
        type = "ok";
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        LogUtil.i(TAG, "当前类型:" + type);

        // When nothing was deleted, preferences are left untouched. Otherwise each queued name is
        // removed by value, and ArrayList.remove(Object) drops only the first equal entry per
        // call.
        if (null != strList && strList.size() > 0) {
            int len = strList.size();
            for (int i = 0; i < len; i++) {
                datasList.remove(strList.get(i));
            }

            try {
                baos = new ByteArrayOutputStream();
                // The list is written with Java serialization and Base64-encoded with flag 0
                // (DEFAULT), the form getList decodes, then stored under "haoyu_user_info".
                oos = new ObjectOutputStream(baos);
                oos.writeObject(datasList);
                String SL = new String(Base64.encode(baos.toByteArray(), 0));

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("haoyu_user_info", SL);
                // When every record has been deleted, deleteAll is also set to true in the same
                // preferences; this method does not change the flag when some names remain.
                if (datasList.size() == 0) {
                    edit.putBoolean("deleteAll", true);
                }
                // commit writes to storage before the list is redrawn.
                edit.commit();
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cleared so the next editing session starts with no pending deletions.
        strList = new ArrayList<String>();

        LogUtil.i(TAG, "点击完成，刷新界面");
        String curr = sharedPreferences.getString("name", "");
        // The handler has already taken the deleted rows out of recordList, so the list is shown
        // again in "ok" mode without rereading preferences.
        userManagerAdapter = new UserManagerAdapter(this, recordList, type,
                curr, handler);
        pt_account_record_list_view.setAdapter(userManagerAdapter);
        ToolUtil.setListViewHeight(pt_account_record_list_view);
    }

    /**
     * Returns the stored names. It returns null when the key is empty, when decoding fails, or
     * when the object read is not an ArrayList whose items are all Strings.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    private ArrayList<String> getList() {
        ArrayList<String> list = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        String userbase = sharedPreferences.getString("haoyu_user_info", "");
        if (!"".equals(userbase)) {
            byte[] pby = Base64.decode(userbase.getBytes(), 0);
            try {
                bais = new ByteArrayInputStream(pby);
                // resolveClass is overridden so that only ArrayList and String may appear in the
                // stream. Any other class name throws InvalidClassException, an IOException
                // subtype caught below, and the method then returns null.
                ois = new ObjectInputStream(bais) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!ArrayList.class.getName().equals(name)
                                && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name,
                                    "Unexpected class in account record list");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object obj = ois.readObject();
                if (obj instanceof ArrayList) {
                    boolean allStrings = true;
                    // Every element is checked before the unchecked cast, so callers get either a
                    // list that holds only Strings or null.
                    for (Object item : (ArrayList<?>) obj) {
                        if (!(item instanceof String)) {
                            allStrings = false;
                            break;
                        }
                    }
                    if (allStrings) {
                        list = (ArrayList<String>) obj;
                    }
                }

                bais.close();
                ois.close();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (StreamCorruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The hardware back key navigates the same way as the back button and then still passes
        // the event to the superclass.
        if (key == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, PTGetUserInfoActivity.class);
            context.startActivity(intent);
            finish();
        }
        return super.onKeyDown(key, event);
    }
}
