/*
 * A full activity built on PromotionSimple's id and version. scenicList holds full Scenic beans,
 * the times stay as strings, and the cancel flag is read through isCancel and written through
 * setCancel.
 */
package com.dalnovio.datastruct;

import java.util.List;

/**
 * 活动：类型、图片、名称、生效与过期时间、参加活动的景点、是否取消
 */
public class Promotion extends PromotionSimple {

	private static final long serialVersionUID = 1L;

	private int type;//活动类型
	private String picUrl;//活动图片地址
	private String name;//活动名称
	private String effectTime;//生效时间
	private String expireTime;//过期时间
	private List<Scenic> scenicList;//活动景点
	private boolean isCancel;//是否已取消

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEffectTime() {
		return effectTime;
	}
	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public List<Scenic> getScenicList() {
		return scenicList;
	}
	/**
	 * Stores the given list itself, so later changes the caller makes to it show through here.
	 */
	public void setScenicList(List<Scenic> scenicList) {
		this.scenicList = scenicList;
	}
	public boolean isCancel() {
		return isCancel;
	}
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

}
