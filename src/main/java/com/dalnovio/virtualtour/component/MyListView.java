/*
 * List whose row 0 is a PullRefreshHeader view. Every touch goes to the header along with a top
 * test, and listener and completion calls pass straight through to it.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的列表：第 0 行是刷新头部（不可点击），数据行从 1 开始。
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private PullRefreshHeader header;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullRefreshHeader(context);
		addHeaderView(header.getView(), null, false);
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
		// The list counts as at top whenever row 0, the header, is the first visible row.
		header.onTouchEvent(event, getFirstVisiblePosition() == 0);
		return super.onTouchEvent(event);
	}
}
