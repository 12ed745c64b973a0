/*
 * Extends ScenicSimpleRemoteTwo with a city id and name, an int scePic and an isMap flag. The
 * flag's accessors are isMap and setMap, so bean introspection sees a property named map; cityId
 * reads 0 when never set.
 */
package com.dalnovio.datastruct.remote;

public class ScenicSimpleRemoteThreee extends ScenicSimpleRemoteTwo {

	private static final long serialVersionUID = -670572944795716874L;

	private long cityId;//城市ID
	private int scePic;//看点图片
	private String cityName;

	private boolean isMap;//是否有地图

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getScePic() {
		return scePic;
	}

	public void setScePic(int scePic) {
		this.scePic = scePic;
	}

	public long getCityId() {
		return cityId;
	}
	public void setCityId(long cityId) {
		this.cityId = cityId;
	}
	public boolean isMap() {
		return isMap;
	}
	public void setMap(boolean isMap) {
		this.isMap = isMap;
	}

}
