/*
 * A plain holder of a status text and a body string, both null until set.
 */
package com.dalnovio.datastruct;

/**
 * 一次网络请求的结果：codemsg 为 "ok"、"网络异常！"、"结果为空" 或 "timeout"，result 为返回的内容
 */
public class NetResult {

	private String codemsg;
	private String result;

	public String getCodemsg() {
		return codemsg;
	}
	public void setCodemsg(String codemsg) {
		this.codemsg = codemsg;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

}
