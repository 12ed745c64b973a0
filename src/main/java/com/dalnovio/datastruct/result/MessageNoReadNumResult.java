/*
 * A read-only pair of a status string and the unread counts.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.MessageNoReadNum;

/**
 * 未读消息数的查询结果：myCodeMsg 为 "ok" 表示成功
 */
public class MessageNoReadNumResult {

	private String myCodeMsg;
	private MessageNoReadNum messageNoReadNum;

	public String getMyCodeMsg() {
		return myCodeMsg;
	}
	public MessageNoReadNum getMessageNoReadNum() {
		return messageNoReadNum;
	}

}
