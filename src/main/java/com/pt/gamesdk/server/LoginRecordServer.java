/*
 * Keeps a local login history. updateLoginData encrypts the password with AESDeHelper and upserts
 * a row in the ldata table. initDataFromDB copies that table into SharedPreferences once, while
 * the firstTime flag is still "yes". The copy decrypts each password, writes per-user keys, and
 * stores the collected user names as a Java-serialized, Base64-encoded ArrayList under two keys.
 */
package com.pt.gamesdk.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pt.gamesdk.help.AESDeHelper;
import com.pt.gamesdk.help.DataBaseTool;
import com.pt.gamesdk.tools.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户登陆记录更新Server
 */
public class LoginRecordServer {
	
	private static final String TAG = "LoginRecordServer";

	/*
	 * 保存用户信息
	 * @param context   	        上下文
	 * @param name       			 用户名
	 * @param password    		密码
	 * @param loginTime   		登陆时间
	 * @param lastplayGame   	最近游戏
	 */	
	public static void updateLoginData(Context context,String name,String password,String loginTime,String lastplayGame){	
		password = AESDeHelper.encrypt(password);
		// SQLite REPLACE deletes and re-inserts a row only when a uniqueness constraint on the
		// table matches. Otherwise it simply inserts a new row.
		String sql = "replace into ldata (username,password,logintime,lastgame) values (?,?,?,?)";
		String[] bindArgs = {name,password,loginTime,lastplayGame};
		boolean flag = true;
		//用户信息数据库实例对象
		DataBaseTool du = new DataBaseTool(context);
		//创建或打开数据库
		du.createDataBase();
		// The result only selects the log message; callers receive no success or failure signal.
		flag = du.updateData(context,sql, bindArgs);
		if(flag){
			LogUtil.i(TAG, "保存用户数据成功");
		}else{
			LogUtil.e(TAG,"保存用户数据失败");
		}
	}	
	
	
	/**
	 * 初始化用户登陆记录sharepreferences
	 * @param share
	 * @param context
	 */
		@SuppressLint("NewApi")
		public static void initDataFromDB(SharedPreferences share, Context context)
		{  	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = null;
			List<String> datasList = new ArrayList<String>();
			SharedPreferences.Editor editor = null;
			
			try		
			{
				oos = new ObjectOutputStream(baos);
				// A missing key reads as "yes", so a fresh preferences file triggers the import.
				// Only a completed import stores "no".
				String first_Time = share.getString("firstTime", "yes");
				LogUtil.i(TAG,"该包是否第一次安装："+first_Time);
				DataBaseTool db = new DataBaseTool(context);
				db.createDataBase();
				if("yes".equals(first_Time))
				{
					editor = share.edit();
					String sql = "select username,password,logintime,lastgame from ldata";
					//数据库返回结果
					List<HashMap<String, Object>> list = db.getListMap(context,sql,null);
					// When the table is empty, nothing is committed and firstTime stays "yes", so
					// the import runs again on the next call.
					if (list == null || list.size() <= 0) 
					{
						LogUtil.e(TAG,"用户数据记录为空");
					}
					else
					{
						for(int i = 0,j = list.size(); i < j; i++)
						{
							String username = list.get(i).get("username").toString();
							String password = list.get(i).get("password").toString();
							try {
								password = AESDeHelper.decrypt(password);
							} catch (Exception e) {
								// A row whose password fails to decrypt is skipped entirely: it
								// gets no preference keys and does not appear in the serialized
								// name list.
								continue;
							}					

							// Only the first row returned by the query becomes the default name
							// and password. If that row is skipped, no default is written.
							if(i == 0) 
							{
								editor.putString("name", username);
								editor.putString("password", password);
							}
							editor.putString(username+"_pwd", password);
							
							/**
							 * 用户最近登陆
							 */
							if(list.get(i).get("logintime")!=null){
								editor.putString(username+"_loginTime", list.get(i).get("logintime").toString()); //保存用户最近登陆
							}						

							/**
							 * 用户最近登陆游戏
							 */
							editor.putString(username+"_loginGame", ""); 
							if(list.get(i).get("lastgame")!=null){
								editor.putString(username+"_loginGame", list.get(i).get("lastgame").toString());  //保存用户最近玩的游戏
							}
							
							datasList.add(username);
						}
						
						oos.writeObject(datasList);								
						
						// Base64.DEFAULT inserts line breaks, so anything reading these two keys
						// has to decode them with a flag set that accepts line breaks, such as
						// DEFAULT.
						String dataStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
						editor.putString("haoyu_user_info", dataStr);
						editor.putString("haoyu_user_record_info", dataStr);
						editor.putString("firstTime", "no");
						editor.commit();
				}
				}					
				
				// The byte stream is closed before the object stream wraps up. For
				// ByteArrayOutputStream this is harmless, because closing it has no effect.
				baos.close();
				oos.close();			

			} 
			
			catch (IOException e) {	
				LogUtil.i(TAG,"初始化用户记录xml文件IO异常："+e.getMessage());
				e.printStackTrace();
			} 
		}
}
