/*
 * Walks a view tree depth-first, detaching the callback of each background and of each ImageView's
 * drawable so the drawables stop referring back to their views.
 */
package com.dalnovio.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 释放视图树上的图片：解除背景和ImageView图片的回调，便于回收。
 */
public class Viewopt {

	/**
	 * view 可以为null（布局中没有该控件时）
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recursion reaches nested groups at any depth; views without drawables pass through
			// untouched.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}
}
