/*
 * Image view for one local picture in the picture-choosing grid; it adds only the XML-inflation
 * constructor to ESImageView.
 */
package com.dalnovio.virtualtour.sns.microtour;

import android.content.Context;
import android.util.AttributeSet;

import com.dalnovio.virtualtour.attraction.photo.ESImageView;

/**
 * 选图网格里的一张本地图片（microtourchoosepicitem 的 ivshow），显示方式同 ESImageView.setImageUrl。
 */
public class MicroTourChoosePicImageView extends ESImageView {

	public MicroTourChoosePicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
