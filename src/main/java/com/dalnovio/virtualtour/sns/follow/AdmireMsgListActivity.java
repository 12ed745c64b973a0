/*
 * Shows a member's microtour messages as a paged list whose rows open a detail screen or the
 * poster's profile. On create, QueryAdmireMsgPageTask fills mData through getAdmireMsgList and
 * then posts "5" to MyHandler, which installs the adapter, the more button and the item click. The
 * more button and refresh run MyThread, which posts "1" to show the loading row, fetches the page
 * after lastIndex into mtList, and posts "2" so MyHandler appends it. A row click runs
 * QueryCheckinOneMsgPageTask to fetch the full microtour by id. Missing avatars are fetched by one
 * downloadTask at a time, gated by candownload, and mHandler redraws the list when it ends.
 */
package com.dalnovio.virtualtour.sns.follow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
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
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MicroTourR;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赞美动态列表
 */
public class AdmireMsgListActivity extends ListActivity {

	/**
	 * Taken from MyApp in onCreate; when it is null no query task runs, so no adapter or button
	 * listener is ever installed.
	 */
	private Tourist curRegisterTourist;// 用户登录信息

	/**
	 * Stays null until MyHandler handles "5"; the "2" branch and mHandler both call
	 * notifyDataSetChanged on it.
	 */
	public MyAdapter adapter;
	public Button button;
	public LinearLayout layloading;
	private ListView listView;
	/**
	 * Row store read by MyAdapter by position; each map holds keys such as memName, info, img, id
	 * and memId. getAdmireMsgList and MyHandler "2" append to it, and refresh clears it.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Read from the "memid" extra; getAdmireMsgList queries only when it is zero or more.
	 */
	private Long memid;// 用户id
	public MyHandler myHandler;
	/**
	 * Dialog ids for showDialog and removeDialog; onCreateDialog builds the dialog for each one.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int SERVER_NO_STARTED = 1;
	/**
	 * Scratch value reused by every page-building loop, and the carrier of the detail result from
	 * doInBackground to onPostExecute.
	 */
	private MicroTour curMicroTour;
	/**
	 * Most recently fetched page, replaced by getAdmireMsgList and by MyThread.
	 */
	private List<MicroTour> mtList;// 微游
	private MicroTourR microTourR;// 微游返回
	/**
	 * Id of the last item of the newest page, sent with the next page request as its position;
	 * refresh puts it back to 0.
	 */
	private Long lastIndex = (long) 0;
	/**
	 * Size of the first page; a value of 20 makes the more button visible.
	 */
	private int firstpagenumber = 0;// 第一次加载时的返回的微游数量
	/**
	 * Last decoded avatar, overwritten on every getView call.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 接收从“我的”界面过来的用户id
		try {
			Bundle bundle = new Bundle();
			// When the intent has no extras, the exception is caught here and memid stays unset.
			memid = getIntent().getExtras().getLong("memid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// requestFeature has to run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admire_msg_list);
        // Lets the first row that lacks a cached avatar start a download.
        candownload = true;
        myHandler = new MyHandler();
        // 初始化用户登录信息
     		curRegisterTourist = MyApp.getTourist();
     		// Runs before the task starts, because getAdmireMsgList and MyHandler use button and
     		// layloading.
     		initUI();
     		// 获取赞美动态内容
     		if (curRegisterTourist != null) {
     			// Its constructor shows DIALOG_PROCESS_CHECKINQUERY, which MyHandler removes on
     			// "5".
     			QueryAdmireMsgPageTask task = new QueryAdmireMsgPageTask(this);// 自己微游
     			task.execute("");
     		}

	}

	/**
	 * The footer holds the more button and the loading row, so it takes the position after the
	 * last mData row.
	 */
	private void initUI() {
		//获取并初始化ListView
		listView = getListView();
		// 添加列表底部按钮
		LinearLayout listFooter = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.main_foot, null);
		// The footer is added before setListAdapter is called, the order that older Android
		// versions require.
		listView.addFooterView(listFooter);
		// Found through the activity because the footer belongs to the list inside the content
		// view.
		button = (Button) findViewById(R.id.more);
		layloading = (LinearLayout) findViewById(R.id.loading);

	}

	/**
	 * 生成进度条对话框
	 */
	private ProgressDialog pdialog;
	private ProgressDialog pdialog_init;
	private static final int DIALOG_PROCESS_CHECKINQUERY = 2;

	/**
	 * showDialog calls this once per id and then reuses the result; removeDialog discards it, so
	 * the next showDialog builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		AlertDialog alert = null;

		switch (id) {
		case DIALOG_PROCESS:
			// The cancel button closes this local instance, while the field of the same name is
			// not assigned here.
			final ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");

			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			pdialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							pdialog.cancel();
						}
					});

			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

			// This case and SERVER_NO_STARTED call show themselves, as well as returning the
			// dialog.
			pdialog.show();
			dialog = pdialog;
			break;
		case SERVER_NO_STARTED:
			builder = new AlertDialog.Builder(this)
					.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
								}
							});
			alert = builder.create();
			dialog = alert;
			alert.show();
			break;
		case DIALOG_PROCESS_CHECKINQUERY:
			pdialog_init = new ProgressDialog(this);
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");

			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The click handler is empty, but AlertDialog buttons dismiss the dialog on click
			// anyway.
			pdialog_init.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					});
			dialog = pdialog_init;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 检测网络状态
	 * 
	 * @return T=网络打开，F=网络未打开
	 */
	private boolean NetWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) AdmireMsgListActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		if (!netStatus) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AdmireMsgListActivity.this)
					.setTitle(R.string.dialogtitle_netservice_no)
					.setMessage(R.string.search_netservice_no);
			builder.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent mIntent = NetworkUtil
									.getWirelessSettingsIntent();
							// Comes back through onActivityResult with request code 0, and that
							// method acts only on result code 5.
							startActivityForResult(mIntent, 0);
						}
					})
					.setNeutralButton(R.string.str_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}
		return netStatus;
	}

	/**
	 * 覆盖此方法可获得 startActivityForResult 返回的Bundle值
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case 5:// 在活动大厅刷新数据
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isSubmitSuccess = (Boolean) bundle
						.getBoolean("isSubmitSuccess");
				if (isSubmitSuccess) {
					refresh();
				}
			}
			break;
		}
	}

	/**
	 * 微游详细信息
	 * 
	 * @param position
	 */
	private void taskExecute(int position) {
		// Negative positions and the footer's (loading row) are ignored. The position travels to
		// the task as a string and is parsed back there.
		if (position >= 0 && position < mData.size()) {
			// With 20 rows loaded, positions 0 to 19 run the task and the footer at 20 does
			// nothing.
			QueryCheckinOneMsgPageTask task = new QueryCheckinOneMsgPageTask(
					this);
			task.execute(position + "");
		}
	}

	/**
	 * 自定义Adapter
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles rows through the ViewHolder kept in the view tag, so each field set here must
		 * be set on every call to overwrite the old row.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_admire_msg, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.memName = (TextView) convertView
						.findViewById(R.id.artistTextNormal);
				holder.info = (TextView) convertView
						.findViewById(R.id.durationTextNormal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The value is concatenated, so a missing name shows as "null:".
			holder.memName.setText(mData.get(position).get("memName") + ":");
			holder.info.setText((String) mData.get(position).get("info"));

			// Maps the remote avatar URL to a file under the headpic folder, where downloadTask
			// saves it too.
			String sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",(String)mData.get(position).get("img"), 1);
			
			// Decodes the cached file scaled to at most 175 by 175, or gives null when there is
			// nothing to decode.
			bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175, 175, true);
			if (bitmap != null) {
				holder.img.setImageBitmap(bitmap);
			} else if (!TextUtils.isEmpty((String) mData.get(position).get("img"))) {
				holder.img
						.setImageResource(R.drawable.attrcomment_girl);
				// Keeps everything up to the last slash, so
				// "/sdcard/gongwan/picture/headpic/x.jpg" gives
				// "/sdcard/gongwan/picture/headpic/".
				String filepath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
				File file = new File(filepath);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				String attPic = (String)mData.get(position).get("img");					
				// Only one download runs at a time. Rows that miss out retry on the redraw that
				// mHandler triggers when the current one ends.
				if (candownload) {
					new downloadTask(attPic, 5, sdPath).start();
					candownload = false;
				}
			} else {
				// Clears the image left by a recycled row when this row has no avatar URL.
				holder.img.setImageDrawable(null);
			}
			// Set again on each bind so the listener captures this row's position and opens the
			// profile of its memId.
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					DataPreload.toMemberDetailInformation((Long) mData
							.get(position).get("memId"), AdmireMsgListActivity.this);
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView memName;
		public TextView info;
	}

	/**
	 * Task - 根据ID查询微游详细信息
	 */
	public class QueryCheckinOneMsgPageTask extends
			AsyncTask<String, Integer, String> {
		public QueryCheckinOneMsgPageTask(Context context) {

			// Runs on the UI thread when taskExecute creates the task; onPostExecute removes the
			// dialog.
			AdmireMsgListActivity.this.showDialog(DIALOG_PROCESS);
		}

		@Override
		protected String doInBackground(String... param) {
			String msg = "";
			int position = -1;
			String positions = param[0];
			if (positions != null) {
				try {
					// A string that does not parse leaves position at -1, so the task returns ""
					// and the "no data" toast appears.
					position = Integer.parseInt(positions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (position >= 0) {
				// No page has been fetched yet, so no lookup is made.
				if (mtList == null) {
					return "";
				}
				if (mData.get(position) != null) {
					Long id = (Long) mData.get(position).get("id");
					if (id >= 0) {
						// Cleared so that a result from an earlier click cannot be opened for this
						// one.
						curMicroTour = null;
						microTourR = null;
						// 查询网络-取网络数据
						boolean isNetOk = DataPreload
								.NetWorkStatusSimple(AdmireMsgListActivity.this);
						if (isNetOk) {
							microTourR = DataPreload
									.getMicroTourById(id);

							if (microTourR != null) {
								curMicroTour = microTourR.getMicroTour();
							}
						}

						// Set even when offline or when the server gave nothing back;
						// onPostExecute tells these apart by curMicroTour and microTourR.
						msg = "1";
					}

				}

			}

			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			AdmireMsgListActivity.this.removeDialog(DIALOG_PROCESS);
			// 成功，跳转详细页面 SHOW
			if (!TextUtils.isEmpty(result) && result.equals("1")) {
				if (curMicroTour != null) {
					try {
						Intent intent = new Intent(AdmireMsgListActivity.this,
								CheckInDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle
								.putSerializable("microTour", curMicroTour);
						intent.putExtras(bundle);
						AdmireMsgListActivity.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (microTourR != null) {

					String codeT = microTourR.getCodeT();
					if (!TextUtils.isEmpty(codeT) && codeT.equals("-2")) {
						// 显示数据已删除
						Toast.makeText(getApplicationContext(),
								R.string.microtour_delete, Toast.LENGTH_SHORT)
								.show();
					} else {
						// 显示没查到数据
						Toast.makeText(getApplicationContext(),
								R.string.str_query_no, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					// 显示没查到数据
					Toast.makeText(getApplicationContext(),
							R.string.str_query_no, Toast.LENGTH_SHORT).show();
				}

			} else {
				// 显示没查到数据
				Toast.makeText(getApplicationContext(), R.string.str_query_no,
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}
	}

	/**
	 * Task - 查询爱慕我的微游信息
	 */
	class QueryAdmireMsgPageTask extends AsyncTask<String, Integer, String> {
		public QueryAdmireMsgPageTask(Context context) {

			AdmireMsgListActivity.this.showDialog(DIALOG_PROCESS_CHECKINQUERY);

		}

		@Override
		protected String doInBackground(String... params) {
			
			String str = getAdmireMsgList();
			return str;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// 失败 
			String msg = result;
			if (TextUtils.isEmpty(msg) || !result.equals("1")) {
				if (TextUtils.isEmpty(msg)) {
					// 显示没查到数据
					Toast.makeText(AdmireMsgListActivity.this,
							getText(R.string.str_query_no), Toast.LENGTH_LONG)
							.show();
				} else {
					if (NetWorkStatus()) {
						boolean isServerProblem = true;
						if (!msg.equals("网络异常！")) {
							isServerProblem = true;
						} else {
							isServerProblem = false;
						}
						if (!isServerProblem) {
							AdmireMsgListActivity.this.showDialog(SERVER_NO_STARTED);
						}
					}
				}
			}
			//启动handler加载更多;
			Message msg5 = new Message();
			Bundle bundle5 = new Bundle();
			bundle5.putString("rmsg", "5");
			msg5.setData(bundle5);
			myHandler.sendMessage(msg5);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog_init.setProgress(values[0]);
		}
	}
	/**
	 * Download gate; it is read and written in getView, in mHandler and in the runnable posted on
	 * failure, all on the main thread.
	 */
	private boolean candownload;
	/**
	 * Splits one file into byte ranges, starts a FileDownloadThread for each range writing to the
	 * same file, polls until all report finished, then sends what 0 to mHandler.
	 */
	public class downloadTask extends Thread {
		String urlStr;
		private int threadNum = 5;
		private int blockSize; 
		private int downloadSizeMore;
		String fileName;
		String threadNo;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;		
			this.fileName = fileName;
		}

		public void run() { 
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(this.urlStr);
				URLConnection conn = url.openConnection();			
				// Only the length is needed here, so the connection is dropped straight after;
				// each range thread opens its own.
				int fileSize = conn.getContentLength();
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
				// For 1003 bytes and 5 threads, blockSize is 200 and downloadSizeMore is 3;
				// threads 0 to 3 get 0-199, 200-399, 400-599 and 600-799, and the last gets 800 up
				// to 1000 + 3.
				blockSize=fileSize/threadNum;
				downloadSizeMore=(fileSize%threadNum);				
				File saveFile = new File(fileName);
				
				for (int i = 0; i < fds.length; i++) {
					FileDownloadThread fdt = null;	
					if(i<(threadNum-1)){
						fdt = new FileDownloadThread(url, saveFile, blockSize*i, ((i + 1) * blockSize)-1);
					}else{
						fdt= new FileDownloadThread(url, saveFile, blockSize*i, ((i + 1) * blockSize)+ downloadSizeMore);
					}
					fdt.setName("Thread" + i);		
					fdt.start(); 
					fds[i] = fdt;
				}
				boolean finished = false;
				// Loops until one pass finds every thread finished, sleeping 10 ms between passes.
				while (!finished) {
					finished = true;					
					for (int i = 0; i < fds.length; i++) {
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}						
					sleep(10);
				}
				Message msg = new Message();
				msg.what = 0;					
				// mHandler was created with the activity, so handleMessage runs on the main
				// thread, where the adapter may be touched. If anything above throws, the catch
				// below reopens candownload instead.
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					public void run() {
						candownload = true;
					}
				});
			}
		}
	}
	/**
	 * Created with the activity, so handleMessage runs on the main thread. What 0 reopens the
	 * download gate and redraws the rows so that getView picks up the new file.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 0:
				candownload = true;
				adapter.notifyDataSetChanged();//通知图标已下载
				break;
			}
		}
	};
	/**
	 * Reads the "rmsg" string from the message data: "1" swaps the more button for the loading
	 * row, "2" appends mtList to mData, and "5" finishes setup after the first load.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");
			if ("1".equals(rmsg)) {
				button.setVisibility(Button.GONE);
				layloading.setVisibility(LinearLayout.VISIBLE);
			} else if ("2".equals(rmsg)) {
				try {
					// mtList is the page that MyThread has just fetched
					int count = mtList.size();
					// A page of exactly 20 counts as full and keeps the more button; 7 items are
					// appended with the button hidden; 0 items only hide the button and the
					// loading row.
					if (count == 20) {
						for (int i = 0; i < count; i++) {
							curMicroTour = mtList.get(i);
							String headUrl = curMicroTour.getMemFace();
							Map<String, Object> map = new HashMap<String, Object>();
							if (!TextUtils.isEmpty(headUrl)) {
								headUrl = DataPreload.initUri(headUrl, 64);
								if (!TextUtils.isEmpty(headUrl)) {
									map.put("img", headUrl);
								}
							}
							map.put("memName", curMicroTour.getMemName());
							map.put("info", curMicroTour.getMtContent());
							map.put("time", curMicroTour.getStrTime());
							map.put("mtType", curMicroTour.getMtType());// 微游类型：0-普通；1-签到微游；2-转发微游
							map.put("mtName", curMicroTour.getMtName());
							map.put("id", curMicroTour.getId());
							map.put("memId", curMicroTour.getMemId());
							map.put("sceId", curMicroTour.getSceId());
							map.put("longitude", curMicroTour.getLongitude());// Double
																				// 微游经度
							map.put("latitude", curMicroTour.getLatitude());// Double
																			// 微游纬度
							map.put("commentCount", curMicroTour
									.getCommentCount());// Long 微游评论数
							map.put("mtView", curMicroTour.getMtView());// String
																		// 查看权限（存储权限数值）
							String microTourPicUrl = curMicroTour.getMtLink();// String
																				// 图片URL（多个使用#号隔开）
							if (!TextUtils.isEmpty(microTourPicUrl)) {
								microTourPicUrl = DataPreload
										.initCheckInUri(
												microTourPicUrl, 128);
								if (!TextUtils.isEmpty(microTourPicUrl)) {
									map.put("mtLink", microTourPicUrl);
								}
							}
							mData.add(map);
						}
						// Moves the cursor to this page's last id, so the next MyThread asks for
						// the items after it.
						lastIndex = mtList.get(count - 1).getId();
						button.setVisibility(Button.VISIBLE);
						layloading.setVisibility(LinearLayout.GONE);
						adapter.notifyDataSetChanged();
					} else if (count > 0) {
						for (int i = 0; i < count; i++) {
							curMicroTour = mtList.get(i);
							String headUrl = curMicroTour.getMemFace();
							Map<String, Object> map = new HashMap<String, Object>();
							if (!TextUtils.isEmpty(headUrl)) {
								headUrl = DataPreload.initUri(headUrl, 64);
								if (!TextUtils.isEmpty(headUrl)) {
									map.put("img", headUrl);
								}
							}
							map.put("memName", curMicroTour.getMemName());
							map.put("info", curMicroTour.getMtContent());
							map.put("time", curMicroTour.getStrTime());
							map.put("mtType", curMicroTour.getMtType());// 微游类型：0-普通；1-签到微游；2-转发微游
							map.put("mtName", curMicroTour.getMtName());
							map.put("id", curMicroTour.getId());
							map.put("memId", curMicroTour.getMemId());
							map.put("sceId", curMicroTour.getSceId());
							map.put("longitude", curMicroTour.getLongitude());// Double
																				// 微游经度
							map.put("latitude", curMicroTour.getLatitude());// Double
																			// 微游纬度
							map.put("commentCount", curMicroTour
									.getCommentCount());// Long 微游评论数
							map.put("mtView", curMicroTour.getMtView());// String
																		// 查看权限（存储权限数值）
							String microTourPicUrl = curMicroTour.getMtLink();// String
																				// 图片URL（多个使用#号隔开）
							if (!TextUtils.isEmpty(microTourPicUrl)) {
								microTourPicUrl = DataPreload
										.initCheckInUri(
												microTourPicUrl, 128);
								if (!TextUtils.isEmpty(microTourPicUrl)) {
									map.put("mtLink", microTourPicUrl);
								}
							}
							mData.add(map);
						}
						lastIndex = mtList.get(count - 1).getId();
						button.setVisibility(Button.GONE);
						layloading.setVisibility(LinearLayout.GONE);
						adapter.notifyDataSetChanged();
					} else {
						button.setVisibility(Button.GONE);
						layloading.setVisibility(LinearLayout.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("5".equals(rmsg)) {
				removeDialog(DIALOG_PROCESS_CHECKINQUERY);

				// Created here, so rows that getAdmireMsgList put into mData appear only once "5"
				// is handled.
				adapter = new MyAdapter(AdmireMsgListActivity.this);
				if (adapter != null) {
					setListAdapter(adapter);
				}

				// Each click starts a new MyThread; the "1" message hides the button while that
				// page loads.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						MyThread m = new MyThread();
						new Thread(m).start();

					}
				});

				listView.setDivider(null);
				Drawable drawable = getResources().getDrawable(
						R.drawable.listview_itembg_selector);
				if (drawable != null) {
					listView.setSelector(drawable);
				}
				listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Row clicks go through taskExecute, which ignores the footer
								// position.
								taskExecute(position);

							}
						});
			}
		}
	}

	/**
	 * 刷新内容
	 */
	public void refresh() {
		mData.clear();
		button.setVisibility(View.GONE);
		lastIndex = (long) 0;
		MyThread m = new MyThread();
		new Thread(m).start();
	}

	/**
	 * Posts "1", fetches the page after lastIndex off the UI thread, stores it in mtList before
	 * posting "2", so the handler reads the new page.
	 */
	class MyThread implements Runnable {
		public void run() {
			// 接收消息并且去更新UI线程上的控件内容
			String msglist = "1";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", msglist);
			msg.setData(bundle);
			myHandler.sendMessage(msg);

			// The next page is fetched here, off the UI thread, before "2" shows it
			boolean isNetOk = DataPreload
					.NetWorkStatusSimple(AdmireMsgListActivity.this);
			// Asks for 20 after lastIndex; MyHandler treats a page of exactly 20 as a sign that
			// more may follow.
			List<MicroTour> page = isNetOk ? DataPreload.getMicroTourAL(3, 0L, 20, lastIndex) : null;
			if (page != null) {
				mtList = page;
			} else {
				// Nothing was fetched, so "2" would add the last page again, or fail on no page
				// and leave the loading row. The more button comes back instead, for another try.
				runOnUiThread(new Runnable() {
					public void run() {
						button.setVisibility(Button.VISIBLE);
						layloading.setVisibility(LinearLayout.GONE);
					}
				});
				return;
			}

			msglist = "2";
			Message msg2 = new Message();
			Bundle bundle2 = new Bundle();
			bundle2.putString("rmsg", msglist);
			msg2.setData(bundle2);
			myHandler.sendMessage(msg2);

		}
	}

	/**
	 * 获取赞美动态列表内容
	 */
	private String getAdmireMsgList() {
		String result = "";
		if (memid >= 0) {
			boolean isNetOk = DataPreload.NetWorkStatusSimple(AdmireMsgListActivity.this); // 先检测网络-决定控制
			if (isNetOk) {
				mtList = DataPreload.getMicroTourAL(memid,100);// 查询此用户的赞美我的的微游列表-分页
			}
			// mtList stays as it was when offline; if it is still null, firstpagenumber stays 0
			// and the result is "".
			if(mtList != null){
				firstpagenumber = mtList.size();
				if (firstpagenumber > 0) {
					for (int i = 0; i < firstpagenumber; i++) {
						curMicroTour = mtList.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
				
						map.put("memName", curMicroTour.getMemName());
						map.put("info", curMicroTour.getMtContent());
						map.put("time", curMicroTour.getStrTime());
						map.put("mtType", curMicroTour.getMtType());//微游类型：0-普通；1-签到微游；2-转发微游
						map.put("mtName", curMicroTour.getMtName());
						map.put("id", curMicroTour.getId());
						map.put("memId", curMicroTour.getMemId());
						map.put("sceId", curMicroTour.getSceId());
						map.put("longitude", curMicroTour.getLongitude());//Double 微游经度
						map.put("latitude", curMicroTour.getLatitude());//Double 微游纬度
						map.put("commentCount", curMicroTour.getCommentCount());//Long 微游评论数
						map.put("mtView", curMicroTour.getMtView());//String 查看权限（存储权限数值）
						String microTourPicUrl = curMicroTour.getMtLink();//String 图片URL（多个使用#号隔开）
						if (!TextUtils.isEmpty(microTourPicUrl)) {
							microTourPicUrl = DataPreload.initCheckInUri(microTourPicUrl, 128);
							if (!TextUtils.isEmpty(microTourPicUrl)) {
								map.put("mtLink", microTourPicUrl);
							}
						}
						String headUrl = curMicroTour.getMemFace();
						if (!TextUtils.isEmpty(headUrl)) {
							headUrl = DataPreload.initUri(headUrl, 64);
							if (!TextUtils.isEmpty(headUrl)) {
								map.put("img", headUrl);
							}
						}
						mData.add(map);
					}
					// Example: for a first page of 20 items, lastIndex becomes the id of the
					// twentieth.
					lastIndex = mtList.get(firstpagenumber - 1).getId();
					result = "1";
				}
			}
			
		}
		
		// For example, 20 rows show the more button, while 0 or 35 rows hide it.
		if(firstpagenumber == 20){
			button.setVisibility(View.VISIBLE);
			
		}else{
			button.setVisibility(View.GONE);
		}
		
		layloading.setVisibility(View.GONE);
		return result;
	}
	
	/**
	 * Only passes through to the superclass; no list state is saved or reloaded here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
