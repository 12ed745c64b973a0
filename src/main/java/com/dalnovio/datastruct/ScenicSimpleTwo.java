/*
 * A three-field value that, unlike the BaseBean types, is not Serializable; JSONUtils.listToJSON
 * turns lists of it into JSON.
 */
package com.dalnovio.datastruct;

/**
 * 简单景点：只含 id、sceName（景点名称）和 scePicUrl（景点图片地址）三个字段，以 JSON 存入活动表
 */
public class ScenicSimpleTwo {

	private long id;
	private String sceName;//景点名称
	private String scePicUrl;//景点图片地址

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSceName() {
		return sceName;
	}
	public void setSceName(String sceName) {
		this.sceName = sceName;
	}
	public String getScePicUrl() {
		return scePicUrl;
	}
	public void setScePicUrl(String scePicUrl) {
		this.scePicUrl = scePicUrl;
	}

}
