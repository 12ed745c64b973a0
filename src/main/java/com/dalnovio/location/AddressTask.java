/*
 * Both IAddressTask queries get the same answer: the Android LocationManager's last stored fix
 * from the network provider, copied into an MLocation. No fresh fix is requested, so the position
 * can be old, and null comes back when the system has no fix. Without location permission,
 * getLastKnownLocation throws SecurityException.
 */
package com.dalnovio.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 本机位置查询：位置服务不可用，取系统网络定位（WiFi/基站）最后一次已知的位置。
 */
public class AddressTask implements IAddressTask {

	private Activity context;

	/**
	 * @param postType 2 经WiFi，1 经APN
	 */
	public AddressTask(Activity context, int postType) {
		this.context = context;
	}

	@Override
	public MLocation doWifiPost() throws Exception {
		return lastKnownLocation();
	}

	@Override
	public MLocation doApnPost() throws Exception {
		return lastKnownLocation();
	}

	private MLocation lastKnownLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return null;
		}
		MLocation mLocation = new MLocation();
		mLocation.Latitude = location.getLatitude();
		mLocation.Longitude = location.getLongitude();
		return mLocation;
	}
}
