package com.dalnovio.util.tourlog;

import java.util.ArrayList;

/**
 * 加载数据监听类，在加载数据完成后回调此监听类
 * 
 */
public interface TourlogILoadDataResponse {
	
	/**
	 * 加载完成后的回调函数，返回一个ArrayList<TourlogSongInfo>
	 * 
	 * @param al
	 *            加载的数据，以数组的形式返回
	 * @param total
	 *            总数据量
	 * @param current
	 *            当前已加载的数据量
	 */
	public void onLoadDataComplete(ArrayList<TourlogSongInfo> al, int total,
			int current);

	/**
	 * 出错后的回调函数
	 *
	 */
	public void onLoadDataError(String string);
}
