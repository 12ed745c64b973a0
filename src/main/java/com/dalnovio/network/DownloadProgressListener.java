package com.dalnovio.network;

/**
 * 下载进度回调。
 */
public interface DownloadProgressListener {

	/** size 为目前已下载的总字节数 */
	void onDownloadSize(int size);
}
