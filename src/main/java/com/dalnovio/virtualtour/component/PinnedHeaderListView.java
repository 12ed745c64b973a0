/*
 * List that draws one extra view over its top rows. That view is never added as a child: it is
 * measured and laid out alongside the list, drawn after the children in dispatchDraw, and given
 * touches by hand. The adapter must implement PinnedHeaderAdapter; from the first visible position
 * it decides whether the view shows and fills in its content.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表顶端固定显示一个头部视图（如标签栏）：由适配器按第一可见行决定是否显示，并填充其内容。
 * 头部显示时，落在头部上的触摸交给头部处理。
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 不显示固定头部，1 在顶端显示 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private boolean mHeaderTouched;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// 渐隐边缘会盖在头部上
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A ListAdapter that does not implement PinnedHeaderAdapter makes this cast throw
		// ClassCastException.
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, since it has no parent to measure
			// it.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// This reruns on every layout, so the header follows the first visible row after data
			// or size changes.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一可见行更新固定头部：状态 0 隐藏，状态 1 填充内容后显示在顶端。
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// Any state other than 1 hides the header.
		mHeaderViewVisible = mAdapter.getPinnedHeaderState(position) == 1;
		if (mHeaderViewVisible) {
			mAdapter.configurePinnedHeader(mHeaderView, position);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the children, so it covers the top rows.
			mHeaderView.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A down inside the header's height claims the gesture only if the header consumes it.
			// The flag then routes every later event of that gesture to the header until up or
			// cancel, and the list sees none of them.
			mHeaderTouched = mHeaderViewVisible && ev.getY() < mHeaderViewHeight
					&& mHeaderView.dispatchTouchEvent(ev);
			if (mHeaderTouched) {
				return true;
			}
		} else if (mHeaderTouched) {
			mHeaderView.dispatchTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mHeaderTouched = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
