/*
 * Read-only counters; totalNoRead is stored as given and is not summed from the other two.
 */
package com.dalnovio.datastruct;

/**
 * 未读消息数：私信、系统消息与合计
 */
public class MessageNoReadNum {

	private int privateMsgNoReadNumber;//未读私信数
	private int systemMsgNoReadNumber;//未读系统消息数
	private int totalNoRead;//未读总数

	public int getPrivateMsgNoReadNumber() {
		return privateMsgNoReadNumber;
	}
	public int getSystemMsgNoReadNumber() {
		return systemMsgNoReadNumber;
	}
	public int getTotalNoRead() {
		return totalNoRead;
	}

}
