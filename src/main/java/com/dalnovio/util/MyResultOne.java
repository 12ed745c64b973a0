/*
 * Plain holder pairing a status code with a file size, both 0 until set.
 */
package com.dalnovio.util;

/**
 * 取远程文件长度的结果：status 1 成功，-1 超时，-2 失败；fileSize 为文件长度（-1 未知）。
 */
public class MyResultOne {

	private int status;
	private int fileSize;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
