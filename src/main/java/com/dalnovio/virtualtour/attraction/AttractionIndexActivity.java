/*
 * Shows one scenic attraction: on creation an AsyncTask loads its record from a cached file or the
 * network. It posts ON_ATTR_EXECUTE to mHandler, and findView then fills in the title, intro and
 * header picture and builds two tabs (pictures and comments) switched by a radio group. The header
 * picture is read from the SD card or downloaded, and the download posts ON_DOWNPIC_FINISH back to
 * the same handler to redraw it. Audio comes two ways: a local MediaPlayer driven by three image
 * buttons, and a bound MusicPlayerService controlled from a draggable floating window. onDestroy
 * deletes unreadable cached pictures, stops playback, removes the window and unbinds.
 */
package com.dalnovio.virtualtour.attraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.AttractionPic;
import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.musicplayer.MusicPlayerService;
import com.dalnovio.virtualtour.result.AttractionR;
import com.dalnovio.virtualtour.scenic.AttractionCommentActivity;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttractionIndexActivity extends TabActivity {
	/**
	 * Dialog id and mHandler message codes; every message, including the HAS_MAP, NO_MAP and
	 * WAIT_MAP codes below, is dispatched by the switch in mHandler.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int ON_ATTR_EXECUTE = 1;
	private static final int ON_DOWNPIC_FINISH = 2;
	private static final int ON_PLAYERSERVICE_FINISH = 3;
	private TextView descriptionTV;
	private AttractionRemote curAttractionRemote;
	private List<AttractionPic> picurllist;
	private long attractionID;
	private long sceid;
	private AttractionR attractionR;
	private ImageView attractionheadpic;
	private Bitmap bitmap;
	/**
	 * Static, so the folder last computed for a scenic id outlives this instance; findView and
	 * ON_DOWNPIC_FINISH both recompute it before use.
	 */
	private static String curPicpath = "";
	private TextView tvtitle, mTextView01;
	/**
	 * Cached picture paths that existed but could not be decoded; onDestroy deletes each one so
	 * the next visit downloads it again.
	 */
	private Set<String> sdpathofimagetodelete;
	/**
	 * Set only when onPause paused a playing MediaPlayer, so onResume restarts just what it paused
	 * and not a track the user paused.
	 */
	private boolean isPause = false;
	private String attName = "";
	/**
	 * Pictures with a non-empty big-picture URL, filled in onPostExecute and passed to the
	 * pictures and comments tabs as "picurllistTwo".
	 */
	private ArrayList<AttractionPic> picurllistTwo = new ArrayList<AttractionPic>();
	/**
	 * The "TAG" extra naming the launching screen; ON_ATTR_EXECUTE compares it with
	 * EditActivity_Comment to open the comments tab.
	 */
	private String temp = "";
	public TabHost mth;
	private RadioButton radio_button0;
	private RadioButton radio_button1;
	private Button bt360;
	private ImageView audiobutton;
	private MediaPlayer mediaPlayer;

	/**
	 * True while the floating audio player is meant to be on; the audio button flips it on each
	 * tap.
	 */
	private boolean isSelect = false;

	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	int delaytime = 1000;
	private Button mPlayPauseButton = null;
	private Button mStopButton = null;
	private MusicPlayerService mMusicPlayerService = null;
	/**
	 * Guards wm.addView in the start methods so the floating view is only added while this is
	 * false.
	 */
	private boolean isDisPlayFlowWindows = false;
	/**
	 * Becomes true after the first audio tap has created the service connection, receiver and
	 * floating view, so later taps only call doAboutPlay.
	 */
	private boolean isInitial = false;
	private ServiceConnection mPlaybackConnection;
	protected BroadcastReceiver mPlayerEvtReceiver;
	private static final int HAS_MAP = 9;
	private static final int NO_MAP = 7;
	private static final int WAIT_MAP = 8;
	/** 等待地图的时间 */
	private int mRemain;
	/**
	 * Latest raw touch position, used by updateViewPosition and showImg.
	 */
	private float x;
	private float y;
	/**
	 * Raw position at ACTION_DOWN; showImg compares it with the release point to tell a tap from a
	 * drag.
	 */
	private float StartX, StartY;
	View view;
	ImageView iv;
	/**
	 * 0 on touch down, 1 on release, 2 while moving.
	 */
	int state;

	/**
	 * Touch offset inside the floating view at ACTION_DOWN, subtracted so the point grabbed stays
	 * under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;

	/**
	 * Reads attractionID and sceid from the extras and stores attractionID in MyApp. The loading
	 * task runs only when attractionID > 0, so without a valid id the screen keeps its empty
	 * layout. Missing extras throw inside the try and leave both ids at 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		temp = getIntent().getStringExtra("TAG");
		/** 去掉标题 */
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attraction_index_test);
		sdpathofimagetodelete = new HashSet<String>();

		audiobutton = (ImageView) findViewById(R.id.audioButton);
		audiobutton.setVisibility(View.GONE);
		bt360 = (Button) findViewById(R.id.iB360);

		bt360.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttractionIndexActivity.this,
						Attraction360Activity.class);
				startActivity(intent);
			}
		});

		bitmap = null;

		Bundle attractionbundle = new Bundle();
		attractionbundle = this.getIntent().getExtras();
		try {
			attractionID = attractionbundle.getLong("attractionID");
			sceid = attractionbundle.getLong("sceid");
			MyApp.setAttractionID(attractionID);// 当前选中的景点
		} catch (Exception e) {
			e.printStackTrace();

		}

		mth = getTabHost();
		// The task's constructor shows DIALOG_PROCESS, and onPostExecute removes it whether or not
		// loading succeeded.
		if (attractionID > 0) {
			QueryAttractionOneMsgPageTask mQueryAttractionOneMsgPageTask = new QueryAttractionOneMsgPageTask(
					this);
			mQueryAttractionOneMsgPageTask.execute(attractionID + "");
		}

		audiobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 音乐播放器 */
				if (!isSelect) {
					if (!isInitial) {
						MyLog.i("dalnovio_0321:isInitial:false");
						doBeforeAudio();
						findViewAudio();
						isInitial = true;
					} else {
						MyLog.i("dalnovio_0321:isInitial:true");
						doAboutPlay();
					}
					isSelect = true;
				} else {
					// Second tap: hides the floating buttons, stops the service and removes the
					// floating view.
					if (mMusicPlayerService != null) {
						try {
							mPlayPauseButton.setVisibility(View.INVISIBLE);
							mStopButton.setVisibility(View.INVISIBLE);
							mMusicPlayerService.stop();
							onStopAudio();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					isSelect = false;
				}
			}
		});
	}

	/**
	 * 控制返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat finishes the activity; false is returned for every key,
		// including back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}

	/**
	 * Runs from mHandler after the record has loaded. When curAttractionRemote is null, only the
	 * radio button text colours are set, and no tabs or views are filled.
	 */
	private void findView() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		mTextView01 = (TextView) findViewById(R.id.myTextView1);
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);

		if (curAttractionRemote != null) {
			attName = curAttractionRemote.getAttName();

			descriptionTV = (TextView) findViewById(R.id.descriptionTV);
			attractionheadpic = (ImageView) findViewById(R.id.attractionheadpic);
			String temp = curAttractionRemote.getIntro();
			// The intro is trimmed and indented by eight spaces as a paragraph start; an empty
			// intro hides the view.
			if (!TextUtils.isEmpty(temp)) {
				temp = temp.trim();
				temp = "        " + temp;
				descriptionTV.setText(temp);
				descriptionTV.setVisibility(View.VISIBLE);
			} else {
				descriptionTV.setVisibility(View.GONE);
			}

			ImageButton startButton = (ImageButton) findViewById(R.id.myButton1);
			ImageButton pauseButtion = (ImageButton) findViewById(R.id.myButton2);
			ImageButton stopButton = (ImageButton) findViewById(R.id.myButton3);
			startButton.setOnClickListener(listener);
			pauseButtion.setOnClickListener(listener);
			stopButton.setOnClickListener(listener);

			// Fresh player for the myButton1 to myButton3 controls; onDestroy releases it.
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mTextView01.setText("播放完毕");
				}
			});

			String attPicTemp = curAttractionRemote.getAttBigPic();
			String attPic = "";
			// Resizes the relative picture path to the width, height and quality constants before
			// it is joined to the image host.
			if (!TextUtils.isEmpty(attPicTemp)) {
				attPic = DataPreload.getRemoteUrl(attPicTemp, ConstantUtil.ATTRACTION_WIDTH_REMOTE_TWO, ConstantUtil.ATTRACTION_HEIGHT_REMOTE_TWO, ConstantUtil.ATTRACTION_QUATITY_REMOTE_TWO);
			}
			if (!TextUtils.isEmpty(attName)) {
				attName = attName.trim();
				mTextView01.setText(attName + "简介：");
				tvtitle.setText(attName);
			}

			if (!TextUtils.isEmpty(attPic)) {
				attPic = "http://img.vtour.example" + attPic;
				curPicpath = "/sdcard/gongwan/picture/scenic/s/" + sceid + "/";
				String sdPath = DataPreload.convertRemoteUrlToSdPath(
						curPicpath, attPic, 0);
				// A cached file is decoded directly. If decoding returns null, the path is queued
				// for deletion in onDestroy, so a broken file is fetched again on the next visit.
				if (FileUtil.isExist(sdPath)) {
					bitmap = PhotoUtil.getBitMapFromSdcard(sdPath);
					if (bitmap == null && sdpathofimagetodelete != null) {
						sdpathofimagetodelete.add(sdPath);
					} else if (bitmap != null && attractionheadpic != null) {
						attractionheadpic.setImageBitmap(bitmap);
					}
				} else {
					// With no file and no network the header stays empty; nothing retries later.
					boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
					if (isNetOk) {
						// Keeps everything up to and including the last slash, e.g. "a/b/c.jpg"
						// gives "a/b/", so the folder exists before DownloadTask writes into it.
						String filepath = sdPath.substring(0,
								sdPath.lastIndexOf("/") + 1);
						File file = new File(filepath);
						if (!file.exists()) {
							file.mkdirs();
						}
						new DownloadTask(attPic, 5, sdPath, mHandler,
								ON_DOWNPIC_FINISH, 0).start();
					}
				}
			}
			Intent intentAttractionImageActivity = new Intent(this,
					AttractionImageActivity.class);
			// One bundle is shared by both tab intents, so the pictures and comments activities
			// get the same list, name and attraction id.
			Bundle mbundle = new Bundle();
			try {
				mbundle.putSerializable("picurllistTwo", picurllistTwo);
				mbundle.putString("attName", attName);
				mbundle.putString("attractionName", attName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mbundle.putLong("attractionID", attractionID);
			intentAttractionImageActivity.putExtras(mbundle);
			Intent intentAttrationCommentActivity = new Intent(this,
					AttractionCommentActivity.class);
			intentAttrationCommentActivity.putExtras(mbundle);

			// Tab tags are the localized label strings, and the radio listener selects tabs by the
			// same strings; the pictures tab is index 0 and comments index 1.
			TabHost.TabSpec ts1 = mth.newTabSpec(getString(R.string.attractionpic)).setIndicator(getString(R.string.attractionpic));

			ts1.setContent(intentAttractionImageActivity);
			mth.addTab(ts1);

			TabHost.TabSpec ts2 = mth.newTabSpec(getString(R.string.attactioncomment)).setIndicator(getString(R.string.attactioncomment));
			ts2.setContent(intentAttrationCommentActivity);
			mth.addTab(ts2);

			RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio_button0:
						mth.setCurrentTabByTag(getString(R.string.attractionpic));
						radio_button0.setTextColor(Color.WHITE);
						radio_button1.setTextColor(Color.BLACK);
						break;
					case R.id.radio_button1:
						mth.setCurrentTabByTag(getString(R.string.attactioncomment));
						radio_button1.setTextColor(Color.WHITE);
						radio_button0.setTextColor(Color.BLACK);
						break;

					default:
						break;
					}

				}
			});
		}

		radio_button0.setTextColor(Color.WHITE);
		radio_button1.setTextColor(Color.BLACK);
	}

	/**
	 * Every case runs on the main thread. Messages that arrive after finishing begins are dropped,
	 * e.g. a picture download that completes after back was pressed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case ON_ATTR_EXECUTE:
					findView();
					// Opens the comments tab (index 1) when the screen was launched from the
					// comment editor.
					if (temp != null && !temp.equals("")
							&& temp.equals(EditActivity_Comment.class
									.getSimpleName())) {
						mth.setCurrentTab(1);
					}
					break;
				// Polls once a second until MyApp reports the map data is built, then moves to
				// HAS_MAP. With mRemain at 3000: 2000, 1000, 0 are reached after three delayed
				// re-posts, and the fourth check shows the time-out toast.
				case WAIT_MAP:
					if (MyApp.getIsDatcreated()) {
						mHandler.obtainMessage(HAS_MAP).sendToTarget();
					} else {
						if (mRemain <= 0) {// 超时
							Toast.makeText(AttractionIndexActivity.this,
									getString(R.string.network_time_out),
									Toast.LENGTH_SHORT).show();
						} else {
							mRemain -= 1000;// 以1000毫秒为时间单位循环
							mHandler.sendMessageDelayed(mHandler
									.obtainMessage(WAIT_MAP), 1000);
						}
					}
					break;
				case NO_MAP:
					break;
				case HAS_MAP:
					/** NDK 地图开始时设置当前地图为景区电子地图 */
					jni.DrResetCurrentMap("" + sceid);
					if (curAttractionRemote != null) {
						Intent intent = new Intent(AttractionIndexActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", jni.GetSceneNameByID(new Long(
								sceid).intValue()));
						bundle.putLong("sceId", sceid);
						bundle.putInt("initx", curAttractionRemote.getAttX()
								.intValue());
						bundle.putInt("inity", curAttractionRemote.getAttY()
								.intValue());
						intent.putExtra("TAG",
								AttractionIndexActivity.class.getSimpleName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case ON_DOWNPIC_FINISH:
					// Rebuilds the same SD path that findView handed to DownloadTask and decodes
					// the file just written; a failed decode leaves the header as it was.
					if (curAttractionRemote != null && attractionheadpic != null) {

						String attPicTemp = curAttractionRemote.getAttBigPic();
						String attPic = "";
						if (!TextUtils.isEmpty(attPicTemp)) {
							attPic = DataPreload.getRemoteUrl(attPicTemp, ConstantUtil.ATTRACTION_WIDTH_REMOTE_TWO,
									ConstantUtil.ATTRACTION_HEIGHT_REMOTE_TWO, ConstantUtil.ATTRACTION_QUATITY_REMOTE_TWO);
						}
						if (!TextUtils.isEmpty(attPic)) {
							attPic = MyApp.getDns_photo_URI_PREFIX_POBING()
									+ attPic;
							curPicpath = "/sdcard/gongwan/picture/scenic/s/" + sceid
									+ "/";
							String sdPath = DataPreload
									.convertRemoteUrlToSdPath(curPicpath,
											attPic, 0);
							bitmap = PhotoUtil.getBitMapFromSdcard(sdPath);
							if (bitmap != null) {
								attractionheadpic.setImageBitmap(bitmap);
							}
						}

					}
					break;

				case ON_PLAYERSERVICE_FINISH:
					doAboutPlay();
					break;
				default:
					break;
				}
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only a playing MediaPlayer and records that in isPause for onResume.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null && isPause == true) {
			mediaPlayer.start();
			isPause = false;
		}
	}

	/**
	 * @Descriptions:释放所有的内存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		// Cleanup runs in order inside one try: an exception at any step is caught and skips the
		// steps after it.
		try {// 删除生成文件
			if (sdpathofimagetodelete.size() > 0) {
				for (String sdpath : sdpathofimagetodelete) {
					FileUtil.deleteFile(sdpath);
				}
			}
			if (mPlayPauseButton != null) {
				mPlayPauseButton.setVisibility(View.INVISIBLE);
			}
			if (mStopButton != null) {
				mStopButton.setVisibility(View.INVISIBLE);
			}
			// Stopping the service and removing the floating window come before unregistering and
			// unbinding, so no broadcast reaches the buttons after they are hidden.
			if (mMusicPlayerService != null) {
				mMusicPlayerService.stop();
				mMusicPlayerService = null;
			}
			onStopAudio();
			if (mPlayerEvtReceiver != null) {
				unregisterReceiver(mPlayerEvtReceiver);
			}
			unbindService(mPlaybackConnection);

			mTextView01 = null;
			descriptionTV = null;
			tvtitle = null;
			mediaPlayer = null;
			curAttractionRemote = null;
			attractionR = null;
			attractionheadpic = null;
			attName = null;
			picurllist = null;
			sdpathofimagetodelete = null;
			picurllistTwo = null;
			temp = null;
			radio_button0 = null;
			radio_button1 = null;
			bt360 = null;
			audiobutton = null;

			bitmap = null;

			wm = null;
			wmParams = null;
			view = null;
			iv = null;

			mPlayPauseButton = null;
			mStopButton = null;
			mPlaybackConnection = null;
			mPlayerEvtReceiver = null;

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Descriptions:吐司提示
	 * @param showMessage
	 */
	private void toastShow(String showMessage) {
		Toast.makeText(this, showMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only DIALOG_PROCESS builds a dialog: indeterminate and not cancellable, so the user waits
	 * for onPostExecute to remove it. Other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pdialog = null;
		switch (id) {
		case DIALOG_PROCESS:
			pdialog = new ProgressDialog(this);
			pdialog.setMessage(getString(R.string.process_msg));
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.show();
			break;
		default:
		}
		return pdialog;
	}

	/**
	 * Loads the attraction's AttractionR off the main thread into the activity field; the string
	 * result is "1" on success and "0" otherwise.
	 */
	class QueryAttractionOneMsgPageTask extends
			AsyncTask<String, Integer, String> {

		public QueryAttractionOneMsgPageTask(Context mContext) {
			showDialog(DIALOG_PROCESS);
		}

		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String scenicids = params[0];
			String msg = "0";
			// -1 marks a missing or unparsable id; such an id skips all loading and returns "0".
			Long curTopiscaItem = (long) (-1);
			if (scenicids != null) {
				try {
					curTopiscaItem = Long.parseLong(scenicids);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (curTopiscaItem >= 0) {
				attractionR = null;
				String datPath = "";
				String appDir = MyApp.getAppDir();
				if (!TextUtils.isEmpty(appDir)) {
					datPath = appDir + File.separator + "attractionR"
							+ "_" + curTopiscaItem + ".dat";

					// The cache flag is checked before the file; a set flag with a missing or
					// unreadable file falls through to the network.
					boolean isCache = DataPreload.getCache("attractionR_"
							+ curTopiscaItem);
					if (isCache) {
						MyLog.i("0516:attractionR_" + curTopiscaItem
								+ " get form cache");
						if (FileUtil.isExist(datPath)) {
							try {
								DatDeal<AttractionR> datDeal = new DatDeal<AttractionR>();
								attractionR = datDeal
										.getObjectFromCacche(datPath);
								MyLog.i("dalnovio_0419:attractionR get cache");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (attractionR == null) {
					boolean isNetOk = DataPreload
							.NetWorkStatusSimple(AttractionIndexActivity.this);
					// Offline, the dat file is tried anyway, even when the cache flag was unset.
					if (isNetOk) {
						attractionR = DataPreload
								.getAttractionRById(curTopiscaItem);
						MyLog.i("dalnovio_0419:attractionR get online");
						if (attractionR != null) {
							MyLog.i("0516:attractionR_" + curTopiscaItem
									+ " set cache");
							// The cache flag is set only after a successful online load.
							DataPreload.setCache("attractionR_"
									+ curTopiscaItem, true);
						} else {
							MyLog.i("0516:attractionR_" + curTopiscaItem
									+ " is null ,no set cache");
						}
					} else {
						if (FileUtil.isExist(datPath)) {
							try {
								DatDeal<AttractionR> datDeal = new DatDeal<AttractionR>();
								attractionR = datDeal
										.getObjectFromCacche(datPath);
								MyLog.i("dalnovio_0419:attractionR get cache");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (attractionR != null) {
					msg = "1";
				}
			}
			return msg;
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
			removeDialog(DIALOG_PROCESS);
			// Decides from attractionR rather than the result string, then copies every picture
			// with a non-empty big-picture URL into picurllistTwo before posting ON_ATTR_EXECUTE.
			if (attractionR != null) {
				curAttractionRemote = attractionR.getAttractionRemote();
				if (curAttractionRemote != null) {

					picurllist = curAttractionRemote.getPicurllist();
					// n stays -1 for a null list, so the loop below is skipped.
					int n = -1;
					if (picurllist != null) {
						n = picurllist.size();
					}

					if (picurllist != null && n > 0) {
						for (int i = 0; i < n; i++) {
							AttractionPic curAttractionPic = picurllist.get(i);
							if (curAttractionPic != null) {
								String temp = curAttractionPic
										.getAttBigPicUrl();// 得到当前景区图片的相对路径
								if (!TextUtils.isEmpty(temp)) {
									String s = "http://img.vtour.example" + temp;
									if (picurllistTwo != null) {
										picurllistTwo.add(curAttractionPic);
									}
								}
							}
						}
					}
				}
				mHandler.sendEmptyMessage(ON_ATTR_EXECUTE);
			} else {
				toastShow(getString(R.string.str_query_no));
			}
		}
	}

	/** 音乐播放器 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// myButton1 plays "<attraction name>.mp3" from the SD audio folder; reset() first
			// returns the player to its idle state so setDataSource is allowed on repeat presses.
			// prepare() blocks until ready, and any failure shows the play-fault text.
			ImageButton button = (ImageButton) v;
			switch (button.getId()) {
			case R.id.myButton1:
				try {
					String filename = "";
					if (curAttractionRemote != null && attName != null) {
						filename = attName + ".mp3";
					}
					if (mediaPlayer != null) {
						mediaPlayer.reset();
					}

					String filePath = "/sdcard/gongwan/audio/" + filename;

					if (FileUtil.isExist(filePath)) {

						if (mediaPlayer != null) {
							mediaPlayer.setDataSource(filePath);
							mediaPlayer.prepare();// 准备播放（缓冲）
							mediaPlayer.start();
						}

						if (mTextView01 != null) {
							mTextView01.setText(R.string.str_start);
						}
					} else
					{
						if (mTextView01 != null) {
							mTextView01.setText(R.string.attaction_resource_no);
						}
					}
				} catch (Exception e) {
					if (mTextView01 != null) {
						mTextView01.setText(R.string.play_fault_msg);
					}
				}
				break;
			case R.id.myButton2:
				// myButton2 pauses while playing and otherwise calls start(), which resumes from
				// the paused position.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					if (mTextView01 != null) {
						mTextView01.setText("暂停播放");
					}
				} else {
					if (mediaPlayer != null) {
						mediaPlayer.start();
						if (mTextView01 != null) {
							mTextView01.setText("恢复播放");
						}
					}
				}
				break;
			case R.id.myButton3:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				break;
			default:
				break;
			}
		}
	};

	public void dataRefresh() {

	}

	/** 绘制音乐播放器浮动控制视图 */
	public void findViewAudio() {
		// Builds the floating control view, binds MusicPlayerService (whose connection posts
		// ON_PLAYERSERVICE_FINISH) and registers for the service's prepared and completed
		// broadcasts. It needs doBeforeAudio first. The view is not added to the window here; the
		// start methods add it once playback begins.
		view = LayoutInflater.from(this).inflate(R.layout.audio_floating, null);
		MyApp application = (MyApp) getApplication();
		// The return value is unused; the call is made only for its effect in MyApp.
		application.getMusicInfoController();
		if (mPlaybackConnection != null) {
			bindService(new Intent(this, MusicPlayerService.class),
					mPlaybackConnection, Context.BIND_AUTO_CREATE);
		}

		mPlayPauseButton = (Button) view.findViewById(R.id.play_pause_btn);
		mStopButton = (Button) view.findViewById(R.id.stop_btn);
		mPlayPauseButton.setVisibility(View.VISIBLE);
		mStopButton.setVisibility(View.VISIBLE);
		iv = (ImageView) view.findViewById(R.id.img2);
		iv.setVisibility(View.GONE);
		createView();// 在这里设置创建位置

		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the service between paused and playing and sets the button label to the
				// next action.
				if (mMusicPlayerService != null
						&& mMusicPlayerService.isPlaying()) {
					mMusicPlayerService.pause();
					mPlayPauseButton.setText(R.string.str_play);
				} else if (mMusicPlayerService != null) {
					mMusicPlayerService.start();
					mPlayPauseButton.setText(R.string.str_pause_two);
				}
			}
		});
		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusicPlayerService != null) {
					try {
						mPlayPauseButton.setVisibility(View.INVISIBLE);
						mStopButton.setVisibility(View.INVISIBLE);
						mMusicPlayerService.stop();
						onStopAudio();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalnovio.musicplayerservice.prepared");
		filter.addAction("com.dalnovio.musicplayerservice.playcompleted");
		registerReceiver(mPlayerEvtReceiver, filter);
	}

	/**
	 * Records float=1 in the "float_flag" preferences, then sets up the window parameters taken
	 * from MyApp for a top-left, non-focusable, translucent floating window starting at 0,0.
	 */
	private void createView() {
		// 存储悬浮窗的状态
		SharedPreferences shared = getSharedPreferences("float_flag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("float", 1);
		editor.commit();
		// 获取WindowManager
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		wmParams = ((MyApp) getApplication()).getMywmParams();
		if (wmParams != null) {

			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 类型
			// 设置flag
			wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左侧顶部

			// 以屏幕左上角为原点，设置x、y初始值
			wmParams.x = 0;
			wmParams.y = 0;

			// 设置悬浮窗口长宽数据
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			wmParams.format = PixelFormat.RGBA_8888; // 背景透明
		}

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch handler consumes every event; down records the start points, move
				// drags the window and up drags it one last time and then lets showImg decide
				// between tap and drag.
				x = event.getRawX();
				y = event.getRawY() - 25;
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					state = 0;
					StartX = x;
					StartY = y;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					state = 1;
					updateViewPosition();
					showImg();
					mTouchStartX = mTouchStartY = (float) 0.0;
					break;
				case MotionEvent.ACTION_MOVE:
					state = 2;
					updateViewPosition();
					break;
				}
				return true;
			}
		});
		// The close image stops the service and removes the floating view; the catch covers a
		// service that is not yet connected.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mPlayPauseButton.setVisibility(View.INVISIBLE);
					mStopButton.setVisibility(View.INVISIBLE);
					mMusicPlayerService.stop();
					onStopAudio();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Example: pressed 10 px inside the view at raw x 200, the window's x becomes 190, so the
	 * grabbed point follows the finger.
	 */
	private void updateViewPosition() {
		if (wmParams != null) {
			wmParams.x = (int) (x - mTouchStartX);
			wmParams.y = (int) (y - mTouchStartY);
		}

		if (wm != null && view != null && wmParams != null) {
			wm.updateViewLayout(view, wmParams); // 刷新显示
		}
	}

	/**
	 * A release within 1.5 px of the press on both axes counts as a tap and shows the hidden close
	 * image; any other release, tap or drag, hides it if shown.
	 */
	public void showImg() {
		/**
		 * 先判断是否在移动，在判断是否为点击操作，如果是的话，就直接使悬浮窗可见。 如果是在移动，则判断是否处于显现状态，如果是，则收起.
		 */
		if (iv != null) {
			if ((Math.abs(x - StartX) < 1.5 && Math.abs(y - StartY) < 1.5)
					&& !iv.isShown()) {
				iv.setVisibility(View.VISIBLE);
			} else if (iv.isShown()) {
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the service's source to "<id>/<id>.mp3" under the SD audio folder; mMusicPlayerService
	 * must be connected before this is called.
	 */
	private void preAudioFromSdcard(String attractionid_str) {
		if (!TextUtils.isEmpty(attractionid_str)) {
			String url = "/mnt/sdcard/gongwan/audio/" + attractionid_str + "/"
					+ attractionid_str + ".mp3";// 播放音频
			mMusicPlayerService.setDataSource(url);
		}
	}

	/**
	 * Passes the asset's descriptor with its offset and length, because an asset inside the
	 * package is a slice of a larger file; a missing asset is only logged.
	 */
	private void preAudioFromAssets(String attractionid_str) {
		if (!TextUtils.isEmpty(attractionid_str)) {
			try {
				MyLog.i("dalnovio_0321:attractionid_str:" + attractionid_str);
				String path = "audio/" + attractionid_str + ".mp3";
				AssetFileDescriptor afd = getAssets().openFd(path);
				mMusicPlayerService.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * removeView throws when the view is not attached, e.g. stop pressed before anything played;
	 * the catch absorbs that.
	 */
	public void onStopAudio() {
		try {
			if (wm != null && view != null) {
				wm.removeView(view);
				isDisPlayFlowWindows = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 判断sdcard资源是否可用 */
	private boolean isAudioSdcard(Long id) {
		boolean isAudio = false;
		if (id > 0) {
			try {
				String attractionid_str = Long.toString(id);
				if (!TextUtils.isEmpty(attractionid_str)) {
					String url = "/sdcard/gongwan/audio/" + id +"/"+ attractionid_str + ".mp3";// 播放音频
					if (FileUtil.isExist(url)) {
						isAudio = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAudio;
	}

	/**判断assets资源是否可用*/
	private boolean isAudioAssets(Long id) {
		boolean isAudio = false;
		if (id > 0) {
			try {
				String attractionid_str = Long.toString(id);
				if (!TextUtils.isEmpty(attractionid_str)) {
					try {
						String path = "audio/" + attractionid_str + ".mp3";
						AssetFileDescriptor afd = getAssets().openFd(path);
						afd.getLength();
						isAudio = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAudio;
	}

	/*
	 * 优先顺序：assets资源、sdcard资源
	 */
	private void startAudio(Long id) {
		boolean isAudio = false;
		if (id > 0) {
			if (isAudioAssets(id)) {
				startAudioAssets(id);
				isAudio = true;
			} else if (isAudioSdcard(id)) {
				startAudioSdcard(id);
				isAudio = true;
			}
		}
		if (!isAudio) {
			Toast.makeText(this, this.getText(R.string.audio_no),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Descriptions:开启音频
	 */
	public void startAudioSdcard(Long id) {

		// Sets the SD source, starts the service and adds the floating view if it is not flagged
		// as shown. When the service is not connected, the source call throws and the catch
		// absorbs it, so nothing plays.
		if (id > 0) {
			try {
				String attractionid_str = Long.toString(id);
				preAudioFromSdcard(attractionid_str);
				if (mMusicPlayerService != null) {
					mMusicPlayerService.start();
					if (wmParams != null && wm != null && view != null
							&& !isDisPlayFlowWindows) {
						wm.addView(view, wmParams);
						if (mPlayPauseButton != null) {
							mPlayPauseButton.setVisibility(View.VISIBLE);
						}
						if (mStopButton != null) {
							mStopButton.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**开启assets资源音频*/
	public void startAudioAssets(Long id) {

		// Same steps as startAudioSdcard, but with the packaged asset as source.
		if (id > 0) {
			try {
				String attractionid_str = Long.toString(id);
				preAudioFromAssets(attractionid_str);
				if (mMusicPlayerService != null) {
					mMusicPlayerService.start();
					if (wmParams != null && wm != null && view != null
							&& !isDisPlayFlowWindows) {
						wm.addView(view, wmParams);
						if (mPlayPauseButton != null) {
							mPlayPauseButton.setVisibility(View.VISIBLE);
						}
						if (mStopButton != null) {
							mStopButton.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the service connection and the broadcast receiver that findViewAudio uses. The
	 * connection stores the service and posts ON_PLAYERSERVICE_FINISH so doAboutPlay runs on the
	 * main thread once it is bound.
	 */
	private void doBeforeAudio() {
		mPlaybackConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				mMusicPlayerService = ((MusicPlayerService.LocalBinder) service).getService();
				mHandler.sendEmptyMessage(ON_PLAYERSERVICE_FINISH);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				mMusicPlayerService = null;
			}
		};
		mPlayerEvtReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// "prepared" shows both floating buttons and labels the toggle as pause;
				// "playcompleted" relabels it as play.
				if (action.equals("com.dalnovio.musicplayerservice.prepared")) {
					if (mPlayPauseButton != null) {
						mPlayPauseButton.setVisibility(View.VISIBLE);
						mPlayPauseButton.setText(R.string.str_pause_two);
					}
					if (mStopButton != null) {
						mStopButton.setVisibility(View.VISIBLE);
					}
				} else if (action
						.equals("com.dalnovio.musicplayerservice.playcompleted")) {
					if (mPlayPauseButton != null) {
						mPlayPauseButton.setText(R.string.str_play);
					}
				}
			}
		};
	}

	/** 播放或停止音频 */
	private void doAboutPlay() {
		// Reads isSelect at the time the message is handled: false starts audio for attractionID,
		// while true stops the service, removes the window and clears isSelect.
		if (!isSelect) {
			startAudio(attractionID);
		} else {
			if (mMusicPlayerService != null) {
				try {
					mPlayPauseButton.setVisibility(View.INVISIBLE);
					mStopButton.setVisibility(View.INVISIBLE);
					mMusicPlayerService.stop();
					onStopAudio();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isSelect = false;
		}
	}
}
