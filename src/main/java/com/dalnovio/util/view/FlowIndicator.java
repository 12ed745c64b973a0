/*
 * Draws a row of page dots, measured in onMeasure from the dot count, cell size, spacing and
 * padding, and centred in whatever space it gets. Styled attributes set the values once at
 * construction, with spacing and radius falling back to dp-based defaults; setCount asks for a new
 * measure and redraw, setSeletion only for a redraw.
 */
package com.dalnovio.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalnovio.virtualtour.R;

/**
 * 图片翻页的圆点指示：count 个圆点横排居中，当前页的圆点用选中色。
 * 每个圆点占 point_size 见方，圆点间隔 space，半径 point_radius。
 */
public class FlowIndicator extends View {

	private int count;
	private float space;
	private float pointSize;
	private float radius;
	private int seletedColor;
	private int normalColor;
	private int seleted = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count = a.getInteger(R.styleable.FlowIndicator_count, 0);
		space = a.getDimension(R.styleable.FlowIndicator_space, 6 * density);
		radius = a.getDimension(R.styleable.FlowIndicator_point_radius, 3 * density);
		// Defaults to the diameter, so the dot exactly fills its cell unless point_size is given.
		pointSize = a.getDimension(R.styleable.FlowIndicator_point_size, radius * 2);
		seletedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, Color.WHITE);
		normalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, Color.GRAY);
		a.recycle();
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/** 选中第 index 个圆点 */
	public void setSeletion(int index) {
		this.seleted = index;
		invalidate();
	}

	private float contentWidth() {
		// n cells plus n-1 gaps, e.g. 4 dots of 6px with 6px spacing: 24 + 18 = 42.
		return count > 0 ? count * pointSize + (count - 1) * space : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(pointSize) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps an EXACTLY size, caps the wanted size at an AT_MOST limit, and uses
		// the wanted size when UNSPECIFIED.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Left edge of the first cell; a wider view splits its surplus evenly on both sides.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// An index outside 0 to count-1 leaves every dot in the normal colour.
			paint.setColor(i == seleted ? seletedColor : normalColor);
			float cx = left + i * (pointSize + space) + pointSize / 2;
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
