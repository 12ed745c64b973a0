/*
 * Adds no state to BaseBean, so a favorite is just its id, times and show flag.
 */
package com.dalnovio.datastruct;

/**
 * 收藏
 */
public class Favorite extends BaseBean {

	private static final long serialVersionUID = 1L;

}
