/*
 * Wraps one read-only FacilitiePic alongside Result's status fields.
 */
package com.dalnovio.datastruct.result;

import com.dalnovio.datastruct.FacilitiePic;

/**
 * 设施图片的查询结果
 */
public class FacilitiePicResult extends Result {

	private static final long serialVersionUID = 1L;

	private FacilitiePic facilitiePic;

	public FacilitiePic getFacilitiePic() {
		return facilitiePic;
	}

}
