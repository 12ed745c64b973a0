/*
 * Shows the logged-in member's newest travel note on a map, with one marker per micro tour, and
 * tapping a marker opens that micro tour's detail screen. onCreate sets up the map and starts
 * QueryAsyncTask only when the network is up. The task fetches the note off the main thread
 * through NoteActivity.queryNewestTravel. Its onPostExecute stores the micro tours in mtList, and
 * NoteOverlay reads that list for its marker count, positions and taps, so mtList must be set
 * before the overlay is built.
 */
package com.dalnovio.virtualtour.travelnote;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * 游记页签（有谷歌地图时）: 在地图上标出登录会员最新一篇游记的微游，点击标记进入微游详情。
 */
public class GoogleNoteMapActivity extends MapActivity {

	private MapView mapView;
	private List<MicroTour> mtList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_google_map_activity);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		if (DataPreload.NetWorkStatus(this)) {
			new QueryAsyncTask().execute();
		}
	}

	// 判断当前目录是否显示的路线。直接返回false就可以。
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * GeoPoint takes whole microdegrees, so each coordinate is multiplied by a million and
	 * truncated, e.g. latitude 39.9163 becomes 39916300.
	 */
	private static GeoPoint toGeoPoint(MicroTour tour) {
		return new GeoPoint((int) (tour.getLatitude().doubleValue() * 1E6),
				(int) (tour.getLongitude().doubleValue() * 1E6));
	}

	private class QueryAsyncTask extends AsyncTask<Void, Void, MyTravel> {

		@Override
		protected MyTravel doInBackground(Void... params) {
			return NoteActivity.queryNewestTravel();
		}

		@Override
		protected void onPostExecute(MyTravel travel) {
			// The query can outlive the screen, so once the screen is closing no overlay or toast
			// is added.
			if (isFinishing()) {
				return;
			}
			if (travel == null) {
				Toast.makeText(GoogleNoteMapActivity.this, R.string.str_query_no,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Assigned before NoteOverlay is constructed, because the populate call in its
			// constructor reads size and createItem, which both use this list.
			mtList = travel.getMtList();
			mapView.getOverlays().add(
					new NoteOverlay(getResources().getDrawable(R.drawable.marker_microtour)));
			// With no micro tours the overlay is added empty and the map keeps its default view;
			// otherwise it zooms to level 12, centred on the first micro tour.
			if (!mtList.isEmpty()) {
				MapController mapController = mapView.getController();
				mapController.setZoom(12);
				mapController.animateTo(toGeoPoint(mtList.get(0)));
			}
			mapView.invalidate();
		}
	}

	/**
	 * 每条微游一个标记
	 */
	private class NoteOverlay extends ItemizedOverlay<OverlayItem> {

		public NoteOverlay(Drawable marker) {
			// boundCenterBottom anchors the marker's bottom centre on the point, so a pin-shaped
			// image points at the spot.
			super(boundCenterBottom(marker));
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			MicroTour tour = mtList.get(i);
			return new OverlayItem(toGeoPoint(tour), tour.getSceName(), tour.getMtContent());
		}

		@Override
		public int size() {
			return mtList.size();
		}

		@Override
		protected boolean onTap(int index) {
			Intent intent = new Intent(GoogleNoteMapActivity.this, CheckInDetailActivity.class);
			intent.putExtra("microTour", mtList.get(index));
			startActivity(intent);
			// Returning true marks the tap as handled by this overlay.
			return true;
		}
	}
}
