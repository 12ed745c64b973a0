/*
 * Carries one set of scenic spots returned remotely, together with a scenic package version, a
 * client version, the total spot count and the returned count. sce_Total and sce_Count are stored
 * as given and are checked neither against each other nor against sceList's size, which may be
 * null.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;
import com.dalnovio.datastruct.Scenic;

import java.util.List;

public class ScenicRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String sceVersion;//新的景点包版本
	private String clientVersion;
	private int sce_Total;//景点总数
	private int sce_Count;//返回条数
	private List<Scenic> sceList;

	public List<Scenic> getSceList() {
		return sceList;
	}
	public void setSceList(List<Scenic> sceList) {
		this.sceList = sceList;
	}
	public int getSce_Total() {
		return sce_Total;
	}
	/**
	 * The parameter drops the underscore but assigns the sce_Total field; bean mappers derive the
	 * property name from getSce_Total and setSce_Total.
	 */
	public void setSce_Total(int sceTotal) {
		sce_Total = sceTotal;
	}
	public int getSce_Count() {
		return sce_Count;
	}
	public void setSce_Count(int sceCount) {
		sce_Count = sceCount;
	}
	public String getSceVersion() {
		return sceVersion;
	}
	public void setSceVersion(String sceVersion) {
		this.sceVersion = sceVersion;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

}
