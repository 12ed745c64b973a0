/*
 * Converts between full and simple scenic-spot lists by copying only the id, name and picture URL
 * into new objects of the other type. Both directions keep the input order. Both return null, not
 * an empty list, when the input is null or empty.
 */
package com.dalnovio.util.data;

import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.ScenicSimpleTwo;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {
	
	/**
	 * 将详细的景点列表转换成简单景点列表(含有id（sce_id）、sceName（景点名称）和scePicUrl三个字段，)
	 * @param scenicList 详细的景点数组
	 * @return 简单的景点数组
	 */
	public static List<ScenicSimpleTwo> convertScenicToScenicSimpleTwo(List<Scenic> scenicList){
		List<ScenicSimpleTwo> simpleScenicList = null;
		if(scenicList != null && scenicList.size() != 0){
			simpleScenicList = new ArrayList<ScenicSimpleTwo>();
			// Each element gets a fresh ScenicSimpleTwo, and only the three fields below are
			// carried over.
			for(int i = 0;i < scenicList.size();i++){
				Scenic scenic = scenicList.get(i);
				ScenicSimpleTwo simpleScenic = new ScenicSimpleTwo();
				//添加id
				simpleScenic.setId(scenic.getId());
				//添加景点名称
				simpleScenic.setSceName(scenic.getSceName());
				//添加景点图片地址
				simpleScenic.setScePicUrl(scenic.getScePicUrl());
				
				simpleScenicList.add(simpleScenic);
			}
		}
		
		return simpleScenicList;
	}
	
	/**
	 * 把简单景点列表转换称详细景点列表
	 * @param simpleScenicList 简单的景点列表
	 * @return 详细的景点列表
	 */
	public static List<Scenic> convertScenicSimpleTwoToScenic(List<ScenicSimpleTwo> simpleScenicList){
		List<Scenic> scenicList = null;
		if(simpleScenicList != null && simpleScenicList.size() != 0){
			scenicList = new ArrayList<Scenic>();
			for(int i = 0;i < simpleScenicList.size();i++){
				ScenicSimpleTwo simpleScenic = simpleScenicList.get(i);
				// The new Scenic gets only these three fields, so converting full to simple and
				// back again loses every other field.
				Scenic scenic = new Scenic();
				//添加id
				scenic.setId(simpleScenic.getId());
				//添加景点名称
				scenic.setSceName(simpleScenic.getSceName());
				//添加景点图片地址
				scenic.setScePicUrl(simpleScenic.getScePicUrl());
				
				scenicList.add(scenic);
			}
		}
		
		return scenicList;
	}
}
