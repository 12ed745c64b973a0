/*
 * Shows the admirers of a tourist (either the signed-in one or another member whose home is being
 * viewed), with nickname search and avatar downloads. onCreate calls init, which picks curTourist
 * from the "TAG" extra and starts QueryAdmirePageTask. That task fills mData and list through
 * getAdmireMsgList on a background thread, then posts an "rmsg"="1" message to MyHandler, which
 * binds MyAdapter and the autocomplete suggestions to those lists. The search button swaps in an
 * adapter over the filtered mData2, and tapping a row or a suggestion opens the member detail
 * through DataPreload. Avatar downloads are gated by candownload, so getView starts one
 * downloadTask at a time, and mHandler reopens the gate and redraws when that download ends.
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

public class AdmireListActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance of this activity; init sets it and
	 * getAdmireMsgList reads it on the background thread.
	 */
	private static Tourist curTourist;

	private ListView mListView;
	/**
	 * Adapter over the full mData; MyHandler rebuilds it on every "rmsg"="1" message, and an empty
	 * search reinstalls it.
	 */
	public MyAdapter adapter;
	public MyHandler myHandler;

	private ProgressDialog pdialog_tourist_search;
	private static final int DIALOG_PROCESS_TOURIST_SEARCH = 3;
	
	private static final int SERVER_NO_STARTED = 1;
	private Button search_go;
	private AutoCompleteTextView search_edittext;

	
    private ProgressDialog pdialogAdmireQuery;
	private static final int DIALOG_PROCESS_ADMIREQUERY = 2;
	
	/**
	 * Full rows from the last fetch, with keys tlTitle, id, nickName, mtTitle and optional
	 * headUrl; mData2 holds the search matches, which are the same map objects.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); 
	private List<Map<String, Object>> mData2 = new ArrayList<Map<String, Object>>(); 
	
	/**
	 * Number of records returned by the last successful fetch.
	 */
	private int firstpagenumber = 0;
	
	/**
	 * Nicknames for autocomplete, in the same order as mData.
	 */
	private List<String> list;
	/**
	 * True when no avatar download started by getView is running; only read and written on the
	 * main thread.
	 */
	private boolean candownload;
	/**
	 * Last avatar decoded by any adapter's getView; it is overwritten on each row.
	 */
	private Bitmap bitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must run before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admirelist);
		
		// Set before init so the first getView pass may start a download.
		candownload=true;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
        case SERVER_NO_STARTED:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("远程服务器正在维护中，请稍后再试试！")
            	   .setCancelable(false)
            	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            		   public void onClick(DialogInterface dialog, int id) {
            		   }
            	   });
            AlertDialog alert =builder.create();
            alert.show();
            dialog=alert;
            break;
		case DIALOG_PROCESS_ADMIREQUERY:
			pdialogAdmireQuery = new ProgressDialog(this);
			pdialogAdmireQuery.setMessage("查询中，请稍后..");
			pdialogAdmireQuery.setTitle("查询");
			pdialogAdmireQuery.setIndeterminate(false);
			pdialogAdmireQuery.setCancelable(true);
			pdialogAdmireQuery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialogAdmireQuery.setButton(DialogInterface.BUTTON_POSITIVE,"取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			pdialogAdmireQuery.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialogAdmireQuery.show();
			dialog=pdialogAdmireQuery;
			break;
		case DIALOG_PROCESS_TOURIST_SEARCH:
			pdialog_tourist_search = new ProgressDialog(this);
			pdialog_tourist_search.setMessage("查询中，请稍后..");
			pdialog_tourist_search.setTitle("查询");
			pdialog_tourist_search.setIndeterminate(false);
			pdialog_tourist_search.setCancelable(true);
			pdialog_tourist_search.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog_tourist_search.setButton(DialogInterface.BUTTON_POSITIVE,"取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pdialog_tourist_search.cancel();
				}
			});
			pdialog_tourist_search.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog_tourist_search.show();
			dialog=pdialog_tourist_search;
			break;
		default:
            dialog=null;
            break;
		}
		return dialog;
	}
	
	/**
	 * True only when an active network exists and reports available; otherwise a dialog offers the
	 * wireless settings screen (request code 0) or dismissal.
	 */
	private boolean NetWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// keeps netStatus false in that case.
		if ( cwjManager.getActiveNetworkInfo() != null )
			netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
		if (!netStatus) {
			AlertDialog.Builder b = new AlertDialog.Builder(AdmireListActivity.this).setTitle(R.string.dialogtitle_netservice_no).setMessage(R.string.search_netservice_no);
			b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent mIntent = NetworkUtil.getWirelessSettingsIntent();
					startActivityForResult(mIntent,0);
				}
			})
			.setNeutralButton(R.string.str_no, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		return netStatus;
	}
	
	//softkeypad to dismiss 
	public void dismissKeyboard(EditText curET)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(curET.getWindowToken(), 0);
		}
	}
	
	/**
	 * what 0 means an avatar download ended: reopen the gate and redraw so rows load the new file
	 * from storage and may start the next download; what 1 carries a member id (Long) and opens
	 * that member's details.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
	
	private void toTouristInformation(Long curTourist_tempId) {
		DataPreload.toMemberDetailInformation(curTourist_tempId, this);
	}
	
	/**
	 * Runs on the AsyncTask thread and returns "1" only when curTourist is set, its id is at least
	 * 0, the network is up and the remote list is non-empty; otherwise it returns "" and leaves
	 * mData and list untouched. Example: 3 records give firstpagenumber 3, 3 maps, 3 names and
	 * "1".
	 */
	private String getAdmireMsgList() {
		String result = "";
		if (curTourist != null) {
			Long memid = curTourist.getId();
			if (memid >= 0) {
				List<AdmireRemote> amireRemoteAL = null;
				boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
				if (isNetOk) amireRemoteAL = DataPreload.getAmireRemoteALById(memid, "MSFFriendUQ");
				if (amireRemoteAL != null) {
					firstpagenumber = amireRemoteAL.size();
					if (firstpagenumber > 0) {
						// Filled apart and set at the end, so the adapters that onResume binds
						// meanwhile never see their lists change.
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						List<String> names = new ArrayList<String>();
						for (int i=0; i<firstpagenumber; i++) {
							AdmireRemote curAdmireRemote = amireRemoteAL.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("tlTitle", curAdmireRemote.getTlTitle()); //添加TlTitle 
							map.put("id", curAdmireRemote.getId());			  //添加id
							map.put("nickName", curAdmireRemote.getNickName());
							map.put("mtTitle", curAdmireRemote.getMtTitle()); //添加MtTitle 
							String headUrl_tmp = curAdmireRemote.getFace();
							
		                    // headUrl is stored only when both the raw face value and the
		                    // converted URI are non-empty, so rows without it fall to getView's
		                    // branches for a missing URL.
		                    if (!TextUtils.isEmpty(headUrl_tmp)) {
		                    	headUrl_tmp = DataPreload.initUri(headUrl_tmp, 64);
		                    	if (!TextUtils.isEmpty(headUrl_tmp)) {
		                    		map.put("headUrl", headUrl_tmp);
		                    	}
		                    }
							if (mData != null && map != null) {
								data.add(map);  //添加一个Map
							}
							// Added for every record, so suggestion i matches row i of mData.
							names.add(curAdmireRemote.getNickName());
						}
						mData = data;
						list = names;
						result = "1";
					}
				}
			}
		}
		return result;
	}
	
	//MemberusernameQuery 
	private void getMylistTwoFromUsername(String username) {
		// Rebuilds mData2 as the rows whose nickName contains username, case-sensitively; for
		// example "an" matches "Dan" but not "Anna". An empty username leaves mData2 empty.
		if (mData2 != null && mData2.size()>0)
			mData2.clear();
		else 
			mData2 = new ArrayList<Map<String, Object>>();
		if(TextUtils.isEmpty(username)) return;
		
		int size = mData.size();
		// The size is read once; each row sits in its own try, so a row that throws (for example a
		// nickName that is not a String) is logged and skipped while the loop goes on.
		for (int i=0; i<size; i++) {
			try{
				if (mData != null && mData.size()>0 && mData.size()>=i) {
					Map<String,Object> curMap = mData.get(i);
					String nickName = (String) curMap.get("nickName");
					if (!TextUtils.isEmpty(nickName) && nickName.contains(username)) {
						mData2.add(curMap);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the list is bound at
		// once with whatever mData holds; the query task later posts the same message again with
		// the fetched data.
		if(search_edittext!=null)
			{
			//to make search_edittext have no words!!!
			search_edittext.setText("");
			Message msg5 = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("rmsg", "1");
			msg5.setData(b);
			myHandler.sendMessage(msg5);
			}
		super.onResume();
	}

	public void init() {
		String temp = getIntent().getStringExtra("TAG");
		mListView = (ListView)findViewById(R.id.mListViewxml);
		// A missing TAG, or the home screen's TAG, means the signed-in tourist; any other value
		// selects the member whose home is being viewed.
		if (TextUtils.isEmpty(temp) || temp.equals(SnsIndexActivity.TAG)) {
			curTourist = MyApp.getTourist();
		} else {
			curTourist = MyApp.getLookforHomeOthers();
		}
		myHandler = new MyHandler();
		search_go = (Button)findViewById(R.id.search_go);
		search_edittext = (AutoCompleteTextView) findViewById(R.id.search_edittext);
		list = new ArrayList<String>();//关键字
		boolean isNetOk = DataPreload.NetWorkStatus(this);
		// Without a network no fetch starts, and only the onResume message binds the still-empty
		// lists.
		if (isNetOk) {
			QueryAdmirePageTask task = new QueryAdmirePageTask(this);
			task.execute(new String[] { "" });
		}

		//search_edittext
		search_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                // 使用AutoCompleteTextView的setText的方法，将text放入AutoCompleteTextView中  
            	search_edittext.setText(
            			((TextView)view).getText());
        		// Every row whose nickName equals the chosen suggestion sends its id, so duplicate
        		// nicknames send one detail request each.
        		for (int i=0; i<mData.size(); i++) {
        			if (mData.get(i).get("nickName").equals(((TextView)view).getText().toString())) {
        				mHandler.obtainMessage(1, mData.get(i).get("id")).sendToTarget();
        			}
        		}
            	dismissKeyboard(search_edittext);
            } 
        }); 
		
		//search_edittext
		search_edittext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or D-pad center on key release runs the same search as the button;
				// returning false lets the key continue to default handling.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					dismissKeyboard(search_edittext);
					search_go.performClick();
				}
				return false;
			}
		});
		//search_go
		search_go.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismissKeyboard(search_edittext);
				String searchStr = search_edittext.getText().toString();
				// Non-empty text shows a fresh adapter over mData2, which also becomes the click
				// listener so positions index the filtered list; empty text restores the full
				// adapter.
				if(!TextUtils.isEmpty(searchStr)) {
					getMylistTwoFromUsername(searchStr);
					MyAdapter adapter2 = new MyAdapter(AdmireListActivity.this, mData2);
					mListView.setOnItemClickListener(adapter2);
					mListView.setAdapter(adapter2);
				}
				else
				{
					mListView.setOnItemClickListener(adapter);
					mListView.setAdapter(adapter);
				}
			}
		});
		//search_go
		search_go.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the button's own touch handling still runs after the click is
				// performed.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return false;
			}
		});
	}
    
	/**
	 * The constructor runs on the creating (main) thread and shows the query dialog there; the
	 * fetch runs in doInBackground, and onPostExecute hands the result back to MyHandler.
	 */
	class QueryAdmirePageTask extends AsyncTask<String, Integer, String> {
        public QueryAdmirePageTask(Context context) {
            showDialog(DIALOG_PROCESS_ADMIREQUERY); 
        }
        
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String str = getAdmireMsgList();
			return str;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		    System.out.println(""+values[0]);
		    pdialogAdmireQuery.setProgress(values[0]);
		}

		/**
		 * getAdmireMsgList returns "" or "1", and "" shows the no-result toast; in every case the
		 * rebind message below is sent, which also removes the query dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			String msg = result;
			if (TextUtils.isEmpty(msg) || !result.equals("1")) {
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(AdmireListActivity.this, getText(R.string.str_query_no), Toast.LENGTH_LONG).show();
				} else {
					boolean isServerProblem;
			  		if (NetWorkStatus()){
			  			if (!msg.equals("网络异常！")) {
			  				isServerProblem = true;
			  			} else {
			  				isServerProblem = false;
			  			}
			  			if (!isServerProblem) {
			  				showDialog(SERVER_NO_STARTED);
			  			}
		  			}
				}
			}
			Message msg5 = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("rmsg", "1");
			msg5.setData(b);
			myHandler.sendMessage(msg5);
		}
    }
	
	/**
	 * 列表项的视图组件
	 */
	public final class ViewHolder{
		/**
		 * Row subviews looked up once per inflated row and kept in the view's tag for reuse.
		 */
		public ImageView head;
		public TextView nickName;
		public TextView tlTitle;
		public TextView mtTitle;
	}
	
	/**
	 * Serves as both the adapter and the item-click listener, so a click position always indexes
	 * the same list that is displayed.
	 */
	public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		private LayoutInflater mInflater;
		private List<Map<String, Object>>mDatap;
		
		public MyAdapter(Context context,List<Map<String, Object>>data) {
			this.mInflater = LayoutInflater.from(context);
			this.mDatap=data;
		}

		public int getCount() {
			return mDatap!=null ? mDatap.size() : 0;
		}

		/**
		 * getItem and getItemId are placeholders; clicks read mDatap by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.list_item_icon_text_friendlist_three, null);
				holder.head = (ImageView)convertView.findViewById(R.id.icon);
				holder.nickName = (TextView)convertView.findViewById(R.id.usernameText);
				holder.tlTitle = (TextView)convertView.findViewById(R.id.genderAgeText);
				holder.mtTitle = (TextView)convertView.findViewById(R.id.signatureText);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String nickName = (String) mDatap.get(position).get("nickName");
			String tlTitle = (String) mDatap.get(position).get("tlTitle");
			String mtTitle = (String) mDatap.get(position).get("mtTitle");
			
			// Text longer than 10 characters keeps its first 10 plus "...": a 12-character
			// nickname shows as 13 characters.
			if (!TextUtils.isEmpty(tlTitle) && tlTitle.length() > 10) {
				tlTitle = tlTitle.substring(0, 10) + "...";
			}
			if (!TextUtils.isEmpty(nickName) && nickName.length() > 10) {
				nickName = nickName.substring(0, 10) + "...";
			}
			if (!TextUtils.isEmpty(mtTitle) && mtTitle.length() > 10) {
				mtTitle = mtTitle.substring(0, 10) + "...";
			}
			holder.nickName.setText(nickName);
			holder.tlTitle.setText(tlTitle);
			holder.mtTitle.setText(mtTitle);
			try {
				String attPic = (String)mDatap.get(position).get("headUrl");
				// Maps headUrl to a file under the local head-picture folder and decodes it at no
				// more than 175 by 175; a missing file leaves bitmap null.
				String sdPath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",attPic,1);
				bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175, 175,true);
				if (bitmap != null) {
					holder.head.setImageBitmap(bitmap);
				} else if (!TextUtils.isEmpty(attPic)) {
					// 本地没有头像时先显示默认图，再下载
					holder.head.setImageResource(R.drawable.attrcomment_girl);
					// Creates the parent folder of the target file so the download threads can
					// write to it; for example "/a/b/c.jpg" gives "/a/b/".
					String filepath=sdPath.substring(0, sdPath.lastIndexOf("/")+1);
					File file = new File(filepath);
					if(!file.exists()){
						file.mkdirs();
					}
					// Only one download at a time; rows passed over here keep the placeholder
					// until the redraw after that download, when getView runs again.
					if (candownload) {
						new downloadTask(attPic, 5, sdPath).start();
						candownload = false;
					}
				} else {
					holder.head.setImageDrawable(null);
				}
			}catch (Exception e) {
					e.printStackTrace();
			}
			
			return convertView;
		}
		
		/**
		 * Any exception, whether from the index lookup or the Long cast, is swallowed, so a bad
		 * row does nothing on click.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			try{
				if(position >= 0 && mDatap != null && mDatap.size()>0 && mDatap.size()>=position){
					Map<String,Object> map=mDatap.get(position);
					try{
						Long id2 = (Long)map.get("id");
						
						toTouristInformation(id2);
						
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch(Exception e){
			}
		}
		
	}
	
	/**
	 * On "rmsg"="1" it removes the query dialog and builds new adapters; a new MyAdapter is needed
	 * because getAdmireMsgList replaces mData rather than changing it in place.
	 */
	public class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg ="0";
			// A message without "rmsg" yields null, which "1".equals treats as no match.
			rmsg= msg.getData().getString("rmsg"); // 得到消息
			if("1".equals(rmsg)){
				
				removeDialog(DIALOG_PROCESS_ADMIREQUERY);
				adapter = new MyAdapter(AdmireListActivity.this,mData);
				mListView.setOnItemClickListener(adapter);
				mListView.setAdapter(adapter);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AdmireListActivity.this, R.layout.list_item_admirelist_search, list);
				// Suggestions appear after one typed character.
				search_edittext.setThreshold(1);//输入1个字母就开始进行自动提示
				//编辑框setAdapter
				//下拉搜索建议
				if(arrayAdapter!=null)
				{
					try {
						search_edittext.setAdapter(arrayAdapter);
					} catch(OutOfMemoryError e) {
						Log.v("OOM", "AdmireListActivity holder.head.setImageResource oom");
						DataPreload.doOom();
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Splits the file into threadNum byte ranges fetched by FileDownloadThread, polls every 10 ms
	 * until all are finished, then sends what 0 to mHandler.
	 */
	public class downloadTask extends Thread {
		/**
		 * Overwritten by the constructor; getView passes 5.
		 */
		private int threadNum = 5;
		private int blockSize, downloadSizeMore;
		String threadNo;
		String urlStr;
		String fileName;

		public downloadTask(String urlStr, int threadNum, 
				            String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				// This connection is opened only to read the length and is disconnected before the
				// range threads start.
				URLConnection conn = url.openConnection();
				int fileSize = conn.getContentLength();
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
				// Example: 1003 bytes and 5 threads give blockSize 200 and remainder 3, so threads
				// 0 to 3 get 0–199, 200–399, 400–599 and 600–799, and the last gets 800 to 5*200+3
				// = 1003.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum); 
				File file = new File(fileName);

				for (int i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = null;
					if (i < (threadNum - 1)) {
						fdt = new FileDownloadThread(url, 
	                                   file, blockSize * i, (i + 1) * blockSize - 1);

					} else {
						fdt = new FileDownloadThread(url, 
	                     file, blockSize * i, (i + 1) * blockSize + downloadSizeMore);

					}
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}

				boolean finished = false;
				while (!finished) {
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						if (!fds[i].isFinished()) {
							finished = false;
						} 
					}
					sleep(10);// 避免CPU资源过多占用
				}
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the gate reopens on the main thread without a redraw, so the next
				// getView call may try again.
				mHandler.post(new Runnable() {
					public void run() {
						candownload = true;
					}
				});
			}
		}
	}
}
