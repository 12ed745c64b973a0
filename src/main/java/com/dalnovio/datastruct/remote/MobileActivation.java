package com.dalnovio.datastruct.remote;

import java.io.Serializable;

/**
 * 设备激活记录：激活时的 IMEI 与位置（保存为 MobileActivation.dat，存在即已激活）
 */
public class MobileActivation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imei;
	private double latitude;//纬度
	private double longitude;//经度

	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
