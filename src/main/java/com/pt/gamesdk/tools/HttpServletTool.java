/*
 * Builds a key=value&key=value body from the map in its iteration order and writes it as UTF-8
 * over an HttpURLConnection. It then reads the whole reply through StreamUtil.readInputStream. The
 * connection is disconnected in finally on every path, including non-200 replies and exceptions.
 */
package com.pt.gamesdk.tools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * <li>类型名称：POST请求</li>
 * 参数按表单提交，值按原样发送（需要编码的由调用者编码）
 */
public class HttpServletTool {

	private static final String TAG = "HttpServletTool";

	/**
	 * @return 响应内容，请求失败时为null
	 */
	public static String getPostDataByServlet(String url, Map<String, String> map) {
		// A null or empty map gives an empty body, which is still posted.
		StringBuilder body = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, including other 2xx codes.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(StreamUtil.readInputStream(con.getInputStream()),
					"UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "post请求异常:" + e.getMessage());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
