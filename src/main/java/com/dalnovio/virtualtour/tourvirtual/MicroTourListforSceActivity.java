/*
 * Shows a paged list of micro-tour posts for one scenic area, whose id arrives as the "sceID"
 * intent extra, and opens details, member profiles or maps from it. QueryAsyncTask fetches pages
 * of 12 through CacheManager and appends them to the shared mtList; onScroll, the refresh button
 * and pull-to-refresh start it, and the mIsQuerying flag keeps at most one query running at a
 * time. MyAdapter binds rows and starts one avatar or photo DownloadTask at a time. MyHandle
 * reports each download back so the list rebinds and the next download can begin. MyHandle also
 * polls for native scene data before opening MainActivity.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MicrotourListResultTwo;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.component.MyListView.OnRefreshListener;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.microtourhall.GMapActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于微游圈列表
 * 
 */
public class MicroTourListforSceActivity extends Activity implements
		OnItemClickListener, OnScrollListener, OnClickListener {

	public static final String TAG = MicroTourListforSceActivity.class
			.getSimpleName();

	/**
	 * Page size sent to the cache layer; a page shorter than this marks the end of the data.
	 */
	private static final int COUNT_PER_FETCH = 12;
	/**
	 * Upper bound on loaded items; once mtList reaches it, paging stops and the footer is removed.
	 */
	private static final int COUNT_TOTAL = 120;
	private static final int MSG_DOWNLOAD_FINISH = 0;
	private static final int MSG_REFRESH_DATA = 1;
	/**
	 * Delay in milliseconds before retrying a list refresh that was put off while the list was
	 * flinging.
	 */
	private static final int REFRESH_DELAY = 1000;
	
	private ImageView ivRefreshing;
	private Button btFunc; 

	/**
	 * Backing list for the adapter; null means no page has arrived yet, which makes QueryAsyncTask
	 * show the progress dialog and rebuild the adapter.
	 */
	ArrayList<MicroTour> mtList = null;

	Drawable mHeadDefault = null;
	Drawable mPhotoDefault = null;

	private MyListView mListView;

	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * True while a QueryAsyncTask is in flight; set before execute() and cleared in onPostExecute
	 * so scroll and refresh triggers cannot overlap.
	 */
	private boolean mIsQuerying = false;
	/**
	 * Set once a short page or the COUNT_TOTAL cap is reached, so onScroll stops requesting more.
	 */
	private boolean mIsQueryDone = false;
	/**
	 * Keeps image downloads to one at a time across all rows; cleared by MSG_DOWNLOAD_FINISH in
	 * MyHandle.
	 */
	private boolean mIsDownloading = false;
	ProgressDialog processDialog = null;

	View footerView = null;
	private MyAdapter mAdapter;

	private Handler mHandler = new MyHandle();

	/**
	 * Index in mtList of the post opened for detail, so onActivityResult can remove it when the
	 * detail screen returns RESULT_OK.
	 */
	private int gotoDetailActivityPosition = -1;
	private static final int GOTO_DETAIL_ACTIVITY = 10;
	private static final int WAIT_MAP=8;

	private static final int HAS_MAP=9;
	/**
	 * Target size for full-width post photos: screen width by half the screen height.
	 */
	int bmpWidth;
	int bmpHeight;

	private TextView tvtitle;
	private ImageView ivwrite;
	private ImageView ivtogone;

	/**
	 * Page number sent to CacheManager; raised by onScroll and lowered again after a failed
	 * next-page load.
	 */
	private int page;
	/**
	 * Timestamp taken from the first successful result and sent with later page requests; cleared
	 * on every full refresh.
	 */
	private String time;
	/**
	 * Milliseconds left while WAIT_MAP polls for native scene data.
	 */
	private int mRemain;
	private long sceId;
	
	/**
	 * Passed to CacheManager; true asks for a network refresh of the first page and is cleared
	 * after a good result.
	 */
	private boolean doNetWorkRefresh = false;
	private boolean doNetWorkNextPage = false;

	/**
	 * True only while a pull-to-refresh query runs, so onPostExecute knows to call
	 * onRefreshComplete.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mtlist);
		
		isRefresh = false; 

		mListView = (MyListView) findViewById(R.id.mListViewxml);
		//对按钮进行设置
		btFunc = (Button) findViewById(R.id.bt_func);
		btFunc.setOnClickListener(this);
		ivRefreshing = (ImageView) findViewById(R.id.refreshing);
		
		page = 1;
		time = "";

		// Uses the deprecated Display size calls to derive the photo download dimensions.
		bmpWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		bmpHeight = this.getWindowManager().getDefaultDisplay().getHeight() / 2;

		tvtitle = (TextView) super.findViewById(R.id.tvtitle);
		ivwrite = (ImageView) findViewById(R.id.imageViewWrite);
		ivtogone = (ImageView) findViewById(R.id.imageView1);
		ivtogone.setVisibility(View.GONE);

		tvtitle.setText("景区微游");
		sceId = getIntent().getLongExtra("sceID", 0);

		ivwrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				Intent intent = new Intent();
				if (MyApp.getTourist() == null) {
					intent.setClass(MicroTourListforSceActivity.this,
							LoginActivity_Two.class);
					intent.putExtra("toPage", "EditActivity_CheckIn");
					startActivity(intent);
				} else {
					intent.setClass(MicroTourListforSceActivity.this,
							EditActivity_CheckIn.class);
					intent.putExtra("toPage", "MicroTourListActivity");
					startActivity(intent);
				}
			}
		});

		mListView.setDivider(null);
		// 监听注册
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);
		mPhotoDefault = getResources().getDrawable(R.drawable.photo_default);

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("处理中...");
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);

		footerView = createFooterView();

		errorUrlSet = new HashSet<String>();
		
		Button btFunc = (Button) findViewById(R.id.bt_func);
		btFunc.setOnClickListener(this);
		
		// The network is asked for fresh data only when it is reachable; offline, the first query
		// runs with doNetWorkRefresh false.
		boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
		if (isNetOk) {
			btFunc.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			// The animation is started from a posted Runnable so the ImageView's AnimationDrawable
			// background is ready before start().
			ivRefreshing.post(new Runnable() {
				
				@Override
				public void run() {
					AnimationDrawable anim = (AnimationDrawable) ivRefreshing
							.getBackground();
					anim.start();
				}
			});
			doNetWorkRefresh = true;
		}
		// Marks a query as running before the first page is requested, so an early onScroll cannot
		// start a second one.
		mIsQuerying = true;
		new QueryAsyncTask().execute(1);
	}

	@Override
	protected void onDestroy() {

		processDialog.dismiss();
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		switch (requestCode) {

		case GOTO_DETAIL_ACTIVITY:

			if (resultCode == RESULT_OK) {
				// The size check keeps remove() within range if the list was reloaded and got
				// shorter while the detail screen was open.
				if (mtList.size() > gotoDetailActivityPosition) {
					mtList.remove(gotoDetailActivityPosition);
					mAdapter.notifyDataSetChanged();
				}
			}

			break;

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Runs only when the last row, the footer included, is visible, meaning the user has
		// scrolled to the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (totalItemCount == 0) {
				return;
			}
			if (mIsQueryDone == true) {
				return;
			}
			
			boolean isNetOk = DataPreload.NetWorkStatus(MicroTourListforSceActivity.this);
			if (!isNetOk) {
				return;
			}
			
			if (!mIsQuerying) {
				// page is raised before the task runs; QueryAsyncTask lowers it again if the fetch
				// returns no list.
				mIsQuerying = true;
				page++;
				new QueryAsyncTask().execute(1);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表头占一个位置
		position--;
		if (mtList != null && (position < 0 || position >= mtList.size())) {
			return;
		}
		try {
			gotoDetailActivityPosition = position;
			new DetailAsyncTask().execute(position);

		} catch (Exception e) {
		}
	}

	// 实现了接口
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			// The avatar's tag holds the row position set in getView, which picks the member to
			// open.
			long tempID = mtList.get((Integer) v.getTag()).getMemId();
			if (MyApp.getTourist() != null) {
				DataPreload
						.toMemberDetailInformation(tempID, this);
			} else {

				// Without a logged-in tourist, the login screen gets the member id and target page
				// so it can continue to the profile afterwards.
				Intent it = new Intent(this, LoginActivity_Two.class);
				it.putExtra("toPage", "TouristInformationActivityfornewui");
				it.putExtra("TAG", "MicroTourListActivity");
				it.putExtra("curLookTouristId", tempID);
				this.startActivity(it);
			}

			break;
		case R.id.bt_func:
			boolean isNetOk = DataPreload.NetWorkStatus(
					MicroTourListforSceActivity.this);
			// A manual reload resets paging to page 1, clears the time and asks for a network
			// refresh; setting mtList to null makes onPostExecute rebuild the adapter.
			if (isNetOk && (!mIsQuerying)) {
				mtList = null;
				// 将所有状态初始
				mIsQuerying = true;
				mIsQueryDone = false;
				page = 1;
				time = "";
				doNetWorkRefresh = true;
				
				// 处理显示
				v.setVisibility(View.GONE);
				ivRefreshing.setVisibility(View.VISIBLE);
				new QueryAsyncTask().execute(1);
			}

			break;
		}
	}

	/**
	 * Builds the "loading" footer shown under the list while more pages can still be fetched.
	 */
	private View createFooterView() {
		final LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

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
	 * Fetches one page into tempList off the UI thread, then merges it into mtList and updates
	 * paging state on the UI thread.
	 */
	private class QueryAsyncTask extends AsyncTask<Integer, Void, String> {

		List<MicroTour> tempList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A first load or a full reload (mtList null) shows the blocking dialog and drops any
			// old footer.
			if (mtList == null) {
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footerView);
				}
				processDialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 从缓存中取出mTourList
			MicrotourListResultTwo myResult = CacheManager.getMicroTourListInCaChe(getApplication(), 1, doNetWorkRefresh,
					doNetWorkNextPage, sceId, COUNT_PER_FETCH, page, time);
			
			if (myResult != null) {
				// A good result and a real empty result are both accepted; any other error code
				// leaves tempList null, which onPostExecute treats as a failure.
				if (myResult.getErrorCode() == ConstantUtil.RESULT_GOOD || myResult.getErrorCode() == ConstantUtil.ERROR_EMPTY_REAL) {
					// The time is kept only from the first accepted result, so later pages reuse
					// the same timestamp.
					if (TextUtils.isEmpty(time)) {
						time = myResult.getTime();
					}

					tempList = myResult.getMicroTourAL();

					if (page == 1 && tempList != null) {
						// For the first page, page is reset from the number of items returned: 12
						// items give page 1 and 24 give page 2, so the next scroll asks for the
						// page after that.
						page = tempList.size() / COUNT_PER_FETCH;
					}

					// After a good result, later fetches ask for next pages instead of a full
					// network refresh.
					doNetWorkNextPage = true;
					doNetWorkRefresh = false;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The result is compared against marker strings; doInBackground here returns an empty
			// string, so a null tempList ends in the generic network-error toast.
			if (!result.equals("waitforlogin")) {
				if (mtList == null) {
					processDialog.hide();
				}
				if (tempList != null) {
					int count = tempList.size();

					if (mtList == null) {
						mtList = new ArrayList<MicroTour>();

						// The footer is added only when the first page is full, since a short page
						// means nothing more to load.
						if (count == COUNT_PER_FETCH) {
							mListView.addFooterView(footerView);
						}

						mAdapter = new MyAdapter(MicroTourListforSceActivity.this, 1);
						mListView.setAdapter(mAdapter);
						// Pull-to-refresh resets the same state as the refresh button; if offline
						// or a query is already running, it ends the refresh gesture at once and
						// shows a toast.
						mListView.setonRefreshListener(new OnRefreshListener() {
							public void onRefresh() {
								// 微游列表
								boolean isNetOk = DataPreload.NetWorkStatus(
										MicroTourListforSceActivity.this);
								if (isNetOk && (!mIsQuerying)) {
									mtList = null;
									// 将所有状态初始
									mIsQuerying = true;
									mIsQueryDone = false;
									page = 1;
									time = "";
									doNetWorkRefresh = true;
									// 处理显示
									if(btFunc != null) {
										btFunc.setVisibility(View.GONE);
									}
									ivRefreshing.setVisibility(View.VISIBLE);
									isRefresh = true;

									new QueryAsyncTask().execute(1);
								} else{
									mListView.onRefreshComplete();
									Toast.makeText(MicroTourListforSceActivity.this,
											"正在加载", Toast.LENGTH_SHORT).show();
									
								}

							}
						});

					}
					// A page shorter than COUNT_PER_FETCH ends paging: for example, 7 items remove
					// the footer and set mIsQueryDone.
					if (count < COUNT_PER_FETCH) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}

						mIsQueryDone = true;

					}

					for (int i = 0; i < count; i++) {
						mtList.add(tempList.get(i));
					}

					// Ten full pages of 12 reach the 120-item cap, which also ends paging.
					if (mtList.size() >= COUNT_TOTAL) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}

						mIsQueryDone = true;

					}
					tempList = null;

					if (count > 0) {
						mAdapter.notifyDataSetChanged();
					}

				} else {
					// A failed next-page load is requested again on the next scroll.
					if (mtList != null) {
						// page is only lowered for a failed next page; a failed first load leaves
						// mtList null and page as it was.
						page--;
					}
					if (result.equals("timeout")) {
						Toast.makeText(MicroTourListforSceActivity.this, "请求超时！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MicroTourListforSceActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}

			} 
			// Clearing the flag here lets the next scroll or refresh start another query.
			mIsQuerying = false;
			if(btFunc.getVisibility() == View.GONE) {
				btFunc.setVisibility(View.VISIBLE);
				ivRefreshing.setVisibility(View.GONE);
			}
			// 如果有刷新动作，刷新是否完成
			if(isRefresh){
				mListView.onRefreshComplete();
				isRefresh = false;
			} 
		}

	}

	/**
	 * Reads the tapped post in the background and opens its detail screen; the login screen is
	 * opened first if no tourist is signed in.
	 */
	private class DetailAsyncTask extends AsyncTask<Integer, Void, Void> {
		private MicroTour mTour = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			processDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if (mtList != null) {
				// params[0] is the mtList index already checked in onItemClick.
				mTour = mtList.get(params[0]);
			}
			return null;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			processDialog.hide();

			if (mTour != null) {

				if (MyApp.getTourist() != null) {
					Intent it = new Intent(MicroTourListforSceActivity.this,
							CheckInDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("microTour", mTour);

					it.putExtras(bundle);
					it.putExtra("wtype", 1);

					// Started for a result so onActivityResult can drop the post from the list
					// when the detail screen returns RESULT_OK.
					startActivityForResult(it, GOTO_DETAIL_ACTIVITY);
				} else {
					Intent it = new Intent(MicroTourListforSceActivity.this,
							LoginActivity_Two.class);
					Bundle bundle = new Bundle();
					it.putExtra("toPage", "CheckInDetailActivity");
					bundle.putSerializable("microTour", mTour);
					it.putExtra("wtype", 1);
					it.putExtras(bundle);
					MicroTourListforSceActivity.this.startActivity(it);

				}

			} else {
				// If mtList is null when the task runs, no post is found and the activity closes.
				finish();
			}

		}
	}
	
	/**
	 * Binds mtList rows in one of two layouts; this screen creates it with mode 1.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private int mode;//0第一种微游列表样式，1第二种微游列表样式
		
		public MyAdapter(Context context, int mode) {
			this.mode = mode;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mtList == null ? 0 : mtList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every item, so callers read rows from mtList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {

			if (mode == 0) {
				ViewHolderZero holder;
				// The tag type check makes sure a recycled view from the other layout is inflated
				// again rather than cast.
				if (convertView == null || !(convertView.getTag() instanceof ViewHolderZero)) {
					convertView = mInflater.inflate(R.layout.list_item_microtour, null);
					holder = new ViewHolderZero();
					holder.img = (ImageView) convertView.findViewById(R.id.icon);
					holder.checkinphoto = (ImageView) convertView.findViewById(R.id.checkinphoto);
					holder.memName = (TextView) convertView.findViewById(R.id.artistTextNormal);
					holder.info = (TextView) convertView.findViewById(R.id.durationTextNormal);
					holder.time = (TextView) convertView.findViewById(R.id.timeTextView);
					holder.mtClient = (TextView) convertView.findViewById(R.id.mtClientTextView);
					convertView.setTag(holder); 
				} else {
					holder = (ViewHolderZero) convertView.getTag();
				}

				MicroTour mTour = mtList.get(position);
				holder.memName.setText(mTour.getMemName());
				holder.info.setText(mTour.getMtContent());
				holder.time.setText(mTour.getStrTime());
				holder.mtClient.setText(mTour.getMtClient());

				String url = mTour.getMtLink();
				if (TextUtils.isEmpty(url)) {
					holder.checkinphoto.setVisibility(View.GONE);
				} else {
					holder.checkinphoto.setVisibility(View.VISIBLE);
					
				}
				url = mTour.getMemFace();
				// A cache miss shows the default head and starts a download only if no other
				// download is running; the row rebinds when MyHandle reports completion.
				Bitmap bitmap = BitmapManager.getBitmap(url);
				if (bitmap == null) {
					holder.img.setImageDrawable(mHeadDefault);
					if (!mIsDownloading) {
						String path = DataPreload
								.convertRemoteUrlToSdPath(
										"/sdcard/gongwan/picture/headpic/",
										url, 1);
						new DownloadTask(url, 5, path,
								mHandler, MSG_DOWNLOAD_FINISH, 2,
								175, 175).start();

						mIsDownloading = true;
					}
				} else {
					holder.img.setImageBitmap(bitmap);
				}
				// The position tag lets onClick find the member for this avatar.
				holder.img.setTag(position);
				holder.img.setOnClickListener(MicroTourListforSceActivity.this);
			} else {
				ViewHolderOne holder;
				if (convertView == null || !(convertView.getTag() instanceof ViewHolderOne)) {
					convertView = mInflater.inflate(R.layout.mtlist_item, null);
					holder = new ViewHolderOne();
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					holder.nick = (TextView) convertView.findViewById(R.id.tv_nick);
					holder.time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
					holder.content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.scene = (TextView) convertView.findViewById(R.id.tv_scene);
					holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderOne) convertView.getTag();
				}

				final MicroTour tour = mtList.get(position);
				holder.nick.setText(tour.getMemName());
				// Keeps only the text before the first space of the creation time, then appends
				// the posting client.
				holder.time.setText(tour.getCreateTime().split(" ")[0] + " 来自" + tour.getMtClient());
				holder.content.setText(tour.getMtContent());
				// 景区名
				String sceNameDisplay = tour.getSceName();
				// Scene ids 0 and 1 show the post's address, when it has one, in place of the
				// scene name.
				if (tour.getSceId() == 1 || tour.getSceId() == 0) {
					String addressStr = tour.getAddressStr();
					if (!TextUtils.isEmpty(addressStr)) {
						sceNameDisplay = addressStr;
					}
				}
				if (sceNameDisplay.equals("微游网")) {
					holder.scene.setVisibility(View.GONE);
				} else {
					holder.scene.setVisibility(View.VISIBLE);
					holder.scene.setText(sceNameDisplay);
					holder.scene.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ids above 1 load native scene config and then poll via WAIT_MAP;
							// lower ids open GMapActivity at the post's coordinates.
							if (tour.getSceId() > 1) {
								processDialog.show();
								MyApp.setIsDatcreated(false);
								try {
									jni.DrAPIMgrGetSceneConfigInfo(tour.getSceId());
								} catch (UnsatisfiedLinkError e) {
									processDialog.hide();
									Intent intent = new Intent(MicroTourListforSceActivity.this,
											IndexActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									MicroTourListforSceActivity.this.finish();
									return;
								}
								
								// Gives the WAIT_MAP poll 8000 ms, checked once a second.
								mRemain = 8000;

								mHandler.obtainMessage(WAIT_MAP, tour).sendToTarget();
							} else {
								Intent intent = new Intent(MicroTourListforSceActivity.this,
										GMapActivity.class);
								intent.putExtra("latitude", tour.getLatitude().doubleValue());
								intent.putExtra("longitude", tour.getLongitude().doubleValue());
								startActivity(intent);
							}
						}
					});
				}
				holder.comment.setText(String.valueOf(tour.getCommentCount()));

				String url = tour.getMemFace();
				if (TextUtils.isEmpty(url)) {
					holder.avatar.setImageDrawable(mHeadDefault);
				} else {
					Bitmap bitmap = BitmapManager.getBitmap(url);
					if (bitmap == null) {
						holder.avatar.setImageDrawable(mHeadDefault);
						// URLs in errorUrlSet are not downloaded again, so a failing avatar does
						// not restart its download on every rebind.
						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String path = DataPreload
									.convertRemoteUrlToSdPath(
											"/sdcard/gongwan/picture/headpic/",
											url, 1);
							new DownloadTask(url, 5, path,
									mHandler, MSG_DOWNLOAD_FINISH,
									2, 175, 175)
									.start();

							mIsDownloading = true;
						}
					} else {
						holder.avatar.setImageBitmap(bitmap);
					}
				}
				
				String urlTemp = tour.getMtLink();
				if (!TextUtils.isEmpty(urlTemp)) {
					// The photo URL is rewritten with the full-size width, height and quality
					// constants before the cache lookup, so the cache key matches the downloaded
					// file.
					url = DataPreload.getRemoteUrl(urlTemp, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE);
					holder.photo.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapManager.getBitmap(url);
					if (bitmap == null) {
						holder.photo.setImageDrawable(mPhotoDefault);
						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String path = DataPreload.convertRemoteUrlToSdPath(
											"/sdcard/gongwan/picture/headpic/",
											url, 1);
							// Photos are downloaded at the screen-derived size, not the 175 by 175
							// used for avatars.
							new DownloadTask(url, 5, path,
									mHandler, MSG_DOWNLOAD_FINISH,
									5,
									bmpWidth, bmpHeight).start();
							mIsDownloading = true;
						}
					} else {
						holder.photo.setImageBitmap(bitmap);
					}
				} else {
					holder.photo.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		private class ViewHolderZero {
			ImageView checkinphoto;
			ImageView img;
			TextView memName;
			TextView info;
			TextView time;
			TextView mtClient;
		}
		
		private class ViewHolderOne {
			ImageView avatar;
			TextView nick;
			TextView time;
			ImageView photo;
			TextView scene;
			TextView content;
			TextView comment;
		}
		
	}

	/**
	 * URLs whose downloads reported failure; getView in mode 1 skips them.
	 */
	Set<String> errorUrlSet;

	@SuppressLint("HandlerLeak")
	private class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_DOWNLOAD_FINISH:
				mIsDownloading = false;
				// A non-null obj holds the URL of a failed download; it is stored so getView stops
				// retrying it, and the list rebinds so the next download can start.
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					// During a fling, the rebind is put off by REFRESH_DELAY and checked again;
					// otherwise it runs now and drops any pending deferred refresh.
					if (mScrollState != OnScrollListener.SCROLL_STATE_FLING) {
						mAdapter.notifyDataSetChanged();

						mHandler.removeMessages(MSG_REFRESH_DATA);
					} else {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_REFRESH_DATA),
								REFRESH_DELAY);
					}
				}

				break;

			case MSG_REFRESH_DATA:
				if (mScrollState != OnScrollListener.SCROLL_STATE_FLING) {
					mAdapter.notifyDataSetChanged();

					mHandler.removeMessages(MSG_REFRESH_DATA);
				} else {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_REFRESH_DATA),
							REFRESH_DELAY);
				}
				break;

			case WAIT_MAP:
				// Polls the flag set when native scene data is ready. From 8000 ms, the check runs
				// once a second, with mRemain dropping by 1000 each time, until mRemain reaches 0:
				// nine checks over about eight seconds.
				if (MyApp.getIsDatcreated()) {
					mHandler.obtainMessage(HAS_MAP, msg.obj).sendToTarget();
				} else {
					if (mRemain <= 0) {
						processDialog.hide();
						Toast.makeText(MicroTourListforSceActivity.this, "响应超时！",
								Toast.LENGTH_SHORT).show();
					} else {
						mRemain = mRemain - 1000;
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(WAIT_MAP, msg.obj), 1000);
					}
				}
				break;

			case HAS_MAP:
				processDialog.hide();
				MicroTour obj = null;
				if (msg.obj instanceof MicroTour) {
					obj = (MicroTour) msg.obj;
				}

				if (obj != null) {
					// The native map call takes the scene id as a string.
					String mySceId = "" + obj.getSceId();
					jni.DrResetCurrentMap(mySceId);

					// Converts the post's longitude and latitude to pixels on the loaded scene
					// map; a negative coordinate means the point lies outside the map.
					double[] pixels = jni.DrMapEngineGooglePixToMyPix(obj.getLongitude().doubleValue(), obj.getLatitude().doubleValue());
					if (pixels[0] < 0 || pixels[1] < 0) {
						Toast.makeText(MicroTourListforSceActivity.this,
								"超出地图范围！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(
								MicroTourListforSceActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", obj.getSceName());
						bundle.putLong("sceId", obj.getSceId());

						// The pixel position is truncated to int and passed as the initial map
						// position for MainActivity.
						bundle.putInt("initx", (int) pixels[0]);
						bundle.putInt("inity", (int) pixels[1]);

						bundle.putInt("from", 1);
						intent.putExtra("microTour", obj);
						intent.putExtra("TAG", TAG);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				break;

			}

		}

	}

}
