/*
 * SQLiteOpenHelper for a database at an absolute path on external storage, holding one table of
 * scenic-area rows. The table name is stored per instance, so the package-private constructor lets
 * ScenicSearchDBHelperSdcard reuse the schema and methods with another path and table.
 */
package com.dalnovio.virtualtour.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dalnovio.util.ConstantUtil;

import java.io.File;

/**
 * SD卡上"我的景区"数据库：浏览过的城市景区及其是否有地图（mapHave）的标记。
 */
public class ScenicMapDownDBHelperSdcard extends SQLiteOpenHelper implements BaseColumns {

	public static final int DATABASE_VERSION = 1;

	// 数据库文件（绝对路径）
	public static final String DATABASE_PATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "dalnovio_mapdown.db";

	public static final String TABLE_NAME = "scenic_mapdown";

	// 字段，与 ScenicSearchDBHelperSdcard 共用
	public static final String SCE_ID = "sceId";
	public static final String SCE_NAME = "sceName";
	public static final String MAP_HAVE = "mapHave";// "1"有地图，"0"无
	public static final String SCE_PIC = "scePic";
	public static final String CITY_ID = "cityId";
	public static final String CITY_NAME = "cityName";
	public static final String SCE_URL = "sceUrl";// 景区图片地址
	public static final String SCE_ABSTRACT = "sceAbstract";
	public static final String DISTANCE = "distance";
	public static final String UPDATE_TIME = "updateTime";// 最近一次写入或更新的时间（毫秒）

	/** 建表语句的字段部分，两个库的表结构相同 */
	private static final String COLUMNS_SQL = " (" + _ID
			+ " integer primary key autoincrement," + SCE_ID
			+ " integer not null," + SCE_NAME + " text," + MAP_HAVE
			+ " text," + SCE_PIC + " integer," + CITY_ID + " integer,"
			+ CITY_NAME + " text," + SCE_URL + " text," + SCE_ABSTRACT
			+ " text," + DISTANCE + " double," + UPDATE_TIME + " BIGINT);";

	private final String tableName;

	public ScenicMapDownDBHelperSdcard(Context context) {
		this(context, DATABASE_PATH, TABLE_NAME);
	}

	/** SD卡上另一个同样表结构的库（ScenicSearchDBHelperSdcard） */
	ScenicMapDownDBHelperSdcard(Context context, String databasePath, String tableName) {
		// Passing an absolute path as the name makes SQLiteOpenHelper use that path instead of the
		// app's database directory. The parent folders are created here, before any
		// getWritableDatabase call opens the database.
		super(context, databasePath, null, DATABASE_VERSION);
		new File(databasePath).getParentFile().mkdirs();
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/** 下载来的搜索库版本号为0时也会到这里，表已存在则不动 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a database that already holds the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + COLUMNS_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored row and recreates an empty table; nothing is
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	/**
	 * 已存在的记录只刷新更新时间；不关闭数据库，由调用者在循环结束后 close()。
	 */
	public void updateNoClose(int id) {
		// id is matched against the _ID row key, not sceId, and an id with no row updates nothing.
		// Each call reuses the helper's writable database.
		ContentValues values = new ContentValues();
		values.put(UPDATE_TIME, System.currentTimeMillis());
		getWritableDatabase().update(tableName, values, _ID + "=?",
				new String[] { String.valueOf(id) });
	}
}
