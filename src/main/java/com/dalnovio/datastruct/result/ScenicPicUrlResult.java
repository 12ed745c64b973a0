/*
 * An int errorCode plus one ScenicPicUrl; only the code can be set here, and the payload is
 * read-only.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.ScenicPicUrl;

/**
 * 景区图片地址的查询结果：errorCode 为 ConstantUtil.RESULT_GOOD 或 ERROR_*
 */
public class ScenicPicUrlResult {

	private int errorCode;
	private ScenicPicUrl scenicPicUrl;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public ScenicPicUrl getScenicPicUrl() {
		return scenicPicUrl;
	}

}
