/*
 * Orders Map<String,Object> entries by the pinyin of their "nickName" String, as returned by
 * PingYinUtil.getPingYin, using String.compareTo; any other element type fails the casts.
 */
package com.dalnovio.util;

import java.util.Comparator;
import java.util.Map;

public class PinyinComparatorAdmireNickname implements Comparator<Object>{

	@Override
	public int compare(Object o1, Object o2) {
		Map<String,Object> m1 = (Map<String, Object>) o1;
		Map<String,Object> m2 = (Map<String, Object>) o2;
		String scenicName1=(String) m1.get("nickName");
		String scenicName2=(String) m2.get("nickName");
		String str1 = PingYinUtil.getPingYin(scenicName1);
		String str2 = PingYinUtil.getPingYin(scenicName2);
		return str1.compareTo(str2);
	}

}
