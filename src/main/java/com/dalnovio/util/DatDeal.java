/*
 * Deserializes one object from a file written with Java serialization, such as the .dat files that
 * DataPreload writes, and returns null on any read or class failure.
 */
package com.dalnovio.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * 读取缓存文件(.dat)中用Java序列化保存的对象。
 */
public class DatDeal<T> {

	/**
	 * 读不出来时返回null
	 */
	@SuppressWarnings("unchecked")
	public T getObjectFromCacche(String path) {
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			in = new ObjectInputStream(fis);
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the ObjectInputStream also closes fis. fis is closed on its own only when
			// the ObjectInputStream constructor failed, for example on a bad stream header.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
