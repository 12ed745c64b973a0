package com.dalnovio.util;

import android.location.Location;

public class LocateUtil {
	/**
	 * 20 seconds in milliseconds (1000 * 20 = 20000), compared against Location.getTime()
	 * differences.
	 */
	private static final int IS_SIGNIFICANTLY_NEWER_TIME=1000*20;

	/**
	 * Returns true if currentLocation should replace bestLocation. currentLocation must not be
	 * null. A null bestLocation always loses.
	 */
	public static boolean isBetterLocation(Location currentLocation,Location bestLocation){
		//if there is no cached location
		if(null==bestLocation){
			return true;
		}
		//check for time
		
		//if delta.time>IS_SIGNIFICANTLY_NEWER_TIME then it means
		//definitely newer;
		//if delta.time<-IS_SIGNIFICANTLY_NEWER_TIME then it means
		//definitely older;
		//else the accuracy decides.
		long deltaTime=currentLocation.getTime()-bestLocation.getTime();
		boolean isSignificantlyNewer=(deltaTime>IS_SIGNIFICANTLY_NEWER_TIME);
		boolean isSignificantlyOlder=(deltaTime<-IS_SIGNIFICANTLY_NEWER_TIME);
		boolean isNewer=(deltaTime>0);
		if(isSignificantlyNewer){
			return true;
		}
		if(isSignificantlyOlder){
			return false;
		}
		
		//check for accuracy
		//if deltaAccuracy>0 then it means
		//the currentLocation is less accurate than the cached one;
		//if deltaAccuracy<0 then it means
		//the currentLocation is more accurate than the cached one;
		int deltaAccuracy=(int)(currentLocation.getAccuracy()-bestLocation.getAccuracy());
		boolean isLessAccuracy=(deltaAccuracy>0);
		boolean isMoreAccuracy=(deltaAccuracy<0);
		// Worse by more than 200 (meters, the unit of getAccuracy) blocks replacement even from
		// the same provider.
		boolean isSignificantlyLessAccuracy=(deltaAccuracy>200);
		
		boolean isFromSameProvider=isSameProvider(currentLocation.getProvider(),bestLocation.getProvider());
		
		if(isMoreAccuracy){
			return true;
		}else if(isNewer&&(!isLessAccuracy)){
			return true;
		}else if(isNewer&&(!isSignificantlyLessAccuracy)&&isFromSameProvider){
			return true;
		}else{
			return false;
		}
	}
	
	private static boolean isSameProvider(String provider1,String provider2){
		// Two null providers count as the same provider.
		return 	(null==provider1)?
						(null==provider2):
						provider1.equals(provider2);
	}
}
