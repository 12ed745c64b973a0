/*
 * A read-only count and picture list; pic_count is stored separately and is not taken from the
 * list size.
 */
package com.dalnovio.datastruct;

import java.util.List;

/**
 * 设施的图片：图片数与图片列表（每张图片是一条 Relation）
 */
public class FacilitiePic {

	private int pic_count;//图片数
	private List<Relation> picurllist;//图片列表

	public int getPic_count() {
		return pic_count;
	}
	public List<Relation> getPicurllist() {
		return picurllist;
	}

}
