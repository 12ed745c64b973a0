/*
 * Holds one scenic picture URL with its scenic spot id and a show flag. The flag overrides
 * BaseBean's isShow and setShow, so each picture keeps its own flag.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

public class ScenicPic extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String SPUrl;
	private boolean isShow;//内存信息是否显示
	private long sceId;

	public long getSceId() {
		return sceId;
	}
	public void setSceId(long sceId) {
		this.sceId = sceId;
	}
	public String getSPUrl() {
		return SPUrl;
	}
	/**
	 * The parameter differs in case from the SPUrl field, so the assignment needs no this
	 * qualifier.
	 */
	public void setSPUrl(String sPUrl) {
		SPUrl = sPUrl;
	}
	@Override
	public boolean isShow() {
		return isShow;
	}
	@Override
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

}
