/*
 * Shows a list of topic images. The topic list is loaded on an AsyncTask, from a cached
 * topicsList.dat file or else from the network, and the task's result makes a Handler build the
 * adapter on the UI thread. Each row shows an in-memory bitmap or a placeholder, and rows start at
 * most one DownloadTask at a time. That task reports back through the same Handler, which clears
 * the downloading flag, records any returned path and redraws the list. Tapping an image opens
 * TopicsItemListActivity for that topic, and onDestroy deletes every recorded path as a file.
 */
package com.dalnovio.virtualtour.topic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.Topics;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicsListActivityTwo extends ListActivity {
	private MyAdapter adapter;
	private List<Topics> topicsList;
	/**
	 * Message codes for the handler: GETTOPDATA after the topic list has loaded, DOWN_PIC_FINISHED
	 * when a DownloadTask reports back.
	 */
	private static final int GETTOPDATA = 4;
	private static final int DOWN_PIC_FINISHED = 1000;
	ImageView ivRefreshing;
	/**
	 * True while one image download is in flight; getView starts no other download until the
	 * handler clears it, so images are fetched one after another.
	 */
	private boolean mIsDownloading;				 
	/**
	 * Holds strings sent with download-finished messages; onDestroy deletes each one as a file,
	 * and getView starts no download for a url found here.
	 */
	private Set<String> errorUrlSet;

	/**
	 * Handles messages on the UI thread, so the adapter is set there even though topicsList is
	 * filled on the task's background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETTOPDATA:
				ListView listView = getListView();
				// A null or empty list gets no adapter, but the divider is still removed.
				if(topicsList != null && topicsList.size() > 0) {
					adapter = new MyAdapter(TopicsListActivityTwo.this, topicsList);
					setListAdapter(adapter);
				}
				listView.setDivider(null);
				break;
			case DOWN_PIC_FINISHED:
				mIsDownloading = false;
				if(msg.obj != null && errorUrlSet != null) {
					errorUrlSet.add((String)msg.obj);
				}
				// Redrawing calls getView again, which now finds the cached bitmap or, with the
				// flag cleared, starts the next pending download.
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicslisttwo);
		ivRefreshing = (ImageView)findViewById(R.id.refreshing);
		init();
	}

	@Override
	protected void onDestroy() {
		// Each recorded path is deleted; a failure is printed and the loop goes on with the rest.
		if(errorUrlSet != null && errorUrlSet.size() > 0) {
			for(String sdpath : errorUrlSet) {
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		DataPreload.doOom();
		adapter = null;
		errorUrlSet = null;
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaves topicsList unchanged when no directory can be found or the .dat file does not exist.
	 */
	private void getToplistDataformSDcard() {
		String appDir = MyApp.getAppDir();
		// fall back to the app's files directory when no app dir is set
		if(TextUtils.isEmpty(appDir)){
			appDir = getApplicationContext().getFilesDir().getAbsolutePath();
			if(!TextUtils.isEmpty(appDir)){
				// Stores the fallback so later calls reuse it.
				MyApp.setAppDir(appDir);
			}
		}
		if (!TextUtils.isEmpty(appDir)) {
			String datPath = appDir + File.separator + "topicsList" + ".dat";
			if (FileUtil.isExist(datPath)) {
				DatDeal<List<Topics>> datDeal = new DatDeal<List<Topics>>();
				topicsList = datDeal.getObjectFromCacche(datPath);
			}
		}
	}

	/**
	 * Runs on the task's background thread. The file cache is read only when the "topicsList"
	 * cache flag is set, and the network is used only if that gave nothing. Returns "1" for a
	 * non-empty list and "0" for a null or empty one.
	 */
	private String getTopicsMsgList() {
		// Cleared first so a list from an earlier call cannot pass the emptiness check below.
		topicsList = null;
		String result;
		boolean isCache = DataPreload.getCache("topicsList");
		// 获取sd卡上缓存的topicsList
		if (isCache) {
			getToplistDataformSDcard();
		}
		if (topicsList == null || topicsList.size() == 0) {
			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
			if (isNetOk) {
				topicsList = DataPreload.getTopicsListById();
				if (topicsList != null) {
					// 标记topicsList已缓存
					DataPreload.setCache("topicsList", true);
				}
			}
		}
		if(topicsList != null) {
			int firstpagenumber = topicsList.size();
			if (firstpagenumber > 0) {
				result = "1";
			} else {
				result = "0";
			}
		}
		else{
			result = "0";
		}
		return result;
	}

	private void init() {
		mIsDownloading = false;
		errorUrlSet = new HashSet<String>();
		// Without a network connection no task runs, so neither the cache nor the network is read
		// and the list stays empty.
		boolean isNetOk = DataPreload.NetWorkStatus(this);
		if (isNetOk) {
			QueryTopicsPageTask task = new QueryTopicsPageTask(this);
			task.execute();
		}
	}

	class QueryTopicsPageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs on the caller's thread before execute and shows the spinner. post defers starting
		 * the frame animation until the view is attached.
		 */
		public QueryTopicsPageTask(Context context) {
			ivRefreshing.setVisibility(View.VISIBLE);
			ivRefreshing.post(new Runnable() {
                public void run() {
                    AnimationDrawable frameAnimation = (AnimationDrawable) ivRefreshing.getBackground();
                    frameAnimation.start();
                }
            });
		}

		@Override
		protected String doInBackground(String... params) {
			String result = getTopicsMsgList();
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			ivRefreshing.setVisibility(View.GONE);
			String msg = result;
			// "1" shows the list. "0" only hides the spinner, and the toast appears only for a
			// null or empty result.
			if (!TextUtils.isEmpty(msg) && result.equals("1")) {
				handler.sendEmptyMessage(GETTOPDATA);
			}
			else if (TextUtils.isEmpty(msg)) {
				Toast.makeText(TopicsListActivityTwo.this,
						getText(R.string.str_query_no), Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Topics> topicsListP;

		public MyAdapter(Context context, List<Topics> topicsListP) {
			this.topicsListP = topicsListP;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as zero rows.
			return topicsListP == null ? 0 : topicsListP.size();
		}

		public Object getItem(int position) {
			Topics topics = null;
			// An out-of-range position is caught and returns null.
			try {
				topics = topicsListP.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topics;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_topicslist,
						null);
				holder.head = (ImageView) convertView.findViewById(R.id.icon);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = "";
			// Bounds check: a list of size 3 admits positions 0 to 2.
			if (topicsListP != null && topicsListP.size() - 1 >= position) {
				Topics curTopics = topicsListP.get(position);
				if (curTopics != null) {
					url = curTopics.getTopPicUrl();
				}
			}
			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = BitmapManager.getBitmap(url);
				// The bitmap is not in memory, so the placeholder is shown and a download may
				// start.
				if(bitmap == null){
					holder.head.setImageResource(R.drawable.bar);
					if(!errorUrlSet.contains(url) && !mIsDownloading){
						String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/topic/", url, 1);
						mIsDownloading = true;
						// The target size is 90% of the display width, so 1080 px gives 972; 480
						// is kept when no window manager or display is available. The same value
						// is passed as both width and height.
						int screenWidth = 480;
						WindowManager wm = getWindowManager();
						if(wm != null) {
							Display display = wm.getDefaultDisplay();
							if(display != null) {
								screenWidth= (int)(display.getWidth() * 0.9);
							}
						}
						// The result comes back to the handler as DOWN_PIC_FINISHED.
						new DownloadTask(url, 5,
								path, handler, DOWN_PIC_FINISHED, 2,
								screenWidth, screenWidth).start();
					}
				}
				else{
					holder.head.setImageBitmap(bitmap); 
				}
			}
			else{
				holder.head.setImageResource(R.drawable.bar);
			}
			if (holder.head != null) {
				// A new listener is set each time a row is bound, so a reused view opens the topic
				// at its current position.
				holder.head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (topicsListP != null && topicsListP.size() - 1 >= position) {
							Topics curTopics = topicsListP.get(position);
							if (curTopics != null) {
								Intent intent = new Intent(TopicsListActivityTwo.this,
										TopicsItemListActivity.class);
								// Passes this class's simple name under "TAG", plus the topic's id
								// and title.
								intent.putExtra("TAG",
										TopicsListActivityTwo.class.getSimpleName());
								intent.putExtra("id", curTopics.getId());
								intent.putExtra("title", curTopics.getTitle());
								startActivity(intent);
							}
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches the icon view so findViewById runs only when a new row is inflated.
		 */
		private class ViewHolder {
			public ImageView head;
		}
	}
}
