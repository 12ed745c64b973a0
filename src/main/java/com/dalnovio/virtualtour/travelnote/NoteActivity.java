/*
 * Supplies DetailActivity with the logged-in member's newest travel note, and queryNewestTravel is
 * shared with the map screen.
 */
package com.dalnovio.virtualtour.travelnote;

import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.datastruct.result.MyTravelListResult;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.MyApp;

/**
 * 游记页签（没有谷歌地图时）: 以列表显示登录会员最新一篇游记的微游。
 */
public class NoteActivity extends DetailActivity {

	@Override
	protected MyTravel queryTravel() {
		return queryNewestTravel();
	}

	/**
	 * 登录会员最新的一篇游记（带微游列表），没有或出错时为 null。在后台线程中调用。
	 */
	static MyTravel queryNewestTravel() {
		// 类型 1 为最新，取第 1 页的 1 条
		MyTravelListResult result = DataPreload.getMyTravelList(MyApp.getTourist().getId(), 1, 1, 1);
		// Only the first entry's id is used from the list reply; the note itself is fetched again
		// by that id.
		if (result == null || !"1".equals(result.getCode()) || result.getMyTravelList() == null
				|| result.getMyTravelList().isEmpty()) {
			return null;
		}
		return DataPreload.getTravelById(result.getMyTravelList().get(0).getId());
	}
}
