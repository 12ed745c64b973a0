/*
 * Shows the profile of one tourist: name, signature, city, sex icon, counts of follows, fans,
 * micro tours, footprints and travel notes, plus the portrait and follow and message buttons.
 * onCreate calls init, which works out which tourist to show, shows a progress dialog and fetches
 * that tourist on a worker thread if the network is up. It then posts INIT_FINISH to mHandler,
 * whose branch binds the views, fills them, wires the buttons and calls initPhoto. initPhoto reads
 * a cached portrait or starts a download that reports back through the same handler. Follow
 * changes run in ChangeAdmirePageTask, which calls admireChange off the UI thread and then
 * refresh. The worker thread, the task and the handler all share curLookforTourist, the two ids,
 * sdPath and the cancel flag.
 */
package com.dalnovio.virtualtour.sns.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.NotifyListActivity;
import com.dalnovio.virtualtour.PortraitViewScreanActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.microtourhall.MicroTourListforOthersActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.follow.AdmireActivity;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;
import com.dalnovio.virtualtour.tourvirtual.FootPrintActivity;
import com.dalnovio.virtualtour.travelnote.MyTravelActivity;

import java.io.File;

/**
 * the activity for display tourist information
 */
public class TouristInformationActivityfornewui extends Activity implements
		OnClickListener {

	/**
	 * Dialog ids for showDialog, removeDialog and onCreateDialog; these are a separate number
	 * space from the message codes below.
	 */
	private static final int DIALOG_PROCESS = 1;
	/**
	 * Message codes handled by MyHandle. Code 0 is also handled there and marks a finished
	 * portrait download.
	 */
	private static final int INIT_FINISH = 2;
	private static final int DEFAULT = 3;

	private static final int DOWNLOAD_FINISHED = 5;
	private static final int DIALOG_ADMIRE_UPDATE = 6;

	/**
	 * Written by the fetch thread in init and by admireChange on the task's worker thread. It is
	 * read on the UI thread by the handler, the click listeners and refresh.
	 */
	private Tourist curLookforTourist;
	/**
	 * Set to true in onDestroy. The fetch thread and every handler branch check it before doing
	 * work.
	 */
	private boolean cancel; // the thread is cancel

	/**
	 * ui components
	 */
	private ImageView ivPortrait;
	private TextView tvUsername;
	private TextView tv_place;
	private RelativeLayout llAttenton;
	private RelativeLayout llFans;
	private RelativeLayout llDalnovio;
   
    private RelativeLayout ll_jingqu;
    private RelativeLayout llYouji;

	private TextView tvAttention;
	private TextView tvFans;
	private TextView tvDalnovio;
    private TextView tv_jingqu;
    private TextView tv_youji;
	String touristMsg = "";

	private TextView tvAttentionCount;
	private TextView tvFansCount;
	private TextView tvDalnovioCount;
	private TextView tv_jingquCount;
    private TextView tv_youjiCount;
    private ImageView nannv;
	private TextView tv_qianbi;
	private TextView ivsendmsg;

	/**
	 * Stays 0 when nobody is logged in. curLookforTouristId starts at -1 when no id is known. The
	 * follow and message paths need both values to be positive and different.
	 */
	private long curLoginTouristId;
	private long curLookforTouristId;
	private Tourist curLoginTourist;

	String reviews;

	String curUri = "";

	private Bitmap bitmap;

	/**
	 * The title feature is requested before init, because Android only accepts window features
	 * before setContentView adds content.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		cancel = false;

		init();
	}

	/**
	 * Both ids build the same indeterminate dialog that cannot be cancelled. removeDialog later
	 * dismisses it and drops it, so the next showDialog builds a fresh one.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pdialog = null;
		switch (id) {
		case DIALOG_ADMIRE_UPDATE:

			pdialog = new ProgressDialog(TouristInformationActivityfornewui.this);
			pdialog.setMessage(getString(R.string.process_msg));
			pdialog.setIndeterminate(true);
            pdialog.setCancelable(false);
			pdialog.show();
			break;

		case DIALOG_PROCESS:

			pdialog = new ProgressDialog(TouristInformationActivityfornewui.this);
			pdialog.setMessage(getString(R.string.process_msg));
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.show();

			break;
		}

		return pdialog;
	}

	/**
	 * init the interface & tourist photo
	 */
    private int headSize;
    String curHeadPicUri = "";
	/**
	 * The target id comes from the string extra curLookforTouristID when present, for example "42"
	 * becomes 42. Otherwise it comes from the tourist MyApp holds, and otherwise it stays -1.
	 * Long.parseLong throws NumberFormatException on a non-numeric extra.
	 */
	private void init() {
		 headSize = 175;
		setContentView(R.layout.other);

		curLoginTourist = MyApp.getTourist();
		Intent intent = getIntent();
		
		curLookforTourist = MyApp.getLookforTourist();	
		
		curLookforTouristId = -1;
		if (intent.hasExtra("curLookforTouristID")) {
			curLookforTouristId = Long.parseLong(intent
					.getStringExtra("curLookforTouristID"));
		} else if(curLookforTourist!=null){
			curLookforTouristId = curLookforTourist.getId();
		}

		curLoginTouristId = curLoginTourist != null ? curLoginTourist.getId()
				: 0;

		ivsendmsg = (TextView) findViewById(R.id.iv_sendmsg);
		tv_qianbi = (TextView) this.findViewById(R.id.tv_qianbi);

		// Viewing your own profile hides the follow button and changes the label on the message
		// button.
		if (curLoginTouristId == curLookforTouristId) {
			tv_qianbi.setVisibility(View.GONE);
			if (ivsendmsg != null)
				ivsendmsg.setText("私信");
		}
		
		// Only the presence of the extra counts, not its value.
		if (getIntent().hasExtra("disableJump")) {
			findViewById(R.id.content_holder).setVisibility(View.GONE);
		}

		// Shown before any fetch. Both the success and the not-found paths of INIT_FINISH remove
		// it.
		showDialog(DIALOG_PROCESS);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!cancel) {
					// The fetched result replaces the held tourist even when it is null.
					// INIT_FINISH then shows a toast and closes the screen.
					if (curLookforTouristId > 0
							|| curLookforTourist != null) {
						curLookforTourist = DataPreload
								.getTourist(curLoginTouristId,
										curLookforTouristId);
					}
				}

				// refresh the screen
				Message msg = new Message();
				msg.what = INIT_FINISH;
				mHandler.sendMessage(msg);
			}
		});

		// When offline, the fetch is skipped and INIT_FINISH renders the tourist MyApp already
		// held if it is the one asked for, or closes the screen otherwise.
		if (DataPreload.NetWorkStatus(TouristInformationActivityfornewui.this)) {
			thread.start();
		} else {
			// For example, if MyApp holds tourist 7 but the extra asked for 9, the held copy is
			// dropped.
			if (curLookforTourist != null
					&& curLookforTourist.getId() != curLookforTouristId)
				curLookforTourist = null;
			Message msg = new Message();
			msg.what = INIT_FINISH;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * init portrait picture
	 */
	private void initPhoto() {
		// Any exception here is only printed, and the portrait keeps whatever the layout shows.
		// The cached file is tried first, and a download starts only if decoding it fails.
		try {
			if (curLookforTourist != null) {
				// An empty URL skips everything below, including the portrait click listener.
				String curMem_Pic_url = DataPreload.getMem_Pic_url(curLookforTourist, 64);
				if (!TextUtils.isEmpty(curMem_Pic_url)) {

					ivPortrait.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The full-size viewer opens only when the photo path differs from the
							// default head image. It receives the cached file path and the
							// username.
							if (curLookforTourist.getPhotodir().equals("newImages/default_head.jpg")==false)
							{
								String curMem_Pic_url = DataPreload.getMem_Pic_url(curLookforTourist, 64);		
								String sdPath = DataPreload
										.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",
												curMem_Pic_url, 1);

								Intent intent = new Intent(
										TouristInformationActivityfornewui.this,
										PortraitViewScreanActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("filePath", sdPath);
								bundle.putString("username", curLookforTourist.getUsername());													

								intent.putExtras(bundle);
								startActivity(intent);
								// overridePendingTransition exists from API level 5. Here it
								// applies a zoom enter animation and no exit animation.
								if (Build.VERSION.SDK_INT >= 5) {
									new Object() {
										public void overridePendingTransition(
												Activity activity, int _ani,
												int _ani2) {
											activity.overridePendingTransition(
													_ani, _ani2);
										}
									}.overridePendingTransition(
											TouristInformationActivityfornewui.this,
											R.anim.zoom_portview_enter, 0);
								}
			
							}

						}
					});

					// kept in the field so the download handler can load the same file
					sdPath = DataPreload.convertRemoteUrlToSdPath(
							"/sdcard/gongwan/picture/headpic/", curMem_Pic_url,
							1);

					// Decoding is bounded to 175 by 175, the same value as headSize.
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,
                            175, 175,true);

					if (bitmap != null && ivPortrait != null) {
						ivPortrait.setImageBitmap(bitmap);
					} else {
						// Keeps everything up to and including the last slash, so "a/b/c.jpg"
						// gives "a/b/". mkdirs also creates missing parents, giving the download a
						// directory to write into.
						String filepath = sdPath.substring(0, sdPath
								.lastIndexOf("/") + 1);
						File file = new File(filepath);
						if (file.exists() == false) {
							file.mkdirs();
						}
						// With no network or a destroyed screen, no download starts and the
						// portrait stays unchanged.
						if (!cancel) {
							if (DataPreload
									.NetWorkStatusSimple(TouristInformationActivityfornewui.this)) {
								// When done, DownloadTask posts message 0 (its msgWhat) to
								// mHandler. The handler branch for code 0 builds the same path
								// again from curLookforTourist and decodes the file there.
								DownloadTask task = new DownloadTask(
										curMem_Pic_url, 5,
										sdPath, mHandler, 0, 0);
								task.start();
							}
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancel is set first so that late messages and the fetch thread find it and skip work. The
	 * fields released below then stay unused.
	 */
	@Override
	protected void onDestroy() {
		cancel = true;

		curLookforTourist = null;

		bitmap = null;
		ivPortrait = null;
		tvUsername = null;
		tv_place = null;
		llAttenton = null;
		llFans = null;
		llDalnovio = null;
		ll_jingqu = null;
		llYouji = null;
		tvAttention = null;
		tv_youji = null;
		tvFans = null;
		tvDalnovio = null;
		tv_jingqu = null;

		nannv = null;
		tv_qianbi = null;

		reviews = null;
		touristMsg = null;
		curUri = null;
		curHeadPicUri = null;
		sdPath = null;
		tv_gengxin = null;

		super.onDestroy();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * activity, which is the main thread.
	 */
	private MyHandle mHandler = new MyHandle();

	/**
	 * message handle
	 */
	private class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// download photo for portrait picture
			if (msg.what == 0) {
				if (!cancel) {

					if (curLookforTourist != null) {
						String curMem_Pic_url = DataPreload.getMem_Pic_url(
								curLookforTourist, 64);

						if (!TextUtils.isEmpty(curMem_Pic_url)) {
							String sdPath = DataPreload
									.convertRemoteUrlToSdPath(
											"/sdcard/gongwan/picture/headpic/",
											curMem_Pic_url,
											1);

							bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(
									sdPath, 175,
                                    175,true);

							if (bitmap != null) {
								if (ivPortrait != null) {
									ivPortrait.setImageBitmap(bitmap);
								}
							}
						}
					}
				}

			}

			else if (msg.what == DEFAULT) {
				// finish the thread
				if (!cancel) {
					TouristInformationActivityfornewui.this.finish();
				}
			}

			else if (msg.what == INIT_FINISH) {
				// The views are looked up only after the fetch, so every reference to them is set
				// from here on.
				if (!cancel) {
					// obtain components
					ivPortrait = (MyImageViewTwo) findViewById(R.id.miv_portrait);
					tvUsername = (TextView) findViewById(R.id.tv_name);
					tv_gengxin = (TextView) findViewById(R.id.tv_gengxin);
					tv_place = (TextView) findViewById(R.id.tv_place);
					llAttenton = (RelativeLayout) findViewById(R.id.ll_attention);
					if (llAttenton != null)
						llAttenton.setOnClickListener(TouristInformationActivityfornewui.this);

					llFans = (RelativeLayout) findViewById(R.id.ll_fans);
					// These three are used without a null check, so the layout must define
					// ll_fans, ll_dalnovio and ll_jingqu.
					llFans.setOnClickListener(TouristInformationActivityfornewui.this);
					llDalnovio = (RelativeLayout) findViewById(R.id.ll_dalnovio);
					llDalnovio.setOnClickListener(TouristInformationActivityfornewui.this);

					ll_jingqu = (RelativeLayout) findViewById(R.id.ll_jingqu);
					ll_jingqu
							.setOnClickListener(TouristInformationActivityfornewui.this);

					llYouji = (RelativeLayout) findViewById(R.id.ll_youji);
					llYouji.setOnClickListener(TouristInformationActivityfornewui.this);

					tvAttention = (TextView) findViewById(R.id.tv_attention);
					tvFans = (TextView) findViewById(R.id.tv_fans);
					tvDalnovio = (TextView) findViewById(R.id.tv_dalnovio);
					tv_jingqu = (TextView) findViewById(R.id.tv_jingqu);
					tv_youji = (TextView) findViewById(R.id.tv_youji);

					tvAttentionCount = (TextView) findViewById(R.id.tv_attention_count);
					tvFansCount = (TextView) findViewById(R.id.tv_fans_count);
					tvDalnovioCount = (TextView) findViewById(R.id.tv_dalnovio_count);
					tv_jingquCount = (TextView) findViewById(R.id.tv_jingqu_count);
					tv_youjiCount = (TextView) findViewById(R.id.tv_youji_count);

					nannv = (ImageView) findViewById(R.id.nannv);

					// The listener is attached even when the button was hidden for your own
					// profile. A logged-out tap opens login. A logged-in tap while online starts a
					// toggling task, but only when the ids differ.
					if (tv_qianbi != null) {
						tv_qianbi.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								if (curLookforTourist != null) {
									curLoginTourist = MyApp.getTourist();
									if (curLoginTourist == null) {
										Intent intent = new Intent();
										intent.setClass(
												TouristInformationActivityfornewui.this,
												LoginActivity_Two.class);
										startActivity(intent);

									} else if (DataPreload
											.NetWorkStatus(TouristInformationActivityfornewui.this)) {
										// This check accepts a login id of 0, but admireChange
										// needs both ids above 0. In that case it returns an empty
										// string and the task shows the failure toast.
										if (curLookforTouristId >=0 &&
												curLoginTouristId >= 0 &&
												curLookforTouristId != curLoginTouristId ) {
											ChangeAdmirePageTask deleteAdmirePageTask = new ChangeAdmirePageTask(
													TouristInformationActivityfornewui.this);
											deleteAdmirePageTask
													.execute("");
										}
									}

								}

							}
						});
					}

					// Three routes. Logged out opens login. Two positive, different ids open the
					// conversation, with sendfrom set to the viewed id and memid set to your own.
					// Anything else, such as your own profile with id 12 on both sides, opens the
					// notification list.
					if (ivsendmsg != null) {
						ivsendmsg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (MyApp.getTourist() == null) {
									// need to login first!
									Intent intent = new Intent();
									intent.setClass(
											TouristInformationActivityfornewui.this,
											LoginActivity_Two.class);
									startActivity(intent);
								} else if (
                                            curLoginTouristId > 0 &&
                                            curLookforTouristId > 0 &&
                                            curLookforTouristId != curLoginTouristId
										) {								
									Intent intent = new Intent(
											TouristInformationActivityfornewui.this,
											ReadMessagesActivity.class);
									Bundle b = new Bundle();
									b.putLong("sendfrom", curLookforTouristId);
									b.putLong("memid", curLoginTouristId);

									intent.putExtras(b);
									startActivity(intent);

								} else {
									Intent intent = new Intent();
									intent.setClass(
											TouristInformationActivityfornewui.this,
											NotifyListActivity.class);
									startActivity(intent);
								}
							}
						});
					}

					// Sex 0 and 1 pick the two drawables; any other value leaves the background
					// unchanged.
					if (curLookforTourist != null) {
						changeAdmireStatus();

						int memSex = curLookforTourist.getMemSex();
						if (memSex == 0) {
							if (nannv != null)
								nannv.setBackgroundResource(R.drawable.default_girl);
						} else if (memSex == 1) {
							if (nannv != null)
								nannv.setBackgroundResource(R.drawable.default_boy);
						}

						// tv name
						if (tvUsername != null) {
							// Names over 6 characters are cut, so "abcdefgh" becomes "abcdef...".
							// A null name becomes an empty string.
							String nickName = curLookforTourist.getUsername();
							if (!TextUtils.isEmpty(nickName)
									&& nickName.length() > 6)
								nickName = nickName.substring(0, 6) + "...";
							else if (TextUtils.isEmpty(nickName))
								nickName = "";
							tvUsername.setText(nickName);
						}
						// Signatures over 27 characters become the first 27 plus "...". An empty
						// signature leaves the label's existing text.
						String signature = curLookforTourist.getSignature();
						if(!TextUtils.isEmpty(signature) && signature.length() > 27)
							signature = signature.substring(0, 27) +"...";
						if (tv_gengxin!=null && !TextUtils.isEmpty(signature))
							tv_gengxin.setText(signature);
						// tv place
						if (tv_place != null)
							tv_place
									.setText(curLookforTourist.getCityName() == null ? ""
											: curLookforTourist.getCityName());

						// counts
						if (tvAttentionCount != null)
							tvAttentionCount.setText(Integer
									.toString(curLookforTourist
											.getMemAttentionsCount()));

						if (tvFansCount != null)
							tvFansCount.setText(Integer
									.toString(curLookforTourist
											.getMemFansCount()));

						if (tvDalnovioCount != null)
							tvDalnovioCount
									.setText(Integer
											.toString(curLookforTourist
													.getMemMicroTourCount()));

						if (tv_jingquCount != null)
							tv_jingquCount
									.setText(Integer
											.toString(curLookforTourist
													.getFootPtintNum()));

						if (tv_youjiCount != null)
							tv_youjiCount
									.setText(Integer
											.toString(curLookforTourist
													.getMemMyTravelCount()));
						// The tourist is stored in MyApp after the views are filled, so refresh
						// and later screens read this fetched copy.
						removeDialog(DIALOG_PROCESS);

						initPhoto();
						MyApp.setLookforTourist(curLookforTourist);

					} else {
						// Reached when the fetch returned nothing or the offline path dropped the
						// held tourist.
						removeDialog(DIALOG_PROCESS);
						Toast
								.makeText(getApplicationContext(),
										R.string.str_query_no,
										Toast.LENGTH_SHORT).show();
						TouristInformationActivityfornewui.this.finish();

					}
				}

			}

			else if (msg.what == DOWNLOAD_FINISHED) {
				// Reads the sdPath field that initPhoto set, and looks up the portrait view again
				// if it is not bound yet.
				if (!cancel) {
					try {

						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,
                                175, 175,true);
						if (bitmap != null) {
							if (ivPortrait == null)
								ivPortrait = (MyImageViewTwo)findViewById(R.id.miv_portrait);													
							if (ivPortrait != null) {
								ivPortrait.setImageBitmap(bitmap);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
		}

	}

	/**
	 * Empty until initPhoto computes the cached portrait path; onDestroy sets it to null.
	 */
	private String sdPath = "";

	/**
	 * The follows and fans rows open AdmireActivity with type 0 or 1 and need no network. The
	 * footprint, micro tour and travel note rows act only when the network is up. Each row does
	 * nothing while the tourist is unknown.
	 */
	@Override
	public void onClick(View v) {
		long curTouristId = 0L;
		
		switch (v.getId()) {
		case R.id.ll_attention:
			if(curLookforTourist!=null){
			
				Intent intent = new Intent(this, AdmireActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("uid", curLookforTourist.getId());
				startActivity(intent);
			}
			break;
		case R.id.ll_fans:
			if(curLookforTourist!=null){
			
				Intent intent = new Intent(this, AdmireActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("uid", curLookforTourist.getId());
				startActivity(intent);
			}
			break;
		case R.id.ll_jingqu:

			if (DataPreload.NetWorkStatus(TouristInformationActivityfornewui.this)) {
				
				if(curLookforTourist!=null){
					curTouristId= curLookforTourist.getId();
					Intent intent11 = new Intent(
							TouristInformationActivityfornewui.this,
							FootPrintActivity.class);
					intent11.putExtra("uid", curTouristId);
					startActivity(intent11);
				}
			}

			break;
		case R.id.ll_dalnovio:

			if (DataPreload.NetWorkStatus(TouristInformationActivityfornewui.this)) {
				if(curLookforTourist!=null){
					curTouristId= curLookforTourist.getId();
			

					// Logged-out users and other people's profiles get the list for others, keyed
					// by userID. Your own profile opens MicroTourListActivity with type 1 and no
					// id.
					if (curLoginTourist == null) {
						Intent intent21 = new Intent(
								TouristInformationActivityfornewui.this,
								MicroTourListforOthersActivity.class);
						intent21.putExtra("userID", curTouristId);
						startActivity(intent21);

					} else if (curTouristId == curLoginTourist.getId()) {
						Intent intent2 = new Intent(
								TouristInformationActivityfornewui.this,
								MicroTourListActivity.class);

						if (curLookforTourist != null) {
							intent2.putExtra("type", 1);
							startActivity(intent2);
						}
					} else {
						Intent intent21 = new Intent(
								TouristInformationActivityfornewui.this,
								MicroTourListforOthersActivity.class);
						intent21.putExtra("userID", curTouristId);
						startActivity(intent21);

					}
				}

			}
			break;
		case R.id.ll_youji:

			if (DataPreload.NetWorkStatus(TouristInformationActivityfornewui.this)) {
				Intent intent35 = new Intent(
						TouristInformationActivityfornewui.this,
						MyTravelActivity.class);
				
				if(curLookforTourist!=null){
					intent35.putExtra("uid", curLookforTourist.getId());
					startActivity(intent35);				
				}
			}

			break;

		}
	}

	/**
	 * Returns 1 after saving a scaled copy, or 0 if any Exception or Error, such as running out of
	 * memory, is thrown. The file name gets "_" plus headSize appended, for example "_175".
	 */
	public int createFile(Bitmap bitmapOrg, String filename, int maxSize) {
		try {

			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			int deskWidth = width;
			int deskHeight = height;
			double srcScale = (double) height / (double) width;
			double deskScale = 1.0;
			if (((double) height > maxSize) || ((double) width > maxSize)) {
				// The longer side is capped at maxSize with the aspect ratio kept. For example,
				// 400x300 with a max of 175 gives 0.75 < 1, so width 175 and height 175*300/400 =
				// 131. An image within the limit keeps scale 1.
				if (srcScale >= deskScale) {
					deskHeight = maxSize;
					deskWidth = (deskHeight * width) / height;
				} else {
					deskWidth = maxSize;
					deskHeight = (deskWidth * height) / width;
				}
			}
			float scaleWidth = ((float) deskWidth) / width;
			float scaleHeight = ((float) deskHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
					height, matrix, true);
			PhotoUtil.saveMyBitmap(filename +  "_" + headSize, resizedBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} catch (Error e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Runs on the task's worker thread. It returns an empty string when either id is not positive,
	 * the ids match, the network is down or the tourist is unknown. With doChangeStatus false it
	 * returns "1" only if the reload succeeds. With true it passes on the string from
	 * changeAdmire, and the caller treats only "1" as success.
	 */
	private String admireChange(boolean doChangeStatus) {
		String msgAll = "";

		if (curLoginTouristId > 0
				&& curLookforTouristId > 0
				&& curLookforTouristId != curLoginTouristId) {

			boolean isNetOk = DataPreload
					.NetWorkStatusSimple(TouristInformationActivityfornewui.this);
			if (isNetOk && curLookforTourist != null) {
				Long curLooforId = curLookforTourist.getId();
				if (doChangeStatus)
					msgAll = DataPreload.changeAdmire(curLoginTouristId,
							curLookforTouristId);

				// The tourist is reloaded after any change so that the follow flag and counts
				// reflect it. A null result keeps the old copy.
				Tourist fetched = DataPreload.getTourist(curLoginTouristId,
						curLooforId);

				if (fetched != null) {
					curLookforTourist = fetched;
					MyApp.setLookforTourist(curLookforTourist);
					if (doChangeStatus == false)
						msgAll = "1";
				}
			}
		}

		return msgAll;
	}

	/**
	 * The signature label, bound in the INIT_FINISH branch.
	 */
	private TextView tv_gengxin;
	/**
	 * Needs a non-null curLookforTourist, which both callers check. setBounds is required because
	 * setCompoundDrawables draws with the drawable's own bounds. A followed tourist gets the
	 * cancel style and label; otherwise the button gets the add style.
	 */
	private void changeAdmireStatus() {
		boolean isAdmire = curLookforTourist.isFried();

		// set admire button status
		if (tv_qianbi != null) {
			if (isAdmire) {
				Drawable follow_cancel = TouristInformationActivityfornewui.this
						.getResources()
						.getDrawable(R.drawable.cancle_icon);
				follow_cancel.setBounds(0, 0, follow_cancel
						.getMinimumWidth(), follow_cancel
						.getMinimumHeight());
				tv_qianbi.setBackgroundResource(R.drawable.follow_cancle);
				tv_qianbi.setCompoundDrawables(follow_cancel, null,
						null, null);
				tv_qianbi.setText("取消关注");

			} else {
				Drawable add_icon = TouristInformationActivityfornewui.this
						.getResources().getDrawable(R.drawable.add_icon);// 取到添加图标
				add_icon.setBounds(0, 0, add_icon.getMinimumWidth(),
						add_icon.getMinimumHeight());
				tv_qianbi.setBackgroundResource(R.drawable.uc_follow);
				tv_qianbi.setCompoundDrawables(add_icon, null, null, null);
				tv_qianbi.setText("加关注");

			}
		}
	}

	/**
	 * Runs on the UI thread after the task. It reads the copy admireChange stored in MyApp and
	 * redraws the same fields as INIT_FINISH, except the portrait.
	 */
	private void refresh() {

		curLookforTourist = MyApp.getLookforTourist();

		if (curLookforTourist != null) {
			changeAdmireStatus();
			int memSex = curLookforTourist.getMemSex();
			if (memSex == 0) {
				if (nannv != null)
					nannv.setBackgroundResource(R.drawable.default_girl);
			} else if (memSex == 1) {
				if (nannv != null)
					nannv.setBackgroundResource(R.drawable.default_boy);
			}

			// tv name
			if (tvUsername != null) {
				String nickName = curLookforTourist.getUsername();
				if (!TextUtils.isEmpty(nickName) && nickName.length() > 6)
					nickName = nickName.substring(0, 6) + "...";
				else if (TextUtils.isEmpty(nickName))
					nickName = "";
				tvUsername.setText(nickName);
			}
			String signature = curLookforTourist.getSignature();
			if(!TextUtils.isEmpty(signature) && signature.length() > 27)
				signature = signature.substring(0, 27) +"...";
			if (tv_gengxin!=null && !TextUtils.isEmpty(signature))
				tv_gengxin.setText(signature);

			// tv place
			if (tv_place != null)
				tv_place
						.setText(curLookforTourist.getCityName() == null ? ""
								: curLookforTourist.getCityName());

			// counts
			if (tvAttentionCount != null)
				tvAttentionCount.setText(Integer.toString(curLookforTourist
						.getMemAttentionsCount()));

			if (tvFansCount != null)
				tvFansCount.setText(Integer.toString(curLookforTourist
						.getMemFansCount()));

			if (tvDalnovioCount != null)
				tvDalnovioCount.setText(Integer.toString(curLookforTourist
						.getMemMicroTourCount()));

			if (tv_jingquCount != null)
				tv_jingquCount.setText(Integer.toString(curLookforTourist
						.getFootPtintNum()));

			if (tv_youjiCount != null)
				tv_youjiCount.setText(Integer.toString(curLookforTourist
						.getMemMyTravelCount()));
		}

	}

	/** the task for change admire and de-admire */
	class ChangeAdmirePageTask extends AsyncTask<String, Integer, String> {

		/**
		 * True toggles the follow state and then reloads. False only reloads. The progress dialog
		 * is shown when the task is built, so it must be built on the UI thread.
		 */
		private boolean isDoChange = true;

		public ChangeAdmirePageTask(Context context) {
			TouristInformationActivityfornewui.this.showDialog(DIALOG_ADMIRE_UPDATE);
		}

		public ChangeAdmirePageTask(Context context, boolean isDoChange) {
			this.isDoChange = isDoChange;
			TouristInformationActivityfornewui.this.showDialog(DIALOG_ADMIRE_UPDATE);
		}

		@Override
		protected String doInBackground(String... params) {
			String msgAll = "";
			msgAll = admireChange(isDoChange);
			return msgAll;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is removed before the result is checked, so it closes on both success and
			// failure.
			TouristInformationActivityfornewui.this.removeDialog(DIALOG_ADMIRE_UPDATE);
			String msg = result;
			if (msg.equals("1")) {
				TouristInformationActivityfornewui.this.refresh();
				Toast.makeText(TouristInformationActivityfornewui.this,
						getText(R.string.reresh_success_msg), Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(TouristInformationActivityfornewui.this,
						getText(R.string.reresh_fault_msg), Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	};
	
	/**
	 * onResume also runs after onCreate. It acts only when someone logged in after init ran, for
	 * example on returning from the login screen after a follow tap. It then reloads the follow
	 * state without toggling it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(curLoginTourist==null && MyApp.getTourist()!=null)
		{
			curLoginTourist = MyApp.getTourist();
			curLoginTouristId = curLoginTourist.getId();
			
			ChangeAdmirePageTask deleteAdmirePageTask = new ChangeAdmirePageTask(
					TouristInformationActivityfornewui.this, false);
			deleteAdmirePageTask
					.execute("");
		}
	}

}
