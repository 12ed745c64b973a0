/*
 * Adds no behavior to ImageView; its only constructor is the one used when inflating from layout
 * XML.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 评论列表里的头像和签到照片（布局 id touristHeadPic、checkinPic），显示同 ImageView。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
