/*
 * Wraps one read-only Facilitie alongside Result's status fields.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.Facilitie;

/**
 * 设施的查询结果（codeMsg 为 "ok" 表示成功）
 */
public class FacilitieResult extends Result {

	private static final long serialVersionUID = 1L;

	private Facilitie facilitie;

	public Facilitie getFacilitie() {
		return facilitie;
	}

}
