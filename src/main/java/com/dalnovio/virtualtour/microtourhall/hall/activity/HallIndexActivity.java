/*
 * Shows a paged list of micro-tour entries, loading one page of PAGESIZE items at a time on a
 * worker thread and handing the results back to the UI through mHandler. Start-up and the refresh
 * button run InitPageTask, which posts INIT_FINISHED. That message computes the page count and
 * calls nextPage, which starts MyThread, and MyThread posts a copied, extended list that replaces
 * mData on the main thread. Stopping a scroll with the footer row visible asks for the next page,
 * while the flags isRefresh and isGood keep one load running at a time and block refresh during
 * scrolls. Tapping a row fetches full details in QueryCheckinOneMsgPageTask, and missing head
 * pictures are fetched by downloadTask, which posts message 0 to redraw the list.
 */
package com.dalnovio.virtualtour.microtourhall.hall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.result.MicroTourR;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.hall.factory.UIFactory;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HallIndexActivity extends Activity {

	/**
	 * Dialog ids for showDialog and removeDialog; within this class only DIALOG_PROCESS is
	 * requested, by QueryCheckinOneMsgPageTask.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int DIALOG_PROCESS_TWO = 1;

	/**
	 * Message codes handled by mHandler; downloadTask also sends the plain value 0 to report a
	 * saved picture.
	 */
	private static final int INIT_FINISHED = 2;

	private static final int MSG_DATA_REFRESH = 3;

	private static final int TIMEOUT = 5;
	private static final int NONETWORK = 6;
	public static final int PERSONAL = 7;
	public static final int TOURLOG = 8;

	/**
	 * Sent by MyThread when the server returns an empty page, which marks the end of the data.
	 */
	private static final int ISLAST = 9;

	private ListView listView = null;
	/**
	 * Adapter position of the last visible row, updated on every scroll. When it equals
	 * adapter.getCount() the footer view, which sits just after the data rows, is on screen.
	 */
	private int lastItem = 0;
	public MyAdapter adapter;
	/**
	 * totalPage is derived from total in initProuctsList. pageNum is the next page to load; it
	 * starts at 1 and rises after each successful load.
	 */
	private int totalPage = 0;
	private int pageNum = 0;
	/**
	 * True once the footer view has been taken out of the list; every removal and re-add checks it
	 * so the footer is never removed or added twice.
	 */
	private boolean footFlag = false;
	private LinearLayout footViewLayout = null;

	/**
	 * Item count set by InitPageTask: -1 before the check and when there is no network, otherwise
	 * the fixed value 130.
	 */
	private int total = 0;
	private static final int PAGESIZE = 12;

	/**
	 * Id of the last item loaded so far, sent to the server as the cursor for the next page; 0
	 * asks for the start.
	 */
	private long lastIndex = 0;
	
	/**
	 * Scratch values written by MyThread for each item as it builds the row maps.
	 */
	private String headUrl = "";
	private String microTourPicUrl = "";

	private Bitmap bitmap;

	/**
	 * Set in onDestroy so handler messages and task results that arrive later are ignored.
	 */
	private boolean cancel;
	
	/**
	 * Lets only one head-picture download run at a time. getView clears it when it starts one, and
	 * message 0 or a failed download sets it back.
	 */
	private boolean candownload;
	
	/**
	 * True while a MyThread page load is running, so nextPage does not start a second one.
	 */
	private boolean isRefresh;
	
	/**
	 * wtype defaults to 3 and is passed to the server query; the value 3 also enables the
	 * head-picture click and the key blocking in onKeyDown. sceId defaults to 0.
	 */
	private int wtype;
	private long sceId;
	/**
	 * False while the list scrolls or a page is loading; the refresh button does nothing unless it
	 * is true.
	 */
	private boolean isGood;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		wtype = this.getIntent().getIntExtra("wtype", 3);
		sceId = this.getIntent().getLongExtra("sceID", 0L);
		isRefresh = false;
		candownload = true;
		isGood = true;
		cancel = false;
		setContentView(R.layout.hall_index);
		// Refresh resets every paging field and the data list, builds a new adapter, re-adds the
		// footer if it had been removed and reruns the start-up task. Setting lastIndex back to 0
		// makes the next load start again from the first item.
		Button refreshbutton=(Button) findViewById(R.id.buttonrefresh);
		refreshbutton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isGood){
					lastItem = 0;
					totalPage = 0;
					pageNum = 0;
					lastIndex = 0;
					headUrl = "";
					microTourPicUrl = "";
					mData = new ArrayList<Map<String, Object>>();
					initAdapter();
					// The footer goes back in before setAdapter, so the new adapter is installed
					// with the footer in place.
					if (footFlag && footViewLayout != null  && listView != null) {
						listView.addFooterView(footViewLayout);
						footFlag = false;
					}
					if (listView != null && adapter != null) {
						listView.setAdapter(adapter);
					}
					 InitPageTask task = new InitPageTask(HallIndexActivity.this);
				     task.execute("");
				}
			}
		});
		// mData must exist before the adapter and list are set up, because getCount reads it.
		mData = new ArrayList<Map<String, Object>>();
		initAdapter();
		initListView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				taskExecute(position);
			}
		});
		InitPageTask task = new InitPageTask(HallIndexActivity.this);
		task.execute("");
	}
	
	private List<Map<String, Object>> mData;
	
	public void initAdapter() {
		adapter = new MyAdapter(this);
	}
	
	/**
	 * Ceiling division of total by PAGESIZE. For example, 130 items at 12 per page is 10 remainder
	 * 10, so 11 pages. With total -1, -1 % 12 is -1 in Java and -1 / 12 is 0, so totalPage becomes
	 * 1.
	 */
	private void initProuctsList() {
		pageNum = 1;
		int size = total;
		if (size % PAGESIZE == 0)
			totalPage = size / PAGESIZE;
		else {
			totalPage = size / PAGESIZE + 1;
		}
	}

	public void initListView() {
		listView = (ListView) findViewById(R.id.searchList);
		listView.setDivider(null);
		footViewLayout = UIFactory.createFootView(HallIndexActivity.this);
		if (footViewLayout != null && listView != null) {
			listView.addFooterView(footViewLayout);
			footFlag = false;
		}
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		listView.setSelector(getResources().getDrawable(
				R.drawable.listview_itembg_selector));
		// While the list is scrolling, refresh is disabled. When scrolling stops with the footer
		// visible, the next page is requested; otherwise refresh is re-enabled unless a load is
		// still running.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					isGood = false;
				} else if (adapter != null
						&& lastItem == adapter.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					isGood = false;
					nextPage();
				}
				else if(!isRefresh)
				{
					isGood = true;
				}
			}
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, 5 visible rows starting at position 10 give 14.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}
	/**
	 * When pageNum equals totalPage the last page is about to load, so the footer goes now. Once
	 * pageNum is past totalPage nothing more loads. Otherwise a MyThread load starts unless one is
	 * running, and the list stays at lastItem. With 11 pages, pageNum 11 removes the footer and
	 * still loads, and pageNum 12 only makes sure the footer is gone.
	 */
	private void nextPage() {
		if (!footFlag  && pageNum == totalPage && listView != null && footViewLayout != null) {
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		if (pageNum > totalPage) {
			if (!footFlag && listView != null && footViewLayout != null) {
				listView.removeFooterView(footViewLayout);
				footFlag = true;
			}
		} else {
			if(!isRefresh)
			{
				isRefresh = true;
				Thread t = new Thread(new MyThread());
				t.start();
			}
			if (listView != null) {
				listView.setSelection(lastItem);
			}
		}
	}
	
	/**
	 * Runs on the main thread and is where worker results change the list and the paging flags;
	 * every message is dropped once cancel is set.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!cancel) {
				switch (msg.what) {
				case ISLAST:
					removeDialog(DIALOG_PROCESS);
					if (!footFlag) {
						listView.removeFooterView(footViewLayout); // 没有数据
						footFlag = true;
					}
					// pageNum is one past the last filled page here, so this makes pageNum greater
					// than totalPage and later nextPage calls load nothing.
					totalPage = pageNum - 1;
					isGood = true;
					isRefresh = false;
					break;
				case INIT_FINISHED:
					// After start-up a total of -1 gives one page, so the footer is removed and a
					// toast asks for a refresh; otherwise the first page is loaded.
					initProuctsList();
					if (!footFlag && totalPage <= 1
							&& listView != null
							&& footViewLayout != null) {
						listView.removeFooterView(footViewLayout);
						footFlag = true;
					}
					if(total == -1)
					{
						Toast.makeText(HallIndexActivity.this,
								"连接超时，请按刷新键刷新", Toast.LENGTH_SHORT).show();
						
					}
					 else {
						nextPage();
					}
					break;
				case MSG_DATA_REFRESH:
					// pageNum advances only after data has actually arrived. mData is then
					// replaced with the list MyThread built from a copy of the old one plus the
					// new page.
					pageNum++;
					mData = (List<Map<String, Object>>) msg.obj;
					if (adapter != null)
						adapter.notifyDataSetChanged();
					isRefresh = false;
					isGood = true;
					break;
				case TIMEOUT:
					Toast.makeText(HallIndexActivity.this,
								"连接超时，请按刷新键刷新", Toast.LENGTH_SHORT).show();
					isGood = true;
					isRefresh = false;
					break; 
				// Sent by downloadTask once a head picture is saved. Redrawing lets getView find
				// the file on the SD card, and the flag allows the next download.
				case 0:
					candownload = true;
					 if(adapter!=null){
					        adapter.notifyDataSetChanged();
					 }
					break;
				case NONETWORK:
					Toast.makeText(HallIndexActivity.this, "无网络连接，请查看设置",
							Toast.LENGTH_SHORT).show();
					isGood = true;
					isRefresh = false;
					break;
				
				}
			}
		}
	};
	
	@Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Builds rows straight from mData by position; getItem and getItemId return fixed values.
     */
    public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row is reused along with its ViewHolder, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_microtour, null);

				holder.img = (ImageView) convertView.findViewById(R.id.icon);
				holder.checkinphoto = (ImageView) convertView.findViewById((R.id.checkinphoto));
				holder.memName = (TextView) convertView
						.findViewById(R.id.artistTextNormal);
				holder.info = (TextView) convertView
						.findViewById(R.id.durationTextNormal);
				holder.time = (TextView) convertView.findViewById(R.id.timeTextView);
				holder.mtClient = (TextView) convertView.findViewById(R.id.mtClientTextView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mData != null) {
				holder.memName.setText((String) mData.get(position).get(
						"memName"));
				String curTL_Content = (String) mData.get(position).get(
						"info");
		        if(curTL_Content!=null)
		        {
		        	// Long text is cut to its first 20 characters plus an ellipsis; 25 characters,
		        	// for example, become 20 followed by "...".
		        	if(curTL_Content.length()>20)
		        	{
		        		curTL_Content = curTL_Content.substring(0,20)+"...";
		        	}
		        	holder.info.setText(curTL_Content);
		        }
				holder.info.setText(curTL_Content);
				String time = (String) mData.get(position).get("time");
				String mtClient = (String) mData.get(position).get(
						"mtClient");
				holder.time.setText(time);
				holder.mtClient.setText(mtClient);
				// The head picture's local path is derived from its remote URL, and a bitmap
				// bounded to 175 by 175 is read from there.
				String sdPath = DataPreload.convertRemoteUrlToSdPath(
						"/sdcard/gongwan/picture/headpic/",
						(String) mData.get(position).get("img"), 1);
				bitmap = null;
				bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(sdPath, 175, 175, true);
				if (bitmap != null) {
					holder.img.setImageBitmap(bitmap);
				} else {
					// When no local file is found and the row has a URL, the target directory is
					// created and a download starts, but only if no other download is running.
					// Other rows get their turn on the redraw that follows message 0.
					if (!TextUtils.isEmpty((String) mData.get(position)
							.get("img"))) {
						String filepath = sdPath.substring(0,  sdPath.lastIndexOf("/") + 1);
						File file = new File(filepath);
						if (!file.exists()) {
							file.mkdirs();
						}
						String attPic = (String) mData.get(position)
								.get("img");
						if (candownload) {
							downloadTask downloadtask = new downloadTask(attPic,
									5, sdPath);
						    downloadtask.start();
						    candownload = false;
						}
					} 
				}
				String microTourPic = (String) mData.get(position)
						.get("mtLink");
				// The check-in marker shows only for rows that have an mtLink value.
				if(!TextUtils.isEmpty(microTourPic))
				{
					holder.checkinphoto.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.checkinphoto.setVisibility(View.GONE);
				}
			}            
	        // Only for wtype 3 does tapping the head open the member's details. A tourist signed
	        // in with a positive id goes there directly; anyone else goes through the login
	        // screen, which receives the target page and the member id as extras.
	        if(wtype == 3)
	        {
	        	holder.img.setOnClickListener(new OnClickListener(){
		    		@Override
		    		public void onClick(View v) {
		    			if (mData != null) {
		    				Long curTourist_tempId = (Long) mData.get(position).get(
		    						"memId");
		    				Tourist curTourist = MyApp.getTourist();
		    				long curTouristId = -1;
		    				if (curTourist != null) {
		    					curTouristId = curTourist.getId();
		    				}
		    				if (curTouristId > 0 && curTourist_tempId >= 0) {
		    					DataPreload.toMemberDetailInformation(curTourist_tempId, HallIndexActivity.this);
		    				} else if (curTourist_tempId >= 0) {
		    					try {
		    						Intent intent = new Intent();
		    						intent.setClass(HallIndexActivity.this,
		    								LoginActivity_Two.class);
		    						intent.putExtra("toPage", "TouristInformationActivityfornewui");
		    						intent.putExtra("TAG", HallIndexActivity.class.getSimpleName());
		    						intent.putExtra("curLookTouristId", curTourist_tempId);
		    						intent.putExtra("wtype", wtype);
		    						removeDialog(DIALOG_PROCESS);
		    						startActivity(intent);
		    					} catch (Exception e) {
		    						removeDialog(DIALOG_PROCESS);
		    						e.printStackTrace();
		    						
		    					}
		    				}
		    			}
		    		}
		    	});
	        }
			return convertView;
		}

	}
	
	/**
	 * Holds a row's child views and is stored as the row's tag.
	 */
	public final class ViewHolder {
		public ImageView img;
		public ImageView checkinphoto;
		public TextView memName;
		public TextView info;
		public TextView time;
		public TextView mtClient;
	}
	
	private void cancelAllTasks() {

	}

	/**
	 * cancel is set first so handler messages, task results and later callbacks do nothing; then
	 * the view and data references are dropped.
	 */
	@Override
	public void onDestroy() {
		cancel = true;
		listView = null;
		MenuView = null;
		pop = null;
		footViewLayout = null;
		curMicroTour = null;
		curMicroTourR = null;
		headUrl = null;
		microTourPicUrl = null;
		bitmap = null;
		mData = null;
		adapter = null;
		pdialog = null;
		super.onDestroy();
		cancelAllTasks();
	}
	
	private ProgressDialog pdialog;
	
	private MicroTour curMicroTour;
	private MicroTourR curMicroTourR;
	
	/**
	 * Passes the tapped position to QueryCheckinOneMsgPageTask as a string; negative positions are
	 * ignored.
	 */
	private void taskExecute(int position) {
		if (position >= 0) {
			QueryCheckinOneMsgPageTask userMessagePageTask = new QueryCheckinOneMsgPageTask(
					HallIndexActivity.this);
			userMessagePageTask.execute(position + "");
		}
	}
	
	/**
	 * Creates the spinner dialogs for showDialog. DIALOG_PROCESS is kept in pdialog so
	 * onProgressUpdate can reach it, and each dialog cancels itself from its button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROCESS:

			pdialog = new ProgressDialog(HallIndexActivity.this);
			pdialog.setMessage("查询中，请稍后..");
			pdialog.setTitle("查询");
			pdialog.setIndeterminate(false);
			pdialog.setCancelable(true);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdialog.cancel();
						}
					});
			pdialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pdialog.show();
			dialog = pdialog;

			break;
		case DIALOG_PROCESS_TWO:

			dialog = new ProgressDialog(HallIndexActivity.this);
			((ProgressDialog) dialog).setMessage("查询中，请稍后..");
			((ProgressDialog) dialog).setTitle("查询");
			((ProgressDialog) dialog).setIndeterminate(false);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog)
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setButton(
					DialogInterface.BUTTON_POSITIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((ProgressDialog) dialog).cancel();
						}
					});
			((ProgressDialog) dialog)
					.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			((ProgressDialog) dialog).show();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For wtype 3, the back and menu keys are reported as not handled and never reach the
		// Activity's default handling.
		if (wtype == 3 && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Creating the task shows the progress dialog, so it must be constructed on the main thread.
	 * Each branch of onPostExecute removes that dialog unless the activity was destroyed.
	 */
	public class QueryCheckinOneMsgPageTask extends
			AsyncTask<String, Integer, String> {
		public QueryCheckinOneMsgPageTask(Context context) {
			showDialog(DIALOG_PROCESS);
		}
		@Override
		protected String doInBackground(String... params) {
			// The result is "1" once the row has an id of 0 or more, even when the network check
			// fails and nothing is fetched. Any other case, including a parse failure or an
			// exception while reading mData, leaves it empty.
			String msg = "";
			String positions = params[0];
			int position = -1;
			if (positions != null) {
				try {
					position = Integer.parseInt(positions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// These fields are shared with onPostExecute, which reads them after this method
			// returns.
			curMicroTour = null;
			curMicroTourR = null;
			if (position >= 0) {
				try {
					if (mData != null) {
						Map<String, Object> curMap = mData.get(position);
						if (curMap != null) {
							Long id = (Long) mData.get(position).get("id");
							if (id >= 0) {
								curMicroTour = null;
								curMicroTourR = null;
								boolean isNetOk = DataPreload
										.NetWorkStatusSimple(HallIndexActivity.this);
								if (isNetOk) {
									curMicroTourR = DataPreload.getMicroTourById(id);
									if (curMicroTourR != null) {
										curMicroTour = curMicroTourR.getMicroTour();
									}
								}
								msg = "1";
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return msg;
		}
		protected void onPostExecute(String result) {
			if (!cancel) {
				// With a fetched item, a signed-in tourist goes straight to CheckInDetailActivity;
				// anyone else goes to the login screen, which receives the target page name and
				// the item.
				if (!TextUtils.isEmpty(result) && result.equals("1")) {
					if (curMicroTour != null) {
						try {
							Tourist curTourist = MyApp.getTourist();
							if (curTourist != null) {
								Intent intent = new Intent(
										HallIndexActivity.this,
										CheckInDetailActivity.class);
								Bundle bundle = new Bundle();
								if (curMicroTour != null) {
									bundle.putSerializable("microTour",
											curMicroTour);
								}
								intent.putExtras(bundle);
								intent.putExtra("wtype", wtype);
								removeDialog(DIALOG_PROCESS);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(HallIndexActivity.this,
										LoginActivity_Two.class);
								Bundle bundle = new Bundle();
								intent.putExtra("toPage", "CheckInDetailActivity");
								if (curMicroTour != null) {
									bundle.putSerializable("microTour",
											curMicroTour);
								}
								intent.putExtras(bundle);
								intent.putExtra("wtype", wtype);
								removeDialog(DIALOG_PROCESS);
								startActivity(intent);
							}
						} catch (Exception e) {
							removeDialog(DIALOG_PROCESS);
							e.printStackTrace();
						}
					} else if (curMicroTourR != null) {
						removeDialog(DIALOG_PROCESS);
						String codeT = curMicroTourR.getCodeT();
						// A reply code of "-2" is shown as a deleted item; any other code is shown
						// as not found.
						if(!TextUtils.isEmpty(codeT) && codeT.equals("-2")){
							Toast.makeText(HallIndexActivity.this.getApplicationContext(),
									R.string.microtour_delete, Toast.LENGTH_SHORT).show();			
						}
						else{
							Toast.makeText(HallIndexActivity.this.getApplicationContext(),
									R.string.str_query_no, Toast.LENGTH_SHORT).show();	
						}		
					} else {
						removeDialog(DIALOG_PROCESS);
						Toast.makeText(HallIndexActivity.this.getApplicationContext(),
								R.string.str_query_no, Toast.LENGTH_SHORT).show();
					}
				} else {
					removeDialog(DIALOG_PROCESS);
					Toast.makeText(HallIndexActivity.this.getApplicationContext(),
							R.string.str_query_no, Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (pdialog != null)
				pdialog.setProgress(values[0]);
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private View MenuView;
    /**
     * Toggles a popup. The first call shows it with a transparent background, and a call while it
     * is showing closes it. A call while a hidden one exists recreates it with a gray background
     * that does not close on outside touches.
     */
    public void popMenu(View menuview, View view) {
		if (pop == null) { 
			pop = new PopupWindow(menuview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			pop.setBackgroundDrawable(new ColorDrawable(0));
			pop.setAnimationStyle(R.style.PopupAnimation);
			pop.setOutsideTouchable(true);
			pop.showAsDropDown(view, 1, 0);
			pop.update();
		} else 
		{
			if (pop.isShowing()) {
				pop.dismiss();
				pop = null;
			} else {
				pop = null;
				pop = new PopupWindow(menuview,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				pop.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
				pop.setAnimationStyle(R.style.PopupAnimation);
				pop.setOutsideTouchable(false);
				pop.showAsDropDown(view, 1, 0);
				pop.update();
			}
		}
    }
    private PopupWindow pop;
    
    /**
     * Wires the popup's two rows to the PERSONAL and TOURLOG handlers.
     */
    public void initLayout(View view) {
		LinearLayout myrow1 = (LinearLayout) view.findViewById(R.id.new_file_layout);
		myrow1.setPadding(0, 0, 2, 0);
		LinearLayout row1 = (LinearLayout) view.findViewById(R.id.row1);
		popviewOnClick(PERSONAL, row1);
		LinearLayout row2 = (LinearLayout) view.findViewById(R.id.row2);
		popviewOnClick(TOURLOG, row2);
	}
    
    /**
     * Each handler shows a toast for its row and closes the popup if one exists.
     */
    public void popviewOnClick(int index, LinearLayout mLayout) {
	switch (index) {
	case PERSONAL:
		mLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(HallIndexActivity.this, "个人", Toast.LENGTH_LONG);
			    toast.show();
				if(pop != null)
				{
				  pop.dismiss();
				}
			}
			
		});
		break;
	case TOURLOG:
		mLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(HallIndexActivity.this, "游记", Toast.LENGTH_LONG);
			    toast.show();
				if(pop != null)
				{
				  pop.dismiss();
				}
			}
			
		});
		break;
	}
}
    
	/**
	 * Runs on InitPageTask's worker thread and changes only total, setting it to 130 when the
	 * network is reachable; otherwise total keeps the -1 set just before the call.
	 */
	private void initData(){
        boolean isNetOk = DataPreload
				.NetWorkStatusSimple(HallIndexActivity.this);
		if(isNetOk)
		{
			total = 130;
		}
	}
	
	/**
	 * Runs initData off the main thread and then posts INIT_FINISHED, unless the activity has been
	 * destroyed.
	 */
	class InitPageTask extends AsyncTask<String, Integer, String> {
		public InitPageTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			total = -1;
			initData();
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (!cancel) {
				Message msg = new Message();
				msg.what = INIT_FINISHED;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}


	/**
	 * Loads one page of up to PAGESIZE items after lastIndex on a plain thread and reports through
	 * mHandler. It sends MSG_DATA_REFRESH with the grown list, ISLAST for an empty page, TIMEOUT
	 * for a null reply and NONETWORK when there is no connection.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			boolean isNetOk = DataPreload
					.NetWorkStatusSimple(HallIndexActivity.this);
			if (isNetOk) {
				List<MicroTour> mtList = DataPreload.getMicroTourAL(wtype, sceId,
						PAGESIZE, lastIndex);
				if (mtList != null) {
					int n = mtList.size();
					if (n > 0) {
						// The new rows go into a copy, so the adapter keeps reading the old list
						// until the main thread swaps in the new one.
						List<Map<String, Object>> tmpmData = mData != null
								? new ArrayList<Map<String, Object>>(mData) : null;
						for (int i = 0; i < n; i++) {
							MicroTour mMicroTour = mtList.get(i);
							Map<String, Object> map = null;
							// A picture URL is stored only when initUri or initCheckInUri returns
							// a non-empty value, so rows without one have no img or mtLink key.
							headUrl = mMicroTour.getMemFace();
							map = new HashMap<String, Object>();
							if (!TextUtils.isEmpty(headUrl)) {
								headUrl = DataPreload
										.initUri(headUrl, 2 * 32);
								if (!TextUtils.isEmpty(headUrl)) {
									map.put("img", headUrl);
								}
							}
							microTourPicUrl = mMicroTour.getMtLink();
							if(!TextUtils.isEmpty(microTourPicUrl))
							{
								microTourPicUrl = DataPreload
								.initCheckInUri(microTourPicUrl, 4 * 32);
								if (!TextUtils.isEmpty(microTourPicUrl)) {
									map.put("mtLink", microTourPicUrl);
								}
							}
							map.put("memName", mMicroTour.getMemName());
							map.put("info", mMicroTour.getMtContent());
							map.put("time", mMicroTour.getStrTime());
							map.put("mtType", mMicroTour.getMtType());
							map.put("mtName", mMicroTour.getMtName());
							map.put("id", mMicroTour.getId());
							map.put("idImg", mMicroTour.getId() + "");
							map.put("memId", mMicroTour.getMemId());
							map.put("sceId", mMicroTour.getSceId());
							map.put("longitude", mMicroTour.getLongitude());
							map.put("latitude", mMicroTour.getLatitude());
							map.put("commentCount",
									mMicroTour.getCommentCount());
							map.put("mtView", mMicroTour.getMtView());
							map.put("mtClient", mMicroTour.getMtClient());
							if (tmpmData != null) {
								tmpmData.add(map);
							}
						}
						// The last item's id becomes the cursor for the next page.
						lastIndex = mtList.get(n - 1).getId();
						if (tmpmData != null) {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_DATA_REFRESH, tmpmData));
						}
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(ISLAST));
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(TIMEOUT));
				}
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(NONETWORK));
			}
		}
	}
	
	/**
	 * Downloads one file by splitting it into byte ranges fetched by parallel FileDownloadThread
	 * workers, then signals the activity with message 0.
	 */
	public class downloadTask extends Thread {  
	  
	 private int threadNum=5;    //默认线程数为5  
	    private int blockSize;      //Block size       
	    private int downloadSizeMore;   //未分配的剩余量  
	    String urlStr,threadNo,fileName;    //url和本地文件地址.  
	      
	    public downloadTask(String urlStr,int threadNum,String fileName){  
	        this.urlStr=urlStr;  
	        this.threadNum=threadNum;  
	        this.fileName=fileName;  
	    }  
	  
	    public void run() {  
	        FileDownloadThread[] fds = new FileDownloadThread[threadNum];  
	        try {  
	            URL url = new URL(urlStr);  
	            /** 
	             * 以HTTP协议打开一个到URL的连接，并返回一个URLConnection对象 
	             */  
	            URLConnection conn = url.openConnection();  
	            // This connection is used only to read the size and is closed before the ranged
	            // downloads start.
	            int fileSize=conn.getContentLength();  //根据响应获取文件大小 
	            if (conn instanceof HttpURLConnection) {
	                ((HttpURLConnection) conn).disconnect();
	            }
	            // Each worker gets fileSize / threadNum bytes, and the last one also takes the
	            // remainder. For example, 1003 bytes on 5 threads gives blocks of 200, ranges
	            // 0-199 through 600-799, and 800-1002 for the last worker. Range ends are
	            // inclusive.
	            blockSize=(fileSize/threadNum);  
	            downloadSizeMore=(fileSize%threadNum);  
	            File file = new File(fileName);  //创建目标文件  
	            for (int i = 0; i < threadNum; i++) {  //多线程下载  
	                FileDownloadThread fdt = null;  
	                if(i==threadNum-1){  //处理未分配完的字节  
	                    fdt = new FileDownloadThread(url, file,  
	                            blockSize*i, (i+1)*blockSize+downloadSizeMore-1);  
	                }else{  
	                    fdt = new FileDownloadThread(url, file,  
	                            blockSize*i, (i+1)*blockSize-1);  
	                }  
	                fdt.setName("Thread"+i);//设置线程名称  
	                fdt.start();  
	                fds[i] = fdt;  //保存线程，用来监视线程是否结束.  
	            }  
	            boolean finished = false;  
	            // Polls until every worker reports that it has finished.
	            while(!finished){  
	                finished = true;  
	                for (int i = 0; i < fds.length; i++) {  
	                    if(!fds[i].isFinished()){  
	                        finished = false;  
	                    }  
	                }  
	                this.sleep(10);  //每10毫秒检测一次，是个比较耗资源的过程.  
	            }  
	            Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            // On failure the flag is restored on the main thread so a later getView can try
	            // again; no redraw is sent.
	            mHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    candownload = true;
	                }
	            });
	        }  
	    }
	}
}
