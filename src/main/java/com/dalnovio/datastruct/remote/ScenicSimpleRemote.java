/*
 * Minimal scenic record holding a scenic name and a mapHave value. Both are Strings stored and
 * returned unchanged, and mapHave is not parsed into a boolean here.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

public class ScenicSimpleRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String mapHave;
	private String sceName;//景点名称

	public String getMapHave() {
		return mapHave;
	}
	public void setMapHave(String mapHave) {
		this.mapHave = mapHave;
	}
	public String getSceName() {
		return sceName;
	}
	public void setSceName(String sceName) {
		this.sceName = sceName;
	}

}
