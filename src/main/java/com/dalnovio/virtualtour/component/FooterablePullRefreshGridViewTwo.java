/*
 * Wraps a MyGridView in a RelativeLayout with a load-more footer pinned to the bottom and a
 * centered loading text over it. Scrolling to the last grid item shows the footer and clicks it;
 * the click swaps the footer text for a progress bar and forwards to the listener given to
 * setLoadMoreClickListener. The caller then reports back with loadComplete(hasmore), which
 * restores the footer text, removes the initial loading text and shows or hides the footer.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.util.MyLog;
import com.dalnovio.virtualtour.R;

public class FooterablePullRefreshGridViewTwo extends RelativeLayout {
	private MyGridView mGridView;
	private ViewGroup loadMoreLayout;
	private TextView loadMoreTextView;
	private ProgressBar moreProgressBar;
	private TextView text;
	/**
	 * Cleared by loadComplete and otherwise changed only through setIsrefresh; this class never
	 * reads it.
	 */
	private boolean isrefresh;

	public FooterablePullRefreshGridViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FooterablePullRefreshGridViewTwo(Context context) {
		super(context);
		init();
	}

	private void init() {
		mGridView = new MyGridView(getContext());
		loadMoreLayout = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.course_load_more_layout, null);
		loadMoreTextView = (TextView) loadMoreLayout
				.findViewById(R.id.load_more_textview);
		moreProgressBar = (ProgressBar) loadMoreLayout
				.findViewById(R.id.load_more_progressbar);
		loadMoreLayout.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loadMoreLayout.setLayoutParams(lp);
		loadMoreLayout.setBackgroundColor(getResources().getColor(R.color.black));
		mGridView.setOnScrollListener(footerViewListener);
		text = new TextView(getContext());
		text.setText("加载中...");
		RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpt.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(lpt);
		// Later children draw over earlier ones, so the footer and the loading text sit on top of
		// the grid.
		addView(mGridView);
		addView(loadMoreLayout);
		addView(text);
	}

	public void setFastScrollEnabled(boolean isFastScrollEnabled) {
		mGridView.setFastScrollEnabled(isFastScrollEnabled);
	}

	public void setAdapter(ListAdapter adapter) {
		mGridView.setAdapter(adapter);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemclick) {
		mGridView.setOnItemClickListener(itemclick);
	}

	public void setNumColumns(int num) {
		mGridView.setNumColumns(num);
	}

	public void sethorizontalSpacing(int num) {
		mGridView.setHorizontalSpacing(num);
	}

	public void setverticalSpacing(int num) {
		mGridView.setVerticalSpacing(num);
	}

	public void performclick() {
		if (loadMoreLayout.getVisibility() == View.VISIBLE) {
			loadMoreLayout.performClick();
		}
	}

	public MyGridView getGridView() {
		return mGridView;
	}

	public void loadComplete(boolean hasmore) {
		MyLog.d("KOP", "loadComplete==hasmore=>" + hasmore);
		loadMoreTextView.setVisibility(View.VISIBLE);
		moreProgressBar.setVisibility(View.GONE);
		setIsrefresh(false);
		// Runs only on the first completion, while the loading text is still visible; after that
		// an empty grid shows the placeholder empty view instead.
		if (text.getVisibility() == View.VISIBLE) {
			text.setVisibility(View.GONE);
			TextView empty = new TextView(getContext());
			empty.setText("暂无数据");
			mGridView.setEmptyView(empty);
		}
		// The scroll listener stays attached, so reaching the bottom again shows and clicks the
		// footer; loadCompleteAfterClearScrollListener stops that.
		if (!hasmore) {
			loadMoreLayout.setVisibility(View.GONE);
		} else {
			loadMoreLayout.setVisibility(View.VISIBLE);
			mGridView.setOnScrollListener(footerViewListener);
		}
	}

	public void loadCompleteAfterClearScrollListener() {
		if (mGridView != null) {
			mGridView.setOnScrollListener(null);
		}

	}

	private AbsListView.OnScrollListener footerViewListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// All zeros means the grid has no items yet, and returning here keeps an empty grid
			// from triggering a load.
			if (firstVisibleItem == 0 && visibleItemCount == 0
					&& totalItemCount == 0) {
				return;
			}
			// 滑动到最底部
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				// The GONE check makes this fire once per arrival at the bottom; scrolling away
				// hides the footer again and re-arms it.
				if (loadMoreLayout.getVisibility() == View.GONE) {
					MyLog.d("KOP", "onScroll()== loadMoreLayout.performClick()");
					loadMoreLayout.setVisibility(VISIBLE);
					loadMoreLayout.performClick();
				}
			} else {
				if (loadMoreLayout.getVisibility() == View.VISIBLE)
					loadMoreLayout.setVisibility(View.GONE);
			}
		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only INVISIBLE is refused; a GONE footer still proceeds, so performclick checks for
			// VISIBLE itself.
			if (v.getVisibility() != View.INVISIBLE) {
				loadMoreTextView.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.VISIBLE);
				if (mLoadMoreClickListener != null) {
					mLoadMoreClickListener.onClick(v);
				}
			}
		}
	};
	/**
	 * Null until setLoadMoreClickListener is called; until then a click only shows the progress
	 * bar.
	 */
	private OnClickListener mLoadMoreClickListener;

	public void setLoadMoreClickListener(OnClickListener listener) {
		this.mLoadMoreClickListener = listener;

	}

	public boolean isIsrefresh() {
		return isrefresh;
	}

	public void setIsrefresh(boolean isrefresh) {
		this.isrefresh = isrefresh;
	}

}
