/*
 * Shows a paged list of travel entries, with two tabs (bt_new as type 0, bt_hot as type 1),
 * pull-to-refresh, a refresh icon and scroll-to-bottom loading of further pages. Every load runs
 * through QueryAsyncTask, which reads the curPage, tempPage and the two network flags set by the
 * caller, asks CacheManager for one page in the background, and then rebuilds or extends mtList on
 * the UI thread. mIsQuerying lets only one query run at a time, and it is cleared in
 * onPostExecute. Avatars and photos are downloaded one at a time by getView, and MyHandle
 * refreshes the adapter when each download finishes, so the next missing image then starts
 * downloading.
 */
package com.dalnovio.virtualtour.travelnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.cache.CacheManager;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.datastruct.result.MyTravelListResult;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.component.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * 微游广场
 */
public class SquareActivity extends Activity implements
		OnItemClickListener, OnScrollListener,OnClickListener {

	// 消息 下载完成
	private static final int MSG_DOWNLOAD_FINISH = 0;

	// 消息 适配器刷新数据
	private static final int MSG_REFRESH_DATA = 1;

	// 延迟刷新时间
	private static final int REFRESH_DELAY = 1000;
	// 每次取的数据条数
	private static final int COUNT_PER_FETCH = 12;
	/**
	 * Upper bound on the list. Once mtList holds exactly 120 items (10 pages of 12), the footer is
	 * removed and no more pages are requested.
	 */
	private static final int COUNT_TOTAL = 120;
	int bmpWidth;// 图片的宽度
	int bmpHeight;// 图片高度
	/**
	 * Items shown by MyAdapter, offset by one list position because position 0 is the list header.
	 * It stays null until the first successful query.
	 */
	List<MyTravel> mtList = null;
	Drawable mHeadDefault = null;
	Drawable mPhotoDefault = null;

	/**
	 * mCurrent tracks which tab button is selected, so that tapping the active tab again does
	 * nothing. mType is the tab whose data the next query asks for.
	 */
	private int mCurrent;
	private int mType;
	private int mListType; // type of the data held in mtList

	private Button btAdmire;
	private Button btFans;
	private MyListView mListView; // 列表控件

	private MyAdapter mAdapter; // 适配器

	private int mScrollState = SCROLL_STATE_IDLE; // 滑动状态
	private boolean mIsQuerying = false; // 是否正在查询数据
	private boolean mIsQueryDone = false; // 数据是否加载完毕
	private boolean mIsDownloading = false; // 是否正在下载图片

	View footerView = null; // 上拉查询页脚
	/**
	 * tempPage is -1 when no refresh is pending. Otherwise it is the page a refresh or tab switch
	 * asks for, and it is copied into curPage only when that query succeeds.
	 */
	int curPage = 1; // 当前要请求的页数
	int tempPage = -1; // 临时存储curpage
	ImageView ivRefresh;
	ImageView ivRefreshing;

	/**
	 * URLs whose download reported an error. getView skips them, so a broken image is not
	 * requested again on every redraw.
	 */
	Set<String> errorUrlSet;

	/**
	 * Set only when a pull-to-refresh started the query, so that onPostExecute knows to call
	 * onRefreshComplete.
	 */
	private boolean isRefresh;

	private AlertDialog netWorkAlertDialog; // 网络不可用

	/**
	 * Set in onDestroy so that a query still in flight only resets its flags and leaves the views
	 * alone.
	 */
	private boolean isCancel = false;

	private MyHandle mHandler = new MyHandle();

	// 是否从网络刷新数据
	private boolean doNetWorkRefresh = false;
	// 是否从网络获取下一页
	private boolean doNetWorkNextPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square);

		mCurrent = 0;
		mType = 0;

		btAdmire = (Button) findViewById(R.id.bt_new);
		btAdmire.setOnClickListener(this);
		btFans = (Button) findViewById(R.id.bt_hot);
		btFans.setOnClickListener(this);

		isRefresh = false;

		mListView = (MyListView) findViewById(R.id.mListViewxml);
		ivRefreshing = (ImageView) findViewById(R.id.refreshing);

		mHeadDefault = getResources()
				.getDrawable(R.drawable.attrcomment_girl);
		mPhotoDefault = getResources().getDrawable(R.drawable.photo_default);

		// The photo placeholder's size is also the size passed to DownloadTask for the main
		// photos.
		bmpWidth = mPhotoDefault.getMinimumWidth();
		bmpHeight = mPhotoDefault.getMinimumHeight();

		footerView = createFooterView();

		ImageView ivhead = (ImageView) findViewById(R.id.imageViewhead);
		ivhead.setOnClickListener(this);

		// 处理列表事件
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		errorUrlSet = new HashSet<String>();

		ivRefresh = (ImageView) findViewById(R.id.refresh);
		ivRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual refresh re-requests page 1 from the network through tempPage, so
				// curPage stays untouched until the result arrives. Nothing happens when
				// DataPreload reports no network.
				if (mIsQuerying) {
					Toast.makeText(SquareActivity.this, "正在加载", Toast.LENGTH_LONG)
							.show();
				} else {
					boolean isNetOk = DataPreload.NetWorkStatus(SquareActivity.this);
					if (isNetOk) {
						tempPage = 1;
						mIsQuerying = true;
						doNetWorkNextPage = false;
						doNetWorkRefresh = true;
						new QueryAsyncTask().execute();

						v.setVisibility(View.GONE);
						ivRefreshing.setVisibility(View.VISIBLE);
						((AnimationDrawable) ivRefreshing.getBackground())
								.start();
					}
				}
			}
		});

		ivRefreshing = (ImageView) findViewById(R.id.refreshing);

		// The first query is marked as running, and the refresh icon is hidden before it starts.
		// That hidden icon is what makes onPostExecute build a fresh list instead of appending to
		// one.
		mIsQuerying = true;
		ivRefresh.setVisibility(View.GONE);
		ivRefreshing.setVisibility(View.VISIBLE);
		// The animation is started through post, so it runs after the view has been attached and
		// laid out.
		ivRefreshing.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) ivRefreshing.getBackground()).start();
			}
		});

		// With no network, the first query runs with both network flags false, which is the
		// cache-only path in doInBackground.
		if (DataPreload.NetWorkStatusSimple(this)) {
			doNetWorkRefresh = true;
		}

		new QueryAsyncTask().execute();

	}

	@Override
	protected void onDestroy() {
		// Flags the Activity as gone before the dialog is dismissed, so a pending onPostExecute
		// skips all view work.
		isCancel = true;
		if (netWorkAlertDialog != null && netWorkAlertDialog.isShowing()) {
			netWorkAlertDialog.dismiss();
		}
		netWorkAlertDialog = null;
		super.onDestroy();
	}

	// 滑动事件
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是否滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			// Reaching the bottom asks for the next page. This is skipped once mIsQueryDone is
			// set, when offline, and while another query runs. doNetWorkNextPage is already true
			// after any earlier query.
			if (!mIsQueryDone) {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
				if (isNetOk && !mIsQuerying) {
					mIsQuerying = true;
					new QueryAsyncTask().execute();
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last visible position counts the header, so reaching at least getCount means the
		// last item or the footer is on screen. Only then, with no network, is the settings dialog
		// offered.
		if (scrollState == SCROLL_STATE_IDLE
				&& mListView.getLastVisiblePosition() >= mAdapter.getCount()) {

			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);

			if (!isNetOk) {
				// The dialog is built once and reused, and it is shown again only if it is not
				// already visible.
				if (netWorkAlertDialog == null) {
					AlertDialog.Builder b = new AlertDialog.Builder(this)
							.setTitle(R.string.dialogtitle_netservice_no)
							.setMessage(R.string.search_netservice_no);
					b.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 打开系统的网络配置
									Intent mIntent = NetworkUtil
											.getWirelessSettingsIntent();
									startActivityForResult(mIntent, 0);
								}
							}).setNeutralButton(R.string.str_no, null);
					netWorkAlertDialog = b.create();
				}

				if (netWorkAlertDialog != null
						&& !netWorkAlertDialog.isShowing()) {
					netWorkAlertDialog.show();
				}
			}
		}
		mScrollState = scrollState;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 第0项为列表头
		if (position >= 1 && (position - 1) < mtList.size()) {
			// The upper bound also stops taps on the footer view from reaching mtList.
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("travel", mtList.get(position - 1));
			startActivity(intent);
		}

	}

	// 处理按钮事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewhead:
			Uri newUri = Uri
					.parse("http://sc.hiapk.com/Download.aspx?aid=51&sc=1");
			Intent newIntent = new Intent(Intent.ACTION_VIEW, newUri);
			startActivity(newIntent);
			break;

		case R.id.bt_new:
			// Switching tabs is ignored while a query runs. Otherwise it resets to page 1 with
			// refresh semantics. tempPage is set as well, so a failed load leaves curPage as it
			// was.
			if (mCurrent != 0) {
				if (mIsQuerying) {
					Toast.makeText(this, "正在加载", Toast.LENGTH_LONG).show();
				} else {
					curPage = 1;
					mIsQuerying = true;
					btAdmire.setBackgroundResource(R.drawable.press_left_ad);
					btFans.setBackgroundDrawable(null);
					mCurrent = 0;

					mType = 0;
					tempPage = 1; // 为不影响列表显示
					// 获取最新广场
					doNetWorkNextPage = false;
					doNetWorkRefresh = true;
					new QueryAsyncTask().execute();

					ivRefresh.setVisibility(View.GONE);
					ivRefreshing.setVisibility(View.VISIBLE);
					((AnimationDrawable) ivRefreshing.getBackground()).start();
				}
			}
			break;
		case R.id.bt_hot:
			if (mCurrent != 1) {

				if (mIsQuerying) {
					Toast.makeText(this, "正在加载", Toast.LENGTH_LONG).show();
				} else {
					curPage = 1;
					mIsQuerying = true;
					btFans.setBackgroundResource(R.drawable.press_right_ad);
					btAdmire.setBackgroundDrawable(null);
					mCurrent = 1;

					mType = 1;
					tempPage = 1; // 为不影响列表显示
					// 获取热门广场
					doNetWorkNextPage = false;
					doNetWorkRefresh = true;
					new QueryAsyncTask().execute();

					ivRefresh.setVisibility(View.GONE);
					ivRefreshing.setVisibility(View.VISIBLE);
					((AnimationDrawable) ivRefreshing.getBackground()).start();
				}
			}
			break;
		}
	}

	/**
	 * 创建footer view
	 */
	private View createFooterView() {
		// Builds the "loading" footer, a gray centered label in a layout at least 50 pixels tall.
		// onPostExecute adds it while more pages may follow and removes it once loading is
		// finished.
		LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setMinimumHeight(50);

		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(textView, WClayoutParams);
		return layout;
	}

	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The adapter reads the Activity's mtList directly, so replacing or clearing that list
			// only shows up after setAdapter or notifyDataSetChanged.
			return mtList == null ? 0 : mtList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the ViewHolder stored in the view's tag when a recycled row is given. It fills
		 * the text fields from the MyTravel at the same index, then shows each image from
		 * BitmapManager or a default drawable while a download is started.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.square_list_item, null);

				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.days = (TextView) convertView.findViewById(R.id.tv_days);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.ongoing = (TextView) convertView
						.findViewById(R.id.tv_ongoing);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.scene = (TextView) convertView
						.findViewById(R.id.tv_scene);
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);

				convertView.setTag(holder);
			}

			MyTravel mTravel = mtList.get(position);
			String travelName = mTravel.getTravelName();
			// Names longer than 11 characters are cut down. A 15-character name becomes its first
			// 11 characters followed by "...".
			if (!TextUtils.isEmpty(travelName) && travelName.length() > 11) {
				travelName = travelName.substring(0, 11) + "...";
			}
			holder.name.setText(travelName);
			holder.days.setText(mTravel.getTravelDays() + "天行程");
			holder.count.setText(String.valueOf(mTravel.getMtPicCount()));
			holder.content.setText(mTravel.getNewMTContent());
			if (mTravel.isEnd()) {
				holder.ongoing.setVisibility(View.GONE);
			} else {
				holder.ongoing.setVisibility(View.VISIBLE);
			}
			holder.scene.setText(mTravel.getNewMTSceName());
			holder.comment.setText(String.valueOf(mTravel.getMtCommCount()));

			String url = mTravel.getMemPic();

			Bitmap bitmap;

			if (TextUtils.isEmpty(url)) {
				holder.avatar.setImageDrawable(mHeadDefault);
			} else {

				bitmap = BitmapManager.getBitmap(url);
				if (null == bitmap) {
					holder.avatar.setImageDrawable(mHeadDefault);

					// Only one download runs at a time. mIsDownloading is cleared by
					// MSG_DOWNLOAD_FINISH, and the adapter refresh that follows lets getView start
					// the next missing image.
					if (!errorUrlSet.contains(url)
							&& !mIsDownloading) {
						String path = DataPreload
								.convertRemoteUrlToSdPath(
										"/sdcard/gongwan/picture/headpic/", url, 1);
						new DownloadTask(url, 5, path, mHandler,
								MSG_DOWNLOAD_FINISH, 2, 175, 175).start();
						mIsDownloading = true;
					}
				} else {
					holder.avatar.setImageBitmap(bitmap);
				}
			}

			// 广场缓存的是清晰图
			String urlTemp = mTravel.getNewMTPic();
			if (TextUtils.isEmpty(urlTemp)) {
				holder.photo.setImageDrawable(mPhotoDefault);
			} else {
				// The photo is looked up and downloaded under a URL built with the full-size
				// constants, so the cache key matches the image that was actually fetched.
				url = DataPreload.getRemoteUrl(urlTemp, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE);
				bitmap = BitmapManager.getBitmap(url);
				if (null == bitmap) {
					holder.photo.setImageDrawable(mPhotoDefault);
					if (!errorUrlSet.contains(url)
							&& !mIsDownloading) {
						String path = DataPreload.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/microtour/cut/", url, 1);
						new DownloadTask(url, 5, path, mHandler,
								MSG_DOWNLOAD_FINISH, 5, bmpWidth, bmpHeight)
								.start();
						mIsDownloading = true;
					}
				} else {
					holder.photo.setImageBitmap(bitmap);
				}
			}

			return convertView;
		}

		private class ViewHolder { // 临时缓存
			ImageView avatar;
			TextView name;
			TextView days;
			TextView count;
			TextView ongoing;
			TextView content;
			TextView scene;
			TextView comment;
			ImageView photo;
		}
	}

	/**
	 * handler 消息类
	 */
	private class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread. Adapter refreshes are held back while the list is flinging,
			// and are retried every REFRESH_DELAY milliseconds until scrolling slows down.
			switch (msg.what) {
			// 下载完毕，出错时记录失败的地址
			case MSG_DOWNLOAD_FINISH:
				mIsDownloading = false;

				// A non-null obj is read as the URL of a failed download, so an error result is
				// recorded instead of being retried.
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
				}
				// Refreshing right away makes any queued MSG_REFRESH_DATA redundant, so it is
				// removed. A fling defers the refresh instead.
				if (mScrollState != SCROLL_STATE_FLING) {
					mAdapter.notifyDataSetChanged();
					mHandler.removeMessages(MSG_REFRESH_DATA);
				} else {
					mHandler.sendMessageDelayed(mHandler
							.obtainMessage(MSG_REFRESH_DATA), REFRESH_DELAY);
				}
				break;
			// 刷新
			case MSG_REFRESH_DATA:
				if (mScrollState != SCROLL_STATE_FLING) {
					mAdapter.notifyDataSetChanged();
					mHandler.removeMessages(MSG_REFRESH_DATA);
				} else {
					mHandler.sendMessageDelayed(mHandler
							.obtainMessage(MSG_REFRESH_DATA), REFRESH_DELAY);
				}
				break;
			}
		}
	}

	// 获取分页数据
	private class QueryAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled in doInBackground and read in onPostExecute. cachedCount is only set on the
		 * cache-only path.
		 */
		MyTravelListResult myResult = null;
		// Number of cached items to show; 0 means the whole list.
		int cachedCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isCancel = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The two tabs pass different trailing arguments to CacheManager. The page is tempPage
			// when a refresh is pending, else curPage.
			if (mType == 0) {
				myResult = CacheManager.getTravelListInCaChe(getApplication(),
						doNetWorkRefresh, doNetWorkNextPage, 0L, tempPage == -1 ? curPage : tempPage,
						COUNT_PER_FETCH, 1, 2);
			} else {
				myResult = CacheManager.getTravelListInCaChe(getApplication(),
						doNetWorkRefresh, doNetWorkNextPage, 0L, tempPage == -1 ? curPage : tempPage,
						COUNT_PER_FETCH, 3, 3);
			}

			// Only a result with code "1" counts as success. Anything else leaves myResult for
			// onPostExecute to treat as a network error.
			if(myResult == null || myResult.getCode() == null || !myResult.getCode().equals("1")) {
				return null;
			}
			
			List<MyTravel> tempList = myResult
					.getMyTravelList();

			// A cache-only load can return several pages at once. With 30 items, cachedCount
			// becomes 30 - 6 = 24 and curPage becomes 2, and onPostExecute then raises it to 3.
			// With 12 or fewer items, cachedCount stays 0 and the whole list is used.
			if (!doNetWorkNextPage && !doNetWorkRefresh
					&& null != tempList) {
				int size = tempList.size();
				if (size > COUNT_PER_FETCH) {
					// A partial last page is left out so the next page starts right after the list.
					cachedCount = size - size % COUNT_PER_FETCH;
				}
				curPage = size / COUNT_PER_FETCH;
			}

			// After any successful query, later loads ask the network for the next page, with no
			// refresh, until a tab switch or a refresh sets the flags again.
			doNetWorkNextPage = true;
			doNetWorkRefresh = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Once destroyed, only the bookkeeping is reset, so a later query can start without a
			// stale tempPage.
			if (isCancel) {
				tempPage = -1;
				mIsQuerying = false;
			} else {

				if(myResult != null && myResult.getCode() != null && myResult.getCode().equals("1")) {
					List<MyTravel> tempList = myResult
							.getMyTravelList();
					// A successful refresh or tab switch commits its page and allows paging to
					// resume.
					if (tempPage != -1) {
						// 此时操作为刷新的下拉操作，刷新完数据在回设置页码
						curPage = tempPage;
						tempPage = -1;
						mIsQueryDone = false;
					}

					if (null != tempList) {
						// curPage is one past the page just shown. After page 1 loads it is 2, and
						// that is what the next scroll query asks for.
						curPage++;

						// count is how many items are appended: the whole pages from a cache-only
						// load, or else all returned items.
						int count = cachedCount > 0 ? cachedCount : tempList.size();
						// A new list is built on the first load, or when the refresh icon is
						// hidden, which happens for refreshes and tab switches. Scroll-triggered
						// loads leave the icon visible, so they append instead.
						if (mtList == null || ivRefresh.getVisibility() == View.GONE) {
							
							//listview初始化
							// 数据清空
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}

							mtList = new ArrayList<MyTravel>();
							mListType = mType;
							// The footer is only added when exactly one full page came back, since
							// a shorter page means there is nothing more to fetch.
							if (count == COUNT_PER_FETCH) {
								mListView.addFooterView(footerView);
							}

							mAdapter = new MyAdapter(SquareActivity.this);
							mListView.setAdapter(mAdapter);

							// The pull-to-refresh listener is installed again on every rebuild. It
							// behaves like the refresh icon and, in addition, sets isRefresh so
							// the header gets closed.
							mListView
									.setonRefreshListener(new OnRefreshListener() {

								public void onRefresh() {
									if (mIsQuerying) {
										mListView.onRefreshComplete();
										Toast.makeText(SquareActivity.this,
												"正在加载", Toast.LENGTH_LONG)
												.show();
									} else {
										boolean isNetOk = DataPreload
												.NetWorkStatus(SquareActivity.this);
										if (isNetOk) {
											tempPage = 1;
											mIsQuerying = true;
											doNetWorkNextPage = false;
											doNetWorkRefresh = true;
											new QueryAsyncTask().execute();

											ivRefresh.setVisibility(View.GONE);
											ivRefreshing
													.setVisibility(View.VISIBLE);
											isRefresh = true;
											((AnimationDrawable) ivRefreshing
													.getBackground()).start();
										} else {
											mListView.onRefreshComplete();
										}
									}
								}
							});
						}

						// Fewer than 12 items means the server has no further page, so paging
						// stops. With 0 items nothing is appended and no refresh is needed.
						if (count < COUNT_PER_FETCH) {
							// 数据加载完毕
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}
							mIsQueryDone = true;
						}

						for (int i = 0; i < count; i++) {
							mtList.add(tempList.get(i));
						}

						// The cap is checked after appending, so a list that reaches exactly 120
						// items stops paging.
						if (mtList.size() == COUNT_TOTAL) {
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}
							mIsQueryDone = true;
						}

						if (count > 0) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}
						mIsQueryDone = true;
					}

				} else {
					// 网络连接出现问题
					tempPage = -1; // 此时操作为刷新的下拉操作,网络问题不改变curPage
					// This case arises when a tab switch failed. mCurrent has already moved to the
					// new tab, so the items of the old tab are dropped.
					if (mtList != null && mListType != mType) {
						// The shown list belongs to the other tab, so it is emptied and the
						// current tab loads again from page 1.
						mtList.clear();
						mListType = mType;
						mIsQueryDone = false;
						mAdapter.notifyDataSetChanged();
					}
					Toast.makeText(SquareActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					
				}

				// The spinning icon is swapped back for the refresh icon on success and on failure
				// alike, so the next scroll load appends rather than rebuilds.
				if (ivRefresh.getVisibility() == View.GONE) {
					ivRefresh.setVisibility(View.VISIBLE);
					ivRefreshing.setVisibility(View.GONE);
				}
				mIsQuerying = false;

				// Closes the pull-to-refresh header only for queries that the pull gesture
				// started.
				if (isRefresh) {
					// 判断是否正在刷新
					mListView.onRefreshComplete();
					isRefresh = false;
				}
			}
		}
	}

}
