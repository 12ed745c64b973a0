/*
 * Adds only an int version, 0 until set, to BaseBean's id and times.
 */
package com.dalnovio.datastruct;

/**
 * 本地活动的简要信息：活动ID（id）与版本号
 */
public class PromotionSimple extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int version;//活动版本号

	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

}
