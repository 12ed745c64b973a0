/*
 * An EditText whose constructor switches its text paint to stroke style and colors it from the
 * resource named by the custom "backgroud" attribute.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalnovio.virtualtour.R;

public class CommentEditText extends EditText {

	private final String PACKAGE_NAME = "com.dalnovio.virtualtour";
	private Paint paint;

	private int color;
	

	public CommentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = super.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		// PACKAGE_NAME serves as the attribute namespace; without the attribute, R.color.white is
		// used.
		int resourceId=attrs.getAttributeResourceValue(PACKAGE_NAME,"backgroud",R.color.white);
		color = super.getResources().getColor(resourceId);
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
	}

}
