/*
 * Turns a ScenicSimpleTwo list into a JSON array string with a new Gson on each call; the
 * TypeToken keeps the element type that erasure would otherwise drop.
 */
package com.dalnovio.dataanalysis.gson;

import com.dalnovio.datastruct.ScenicSimpleTwo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

//将简单景点列表转换为json字符串（由 ProductJson.toList 读回）

public class JSONUtils {

	public static String listToJSON(List<ScenicSimpleTwo> list) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ScenicSimpleTwo>>(){}.getType();
		return gson.toJson(list, type);
	}

}
