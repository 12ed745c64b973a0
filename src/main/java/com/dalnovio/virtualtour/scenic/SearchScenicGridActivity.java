/*
 * Searches a scenic-spot database on external storage by keyword and shows the matches in a grid.
 * It also keeps that database current by fetching a version record and downloading the file again
 * when needed. onCreate builds the shared progress dialog and runs preInit, whose worker threads
 * post codes to mHandler. On TO_DOWN the handler deletes the old file and starts downloadTask,
 * which sizes the file with doSomeThing and splits it across FileDownloadThread workers. The
 * search button runs QueryScenicPageTask, which fills the static arList off the UI thread and
 * binds it to MyAdapter1. Tapping a grid image starts native scene loading, and mHandler polls
 * MyApp's flag before opening MainActivity.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.remote.Version;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.MyResultOne;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SearchScenicGridActivity extends Activity {

	/**
	 * Log tag passed to MyLog in doSomeThing.
	 */
	private static final String MYTAG = "SearchScenicGridActivity";

	/**
	 * parrentFilepath is the directory preInit creates on external storage; sdPath is the search
	 * database file inside it, which the TO_DOWN case deletes and downloads again.
	 */
	private String parrentFilepath, sdPath;

	/**
	 * Source of the search database; TO_DOWN only starts a download when both this and sdPath are
	 * non-empty.
	 */
	private String remoteUrl;

	/**
	 * One progress dialog shared by searching, version checking, database download and scene
	 * loading; each path shows it, and the matching handler case or onPostExecute hides it.
	 */
	ProgressDialog processDialog = null;

	/**
	 * Static result list written by getScenicMsgList on a worker thread and read by onPostExecute
	 * on the UI thread; it is reset to null before every query and in onDestroy.
	 */
	private static List<HashMap<String, Object>> arList;

	private MyAdapter1 adapter;

	/**
	 * Codes for mHandler messages; this one is only used as a managed dialog id with showDialog,
	 * onCreateDialog and removeDialog.
	 */
	private static final int INIT_CENTER_PROGRESSDIALOG = 21;

	/**
	 * MSG_WAIT_MAP repeats once per second until the native scene data is ready or mRemain runs
	 * out; MSG_HAS_MAP then opens the scene.
	 */
	private static final int MSG_WAIT_MAP = 17;

	private static final int MSG_HAS_MAP = 18;

	/**
	 * Milliseconds left for MSG_WAIT_MAP polling; set to 8000 on each image tap and reduced by
	 * 1000 per poll.
	 */
	private int mRemain;

	/**
	 * Last non-empty keyword entered, passed as the single parameter of QueryScenicPageTask.
	 */
	private String searchStr;

	// 对之前下载失败的unl进行缓存,避免再次下载;
	private boolean mIsDownloading;

	/**
	 * Collects the strings delivered with DOWN_PIC_FINISHED; getView starts no download for a URL
	 * already in it, and onDestroy passes each entry to FileUtil.deleteFile.
	 */
	private Set<String> errorUrlSet;

	/**
	 * Posted by the thumbnail DownloadTask when it ends; the handler clears mIsDownloading so the
	 * next cell without a bitmap may start a download.
	 */
	private static final int DOWN_PIC_FINISHED = 2;

	/**
	 * Codes 19, 20 and 24 come from downloadTask and preInit's threads; all three hide the dialog,
	 * and the last two also show a toast.
	 */
	private static final int DOWNLOAD_DB_FINISHED = 19;

	private static final int DOWNLOAD_DB_ERROR = 20;

	private static final int DOWNLOAD_DB_NET_TIMEOUT = 24;

	private static final int DIALOG_HIDE = 22;

	/**
	 * Asks the UI thread to delete the current database file and start a fresh multi-thread
	 * download.
	 */
	private static final int TO_DOWN = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenic_search);

		// sdPath must stay inside parrentFilepath, because preInit only creates that directory
		// before the file is written.
		this.parrentFilepath = "/sdcard/gongwan/";
		this.sdPath = this.parrentFilepath + "dalnovio_search.db";
		this.remoteUrl = "http://tourdata.example/download/dalnovio_search.db";
		// mIsDownloading and errorUrlSet must exist before the first getView call, which reads
		// both.
		this.mIsDownloading = false;
		errorUrlSet = new HashSet<String>();

		TextView tvtitle = (TextView) this.findViewById(R.id.titleTextView);
		if (tvtitle != null) {
			tvtitle.setText("景区");
		}
		final EditText search_edittext = (EditText) this
				.findViewById(R.id.search_edittext);

		// 搜索处理过程
		Button search_go = (Button) this.findViewById(R.id.search_go);
		// The query runs only for non-empty text; QueryScenicPageTask's constructor shows the
		// progress dialog and its onPostExecute hides it.
		if (search_go != null) {
			search_go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (search_edittext != null) {
						dismissKeyboard(search_edittext);
						String temp = search_edittext.getText().toString();
						if (!TextUtils.isEmpty(temp)) {
							searchStr = temp;
							QueryScenicPageTask task = new QueryScenicPageTask(
									SearchScenicGridActivity.this);
							task.execute(new String[] { SearchScenicGridActivity.this.searchStr });
						} else {
							Toast.makeText(SearchScenicGridActivity.this,
									getText(R.string.search_empty),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

		}

		// The dialog must exist before preInit, which shows it just before starting its worker
		// threads.
		this.processDialog = new ProgressDialog(this);
		this.processDialog.setMessage(this.getString(R.string.process_msg));
		this.processDialog.setIndeterminate(true);
		this.processDialog.setCancelable(false);

		// preInit runs on the UI thread here; its network work happens on separate threads that
		// report back through mHandler.
		preInit();

	}

	@Override
	protected void onDestroy() {
		// dismiss removes the dialog window before the activity goes away, unlike the hide calls
		// used elsewhere.
		this.processDialog.dismiss();
		// 释放图片;
		if (this.errorUrlSet != null && this.errorUrlSet.size() > 0) {
			Iterator<String> it = this.errorUrlSet.iterator();
			while (it.hasNext()) {
				String sdpath = it.next();
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// arList is static, so clearing it here keeps the query result from outliving this
		// activity.
		this.adapter = null;
		arList = null;
		this.errorUrlSet = null;
		this.searchStr = null;
		this.parrentFilepath = null;
		this.sdPath = null;
		this.remoteUrl = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取景区内容
	 * 
	 * @return
	 */
	private String getScenicMsgList(String search_str) {
		// Returns "1" when rows were found, "" when the query found none or returned null, and the
		// no-SD message when storage is unmounted or its state is empty; onPostExecute tells these
		// three forms apart. arList is cleared first, so a failed query never leaves an earlier
		// result behind.
		String result = "";
		// 设置这个静态变量为空;
		arList = null;
		String sDStateString = Environment.getExternalStorageState();
		if (!TextUtils.isEmpty(sDStateString)) {
			if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
				// Runs on the AsyncTask worker thread; 3000 and the keyword are handed to the
				// query unchanged.
				arList = DataPreload.queryScenicCityLike(
						getApplicationContext(), 3000, search_str);
				if (arList != null) {
					if (arList.size() > 0) {
						result = "1";
					}
				}
			} else {
				result = getString(R.string.str_err_nosd);
			}
		} else {
			result = getString(R.string.str_err_nosd);

		}
		return result;
	}

	// ///////////Adapter//////////////////////////
	class MyAdapter1 extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<HashMap<String, Object>> mDatap;

		private Context context;

		/**
		 * Keeps the list reference as passed, so the grid shows whatever arList held when
		 * onPostExecute built the adapter; each map is read through the keys sceUrl, sceName,
		 * cityName and id.
		 */
		public MyAdapter1(Context ct, List<HashMap<String, Object>> mDatap) {
			this.context = ct;
			this.mDatap = mDatap;
			mInflater = LayoutInflater.from(context);
		}

		// 得到Item的条数
		@Override
		public int getCount() {
			// A null list counts as an empty grid.
			return (mDatap != null) ? mDatap.size() : 0;
		}

		// 得到Item的内容
		@Override
		public Object getItem(int position) {
			Object obj = null;
			// Out-of-range positions, including -1, give null instead of throwing; getView relies
			// on this to treat position 0 as having no previous item.
			if (mDatap != null && mDatap.size() >= position + 1 && position >= 0) {
				obj = mDatap.get(position);
			}
			return obj;
		}

		// 得到Item的id
		@Override
		public long getItemId(int id) {
			// The position itself serves as the id.
			return id;
		}

		// 得到Item的View视图
		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their child views in the tag, so findViewById runs only when a
			// new cell is inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.image_item_scenicposition, null);
				// 获得控件对象
				holder.ivshow = (ImageView) convertView
						.findViewById(R.id.ivshow);
				holder.textview = (TextView) convertView
						.findViewById(R.id.textview1);
				holder.tvCity = (TextView) convertView
						.findViewById(R.id.textViewCity);

				// 半透明黑色背景
				holder.textview.setBackgroundColor(0x88000000);
				// 注入对象
				convertView.setTag(holder);
			} else {
				// 获得对象
				holder = (ViewHolder) convertView.getTag();
			}
			String url = "";
			String sceName = "";
			Map<String, Object> curMap = null;
			// A failed cast leaves curMap null, and the cell then shows only the placeholder
			// image.
			try {
				curMap = (Map<String, Object>) getItem(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (curMap != null) {
				url = (String) curMap.get("sceUrl");
				sceName = (String) curMap.get("sceName");
				String cityName = (String) curMap.get("cityName");

				// Names over seven characters are cut to seven plus "..", e.g. a ten-character
				// name shows its first seven characters followed by "..".
				if (!TextUtils.isEmpty(sceName) && sceName.length() > 7) {
					sceName = sceName.substring(0, 7) + "..";
				}
				// The city label works as a group header: it is hidden when this item's city
				// equals the previous item's, so with cities A, A, B only positions 0 and 2 show
				// it. Every branch sets visibility explicitly because a recycled cell may keep the
				// previous state.
				Map<String, Object> lastMap = null;
				try {
					lastMap = (Map<String, Object>) getItem(position - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lastMap != null) {
					if (!TextUtils.isEmpty(cityName)
							&& !TextUtils.isEmpty((String) (lastMap
									.get("cityName")))
							&& cityName.equals((String) (lastMap.get("cityName")))) {
						holder.tvCity.setVisibility(View.GONE);
					} else {
						if (!TextUtils.isEmpty(cityName)) {
							holder.tvCity.setVisibility(View.VISIBLE);
							holder.tvCity.setText(cityName);
						} else {
							holder.tvCity.setVisibility(View.GONE);
						}
					}
				} else {
					if (!TextUtils.isEmpty(cityName)) {
						holder.tvCity.setVisibility(View.VISIBLE);
						holder.tvCity.setText(cityName);
					} else {
						holder.tvCity.setVisibility(View.GONE);
					}
				}
			}
			if (sceName != null) {
				holder.textview.setText(sceName);
			}

			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = BitmapManager.getBitmap(url);

				if (bitmap == null) {
					// 设置默认图片
					holder.ivshow
							.setImageResource(R.drawable.scene_default_photo_spot);
					// 判断错误url集合中是否已经存在 并且 当前没有资源在下载
					if (!errorUrlSet.contains(url) && !mIsDownloading) {
						// 启动线程下载
						String sdpath = DataPreload
								.convertRemoteUrlToSdPath(
										"/sdcard/gongwan/picture/scenic/", url,
										1);
						// 设置正在下载中...
						mIsDownloading = true;
						// Only one thumbnail download runs at a time: mIsDownloading stays true
						// until DOWN_PIC_FINISHED, whose notifyDataSetChanged rebinds the grid so
						// the next cell still lacking a bitmap starts its own download.
						DownloadTask task = new DownloadTask(url,
								5, sdpath,
								mHandler, DOWN_PIC_FINISHED, 2, 175, 175);
						task.start();
					}

				} else {
					holder.ivshow.setImageBitmap(bitmap);
				}
			} else {
				// 设置默认图片
				holder.ivshow
						.setImageResource(R.drawable.scene_default_photo_spot);
			}

			// A new listener is set on every bind, so a recycled cell opens the item at its
			// current position.
			holder.ivshow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDatap != null && mDatap.get(position) != null) {

						long sceNo = (Long) (mDatap.get(position).get("id"));
						String sceName = (String) (mDatap.get(position)
								.get("sceName"));
						String url = (String) (mDatap.get(position)
								.get("sceUrl"));

						if (!TextUtils.isEmpty(sceNo + "")) {

							SearchScenicGridActivity.this.processDialog.show();

							// The flag is cleared before the native request, so MSG_WAIT_MAP
							// polling sees true only once it is set again after this request.
							MyApp.setIsDatcreated(false);
							try {
								jni.DrAPIMgrGetSceneConfigInfo(sceNo);
							} catch (UnsatisfiedLinkError err) {
								SearchScenicGridActivity.this.processDialog.hide();
								Intent intent = new Intent(
										SearchScenicGridActivity.this,
										IndexActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SearchScenicGridActivity.this
										.startActivity(intent);
								SearchScenicGridActivity.this.finish();
								return;
							}

							// With 8000 ms in 1000 ms steps, MSG_WAIT_MAP checks at 0, 1, … 8
							// seconds, nine checks in all, before reporting a timeout.
							mRemain = 8000;
							Scenic curScenic = new Scenic();
							curScenic.setId(sceNo);
							// Empty names and URLs are replaced with defaults, so MSG_HAS_MAP
							// always puts non-null extras into the bundle.
							if (!TextUtils.isEmpty(sceName)) {
								curScenic.setSceName(sceName);
							} else {
								curScenic.setSceName("景区");
							}
							if (!TextUtils.isEmpty(url)) {
								curScenic.setScePic(url);
							} else {
								curScenic.setScePic("");
							}
							// The Scenic object travels as the message obj through every
							// MSG_WAIT_MAP retry to MSG_HAS_MAP.
							Message msg = mHandler.obtainMessage(MSG_WAIT_MAP,
									curScenic);
							msg.sendToTarget();
						} else {
							Toast.makeText(SearchScenicGridActivity.this,
									"暂无数据！", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});

			return convertView;
		}

		private class ViewHolder {

			public ImageView ivshow;

			public TextView textview;

			public TextView tvCity;
		}
	}

	// ///////////Adapter//////////////////////////

	/**
	 * 隐藏键盘;
	 * 
	 * @param curET
	 */
	public void dismissKeyboard(EditText curET) {
		// Hides the soft keyboard for the window that holds the field; flags 0 means no special
		// hide behaviour.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(curET.getWindowToken(), 0);
		}
	}

	// 执行任务包装类;
	class QueryScenicPageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * The constructor runs on the caller's thread, here the click handler on the UI thread, so
		 * the dialog is shown before execute starts the background work.
		 */
		public QueryScenicPageTask(Context context) {
			if (SearchScenicGridActivity.this.processDialog != null) {
				SearchScenicGridActivity.this.processDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used; the caller passes exactly one keyword.
			String search_str = params[0];
			String str = getScenicMsgList(search_str);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = result;
			SearchScenicGridActivity.this.processDialog.hide();
			// "1" means rows were found, and a fresh adapter replaces any earlier one; "" gives
			// the no-results toast; any other text is an error message from getScenicMsgList and
			// is shown as is.
			if (!TextUtils.isEmpty(msg) && result.equals("1")) {
				// 说明查询到数据
				adapter = new MyAdapter1(SearchScenicGridActivity.this, arList);
				GridView gv = (GridView) SearchScenicGridActivity.this
						.findViewById(R.id.gv);
				if (gv != null && adapter != null) {
					// 修改gv内容;
					gv.setFastScrollEnabled(true);
					gv.setAdapter(adapter);
				}
			} else {
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(SearchScenicGridActivity.this,
							SearchScenicGridActivity.this
									.getText(R.string.str_query_no),
							Toast.LENGTH_LONG).show();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(SearchScenicGridActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	class InitPageTask extends AsyncTask<String, Integer, String> {

		/**
		 * Shows the managed dialog built in onCreateDialog; onPostExecute removes it.
		 */
		public InitPageTask(Context context) {

			SearchScenicGridActivity.this
					.showDialog(SearchScenicGridActivity.INIT_CENTER_PROGRESSDIALOG);

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs preInit on the worker thread and always returns "1", so onPostExecute shows the
			// success toast whenever the task completes.
			preInit();
			return "1";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {

			// removeDialog discards the managed dialog, so a later showDialog builds it again
			// through onCreateDialog.
			removeDialog(SearchScenicGridActivity.INIT_CENTER_PROGRESSDIALOG);
			String msg = result;
			SearchScenicGridActivity.this.processDialog.hide();
			if (!TextUtils.isEmpty(msg) && result.equals("1")) {
				// 说明查询到数据
				Toast.makeText(SearchScenicGridActivity.this,
						getText(R.string.search_db_sucess), Toast.LENGTH_LONG)
						.show();

			} else {
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(SearchScenicGridActivity.this,
							getText(R.string.str_query_no), Toast.LENGTH_LONG)
							.show();
				} else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(SearchScenicGridActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	// 当移动卡初始化时的判断以及加载数据库;
	private void preInit() {
		// Becomes true only when storage is mounted and parrentFilepath exists or could be
		// created; otherwise a toast explains and no update starts.
		boolean flagSupportSdcard = false;
		String sDStateString = Environment.getExternalStorageState();
		if (!TextUtils.isEmpty(sDStateString)) {
			if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
				if (!TextUtils.isEmpty(this.parrentFilepath)) {
					File file = new File(this.parrentFilepath);
					if (!file.exists()) {
						file.mkdirs();
					}
					if (file.exists()) {
						flagSupportSdcard = true;
					}
				}
			} else {
				Toast.makeText(SearchScenicGridActivity.this,
						R.string.str_err_nosd, Toast.LENGTH_LONG).show();

			}
		} else {
			Toast.makeText(SearchScenicGridActivity.this,
					R.string.str_err_nosd, Toast.LENGTH_LONG).show();
		}

		if (flagSupportSdcard) {

			// 首先判断文件是否存在;
			if (FileUtil.isExist(this.sdPath)) {
				String temp = "";
				Version curVersion = (Version) DataPreload
						.getVersionFromSDcard("versionForScenic");
				if (curVersion != null) {
					temp = curVersion.getNewCityVersion();
				}

				final String curCityVersion = temp;
				// 请求版本;
				if (!TextUtils.isEmpty(temp)) {

					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String fileName = "versionForScenic";
							// 是否已有缓存;-true说明处理过;
							boolean isCache = DataPreload.getCache(fileName);
							if (isCache) {
								mHandler.sendEmptyMessage(DIALOG_HIDE);
							} else {
								boolean isNetOk = DataPreload
										.NetWorkStatusSimple(SearchScenicGridActivity.this);
								if (isNetOk) {
									boolean doNext = true;
									Version newVersion = DataPreload
											.getVersionTrue();
									if (newVersion != null) {
										// 已经运行过;
										DataPreload.setCache(fileName, true);
										DataPreload
												.setNormalObjectToSdcard(
														newVersion,
														"versionForScenic");

										String newCityVersionS = newVersion
												.getNewCityVersion();

										// The download is skipped only when both versions are
										// non-empty and equal ignoring case, e.g. "2.1" against
										// "2.1" sends DOWNLOAD_DB_FINISHED; a null new version or
										// any difference sends TO_DOWN.
										if (!TextUtils
												.isEmpty(newCityVersionS)
												&& !TextUtils
														.isEmpty(curCityVersion)
												&& curCityVersion
														.equalsIgnoreCase(newCityVersionS)) {
											mHandler.sendEmptyMessage(DOWNLOAD_DB_FINISHED);
											doNext = false;
										}
									}
									if (doNext) {
										mHandler.sendEmptyMessage(TO_DOWN);
									}
								} else {
									// With no network the existing database is kept and only the
									// dialog is hidden.
									mHandler.sendEmptyMessage(DIALOG_HIDE);
								}
							}
						}
					});
					if (processDialog != null) {
						processDialog.show();
					}
					thread.start();
				} else {
					// 重新请求;更新数据库

					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String fileName = "versionForScenic";

							// Without a stored version there is nothing to compare, so a reachable
							// network always leads to TO_DOWN, even when fetching the new version
							// returned null.
							boolean isNetOk = DataPreload
									.NetWorkStatusSimple(SearchScenicGridActivity.this);
							if (isNetOk) {

								Version newVersion = DataPreload
										.getVersionTrue();
								if (newVersion != null) {
									// 已经运行过;
									DataPreload.setNormalObjectToSdcard(
											newVersion, "versionForScenic");
									DataPreload.setCache(fileName, true);
								}
								mHandler.sendEmptyMessage(TO_DOWN);
							} else {
								mHandler.sendEmptyMessage(DIALOG_HIDE);
							}
						}
					});
					if (processDialog != null) {
						processDialog.show();
					}
					thread.start();
				}
			} else {
				// 重新请求;更新数据库

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						String fileName = "versionForScenic";

						// Same steps as the branch above, taken when the database file is missing.
						boolean isNetOk = DataPreload
								.NetWorkStatusSimple(SearchScenicGridActivity.this);
						if (isNetOk) {

							Version newVersion = DataPreload.getVersionTrue();
							if (newVersion != null) {
								// 已经运行过;
								DataPreload.setNormalObjectToSdcard(newVersion,
										"versionForScenic");
								DataPreload.setCache(fileName, true);
							}
							mHandler.sendEmptyMessage(TO_DOWN);
						} else {
							mHandler.sendEmptyMessage(DIALOG_HIDE);
						}
					}
				});
				if (processDialog != null) {
					processDialog.show();
				}
				thread.start();
			}

		}

	}

	/**
	 * Created with the activity on the UI thread, so every case below runs there even when the
	 * message was posted by a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WAIT_MAP:
				// A true flag means the native data is ready; the same Scenic is passed on to
				// MSG_HAS_MAP.
				if (MyApp.getIsDatcreated()) {

					Message msg1 = mHandler
							.obtainMessage(MSG_HAS_MAP, msg.obj);
					msg1.sendToTarget();
				} else {
					// Once mRemain has reached 0, polling stops and a timeout toast replaces the
					// scene launch.
					if (mRemain > 0) {
						mRemain = mRemain - 1000;
						mHandler.sendMessageDelayed(mHandler.obtainMessage(
								MSG_WAIT_MAP, msg.obj), 1000);
					} else {
						SearchScenicGridActivity.this.processDialog.hide();
						Toast.makeText(SearchScenicGridActivity.this, "响应超时！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// 启动ui
			case MSG_HAS_MAP:
				SearchScenicGridActivity.this.processDialog.hide();

				Scenic curScenic = (Scenic) msg.obj;
				if (curScenic != null) {

					// The scene id goes to the native side as a decimal string before MainActivity
					// opens; initx and inity are passed as -1.
					String scenicId = "" + curScenic.getId();
					jni.DrResetCurrentMap(new StringBuilder(scenicId)
							.toString());
					Intent intent = new Intent(SearchScenicGridActivity.this,
							MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", curScenic.getSceName());
					bundle.putLong("sceId", curScenic.getId());
					bundle.putString("scePic", curScenic.getScePic());
					bundle.putInt("initx", -1);
					bundle.putInt("inity", -1);
					intent.putExtras(bundle);
					SearchScenicGridActivity.this.startActivity(intent);
				} else {
					Toast.makeText(SearchScenicGridActivity.this, "该景区暂没有数据",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case DOWNLOAD_DB_FINISHED:
				if (SearchScenicGridActivity.this.processDialog != null) {
					SearchScenicGridActivity.this.processDialog.hide();
				}
				break;
			case DOWNLOAD_DB_ERROR:
				if (SearchScenicGridActivity.this.processDialog != null) {
					SearchScenicGridActivity.this.processDialog.hide();
				}
				Toast.makeText(SearchScenicGridActivity.this, "搜索数据下载错误，搜索功能被限制",
						Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_DB_NET_TIMEOUT:
				if (SearchScenicGridActivity.this.processDialog != null) {
					SearchScenicGridActivity.this.processDialog.hide();
				}
				Toast.makeText(SearchScenicGridActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// Clears the single-download guard and records the string carried in msg.obj;
			// notifyDataSetChanged rebinds visible cells, which pick up cached bitmaps or start
			// the next download.
			case DOWN_PIC_FINISHED:
				SearchScenicGridActivity.this.mIsDownloading = false;

				if (msg.obj != null && errorUrlSet != null) {
					errorUrlSet.add((String) msg.obj);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case DIALOG_HIDE:
				if (SearchScenicGridActivity.this.processDialog != null) {
					SearchScenicGridActivity.this.processDialog.hide();
				}
				break;
			case TO_DOWN:
				// 删除文件;
				try {
					if (!TextUtils.isEmpty(sdPath)) {
						FileUtil.deleteFile(sdPath);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(remoteUrl)
						&& !TextUtils.isEmpty(sdPath)) {
					if (SearchScenicGridActivity.this.processDialog != null) {
						SearchScenicGridActivity.this.processDialog.show();
					}
					// Five worker threads share the download of the file.
					downloadTask task = new downloadTask(remoteUrl, 5, sdPath);
					task.start();
				} else {
					if (SearchScenicGridActivity.this.processDialog != null) {
						SearchScenicGridActivity.this.processDialog.hide();
					}
				}
				break;

			}
		}
	};

	// 下载搜索文件;
	public class downloadTask extends Thread {

		String urlStr;

		private int threadNum = 5;

		String fileName;

		String threadNo;

		/**
		 * Both are computed in run from the size reported by doSomeThing.
		 */
		private int blockSize, downloadSizeMore;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			URL url;
			// -1 marks a size that is not yet known.
			int fileSize = -1;

			FileDownloadThread[] fds = new FileDownloadThread[threadNum];

			try {
				url = new URL(urlStr);
				// Status 1 means the size request succeeded, though the size may still be -1;
				// status -1 is a timeout and sends DOWNLOAD_DB_NET_TIMEOUT; any other status sends
				// DOWNLOAD_DB_ERROR.
				MyResultOne tempMyResultOne = doSomeThing(url);
				int status = tempMyResultOne.getStatus();
				if (status == 1) {
					fileSize = tempMyResultOne.getFileSize();
				} else if (status == -1) {
					Message msg = new Message();
					msg.what = DOWNLOAD_DB_NET_TIMEOUT;
					mHandler.sendMessage(msg);
					return;
				} else {
					Message msg = new Message();
					msg.what = DOWNLOAD_DB_ERROR;
					mHandler.sendMessage(msg);
					return;
				}
				// getContentLength returns -1 when the server gives no length, and that case ends
				// here.
				if (fileSize == -1) {
					Message msg = new Message();
					msg.what = DOWNLOAD_DB_ERROR;
					mHandler.sendMessage(msg);
					return;
				}

				// Example: 1003 bytes with 5 threads gives blockSize 200 and downloadSizeMore 3.
				// Threads 0 to 3 get inclusive ranges 0–199, 200–399, 400–599 and 600–799. The
				// last starts at 800 with end value 5*200+3 = 1003, taking the 3 leftover bytes. A
				// threadNum of 0 would throw ArithmeticException here, which the catch reports as
				// DOWNLOAD_DB_ERROR.
				blockSize = fileSize / threadNum;

				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);
				// All workers write to the same File; fds is filled in index order so the polling
				// loop sees every worker.
				for (int i = 0; i < threadNum; i++) {

					FileDownloadThread fdt;
					if (i < threadNum - 1) {
						fdt = new FileDownloadThread(url, file, blockSize * i,
								(((i + 1) * blockSize) - 1));
					} else {
						fdt = new FileDownloadThread(url, file, blockSize * i,
								((i + 1) * blockSize + downloadSizeMore));
					}
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				boolean error = false;
				// Polls every 100 ms and stops once all workers are finished, or as soon as any
				// reports an error, without waiting for the others.
				while (!finished && !error) {
					// 先假定所有线程下载完成
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						// 只要有一个线程未完成
						if (!fds[i].isFinished()) {
							finished = false;
						}
						if (fds[i].isError()) {
							error = true;
						}
					}
					// 休息100ms
					sleep(100);
				}
				if (!error) {
					Message msg = new Message();
					msg.what = DOWNLOAD_DB_FINISHED;
					mHandler.sendMessage(msg);
				} else {
					// After an error the partial file is deleted, so preInit on a later start
					// finds no database and downloads it again.
					if (file != null) {
						file.delete();
					}
					Message msg = new Message();
					msg.what = DOWNLOAD_DB_ERROR;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any exception, such as a malformed URL or an interrupted sleep, is reported as
				// DOWNLOAD_DB_ERROR.
				Message msg = new Message();
				msg.what = DOWNLOAD_DB_ERROR;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only INIT_CENTER_PROGRESSDIALOG builds a dialog; any other id returns null.
		Dialog dialog = null;
		ProgressDialog pdialog_init = null;
		switch (id) {
		case INIT_CENTER_PROGRESSDIALOG:
			pdialog_init = new ProgressDialog(this);
			pdialog_init.setMessage(this.getString(R.string.process_msg));
			pdialog_init.setIndeterminate(true);
			pdialog_init.setCancelable(false);
			dialog = pdialog_init;
			break;
		}
		return dialog;
	}

	public MyResultOne doSomeThing(final URL url) throws InterruptedException,
			ExecutionException {
		// Defaults of status -2 and size -1 are stored first, then overwritten with the final
		// values at the end.
		MyResultOne myResultOne = new MyResultOne();
		// 最终返回的结果,并且对变量进行默认赋值;
		int status = -2;
		int fileSize = -1;
		myResultOne.setStatus(status);
		myResultOne.setFileSize(fileSize);
		// A one-thread executor lets the size request be given up after 5 seconds even if the
		// connection blocks beyond its own 5000 ms connect and read timeouts.
		ExecutorService exec = Executors.newFixedThreadPool(1);
		Callable<String> call = new Callable<String>() {
			public String call() throws Exception {
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				try {
					int fileSizeTemp = conn.getContentLength();
					return "" + fileSizeTemp;
				} finally {
					if (conn instanceof HttpURLConnection) {
						((HttpURLConnection) conn).disconnect();
					}
				}
			}
		};
		try {
			Future<String> future = exec.submit(call);
			// 任务处理超时时间设为 5 秒
			String obj = future.get(5000, TimeUnit.MILLISECONDS);
			MyLog.i(MYTAG, "任务成功返回:" + obj);
			// The content length arrives as a string; -1 parses normally and still yields status
			// 1.
			fileSize = Integer.parseInt(obj);
			status = 1;
		} catch (TimeoutException ex) {
			MyLog.i(MYTAG, "处理超时啦....");
			ex.printStackTrace();
			status = -1;
		} catch (Exception e) {
			MyLog.i(MYTAG, "处理失败.");
			e.printStackTrace();
			status = -2;

		}
		// 关闭线程池
		exec.shutdownNow();
		myResultOne.setStatus(status);
		myResultOne.setFileSize(fileSize);
		return myResultOne;
	}

}
