/*
 * Fetches broadcast titles and texts from a remote servlet and shows them as a list where tapping
 * a title shows or hides its text. onCreate starts QueryBroadRealtimePageTask, whose constructor
 * puts up the progress dialog. doInBackground runs queryBroadcastMsg off the UI thread, and
 * onPostExecute removes the dialog, checks the reply and connectivity, stores the reply in
 * queryResult and posts to mHandler. The handler splits queryResult into mTitles and mDialogue,
 * sets number and installs a new SpeechListAdapter, whose per-row expanded flags onListItemClick
 * flips. stringToSS is a separate static parser for a flat '#'-separated reply.
 */
package com.dalnovio.virtualtour.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.R;

public class BroadCactRealtime extends ListActivity {
	/**
	 * Filled only by mHandler from the two halves of the reply; both stay null until a reply is
	 * parsed, and row i pairs mTitles[i] with mDialogue[i].
	 */
	private String[] mTitles ;
	private String[] mDialogue ;

	private String broadcastTitle;
	private String broadcastText;

	private static final int DIALOG_PROCESS = 0;

	private static final int SERVER_NO_STARTED = 1;

	/**
	 * Set in onPostExecute: false exactly when the reply equals the fixed error text, which leads
	 * to the SERVER_NO_STARTED dialog instead of the list.
	 */
	private boolean isServerProblem = true;

	/**
	 * Message code posted to mHandler; handleMessage does not check msg.what, so any message
	 * triggers a parse of queryResult.
	 */
	private static final int ON_POST_EXECUTE = 6;

	/**
	 * Reset at the start of each onPostExecute and then the reply is appended, so it holds only
	 * the latest reply when mHandler reads it.
	 */
	private String queryResult = "";
	/**
	 * Title count; it must be set before a SpeechListAdapter is built, because the adapter sizes
	 * its expanded flags from it.
	 */
	private int number = 0;

	/**
	 * Created on the UI thread, so it runs there. The reply must contain an '&'; titles and texts
	 * are paired by index, e.g. "A#B&a#b" gives titles {A,B} and texts {a,b}. An empty reply shows
	 * a toast and closes the screen, as does a reply without an '&'.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (queryResult == null || queryResult.equals("") || queryResult.indexOf('&') < 0) {
				Toast.makeText(getApplicationContext(),
						R.string.boardcastquery_no_msg, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// Only parts 0 and 1 are used. For "A#B&a" the titles become {A,B} and the texts
				// {a}, so row B gets an empty text from getView's length check.
				String[] nameText = queryResult.split("&");
				broadcastTitle = nameText[0];
				broadcastText = nameText[1];
				
				mTitles = broadcastTitle.split("#");
				mDialogue = broadcastText.split("#");				
				number = mTitles.length;
				
				// A new adapter is built for each reply, so every row starts collapsed.
				setListAdapter(new SpeechListAdapter(BroadCactRealtime.this));
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.broadcast_list);
         
		// The task's constructor shows DIALOG_PROCESS, so the spinner is up before execute starts
		// the background query.
		QueryBroadRealtimePageTask qbrp = new QueryBroadRealtimePageTask(this);
		// 远程查询广播信息
				qbrp.execute("1");

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The cast holds because mHandler installs a SpeechListAdapter before any row exists to be
		// clicked.
		SpeechListAdapter speechListAdapter = (SpeechListAdapter) getListAdapter();
		speechListAdapter.toggle(position);
		return;

	}

	/**
	 * 将从远端获取到的字符串转化为字符串数组
	 * 
	 * @param resultQuery
	 *            远端获取的数据
	 * @param broadcastTitleP
	 *            广播页面名称String数组
	 * @param broadcastTextP
	 *            广播页面文本String数组
	 */
	public static void stringToSS(String resultQuery, String[] broadcastTitleP,
			String[] broadcastTextP) {
		String result = resultQuery;
		String[] broadCastAllSplit;
		// A null or empty reply leaves both arrays unchanged.
		if (result == null || result.equals("")) {
			return;
		}
		// Tokens alternate title and text and are stored at index i/2, so callers must supply
		// arrays of at least half the token count. For "T1#X1#T2#X2" the loop runs once (i=0) and
		// stores T1/X1 at 0, then the closing step stores the last two tokens T2/X2 at (4-2)/2=1.
		broadCastAllSplit = result.split("#");
		// A reply made only of '#' splits to zero tokens because trailing empty strings are
		// dropped, so the method returns here.
		if (broadCastAllSplit.length == 0) {
			return;
		}
		for (int i = 0; i <= broadCastAllSplit.length - 4; i = i + 2) {
			String broadcastTitlei = broadCastAllSplit[i];
			String broadcastTexti = broadCastAllSplit[i + 1];
			broadcastTitleP[i / 2] = broadcastTitlei;
			broadcastTextP[i / 2] = broadcastTexti;
		}
		String broadcastTitlei = broadCastAllSplit[broadCastAllSplit.length - 2];
		String broadcastTexti = broadCastAllSplit[broadCastAllSplit.length - 1];
		broadcastTitleP[(broadCastAllSplit.length - 2) / 2] = broadcastTitlei;
		broadcastTextP[(broadCastAllSplit.length - 2) / 2] = broadcastTexti;
	}

	/**
	 * 向远端服务器获取数据的方法
	 * 
	 * @param isBroadcast
	 * @return 返回从远端获取的数据
	 */
	private static String queryBroadcastMsg(String isBroadcast) {
		String s = null;
		String queryString = null;

		// Runs on the task's background thread; it returns whatever HttpUtil.queryStringForPost
		// gives, or null when that throws InterruptedException, which onPostExecute reports with
		// the query-failed toast.
		queryString = "isBroadcast=" + isBroadcast;

		String url = "http://192.168.16.104:8001/yc_0916_json_start/servlet/BroadcastQueryServlet?"
				+ queryString;

		Log.d("tag", "ur2=" + url);
		try {
			s = HttpUtil.queryStringForPost(url, null);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		// Reached through showDialog. DIALOG_PROCESS is removed in onPostExecute, so a fresh
		// spinner is built for each query, while SERVER_NO_STARTED is kept and reused.
		switch (id) {
		case DIALOG_PROCESS: {
			final ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// Cancelling only closes the spinner; the task keeps running and onPostExecute still
			// handles its result.
			pdialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog.cancel();
						}
					});
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			pdialog.show();
			alert = pdialog;
			break;
		}
		case SERVER_NO_STARTED: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so only the OK button closes it, and that button does nothing beyond
			// the default dismissal.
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
			break;
		}
		default: {
			alert = null;
		}
		}
		return alert;

	}

	/**
	 * 检测网络是否存在
	 * 
	 * @return 存在返回true，反之返回flase
	 */
	private boolean NetWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) 
		        getSystemService(Context.CONNECTIVITY_SERVICE); 
		cwjManager.getActiveNetworkInfo(); 
		// True only when an active network exists and reports itself available.
		netStatus=cwjManager.getActiveNetworkInfo() !=null?cwjManager.getActiveNetworkInfo().isAvailable():false;
		if (!netStatus) {
			// Without a network this dialog's OK opens the wireless settings and its other button
			// closes it; either way the method returns false, so onPostExecute drops the reply.
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
					R.string.dialogtitle_netservice_no).setMessage(
					R.string.search_netservice_no);
			b.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent mIntent = NetworkUtil
									.getWirelessSettingsIntent();
							startActivityForResult(mIntent, 0);
						}
					}).setNeutralButton(R.string.str_no,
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
	 * 广播回放页面的向远端获取数据的异步任务
	 * 
	 */
	class QueryBroadRealtimePageTask extends AsyncTask<String, Integer, String> {
		public QueryBroadRealtimePageTask(Context context) {
			// Runs on the thread that creates the task, the UI thread in onCreate, so the dialog
			// shows before execute.
			showDialog(DIALOG_PROCESS);
		}

		@Override
		protected String doInBackground(String... params) {

			String isBroadcast = params[0];
			String msg = queryBroadcastMsg(isBroadcast);
			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		/**
		 * 处理网络查询返回结果
		 */
		protected void onPostExecute(String result) {
			// Removed first on every outcome so the next query builds a new dialog.
			removeDialog(DIALOG_PROCESS);
			queryResult = "";
			String msg = result;
			// A null reply only shows a toast; the screen stays open with no list.
			if (msg == null) {
				Toast.makeText(getApplicationContext(), R.string.str_query_no,
						Toast.LENGTH_SHORT).show();
			} else {
				// Connectivity is checked after the reply arrives; without a network the reply is
				// dropped and queryResult stays empty.
				if (NetWorkStatus()) {
					// Together these two checks make isServerProblem false exactly when the reply
					// equals the error text, and true otherwise.
					if (!msg.equals("网络异常！")) {
						isServerProblem = true;
					}
					if (msg.equals("网络异常！")) {
						isServerProblem = false;
					}
					if (!isServerProblem) {
						showDialog(SERVER_NO_STARTED);

					} else {
						// Parsing is left to mHandler, which runs on the UI thread after this
						// method returns.
						queryResult += msg;
						mHandler.sendEmptyMessage(ON_POST_EXECUTE);
					}
				}

			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
		}

	}

	private class SpeechView extends LinearLayout {

		private TextView mTitle;

		private TextView mDialogue;

		public SpeechView(Context context, String title, String dialogue,
				boolean expanded) {
			super(context);

			// Title on top, text below; GONE on the text removes its space, so a collapsed row
			// shows only the title.
			this.setOrientation(VERTICAL);

			mTitle = new TextView(context);
			mTitle.setText(title);
			mTitle.setTextSize(25);
			mTitle.setTextColor(context.getResources().getColor(R.color.black));
			addView(mTitle, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			mDialogue = new TextView(context);
			mDialogue.setTextSize(20);
			mDialogue.setTextColor(context.getResources().getColor(R.color.orange));
			mDialogue.setText(dialogue);
			addView(mDialogue, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			mDialogue.setVisibility(expanded ? VISIBLE : GONE);
		}

		/**
		 * Convenience method to set the title of a SpeechView
		 */
		public void setTitle(String title) {
			mTitle.setText(title);
		}

		/**
		 * Convenience method to set the dialogue of a SpeechView
		 */
		public void setDialogue(String words) {
			mDialogue.setText(words);
		}

		/**
		 * Convenience method to expand or hide the dialogue
		 */
		public void setExpanded(boolean expanded) {
			mDialogue.setVisibility(expanded ? VISIBLE : GONE);
		}
	}

	private class SpeechListAdapter extends BaseAdapter {
		
		/**
		 * Sized from number when the adapter is constructed, with one flag per title, all false.
		 */
		private boolean[] mExpanded = new boolean[number];

		private Context mContext;

		public SpeechListAdapter(Context context) {
			mContext = context;
			
		}

		public int getCount() {
			// Equals number at construction, so every position stays within mExpanded.
			return mTitles.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SpeechView sv;
			Log.d("tag","position="+position);
			// A reused row is a SpeechView from this adapter, so the cast holds, and each of its
			// fields is rewritten for the new position.
			if (convertView == null) {
				sv = new SpeechView(mContext, mTitles[position],
						position < mDialogue.length ? mDialogue[position] : "", mExpanded[position]);
			} else {
				sv = (SpeechView) convertView;
				sv.setTitle(mTitles[position]);
				sv.setDialogue(position < mDialogue.length ? mDialogue[position] : "");
				sv.setExpanded(mExpanded[position]);
			}
				
			return sv;
		}

		/**
		 * Expand or collapse the view to show the dialogue
		 */
		public void toggle(int position) {
			// notifyDataSetChanged makes the list call getView again, which applies the flipped
			// flag through setExpanded.
			mExpanded[position] = !mExpanded[position];
			notifyDataSetChanged();
		}
	}
}
