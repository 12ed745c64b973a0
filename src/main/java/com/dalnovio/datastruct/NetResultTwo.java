/*
 * Three independent fields that the caller sets one by one; nothing here ties errorCode to
 * validate or to result.
 */
package com.dalnovio.datastruct;

/**
 * 一次网络请求的结果：validate 为是否拿到返回内容，errorCode 为 ConstantUtil.ERROR_* 错误码，result 为返回的内容
 */
public class NetResultTwo {

	private boolean validate;
	private int errorCode;
	private String result;

	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

}
