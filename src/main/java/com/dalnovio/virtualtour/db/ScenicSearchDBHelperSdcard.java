package com.dalnovio.virtualtour.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dalnovio.util.ConstantUtil;

import java.io.File;

/**
 * SD卡上的景区搜索数据库 dalnovio_search.db（由 SearchScenicGridActivity 从服务器下载）。
 * 字段名与 ScenicMapDownDBHelperSdcard 相同。
 */
public class ScenicSearchDBHelperSdcard extends SQLiteOpenHelper implements BaseColumns {

	public static final int DATABASE_VERSION = 1;

	// 与 SearchScenicGridActivity 的 sdPath 相同
	public static final String DATABASE_PATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "dalnovio_search.db";

	public static final String TABLE_NAME = "scenic_search";

	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + ScenicMapDownDBHelperSdcard.COLUMNS_SQL;

	public ScenicSearchDBHelperSdcard(Context context) {
		super(context, DATABASE_PATH, null, DATABASE_VERSION);
		new File(DATABASE_PATH).getParentFile().mkdirs();
	}

	/** 下载来的库版本号为0时也会到这里，表已存在则不动 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 已存在的记录只刷新更新时间；不关闭数据库，由调用者 close()。
	 */
	public void updateNoClose(int id) {
		ContentValues values = new ContentValues();
		values.put(ScenicMapDownDBHelperSdcard.UPDATE_TIME, System.currentTimeMillis());
		getWritableDatabase().update(TABLE_NAME, values, _ID + "=?",
				new String[] { String.valueOf(id) });
	}
}
