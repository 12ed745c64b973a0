/*
 * Shows a full-screen gallery of attraction pictures whose local small and big image paths and
 * remote URLs arrive in the launching intent. onCreate reads the extras and, if external storage
 * is mounted, getImage builds the ImageMessage list on a background thread and posts
 * refreshAdapter to install an ImageAdapter and restore the starting position. Selection changes
 * are debounced: only after the selection stays put for TIME_OUT_DISPLAY ms does addImage load the
 * picture and its neighbours in a thread pool. When the big file is absent, a multi-part
 * downloadTask fetches it, guarded by the candownload flag that mHandler reopens on
 * DOWNLOAD_FINISHED. Files that exist but fail to decode are collected and deleted in onDestroy.
 */
package com.dalnovio.virtualtour.attraction;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.Viewopt;
import com.dalnovio.virtualtour.LauncherItem;
import com.dalnovio.virtualtour.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttractionGalActivity extends Activity implements
		OnItemSelectedListener, ViewFactory, OnItemClickListener {

	/**
	 * True while no download runs; claimDownload flips it to false under the activity lock and
	 * mHandler sets it back on DOWNLOAD_FINISHED, so at most one downloadTask is started at a
	 * time.
	 */
	private volatile boolean candownload;
	private Gallery gallery;
	/**
	 * Last bitmap picked by getView; distoryBitmap recycles it before another decode and in
	 * onDestroy.
	 */
	private Bitmap bitmap;

	private ImageAdapter adapter;
	private List<String[]> pathList;
	private String filePath;
	/**
	 * One entry per element of curPicNameAL, rebuilt off the UI thread by getAllImageMessage and
	 * replaced by ImageManager.clearImage in addImage.
	 */
	private List<ImageMessage> imageList;

	private final static int SCAN = 0;
	/**
	 * Starting selection from the "postion" extra.
	 */
	private int postion = 0;

	/**
	 * Each element holds the small-image path at [0] and the big-image path at [1]; [1] is also
	 * the file a download writes to.
	 */
	private ArrayList<String[]> curPicNameAL;
	/**
	 * Element [1] at an index is the URL downloaded into curPicNameAL's [1] path at the same
	 * index.
	 */
	private ArrayList<String[]> remotePicUrl;
	/**
	 * Static, refreshed in onCreate and onConfigurationChanged; every gallery item is sized to
	 * these values.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	private int mOrientation;

	/* 启动项列表,长按时据此启动对应的应用 */
	List<LauncherItem> lvalue;

	private final static int DOWNLOAD_FINISHED = 222;
	private static final int TIME_OUT_DISPLAY = 500;
	/**
	 * Synchronized because pool threads in MyThread and the UI thread in getView both add to it;
	 * onDestroy deletes each path.
	 */
	private Set<String> sdpathofimagetodelete;

	/**
	 * Position whose pictures were last loaded; toShowIndex holds the latest selection, and a load
	 * runs only when the two differ.
	 */
	int showingIndex = -1;
	private int toShowIndex = 0;

	/* 监听长按到某个应用图标时,会启用某个程序 */
	public OnItemLongClickListener lonClick = new OnItemLongClickListener() {
		// Starts the component stored in lvalue at the same position, so lvalue must hold an entry
		// for every gallery position.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(lvalue.get(position).component);
			startActivity(intent);
			return true;
		}

	};

	/**
	 * Posted through mHandler after getAllImageMessage, so it runs on the UI thread; it installs a
	 * fresh adapter and closes the scanning dialog.
	 */
	private Runnable refreshAdapter = new Runnable() {

		public void run() {
			adapter = new ImageAdapter(AttractionGalActivity.this);
			if (gallery == null || adapter == null) {
				return;
			}

			gallery.setAdapter(adapter);

			try {
				removeDialog(SCAN);
				// A negative position falls back to 0; any other value is passed to the gallery as
				// is.
				if (postion >= 0) {
					gallery.setSelection(postion);
				} else {
					gallery.setSelection(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Debounces selection: if the user moves from 2 to 5 within 500 ms, the thread started for 2
	 * wakes, sees toShowIndex is 5, and sends nothing, so only the thread for 5 triggers a load.
	 */
	private OnItemSelectedListener itemSelected_listener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			toShowIndex = position;
			// Built inside the UI-thread callback, so handleMessage runs on the UI thread and
			// addImage may touch the adapter; it reads toShowIndex rather than position.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (showingIndex != toShowIndex) {
						showingIndex = toShowIndex;
						if (imageList != null
								&& toShowIndex < imageList.size()) {
							addImage(toShowIndex);
						}

					}
				}
			};
			// 选中项在一段时间内未变化时才加载图片
			Thread checkChange = new Thread() {
				@Override
				public void run() {
					// The index is captured before sleeping and compared afterwards to detect a
					// newer selection.
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			checkChange.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * The activity's own listener callbacks are empty; the gallery uses itemSelected_listener and
	 * the anonymous click listener instead.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * ViewFactory hook that builds a black, full-size, FIT_CENTER image view.
	 */
	public View makeView() {
		final ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);// 是最合适的
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		curPicNameAL = new ArrayList<String[]>();
		remotePicUrl = new ArrayList<String[]>();
		imageList = new ArrayList<ImageMessage>();
		pathList = new ArrayList<String[]>();
		sdpathofimagetodelete = Collections.synchronizedSet(new HashSet<String>());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature is requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

		candownload = true;

		// If the intent has no extras, bundel.get throws and the empty lists from above stay; a
		// missing key instead leaves curPicNameAL null.
		Bundle bundel = this.getIntent().getExtras();
		try {
			curPicNameAL = (ArrayList<String[]>) bundel.get("gpathList");
			remotePicUrl = (ArrayList<String[]>) bundel.get("gpathremoteList");
			postion = bundel.getInt("postion");

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		setContentView(R.layout.attrgallery2);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		gallery = (Gallery) findViewById(R.id.myGallery01);

		boolean b = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());// 判断sd卡是否存在
		// Without mounted storage the activity shows a toast and finishes, but the click listener
		// below is still set.
		if (!b) {
			Toast.makeText(this, "没有检测到SD卡", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Runs even when no names were passed; getAllImageMessage then returns null and the
			// adapter shows zero items.
			getImage();
			if (curPicNameAL == null || curPicNameAL.size() <= 0) {
				Toast.makeText(this, "没有检测到图片文件", Toast.LENGTH_LONG).show();
			} else {
				// The debounced listener is attached only when there are pictures to load.
				gallery.setOnItemSelectedListener(itemSelected_listener);
				gallery.invalidate();
			}
		}

		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The switch has only a default branch, so a click does nothing.
				switch (position) {
				default:
					break;
				}
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Synchronized test-and-clear, so two pool threads cannot both win the right to download.
	 */
	private synchronized boolean claimDownload() {
		if (!candownload) {
			return false;
		}
		candownload = false;
		return true;
	}

	public void distoryBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Shows the SCAN progress dialog, builds imageList on a worker thread, then hands
	 * refreshAdapter to mHandler to run on the UI thread.
	 */
	public void getImage() {
		try {
			showDialog(SCAN);
			new Thread() {
				@Override
				public void run() {
					imageList = getAllImageMessage();
					mHandler.post(refreshAdapter);
				}
			}.start();
		} catch (Exception e2) {
			imageList = null;
		}
	}

	/**
	 * Only SCAN yields a dialog, a cancelable indeterminate progress dialog; other ids return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case SCAN:
			dialog = new ProgressDialog(AttractionGalActivity.this);
			((ProgressDialog) dialog).setMessage("正在扫描中...，请稍候！");
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}

	/**
	 * Loads a window of toShowIndex plus or minus one, clamped to the list: with 10 items, index 0
	 * gives 0..1, index 9 gives 8..9, and a single item gives 0..0.
	 */
	public void addImage(int args) {
		int start = toShowIndex - 1;
		int end = toShowIndex + 1;
		start = start < 0 ? 0 : start;
		int total = imageList.size();
		end = end >= total ? total - 1 : end;
		if (imageList != null) {
			imageList = ImageManager.clearImage(imageList, start, end);
		}
		Thread t1;
		// One pool thread per window slot; shutdown lets the queued tasks finish but accepts no
		// new ones.
		ExecutorService pool = Executors.newFixedThreadPool(end - start + 1);
		for (int i = start; i <= end; i++) {
			t1 = new MyThread(i);
			pool.execute(t1);
		}

		pool.shutdown();

	}

	/**
	 * Run by the pool as a Runnable; it loads one index whose big flag is still "ISTRUE",
	 * preferring the big file, else the small file plus a download of the big one, else only the
	 * download.
	 */
	class MyThread extends Thread {
		int index;

		public MyThread(int index) {
			this.index = index;
		}

		public void run() {
			try {
				if (imageList != null && imageList.get(index) != null
						&& imageList.get(index).getIsbNull() != null
						&& imageList.get(index).getIsbNull().equals("ISTRUE")) {
					if (FileUtil.isExist(imageList.get(index).getbPath())) {
						if (ImageManager.getRefImage(imageList.get(index)
								.getbPath()) != null) {
							imageList.get(index).setbImage(
									ImageManager.getRefImage(imageList
											.get(index).getbPath()));
							// Setting "ISFALSE" even when decoding failed stops later passes from
							// retrying that index.
							imageList.get(index).setIsbNull("ISFALSE");
						} else {
							// A file that exists but decodes to null is queued for deletion in
							// onDestroy.
							sdpathofimagetodelete.add(imageList.get(index)
									.getbPath());
							imageList.get(index).setIsbNull("ISFALSE");
						}

					} else if (FileUtil.isExist(imageList.get(index).getsPath())) {
						if (ImageManager.getRefImage(imageList.get(index)
								.getsPath()) != null) {
							imageList.get(index).setsImage(
									ImageManager.getRefImage(imageList
											.get(index).getsPath()));
							imageList.get(index).setIssNull("ISFALSE");
						} else {
							sdpathofimagetodelete.add(imageList.get(index)
									.getsPath());
							imageList.get(index).setIssNull("ISFALSE");
						}

						// Fetches the big picture in five parts from remotePicUrl into the
						// curPicNameAL [1] path, only if this thread wins claimDownload.
						if (remotePicUrl != null
								&& remotePicUrl.size() > 0
								&& curPicNameAL != null
								&& curPicNameAL.size() > 0 && claimDownload()) {
							new downloadTask(remotePicUrl.get(index)[1], 5,
									curPicNameAL.get(index)[1])
									.start();
						}
					} else {
						if (remotePicUrl != null
								&& remotePicUrl.size() > 0
								&& curPicNameAL != null
								&& curPicNameAL.size() > 0 && claimDownload()) {
							new downloadTask(remotePicUrl.get(index)[1], 5,
									curPicNameAL.get(index)[1])
									.start();
						}

					}
				}
				// Asks the adapter to redraw on the UI thread so newly decoded bitmaps appear.
				refreshAdapter();
			} catch (OutOfMemoryError e) {
				Log.v("OOM", "Gallery oom");

				DataPreload.doOom();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the content length into threadNum byte ranges, one FileDownloadThread each, writing
	 * the same file.
	 */
	public class downloadTask extends Thread {

		String urlStr;
		String threadNo;
		String fileName;
		private int threadNum = 5;

		private int blockSize;
		private int downloadSizeMore;

		public downloadTask(String urlStr, int num, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = num;
			this.fileName = fileName;
		}

		@Override
		public void run() {

			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();

				int fileSize = conn.getContentLength();
				// This connection is used only to read the length; each FileDownloadThread is
				// given the URL itself.
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}

				// With fileSize 1003 and threadNum 5, blockSize is 200 and the remainder 3, giving
				// ranges 0-199, 200-399, 400-599, 600-799 and a last one 800-1003.
				blockSize = fileSize / threadNum;

				downloadSizeMore = fileSize % threadNum;
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = null;
					if (i < threadNum - 1) {
						fdt = new FileDownloadThread(url, file, blockSize * i,
								(i + 1) * blockSize - 1);
					} else {
						fdt = new FileDownloadThread(url, file, blockSize * i,
								(i + 1) * blockSize + downloadSizeMore);
					}
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				// Polls every 10 ms until every part reports isFinished.
				boolean finished = false;
				while (!finished) {
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
					Thread.sleep(10);// 避免过多while循环,伤害得CPU

				}
				// Success and failure both send DOWNLOAD_FINISHED, so candownload is reopened
				// either way.
				Message msg = new Message();
				msg.what = DOWNLOAD_FINISHED;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
			}
		}
	}

	/**
	 * Created when the activity is constructed, on the UI thread, so messages and posted runnables
	 * run there; DOWNLOAD_FINISHED reopens downloads and redraws the gallery.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_FINISHED:
				candownload = true;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}

		}
	};

	/**
	 * Lets pool threads request a redraw; exceptions such as a null adapter before setup or after
	 * onDestroy are swallowed.
	 */
	private void refreshAdapter() {
		AttractionGalActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Returns null rather than an empty list for no input, which is why callers test imageList for
	 * null; "ISTRUE" flags mark pictures not yet loaded.
	 */
	public List<ImageMessage> getAllImageMessage() {
		List<ImageMessage> imageList = new ArrayList<ImageMessage>();

		if (curPicNameAL == null || curPicNameAL.size() <= 0) {
			return null;
		}

		for (int i = 0; i < curPicNameAL.size(); i++) {
			ImageMessage im = new ImageMessage();
			im.setsPath(curPicNameAL.get(i)[0]);
			im.setbPath(curPicNameAL.get(i)[1]);
			im.setIssNull("ISTRUE");
			im.setIsbNull("ISTRUE");
			imageList.add(im);
		}

		return imageList;
	}

	/**
	 * Clears pathList and fills it with [path, name] pairs for the image files directly inside
	 * dir; a missing directory yields an empty list.
	 */
	public void getSD(String dir) {
		File f = new File(dir);

		File[] files = f.listFiles();

		if (pathList == null)
			return;

		pathList.clear();

		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			String[] s = new String[2];
			File file = files[i];
			if (file.isFile()) {
				if (ImageManager.getImageFile(file.getPath())) {
					System.out.println("file   " + file);

					s[0] = file.getPath();
					s[1] = file.getName();
					pathList.add(s);
				}

			}
		}
	}

	/**
	 * Deletes the files that failed to decode, then detaches the adapter and listeners and drops
	 * references so views and bitmaps can be reclaimed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		distoryBitmap();

		bitmap = null;

		if (sdpathofimagetodelete.size() > 0) {
			for (String sdpath : sdpathofimagetodelete) {
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		gallery.setOnItemSelectedListener(null);
		gallery.setAdapter(null);
		if (adapter != null) {
			adapter.mContext = null;
		}

		curPicNameAL = null;
		filePath = null;
		remotePicUrl = null;
		if (imageList != null) {
			imageList.clear();
		}
		imageList = null;
		adapter = null;
		pathList = null;

		Viewopt.unbindDrawables(findViewById(R.id.attrgallery));
		Viewopt.unbindDrawables(gallery);
		gallery = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	

	/**
	 * Reads the outer imageList directly; getView builds a new screen-sized view per call instead
	 * of reusing convertView.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return imageList != null ? imageList.size() : 0;
		}

		public Object getItem(int position) {
			return imageList != null ? imageList.get(position) : position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Order tried: cached big bitmap, then decoding the big file, then, only when the big file
		 * is absent, the cached small bitmap and then decoding the small file.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);

			try {
				imageView.setLayoutParams(new Gallery.LayoutParams(SCREEN_WIDTH,
						SCREEN_HEIGHT));
				imageView.setAdjustViewBounds(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (imageList != null) {
				bitmap = imageList.get(position).getbImage();

				if (bitmap == null) {
					filePath = imageList.get(position).getbPath();
					if (!TextUtils.isEmpty(filePath)
							&& FileUtil.isExist(filePath)) {
						try {
							distoryBitmap();
							bitmap = ImageManager.getRefImage(filePath);
							if (bitmap != null) {
								imageList.get(position).setIsbNull("ISFALSE");
							} else {
								sdpathofimagetodelete.add(filePath);
								imageList.get(position).setIsbNull("ISFALSE");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						bitmap = imageList.get(position).getsImage();

						if (bitmap == null) {
							filePath = imageList.get(position).getsPath();
							if (!TextUtils.isEmpty(filePath)
									&& FileUtil.isExist(filePath)) {
								try {
									distoryBitmap();
									bitmap = ImageManager.getRefImage(filePath);
									if (bitmap != null) {
										imageList.get(position).setIssNull(
												"ISFALSE");
									} else {
										sdpathofimagetodelete.add(filePath);
										imageList.get(position).setIssNull(
												"ISFALSE");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}

					}
				}

				// When nothing usable was found, shows the loading placeholder and resets both
				// flags to "ISTRUE" so a later MyThread pass loads the index again.
				if (bitmap == null || bitmap.isRecycled()) {
					imageView.setImageResource(R.drawable.scene_ic_loading_invert);
					imageList.get(position).setIssNull("ISTRUE");
					imageList.get(position).setIsbNull("ISTRUE");
				} else {
					imageView.setImageBitmap(bitmap);
				}

			}

			return imageView;
		}

		/**
		 * Halves per step from the centre: offset 0 gives 1, offset 1 gives 0.5, offset 2 gives
		 * 0.25.
		 */
		public float getScale(boolean focused, int offset) {

			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

	}

	/**
	 * Recomputes the static screen size and redraws so items take the new dimensions.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {

		// Lets the user's orientation preference apply, then records whether the current display
		// is landscape or portrait.
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

		this.setRequestedOrientation(mOrientation);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		super.onResume();
	}

}
