/*
 * Shows a three-column grid of scenic spots near the device and opens the tour view for the spot
 * whose picture is tapped. On start, init either restores a cached list, page index and
 * coordinates, or starts Locater.locateQiandao, whose listener posts GET_NETWORK_LOCATION or
 * GET_GPS_LOCATION to mHandler once a non-zero fix arrives. Those messages call
 * initScenicListSimple, which runs QueryScenicPageTask: getScenicMsgList fetches a page on a
 * background thread and onPostExecute updates the adapter and the paging state. The flags
 * qiandao_pb_isvisible, qiandao_pb2_isvisible and isRefresh are shared by all three refresh
 * controls, and any one of them being true refuses a new refresh. A tap calls into the native
 * layer and then polls MSG_WAIT_MAP once a second until the map is reported ready or the wait runs
 * out.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.ScenicSimpleRemoteTwo;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.LocateUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.FooterablePullRefreshGridViewTwo;
import com.dalnovio.virtualtour.component.MyGridView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScenicPositionActivity extends BaseActivity {
	private MyAdapter1 adapter;
	private List<ScenicSimpleRemoteTwo> arList = null;

	/**
	 * True while the first location fix is awaited; the GET_* location cases, TIME_OUT, unLocate
	 * and the failure paths clear it.
	 */
	private boolean qiandao_pb_isvisible;
	/**
	 * Stays true after a network fix while GPS is still enabled, so refreshes remain refused until
	 * the GPS fix or TIME_OUT arrives.
	 */
	private boolean qiandao_pb2_isvisible;
	/**
	 * True while the pull-to-refresh indicator is open; every path that calls onRefreshComplete
	 * also resets it.
	 */
	private boolean isRefresh;

	private Locater locater;
	public LocationListener llQiandao;
	/**
	 * Each of these two lets only the first usable fix from its provider be posted in a locate
	 * cycle; init and preRefresh reset both.
	 */
	private boolean isNetworkProviderGet;
	private boolean isGPSProviderGet;
	private LocationManager locationManager;

	/**
	 * Zero means no position yet, and getScenicMsgList then skips the query and returns an empty
	 * result.
	 */
	private double latitude = 0;
	private double longitude = 0;
	
	Button btRefresh;
	
	/**
	 * Set by locateQiandao and read on each network fix to decide whether to go on and register
	 * for GPS.
	 */
	private boolean GPSstate;
	
	/**
	 * Used both as the request size and in the test for a short last page.
	 */
	private final static int PAGE_SIZE = 24;
	private final static int LOCATION_CHANGED = 10;
	private static final int TIME_OUT = 4;
	private final static int GET_NETWORK_LOCATION = 12;
	private final static int GET_GPS_LOCATION = 13;

	private final static int MSG_WAIT_MAP = 17;
	private final static int MSG_HAS_MAP = 18;
	/**
	 * Milliseconds left to wait for the native map; a tap sets it to 8000 and each MSG_WAIT_MAP
	 * retry subtracts 1000.
	 */
	private int mRemain;
	ImageView ivRefreshing;
	/**
	 * One-based index of the next page to request; onPostExecute advances it after each loaded
	 * page.
	 */
	private int page;
	private FooterablePullRefreshGridViewTwo gv;
	private LinearLayout head;
	
	/**
	 * Strings reported through DOWN_PIC_FINISHED; getView skips URLs found here, and onDestroy
	 * passes every entry to FileUtil.deleteFile.
	 */
	private Set<String> errorUrlSet;
	/**
	 * Allows only one picture download at a time; getView sets it and DOWN_PIC_FINISHED clears it.
	 */
	private boolean mIsDownloading;
	private ProgressDialog processDialog;
	//标记停止标志
	private boolean isCancle;
	private final static int DOWN_PIC_FINISHED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenic_position);
		isCancle=false;
		qiandao_pb_isvisible = false;
		qiandao_pb2_isvisible = false;
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getString(R.string.tourvirtual_near));
		gv = (FooterablePullRefreshGridViewTwo) findViewById(R.id.gv);
		
		head = (LinearLayout) findViewById(R.id.head);
		final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		head.addView(gv.getGridView().getView(), p);
		gv.setFastScrollEnabled(true);
		// Converts 5 dp to pixels with rounding, e.g. density 2.0 gives (int) (10 + 0.5) = 10 px
		// for both spacings.
		float scale = getResources().getDisplayMetrics().density;
		int temp = (int) (5 * scale + 0.5f);
		gv.setNumColumns(3);
		gv.setverticalSpacing(temp);
		gv.sethorizontalSpacing(temp);
		gv.setLoadMoreClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (gv.isIsrefresh() || qiandao_pb_isvisible
						|| qiandao_pb2_isvisible || isRefresh) {
					Toast.makeText(ScenicPositionActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
				} else {
					initScenicListSimple();
				}
			}
		});

		gv.getGridView().setonRefreshListener(new MyGridView.OnRefreshListener() {
			public void onRefresh() {
				if (gv.isIsrefresh() || qiandao_pb_isvisible
						|| qiandao_pb2_isvisible || isRefresh) {
					gv.getGridView().onRefreshComplete();
					Toast.makeText(ScenicPositionActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
				} else {
					// Set before preRefresh so every completion or failure path knows to close the
					// pull indicator; the button path below leaves it false.
					isRefresh = true;
					preRefresh();
				}
			}
		});
		
		/**onRefreshListener的功能和这个按钮的功能一样*/
		btRefresh = (Button) findViewById(R.id.buttonRefresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (gv.isIsrefresh() || qiandao_pb_isvisible
						|| qiandao_pb2_isvisible || isRefresh) {
					Toast.makeText(ScenicPositionActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
				} else {
					preRefresh();
				}
			}
		});
		ivRefreshing = (ImageView) findViewById(R.id.refreshing);
		
		// Not cancelable, so the user cannot leave the map wait started by a tap; MSG_WAIT_MAP and
		// MSG_HAS_MAP hide it.
		processDialog = new ProgressDialog(this); // 创建一对话框对象
		processDialog.setMessage(getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);

		// Must run after the views above are found, since init uses gv, btRefresh and
		// ivRefreshing.
		init();
		
	}
	
	@Override
	protected void onDestroy() {
		// Every recorded entry is deleted; each failure is only printed, so one bad path does not
		// stop the rest.
		if (errorUrlSet != null && errorUrlSet.size()>0) {
			for(String sdpath:errorUrlSet){
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// isCancle stops further MSG_WAIT_MAP, MSG_HAS_MAP and location messages from being posted
		// once the activity is going away.
		isCancle=true;
		gv = null;
		adapter = null;
		qiandao_pb_isvisible = false;
		qiandao_pb2_isvisible = false;

		locater = null;
		locationManager = null;

		ll = null;
		llQiandao = null;
		arList = null;
		errorUrlSet = null;
		processDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the pull indicator and removes both location listeners; location starts again
		// only through init or preRefresh.
		gv.getGridView().onRefreshComplete();
		unLocate();
	}

	@Override
	protected void onResume() {
		// Clears a stale pull state left from before the pause.
		isRefresh = false;
		super.onResume();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Clearing mIsDownloading and redrawing lets getView start the next missing picture,
			// so pictures arrive one by one.
			case DOWN_PIC_FINISHED:
				mIsDownloading = false;
				MyLog.d("KOP", "ScenicPositionActivity  handleMessage mIsDownloading = false");
				// A String in msg.obj is recorded in errorUrlSet, so that picture is not asked for
				// again until a refresh.
				if (msg.obj != null && errorUrlSet != null && (msg.obj instanceof String)) {
					errorUrlSet.add((String) msg.obj);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (isRefresh) {
					gv.getGridView().onRefreshComplete();
					isRefresh = false;
				}
				break;
				// Fired 10 seconds after GPS registration when no GPS fix cancelled it; stops
				// updates and restores the refresh controls.
				case TIME_OUT: {
					unLocate();
					qiandao_pb_isvisible = false;
					qiandao_pb2_isvisible = false;
					if (isRefresh) {
						gv.getGridView().onRefreshComplete();
						isRefresh = false;
					}
					btRefresh.setVisibility(View.VISIBLE);
					ivRefreshing.setVisibility(View.GONE);
					if (gv != null) {
						gv.performclick();
					}
					break;
				}
				case LOCATION_CHANGED: {
					btRefresh.setVisibility(View.VISIBLE);
					ivRefreshing.setVisibility(View.GONE);
					break;
				}

				// Loads with the network position at the current page; when GPS is on,
				// qiandao_pb2_isvisible keeps refreshes blocked until GET_GPS_LOCATION or
				// TIME_OUT.
				case GET_NETWORK_LOCATION: {
					initScenicListSimple();
					qiandao_pb_isvisible = false;
					boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (GPS_status) {
						qiandao_pb2_isvisible = true;
					}else{
						qiandao_pb2_isvisible = false;
					}
					if (isRefresh) {
						gv.getGridView().onRefreshComplete();
						isRefresh = false;
					}
					break;
				}
				// The GPS fix ends the wait for it, and the list is loaded again from the first page.
				case GET_GPS_LOCATION: {
					removeMessages(TIME_OUT);
					page = 1;
					initScenicListSimple();
					unLocate();
					qiandao_pb_isvisible = false;
					qiandao_pb2_isvisible = false;
					break;
				}
				// A tap sets the ready flag to false before the native call, so only that call's
				// completion passes this check. From 8000 the message is reposted eight times,
				// reaching 0, and the next check times out, about eight seconds in all.
				case MSG_WAIT_MAP:{
					if(MyApp.getIsDatcreated())
					{
						if (!isCancle) {
							mHandler.obtainMessage(MSG_HAS_MAP,msg.obj).sendToTarget();
						}
						
						//创建了地图，跳入导览界面
					}
					else {
						//还未创建，等待1秒钟
						if(mRemain<=0)
						{
							processDialog.hide();
							Toast.makeText(ScenicPositionActivity.this, "响应超时！", Toast.LENGTH_SHORT).show();
						}
						else {
							mRemain-=1000;
							if (!isCancle) {
								mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_MAP,msg.obj), 1000);
							}
						}
					}
					break;
				}
				// msg.obj is the tapped item; its id selects the native map and goes, with its
				// name and picture URL, to MainActivity, where -1 is passed for both initial
				// coordinates.
				case MSG_HAS_MAP:{
					processDialog.hide();
					ScenicSimpleRemoteTwo msso = (ScenicSimpleRemoteTwo) msg.obj;
					if (msso != null) {
						try {
							String SceneID = String.valueOf(msso.getId());
							jni.DrResetCurrentMap("" + SceneID);
							
							Intent intent = new Intent(ScenicPositionActivity.this,
									MainActivity.class);
							Bundle bData = new Bundle(); // 创建一个Bundle对象
							bData.putString("name", msso.getSceName());
							bData.putString("scePic", msso.getSceBigPicUrl());
							bData.putLong("sceId", msso.getId());
							bData.putInt("initx", -1);
							bData.putInt("inity", -1);
							intent.putExtras(bData);
							ScenicPositionActivity.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(ScenicPositionActivity.this, "该景区暂没有数据", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default:
					break;
			}
			
		};
	};

	/**
	 * getScenicMsgList returns only "1" when a non-empty page was added or "" otherwise, and
	 * onPostExecute works from that string and the shared arList.
	 */
	class QueryScenicPageTask extends AsyncTask<String, Integer, String> {

		public QueryScenicPageTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = getScenicMsgList();
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread after the fetch; the gv check skips view updates when onDestroy
		 * has already cleared it.
		 */
		@Override
		protected void onPostExecute(String result) {
			btRefresh.setVisibility(View.VISIBLE);
			ivRefreshing.setVisibility(View.GONE);
			if (gv != null) {
				if (!TextUtils.isEmpty(result) && result.equals("1")) {
					if (arList != null && arList.size() > 0) {
						// Page 1 gets a fresh adapter; later pages point the existing adapter at
						// the newly merged list that getScenicMsgList built.
						if (page == 1) {
							adapter = new MyAdapter1(
									ScenicPositionActivity.this, arList);
							gv.setAdapter(adapter);
						} else {
							adapter.scenicList = arList;
							adapter.notifyDataSetChanged();
						}
						
						// The list holds a full page for every page loaded so far unless the
						// server ran short, so fewer than page * PAGE_SIZE items means the last page was
						// partial and no more are offered. For example, on page 2 with 40 items,
						// 40 < 48 ends paging. page is advanced in both branches and stored in
						// MyApp so a cached start resumes at the next page.
						if (arList.size() < page * PAGE_SIZE) {
							gv.loadComplete(false);
							gv.loadCompleteAfterClearScrollListener();
							page++;
							MyApp.setScenicPositionRequestPageIndex(page);
						} else {
							gv.loadComplete(true);
							page++;
							MyApp.setScenicPositionRequestPageIndex(page);
						}
					} else {
						gv.loadComplete(false);
						gv.loadCompleteAfterClearScrollListener();
					}
				} else {
					// Since the result is only "" or "1", this branch always shows the no-results
					// message and stops offering more.
					if (TextUtils.isEmpty(result)) {
						gv.loadComplete(false);
						Toast.makeText(
								ScenicPositionActivity.this,
								ScenicPositionActivity.this
										.getText(R.string.str_query_no), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * 初始化数据源
	 */
	private void initScenicListSimple() {
		// With no network nothing starts and gv is not marked busy; the caller's flags stay as
		// they were.
		boolean isNetOk = DataPreload.NetWorkStatus(this);
		if(isNetOk)
		{
			QueryScenicPageTask qspt = new QueryScenicPageTask(ScenicPositionActivity.this);
			qspt.execute("");
			gv.setIsrefresh(true);
		}
		
	}

	/**
	 * Binds the shared list to grid cells; getCount treats a null list as empty.
	 */
	class MyAdapter1 extends BaseAdapter {
		private Context context;
		private List<ScenicSimpleRemoteTwo> scenicList;
		private LayoutInflater mInflater;

		public MyAdapter1(Context ct, List<ScenicSimpleRemoteTwo> scenicList) {
			this.context = ct;
			this.scenicList = scenicList;
			mInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return scenicList != null ? scenicList.size() : 0;
		}

		/**
		 * An out-of-range position is caught and printed, so null is returned and getView then
		 * shows an empty name and the placeholder picture.
		 */
		public Object getItem(int position) {
			ScenicSimpleRemoteTwo ssrt = null;
			try {
				ssrt = scenicList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ssrt;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.image_item_scenicposition, null);
				holder.ivshow = (ImageView) convertView
						.findViewById(R.id.ivshow);
				holder.textview = (TextView) convertView
						.findViewById(R.id.textview1);
				// Semi-transparent black behind the name so it reads over the picture.
				holder.textview.setBackgroundColor(0x88000000);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url ="";
			String sceName="";
			ScenicSimpleRemoteTwo curScenicSimpleRemoteTwo = (ScenicSimpleRemoteTwo) getItem(position);
			if (curScenicSimpleRemoteTwo != null) {
				//直接getSceBigPicUrl()获取图片的路径
				url = curScenicSimpleRemoteTwo.getSceBigPicUrl();
				approveScenicNameExceedLimit:{
					
					sceName=curScenicSimpleRemoteTwo.getSceName();
					if (!TextUtils.isEmpty(sceName)) {
						// Names over 7 characters keep the first 7 plus "..", e.g. a 10-character
						// name shows 7 characters and "..".
						if (sceName.length() > 7) {
							sceName= sceName.substring(0, 7) + "..";
						}
					} else {
						sceName = "";
					}
				}
				

			}
			holder.textview.setText(sceName);
			
			// A cached bitmap is shown at once; otherwise the placeholder is shown and a download
			// may start, after which DOWN_PIC_FINISHED redraws the grid to pick it up.
			if (!TextUtils.isEmpty(url)) {
				// 从缓存中获取图片
				Bitmap bitmap = BitmapManager.getBitmap(url);
				if (bitmap == null) {
					holder.ivshow
							.setImageResource(R.drawable.scene_default_photo_spot);
					// While one download runs, other missing pictures wait for the next redraw
					// instead of starting their own.
					if (!errorUrlSet.contains(url) && !mIsDownloading) {
						String path = DataPreload.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/scenic/",
								url, 1);
						mIsDownloading = true;
						new DownloadTask(url, 5, path, mHandler,
								DOWN_PIC_FINISHED, 2, 175, 175).start();
					}
				} else {
					holder.ivshow.setImageBitmap(bitmap);
				}
			} else {
				holder.ivshow
						.setImageResource(R.drawable.scene_default_photo_spot);
			}

			// A new listener is attached on every bind so a recycled cell opens the item at its
			// current position.
			holder.ivshow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (scenicList != null) {
						ScenicSimpleRemoteTwo curScenicSimpleRemoteTwo =scenicList.get(position);
						long sceId = curScenicSimpleRemoteTwo.getId();
						if (TextUtils.isEmpty("" + sceId)) {
							Toast.makeText(ScenicPositionActivity.this, "暂无数据！",
									Toast.LENGTH_SHORT).show();
						} else {
							processDialog.show();
							// Cleared before the native call so MSG_WAIT_MAP waits for this
							// scene's data.
							MyApp.setIsDatcreated(false);
							try {
								jni.DrAPIMgrGetSceneConfigInfo(sceId);
							} catch (UnsatisfiedLinkError e) {
								e.printStackTrace();
								processDialog.hide();
								Intent intent = new Intent(
										ScenicPositionActivity.this,
										IndexActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ScenicPositionActivity.this
										.startActivity(intent);
								ScenicPositionActivity.this.finish();
								return;
							}
							// Gives the MSG_WAIT_MAP loop an eight-second budget.
							mRemain = 8000;
							if (!isCancle) {
								mHandler.obtainMessage(MSG_WAIT_MAP, curScenicSimpleRemoteTwo).sendToTarget();
							}
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			public ImageView ivshow;
			public TextView textview;
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. Page 1 replaces arList; later pages append, e.g. 24
	 * cached plus 16 new gives 40. Each non-empty page is saved under "myScenicPosition" and the
	 * cache flag is set, which init reads on the next start.
	 */
	private String getScenicMsgList() {
		String result = "";
		if (latitude != 0 && longitude != 0) {
			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);

			List<ScenicSimpleRemoteTwo> tmparList = null;
			if (isNetOk) {
				tmparList= DataPreload.getScenicsQXY(PAGE_SIZE,latitude,longitude,page);
			}

			if (tmparList != null) {
				int firstpagenumber = tmparList.size();
				if (firstpagenumber > 0) {
					if (page == 1) {
						arList = tmparList;
						DataPreload.setNormalObjectToApp(arList, "myScenicPosition");
						DataPreload.setCache("myScenicPosition", true);
					} else {
						// A later page with no earlier list has nothing to append to, so the page
						// is dropped and "" is returned.
						if (arList == null) {
							return result;
						}
						// Building a new list leaves the one the adapter shows untouched while
						// this thread runs; onPostExecute hands the new list over on the UI
						// thread.
						List<ScenicSimpleRemoteTwo> merged = new ArrayList<ScenicSimpleRemoteTwo>(arList);
						merged.addAll(tmparList);
						arList = merged;
						DataPreload.setNormalObjectToApp(arList, "myScenicPosition");
						DataPreload.setCache("myScenicPosition", true);
					}
					result = "1";
				} 
			}
		}
		return result;
	}
	
	private LocationListener ll;

	/**
	 * 释放资源
	 */
	private void unLocate() {
		// Removes both location listeners and clears both waiting flags so the refresh controls
		// accept input again.
		if (locater != null) {
			locater.resetLocated();
		}

		if (ll != null && locationManager != null) {
			locationManager.removeUpdates(ll);
		}
		if (llQiandao != null && locationManager != null) {
			locationManager.removeUpdates(llQiandao);
		}
		qiandao_pb_isvisible = false;
		qiandao_pb2_isvisible = false;
	}

	private void doCancle() {
		unLocate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops location updates before the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doCancle();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the per-cycle flags and page, creates the Locater and gets the location service
	 * before either cached or live loading begins.
	 */
	private void init() {
		errorUrlSet = new HashSet<String>();
		isNetworkProviderGet = false;
		isGPSProviderGet = false;
		mIsDownloading = false;
		page = 1;
		locater = new Locater();
		locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));

		// 填充缓存进行显示
		boolean loadCacheSuccess=false;
		// The cached page is the next one to request, so (page - 1) * PAGE_SIZE items were loaded;
		// e.g. page 3 expects 48, and 40 cached items mean no more to offer.
		boolean isCache = DataPreload.getCache("myScenicPosition");
		if (isCache) {
			latitude = MyApp.getLatitude().doubleValue();
			longitude = MyApp.getLongitude().doubleValue();

			page = MyApp.getScenicPositionRequestPageIndex();

			String appDir = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			String datPath = appDir + File.separator
					+ "myScenicPosition" + ".dat";
			if (!TextUtils.isEmpty(datPath) && FileUtil.isExist(datPath)) {
				DatDeal<ArrayList<ScenicSimpleRemoteTwo>> datDeal = new DatDeal<ArrayList<ScenicSimpleRemoteTwo>>();
				arList = datDeal.getObjectFromCacche(datPath);
				loadCacheSuccess=true;
				adapter = new MyAdapter1(ScenicPositionActivity.this, arList);
				gv.setAdapter(adapter);
				if (arList.size() < (page - 1) * PAGE_SIZE) {
					gv.loadComplete(false);
					gv.loadCompleteAfterClearScrollListener();
				} else {
					gv.loadComplete(true);
				}
			}
		}

		// Location is started only when nothing was restored from the cache; a cached list stays
		// shown until the user refreshes.
		boolean isNetOk;
		if(loadCacheSuccess)
		{
			isNetOk = DataPreload.NetWorkStatusSimple(this);
		}
		else {
			isNetOk = DataPreload.NetWorkStatus(this);
		}
		//isNetOk 网络是否可用    loadCacheSuccess 缓存文件是否存在
		if (isNetOk && !loadCacheSuccess) {
			qiandao_pb_isvisible = true;
			btRefresh.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			// Posted so the animation starts after the view is attached, since it may not run when
			// started during onCreate.
			ivRefreshing.post(new Runnable() {

						@Override
						public void run() {
							AnimationDrawable myAnimationDrawable = (AnimationDrawable) ivRefreshing
									.getBackground();
							myAnimationDrawable.start();
						}
					});
			if (locater != null) {
				locater.locateQiandao();
			}
		}
	}

	/**
	 * Clears failed picture entries, resets per-cycle flags and page 1, then relocates; the new
	 * list arrives through the GET_* location messages. Without network only the pull indicator is
	 * closed.
	 */
	private void preRefresh() {
		
		if (errorUrlSet != null) {
			errorUrlSet.clear();
		}

		isNetworkProviderGet = false;
		isGPSProviderGet = false;
		mIsDownloading = false;
		page = 1;
		boolean isNetOk = DataPreload.NetWorkStatus(this);
		if (isNetOk) {
			btRefresh.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			
			((AnimationDrawable) ivRefreshing.getBackground()).start();
			
			qiandao_pb_isvisible = true;

			if (locater != null) {
				locater.locateQiandao();
			}
			else {
				if (isRefresh) {
					gv.getGridView().onRefreshComplete();
					isRefresh = false;
				}
			}
		}
		else {
			if (isRefresh) {
				gv.getGridView().onRefreshComplete();
				isRefresh = false;
			}
		}
	}

	/**
	 * Holds the chosen provider and the last best fix, and registers the shared listener with the
	 * location service.
	 */
	private final class Locater {
		/**
		 * A distance of 0 with the 3000 ms time interval asks for updates on any movement at most
		 * every three seconds.
		 */
		private final int updateDistanceInterval = 0; // 当改变距离超过规定间隔时才会更新数据
		private int updateTimeInterval = 3000; // 当改变时间超过规定间隔时才会更新数据

		private Location mLastBesLocation = null;
		private String provider = LocationManager.NETWORK_PROVIDER;


		/**
		 * 定位
		 */
		private void locateQiandao() {

			resetLocated();

			mLastBesLocation = null;
			provider = LocationManager.NETWORK_PROVIDER;

			// The network provider is preferred. GPS is registered directly only when the network
			// provider is off, and then a 10-second TIME_OUT is armed. With neither provider, the
			// refresh controls are restored and a pull-refresh ends at once.
			if (locationManager != null) {
				boolean NET_status = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (NET_status) {
					locating(getDalnovioLocationListener());
				}
				boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (GPS_status) {
					if (!NET_status) {
						provider = LocationManager.GPS_PROVIDER;
						mHandler.sendEmptyMessageDelayed(TIME_OUT, 10000);
						locating(getDalnovioLocationListener());
					}
					// Recorded whether or not network was on, so a later network fix can go on to
					// register for GPS.
					GPSstate = true;
				}else{
					GPSstate = false;
					if (!NET_status)
					{
						Toast.makeText(ScenicPositionActivity.this, "请打开GPS以确定您的位置", Toast.LENGTH_SHORT).show();
						btRefresh.setVisibility(View.VISIBLE);
						ivRefreshing.setVisibility(View.GONE);
						qiandao_pb_isvisible = false;
						qiandao_pb2_isvisible = false;
						if (isRefresh) {
							gv.getGridView().onRefreshComplete();
							isRefresh = false;
						}
					}
				}
			}else{
				Toast.makeText(ScenicPositionActivity.this, "请打开GPS以确定您的位置", Toast.LENGTH_SHORT).show();
				btRefresh.setVisibility(View.VISIBLE);
				ivRefreshing.setVisibility(View.GONE);
				qiandao_pb_isvisible = false;
				qiandao_pb2_isvisible = false;
				if (isRefresh) {
					gv.getGridView().onRefreshComplete();
					isRefresh = false;
				}
			}
		}
		
		private void resetLocated() {
		}

		/**
		 * Creates one listener lazily and reuses it for both providers, so unLocate can remove it
		 * through llQiandao.
		 */
		private LocationListener getDalnovioLocationListener() {

			if (llQiandao == null) {
				llQiandao = new LocationListener() {
					@Override
					public void onStatusChanged(String statusProvider, int status,
							Bundle extras) {
						Toast.makeText(ScenicPositionActivity.this, "GPS status", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onProviderEnabled(String provider) {
						Toast.makeText(ScenicPositionActivity.this,ScenicPositionActivity.this.getText(R.string.gpsOpenedPrompt), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onProviderDisabled(String provider) {
						Toast.makeText(ScenicPositionActivity.this,ScenicPositionActivity.this.getText(R.string.openGPSPrompt), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onLocationChanged(Location location) {

						mLastBesLocation = null;
						
						mLastBesLocation = LocateUtil.isBetterLocation(location, mLastBesLocation) ? location
								: mLastBesLocation;
						// Only the first non-zero network fix of a cycle is stored in the fields
						// and MyApp and posted.
						if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
							if(mLastBesLocation != null && !isNetworkProviderGet){
								latitude = mLastBesLocation.getLatitude();
								longitude = mLastBesLocation.getLongitude();

								MyApp.setLongitude(new BigDecimal(longitude));
								MyApp.setLatitude(new BigDecimal(latitude));

								if (latitude != 0 && longitude != 0) {
									isNetworkProviderGet = true;
									if (!isCancle) {
										mHandler.sendEmptyMessage(GET_NETWORK_LOCATION);
									}
								}
							}if(GPSstate){
								// Runs on each network fix while GPS is on, each time arming
								// another 10-second TIME_OUT and registering for GPS.
								provider = LocationManager.GPS_PROVIDER;
								mHandler.sendEmptyMessageDelayed(TIME_OUT, 10000);
								locating(getDalnovioLocationListener());
							}else{
								if(mLastBesLocation==null)
								{
									btRefresh.setVisibility(View.VISIBLE);
									ivRefreshing.setVisibility(View.GONE);
									unLocate();
									qiandao_pb_isvisible = false;
									qiandao_pb2_isvisible = false;
								}
							}
							
						}else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
							// The first non-zero GPS fix is stored and posted; GET_GPS_LOCATION
							// cancels TIME_OUT and reloads from page 1.
							if(mLastBesLocation!=null && !isGPSProviderGet){
								latitude = mLastBesLocation.getLatitude();
								longitude = mLastBesLocation.getLongitude();

								MyApp.setLongitude(new BigDecimal(longitude));
								MyApp.setLatitude(new BigDecimal(latitude));

								if (latitude != 0 && longitude != 0) {
									isGPSProviderGet = true;
									if (!isCancle) {
										mHandler.sendEmptyMessage(GET_GPS_LOCATION);
									}
								}
							}else{
								//gps定位也无效的情况下
								if(mLastBesLocation==null)
								{
									btRefresh.setVisibility(View.VISIBLE);
									ivRefreshing.setVisibility(View.GONE);
									unLocate();
									qiandao_pb_isvisible = false;
									qiandao_pb2_isvisible = false;
								}
								
							}
							
						}
					}
					
				};
			}
			return llQiandao;
		}
		/**
		 * 定位开始
		 * 
		 * @param listener
		 */
		private void locating(LocationListener listener) {
			// Registers with the current provider field, so callers set provider first; any
			// exception, such as a SecurityException without location permission, is printed and
			// the request is skipped.
			try {
				locationManager.requestLocationUpdates(provider,
						updateTimeInterval, updateDistanceInterval,
						listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
