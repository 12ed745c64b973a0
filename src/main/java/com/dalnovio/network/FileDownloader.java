/*
 * Downloads one URL into a file by splitting it into byte ranges, one FileDownloadThread per
 * range, all writing into the same file. The constructor reads the length over a short-lived
 * connection and fixes the target file. download then starts the threads and polls them every 100
 * ms, summing their counts for the listener until all have finished or one reports an error.
 */
package com.dalnovio.network;

import android.content.Context;

import com.dalnovio.network.download.service.FileDownloadThread;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 把一个网址多线程下载到目录 saveDir 下（文件名取网址最后一段），并回报进度。
 */
public class FileDownloader {

	private URL url;
	private File saveFile;
	private int threadNum;
	private int fileSize;

	/**
	 * 构造时取得文件长度；取不到时抛出IOException
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
		this.url = new URL(downloadUrl);
		this.threadNum = threadNum;
		URLConnection conn = url.openConnection();
		// getContentLength gives -1 when the server sends no length, and the check below turns
		// that into an IOException.
		this.fileSize = conn.getContentLength();
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
		}
		if (this.fileSize <= 0) {
			throw new IOException("unknown file size: " + downloadUrl);
		}
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Everything after the last slash, query string included, becomes the file name, so
		// ".../maps/city.zip" is saved as saveDir/city.zip.
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载整个文件，下载量变化时通知listener；返回已下载的字节数，出错时抛出IOException
	 */
	public int download(DownloadProgressListener listener) throws IOException, InterruptedException {
		FileDownloadThread[] threads = new FileDownloadThread[threadNum];
		// The last thread takes the remainder: fileSize 10 with 3 threads gives blockSize 3 and
		// the ranges 0-2, 3-5 and 6-9.
		int blockSize = fileSize / threadNum;
		for (int i = 0; i < threadNum; i++) {
			int end = (i < threadNum - 1) ? (i + 1) * blockSize - 1 : fileSize - 1;
			threads[i] = new FileDownloadThread(url, saveFile, i * blockSize, end);
			threads[i].setName("Thread" + i);
			threads[i].start();
		}
		int lastSize = 0;
		boolean finished = false;
		while (!finished) {
			Thread.sleep(100);
			finished = true;
			int size = 0;
			for (FileDownloadThread thread : threads) {
				if (thread.isError()) {
					throw new IOException("download failed: " + url);
				}
				if (!thread.isFinished()) {
					finished = false;
				}
				size += thread.getDownloadSize();
			}
			// The listener fires only when the total has changed since the previous poll, so quiet
			// intervals produce no call.
			if (size != lastSize) {
				lastSize = size;
				listener.onDownloadSize(size);
			}
		}
		return lastSize;
	}
}
