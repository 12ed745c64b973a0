/*
 * Runs a member search by nickname, shows the hits as list rows and as autocomplete suggestions,
 * and fills each row's avatar from a local file or by downloading it first. A search button click,
 * or Enter on the search box, starts QueryMemberPageTask. The task shows a progress dialog, fills
 * fresh list and mData collections off the UI thread through getAdmireMsgList, and then calls
 * doNext, which removes the dialog and binds new adapters. The candownload flag is shared between
 * getView and downloadTask so that a new picture download is not started while the flag is
 * cleared. mHandler receives message 0 when a download ends, and message 1 carries a member id.
 */
package com.dalnovio.virtualtour.sns.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.AdmireRemote;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.Viewopt;
import com.dalnovio.virtualtour.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberListActivity extends Activity {

	private ProgressDialog pdialogAdmireQuery;
	private ProgressDialog pdialog_tourist_search;
	private static final int DIALOG_PROCESS_ADMIREQUERY = 2;
	private static final int DIALOG_PROCESS_TOURIST_SEARCH = 3;
	private AutoCompleteTextView search_edittext;
	private Button search_go;
	/**
	 * Holds the number of records returned by the last successful query; it is written by
	 * getAdmireMsgList and used as its loop bound.
	 */
	private int firstpagenumber = 0;

	private ListView mListView;
	/**
	 * Holds the nicknames in the same order as mData; it backs the autocomplete suggestions bound
	 * in doNext.
	 */
	private List<String> list;
	/**
	 * Each row map may hold the keys tlTitle, id, nickName, mtTitle and headUrl. headUrl is absent
	 * when the face URL or its converted form is empty.
	 */
	private List<Map<String, Object>> mData;
	public MyAdapter adapter;
	/** 定义静态常量对应服务器响应各种错误代码 */
	private static final int SERVER_NO_STARTED = 1;
	private Bitmap bitmap;
	/**
	 * getView clears this flag when it starts a download. mHandler sets it again when the download
	 * succeeds, and a posted runnable sets it again when the download fails.
	 */
	private boolean candownload ;//是否可以下载图片
	/**
	 * Runs on the main thread, so the flag change and the refresh both happen there even though
	 * downloadTask posts from its own thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clears the download block first. notifyDataSetChanged then reruns getView, which
				// can now read the saved file and may start the download for the next missing
				// picture.
				candownload = true;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1://查看个人信息
				// msg.obj is the row's "id" value, which is sent by the autocomplete click
				// listener.
				DataPreload.toMemberDetailInformation(
						(Long) msg.obj,
						MemberListActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.memberlist);
		// Every screen starts with downloads allowed and an empty data list, so getCount is 0
		// until the first search is bound.
		candownload = true;
		mData = new ArrayList<Map<String, Object>>();
		init();

	}

	@Override
	protected void onDestroy() {
		// The try block makes sure super.onDestroy still runs if unbinding the drawables throws.
		try {
			Viewopt.unbindDrawables(findViewById(R.id.rootlayout));
			mData = null;
			adapter = null;
			mListView = null;
			search_go = null;
			search_edittext = null;
			list = null;
			pdialogAdmireQuery = null;
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 创建Dialog，要是AlertDialog类型的
	@Override
	protected Dialog onCreateDialog(int id) {
		// The method returns null for ids it does not handle. The two progress cases return early
		// with their dialog.
		AlertDialog alertDialog = null;
		switch (id) {
		case SERVER_NO_STARTED:
			// 服务器未启动或未连接上
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// The positive button has an empty listener; a click on it only closes the dialog.
			builder.setMessage("远程服务器正在维护中，请稍后再试试！")
					.setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			alertDialog = builder.create();
			alertDialog.show();
			break;// 要是AlertDialog类型的
		// The dialog is kept in a field so that onProgressUpdate can reach it. doNext removes it,
		// so the next showDialog builds a new one here.
		case DIALOG_PROCESS_ADMIREQUERY://系统加载中
			pdialogAdmireQuery = new ProgressDialog(this);
			pdialogAdmireQuery.setMessage(getString(R.string.process_msg));
			pdialogAdmireQuery.setIndeterminate(true);
			pdialogAdmireQuery.setCancelable(false);
			pdialogAdmireQuery.show();
			return pdialogAdmireQuery;
		case DIALOG_PROCESS_TOURIST_SEARCH://系统加载中
			pdialog_tourist_search = new ProgressDialog(this);
			pdialog_tourist_search.setMessage(getString(R.string.process_msg));
			pdialog_tourist_search.setIndeterminate(true);
			pdialog_tourist_search.setCancelable(false);
			pdialog_tourist_search.show();
			return pdialog_tourist_search;
		default:
			break;
		}
		return alertDialog;
	}

	/**
	 * Hides the soft keyboard that is attached to the given field's window, if the input service
	 * is available.
	 */
	public void dismissKeyboard(EditText curET) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(curET.getWindowToken(), 0);
		}
	}

	/**
	 * 能查到返回"1"，否则返回空串
	 */
	private String getAdmireMsgList(String searchStr) {
		// Returns "1" only when the server returns a non-empty record list. An empty search
		// string, no network, a null list or an empty list all return "".
		String result = "";

		if (!TextUtils.isEmpty(searchStr)) {
			// New lists, so the adapters showing the last search keep theirs until doNext
			if (list != null)
				list = new ArrayList<String>();
			if (mData != null)
				mData = new ArrayList<Map<String, Object>>();
			boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
			if (isNetOk) {
				// Requests at most 200 records matching the nickname, starting from 0L. This call
				// runs on the AsyncTask's worker thread.
				List<AdmireRemote> amireRemoteAL = DataPreload.getAmireRemoteALByNickName(
						0L,
						searchStr,
						200, // 上限200条数据
						"MSFFriendUNA");

				if (amireRemoteAL != null) {
					// If every record in a non-empty result is null, the method still returns "1",
					// but mData and list stay empty.
					firstpagenumber = amireRemoteAL.size();
					if (firstpagenumber > 0) {
						for (int i = 0; i < firstpagenumber; i++) {
							Map<String, Object> map = null;
							AdmireRemote curAdmireRemote = amireRemoteAL.get(i);
							if (curAdmireRemote != null) {
								map = new HashMap<String, Object>();
								map.put("tlTitle", curAdmireRemote.getTlTitle());
								map.put("id", curAdmireRemote.getId());
								map.put("nickName", curAdmireRemote.getNickName());
								map.put("mtTitle", curAdmireRemote.getMtTitle());
								String headUrl_tmp = curAdmireRemote.getFace();
								// Asks initUri for a 144 by 144 version of the face URL with the
								// value 70. The result is stored only if it is not empty.
								if(!TextUtils.isEmpty(headUrl_tmp)){
									headUrl_tmp = DataPreload.initUri(headUrl_tmp,
											144, 144, 70);
									if(!TextUtils.isEmpty(headUrl_tmp))
										map.put("headUrl", headUrl_tmp);
								}

								if (mData != null && map != null)
									mData.add(map);
								if (list != null) {
									list.add(curAdmireRemote.getNickName());
								}
							}
						}
						// The early return leaves result unused on the success path.
						return "1";
					}
				}

			}
		}
		return result;
	}

	private void getMylistTwoFromUsername(String username) {

		if (!TextUtils.isEmpty(username)) {
			// When the network check fails, nothing happens: no dialog, no task and no message.
			boolean isNetOk = DataPreload.NetWorkStatus(this);
			if (isNetOk) {
				// The task's constructor shows the progress dialog right away on the UI thread,
				// before execute starts the background work.
				QueryMemberPageTask task = new QueryMemberPageTask(this);
				task.execute(username);
			}

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void init() {
		mListView = (ListView) findViewById(R.id.mListViewxml);
		search_go = (Button) findViewById(R.id.search_go);
		search_edittext = (AutoCompleteTextView) findViewById(R.id.search_edittext);
		list = new ArrayList<String>();

		search_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				search_edittext.setText(((TextView) view).getText());
				// Each entry whose nickname matches the chosen text sends its own message 1, so
				// duplicate nicknames open several ids.
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).get("nickName").equals(((TextView) view).getText().toString())) {
						mHandler.obtainMessage(1, mData.get(i).get("id"))
								.sendToTarget();
					}
				}
				dismissKeyboard(search_edittext);
			}
		});

		search_edittext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release triggers the search, so one press does not fire twice.
				// Returning false lets the field also handle the key as usual.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {// 如果输入法盘是打开的的话，先要关掉输入法盘
						dismissKeyboard(search_edittext);
						search_go.performClick();
					}
				}
				return false;
			}
		});

		search_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissKeyboard(search_edittext);
				String searchStr = search_edittext.getText().toString();
				// An empty search string shows a toast and starts no task.
				if (!TextUtils.isEmpty(searchStr)) {
					getMylistTwoFromUsername(searchStr);
				} else {
					Toast.makeText(MemberListActivity.this,
							getText(R.string.search_empty), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	class QueryMemberPageTask extends AsyncTask<String, Integer, String> {

		public QueryMemberPageTask(Context context) {

			showDialog(DIALOG_PROCESS_ADMIREQUERY);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values){
			System.out.println("" + values[0]);
			// This writes to the same progress dialog that the constructor showed through
			// showDialog.
			pdialogAdmireQuery.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(String... params) {
			String searchStr = params[0];
			// Returns "" or "1" from getAdmireMsgList. onPostExecute receives this value on the UI
			// thread.
			String result = getAdmireMsgList(searchStr);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = result;
			// A "1" result needs no message, because doNext binds the rows. An empty result shows
			// the no-results toast.
			if (!TextUtils.isEmpty(msg) && result.equals("1")) {
			} else {
				if (TextUtils.isEmpty(msg)) { // 无查询结果
					Toast.makeText(MemberListActivity.this,
							getText(R.string.str_query_no), Toast.LENGTH_SHORT)
							.show();
				} else {
					boolean isNetOk = DataPreload.NetWorkStatusSimple(MemberListActivity.this);
					if (isNetOk) {// wifi已经开启后未连接远程服务器
						boolean isServerProblem = true;
						if (msg.equals("网络异常！")) {
							isServerProblem = false;
						}
						if (!isServerProblem)
							showDialog(SERVER_NO_STARTED);// 服务器未开启或在维护中、端口未连接上
					}
				}
			}
			// Runs for every outcome, so the progress dialog is always removed and the adapters
			// are always rebound, even when the search found nothing.
			doNext();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

	}

	private void doNext() {
		try {
			// removeDialog discards the managed dialog rather than just hiding it, so the next
			// query builds a new one through onCreateDialog.
			removeDialog(DIALOG_PROCESS_ADMIREQUERY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mData != null) {
			// MyAdapter keeps the mData list itself rather than a copy; the next search fills new
			// lists, so this adapter shows these rows (none when nothing was found) until that
			// search binds its own.
			adapter = new MyAdapter(this, mData);
			mListView.setOnItemClickListener(adapter); // 设置监听器的类是adapter
			mListView.setAdapter(adapter);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.list_item_admirelist_search, list);
			// With a threshold of 1, suggestions appear after the first typed character.
			search_edittext.setThreshold(1);
			if (arrayAdapter != null) {
				try {
					search_edittext.setAdapter(arrayAdapter);
				} catch (OutOfMemoryError e) {
					Log.v("OOM",
							"AdmireListActivity holder.head.setImageResource oom");
					DataPreload.doOom();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 会员列表适配器
	 */
	public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mDatap;

		public MyAdapter(Context context, List<Map<String, Object>> mDatap) {
			this.mInflater = LayoutInflater.from(context);
			this.mDatap = mDatap;
		}

		@Override
		public int getCount() {
			// A null list is treated as zero rows.
			return (mDatap != null ? mDatap.size() : 0);// 设置绘制数目
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * 实现绘图函数
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判优化逻辑
			ViewHolder holder;
			// Rows are inflated once and then recycled. The holder caches the four child views in
			// the row's tag.
			if (convertView == null) {
				// LayoutInflater用于从xml中实例化出View实例
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_icon_text_memberlist, null);

				holder.head = (ImageView) convertView.findViewById(R.id.icon);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.usernameText);
				holder.tlTitle = (TextView) convertView
						.findViewById(R.id.genderAgeText);
				holder.mtTitle = (TextView) convertView
						.findViewById(R.id.signatureText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int temp = position;
			int size = getCount();
			// A position past the end leaves a recycled row showing its old content.
			if (temp > size - 1) {
			} else {
				holder.nickName.setText((String) mDatap.get(temp)
						.get("nickName"));
				String tlTitle = (String) mDatap.get(temp).get("tlTitle");
				String mtTitle = (String) mDatap.get(temp).get("mtTitle");
				if(!TextUtils.isEmpty(tlTitle)){
					holder.tlTitle.setText(tlTitle);
					holder.tlTitle.setVisibility(View.VISIBLE);
				} else {
					holder.tlTitle.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(mtTitle)){
					holder.mtTitle.setText(mtTitle);
					holder.mtTitle.setVisibility(View.VISIBLE);
				} else {
					holder.mtTitle.setVisibility(View.GONE);
				}

		
				// 设置图片集
				try {
					// The shared bitmap field is reset for each row, so an earlier row's picture
					// is never reused here.
					bitmap = null;
					String attPic = (String) mDatap.get(temp).get("headUrl");
					// 根据头像url得到本地存放路径
					String sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", attPic, 1);
					// First tries the local copy, limited to 175 by 175. On a miss with a known
					// URL, it shows the placeholder, creates the target folder and may start a
					// download into sdPath. Without either, a recycled row's picture is cleared.
					bitmap = PhotoUtil
							.getBitMapFromSdcardHWLimit(sdPath, 175,
									175, true);
					if (bitmap != null) {
					holder.head.setImageBitmap(bitmap);
					} else if (!TextUtils.isEmpty(attPic)) {
						holder.head.setImageResource(R.drawable.attrcomment_girl);
						// Keeps everything up to and including the last slash; for example,
						// "a/b/c.jpg" gives the folder "a/b/".
						String filepath = sdPath.substring(0, sdPath
								.lastIndexOf("/") + 1);
						File file = new File(filepath);
						// 如果文件夹不存在，则创建新的文件夹
						if (!file.exists()) {
							// 创建文件夹
							file.mkdirs();
						}
						// Only one download starts while the flag is set. Other rows keep the
						// placeholder until message 0 refreshes the list.
						if (candownload) {
							downloadTask task = new downloadTask(attPic, 5, sdPath);
							task.start();
							candownload = false;
						}
					} else {
						// With no picture and no URL, a recycled row's old picture is cleared.
						holder.head.setImageDrawable(null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			try {
				// These guards return without action for a negative position or an empty list.
				// position is used directly as the index into mDatap.
				if (position < 0) {
					return;
				}
				if (mDatap == null) {
					return;
				}
				if (mDatap.size() <= 0) {
					return;
				}
				if (mDatap.size() < position) {
					return;
				}
				Map<String, Object> map = mDatap.get(position);
				try {
					Long id = (Long) map.get("id");
					// Clears the search box before handing the row's id to
					// DataPreload.toMemberDetailInformation.
					if(search_edittext != null)
						search_edittext.setText("");
					DataPreload.toMemberDetailInformation(
							id,
							MemberListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} catch (Exception e) {
				return;
			}

		}

	}

	public final class ViewHolder {
		public ImageView head;
		public TextView nickName;
		public TextView tlTitle;
		public TextView mtTitle;
	}

	/**
	 * 实现多线程并行下载
	 */
	public class downloadTask extends Thread {

		/**
		 * 每个线程下载的块大小
		 */
		private int blockSize;
		/**
		 * downloadSizeMore当前文件除去线程数剩下的大小
		 */
		private int downloadSizeMore;

		/**
		 * The constructor replaces this default; getView passes 5.
		 */
		private int threadNum = 5;

		String urlStr;
		String fileName;
		String threadNo;

		/**
		 * @param urlStr
		 *            文件链接
		 * @param threadNum
		 *            线程总个数
		 * @param fileName
		 *            本地保存路径
		 */
		public downloadTask(String urlStr, int threadNum,
				String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}


		public void run() {

			// Opens a connection only to read the content length, then closes it before the ranged
			// threads start.
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				int fileSize = conn.getContentLength();
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
				// For example, 1003 bytes split over 5 threads gives blockSize 200 and a remainder
				// of 3. Threads 0 to 3 get 0-199, 200-399, 400-599 and 600-799, and the last
				// thread gets 800 to 1003.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum);

				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = null;
					if (i < threadNum - 1) {
						 fdt = new FileDownloadThread(
								url, file, blockSize * i, (i + 1) * blockSize - 1);
					} else {
						// 合并最后一次end值，始末点设定
						 fdt = new FileDownloadThread(
								url, file, blockSize * i,
								(i + 1) * blockSize + downloadSizeMore );// 设置最后一个线程end数值时，补回那几个余留下的字节
					}
					// All parts receive the same URL and File, each with its own start and end
					// offsets.
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				// Polls every part until each one reports that it is finished, sleeping 10 ms
				// between passes.
				while (!finished) {// 未完成下载，或者未完成合并
					// 假定全部线程下载完成
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						if (!fds[i].isFinished()) {
							finished = false;// 发现有未完成下载任务线程
						}
					}
					sleep(10);// 避免CPU高速运转，这里休息10毫秒
				}
				//通知handler去更新视图组件
				Message msg = new Message();
				// Message 0 tells the handler to allow downloads again and refresh the rows, so
				// the new file is read from the card.
				msg.what = 0;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure, only the flag is reset, and that happens on the main thread. No
				// refresh follows, so the row keeps its placeholder until it is drawn again.
				mHandler.post(new Runnable() {
					public void run() {
						candownload = true;
					}
				});
			}
		}

	}
}
