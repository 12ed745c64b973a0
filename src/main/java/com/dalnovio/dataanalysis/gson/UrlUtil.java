/*
 * Builds hand-formatted JSON response strings and URL query strings. toJSONList and toJSONString
 * wrap a ready-made JSON content value in a header from toJSONHeader, while toRequestJSONList puts
 * the fixed query fields from toJSONHeaderM before a URL-encoded parameter.
 */
package com.dalnovio.dataanalysis.gson;

import com.dalnovio.util.MyLog;

import java.net.URLEncoder;

import org.json.JSONArray;

public class UrlUtil {

	// code 错误编号， CodeMsg 错误提示
	public String toJSONList(String Code, String CodeT, String CodeMsg,
			int list_total, int list_count, String content) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		// Each header piece ends with a comma and newline, so the List member must come last;
		// toJSONList("0","t","m",10,2,"[]") yields
		// {"Code":0,"CodeT":"t","CodeMsg":"m","list_total":10,"list_count":2,"List":[]} with
		// newlines between the members.
		sb.append(toJSONHeader(Code, CodeT, CodeMsg));
		sb.append(toJSONListHeader(list_total, list_count));
		sb.append("\"List\":").append(content).append("\n");
		sb.append("}");
		return sb.toString();
	}

	public String toJSONString(String Code, String CodeT, String CodeMsg,
			String content) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append(toJSONHeader(Code, CodeT, CodeMsg));
		sb.append("\"List\":").append(content).append("\n");
		sb.append("}");
		return sb.toString();
	}

	public String toJSONHeader(String Code, String CodeT, String CodeMsg) {
		StringBuilder sb = new StringBuilder();
		// Code is written without quotes, so it must already be a valid JSON value such as a
		// number; CodeT and CodeMsg are placed between quotes as given.
		sb.append("\"Code\":").append(Code).append(",\n");
		sb.append("\"CodeT\":\"").append(CodeT).append("\",\n");
		sb.append("\"CodeMsg\":\"").append(CodeMsg).append("\",\n");
		return sb.toString();
	}
	
	//上传请求头
	public static String toJSONHeaderM(String Vkey,String req) {
		StringBuilder sb = new StringBuilder();
		sb.append("Vkey=").append(Vkey).append("&");
		sb.append("f=").append("JSON").append("&");
		sb.append("version=").append("1.2").append("&");
		sb.append("operation=").append("android").append("&");
		// The trailing & lets toRequestJSONList append p= directly.
		sb.append("req=").append(req).append("&");
		return sb.toString();
	}

	public String toJSONListHeader(int list_total, int list_count) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"list_total\":").append(list_total).append(",\n");
		sb.append("\"list_count\":").append(list_count).append(",\n");
		return sb.toString();
	}
	
	//parameter 经URL编码后放入p
	public static String toRequestJSONList(String Vkey,String req,String parameter) {
		StringBuilder sb = new StringBuilder();
		sb.append(toJSONHeaderM(Vkey,req));
		
		try {
			MyLog.i("dalnovio_url_simple:   " + parameter);
			// This overload encodes with the platform default charset; if it throws, the unencoded
			// parameter is appended instead.
			parameter = URLEncoder.encode(parameter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sb.append("p=").append(parameter);
		return sb.toString();
	}
	
	public static String  convertArrayToJSONString(String[] arr)
			throws Exception {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < arr.length; i++) {
			ja.put(arr[i]);
		}
		// Each element is added as a JSON string, then the whole array text is URL-encoded as
		// UTF-8; a null arr throws NullPointerException.
		return URLEncoder.encode(ja.toString(), "UTF-8");
	}
}
