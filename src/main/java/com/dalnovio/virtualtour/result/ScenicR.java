package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.remote.AttractionRemote;

import java.util.List;

/**
 * Result holding one Scenic and its list of AttractionRemote entries plus the BaseR status fields.
 */
public class ScenicR extends BaseR {

	private static final long serialVersionUID = 1L;

	private Scenic scenic;
	private List<AttractionRemote> attrRemoteList;

	public Scenic getScenic() {
		return scenic;
	}

	public List<AttractionRemote> getAttrRemoteList() {
		return attrRemoteList;
	}

	public void setAttrRemoteList(List<AttractionRemote> attrRemoteList) {
		this.attrRemoteList = attrRemoteList;
	}

}
