/*
 * Gets a device position and saves it in MyApp as BigDecimal latitude and longitude. A background
 * task then asks the server for members near that point, using the logged-in tourist's id. The
 * results are listed with name, signature and head picture, and tapping a row opens that member's
 * page. The best last known fix from the enabled providers is used at once. Without one, every
 * enabled provider is asked for updates, and the first fix that arrives stops all updates and
 * starts the query.
 */
package com.dalnovio.virtualtour.sns.follow;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.LocateUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.travelnote.DetailActivity.PictureLoader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 附近的人: 取本机位置，向服务器查询附近的会员并列出，点击进入会员主页。需已登录。
 */
public class MemberPositionActivity extends Activity implements
		AdapterView.OnItemClickListener, LocationListener {

	private ListView mListView;
	private List<Member> mList;
	private LocationManager locationManager;
	/**
	 * Head pictures go under the headpic directory, downloaded with mode 2 at 175 by 175. The girl
	 * drawable is shown until a picture is available.
	 */
	private PictureLoader mHeadLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_position);
		mHeadLoader = new PictureLoader(getResources().getDrawable(R.drawable.attrcomment_girl),
				"/sdcard/gongwan/picture/headpic/", 2, 175, 175);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);

		// 先用最近一次的定位，没有则等待定位
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only enabled providers. An empty list means no location
		// source is on, which leads to the prompt to open GPS.
		List<String> providers = locationManager.getProviders(true);
		Location best = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// best starts as null, and LocateUtil.isBetterLocation decides which cached fix wins
			// as the loop goes through the providers.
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
				// A minimum time of 0 and a minimum distance of 0 ask for the earliest possible
				// fix from every provider, all reported to this activity.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops updates that are still pending if the screen closes before any fix arrived. After
		// onLocationChanged has already removed them, this call has nothing left to remove.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// One fix is enough. Removing updates first keeps a second provider's fix from starting
		// another query.
		locationManager.removeUpdates(this);
		MyApp.setLatitude(new BigDecimal(location.getLatitude()));
		MyApp.setLongitude(new BigDecimal(location.getLongitude()));
		// Without a network the position is still saved in MyApp, but no query runs and the list
		// stays empty.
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
			// The task can finish after the activity is closing. Its result is then dropped.
			if (isFinishing()) {
				return;
			}
			// null means the request failed. An empty list is a successful query with nobody
			// nearby: it still installs an adapter, with zero rows.
			if (result == null) {
				Toast.makeText(MemberPositionActivity.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.isEmpty()) {
					Toast.makeText(MemberPositionActivity.this, R.string.str_query_no,
							Toast.LENGTH_SHORT).show();
				}
				// mList must be set before the adapter is created, because MyAdapter reads it on
				// every call.
				mList = result;
				mListView.setAdapter(new MyAdapter(MemberPositionActivity.this));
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
			// The row position serves as the id. onItemClick indexes mList by position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its child views in a holder. A recycled row
			// reuses the holder stored in its tag.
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

			// getRemoteUrl builds the head picture address at the head width, height and quality
			// constants. The loader shows the default drawable first, then a cached or downloaded
			// bitmap.
			mHeadLoader.show(this, holder.head, DataPreload.getRemoteUrl(member.getMemPic(), ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE));
			return convertView;
		}

		private class ViewHolder {
			ImageView head;
			TextView name;
			TextView signature;
		}
	}
}
