package com.dalnovio.datastruct.result;

import com.dalnovio.virtualtour.result.BaseR;

/**
 * 服务器返回的结果：code "1" 为成功，codeT 为失败时的错误码，codeMsg 为服务器信息（即 BaseR）
 */
public class Result extends BaseR {

	private static final long serialVersionUID = 1L;

}
