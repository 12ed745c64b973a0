/*
 * Shows a paged feed of micro-tour posts in one of three views (type 0, 1 or 2) and lets the user
 * open a post's detail, its comments, its full-size photo or the map of its scene. Loading runs in
 * QueryAsyncTask, which pulls pages of 12 through CacheManager and appends them to the shared
 * mtList. It is started from onCreate, pull-to-refresh, the refresh button, the title pop-up menu,
 * login results and reaching the list end in onScroll. Each entry point sets page, time,
 * mIsQuerying, mIsQueryDone and the network flags before starting a task, and onPostExecute clears
 * them. mHandler handles image-download completion, delayed redraws while the list flings, and a
 * one-second polling loop that waits for scene configuration before opening the map screen.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.cache.CacheManager;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MicrotourListResultTwo;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.Tools;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.FullScreamActivity;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.checkin.CheckInCommentListActivity;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MicroTourListActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	
	/**
	 * Keeps repeated onScroll callbacks at the list end from re-checking the network. onScroll
	 * sets it true before checking and back to false once a task starts. It is also reset by
	 * onPostExecute and onResume.
	 */
	private boolean controlNetWorkDialog=false;
	
	/**
	 * These values are the PERSONAL and FRIENDS request codes for login results and the row
	 * indices popviewOnClick maps to types. HALL maps to type 0, PERSONAL to type 1 and FRIENDS to
	 * type 2, so the numeric order differs from the type order.
	 */
	private static final int HALL=3;
	private static final int PERSONAL=4;
	private static final int FRIENDS=5;
	
	private ImageView ivwrite;//软件上方的写入框
	private ImageView ivRefreshing;// 刷新动画
	
	private Button btFunc;
	private TextView tvtitle;
	private LinearLayout hall,friends,personal;
	private View MenuView;
	private PopupWindow pop;
	private RelativeLayout rltitle;

	public static final String TAG = MicroTourListActivity.class.getSimpleName();
	/**
	 * Sent 10 seconds after each download starts. It clears mIsDownloading and errorUrlSet so that
	 * a stalled download does not block all others and failed URLs can be tried again.
	 */
	private static final int RESERT_DOWNLOADING_TAG = 2;
	
	private static final int GOTO_DETAIL_ACTIVITY = 10;//查看详情的请求码
	private static final int HAS_MAP = 9;//场景配置已加载
	private static final int WAIT_MAP = 8;//等待地图
	
	/**
	 * MSG_REFRESH_DATA is the deferred redraw. It re-posts itself every REFRESH_DELAY milliseconds
	 * while the list is flinging.
	 */
	private static final int MSG_REFRESH_DATA = 1;
	private static final int MSG_DOWNLOAD_FINISH = 0;
	private static final int REFRESH_DELAY = 1000;

	private static final int COUNT_PER_FETCH = 12;// 一次取多少条
	private static final int COUNT_TOTAL = 120;// 一直下拉列表，最多加载120条

	/**
	 * Filled from MSG_DOWNLOAD_FINISH messages whose obj is a String. getView skips these URLs
	 * until RESERT_DOWNLOADING_TAG empties the set.
	 */
	Set<String> errorUrlSet; // 下载出错的url集合
	/**
	 * Null means nothing is loaded. The adapter then reports zero rows, and onPostExecute treats
	 * the next result as a first page: it creates the list, hides the dialog and may add the
	 * footer.
	 */
	ArrayList<MicroTour> mtList = null; // 反序列化的list
	Drawable mHeadDefault = null;
	Drawable mPhotoDefault = null;
	private MyAdapter mAdapter;

	private MyListView mListView;
	/**
	 * Taken from the default photo's minimum size and passed to DownloadTask, so thumbnails come
	 * back at the same size as the placeholder.
	 */
	int bmpWidth;
	int bmpHeight;// 图片和默认图片大小

	/**
	 * Updated by onScrollStateChanged so the handler can postpone notifyDataSetChanged while a
	 * fling is in progress.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mIsQuerying = false;// 正在查询数据中，如果正在执行，便不可以执行，只有查询结束后才可以查询
	private boolean mIsQueryDone = false;// 查完

	/**
	 * Allows only one avatar or photo download at a time. getView starts a DownloadTask only while
	 * this is false; MSG_DOWNLOAD_FINISH or the 10-second reset clears it.
	 */
	private boolean mIsDownloading = false;
	/**
	 * Set by onDestroy and cleared in onPreExecute. A task that finishes after destruction then
	 * only resets the query flags and skips every view update.
	 */
	private boolean isCancel = false;
	private boolean isRefresh;// 下拉刷新进行中

	ProgressDialog processDialog = null;
	View footerView = null;

	private int type;// 显示什么类型：0=全部 1=我的 2=关注
	/**
	 * After an accepted first page, doInBackground resets this to size / 12 so the next increment
	 * in onScroll asks for the page after the returned data. For example, 36 rows from the cache
	 * give page 3, and the next scroll requests page 4.
	 */
	private int page;// 查询第几页
	/**
	 * Replaced by the result's time whenever that is non-empty. Every reset path sets it back to
	 * "".
	 */
	private String time;// 带时间查询：如果是刷新，则time=""
	/**
	 * Milliseconds left for WAIT_MAP polling. A scene tap sets 8000. The checks at 8000 down to
	 * 1000 each subtract 1000 and re-post; the check that finds 0 shows the timeout toast. The
	 * wait therefore lasts about eight seconds.
	 */
	private int mRemain;
	
	/**
	 * Computed on the first photo tap from the title layout's global visible rect and then cached.
	 * Zero means it has not been measured yet.
	 */
	private int tilteGlobalVisibleBottom=0;//标题底部位置,可视
	/**
	 * The default of 800 is replaced in onCreate by the measured screen height, which the
	 * photo-tap ratio uses.
	 */
	public int screenheight=800;//屏幕高度
	
	/**
	 * Index into mtList of the post opened in detail. onActivityResult removes that row when the
	 * detail screen returns RESULT_OK.
	 */
	private int gotoDetailActivityPosition = -1;

	/**
	 * The Handler is created as a field, so it binds to the thread constructing the activity.
	 * Messages posted by DownloadTask and the polling loop are therefore handled on that thread,
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Polls MyApp.getIsDatcreated, which the scene click sets false just before requesting
			// configuration. msg.obj carries the tapped MicroTour through every re-post.
			case WAIT_MAP:
				if(MyApp.getIsDatcreated()){//场景配置加载成功
					mHandler.obtainMessage(HAS_MAP,msg.obj).sendToTarget();
				}else{//场景配置还没加载，等待
					if(mRemain <=0){//响应超时
						processDialog.hide();
						Toast.makeText(MicroTourListActivity.this, "响应超时！", Toast.LENGTH_SHORT).show();
					}else{
						mRemain = mRemain - 1000;
						
						//一秒后重新检查
						mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_MAP,msg.obj),1000);
					}
				}
				break;
			// Switches the native engine to the post's scene, then converts the post's longitude
			// and latitude to map pixels. The result goes to MainActivity as the initial x and y,
			// with from=1.
			case HAS_MAP://微游记中场景配置加载完成
				processDialog.hide();
				MicroTour microTour = null;
				if(msg.obj instanceof MicroTour){
					microTour = (MicroTour)msg.obj;
					MyLog.d("KOP", "HAS_MAP microTour==success");
				}
				if(microTour != null){
					jni.DrResetCurrentMap(microTour.getSceId()+"");//根据场景ID设置当前地图
					double[] temp=jni.DrMapEngineGooglePixToMyPix(microTour.getLongitude().doubleValue(),
							microTour.getLatitude().doubleValue());
					// A negative value on either axis means the point lies outside the scene map,
					// so no screen is opened.
					if(temp[0] < 0 || temp[1] < 0){
						Toast.makeText(MicroTourListActivity.this, "超出地图范围！", Toast.LENGTH_SHORT).show();
					}else{
						Intent it=new Intent(MicroTourListActivity.this,MainActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("name", microTour.getSceName());
						bundle.putLong("sceId", microTour.getSceId());
						bundle.putInt("initx",(int)temp[0]);
						bundle.putInt("inity",(int)temp[1]);
						bundle.putInt("from", 1);
						it.putExtra("microTour", microTour);
						it.putExtra("TAG", TAG);
						it.putExtras(bundle);
						startActivity(it);
					}
				}
				break;
			// A String obj marks a failed URL, which is recorded without a redraw. Otherwise the
			// list redraws at once, or through MSG_REFRESH_DATA if a fling is running.
			case MSG_DOWNLOAD_FINISH:
				mIsDownloading = false;
				if(msg.obj != null && errorUrlSet != null)
				{
					if(msg.obj instanceof String)
						errorUrlSet.add(((String) msg.obj));
				}
				else if(mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					mAdapter.notifyDataSetChanged();
					// Removing queued refreshes after a direct redraw avoids a second, redundant
					// redraw.
					mHandler.removeMessages(MSG_REFRESH_DATA);
				}
				else
				{
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_REFRESH_DATA),
							REFRESH_DELAY);
				}
				break;
			case MSG_REFRESH_DATA:
				if(mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					mAdapter.notifyDataSetChanged();
					mHandler.removeMessages(MSG_REFRESH_DATA);
				}
				else
				{
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_REFRESH_DATA),
							REFRESH_DELAY);
				}
				break;
			// Timed reset scheduled by getView. It can also clear mIsDownloading while a later
			// download is still running, which then allows a further download to start.
			case RESERT_DOWNLOADING_TAG:
				mIsDownloading = false;
				if(errorUrlSet != null)
					errorUrlSet.clear();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// The screen height from Tools is used as the bottom edge in the photo-tap position ratio.
		screenheight = Tools.getWidth_Height(this).get("h").intValue();
		
		setContentView(R.layout.mtlist);
		
		isRefresh = false;
		mListView = (MyListView) findViewById(R.id.mListViewxml);
		
		mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);
		mPhotoDefault = getResources().getDrawable(R.drawable.photo_default);
		bmpWidth = mPhotoDefault.getMinimumWidth();// 图片默认的宽和高度
		bmpHeight = mPhotoDefault.getMinimumHeight();

		tvtitle = (TextView) findViewById(R.id.tvtitle);
		
		ivwrite = (ImageView) findViewById(R.id.imageViewWrite);
		rltitle = (RelativeLayout) findViewById(R.id.Rltitle);

		// Inflated once and reused by every PopupWindow that popMenu creates. initLayout wires its
		// three rows.
		MenuView = getLayoutInflater().inflate(R.layout.new_file, null);
		TextView text_row1 = (TextView) MenuView.findViewById(R.id.text1);
		TextView text_row2= (TextView) MenuView.findViewById(R.id.text2);
		TextView text_row3 = (TextView) MenuView.findViewById(R.id.text3);
		text_row1.setText("微游大厅");
		text_row2.setText("好友动态");
		text_row3.setText("我的微游");
		

		// onPostExecute sets backgrounds on hall, friends and personal, so initLayout must run
		// before the first query task is started below.
		initLayout(MenuView);
		
		tvtitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMenu(MenuView);
			}
		});

		ivwrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(MyApp.getTourist() == null){
					intent.setClass(MicroTourListActivity.this, LoginActivity_Two.class);
					intent.putExtra("toPage", "EditActivity_CheckIn");
					startActivity(intent);
				}else{
					intent.setClass(MicroTourListActivity.this, EditActivity_CheckIn.class);
					intent.putExtra("toPage", "MicroTourListActivity");
					startActivity(intent);
				}
			}
		});
		footerView = createFooterView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mAdapter = new MyAdapter(this, 1);
		mListView.setAdapter(mAdapter);

		// Pull-to-refresh does the same reset as the refresh button and also sets isRefresh, so
		// onPostExecute calls onRefreshComplete. If the refresh is rejected, the header completes
		// at once.
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				boolean isNetOk = DataPreload.NetWorkStatus(MicroTourListActivity.this);
				if (isNetOk && !mIsQuerying && !isRefresh) {
					mIsQuerying = true;
					mtList = null;
					mAdapter.notifyDataSetChanged();
					page = 1;
					time = "";
					if (btFunc != null) {
						btFunc.setVisibility(View.GONE);
					}
					ivRefreshing.setVisibility(View.VISIBLE);
					mIsQueryDone = false;
					mIsDownloading = false;
					doNetWorkRefresh = true;
					isRefresh = true;
					new QueryAsyncTask().execute(type);
				} else {
					mListView.onRefreshComplete();
					Toast.makeText(MicroTourListActivity.this, "正在加载", Toast.LENGTH_LONG).show();
				}
				if(pop != null){
					pop.dismiss();
				}
			}
		});
		
		// One dialog is shared by detail loading and scene loading. It is hidden rather than
		// dismissed so it can be shown again, and it is dismissed only in onDestroy.
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);

		errorUrlSet = new HashSet<String>();
		
		ivRefreshing = (ImageView)findViewById(R.id.refreshing);
		ImageView ivhead = (ImageView)findViewById(R.id.imageViewhead);
		ivhead.setOnClickListener(this);
		btFunc = (Button) findViewById(R.id.bt_func);
		btFunc.setOnClickListener(this);
		
		type = 0;// 显示全部
		// The caller may choose the starting view. Without the extra the list starts at type 0.
		if(getIntent().hasExtra("type")){
			type = getIntent().getExtras().getInt("type");// 显示什么类型：0=全部 1=我的 2=关注
		}
		
		page = 1;
		time = "";
		// With a network, the spinner replaces the refresh button and the query is marked as a
		// forced network refresh. Without one, the query still starts, but with doNetWorkRefresh
		// false and mIsQuerying unset.
		boolean isNetOk = DataPreload.NetWorkStatusSimple(MicroTourListActivity.this);
		if (isNetOk) {
			btFunc.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);

			// Posting the animation start defers it until after onCreate returns, once the view is
			// attached.
			ivRefreshing.post(new Runnable() {

				@Override
				public void run() {
					((AnimationDrawable) ivRefreshing.getBackground()).start();
				}
			});
			mIsQuerying = true;
			doNetWorkRefresh = true;
		}
		new QueryAsyncTask().execute(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		controlNetWorkDialog=false;
		MyApp.setNeedLocate(false);//标记微游大厅，暂停定位
	}
	
	/**
	 * Loads one page for the given type. tempList hands rows from the background step to
	 * onPostExecute. The returned string tells onPostExecute what happened: "waitforlogin",
	 * "EMPTY_REAL" or "".
	 */
	private class QueryAsyncTask extends AsyncTask<Integer, Void, String> {
		List<MicroTour> tempList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isCancel = false;
			// On a fresh load, any leftover footer is removed so that it is added again only if
			// the first page turns out to be full.
			if (mtList == null && mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(footerView);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Maps the view type to the server list code: 0 gives 3, 1 gives 2 and 2 gives 4.
			// Types 1 and 2 also need the tourist's id. Without a logged-in tourist, login is
			// opened for a result and the task returns "waitforlogin"; onActivityResult then
			// starts a new query.
			int type = params[0];
			
			int wtype = -1;
			long id = -1;
			switch (type) {
			case 0:
				wtype = 3;
				break;
			case 1:
				wtype = 2;
				if (MyApp.getTourist() == null) {
					Intent intent = new Intent(MicroTourListActivity.this,
							LoginActivity_Two.class);
					Bundle bundle = new Bundle();
					intent.putExtra("toPage", "MicroTourListActivity");
					intent.putExtras(bundle);
					startActivityForResult(intent,PERSONAL);
					return "waitforlogin";
				}else{
					id = MyApp.getTourist().getId();
				}
				
				break;
			case 2:
				wtype = 4;// 4， 用户所关注的微游，需要传用户id
				if (MyApp.getTourist() == null) {
					Intent intent = new Intent(MicroTourListActivity.this,
							LoginActivity_Two.class);
					Bundle bundle = new Bundle();
					intent.putExtra("toPage", "MicroTourListActivity");
					intent.putExtras(bundle);
					startActivityForResult(intent,FRIENDS);
					return "waitforlogin";
				}else{
					id = MyApp.getTourist().getId();
				}
				
				break;
			}
			
			// TextUtils.isEmpty is also true for null, so the hall query always passes a non-null
			// time.
			if(wtype == 3 && TextUtils.isEmpty(time)){
				time = "";
			}
			
			// The two network flags, the user id (-1 for the hall), the page size, the page and
			// the time all go to the cache layer, which decides where the rows come from.
			MicrotourListResultTwo myResult = CacheManager.getMicroTourListInCaChe(MicroTourListActivity.this.getApplication(),wtype,
					doNetWorkRefresh,doNetWorkNextPage,id, COUNT_PER_FETCH, page, time);
			// Only a good result or a real-empty result is accepted. A null result or any other
			// error code leaves tempList null, and onPostExecute then shows the network error
			// toast.
			if (myResult != null
					&& (myResult.getErrorCode() == ConstantUtil.RESULT_GOOD || myResult
							.getErrorCode() == ConstantUtil.ERROR_EMPTY_REAL)) {
				tempList = myResult.getMicroTourAL();
				if (page == 1 && tempList != null) {
					int size = tempList.size();
					page = size / COUNT_PER_FETCH;
				}
				// After any accepted result, later calls ask the network for the next page and no
				// longer force a refresh.
				doNetWorkNextPage = true;
				doNetWorkRefresh = false;
				if(!TextUtils.isEmpty(myResult.getTime())){
					time = myResult.getTime();
				}
				// A real-empty answer with no rows is reported separately, so onPostExecute ends
				// paging without an error toast.
				if(tempList == null && myResult.getErrorCode() == ConstantUtil.ERROR_EMPTY_REAL){
					return "EMPTY_REAL";
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The login case does nothing here but still reaches the flag resets at the end of
			// this method, so a new query can start after login.
			if(result.equals("waitforlogin")){
				
			}else{
				if (isCancel) {
					mIsQuerying = false;
					controlNetWorkDialog = false;
					return;
				}
				
				// The first page's arrival hides the dialog.
				if (mtList == null) {
					processDialog.hide();
				}
				if (tempList != null) {
					int count = tempList.size();
					if (mtList == null) {
						mtList = new ArrayList<MicroTour>();
						// The footer appears only when the first page is full. A shorter first
						// page means no further page exists.
						if (count == COUNT_PER_FETCH) {
							mListView.addFooterView(footerView);
							
						}
					}
					
					// Any page shorter than 12 ends paging for the current view.
					if (count < COUNT_PER_FETCH) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}
						mIsQueryDone = true;
					}
					for (int i = 0; i < count; i++) {
						mtList.add(tempList.get(i));
					}
					// Loading stops once the list reaches 120. A first page read from the cache need
					// not be a multiple of 12, so the size can step past 120.
					if (mtList.size() >= COUNT_TOTAL) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}
						mIsQueryDone = true;
					}
					tempList = null;
					if (count > 0) {
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						// The title and menu highlight follow the outer type field and change only
						// when rows actually arrived.
						switch (type) {
						case 0:
							tvtitle.setText("微游大厅");
							hall.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_click));
							friends.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							personal.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							break;
						case 1:
							tvtitle.setText("我的微游");
							hall.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							friends.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							personal.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_click));
							break;
						case 2:
							tvtitle.setText("好友动态");
							hall.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							friends.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_click));
							personal.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_unclick));
							break;
						}
					} 
				} else {
					// A failed next-page load is requested again on the next scroll.
					if (mtList != null) {
						page--;
					}
					if (result.equals("timeout")) {
						Toast.makeText(MicroTourListActivity.this, "请求超时！",	Toast.LENGTH_SHORT).show();
					} else if (result.equals("EMPTY_REAL")) {
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footerView);
						}
						mIsQueryDone = true;
					} else {
						Toast.makeText(MicroTourListActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			
			// These resets run after every outcome except a cancelled task, which resets them
			// itself and returns early.
			mIsQuerying = false;
			controlNetWorkDialog=false;
			
			// Restores the refresh button and hides the spinner that the starting entry point
			// showed.
			if(btFunc.getVisibility() == View.GONE){
				btFunc.setVisibility(View.VISIBLE);
				ivRefreshing.setVisibility(View.GONE);
			}
			if(isRefresh){
				mListView.onRefreshComplete();
				isRefresh = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Setting isCancel makes any pending query task skip its view updates after the activity
		// is gone.
		isCancel = true;
		processDialog.dismiss();
		
		MenuView = null;
		pop = null;
		
		super.onDestroy();
	}

	/**
	 * Rows are read directly from mtList. onCreate builds the adapter with mode 1, which takes the
	 * only branch getView has.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mode;

		public MyAdapter(Context context, int mode) {
			super();
			this.mode = mode;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mtList == null ? 0 : mtList.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers such as onItemClick index mtList directly instead of calling getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The instanceof check reuses a recycled row only if its tag holds this holder type;
			// otherwise a new row is inflated and tagged.
			if (mode != 0) {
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
				// The row fills its text fields first, then the scene label, the comment count,
				// the avatar and the photo. For each image it shows a cached bitmap or the
				// default, and a cache miss may start one download.
				final MicroTour tour = mtList.get(position);

				/**
				 * 用户昵称
				 */
				holder.nick.setText(tour.getMemName());

				/**
				 * 投稿时间，来源
				 */
				holder.time.setText(tour.getCreateTime().split(" ")[0] + " 来自" + tour.getMtClient());

				/**
				 * 投稿内容
				 */
				holder.content.setText(tour.getMtContent());

				/**
				 * 场景,scene
				 */
				String sceNameDisplay = tour.getSceName();
				// Scene ids 0 and 1 show the post's address in place of the scene name, when the
				// post has one.
				if(tour.getSceId() == 1 || tour.getSceId() == 0){
					String addressStr = tour.getAddressStr();
					if(!TextUtils.isEmpty(addressStr)){
						sceNameDisplay = addressStr;
					}
				}
				
				// A label equal to this fixed literal hides the scene view.
				if(sceNameDisplay.equals("微游网")){
					holder.scene.setVisibility(View.GONE);
				}else{
					holder.scene.setVisibility(View.VISIBLE);
					holder.scene.setText(sceNameDisplay);
					holder.scene.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For scenes above 1, the map configuration is requested from the
							// native engine, followed by the WAIT_MAP polling loop. For ids 0 and
							// 1, one of two map activities opens at the post's coordinates,
							// depending on MyApp.isExistGoogleMap.
							if(tour.getSceId() > 1){
								processDialog.show();
								// The flag is cleared before the request so the polling loop waits
								// for this scene's configuration, not one loaded earlier.
								MyApp.setIsDatcreated(false);
								try{
									jni.DrAPIMgrGetSceneConfigInfo(tour.getSceId());//等待地图数据配置完成
								}
								catch(UnsatisfiedLinkError er){
									processDialog.hide();
									Intent intent = new Intent(MicroTourListActivity.this,IndexActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									MicroTourListActivity.this.finish();
									return;
								}
								mRemain = 8000;// 超时时间
								mHandler.obtainMessage(WAIT_MAP,tour).sendToTarget();
							}else{
								Intent intent;
		    					if(MyApp.isExistGoogleMap()){
		    						intent=new Intent(MicroTourListActivity.this,GoogleMapActivity.class);
		    					}
		    					else{
		    						intent=new Intent(MicroTourListActivity.this,GMapActivity.class);
		    					}
		    					intent.putExtra("latitude", tour.getLatitude().doubleValue());
		    					intent.putExtra("longitude", tour.getLongitude().doubleValue());
		    					startActivity(intent);
							}
						}
					});
				}

				/**
				 * 评论条数,comment
				 */
				holder.comment.setText(String.valueOf(tour.getCommentCount()));
				// Opens the comment list for this post, passed as the microTour extra.
				holder.comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MicroTourListActivity.this, CheckInCommentListActivity.class);
						intent.putExtra("microTour", tour);
						startActivity(intent);
					}
				});

				/**
				 * 用户头像
				 */
				String url = tour.getMemFace();
				Bitmap bitmap;
				// An empty face URL or a cache miss shows the default head. On a miss, a 175 by
				// 175 download into the head-picture folder starts, unless this URL failed before
				// or another download is running.
				if (TextUtils.isEmpty(url)) {
					holder.avatar.setImageDrawable(mHeadDefault);
				} else {
					bitmap = BitmapManager.getBitmap(url);
					if (bitmap == null) {
						holder.avatar.setImageDrawable(mHeadDefault);
						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String path = DataPreload
									.convertRemoteUrlToSdPath(
											"/sdcard/gongwan/picture/headpic/",
											url,
											1);
							new DownloadTask(url,
									5, path,
									mHandler, MSG_DOWNLOAD_FINISH, 2, 175, 175)
									.start();
							mIsDownloading = true;
							// The 10-second reset frees the download slot even if no finish
							// message arrives.
							mHandler.sendEmptyMessageDelayed(RESERT_DOWNLOADING_TAG, 10 * 1000);
						}
					} else {
						holder.avatar.setImageBitmap(bitmap);
					}
				}

				/**
				 * 投稿图片
				 */
				String urlTemp = tour.getMtLink();
				// Posts without a link hide the photo view entirely.
				if (TextUtils.isEmpty(urlTemp)) {
					holder.photo.setVisibility(View.GONE);
				} else {
					// url now holds the full-size remote address. The cache lookup and the
					// thumbnail download below both use it, and the thumbnail is cut to bmpWidth
					// by bmpHeight.
					url = DataPreload.getRemoteUrl(urlTemp, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE);
					holder.photo.setVisibility(View.VISIBLE);
					holder.photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MyLog.d("KOP", "MicroTourListActivity==photo==onClick()");
							if(v instanceof ImageView){
								if(tilteGlobalVisibleBottom == 0){
									View tiltelayout = findViewById(R.id.titleLayout);
									Rect rect = new Rect();
									tiltelayout.getGlobalVisibleRect(rect);
									tilteGlobalVisibleBottom = rect.bottom;
									MyLog.d("KOP","tilteLayoutHeight=>"+tilteGlobalVisibleBottom);
								}
								
								ImageView photoClick = (ImageView)v;
								Rect rect = new Rect();
								photoClick.getGlobalVisibleRect(rect);
								int globalVisibleTop = rect.top;
								int globalVisibleBottom = rect.bottom;
								
								// The top gap runs from the title's bottom to the photo's top; the
								// bottom gap runs from the photo's bottom to the screen height.
								// For example, gaps of 100 and 400 give 0.25 and position 2, gaps
								// of 50 and 400 give 1, gaps of 700 and 300 give 3, and a bottom
								// gap of 0 gives 4 without dividing.
								int topValuePixel = globalVisibleTop-tilteGlobalVisibleBottom;
								int bottomValuePixel = screenheight-globalVisibleBottom;
								
								// 根据图片上下可视距离之比决定全屏动画的起始位置
								int position = -1;
								if(bottomValuePixel != 0){
									float valueNontransparent = topValuePixel/(float)bottomValuePixel;
									if(valueNontransparent >= 0.2 && valueNontransparent <= 1.5){
										position = 2;
									}else if(valueNontransparent < 0.2){
										position = 1;
									}else if(valueNontransparent > 1.5){
										position = 3;
									}
								}else{
									position = 4;
								}
								
								// The full-screen view receives both the remote URL and a local
								// path under the microtour folder for the same image.
								String url = DataPreload
										.getRemoteUrl(tour.getMtLink(),ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE,ConstantUtil.FULL_QUATITY_REMOTE);
								String path = DataPreload
										.convertRemoteUrlToSdPath(
												"/sdcard/gongwan/picture/microtour/",
												url,
												1);
								MyLog.d("KOP", "MicroTourListActivity==photo== path="+path);
								
								Intent intent = new Intent(MicroTourListActivity.this,FullScreamActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("TAG", MicroTourListActivity.class.getSimpleName());
								bundle.putString("filePath", path);
								bundle.putString("fileurl", url);
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								startActivity(intent);
								// overridePendingTransition exists only from API level 5, so the
								// zoom entry animation is applied only there.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
									overridePendingTransition(R.anim.zoom_microtour_enter_center, 0);
								}
							}
						}
					});
					bitmap = BitmapManager.getBitmap(url);
					if (bitmap == null) {
						holder.photo.setImageDrawable(mPhotoDefault);

						if (!errorUrlSet.contains(url) && !mIsDownloading) {
							String path = DataPreload
									.convertRemoteUrlToSdPath(
											"/sdcard/gongwan/picture/microtour/cut/",
											url,
											1);
							new DownloadTask(url,
									5, path,
									mHandler, MSG_DOWNLOAD_FINISH, 5, bmpWidth,
									bmpHeight).start();
							mIsDownloading = true;
							mHandler.sendEmptyMessageDelayed(RESERT_DOWNLOADING_TAG, 10 * 1000);
						}
					} else {
						holder.photo.setImageBitmap(bitmap);
					}
				}
			}
			return convertView;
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
	 * The last row is visible when the first visible index plus the visible count equals the
	 * total. For example, 5 plus 8 equals a total of 13. The total includes any footer row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount != 0) {
			if (!mIsQueryDone && !controlNetWorkDialog) {
				boolean isNetOk = DataPreload.NetWorkStatus(MicroTourListActivity.this);
				controlNetWorkDialog=true;
				if (isNetOk && !mIsQuerying) {
					mIsQuerying = true;
					page++;
					new QueryAsyncTask().execute(type);
					// The guard is released as soon as a task starts. If the network check fails,
					// it stays set until onPostExecute or onResume.
					controlNetWorkDialog=false;
				}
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
		try {
			// List positions are shifted down by one before indexing mtList, so position 1 opens
			// row 0.
			if(mtList != null && mtList.size() - 1 >= (position -1) ){
				gotoDetailActivityPosition = position -1;
				new DetailAsyncTask().execute(position-1);
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// The R.id.icon case expects the clicked view's tag to hold an Integer row index. The
		// bt_func case resets paging like pull-to-refresh, but without isRefresh. The
		// imageViewhead case opens a fixed web page in the browser.
		long tempID = 0;
		Intent intent;
		switch (v.getId()) {
		case R.id.icon:
			tempID = mtList.get((Integer) (v.getTag())).getMemId();
			if (MyApp.getTourist() != null) {
				DataPreload.toMemberDetailInformation(tempID, this);
			}else{
				intent = new Intent(this,
						LoginActivity_Two.class);
				intent.putExtra("toPage", "TouristInformationActivityfornewui");
				intent.putExtra("TAG", "MicroTourListActivity");
				intent.putExtra("curLookTouristId", tempID);
				startActivity(intent);
			}
			break;
		case R.id.bt_func:// 功能:刷新
			boolean isNetOk = DataPreload.NetWorkStatus(this);
			if (isNetOk && !mIsQuerying && !isRefresh) {
				mIsQuerying = true;
				mtList = null;
				mAdapter.notifyDataSetChanged();
				page = 1;
				time = "";
				v.setVisibility(View.GONE);
				ivRefreshing.setVisibility(View.VISIBLE);
				mIsQueryDone = false;
				mIsDownloading = false;
				doNetWorkRefresh = true;
				new QueryAsyncTask().execute(type);
			} else {
				Toast.makeText(this, "正在加载", Toast.LENGTH_LONG).show();
			}
			if(pop != null){
				pop.dismiss();
			}
			break;
		case R.id.imageViewhead://链接
			Uri newUri = Uri.parse("http://sc.hiapk.com/Download.aspx?aid=51&sc=1");
			Intent newIntent = new Intent(Intent.ACTION_VIEW,newUri);
			startActivity(newIntent);
			break;
		}	
	}
	
	/**
	 * doNetWorkRefresh is set by reset paths when a network is available and is cleared after the
	 * first accepted result. doNetWorkNextPage becomes true after an accepted result and is
	 * cleared only by a menu switch.
	 */
	private boolean doNetWorkRefresh=false;//刷新网络标记
	private boolean doNetWorkNextPage=false;//加载下一页标记
		
	/**
	 * Wires the three menu rows and highlights the hall row, matching the default type 0.
	 */
	public void initLayout(View view){
		hall = (LinearLayout) view.findViewById(R.id.row1);
		popviewOnClick(HALL, hall);
		hall.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_click));
		friends = (LinearLayout) view.findViewById(R.id.row2);
		popviewOnClick(FRIENDS, friends);
		personal = (LinearLayout) view.findViewById(R.id.row3);
		popviewOnClick(PERSONAL, personal);
	}
	
	/**
	 * A menu row click clears the list, resets paging and both network flags, and starts a query
	 * for the chosen type. A forced network refresh is requested only if a connection exists.
	 */
	public void popviewOnClick(final int index,LinearLayout mLayout){
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// A menu choice during a running query is ignored apart from the toast.
				if (!mIsQuerying) {
					switch (index) {
					case HALL :
						type = 0;
						break;
					case PERSONAL :
						type = 1;
						break;
					case FRIENDS :
						type = 2;
						break;
					}
					doNetWorkRefresh=false;
					doNetWorkNextPage=false;
					boolean isNetOk = DataPreload.NetWorkStatusSimple(MicroTourListActivity.this);
					if(isNetOk){
						doNetWorkRefresh=true;//设置重置网络标志
					}
					mtList = null;
					mAdapter.notifyDataSetChanged();
					page = 1;
					time = "";
					mIsQueryDone = false;
					btFunc.setVisibility(View.GONE);
					ivRefreshing.setVisibility(View.VISIBLE);
					mIsQuerying = true;
					new QueryAsyncTask().execute(type);
				} else {
					Toast.makeText(MicroTourListActivity.this, "正在加载", Toast.LENGTH_LONG).show();
				}
				if(pop != null){
					pop.dismiss();
				}
				
			}
		});
	}
	
	/**
	 * Toggles the menu. If no popup exists, one is built and shown. If one is showing, it is
	 * dismissed and dropped. If one exists but was dismissed by an outside touch, a new one
	 * replaces it. Each popup is anchored one pixel right of the title bar's lower edge.
	 */
	public void popMenu(View menuview) {
		if (pop == null) {
			pop = new PopupWindow(menuview, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			pop.setOutsideTouchable(true);
			pop.showAsDropDown(rltitle, 1, 0);
			pop.update();
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
				pop = null;// 更改标记表示pop窗口已经消失
			} else {
				pop = null;
				pop = new PopupWindow(menuview, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
				pop.setOutsideTouchable(true);
				pop.showAsDropDown(rltitle, 1, 0);
				pop.update();
			}
		}
	}
	
	
	/**
	 * While the menu is showing, a touch-down outside it dismisses the menu and is consumed. Every
	 * other event returns false without reaching the activity's views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final boolean down = ev.getAction() == MotionEvent.ACTION_DOWN;
		if (pop != null && pop.isShowing()) {
			final boolean isOutOfBounds = isOutOfBounds(ev);
			if (down && isOutOfBounds) {
				pop.dismiss();
				return true;
			} 
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The event's x and y are compared with a box the size of the popup's content, widened on
	 * every side by the system window touch slop.
	 */
	private boolean isOutOfBounds(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(this)
				.getScaledWindowTouchSlop();
		final View decorView = pop.getContentView();

		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	/**
	 * Footer row with a 50-pixel minimum height and a grey loading label. It is added under the
	 * list only while more pages may follow.
	 */
	private View createFooterView() {
		LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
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
	 * Opens the detail screen for one row. The background step only looks the row up in mtList,
	 * and an out-of-range index leaves mTour null, so nothing opens.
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
			if (mtList == null) {
				return null;
			}
			try {
				mTour = mtList.get(params[0]);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			processDialog.hide();
			if (mTour != null) {
				Intent intent = new Intent(MicroTourListActivity.this,
						CheckInDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("microTour", mTour);
				intent.putExtras(bundle);
				// Detail is started for a result, so onActivityResult can drop the row when the
				// detail screen returns RESULT_OK.
				startActivityForResult(intent,GOTO_DETAIL_ACTIVITY);
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PERSONAL :
			// On a cancelled login the list falls back to type 0, the hall.
			if (resultCode == RESULT_OK) {
				type = 1;
			} else {
				type = 0;
			}
			// Without a network, the query still starts, but the old rows, page and time are kept
			// and no forced refresh is requested.
			boolean isNetOk = DataPreload.NetWorkStatus(MicroTourListActivity.this);
			if(isNetOk){
				mtList = null;
				mAdapter.notifyDataSetChanged();
				page = 1;
				time = "";
				doNetWorkRefresh = true;
				mIsQuerying = true;
			}
			new QueryAsyncTask().execute(type);
			break;
		case FRIENDS:
			if(resultCode == RESULT_OK){
				type = 2;
			}else{
				type = 0;
			}
			boolean isNetOk2 = DataPreload.NetWorkStatus(MicroTourListActivity.this);
			if(isNetOk2){
				mtList = null;
				mAdapter.notifyDataSetChanged();
				page = 1;
				time = "";
				doNetWorkRefresh = true;
				mIsQuerying = true;
			}
			new QueryAsyncTask().execute(type);
			break;
		case GOTO_DETAIL_ACTIVITY:
			// RESULT_OK from detail removes the opened row, if the stored index is still within
			// the list.
			if(resultCode == RESULT_OK && mtList.size()>gotoDetailActivityPosition){
				mtList.remove(gotoDetailActivityPosition);
				mAdapter.notifyDataSetChanged();
			}
			
			break;
		}
	}

}
