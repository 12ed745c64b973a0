/*
 * Shows one member's micro-tour posts as a paged list under a header with that member's name,
 * signature and avatar. onCreate starts InitDataTask, which loads the viewed member off the UI
 * thread and then posts MSG_DATA_INIT_FINISHED so mHandler builds the UI and asks for the first
 * page. Each page is fetched by a MyThread worker using lastIndex as a cursor and handed back to
 * mHandler, which appends it to mData and advances pageNum; scrolling onto the footer row requests
 * the next page. Tapping a row fetches that post and opens CheckInDetailActivity, confirming the
 * delete dialog runs deleteCheckIn and then reloads, and a successful result from
 * EditActivity_CheckIn rebuilds the whole list. Avatars are read from the SD card or downloaded,
 * with candownload allowing one download at a time and handler reloading the header once a
 * download reports MSGGOOD.
 */
package com.dalnovio.virtualtour.sns.microtour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.microtourhall.hall.factory.UIFactory;
import com.dalnovio.virtualtour.result.TouristR;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroTourPersonalListActivity extends Activity{
	private static final String TAG="MicroTourPersonalListActivity";
	
	/**
	 * Read once from MyApp in onCreate; its id is sent with the member and delete queries and must
	 * equal a post's poster id for deleteCheckIn to go ahead.
	 */
	private Tourist curRegisterTourist = null;//当前登录用户的信息
	/**
	 * Stays null unless initData got a reply; initTop then closes the activity and initUI builds
	 * no list.
	 */
	private Tourist curTourist= null;//当前查看的美游客
	/**
	 * Left at 0 when the Intent has no "memid" extra; initData accepts any value of 0 or more.
	 */
	private long memid;//当前查看的美游客id，参数由Intent传递
	private String headUrl = "";//头像信息
	private String sdPath_head = "";//头像路径
	/**
	 * Cleared while the list is scrolling or a page is loading; the write button only opens the
	 * editor while it is true.
	 */
	private boolean isGood=false;//判断网络是否准备好
	private ImageView touristHeadPic;
	private TextView usernameTV;
	private TextView signatureTV;
	private Button title_text_write;
	private TextView textView1;
	
		private ListView listView = null;
		private LinearLayout footViewLayout = null;
		/**
		 * Position of the last visible row, kept by onScroll; it equals adapter.getCount() exactly
		 * when the footer row is the last one visible.
		 */
		private int lastItem=0;
		/**
		 * Set by nextPage before it starts a MyThread and cleared by each of MyThread's result
		 * messages in mHandler, so nextPage never starts a second fetch while one is pending.
		 */
		private boolean isRefresh=false;//判断是否正在刷新数据
		/**
		 * First estimated from total in initProuctsList, then lowered to the real page count by
		 * ISLAST so nextPage stops fetching.
		 */
		private int totalPage=0;
		/**
		 * 1-based number of the next page to load; MSG_DATA_REFRESH increments it after each page
		 * arrives.
		 */
		private int pageNum=0;
		/**
		 * 0 asks for the first page; MyThread sets it to the id of the last post it received.
		 */
		private long lastIndex = 0;//查询结果中最后一条记录的id
		private static final int PAGESIZE = 12;
		// 自定义Adapter 
		private MyAdapter adapter;
		/**
		 * One map per post, keyed by "img", "mtLink", "memName", "info", "time", "id", "memId" and
		 * similar; rows are only added to it by mHandler on the UI thread.
		 */
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();  
		private Map<String, Object> curMap;//当前选中的微游信息
		/**
		 * Message codes for mHandler; MSG_DATA_REFRESH carries a page of rows in msg.obj.
		 */
		private static final int MSG_DATA_INIT_FINISHED = 0;
		private static final int MSG_DATA_REFRESH = 1;
		
		/**
		 * Sent to handler, not mHandler, when an avatar download ends.
		 */
		private static final int MSGGOOD=1000;
		
		
		/**
		 * Set to 130 by initData when the network check passes and to -1 at the start of
		 * InitDataTasknew; initProuctsList divides it into pages of PAGESIZE.
		 */
		private int total = 0;//计算列表多少条
		
	
	/**
	 * Further outcomes MyThread posts to mHandler besides MSG_DATA_REFRESH.
	 */
	private static final int NONETWORK=8;
	private static final int TIMEOUT=9;
	private static final int ISLAST=10;
	
	private static final int DIALOG_SERVER_NO_STARTED=2;
	private static final int DIALOG_PROCESS=3;//查询提示框
	private static final int DIALOG_PROCESS_TWO=4;//初始化数据时的查询提示框
	private static final int DIALOG_PROCESS_CHECKINQUERY=5;//查询微游时提示信息框
	private static final int DIALOG_PROCESS_UPDATE=6;//删除时的更新提示框
	private static final int DIALOG_DELETE_MESSAGE=7;
	
	/**
	 * Both start at -1, which deleteCheckIn rejects with its failure message; the delete dialog's
	 * confirm button passes them to deleteCheckIn.
	 */
	private long curDeleteMicroTourMemId =-1;//需要删除的微游信息的发布者
	private long curDeleteMicroTourId =-1;//需要删除的某个微游
	
	/**
	 * True once the footer row has been removed from listView; every removeFooterView is guarded
	 * by !footFlag and every later addFooterView by footFlag, so each happens only in the matching
	 * state.
	 */
	private boolean footFlag=false;
	/**
	 * Row selector, loaded in onResume and released in onPause; initListView applies it only if it
	 * is loaded at that moment.
	 */
	private Drawable drawable;

	private Activity mActivity;

	/**
	 * Last page returned to MyThread; written on the worker thread.
	 */
	private List<MicroTour> mtList = null;
	/**
	 * Filled by QueryCheckinOneMsgPageTask in the background and read in its onPostExecute.
	 */
	private MicroTour curMicroTour;
	private MicroTourR microTourR;
	private ProgressDialog pdialog;

	/**
	 * Allows one download at a time: set false when a header or row avatar download starts and
	 * back to true when handler receives MSGGOOD.
	 */
	private boolean candownload;

	/**
	 * Shared by the header and every list row: once initPhoto or a row has loaded it, getView
	 * shows the same image on every row without reading the card again.
	 */
	private Bitmap bitmap;

	/**
	 * Path of the header avatar being downloaded; cleared on MSGGOOD, so onPause deletes it only
	 * while that download has not reported completion.
	 */
	private String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		// The title bar is hidden before setContentView, because requestFeature has to be called
		// before any content is added to the window.
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//设置层的布局
		setContentView(R.layout.microtour_list_personal);
		candownload = true;
			
		//查询某个美游客的所有微游
		if (getIntent().hasExtra("memid")) memid = getIntent().getExtras().getLong("memid");
		// The flags start in the ready state so the write button works and the first nextPage can
		// start a fetch.
		isGood=true;//代表网络准备好
		isRefresh=false;//代表不刷新
		mActivity = this;
		// With no logged-in user here, initData loads nothing, curTourist stays null and initTop
		// closes the activity.
		curRegisterTourist = MyApp.getTourist();
		//初始化数据，并退出进度框
		new InitDataTask(mActivity).execute();
    }
  	
  	//拼装数据
  	private void initData()
  	{
  		// Runs on the worker thread of InitDataTask or InitDataTasknew. curTourist only changes
  		// when the user is logged in, both ids are 0 or more, the network check passes and the
  		// reply is not null; total is set only when the network check passes, which
  		// InitDataTasknew reads back to tell a failed start from a good one.
  		if(curRegisterTourist != null)
  		{
  			long curRegisterTouristId = curRegisterTourist.getId();
  			if(curRegisterTouristId >= 0 && memid >= 0 )
  			{
  				//查询被查看美游客的信息
  		    	TouristR touristR = null;
  		    	boolean isNetOk = DataPreload.NetWorkStatusSimple( mActivity );
  	    		
  	    		if( isNetOk )
  	    		{
  	    			// With PAGESIZE 12, initProuctsList turns 130 into 11 pages: 130/12 is 10
  	    			// remainder 10, rounded up.
  	    			total = 130;
  	    			touristR = DataPreload.getTouristById( curRegisterTouristId, memid );
  	    		}
  		    	
  		    	if( touristR != null)
  		    		curTourist = touristR.getTourist();  
  			}
  		}
  	}
    
    @Override
	protected Dialog onCreateDialog( int id )
	{
		// The framework caches each dialog built here until removeDialog is called for its id;
		// each task's removeDialog drops the cached instance so the next showDialog builds a fresh
		// one.
		Dialog dialog = null;
		
		switch( id )
		{
		//服务器维护提示
		case DIALOG_SERVER_NO_STARTED:
	        
			// Not cancelable; its single button only closes it.
			AlertDialog.Builder builder_search = new AlertDialog.Builder(this);
			builder_search
				.setMessage("\u8fdc\u7a0b\u670d\u52a1\u5668\u6b63\u5728\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5\uff01")
				.setCancelable(false)
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id ) {}
					});
				dialog = builder_search.create();
		break;
		case DIALOG_PROCESS:
		    // This local pdialog shadows the field of the same name; the field is not set here.
		    final ProgressDialog pdialog = new ProgressDialog( mActivity );
		    pdialog.setMessage("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
		    pdialog.setTitle("\u67e5\u8be2");
		    pdialog.setIndeterminate(false);
		    pdialog.setCancelable(true);
		    
		    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    
		    // The button both cancels the spinner and closes the activity, so cancelling a search
		    // leaves the screen.
		    pdialog.setButton(DialogInterface.BUTTON_POSITIVE,"\u53d6\u6d88",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            pdialog.cancel();
		            finish();
		        }
		    });
		    
		    dialog=pdialog;
		break;
		//初始化查询提示
		case DIALOG_PROCESS_TWO:
		    // Shown by the constructors of InitDataTask and InitDataTasknew; its button also
		    // closes the activity.
		    final ProgressDialog pdialog_two = new ProgressDialog( mActivity );
		    pdialog_two.setMessage("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
		    pdialog_two.setTitle("\u67e5\u8be2");
		    pdialog_two.setIndeterminate(false);
		    pdialog_two.setCancelable(true);
		    
		    pdialog_two.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    
		    pdialog_two.setButton(DialogInterface.BUTTON_POSITIVE,"\u53d6\u6d88",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            pdialog_two.cancel();
		            finish();
		        }
		    });
		    
		    dialog=pdialog_two;
		break;
		//查询微游提示
		case DIALOG_PROCESS_CHECKINQUERY:
			final ProgressDialog pdialog_checkinquery = new ProgressDialog( mActivity );
			pdialog_checkinquery.setMessage("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
			pdialog_checkinquery.setTitle("\u67e5\u8be2");
			pdialog_checkinquery.setIndeterminate(false);
			pdialog_checkinquery.setCancelable(true);
		    
			pdialog_checkinquery.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    
			// This button only calls finish(); the dialog goes away with the activity.
			pdialog_checkinquery.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.cancel),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            finish();
		        }
		    });
		    
		    dialog=pdialog_checkinquery;
		break;
		//更新提示
		case DIALOG_PROCESS_UPDATE:
			final ProgressDialog pdialog_update = new ProgressDialog( mActivity );
			pdialog_update.setMessage("\u66f4\u65b0\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
			pdialog_update.setTitle("\u66f4\u65b0");
			pdialog_update.setIndeterminate(false);
			pdialog_update.setCancelable(true);
			pdialog_update.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    
			// Cancelling hides the spinner only; DeleteMessagePageTask keeps running and still
			// shows its toast.
			pdialog_update.setButton(DialogInterface.BUTTON_POSITIVE,"\u53d6\u6d88",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            pdialog_update.cancel();
		        }
		    });
		    
		    dialog=pdialog_update;
		break;
		//删除微游信息提示
		case DIALOG_DELETE_MESSAGE:
  			// Confirm passes the stored ids to deleteCheckIn, which checks ownership before any
  			// request is sent.
  			dialog = new AlertDialog.Builder(mActivity)
			.setTitle(R.string.app_about)
			.setMessage(R.string.home_admires_delete)
			.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int whichButton) {
	                                        
						deleteCheckIn(curDeleteMicroTourId,curDeleteMicroTourMemId);
					}
				})
			.setNegativeButton(R.string.str_no,
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int whichButton) {}
				})
			.create();
  			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}    
    
    //初始化界面内容
    private void initUI() 
    {
    	//增加UI自定义样式
    	initTop();
    	
    	title_text_write = (Button)findViewById(R.id.icon);
		textView1 = (TextView) findViewById(R.id.textView1);
    	
		//查看他人时，设置写微游的UI不可见
		if( curTourist != null && 
		    curRegisterTourist != null && 
		    memid != curRegisterTourist.getId() )
		{
			title_text_write.setVisibility(View.GONE);
			textView1.setText(curTourist.getUsername() == null ? "\u5fae\u6e38" : curTourist.getUsername() + "\u7684\u5fae\u6e38");
		}
		
		
		title_text_write.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Ignored while scrolling or loading. onActivityResult does not check request code
				// 1; any RESULT_OK there reloads the list.
				if( isGood )
				{
					Intent intent = new Intent();
					intent.setClass( mActivity , EditActivity_CheckIn.class );
					Bundle bundle = new Bundle();
					// The "toPage" extra names this activity for EditActivity_CheckIn; the bundle
					// added next is empty.
					intent.putExtra("toPage", "MicroTourPersonalListActivity");
					intent.putExtras(bundle);
					startActivityForResult( intent , 1 );
				}
			}
		});
				
		// Without a loaded member no adapter or footer is created and listView stays null.
		if( curTourist != null )
		{
			initListView();
			initProuctsList();
		
			// With one page or none there is nothing to page through, so the footer is dropped
			// before the first load.
			if(!footFlag&&totalPage<=1){
				listView.removeFooterView(footViewLayout);
				footFlag=true;
			}
			// Page 1 is requested with lastIndex still 0.
			nextPage();//请求第一页数据
		}
		
		// Guarded because listView is null when no member was loaded.
		if(listView!=null){
			listView.setDivider(null);
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Any RESULT_OK, whatever the request code, throws away the loaded pages and starts again
    	// from page 1 with a new adapter.
    	if ( resultCode == Activity.RESULT_OK )
		{
    		lastItem=0;
    		totalPage=0;
    		pageNum=0;
    		lastIndex = 0;//查询结果中最后一条记录的id
    		headUrl = "";//头像信息
    		// mData and adapter are replaced together, which keeps getView's direct mData lookup
    		// of "mtLink" on the same list as the adapter's mDataP.
    		mData = new ArrayList<Map<String, Object>>();
    		adapter = new MyAdapter(this,mData);
    		// The footer goes back if the page estimate or ISLAST removed it, so the new list can
    		// page again.
    		if(footFlag){
    				listView.addFooterView(footViewLayout);
    				footFlag=false;
    		    }
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener( adapter );
    		
    		// InitDataTasknew reloads the member, and its onPostExecute asks for the first page.
    		InitDataTasknew task = new InitDataTasknew(mActivity);
    		task.execute(new String[]{});
		}
        
        super.onActivityResult( requestCode, resultCode, data );
    }
    
    //增加UI自定义样式
  	private void initTop()
  	{
  		touristHeadPic = (MyImageViewTwo)findViewById(R.id.touristHeadPic);
  		usernameTV = (TextView)findViewById(R.id.usernameTV);
  		signatureTV = (TextView)findViewById(R.id.signatureTV);
  		
  		if(curTourist!=null){
  			String curTouristUsername = curTourist.getUsername();
  			String curTouristSignature = curTourist.getSignature();
  			
  			// Null, empty or the literal text "null" all count as a missing name.
  			if(curTouristUsername == null || curTouristUsername.equals("") || curTouristUsername.equalsIgnoreCase("null")) usernameTV.setText("\u9519\u8bef\u7684\u7528\u6237");
  			else usernameTV.setText(curTouristUsername);
  			
  			initPhoto(curTourist);
  			
  			if(curTouristSignature == null || curTouristSignature.equals("") || curTouristSignature.equalsIgnoreCase("null")) signatureTV.setText(getString(R.string.home_signature_null));
  			else
  			{
  				// Signatures longer than 10 characters keep their first 10 plus "...", so a
  				// 15-character one shows 13 characters.
  				if(curTouristSignature.length() > 10) curTouristSignature = curTouristSignature.substring(0, 10) + "...";
  				signatureTV.setText(curTouristSignature);
  			}
  		}
  		else
  		{
  			// No member was loaded, so the screen closes.
  			finish();
  		}
  	}
	
	
	/**
	 * Rounds total up to whole pages of PAGESIZE and resets pageNum to 1. For example total 130
	 * gives 11, total 24 gives 2, and total -1 from InitDataTasknew gives -1/12 = 0 with a nonzero
	 * remainder, so 1.
	 */
	private void initProuctsList(){
			pageNum=1;
			int temp = total;
			if(temp%PAGESIZE==0){
				totalPage = temp/PAGESIZE;
			}else{
				totalPage = temp/PAGESIZE+1;
			}
	}

	
	/**
	 * Called once per initUI, before the first page is requested.
	 */
	private void initListView(){
		listView = (ListView) findViewById(R.id.mymicrotourlist);
		//取消分割线
		listView.setDivider(null); 
		
		footViewLayout = UIFactory.createFootView(MicroTourPersonalListActivity.this);
		listView.addFooterView(footViewLayout);//在显示的时候，要判断是否有附加的条目，如果有就显示接下来一页，没有就移除listView的添加的footview
		footFlag=false;
		// The adapter holds the mData list itself, so rows added to mData appear after
		// notifyDataSetChanged without a new adapter.
		adapter = new MyAdapter(this, mData);
		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);
		if(drawable!=null) listView.setSelector(drawable);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			//把滑动状态的改变，由参数state传入
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 0 is SCROLL_STATE_IDLE; any other state means the list is moving.
				if(scrollState != 0)//说明发生了滑动
				{
					isGood = false;
				}
				else
				{
					// Idle with the footer as the last visible row asks for the next page. With 12
					// rows the footer sits at position 12, onScroll sets lastItem to 12 when it is
					// the last visible one, and adapter.getCount() is 12.
					if( lastItem == adapter.getCount() && scrollState == 0 )
					{
						isGood=false;//不能滑动
						nextPage();
					}
					else 
					{
						// While a fetch is pending isGood stays false until mHandler sets it
						// again.
						if(!isRefresh)
						{
							isGood=true;//能够滑动
						}
					}
				}
				
			}
			//firstVisibleItem：当前可视区域内的第一条Item的位置
			//visibleItemCount：当前可视区域一共有多少条item
			//totalItemCount：整个列表的item数量
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				// Index of the last visible row in the ListView, footer included.
				lastItem = (firstVisibleItem + visibleItemCount - 1);
			}	
		});
	}
	
	//下一页
	private void nextPage() 
	{
		// Requesting the last estimated page drops the footer, so with totalPage 11 the footer
		// goes when page 11 is requested.
		if(!footFlag&&pageNum==totalPage){
			 listView.removeFooterView(footViewLayout);
			 footFlag=true;
		}
		// After ISLAST sets totalPage to pageNum-1 this test fails and no further fetch starts.
		if(pageNum<=totalPage)
		{			
			// A request made while one is pending only moves the selection.
			if(!isRefresh)
			{
				isRefresh=true;
				new Thread(new MyThread()).start();
			}
			// Keeps the row that triggered the request in view.
			listView.setSelection(lastItem);
		}
	}
	
	/**
	 * Worker that loads one page of the member's posts after lastIndex and reports to mHandler:
	 * MSG_DATA_REFRESH with the rows, ISLAST when the page is empty, TIMEOUT when the call returns
	 * null and NONETWORK when the network check fails. It touches no views; it writes mtList,
	 * headUrl and lastIndex.
	 */
	class MyThread implements Runnable{
		@Override
		public void run() {
			boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
    		//网络可用
    		if( isNetOk )
    		{
    			// Asks for up to PAGESIZE posts of memid after the post with id lastIndex.
    			mtList = DataPreload.getMicroTourAL( 2, memid, PAGESIZE, lastIndex);
    			
    			if(mtList != null)
    			{
    				{
    					//返回的数据个数
    					int n = mtList.size();
    					if( n > 0)
    					{
    						// The page's rows reach mData on the UI thread (MSG_DATA_REFRESH), so the
    						// list never lays out while they are added.
    						List<Map<String, Object>> pageData = new ArrayList<Map<String, Object>>();
    				    	for(int i = 0; i < n; i++)
    				    	{
    				    		MicroTour curMicroTour = mtList.get(i);
    				    		//附加信息
    		  					headUrl = curMicroTour.getMemFace();
    		  					Map<String, Object> map = new HashMap<String, Object>();
    		  					//头像路径初始化
    		  					
    		  					if( !TextUtils.isEmpty( headUrl ) )
    		  					{
    		  						headUrl = DataPreload.initUri( headUrl, 64 );
    		  						if( !TextUtils.isEmpty( headUrl ) ) map.put("img", headUrl);
    		  					}
    		  					
    		  					String microTourPicUrl = curMicroTour.getMtLink();
    		  					
    		  					if( !TextUtils.isEmpty( microTourPicUrl ) )
    		  					{
    		  						microTourPicUrl = DataPreload.initCheckInUri( microTourPicUrl, 128 );
    		  						if( !TextUtils.isEmpty( microTourPicUrl ) )
    		  							map.put("mtLink", microTourPicUrl);
    		    				}
    		    				
    			  					
    		  					map.put("memName", curMicroTour.getMemName());
    							map.put("info", curMicroTour.getMtContent());
    							map.put("time", curMicroTour.getStrTime());
    							map.put("mtType", curMicroTour.getMtType());
    							map.put("mtName", curMicroTour.getMtName());
    							// onItemClick reads "id" back as a Long, and the avatar click
    							// reads "memId" as a Long.
    							map.put("id", curMicroTour.getId());
    							map.put("idImg",curMicroTour.getId()+"");
    							map.put("memId", curMicroTour.getMemId());
    							
    									//包含id信息
    							map.put("sceId", curMicroTour.getSceId());
    							map.put("longitude", curMicroTour.getLongitude());
    							map.put("latitude", curMicroTour.getLatitude());
    									//附加信息
    									map.put("commentCount", curMicroTour.getCommentCount());
    									map.put("mtView", curMicroTour.getMtView());
    									map.put("mtClient", curMicroTour.getMtClient());
    							pageData.add(map);  
                				}
    				    		// The cursor advances only after the whole page has been built.
    				    		lastIndex = mtList.get(n - 1).getId();//设置下次查询起始点
    				    		mHandler.sendMessage(mHandler.obtainMessage(MSG_DATA_REFRESH, pageData));
    					}
    					else
    					{
    						// An empty page means the end was reached; ISLAST pins totalPage to
    						// the pages already loaded.
    						mHandler.sendMessage(mHandler.obtainMessage(ISLAST));
    					}
    				}
    			}
    			else
    			{
    				// A null list is reported as a timeout, whatever the cause.
    				mHandler.sendMessage( mHandler.obtainMessage( TIMEOUT ) );
    			}
    		}
    		else//网络断开警告框显示
    		{
    			mHandler.sendMessage( mHandler.obtainMessage( NONETWORK ) );
    		}
		}
	}
	
	/**
	 * Applies MyThread's results on the UI thread. Each result message clears isRefresh, so the
	 * next scroll onto the footer can fetch again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_INIT_FINISHED:
				initUI();
			break;
			case MSG_DATA_REFRESH:
				// msg.obj is the pageData list MyThread built, the only sender of this code.
				mData.addAll((List<Map<String, Object>>) msg.obj);
				removeDialog( DIALOG_PROCESS );
				// pageNum moves on only after rows have arrived.
				pageNum++;
				isGood=true;
				isRefresh=false;
				if (adapter != null) adapter.notifyDataSetChanged();//刷新视图，显示新一页的数据
			break;
			case TIMEOUT:
				Toast.makeText(MicroTourPersonalListActivity.this, "\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u6309\u5237\u65b0\u952e\u5237\u65b0", Toast.LENGTH_SHORT).show();
				isGood=true;//代表网络准备好
				isRefresh=false;//代表不刷新
			break;
			case NONETWORK:
				Toast.makeText(MicroTourPersonalListActivity.this, "\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u67e5\u770b\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
				isGood=true;//代表网络准备好
				isRefresh=false;//代表不刷新
				break;
			case ISLAST:
				removeDialog( DIALOG_PROCESS );
				if(!footFlag) {
					listView.removeFooterView(footViewLayout);
					footFlag=true;
				}
				// pageNum already points one past the last loaded page, so pageNum-1 is the real
				// count. After two pages pageNum is 3 and totalPage becomes 2, which makes
				// nextPage's pageNum<=totalPage test fail.
				totalPage=pageNum-1;
				isGood=true;//代表网络准备好
				isRefresh=false;//代表不刷新
			break;
			}
		}
	};
	
	/**
	 * Reloads from the first post after a delete: clears mData and the cursor and starts MyThread
	 * directly under the DIALOG_PROCESS spinner, which MSG_DATA_REFRESH or ISLAST removes.
	 * pageNum, totalPage, isRefresh and the footer are left as they are.
	 */
	private void refresh(){
		mData.clear();//清除已有的列表数据，重新加载
		lastIndex = 0;
		showDialog( DIALOG_PROCESS );
		//加载第一页的数据
		new Thread(new MyThread()).start();
	}

	
	/**
	 * Only the poster may delete: all ids must be above 0 and the logged-in id must equal the
	 * post's member id. The ids passed in are checked here, while DeleteMessagePageTask reads
	 * curDeleteMicroTourId from the field. Returns the refusal message, or "" when the task was
	 * started.
	 */
	private String deleteCheckIn( Long curDeleteMicroTourId, Long curDeleteMicroTourMemId )
	{
		String msg = "";
		
		if( curRegisterTourist != null &&
			curDeleteMicroTourMemId > 0 &&
			curDeleteMicroTourId > 0)
		{
			long curregisterTouristId = curRegisterTourist.getId();
			long curDeleteCheckInMem_Id = curDeleteMicroTourMemId;
			
    		if( curregisterTouristId > 0 && curDeleteCheckInMem_Id > 0 && curregisterTouristId == curDeleteCheckInMem_Id)
    		{
    			DeleteMessagePageTask deleteAdmirePageTask = new DeleteMessagePageTask(mActivity);
    			deleteAdmirePageTask.execute( new String[]{""} );
    		}
    		else
    		{
    			msg = getString(R.string.message_delete_no_permission);
    		}
		}
		else
		{
			msg = getString(R.string.message_delete_failure1);
		}
		
		// A toast appears only when a refusal message was set.
		if(msg != null && !msg.equals("") && !msg.equalsIgnoreCase("null") ) Toast.makeText( getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

		return msg;
	}
	
	/**
	 * First load: the constructor shows the spinner on the UI thread, the background step runs
	 * initData and onPostExecute hands over to mHandler to build the UI.
	 */
	private class InitDataTask extends AsyncTask<Void, Void, Void> 
	{
		public InitDataTask(Context context){
			showDialog( DIALOG_PROCESS_TWO );
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			initData();
			
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			removeDialog( DIALOG_PROCESS_TWO );
			// initUI runs from mHandler on the UI thread after the spinner is removed.
			mHandler.sendEmptyMessage(MSG_DATA_INIT_FINISHED);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
    /**
     * Reload used after a successful edit: same steps as InitDataTask, but it marks total as -1
     * first so onPostExecute can tell whether initData reached the network.
     */
    class InitDataTasknew extends AsyncTask<String, Integer, String>{  
        public InitDataTasknew(Context context){
        	showDialog( DIALOG_PROCESS_TWO );
        }  
        @Override  
        protected String doInBackground(String... params) 
        {
    		String msg = "";
    		
    		// initData sets 130 only when the network check passes, so -1 afterwards means it did
    		// not.
    		total = -1;
    		
        	initData();
        	
            return msg;  
        }  
  
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override  
        protected void onPostExecute(String result) 
        {
        	// Errors from removing the dialog are printed and ignored so the page reset below
        	// still runs.
        	try
        	{
        		removeDialog(DIALOG_PROCESS_TWO);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	initProuctsList();
        	
        	// listView and footViewLayout are null when the first load built no list.
        	if(!footFlag&&totalPage<=1&&listView!=null&&footViewLayout!=null) 
			{
				listView.removeFooterView(footViewLayout);
				footFlag=true;
			}
        	
        	
        	
        	// A failed reload only shows the toast; no page is requested, so the list stays empty.
        	if(total == -1)
    		{
    			Toast.makeText(MicroTourPersonalListActivity.this, "\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u6309\u5237\u65b0\u952e\u5237\u65b0", Toast.LENGTH_SHORT).show();
    	    }
        	else 
			{
        		nextPage();//重新请求数据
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
	 * Adapter over the shared mData list that also handles row taps. getItem returns null and
	 * getItemId 0, so the tap handler reads rows from mDataP by position.
	 */
	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    	private LayoutInflater mInflater;//加载布局管理器
    	private List<Map<String, Object>> mDataP = new ArrayList<Map<String, Object>>();
    	
    	public MyAdapter(Context context,List<Map<String, Object>> mDataP){
    		this.mInflater = LayoutInflater.from(context);
    		this.mDataP = mDataP;
    	}
    	private final class ViewHolder{
    		public ImageView img;
    		public ImageView checkinphoto;
    		public TextView memName;//游客名字
    		public TextView info;//微游内容
    		public TextView time;
    		public TextView mtClient;
    	}
    	@Override
    	public int getCount() {
    		if (mDataP != null) {
    			return mDataP.size();
    		}
    		return 0;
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
    	public View getView(final int position, View convertView, ViewGroup parent){
    			ViewHolder holder;
    			// Rows are inflated once and afterwards reuse their ViewHolder through the view
    			// tag.
    			if(convertView==null){
    				holder=new ViewHolder();
    				convertView = mInflater.inflate(R.layout.list_item_microtour, null);
    					holder.img=(ImageView)convertView.findViewById(R.id.icon);
    					holder.checkinphoto=(ImageView)convertView.findViewById(R.id.checkinphoto);
    					holder.memName=(TextView)convertView.findViewById(R.id.artistTextNormal);
    					holder.info=(TextView)convertView.findViewById(R.id.durationTextNormal);
    					holder.time=(TextView)convertView.findViewById(R.id.timeTextView);
    					holder.mtClient = (TextView)convertView.findViewById(R.id.mtClientTextView);
    					convertView.setTag(holder);
    			}else{
    				holder = (ViewHolder) convertView.getTag();
    			}
    			// Poster name followed by a colon; a null name shows as "null:".
    			holder.memName.setText((String)mDataP.get(position).get("memName")+":");
    			
    			String content = (String)mDataP.get(position).get("info");
    			String time = (String)mDataP.get(position).get("time");
    			String mtClient = (String)mDataP.get(position).get("mtClient");
    			
    			// Contents over 20 characters keep their first 20 plus "...", so a 30-character
    			// text shows 23 characters.
    			if( !TextUtils.isEmpty( content ) && content.length() > 20 ) content = content.substring( 0, 20 ) + "...";
    			holder.info.setText( content );
    			holder.time.setText( time );
    			holder.mtClient.setText( mtClient );
    			
    			String uri_small_local = "";
    			// bitmap is shared with the header: once any avatar is loaded it is reused for
    			// every row. Only while it is null does a row try its own cached file.
    			if( bitmap == null )
				{
    				//通过URL地址生成对应的本地文件地址		
					String uri_small =(String)mDataP.get(position).get("img");
					uri_small_local = DataPreload.convertRemoteUrlToSdPath( "/sdcard/gongwan/picture/headpic/", uri_small, 1 );
					try 
		        	{
						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit( uri_small_local, 175, 175, true );
		        	} 
		        	catch (Exception e)
		        	{
		        		e.printStackTrace();
		        		MyLog.i("dalnovio_0302_MicroTourPersonalListActivity_bitmap_resize:error");
					}
				}
    			
				// Still no image: create the folder for the cached file and start a download, but
				// only if no other download is pending.
				if( bitmap != null )
				{
    				holder.img.setImageBitmap( bitmap );
    			MyLog.i("dalnovio_MicroTourPersonalListActivity:local:sdPath:" + uri_small_local);
    			}
    			else
    			{
    				//本地图片不存在，去服务器上下载
    				if(!TextUtils.isEmpty((String)mDataP.get(position).get("img")))
    	    		{
    					// Directory part of the local path, up to and including its last slash.
    					String filepath=uri_small_local.substring(0, uri_small_local.lastIndexOf("/")+1);
    					File file = new File(filepath);  
    					if (!file.exists()) {  
    						file.mkdirs();  
    					}  
    						
    						String attPic = (String)mDataP.get(position).get("img");
    						if(candownload){
    						Log.v(TAG, "start to download");
    						//下载某个点单张图
    						new downloadTask(attPic,5,uri_small_local).start();
    						candownload = false;
    						}

    		    		MyLog.i("dalnovio_MicroTourPersonalListActivity:remote:attPic:" + attPic + "_sdPath:" + uri_small_local);
    	    		}
    			}
    			
    			// Reads the outer mData rather than mDataP; they are the same list because
    			// onActivityResult replaces both together. "mtLink" only decides whether the photo
    			// marker is visible; no photo is loaded here.
    			String microTourPic = (String)mData.get(position).get("mtLink");
    			if(!TextUtils.isEmpty(microTourPic))
    			{
    				holder.checkinphoto.setVisibility(View.VISIBLE);
    				MyLog.i("dalnovio_0228:" + microTourPic);
    			}
    			else 
    			{
    				holder.checkinphoto.setVisibility(View.GONE);
    				MyLog.i("dalnovio_0228:empty");
    			}
    			// A new listener on each bind, so a reused row opens the poster at its current
    			// position.
    			holder.img.setOnClickListener(new View.OnClickListener(){
    				@Override
					public void onClick(View v)
    				{
    					Long curTourist_tempId = (Long)mDataP.get(position).get("memId");
    					DataPreload.toMemberDetailInformation( curTourist_tempId, MicroTourPersonalListActivity.this );
    				}	
    			});
    				return convertView;
    	}
    	
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
				// The size check also filters out the footer row, whose position equals the number
				// of posts.
				if ( position >= 0 && mDataP != null && mDataP.size() > 0 && mDataP.size() > position) 
				{
					try
					{
						curMap = mDataP.get( position );
					}
					catch( IndexOutOfBoundsException e )
					{
						e.printStackTrace();
					}
					
					// curMap keeps its previous value if the lookup throws.
					if( !curMap.isEmpty() )
					{
						// The id is passed as text and parsed back in the task.
						Long curMicroTourId = (Long)curMap.get("id");
						QueryCheckinOneMsgPageTask query = new QueryCheckinOneMsgPageTask(mActivity);
						query.execute( new String[]{ curMicroTourId + "" } );
					}
				} 
		}
    }
	
	//查询某条微游
	private class QueryCheckinOneMsgPageTask extends AsyncTask<String, Integer, String>{  
        /**
         * Loads one post by id behind the DIALOG_PROCESS spinner, then opens CheckInDetailActivity
         * or shows a toast saying why it could not.
         */
        public QueryCheckinOneMsgPageTask(Context context){
            showDialog( DIALOG_PROCESS );
        }  
        @Override  
        protected String doInBackground(String... params) 
        {
    		String msg = "";
        	
        	String id_microtour_s = params[0];
        	
        	//先初始化为空
    		curMicroTour = null;
    		// Both results are cleared first so a failed query cannot reuse the previous post.
    		microTourR = null;
    		
    			try
    			{
    				Long id_microtour = Long.parseLong(id_microtour_s);
    				
    	    		boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
    	    		if( isNetOk )
    	    		{
    	    			microTourR = DataPreload.getMicroTourById( id_microtour );
    	    			if(microTourR != null) curMicroTour = microTourR.getMicroTour();
    	    		}
    	    		// "1" only means the id parsed; an offline device or empty reply still reaches
    	    		// here and is sorted out in onPostExecute.
    	    		msg = "1";
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
        	
            return msg;  
        }  
  
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override  
        protected void onPostExecute(String result) 
        {
        	removeDialog( DIALOG_PROCESS );
        	
    		if(result != null && !result.equals("") && result.equals("1"))
    		{
    			if(curMicroTour != null)
    			{
    				Intent intent = new Intent(mActivity, CheckInDetailActivity.class );
    				
    				Bundle bundle = new Bundle();
    				// The whole MicroTour object goes to the detail screen as a Serializable
    				// extra.
    				bundle.putSerializable( "microTour", curMicroTour );
    				intent.putExtras(bundle);
    				startActivity( intent );
    			}
    			else if(microTourR != null)
    			{
    				// A codeT of "-2" picks the microtour_delete message; any other failure shows
    				// str_query_no.
    				String codeT  = microTourR.getCodeT();
    				if(!TextUtils.isEmpty(codeT)&&codeT.equals("-2"))
    				{
    					Toast.makeText( getApplicationContext(), R.string.microtour_delete, Toast.LENGTH_SHORT).show();
    				}
    				else
    				{
    					Toast.makeText( getApplicationContext(), R.string.str_query_no, Toast.LENGTH_SHORT).show();
    				}
    			}
    			else
    			{
    				Toast.makeText( getApplicationContext(), R.string.str_query_no, Toast.LENGTH_SHORT).show();
    			}
    		}
    		else
    		{
    		    Toast.makeText( getApplicationContext(), R.string.str_query_no, Toast.LENGTH_SHORT).show();
    		}
        } 
        @Override  
        protected void onPreExecute() {  
        }  
  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
            System.out.println(""+values[0]);  
            pdialog.setProgress(values[0]);  
        }  
    } 
	
	//删除某条微游
    private class DeleteMessagePageTask extends AsyncTask<String, Integer, String>{  
        /**
         * Deletes curDeleteMicroTourId for the logged-in user behind the update spinner; a reply
         * of "1" shows success and reloads through refresh(), anything else, including the empty
         * result when offline, shows the failure toast.
         */
        public DeleteMessagePageTask(Context context){
            showDialog( DIALOG_PROCESS_UPDATE );
        }  
        @Override  
        protected String doInBackground(String... params) 
        {
    		String msgAll = "";
    		
    		Long TL_Id = curDeleteMicroTourId;
    		

    		// curRegisterTourist was checked non-null by deleteCheckIn before this task was
    		// created.
    		Long uid = curRegisterTourist.getId();
    		
    		if( TL_Id > 0 && uid > 0)
    		{
    			boolean isNetOk = DataPreload.NetWorkStatusSimple( mActivity );
    			if( isNetOk ) msgAll = DataPreload.deleteCheckIn( TL_Id, uid );
    		}
        	
            return msgAll;  
        }  
  
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override  
        protected void onPostExecute(String result) 
        {
        	removeDialog( DIALOG_PROCESS_UPDATE );
        	//刷新
        	String msg = result;
        	if(!TextUtils.isEmpty(msg) && msg.equals("1"))
        	{
    			Toast.makeText( mActivity, getText( R.string.home_admires_delete_sucess ), Toast.LENGTH_LONG ).show();
    			refresh();
        	}
	    	else
	    	{
	    		Toast.makeText( mActivity, getText( R.string.home_admires_delete_fault ), Toast.LENGTH_LONG ).show();
	    	}
        } 
        @Override  
        protected void onPreExecute() {  
        }  
  
        @Override  
        protected void onProgressUpdate(Integer... values) {  
            System.out.println(""+values[0]);  
            pdialog.setProgress(values[0]);  
        }  
    } 
	
    //初始化头像
    private void initPhoto(Tourist curLookforTourist) 
    {
    	// Loads the viewed member's avatar into the header from the card cache at sdPath_head, or
    	// starts a download that handler finishes on MSGGOOD. Exceptions are printed and the
    	// header keeps what it showed.
    	if(curLookforTourist != null)
    	{
    		try 
    		{
    			String curMem_Pic_url = DataPreload.getMem_Pic_url(curLookforTourist, 64);
    			
    			if(!TextUtils.isEmpty(curMem_Pic_url))
    			{
    				//通过URL地址生成对应的本地文件地址		
    				sdPath_head = DataPreload.convertRemoteUrlToSdPath( "/sdcard/gongwan/picture/headpic/", curMem_Pic_url, 1 );
				
		    		// Decoded within 175 by 175; the result also becomes the shared bitmap the
		    		// rows use.
		    		if(!TextUtils.isEmpty(sdPath_head)) bitmap = PhotoUtil.getBitMapFromSdcardHWLimit( sdPath_head, 175, 175, true );
		    		
		    		if( bitmap != null )
					{
		    			touristHeadPic.setImageBitmap( bitmap );
		    			MyLog.i("dalnovio_CommentDetailActivity:local:sdPath_head:" + sdPath_head);
					}
					else if(!TextUtils.isEmpty(curMem_Pic_url))
					{
						//本地图片不存在，去服务器上下载
 	    		    	String filepath=sdPath_head.substring(0, sdPath_head.lastIndexOf("/")+1);
 	    				File file = new File(filepath);  
 	    				if (!file.exists()) {  
 	    					file.mkdirs();  
 	    				}  
 	    					
	    							String attPic = curMem_Pic_url;
	    					  		// Skipped while another download is pending or the network
	    					  		// check fails; the folder is created either way.
	    					  		if(candownload&&DataPreload.NetWorkStatusSimple(mActivity))
	    					  		{
	    					  			Log.v("MicroTourPersonalListActivity", "start to download");
	    							//下载某个点单张图
	    					  			new DownloadTask(attPic, 5, sdPath_head, handler, MSGGOOD, 0).start();
	    					  			MyLog.i("dalnovio_CommentDetailActivity:local_remote:" + sdPath_head);
	    					  			// Marks the file as in progress until MSGGOOD clears it;
	    					  			// onPause deletes it while it is still set.
	    					  			fileName = sdPath_head;
	    							candownload = false;
	    					  		}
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
	 * Downloads one file into fileName as threadNum parallel byte ranges and sends MSGGOOD to
	 * handler once every range thread reports finished.
	 */
	private class downloadTask extends Thread { 
    	private int threadNum=5; 
    	private int blockSize; 
    	private int downloadSizeMore; 
    	String urlStr;
    	String fileName;
    	public downloadTask(String urlStr,int threadNum,String fileName) {
    		this.urlStr=urlStr;
    		this.threadNum=threadNum;
    		this.fileName=fileName;
    		}
    	@Override 
    	public void run() { 
    		FileDownloadThread[] fds = new FileDownloadThread[threadNum]; 
    		Log.v("MicroTourPersonalListActivity", "enter download method");
    		try { 
    			URL url = new URL(urlStr); 
    			// This connection is only used for the content length and is closed before the
    			// range threads start.
    			URLConnection conn = url.openConnection(); 
					int fileSize = conn.getContentLength();// get new file length;
					if (conn instanceof HttpURLConnection) {
						((HttpURLConnection) conn).disconnect();
					}
					// Example: 1003 bytes over 5 threads gives blockSize 200 and a remainder of 3;
					// threads 0 to 3 get 0 to 199, 200 to 399, 400 to 599 and 600 to 799, and the
					// last thread gets start 800 and end 1003.
					blockSize = fileSize / threadNum;// get the every thread block size;
					downloadSizeMore = (fileSize % threadNum);

					File file = new File(fileName);
					for (int i = 0; i < threadNum; i++) {// new Thread down block file;
						FileDownloadThread fdt = null;
						if (i < threadNum - 1) {
							fdt = new FileDownloadThread(url, file, blockSize * i,
									(i + 1) * blockSize - 1);
						} else {
							fdt = new FileDownloadThread(url, file, blockSize * i,
									(i + 1) * blockSize + downloadSizeMore);
						}
						fdt.setName("Thread" + i);

						fdt.start();// start thread;
						fds[i] = fdt;
					}
					boolean finished = false;
					// Polls every 10 ms until all range threads report finished; only this worker
					// thread waits, not the UI.
					while (!finished) {
						finished = true;
						for (int i = 0; i < fds.length; i++) {
							if (!fds[i].isFinished()) {
								finished = false;
							}
						}
						sleep(10);
					}
					// MSGGOOD tells handler on the UI thread that the download is done, which
					// allows the next download.
					Message msg = new Message();
					msg.what = MSGGOOD;
					Log.v("MicroTourPersonalListActivity", "download finish");
					handler.sendMessage(msg);
    		} catch (Exception e) { 
    			// A failure sends no MSGGOOD, so candownload stays false.
    			e.printStackTrace(); 
    		} 
    	} 
    } 
	
	@Override
	protected void onPause()
	{
		//如果已经下载了，就删除
		if (!TextUtils.isEmpty(fileName)) 
		{
			// A header download that has not reported MSGGOOD leaves fileName set, and that
			// possibly partial file is deleted.
			try
			{
				FileUtil.deleteFile(fileName);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// The selector is released while paused and reloaded in onResume.
		if(drawable!=null) drawable = null;
		super.onPause();
	}
	
	
	//drawable在onPause()中被置空，回到该Activity的时候重新赋值
    @Override
    protected void onResume()
	{
    	if(drawable==null) drawable = getResources().getDrawable(R.drawable.listview_itembg_selector);
		super.onResume();
	}
	
	
	/**
	 * Receives download completion on the UI thread; kept apart from mHandler, which handles list
	 * paging.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			switch(msg.what)
			{
				
				case MSGGOOD:
					// Re-enables downloads for both header and rows and marks no file as in
					// progress.
					candownload=true;
					fileName=null;
					if(!TextUtils.isEmpty( sdPath_head ))
					{
						// Reloads the header avatar from sdPath_head whichever download sent the
						// message; the new bitmap also replaces the one the rows share.
						bitmap = PhotoUtil.getBitMapFromSdcardHWLimit( sdPath_head, 175, 175, true );
		    			
		    			if(bitmap != null)
						{
		    				touristHeadPic.setImageBitmap( bitmap );
		    				MyLog.i("dalnovio_CommentDetailActivity:remoteFinished:" + sdPath_head );
						}
					}
					break;
		    	default:
		    		break;
			}
		}
	};
}
