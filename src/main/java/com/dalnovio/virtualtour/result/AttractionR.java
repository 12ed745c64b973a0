/*
 * Result holder adding a single AttractionRemote to the counts and code strings inherited from
 * BaseR, stored and returned as given.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.AttractionRemote;

public class AttractionR extends BaseR {

	private static final long serialVersionUID = 4404262909887936161L;
	private AttractionRemote attractionRemote;

	public AttractionRemote getAttractionRemote() {
		return attractionRemote;
	}

	public void setAttractionRemote(AttractionRemote attractionRemote) {
		this.attractionRemote = attractionRemote;
	}

}
