package com.pt.gamesdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：用户中心GridView的自定义工具类
 *
 */
public class UserToolUtil {
	
	private static final String TAG = "UserToolUtil";

	/**
	 * 调整GridView高度
	 * @param gridView
	 * @param columnCount 列数
	 */
	public static void setGridViewHeight(final GridView gridView,int columnCount) { 

		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		} 
		int totalHeight = 0;
		int  len = listAdapter.getCount();
		if(len > 0){
			// rows rounds down, but is at least 1, and one item is measured per row. For example,
			// 7 items in 3 columns gives 2 rows. A columnCount of 0 throws ArithmeticException.
			int rows = Math.max(1, len/columnCount);
			
			int  firstH = 0;
			
			for (int i = 0; i < rows; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				// A zero spec is UNSPECIFIED, so each item reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				
				firstH = listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			LogUtil.i(TAG, "再加一行");
			// Two extra heights of the last measured item are added. With heights of 100 and 2
			// rows, 200 + 2 × 100 = 400.
			totalHeight = totalHeight + (firstH * 2);
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		}


	} 

	/**
	 * 空判断
	 * @param obj
	 * @return
	 */
	public static boolean isNullOrEmpty(String obj){
		boolean flag = false;
		if(obj == null || "".equals(obj)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 动态解析json 
	 * @param jStr json字符串
	 * @param field 字段标识
	 * @return
	 */
	public static List<Map<String, String>> getJsonListMap(String jStr,String[] field){
		
		List<Map<String,String>> mapList = null;
		
		// Returns null for a null or empty string, invalid JSON or an empty array. Otherwise any
		// element missing one of the fields is logged and left out of the list.
		if(UserToolUtil.isNullOrEmpty(jStr)){
			return mapList;
		}
		
		
		JSONArray jsonArray;
		JSONObject job = null;
		try {
			
			jsonArray = new JSONArray(jStr);
			
			if(jsonArray != null && jsonArray.length() > 0){
				
				int len = jsonArray.length();
				
				mapList = new ArrayList<Map<String,String>>();
				
				for (int i = 0; i < len; i++) {
					
					try {
						
						job = jsonArray.getJSONObject(i);
						
						Map<String,String> map = new HashMap<String, String>();
						
						for (String object : field) {
							
							map.put(object, job.getString(object));
							
						}
						
						
						mapList.add(map);
						
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "迭代动态解析异常:"+e.getMessage());
					}

				}
				
			}
			
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return mapList;
		

		
	}
	
	public static SharedPreferences getShare(Context mContext) {
		// Every caller opens the same private preferences file under this fixed name.
		SharedPreferences pTCommon = mContext.getSharedPreferences(
				"haoyu_fytx_user_info", Context.MODE_PRIVATE);
		return pTCommon;
	}
}
