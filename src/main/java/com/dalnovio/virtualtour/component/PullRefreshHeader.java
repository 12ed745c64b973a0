/*
 * Pull-to-refresh state machine shared by the list and the grid. The host passes each touch and
 * whether it is at the top. The header turns drag distance into top padding and one of four
 * states, and calls the listener once when released past its full height. It stays in REFRESHING,
 * ignoring drags, until refreshComplete returns it to DONE.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovio.virtualtour.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的头部（R.layout.head），由 MyListView 和 MyGridView 共用：
 * 列表在顶端时向下拖动会逐渐露出头部，拖过头部高度后松手即开始刷新。
 */
class PullRefreshHeader {

	/** 拖动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	/**
	 * DONE hides the view with negative top padding, the two pull states follow the drag, and
	 * REFRESHING shows it fully with the spinner.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;

	private MyListView.OnRefreshListener refreshListener;

	PullRefreshHeader(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured unbounded once here, so headHeight is known before any layout, and DONE can use
		// it to hide the view.
		headView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		lastUpdatedTextView.setText("最近更新:" + now());
		changeState(DONE);
	}

	View getView() {
		return headView;
	}

	/** 松手刷新时通知 */
	void setRefreshListener(MyListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 处理一次触摸事件。atTop 表示列表此刻是否已滚到最顶端。
	 */
	void onTouchEvent(MotionEvent event, boolean atTop) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (atTop) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking starts mid-gesture if the list reaches the top while the finger is moving.
			if (!recording && atTop) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// Example with headHeight 80: a 200-pixel drag gives pulled 100, so the state is
				// RELEASE_TO_REFRESH with top padding 20. A 100-pixel drag gives pulled 50, so the
				// state is PULL_TO_REFRESH with padding -30, leaving the view partly hidden.
				int pulled = (y - startY) / RATIO;
				if (pulled <= 0) {
					if (state != DONE) {
						changeState(DONE);
					}
				} else {
					int newState = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (state != newState) {
						changeState(newState);
					}
					headView.setPadding(0, pulled - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only an up in RELEASE_TO_REFRESH refreshes. A cancel, or a release short of the full
			// height, collapses the header.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				changeState(DONE);
			}
			break;
		}
	}

	/** 刷新结束：收起头部并记下更新时间 */
	void refreshComplete() {
		lastUpdatedTextView.setText("最近更新:" + now());
		changeState(DONE);
	}

	/**
	 * Padding is set here only for DONE and REFRESHING; in the pull states, onTouchEvent sets it
	 * right after this call.
	 */
	private void changeState(int newState) {
		state = newState;
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		tipsTextView.setText(state == REFRESHING ? "正在刷新..."
				: state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
	}

	private static String now() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
}
