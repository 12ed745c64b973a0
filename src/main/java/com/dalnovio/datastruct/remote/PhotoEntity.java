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
	public void setPhotoBig(String photoBig) {
		this.photoBig = photoBig;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getBigWidth() {
		return bigWidth;
	}
	public void setBigWidth(int bigWidth) {
		this.bigWidth = bigWidth;
	}
	public int getBigHeight() {
		return bigHeight;
	}
	public void setBigHeight(int bigHeight) {
		this.bigHeight = bigHeight;
	}

}
