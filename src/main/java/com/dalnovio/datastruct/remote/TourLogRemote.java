/*
 * Holds one travel log as converted from JSON. It carries the author's id, name and picture, the
 * scenic spot id, the log's title, cover, description, content and class, and its comment and view
 * counts. Every accessor stores or returns its field unchanged. Unlike MicroTour and MyTravel,
 * getMemPic here returns the raw picture value with no conversion to a sized remote URL, so a
 * caller that needs a sized image must build the URL itself.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

/**
 * Json转化后为此类
 */
public class TourLogRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String memPic;//用户头像
	/**
	 * Primitive ids read as 0, not null, when the source omits them.
	 */
	private long memId;//用户ID
	private String memName;//用户名
	private long sceId;//景点ID
	private String tlTitle;//游记标题
	private String tlPhoto;//游记封面
	private String tlDescript;//游记描述
	private String tlContent;//游记内容
	/**
	 * Both counters read 0 when the source omits them.
	 */
	private int tlCommentCount;//评论数
	private int tlView;//阅读数
	/**
	 * Kept as a String, unlike the int type code in MicroTour.
	 */
	private String tlClass;//游记类型

	public String getMemPic() {
		return memPic;
	}
	public void setMemPic(String memPic) {
		this.memPic = memPic;
	}
	public long getMemId() {
		return memId;
	}
	public void setMemId(long memId) {
		this.memId = memId;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
	public long getSceId() {
		return sceId;
	}
	public void setSceId(long sceId) {
		this.sceId = sceId;
	}
	public String getTlTitle() {
		return tlTitle;
	}
	public void setTlTitle(String tlTitle) {
		this.tlTitle = tlTitle;
	}
	public String getTlPhoto() {
		return tlPhoto;
	}
	public void setTlPhoto(String tlPhoto) {
		this.tlPhoto = tlPhoto;
	}
	public String getTlDescript() {
		return tlDescript;
	}
	public void setTlDescript(String tlDescript) {
		this.tlDescript = tlDescript;
	}
	public String getTlContent() {
		return tlContent;
	}
	public void setTlContent(String tlContent) {
		this.tlContent = tlContent;
	}
	public int getTlCommentCount() {
		return tlCommentCount;
	}
	public void setTlCommentCount(int tlCommentCount) {
		this.tlCommentCount = tlCommentCount;
	}
	public int getTlView() {
		return tlView;
	}
	public void setTlView(int tlView) {
		this.tlView = tlView;
	}
	public String getTlClass() {
		return tlClass;
	}
	public void setTlClass(String tlClass) {
		this.tlClass = tlClass;
	}


}
