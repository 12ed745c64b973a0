/*
 * Result holder adding one TopicsItem to BaseR's counts and code strings, with a plain getter and
 * setter.
 */
package com.dalnovio.virtualtour.result;

import com.dalnovio.datastruct.remote.TopicsItem;

public class TopicsItemR extends BaseR {

	private static final long serialVersionUID = -2797721010065946583L;

	private TopicsItem topicsItem;

	public TopicsItem getTopicsItem() {
		return topicsItem;
	}

	public void setTopicsItem(TopicsItem topicsItem) {
		this.topicsItem = topicsItem;
	}

}
