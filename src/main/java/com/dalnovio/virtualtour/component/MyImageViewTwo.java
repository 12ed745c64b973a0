/*
 * Adds no behavior to ImageView; its only constructor is the one used when inflating from layout
 * XML.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 个人页面的头像（布局 id touristhead、touristHeadPic、miv_portrait），显示同 ImageView。
 */
public class MyImageViewTwo extends ImageView {

	public MyImageViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
