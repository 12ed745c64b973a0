/*
 * Fixed sample coordinates held in two public static lists, one of latitudes and one of
 * longitudes. Index i of each list forms one point, so the two getters are meant to be read
 * together.
 */
package com.dalnovio.util;

import java.util.ArrayList;

public class TestData {

	/**
	 * This list is shared, mutable and public, and the getter refills it, so any list a caller
	 * kept is rewritten by the next call.
	 */
	public static ArrayList<Double>latitudeAL = new ArrayList<Double>();
	/**
	 * Clears the static list and appends the ten fixed entries, so every call returns ten.
	 */
	public static ArrayList<Double> getLatitudeAL() {
		latitudeAL.clear();
		latitudeAL.add(30.2728076729299);
		latitudeAL.add(30.2705520814241);
		latitudeAL.add(30.2588371492047);
		latitudeAL.add(30.275742388466);
		latitudeAL.add(30.2638076729299);
		latitudeAL.add(30.2685520814241);
		latitudeAL.add(30.2548371492047);
		latitudeAL.add(30.275742388466);
		latitudeAL.add(30.2548371492047);
		latitudeAL.add(30.275742388466);
		return latitudeAL;
	}
	/**
	 * Replaces the shared list, and the next getLatitudeAL call clears and refills whichever list
	 * was set here.
	 */
	public static void setLatitudeAL(ArrayList<Double> latitudeAL) {
		TestData.latitudeAL = latitudeAL;
	}
	public static ArrayList<Double>longitudeAL = new ArrayList<Double>();
	/**
	 * Refills the list the same way as the latitude getter, giving ten longitudes whose positions
	 * match the latitudes.
	 */
	public static ArrayList<Double> getLongitudeAL() {
		longitudeAL.clear();
		longitudeAL.add(120.071030739416);
		longitudeAL.add(120.073559395422);
		longitudeAL.add(120.058405480017);
		longitudeAL.add(120.071082527746);
		longitudeAL.add(120.075030739416);
		longitudeAL.add(120.064559395422);
		longitudeAL.add(120.056405480017);
		longitudeAL.add(120.071082527746);
		longitudeAL.add(120.071030739416);
		longitudeAL.add(120.073559395422);
		return longitudeAL;
	}
	public static void setLongitudeAL(ArrayList<Double> longitudeAL) {
		TestData.longitudeAL = longitudeAL;
	}
	
}
