/*
 * Callback interface through which an implementer receives a new Location.
 */
package com.dalnovio.util;

import android.location.Location;

public interface LocateHelper{
	
	/**
	 * 更新用户当前位置信息
	 * @param location
	 */
	public void updateWithNewLocation(Location location);
	
	
}
