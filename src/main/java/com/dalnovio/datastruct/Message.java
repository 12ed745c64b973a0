/*
 * Only isRead can be changed through this class. msgTargetId is a boxed Long and is null until
 * filled, unlike the primitive ids, which read 0 when unset.
 */
package com.dalnovio.datastruct;

/**
 * 消息（私信、系统消息）：类型、目标对象、收发双方、标题、内容、是否已读
 */
public class Message extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int msgType;//消息类型
	private Long msgTargetId;//消息指向的对象ID（用户或微游记）
	private long memId;//用户ID
	private long msgMemId;//发送者ID
	private String msgMemName;//发送者名称
	private String msgMemPic;//发送者头像
	private String msgTitle;//标题
	private String msgContent;//内容
	private boolean isRead;//是否已读

	public int getMsgType() {
		return msgType;
	}
	public Long getMsgTargetId() {
		return msgTargetId;
	}
	public long getMemId() {
		return memId;
	}
	public long getMsgMemId() {
		return msgMemId;
	}
	public String getMsgMemName() {
		return msgMemName;
	}
	public String getMsgMemPic() {
		return msgMemPic;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
