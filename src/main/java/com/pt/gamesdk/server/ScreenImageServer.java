/*
 * Keeps a splash-screen image on local storage up to date. downLoad starts a background thread
 * that posts the screen resolution and orientation to a configured URL and reads back an update
 * flag and an image URL. It downloads the image when that flag differs from the saved one or when
 * the caller forces it. The bytes go to a Handler, which writes them to localImage and only then
 * saves the new flag, so a write that throws leaves the old flag in place. getBitmapFromSd decodes
 * the saved file for display.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.StreamUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取开屏图片
 */
public class ScreenImageServer {
	private static final String TAG = "ScreenImageServer";
	private String localImage;
	/**
	 * context and downFlag are static, so a newer instance replaces the context, and writeToSd
	 * saves whichever flag the latest download set.
	 */
	private static Context context;
	private static String downFlag;//服务器返回的更新标记
	public ScreenImageServer(Context context,String localPath) {
		ScreenImageServer.context = context;
		this.localImage = localPath;
	}
	
	/**
	 * Handler() binds to the Looper of the thread that creates this object, so the object must be
	 * built on a thread with a Looper, and writeToSd then runs there instead of on the download
	 * thread. Message 1 carries the image bytes; message 2 marks a failure and is ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				byte[] res = (byte[]) msg.obj;
				writeToSd(res, localImage);
				break;
			case 2:
				break;
			}
		}
	};
	
	
	private void writeToSd(byte[] res,String filePath){
		InputStream input = null;
		try {
			input = new ByteArrayInputStream(res);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			File file = new File(filePath);
			StreamUtil.inputStreamToFile(input, file);
			input.close();
			//写本地标记
			SharedPreferences share = UserToolUtil.getShare(context);
			SharedPreferences.Editor edit = share.edit();
			// The flag is saved only after the file write returns, so the stored flag matches an
			// image that was actually written.
			edit.putString("pt_screen_down", downFlag);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取用户图片
		private byte[] getImageByte(String path) {
			URL url = null;
			HttpURLConnection con = null;
			InputStream input = null;
			byte[] res = null;
			try {
				url = new URL(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return res;
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return res;
			}
			try {
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.connect();
				input = con.getInputStream();
				res = StreamUtil.readInputStream(input);
				con.disconnect();
				input.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return res;
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return res;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return res;
		}
		
		
		
		public Bitmap getBitmapFromSd(String filePath){
			InputStream inputStream = null;
			byte[] result = null;
			File file = null;
			Bitmap bitmap = null;
			try {
				//判断文件是否存在
				file = new File(filePath);
				// Returns null when the file is missing, is not a regular file or cannot be
				// decoded as an image.
				if (file.exists() && file.isFile()) {
					inputStream = StreamUtil.fileToInputStream(new File(filePath));
					result = StreamUtil.readInputStream(inputStream);
					//转成位图
					bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
			
			return bitmap;
		}
	
	/**
	 * 下载更新
	 */
	public void downLoad(final boolean isExist){
		// When isExist is true, the image is downloaded even if the server flag matches the saved
		// one.
		final Thread th = new Thread(){
			@Override
			public void run() {
			try {
				// The request URL comes from the string resource named pt_screen_update_url,
				// looked up by name through Helper.getResStr.
				String baseUrl = context.getString(Helper.getResStr(context, "pt_screen_update_url"));
				LogUtil.i(TAG, "请求URL："+baseUrl);
				String str_url = JsonTool.getContentByPost(baseUrl, getImageUrlMap());
				LogUtil.i(TAG, "接收JSON："+str_url);
				JSONObject json_url = new JSONObject(str_url);
				downFlag = json_url.getString("update");
				//下载URL
				String downUrl = json_url.getString("url");
				SharedPreferences share = UserToolUtil.getShare(context);
				// The server's "update" value is compared with the flag saved after the last
				// successful write.
				String netFlag = share.getString("pt_screen_down", "");
				//比较本地标记和网络标记
				LogUtil.i(TAG, "本地标记和网络标记:"+netFlag+">>>>"+downFlag);
				LogUtil.i(TAG, "下载URL:"+">>>>"+downUrl);
				if (!downFlag.equals(netFlag) || isExist) {
					LogUtil.i(TAG, "有更新或者图片不存在，重新下载,图片不存在："+isExist);
					byte[] res = getImageByte(downUrl);
					if (res == null) {
						handler.sendEmptyMessage(2);
					} else {
						Message msg = Message.obtain();
						msg.obj = res;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "下载异常:"+e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
			}
		};
		th.start();
	}
	
	/**
	 * 获取目标URL拼接数据
	 * @return
	 */
	private Map<String, String> getImageUrlMap(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// density is truncated to an int, so 1.5 becomes 1 and a 720x1280 screen is reported as
		// 720X1280, while density 2.0 reports 1440X2560 and a density below 1, such as 0.75, gives
		// 0X0.
		int density = (int) dm.density;
		int nowWidth = dm.widthPixels;
		int nowHeight = dm.heightPixels;
		LogUtil.i("密度：", density+"");
		int width = nowWidth * density;
		int height = nowHeight * density;
		LogUtil.i(TAG, "density:"+density);
		LogUtil.i(TAG, "widthPixels:"+nowWidth);
		LogUtil.i(TAG, "heightPixels:"+nowHeight);
		LogUtil.i(TAG, "真机计算后的宽:"+width);
		LogUtil.i(TAG, "真机计算后的高:"+height);
		String rec = width+"X"+height;
		String pl = "port";
		// Only SCREEN_ORIENTATION_SENSOR_LANDSCAPE counts as land; other values, including
		// SCREEN_ORIENTATION_LANDSCAPE, report port.
		if (PTGameSDK.ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			pl = "land";
		}
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("resolution", rec);// 手机屏幕分辨率
		urlMap.put("orientation", pl); //port竖屏，land横屏
		LogUtil.e(TAG, "上传手机分辨率和横竖屏:"+urlMap);
		return  urlMap;
	}
}
