/*
 * Adds list display fields to TopicsItem; getTopContent returns TopicsItem's getContent, so both
 * names read the same value.
 */
package com.dalnovio.datastruct.remote;

/**
 * 首页专题列表中的一项：即专题 TopicsItem，另有列表用的图片、排序与是否置顶
 */
public class Topics extends TopicsItem {

	private static final long serialVersionUID = 1L;

	private String topPic;//专题图片
	private int sort;//排序
	private boolean isTop;//是否置顶

	public String getTopPic() {
		return topPic;
	}
	//专题内容
	public String getTopContent() {
		return getContent();
	}
	public int getSort() {
		return sort;
	}
	public boolean isTop() {
		return isTop;
	}

}
