/*
 * Unlike the Result subclasses, it carries an int errorCode. CacheManager builds one from stored
 * rows with RESULT_GOOD and the first row's refresh time, or with an empty time when there is
 * none.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.remote.MicroTour;

import java.util.List;

/**
 * 微游记列表的查询结果：errorCode 为 ConstantUtil.RESULT_GOOD 或 ERROR_*，time 为本次列表的时间（下一页从此时间查起）
 */
public class MicrotourListResultTwo {

	private int errorCode;
	private List<MicroTour> microTourAL;
	private String time;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public List<MicroTour> getMicroTourAL() {
		return microTourAL;
	}
	public void setMicroTourAL(List<MicroTour> microTourAL) {
		this.microTourAL = microTourAL;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
