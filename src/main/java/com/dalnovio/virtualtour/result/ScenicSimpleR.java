/*
 * Result holder pairing BaseR's total, count and code fields with a list of ScenicSimpleRemote
 * entries; the inherited list_count is set separately and is not derived from the list.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.ScenicSimpleRemote;

import java.util.List;

public class ScenicSimpleR extends BaseR {

	private static final long serialVersionUID = 8062405299094750883L;

	private List<ScenicSimpleRemote> scenicSimpleRemoteList;

	public List<ScenicSimpleRemote> getScenicSimpleRemoteList() {
		return scenicSimpleRemoteList;
	}

	public void setScenicSimpleRemoteList(
			List<ScenicSimpleRemote> scenicSimpleRemoteList) {
		this.scenicSimpleRemoteList = scenicSimpleRemoteList;
	}
	
	

}
