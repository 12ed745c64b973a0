/*
 * A comment-writing screen opened from several other screens; the "TAG" extra names the caller and
 * decides which type and related id are sent. A submit click runs SaveCheckInPageTask, whose
 * doInBackground calls saveCheckIn, which builds the map in getMapAddMicrotour and posts it
 * through DataPreload.getSimpleMsg. onPreExecute shows a progress dialog and queues a delayed
 * handler message that cancels the dialog after NO_RESPONSE_TIME if no answer has come.
 * onPostExecute cancels the dialog and that pending message, then reads the result. On code "1" it
 * sends SAVE_CHECKIN_FINISH to mHandler, which returns isSubmitSuccess to the caller, finishes,
 * and for some callers starts a follow-up screen.
 */
package com.dalnovio.virtualtour.sns.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.LocateHelper;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.result.BaseR;
import com.dalnovio.virtualtour.scenic.AttractionCommentActivity;
import com.dalnovio.virtualtour.sns.tourlog.TourLogCommentListActivity;
import com.dalnovio.virtualtour.sns.tourlog.TourLogInformationActivity;

import java.util.HashMap;
import java.util.Map;

public class EditActivity_Comment extends Activity implements LocateHelper,
		View.OnClickListener {
	/**
	 * Set true only when the server code is "1"; it is returned to the calling screen in the
	 * result extras.
	 */
	private boolean isSubmitSuccess = false;
	private TextView qiandao_char_num;
	protected EditText qiandao_edit;
	/**
	 * Dialog id for the alert that says the remote server is under maintenance.
	 */
	private static final int SERVER_NO_STARTED = 1;

	private ImageView submitCommImageView;
	private ProgressDialog regPdialog;
	private double reglatitude;
	private double reglongitude;
	/**
	 * Passed to the task as its second parameter; when it is null or empty, the task takes the
	 * branch without a picture.
	 */
	private String path;// 登记图片的名称
	/**
	 * Caller tag from the "TAG" extra; getMapAddMicrotour and mHandler compare it against known
	 * screen names.
	 */
	private String temp = "";
	/**
	 * Boxed Long; it is unboxed in the attraction branches, where a null value would throw inside
	 * the caught block.
	 */
	private Long attractionID;
	/**
	 * Keeps -1 only when there are no extras; otherwise the "relid" extra, or an object's id,
	 * replaces it.
	 */
	private long relid = -1;

	/** 登记进度显示 */
	private static final int CHECKIN_PROGRESSDIALOG = 3;
	/**
	 * Handler message id for the timeout that hides the progress dialog when no response arrives.
	 */
	private static final int CANCLE_CHECKIN_PROGRESSDIALOG_IN_NO_RESPONSE = 7;
	// 保存登记成功
	private static final int SAVE_CHECKIN_FINISH = 5;
	/**
	 * Timeout in milliseconds, so the dialog is hidden after 10 seconds with no response.
	 */
	private  static final int NO_RESPONSE_TIME = 10000;
	private MicroTour microTour;

	private TourLogRemote tourLogRemote;

	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Any exception here, such as a failed cast, skips every assignment after it, and
			// those fields keep their earlier values.
			try {
				microTour = (MicroTour) bundle.get("microTour");
				attractionID = bundle.getLong("attractionID");
				// The attraction name is read but its value is not kept.
				bundle.getString("attractionName");
				temp = bundle.getString("TAG");
				tourLogRemote = (TourLogRemote) bundle.get("tourLogRemote");
				// Order matters: the extra is read first, then a microTour id overrides it, then a
				// tourLogRemote id overrides that, so tourLogRemote wins when both are present.
				relid = bundle.getLong("relid");
				if (microTour != null) {
					relid = microTour.getId();
				}
				if (tourLogRemote != null) {
					relid = tourLogRemote.getId();
				}
			} catch (final Exception e) {
				e.printStackTrace();

			}

		}
		setContentView(R.layout.comment_write);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title_2);

		
		
		initQiandao();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			dialog = builder1.create();
			dialog.show();
			break;
		case CHECKIN_PROGRESSDIALOG:
			regPdialog = new ProgressDialog(this);
			regPdialog.setMessage(getString(R.string.process_msg));
			regPdialog.setIndeterminate(true);
			regPdialog.setCancelable(false);
			regPdialog.show();
			dialog = regPdialog;
			break;
		}
		return dialog;
	}

	@Override
	public void updateWithNewLocation(Location location) {

	}

	/**
	 * Always returns true; no check is made.
	 */
	public boolean preCheckIn(double reglatitude_p, double reglongitude_p) {

		return true;
	}

	/** 初始化签到区域 */
	private void initQiandao() {
		qiandao_edit = (EditText) findViewById(R.id.qiandao_content);

		submitCommImageView = (ImageView) findViewById(R.id.submitCommImageView);
		qiandao_char_num = (TextView) findViewById(R.id.qiandao_char_num);

		submitCommImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = path;
				// Blocks the submit only when both the text and the picture name are empty.
				if (TextUtils.isEmpty(qiandao_edit.getText().toString())
						&& TextUtils.isEmpty(fileName)) {
					Toast.makeText(getApplicationContext(),
							R.string.alert_checkin_emp, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// When this reports no network, the click does nothing more here.
				boolean isNetOk = DataPreload
						.NetWorkStatus(EditActivity_Comment.this);
				if (isNetOk) {
					SaveCheckInPageTask checkInTask = new SaveCheckInPageTask(
							EditActivity_Comment.this);
					// Coordinates are joined with "#" and split back in doInBackground; with both
					// still at their default 0.0, the string is "0.0#0.0" and parses back to 0.0
					// and 0.0.
					checkInTask.execute(reglatitude + "#" + reglongitude,
							fileName);
				}

			}
		});

		qiandao_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				} else {
					qiandao_char_num.setText(140 - s.length() + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 140) {
					qiandao_char_num.setText("0");
				}
			}
		});

	}

	class SaveCheckInPageTask extends AsyncTask<String, Integer, String> {

		public SaveCheckInPageTask(Context context) {
			super();

		}

		@Override
		protected String doInBackground(String... params) {
			String msgAll = null;
			String msgText = null;
			String checkinPicName;
			String codeT;
			String[] locate = params[0].split("#");
			reglatitude = Double.parseDouble(locate[0]);
			reglongitude = Double.parseDouble(locate[1]);
			checkinPicName = params[1];
			// A null picture name becomes "", so the test below picks the branch without a
			// picture.
			if (checkinPicName == null) {
				checkinPicName = "";
			}
			// Both branches submit through saveCheckIn in the same way; the picture branch also
			// deletes a fixed file on the card afterwards, and any error from that is only
			// printed.
			if (checkinPicName != null && !checkinPicName.equals("")) {

				BaseR resultChecKin = saveCheckIn();
				if (resultChecKin != null) {
					msgText = resultChecKin.getCode();
					// A code "0" with codeT "-4" swaps the result for the server's message text,
					// which onPostExecute later shows as a toast. With code "0" and any other
					// codeT, the string "0" itself is returned and shown.
					if (!TextUtils.isEmpty(msgText) && msgText.equals("0")) {
						codeT = resultChecKin.getCodeT();
						if (!TextUtils.isEmpty(codeT) && codeT.equals("-4")) {
							msgText = resultChecKin.getCodeMsg();
						}
					}
				}
				// Stays null when saveCheckIn returned null, which leads to the generic failure
				// toast.
				msgAll = msgText;
				try {
					FileUtil.deleteFile("/sdcard/gongwan.png");
				} catch (final Exception e) {
					e.printStackTrace();
				}

			} else {

				BaseR baseR = saveCheckIn();
				if (baseR != null) {
					msgText = baseR.getCode();
					if (!TextUtils.isEmpty(msgText) && msgText.equals("0")) {
						codeT = baseR.getCodeT();
						if (!TextUtils.isEmpty(codeT) && codeT.equals("-4")) {
							msgText = baseR.getCodeMsg();
						}
					}
				}
				msgAll = msgText;
			}

			return msgAll;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Also removes the queued timeout so it cannot act on a later dialog; when the timeout
			// has already hidden the dialog, there is no message left to remove.
			if (regPdialog != null && regPdialog.isShowing()) {
				regPdialog.cancel();
				mHandler.removeMessages(CANCLE_CHECKIN_PROGRESSDIALOG_IN_NO_RESPONSE);
			}
			String msg = result;
			if (msg == null) {
				Toast.makeText(getApplicationContext(),
						R.string.alert_comment_submit_no, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// Without network, a non-null result is dropped with no message to the user.
			if (DataPreload
					.NetWorkStatusSimple(EditActivity_Comment.this)) {

				boolean isServerProblem = true;

				// Only this exact string is treated as a server problem, and it shows the
				// maintenance alert instead of a toast.
				if (msg.equals("网络异常！")) {
					isServerProblem = false;
				}

				if (msg.equals("网络异常！")) {
					isServerProblem = false;
				}

				// 远程数据是否正常
				if (!isServerProblem) {

					showDialog(SERVER_NO_STARTED);

				} else {

					// "1" is the only success code; any other non-empty text is shown to the user
					// as it is.
					if (msg != null && msg.equals("1")) {
						isSubmitSuccess = true;
						Toast.makeText(getApplicationContext(), "提交成功！",
								Toast.LENGTH_LONG).show();
						// Finishing is done through the handler, which runs handleMessage on the
						// main thread.
						mHandler.sendEmptyMessage(SAVE_CHECKIN_FINISH);
					} else {
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.alert_comment_submit_no,
									Toast.LENGTH_LONG).show();
						}
					}
				}

			}

		}

		@Override
		protected void onPreExecute() {
			// The timeout is queued at the same moment the dialog appears, so the dialog lasts at
			// most NO_RESPONSE_TIME even if the task never returns.
			showDialog(CHECKIN_PROGRESSDIALOG);
			mHandler.sendEmptyMessageDelayed(
					CANCLE_CHECKIN_PROGRESSDIALOG_IN_NO_RESPONSE,
					NO_RESPONSE_TIME);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	/** 提交登记信息 */
	private BaseR saveCheckIn() {
		// Stays null when the map is null or there is no network.
		BaseR baseR = null;
		Map<String, Object> map = getMapAddMicrotour();
		if (map != null) {
			boolean isNetOk = DataPreload
					.NetWorkStatusSimple(EditActivity_Comment.this);
			if (isNetOk) {
				baseR = DataPreload.getSimpleMsg(
						"JHKIHJKN",
						"MSCCommentAdd", map);
			}
		}
		return baseR;
	}

	/** 得到封装的Map参数 */
	private Map<String, Object> getMapAddMicrotour() {
		String regreviews = "";
		if (qiandao_edit != null) {
			regreviews = qiandao_edit.getText().toString();
		}
		Tourist curTourist = null;
		Map<String, Object> map = new HashMap<String, Object>();
		// Empty text gives a toast and a null map, so a submit with only a picture ends here with
		// a null result and a failure message.
		if (TextUtils.isEmpty(regreviews)) {
			Toast.makeText(getApplicationContext(),
					R.string.alert_comment_empty, Toast.LENGTH_SHORT).show();
			map = null;
		} else {

			// Any exception, such as a null tourist making getId throw, is caught, and the partly
			// filled map is still returned.
			try {
				curTourist = MyApp.getTourist();
				Long uid = curTourist.getId();
				map.put("uid", uid);

				// The caller tag picks the type and the id: the attraction screen's class name
				// gives type 3 with attractionID, check-in detail gives 2,
				// "FacilitiescommentActivity" gives 4, the tour-log tag gives 1, and "SceIndex"
				// gives 5. For every id, a negative value is sent as 0. An unmatched tag sends
				// neither relid nor type.
				if (!TextUtils.isEmpty(temp)
						&& temp.equals(AttractionCommentActivity.class
								.getSimpleName())) {
					if (attractionID >= 0) {
						map.put("relid", attractionID);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 3);
				} else if (!TextUtils.isEmpty(temp)
						&& temp.equals(CheckInDetailActivity.TAG)) {
					if (relid >= 0) {
						map.put("relid", relid);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 2);
				} else if (!TextUtils.isEmpty(temp)
						&& temp.equals("FacilitiescommentActivity")) {
					if (relid >= 0) {
						map.put("relid", relid);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 4);
				} else if (!TextUtils.isEmpty(temp)
						&& temp.equals("AttractionCommentActivity")) {
					if (attractionID >= 0) {
						map.put("relid", attractionID);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 4);
				}

				else if (!TextUtils.isEmpty(temp)
						&& temp.equals(TourLogInformationActivity.TAG)) {
					if (relid >= 0) {
						map.put("relid", relid);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 1);
				} else if (!TextUtils.isEmpty(temp) && temp.equals("SceIndex")) {
					if (relid >= 0) {
						map.put("relid", relid);
					} else {
						map.put("relid", 0);
					}
					map.put("type", 5);
				}

				// Content is added whenever the text is non-empty, even if no tag matched.
				map.put("content", regreviews);

			} catch (final Exception e) {
				e.printStackTrace();

			}

		}
		return map;
	}

	/**
	 * Created during construction on the main thread, so messages sent from the task callbacks are
	 * handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SAVE_CHECKIN_FINISH: {
				Intent intent = EditActivity_Comment.this.getIntent();
				final Bundle b = new Bundle();
				// The caller gets result code 5 and the isSubmitSuccess extra in the same intent
				// that started this screen.
				b.putBoolean("isSubmitSuccess", isSubmitSuccess);
				intent.putExtras(b);
				setResult(SAVE_CHECKIN_FINISH, intent);
				EditActivity_Comment.this.finish();

				if (isSubmitSuccess) {
					Intent intent_checkin = new Intent();
					final Bundle mbundle = new Bundle();
					// 这些来源提交后不再跳转到其他页面
					if (!TextUtils.isEmpty(temp)
							&& temp.equals(AttractionCommentActivity.class
									.getSimpleName())
							|| !TextUtils.isEmpty(temp)
							&& temp.equals(CheckInDetailActivity.TAG)
							|| !TextUtils.isEmpty(temp)
							&& temp.equals("FacilitiescommentActivity")
							|| !TextUtils.isEmpty(temp)
							&& temp.equals("AttractionCommentActivity")) {
						break;
					} else if (!TextUtils.isEmpty(temp)
							&& temp.equals(TourLogInformationActivity.TAG)) {
						// From the tour-log screen, a successful submit opens the comment list and
						// passes it the tourLogRemote.
						if (tourLogRemote != null) {
							try {
								intent_checkin = new Intent(EditActivity_Comment.this,
										TourLogCommentListActivity.class);
								mbundle.putSerializable("tourLogRemote",
										tourLogRemote);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The intent is tagged with this class's simple name; any exception from
					// startActivity is caught and printed.
					try {
						mbundle.putString("TAG", EditActivity_Comment.class.getSimpleName());
						
						intent_checkin.putExtras(mbundle);
						startActivity(intent_checkin);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (final Exception e) {
						e.printStackTrace();
					}

				}
			}
				break;
			case CANCLE_CHECKIN_PROGRESSDIALOG_IN_NO_RESPONSE: {
				// Only hides the dialog; the task keeps running, and its onPostExecute still
				// handles the result when it arrives.
				if (regPdialog != null && regPdialog.isShowing()) {
					regPdialog.cancel();
				}
			}
				break;
			

			}
		}
	};

	@Override
	protected void onDestroy() {

		// References are cleared when the screen is destroyed.
		path = null;
		regPdialog = null;
		qiandao_edit = null;
		submitCommImageView = null;
		qiandao_char_num = null;
		temp = null;
		microTour = null;
		tourLogRemote = null;
		super.onDestroy();
	}

	/**
	 * Empty; the submit button uses its own anonymous listener set in initQiandao.
	 */
	@Override
	public void onClick(View v) {

	}
}
