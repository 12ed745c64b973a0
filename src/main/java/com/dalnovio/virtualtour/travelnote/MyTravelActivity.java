/*
 * Lists a member's travel notes page by page and opens a note's detail screen on click. onCreate
 * starts the request for the first page when the network is up; after that, onScroll starts the
 * next request whenever the last row comes into view. QueryAsyncTask fetches page curPage and, on
 * success, appends it to mtList, advances curPage and refreshes MyAdapter, which draws its rows
 * straight from mtList. mIsQuerying keeps one request running at a time, and mIsQueryDone stops
 * paging once a short page arrives.
 */
package com.dalnovio.virtualtour.travelnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.cache.CacheManager;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.datastruct.result.MyTravelListResult;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游记: 会员(extra uid，默认登录会员)的游记列表，每页 12 条，滑到底取下一页；点击进入游记详情。
 */
public class MyTravelActivity extends Activity implements
		OnItemClickListener, OnScrollListener {

	// 每次取的数据条数
	private static final int COUNT_PER_FETCH = 12;
	// 请求类型 1 最新；缓存中的列表类型 1 会员的游记（广场用 2、3）
	private static final int TYPE_NEW = 1;
	private static final int TRAVEL_TYPE_MEMBER = 1;

	private long uid;
	private ListView mListView;
	private List<MyTravel> mtList = new ArrayList<MyTravel>();
	private MyAdapter mAdapter;
	private DetailActivity.PictureLoader mPictureLoader;

	/**
	 * Advanced only after a page arrives, so a failed request is retried later for the same page.
	 */
	private int curPage = 1; // 当前要请求的页数
	private boolean mIsQuerying = false; // 是否正在查询数据
	private boolean mIsQueryDone = false; // 数据是否加载完毕
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytravel);
		uid = getIntent().getLongExtra("uid", MyApp.getTourist().getId());
		mPictureLoader = DetailActivity.PictureLoader.forMicroTour(this);

		mListView = (ListView) findViewById(R.id.lv);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		if (DataPreload.NetWorkStatus(this)) {
			// Set before execute so that a scroll event during the first load cannot start a
			// second request.
			mIsQuerying = true;
			new QueryAsyncTask().execute();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		// The list has no header rows, so position indexes mtList directly.
		intent.putExtra("travel", mtList.get(position));
		startActivity(intent);
	}

	// 滑到底部时取下一页
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen: with 12 rows and 5 visible from row 7, 7 + 5 = 12.
		// An empty list never triggers this, so scrolling fetches nothing if the first page failed
		// or the network was down at start.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
				&& !mIsQueryDone && !mIsQuerying && DataPreload.NetWorkStatusSimple(this)) {
			mIsQuerying = true;
			new QueryAsyncTask().execute();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 获取分页数据: 从网络取，第 1 页刷新缓存、以后各页加入缓存（缓存不分会员，所以不从缓存读）
	private class QueryAsyncTask extends AsyncTask<Void, Void, MyTravelListResult> {

		@Override
		protected MyTravelListResult doInBackground(Void... params) {
			return CacheManager.getTravelListInCaChe(getApplication(),
					curPage == 1, curPage > 1, uid, curPage,
					COUNT_PER_FETCH, TYPE_NEW, TRAVEL_TYPE_MEMBER);
		}

		@Override
		protected void onPostExecute(MyTravelListResult result) {
			// Cleared first so that a failed page does not block the retry from the next scroll to
			// the bottom.
			mIsQuerying = false;
			if (isFinishing()) {
				return;
			}
			// Code "1" means success; a null reply, any other code or a missing list are all shown
			// as a network error.
			if (result == null || !"1".equals(result.getCode()) || result.getMyTravelList() == null) {
				Toast.makeText(MyTravelActivity.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<MyTravel> tempList = result.getMyTravelList();
			mtList.addAll(tempList);
			// 不满一页即取完
			if (tempList.size() < COUNT_PER_FETCH) {
				mIsQueryDone = true;
			}
			// Example: 25 notes arrive as pages of 12, 12 and 1; the third page sets done and
			// curPage ends at 4. If the total is a multiple of 12, paging stops only when a later
			// page comes back with fewer than 12.
			curPage++;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mtList.size();
		}

		public Object getItem(int position) {
			return mtList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row view is inflated and its children looked up once, and
			// after that the ViewHolder stored in its tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mytravel_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.days = (TextView) convertView.findViewById(R.id.tv_days);
				holder.count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.ongoing = (TextView) convertView.findViewById(R.id.tv_ongoing);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.scene = (TextView) convertView.findViewById(R.id.tv_scene);
				holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyTravel mTravel = mtList.get(position);
			String travelName = mTravel.getTravelName();
			// Titles longer than 11 characters are cut to their first 11 plus "...", so a
			// 15-character title shows as 14 characters.
			if (!TextUtils.isEmpty(travelName) && travelName.length() > 11) {
				travelName = travelName.substring(0, 11) + "...";
			}
			holder.name.setText(travelName);
			holder.days.setText(mTravel.getTravelDays() + "天行程");
			holder.count.setText(String.valueOf(mTravel.getMtPicCount()));
			holder.content.setText(mTravel.getNewMTContent());
			// The ongoing marker is shown only for notes that have not ended.
			holder.ongoing.setVisibility(mTravel.isEnd() ? View.GONE : View.VISIBLE);
			holder.scene.setText(mTravel.getNewMTSceName());
			holder.comment.setText(String.valueOf(mTravel.getMtCommCount()));

			// 最新微游的图片
			mPictureLoader.show(this, holder.photo, DataPreload.getRemoteUrl(mTravel.getNewMTPic(), ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE));
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView days;
			TextView count;
			TextView ongoing;
			TextView content;
			TextView scene;
			TextView comment;
			ImageView photo;
		}
	}
}
