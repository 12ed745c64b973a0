/*
 * Shows the scenic spots of one topic. It reads the topic id and title from the launching intent.
 * QueryScenicOneMsgPageTask loads the topic from a cached .dat file or the network and fills mData
 * with one map per spot. The task's completion and a 30-second timer each post ON_ATTR_EXECUTE to
 * mHandler, which either reports a timeout or binds the list and the topic abstract. Tapping a row
 * asks the native layer for that scene's map, then polls MyApp about once a second for up to eight
 * seconds before opening MainActivity. onPause drops the views and list data, and onResume
 * rebuilds them through init, which reloads the topic.
 */
package com.dalnovio.virtualtour.topic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.remote.TopicsItem;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.result.TopicsItemR;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TopicsItemListActivity extends Activity {
	public final static String TAG=TopicsItemListActivity.class.getSimpleName();
	
	/**
	 * DIALOG_PROCESS covers the topic load and DIALOG_PROCESSING the wait for a scene map;
	 * MSG_WAIT_MAP, MSG_HAS_MAP and ON_ATTR_EXECUTE are mHandler message codes.
	 */
	private static final int DIALOG_PROCESS = 0;
	private static final int DIALOG_PROCESSING = 1;	
	private static final int DIALOG_PROCESS_CHECKINQUERY = 5;
	private static final int MSG_WAIT_MAP = 3;
	private static final int MSG_HAS_MAP = 4;
	private static final int ON_ATTR_EXECUTE =7;
	private ProgressDialog pdialog;
		private ProgressDialog pdialog_init;
		private Timer timer;
		private Activity mActivity;
		private Scenic curScenic;
     	List<Scenic> sceList;
		private String content ;
		private String sceAbstract ;
			private ListView listView;
			public MyAdapter adapter;
			
			private Button buttonAllclose1;
			private ViewFlipper mViewFlipper;
			private Button buttonAllclose2;
			private Button buttonfirst1;
			private Button buttonfirst2;
			private Button buttonsecond1;
			private Button buttonsecond2;
			private TextView tvtitle;


			
			/**
			 * One map per scenic spot with keys SceAbstract, id, sceName, SceViewCount and
			 * sometimes headUrl. The background task fills it, and the adapter and the row click
			 * handler read it by position. onPause sets it to null and init replaces it.
			 */
			private List<Map<String,Object>> mData;
			private TextView scenicintroTextView;
			private Long topicsItemId;
			private String title;
			
			public Long id;
			public String sceName;
			public String SceAbstract;
			public String SceViewCount;
		
			public Drawable head;
		
			public List<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
			/**
			 * Milliseconds left in the scene-map poll; each row tap sets it to 8000 and each
			 * MSG_WAIT_MAP round lowers it by 1000.
			 */
			private int mRemain;
	        private String headUrl="";
			/**
			 * Set by TimerTestTask and cleared only by setTimer; while it is true, ON_ATTR_EXECUTE
			 * shows the timeout toast instead of binding the list.
			 */
			private boolean isTimeout=false;
			

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topicsitemlist);

		mActivity=this;
		Bundle bundle =this.getIntent().getExtras();
		// getLong returns 0 when "id" is absent, and init then starts no load because it queries
		// only for ids above zero.
		topicsItemId=bundle.getLong("id");
		title=bundle.getString("title");	

		init();
	}
	
	/**
	 * Cancelling the timer keeps TimerTestTask from firing after the activity is gone.
	 */
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();			
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROCESS:
			pdialog = new ProgressDialog(mActivity);
			pdialog.setMessage(getString(R.string.process_msg));
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.show();
			return pdialog;
	
		case DIALOG_PROCESSING:
			ProgressDialog   pdialog2 = new ProgressDialog(this);
			pdialog2.setMessage(getString(R.string.process_msg));
			pdialog2.setIndeterminate(true);
			pdialog2.setCancelable(false);
			pdialog2.show();
			return pdialog2;
			
		case DIALOG_PROCESS_CHECKINQUERY:
			pdialog_init = new ProgressDialog(mActivity);
			pdialog_init.setMessage(getString(R.string.process_msg));
			pdialog_init.setIndeterminate(true);
			pdialog_init.setCancelable(false);
			pdialog_init.show();
			return pdialog_init;
						

		}
		return null;
	}

	@Override
	protected void onPause() {
		// onResume checks listView to decide whether to rebuild. mData is nulled so that a task
		// still running sees mData differ from its captured list and stops adding rows.
		listView=null;
		adapter = null;
		buttonAllclose1=null;
		mViewFlipper=null;
		buttonAllclose2=null;
		buttonfirst1=null;
		buttonfirst2=null;
		buttonsecond1=null;
		buttonsecond2=null;
		mData = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// On first start onCreate has already run init, so listView is set and this is skipped.
		// After a pause it rebuilds the views and, for a positive topicsItemId, starts a fresh
		// query.
		if (listView==null) {
			init();
		}		
		super.onResume();
	}

	private void init() {		

		// Each init makes a new list, so a task started by an earlier init keeps its old list,
		// which no longer matches mData.
		mData = new ArrayList<Map<String, Object>>();
	

		scenicintroTextView=(TextView) findViewById(R.id.topoicsitem_introduce);
		
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		if (tvtitle!=null&&!TextUtils.isEmpty(title)) {
			
			// Titles over 14 characters are cut to their first 14; for example, a 20-character
			// title keeps characters 0 to 13. The cut is stored back into title, so later inits
			// see the short form.
			if (title.length()>14) {
				title=title.substring(0, 14);
				
			}
			
			tvtitle.setText(title);
		}
		
		

		
		 buttonAllclose1=(Button) findViewById(R.id.Button_allclose1);
		 mViewFlipper=  (ViewFlipper) findViewById(R.id.details);
		 // The flipper starts on child 1, and the six buttons below move it among children 0, 1
		 // and 2.
		 mViewFlipper.setDisplayedChild(1);
		 
		 buttonAllclose1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewFlipper.setDisplayedChild(1);
				
			}
		});
		 
		 buttonAllclose2=(Button) findViewById(R.id.Button_allclose2);
		
		 buttonAllclose2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(2);
					
				}
			});
		 
		 
		 buttonfirst1=(Button) findViewById(R.id.Button_first1);
		
		 buttonfirst1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(0);
					
				}
			});
		 	
		 buttonfirst2=(Button) findViewById(R.id.Button_first2);
		
		 buttonfirst2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(2);
					
				}
			});
		 
		 buttonsecond1=(Button) findViewById(R.id.Button_second1);
		
		 buttonsecond1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(1);
					
				}
			});
		 
		 buttonsecond2=(Button) findViewById(R.id.Button_second2);
		 
		 buttonsecond2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(0);
					
				}
			});

		

		listView = (ListView) findViewById(R.id.AttractionListView);
			// Only positive ids start a load. For zero or below the list stays empty and no dialog
			// or timer is started.
			if (topicsItemId>0) {
				
				QueryScenicOneMsgPageTask scenictask1 = new QueryScenicOneMsgPageTask(
						mActivity);
				scenictask1.execute(new String[] { topicsItemId+""});
		  }

		

	}
	
	
	    /**
	     * Cancels any running timer, clears isTimeout and schedules one TimerTestTask after
	     * timersecends seconds; for example, 30 gives a 30000 ms delay. A cancelled Timer cannot
	     * be reused, so each call makes a new one.
	     */
	    public void setTimer(int timersecends)
		{
			if (timer != null) {
				timer.cancel();
			}
			isTimeout=false;
			timer=new Timer();
			timer.schedule(new TimerTestTask(), timersecends*1000);	
		}
		
		

		/**
		 * Created on the UI thread, so messages sent from the Timer thread and from onPostExecute
		 * are handled there.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_WAIT_MAP:
					// The row click handler sets this flag to false before the native scene
					// request. Once it reads true, the same row map is forwarded as MSG_HAS_MAP.
					if (MyApp.getIsDatcreated()) {	
							Message msgItem = mHandler.obtainMessage(MSG_HAS_MAP, msg.obj);
							msgItem.sendToTarget();						

					} else {
						// mRemain starts at 8000 and drops by 1000 per round, so the flag is
						// checked at 8000, 7000 … 0. That is nine checks about one second apart
						// before the timeout toast.
						if(mRemain <= 0) {
							TopicsItemListActivity.this.dismissDialog(DIALOG_PROCESSING);
							Toast.makeText(TopicsItemListActivity.this, "响应超时！", Toast.LENGTH_SHORT).show();
						}
						else {
							mRemain -= 1000;
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_MAP, msg.obj), 1000);
						}
					}
					break;
				case MSG_HAS_MAP:
					dismissDialog(DIALOG_PROCESSING);
					HashMap<String, Object> item = (HashMap<String, Object>)msg.obj;					


					// The scene id goes to the native layer as a decimal string; the cast expects
					// the id stored by the task to be a Long.
					jni.DrResetCurrentMap(""+(Long)item.get("id"));
								// 界面跳转
						Intent intent = new Intent(TopicsItemListActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", (String)item.get("sceName"));
						bundle.putLong("sceId", (Long)item.get("id"));
						bundle.putInt("initx", -1);
						bundle.putInt("inity", -1);

						
						intent.putExtras(bundle);
						startActivity(intent);						
						
						
					break;
				
				case ON_ATTR_EXECUTE:
					
		
					// isTimeout stays true until setTimer runs again. So if the task finishes
					// after the 30-second timer, its own ON_ATTR_EXECUTE also shows this toast and
					// the list is not bound.
					if (isTimeout) {
						Toast.makeText(mActivity, getText(R.string.exception_network_timeout), Toast.LENGTH_SHORT).show();	
					
					}else {
						adapter=new MyAdapter(mActivity);
	           		    if (!TextUtils.isEmpty(sceAbstract)) {
           		    	// The abstract is trimmed, then prefixed with eight spaces as a first-line
           		    	// indent.
           		    	sceAbstract=sceAbstract.trim();
              		        sceAbstract="        "+sceAbstract;
              		         scenicintroTextView.setText(sceAbstract);
						}
	           		   
	           		   // listView is null after onPause, so a message that arrives while paused
	           		   // skips binding.
	           		   if (listView!=null && adapter!=null) {
	           			   
	           			   
	           			   listView.setAdapter(adapter);
	           			   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           				   public void onItemClick(AdapterView<?> parent, View view,
	           						   int position, long id) {
										// Rows map to mData by position, matching what the adapter
										// shows because both read the same list; the cast assumes
										// every row has an id.
										long sceid= (Long)mData.get(position).get("id");
										if (sceid > 0) {					
										
											showDialog(DIALOG_PROCESSING);

											// Clearing the flag before the native request makes
											// the poll wait for a fresh confirmation rather than
											// one left over from an earlier scene.
											MyApp.setIsDatcreated(false);	
											try {
												jni.DrAPIMgrGetSceneConfigInfo(sceid);
											} catch (UnsatisfiedLinkError e) {
																			
												Intent intent = new Intent(TopicsItemListActivity.this, IndexActivity.class);
												removeDialog(DIALOG_PROCESSING);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
										        return;
											}						

											mRemain = 8000;
											// The first poll is sent at once; later ones follow at
											// one-second intervals from MSG_WAIT_MAP.
											mHandler.obtainMessage(MSG_WAIT_MAP, mData.get(position)).sendToTarget();
										}else {
											Toast.makeText(TopicsItemListActivity.this, "景点ID不存在！", Toast.LENGTH_SHORT).show();
										}
							
									
								}
	           			   });
	           		   	}
					}
					
	                      break;

				
				}
			}
		};
		/**
		 * Reads mData directly rather than a copy, so the count is zero while mData is null and
		 * rows show whatever the task added. getItem and getItemId return fixed null and 0; row
		 * clicks read mData instead.
		 */
		public class MyAdapter extends BaseAdapter{			
			private LayoutInflater mInflater;

			public MyAdapter(Context context) {
				mInflater=LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				return mData != null ? mData.size() : 0;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;;
				// New rows inflate the layout and keep their title view in a ViewHolder tag.
				// Recycled rows reuse that holder, so only the text is set per position.
				if (convertView==null) {
					
					holder=new ViewHolder();
					convertView=mInflater.inflate(R.layout.topicsitem_list_item, null);
					 
				
					holder.sceName=(TextView)convertView.findViewById(R.id.ItemTitle);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder)convertView.getTag();			}
				

				
				holder.sceName.setText((String)mData.get(position).get("sceName"));
				
			
				return convertView;
			}
			
		}

		public final class ViewHolder{

		public ImageView head;
		public TextView sceName;
		public TextView SceAbstract;
		public TextView SceViewCount;
    
		}	
		
		
		
		
		
		/**
		 * Constructed on the UI thread, where the constructor shows DIALOG_PROCESS and starts the
		 * 30-second timer. doInBackground fills mList, and onPostExecute hands off to mHandler.
		 */
		class QueryScenicOneMsgPageTask extends AsyncTask<String, Integer, String> {	

			/**
			 * Captures the mData list current at construction; rows go only into this list, and
			 * only while mData still refers to it.
			 */
			private final List<Map<String, Object>> mList = mData;


			public QueryScenicOneMsgPageTask(Context context) {

				showDialog(DIALOG_PROCESS);
    			setTimer(30);

			}

			protected void onPreExecute() {
				
			}

			protected String doInBackground(String... params) {
				String scenicids=params[0];
				// A missing or unparsable id leaves -1, which returns at once with no rows added.
				Long curTopiscaItem=(long) -1;
					if (scenicids!=null) {
						 try{
	           				curTopiscaItem=Long.parseLong(scenicids);
	           				
	           			}catch (Exception e) {
	           				 e.printStackTrace();
	           			}
					}
					
					if (curTopiscaItem<0) {
						return "ok";
					}
					
					TopicsItem topicsItem=null;
					String dataPath="";
					String appDir = MyApp.getAppDir();
					
					// With no app directory the path stays empty and both file reads below are
					// skipped, so only the network can supply the item.
					if (!TextUtils.isEmpty(appDir)) {//判断存储路径是否存在
					    dataPath = appDir
						+ File.separator					
						+ "topicsItem"
						+ "_"
						+ curTopiscaItem
						+ ".dat";
					}
					// The file is read first only when this id's cache flag is set. For example,
					// id 12 uses key topicsItem_12 and file topicsItem_12.dat in the app
					// directory.
					boolean isCache=DataPreload.getCache("topicsItem_"+curTopiscaItem);
					if (isCache&&!TextUtils.isEmpty(dataPath)&&FileUtil.isExist(dataPath)) {
						
					    try {
					    	DatDeal<TopicsItem> datDeal=new DatDeal<TopicsItem>();
					    	topicsItem=datDeal.getObjectFromCacche(dataPath);
							MyLog.i("dalnovio_0419:topicsItem get cache");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
			
					// Reached when no cached copy was read or reading it threw. Online, the
					// network result is used and the cache flag is set only for a non-null result.
					// Offline, the file is read even without the flag.
					if (topicsItem==null) {//未读缓存
						
						boolean isNetOk=DataPreload.NetWorkStatusSimple(TopicsItemListActivity.this);
						if (isNetOk) {//读网络
							TopicsItemR topicsItemR=DataPreload.getTopicsItemRById(curTopiscaItem);
							MyLog.i("dalnovio_0419:topicsItem get online");
							if (topicsItemR!=null) {
								
								DataPreload.setCache("topicsItem_"+curTopiscaItem, true);
								MyLog.i("dalnovio_0516:topicsItem_"+curTopiscaItem+" set cache");
								topicsItem=topicsItemR.getTopicsItem();
							}else {
								MyLog.i("dalnovio_0516:topicsItem_"+curTopiscaItem+"is null,mot to set cache");
							}
							
							
						}else {//读缓存
							

							if (!TextUtils.isEmpty(dataPath)&&FileUtil.isExist(dataPath)) {
							    try {
							    	DatDeal<TopicsItem> datDeal=new DatDeal<TopicsItem>();
							    	topicsItem=datDeal.getObjectFromCacche(dataPath);
									MyLog.i("dalnovio_0419:topicsItem get cache");
								} catch (Exception e) {
									e.printStackTrace();
								}
					
							}
							
						}
					}
					
					
					// sceList, content and sceAbstract are written here on the worker thread and
					// read by ON_ATTR_EXECUTE, which is posted from onPostExecute. Empty content
					// leaves sceAbstract at its earlier value.
					if (topicsItem!=null) {
						 sceList=topicsItem.getSceList();
						  content=topicsItem.getContent();
							  if (!TextUtils.isEmpty(content)) {
								sceAbstract=content;
							  }
							  if (sceList!=null) {
								  int n=sceList.size();
	           				      for(int i=0;i<n;i++){
	           				    	curScenic=sceList.get(i);
	           				    	Map<String, Object> map = new HashMap<String, Object>();
	           				 	 
	           					map.put("SceAbstract", curScenic.getSceAbstract());
	           					map.put("id", curScenic.getId());
	           					map.put("sceName",curScenic.getSceName());
	           					//该景区评论人数 
	           					map.put("SceViewCount", 1111);
	           					headUrl=curScenic.getScePicUrl();
	           					if (!TextUtils.isEmpty(headUrl)) {
									// headUrl is rebuilt by initUri with 64. The key is added only
									// when the result is non-empty, so some rows lack it.
									headUrl=DataPreload.initUri(headUrl, 64);
									if (!TextUtils.isEmpty(headUrl)) {
										map.put("headUrl", headUrl);
										
									}
								}
	           			         
	           					// mData becomes null or is replaced when onPause runs while this task
	           					// is still working in the background. In that case the loop stops and
	           					// the partial result is dropped.
	           					if(mData!=mList){
	           						return "ok";
	           					}
	           					mList.add(map);	           					
	           				}
						}
					}
				
				return "ok";
			}

			protected void onProgressUpdate(Integer... progress) {
				System.out.println(""+progress[0]);
				pdialog.setProgress(progress[0]);

			}

			/**
			 * Cancelling the timer first keeps TimerTestTask from also posting ON_ATTR_EXECUTE
			 * when the load beats the 30-second limit.
			 */
			protected void onPostExecute(String result) {
				
				if(timer != null){
					try{
						timer.cancel();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
                try{
                	removeDialog(DIALOG_PROCESS);
                }catch(IllegalArgumentException ex){

                }
                
                mHandler.sendEmptyMessage(ON_ATTR_EXECUTE);
               	

			}

			protected void onCancelled() {
				super.onCancelled();			
			}
			
		}
		
		/**
		 * Runs on the Timer thread 30 seconds after the task starts, unless onPostExecute
		 * cancelled the timer first. It marks the timeout, leaves the toast to mHandler on the UI
		 * thread, and cancels its own timer so it fires once.
		 */
		class TimerTestTask extends TimerTask {
			public void run() {
				try{
				    removeDialog(DIALOG_PROCESS);
				}catch(IllegalArgumentException ex){
					
				}
				isTimeout=true;
				mHandler.sendEmptyMessage(ON_ATTR_EXECUTE);
				timer.cancel();

			}
		}

}
