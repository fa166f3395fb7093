/*
 * Works with an SQLite database file kept under an ldata folder on external storage, and creates
 * its ldata table of usernames, passwords, login times and last games. The one-argument
 * constructor points the helper at that file path. isDbExist checks whether the file opens, and
 * createDataBase makes the file and table if they are absent. The schema callbacks are empty, so
 * the table comes only from createDataBase.
 */
package com.pt.gamesdk.help;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.pt.gamesdk.tools.LogUtil;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {

	// 声明日志标记
	private static final String TAG = "DbOperaterHelper";
	// SD卡目录
	private static final String DB_DIR_PATH = getSDPath();
	// 默认数据库名称
	public static String DB_NAME = "ldata.db";
	private static final int DB_VERSION = 1;
	/**
	 * Static, so each new instance overwrites the context kept for all instances.
	 */
	private static Context context = null;
	/**
	 * Handle opened directly by isDbExist and createDataBase, separate from the helper's own
	 * connection.
	 */
	private SQLiteDatabase dataBase = null;
	/**
	 * Worked out once at class load from the directory and DB_NAME, so changing DB_NAME later does
	 * not move this path.
	 */
	private static String OPERATE_PATH = DB_DIR_PATH + DB_NAME;

	/**
	 * 构造函数
	 * */
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DataBaseHelper.context = context;
	}

	/**
	 * 构造函数，默认工厂类为空
	 * */
	public DataBaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * 构造函数，默认工厂类为空，数据库版本为1
	 * */
	public DataBaseHelper(Context context, String name) {
		this(context, name, DB_VERSION);
	}

	/**
	 * 构造函数，工厂类为空，数据库版本为1，数据库路径为SD卡上的 ldata.db
	 * */
	public DataBaseHelper(Context context) {
		// Uses the external-storage path worked out at class load as the database name.
		this(context, OPERATE_PATH);
	}

	/**
	 * No tables are created here; createDataBase builds the schema instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		// Closes the directly opened handle first, then the helper's own connection.
		if (null != dataBase) {
			dataBase.close();
		}
		super.close();
	}

	/**
	 * 检查数据库是否存在
	 * 
	 * @return true:存在 false:不存在
	 */
	public boolean isDbExist() {
		// 声明一个返回变量
		boolean bReturn = false;
		try {
			// 打开SD卡上的数据库
			LogUtil.i(TAG, "看下路径和DB名称:" + OPERATE_PATH);
			// Opened without the create flag, so a missing file throws and the method returns
			// false instead of making the file.
			this.dataBase = SQLiteDatabase.openDatabase(OPERATE_PATH, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// 异常
			LogUtil.e(TAG, "检查数据库文件异常：" + e.getMessage());
			// 这里确定为不做处理，保证数据库连接的正常
		}
		// SQLiteDatabase不为空
		if (null != this.dataBase) {
			// Only the open test matters, so the handle is closed right away.
			this.dataBase.close();
			// 设置返回值为true
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * 创建数据库文件及ldata表
	 * 
	 * */
	public void createDataBase() {
		try {
			// 上SD卡上创建数据库
			LogUtil.i(TAG, "创建数据库路径:" + OPERATE_PATH);
			// Creates the file if it is absent; the table statement uses if not exists, so
			// repeated calls leave existing rows alone.
			this.dataBase = SQLiteDatabase.openOrCreateDatabase(OPERATE_PATH,
					null);

			// 拼接SQL语句
			String sql = "create table if not exists [ldata] ([username] varchar2 not null, "
					+ "[password] varchar2 not null, "
					+ "[logintime] varchar2, "
					+ "[lastgame] varchar2, "
					+ "constraint [] primary key ([username]));";

			// 创建相关表
			this.dataBase.execSQL(sql);
			this.dataBase.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Closes the handle when the table statement fails after the file was opened.
			if (this.dataBase != null) {
				this.dataBase.close();
			}
		}
	}

	/**
	 * 获取sd卡路径
	 * */
	private static String getSDPath() {
		// 1.声明路径变量
		String sdDir = "";
		// 2.判断是否有SDCard
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 3.如果有，获取SDCard目录
		if (sdCardExist) {
			// Runs during class loading; without mounted storage the directory string stays empty
			// and no folder is made.
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/ldata/";
			File dirs = new File(sdDir);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
		}
		// 返回sd卡的存储路径
		return sdDir;
	}
}
