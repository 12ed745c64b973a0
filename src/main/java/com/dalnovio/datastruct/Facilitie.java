/*
 * A facility adds only a name, read-only here, to BaseBean's id and times.
 */
package com.dalnovio.datastruct;

/**
 * 景区设施
 */
public class Facilitie extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String facName;//设施名称

	public String getFacName() {
		return facName;
	}

}
