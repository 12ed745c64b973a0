/*
 * Result holder adding a list of AdmireRemote entries, read and written as amireRemoteList, to the
 * counts and code strings inherited from BaseR.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.AdmireRemote;

import java.util.List;

public class AdmireR extends BaseR {

	private static final long serialVersionUID = -5613524659612304248L;

	private   List<AdmireRemote>  amireRemoteList;

	public List<AdmireRemote> getAmireRemoteList() {
		return amireRemoteList;
	}

	public void setAmireRemoteList(List<AdmireRemote> amireRemoteList) {
		this.amireRemoteList = amireRemoteList;
	}
	
	
	
	

}
