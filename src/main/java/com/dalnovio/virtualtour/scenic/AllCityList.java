/*
 * Shows a pull-to-refresh list of cities with their scenic counts and opens a scenic grid for the
 * tapped city. On creation a QueryInitPageTask starts the refresh animation and, on a background
 * thread, calls initMyAdapterTwo, which takes the city list from the local .dat cache or the
 * network and builds MyAdapterTwo. onPostExecute then binds that adapter and installs the refresh
 * listener. A pull refresh sets isRefresh before starting a new task so the load skips the cache,
 * and onPostExecute clears it after ending the refresh state.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.MyCity;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllCityList extends Activity {

	/**
	 * Its background is cast to AnimationDrawable and started by each task, then hidden when the
	 * task finishes.
	 */
	ImageView ivRefreshing;

	private MyListView list;

	private MyAdapterTwo myAdapterTwo;

	/**
	 * True only during a pull-to-refresh load; makes initMyAdapterTwo bypass the cache and makes
	 * onPostExecute end the list's refresh state.
	 */
	private boolean isRefresh;

	/**
	 * Scratch values overwritten by the adapter for each row drawn or item clicked.
	 */
	private String cur_cityName = "";

	private int cur_sceNumber;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.allcitylist);
		isRefresh = false;
		// 检索
		Button buttonreSearch = (Button) findViewById(R.id.buttonreSearch);
		buttonreSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(AllCityList.this, SearchScenicGridActivity.class));
			}
		});

		ivRefreshing = (ImageView) findViewById(R.id.refreshing);

		list = (MyListView) findViewById(R.id.ScenicListView);

		// The task is constructed here on the UI thread, so the indicator shows before the
		// background load starts.
		QueryInitPageTask task = new QueryInitPageTask(this);
		task.execute("");

	}

	/**
	 * A negative id starts nothing; otherwise a null name is sent as empty, so id 12 with name
	 * null opens the grid with cityId 12 and cityName "".
	 */
	private void attrMsg(Long cityId, String cityName) {
		Intent intent = new Intent();
		intent.setClass(this, ScenicGridActivity.class);
		if (cityId >= 0) {
			Bundle bundle = new Bundle();
			// 城市名称
			bundle.putString("cityName", cityName == null ? "" : cityName);
			// id
			bundle.putLong("cityId", cityId);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on the task's background thread. Returns "1" when a list was obtained and myAdapterTwo
	 * rebuilt, otherwise "". Clearing the adapter first means a failed load leaves nothing for
	 * onPostExecute to bind.
	 */
	private String initMyAdapterTwo() {
		String retVaue = "";
		myAdapterTwo = null;
		List<MyCity> myCityList = null;
		String appDir = this.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		String datPath;
		if (!TextUtils.isEmpty(appDir)) {
			// The cache file is tried first only when the cache flag is set and this is not a pull
			// refresh.
			boolean isCache = DataPreload.getCache("myCityList");
			if (isCache && !isRefresh) {
				datPath = appDir + File.separator + "myCityList" + ".dat";
				if (!TextUtils.isEmpty(datPath)
						&& FileUtil.isExist(datPath)) {
					// 从缓存中获取数据
					DatDeal<ArrayList<MyCity>> datDeal2 = new DatDeal<ArrayList<MyCity>>();
					myCityList = datDeal2.getObjectFromCacche(datPath);
				}

			}
		}
		// 在异步线程中进行网络访问
		if (myCityList == null || myCityList.size() == 0) {
			boolean isOk = false;
			isOk = DataPreload.NetWorkStatusSimple(this);
			if (isOk) {
				myCityList = DataPreload.getMyCity();
				// Only a non-empty network result sets the cache flag.
				if (myCityList != null && myCityList.size() > 0) {
					DataPreload.setCache("myCityList", true);// 设置缓存，便于读取本地存储的数据
				}
			} else {
				datPath = appDir + File.separator + "myCityList" + ".dat";// 加载缓存区中数据
				if (!TextUtils.isEmpty(datPath)
						&& FileUtil.isExist(datPath)) {
					// 无网络时使用缓存的数据
					DatDeal<ArrayList<MyCity>> datDeal2 = new DatDeal<ArrayList<MyCity>>();
					myCityList = datDeal2.getObjectFromCacche(datPath);
				}
			}
		}

		// Any non-null list, even an empty one, yields an adapter that holds this same list
		// reference.
		if (myCityList != null) {
			myAdapterTwo = new MyAdapterTwo(this, myCityList);
			retVaue = "1";
		}
		return retVaue;
	}

	/**
	 * After this, a task that is still running finds list null in onPostExecute and skips binding.
	 */
	@Override
	public void onDestroy() {
		list = null;
		cur_cityName = null;
		myAdapterTwo = null;
		super.onDestroy();
	}

	public class MyAdapterTwo extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private LayoutInflater mInflater;
		private List<MyCity> arr;

		public MyAdapterTwo(Context context, List<MyCity> arr) {
			mInflater = LayoutInflater.from(context);
			this.arr = arr;
		}

		/**
		 * arr is non-null here because the adapter is only built from a non-null list.
		 */
		public int getCount() {
			return arr.size();
		}

		/**
		 * Rows are addressed by position only, so onItemClick looks cities up in arr directly.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * A recycled row brings its ViewHolder in its tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_list_item, null);
				holder.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.sceNumberTextView = (TextView) convertView.findViewById(R.id.sceNumberTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (arr != null) {
				int arr_size = arr.size();
				if (position < arr_size) {
					MyCity temp = arr.get(position);
					if (temp != null) {
						cur_cityName = "";
						cur_sceNumber = 0;
						cur_cityName = temp.getCityName();
						cur_sceNumber = temp.getSceNumber();
						if (!TextUtils.isEmpty(cur_cityName)) {
							// 标题
							holder.ItemTitle.setText(cur_cityName);
						} else {
							holder.ItemTitle.setText("");
						}
						// A negative count is shown as zero, so -3 renders as "0个景区".
						if (cur_sceNumber < 0) {
							cur_sceNumber = 0;
						}
						holder.sceNumberTextView.setText(cur_sceNumber
								+ "个景区");
					}
				}
			}

			return convertView;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The click position is reduced by one before indexing arr, so position 1 opens the
			// city at index 0; the id comes from the MyCity, not from arg3.
			int position = arg2 - 1;
			if (arr != null) {
				MyCity temp = arr.get(position);
				if (temp != null) {
					cur_sceNumber = 0;
					cur_cityName = "";
					cur_sceNumber = temp.getSceNumber();
					cur_cityName = temp.getCityName();
					long cur_cityId = temp.getId();
					attrMsg(cur_cityId, cur_cityName);
				}
			}

		}

		private class ViewHolder {
			public TextView ItemTitle;
			public TextView sceNumberTextView;

		}
	}

	/**
	 * Must be created on the UI thread, because its constructor changes views before the
	 * background work runs.
	 */
	class QueryInitPageTask extends AsyncTask<String, Integer, String> {

		/**
		 * 在UI线程中创建，显示刷新中标识
		 */
		public QueryInitPageTask(Context context) {
			// 标识刷新中
			ivRefreshing.setVisibility(View.VISIBLE);
			// Queued with post so the start runs on a later UI-thread pass, after the visibility
			// change.
			ivRefreshing.post(new Runnable() {
				public void run() {
					((AnimationDrawable) ivRefreshing.getBackground()).start();
				}
			});
		}

		/**
		 * 实现父类抽象方法，在后台运行，通常用于数据的组织和逻辑处理
		 */
		@Override
		protected String doInBackground(String... params) {
			// The adapter itself reaches onPostExecute through the shared myAdapterTwo field, not
			// through this return value.
			return initMyAdapterTwo();
		}

		/**
		 * 实现父类方法，取消任务
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// 隐藏刷新中标识
			ivRefreshing.setVisibility(View.GONE);
			// Binds only when a list was loaded and onDestroy has not cleared list; after a failed
			// load the earlier adapter stays in place.
			if (myAdapterTwo != null && list != null) {
				list.setOnItemClickListener(myAdapterTwo);
				list.setAdapter(myAdapterTwo);
				// The refresh listener is installed again after each successful load.
				list.setonRefreshListener(new MyListView.OnRefreshListener() {
					public void onRefresh() {
						boolean isNetOk = DataPreload
								.NetWorkStatus(AllCityList.this);
						if (isNetOk) {
							// 更新操作
							QueryInitPageTask task = new QueryInitPageTask(
									AllCityList.this);
							// Set before execute so the background load sees it and queries the
							// network instead of the cache.
							isRefresh = true;
							task.execute("");
						} else {
							// Without network no task will run to end the refresh, so it is ended
							// at once.
							list.onRefreshComplete();
							Toast.makeText(AllCityList.this, "请设置网络",
									Toast.LENGTH_LONG).show();
						}
					}
				});
				list.invalidate();
			}
			// Only a pull refresh ends the refresh state here, and clearing the flag lets the next
			// load use the cache again.
			if (isRefresh) {
				if (list != null) {
					list.onRefreshComplete();
				}
				isRefresh = false;
			}
		}
	}

}
