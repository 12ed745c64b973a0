/*
 * Shows the people who admire a tourist, loaded by a remote query, with a search box that filters
 * the list by nickname. init picks the tourist from the intent's TAG extra and, when the network
 * is up, starts QueryAdmiredByOthersPageTask. Its background step fills mData and the nickname
 * list, and doNext then binds MyAdapter and the autocomplete suggestions. MyAdapter draws the
 * rows, reading head pictures from the SD card and starting at most one downloadTask at a time;
 * mHandler re-arms that gate and refreshes the list when a download ends. A search builds mData2
 * from mData and binds a second adapter; an empty search brings the full list back.
 */
package com.dalnovio.virtualtour.sns.follow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.AdmireRemote;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmiredByOthersListActivity extends Activity
{
	/**
	 * The tourist whose admirers are listed. init sets it, and getAdmireMsgList reads it on the
	 * background thread. Being static, it is shared by every instance of this activity.
	 */
	private static Tourist curTourist;

	private ListView mListView;
	private AutoCompleteTextView search_edittext;
	private Button search_go;

	/**
	 * Nicknames in the same order as mData, used as the autocomplete suggestion source.
	 */
	private List<String> list;
	/**
	 * One map per admirer with keys tlTitle, id, nickName and mtTitle, plus headUrl only when a
	 * usable picture URL exists.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Search result holding the same map objects as mData, not copies.
	 */
	private List<Map<String, Object>> mData2 = new ArrayList<Map<String, Object>>();

	private static final int SERVER_NO_STARTED = 1;
	private static final int DIALOG_PROCESS_ADMIREDBYOTHERSQUERY = 2;
	private static final int DIALOG_PROCESS_TOURIST_SEARCH = 3;
	private ProgressDialog pdialogAdmiredByOthersQuery;
	private ProgressDialog pdialog_tourist_search;
	/**
	 * Record count from the last query. It stays 0 when the query yields null, which makes
	 * getAdmireMsgList return an empty string.
	 */
	private int firstpagenumber = 0;

	/**
	 * Gate that lets only one head-picture download run at a time. getView clears it when it
	 * starts a download, and mHandler sets it again when the download finishes or fails.
	 */
	private boolean candownload;

	public MyAdapter adapter;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admiredotherslist);
		candownload = true;
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Builds and shows the dialog for each id. The progress dialogs are kept in fields so
	 * onProgressUpdate and doNext can reach them later.
	 */
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alert = null;
		switch (id)
		{
		case SERVER_NO_STARTED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\u8fdc\u7a0b\u670d\u52a1\u5668\u6b63\u5728\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5\uff01").setCancelable(false)
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{ }
			});
			alert = builder.create();
			alert.show();
			break;
		case DIALOG_PROCESS_ADMIREDBYOTHERSQUERY:
			pdialogAdmiredByOthersQuery = new ProgressDialog(this);
			pdialogAdmiredByOthersQuery.setMessage("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
			pdialogAdmiredByOthersQuery.setTitle("\u67e5\u8be2");
			pdialogAdmiredByOthersQuery.setIndeterminate(false);
			pdialogAdmiredByOthersQuery.setCancelable(true);
			pdialogAdmiredByOthersQuery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialogAdmiredByOthersQuery.setButton(DialogInterface.BUTTON_POSITIVE, "\u53d6\u6d88", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{ }
			});
			pdialogAdmiredByOthersQuery.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{ }
			});
			pdialogAdmiredByOthersQuery.show();
			alert = pdialogAdmiredByOthersQuery;
			break;
		case DIALOG_PROCESS_TOURIST_SEARCH:
			pdialog_tourist_search = new ProgressDialog(this);
			pdialog_tourist_search.setMessage("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
			pdialog_tourist_search.setTitle("\u67e5\u8be2");
			pdialog_tourist_search.setIndeterminate(false);
			pdialog_tourist_search.setCancelable(true);
			pdialog_tourist_search.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_tourist_search.setButton(DialogInterface.BUTTON_POSITIVE, "\u53d6\u6d88", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{	
					pdialog_tourist_search.cancel();
				}
			});
			pdialog_tourist_search.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{ }
			});
			pdialog_tourist_search.show();
			alert = pdialog_tourist_search;
			break;
		}
		return alert;
	}

	/**
	 * Returns true only when an active network exists and reports itself available. Otherwise it
	 * shows a dialog that can open the wireless settings (request code 0) and returns false.
	 */
	private boolean NetWorkStatus()
	{
		boolean netstatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null)
		{
			netstatus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		if (!netstatus)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialogtitle_netservice_no).setMessage(R.string.search_netservice_no);
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Intent mIntent = NetworkUtil.getWirelessSettingsIntent();
					startActivityForResult(mIntent, 0);
				}
			}).setNeutralButton(R.string.str_no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{	
					dialog.cancel();
				}
			}).show();
		}
		return netstatus;
	}

	/**
	 * Hides the soft keyboard using the given field's window token; does nothing if the input
	 * service is missing.
	 */
	public void dismissKeyboard(EditText curET)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(curET.getWindowToken(), 0);
		}
	}

	/**
	 * The id must be non-null, since it is unboxed before the member detail screen is opened.
	 */
	private void toTouristInformation(Long curTourist_tempId)
	{
		DataPreload.toMemberDetailInformation(curTourist_tempId.longValue(), this);
	}

	/**
	 * Binds a list of row maps to the ListView and also handles row clicks, so the same object is
	 * passed to both setAdapter and setOnItemClickListener. It holds the list it is given by
	 * reference, so later additions show after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mDatap;
		public MyAdapter(Context context,List<Map<String, Object>> mData)
		{
			mInflater = LayoutInflater.from(context);
			this.mDatap = mData;
		}
		public int getCount()
		{
			return mDatap.size();
		}
		/**
		 * Rows are read straight from mDatap by position, so getItem and getItemId return fixed
		 * values.
		 */
		public Object getItem(int position)
		{
			return null;
		}
		public long getItemId(int position)
		{
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row brings its ViewHolder in the tag, which saves the findViewById calls.
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_icon_text_friendlist_three, null);
				holder.head = (ImageView)convertView.findViewById(R.id.icon);
				holder.nickName = (TextView)convertView.findViewById(R.id.usernameText);
				holder.tlTitle = (TextView)convertView.findViewById(R.id.genderAgeText);
				holder.mtTitle = (TextView)convertView.findViewById(R.id.signatureText);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			String nickName = (String)mDatap.get(position).get("nickName");
			String tlTitle = (String)mDatap.get(position).get("tlTitle");
			String mtTitle = (String)mDatap.get(position).get("mtTitle");
			// Text longer than 10 characters is cut to its first 10 and "..." is added. A
			// 14-character nickname shows as 13 characters; one of exactly 10 stays as it is.
			if (!TextUtils.isEmpty(tlTitle) && tlTitle.length() > 10)
			{
				tlTitle = tlTitle.substring(0, 10) + "...";
			}
			if (!TextUtils.isEmpty(nickName) && nickName.length() > 10)
			{
				nickName = nickName.substring(0, 10) + "...";
			}
			if (!TextUtils.isEmpty(mtTitle) && mtTitle.length() > 10)
			{
				mtTitle = mtTitle.substring(0, 10) + "...";
			}
			holder.nickName.setText(nickName);
			holder.tlTitle.setText(tlTitle);
			holder.mtTitle.setText(mtTitle);

			try
			{
				// A row without headUrl yields null here, which ends in the branch that clears the
				// image.
				String attPic = (String)mDatap.get(position).get("headUrl");
				String sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", attPic, 1);

				bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175, 175, true);
				// There are three cases: the picture is already on the SD card, the URL is known
				// but the file is missing (placeholder plus download), or there is no URL (blank
				// image).
				if (bitmap != null)
				{
					holder.head.setImageBitmap(bitmap);
				}
				else if (!TextUtils.isEmpty(attPic))
				{
					// placeholder image until the head picture is downloaded
					holder.head.setImageResource(R.drawable.attrcomment_girl);
					// The parent directory is everything up to and including the last '/'. It is
					// created so the download has somewhere to write the file.
					String filepath = sdPath.substring(0, sdPath.lastIndexOf("/") + 1);
					File file = new File(filepath);
					if (!file.exists())
					{
						file.mkdirs();
					}
					// Only the first row found missing its picture starts a download. The others
					// keep the placeholder until the handler refreshes the list; getView then runs
					// again and starts the next missing download.
					if (candownload)
					{
						downloadTask dd = new downloadTask(attPic, 5, sdPath);
						dd.start();
						candownload = false;
					}

				}
				else
				{
					holder.head.setImageDrawable(null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
		/**
		 * Opens the member detail screen for the clicked row's id. Any failure, such as a bad
		 * cast, is caught and printed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				if (position >= 0 && mDatap != null && mDatap.size() > 0 && mDatap.size() >= position)
				{
					Map<String, Object> map = mDatap.get(position);
					try
					{
						Long memberId = (Long)map.get("id");
						toTouristInformation(memberId);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Caches a row's four subviews so recycled rows can be filled without new lookups.
	 */
	public final class ViewHolder
	{
		public ImageView head;
		public TextView nickName;
		public TextView tlTitle;
		public TextView mtTitle;
	}
	/**
	 * Created on the main thread as the activity is built, so these cases run on the UI thread.
	 * Case 0 means a download has ended: it re-arms the gate and redraws the main list. Case 1
	 * opens the member whose id is in obj.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				candownload = true;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				toTouristInformation((Long)msg.obj);
				break;
			}
		}
	};
	/**
	 * Splits one remote file into threadNum byte ranges and hands each range to a
	 * FileDownloadThread; all of them write into the same file. When every worker reports
	 * finished, it tells mHandler.
	 */
	public class downloadTask extends Thread
	{
		private int threadNum = 5;
		String urlStr;
		String fileName;
		String threadNo;
		private int blockSize;
		private int downloadSizeMore;

		public downloadTask(String urlStr, int threadNum, String fileName)
		{
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run()
		{
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];

			try
			{
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// The first connection is used only to read Content-Length, so it is disconnected
				// before the range workers start.
				int fileSize = conn.getContentLength();
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}

				// Example: with fileSize 1003 and threadNum 5, blockSize is 200 and the remainder
				// is 3. Threads 0 to 3 get 0–199, 200–399, 400–599 and 600–799. The last thread
				// gets start 800 and end 200*5+3 = 1003.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++)
				{
					FileDownloadThread fdt;
					if (i < threadNum - 1)
					{
						fdt = new FileDownloadThread(url, file, blockSize * i, (blockSize * (i + 1) - 1));
					}
					else
					{
						fdt = new FileDownloadThread(url, file, blockSize * i, (blockSize * (i + 1) + downloadSizeMore));
					}
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				// Checks every worker every 10 ms. There is no timeout, so the loop keeps waiting
				// while any worker is unfinished.
				while (!finished)
				{
					finished = true;
					int i;
					for ( i = 0; i < fds.length; i++)
					{
						if (!fds[i].isFinished())
						{
							finished = false;
						}
					}
					sleep(10);
				}
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// On failure the gate is reset on the main thread so a later getView can try
				// again. The list is not refreshed, so the retry waits until rows are drawn again.
				mHandler.post(new Runnable() {
					public void run() {
						candownload = true;
					}
				});
			}
		}

	}
	/**
	 * Runs on the task's background thread. It fetches admirer records for curTourist's id with
	 * the query type "MSFFriendFQ" and adds one map to mData and one nickname to list per record.
	 * It returns "1" when at least one record came back; otherwise it returns an empty string (no
	 * tourist, negative id, no network, or a null or empty result).
	 */
	private String getAdmireMsgList()
	{
		String result = "";
		if (curTourist != null)
		{
			Long memid = curTourist.getId();
			if (memid >= 0)
			{
				List<AdmireRemote> amireRemoteAL = null;
				boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
				if (isNetOk)
				{
					amireRemoteAL = DataPreload.getAmireRemoteALById(memid, "MSFFriendFQ");
				}
				if (amireRemoteAL != null)
				{
					firstpagenumber = amireRemoteAL.size();
				}
				if (firstpagenumber > 0)
				{
					AdmireRemote curAdmireRemote;
					Map<String, Object> map;
					int i;
					String headUrl;
					for (i = 0; i < firstpagenumber; i++)
					{
						curAdmireRemote = amireRemoteAL.get(i);
						map = new HashMap<String, Object>();
						map.put("tlTitle", curAdmireRemote.getTlTitle());
						map.put("id", curAdmireRemote.getId());
						map.put("nickName", curAdmireRemote.getNickName());
						map.put("mtTitle", curAdmireRemote.getMtTitle());
						headUrl = curAdmireRemote.getFace();
						// The face value goes through initUri. headUrl is stored only when both
						// the raw and the processed values are non-empty.
						if (!TextUtils.isEmpty(headUrl))
						{
							headUrl = DataPreload.initUri(headUrl, 64);
							if (!TextUtils.isEmpty(headUrl))
							{
								map.put("headUrl", headUrl);
							}
						}
						if (mData != null && map != null)
						{
							mData.add(map);
						}
						// Keeping list in step with mData lets the autocomplete click handler map
						// a chosen nickname back to its row.
						list.add(curAdmireRemote.getNickName());
					}
					return "1";
				}
			}
		}
		return result;
	}
	/**
	 * Rebuilds mData2 from the mData entries whose nickname contains the query. The match is
	 * case-sensitive, so "an" matches "Joan" but not "ANNA". An empty query leaves mData2 empty.
	 */
	private void getMylistTwoFromUsername(String username)
	{
		String nickName;
		// A non-empty result list is cleared in place; an empty one is replaced by a new list.
		if (mData2 != null && mData2.size() > 0)
		{
			mData2.clear();
		}
		else
		{
			mData2 = new ArrayList<Map<String, Object>>();
		}
		if (!TextUtils.isEmpty(username))
		{
			int size = mData.size();
			for (int i = 0; i < size; i++)
			{
				try
				{
					if (mData != null && mData.size() > 0 && mData.size() >= i)
					{
						Map<String, Object> curMap = mData.get(i);
						nickName = (String)curMap.get("nickName");
						if (!TextUtils.isEmpty(nickName) && nickName.contains(username))
						{
							mData2.add(curMap);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The constructor shows the progress dialog, so the task must be built on the UI thread, as
	 * init does. doInBackground runs the query, and onPostExecute reports the outcome and then
	 * always calls doNext.
	 */
	class QueryAdmiredByOthersPageTask extends AsyncTask<String, Integer, String>
	{
		public QueryAdmiredByOthersPageTask(Context context)
		{
			showDialog(DIALOG_PROCESS_ADMIREDBYOTHERSQUERY);
		}
		@Override
		protected String doInBackground(String... params)
		{
			String msgList = getAdmireMsgList();
			return msgList;
		}
		@Override
		protected void onPreExecute() { }

		@Override
		protected void onPostExecute(String result)
		{
			boolean isServerProblem = false;
			// "1" means rows were loaded and nothing is reported. An empty result shows a "nothing
			// found" toast. Any other value re-checks the network, which shows the settings dialog
			// if it is down. If the network is up, SERVER_NO_STARTED is shown only when the result
			// equals the fixed string compared below.
			if (TextUtils.isEmpty(result) || !result.equals("1"))
			{
				if (TextUtils.isEmpty(result))
				{
					Toast.makeText(AdmiredByOthersListActivity.this, getText(R.string.str_query_no), Toast.LENGTH_LONG).show();
				}
				else
				{
					if (NetWorkStatus())
					{
						if (!result.equals("\u7f51\u7edc\u5f02\u5e38\uff01"))
						{
							isServerProblem = true;
						}
						if (!isServerProblem)
						{
							showDialog(SERVER_NO_STARTED);
						}
					}
				}
			}
			// Called in every case, so the progress dialog is removed and the list is bound even
			// when no rows came back.
			doNext();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			System.out.println("" + values[0]);
			pdialogAdmiredByOthersQuery.setProgress(values[0]);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * A missing or empty TAG, or one equal to SnsIndexActivity.TAG, selects MyApp.getTourist();
	 * any other TAG selects MyApp.getLookforHomeOthers(). If the network check fails, no query
	 * runs, doNext is never called and the list stays unbound.
	 */
	public void init()
	{
		String temp = getIntent().getStringExtra("TAG");
		mListView = (ListView)findViewById(R.id.mListViewxml);
		if (TextUtils.isEmpty(temp) || temp.equals(SnsIndexActivity.TAG))
		{
			curTourist = MyApp.getTourist();
		}
		else
		{
			curTourist = MyApp.getLookforHomeOthers();
		}
		search_go = (Button)this.findViewById(R.id.search_go);
		search_edittext = (AutoCompleteTextView)this.findViewById(R.id.search_edittext);

		// Must exist before the task starts, because the background query appends nicknames to it.
		list = new ArrayList<String>();

		boolean isNetOk = DataPreload.NetWorkStatus(this);
		if (isNetOk)
		{
			QueryAdmiredByOthersPageTask task = new QueryAdmiredByOthersPageTask(this);
			task.execute("");
		}
		// Picking a suggestion sends a case 1 message for every mData entry whose nickname equals
		// it, so duplicate nicknames each open a detail screen.
		search_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				search_edittext.setText(((TextView)view).getText());
				for (int i = 0; i < mData.size(); i++)
				{
					if (mData.get(i).get("nickName").equals(((TextView)view).getText().toString()))
					{
						mHandler.obtainMessage(1, mData.get(i).get("id")).sendToTarget();
					}
				}
				dismissKeyboard(search_edittext);
			}
		});
		// Enter or D-pad centre on key release hides the keyboard and runs the search button's
		// click. Returning false lets the key reach the view as usual.
		search_edittext.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
					{
						dismissKeyboard(search_edittext);
						search_go.performClick();
					}
				}
				return false;
			}
		});
		// Non-empty text filters into mData2 and binds a new adapter over it. Empty text binds the
		// main adapter again, restoring the full list.
		search_go.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismissKeyboard(search_edittext);
				Drawable d = getResources().getDrawable(R.drawable.listview_itembg_selector);     
				String searchStr = search_edittext.getText().toString();
				if (!TextUtils.isEmpty(searchStr))
				{
					getMylistTwoFromUsername(searchStr);
					MyAdapter adapter2 = new MyAdapter(AdmiredByOthersListActivity.this, mData2);
					mListView.setOnItemClickListener(adapter2);
					mListView.setAdapter(adapter2);
					if (d != null)
					{
						mListView.setSelector(d);    
					}
				}
				else
				{
					mListView.setOnItemClickListener(adapter);
					mListView.setAdapter(adapter);
					if (d != null)
					{
						mListView.setSelector(d);    
					}
				}
			}
		});
		search_go.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.performClick();
				}
				return false;
			}
		});
	}
	/**
	 * removeDialog drops the cached progress dialog, so the next showDialog with that id builds a
	 * new one through onCreateDialog. This then binds the main adapter over mData and wires the
	 * nickname suggestions.
	 */
	private void doNext()
	{
		removeDialog(DIALOG_PROCESS_ADMIREDBYOTHERSQUERY);
		adapter = new MyAdapter(AdmiredByOthersListActivity.this, mData);
		mListView.setOnItemClickListener(adapter);
		mListView.setAdapter(adapter);
		Drawable d = getResources().getDrawable(R.drawable.listview_itembg_selector);     
		if (d != null)
		{
			mListView.setSelector(d);    
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item_admirelist_search, list);
		// With a threshold of 1, suggestions appear after the first typed character.
		search_edittext.setThreshold(1);
		if (arrayAdapter != null)
		{
			try
			{
				search_edittext.setAdapter(arrayAdapter);
			}
			catch (OutOfMemoryError error)
			{
				Log.v("OOM", "AdmireListActivity holder.head.setImageResource oom");
				DataPreload.doOom();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
