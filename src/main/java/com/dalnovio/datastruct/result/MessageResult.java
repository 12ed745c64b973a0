package com.dalnovio.datastruct.result;

/**
 * 消息操作（发私信）的结果：myCodeMsg 为 "ok" 表示成功
 */
public class MessageResult {

	private String myCodeMsg;

	public String getMyCodeMsg() {
		return myCodeMsg;
	}

}
