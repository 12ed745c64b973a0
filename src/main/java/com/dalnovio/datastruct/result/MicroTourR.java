/*
 * Wraps one read-only MicroTour alongside Result's status fields.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.remote.MicroTour;

/**
 * 一条微游记的查询结果（codeT 为 "-2" 表示已删除）
 */
public class MicroTourR extends Result {

	private static final long serialVersionUID = 1L;

	private MicroTour microTour;

	public MicroTour getMicroTour() {
		return microTour;
	}

}
