/*
 * A followed user or fan whose user ID sits in BaseBean's id; the four strings have no setters
 * here and can only be read.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

/**
 * 关注的人或粉丝：id 为用户ID，另有昵称、头像、最新游记标题、最新微游记标题
 */
public class AdmireRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String nickName;//昵称
	private String face;//头像
	private String tlTitle;//最新游记标题
	private String mtTitle;//最新微游记标题

	public String getNickName() {
		return nickName;
	}
	public String getFace() {
		return face;
	}
	public String getTlTitle() {
		return tlTitle;
	}
	public String getMtTitle() {
		return mtTitle;
	}

}
