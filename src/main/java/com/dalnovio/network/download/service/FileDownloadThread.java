/*
 * Fetches one inclusive byte range of a URL and writes it at the same offset of a shared file, so
 * several instances can fill one file in parallel. Only this thread writes the volatile flags and
 * the counter; a polling thread reads them. finished is set last, in finally, so it becomes true
 * on both success and failure.
 */
package com.dalnovio.network.download.service;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 多线程下载中的一个线程：用HTTP Range请求下载 startByte 到 endByte 这一段，写到文件的同一位置。
 */
public class FileDownloadThread extends Thread {

	private static final int BUFFER_SIZE = 1024;

	private URL url;
	private File file;
	private int startByte;
	private int endByte;// 包含；小于startByte时（文件长度未知）下载到文件末尾

	// 线程是否已结束（成功或出错）
	private volatile boolean finished = false;
	// 是否出错
	private volatile boolean error = false;
	// 已下载的字节数
	private volatile int downloadSize = 0;

	public FileDownloadThread(URL url, File file, int startByte, int endByte) {
		this.url = url;
		this.file = file;
		this.startByte = startByte;
		this.endByte = endByte;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			URLConnection conn = url.openConnection();
			boolean toEnd = endByte < startByte;
			// The header is "bytes=0-99" for a bounded range and "bytes=500-" when reading to the
			// end.
			conn.setRequestProperty("Range", "bytes=" + startByte + "-" + (toEnd ? "" : String.valueOf(endByte)));
			in = new BufferedInputStream(conn.getInputStream());
			// 服务器不支持Range时返回整个文件，跳过前面的部分
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
				long skip = startByte;
				// skip may move fewer bytes than requested, so it loops; a result of 0 or less is
				// treated as the end of the stream.
				while (skip > 0) {
					long skipped = in.skip(skip);
					if (skipped <= 0) {
						break;
					}
					skip -= skipped;
				}
			}
			out = new RandomAccessFile(file, "rw");
			out.seek(startByte);
			byte[] buffer = new byte[BUFFER_SIZE];
			// Computed as a long so the length cannot overflow int; startByte 3 and endByte 5 give
			// 3 bytes.
			long remain = toEnd ? Long.MAX_VALUE : (long) endByte - startByte + 1;
			while (remain > 0) {
				// Reading at most remain bytes stops at endByte even when the server sent the
				// whole file, so the neighbouring range is not overwritten.
				int len = in.read(buffer, 0, (int) Math.min(BUFFER_SIZE, remain));
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
				remain -= len;
				// Counts only bytes already written to the file, which is what the poller sums for
				// progress.
				downloadSize += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			finished = true;
		}
	}

	/** 线程已结束（成功或出错都算） */
	public boolean isFinished() {
		return finished;
	}

	public boolean isError() {
		return error;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
