/*
 * Orders HashMap<String,String> entries by the pinyin of their "ItemTitle" value from
 * PingYinUtil.getPingYin, compared by String.compareTo, so ties and case follow character codes.
 */
package com.dalnovio.util;

import java.util.Comparator;
import java.util.HashMap;

public class PinyinComparatorScenicName implements Comparator<Object>{

	@Override
	public int compare(Object o1, Object o2) {
		HashMap<String,String> m1 = (HashMap<String, String>) o1;
		HashMap<String,String> m2 = (HashMap<String, String>) o2;
		String scenicName1=m1.get("ItemTitle");
		String scenicName2=m2.get("ItemTitle");
		String str1 = PingYinUtil.getPingYin(scenicName1);
		String str2 = PingYinUtil.getPingYin(scenicName2);
		return str1.compareTo(str2);
	}

}
