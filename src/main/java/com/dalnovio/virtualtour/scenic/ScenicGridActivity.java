/*
 * Shows a city's scenic spots as a pull-to-refresh grid and opens a chosen spot in the map viewer.
 * onCreate and each refresh call initScenicListSimple, which starts QueryScenicPageTask. Its
 * background step fills the shared arList field through getScenicMsgList and records each spot in
 * the sdcard database. onPostExecute then binds arList to a MyAdapter1. The adapter downloads
 * thumbnails one at a time through mHandler, and an image tap starts native scene loading that
 * mHandler polls until the scene is ready or about eight seconds pass.
 */
package com.dalnovio.virtualtour.scenic;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.ScenicSimpleRemoteThreee;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyGridView;
import com.dalnovio.virtualtour.db.ScenicMapDownDBHelperSdcard;
import com.dalnovio.virtualtour.db.ScenicSearchDBHelperSdcard;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScenicGridActivity extends BaseActivity {

	private LinearLayout head;
	private MyGridView gv;
	private MyAdapter1 adapter;
	private long cityId;
	private String cityName;
	private List<ScenicSimpleRemoteThreee> arList;
	/**
	 * Set while a pull-to-refresh load is running; every end path of a load clears it and calls
	 * onRefreshComplete.
	 */
	private boolean isRefresh; // 是否刷新
	private static final int DOWN_PIC_FINISHED = 2;// 下载完成
	/**
	 * Limits thumbnail downloads to one at a time; set in getView and cleared when
	 * DOWN_PIC_FINISHED arrives.
	 */
	private boolean mIsDownloading; // 是否正在下载
	private static final int MSG_WAIT_MAP = 17;
	private static final int MSG_HAS_MAP = 18;
	/**
	 * Milliseconds left before the scene-ready poll gives up; set to 8000 on each tap.
	 */
	private int mRemain;
	
	ProgressDialog processDialog = null;
	private Set<String> errorUrlSet; // 记录下载不成功的URL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenicgrid);

		cityId = -1;
		cityName = "";

		// A missing extras bundle is caught here, leaving cityId at -1, so initScenicListSimple
		// loads nothing.
		try {
			Bundle bundle = getIntent().getExtras();
			cityId = bundle.getLong("cityId");
			cityName = bundle.getString("cityName");
		} catch (Exception e) {

			e.printStackTrace();
		}

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		if (!TextUtils.isEmpty(cityName)&&tvtitle != null) {
			tvtitle.setText(cityName);
		}

		gv = (MyGridView) findViewById(R.id.gv);
		head = (LinearLayout) findViewById(R.id.head);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		head.addView(gv.getView(), p);

		gv.setFastScrollEnabled(true);
		gv.setonRefreshListener(new MyGridView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A second pull while a load runs only closes the refresh header, so two query
				// tasks never run at once from refresh.
				if (!isRefresh) {
					isRefresh = true;
					initScenicListSimple(cityId);
				} else {
					gv.onRefreshComplete();
					Toast.makeText(ScenicGridActivity.this, "正在刷新！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Built before the first load because the QueryScenicPageTask constructor shows this
		// dialog.
		processDialog = new ProgressDialog(this);
		// 指定Message
		processDialog.setMessage(getString(R.string.process_msg));
		// 不显示具体进度
		processDialog.setIndeterminate(true);
		// 设置不能通过Back键取消
		processDialog.setCancelable(false);

		initScenicListSimple(cityId);

	}

	@Override
	protected void onDestroy() {
		processDialog.dismiss();

		// 删除下载失败的文件
		if (errorUrlSet != null && errorUrlSet.size() > 0) {
			for (String sdpath : errorUrlSet) {
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		gv = null;
		adapter = null;
		arList = null;
		errorUrlSet = null;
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

	private void initScenicListSimple(long cityId) {

		// A negative id or no network starts no task, so the refresh state is cleared here instead
		// of in onPostExecute.
		if (cityId >= 0) {
			// A fresh set each load lets URLs that failed before be tried again after a refresh.
			errorUrlSet = new HashSet<String>(); // 每次加载都要初始化
			mIsDownloading = false;

			boolean isNetOk = DataPreload.NetWorkStatus(this);

			if (isNetOk) {
				QueryScenicPageTask task = new QueryScenicPageTask(this);
				task.execute("" + cityId);
			} else {
				if (isRefresh) {
					gv.onRefreshComplete();
					isRefresh = false;
				}
			}
		} else {
			if (isRefresh) {
				gv.onRefreshComplete();
				isRefresh = false;
			}
		}

	}

	/**
	 * Runs on the task's background thread and replaces arList, which onPostExecute reads later.
	 * It returns "1" only when the fetched list has at least one entry. It returns "" when the
	 * network is down, the list is null or the list is empty.
	 */
	private String getScenicMsgList(long cityId) {

		String result = "";

		arList = null;

		boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
		if (isNetOk) {
			arList = DataPreload.getScenicByCityId(cityId);
		}

		if (arList != null) {
			List<ScenicSimpleRemoteThreee> tmparList = arList;
			int firstpagenumber = tmparList.size();

			ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(
					this);

			if (firstpagenumber > 0) {
				for (int i = 0; i < firstpagenumber; i++) {
					ScenicSimpleRemoteThreee curScenicSimpleRemoteThreee = tmparList
							.get(i);

					// Each spot is saved on its own, so an exception on one record does not stop
					// the rest of the loop.
					if (curScenicSimpleRemoteThreee != null) {
						try {
							insert(curScenicSimpleRemoteThreee, helper);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				result = "1";
			}

			try {
				helper.close();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Stores one spot in the map-download table under this activity's cityId and cityName. Ids of
	 * zero or less are skipped, and nothing is written unless external storage is mounted. A spot
	 * already in the table is only updated by its row id.
	 */
	public void insert(
			ScenicSimpleRemoteThreee curScenicSimpleRemoteThreee,
			ScenicMapDownDBHelperSdcard helper) {

		// 首先检查地图下载表中是否已经存在地图，如果存在则更新后返回
		long sceId = curScenicSimpleRemoteThreee.getId();
		if (sceId <= 0) {
			return;
		}

		String sdcardState = Environment.getExternalStorageState();

		if (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) {

			int id = DataPreload.queryScenicCityDB(sceId, helper);// 返回-1为不存在
			if (id != -1) {// 已存在则只更新记录
				helper.updateNoClose(id);
				return;
			}

			long sceid = curScenicSimpleRemoteThreee.getId();
			String sceName = curScenicSimpleRemoteThreee.getSceName();
			boolean isMap = curScenicSimpleRemoteThreee.isMap();
			// isMap is stored as the string "1" or "0".
			String mapHave = "0";
			if (isMap) {
				mapHave = "1";
			}
			int scePic = curScenicSimpleRemoteThreee.getScePic();
			String scePicUrl = curScenicSimpleRemoteThreee.getSceBigPicUrl();
			double distance = curScenicSimpleRemoteThreee.getDistance();

			if (TextUtils.isEmpty(sceName)) {
				sceName = "";
			}

			String tempCityName = "";

			if (TextUtils.isEmpty(cityName)) {
				tempCityName = "";
			} else {
				tempCityName = cityName;
			}

			DataPreload.insertScenicCityDB(sceid, sceName, mapHave, scePic,
					cityId, tempCityName, scePicUrl, "", distance, helper);

		}
	}

	/**
	 * Same flow as insert, but for the search table, and it takes the city id and name from the
	 * spot itself rather than from this activity.
	 */
	public void insert_search(
			ScenicSimpleRemoteThreee curScenicSimpleRemoteThreee,
			ScenicSearchDBHelperSdcard helper) {

		// 首先检查地图下载表中是否已经存在地图，如果存在则更新后返回
		long sceId = curScenicSimpleRemoteThreee.getId();
		if (sceId <= 0) {
			return;
		}

		String sdcardState = Environment.getExternalStorageState();

		if (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) {

			int id = DataPreload.queryScenicCityDB(sceId, helper);// 返回-1为不存在
			if (id != -1) {// 已存在则只更新记录
				helper.updateNoClose(id);
				return;
			}

			long sceid = curScenicSimpleRemoteThreee.getId();
			String sceName = curScenicSimpleRemoteThreee.getSceName();
			boolean isMap = curScenicSimpleRemoteThreee.isMap();
			String mapHave = "0";
			if (isMap) {
				mapHave = "1";
			}
			int scePic = curScenicSimpleRemoteThreee.getScePic();
			String scePicUrl = curScenicSimpleRemoteThreee.getSceBigPicUrl();
			double distance = curScenicSimpleRemoteThreee.getDistance();

			String cityName = curScenicSimpleRemoteThreee.getCityName();
			long cityId = curScenicSimpleRemoteThreee.getCityId();
			if (TextUtils.isEmpty(sceName)) {
				sceName = "";
			}

			String tempCityName = "";

			if (TextUtils.isEmpty(cityName)) {
				tempCityName = "";
			} else {
				tempCityName = cityName;
			}

			DataPreload.insertScenicCityDB(sceid, sceName, mapHave, scePic,
					cityId, tempCityName, scePicUrl, "", distance, helper);

		}
	}

	/**
	 * Binds arList to grid cells, each showing a cached thumbnail or a default picture and a
	 * shortened name. Taps are handled by a listener on each cell's image; the item-click and
	 * selection callbacks below are empty.
	 */
	class MyAdapter1 extends BaseAdapter implements AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener {

		private LayoutInflater mInflater; // 得到一个LayoutInflater用来将布局文件转化为View对象
		private List<ScenicSimpleRemoteThreee> mDatap;
		private Context context;

		public MyAdapter1(Context ct, List<ScenicSimpleRemoteThreee> mDatap) {
			context = ct;
			this.mDatap = mDatap;
			mInflater = LayoutInflater.from(context); // 通过LayoutInflater的from方法，得到一个布局渲染器对象
		}

		@Override
		public int getCount() {
			return mDatap != null ? mDatap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			ScenicSimpleRemoteThreee result = null;
			try {
				// An out-of-range position is caught and yields null, which getView treats as a
				// spot with no picture or name.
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

		public class ViewHolder {
			public ImageView ivshow;
			public TextView textview;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled cells reuse the views stored in their tag, so inflation and lookups happen
			// only once per cell.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.image_item_scenicposition, null);
				holder.ivshow = (ImageView) convertView
						.findViewById(R.id.ivshow);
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
					// Names longer than seven characters are cut: a ten-character name becomes its
					// first seven characters plus "..".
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

			if (!TextUtils.isEmpty(url)) {
				// A cache miss shows the default picture and starts a download unless one is
				// already running or this URL has failed. The finished download triggers
				// notifyDataSetChanged, so getView runs again and either finds the bitmap or
				// starts the next missing one.
				Bitmap bitmap = BitmapManager.getBitmap(url);

				if (bitmap == null) {
					holder.ivshow
							.setImageResource(R.drawable.scene_default_photo_spot);// 图片未加载时显示默认图片

					if ((!errorUrlSet.contains(url)) && (!mIsDownloading)) { // 没有下载失败的浏览
						// 去下载图片
						String path = DataPreload.convertRemoteUrlToSdPath(
								"/sdcard/gongwan/picture/scenic/", url,
								1);
						mIsDownloading = true;
						new DownloadTask(url, 5,
								path, mHandler, ScenicGridActivity.DOWN_PIC_FINISHED,
								2, 175, 175)
								.start();
					}

				} else {
					holder.ivshow.setImageBitmap(bitmap);
				}
			} else {
				holder.ivshow
						.setImageResource(R.drawable.scene_default_photo_spot);// 没有图片地址时显示默认图片
			}

			holder.ivshow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mDatap != null) {
						ScenicSimpleRemoteThreee tempScenicSimpleRemoteThreee = mDatap
								.get(position);
						if (tempScenicSimpleRemoteThreee != null) {
							long sceId = tempScenicSimpleRemoteThreee.getId();
							// The ready flag is cleared before the native request so that only the
							// datcreated callback for this request can end the MSG_WAIT_MAP
							// polling.
							processDialog.show();
							MyApp.setIsDatcreated(false);
							try {
								jni.DrAPIMgrGetSceneConfigInfo(sceId);
							} catch (UnsatisfiedLinkError e) {
								processDialog.hide();
								Intent intent = new Intent(
										ScenicGridActivity.this,
										IndexActivity.class);

								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ScenicGridActivity.this
										.startActivity(intent);
								finish();
								return;
							}
							mRemain = 8000;
							mHandler.obtainMessage(MSG_WAIT_MAP,
									tempScenicSimpleRemoteThreee).sendToTarget();
						} else {
							Toast.makeText(ScenicGridActivity.this,
									"暂无数据！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * Left empty: opening a spot is handled by the image click listener in getView.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Loads one city's spots off the UI thread; the city id travels as a string parameter.
	 */
	class QueryScenicPageTask extends AsyncTask<String, Integer, String> {

		/**
		 * Shows the dialog at construction, on the calling UI thread, and onPostExecute hides it.
		 */
		public QueryScenicPageTask(Context context) {
			processDialog.show();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String cityIds = params[0];
			// An unparsable id leaves -1, which is passed on to getScenicMsgList.
			Long curcityId = (long) -1;

			if (cityIds != null) {
				try {
					curcityId = Long.parseLong(cityIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String result = getScenicMsgList(curcityId);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			processDialog.hide();
			String msg = result;
			// Only "1" binds a new adapter; "" shows the no-result toast. getScenicMsgList returns
			// no other values.
			if (!TextUtils.isEmpty(msg) && result.equals("1")) {
				if (arList != null) {
					adapter = new MyAdapter1(ScenicGridActivity.this, arList);
					if (adapter != null && gv != null) {
						gv.setAdapter(adapter);
						gv.setOnItemSelectedListener(adapter);
						gv.setOnItemClickListener(adapter);
					}

				}
			} else if (TextUtils.isEmpty(msg)) {
				Toast.makeText(ScenicGridActivity.this,
						getText(R.string.str_query_no), Toast.LENGTH_SHORT)
						.show();
			}

			// Ends the refresh header whatever the outcome, so another pull can start a load.
			if (isRefresh) {
				if (gv != null) {
					gv.onRefreshComplete();
				}
				isRefresh = false;
			}
		}

	}

	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A non-null obj is added to errorUrlSet, so getView will not try that URL again
			// during this load. Clearing the flag and refreshing the grid lets the next missing
			// thumbnail start downloading.
			case DOWN_PIC_FINISHED:
				mIsDownloading = false;
				if (msg.obj != null && errorUrlSet != null) {
					errorUrlSet.add((String) msg.obj);
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Trace with mRemain at 8000: each message that finds the scene not ready subtracts
			// 1000 and reposts itself one second later. Eight reposts bring it to 0, and the next
			// message times out, about eight seconds after the tap. MyApp's flag is set by
			// jnisetprogress.datcreated.
			case MSG_WAIT_MAP: {
				// 每秒检查一次场景数据是否已创建，超时则提示
				if (MyApp.getIsDatcreated()) {
					mHandler.obtainMessage(MSG_HAS_MAP, msg.obj).sendToTarget();
				} else {
					if (mRemain > 0) {
						mRemain -= 1000;
						mHandler.sendMessageDelayed(mHandler.obtainMessage(
								MSG_WAIT_MAP, msg.obj), 1000);
					}else{
						 processDialog.hide();
						 Toast.makeText(ScenicGridActivity.this, "响应超时！",
								 Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case MSG_HAS_MAP: {
				// Makes the native side switch to the chosen scene's id, then opens MainActivity
				// with the spot's name, picture URL and id. initx and inity are set to -1.
				processDialog.hide();
				ScenicSimpleRemoteThreee scenicSimpleRemoteThreee = (ScenicSimpleRemoteThreee) msg.obj;
				if (scenicSimpleRemoteThreee != null) {
					try {
						String sceId = String.valueOf(scenicSimpleRemoteThreee.getId());
						jni.DrResetCurrentMap(new StringBuilder(sceId).toString());
						Intent intent = new Intent(ScenicGridActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name",
								scenicSimpleRemoteThreee.getSceName());
						bundle.putString("scePic",
								scenicSimpleRemoteThreee.getSceBigPicUrl());
						bundle.putLong("sceId",
								scenicSimpleRemoteThreee.getId());
						bundle.putInt("initx", -1);
						bundle.putInt("inity", -1);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ScenicGridActivity.this, "该景区暂没有数据", Toast.LENGTH_SHORT).show();
				}

			}
				break;
			default:
				break;
			}
		};
	};
}
