/*
 * Adds nothing to AttractionRemote, so it carries exactly that class's state.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.AttractionRemote;

/**
 * 景点，旧名：即 AttractionRemote
 */
public class Attraction extends AttractionRemote {

	private static final long serialVersionUID = 1L;

}
