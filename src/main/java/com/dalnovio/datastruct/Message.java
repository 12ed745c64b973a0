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
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public Long getMsgTargetId() {
		return msgTargetId;
	}
	public void setMsgTargetId(Long msgTargetId) {
		this.msgTargetId = msgTargetId;
	}
	public long getMemId() {
		return memId;
	}
	public void setMemId(long memId) {
		this.memId = memId;
	}
	public long getMsgMemId() {
		return msgMemId;
	}
	public void setMsgMemId(long msgMemId) {
		this.msgMemId = msgMemId;
	}
	public String getMsgMemName() {
		return msgMemName;
	}
	public void setMsgMemName(String msgMemName) {
		this.msgMemName = msgMemName;
	}
	public String getMsgMemPic() {
		return msgMemPic;
	}
	public void setMsgMemPic(String msgMemPic) {
		this.msgMemPic = msgMemPic;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
