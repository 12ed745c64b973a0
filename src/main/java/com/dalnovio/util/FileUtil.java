/*
 * File helpers: local existence checks and recursive deletion through java.io.File, taking the
 * text after the last slash, HTML-to-text through Android's Html, and probing a URL for a 200
 * response.
 */
package com.dalnovio.util;

import android.text.Html;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具：本地文件是否存在、删除文件或目录、取文件名、HTML转文本、远程文件是否存在。
 */
public class FileUtil {

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件；是目录时连同其中内容一起删除。文件不存在时什么也不做，删除失败抛出IOException
	 */
	public static void deleteFile(String path) throws IOException {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles gives null on an I/O error; then only the delete below is tried, which
			// cannot remove a non-empty directory and so raises IOException.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		if (!file.delete()) {
			throw new IOException("cannot delete " + file.getAbsolutePath());
		}
	}

	/**
	 * 路径或网址最后一个"/"之后的部分
	 */
	public static String getFileName(String path) {
		// Without any slash lastIndexOf gives -1 and substring(0) keeps the whole string; a
		// trailing slash gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 去掉HTML标签，实体转成字符
	 */
	public static String html2Text(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * 远程文件是否存在（HTTP 200）
	 */
	public static boolean isExistRemote(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
