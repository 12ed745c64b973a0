/*
 * One attraction picture with a path and a large-image address, both read-only, plus BaseBean's id
 * and times.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

/**
 * 景点图片
 */
public class AttractionPic extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String SPUrlpath;//图片路径
	private String attBigPicUrl;//大图地址

	public String getSPUrlpath() {
		return SPUrlpath;
	}
	public String getAttBigPicUrl() {
		return attBigPicUrl;
	}

}
