/*
 * Shows a scenic area's tiled map from the native map engine in an ImageZoomView, with facility
 * icons, attraction labels, microtour markers, the user's position and a recorded route. Much of
 * the state is public static and outlives one screen: icon bitmaps, the redraw handler sHandler,
 * the tag sets, attrList and the route points. onCreate sets up the engine state and zoom, centres
 * the view, marks my position, and starts TagAsyncTask. That task's onPostExecute publishes
 * scenictag, attrList and microtourtag and redraws. The public show, dismiss and goto methods take
 * a facility tag ID or an index into these lists.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalnovio.datastruct.Facilitie;
import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.FacilitieResult;
import com.dalnovio.mapview.Clickable_tag;
import com.dalnovio.mapview.ImageZoomView;
import com.dalnovio.mapview.Imagestate;
import com.dalnovio.mapview.SimpleZoomListener;
import com.dalnovio.mapview.ZoomState;
import com.dalnovio.network.download.MapdownloadActivity;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.result.ScenicR;
import com.dalnovio.virtualtour.scenic.AttractionCommentActivity;
import com.dalnovio.virtualtour.scenic.FacilitiescommentActivity;
import com.dalnovio.virtualtour.sns.tourlog.TourLogListActivity_Scenic;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区地图：原生引擎给出的瓦片地图，上面标出设施、景点和景区的微游。
 */
public class MainActivity extends Activity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/** 设施图标的边长（像素），取自图标 */
	public static int FACILITY_SIZE;
	/** 微游图标的边长（像素），取自图标 */
	public static int MICROTOUR_SIZE;

	/** 瓦片或设施标签到达后，Imagestate 通过它让地图重画 */
	public static Handler sHandler;

	// 设施图标，类型 1..9
	public static Bitmap entrancebitmap;
	public static Bitmap teahousebitmap;
	public static Bitmap restaurantbitmap;
	public static Bitmap toiletbitmap;
	public static Bitmap pierbitmap;
	public static Bitmap serviceCenterbitmap;
	public static Bitmap parkbitmap;
	public static Bitmap bikebitmap;
	public static Bitmap ticketbitmap;

	/** 瓦片未到时的底图 */
	public static Bitmap defaultbitmap;
	public static Bitmap maplocationbitmap;
	public static Bitmap microtourboybitmap;
	public static Bitmap microtourgirlbitmap;
	/** 景点名称标签后的箭头 */
	public static Bitmap maparrow;
	public static Bitmap locusStart;
	public static Bitmap locusEnd;

	/** 我的位置在地图内 */
	public static boolean isin = false;
	/** 我的位置，最深一层的地图像素 */
	public static double[] myposition = new double[2];

	/**
	 * Set to true only after TagAsyncTask has built attraction labels. Reset to false on every
	 * onCreate.
	 */
	public static boolean showscenictag = false;
	/** 景点标签，tag 为 attrList 的下标 */
	public static Clickable_tag scenictag;
	/** 微游标签 */
	public static Clickable_tag microtourtag;
	/**
	 * Attraction list of the scenic area being shown. Label IDs in scenictag are positions in it.
	 */
	public static List<AttractionRemote> attrList;

	/** 是否画出录制的路线（RecordLocuActivity 载入路线后置 true） */
	public static boolean isDrawlocusPosition = false;
	public static boolean isStartLocus = false;
	/** 录制路线的点，最深一层的地图像素 */
	public static ArrayList<double[]> locusPositionlist = new ArrayList<double[]>();

	/**
	 * Request code for the route screen. onActivityResult pairs it with RESULT_LOCUS_LOADED.
	 */
	private static final int REQUEST_RECORD_LOCUS = 1;
	/** RecordLocuActivity 载入了路线 */
	private static final int RESULT_LOCUS_LOADED = 10;
	/** 景区微游取多少条 */
	private static final int MICROTOUR_COUNT = 50;

	/**
	 * Scenic area id from the extra sceId. It is passed to Imagestate and to every screen opened
	 * from here.
	 */
	private long sceId;
	/**
	 * A value of 1, together with a passed microtour, opens that microtour's popup once the tags
	 * are built.
	 */
	private int from;
	/**
	 * Microtour passed as a serializable extra; it can be null.
	 */
	private MicroTour microTour;

	/**
	 * The screen size in pixels sets the tile grid in onCreate and the centring done by moveTo.
	 */
	private int screenWidth;
	private int screenHeight;

	private ImageZoomView mZoomView;
	private ZoomState mZoomState;
	/** 本界面设到 sHandler 上的 Handler */
	private Handler mHandler;

	/** 地图上的微游，下标与 microtourtag 的点一致 */
	private List<MicroTour> microTourList = new ArrayList<MicroTour>();

	private View rlFacility;
	private TextView tvFacilityName;
	/**
	 * Tag ID of the most recently tapped facility. FacilityAsyncTask compares its own id against
	 * this to drop names that arrive late.
	 */
	private int facilityId;
	private String facilityName;

	private View rlMicrotour;
	private TextView tvMicrotour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		// The intent must carry extras. getLong returns 0 when sceId is absent.
		Bundle bundle = getIntent().getExtras();
		sceId = bundle.getLong("sceId");
		// -1 in initx or inity means there is no starting point.
		int initx = bundle.getInt("initx", -1);
		int inity = bundle.getInt("inity", -1);
		from = bundle.getInt("from", 0);
		microTour = (MicroTour) bundle.getSerializable("microTour");

		loadBitmaps();

		// mHandler keeps this instance's handler so that onDestroy can tell whether sHandler still
		// points to it.
		mHandler = sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0：瓦片或设施到了，重画
				if (mZoomView != null) {
					mZoomView.invalidate();
				}
			}
		};

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		tvTitle.setText(bundle.getString("name"));

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// 网格比屏幕多出两块瓦片，与 IndexActivity 设的缓存容量一致
		Imagestate imagestate = new Imagestate(screenWidth / 256 + 2, screenHeight / 256 + 2, sceId);
		// 引擎回调 Imagestate.setmapinfo 给出层数和地图大小
		jni.DrMapEngineGetMapInfo();
		imagestate.setShowFacility(true);
		// 1..9 设施，10 微游
		for (int i = 1; i <= 10; i++) {
			imagestate.setShowFacilityflag(i, true);
		}

		// The same ZoomState goes to the listener and to the view, so touch panning and drawing
		// share one origin and one layer.
		mZoomState = new ZoomState();
		SimpleZoomListener zoomListener = new SimpleZoomListener(this);
		zoomListener.setZoomState(mZoomState);
		zoomListener.setMimagestate(imagestate);
		mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
		mZoomView.setZoomState(mZoomState);
		mZoomView.setImageState(imagestate);
		mZoomView.setOnTouchListener(zoomListener);

		// 有起始点时在最深一层以它为中心，否则显示能铺满屏幕的最小层
		if (initx >= 0 && inity >= 0) {
			// Layer nLayers-1 is the deepest one, where initx and inity are measured, so moveTo
			// uses a scale of 1 there.
			mZoomState.setmState(Imagestate.getnLayers() - 1);
			moveTo(initx, inity);
		} else {
			mZoomState.setmState(Imagestate.getnminLayers());
			moveTo(0, 0);
		}

		// Runs after the engine map info is read, because isInMap depends on the layer count and
		// map size.
		locateMyPosition();

		// These statics may still hold a previous scenic area's tags, so they are cleared before
		// this area's tags load.
		scenictag = null;
		microtourtag = null;
		attrList = null;
		showscenictag = false;

		rlFacility = findViewById(R.id.rlfacility);
		tvFacilityName = (TextView) findViewById(R.id.textViewfacname);
		findViewById(R.id.facviewbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, FacilitiescommentActivity.class);
				// The facility id and name are whatever the last showfacility call and its task
				// set. The name can still be empty if the lookup has not returned.
				intent.putExtra("facid", facilityId);
				intent.putExtra("facname", facilityName);
				startActivity(intent);
			}
		});
		rlMicrotour = findViewById(R.id.rlmicrotour);
		tvMicrotour = (TextView) findViewById(R.id.microtourTV);

		findViewById(R.id.recordLocus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, RecordLocuActivity.class);
				intent.putExtra("sceID", sceId);
				// RecordLocuActivity returns RESULT_LOCUS_LOADED when a route was loaded;
				// onActivityResult then moves the map.
				startActivityForResult(intent, REQUEST_RECORD_LOCUS);
			}
		});
		findViewById(R.id.downBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MapdownloadActivity.class));
			}
		});
		findViewById(R.id.title_text_weiyou).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MicroTourListforSceActivity.class);
				intent.putExtra("sceID", sceId);
				startActivity(intent);
			}
		});
		findViewById(R.id.youji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TourLogListActivity_Scenic.class);
				intent.putExtra("sceID", sceId);
				startActivity(intent);
			}
		});
		findViewById(R.id.title_text_write).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 签到要先登录，登录后 LoginActivity_Two 再打开签到编辑
				Intent intent = new Intent();
				if (MyApp.getTourist() == null) {
					intent.setClass(MainActivity.this, LoginActivity_Two.class);
				} else {
					intent.setClass(MainActivity.this, EditActivity_CheckIn.class);
				}
				// The login screen and the check-in screen receive the same extras.
				intent.putExtra("toPage", TAG);
				intent.putExtra("sceId", sceId);
				startActivity(intent);
			}
		});

		// Started only after every view is looked up, because onPostExecute uses mZoomView and may
		// call showmicrotour, which needs the popup views.
		new TagAsyncTask().execute();
	}

	/**
	 * 图标只解码一次，之后各次打开地图共用。
	 */
	private void loadBitmaps() {
		// defaultbitmap is decoded last, so a non-null value means every icon above it is already
		// loaded.
		if (defaultbitmap != null) {
			return;
		}
		Resources res = getResources();
		entrancebitmap = BitmapFactory.decodeResource(res, R.drawable.marker_ex);
		teahousebitmap = BitmapFactory.decodeResource(res, R.drawable.tea);
		restaurantbitmap = BitmapFactory.decodeResource(res, R.drawable.marker_res);
		toiletbitmap = BitmapFactory.decodeResource(res, R.drawable.marker_w);
		pierbitmap = BitmapFactory.decodeResource(res, R.drawable.marker_mt);
		serviceCenterbitmap = BitmapFactory.decodeResource(res, R.drawable.marker_ser);
		parkbitmap = BitmapFactory.decodeResource(res, R.drawable.marker_p);
		bikebitmap = BitmapFactory.decodeResource(res, R.drawable.marker_bike);
		ticketbitmap = BitmapFactory.decodeResource(res, R.drawable.mark);
		maplocationbitmap = BitmapFactory.decodeResource(res, R.drawable.map_position);
		microtourboybitmap = BitmapFactory.decodeResource(res, R.drawable.map_marker_boymt);
		microtourgirlbitmap = BitmapFactory.decodeResource(res, R.drawable.map_marker_girlmt);
		maparrow = BitmapFactory.decodeResource(res, R.drawable.arrow_map);
		locusStart = BitmapFactory.decodeResource(res, R.drawable.locus_start_icon);
		locusEnd = BitmapFactory.decodeResource(res, R.drawable.locus_end_icon);
		defaultbitmap = BitmapFactory.decodeResource(res, R.drawable.map_default);
		// FACILITY_SIZE comes from the entrance icon alone and MICROTOUR_SIZE from the boy marker
		// alone.
		FACILITY_SIZE = entrancebitmap.getWidth();
		MICROTOUR_SIZE = microtourboybitmap.getWidth();
	}

	/**
	 * 把最深一层的地图像素 (x, y) 移到屏幕中央，按当前层缩放。
	 */
	private void moveTo(double x, double y) {
		// Each layer doubles the previous one, so the scale is 2^(layer minus deepest layer).
		// Example: with 5 layers and current layer 2 the scale is 4/16 = 0.25, so deepest pixel x
		// = 2000 becomes 500.
		double scale = Math.pow(2, mZoomState.getmState()) / Math.pow(2, Imagestate.getnLayers() - 1);
		// The origin is the map pixel at the screen's top-left corner, clamped at 0. Example: a
		// scaled x of 500 on a 480-wide screen gives originX 500-240 = 260.
		int originX = Math.max(0, (int) (x * scale) - screenWidth / 2);
		int originY = Math.max(0, (int) (y * scale) - screenHeight / 2);
		mZoomState.setOriginX(originX);
		mZoomState.setOriginY(originY);
		// 第一块瓦片的左上角在屏幕上的位置
		mZoomState.setPanX(-(originX % 256), 0);
		mZoomState.setPanY(-(originY % 256), 0);
		// Observers registered on mZoomState are told about the new origin and pan.
		mZoomState.notifyObservers();
	}

	/**
	 * 用最近一次定位的经纬度标出我的位置，在地图范围外则不标。
	 */
	private void locateMyPosition() {
		// Reset first, so a position from an earlier screen is not shown when there is no saved
		// fix or the fix lies outside this map.
		isin = false;
		if (MyApp.getLongitude() != null && MyApp.getLatitude() != null) {
			// The engine turns the saved longitude and latitude into deepest-layer pixels of this
			// map.
			double[] position = jni.DrMapEngineGooglePixToMyPix(MyApp.getLongitude().doubleValue(),
					MyApp.getLatitude().doubleValue());
			if (isInMap(position)) {
				myposition = position;
				isin = true;
			}
		}
	}

	private static boolean isInMap(double[] position) {
		// The stored width and height are multiplied by 2^(nLayers-1) to compare them with
		// deepest-layer pixels. Example: with 3 layers, a width of 500 gives an x limit of 2000.
		double scale = Math.pow(2, Imagestate.getnLayers() - 1);
		return position[0] >= 0 && position[1] >= 0 && position[0] < Imagestate.getnWidth() * scale
				&& position[1] < Imagestate.getnHeight() * scale;
	}

	/**
	 * 取景区的景点和微游，做成地图标签。
	 */
	private class TagAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Results are kept in fields because doInBackground returns nothing. onPostExecute reads
		 * them on the UI thread.
		 */
		private List<AttractionRemote> attractions;
		private List<MicroTour> microTours;

		@Override
		protected Void doInBackground(Void... params) {
			// Without a network both lists stay null. Then no attraction labels appear, and only a
			// passed-in microtour can be marked.
			if (DataPreload.NetWorkStatusSimple(MainActivity.this)) {
				ScenicR scenicR = DataPreload.getScenicById(sceId);
				// Code "1" marks a successful scenic result. Any other code leaves attractions
				// null.
				if (scenicR != null && "1".equals(scenicR.getCode())) {
					attractions = scenicR.getAttrRemoteList();
				}
				// Fetches up to MICROTOUR_COUNT microtours of this scenic area.
				microTours = DataPreload.getMicroTourAL(1, sceId, MICROTOUR_COUNT, 0L);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When the screen is closing, nothing is published, so the cleared statics stay
			// cleared.
			if (isFinishing()) {
				return;
			}
			if (attractions != null) {
				Clickable_tag tag = new Clickable_tag();
				for (int i = 0; i < attractions.size(); i++) {
					AttractionRemote attraction = attractions.get(i);
					// (0,0) 表示景点没有地图位置
					if (attraction.getAttX().intValue() != 0 || attraction.getAttY().intValue() != 0) {
						// The tag ID is the index into attractions, and attractions becomes
						// attrList, so gotoAttractionCommentActivity(i) finds the same attraction.
						// Skipped attractions just leave gaps among the IDs.
						tag.addattrtag(attraction.getAttX().intValue(), attraction.getAttY().intValue(), i);
					}
				}
				// attrList and scenictag are replaced together, and only when attractions loaded,
				// so the label IDs always match the list.
				attrList = attractions;
				scenictag = tag;
				showscenictag = true;
			}

			// 从某条微游进来时，这条微游也在地图上
			List<MicroTour> all = new ArrayList<MicroTour>();
			if (microTour != null) {
				all.add(microTour);
			}
			if (microTours != null) {
				for (MicroTour mt : microTours) {
					// The passed microtour goes first, and the same id in the server list is
					// skipped so it is not marked twice. Example: passed id 7 and server ids 3, 7,
					// 9 give the order 7, 3, 9.
					if (microTour == null || mt.getId() != microTour.getId()) {
						all.add(mt);
					}
				}
			}
			Clickable_tag tag = new Clickable_tag();
			microTourList = new ArrayList<MicroTour>();
			for (MicroTour mt : all) {
				// Microtours outside the map are left out of both the tag set and microTourList.
				// That keeps point k in microtourtag equal to microTourList.get(k).
				double[] position = jni.DrMapEngineGooglePixToMyPix(mt.getLongitude().doubleValue(),
						mt.getLatitude().doubleValue());
				if (isInMap(position)) {
					tag.addmicrotourtag((int) position[0], (int) position[1], mt.getMemSex());
					microTourList.add(mt);
				}
			}
			microtourtag = tag;
			// The identity check confirms that the passed microtour passed the map bounds test and
			// sits at index 0, so showmicrotour(0) opens that microtour.
			if (from == 1 && microTour != null && microTourList.size() > 0
					&& microTourList.get(0) == microTour) {
				showmicrotour(0);
			}
			// One redraw shows the new attraction and microtour tags together.
			mZoomView.invalidate();
		}
	}

	/**
	 * 点中设施：弹出设施名和查看评论的按钮。index 是设施的标签 ID。
	 */
	public void showfacility(int index) {
		// facilityId is set before the task starts so that the task's result can be matched
		// against it.
		facilityId = index;
		// Clears the previous facility's name so that the comment button does not open under the
		// old name while the lookup runs.
		facilityName = "";
		tvFacilityName.setText("");
		rlFacility.setVisibility(View.VISIBLE);
		new FacilityAsyncTask().execute(index);
	}

	/**
	 * 取设施名称。
	 */
	private class FacilityAsyncTask extends AsyncTask<Integer, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask runs these two in that
		 * order.
		 */
		private int id;

		@Override
		protected String doInBackground(Integer... params) {
			id = params[0];
			// Any failure along this chain returns null, which leaves the name blank.
			if (DataPreload.NetWorkStatusSimple(MainActivity.this)) {
				FacilitieResult facilitieResult = DataPreload.getFacilitieSimpleResult(id);
				if (facilitieResult != null) {
					Facilitie facilitie = facilitieResult.getFacilitie();
					if (facilitie != null) {
						return facilitie.getFacName();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 期间又点了别的设施，则不用这个结果
			if (result != null && id == facilityId) {
				facilityName = result;
				tvFacilityName.setText(result);
			}
		}
	}

	public void dismissfacilitylayout() {
		rlFacility.setVisibility(View.GONE);
	}

	/**
	 * 点中微游：弹出发表人和内容。index 是 microtourtag 中的点的下标。
	 */
	public void showmicrotour(int index) {
		// index must be valid for microTourList, which TagAsyncTask rebuilds each time it runs.
		MicroTour mt = microTourList.get(index);
		tvMicrotour.setText(mt.getMemName() + "：" + mt.getMtContent());
		rlMicrotour.setVisibility(View.VISIBLE);
	}

	public void dismissmicrotourlayout() {
		rlMicrotour.setVisibility(View.GONE);
	}

	/**
	 * 点中景点标签：打开景点详情和评论。index 是 attrList 的下标。
	 */
	public void gotoAttractionCommentActivity(int index) {
		// index is a scenictag ID, which equals the attraction's position in attrList.
		AttractionRemote attraction = attrList.get(index);
		// The attraction id is stored in MyApp as well as sent as an extra.
		MyApp.setAttractionID(attraction.getId());
		Intent intent = new Intent(this, AttractionCommentActivity.class);
		intent.putExtra("attractionID", attraction.getId());
		intent.putExtra("attractionName", attraction.getAttName());
		intent.putExtra("attractionINFO", attraction.getAttDetail());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Drops redraw messages still queued for this screen.
		mHandler.removeCallbacksAndMessages(null);
		// sHandler is replaced only if it is still this screen's handler, so a handler set by a
		// newer map screen is kept. The replacement is a plain Handler, so later messages do
		// nothing.
		if (sHandler == mHandler) {
			sHandler = new Handler();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 载入了路线：移到路线起点
		if (requestCode == REQUEST_RECORD_LOCUS && resultCode == RESULT_LOCUS_LOADED
				&& locusPositionlist != null && locusPositionlist.size() > 0) {
			double[] start = locusPositionlist.get(0);
			moveTo(start[0], start[1]);
		}
	}
}
