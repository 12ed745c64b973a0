/*
 * Stores and lists collected GPS entries in one table with name, url and desc text columns. insert
 * opens, writes and closes the database for each row. query returns a Cursor ordered by _id,
 * which, because the key autoincrements, is insertion order.
 */
package com.dalnovio.virtualtour.gpscollect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

/**
 * 采集的GPS点（名称、网址、说明）的本地数据库。
 */
public class GPSCollectDBHelper extends SQLiteOpenHelper implements BaseColumns {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "dalnovio_gpscollect.db";
	public static final String TABLE_NAME = "gpscollect";

	public static final String NAME = "name";
	public static final String URL = "url";
	// desc 是SQL关键字，语句中要加引号
	public static final String DESC = "desc";

	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
			+ " integer primary key autoincrement," + NAME + " text," + URL + " text,\"" + DESC + "\" text);";

	public GPSCollectDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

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
	 * 插入一条记录（values 中的 name、url、desc），返回行号
	 */
	public long insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement statement = db.compileStatement("INSERT INTO " + TABLE_NAME + " (" + NAME + "," + URL
				+ ",\"" + DESC + "\") VALUES (?,?,?)");
		// All three values are bound as strings. A key missing from values yields null, which
		// string binding rejects with IllegalArgumentException.
		statement.bindAllArgsAsStrings(new String[] { values.getAsString(NAME), values.getAsString(URL),
				values.getAsString(DESC) });
		long rowId = statement.executeInsert();
		statement.close();
		// Because the database is closed here, the next call on this helper reopens it.
		db.close();
		return rowId;
	}

	/**
	 * 全部记录，按添加顺序；列为 _id、name、url、desc。用完由调用者关闭Cursor和本helper
	 */
	public Cursor query() {
		// A null projection returns every column, including the _id column that cursor adapters
		// require.
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, _ID);
	}
}
