/*
 * Runs a check-in form where a signed-in user writes up to 140 characters of text, may attach a
 * camera or gallery photo, may attach a location fix, and picks which of the "sina" and "qq_weibo"
 * targets to share to. The first onResume reads the intent extras, sets the layout, creates the
 * Locater and the LocationManager, and logs the user in again on a worker thread. The handler's
 * RELOGIN_FINISHED message then runs initQiandao, which wires every widget. A chosen photo is
 * decoded, downsampled and rotated off the UI thread, then saved to the upload-pool temp folder,
 * leaving checkInBitmapName and isSelectPhoto set. Submitting runs SaveCheckInPageTask, which
 * writes a record into the upload pool through MicroTourDBManager, may start UploadService, and
 * lets the handler close the activity.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.ConfigUtil;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.mapview.Imagestate;
import com.dalnovio.service.UploadService;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.LocateUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.SharedPreferencesUtil;
import com.dalnovio.util.Tools;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.WeIboDemo;
import com.dalnovio.virtualtour.result.TouristR;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditActivity_CheckIn extends Activity {

	/**
	 * Request code for the weibo binding screen; onActivityResult treats code 10 with result code
	 * 1 as a finished binding. Codes 1, 2 and 3 are used for the gallery, the location settings
	 * and the camera.
	 */
	public static final int requestCode = 10;
	/**
	 * Dialog ids and handler codes share one numbering: 2, 3, 4 and 8 are dialog ids for
	 * onCreateDialog, while 5, 6 and 7 are message codes handled by mHandler.
	 */
	private static final int DIALOG = 2; // 上传图片选择dialog
	private static final int CHECKIN_PROGRESSDIALOG = 3;
	private final static int GPS_NOT_OPENED = 4;
	private final static int LOCATION_CHANGED = 5; // 正在定位
	private static final int SAVE_CHECKIN_FINISH = 6;
	private static final int RELOGIN_FINISHED = 7;
	private static final int BINDWEIBOTIPDIALOG = 8;
	private LocationListener locationListener;
	private LocationManager locationManager;
	private String provider;
	private String checkinname = "";
	/**
	 * Coordinates of the check-in, 0 when no fix is attached; SaveCheckInPageTask rewrites them
	 * from the "lat#lon" string before getMapAddMicrotour reads them.
	 */
	private double reglongitude;
	private double reglatitude;
	private int bigWidth = 0;
	private int bigHeight = 0;
	private PhotoEntity photoEntity;
	private Tourist curTourist;
	private ProgressDialog locateProgressDialog;
	private String toPage;
	ArrayList<Long> hasEnterAttr = new ArrayList<Long>();
	private Locater locater;
	private ProgressDialog pdialog;
	private ProgressDialog regPdialog;
	public LocationListener llQiandao;
	private CheckBox qiandao_cb;
	private ProgressBar qiandao_pb;
	private ProgressBar qiandao_pb2;
	private TextView qiandao_location;
	private Button qiandao_button;
	private String regreviews = "";
	protected EditText qiandao_edit;
	private TextView qiandao_char_num;
	private ImageView qiandao_choose_pic;
	/**
	 * Stored as "addressLines"; SaveCheckInPageTask clears it to "" before each save.
	 */
	private String geomsg;
	private ImageView ivprogress;
	/**
	 * Display height in pixels, captured in onCreate; it is the decode target, the size bound for
	 * the saved photo and part of that photo's file name.
	 */
	private int photoSize;
	/**
	 * Makes the setup in onResume run once; later resumes, such as returning from the camera or
	 * gallery, skip it.
	 */
	private boolean iseverenter;
	/**
	 * Base name of the last photo saved to the upload-pool temp folder; it matters only while
	 * isSelectPhoto is true.
	 */
	private String checkInBitmapName;
	/**
	 * Whether the GPS provider was enabled at the last check; the location listener uses it to
	 * decide whether a network fix is followed by a GPS request.
	 */
	private boolean GPSstate;
	/**
	 * Set in onDestroy so that a SaveCheckInPageTask finishing later does not touch the widgets
	 * onDestroy has nulled.
	 */
	private boolean cancle;

	private boolean isSelectPhoto = false;
	private boolean isinitWeiboTag = false;
	/**
	 * Stays -1 until onResume reads the "sceId" extra; only a value above 0 makes
	 * getMapAddMicrotour project the fix onto the map.
	 */
	private long sceId = -1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No layout is set here; setContentView and the rest of the setup wait for the first
		// onResume.
		iseverenter = false;
		cancle = false;
		// The display height in pixels becomes both dimensions of the decode target, e.g. 800 on a
		// screen 800 pixels tall.
		photoSize = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 2 returns from the location settings screen opened by the GPS_NOT_OPENED dialog;
		// the providers are checked again and locating restarts with whatever is now enabled.
		if (requestCode == 2 && locationManager != null) {
			boolean GPS_status = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NET_status = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// 位置服务是否开启
			if (!GPS_status && !NET_status) {
				qiandao_pb.setVisibility(View.GONE);
				qiandao_pb2.setVisibility(View.GONE);
			} else {
				qiandao_pb.setVisibility(View.VISIBLE);
			}

			// GPS是否开启

			if (GPS_status) {
				GPSstate = true;
			} else {
				GPSstate = false;
			}

			if (locater != null) {
				locater.locateQiandao();
			}
		}

		// Codes 1 and 3 come from the picker dialog: 1 is the gallery and 3 is the camera, which
		// was told to write its picture to /sdcard/a.jpg.
		if (resultCode == RESULT_OK) { // 拍照、相册选择返回
			String uri = null;
			if (requestCode == 1) { // 相册选择的
				uri = data.getDataString();
				if (uri == null) {
					uri = "/sdcard/a.jpg";
				} else { // 查询图片的实际路径
					 // Turns a content URI into a file path through the MediaStore DATA column; if
					 // the query gives no cursor, no such column or no row, uri keeps the raw
					 // string from the intent.
					 String[] proj = {MediaStore.Images.Media.DATA};
					  Cursor cursor = managedQuery( Uri.parse(uri), proj,
					   null, null, null);
					  int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					  if (column_index >= 0 && cursor.moveToFirst())
						  uri = cursor.getString(column_index);
				}
			} else if (requestCode == 3) { // 拍照的
				uri = "/sdcard/a.jpg";
			}

			final String furi = uri;

			try {

				// Decoding, rotating and saving run off the UI thread; only onPostExecute touches
				// the ImageView.
				new AsyncTask<String, Integer, Bitmap>() { // 将file转换成bitmap

					// A time-stamped stem gives each pick a distinct upload-pool file; the saved
					// name is this stem plus "_" plus photoSize.
					String filename = "gongwan_" + System.currentTimeMillis();
					Bitmap cur_bitmap_128 = null;

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected Bitmap doInBackground(String... params) {
						if (params != null && params.length == 1
								&& !TextUtils.isEmpty(params[0])) {

							try {
								ExifInterface exif = null;
								try {
									exif = new ExifInterface(furi);
								} catch (IOException e2) {
									e2.printStackTrace();
								}
								String sOri = "";
								if(exif!=null)
									sOri = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

								// The first decode reads only the bounds, so no pixels are
								// allocated for a possibly huge photo.
								Options options = new Options();
								options.inJustDecodeBounds = true;
								Bitmap bitmap = BitmapFactory.decodeFile(
										params[0], options); // 首先只获取图片的信息
								int mWidth = options.outWidth;
								int mHeight = options.outHeight;
								int sWidth = photoSize;
								int sHeight = photoSize;
								// Doubles the sample size until both sides fit within twice
								// photoSize. For a 3264×2448 photo and photoSize 800 the limit is
								// 1600: s=2 gives 1632, still too wide, and s=4 gives 816×612, so
								// the bitmap is decoded at 816×612.
								int s = 1;
								while (mWidth / s > sWidth * 2
										|| mHeight / s > sHeight * 2) {
									s *= 2;
								}

								options.inSampleSize = s; // 表示缩小图片的大小（比如
								// 为2表示长宽都为原始的1/2
								// ，这样图片大小就是1/4）
								options.inJustDecodeBounds = false;
								bitmap = BitmapFactory.decodeFile(params[0],
										options);
								BitmapManager.cleanBitmap();
								// 角度调整
								if (sOri != null && !sOri.equals("")) {
									if (sOri.equals("6")) {
										Matrix m2 = new Matrix();
										m2.setRotate(90);
										bitmap = Bitmap
												.createBitmap(bitmap, 0, 0,
														bitmap.getWidth(),
														bitmap.getHeight(), m2, true);
									} else if (sOri.equals("3")) {
										Matrix m2 = new Matrix();
										m2.setRotate(180);
										bitmap = Bitmap
												.createBitmap(bitmap, 0, 0,
														bitmap.getWidth(),
														bitmap.getHeight(), m2, true);
									} else if (sOri.equals("8")) {
										Matrix m2 = new Matrix();
										m2.setRotate(-90);
										bitmap = Bitmap
												.createBitmap(bitmap, 0, 0,
														bitmap.getWidth(),
														bitmap.getHeight(), m2, true);
									}
								}

								if (bitmap != null) {
									// Only a saved image counts as a selected photo, and it is
									// marked after checkInBitmapName is updated.

									try {
										FileUtil.deleteFile("/sdcard/gongwan_"
												+ photoSize + ".jpg");
									} catch (Exception e) {
										e.printStackTrace();
									}
									// createFile scales the bitmap so neither side exceeds
									// photoSize and saves it under filename + "_" + photoSize;
									// SaveCheckInPageTask rebuilds the path from checkInBitmapName
									// and photoSize, so the two must stay in step.
									cur_bitmap_128 = createFile(bitmap,
											filename, photoSize);
									if (cur_bitmap_128 != null) {
										checkInBitmapName = filename;
										isSelectPhoto = true;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						return cur_bitmap_128;
					}

					protected void onPostExecute(Bitmap result) {
						if (result != null) {
							// The preview is forced to 100×100 whatever the aspect ratio; an
							// 800×600 result gets scale factors 0.125 and about 0.167.
							int newWidth = 100;
							int newHeight = 100;

							// 计算缩放比例
							float scaleWidth = ((float) newWidth)
									/ result.getWidth();
							float scaleHeight = ((float) newHeight)
									/ result.getHeight();
							// 取得想要缩放的matrix参数
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 得到新的图片
							Bitmap bitmaptmp = Bitmap.createBitmap(result, 0,
									0, result.getWidth(), result.getHeight(),
									matrix, true);
							if (qiandao_choose_pic != null)
								qiandao_choose_pic.setImageBitmap(bitmaptmp);
						}
					}
				}.execute(uri);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resultCode == 2) {
			String of = "haha";
			System.out.println(of);
		}

		// 绑定微博
		if (requestCode == 10 && resultCode == 1) {

			// ConfigUtil's current weibo, set when the user selected an unbound target, decides
			// which switch turns on and which name is appended to the tourist's comma-separated
			// thirdbind list, e.g. "sina" becomes "sina,qq_weibo".
			if (ConfigUtil.getInstance().getCurWeibo()
					.equalsIgnoreCase("qq_weibo")) {
				Button buttonqq = (Button) findViewById(R.id.button2);
				buttonqq.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.switch_on_ad));
				qq_bind = true;
				if (curTourist != null) {
					String thirdbind = curTourist.getThirdbind();
					if (thirdbind == null || thirdbind.length() == 0) {
						thirdbind = "qq_weibo";
					} else {
						thirdbind = thirdbind + "," + "qq_weibo";
					}
					curTourist.setThirdbind(thirdbind);
				}
			} else if (ConfigUtil.getInstance().getCurWeibo()
					.equalsIgnoreCase("sina")) {
				Button buttonsina = (Button) findViewById(R.id.button1);
				buttonsina.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.switch_on_ad));
				sina_bind = true;
				if (curTourist != null) {
					String thirdbind = curTourist.getThirdbind();
					if (thirdbind == null || thirdbind.length() == 0) {
						thirdbind = "sina";
					} else {
						thirdbind = thirdbind + "," + "sina";
					}
					curTourist.setThirdbind(thirdbind);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 创建对话框
	@Override
	protected Dialog onCreateDialog(final int id) {
		// showDialog calls this only the first time an id is shown; the Activity reuses the built
		// dialog until removeDialog is called for that id.
		Dialog dialog = null;
		switch (id) {
		case DIALOG:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("上传图片");
			builder.setItems(R.array.uploadpicmicrotour,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (arg1 == 0) {
								// 拍摄照片
								int n = PhotoUtil.confirmSpace();
								if (n == 1) {
									Toast
											.makeText(
													getApplicationContext(),
													R.string.str_err_nospase,
													Toast.LENGTH_SHORT).show();
								} else if (n == 2) {
									Toast.makeText(getApplicationContext(),
											R.string.str_err_nosd,
											Toast.LENGTH_SHORT).show();
								} else if (n == 0) {
									// The camera writes the full picture to /sdcard/a.jpg, the
									// same path onActivityResult reads for code 3.
									Intent it = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									it.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File("/sdcard/a.jpg")));
									startActivityForResult(it, 3);
								}
							} else if (arg1 == 1) {
								// 从图库获取图片
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File("/sdcard/a.jpg")));
								startActivityForResult(intent, 1);
							} else if (arg1 == 2) {
								// 取消图片
								qiandao_choose_pic
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.photograph));
								// Clearing the photo only drops the flag; checkInBitmapName and
								// the saved file stay, but SaveCheckInPageTask ignores them while
								// isSelectPhoto is false.
								isSelectPhoto = false;
							}
						}
					});
			dialog = builder.create();
			break;
		case CHECKIN_PROGRESSDIALOG:
			// Not cancelable, so the user waits for the relogin thread; the RELOGIN_FINISHED
			// message removes it.
			regPdialog = new ProgressDialog(this);
			regPdialog.setMessage(getString(R.string.process_msg));
			regPdialog.setIndeterminate(true);
			regPdialog.setCancelable(false);
			dialog = regPdialog;
			break;
		case GPS_NOT_OPENED:

			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.openGPSPrompt)
					.setTitle(getText(R.string.openGPSDialogTitle))
					.setPositiveButton(getText(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent callGPSSettingIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Request code 2 makes onActivityResult check the providers
									// again when the user returns from settings.
									startActivityForResult(
											callGPSSettingIntent, 2);
								}
							}).create();
			break;
		case BINDWEIBOTIPDIALOG:
			ConfigUtil conf = ConfigUtil.getInstance();
			// The message names whichever weibo was current when this dialog was first built.
			String msg = conf.getCurWeibo().equals("qq_weibo") ? "您还未绑定腾讯微博？"
					: "您还未绑定新浪微博？";
			AlertDialog.Builder builderTip = new AlertDialog.Builder(this);
			builderTip.setTitle("求绑定").setMessage(msg);
			builderTip.setPositiveButton("绑定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(EditActivity_CheckIn.this,
									WeIboDemo.class);
							// requestCode here is the class constant 10, so the result reaches the
							// binding branch of onActivityResult.
							startActivityForResult(intent, requestCode);
						}
					}).setNegativeButton("取消", null);

			dialog = builderTip.create();
			break;
		}

		return dialog;
	}

	/**
	 * 重新登录当前用户，然后初始化签到页面
	 */
	private void relogin() {

		// Without a tourist, an email or a password the activity closes at once. Otherwise query
		// runs on a worker thread and RELOGIN_FINISHED is sent whatever query returned, so the
		// form is built even when the login fails or there is no network.
		if (curTourist != null) {
			final String email = curTourist.getMemEmail();
			final String pwd = curTourist.getPassword();

			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				try {
					showDialog(CHECKIN_PROGRESSDIALOG);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// query may replace curTourist from this worker thread before the
							// handler runs initQiandao on the UI thread.
							query(email, pwd);
							mHandler.sendEmptyMessage(RELOGIN_FINISHED);
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}

			} else {
				finish();
			}

		} else {
			finish();
		}
	}

	/**
	 * 初始化签到页面
	 */
	private void initQiandao() {
		// Each lookup needs the qiandao layout that onResume set before relogin started.
		qiandao_edit = (EditText) findViewById(R.id.qiandao_content);
		qiandao_cb = (CheckBox) findViewById(R.id.qiandao_checkbox);
		qiandao_pb = (ProgressBar) findViewById(R.id.qiandao_progress);
		qiandao_pb2 = (ProgressBar) findViewById(R.id.qiandao_progress2);
		qiandao_button = (Button) findViewById(R.id.qiandao_submit_button);
		qiandao_char_num = (TextView) findViewById(R.id.qiandao_char_num);
		qiandao_location = (TextView) findViewById(R.id.qiandao_text_location);
		qiandao_choose_pic = (ImageView) findViewById(R.id.qiandao_selectPhotobtn);
		ivprogress = (ImageView) this.findViewById(R.id.refreshing);

		// The submit button shows and the spinner hides; SaveCheckInPageTask swaps the two while a
		// save runs.
		qiandao_button.setVisibility(View.VISIBLE);
		ivprogress.setVisibility(View.GONE);

		Button buttonsina = (Button) findViewById(R.id.button1);
		Button buttonqq = (Button) findViewById(R.id.button2);
		buttonsina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips the selection. Turning it on draws the switch on only if the
				// account is already bound; for an unbound target it records "sina" as the current
				// weibo and asks to bind, and onActivityResult turns the switch on once binding
				// returns result 1.
				sina_select = exchange(sina_select);

				if (sina_select) {
					if (sina_bind) {
						buttonsina.setBackgroundDrawable(EditActivity_CheckIn.this
								.getResources().getDrawable(
										R.drawable.switch_on_ad));
					} else {
						ConfigUtil conf = ConfigUtil.getInstance();
						conf.initSinaData();
						conf.setCurWeibo("sina");
						showDialog(BINDWEIBOTIPDIALOG);
					}
				} else {
					buttonsina.setBackgroundDrawable(EditActivity_CheckIn.this
							.getResources().getDrawable(
									R.drawable.switch_off_ad));
				}

			}
		});

		buttonqq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same rule as the sina switch, with "qq_weibo" as the current weibo.
				qq_select = exchange(qq_select);
				if (qq_select) {
					if (qq_bind) {
						buttonqq.setBackgroundDrawable(EditActivity_CheckIn.this
								.getResources().getDrawable(
										R.drawable.switch_on_ad));
					} else {
						ConfigUtil conf = ConfigUtil.getInstance();
						conf.initQqData();
						conf.setCurWeibo("qq_weibo");
						showDialog(BINDWEIBOTIPDIALOG);
					}
				} else {
					buttonqq.setBackgroundDrawable(EditActivity_CheckIn.this
							.getResources().getDrawable(
									R.drawable.switch_off_ad));
				}
			}
		});

		qiandao_choose_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出选项
				 showDialog(DIALOG);
			}
		});

		qiandao_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box starts a fresh locate; if neither GPS nor network location is
				// enabled, the settings prompt appears and locateQiandao requests nothing.
				// Unchecking it stops the updates and hides the location row through resetQiandao.
				if (isChecked) {
					qiandao_location.setVisibility(View.VISIBLE);

					if (qiandao_location != null)
						qiandao_location.setText("定位中...");

					boolean GPS_status = locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean NET_status = locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					// 位置服务是否开启
					if (!GPS_status && !NET_status) {
						qiandao_pb.setVisibility(View.GONE);
						qiandao_pb2.setVisibility(View.GONE);
						showDialog(GPS_NOT_OPENED);
					} else {
						qiandao_pb.setVisibility(View.VISIBLE);
					}

					if (locater != null) {
						locater.locateQiandao();
					}
				} else {
					resetQiandao();
				}
			}
		});

		qiandao_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有位置
				boolean haslal = false;
				// Latitude and longitude stay 0 unless the box is checked and the Locater already
				// holds a fix; haslal is true only in that case.
				if (qiandao_cb.isChecked()) {
					if (locater != null) {
						if (locater.getResult() == null) {
							reglatitude = 0;
							reglongitude = 0;
						} else {
							reglatitude = locater.getResult().getLatitude();
							reglongitude = locater.getResult().getLongitude();
							haslal = true;
						}
					} else // 无位置
					{
						reglatitude = 0;
						reglongitude = 0;
					}
				} else // 无位置
				{
					reglatitude = 0;
					reglongitude = 0;
				}

				// 保存签到
				String fileName = "";

				// 有签到内容
				regreviews = qiandao_edit.getText().toString().trim();
				// A check-in needs text or a photo, and either one alone is enough. The position
				// travels as "lat#lon", e.g. "31.2#121.5", or "0.0#0.0" without a fix.
				if (!TextUtils.isEmpty(regreviews)) {

					SaveCheckInPageTask task = new SaveCheckInPageTask(
							EditActivity_CheckIn.this, haslal);
					task.execute(new String[] {
							reglatitude + "#" + reglongitude, fileName });
				} else if (isSelectPhoto) { // 只有图片,没有签到内容
					SaveCheckInPageTask task = new SaveCheckInPageTask(
							EditActivity_CheckIn.this, haslal);
					task.execute(new String[] {
							reglatitude + "#" + reglongitude, fileName });

				} else { // 什么都没有，也没有图片
					Toast.makeText(getApplicationContext(),R.string.alert_checkin_emp, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		qiandao_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows how many of the 140 characters are left: 30 typed gives "110字", and 140 or
				// more gives "0字".
				if (s.length() >= 140) {
					qiandao_char_num.setText("0字");
				} else {
					qiandao_char_num.setText((140 - s.length()) + "字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 140) {
					qiandao_char_num.setText("0字");
				}
			}
		});

		// When GPS or network location is on, the box is checked here; setChecked fires the
		// listener above, which starts locating. With neither on, the progress bars are hidden, a
		// toast is shown and the box is not checked here.
		if (locationManager != null) {
			boolean GPS_status = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NET_status = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// GPS是否开启

			if (GPS_status) {
				GPSstate = true;
				qiandao_cb.setChecked(true);
			} else {
				GPSstate = false;
				if (!NET_status) {
					qiandao_pb.setVisibility(View.GONE);
					qiandao_pb2.setVisibility(View.GONE);
					Toast.makeText(EditActivity_CheckIn.this,
							R.string.openlocationservices,
							Toast.LENGTH_SHORT).show();
				} else {
					qiandao_cb.setChecked(true);
				}
			}

		}

		// Each switch starts from the tourist's thirdbind list: a target counts as bound and
		// selected when its name appears in the list, compared in lower case, and an empty list
		// leaves both off.
		if (curTourist == null) {
			curTourist = MyApp.getTourist();
		}
		if (curTourist != null) {
			String thirdbind = curTourist.getThirdbind();
			String sina_str = "sina";
			String qq_str = "qq_weibo";
			// 有绑定记录
			if (!TextUtils.isEmpty(thirdbind)) {
				if (!thirdbind.toLowerCase().contains(sina_str.toLowerCase())) {// 新浪没有绑定

					buttonsina.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.switch_off_ad));
					sina_select = false;
					sina_bind = false;
				} else {// 新浪有绑定

					buttonsina.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.switch_on_ad));
					sina_select = true;
					sina_bind = true;

				}

				if (!thirdbind.toLowerCase().contains(qq_str.toLowerCase())) {// qq没有有绑定

					buttonqq.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.switch_off_ad));
					qq_select = false;
					qq_bind = false;
				} else {// qq有绑定

					buttonqq.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.switch_on_ad));
					qq_select = true;
					qq_bind = true;

				}
			} else {

				buttonqq.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.switch_off_ad));
				buttonsina.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.switch_off_ad));
				qq_select = false;
				qq_bind = false;

				sina_select = false;
				sina_bind = false;
			}
		}
	}

	/**
	 * Stops location updates and hides the location row and both progress bars. Setting the box to
	 * false fires the change listener only when the box was checked, so calling this from that
	 * listener does not loop.
	 */
	private void resetQiandao() {
		unLocateQiandao();

		if (qiandao_location != null) {
			qiandao_location.setVisibility(View.INVISIBLE);
		}

		if (qiandao_pb != null) {
			qiandao_pb.setVisibility(View.INVISIBLE);
		}

		if (qiandao_pb2 != null) {
			qiandao_pb2.setVisibility(View.INVISIBLE);
		}

		if (qiandao_cb != null) {
			qiandao_cb.setChecked(false);

		}
	}

	/**
	 * Removes the shared llQiandao listener, which ends every update request that used it.
	 */
	private void unLocateQiandao() {
		if (llQiandao != null && locationManager != null)
			locationManager.removeUpdates(llQiandao);
	}

	/**
	 * 新建签到
	 */
	private String saveCheckIn(String checkinPicPath) {
		// Returns "1" when saveMicroTourInToUploadPool reports a value above 0 and "" otherwise;
		// SaveCheckInPageTask treats "" as a failed save.
		String result = "";
		{
			// 添加到发送队列
			Map<String, Object> map = getMapAddMicrotour(checkinPicPath);
			if (MicroTourDBManager.saveMicroTourInToUploadPool(
					getApplication(), map) > 0) {
				result = "1";
			}
		}
		return result;
	}



	/**
	 * 初始化签到数据
	 */
	private Map<String, Object> getMapAddMicrotour(String checkinPicPath) {

		// Builds the upload-pool record from the form state. Any exception inside the try is
		// printed and the map is returned as far as it was filled; with no current tourist, getId
		// throws first and the map comes back empty, as it does when the edit box is null.
		Map<String, Object> map = new HashMap<String, Object>();
		if (qiandao_edit != null) {
			String regreviews = qiandao_edit.getText().toString().trim();
			try {
				Tourist curTourist = MyApp.getTourist();
				Long uid = curTourist.getId();
				map.put("uid", uid);

				if (sceId > 0) {
					double pixels[] = jni.DrMapEngineGooglePixToMyPix(
							reglongitude, reglatitude);
					// Projects the fix onto map pixels and checks it against the full map size at
					// the deepest layer, which is width or height times 2^(layers-1). A point
					// outside that area makes this check-in fall back to attraction 1. sceId itself
					// is kept for later saves in this activity.
					long attrId = sceId;
					// With a map width of 512 and 4 layers, the x limit is 512 × 8 = 4096, so a
					// projected x of 4100 or -1 sends the check-in to attraction 1.
					if (pixels[0] < 0 // x
							|| pixels[1] < 0 // y
							|| pixels[1] >= Imagestate.getnHeight()
									* (Math.pow(2, Imagestate.getnLayers() - 1)) // crtheight
							|| pixels[0] >= Imagestate.getnWidth()
									* (Math.pow(2, Imagestate.getnLayers() - 1))) { // crtwidth
						attrId = 1;
					}

					map.put("attrId", (int) attrId);
				} else {
					map.put("attrId", 1);
				}
				if (geomsg == null) {
					geomsg = "";
				}

				if (checkinname == null) {
					checkinname = "";
				}
				map.put("title", checkinname);
				map.put("pic", checkinPicPath);
				map.put("Content", regreviews);
				 map.put("latitude", reglatitude );
				 map.put("longitude", reglongitude);
				 map.put("bigWidth", this.bigWidth );
				 map.put("bigHeight", this.bigHeight );
				 map.put("addressLines", geomsg);

				// tId is included only when the launching intent carries a "tid" extra.
				if (getIntent().hasExtra("tid")) {
					map.put("tId", getIntent().getLongExtra("tid", 0));
				}
				// The targets come from the switch selections, not the bindings: both gives
				// "sina,qq_weibo", one gives its own name and none leaves "".
				String thirdbind = "";
				if (sina_select && qq_select) {
					thirdbind = "sina"
							+ ","
							+ "qq_weibo";

 				}

				if (sina_select && !qq_select)
					thirdbind = "sina";
				else if(!sina_select && qq_select)
					thirdbind = "qq_weibo";

				map.put("thirdbind", thirdbind);

				photoEntity = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Called only from onDestroy, before locationManager is cleared, because removeUpdates needs
	 * the manager.
	 */
	private void unLocate() {
		if (locater != null) {
			locater.resetLocated();
		}
		if (locationListener != null && locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

	/**
	 * 
	 * 缩放图片并保存到发送队列缓存文件夹
	 * 
	 * @param bitmapOrg
	 * @param filename
	 * @param size
	 */
	public Bitmap createFile(Bitmap bitmapOrg, String filename, int size) {

		// Scales the bitmap so neither side exceeds size and keeps the aspect ratio. For 816×612
		// and size 800 the image is wider than tall, so the width becomes 800 and the height 612 ×
		// 800 / 816 = 600. A bitmap already within size on both sides is saved at its own size,
		// and null is returned if anything throws.
		Bitmap resizedBitmap = null;
		try {
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// 计算缩放

			double dstScale = 1;
			double suitScale = (double) height / (double) width;
			int deskHeight = height;
			int deskWidth = width;
			if ((height > size) || (width > size)) {
				if (suitScale >= dstScale || 1 / suitScale > dstScale)
				{
					if (suitScale >= dstScale) {
						deskHeight = size;
						deskWidth = deskHeight * width / height;
					} else {
						deskWidth = size;
						deskHeight = height * deskWidth / width;
					}
				} else {
					if (height > size) {
						deskHeight = size;
						deskWidth = deskHeight * width / height;

					} else {
						deskWidth = size;
						deskHeight = height * deskWidth / width;
					}
				}
			}

			int newWidth = deskWidth;
			int newHeight = deskHeight;

			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);
			// The saved name is filename + "_" + size, the same name SaveCheckInPageTask puts into
			// its path when size is photoSize.
			PhotoUtil.saveMyBitmapInUploadPoolTemp(filename + "_" + size,
					scaledBitmap);// 保存到发送列表缓存;
			resizedBitmap = scaledBitmap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return resizedBitmap;
	}

	/**
	 * 保存原始图片文件
	 * 
	 * @param bitmapOrg
	 * @param filename
	 * @param size
	 */
	public Bitmap createOriginalFile(Bitmap bitmapOrg, String filename,
			int size) {
		// Saves the bitmap unscaled under filename + "_" + size and returns that same bitmap, even
		// when saving fails.
		Bitmap resizedBitmap = bitmapOrg;
		try {
			PhotoUtil.saveMyBitmap(filename + "_" + size, bitmapOrg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resizedBitmap;
	}

	@Override
	protected void onDestroy() {
		// cancle is set before the fields are nulled so a pending SaveCheckInPageTask skips its UI
		// work. Updates are removed before locationManager is cleared, because both unLocate
		// methods need it.
		toPage = null;
		cancle = true;

		unLocate();
		unLocateQiandao();

		isSelectPhoto = false;
		curTourist = null;
		checkinname = null;
		locateProgressDialog = null;
		hasEnterAttr = null;
		locater = null;
		pdialog = null;
		regPdialog = null;
		llQiandao = null;
		locationListener = null;
		locationManager = null;
		provider = null;
		regreviews = null;
		qiandao_cb = null;
		qiandao_pb = null;
		qiandao_location = null;
		qiandao_button = null;
		qiandao_edit = null;
		qiandao_char_num = null;
		qiandao_choose_pic = null;
		qiandao_pb2 = null;
		if (photoEntity != null) {
			photoEntity = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		bigWidth = 0 ;
		bigHeight = 0 ;
		curTourist = MyApp.getTourist();

		// requestFeature is accepted only before content is set; on later resumes the layout
		// already exists, so it throws AndroidRuntimeException, which is ignored.
		try {
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} catch (AndroidRuntimeException e) {
			 
		}

		// A missing or anonymous user cannot check in, so the activity closes; the username
		// comparison ignores case.
		if (curTourist == null
				|| curTourist.getUsername().equalsIgnoreCase("anonymous")) {
			finish();
		} else {
			if (!iseverenter) {
				iseverenter = true;

				Bundle bundle = getIntent().getExtras();

				toPage = getIntent().getStringExtra("toPage");
				// Bundle.getLong returns 0 for a missing key, so extras without "sceId" also lead
				// to attraction 1 later.
				sceId = -1;
				if (bundle != null) {
					try {
						sceId = bundle.getLong("sceId");

					} catch (Exception e) {
						sceId = -1;
						e.printStackTrace();
					}
				}

				setContentView(R.layout.qiandao);

				this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.my_title_2);

				// Locater and locationManager must exist before relogin, because initQiandao,
				// which runs after it, starts locating through them.
				locater = new Locater();
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				relogin();
			} else {
				if (isinitWeiboTag) {
					isinitWeiboTag = false;
					initWeiboState();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 隐藏输入法面板
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	}

	/**
	 * Returns the negation of value; the switch click handlers use it to toggle their selection.
	 */
	private boolean exchange(boolean value) {
		boolean temp;
		if (value)
			temp = false;
		else
			temp = true;

		return temp;
	}

	/**
	 * Logs in only when DataPreload reports a network; otherwise touristR stays null and "" is
	 * returned. Code "0" returns codeT when that is not empty, code "1" returns "1" and stores the
	 * returned tourist in MyApp and curTourist, and any other code returns "".
	 */
	private String query(final String username, final String password) {
		String result = "";
		TouristR touristR = null;

		boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
		if (isNetOk) {
			touristR = DataPreload.login(username, password, "");
		}

		if (touristR != null) {
			Tourist tourist = touristR.getTourist();
			String code = touristR.getCode();
			String codeT = touristR.getCodeT();
			if (!TextUtils.isEmpty(code)) {
				if (code.equals("0") && !TextUtils.isEmpty(codeT)) {
					result = codeT;

				}

				if (code.equals("1")) {
					result = "1";
					if (tourist != null) {
						MyApp.setTourist(tourist);
						EditActivity_CheckIn.this.curTourist = tourist;
						String username1 = tourist.getUsername();
						if (!TextUtils.isEmpty(username))
							MyApp.setUsername(username1);
					}
				}
			}

		}

		return result;

	}

	/**
	 * Redraws both switches from curTourist's thirdbind with the same rules as the end of
	 * initQiandao.
	 */
	private void initWeiboState() {

		Button buttonsina = (Button) findViewById(R.id.button1);
		Button buttonqq = (Button) findViewById(R.id.button2);

		if (curTourist != null) {
			String thirdbind = curTourist.getThirdbind();
			String sina_str = "sina";
			String qq_str = "qq_weibo";
			// 有绑定记录
			if (!TextUtils.isEmpty(thirdbind)) {
				if (!thirdbind.toLowerCase().contains(sina_str.toLowerCase())) {// 新浪没有绑定

					buttonsina.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.switch_off_ad));
					sina_select = false;
					sina_bind = false;
				} else {// 新浪有绑定

					 
					buttonsina.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.switch_on_ad));
					sina_select = true;
					sina_bind = true;
				}

				if (!thirdbind.toLowerCase().contains(qq_str.toLowerCase())) {// qq没有有绑定

					buttonqq.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.switch_off_ad));
					qq_select = false;
					qq_bind = false;
				} else {// qq有绑定

					buttonqq.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.switch_on_ad));
					qq_select = true;
					qq_bind = true;

				}
			} else {

				buttonqq.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.switch_off_ad));
				buttonsina.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.switch_off_ad));
				qq_select = false;
				qq_bind = false;

				sina_select = false;
				sina_bind = false;
			}
		}
	}

	/**
	 * Holds the best fix seen since the last locateQiandao and starts network or GPS updates
	 * through the activity's locationManager and its shared llQiandao listener.
	 */
	private final class Locater {
		private final int updateDistanceInterval;
		private int updateTimeInterval;
		private Location mLastBesLocation;

		public Locater() {

			updateDistanceInterval = 0;
			// Updates come at most every 3000 ms, with no minimum distance.
			updateTimeInterval = 3 * 1000;
			mLastBesLocation = null;
		}

		/**
		 * Clears the previous fix, then prefers the network provider; GPS is requested directly
		 * only when network location is off, and then the second progress bar is shown. With both
		 * off, nothing is requested and getResult stays null.
		 */
		private void locateQiandao() {
			resetLocated();

			if (locationManager == null) {
				return;
			}
			if (locationManager == null) {
				return;
			}
			boolean GPS_status = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean net_status = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (GPS_status) {
				GPSstate = true;
			} else {
				GPSstate = false;
			}
			mLastBesLocation = null;

			if (net_status) {
				provider = LocationManager.NETWORK_PROVIDER;
				locating(getDalnovioLocationListener());

			} else {
				if (GPS_status) {
					qiandao_pb.setVisibility(View.GONE);
					qiandao_pb2.setVisibility(View.VISIBLE);

					provider = LocationManager.GPS_PROVIDER;
					locating(getDalnovioLocationListener());
				}
			}
		}

		private void resetLocated() {
		}

		/**
		 * llQiandao is created once and reused, so every request and every removeUpdates call
		 * refers to the same listener.
		 */
		private LocationListener getDalnovioLocationListener() {
			if (llQiandao == null) {
				llQiandao = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						// The new fix replaces the stored one only if LocateUtil.isBetterLocation
						// prefers it.
						mLastBesLocation = LocateUtil.isBetterLocation(location,
								mLastBesLocation) ? location : mLastBesLocation;

						// A network fix moves on to a GPS request when GPSstate is true, with the
						// second bar shown while it waits; a GPS fix hides both bars and stops
						// updates, leaving the fix in mLastBesLocation.
						if (location.getProvider().equals(
								LocationManager.NETWORK_PROVIDER)) {
							if (qiandao_pb != null) {
								qiandao_pb.setVisibility(View.INVISIBLE);
							}

							if (qiandao_pb2 != null) {
								qiandao_pb2.setVisibility(View.VISIBLE);
							}

							if (GPSstate) // gps开启
							{
								provider = LocationManager.GPS_PROVIDER;
								locating(getDalnovioLocationListener());
							} else {
								if (qiandao_pb2 != null) {
									qiandao_pb2.setVisibility(View.INVISIBLE);
								}
							}

						} else if (location.getProvider().equals(
								LocationManager.GPS_PROVIDER)) {
							if (qiandao_pb != null) {
								qiandao_pb.setVisibility(View.INVISIBLE);
							}
							if (qiandao_pb2 != null) {
								qiandao_pb2.setVisibility(View.INVISIBLE);
							}
							unLocateQiandao();
						}
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override

					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

				};
			}
			return llQiandao;
		}

		private void locating(LocationListener qd) {
			try {

				// Uses the provider field set just before this call; if the request throws, the
				// exception is printed and no updates start.
				locationManager.requestLocationUpdates(provider,
						updateTimeInterval, updateDistanceInterval, qd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the best fix so far, or null before the first callback.
		 */
		public Location getResult() {
			return mLastBesLocation;
		}

	}

	/**
	 * Selection and binding for the two sharing targets: selection decides what goes into
	 * thirdbind, while binding decides whether selecting draws the switch on or asks the user to
	 * bind.
	 */
	private boolean sina_select = true;

	private boolean qq_select = true;

	private boolean sina_bind = false;

	private boolean qq_bind = false;

	class SaveCheckInPageTask extends AsyncTask<String, Integer, String> {

		/**
		 * Built on the UI thread by the submit handler, it hides the button behind the spinner
		 * until onPostExecute restores them.
		 */
		public SaveCheckInPageTask(Context mContext, boolean haslal) {

			qiandao_button.setVisibility(View.GONE);
			ivprogress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) { // params:reglatitude#reglongitude
			// params[0] is the "lat#lon" string from the submit handler; the values are written
			// back to reglatitude and reglongitude before getMapAddMicrotour reads them.
			String[] locate = params[0].split("#");
			reglatitude = Double.parseDouble(locate[0]);
			reglongitude = Double.parseDouble(locate[1]);

					geomsg = "";
				

			// 签到图片路径

			String checkinPicName;
			// With a photo, the path points into gongwan/uploadpooltemp on external storage and
			// uses the name createFile gave the saved image, e.g. gongwan_<millis>_800.jpg;
			// without a photo the pic field is "".
			if (isSelectPhoto) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String pathupload = path + "/gongwan/uploadpooltemp/";
				checkinPicName = pathupload + checkInBitmapName + "_"
						+ photoSize + ".jpg";
			} else {
				checkinPicName = "";
			}
			return saveCheckIn(checkinPicName);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Skipped after onDestroy, since the widgets are null by then.
			if (!cancle) {
				qiandao_button.setVisibility(View.VISIBLE);
				ivprogress.setVisibility(View.GONE);
				String msg = result;
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(),	"保存发送队列失败",Toast.LENGTH_SHORT).show();
				} else {
					boolean networkOK = DataPreload
							.NetWorkStatusSimple(EditActivity_CheckIn.this);

					if (msg != null && msg.equals("1")) {

						if (networkOK) {
							Toast.makeText(getApplicationContext(), "已加入发送队列",Toast.LENGTH_SHORT).show();

							// When the "wiffStade" preference is on, the upload service starts
							// only on Wi-Fi; when it is off, any network is enough. Offline, the
							// record stays queued and no service starts.
							boolean state = SharedPreferencesUtil
									.getBooleanSPValue(
											getApplicationContext(),
											"com_dalnovio_virtualtour_preferences_wiff_stade_setting",
											"wiffStade", false);
							boolean isSend = false;
							if (!state) {
								isSend = true;
							} else {
								boolean isWiff = Tools
										.checkNetworkStatusIsWiff(EditActivity_CheckIn.this);
								if (isWiff) {
									isSend = true;
								}
							}
							if (isSend) {
								Intent service = new Intent();
								service.setClass(EditActivity_CheckIn.this, UploadService.class);
								startService(service);
							}
						} else {
							Toast.makeText(getApplicationContext(), "网络异常,已加入发送队列",	Toast.LENGTH_SHORT).show();
						}

						// Sent only after a successful save, whatever the network state, so the
						// handler can clear the text and close the form.
						mHandler.sendEmptyMessage(SAVE_CHECKIN_FINISH); // 签到成功

					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (pdialog != null) {
				pdialog.setProgress(values[0]);
			}
		}
	}

	// 退出签到
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so these cases run on the main thread:
			// RELOGIN_FINISHED builds the form and SAVE_CHECKIN_FINISH ends a successful save.
			switch (msg.what) {

			case LOCATION_CHANGED: // 正在定位
				if (locateProgressDialog != null)
					locateProgressDialog.dismiss();
				break;

			case SAVE_CHECKIN_FINISH:
				if (qiandao_edit != null) {
					qiandao_edit.setText("");
				}
				// Returning to "MicroTourPersonalListActivity" sends RESULT_OK with the launching
				// intent; any other non-null toPage just closes, and a null toPage keeps the form
				// open with the text cleared.
				if ("MicroTourPersonalListActivity".equals(toPage)) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (toPage != null) {
					finish();
				}
				break;

			case RELOGIN_FINISHED:
				// Removed rather than dismissed, so showDialog(CHECKIN_PROGRESSDIALOG) builds a fresh dialog next time.
				removeDialog(CHECKIN_PROGRESSDIALOG);
				initQiandao();
				break;

			}
		}

	};
}
