/*
 * A nearby scenic area; the name and picture address can be changed, while distance is a read-only
 * double that is 0.0 until set.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

/**
 * 附近的景区：名称、图片地址、距离
 */
public class ScenicSimpleRemoteTwo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String sceName;//景点名称
	private String sceBigPicUrl;//景点图片地址
	private double distance;//距离

	public String getSceName() {
		return sceName;
	}
	public void setSceName(String sceName) {
		this.sceName = sceName;
	}
	public String getSceBigPicUrl() {
		return sceBigPicUrl;
	}
	public void setSceBigPicUrl(String sceBigPicUrl) {
		this.sceBigPicUrl = sceBigPicUrl;
	}
	public double getDistance() {
		return distance;
	}

}
