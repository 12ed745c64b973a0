/*
 * Its list can be set, which lets CacheManager build a result from stored rows with code "1"
 * instead of from a server reply.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.remote.MyTravel;

import java.util.List;

/**
 * 旅行列表的查询结果
 */
public class MyTravelListResult extends Result {

	private static final long serialVersionUID = 1L;

	private List<MyTravel> myTravelList;

	public List<MyTravel> getMyTravelList() {
		return myTravelList;
	}
	public void setMyTravelList(List<MyTravel> myTravelList) {
		this.myTravelList = myTravelList;
	}

}
