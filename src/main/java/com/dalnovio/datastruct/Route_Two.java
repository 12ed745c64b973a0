/*
 * Stores one member's point as longitude and latitude doubles next to the member id; all three
 * default to 0, so an unset point reads as 0, 0.
 */
package com.dalnovio.datastruct;

public class Route_Two  extends BaseBean{

	private static final long serialVersionUID = 3985776695930625473L;

	private long  Mem_Id;
	private double Rou_longitude;
	private double Rou_Latitude;
	public long getMem_Id() {
		return Mem_Id;
	}
	public void setMem_Id(long mem_Id) {
		Mem_Id = mem_Id;
	}
	public double getRou_longitude() {
		return Rou_longitude;
	}
	public void setRou_longitude(double rou_Longitude) {
		Rou_longitude = rou_Longitude;
	}
	public double getRou_Latitude() {
		return Rou_Latitude;
	}
	public void setRou_Latitude(double rou_Latitude) {
		Rou_Latitude = rou_Latitude;
	}
	
	
}
