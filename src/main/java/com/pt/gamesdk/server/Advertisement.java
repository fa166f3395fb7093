/*
 * Sends a one-off activation report for the app to an advertising endpoint. It reads the Wi-Fi MAC
 * address, the package name and the SDK-wide PTGameSDK.IMEI, appends them as query parameters to a
 * base URL held in a string resource, and issues a blocking HTTP GET with the Apache client. The
 * response status is only logged: nothing is returned or retried.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Advertisement {
	private static final String TAG = "Advertisement";
	//上下文对象
	private Context context;

	public Advertisement(Context context) {
		this.context = context;
	}

	/**
	 * 百度广告监测
	 */
	public void AdvertForBaiDu(){
	
		LogUtil.i(TAG, "百度广告透传开始");
		
		//wifi mac地址
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		
		//包名
		String pkName = context.getPackageName();
		
		//百度广告url
		String httpUrl = context.getString(Helper.getResStr(context, "pt_adv_url_baidu"));
		StringBuilder sb = new StringBuilder();
		// Values are appended without URL encoding, so they are sent exactly as read; type=12 and
		// op=activate are fixed for every request.
		sb.append(httpUrl).append("?type=12&");
		sb.append("pk=").append(pkName).append("&");
		sb.append("mac=").append(mac).append("&");
		sb.append("imei=").append(PTGameSDK.IMEI).append("&");
		sb.append("op=activate");
		String url= sb.toString();
		
		HttpClient httpClient;
		HttpGet httpRequest; 
		HttpResponse httpResponse; 
		
		try { 
			
			httpRequest = new HttpGet(url); 
			httpClient = new DefaultHttpClient(); 
			// execute blocks until the server answers, so AdvertForBaiDu has to be called off the
			// UI thread.
			httpResponse = httpClient.execute(httpRequest); 
			LogUtil.i(TAG, "==baiduUrl connection=="+url);
			
			//网络状态判断
			//获取返回响应码
			int respcode = httpResponse.getStatusLine().getStatusCode(); 
			if(HttpStatus.SC_OK == respcode) {
				LogUtil.i(TAG, "百度广告信息透传正常");
			}else{
				LogUtil.e(TAG,  "返回值出现错误，网络结果码：" + respcode);
			}	
			httpClient.getConnectionManager().shutdown();
			
		} catch (ClientProtocolException e) { 
			// This handler has to stay ahead of the IOException one because
			// ClientProtocolException is a subclass of IOException. Protocol errors get the extra
			// log line with the URL; other I/O failures only print a stack trace.
			LogUtil.e(TAG, "===url connection=="+url+",链接网络出现异常，检查网络配置！");
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		} 
		
	}
}
