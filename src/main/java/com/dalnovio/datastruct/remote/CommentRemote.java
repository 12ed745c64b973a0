/*
 * The comment bean that CacheManager stores and returns per microtour. comMemId and comMemName
 * name the commenter, while memName and memPic are separate user fields, and memName is the only
 * field without a setter.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

/**
 * 评论（游记、微游记、景点、设施、景区的评论），Json转化后为此类
 */
public class CommentRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it reads 0 when unset.
	 */
	private long comMemId;//评论人ID
	private String comMemName;//评论人名称
	private String comContent;//评论内容
	private String memName;//用户名称
	private String memPic;//用户头像

	public long getComMemId() {
		return comMemId;
	}
	public void setComMemId(long comMemId) {
		this.comMemId = comMemId;
	}
	public String getComMemName() {
		return comMemName;
	}
	public void setComMemName(String comMemName) {
		this.comMemName = comMemName;
	}
	public String getComContent() {
		return comContent;
	}
	public void setComContent(String comContent) {
		this.comContent = comContent;
	}
	public String getMemName() {
		return memName;
	}
	public String getMemPic() {
		return memPic;
	}
	public void setMemPic(String memPic) {
		this.memPic = memPic;
	}

}
