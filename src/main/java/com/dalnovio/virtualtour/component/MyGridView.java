/*
 * Grid that passes each touch to a PullRefreshHeader. The caller places that header above the grid
 * via getView; the header calls the listener on release, and onRefreshComplete collapses it.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 下拉刷新的网格。GridView 不能加头部，刷新头部由 getView() 交给调用者放在网格上方。
 */
public class MyGridView extends GridView {

	/**
	 * It declares the same method as the list's listener, so the shared header accepts either
	 * type.
	 */
	public interface OnRefreshListener extends MyListView.OnRefreshListener {
	}

	private PullRefreshHeader header;

	public MyGridView(Context context) {
		super(context);
		header = new PullRefreshHeader(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullRefreshHeader(context);
	}

	/** 刷新头部，由调用者加到自己的布局里 */
	public View getView() {
		return header.getView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		header.setRefreshListener(refreshListener);
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		header.refreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 第一格在顶端（或网格为空）时才算到顶
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		// The header sees every event before the grid scrolls, and the return value comes from the
		// grid alone.
		header.onTouchEvent(event, atTop);
		return super.onTouchEvent(event);
	}
}
