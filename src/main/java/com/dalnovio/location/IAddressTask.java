/*
 * Implementations return an MLocation whose public latitude and longitude are 0.0 until assigned,
 * and toString prints both for logging.
 */
package com.dalnovio.location;

/**
 * 通过网络（WiFi 或 APN）查询本机位置。
 */
public interface IAddressTask {

	/** 经WiFi查询位置，查不到时返回null */
	MLocation doWifiPost() throws Exception;

	/** 经APN（移动网络）查询位置，查不到时返回null */
	MLocation doApnPost() throws Exception;

	/** 位置：纬度、经度 */
	class MLocation {
		public double Latitude;
		public double Longitude;

		@Override
		public String toString() {
			return "Latitude:" + Latitude + ",Longitude:" + Longitude;
		}
	}
}
