/*
 * Shows a searchable list of scenic spots and, when one is picked, waits for native scene data
 * before opening the tour view. Each resume rebuilds the screen: init starts QueryInitPageTask,
 * which loads the list into arr and myAdapterTwo from a 15-day file cache or from DataPreload,
 * then posts SCENICSIMPLE_LIST_INIT_FINISHED so init2 wires up the list, search box and button on
 * the UI thread. Searching filters arr by substring into mylist2, which MyAdapter shows; an empty
 * search restores the full list. A tap asks jni for the scene config, and mHandler polls
 * MyApp.getIsDatcreated once a second until it turns true or the countdown runs out, then starts
 * MainActivity. A long press opens SceIndex instead, and onPause drops the list, adapters and arr,
 * which is what makes the next onResume reload everything.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.ScenicSimple;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.Viewopt;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllScenicList extends Activity {
			
	/**
	 * Codes 1 and 5 are dialog ids for onCreateDialog, while codes 0, 2, 3 and 4 are mHandler
	 * message types, so the two sets never meet in the same switch.
	 */
	private static final int DIALOG_PROCESS_CHECKINQUERY = 1;
	private static final int SCENICSIMPLE_LIST_INIT_FINISHED=0;
	private static final int MSG_GOTO_SCENE=2;//跳一下转
	private static final int DIALOG_PROCESSING=5;    
	private static final int MSG_WAIT_MAP=3; 
	private static final int MSG_HAS_MAP=4;//hasmap
	/**
	 * Read from the launching intent's extras in onCreate; it stays false when the extras or the
	 * key are missing.
	 */
	private boolean isCityVersionUpgrade;//如果有可升级城市选项
	private ProgressDialog pdialog_init;	
	private ListView list;
	/**
	 * Scene names fed to the search box's autocomplete adapter; init2 rebuilds them through
	 * getList.
	 */
	private List<String> list_search;
	private AutoCompleteTextView search_edittext;
	private Button search_go;
	private ArrayAdapter<String> arrayAdapter;
	private MyAdapter myAdapter;
	private MyAdapterTwo myAdapterTwo;
	/**
	 * Search hits built by getMylistTwoFromUsername; a long press reads from it while MyAdapter is
	 * the list's adapter.
	 */
	private ArrayList<ScenicSimple> mylist2;
	/**
	 * Full scene list from the cache or DataPreload; it is assigned on the task's background
	 * thread and set to null in onPause.
	 */
	private ArrayList<ScenicSimple> arr;
	/**
	 * Milliseconds left before the map wait gives up: set to 8000 before each wait and cut by 1000
	 * per poll. It is shared by every pending wait, so starting a new wait restarts the countdown
	 * for all of them.
	 */
	private int mRemain;//hasmap
	/**
	 * Scratch copies of the last entry read; getList, getMylistTwoFromUsername, MSG_GOTO_SCENE and
	 * MyAdapterTwo.getView all overwrite them, so they carry no meaning between calls.
	 */
	private String cur_mapHave="";//hasmap
	private String cur_sceName="";//hasmap
	private Long curId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_list_right);
		mylist2= new ArrayList<ScenicSimple>();
		getApplicationContext();
		// getExtras returns null when the intent has no extras; the NullPointerException that
		// follows is caught, and the flag keeps its default of false.
		Bundle bunde=this.getIntent().getExtras();
		try{
			isCityVersionUpgrade=bunde.getBoolean("isCityVersionUpgrade");
		}catch (Exception e) {
			e.printStackTrace();
		}
	};
		
	/**
	 * Opens the scene index screen for one scenic spot and records its id in MyApp; an id of zero
	 * or below does nothing. A null abstract or name is passed on as an empty string, and the
	 * search text is cleared once the screen has started.
	 */
	private void attrMsg(Long sceid,String sceAbstract,String sceName,String mapHave){
		Intent intent =new Intent();
		intent.setClass(AllScenicList.this, SceIndex.class);
		if (sceid>0){
			MyApp.setSceId(sceid);
			Bundle b1 = new Bundle();			
			if (sceAbstract==null) sceAbstract="";
			try {
				if (sceName==null) sceName="";
				b1.putString("sceAbstract", sceAbstract);
				b1.putString("sceName", sceName);
				b1.putLong("sceid", sceid);		
				b1.putString("mapHave", mapHave);
				intent.putExtras(b1);
				startActivity(intent);
				if (search_edittext!=null) search_edittext.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//关闭软键盘
	public void dismissKeyboard(EditText curET) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(curET.getWindowToken(),0);
		}

	}
	
	/**
	 * Fills mylist2 with the entries of arr whose name contains the given text, using the
	 * case-sensitive String.contains. For example, searching "Lake" keeps "West Lake" and "Lake
	 * View" but not "lake park". An entry needs a positive id and a non-empty name, and each hit
	 * is a fresh ScenicSimple holding only the name, id and mapHave. Empty text or a null arr
	 * leaves mylist2 empty.
	 */
	private void getMylistTwoFromUsername(String username){
		// Reuses the existing list by clearing old hits first; a list set to null by onDestroy is
		// recreated.
		if (mylist2!=null&&mylist2.size()>0){
			mylist2.clear();
		}else if (mylist2==null){
			mylist2=new ArrayList<ScenicSimple>();
		}
		
		if (!TextUtils.isEmpty(username)&&arr!=null){
			int arrSize=arr.size();
			for(int j=0;j<arrSize;j++){
				try {
					ScenicSimple temp=arr.get(j);//hasmap
					if (temp!=null){//hasmap
						cur_mapHave="";//hasmap
						cur_sceName="";//hasmap
						curId=-1L;//hasmap
						cur_mapHave=temp.getMapHave();//hasmap
						cur_sceName=temp.getSceName();//hasmap
						curId=temp.getId();//hasmap
						
						ScenicSimple cur_scenicSimple=new ScenicSimple();
						// A null id fails on unboxing here; the catch below skips that entry and
						// the loop moves on.
						if (curId>0&&!TextUtils.isEmpty(cur_sceName)&&cur_sceName.contains(username)){
							cur_scenicSimple.setSceName(cur_sceName);
							cur_scenicSimple.setId(curId);
							cur_scenicSimple.setMapHave(cur_mapHave);
							if (mylist2!=null) mylist2.add(cur_scenicSimple);
						}	
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the non-empty names of arr, in arr's order, for the autocomplete box; duplicates are
	 * kept, and a null or empty arr gives an empty list.
	 */
	private List<String> getList(){
		List<String> myList=new ArrayList<String>();	
		if (arr!=null){
			int arrSize=arr.size();
			if (arrSize>0){
				for(int j=0;j<arrSize;j++){
					try {
						ScenicSimple temp=arr.get(j);//hasmap
						if (temp!=null){//hasmap
							cur_mapHave="";//hasmap
							cur_sceName="";//hasmap
							cur_mapHave=temp.getMapHave();//hasmap
							cur_sceName=temp.getSceName();//hasmap
							if (!TextUtils.isEmpty(cur_sceName)) myList.add(cur_sceName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		getApplicationContext();
				
		return myList;
	}
	
	
	/**
	 * Must run after setContentView, because it looks up the ListView in the current layout. The
	 * task's constructor shows the loading dialog at once on the calling thread.
	 */
	public void init() {		
		list = (ListView) findViewById(R.id.ScenicListView);
		QueryInitPageTask task=new QueryInitPageTask(AllScenicList.this);
		task.execute("");
	}

	
	
	@Override
	protected void onResume() {	
		// list is null both on the first resume and after every onPause, so the layout is inflated
		// again and the list reloaded each time the screen comes back.
		if (list==null){
			setContentView(R.layout.scenic_list_right);
			init();
		}

		super.onResume();
	}
	
		@Override
	protected void onPause() {
				
		// Releases row drawables and detaches the adapter, then sets the list, adapters and arr to
		// null so onResume rebuilds them. mylist2 and the search views are left for onDestroy.
		if (list!=null) Viewopt.unbindDrawables(list);
		Viewopt.unbindDrawables(findViewById(R.id.scenic_list_right));
		if (list!=null) list.setAdapter(null); 
		myAdapter=null;
		arr=null;
		myAdapterTwo=null;
		list=null;
		System.gc();			
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back and Menu, super is skipped and the key is reported as not consumed, so this
		// activity neither finishes nor tracks these keys itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs are built on the parent activity's context, so this screen expects to run
		// embedded in a parent activity.
		switch (id) {
		case DIALOG_PROCESS_CHECKINQUERY:			
			pdialog_init = new ProgressDialog(this.getParent());
			pdialog_init.setMessage("查询中，请稍后..");
			pdialog_init.setTitle("查询");
			pdialog_init.setIndeterminate(false);
			pdialog_init.setCancelable(true);
			pdialog_init.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The empty listener means the button only dismisses the dialog; the load task keeps
			// running and still reaches init2.
			pdialog_init.setButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {					
					}
			});
			return pdialog_init;
		case DIALOG_PROCESSING:			
			ProgressDialog pdialog_listen = new ProgressDialog(this.getParent());
			pdialog_listen.setMessage("处理中，请稍侯..");
			pdialog_listen.setIndeterminate(false);
			// Not cancelable, so Back cannot dismiss the wait for scene data; only a MSG_WAIT_MAP
			// timeout or MSG_HAS_MAP closes it.
			pdialog_listen.setCancelable(false);
			return pdialog_listen;
			
		}
		return null;
	}
	

	/**
	 * Runs on the UI thread after the load task. It binds the full list, then sets up the long
	 * press, the search box and the search button. It relies on init having found list; the try
	 * blocks absorb a null list.
	 */
	private void init2(){				
		if (myAdapterTwo!=null){
			try {
				list.setOnItemClickListener(myAdapterTwo);
				list.setAdapter(myAdapterTwo);
				list.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (list!=null) list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){//景区详情
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the list behind the current adapter: mylist2 after a search,
				// otherwise arr.
				ScenicSimple temp=(parent.getAdapter()==myAdapter?mylist2:arr).get(position);
				attrMsg(temp.getId(),null,temp.getSceName(),temp.getMapHave());
				return true;
			}
		});
		try {
			list.setSelector(getResources().getDrawable(R.drawable.listview_itembg_selector)); 
		} catch (NullPointerException e) {
		}
		
		search_go=(Button)findViewById(R.id.search_go);
		search_edittext=(AutoCompleteTextView)findViewById(R.id.search_edittext);
		list_search=new ArrayList<String>();
		if (search_edittext!=null){
			// Picking a suggestion finds the first arr entry whose name equals the chosen text and
			// posts MSG_GOTO_SCENE for it, so duplicate names always open the first match.
			search_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					search_edittext.setText(((TextView)view).getText());
					if (list_search!=null&&arr!=null){
						for(int i=0;i<arr.size();i++){
							if (arr.get(i)!=null&&((TextView) view).getText().toString().equals(arr.get(i).getSceName())){
								try {
									mHandler.obtainMessage(MSG_GOTO_SCENE, arr.get(i)).sendToTarget();
									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}
						}					
					}
					
					dismissKeyboard(search_edittext); 	
					
				}
			});
			
			search_edittext.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
						}
			});		
			search_edittext.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key release counts, so one Enter press runs the search once;
					// returning false lets the key go on to the text field.
					if((event.getAction() == KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)){
						dismissKeyboard(search_edittext); 
						if (search_go!=null) search_go.performClick();
					}
					
					return false;
				}});	
		}
		
		// Non-empty text swaps in a MyAdapter over fresh hits; empty text puts back myAdapterTwo,
		// the full list, without reloading.
		if (search_go!=null){
			search_go.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String searchStr="";
							if (search_edittext!=null) {
								dismissKeyboard(search_edittext);   
								searchStr=search_edittext.getText().toString();
							}
							if (!TextUtils.isEmpty(searchStr)){
								getMylistTwoFromUsername(searchStr);
								if (mylist2!=null) myAdapter=new MyAdapter(AllScenicList.this,mylist2);
								if (list!=null){
									if (myAdapter!=null){
										list.setOnItemClickListener(myAdapter);
										list.setAdapter(myAdapter);
									}
									list.setSelector(getResources().getDrawable(R.drawable.listview_itembg_selector)); 
								}
								
							}else{
								if (list!=null&&myAdapterTwo!=null){
									list.setOnItemClickListener(myAdapterTwo);
									list.setAdapter(myAdapterTwo);
									list.invalidate();
								}
								
							}
						}
			});
			search_go.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Triggers the click when the finger lifts; returning false leaves the event
					// to the button's own touch handling as well.
					if (event.getAction()==MotionEvent.ACTION_UP) v.performClick();
					return false;
				}
			});
			
			
			// Suggestions come from arr as loaded, so they always cover the full set rather than
			// the current hits; a threshold of 1 shows them from the first typed character.
			list_search=getList();
			
			if (list_search!=null){//hasmap
				arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item_admirelist_search,list_search);
				if (search_edittext!=null) search_edittext.setThreshold(1);//hasmap
				if (arrayAdapter !=null&&search_edittext!=null) search_edittext.setAdapter(arrayAdapter);
			}
			
		}
	}
	
	/**
	 * Runs on the task's background thread. The cached list is used only if a timestamp file shows
	 * the last sync was within 15 days: 1000*60*60*24 is 86,400,000 ms per day, and the long 15l
	 * widens the product to 1,296,000,000 ms. A missing, stale, unreadable, null or empty cache
	 * falls back to DataPreload.getScenicSimpleList. A non-null result becomes arr and
	 * myAdapterTwo and returns "1"; otherwise both stay null and "" is returned.
	 */
	private String initMyAdapterTwo(){
		String reValue="";		
		myAdapterTwo=null;		
		ArrayList<ScenicSimple> cur_ScenicSimpleList=new ArrayList<ScenicSimple>();
		//从缓存的文件中读取
		String useAppDir=MyApp.getAppDir();
		if (!TextUtils.isEmpty(useAppDir)){
			//获取最近一次同步的时间
			String getTime_list_result_ScenicSimple=useAppDir+File.separator+"getTime_list_result_ScenicSimple"+".dat";
			if (!TextUtils.isEmpty(getTime_list_result_ScenicSimple)&&FileUtil.isExist(getTime_list_result_ScenicSimple)){
				try {
					DatDeal<Long> cacheDeal_getTime=new DatDeal<Long>();
					long what_getTime=cacheDeal_getTime.getObjectFromCacche(getTime_list_result_ScenicSimple);
					
					if ((System.currentTimeMillis()-what_getTime)<1000*60*60*24*15l){//缓存池有效
						
						//从缓存中读取数据
						String scenicSimpleList=useAppDir+File.separator+"list_result_ScenicSimple"+".dat";
						if (!TextUtils.isEmpty(scenicSimpleList)&&FileUtil.isExist(scenicSimpleList)){
							try {
								DatDeal<ArrayList<ScenicSimple>> cacheDeal=new DatDeal<ArrayList<ScenicSimple>>();
								
								cur_ScenicSimpleList=cacheDeal.getObjectFromCacche(scenicSimpleList);
								MyLog.i("dalnovio_0510:ScenicSimpleList get cache");
								if (cur_ScenicSimpleList==null){
									MyLog.i("dalnovio_0510:ScenicSimpleList get cache is null");
								}		
								else if (cur_ScenicSimpleList!=null&&cur_ScenicSimpleList.size()==0){
									MyLog.i("dalnovio_0510:ScenicSimpleList get cache is not null,size is 0");
								}else{
									MyLog.i("dalnovio_0510:ScenicSimpleList get cache is not null,size ="+cur_ScenicSimpleList.size());
								}
					
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}

		if (cur_ScenicSimpleList==null||(cur_ScenicSimpleList!=null&&cur_ScenicSimpleList.size()==0)){
			if (cur_ScenicSimpleList!=null){
				MyLog.i("dalnovio_0510:ScenicSimpleList get online:"+cur_ScenicSimpleList.size());
			}else{
				MyLog.i("dalnovio_0510:ScenicSimpleList is null");
				
			}			
			cur_ScenicSimpleList=DataPreload.getScenicSimpleList();
		}

		if (cur_ScenicSimpleList!=null){
			arr=cur_ScenicSimpleList;
			myAdapterTwo=new MyAdapterTwo(AllScenicList.this,cur_ScenicSimpleList);
			reValue="1";
		}
		
		return reValue;
	}
	
	
	  /**
	   * Keeps a row's views in the row's tag, so recycled rows skip findViewById; both adapters
	   * share it because they inflate the same row layout.
	   */
	  public final class ViewHolder
	  {
	    public TextView ItemTitle; 
	    public ImageView imageView1;
	  }
	  
	
	/**
	 * Loads the list off the UI thread. The constructor shows the loading dialog before execute
	 * runs, and the returned "1" or "" is not read.
	 */
	class QueryInitPageTask extends AsyncTask<String, Integer, String> {
		/* 线程是否取消 */
		private boolean cancel;
		public QueryInitPageTask(Context context) {	
			showDialog(DIALOG_PROCESS_CHECKINQUERY);
			cancel = false;
		}

		
		@Override
		//完成任务，并把结果返回
		protected String doInBackground(String... params) {
			//加载景点列表,"1"为成功
			String reMapAPI=initMyAdapterTwo();
			return reMapAPI;
		}
		
		@Override
		protected void onCancelled() {
			cancel = true;
			super.onCancelled();
		}
		
		//完成任务后，返回线程
		@Override
		protected void onPostExecute(String result) {
			if (!cancel) {
				//更新主UI组件，init2(),
				Message msg=new Message();
				// Posting through mHandler lets the handler remove the loading dialog and then run
				// init2 on the UI thread.
				msg.what=SCENICSIMPLE_LIST_INIT_FINISHED;
				mHandler.sendMessage(msg);				
			}
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}

	
	
	  /**
	   * Adapter for search hits. getItem and getItemId return placeholders, so clicks and long
	   * presses read entries straight from the backing list by position.
	   */
	  public class MyAdapter extends BaseAdapter implements OnItemClickListener  {
			
		  private LayoutInflater mInflater;
		  private ArrayList<ScenicSimple> mylistP = new ArrayList<ScenicSimple>();

				public MyAdapter(Context context, ArrayList<ScenicSimple> list) {
						mInflater = LayoutInflater.from(context);
						mylistP=list;
				}
				
				public int getCount() {	
											
					return mylistP!=null?mylistP.size():0;
				}

				public Object getItem(int arg0) {

					return null;
				}

				public long getItemId(int arg0) {

					return 0;
				}
					
				 public View getView(int position, View convertView, ViewGroup parent) {
					    ViewHolder holder;
					    String curSceName="";
					    String mapHave="";//hasmap
					    ScenicSimple scenicSimple=new ScenicSimple();
					    if (convertView == null){
					      holder = new ViewHolder();  
					      convertView = mInflater.inflate(R.layout.scenic_list_item, null);
					      holder.ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
					      holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
					      convertView.setTag(holder);  
					    }else{
					    	holder = (ViewHolder)convertView.getTag();
					    }	
						if (mylistP!=null){
							int mylistSize=mylistP.size();
							if (position< mylistSize){					
								try {
									scenicSimple=mylistP.get(position);
									if (scenicSimple!=null){//hasmap
										curSceName=scenicSimple.getSceName();//hasmap
										mapHave=scenicSimple.getMapHave();//hasmap
										if (!TextUtils.isEmpty(curSceName)){//hasmap
											holder.ItemTitle.setText(curSceName);//hasmap
										}
										// Only a mapHave of exactly "1" gets the light blue
										// colour; every other value, including null, is grey. The
										// colour is set on every bind because recycled rows keep
										// their last colour.
										if (!TextUtils.isEmpty(mapHave)&&mapHave.equals("1")){
											holder.ItemTitle.setTextColor(getResources().getColor(R.color.bg_light_blue_two));
										}else{
											holder.ItemTitle.setTextColor(Color.GRAY);
										}
										Log.d("dalnovio","mapHave_2="+mapHave);
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}	
					    
						return convertView;
					  }


				//项目点击
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Starts loading the scene: it clears MyApp's created flag, asks the native
					// layer for the scene config, then begins the 8-second poll carrying the whole
					// entry. If the native library is missing, the screen returns to IndexActivity
					// with the activities above it cleared, then finishes.
					try {
						if (arg2>=0&&mylistP!=null){
							if (mylistP.size()>0&&mylistP.size()>=arg2){
								ScenicSimple curScenicSimple=mylistP.get(arg2);
								Long sceId=curScenicSimple.getId();
								MyLog.i("dalnovio_0511 1:sceId:"+sceId);
								if (!TextUtils.isEmpty(String.valueOf(sceId))){									
									showDialog(DIALOG_PROCESSING);
									// The flag is cleared before the native call, so the poll only
									// sees it set after this request.
									MyApp.setIsDatcreated(false);//设置管理对象创建状态
						    		try {  
						    			jni.DrAPIMgrGetSceneConfigInfo(sceId);  									
						    		} catch (UnsatisfiedLinkError ule) {  
						    			removeDialog(DIALOG_PROCESSING);
						    			Intent intent_entry=new Intent(AllScenicList.this,IndexActivity.class);
						    			intent_entry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 				startActivity(intent_entry);
						 				finish();
						 				return;
						    		} 
									mRemain=8000;
									
									mHandler.obtainMessage(MSG_WAIT_MAP,curScenicSimple).sendToTarget();
								}else{									
										Toast.makeText(AllScenicList.this, "景点ID不存在！", Toast.LENGTH_SHORT).show();
								}
							}
						}
						
					}catch(Exception e){
						
					}
				}
		  }
	  


	  /**
	   * Created on the main thread, so messages are handled there. MSG_GOTO_SCENE and MyAdapter
	   * clicks both end in the MSG_WAIT_MAP poll, which leads on to MSG_HAS_MAP.
	   */
	  private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SCENICSIMPLE_LIST_INIT_FINISHED:
					try {
						removeDialog(DIALOG_PROCESS_CHECKINQUERY);
					} catch (IllegalArgumentException e) {
					}
					init2();
					break;	
					
				case MSG_GOTO_SCENE://hasmap
					try {
						
							ScenicSimple temp=(ScenicSimple)msg.obj;
						
						if (temp!=null){//hasmap
							cur_mapHave="";//hasmap
							cur_sceName="";//hasmap
							cur_mapHave=temp.getMapHave();//hasmap
							cur_sceName=temp.getSceName();//hasmap
							Long sceId=temp.getId();
							
							MyLog.i("dalnovio_0511:sceId 2:"+sceId);
							
							showDialog(DIALOG_PROCESSING);

							MyApp.setIsDatcreated(false);//设置管理对象创建状态
				    		try {  
				    			jni.DrAPIMgrGetSceneConfigInfo(sceId);  
				    		} catch (UnsatisfiedLinkError ule) {  
				    			removeDialog(DIALOG_PROCESSING);
				    			Intent intent_entry=new Intent(AllScenicList.this,IndexActivity.class);
				    			intent_entry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 				startActivity(intent_entry);
				 				finish();
				 				break;
				    		} 
							mRemain=8000;
							
							// Only the id and name are carried forward, and those are all
							// MSG_HAS_MAP reads.
							ScenicSimple scenicSimple=new ScenicSimple();
							scenicSimple.setId(sceId);
							scenicSimple.setSceName(cur_sceName);
							mHandler.obtainMessage(MSG_WAIT_MAP,scenicSimple).sendToTarget();
							
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Polls once per second. Starting from 8000, checks run at 0, 1 and so on up to 8
				// seconds: each of the first eight cuts mRemain by 1000, and the ninth finds 0 and
				// shows the timeout toast, so the wait lasts about 8 seconds.
				case MSG_WAIT_MAP://hasmap
					if (MyApp.getIsDatcreated()){				
						mHandler.obtainMessage(MSG_HAS_MAP,msg.obj).sendToTarget();
					}else{
						if (mRemain<=0){
							// Assumes the processing dialog is showing; both start paths show it
							// before posting the first poll.
							dismissDialog(DIALOG_PROCESSING);
							Toast.makeText(AllScenicList.this, "响应超时！", Toast.LENGTH_SHORT).show();
						}else{
							mRemain=mRemain-1000;
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAIT_MAP,msg.obj), 1000);
						}
					}			
					break;				
				case MSG_HAS_MAP://hasmap
					dismissDialog(DIALOG_PROCESSING);
					
					ScenicSimple scenicSimple=(ScenicSimple)msg.obj;
					// The native map reset takes the scene id as a decimal string; MainActivity
					// then gets the name, the id, and -1 for initx and inity.
					String sceIdStr=String.valueOf(scenicSimple.getId());
					jni.DrResetCurrentMap(sceIdStr);
					MyLog.i("dalnovio_0511 3:sceId:"+scenicSimple.getId());
					
					Intent intent =new Intent();
					intent.setClass(AllScenicList.this, MainActivity.class);
					Bundle b1 = new Bundle();
					b1.putString("name", scenicSimple.getSceName());
					b1.putLong("sceId", scenicSimple.getId());
					b1.putInt("initx", -1);
					b1.putInt("inity", -1);
					intent.putExtras(b1);
					startActivity(intent);
					break;
				default:
					break;
				}
				
			}  
			  
		  };

		  
	@Override
	public void onDestroy() {
		super.onDestroy();
		mylist2=null;
		search_go=null;
		search_edittext=null;
		list_search=null;
		arrayAdapter=null;		
		pdialog_init=null;
		cur_mapHave=null;
    	cur_sceName=null;
		
	}
	
	/**
	 * Turns the name into a path through DataPreload.getFilePathSdcard and loads that file;
	 * returns null when the name is empty or the file does not exist.
	 */
	public ArrayList<ScenicSimple> getScenicSimpleArrayList(String cacheStr) {
    	ArrayList<ScenicSimple> staticData=null;
		if (!TextUtils.isEmpty(cacheStr)){
			cacheStr=DataPreload.getFilePathSdcard(cacheStr);
			if(FileUtil.isExist(cacheStr)){
				staticData = DataPreload.getScenicSimpleArrayList(cacheStr);							
			}
		}
		return staticData;		
	}
    
	/**
	 * Adapter for the full list. Its own arr shadows the activity field; initMyAdapterTwo builds
	 * it only with a non-null list, which getCount depends on.
	 */
	public class MyAdapterTwo extends BaseAdapter implements OnItemClickListener {
		private LayoutInflater mInflater;
		private ArrayList<ScenicSimple> arr;

		public MyAdapterTwo(Context context, ArrayList<ScenicSimple> arr1) {
			mInflater = LayoutInflater.from(context);
			arr=arr1;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		  //获取各项数据显示在列表中
		  public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scenic_list_item, null);
				holder.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (arr!=null){
				int listSize=arr.size();
				if (position<listSize){
					try {
						// Uses the activity's cur_ fields as scratch while binding, overwriting
						// whatever another method left in them.
						ScenicSimple temp=arr.get(position);//hasmap
						if (temp!=null){//hasmap
							cur_mapHave="";//hasmap
							cur_sceName="";//hasmap
							cur_sceName=temp.getSceName();//hasmap
							cur_mapHave=temp.getMapHave();//hasmap
							if (!TextUtils.isEmpty(cur_sceName)){//hasmap
								holder.ItemTitle.setText(cur_sceName);//hasmap
							}
							if (!TextUtils.isEmpty(cur_mapHave)&&cur_mapHave.equals("1")){//hasmap
								holder.ItemTitle.setTextColor(getResources().getColor(R.color.bg_light_blue_two));//hasmap							
								
							}else{
								holder.ItemTitle.setTextColor(Color.GRAY);//hasmap
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return convertView;
		}
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {		
			// Forwards the tapped entry to MSG_GOTO_SCENE; an out-of-range position throws and is
			// silently ignored.
			if (arg2>=0){
				try {
					mHandler.obtainMessage(MSG_GOTO_SCENE, arr.get(arg2)).sendToTarget();				
				}catch(Exception e){				
				}
			}
		}
	}
}
