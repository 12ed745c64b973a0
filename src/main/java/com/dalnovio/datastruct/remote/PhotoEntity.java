/*
 * A read-only upload reply: three image paths plus the large image's width and height, which are 0
 * until set.
 */
package com.dalnovio.datastruct.remote;

/**
 * 上传图片后服务器返回的图片信息：大图、缩略图、原图的路径及大图的宽高
 */
public class PhotoEntity {

	private String photoBig;//大图
	private String thumbnail;//缩略图
	private String photo;//原图
	private int bigWidth;//大图宽
	private int bigHeight;//大图高

	public String getPhotoBig() {
		return photoBig;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getPhoto() {
		return photo;
	}
	public int getBigWidth() {
		return bigWidth;
	}
	public int getBigHeight() {
		return bigHeight;
	}

}
