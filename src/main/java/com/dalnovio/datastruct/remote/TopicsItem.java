/*
 * Holds a title, a header picture URL, text content and a list of scenic spots with its returned
 * and total counts. Both counts are stored independently of sceList, so sce_count need not match
 * the list's size and nothing checks it against sce_total.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;
import com.dalnovio.datastruct.Scenic;

import java.util.List;

/**
 * 首页专题
 * 
 */
public class TopicsItem extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String title;// 标题
	private String topPicUrl;// 头部图片
	private String content;// 内容
	private int sce_count;// 景点返回条数
	private int sce_total;//景点总数
	/**
	 * Held by reference as set; it is null when the source supplied no list.
	 */
	private List<Scenic> sceList;

	public int getSce_total() {
		return sce_total;
	}
	public void setSce_total(int sceTotal) {
		sce_total = sceTotal;
	}
	public int getSce_count() {
		return sce_count;
	}
	public void setSce_count(int sceCount) {
		sce_count = sceCount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTopPicUrl() {
		return topPicUrl;
	}
	public void setTopPicUrl(String topPicUrl) {
		this.topPicUrl = topPicUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<Scenic> getSceList() {
		return sceList;
	}
	public void setSceList(List<Scenic> sceList) {
		this.sceList = sceList;
	}

}
