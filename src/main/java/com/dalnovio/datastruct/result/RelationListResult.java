/*
 * Wraps a read-only Relation list alongside Result's status fields.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.Relation;

import java.util.List;

/**
 * 与某对象相关的图片（Relation）列表的查询结果
 */
public class RelationListResult extends Result {

	private static final long serialVersionUID = 1L;

	private List<Relation> relationAL;

	public List<Relation> getRelationAL() {
		return relationAL;
	}

}
