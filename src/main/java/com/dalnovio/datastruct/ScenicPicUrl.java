/*
 * Only id can be changed through this class; both image addresses are exposed read-only.
 */
package com.dalnovio.datastruct;

/**
 * 景点图片地址：id 为景点ID，imgUrl 为图片地址，bigImgUrl 为大图地址
 */
public class ScenicPicUrl {

	private long id;//景点ID
	private String imgUrl;//图片地址
	private String bigImgUrl;//大图地址

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getBigImgUrl() {
		return bigImgUrl;
	}

}
