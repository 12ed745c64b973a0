package com.dalnovio.virtualtour.sns.follow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.Member;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.LocateUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 附近的人: 取本机位置，向服务器查询附近的会员并列出，点击进入会员主页。需已登录。
 */
public class MemberPositionActivity extends Activity implements
		AdapterView.OnItemClickListener, LocationListener {

	// 消息 头像下载完成
	private static final int MSG_DOWNLOAD_FINISH = 0;

	private ListView mListView;
	private List<Member> mList;
	private MyAdapter mAdapter;
	private LocationManager locationManager;
	private Drawable mHeadDefault;
	private boolean mIsDownloading = false; // 是否正在下载头像
	private Set<String> errorUrlSet = new HashSet<String>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWNLOAD_FINISH) {
				mIsDownloading = false;
				// obj 非空为下载失败的地址
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_position);
		mHeadDefault = getResources().getDrawable(R.drawable.attrcomment_girl);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);

		// 先用最近一次的定位，没有则等待定位
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location best = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && LocateUtil.isBetterLocation(location, best)) {
				best = location;
			}
		}
		if (best != null) {
			onLocationChanged(best);
		} else if (providers.isEmpty()) {
			Toast.makeText(this, R.string.openGPSPrompt, Toast.LENGTH_LONG).show();
		} else {
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		locationManager.removeUpdates(this);
		MyApp.setLatitude(new BigDecimal(location.getLatitude()));
		MyApp.setLongitude(new BigDecimal(location.getLongitude()));
		if (DataPreload.NetWorkStatus(this)) {
			new QueryAsyncTask().execute(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataPreload.toMemberDetailInformation(mList.get(position).getId(), this);
	}

	// 查询附近的会员
	private class QueryAsyncTask extends AsyncTask<Double, Void, List<Member>> {

		@Override
		protected List<Member> doInBackground(Double... params) {
			return DataPreload.getMemberPosition(MyApp.getTourist().getId(), params[0], params[1]);
		}

		@Override
		protected void onPostExecute(List<Member> result) {
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				Toast.makeText(MemberPositionActivity.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.isEmpty()) {
					Toast.makeText(MemberPositionActivity.this, R.string.str_query_no,
							Toast.LENGTH_SHORT).show();
				}
				mList = result;
				mAdapter = new MyAdapter(MemberPositionActivity.this);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.member_position_list, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.usernameText);
				holder.signature = (TextView) convertView.findViewById(R.id.signatureText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Member member = mList.get(position);
			holder.name.setText(member.getMemName());
			holder.signature.setText(member.getMemSignature());

			// 头像: 缓存中没有时先显示默认图，一次只下载一张
			holder.head.setImageDrawable(mHeadDefault);
			if (!TextUtils.isEmpty(member.getMemPic())) {
				String url = DataPreload.getRemoteUrl(member.getMemPic(), 144, 144, 70);
				Bitmap bitmap = BitmapManager.getBitmap(url);
				if (bitmap != null) {
					holder.head.setImageBitmap(bitmap);
				} else if (!errorUrlSet.contains(url) && !mIsDownloading) {
					String path = DataPreload.convertRemoteUrlToSdPath(
							"/sdcard/gongwan/picture/headpic/", url, 1);
					new DownloadTask(url, 5, path, mHandler, MSG_DOWNLOAD_FINISH, 2, 175, 175).start();
					mIsDownloading = true;
				}
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView head;
			TextView name;
			TextView signature;
		}
	}
}
