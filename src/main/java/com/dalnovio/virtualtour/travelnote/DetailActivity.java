/*
 * Loads one travel note on a background task, using the id of the MyTravel passed in the extra
 * travel. It shows the note's name, day count and description, and lists its microtours with day,
 * date, scenic name, text, comment count and picture. Tapping a row opens CheckInDetailActivity
 * with that microtour. The nested PictureLoader is a Handler that downloads list pictures one at a
 * time and refreshes the adapter after each download ends; MemberPositionActivity uses it for head
 * pictures.
 */
package com.dalnovio.virtualtour.travelnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 游记详情: 一篇游记(extra travel)的名称、天数、简介和它的微游列表，点击微游进入微游详情。
 */
public class DetailActivity extends Activity implements OnItemClickListener {

	private TextView tvTitle;
	private TextView tvDays;
	private TextView tvContent;
	private ListView mListView;
	private List<MicroTour> mtList;
	private PictureLoader mPictureLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_detail);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDays = (TextView) findViewById(R.id.tv_days);
		tvContent = (TextView) findViewById(R.id.tv_content);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);
		// forMicroTour sizes downloads to the default photo's minimum size.
		mPictureLoader = PictureLoader.forMicroTour(this);

		// Without a network nothing loads and the screen stays blank.
		if (DataPreload.NetWorkStatus(this)) {
			new QueryAsyncTask().execute();
		}
	}

	/**
	 * 在后台线程中取要显示的游记（带微游列表）。
	 */
	protected MyTravel queryTravel() {
		// Only the id of the passed travel note is used; everything shown comes from the server.
		// This runs on the worker thread, and overriding it changes where the note comes from.
		MyTravel travel = (MyTravel) getIntent().getSerializableExtra("travel");
		return DataPreload.getTravelById(travel.getId());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CheckInDetailActivity.class);
		// The tapped MicroTour goes to the detail screen as a serializable extra.
		intent.putExtra("microTour", mtList.get(position));
		startActivity(intent);
	}

	private class QueryAsyncTask extends AsyncTask<Void, Void, MyTravel> {

		@Override
		protected MyTravel doInBackground(Void... params) {
			return queryTravel();
		}

		@Override
		protected void onPostExecute(MyTravel travel) {
			if (isFinishing()) {
				return;
			}
			// A null result means nothing was found, and the screen is left blank apart from the
			// message.
			if (travel == null) {
				Toast.makeText(DetailActivity.this, R.string.str_query_no,
						Toast.LENGTH_SHORT).show();
				return;
			}
			tvTitle.setText(travel.getTravelName());
			// Example: a day count of 3 shows as "3天行程".
			tvDays.setText(travel.getTravelDays() + "天行程");
			tvContent.setText(travel.getTravelDescription());
			mtList = travel.getMtList();
			mListView.setAdapter(new MyAdapter(DetailActivity.this));
		}
	}

	/**
	 * 微游列表适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// mtList is null until a query succeeds and can stay null if the note carries no list.
			// The count is 0 in both cases.
			return mtList == null ? 0 : mtList.size();
		}

		public Object getItem(int position) {
			return mtList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.detail_list_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.scene = (TextView) convertView.findViewById(R.id.tv_scene);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MicroTour tour = mtList.get(position);
			// Keeps only the text before the first space of createTime, so a date-time string
			// shows as just its date. A string with no space is shown whole.
			holder.time.setText("第" + tour.getAtDay() + "天 " + tour.getCreateTime().split(" ")[0]);
			holder.scene.setText(tour.getSceName());
			holder.content.setText(tour.getMtContent());
			holder.comment.setText(String.valueOf(tour.getCommentCount()));

			// 微游图片，没有则不显示
			String urlTemp = tour.getMtLink();
			// Visibility is set on every call because rows are recycled and may come from a row
			// with or without a picture.
			holder.photo.setVisibility(TextUtils.isEmpty(urlTemp) ? View.GONE : View.VISIBLE);
			// Called even for an empty link, so a recycled row always resets to the default
			// drawable.
			mPictureLoader.show(this, holder.photo, DataPreload.getRemoteUrl(urlTemp, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE));
			return convertView;
		}

		private class ViewHolder {
			TextView time;
			TextView scene;
			TextView content;
			TextView comment;
			ImageView photo;
		}
	}

	/**
	 * 列表图片: 缓存中有则显示，没有时先显示默认图并下载，一次只下载一张，下载完刷新列表；
	 * 下载失败的地址不再下载。游记、微游的图片和附近的人的头像共用。
	 */
	public static class PictureLoader extends Handler {
		private final Drawable pictureDefault;
		private final String sdDirectory;
		private final int mode;
		private final int width;
		private final int height;
		/**
		 * Only one download runs at a time. Rows that asked during a download keep the default
		 * picture until the refresh after it calls getView again, which requests the next missing
		 * picture.
		 */
		private boolean mIsDownloading = false; // 是否正在下载图片
		/**
		 * A failed address is never downloaded again for as long as this loader lives.
		 */
		private final Set<String> errorUrlSet = new HashSet<String>();
		/**
		 * The adapter that started the latest download. handleMessage refreshes it.
		 */
		private BaseAdapter adapter;

		/**
		 * mode、width、height 交给 DownloadTask
		 */
		public PictureLoader(Drawable pictureDefault, String sdDirectory, int mode, int width, int height) {
			this.pictureDefault = pictureDefault;
			this.sdDirectory = sdDirectory;
			this.mode = mode;
			this.width = width;
			this.height = height;
		}

		/**
		 * 微游图片，按默认图的大小存在 /sdcard/gongwan/picture/microtour/cut/
		 */
		static PictureLoader forMicroTour(Context context) {
			Drawable photoDefault = context.getResources().getDrawable(R.drawable.photo_default);
			// Microtour pictures use download mode 5.
			return new PictureLoader(photoDefault, "/sdcard/gongwan/picture/microtour/cut/", 5,
					photoDefault.getMinimumWidth(), photoDefault.getMinimumHeight());
		}

		/**
		 * url 为空时显示默认图；下载完成后刷新 adapter
		 */
		public void show(BaseAdapter adapter, ImageView view, String url) {
			// The default is set first so a recycled view never shows the previous row's picture
			// while this one loads.
			view.setImageDrawable(pictureDefault);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Bitmap bitmap = BitmapManager.getBitmap(url);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else if (!errorUrlSet.contains(url) && !mIsDownloading) {
				this.adapter = adapter;
				String path = DataPreload.convertRemoteUrlToSdPath(sdDirectory, url, 1);
				// This loader is the Handler passed to DownloadTask, so the completion message
				// lands in handleMessage.
				new DownloadTask(url, 5, path, this, 0, mode, width, height).start();
				// The loader is created on the UI thread, so handleMessage runs there after show
				// returns. The flag is therefore set before any completion is handled.
				mIsDownloading = true;
			}
		}

		/** 下载完成；obj 非空为下载失败的地址 */
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared and the adapter refreshed on success and on failure alike. The
			// refresh makes getView ask again for pictures that are still missing.
			mIsDownloading = false;
			if (msg.obj != null) {
				errorUrlSet.add((String) msg.obj);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
