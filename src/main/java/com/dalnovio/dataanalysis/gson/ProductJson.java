/*
 * Converts between JSON text and Java objects with Gson, making a new Gson on every call, so the
 * methods share no state. Methods that take a Type handle generic collections, and methods that
 * take a Class handle plain beans.
 */
package com.dalnovio.dataanalysis.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

//将实体模型装换为json文件

public class ProductJson<P> {

	// json格式向Prodcut格式
	public P toList(String JSONString, Type type) {
		P f = (P) new Object();
		Gson gson = new Gson();
		try {
			// Any parse failure, including malformed JSON, is printed and turned into a null
			// return, whereas toProduct lets the Gson exception propagate.
			f = gson.fromJson(JSONString, type);
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}
		return f;
	}

	public P toProduct(String JSONString, Class<P> type) {
		Gson gson = new Gson();
		return gson.fromJson(JSONString, type);
	}
	
	public String toJsonString(P prduct,Class<P> type){
		Gson gson = new Gson();
		return gson.toJson(prduct, type);
	}

	public String toProductList(P prduct, Type type) {
		Gson gson = new Gson();
		return gson.toJson(prduct, type);
	}
	
	//转换成map
	public Map<String, String> toMap(String JSONString){
		Map<String, String> f = new HashMap<String, String>();
		Gson gson = new Gson();
	    Type type = new TypeToken<Map<String, String>>(){}.getType();
	    // A null JSONString throws NullPointerException at toString(). Empty input makes Gson
	    // return null, which replaces the map created above.
	    f= gson.fromJson(JSONString.toString(),type);
		return f;
	}
	
	//转换成map
	public Map<String,Object> toMapObject(String JSONString){
		Gson gson = new Gson();
	    Type type = new TypeToken<Map<String, Object>>(){}.getType();
		return gson.fromJson(JSONString.toString(),type);
	}
	
	//mapObject转化成JSON
		public String mapToJSON(Map<String, Object> map){
	         
	        Gson gson = new Gson();
	        java.lang.reflect.Type type = new TypeToken<Map<String, Object>>(){}.getType();
	        return gson.toJson(map, type);
	    }
	
}
