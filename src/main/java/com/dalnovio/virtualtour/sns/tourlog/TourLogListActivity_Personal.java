/*
 * Shows the travel-log list of the member whose id arrives in the launch intent, with that
 * member's name, head picture and signature in a fixed header above the list. onCreate first
 * resolves the member profile, fills the header, then starts InitPageTask, which fetches the logs
 * off the UI thread into mtList and mData. When the task finishes it posts INIT_FINISHED to
 * mHandler, which builds the adapter and the click listener. A click starts
 * QueryCheckinOneMsgPageTask, which fetches the full log and opens TourLogInformationActivity with
 * it.
 */
package com.dalnovio.virtualtour.sns.tourlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.tourlog.TourlogPersonalDataLoader;
import com.dalnovio.util.tourlog.TourlogSongInfo;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.result.TourLogR;
import com.dalnovio.virtualtour.result.TouristR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLogListActivity_Personal extends ListActivity {

	public static final String TAG = TourLogListActivity_Personal.class
			.getSimpleName();
	/**
	 * Logs from the last list fetch; entry i is the source of row i in mData, so a clicked list
	 * position indexes this list directly.
	 */
	private List<TourLogRemote> mtList;
	/**
	 * Shared scratch value: initData leaves the last row's log here, and
	 * QueryCheckinOneMsgPageTask overwrites it with the fetched detail that onPostExecute then
	 * sends on.
	 */
	private TourLogRemote tourLogRemote;

	public LinearLayout layloading;
	public Button button;
	private ListView listView;
	private Activity mActivity;
	private Tourist curTourist = new Tourist();
	ArrayList<TourlogSongInfo> songList = new ArrayList<TourlogSongInfo>();
	private Tourist curRegisterTourist = new Tourist();
	/**
	 * Root folder on the sdcard where head pictures are looked up by the path derived from their
	 * remote URL.
	 */
	private static String mempicpath = "/sdcard/gongwan/picture/headpic/";

	/**
	 * Dialog ids for showDialog/onCreateDialog; INIT_FINISHED is instead a Message code for
	 * mHandler.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int SERVER_NO_STARTED = 1;
	private static final int DIALOG_PROCESS_CHECKINQUERY = 2;
	private static final int DIALOG_PROCESS_UPDATE = 3;
	private static final int INIT_FINISHED = 4;

	private TextView titleTV; // 标题
	private ImageView touristHeadPic; // 游客头像
	private TextView usernameTV; // 用户名
	private TextView signatureTV; // 签名
	private Long memid;

	TourlogPersonalDataLoader dataLoader;
	/**
	 * One map per log row, with truncated "tlTitle" and "tlContent" values; filled by initData on
	 * the background thread and only read by the adapter after INIT_FINISHED.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public MyAdapter adapter;
	public int a = 0;
	private ProgressDialog pdialog;
	private int firstpagenumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedInstanceState = new Bundle();
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is absent, so a missing id behaves as member 0.
		memid = extras.getLong("memid");

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initUI and initTop, because both look up their views with
		// findViewById.
		setContentView(R.layout.tourlog_list_personal);

		mActivity = this;

		curRegisterTourist = MyApp.getTourist(); // 当前登记用户

		// Runs before initTop, since it may replace curTourist with the fetched profile that the
		// header then shows.
		initUI();

		listView = getListView();

		if (curTourist != null) {
			initTop(); // 固定的头

			// 网络环境检测
			boolean isNetOk = DataPreload.NetWorkStatus(mActivity);
			// When the network check fails no task runs, so no adapter is set and the list stays
			// empty.
			if (isNetOk) {
				InitPageTask mInitPageTask = new InitPageTask(mActivity);
				mInitPageTask.execute("");
			}

		}
	}

	private void initUI() {
		titleTV = (TextView) findViewById(R.id.textView1);
		TouristR dbTourist = null;
		if (curRegisterTourist != null) {
			Long curRegisterTouristId = curRegisterTourist.getId();
			// Both ids must be present and non-negative; otherwise curTourist keeps its default
			// empty Tourist.
			if (curRegisterTouristId != null && memid != null
					&& curRegisterTouristId >= 0 && memid >= 0) {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					dbTourist = DataPreload.getTouristById(
							curRegisterTouristId, memid);
				}
				if (dbTourist != null) {
					curTourist = dbTourist.getTourist();
					// The nickname title is set only when viewing another member's logs; for one's
					// own logs the layout's title text stays.
					if (!curRegisterTouristId.equals(memid)) {
						String nickname = curTourist.getUsername();
						if (!TextUtils.isEmpty(nickname)) {
							titleTV.setText(nickname + "的游记");
						}
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert;
		switch (id) {
		// Shown while the list or a single log is loading; its cancel button also finishes the
		// activity, so leaving a load abandons the whole screen.
		case DIALOG_PROCESS: {
			ProgressDialog pdialog = new ProgressDialog(mActivity);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog.cancel();
							finish();
						}
					});
			pdialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog.show();
			return pdialog;

		}
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			alert = builder.create();
			alert.show();
			return alert;
		case DIALOG_PROCESS_CHECKINQUERY: {
			ProgressDialog pdialog_init = new ProgressDialog(mActivity);
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Unlike the other progress cases this dialog is returned without show(), leaving
			// display to the framework's showDialog handling.
			pdialog_init.setButton(this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			return pdialog_init;
		}
		case DIALOG_PROCESS_UPDATE: {
			ProgressDialog pdialog_update = new ProgressDialog(mActivity);
			pdialog_update.setMessage("更新中，请稍后..");
			pdialog_update.setTitle("更新");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_update.setButton(ProgressDialog.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog_update.cancel();
						}
					});
			pdialog_update
					.setOnCancelListener(new ProgressDialog.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
			pdialog_update.show();
			return pdialog_update;
		}
		default:
			break;
		}

		return null;
	}

	/**
	 * 初始化异步任务
	 * 
	 */
	class InitPageTask extends AsyncTask<String, Integer, String> {
		/**
		 * The constructor runs on the UI thread where the task is created, so the progress dialog
		 * appears before doInBackground starts.
		 */
		public InitPageTask(Context mContext) {
			showDialog(DIALOG_PROCESS);
		}

		@Override
		protected String doInBackground(String... s) {
			// 结果
			String result = "";
			// Fills mtList and mData; the returned result is always the empty string and is not
			// used by onPostExecute.
			initData();
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		// 当请求完毕调用该方法
		@Override
		protected void onPostExecute(String result) {
			try {
				// removeDialog discards the cached dialog instead of only hiding it, so the next
				// showDialog(DIALOG_PROCESS) builds a fresh one.
				removeDialog(DIALOG_PROCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = INIT_FINISHED;
			// Adapter creation is deferred to this message, so it happens only after mData is
			// complete.
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISHED: {
				adapter = new MyAdapter(mActivity);
				setListAdapter(adapter);

				// The click listener is attached only when at least one row was loaded.
				if (listView != null && mData != null && mData.size() > 0) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							taskExecute(position);
						}
					});
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void taskExecute(int index) {
		if (index >= 0) {
			QueryCheckinOneMsgPageTask mQueryCheckinOneMsgTask = new QueryCheckinOneMsgPageTask(
					mActivity);
			// The position goes as a string because the task takes String parameters;
			// doInBackground parses it back to an int.
			mQueryCheckinOneMsgTask.execute(index + "");
		}

	}

	private void initTop() {
		touristHeadPic = (MyImageViewTwo) findViewById(R.id.touristHeadPic);
		usernameTV = (TextView) findViewById(R.id.usernameTV);
		signatureTV = (TextView) findViewById(R.id.signatureTV);

		if (curTourist != null) {

			String curUsername = curTourist.getUsername();

			String curSignature = curTourist.getSignature();
			// The literal text "null" is treated like a missing value, as with the signature
			// below.
			if (curUsername == null || curUsername.equals("")
					|| curUsername.equalsIgnoreCase("null")) {
				usernameTV.setText("anonymous");
			} else {
				usernameTV.setText(curUsername);
			}
			/* 头像部分 */
			if (curTourist != null) {
				String curMem_Pic_url = DataPreload.getMem_Pic_url(curTourist,
						64);

				if (!TextUtils.isEmpty(curMem_Pic_url)) {
					// Only a local copy is read: the remote URL is mapped to a path under
					// mempicpath and decoded with a 175 by 175 limit; if the file is missing the
					// layout's default image stays.
					String sdPath = DataPreload.convertRemoteUrlToSdPath(
							mempicpath, curMem_Pic_url, 1);
					Bitmap head = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath,
							175, 175, true);
					if (head != null) {
						touristHeadPic.setImageBitmap(head);
					}
				}
			}
			/* 个人签名部分 */
			if (curSignature == null || curSignature.equals("")
					|| curSignature.equalsIgnoreCase("null")) {
				signatureTV.setText(getString(R.string.home_signature_null));
			} else {
				// Example: a 15-character signature keeps its first 10 characters plus "...",
				// showing 13 characters.
				if (curSignature.length() > 10) {
					curSignature = curSignature.substring(0, 10) + "...";
				}
				signatureTV.setText(curSignature);
			}
		}
	}

	private void initData() {
		if (curTourist != null) {
			// Uses the id of the resolved profile, which shadows the memid field read from the
			// intent.
			Long memid = curTourist.getId();
			if (memid != null && memid >= 0) {
				TourLogR tr = null;
				boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
				if (isNetOk) {
					int type = 2;
					int N = 100;
					int startindex = 0;
					// Passes type 2, N 100 and start index 0 on one call; a null result or list
					// leaves mData empty.
					tr = DataPreload.getTourLogAL(type, memid, N, startindex);
				}
				if (tr != null) {
					mtList = tr.getTourLogRemoteAL();
					if (mtList != null) {
						firstpagenumber = mtList.size();
						if (firstpagenumber > 0) {
							for (int i = 0; i < firstpagenumber; i++) {
								tourLogRemote = mtList.get(i);
								Map<String, Object> map = new HashMap<String, Object>();

								map.put("memId", tourLogRemote.getTlTitle());
								map.put("id", tourLogRemote.getId());
								map.put("memName", tourLogRemote.getMemName());
								map.put("memPic", tourLogRemote.getMemPic());
								String title = tourLogRemote.getTlTitle();
								// Example: a 25-character title becomes its first 10 characters
								// plus "..."; null or short titles are stored unchanged.
								if (!TextUtils.isEmpty(title) && title.length() > 10) {
									title = title.substring(0, 10) + "...";
								}
								String content = tourLogRemote.getTlContent();
								if (!TextUtils.isEmpty(content)
										&& content.length() > 10) {
									content = content.substring(0, 10) + "...";
								}
								map.put("tlTitle", title);
								map.put("tlContent", content);
								mData.add(map);
							}
						}
					}
				}
			}
		}

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * Rows are read straight from the activity's mData, so the adapter holds no copy of its
		 * own.
		 */
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view tag, avoiding repeated findViewById
			// calls; only the title is bound.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_template_1,
						null);
				holder.titleText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleText.setText((String) mData.get(position).get("tlTitle"));

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView titleText; //标题
		public TextView commentText; //内容
	}

	class QueryCheckinOneMsgPageTask extends AsyncTask<String, Integer, String> {
		public QueryCheckinOneMsgPageTask(Context mContext) {
			showDialog(DIALOG_PROCESS);
		}

		@Override
		protected String doInBackground(String... s) {
			// Stays -1 if the argument is null or not a number, which skips the fetch and leads to
			// the failure toast.
			int positon = -1;
			String checkids = s[0];
			if (checkids != null) {
				try {
					positon = Integer.parseInt(checkids);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String msg = "";

			tourLogRemote = null;
			if (positon >= 0) {
				// Safe to index because the click listener exists only when mData, built one row
				// per mtList entry, is non-empty.
				tourLogRemote = mtList.get(positon);
				if (tourLogRemote != null) {
					Long id = tourLogRemote.getId();
					TourLogR dbEntity = null;
					boolean isNetOk = DataPreload
							.NetWorkStatusSimple(mActivity);
					if (isNetOk) {
						dbEntity = DataPreload.getTourLogById(id);
					}

					if (dbEntity != null) {
						// The list entry is replaced by the freshly fetched log; "1" is returned
						// only when that fetch yields a log.
						tourLogRemote = dbEntity.getTourLogRemote();
						if (tourLogRemote != null) {
							msg = "1";
						}
					}
				}
			}
			return msg;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}

		// 当请求完毕调用该方法
		@Override
		protected void onPostExecute(String result) {
			removeDialog(DIALOG_PROCESS);
			// Any other outcome (no network, no entity, bad position) ends in the short failure
			// toast instead of navigation.
			if (!TextUtils.isEmpty(result) && result.equals("1")
					&& tourLogRemote != null) {
				Bundle mbundle = new Bundle();
				try {
					// The log travels to the detail screen as a Serializable extra under the key
					// "tourLogRemote".
					mbundle.putSerializable("tourLogRemote", tourLogRemote);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mActivity,
						TourLogInformationActivity.class);
				if (mbundle != null) {
					intent.putExtras(mbundle);
				}
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.str_query_no,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
