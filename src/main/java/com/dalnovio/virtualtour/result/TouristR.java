/*
 * Result holder adding one Tourist and an ArrayList of Tourist to BaseR's fields; the list is
 * written through setTouristaAL and read through getTouristAL.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.Tourist;

import java.util.ArrayList;

public class TouristR extends BaseR {
	
	private static final long serialVersionUID = -4652639555673833438L;
	
	private Tourist tourist;
	private ArrayList<Tourist>  touristAL;
	public Tourist getTourist() {
		return tourist;
	}
	public void setTourist(Tourist tourist) {
		this.tourist = tourist;
	}
	public ArrayList<Tourist> getTouristAL() {
		return touristAL;
	}
	public void setTouristaAL(ArrayList<Tourist> touristAL) {
		this.touristAL = touristAL;
	}
	
	

}
