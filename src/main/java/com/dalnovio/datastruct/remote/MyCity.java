/*
 * Groups the scenic spots of one city with the city name and a spot count. sceNumber is stored
 * independently of scenicList, so it need not equal the list's size, and the list is held by
 * reference as set, possibly null.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;
import com.dalnovio.datastruct.Scenic;

import java.util.List;

public class MyCity extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String cityName;//城市名称
	private int sceNumber;//景点总数
	private List<Scenic> scenicList; //景点集合

	public List<Scenic> getScenicList() {
		return scenicList;
	}
	public void setScenicList(List<Scenic> scenicList) {
		this.scenicList = scenicList;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getSceNumber() {
		return sceNumber;
	}
	public void setSceNumber(int sceNumber) {
		this.sceNumber = sceNumber;
	}
}
