/*
 * Public-field holder for one log entry; TourlogPersonalDataLoader sets every field except
 * tourist.
 */
package com.dalnovio.util.tourlog;

import com.dalnovio.datastruct.Tourist;

public class TourlogSongInfo {
	
	/**
	 * 发布者用户名
	 */
	public String artist;
	
	public String title;

	public String duration;
	
	public String MT_Datetime;
	
	public Long memId;
	public String memmemPic;
	

	/**
	 * 签到者信息
	 */
	public Tourist tourist;
}
