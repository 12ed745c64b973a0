/*
 * Runs the app's launch sequence. On first run it shows a six-page swipeable intro in a
 * ViewFlipper; otherwise it shows the login layout. Meanwhile a background thread fetches the
 * server's app version, registers the device when no activation record is stored, upserts
 * promotions and downloads their pictures, then posts CHECK_VERSION_FINISHED to mHandler. The
 * handler then either offers an update dialog or runs the city-version check in QueryInitPageTask.
 * Leaving needs two flags set in any order: isTimeToNext (intro skipped or finished) and
 * isInitFinish (initialization reported). toNextActivity then opens a valid promotion or the index
 * screen.
 */
package com.dalnovio.virtualtour;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.Promotion;
import com.dalnovio.datastruct.remote.MobileActivation;
import com.dalnovio.datastruct.remote.Version;
import com.dalnovio.location.AddressTask;
import com.dalnovio.location.IAddressTask;
import com.dalnovio.util.Config;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.Viewopt;
import com.dalnovio.virtualtour.promotion.PromotionActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity implements GestureDetector.OnGestureListener {
	private RelativeLayout spRl;
	/**
	 * Progress dialog that downFile and downFile3 show before fetching and cancel afterwards, each
	 * time only when it is non-null; onDestroy clears it.
	 */
	public ProgressDialog pBar;
	// ---- handler 静态常量------
	private static final int TOPICS_LIST_INIT_FINISHED = 5;
	private static final int TOPICS_LIST_INIT_FINISHED_ERROR = 6;
	private static final int CHECK_VERSION_FINISHED = 7;
	private static final int IMEIACTIVITY_FINISHED = 8;
	/**
	 * Codes 9 to 11 are instance constants but play the same role as the static ones above: each
	 * is a distinct msg.what value dispatched by mHandler.
	 */
	private final int EDIT_TYPE_SELECTED =9;
	private final int EDIT_TYPE_NO_SELECTED = 10;
	private final int TO_NEXT_ACTIVITY = 11;
	/**
	 * Latest versions returned by the server in isUpgrade; stays null when offline or when the
	 * lookup returns nothing.
	 */
	private Version newVersion;
	/**
	 * Versions read from version.dat; null when the file is missing or unreadable, which sends
	 * isUpgrade down its first-install branch.
	 */
	private Version curVersion;
	/**
	 * Written by the background thread before it posts CHECK_VERSION_FINISHED, then read by the
	 * handler when that message arrives.
	 */
	private boolean isgetServerVerCode;
	/**
	 * Set by the back key or by cancelling QueryInitPageTask; once true it suppresses the version
	 * message, the init-finished message and any navigation.
	 */
	private boolean cancel;
	private boolean isCityVersionUpgrade = false;
	/**
	 * The first two flags are the two conditions toNextActivity waits for; istoNext makes it fire
	 * at most once; isInit records whether the Init marker file was found.
	 */
	private boolean isTimeToNext;
	private boolean isInitFinish;
	private boolean istoNext;
	private boolean isInit;
	/**
	 * Created during construction on the main thread, so its posted runnables run on the UI
	 * thread; DownloadTask also receives it.
	 */
	private Handler handler = new Handler();
	/**
	 * Installed version code; an update is offered only when newVerCode is strictly greater.
	 */
	private int vercode;
	/**
	 * Stays 0 when ver.json was not parsed and becomes -1 when its fields fail to parse, so
	 * neither case triggers an update.
	 */
	private double newVerCode = 0l;
	private String newVerName = "";
	/**
	 * 0.0 for both means no fix; do_wifi falls back to the APN lookup only in that case.
	 */
	private double latitude  = 0.0;
    private double longitude = 0.0;

    private ViewFlipper vf;
	/**
	 * Intro page index shifted by one: -1 is the first page and 4 is the sixth, because count is 6
	 * and doSize adds one to pick the dot.
	 */
	private int size = -1;
	private int count = 6;
	/**
	 * One indicator dot per intro page, in page order; the array length must stay equal to count.
	 */
	private int[] imgIDs = new int[]{
			R.id.widget29,
			R.id.widget30,
            R.id.widget31,
			R.id.widget32,
			R.id.widget33,
			R.id.widget34
	};
	/**
	 * Only created on the first-run intro, so on later launches onTouchEvent skips gesture
	 * handling.
	 */
	GestureDetector mGestureDetector;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.clearCacheMap();
		MyApp.setScreenWidth(screenWidth);
		MyApp.setScreenHeight(screenHeight);
		MyApp.setDensity(density);
		cancel = false;
		isTimeToNext = false;
		isInitFinish = false;
		istoNext = false;
		isInit = false;
		
		//添加友盟分析
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setAutoLocation(false);//关闭位置信息统计
		MobclickAgent.setDefaultReportPolicy(this, 0);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The app's internal files directory becomes the base for version.dat, isloading.dat and
		// the downloaded package path.
		String path = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		if (!TextUtils.isEmpty(path)) {
			MyApp.setAppDir(path);
		}
		preInit();
		vercode = Config.getVerCode(this);
		// 服务器地址
		MyApp.setDns_photo_URI_PREFIX_POBING_SNS("http://mobile.example");
		MyApp.setDns_photo_URI_PREFIX_POBING("http://img.example");
		MyApp.setDns_UPDATE_SERVER("http://img.example/download/");
		MyApp.setHost_SERVER("mobile.example");
		// Does all network and database work off the UI thread in this order: server version,
		// device activation, promotion upsert, promotion pictures. It then reports back through
		// mHandler.
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				// ---- 启动时像服务器获取版本号-----
				isgetServerVerCode = getServerVerCode("http://img.example/download/");
				//IMEI激活
				String fileName2 = "MobileActivation";
				MobileActivation mobileActivation = null;
				try {
					mobileActivation = getMobileActivation(fileName2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Activation runs only when neither the SD card copy nor the app-storage copy of
				// the record exists; its result is not used here.
				if (mobileActivation == null) {
					imeiActivate();
				} 
				//活动：保存新的活动、更新版本有变的活动，下载未过期活动的图片
				List<Promotion> promotionList = DataPreload.getPromotionList(MicroTourDBManager.getLocalPromotionSimple(SplashScreen.this));
				if (promotionList != null) {
					for (Promotion promotion : promotionList) {
						if (MicroTourDBManager.isPromotionExist(SplashScreen.this, promotion.getId())) {
							MicroTourDBManager.updatePromotion(SplashScreen.this, promotion);
						} else {
							MicroTourDBManager.savePromotion(SplashScreen.this, promotion);
						}
					}
				}
				// run() is called directly rather than on a new thread, so each picture finishes
				// downloading before the next one starts and before the message below is sent.
				Vector<String> picUrls = MicroTourDBManager.getPicurlOfNotExpirePromotion(SplashScreen.this);
				if (picUrls != null) {
					for (String picUrl : picUrls) {
						// 在本线程中下载完，活动页显示时图片已在SD卡上
						new DownloadTask(picUrl, 5, DataPreload.convertRemoteUrlToSdPath(
								ConstantUtil.PHOTO_DOWN_SDCARD_PRE_PROMOTION, picUrl, 1), handler, 0, 2).run();
					}
				}
				// If the user pressed back meanwhile, the message is not sent, so no update dialog
				// or init task starts.
				if (!cancel)
					mHandler.sendEmptyMessage(CHECK_VERSION_FINISHED);
			}
		});
		t1.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		Viewopt.unbindDrawables(findViewById(R.id.loginRL));
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still reaches the default handler, which closes the activity; cancel only stops
		// pending navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 条件都满足时进入主界面
	private void toNextActivity() {
		// istoNext is set before the message is posted, so repeated calls from the handler,
		// doLastPage or the error dialog launch the next screen at most once.
		if(isTimeToNext && isInitFinish && !istoNext && !cancel){
			istoNext = true;
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = TO_NEXT_ACTIVITY;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	// 预初始化主界面集合数据
	class QueryInitPageTask extends AsyncTask<String, Integer, String> {

		public QueryInitPageTask(Context context) {
		}

		@Override
		protected String doInBackground(String... params) {
			isUpgrade();
			return "1";
		}

		@Override
		protected void onCancelled() {
			// Cancelling the task also blocks navigation through the shared cancel flag.
			cancel = true;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!cancel) {
				String msg1 = result;
				if (!TextUtils.isEmpty(msg1) && msg1.equals("1")) {
					// 初始化完毕
					Message msg = new Message();
					msg.what = TOPICS_LIST_INIT_FINISHED;
					mHandler.sendMessage(msg);
				} else {
					// 初始化失败
					Message msg = new Message();
					msg.what = TOPICS_LIST_INIT_FINISHED_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * Runs imeiActivate off the UI thread and then posts IMEIACTIVITY_FINISHED, which the handler
	 * accepts without doing anything.
	 */
	class IMEIActivatePageTask extends AsyncTask<String, Integer, String> {

		public IMEIActivatePageTask(Context context) {
		}

		@Override
		protected String doInBackground(String... params) {
			return imeiActivate();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = IMEIACTIVITY_FINISHED;
			mHandler.sendMessage(msg);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 城市版本更新
	private void isUpgrade(){
		Version curVersionTmp = new Version();
		// "0.0" is the baseline whenever a stored or fetched value is missing.
		String curClientVersion = "0.0";
		String curCityVersion = "0.0";
		String sumClientVersion = "0.0";
		String sumCityVersion = "0.0";
		String appDir = MyApp.getAppDir();
		String versionPath = "";
		if(!TextUtils.isEmpty(appDir)){
			versionPath = appDir
				+ File.separator
				+ "version"
				+ ".dat"; 
			if (!TextUtils.isEmpty(versionPath)
					&& FileUtil.isExist(versionPath)) {
				try {
					DatDeal<Version> dat = new DatDeal<Version>();
					curVersion = dat.getObjectFromCacche(versionPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if(curVersion != null){ //本地版本号不为空
			curClientVersion = curVersion.getNewClientVersion();
			curCityVersion = curVersion.getNewCityVersion();
			if (TextUtils.isEmpty(curClientVersion)) {
				curClientVersion = "0.0";
			}
			if (TextUtils.isEmpty(curCityVersion)) {
				curCityVersion = "0.0";
			}
			if (!TextUtils.isEmpty(curClientVersion)
					&& !TextUtils.isEmpty(curCityVersion)) {
				boolean isNetOk = false;
				try {
					// A failing network check is treated as offline, leaving newVersion null.
					isNetOk = DataPreload.NetWorkStatusSimple(this);
				} catch (Exception e) {
				}
				if (isNetOk) { // 网络连接正常
					newVersion = DataPreload.getVersion(curClientVersion, curCityVersion);
				}
				// Start from the stored values; the server values only replace them when they are
				// higher.
				sumClientVersion = curClientVersion;
				sumCityVersion = curCityVersion;
				if (newVersion != null) { //获得已经更新的版本数据
					String newClientVerTmp = newVersion
							.getNewClientVersion();
					String newCityVerTmp = newVersion.getNewCityVersion();
					if (!TextUtils.isEmpty(newClientVerTmp)) {
						try {
							if (compareVersion(curClientVersion, newClientVerTmp) < 0) {
								sumClientVersion = newClientVerTmp;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (!TextUtils.isEmpty(newCityVerTmp)) {
						try {
							if (compareVersion(curCityVersion, newCityVerTmp) < 0) {
								sumCityVersion = newCityVerTmp;
								isCityVersionUpgrade =  true;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} 
		else { // 本地版本号为空
			// With no stored version file, any server reply at all sets isCityVersionUpgrade, even
			// if both fields are empty.
			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
			if (isNetOk) {
				newVersion = DataPreload.getVersion("0.0","0.0");
			}
			if (newVersion != null) { //获得已经更新的版本数据
				String newClientVerTmp = newVersion.getNewClientVersion();
				String newCityVerTmp = newVersion.getNewCityVersion();
				// This uses plain String.compareTo, which compares character by character: "1.0"
				// beats "0.0" because '1' sorts after '0', and "0.0" itself is never taken.
				if (!TextUtils.isEmpty(newClientVerTmp) && newClientVerTmp.compareTo("0.0") > 0) {
					sumClientVersion = newClientVerTmp;
				}
				if (!TextUtils.isEmpty(newCityVerTmp) && newCityVerTmp.compareTo("0.0") > 0) {
					sumCityVersion = newCityVerTmp;
				}
				isCityVersionUpgrade =  true;
			}
		}
		
		if(!TextUtils.isEmpty(sumClientVersion)){
			curVersionTmp.setNewClientVersion(sumClientVersion);
		}
		if(!TextUtils.isEmpty(sumCityVersion)){
			curVersionTmp.setNewCityVersion(sumCityVersion);
		}
		// Both values are non-empty here, since each starts as "0.0" and is only replaced by
		// non-empty strings, so the merged pair is always saved.
		if(curVersionTmp != null && !TextUtils.isEmpty(curVersionTmp.getNewClientVersion()) &&
				!TextUtils.isEmpty(curVersionTmp.getNewCityVersion())){
			try {
				DataPreload.setNormalObjectToApp(curVersionTmp,
						"version");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 按数字逐段比较版本号
	private static int compareVersion(String a, String b) {
		try {
			String[] pa = a.split("\\.");
			String[] pb = b.split("\\.");
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
				int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
				if (va != vb) {
					return va < vb ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	// 下载新版本apk
	void downFile(final String url) {
		if (pBar != null) {
			pBar.show();
		}
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						String appk_dir = "";
						String path = MyApp.getAppDir();
						if(!TextUtils.isEmpty(path)){
							appk_dir = path + File.separator
									+ "gongwan";
						}
						File file = new File(appk_dir, "tour.apk");
						
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							while (true) {
								// Copies the body in 1024-byte chunks until read returns -1.
								int numread = is.read(buf);
								if (numread == -1) {
									fileOutputStream.flush();
									if (fileOutputStream != null) {
										fileOutputStream.close();
									}
									break;
								}
								fileOutputStream.write(buf, 0, numread);
							}
						} finally {
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} finally {
								is.close();
							}
						}
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	void down() {
		// Posted to the main-thread handler because dismissing the dialog and starting an activity
		// must run on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				if (pBar != null) {
					pBar.cancel();
				}
				update();
			}
		});
	}

	/**
	 * Opens the system package installer on the file that downFile wrote; the directory and file
	 * name here must match the ones there.
	 */
	void update() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(MyApp.getAppDir() + File.separator + "gongwan", "tour.apk")),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ======================
	// 下载新版本的apk
	// ======================
	public void downApk(String urlstr, String outPath) {

		try {

			URL url = new URL(urlstr);

			URLConnection conexion = url.openConnection();

			conexion.connect();
			int lenghtOfFile = conexion.getContentLength();
			Log.d("tour:", "Lenght of apk file: " + lenghtOfFile);

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = null;
			try {
			output = new FileOutputStream(outPath);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				Log.d("tour:apk已经下载大小:", Long.toString(total));
				output.write(data, 0, count);
			}

			output.flush();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} finally {
					input.close();
				}
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage().toString());
			System.out.println(e.getMessage().toString());
		}
	}

	/**
	 * 获得服务器最高版本号
	 * 
	 * @return 获得服务器最高版本号
	 */
	private boolean getServerVerCode(String dns_UPDATE_SERVER) {
		boolean bl = false;
		try {
			String verjson = "";
			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
			if (isNetOk) {
				verjson = HttpUtil.getContent(dns_UPDATE_SERVER + "ver.json");
			}
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					return bl;
				}
			}
			bl = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bl;
	}

	/**
	 * 检测到新版本执行的程序
	 * 
	 */
	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", 发现新版本:");
		if (newVerName != null)
			sb.append(newVerName);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(SplashScreen.this).setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//下载前先删除isloading.dat,以便更新下载
								boolean isNetOk = DataPreload.NetWorkStatusSimple(SplashScreen.this);
								// isloading.dat is deleted first so the next launch starts a fresh
								// download.
								if (isNetOk) {
									String path = MyApp.getAppDir();
									String fileName = "isloading";
									String fileNamePth = path + File.separator
											+ fileName + ".dat";
									if (!TextUtils.isEmpty(fileNamePth)
											&& FileUtil.isExist(fileNamePth)) {
										try {
											FileUtil.deleteFile(fileNamePth);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									Uri uri = Uri.parse(MyApp.getDns_UPDATE_SERVER() +"tour.apk");
									Intent web = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(web);
									SplashScreen.this.finish();
								}
							}
						})
				.setNegativeButton("暂不更新",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// 点击"取消"按钮之后继续启动流程
								doVersinCheckNext();
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	/**
	 * Same flow as downFile, but writes tour.apk to the root of external storage and finishes
	 * through down3 and update3, which must use the same path.
	 */
	void downFile3(final String url) {
		if (pBar != null) {
			pBar.show();
		}
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(Environment.getExternalStorageDirectory(), "tour.apk");
						
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							while (true) {
								int numread = is.read(buf);
								if (numread == -1) {
									fileOutputStream.flush();
									if (fileOutputStream != null) {
										fileOutputStream.close();
									}
									break;
								}
								fileOutputStream.write(buf, 0, numread);
							}
						} finally {
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} finally {
								is.close();
							}
						}
					}
					down3();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	void down3() {
		handler.post(new Runnable() {
			public void run() {
				if (pBar != null) {
					pBar.cancel();
				}
				update3();
			}
		});
	}
	
	void update3() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tour.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Deletes any old package from /sdcard/download, then starts QueryInitPageTask. When external
	 * storage is not mounted, the user must first choose to exit or continue, and the task runs
	 * only after "continue".
	 */
	public void doVersinCheckNext() {
		if (FileUtil.isExist("/sdcard/download/tour.apk")) {
			try {
				FileUtil.deleteFile("/sdcard/download/tour.apk");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String status = Environment.getExternalStorageState();
		boolean sdCardExist = status.equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("没有检测到SD卡");
			builder.setTitle("错误，请检查！");
			builder.setPositiveButton("退出",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 若没有SD卡则将程序结束
							SplashScreen.this.finish();
						}
					});
			builder.setNegativeButton("继续",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							QueryInitPageTask qPageTask = new QueryInitPageTask(SplashScreen.this);
							qPageTask.execute("");
						}
					});
			builder.create().show();
		} else {
			QueryInitPageTask qPageTask = new QueryInitPageTask(this);
			qPageTask.execute("");
			// 有SD卡时进行版本的更新,并随后进入程序项目首页
		}
	}
	
	public void prepare(boolean isGetServerVerCodePrepare) {
		String dns_photo_URI_PREFIX_POBING_SNS = "mobile.example";
		String dns_photo_URI_PREFIX_POBING = "img.example";
		String dns_UPDATE_SERVER = "img.example";
		String host_SERVER = "mobile.example";
		if(!TextUtils.isEmpty(dns_photo_URI_PREFIX_POBING_SNS)){
			MyApp.setDns_photo_URI_PREFIX_POBING_SNS("http://"+dns_photo_URI_PREFIX_POBING_SNS);
		}
		if(!TextUtils.isEmpty(dns_photo_URI_PREFIX_POBING)){
			MyApp.setDns_photo_URI_PREFIX_POBING("http://"+dns_photo_URI_PREFIX_POBING);
		}
		if(!TextUtils.isEmpty(dns_UPDATE_SERVER)){
			MyApp.setDns_UPDATE_SERVER("http://"+dns_UPDATE_SERVER + "/download/");
		}
		if(!TextUtils.isEmpty(host_SERVER)){
			MyApp.setHost_SERVER(host_SERVER);
		}
	}
	
	/**
	 * IMEI 注册
	 */
	private String imeiActivate() {
		String activationResult = "";
		try {
			activationResult = do_wifi();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activationResult;
	}
	
	/**
	 * TelephonyManager.getDeviceId can return null, for example without the READ_PHONE_STATE
	 * permission, and do_wifi checks for an empty value before using it.
	 */
	private String getIMEI() {
		TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonemanage.getDeviceId(); // 取出imei
		return deviceId;
	}
	
	// 获得已经注册的设备信息
	public MobileActivation getMobileActivation(String fileName) {
		MobileActivation mobileActivation = null;
		if (!TextUtils.isEmpty(fileName)) {
			String mobileactivationDatPath = DataPreload.getFilePathSdcard(fileName);
			if (FileUtil.isExist(mobileactivationDatPath)) {
				mobileActivation = DataPreload.getMobileActivation(mobileactivationDatPath);
			} else {
				String tDatPath = DataPreload.getFilePathApp(fileName);
				if (FileUtil.isExist(tDatPath)) {
					mobileActivation = DataPreload.getMobileActivation(tDatPath);
				}
			}
		}
		return mobileActivation;
	}
	
	// 获得用户的地址位置
    private String do_wifi() {
    	IAddressTask.MLocation Loc = null;
         try {
             AddressTask wifiTask = new AddressTask(this, 2);
             Loc = wifiTask.doWifiPost();
         } catch (Exception e) {
             e.printStackTrace();
         }
         if (Loc != null) {
             latitude = Loc.Latitude;
             longitude = Loc.Longitude;
         }
         try {
        	 if(latitude == 0 && longitude == 0){
        		 AddressTask apnTack = new AddressTask(this, 1);
                 Loc = apnTack.doApnPost();
        	 }
         } catch (Exception e) {
             e.printStackTrace();
         }
         if (Loc != null) {
             latitude = Loc.Latitude;
             longitude = Loc.Longitude;
         }
        try {
        	boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
			if (isNetOk) {
	        	String imei = getIMEI();
	    		if (!TextUtils.isEmpty(imei)) {
	    			return DataPreload.IMEIActivate(imei,latitude,longitude);
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
        return Loc.toString();
     }
    
    // 是否为初始化程序
	public boolean getInit(String fileName) {
		boolean idInit = false;
		if (!TextUtils.isEmpty(fileName)) {
			String sceConfigDatPath = DataPreload.getFilePathSdcard(fileName);
			if (FileUtil.isExist(sceConfigDatPath)) {
				idInit = true;
			} else {
				sceConfigDatPath = DataPreload.getFilePathApp(fileName);
				if (FileUtil.isExist(sceConfigDatPath)) {
					idInit = true;
				}
			}
		}
		return idInit;
	}

	
	/**
	 * Without a gesture detector the touch is reported as consumed and nothing else happens.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue;
		if (mGestureDetector != null) {
			retValue = mGestureDetector.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_UP){
			}
		} else {
			retValue = true;
		}
		return retValue;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("Fling", "Fling Happened!");
		if (vf != null) {
			if (e1.getX() - e2.getX() > 120) {
				vf.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
				size++;
				Log.i("tour_0327:","tour_0327:" + size);
				if (size < count - 1) {
					doSize(size);
				}
				if(size >= count-1){
					doLastPage();
				} else {
					vf.showNext();
				}				
			} else if (e1.getX() - e2.getX() < -120) {
				vf.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
				if(size >= 0){
					size--;
					vf.showPrevious();
				}
				doSize(size);
				Log.i("tour_0327:","tour_0327:" + size);
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i("MotionEvent", "onScroll.........");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		if(size == count -2){
			doLastPage();
		}
		return false;
	}
	
	/**
	 * Wraps a drawable in a new ImageView for the flipper.
	 */
	public View addImageById(int resid){
		ImageView iv = new ImageView(this);
		iv.setImageResource(resid);
		return iv;
	}
	
	/**
	 * When the Init marker is missing, it builds the six intro pages and the detector and
	 * highlights the first dot. Otherwise it shows the login layout and sets isTimeToNext, so only
	 * initialization remains before leaving. If getInit throws, the intro is skipped.
	 */
	private void preInit() {
		String iniFileName = "Init";
		try {
			isInit = getInit(iniFileName);
		} catch (Exception e) {
			isInit = true;
			e.printStackTrace();
		}
		if(!isInit){
			setContentView(R.layout.transparent);
			vf = (ViewFlipper) findViewById(R.id.vf);
			vf.addView(addImageById(R.drawable.p1_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			vf.addView(addImageById(R.drawable.p2_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			vf.addView(addImageById(R.drawable.p3_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			vf.addView(addImageById(R.drawable.p4_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			vf.addView(addImageById(R.drawable.p5_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			vf.addView(addImageById(R.drawable.start_ad), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mGestureDetector = new GestureDetector(this);
			
			//广告欢迎页切换小点设置
			for (int imgID:imgIDs) {
				((ImageView) findViewById(imgID))
				.setBackgroundResource(R.drawable.progress_bg_small);
			}
			doSize(-1);
			
		} else {
			isTimeToNext = true;
			setContentView(R.layout.login);
			spRl = (RelativeLayout) findViewById(R.id.loginRL);
			if (isInitFinish) {
				toNextActivity();
			}
		}
	}
	
	/**
	 * Maps page index -1..4 to dot 0..5 by adding one and ignores anything outside that range. The
	 * handler does the actual redraw and reads only arg2.
	 */
	private void doSize(int size){
		if(size >= -1 && size <= count-2){
			Log.i("Test","---"+count);
			Message msg = new Message();
			msg.what = EDIT_TYPE_SELECTED;
			msg.arg1 =imgIDs[size+1];
			msg.arg2 =size+1;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Ends the intro by switching to the login layout and setting isTimeToNext; DataPreload.Init
	 * runs only on a first launch. If initialization already finished, the handler message
	 * re-enters toNextActivity, because that first attempt found isTimeToNext false.
	 */
	private void doLastPage(){
		isTimeToNext = true;
		setContentView(R.layout.login);
		spRl = (RelativeLayout) findViewById(R.id.loginRL);
		if (!isInit && isTimeToNext) {
			DataPreload.Init();
		}
		if (isInitFinish) {
			Message msg = new Message();
			msg.what = TOPICS_LIST_INIT_FINISHED;
			mHandler.sendMessage(msg);
		}
		if (!isInitFinish) {
			setContentView(R.layout.login);
			spRl = (RelativeLayout) findViewById(R.id.loginRL);
		}	
	}
	
	// 负责接收子线程的通知并更新界面，它运行在主程序的线程中
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_VERSION_FINISHED:
				if (isgetServerVerCode) { // 有网络的情况下
					// A server code at or below the installed code, or a failed fetch, goes
					// straight on to the storage check and the init task.
					if (newVerCode > vercode) {
						doNewVersionUpdate();
					} else {
						doVersinCheckNext();
					}
				} else {
					doVersinCheckNext();
				}
				break;
			case TOPICS_LIST_INIT_FINISHED:
				// 初始化成功
				isInitFinish = true;
				toNextActivity();
				break;
			case TO_NEXT_ACTIVITY:
				Intent intent = new Intent(SplashScreen.this, IndexActivity.class);
				Bundle mBundle = new Bundle();
				try {
					mBundle.putBoolean("isCityVersionUpgrade",isCityVersionUpgrade);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				intent.putExtras(mBundle);
				// 有效期内的活动先全屏显示，活动页再进入主界面
				MicroTourDBManager.clearExpireLocalPromotion(SplashScreen.this);
				List<Promotion> promotions = MicroTourDBManager.getLocalValidPromotion(SplashScreen.this);
				if (promotions != null) {
					Promotion promotion = promotions.get(0);
					intent.setClass(SplashScreen.this, PromotionActivity.class);
					intent.putExtra("picPath", DataPreload.convertRemoteUrlToSdPath(
							ConstantUtil.PHOTO_DOWN_SDCARD_PRE_PROMOTION, promotion.getPicUrl(), 1));
					intent.putExtra("promotionName", promotion.getName());
					intent.putExtra("activityId", promotion.getId());
				}
				startActivity(intent);
				SplashScreen.this.finish();
				break;
			// The cancel button does not stop the launch: it marks initialization finished and
			// continues to the next screen.
			case TOPICS_LIST_INIT_FINISHED_ERROR:
				// 初始化失败
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
				builder.setMessage(R.string.network_error);
				builder.setTitle("错误");// 提示框的标题
				builder.setPositiveButton("退出",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SplashScreen.this.finish();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isInitFinish = true;
								toNextActivity();
							}
						});
				builder.create().show();
				break;
			case IMEIACTIVITY_FINISHED:
				
				break;
			case EDIT_TYPE_SELECTED:
				// arg2 is the dot index from doSize; nothing is redrawn when the current layout
				// has no first dot view.
				int size = msg.arg2;
				if (findViewById(imgIDs[0]) == null) {
					break;
				}
				for(int i = 0;i<count;i++){
					if(i == size){
						((ImageView) findViewById(imgIDs[i]))
						.setBackgroundResource(R.drawable.progress_go_small);
					} else {
						((ImageView) findViewById(imgIDs[i]))
						.setBackgroundResource(R.drawable.progress_bg_small);
					}
				}
				break;
			case EDIT_TYPE_NO_SELECTED:
				((ImageView) findViewById(msg.arg1))
				.setBackgroundResource(R.drawable.progress_bg_small);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		newVersion = null;
		curVersion = null;
		spRl = null;
		pBar = null;
		newVerName = null;
		mGestureDetector = null;
		vf = null;
		super.onDestroy();
	}
	

}
