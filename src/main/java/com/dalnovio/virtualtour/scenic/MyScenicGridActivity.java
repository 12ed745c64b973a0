/*
 * Shows the user's scenic spots as a three-column grid, read from local storage through
 * DataPreload 24 rows at a time, with pull-to-refresh, a refresh button and a load-more footer.
 * QueryScenicPageTask runs getScenicMsgList off the main thread and then swaps the grown arList
 * into MyAdapter1. While binding rows, the adapter fetches missing picture URLs and starts
 * thumbnail downloads one at a time; mHandler then receives each finish and redraws the grid.
 * Tapping a picture asks the native layer for the scene's configuration, and mHandler polls until
 * MyApp reports the data ready before opening MainActivity.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalnovio.datastruct.result.ScenicPicUrlResult;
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
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyScenicGridActivity extends Activity {
	
	private FooterablePullRefreshGridViewTwo gv;
	/**
	 * A page counts as full when arList holds at least PAGE_SIZE * page rows, which decides
	 * whether the footer offers more.
	 */
	private static final int PAGE_SIZE = 24;
	private List<Map<String, Object>> arList;
	/**
	 * Allows one thumbnail download at a time; getView sets it and the DOWN_PIC_FINISHED message
	 * clears it.
	 */
	private boolean mIsDownloading;
	private static final int DOWN_PIC_FINISHED = 2;
	/**
	 * Strings that finished downloads report in msg.obj; getView never starts a download for them
	 * again, and onDestroy passes each to FileUtil.deleteFile.
	 */
	private Set<String> errorUrlSet;
	private static final int MSG_WAIT_MAP = 17;
	private static final int MSG_HAS_MAP = 18;
	/**
	 * Milliseconds left to wait for the map data; a tap sets it to 8000 and each poll takes 1000
	 * off.
	 */
	private int mRemain;
	/**
	 * One-based number of the next page to load; getScenicMsgList passes page - 1 to DataPreload,
	 * so page 1 asks for index 0.
	 */
	private int page;
	ProgressDialog processDialog = null;
	/**
	 * True while a pull-to-refresh gesture is running, so onPostExecute knows to close the pull
	 * header.
	 */
	private boolean isRefresh;
	
	private LinearLayout head;
	
	/**
	 * Created as a field, so it is bound to the main thread's looper and all of its branches run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PIC_FINISHED:
				// Clearing the flag and then redrawing chains the downloads: the next getView
				// shows the cached bitmap or starts the next missing one.
				mIsDownloading = false;
				
				// A non-null obj marks a failed URL, which is kept so the redraw below does not
				// retry it endlessly.
				if (null != msg.obj && null != errorUrlSet) {
					String url = (String) msg.obj;
					errorUrlSet.add(url);
				}
				
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				
				break;
			case MSG_WAIT_MAP:
			{
				// poll once a second until the map data is ready or the wait runs out
				if (MyApp.getIsDatcreated())
				{
					mHandler.obtainMessage(MSG_HAS_MAP, msg.obj).sendToTarget();
				}
				else
				{
					if (mRemain > 0)
					{
						// With mRemain at 8000 the check repeats after 7000, 6000 … 0 remain, and
						// the toast shows on the check after mRemain has reached 0, about eight
						// seconds after the tap.
						mRemain -= 1000;
						
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_MAP, msg.obj), 1000);
					}
					else
					{
						// The dialog is only hidden here, so it can be shown again on the next
						// tap; onDestroy dismisses it.
						processDialog.hide();
						Toast.makeText(MyScenicGridActivity.this,
								"响应超时！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
				break;
			case MSG_HAS_MAP:
			{
				processDialog.hide();
				
				Scenic scenic = (Scenic) msg.obj;
			    
				if (null != scenic)
				{
			        long sceId = scenic.getId();
			        String tmpstr = String.valueOf(sceId);
			        
					// Resets the native current map to this scene's id, given as a decimal string,
					// before MainActivity opens.
					jni.DrResetCurrentMap(new StringBuilder(tmpstr).toString());
						
			        Intent intent = new Intent(MyScenicGridActivity.this, MainActivity.class);
			        
			        Bundle bBundle = new Bundle();
			        bBundle.putString("name", scenic.getSceName());
			        
			        bBundle.putLong("sceId", scenic.getId());
			        bBundle.putString("scePic", scenic.getScePic());
			        bBundle.putInt("initx", -1);
			        bBundle.putInt("inity", -1);
			        
			        intent.putExtras(bBundle);
					
					MyScenicGridActivity.this.startActivity(intent);
					
				}
				else
				{
					Toast.makeText(MyScenicGridActivity.this,
							"该景区暂没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.scenic_position);
		
		gv = (FooterablePullRefreshGridViewTwo) findViewById(R.id.gv);
		
		head = (LinearLayout) findViewById(R.id.head);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17f);

		// The pull-refresh grid's inner view is placed into the head layout instead of being part
		// of the inflated XML.
		head.addView(gv.getGridView().getView(), p);
		
		gv.setFastScrollEnabled(true);

		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels with rounding; at density 2.0 this is 10.5, truncated to 10.
		int temp = (int) (5 * scale + 0.5f);

		gv.setNumColumns(3);
		gv.setverticalSpacing(temp);
		gv.sethorizontalSpacing(temp);

		gv.setLoadMoreClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the three entry points checks both the grid's flag and isRefresh, so
				// only one page query runs at a time.
				if(gv.isIsrefresh()||isRefresh)
				{
					Toast.makeText(MyScenicGridActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
					return;
				}
				gv.setIsrefresh(true);
				initScenicListSimple();

			}

		});
		
		
		Button buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
		if (null != buttonRefresh) {
			buttonRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (gv.isIsrefresh() || isRefresh) {
						Toast.makeText(MyScenicGridActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
						return;
					}
					gv.setIsrefresh(true);
					// The button path does not set isRefresh, so onPostExecute does not close a
					// pull header it never opened.
					preRefresh();
				}
				
			});
		}
		gv.getGridView().setonRefreshListener(new MyGridView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				if(gv.isIsrefresh()||isRefresh)
				{
					// The pull header is closed even when the request is refused, otherwise it
					// would stay on screen.
					gv.getGridView().onRefreshComplete();
					Toast.makeText(MyScenicGridActivity.this, "正在刷新！", Toast.LENGTH_SHORT).show();
					return;
				}
				gv.setIsrefresh(true);
				isRefresh = true;
				preRefresh();
			}
		});
		TextView tvtitle=(TextView)findViewById (R.id.titleTextView);
		if(tvtitle!=null){
			tvtitle.setText("我的景区");
		}
		processDialog = new ProgressDialog(this);
        processDialog.setMessage(getString(R.string.process_msg));
        processDialog.setIndeterminate(true);
        processDialog.setCancelable(false);
        
		init();

	}

	@Override
	protected void onDestroy() {
		processDialog.dismiss();
		if (null != errorUrlSet && errorUrlSet.size() > 0) {
			for (String sdpath : errorUrlSet) {
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}			
		}

		// The handler checks adapter and errorUrlSet for null, so download messages that arrive
		// after this point do nothing.
		adapter = null;
		arList = null;
		errorUrlSet = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open pull header when the activity leaves the screen; onResume then clears
		// isRefresh.
		gv.getGridView().onRefreshComplete();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRefresh = false;
	}
	
	private void initScenicListSimple() {
		// A new task is built on each call, since an AsyncTask instance can be executed only once.
		QueryScenicPageTask task = new QueryScenicPageTask(this);
		task.execute();
	}
	
	
		/**
		 * Loads the next page of scenic spots in the background and updates the grid.
		 */
		class QueryScenicPageTask extends AsyncTask<String, Integer, String> {

			@SuppressWarnings("unused")
			public QueryScenicPageTask(Context context) {
			}

			@Override
			protected String doInBackground(String... params) {

				String str = getScenicMsgList();
				return str;
			}

			@Override
			protected void onCancelled() {

				super.onCancelled();
			}

			@Override
			protected void onPostExecute(String result) {
				if (gv != null) {
					// "1" means rows were added; an empty result means no more data; any other
					// text, the storage error message, leaves the footer unchanged.
					if (!TextUtils.isEmpty(result) && result.equals("1")) {
						if (arList != null && arList.size() > 0) {
							if (page == 1) {
								// On page 1 a new adapter is built because arList may be a new
								// list object. On later pages arList is a new copy holding the
								// appended rows, so the adapter is pointed at it and notified.
								adapter = new MyAdapter1(MyScenicGridActivity.this, arList);
								gv.setAdapter(adapter);
							} else {
								adapter.mDatap = arList;
								adapter.notifyDataSetChanged();
							}
							// Example: on page 2 with 40 rows, 40 < 48, so loading ends; with 48
							// rows the footer stays and page becomes 3.
							if (arList.size() < PAGE_SIZE * page) {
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
					} else if (TextUtils.isEmpty(result)) {
						gv.loadComplete(false);
						gv.loadCompleteAfterClearScrollListener();
					}
					
				}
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
		 * Runs on the background thread and reads page and writes arList. It returns "1" when a
		 * non-empty page was added, an empty string when the page had no rows or arList was
		 * missing, and the no-storage string when storage is not mounted or DataPreload returns
		 * null.
		 */
		private String getScenicMsgList() {
			String result = "";
			String sDStateString = Environment.getExternalStorageState();
			if(!TextUtils.isEmpty(sDStateString))
			{
				if(sDStateString.equals(android.os.Environment.MEDIA_MOUNTED))
				{
					List<Map<String, Object>> tmparList = DataPreload
							.queryAllTwoPage(getApplicationContext(), PAGE_SIZE,
									page - 1);
					if (tmparList != null) {
						int firstpagenumber = tmparList.size();
						if (firstpagenumber > 0) {
							if (page == 1) {
								
								// The first page replaces arList outright, dropping any rows still
								// held from before a refresh.
								arList = tmparList;
							} else {
			
								if (arList == null) {
									return "";
								}
			
								// A new list is built instead of appending in place, because the
								// adapter is still reading the old list on the UI thread;
								// onPostExecute switches to the new list.
								List<Map<String, Object>> merged = new ArrayList<Map<String, Object>>(arList);
								merged.addAll(tmparList);
								arList = merged;
							}
			
							result = "1";
						}
					} else {
						result = getString(R.string.str_err_nosd);
					}
				}
				else
				{
					result = getString(R.string.str_err_nosd);
				}
			}
			return result;
		}

	private void preRefresh() {
		// Clearing in place empties the adapter's own list, so the grid goes blank at once while
		// page 1 loads again.
		if (null != arList && arList.size() > 0) {
			arList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		if (null != errorUrlSet) {
			errorUrlSet.clear();
		}
		mIsDownloading = false;
		page = 1;
		initScenicListSimple();
		
	}

	/**
	 * Sets up the initial state and loads page 1; called once from onCreate.
	 */
	private void init() {
		mIsDownloading = false;
		page = 1;
		errorUrlSet = new HashSet<String>();
		initScenicListSimple();
	}

	private MyAdapter1 adapter;

	/**
	 * Binds each row map to a cell showing the truncated name and the picture. It reads the keys
	 * "id", "sceName" and "sceUrl" and writes "sceUrl" back when a URL is fetched.
	 */
	class MyAdapter1 extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mDatap;
		
		public MyAdapter1(Context ct, List<Map<String, Object>> mDatap) {
			context = ct;
			this.mDatap = mDatap;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid draws no cells.
			return null != mDatap ? mDatap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position is caught and yields null, which getView treats as a row
			// with no name and no URL.
			Map<String, Object> result = null;
			try {
				result = mDatap.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Cells are recycled: a new view and holder are inflated only when the grid offers
			// none, and the holder is stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.image_item_scenicposition, null);

				holder.ivshow = (ImageView) convertView.findViewById(R.id.ivshow);

				holder.textview = (TextView) convertView
						.findViewById(R.id.textview1);
				// ARGB colour: translucent black behind the name text.
				holder.textview.setBackgroundColor(0x88000000);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = "";
			String sceName = "";
			Map<String, Object> curMap = (Map<String, Object>) getItem(position);
			if (null != curMap) {
				url = (String) curMap.get("sceUrl");
				sceName = (String) curMap.get("sceName");
				
				if (!TextUtils.isEmpty(sceName)) {
					// Names longer than seven characters are cut, e.g. "ABCDEFGHIJ" becomes
					// "ABCDEFG..".
					if (sceName.length() > 7) {
						sceName = sceName.substring(0, 7) + "..";
					}
				} else {
					sceName = "";
				}
			}
			
			if (null != sceName) {
				holder.textview.setText(sceName);
			}

			// no picture url stored yet: fetch it and save it for this scenic spot
			if (TextUtils.isEmpty(url)) {
				if (null != curMap) {
					// The "id" entry is cast straight to Long, so each row map has to contain it.
					long sceId = (Long) curMap.get("id");
					if (sceId > 0) {
						// A lookup starts on every bind of a row that has no URL, so the same row
						// can trigger it again until a URL is stored.
						new AsyncTask<Long, Integer, ScenicPicUrl>() {
							@Override
							protected ScenicPicUrl doInBackground(Long... params) {
								ScenicPicUrl url = null;
								if (params != null && params.length == 1) {
									long sceId = params[0];
									ScenicPicUrlResult scenicPicUrlResult = DataPreload
											.getScenicPicResult(sceId);
									if (scenicPicUrlResult != null) {
										int errorCode = scenicPicUrlResult
												.getErrorCode();
										// Only RESULT_GOOD is treated as success. Any other code
										// leaves the row without a URL, so the lookup can run
										// again on the next getView.
										if (errorCode == ConstantUtil.RESULT_GOOD) {
											ScenicPicUrl scenicPicUrl = scenicPicUrlResult
													.getScenicPicUrl();
											if (scenicPicUrl != null) {
												url = scenicPicUrl;
											}
										}
									}
								}

								return url;
							}

							@Override
							protected void onPostExecute(ScenicPicUrl result) {
								// The URL is saved through DataPreload and in the row map, so the
								// redraw takes the picture branch below.
								if (result != null) {
									long sceId = result.getId();
									String url = result.getImgUrl();
									if (sceId > 0) {
										if (!TextUtils.isEmpty(url)) {
											DataPreload.updatePicUrl(sceId, url,
													getApplicationContext());
											Map<String, Object> curMap = (Map<String, Object>) getItem(position);
											if (null != curMap) {
												curMap.put("sceUrl", url);
												if (null != adapter) {
													adapter.notifyDataSetChanged();
												}
											}
										}
									}
								}
							}

						}.execute(sceId);
					}
				}
			}

			if (!TextUtils.isEmpty(url)) {
				// Relative paths are cut to start at "/photo" when that text appears after the
				// first character, e.g. "abc/photo/x.jpg" becomes "/photo/x.jpg".
				if (url.indexOf("http") != 0) {
					int index = url.indexOf("/photo");
					if (index > 0) {
						url = url.substring(index);
					}
				}

				// Looks up the bitmap by this URL; a miss shows the default picture and may start
				// a download.
				Bitmap bitmap = BitmapManager.getBitmap(url);

				if (bitmap == null) {
					holder.ivshow
							.setImageResource(R.drawable.scene_default_photo_spot);
						
					// only one download at a time
					if (!errorUrlSet.contains(url) && !mIsDownloading) {
						// The local file path is derived from the URL; DownloadTask reports
						// completion to mHandler with DOWN_PIC_FINISHED.
						String imageName = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/scenic/", url, 1);

						mIsDownloading = true;
						new DownloadTask(url, 5, imageName, mHandler, DOWN_PIC_FINISHED, 2, 175, 175).start();
					} 
				} else {
					holder.ivshow.setImageBitmap(bitmap);
				}
			} else {
				holder.ivshow
						.setImageResource(R.drawable.scene_default_photo_spot);
			}
			
			
			// The listener is replaced on every bind, so it always uses the position this view
			// currently shows.
			holder.ivshow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDatap!=null && position < mDatap.size())
					{
						long sceId = (Long) mDatap.get(position).get("id");
						String sceName = (String) mDatap.get(position).get("sceName");
						String scePic = (String) mDatap.get(position).get("sceUrl");
						
						if (!TextUtils.isEmpty(new StringBuilder(String.valueOf(sceId)).toString())){
							processDialog.show();
							// The ready flag is cleared before the native request, so the polling
							// waits for this scene's data and not an earlier one.
							MyApp.setIsDatcreated(false);
					        try {
					        	jni.DrAPIMgrGetSceneConfigInfo(sceId);
					        }
					        catch (UnsatisfiedLinkError e)
					        {
					        	processDialog.hide();
					            Intent mIntent = new Intent(MyScenicGridActivity.this, IndexActivity.class);
					            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            MyScenicGridActivity.this.startActivity(mIntent);
					            MyScenicGridActivity.this.finish();
					            return;
					        }
					        mRemain = 8000;

					        Scenic curScenic = new Scenic();

					        curScenic.setId(sceId);
					        
					        if (!TextUtils.isEmpty(sceName)) {
					        	curScenic.setSceName(sceName);
					        } else {
					        	curScenic.setSceName("景区");
					        }
					        
					        if (!TextUtils.isEmpty(scePic)) {
					        	curScenic.setScePic(scePic);
					        } else {
					        	curScenic.setScePic("");
					        }
					        

					        // The first check runs at once; later checks are delayed by one second
					        // each.
					        mHandler.obtainMessage(MSG_WAIT_MAP, curScenic).sendToTarget();
						} else {
							Toast.makeText(MyScenicGridActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
						}
						
						
					}
				}
			});
			
			return convertView;
		}

		/**
		 * Caches the two child views of a recycled cell so findViewById runs only when a cell is
		 * inflated.
		 */
		private class ViewHolder {
			public ImageView ivshow;

			public TextView textview;
		}

	}

}
