/*
 * Shows a list of topic images and opens a topic's item list when an image is tapped. Rows come
 * from a list of maps, either passed in the intent extras under "mData" or built in onResume from
 * Topics objects. Those objects are read from a "topicsList.dat" file when a cache flag allows,
 * and otherwise fetched on a background thread. The main-thread handler turns fetched topics into
 * rows with GETTOPDATA and refreshes them with MSGGOOD when an image download ends. onPause drops
 * the data and adapter, so the next onResume reloads.
 */
package com.dalnovio.virtualtour.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnovio.datastruct.remote.Topics;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsListActivity extends ListActivity {
	public static final String TAG = TopicsListActivity.class.getSimpleName();
    public MyAdapter adapter;
    private ListView listView;
    static Resources res = null;
    /**
     * Row data read by the adapter, keyed by "topPic", "id", "title", "sort", "topContent",
     * "isTop" and, only when the URL is non-empty, "headUrl"; null means no rows.
     */
    private List<Map<String, Object>> mData = null;
    private List<Topics> topicsList;
    private Topics curTopics;
    public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    public int pendingIndex = 0;
    private static final int SERVER_NO_STARTED = 1;
    private static final int DIALOG_PROCESS = 0; // 进度对话框
    private static final int DIALOG_PROCESS_TOURISTQUERY = 2; // 进度对话框 :游客信息查询
    final int PLAIN_ITEM = 50 + 131 + 102;
    private static final int MSGGOOD = 1000;
    private static final int DIALOG_PROCESS_UPDATE = 3; // 进度对话框 :更新Terminals信息
    private Bundle bundel;
    private Activity mActivity;
    /**
     * Lets getView start at most one image download at a time; cleared when MSGGOOD arrives.
     */
    private boolean isDownloading = false;
	private static final int GETTOPDATA = 4;
	 Drawable mHeadDefault = null;
	 private Handler handler;
	 /**
	  * SD-card path of the download in progress, or null; onPause deletes this file if it is still
	  * set.
	  */
	 private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    { 
    	super.onCreate(savedInstanceState);	
    	  bundel = getIntent().getExtras();  
          // With no extras, bundel is null and the NullPointerException is caught here, leaving
          // mData null so onResume loads the topics itself.
          try {
    			 mData = (List<Map<String, Object>>) bundel.get("mData");
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	
    	// Runs on the main thread, so the loader thread in onResume and the download task reach
    	// the list only through the messages sent here.
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GETTOPDATA:
					// topicsList can be null when the fetch failed, and then the adapter is
					// rebuilt over whatever mData already holds.
					if (topicsList != null) {

						int firstpagenumber = topicsList.size();
						if (firstpagenumber > 0) {
							for (int i = 0; i < firstpagenumber; i++) {
								curTopics = topicsList.get(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("topPic", curTopics.getTopPic());
								map.put("id", curTopics.getId());
								map.put("title", curTopics.getTitle());
								map.put("sort", curTopics.getSort());
								map.put("topContent", curTopics.getTopContent());
								map.put("isTop", curTopics.isTop());
								String topicsPhotoUrl = curTopics.getTopPicUrl();
								if (!TextUtils.isEmpty(topicsPhotoUrl)) {
									map.put("headUrl", topicsPhotoUrl);
								}
								// mData is nulled in onPause, so a message that arrives after
								// pausing adds nothing and builds no adapter.
								if (mData != null) {
									mData.add(map);
								}
							}
						}

					} 
					if (mData != null) {
						res = getResources();
						listView = getListView();
						adapter=new MyAdapter(TopicsListActivity.this);
						setListAdapter(adapter);
						listView.setDivider(null);
					}

					break;
				// A topic image finished downloading: clear the single-download lock and redraw
				// the rows, so getView finds the file on the SD card and can start the next
				// missing image.
				case MSGGOOD:
					if (!TextUtils.isEmpty(fileName)) {
						MyLog.i("dalnovio_0315:topicslistactivity_remote_finished:"+ fileName);
					}
					fileName = null;
					isDownloading = false;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					break;
				default:
					break;
				}
			}
		};
		setContentView(R.layout.topicslist);
		mActivity=this;
		// Only when rows came in through the intent; the adapter made here also makes onResume
		// skip loading.
		if (mData != null) {
			res = getResources();
			listView = getListView();
			adapter = new MyAdapter(this);
			setListAdapter(adapter);
			listView.setDivider(null);
		}
 
    }
    
	public final class ViewHolder {
		public ImageView head;
	}
    
    public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list reports zero rows, so the view stays empty until GETTOPDATA builds the
			// adapter.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views, keeping the ImageView lookup in the tag to avoid a
			// findViewById on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_topicslist,
						null);

				holder.head = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyLog.i("position1:   " + position);
			
			
			try {
				String topicsPhotoUrl = (String) mData.get(position).get(
						"headUrl");
				// Each remote image is kept under "/sdcard/gongwan/picture/topic/"; the path
				// derived here is both where the bitmap is read from and where a download is
				// saved.
				String sdPath = DataPreload
						.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/topic/",
								topicsPhotoUrl, 0);
				int screenWidth = MyApp.getScreenWidth();
				int screenHeight = MyApp.getScreenHeight();

				// Screen size is cached in MyApp; if it is not yet known, it is read from the
				// default display once and stored for later rows.
				if (screenWidth <= 0 || screenHeight <= 0) {
					Display display = getWindowManager().getDefaultDisplay();
					if (display != null) {
						screenWidth = display.getWidth();
						screenHeight = display.getHeight();
						MyApp.setScreenWidth(screenWidth);
						MyApp.setScreenHeight(screenHeight);
					}
				}
				Bitmap bitmap = null;
				if (screenWidth > 0 && screenHeight > 0) {
					boolean isShowlog = true;
					bitmap = PhotoUtil.getBitMapFromSdcardWLimit(sdPath,
							screenWidth, isShowlog);

				}

				// Order of fallbacks: the cached bitmap if it decoded; otherwise, if the row has a
				// URL, show the default image and start a download when the network is up and none
				// is running; otherwise just the default image.
				if (bitmap != null) {
					holder.head.setImageBitmap(bitmap);
				} else if (!TextUtils.isEmpty(topicsPhotoUrl)) {
					if (mHeadDefault != null) {
						holder.head.setImageDrawable(mHeadDefault);
					}
					String remoteUrl = MyApp.getDns_photo_URI_PREFIX_POBING()
							+ topicsPhotoUrl;

					MyLog.i("topicsPhotoUrl:  " + remoteUrl);
					boolean isNetOk = DataPreload
							.NetWorkStatusSimple(mActivity);
					// While one download runs, other rows missing images get none; they are tried
					// again when MSGGOOD triggers a redraw.
					if (isNetOk && !isDownloading) {
						new DownloadTask(remoteUrl, 5, sdPath, handler, MSGGOOD, 0)
								.start();
						MyLog.i("dalnovio_0315:topicslistactivity_remote:"
								+ sdPath);
						isDownloading = true;
						fileName = sdPath;
					}
				} else if (mHeadDefault != null) {
					holder.head.setImageDrawable(mHeadDefault);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The listener is set again on every bind, so a recycled view always opens the topic
			// for its current position.
			if (holder.head != null) {
				holder.head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mActivity, TopicsItemListActivity.class);
						// The "id" value is cast to Long; an empty or missing title is sent as ""
						// so the next screen always gets a string.
						Long curTopicsItemId = (Long) mData.get(position)
								.get("id");
						String title = (String) mData.get(position).get("title");
						if (TextUtils.isEmpty(title)) {
							title = "";
						}
						i.putExtra("TAG", TAG);
						i.putExtra("id", curTopicsItemId);
						i.putExtra("title", title);
						TopicsListActivity.this.startActivity(i);
					}
				});
			}

			return convertView;
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Neither key reaches super.onKeyDown, so this activity's default handling of back and
		// menu does not run; returning false reports the key as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_MENU))   // 如果按（返回键：KEYCODE_BACK）（菜单键：KEYCODE_MENU）
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
    
   
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			dialog = builder.create();
			// The dialog is shown here as well as returned to the framework.
			dialog.show();

			break;
		case DIALOG_PROCESS:
			final ProgressDialog pdialog = new ProgressDialog(
					TopicsListActivity.this);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE,
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							pdialog.cancel();
						}
					});
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			pdialog.show();
			dialog = pdialog;
			break;
		// Unlike the other progress dialogs, its cancel button finishes the activity instead of
		// only closing the dialog.
		case DIALOG_PROCESS_TOURISTQUERY: // 游客信息查询对话框：
			final ProgressDialog pdialogTouristQuery = new ProgressDialog(
					TopicsListActivity.this);
			pdialogTouristQuery.setMessage("查询中，请稍后..");
			pdialogTouristQuery.setTitle("查询");
			pdialogTouristQuery.setIndeterminate(false);
			pdialogTouristQuery.setCancelable(true);
			pdialogTouristQuery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialogTouristQuery.setButton(
					android.content.DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							TopicsListActivity.this.finish();
						}
					});
			pdialogTouristQuery
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {

						}
					});
			pdialogTouristQuery.show();
			dialog = pdialogTouristQuery;
			break;

		case DIALOG_PROCESS_UPDATE:
			final ProgressDialog pdialog_update = new ProgressDialog(mActivity);
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_update.setButton(
					android.content.DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							pdialog_update.cancel();
						}
					});
			pdialog_update
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {

						}
					});
			pdialog_update.show();
			dialog = pdialog_update;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Releases the rows, adapter and drawable on every pause; because adapter and mData end up
		// null, onResume always rebuilds the list.
		mHeadDefault = null;
		bundel = null;
		setListAdapter(null);
		mData = null;
		DataPreload.doOom();
		res=null;
		listView=null;
		adapter=null;
		// A download still marked pending may have left a partly written file, so it is deleted
		// before leaving.
		if (!TextUtils.isEmpty(fileName)) {
			try {
				FileUtil.deleteFile(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloaded here because onPause releases it.
		mHeadDefault = getResources().getDrawable(
				R.drawable.bar);
		// Both are null on the first resume after onCreate when no rows came in through the
		// intent, and on any resume after onPause.
		if (adapter == null && mData == null) {
			mData = new ArrayList<Map<String, Object>>();
			// The cache flag decides whether the saved file may be used; when it returns false,
			// the code goes to the network whenever it is reachable.
			boolean isCache=DataPreload.getCache("topicsList");
			if (isCache) {
				getToplistDataformSDcard();
			}else {
				MyLog.i("0516:topicsList is not time to get from cache");
			}
			
			// Fetch from the network only when the file gave no topics; with no network, read the
			// file even if the cache flag said not to.
			if (topicsList == null || topicsList.size() == 0) {
				if (DataPreload.NetWorkStatusSimple(this)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// topicsList is written on this background thread and read by the
							// handler only after GETTOPDATA is posted just below.
							topicsList = DataPreload.getTopicsListById();
							if(topicsList != null) {
								// The cache flag is set only after a non-null result, so a failed
								// fetch leaves the next resume trying the network again.
								DataPreload.setCache("topicsList", true);
								MyLog.i("dalnovio_o516:topicsItem set cache");
							} else {
								MyLog.i("dalnovio_o516:topicsItemis null,not to set cache");
							}
							handler.sendEmptyMessage(GETTOPDATA);
						}
					}).start();
				} else {
					getToplistDataformSDcard();
					handler.sendEmptyMessage(GETTOPDATA);
				}
			}else {
			    handler.sendEmptyMessage(GETTOPDATA);
			}
		}
		super.onResume();
	}
    

	/**
	 * Sets topicsList from "topicsList.dat" in the app directory; if the file is absent or
	 * unreadable, topicsList keeps its earlier value.
	 */
	private void getToplistDataformSDcard(){
		String appDir = MyApp.getAppDir();
		DatDeal<List<Topics>> datDeal = null;
		if (!TextUtils.isEmpty(appDir)) {
			String datPath = appDir + File.separator + "topicsList" + ".dat";
			if(FileUtil.isExist(datPath)){
				try {
					datDeal = new DatDeal<List<Topics>>();
					 topicsList = datDeal
							.getObjectFromCacche(datPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}else {
			// If MyApp has no app directory yet, the internal files directory is used and saved to
			// MyApp for later calls.
			appDir = (getApplicationContext().getFilesDir())
					.getAbsolutePath();
			if (!TextUtils.isEmpty(appDir)) {
				String datPath = appDir + File.separator + "topicsList" + ".dat";
				if(FileUtil.isExist(datPath)){
					try 
					{
						datDeal = new DatDeal<List<Topics>>();
						topicsList = datDeal
								.getObjectFromCacche(datPath);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				MyApp.setAppDir(appDir);
			}
		}
	}
}
