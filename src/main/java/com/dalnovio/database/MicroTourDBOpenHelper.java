/*
 * Defines the local SQLite schema for comments, microtour posts, an upload pool, travels and
 * promotions, and builds it through Android's SQLiteOpenHelper. The public string constants name
 * the tables and columns for queries, and the private CREATE TABLE strings are built from them.
 * All five tables are created in one transaction when the database is first made. Any version
 * change drops all five and creates them again, so stored rows do not survive an upgrade. Some
 * column names are the same text in several tables, such as createTime, memId and type.
 */
package com.dalnovio.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

//继承SQLiteOpenHelper
public class MicroTourDBOpenHelper extends SQLiteOpenHelper implements
		BaseColumns {
	// database version
	public static final int DATABASE_VERSION = 7;

	// database name
	public static final String DATABASE_NAME = "dalnovio_microtour.db";

	// microtour comment table
	public static final String CONTACTS_TABLE = "microtour_comment";

	// microtour comment field
	public static final String COMMEMNAME = "comMemName";
	/**
	 * Each table also gets _id from BaseColumns as its autoincrement primary key.
	 */
	public static final String COMCONTENT = "comContent";
	public static final String CREATETIME = "createTime";
	public static final String COMMEMID = "comMemId";
	public static final String MEMPIC = "memPic";
	public static final String ID = "id";
	/**
	 * Stored as a plain integer with no foreign key, so nothing in the schema ties a comment row
	 * to a microtour row.
	 */
	public static final String MICROTOURID = "microTourId";

	// microtour
	public static final String CONTACTS_MICROTOUR_TABLE = "dalnovio_microtour";
	/**
	 * The upload pool table reuses many MICROTOUR_ column names but keeps its own rows, plus
	 * columns such as title, filepath and insertTime.
	 */
	public static final String CONTACTS_MICROTOUR_TABLE_UPLOADPOOL = "dalnovio_microtour_uploadPool";

	// microtour field
	public static final String MICROTOUR_id = "microtourId";
	/**
	 * memId is integer in the microtour table but BIGINT in the upload pool; SQLite gives both
	 * INTEGER affinity, so values are stored the same way.
	 */
	public static final String MICROTOUR_memId = "memId";
	public static final String MICROTOUR_memName = "memName";
	public static final String MICROTOUR_memFace = "memFace";
	public static final String MICROTOUR_sceId = "sceId";
	public static final String MICROTOUR_sceName = "sceName";
	public static final String MICROTOUR_sceShortname = "sceShortname";
	public static final String MICROTOUR_mtContent = "mtContent";
	public static final String MICROTOUR_mtLink = "mtLink";
	/**
	 * longitude and latitude are declared double, which SQLite stores with REAL affinity.
	 */
	public static final String MICROTOUR_longitude = "longitude";
	public static final String MICROTOUR_latitude = "latitude";
	public static final String MICROTOUR_commentCount = "commentCount";
	public static final String MICROTOUR_mtView = "mtView";
	public static final String MICROTOUR_mtImgLink = "mtImgLink";
	public static final String MICROTOUR_isShow = "isShow";
	public static final String MICROTOUR_memSex = "memSex";
	public static final String MICROTOUR_mtClient = "mtClient";
	public static final String MICROTOUR_mtLinkW = "mtLinkW";
	public static final String MICROTOUR_mtLinkH = "mtLinkH";
	public static final String MICROTOUR_addressStr = "addressStr";
	public static final String MICROTOUR_addressLines = "addressLines";

	/**
	 * createTime and strTime are text columns, so any ordering on them is by string comparison.
	 */
	public static final String MICROTOUR_createTime = "createTime";
	public static final String MICROTOUR_strTime = "strTime";
	public static final String MICROTOUR_type = "type";
	/**
	 * Declared BIGINT in the microtour table, so its values compare numerically there.
	 */
	public static final String MICROTOUR_refreshTime = "refreshTime";

	// microtour_UploadPool field
	public static final String MICROTOUR_tId = "tId";
	public static final String MICROTOUR_title = "title";
	public static final String MICROTOUR_filepath = "filepath";
	/**
	 * insertTime is BIGINT in the pool, while createTime in the other tables is text.
	 */
	public static final String MICROTOUR_insertTime = "insertTime";
	/**
	 * Only the upload pool table has the thirdbind and imageUploadSuccess columns.
	 */
	public static final String MICROTOUR_thirdbind = "thirdbind";
	public static final String MICROTOUR_imageUploadSuccess = "imageUploadSuccess";

	// travel table
	public static final String CONTACTS_TRAVEL_TABLE = "dalnovio_travel_table";

	// travel field
	public static final String TRAVEL_travelId = "travelId";
	/**
	 * Besides _id, travelId is the only not null column, and it has no unique constraint, so
	 * several rows may share one travel id.
	 */
	public static final String TRAVEL_travelName = "travelName";
	public static final String TRAVEL_memId = "memId";
	public static final String TRAVEL_memName = "memName";
	public static final String TRAVEL_memPic = "memPic";
	public static final String TRAVEL_travelDescription = "travelDescription";

	public static final String TRAVEL_isEnd = "isEnd";
	public static final String TRAVEL_isShow = "isShow";
	public static final String TRAVEL_mtCount = "mtCount";
	public static final String TRAVEL_mtCommCount = "mtCommCount";
	public static final String TRAVEL_mtPicCount = "mtPicCount";
	public static final String TRAVEL_travelDays = "travelDays";
	public static final String TRAVEL_newMTPic = "newMTPic";
	public static final String TRAVEL_newMTContent = "newMTContent";
	public static final String TRAVEL_newMTid = "newMTid";
	public static final String TRAVEL_newMTComCount = "newMTComCount";
	public static final String TRAVEL_newMTSceName = "newMTSceName";

	public static final String TRAVEL_createTime = "createTime";
	public static final String TRAVEL_strTime = "strTime";
	public static final String TRAVEL_type = "type";
	/**
	 * refreshTime is BIGINT in dalnovio_microtour but text here. Sorting or comparing the two tables'
	 * values does not behave the same way.
	 */
	public static final String TRAVEL_refreshTime = "refreshTime";
	/**
	 * In the travel CREATE statement modifyTime comes before createTime, so the table's column
	 * order differs from the order of these constants.
	 */
	public static final String TRAVEL_modifyTime = "modifyTime";

	// 营销表
	public static final String CONTACTS_PROMOTION = "promotion";

	// 营销
	public static final String ACTIVITY_ID = "activityId";
	/**
	 * The same text "type" as MICROTOUR_type and TRAVEL_type, so this column name is valid in all
	 * three tables.
	 */
	public static final String ACTIVITY_TYPE = "type";
	public static final String ACTIVITY_PIC_URL = "picUrl";
	public static final String ACTIVITY_NAME = "name";
	/**
	 * effecttime and expiretime are declared date, which SQLite gives NUMERIC affinity; SQLite
	 * does not check the format of stored values.
	 */
	public static final String ACTIVITY_EFFECTTIME = "effecttime";
	public static final String ACTIVITY_EXPIRETIME = "expiretime";
	public static final String ACTIVITY_SCENIC_LIST = "scenicList";
	public static final String ACTIVITY_VERSION = "version";
	public static final String ACTIVITY_ISCANCEL = "iscancel";

	// travel sql
	private static final String DATABASE_CREATE_TRAVEL_TABLE = "CREATE TABLE "
			+ CONTACTS_TRAVEL_TABLE + " (" + _ID
			+ " integer primary key autoincrement," + TRAVEL_travelId
			+ " integer not null," + TRAVEL_travelName + " text,"
			+ TRAVEL_memId + " integer," + TRAVEL_memName + " text,"
			+ TRAVEL_memPic + " text," + TRAVEL_travelDescription + " text,"
			+ TRAVEL_isEnd + " integer," + TRAVEL_isShow + " integer,"
			+ TRAVEL_mtCount + " integer," + TRAVEL_mtCommCount + " integer,"
			+ TRAVEL_mtPicCount + " integer," + TRAVEL_travelDays + " integer,"
			+ TRAVEL_newMTPic + " text," + TRAVEL_newMTContent+ " text,"
			+ TRAVEL_newMTid + " integer,"
			+ TRAVEL_newMTComCount + " integer,"
			+ TRAVEL_newMTSceName + " text," + TRAVEL_modifyTime
			+ " text,"+ TRAVEL_createTime
			+ " text," + TRAVEL_strTime + " text,"
			+ TRAVEL_refreshTime + " text," + TRAVEL_type + " integer" + ");";

	
	
	// microtour sql
	private static final String DATABASE_CREATE_MICROTOUR_TABLE = "CREATE TABLE "
			+ CONTACTS_MICROTOUR_TABLE
			+ " ("
			+ _ID
			+ " integer primary key autoincrement,"
			+ MICROTOUR_id
			+ " integer not null,"
			+ MICROTOUR_memId
			+ " integer,"
			+ MICROTOUR_memName
			+ " text,"
			+ MICROTOUR_memFace
			+ " text,"
			+ MICROTOUR_sceId
			+ " integer,"
			+ MICROTOUR_sceName
			+ " text,"
			+ MICROTOUR_sceShortname
			+ " text,"
			+ MICROTOUR_mtContent
			+ " text,"
			+ MICROTOUR_mtLink
			+ " text,"
			+ MICROTOUR_longitude
			+ " double,"
			+ MICROTOUR_latitude
			+ " double,"
			+ MICROTOUR_commentCount
			+ " integer,"
			+ MICROTOUR_mtView
			+ " integer,"
			+ MICROTOUR_mtImgLink
			+ " text,"
			+ MICROTOUR_isShow
			+ " integer,"
			+ MICROTOUR_memSex
			+ " integer,"
			+ MICROTOUR_mtClient
			+ " text,"
			+ MICROTOUR_mtLinkW
			+ " integer,"
			+ MICROTOUR_mtLinkH
			+ " integer,"
			+ MICROTOUR_addressStr 
			+ " text,"
			+ MICROTOUR_addressLines
			+ " text,"
			+ MICROTOUR_createTime
			+ " text," + MICROTOUR_strTime + " text," + MICROTOUR_type
			+ " integer," + MICROTOUR_refreshTime + " BIGINT);";

	// 微游图片上传池
	private static final String DATABASE_CREATE_MICROTOUR_TABLE_UPLOADPOOL = "CREATE TABLE "
			+ CONTACTS_MICROTOUR_TABLE_UPLOADPOOL
			+ " ("
			+ _ID
			+ " integer primary key autoincrement,"
			+ MICROTOUR_memId
			+ " BIGINT,"
			+ MICROTOUR_tId
			+ " BIGINT,"
			+ MICROTOUR_memName
			+ " text,"
			+ MICROTOUR_memFace
			+ " text,"
			+ MICROTOUR_sceId
			+ " integer,"
			+ MICROTOUR_sceName
			+ " text,"
			+ MICROTOUR_sceShortname
			+ " text,"
			+ MICROTOUR_title
			+ " text,"
			+ MICROTOUR_mtContent
			+ " text,"
			+ MICROTOUR_longitude
			+ " double,"
			+ MICROTOUR_latitude
			+ " double,"
			+ MICROTOUR_mtLinkW
			+ " integer,"
			+ MICROTOUR_mtLinkH
			+ " integer,"
			+MICROTOUR_addressStr
			+ " text,"
			+MICROTOUR_addressLines
			+ " text,"
			+ MICROTOUR_filepath
			+ " text,"
			+ MICROTOUR_insertTime
			+ " BIGINT," + MICROTOUR_thirdbind + " text,"
			+ MICROTOUR_imageUploadSuccess + " integer" + ");";

	// 营销活动sql
	private static final String DATABASE_CREATE_PROMOTION_TABLE = "CREATE TABLE "
			+ CONTACTS_PROMOTION
			+ " ("
			+ _ID
			+ " integer primary key autoincrement,"
			+ ACTIVITY_ID
			+ " BIGINT not null,"
			+ ACTIVITY_TYPE
			+ " integer,"
			+ ACTIVITY_PIC_URL
			+ " text,"
			+ ACTIVITY_NAME
			+ " text,"
			+ ACTIVITY_EFFECTTIME
			+ " date,"
			+ ACTIVITY_EXPIRETIME
			+ " date,"
			+ ACTIVITY_SCENIC_LIST
			+ " text,"
			+ ACTIVITY_VERSION
			+ " integer,"
			+ ACTIVITY_ISCANCEL
			+ " integer" + ");";

	// microtour comment table sql
	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ CONTACTS_TABLE + " (" + _ID
			+ " integer primary key autoincrement," + COMMEMNAME + " text,"
			+ COMCONTENT + " text," + CREATETIME + " text," + COMMEMID
			+ " integer," + MEMPIC + " text," + ID + " integer," + MICROTOURID
			+ " integer" + ");";

	// constructor
	public MicroTourDBOpenHelper(Context context) {
		// No cursor factory is passed, so default cursors are used. When the stored version is
		// lower than DATABASE_VERSION, opening the database calls onUpgrade, so raising that
		// constant is what rebuilds the schema.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper when the database is first created, and by onUpgrade after the
	 * drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// All five CREATE TABLE statements share one transaction, so a failure in any of them
		// leaves none committed.
		database.beginTransaction();
		try {
			// The order of these statements does not matter, because no table references another.
			database.execSQL(DATABASE_CREATE);
			database.execSQL(DATABASE_CREATE_MICROTOUR_TABLE);
			database.execSQL(DATABASE_CREATE_MICROTOUR_TABLE_UPLOADPOOL);
			database.execSQL(DATABASE_CREATE_TRAVEL_TABLE);

			database.execSQL(DATABASE_CREATE_PROMOTION_TABLE);
			// Reached only if every execSQL above succeeded; without it, endTransaction rolls back
			// all five creations.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			// A failed CREATE is only printed, so onCreate returns normally and the caller is not
			// told the tables are missing.
			e.printStackTrace();
		} finally {
			// Runs whether or not a statement failed, committing or rolling back according to
			// setTransactionSuccessful.
			database.endTransaction();
		}

	}

	/**
	 * oldVersion and newVersion are not read, so any upgrade drops every table and loses all
	 * stored comments, posts, pending uploads, travels and promotions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop all tables and create them again
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE);
		// If a table is left undropped, its CREATE TABLE fails in onCreate, because the
		// statements have no IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_MICROTOUR_TABLE);
		// Each drop uses IF EXISTS, so an upgrade from a database that lacks one of these tables
		// does not fail.
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_MICROTOUR_TABLE_UPLOADPOOL);
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TRAVEL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_PROMOTION);

		// Rebuilds all tables, empty, at the current schema.
		onCreate(db);

	}
}
