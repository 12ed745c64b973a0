/*
 * Shows a user's visited scenic spots as a paged three-column grid and opens a spot's map when its
 * image is tapped. Pages of PAGE_SIZE items are fetched by QueryScenicPageTask on a worker thread
 * through getScenicMsgList, which appends them to arList. onPostExecute then binds or updates
 * MyAdapter1. The adapter fetches missing picture URLs and images, one image download at a time,
 * and each finished download re-renders the grid through mHandler. A tap asks the native layer for
 * the spot's scene data, and mHandler polls once a second until MyApp reports it ready or eight
 * seconds pass, then starts MainActivity.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.ScenicPicUrl;
import com.dalnovio.datastruct.remote.ScenicSimpleRemoteThreee;
import com.dalnovio.datastruct.result.ScenicPicUrlResult;
import com.dalnovio.datastruct.result.ScenicSimpleRemoteThreeeListResult;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.FooterablePullRefreshGridViewTwo;
import com.dalnovio.virtualtour.component.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文件描述：足迹景点列表界面
 */
public class FootPrintActivity extends Activity {
	
	/**
	 * Number of spots requested per page; onPostExecute also compares the list size with page *
	 * PAGE_SIZE to decide whether another page may exist.
	 */
	private static final int PAGE_SIZE = 24;
	
	/**
	 * Message code handed to each DownloadTask, so mHandler receives it when a download ends.
	 */
	private static final int DOWN_PIC_FINISHED = 2 ;
	/**
	 * Self-rescheduling poll message that waits for the scene data flag in MyApp.
	 */
	private static final int MSG_WAIT_MAP = 17;
	private static final int MSG_HAS_MAP = 18;
	/**
	 * Milliseconds still allowed for the MSG_WAIT_MAP poll; set to 8000 on each tap.
	 */
	private int mRemain;
	ProgressDialog processDialog = null;
	/**
	 * True while one image download is running; getView starts no other download until
	 * DOWN_PIC_FINISHED clears it.
	 */
	private boolean mIsDownloading;	
	private FooterablePullRefreshGridViewTwo gv;
	private MyAdapter1 adapter;
	private LinearLayout head;
	/**
	 * 1-based number of the next page to request; reset to 1 by init and preRefresh.
	 */
	private int page;
	/**
	 * Accumulated spots; page 1 replaces it, and later pages replace it with a longer merged copy.
	 */
	private List<ScenicSimpleRemoteThreee> arList;
	/**
	 * Values reported by failed or finished downloads; getView skips any url in it, and onDestroy
	 * passes each entry to FileUtil.deleteFile.
	 */
	private Set<String> errorUrlSet;
	/**
	 * True while a pull-down or page refresh is pending; every completion path closes the pull
	 * header and clears it.
	 */
	private boolean isRefresh;
	/**
	 * 刷新布局
	 */
	Button btRefresh;
	ImageView ivRefreshing;
	private long uid;   //用户id
	/**
	 * Created on the activity's constructing thread, so every message below is handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_PIC_FINISHED:
					// Clears the single-download lock and redraws, which lets getView start the
					// next missing image.
					mIsDownloading = false;
					if (msg.obj != null && errorUrlSet != null){
						errorUrlSet.add((String)msg.obj);
					}
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case MSG_WAIT_MAP:
					// Trace with mRemain 8000: checks at 0 s through 7 s each subtract 1000; at 8
					// s it is 0 and the timeout toast shows, unless the flag turned true first.
					if (MyApp.getIsDatcreated()) {
						mHandler.obtainMessage(MSG_HAS_MAP, msg.obj).sendToTarget();
					} else if(mRemain <= 0){
						processDialog.hide();
						Toast.makeText(FootPrintActivity.this, "响应超时！", Toast.LENGTH_SHORT).show();
					} else {
						mRemain -= 1000;
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_MAP, msg.obj), 1000);
					}
					break;
				case MSG_HAS_MAP:
					processDialog.hide();
					Scenic scenic = (Scenic) msg.obj;
					if (null != scenic) {
						String id = String.valueOf(scenic.getId());
						// Tells the native layer which scene id is now current before MainActivity
						// opens it.
						jni.DrResetCurrentMap(new StringBuilder(id).toString());
						Intent intent = new Intent(FootPrintActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", scenic.getSceName());
						bundle.putLong("sceId", scenic.getId());
						bundle.putString("scePic", scenic.getScePic());
						// Passes -1 for both initial coordinates to MainActivity.
						bundle.putInt("initx", -1);
						bundle.putInt("inity", -1);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(FootPrintActivity.this, "该景区暂没有数据", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenic_position);
		gv = (FooterablePullRefreshGridViewTwo) findViewById(R.id.gv);
		head = (LinearLayout) findViewById(R.id.head);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 17);
		head.addView(gv.getGridView().getView(), p);
		gv.setFastScrollEnabled(true);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels with rounding; with density 1.5 this gives (int)(7.5 + 0.5) = 8.
		int temp = (int) (5 * scale + 0.5f);
		gv.setNumColumns(3);
		gv.setverticalSpacing(temp);
		gv.sethorizontalSpacing(temp);
		gv.setLoadMoreClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next page only when neither the grid nor a pull refresh is busy.
				if (!gv.isIsrefresh() && !isRefresh) {
					// 说明没有在刷新中
					initScenicListSimple();
				} else {
					Toast.makeText(FootPrintActivity.this, "正在刷新！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btRefresh = (Button) findViewById(R.id.buttonRefresh);
		if (btRefresh != null) {
			btRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!gv.isIsrefresh() && !isRefresh) {
						preRefresh();
					} else {
						Toast.makeText(FootPrintActivity.this, "正在刷新！",
								Toast.LENGTH_SHORT).show();
					}

				}

			});
		}
		gv.getGridView().setonRefreshListener(new MyGridView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 手动下拉刷新

				if (!gv.isIsrefresh() && !isRefresh) {
					// Set before preRefresh so that the no-network branch or onPostExecute closes
					// the pull header afterwards.
					isRefresh = true;
					preRefresh();

				} else {
					// Closes the pull header at once, since no task will finish this pull.
					gv.getGridView().onRefreshComplete();
					Toast.makeText(FootPrintActivity.this, "正在刷新！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		TextView tvtitle = (TextView) findViewById(R.id.titleTextView);
		if (tvtitle != null) {
			tvtitle.setText(getString(R.string.foot_print));
		}
		processDialog = new ProgressDialog(this);
		processDialog.setMessage(getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		processDialog.setCancelable(false);
		ivRefreshing = (ImageView) findViewById(R.id.refreshing);
		// init reads the user id and starts loading page 1.
		init();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog window does not outlive the activity.
		processDialog.dismiss();
		if (errorUrlSet != null && errorUrlSet.size() > 0){
			for (String sdpath : errorUrlSet){
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Nulls the fields used by the handler and the adapter; the handler checks adapter and
		// errorUrlSet for null before using them.
		adapter = null;
		arList = null;
		errorUrlSet = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Collapses a pull header left open when the activity leaves the screen.
		gv.getGridView().onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a stale refresh flag so the guards accept new refreshes after returning.
		isRefresh = false;
	}

	/**
	 * 先判断网络，显示刷新动画，再异步加载景点列表
	 */
	private void initScenicListSimple() {
		boolean isNetOk = DataPreload.NetWorkStatus(FootPrintActivity.this);
		if (isNetOk) {
			// 处于网络连接状态，就设置刷新状态
			btRefresh.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			// Starting the animation is posted to the view so it runs after the view is attached.
			ivRefreshing.post(new Runnable(){

				@Override
				public void run() {
					((AnimationDrawable) ivRefreshing.getBackground()).start();
				}
			});
			QueryScenicPageTask task = new QueryScenicPageTask(
					FootPrintActivity.this);
			task.execute();
			// Marks the grid busy; the load-more, button and pull handlers all check
			// gv.isIsrefresh().
			gv.setIsrefresh(true);
		} else if (isRefresh) {
			gv.getGridView().onRefreshComplete();
			isRefresh = false;
		}
	}
	/**
	 * 异步加载景点列表的内部类
	 */
	class QueryScenicPageTask extends AsyncTask<String, Integer, String> {
		/**
		 * The context argument is not stored; the task uses the enclosing activity's fields.
		 */
		public QueryScenicPageTask(Context context) {

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the AsyncTask worker thread; the "1", "" or error text result goes to
			// onPostExecute.
			String str = getScenicMsgList();
			return str;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			btRefresh.setVisibility(View.VISIBLE);
			ivRefreshing.setVisibility(View.GONE);
			String msg = result;
			if (gv != null) {
				// Only "1" means new items were added; page 1 binds a new adapter, and later pages
				// push the merged list into the existing one.
				if (!TextUtils.isEmpty(msg) && result.equals("1")) {
					if (null != arList && arList.size() > 0)
					{
						// Page 1 replaced arList, so a new adapter is bound. Later pages built
						// a longer list, which the existing adapter is given here.
						if (page == 1) {
							adapter = new MyAdapter1(FootPrintActivity.this,
									arList);
							gv.setAdapter(adapter);
						} else {
							adapter.mDatap = arList;
							adapter.notifyDataSetChanged();
						}
						// With page 2, 40 items < 48 means the last page was short, so loading
						// stops; exactly 48 keeps loading enabled and advances page to 3.
						if (arList.size() < page * PAGE_SIZE) {
							// 说明无法加载更多了
							gv.loadComplete(false);
							gv.loadCompleteAfterClearScrollListener();

						} else {
							gv.loadComplete(true);
							page++;
						}

					} else {
						gv.loadComplete(false);
						gv.loadCompleteAfterClearScrollListener();
					}

				} else {
					// An empty result only ends this load; an error text also removes the grid's
					// load-more scroll listener.
					if (TextUtils.isEmpty(msg)) {
						gv.loadComplete(false);
					} else {
						gv.loadComplete(false);
						gv.loadCompleteAfterClearScrollListener();
					}

				}
			}
			// Ends the pull-down header if this load came from a pull refresh.
			if (isRefresh) {
				gv.getGridView().onRefreshComplete();
				isRefresh = false;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	/**
	 * 从网络取回当前页的足迹景点，并加入列表
	 * @return "1"表示有新数据，空串表示没有新数据，否则为错误提示
	 */
	private String getScenicMsgList(){
		// Stays "" when the storage state is empty, when the page came back empty, or when a later
		// page has no list to join.
		String result = "";
		ScenicSimpleRemoteThreeeListResult tempScenicSimpleRemoteThreeeListResult;
		List<ScenicSimpleRemoteThreee> tmparList = null;
		// 先判断sdcard是否存在并具有可读写权限
		String sDStateString = android.os.Environment.getExternalStorageState();
		// An empty storage state skips both network and error handling and returns "".
		if (!TextUtils.isEmpty(sDStateString)) {
			if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {

				// 说明有权限，再检查网络状态
				boolean isNetOk = DataPreload
						.NetWorkStatusSimple(FootPrintActivity.this);
				if (isNetOk) {
					// Requests page `page` of PAGE_SIZE items for uid; a null result or list falls
					// through to the error branch below.
					tempScenicSimpleRemoteThreeeListResult = DataPreload
							.getFootPrint(uid, PAGE_SIZE, page);
					
					if (tempScenicSimpleRemoteThreeeListResult != null) {
						tmparList = tempScenicSimpleRemoteThreeeListResult
								.getScenicSimpleRemoteThreeeList();
						
					}

				}
				if (tmparList != null)// 说明至少联网有数据返回了
				{
					int firstpagenumber = tmparList.size();
					// An empty page leaves the result "", so onPostExecute stops loading without
					// removing the scroll listener.
					if (firstpagenumber > 0) {
						if (page == 1) {
							// The first page replaces the list. Later pages build a longer copy,
							// which onPostExecute hands to the current adapter.
							arList = tmparList;
						} else {
							// A later page with no earlier list is dropped and reported as "".
							if (arList == null) {
								return "";
							}
							List<ScenicSimpleRemoteThreee> merged = new ArrayList<ScenicSimpleRemoteThreee>(arList);
							merged.addAll(tmparList);
							arList = merged;
						}
						result = "1";
					} 
				} else {
					// 用户对sd有权限但是无网络,或者获取到的地址服务器没有数据
					result = getString(R.string.str_err_nosd);
				}
			} else {
				// Sdcard不存在或者没有权限，
				result = getString(R.string.str_err_nosd);
			}
		}
		return result;
	}

	/***重新刷新前要先清空一下数据结构**/
	private void preRefresh() {
		// Clears the same list object the adapter holds, so the grid empties before the reload.
		if (arList != null && arList.size() > 0) {
			arList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (errorUrlSet != null){
			errorUrlSet.clear();
		}
		// Resets the download lock so images for the reloaded list can start downloading.
		mIsDownloading = false;
		page = 1;
		boolean isNetOk = DataPreload.NetWorkStatus(FootPrintActivity.this);
		if (isNetOk) {
			// 处于网络连接状态，就设置刷新状态
			btRefresh.setVisibility(View.GONE);
			ivRefreshing.setVisibility(View.VISIBLE);
			((AnimationDrawable) ivRefreshing.getBackground()).start();

			// initScenicListSimple checks the network again and starts the page 1 task.
			initScenicListSimple();
		} else if (isRefresh) {
			gv.getGridView().onRefreshComplete();
			isRefresh = false;
		}
	}
	
	private void init() {
		mIsDownloading = false;
		page = 1;
		errorUrlSet = new HashSet<String>();
		
		// Stays -1 only when getExtras() fails; a Bundle without the "uid" key yields 0 from
		// getLong.
		uid = -1;
		try {
			uid = getIntent().getExtras().getLong("uid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initScenicListSimple();
	}

	/**
	 * 足迹景点列表的适配器类
	 */
	class MyAdapter1 extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		/**
		 * Replaced with the merged list by onPostExecute for pages after the first.
		 */
		private List<ScenicSimpleRemoteThreee> mDatap;
		private Context context;

		public MyAdapter1(Context ct, List<ScenicSimpleRemoteThreee> mDatap) {
			context = ct;
			this.mDatap = mDatap;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mDatap != null ? mDatap.size() : 0;
		}

		public Object getItem(int position) {
			ScenicSimpleRemoteThreee result = null;
			// Out-of-range positions or a null list give null, and callers check for it.
			try {
				result = mDatap.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			// Inflates a row only when no recycled view is given, and keeps its child views in a
			// ViewHolder tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.image_item_scenicposition, null);
				holder.ivshow = (ImageView) convertView.findViewById(R.id.ivshow);
				holder.textview = (TextView) convertView
						.findViewById(R.id.textview1);
				holder.textview.setBackgroundColor(0x88000000);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = "";
			String sceName = "";
			ScenicSimpleRemoteThreee curScenicSimpleRemoteThreee = (ScenicSimpleRemoteThreee) getItem(position);
			if (curScenicSimpleRemoteThreee != null) {
				url = curScenicSimpleRemoteThreee.getSceBigPicUrl();

				sceName = curScenicSimpleRemoteThreee.getSceName();
				if (!TextUtils.isEmpty(sceName)) {
					// A name such as "ABCDEFGHI" (9 chars) is shown as "ABCDEFG..".
					if (sceName.length() > 7) {
						sceName = sceName.substring(0, 7) + "..";
					}
				} else {
					sceName = "";
				}
			}
			if (sceName != null) {
				holder.textview.setText(sceName);
			}
			// 没有图片地址时，异步获取景点图片地址
			if(TextUtils.isEmpty(url) && curScenicSimpleRemoteThreee != null) {
				long sceId = curScenicSimpleRemoteThreee.getId();
				if (sceId > 0) {
					new AsyncTask<Long, Integer, ScenicPicUrl>() {

						@Override
						protected ScenicPicUrl doInBackground(Long... params) {
							ScenicPicUrl url = null;
							if (params != null && params.length == 1) {
								long sceId = params[0];
								ScenicPicUrlResult scenicPicUrlResult = DataPreload
										.getScenicPicResult(sceId);
								if (scenicPicUrlResult != null
										&& scenicPicUrlResult.getErrorCode() == ConstantUtil.RESULT_GOOD) {
									url = scenicPicUrlResult.getScenicPicUrl();
								}
							}
							return url;
						}

						@Override
						protected void onPostExecute(ScenicPicUrl result) {
							// Accepts the answer only with a positive id and a non-empty URL, then
							// passes it to DataPreload.updatePicUrl and writes it onto the item
							// now at this position.
							if (result != null){
								long sceId = result.getId();
								String url = result.getImgUrl();
								if (sceId > 0 && !TextUtils.isEmpty(url)) {
									DataPreload.updatePicUrl(sceId, url, getApplicationContext());
									ScenicSimpleRemoteThreee curItem = (ScenicSimpleRemoteThreee) getItem(position);
									if (curItem != null){
										curItem.setSceBigPicUrl(url);
										if(adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								}
							}
						}
						
					}.execute(sceId);
				}
			}
			if(!TextUtils.isEmpty(url)){				
				// URLs not starting with "http" are cut to begin at "/photo": "a/b/photo/x.jpg"
				// becomes "/photo/x.jpg"; one already starting with "/photo" is kept as is.
				if (url.indexOf("http") != 0){
					// 相对地址只保留从/photo开始的部分
					int index = url.indexOf("/photo");
					if (index > 0){
						url = url.substring(index);
					}
				}
				// Uses the bitmap from BitmapManager if one exists; otherwise the default picture
				// shows and a download may begin.
				Bitmap bitmap = BitmapManager.getBitmap(url);
				if (null == bitmap) {
					holder.ivshow.setImageResource(R.drawable.scene_default_photo_spot);
					// Starts a download only for a url not in errorUrlSet and only when none is
					// running; its end arrives as DOWN_PIC_FINISHED.
					if (!errorUrlSet.contains(url) && !mIsDownloading){
						String path = DataPreload.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/scenic/", url, 1);
						mIsDownloading = true;
						DownloadTask downloadTask = new DownloadTask(
								url, 5, path, mHandler, DOWN_PIC_FINISHED, 2,
								175, 175);
						downloadTask.start();
					}
				} else {
					holder.ivshow.setImageBitmap(bitmap);
				}
			} else {
				holder.ivshow.setImageResource(R.drawable.scene_default_photo_spot);
			}
			holder.ivshow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (mDatap != null) {
						ScenicSimpleRemoteThreee tempScenicSimpleRemoteThreee = (ScenicSimpleRemoteThreee) getItem(position);
						if (tempScenicSimpleRemoteThreee != null) {
							long sceId;
							String scePic, sceName;
							sceId = Long.valueOf(tempScenicSimpleRemoteThreee.getId());
							sceName = tempScenicSimpleRemoteThreee.getSceName();
							scePic = tempScenicSimpleRemoteThreee.getSceBigPicUrl();
							if (!TextUtils.isEmpty(String.valueOf(sceId))) {
								processDialog.show();
								MyApp.setIsDatcreated(false);
								// Clears the ready flag first, so the poll waits for MyApp to
								// report this scene's data as created; a missing native library
								// returns the user to IndexActivity instead.
								try {
									jni.DrAPIMgrGetSceneConfigInfo(sceId);
								} catch (UnsatisfiedLinkError e) {
									processDialog.hide();
									Intent intent = new Intent(FootPrintActivity.this, IndexActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
									startActivity(intent);
									finish();
									return;
								}
								// Gives the MSG_WAIT_MAP poll an 8000 ms budget, used up in 1000
								// ms steps.
								mRemain = 8000;
								Scenic scenic = new Scenic();
								scenic.setId(sceId);
								if (!TextUtils.isEmpty(sceName)){
									scenic.setSceName(sceName);
								} else {
									scenic.setSceName("景区");
								}
								if (!TextUtils.isEmpty(scePic)){
									scenic.setScePic(scePic);
								} else {
									scenic.setScePic("");
								}
								// Starts polling at once; MSG_HAS_MAP later hides the dialog and
								// opens MainActivity with this Scenic.
								mHandler.obtainMessage(MSG_WAIT_MAP, scenic).sendToTarget();
							} else {
								Toast.makeText(FootPrintActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(FootPrintActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FootPrintActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					}

				}
			});
			return convertView;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public ImageView ivshow;
			public TextView textview;
		}
	}

}
