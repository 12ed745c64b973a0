/*
 * Adds nothing to ScenicSimpleRemote, so it carries exactly that class's state.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.ScenicSimpleRemote;

/**
 * 简单景点（id、景点名称、是否有地图），即服务器的 ScenicSimpleRemote
 */
public class ScenicSimple extends ScenicSimpleRemote {

	private static final long serialVersionUID = 1L;

}
