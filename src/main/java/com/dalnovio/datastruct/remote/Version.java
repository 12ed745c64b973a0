/*
 * Holds the update information returned to the client: a new client version, its tips text, the
 * upgrade link and a new city package version. Unlike the other records it implements Serializable
 * directly instead of extending BaseBean. All four fields are Strings stored unchanged, so any
 * version comparison is left to the caller.
 */
package com.dalnovio.datastruct.remote;

import java.io.Serializable;

/**
 * Json转化后为此类
 */
public class Version implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks deserialization of Version instances stored
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String newClientVersion;//新版本版本号
	private String newVersionTips;//升级提示信息
	private String newVersionUrl;//升级链接
	private String newCityVersion;//新的城市包版本号

	public String getNewClientVersion() {
		return newClientVersion;
	}
	public void setNewClientVersion(String newClientVersion) {
		this.newClientVersion = newClientVersion;
	}
	public String getNewVersionTips() {
		return newVersionTips;
	}
	public void setNewVersionTips(String newVersionTips) {
		this.newVersionTips = newVersionTips;
	}
	public String getNewVersionUrl() {
		return newVersionUrl;
	}
	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}
	public String getNewCityVersion() {
		return newCityVersion;
	}
	public void setNewCityVersion(String newCityVersion) {
		this.newCityVersion = newCityVersion;
	}

}
