/*
 * Serializable base for the result holders, carrying a total, a returned count and three message
 * strings; each string starts empty instead of null until a setter replaces it.
 */
package com.dalnovio.virtualtour.result;

import java.io.Serializable;

public class BaseR implements Serializable  {
	/**
	 * Fixed serialization id: if it changes, instances serialized under the old value no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 2258297402038024825L;
	// 总数
	private int list_total;
	// 当前返回数
	private int list_count;
	// 结果码
	private String code = "";
	// 当操作失败时候存储显示的信息
	private String codeT = "";
	// 服务器端返回异常信息
	private String codeMsg = "";
	public int getList_total() {
		return list_total;
	}
	public void setList_total(int listTotal) {
		list_total = listTotal;
	}
	public int getList_count() {
		return list_count;
	}
	public void setList_count(int listCount) {
		list_count = listCount;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCodeT() {
		return codeT;
	}
	public void setCodeT(String codeT) {
		this.codeT = codeT;
	}
	public String getCodeMsg() {
		return codeMsg;
	}
	public void setCodeMsg(String codeMsg) {
		this.codeMsg = codeMsg;
	}

}
