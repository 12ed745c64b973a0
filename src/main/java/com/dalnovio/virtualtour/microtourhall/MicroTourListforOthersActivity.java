/*
 * Shows a paged, pull-to-refresh list of another user's micro-tour posts, chosen by the "userID"
 * extra. QueryAsyncTask fetches pages of COUNT_PER_FETCH from DataPreload and appends them to
 * mtList, which MyAdapter renders. onScroll asks for the next page when the last row shows, and
 * pull-to-refresh or bt_func clears the list and restarts at page 1. Avatars and photos come from
 * BitmapManager, with at most one DownloadTask running at a time, and mHandler redraws the list
 * when a download ends. Tapping a row opens its detail or the login screen; tapping a scene opens
 * a map screen or polls for native scene data before opening MainActivity.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MicrotourListResultTwo;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.component.MyListView.OnRefreshListener;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own item, scroll and click listener, so onClick tells the refresh button
 * from an avatar tap by view id.
 */
public class MicroTourListforOthersActivity extends Activity implements
		OnItemClickListener, OnScrollListener ,OnClickListener{

	private MyAdapter mAdapter;
	private MyListView mListView;
	/**
	 * Stays null until the first page arrives. Null means never loaded, while empty means cleared
	 * by a refresh, and QueryAsyncTask uses that difference to decide when to attach the footer.
	 */
	ArrayList<MicroTour> mtList = null;

	/**
	 * Set only by pull-to-refresh or bt_func, so onPostExecute calls onRefreshComplete just for
	 * those queries and not for scroll paging.
	 */
	private boolean isRefresh;
	
	
	/**
	 * Screen width, while bmpHeight is half the screen height; together they are the target size
	 * for photo downloads, where avatars use a fixed size instead.
	 */
	int bmpWidth; // 图片宽度
	int bmpHeight;

	Drawable mHeadDefault = null;
	Drawable mPhotoDefault = null;
	/**
	 * Latest scroll state, read by mHandler so it can delay a redraw while the list is flinging.
	 */
	private int mScrollState = 0;
	/**
	 * Keeps QueryAsyncTasks from overlapping: it is set before each execute and cleared in
	 * onPostExecute.
	 */
	private boolean mIsQuerying = false;
	/**
	 * Becomes true after a short page or once COUNT_TOTAL rows are held, and stops onScroll paging
	 * until a refresh resets it.
	 */
	private boolean mIsQueryDone = false;

	 

	public static final String TAG = MicroTourListActivity.class.getSimpleName();
	private TextView tvtitle;
	private ImageView ivwrite;
	private ImageView ivtogone;

	/**
	 * Holds -1 when the intent carries no "userID" extra.
	 */
	private long userId;

	private static final int REFRESH_DELAY = 1000;
	private static final int MSG_DOWNLOAD_FINISH = 0;
	private static final int MSG_REFRESH_DATA = 1;
	private static final int WAIT_MAP = 2;
	private static final int HAS_MAP = 3;
	ProgressDialog processDialog = null;

	View footerView = null;
	/**
	 * Page number starting at 1; time stays empty until the first response supplies one, then goes
	 * with every later page request.
	 */
	int page;
	String time;

	private static final int COUNT_PER_FETCH = 12;
	/**
	 * Cap of 10 pages, so 10 * 12 = 120 rows at most.
	 */
	private static final int COUNT_TOTAL = 10*COUNT_PER_FETCH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mtlist);
		isRefresh = false;
		mListView = (MyListView) findViewById(R.id.mListViewxml);
		page = 1;
		time = "";

		bmpWidth=getWindowManager().getDefaultDisplay().getWidth();
		bmpHeight=getWindowManager().getDefaultDisplay().getHeight()/2;
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		ivwrite = (ImageView) findViewById(R.id.imageViewWrite);
		ivtogone = (ImageView) findViewById(R.id.imageView1);
		ivtogone.setVisibility(View.GONE);
		tvtitle.setText("TA的微游");
		userId=getIntent().getLongExtra("userID", -1);
		ivwrite.setVisibility(View.GONE);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		// Mode 1 selects the mtlist_item layout and ViewHolderOne in getView.
		mAdapter = new MyAdapter(this, 1);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				boolean isNetOk = DataPreload
						.NetWorkStatus(MicroTourListforOthersActivity.this);
				// A refresh proceeds only when the network is up and no query is running;
				// otherwise the spinner is closed right away.
				if (isNetOk && !mIsQuerying) {
					if (mtList != null) {
						// Clearing rather than nulling keeps mtList non-null, so the footer logic
						// for a first load does not run again.
						mtList.clear(); 
						mAdapter.notifyDataSetChanged();
					}

					page = 1;
					time = "";

					mIsQuerying = true;
					mIsQueryDone = false;
					isRefresh = true;
					new QueryAsyncTask().execute(1);
				} else {

					Toast.makeText(MicroTourListforOthersActivity.this, "正在加载", Toast.LENGTH_LONG).show();
					mListView.onRefreshComplete();
				}
			}
		});

		mHeadDefault = getResources()
				.getDrawable(R.drawable.attrcomment_girl);
		mPhotoDefault = getResources().getDrawable(R.drawable.photo_default);

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("处理中...");
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);

		// Built once and reused, so addFooterView and removeFooterView always act on the same
		// view.
		footerView = createFooterView();

		errorUrlSet = new HashSet<String>();
		// 立即刷新
		Button btFunc = (Button) findViewById(R.id.bt_func);
		btFunc.setOnClickListener(this);

		// Marked busy before the first fetch so onScroll cannot start a second query at the same
		// time.
		mIsQuerying = true;
		new QueryAsyncTask().execute(1);
	}



	@Override
	protected void onDestroy() {
		// Closes the dialog before the window goes away, since background tasks may have left it
		// showing.
		processDialog.dismiss();
		super.onDestroy();
	}

	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. For example, first 3 + visible 10 == total 13. The
		// total includes the list's header and footer rows.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount != 0 && !mIsQueryDone) {
			boolean isNetOk = DataPreload
					.NetWorkStatus(MicroTourListforOthersActivity.this);
			if (isNetOk && !mIsQuerying) {
				mIsQuerying = true;
				// Page is advanced before the fetch and moved back in onPostExecute if the fetch
				// fails.
				page += 1;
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

		// 注意：使用ListView时会将headerview、footerview也加入，所以需要获得list时要进行调整
		int pos = position - 1;
		try {
			mtList.get(pos);
			new DetailAsyncTask().execute(pos);
		} catch (Exception ex) {
			 
		}
	}



	/**
	 * Shows the dialog, reads the tapped tour off the main thread, then opens its detail if a
	 * tourist is logged in, or the login screen with "toPage" otherwise.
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
				mTour = mtList.get(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			processDialog.hide();
			if (mTour != null) {

				if (MyApp.getTourist() != null) {
					Intent intent = new Intent(MicroTourListforOthersActivity.this, CheckInDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("microTour", mTour);
					intent.putExtras(bundle);
					MicroTourListforOthersActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(MicroTourListforOthersActivity.this,LoginActivity_Two.class);
					Bundle bundle = new Bundle();
					intent.putExtra("toPage", "CheckInDetailActivity");
					bundle.putSerializable("microTour", mTour);
					intent.putExtras(bundle);
					MicroTourListforOthersActivity.this.startActivity(intent);
				}
			} else {
				// mTour is null only when mtList was null, and the activity then closes.
				MicroTourListforOthersActivity.this.finish();
			}
		}
	}

	private class QueryAsyncTask extends AsyncTask<Integer, Void, String> {
		List<MicroTour> tempList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Before the first load, any attached footer is removed; onPostExecute decides again
			// whether to add it.
			if (mtList == null) {
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footerView);
				}
			}
		 
		}

		@Override
		protected String doInBackground(Integer... params) {
			// With no network, tempList stays null and onPostExecute takes the error path.
			if (DataPreload
					.NetWorkStatusSimple(MicroTourListforOthersActivity.this)) {

				MicrotourListResultTwo myResult = DataPreload.getMicroTourAL(userId,2,COUNT_PER_FETCH, page,
						time); 
				// Only RESULT_GOOD and ERROR_EMPTY_REAL are accepted; a null result or any other
				// code leaves tempList null.
				if (myResult != null
						&& (myResult.getErrorCode() == ConstantUtil.RESULT_GOOD || myResult
								.getErrorCode() == ConstantUtil.ERROR_EMPTY_REAL)) {
					// The server time is kept only from the first response after a reset, and
					// later pages reuse it.
					if (TextUtils.isEmpty(time)) {
						time = myResult.getTime();
					}

					tempList = myResult.getMicroTourAL();
				}
			}
			return "";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			
				// doInBackground returns "", so this block runs for every query it finishes.
				if (!result.equals("waitforlogin")) {
					if (tempList != null) {
						int count = tempList.size();
						// On the first page the list is created, and the footer is attached only
						// when the page was full, which suggests more rows exist.
						if (mtList == null) {
							mtList = new ArrayList<MicroTour>();
							if (count == COUNT_PER_FETCH) {
								mListView.addFooterView(footerView);
							}
						}
						// A short page ends paging. For example, 7 < 12 removes the footer and
						// sets mIsQueryDone.
						if (count < COUNT_PER_FETCH) {
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}
							mIsQueryDone = true;
						}

						for (int i = 0; i < count; i++) {
							mtList.add(tempList.get(i));
						}

						// Reached after ten full pages (10 * 12 = 120); paging stops even if the
						// server has more.
						if (mtList.size() == COUNT_TOTAL) {
							if (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(footerView);
							}
							mIsQueryDone = true;
						}

						tempList = null;

						// Redraws only when rows were added; an empty page leaves the list as it
						// was.
						if (count > 0) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Moves back the increment from onScroll so the same page is asked for
						// again; page 1 is never lowered.
						if (page > 1) {
							page -= 1;
						}
						if (result.equals("timeout")) {
							Toast.makeText(MicroTourListforOthersActivity.this, "请求超时！",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MicroTourListforOthersActivity.this, R.string.network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
					// Clears the busy flag whether the query worked or not, so scrolling or
					// refresh can try again.
					mIsQuerying = false;
				}
		 

			// Stops the pull-to-refresh spinner only for refresh-started queries.
			if (isRefresh) {// 刷新操作
				mListView.onRefreshComplete();
				isRefresh = false;
			}
		}
	}

	/**
	 * URLs reported by failed downloads; getView skips them so a bad image is not fetched again on
	 * every redraw.
	 */
	Set<String> errorUrlSet;

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mode; // 0:模式0 1:模式1

		public MyAdapter(Context context, int mode) {
			this.mode = mode;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (mtList == null ? 0 : mtList.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers read rows from mtList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (mode == 0) {
				ViewHolderZero holder;
				// A recycled view is reused only if its tag holds this mode's holder type;
				// otherwise a fresh row is inflated.
				if (convertView != null
						&& convertView.getTag() instanceof ViewHolderZero) {
					holder = (ViewHolderZero) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.list_item_microtour, null);
					holder = new ViewHolderZero();
					holder.img = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.checkinphoto = (ImageView) convertView
							.findViewById(R.id.checkinphoto);
					holder.memName = (TextView) convertView
							.findViewById(R.id.artistTextNormal);
					holder.info = (TextView) convertView
							.findViewById(R.id.durationTextNormal);
					holder.time = (TextView) convertView
							.findViewById(R.id.timeTextView);
					holder.mtClient = (TextView) convertView
							.findViewById(R.id.mtClientTextView);
					convertView.setTag(holder);
				}

				MicroTour mTour = mtList.get(position);
				holder.memName.setText(mTour.getMemName());
				holder.info.setText(mTour.getMtContent());
				holder.time.setText(mTour.getStrTime());
				holder.mtClient.setText(mTour.getMtClient());


				String url = mTour.getMtLink();

				// In this layout the photo icon only marks that the post has a photo; the image
				// itself is not loaded.
				if (TextUtils.isEmpty(url)) {
					holder.checkinphoto.setVisibility(View.GONE);
				} else {
					holder.checkinphoto.setVisibility(View.VISIBLE);
				}

				url = mTour.getMemFace(); // 头像
				Bitmap bitmap = BitmapManager.getBitmap(url);
				if (bitmap != null) {// 存在头像
					holder.img.setImageBitmap(bitmap);
				} else {
					holder.img.setImageDrawable(mHeadDefault);

					// Only one download runs at a time. Other rows keep the default image and try
					// again on the next getView after mHandler redraws.
					if (!mIsDownloading) {
						String sdPath = DataPreload.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/headpic/", url, 1);
						new DownloadTask(url, 5,
								sdPath, mHandler, MSG_DOWNLOAD_FINISH,2,175,175).start();
						mIsDownloading = true;
					}
				}

				// The row position stored here is read back by onClick for R.id.icon.
				holder.img.setTag(position);
				holder.img.setOnClickListener(MicroTourListforOthersActivity.this);
			} else {
				ViewHolderOne holder;
				if (convertView != null
						&& convertView.getTag() instanceof ViewHolderOne) {
					holder = (ViewHolderOne) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.mtlist_item, null);
					holder = new ViewHolderOne();
					holder.avatar = (ImageView) convertView
							.findViewById(R.id.iv_avatar);
					holder.nick = (TextView) convertView
							.findViewById(R.id.tv_nick);
					holder.time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.photo = (ImageView) convertView
							.findViewById(R.id.iv_photo);
					holder.content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.scene = (TextView) convertView
							.findViewById(R.id.tv_scene);
					holder.comment = (TextView) convertView
							.findViewById(R.id.tv_comment);
					convertView.setTag(holder);
				}

				final MicroTour tour = mtList.get(position);
				holder.nick.setText(tour.getMemName());
				// Keeps the creation-time text before its first space, then appends " 来自" and the
				// client name.
				holder.time.setText(tour.getCreateTime().split(" ")[0] + " 来自"
						+ tour.getMtClient());
				holder.content.setText(tour.getMtContent());
				String sceneName = tour.getSceName();
				// For scene id 0 or 1, a non-empty address replaces the scene name as the place
				// label.
				if (tour.getSceId() == 1 || tour.getSceId() == 0) { // 显示位置
					String addrTemp = tour.getAddressStr();
					if (!TextUtils.isEmpty(addrTemp)) {
						sceneName = addrTemp;
					}
				}
				if (sceneName != null) {// 可能没有该项
					if(sceneName.equals("微游网")){
						holder.scene.setVisibility(View.GONE);
					}else{
						holder.scene.setVisibility(View.VISIBLE);
						holder.scene.setText(sceneName);
						holder.scene.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) { 
								// Scene ids above 1 load native scene data and poll for it through
								// WAIT_MAP; lower ids open a plain map at the post's coordinates.
								if (tour.getSceId() > 1) {
									processDialog.show();
									// The flag is cleared first so WAIT_MAP waits for it to become
									// true again after this request.
									MyApp.setIsDatcreated(false);
									try {
										jni.DrAPIMgrGetSceneConfigInfo(tour
												.getSceId());
	 
									} catch (UnsatisfiedLinkError e) {
										processDialog.hide();
										Intent intent = new Intent(
												MicroTourListforOthersActivity.this,
												IndexActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										MicroTourListforOthersActivity.this
												.startActivity(intent);
										MicroTourListforOthersActivity.this
												.finish();
										return;
									}
									// Polling budget in milliseconds; WAIT_MAP takes off 1000 per
									// check.
									mRemain = 8000;
									mHandler.obtainMessage(WAIT_MAP, tour).sendToTarget();
								} else {
									Intent intent;
									if (MyApp.isExistGoogleMap()) {
										intent = new Intent(
												MicroTourListforOthersActivity.this,
												GoogleMapActivity.class);
									} else {
										intent = new Intent(
												MicroTourListforOthersActivity.this,
												GMapActivity.class);
									}
									intent.putExtra("latitude",
											tour.getLatitude().doubleValue());
									intent.putExtra("longitude",
											tour.getLongitude().doubleValue());
									startActivity(intent);
								}
							}
						});
					}
				} else {
					holder.scene.setVisibility(View.GONE);
				}
				holder.comment
						.setText(String.valueOf(tour.getCommentCount()));

				Bitmap bitmap;
				String url = tour.getMemFace(); // 头像
				if (TextUtils.isEmpty(url)) {
					holder.avatar.setImageDrawable(mHeadDefault);
				} else {
					bitmap = BitmapManager.getBitmap(url);
					if (bitmap != null) {// 存在头像
						holder.avatar.setImageBitmap(bitmap);
					} else { // 不存在头像
						holder.avatar.setImageDrawable(mHeadDefault);
						// A download starts only if this URL has not failed before and no other
						// download is running.
						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String sdPath = DataPreload.convertRemoteUrlToSdPath(
									"/sdcard/gongwan/picture/headpic/", url, 1);
							new DownloadTask(url, 5,
									sdPath, mHandler, MSG_DOWNLOAD_FINISH,2,175,175).start();
							mIsDownloading = true;
						}
					}
				}

				url = tour.getMtLink(); // 照片
				if (TextUtils.isEmpty(url)) { // 不存在照片
					holder.photo.setVisibility(View.GONE);
				} else {//启动异步加载图片并缓存
					// The sized URL serves as the cache key, the download source and the key in
					// errorUrlSet, so all three must match.
					url = DataPreload.getRemoteUrl(url, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE);
					holder.photo.setVisibility(View.VISIBLE);
					bitmap = BitmapManager.getBitmap(url);
					if (bitmap != null) { // 若文件存在
						holder.photo.setImageBitmap(bitmap);
					} else { // 若文件不存在

						holder.photo.setImageDrawable(mPhotoDefault);

						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String sdPath = DataPreload.convertRemoteUrlToSdPath(
									"/sdcard/gongwan/picture/headpic/", url, 1);
							// Photos are fetched at screen width by half screen height, where
							// avatars use 175 by 175.
							new DownloadTask(url, 5,
									sdPath, mHandler, MSG_DOWNLOAD_FINISH,5,bmpWidth,bmpHeight).start();
							mIsDownloading = true;
						}
					}
				}
			}

			return convertView;
		}

		private class ViewHolderZero {
			ImageView img;
			ImageView checkinphoto;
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
			TextView content;
			TextView scene;
			TextView comment;
		}
	}

	/**
	 * 创建底部【加载中】
	 */
	private View createFooterView() {
		// Builds the "加载中..." footer row in code: a centred LinearLayout at least 50 px tall
		// holding one gray TextView.
		ViewGroup.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 加载中...显示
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_func:
			// Ignored while a query is running, so the list is not cleared under a fetch in
			// progress.
			if (mIsQuerying) {
				break;
			}
			if (mtList != null) {
				mtList.clear();
				mAdapter.notifyDataSetChanged();
			}

			page = 1;
			time = "";

			mIsQuerying = true;
			mIsQueryDone = false;
			isRefresh = true;
			new QueryAsyncTask().execute(1);
			break;
		case R.id.icon:

			// Position set as the tag in getView; it selects the member whose detail opens.
			int i = ((Integer) v.getTag()).intValue();
			long tempID = mtList.get(i).getMemId();
			 // Logged-in users go straight to the member page; others go to login with the target
			 // page and member id as extras.
			 if(MyApp.getTourist()!=null){
					DataPreload.toMemberDetailInformation(tempID,MicroTourListforOthersActivity.this);
				}else{
					Intent intent = new Intent(MicroTourListforOthersActivity.this,LoginActivity_Two.class);
					intent.putExtra("toPage", "TouristInformationActivityfornewui");
					intent.putExtra("TAG", "MicroTourListActivity");
					intent.putExtra("curLookTouristId", tempID);
					MicroTourListforOthersActivity.this.startActivity(intent);
				}
			break;

		default:
			break;
		}
	}
	
	
	private int mRemain; // 剩余时间（毫秒）

	/**
	 * Shared by getView and mHandler: set when a DownloadTask starts and cleared when
	 * MSG_DOWNLOAD_FINISH arrives.
	 */
	private boolean mIsDownloading = false;

	/**
	 * Created on the main thread, so every case runs there and may touch views and the adapter
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH: {
				mIsDownloading = false;
				// A non-null obj is stored as a URL to skip; a null obj means success and leads to
				// a redraw.
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						mAdapter.notifyDataSetChanged();
						// Drops any pending delayed redraw, since the list has just been redrawn.
						mHandler.removeMessages(MSG_REFRESH_DATA);
					} else {// 滚动状态，快速滑动 头像结束加载时 延迟刷新
						// While flinging, the redraw waits REFRESH_DELAY ms and MSG_REFRESH_DATA
						// checks the scroll state again.
						mHandler.sendMessageDelayed(mHandler
								.obtainMessage(MSG_REFRESH_DATA),
								REFRESH_DELAY);
					}
				}
			}
				break;
			case MSG_REFRESH_DATA: {
				if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mAdapter.notifyDataSetChanged();
					mHandler.removeMessages(MSG_REFRESH_DATA);
				} else {// 滚动状态，快速滑动 头像结束加载时 延迟刷新
					mHandler.sendMessageDelayed(mHandler
							.obtainMessage(MSG_REFRESH_DATA), REFRESH_DELAY);
				}
			}
				break;
			case WAIT_MAP: {
				// Polls once a second. With mRemain 8000 the checks see 8000, 7000 … 1000, then 0,
				// so it times out after nine checks, about 8 s, unless the flag turns true first.
				if (MyApp.getIsDatcreated()) {
					mHandler.obtainMessage(HAS_MAP, msg.obj).sendToTarget();
				} else {
					if (mRemain <= 0) {
						processDialog.hide();
						Toast.makeText(MicroTourListforOthersActivity.this, "响应超时！",
								Toast.LENGTH_SHORT).show();
					} else {
						mRemain -= 1000;
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(WAIT_MAP, msg.obj), 1000);
					}
				}
			}
				break;
			case HAS_MAP: {
				processDialog.hide();
				MicroTour mTour = null;
				if (msg.obj instanceof MicroTour) {
					mTour = (MicroTour) msg.obj;
					MyLog.d("KOP", "HAS_MAP microTour==success");
				}
				if (mTour != null) { 
					// Switches the native map to the post's scene, then turns its longitude and
					// latitude into map pixels; a negative coordinate means the point is off this
					// map, and nothing opens.
					jni.DrResetCurrentMap(mTour.getSceId() + "");
					double[] coordinate = jni.DrMapEngineGooglePixToMyPix(mTour
							.getLongitude().doubleValue(), mTour.getLatitude()
							.doubleValue());
					if (coordinate[0] < 0 || coordinate[1] < 0) {
						Toast.makeText(MicroTourListforOthersActivity.this, "超出地图范围！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(MicroTourListforOthersActivity.this,
							MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", mTour.getSceName());
					bundle.putLong("sceId", mTour.getSceId());
					// The pixel coordinates are cut to ints for the extras MainActivity reads,
					// alongside the scene name, id and the tour.
					bundle.putInt("initx", (int) coordinate[0]);
					bundle.putInt("inity", (int) coordinate[1]);
					bundle.putInt("from", 1);
					intent.putExtra("microTour", mTour);
					intent.putExtra("TAG", TAG);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
				break;
			default:
				break;
			}
		}
	};

}
