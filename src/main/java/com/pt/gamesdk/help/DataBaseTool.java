/*
 * Runs SQL against the database file chosen by DataBaseHelper. getListMap returns query rows as a
 * list of maps, and updateData executes a statement and reports success. Each call opens the
 * database through the helper and closes it in a finally block, so no connection stays open
 * between calls.
 */
package com.pt.gamesdk.help;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pt.gamesdk.tools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBaseTool extends DataBaseHelper {

	private static final String TAG = "DatabaseTool";
	/**
	 * Static, so the handle is shared by every instance; each method sets it, then closes and
	 * clears it.
	 */
	private static SQLiteDatabase dataBase = null;

	public DataBaseTool(Context context) {
		super(context);
	}

	/**
	 * 执行查询，结果以List套Map的形式返回
	 * */
	public List<HashMap<String, Object>> getListMap(Context context,
			String sql, String[] selecctionArgs) {
		dataBase = this.getWritableDatabase();
		// 创建Cursor游标
		Cursor cur = null;
		// 声明一个返回变量
		List<HashMap<String, Object>> dataList = null;

		try {
			LogUtil.i(TAG, "开始查询");
			cur = dataBase.rawQuery(sql, selecctionArgs);

			// 当cur为空的时候，说明没有记录
			if (null == cur) {
				LogUtil.i(TAG, "没有记录");
				// 出口
				return dataList;
			}

			// 获取多少条记录
			int count = cur.getCount();
			LogUtil.i(TAG, "有多少条记录：" + count);

			// 把这里的数据替换为List套Map的形式
			dataList = new ArrayList<HashMap<String, Object>>();

			// 读取数据
			int len = cur.getColumnCount();

			// Each row becomes one map keyed by the lower-cased column name, with every value read
			// as a string; for example, columns USERNAME and logintime give the keys username and
			// logintime. No rows give an empty list, not null.
			if (cur.moveToFirst()) {
				do {
					// 创建map
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (int i = 0; i < len; i++) {
						String str = cur.getColumnName(i).toLowerCase();
						String cont = cur.getString(i);
						map.put(str, cont); // 目前没有做转化
						LogUtil.i(TAG, "打出查到项和对应信息：" + str);
					}
					dataList.add(map);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// On failure the result is null if no list was made yet, or holds the rows read so
			// far.
			LogUtil.i(TAG, "查询本地错误：" + e.getMessage());
		} finally {
			if (null != cur) {
				cur.close();
			}
			if (null != dataBase) {
				dataBase.close();
				dataBase = null;
				LogUtil.i(TAG, "关闭数据库");
			}
		}
		return dataList;
	}

	/**
	 * 更新本地数据库
	 * 
	 * @param context
	 *            环境
	 * @param sql
	 *            执行的SQL语句
	 * @param selecctionArgs
	 *            SQL参数
	 * @return 执行结果
	 */
	public boolean updateData(Context context, String sql,
			String[] selecctionArgs) {
		// 声明一个返回变量
		boolean bReturn = false;
		// 创建并打开数据库
		dataBase = this.getWritableDatabase();

		try {
			// 开始更新
			LogUtil.i(TAG, "开始执行");
			// Success means only that execSQL threw nothing; the number of changed rows is not
			// checked.
			dataBase.execSQL(sql, selecctionArgs);
			bReturn = true;
		} catch (Exception e) {
			LogUtil.i(TAG, "更新本地DB错误：" + e.getMessage());
		} finally {
			if (null != dataBase) {
				dataBase.close();
				dataBase = null;
				LogUtil.i(TAG, "关闭数据库");
			}
		}
		LogUtil.i(TAG, "执行结果：" + bReturn);
		return bReturn;
	}

}
