/*
 * Wraps a GridView in a RelativeLayout with a load-more footer pinned to the bottom and a centered
 * loading text, and forwards grid settings to the inner grid. Scrolling to the last item shows the
 * footer and clicks it, which swaps the footer's label for a progress bar and calls the listener
 * set by setLoadMoreClickListener. The caller must then call loadComplete, which restores the
 * label and uses hasmore to decide whether the footer stays shown and the scroll trigger stays
 * attached. loadCompleteAfterClearScrollListener detaches the scroll trigger until the next
 * loadComplete(true).
 */
package com.dalnovio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.virtualtour.R;

public class FooterableGridView extends RelativeLayout
{
	private GridView mGridView;
	// FooterView的layout
	private ViewGroup loadMoreLayout;
	// 加载更多TextView
	private TextView loadMoreTextView;
	// 加载更多ProgressBar
	private ProgressBar moreProgressBar;
	/**
	 * Notified by clickListener after the footer switches to its progress bar; while null, a
	 * footer click only shows the progress bar.
	 */
	private OnClickListener mLoadMoreClickListener;
	
	private TextView text;
	public FooterableGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		
	}
	public FooterableGridView(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		mGridView = new GridView(getContext());
		// Inflating with a null root drops the layout's own root layout parameters, which is why
		// lp is built and applied below.
		loadMoreLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.course_load_more_layout, null);
		loadMoreTextView = (TextView) loadMoreLayout.findViewById(R.id.load_more_textview);
		moreProgressBar = (ProgressBar) loadMoreLayout.findViewById(R.id.load_more_progressbar);
		// clickListener and footerViewListener are field initializers, which run before the
		// constructor body, so both are already assigned when init() uses them.
		loadMoreLayout.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loadMoreLayout.setLayoutParams(lp);
		loadMoreLayout.setBackgroundColor(getResources().getColor(R.color.black));
		
		mGridView.setOnScrollListener(footerViewListener);
		//text默认为“加载中”，加载完成时隐藏，并以“暂无数据”作为空视图
		text = new TextView(getContext());
		text.setText("加载中...");
		RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpt.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(lpt);
		
		// Later children draw on top, so this order keeps the footer and the loading text above
		// the grid.
		addView(mGridView);
		addView(loadMoreLayout);
		addView(text);
	}
	public void setFastScrollEnabled(boolean isFastScrollEnabled){
		mGridView.setFastScrollEnabled(isFastScrollEnabled);
	}
	public void setAdapter(ListAdapter adapter){
		
		mGridView.setAdapter(adapter);
		
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemclick)
	{
		mGridView.setOnItemClickListener(itemclick);
	}
	public void setNumColumns(int num)
	{
		mGridView.setNumColumns(num);
	}
	public void sethorizontalSpacing(int num)
	{
		mGridView.setHorizontalSpacing(num);
	}
	public void setverticalSpacing(int num)
	{
		mGridView.setVerticalSpacing(num);
	}
	
	public void performclick(){
		// A GONE or INVISIBLE footer ignores this call, so it cannot start a load while the footer
		// is hidden.
		if(loadMoreLayout.getVisibility()==View.VISIBLE)
			loadMoreLayout.performClick();
	}
	
	public GridView getGridView(){
		return mGridView;
	}
	
	
	/**
	 * Cleared by loadComplete; otherwise only read and written through the accessors below.
	 */
	private boolean isrefresh;

	// gridview中FooterView的滑动监听器
	private AbsListView.OnScrollListener footerViewListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		// The all-zero case is skipped because an empty grid reports 0, 0, 0, and 0 + 0 == 0 would
		// otherwise start a load. Example: first 12, visible 8, total 20 gives 20 == 20, so the
		// end is reached.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
			// 准备数据就绪后
			if (!(firstVisibleItem==0&&visibleItemCount==0&&totalItemCount==0))
			{
				// 如果最后一个可见的item为gridview的最后一个item
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					
					// 如果fooview处于隐蔽状态则执行显示和加载动作
					if (loadMoreLayout.getVisibility() == View.GONE)
					{
						MyLog.d("KOP","onScroll()== loadMoreLayout.performClick()");
						// Making the footer VISIBLE before clicking also blocks repeat loads,
						// because later calls at the end find it not GONE and do nothing.
						loadMoreLayout.setVisibility(View.VISIBLE);
						loadMoreLayout.performClick();
					}
				}
				else{
					if (loadMoreLayout.getVisibility() == View.VISIBLE)
					{
						// Hiding the footer once the user scrolls away from the end re-arms the
						// trigger, so reaching the end again starts another load.
						loadMoreLayout.setVisibility(View.GONE);
					}
				}

			}
		}
	};

	// footerview的点击事件
	private OnClickListener clickListener = new OnClickListener()
	{

		// Only an INVISIBLE footer is ignored; a VISIBLE or GONE one both start a load.
		@Override
		public void onClick(View v)
		{

			// 如果footerview不是INVISIBLE则显示进度条并通知加载更多
			if (v.getVisibility() != View.INVISIBLE)
			{
				loadMoreTextView.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.VISIBLE);
				if (mLoadMoreClickListener != null)
				{
					mLoadMoreClickListener.onClick(v);
				}
			}
		}
	};
	
	/**
	 * With hasmore false the footer is hidden but the scroll listener stays attached, so reaching
	 * the end again still fires a load unless loadCompleteAfterClearScrollListener is also called.
	 */
	public void loadComplete(boolean hasmore)
	{
		MyLog.d("KOP","loadComplete==hasmore=>"+hasmore);
		loadMoreTextView.setVisibility(View.VISIBLE);
		moreProgressBar.setVisibility(View.GONE);
		setIsrefresh(false);
		// Only the first completion, while the loading text is still shown, replaces it with an
		// empty view on the grid; later calls skip this block.
		if(text.getVisibility()==View.VISIBLE){
			text.setVisibility(View.GONE);
			TextView empty = new TextView(getContext());
			empty.setText("暂无数据");
			mGridView.setEmptyView(empty);
		}
		if (!hasmore){
			loadMoreLayout.setVisibility(View.GONE);
			
		}
		else
		{
			loadMoreLayout.setVisibility(View.VISIBLE);
			// Re-attaching undoes loadCompleteAfterClearScrollListener, so loads resume after any
			// completion that reports more data.
			mGridView.setOnScrollListener(footerViewListener);
		}
	}
	/**
	 * 清除OnScrollListener
	 */
	public void loadCompleteAfterClearScrollListener(){
		if(mGridView != null)
		{
			mGridView.setOnScrollListener(null);
		}
	}

	public void setLoadMoreClickListener(OnClickListener listener)
	{
		mLoadMoreClickListener = listener;
	}
	
	public boolean isIsrefresh()
	{
		return isrefresh;
	}
	public void setIsrefresh(boolean isrefresh)
	{
		this.isrefresh = isrefresh;
	}

}
