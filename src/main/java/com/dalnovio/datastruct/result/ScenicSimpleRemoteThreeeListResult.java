/*
 * Wraps a read-only ScenicSimpleRemoteThreee list alongside Result's status fields.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.remote.ScenicSimpleRemoteThreee;

import java.util.List;

/**
 * 景区列表（足迹）的查询结果
 */
public class ScenicSimpleRemoteThreeeListResult extends Result {

	private static final long serialVersionUID = 1L;

	private List<ScenicSimpleRemoteThreee> scenicSimpleRemoteThreeeList;

	public List<ScenicSimpleRemoteThreee> getScenicSimpleRemoteThreeeList() {
		return scenicSimpleRemoteThreeeList;
	}

}
