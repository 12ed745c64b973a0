/*
 * Holds a status, a list and a time; errorCode and time can be set here, while the message list
 * can only be read.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.Message;

import java.util.List;

/**
 * 消息列表的查询结果：errorCode 为 ConstantUtil.RESULT_GOOD 或 ERROR_*，time 为本次列表的时间（下一页从此时间查起）
 */
public class MessageListResult {

	private int errorCode;
	private List<Message> messageList;
	private String time;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public List<Message> getMessageList() {
		return messageList;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
