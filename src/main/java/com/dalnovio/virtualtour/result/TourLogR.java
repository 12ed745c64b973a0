/*
 * Result holder that carries both a list of TourLogRemote entries and a single TourLogRemote
 * beside BaseR's fields; the two are independent, so setting one leaves the other unchanged.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.TourLogRemote;

import java.util.List;

public class TourLogR extends BaseR {

	private static final long serialVersionUID = -1709179070610940435L;

	private List<TourLogRemote> tourLogRemoteAL;
	
	private TourLogRemote tourLogRemote;

	public List<TourLogRemote> getTourLogRemoteAL() {
		return tourLogRemoteAL;
	}

	public void setTourLogRemoteAL(List<TourLogRemote> tourLogRemoteAL) {
		this.tourLogRemoteAL = tourLogRemoteAL;
	}

	public TourLogRemote getTourLogRemote() {
		return tourLogRemote;
	}

	public void setTourLogRemote(TourLogRemote tourLogRemote) {
		this.tourLogRemote = tourLogRemote;
	}
	
	
	

}
