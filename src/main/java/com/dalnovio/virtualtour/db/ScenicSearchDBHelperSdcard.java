package com.dalnovio.virtualtour.db;

import android.content.Context;

import com.dalnovio.util.ConstantUtil;

/**
 * SD卡上的景区搜索数据库 dalnovio_search.db（由 SearchScenicGridActivity 从服务器下载）。
 * 表结构、字段名与 ScenicMapDownDBHelperSdcard 相同。
 */
public class ScenicSearchDBHelperSdcard extends ScenicMapDownDBHelperSdcard {

	// 与 SearchScenicGridActivity 的 sdPath 相同
	public static final String DATABASE_PATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "dalnovio_search.db";

	public static final String TABLE_NAME = "scenic_search";

	public ScenicSearchDBHelperSdcard(Context context) {
		super(context, DATABASE_PATH, TABLE_NAME);
	}
}
