/*
 * Result holder that extends BaseR with one CheckIn and an ArrayList of them; the list is stored
 * through setCheckInaAL and read back through getCheckInAL.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.CheckIn;

import java.util.ArrayList;

public class CheckInR extends BaseR {

	private static final long serialVersionUID = -1037940438621808992L;

	private CheckIn checkIn;
	private ArrayList<CheckIn> checkInAL;

	public CheckIn getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(CheckIn checkIn) {
		this.checkIn = checkIn;
	}

	public ArrayList<CheckIn> getCheckInAL() {
		return checkInAL;
	}

	public void setCheckInaAL(ArrayList<CheckIn> checkInAL) {
		this.checkInAL = checkInAL;
	}

}
