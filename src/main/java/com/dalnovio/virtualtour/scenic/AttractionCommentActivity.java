/*
 * Shows one attraction's detail screen as a single pinned-header list, with an image gallery on
 * top, a two-tab bar, and either the description text or a list of visitor comments below it.
 * Background threads load the attraction record, the comments and the audio guide, and report back
 * through the MyHandle handler on the UI thread. The handler then refreshes the adapters, places
 * the page indicator, downloads or plays the audio, and opens the full-screen viewer. showMode,
 * the candownload gate, the failed-URL sets and the audio flags are fields shared by these
 * callbacks and both adapters.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.AttractionPic;
import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.datastruct.remote.Audio;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.view.FlowIndicator;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.FullScreamActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.PinnedHeaderListView;
import com.dalnovio.virtualtour.component.PinnedHeaderListView.PinnedHeaderAdapter;
import com.dalnovio.virtualtour.musicplayer.MusicPlayerService;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.result.AttractionR;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * 景点评论显示Activity
 */
public class AttractionCommentActivity extends BaseActivity implements OnClickListener,OnItemSelectedListener,OnItemClickListener,OnTouchListener {

	/**
	 * Drives the main list; its getCount and getView depend on showMode and mData.
	 */
	private MyAdapter adapter;
	/**
	 * The audio bar and its label are reassigned each time row 0 is rebound, so they stay null
	 * until the list has built that row.
	 */
	private LinearLayout audio;
	private TextView audioTV;
	private LinearLayout comment;
	/**
	 * Becomes true once doBeforeAudio has bound the player service; the play button uses it to
	 * choose between setup and play/pause.
	 */
	private boolean isInit;
	private PinnedHeaderListView listView;
	private Gallery gallery;
	/**
	 * Set to 1 once the audio file is ready, so a later rebind of row 0 shows the audio bar again.
	 */
	private int audioPlayState;
	/**
	 * Comment rows as maps keyed memName, info, time, comMemId, memPic and id. The list is
	 * replaced as a whole on the UI thread, never changed in place.
	 */
	private List<Map<String, Object>> mData;
	private ImageAdapter imgadapter;
	private TextView[] labelTexts;
	private ImageButton microtour_comment_write;
	private ImageView[] labelImages;
	private FlowIndicator pageIndex;
	/**
	 * 1 shows the top indicator and 2 the bottom one; 0 means no placement has been chosen yet and
	 * getView leaves both as the layout has them.
	 */
	private int pageIndexState;//1上,2下
	private FlowIndicator pageIndexBottom;
	private int gallySelectPosition;
	/**
	 * Stays true until the audio has been confirmed ready; onDestroy deletes a downloaded audio
	 * file only while this is still true.
	 */
	private boolean isDelete;
	/**
	 * URLs whose image download reported a non-null result; gallery and full-screen downloads are
	 * not started again for these.
	 */
	private Set<String> sdpathofimagetodelete;  
	
	private LinearLayout layout_item_label1;
	private LinearLayout layout_item_label2;
	private LinearLayout layout_headview_label1;
	private LinearLayout layout_headview_label2;
	private String filePath;
	/**
	 * Allows only one image download at a time. It is cleared when a download starts or the
	 * activity pauses, and set again when a download message arrives or on resume with network.
	 */
	private boolean candownload;
	private String attractionINFO;
	private String attractionName;
	/**
	 * Avatar URLs whose download reported a non-null result, so comment rows do not request them
	 * again.
	 */
	Set<String> errorUrlSet;
	/**
	 * Gallery image URLs built by init; it is replaced, not changed in place, once the attraction
	 * record is loaded.
	 */
	private ArrayList<String> imageList;
	/**
	 * Request code for the full-screen viewer; TOFULLSCREEM starts it with the literal 1, which
	 * matches this value.
	 */
	private static final int requestCode = 1;
	
	private static final int CLISTFINISH = 0,CPICLISTFINISH = 1,HEAD_DOWNLOAD_FINISH=6;
	
	private Button mPlayPauseButton;
	private static final int TOFULLSCREEM = 5;
	
	private static final int PROGRESSDIALOG = 4; //进度条
	private static final int MSG_DOWNLOAD_FINISH = 2; //下载完成
	
	private static final int ON_PLAYERSERVICE_FINISH = 7;
	
	private static final int DOWNLOAD_AUDIO_FINISHED_SUCESS = 10; 
	private static final int TO_DOWN = 8; 
	private static final int TO_DOWN_PRE = 9; 
	
	private boolean isSercice;
	/**
	 * Set by downloadTask when an audio download begins; together with isDelete it decides whether
	 * onDestroy removes the file.
	 */
	private boolean isDown;
	private ServiceConnection mPlaybackConnection;
	private BroadcastReceiver mPlayerEvtReceiver;
	private boolean isPlayerServiceInit;//服务是否初始化
	private MusicPlayerService mMusicPlayerService;
	/**
	 * Full URL of the first audio track; sdPath is its local .dat copy. Both are set by init
	 * before TO_DOWN_PRE is sent.
	 */
	private String remoteUrl;
	private String sdPath;
	/**
	 * Created during field initialization on the thread that builds the activity, so its messages
	 * and posted runnables run on the UI thread.
	 */
	private Handler mHandler = new MyHandle();
	private long attractionID;
	private String parrentFilepath;
	
	Drawable mPhotoDefault=null;
	Drawable mHeadDefault = null;
	private ScrollView SVinfo;
	private RelativeLayout LLcomment;
	/**
	 * Index into labelRes of the highlighted tab; the tab-bar code leaves it equal to showMode.
	 */
	private int curTab = 0;//1评论,0详情
	private int[] labelRes = {R.drawable.detail_icon,R.drawable.comment};
	private boolean isProgressDialogShowing = false;
	/**
	 * Shared by onClick, onTouch and MyAdapter; switching it and calling notifyDataSetChanged
	 * rebuilds the list for the other tab.
	 */
	private int showMode = 0;    //0 加载景点详细信息 1加载评论
	
	public final class ViewHolder {
		public ImageView avatar;
		public TextView time;
		public TextView info;
		public TextView  memName;
	}

	/**
	 * Reads the attraction id from the launch extras, builds the list with a separate pinned
	 * header copy of the tab bar, wires the write-comment button and starts init. If the extras
	 * are missing, reading the id throws inside the try, so the activity finishes before anything
	 * else is set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏title
		setContentView(R.layout.attractioncomment_all_in_listview);
		mHeadDefault=getResources().getDrawable(R.drawable.attrcomment_girl);
		errorUrlSet = new HashSet<String>();
		// Local folder for downloaded audio; preInit creates it when external storage is mounted.
		this.parrentFilepath = "/sdcard/gongwan/audio/";
		filePath = "";
		sdPath = "";
		remoteUrl ="";
		this.isDelete = true;
		this.isDown = false;
		this.isInit = false;
		this.isSercice=false;
		this.isPlayerServiceInit=false;
		this.mMusicPlayerService=null;
		
		Bundle mbundle = new Bundle();
		mbundle = getIntent().getExtras();
		try{
			this.attractionID = mbundle.getLong("attractionID");
		}catch(Exception e){
			finish();
			e.printStackTrace();
			return;
		}
		// Empty lists keep getCount and the gallery working before the background loads finish.
		mData=new ArrayList<Map<String, Object>>() ;
		imageList= new ArrayList();
		this.candownload = true;
		this.attractionINFO =  mbundle.getString("attractionINFO");
		TextView tv = (TextView)findViewById(R.id.titleTextView);
		String strTemp = getIntent().getExtras().getString("attractionName");
		if(!TextUtils.isEmpty(strTemp))
		{
			tv.setText(strTemp);
			attractionName=strTemp;
		}
		else
		{
			tv.setText("景点");
		}
		sdpathofimagetodelete = new HashSet<String>();  
		adapter=new MyAdapter(this); 
		imgadapter = new ImageAdapter(this); 
		listView = (PinnedHeaderListView)findViewById(R.id.section_list_view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		// A separate inflated copy of the tab bar serves as the pinned header. Its labels get both
		// touch and click listeners, while the in-list tab row built in getView gets only click
		// listeners.
		final LinearLayout linearlayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.attractioncomment_listview_second_item, listView, false);
		linearlayout.setClickable(true);
		layout_headview_label1= (LinearLayout) linearlayout.findViewById(R.id.label_1);
		layout_headview_label1.setOnTouchListener(this); 
		layout_headview_label1.setOnClickListener(this); 
		layout_headview_label2 = (LinearLayout) linearlayout.findViewById(R.id.label_2);
		layout_headview_label2.setOnTouchListener(this);
		layout_headview_label2.setOnClickListener(this); 
		listView.setPinnedHeaderView(linearlayout);
		mPhotoDefault=getResources().getDrawable(R.drawable.photo_default);
		
		microtour_comment_write = (ImageButton)findViewById(R.id.microtour_comment_write);
		microtour_comment_write.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Bundle mbundle = new Bundle();
				// A non-null tourist means a logged-in user, so the editor opens directly.
				// Otherwise the login screen opens with toPage naming the editor, plus the same id
				// and name extras.
				if(MyApp.getTourist()!=null)
				{
					try{
						Intent intent_writeComment=new Intent(AttractionCommentActivity.this,EditActivity_Comment.class);			
						mbundle.putLong("attractionID",attractionID);
						if(!TextUtils.isEmpty(attractionName))
						{
							mbundle.putString("attractionName",attractionName);
						}
						mbundle.putString("TAG", "AttractionCommentActivity");
						intent_writeComment.putExtras(mbundle);
						AttractionCommentActivity.this.startActivity(intent_writeComment);
						}catch(Exception e){
						e.printStackTrace();
					}
				}
				else
				{
			        Intent intent_writeComment = new Intent(AttractionCommentActivity.this,LoginActivity_Two.class);
					intent_writeComment.putExtra("toPage", "EditActivity_Comment");
					mbundle.putLong("attractionID",attractionID);
					if(!TextUtils.isEmpty(attractionName))
					{
						mbundle.putString("attractionName",attractionName);
					}
					intent_writeComment.putExtra("TAG","AttractionCommentActivity");
					intent_writeComment.putExtras(mbundle);
					AttractionCommentActivity.this.startActivity(intent_writeComment);
				}
			}
		});
	
		init();
	}

	//处理返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly; other keys go to the default handling.
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
	//进度条
	protected Dialog onCreateDialog(int id){ 
		// Builds the indeterminate, non-cancelable wait dialog for PROGRESSDIALOG; any other id
		// yields null.
		Dialog dialog = null; 
		switch(id){
		case PROGRESSDIALOG://显示读取进度等待
			ProgressDialog pdialog_init=new ProgressDialog(this);
			pdialog_init.setMessage(getString(R.string.process_msg));
			pdialog_init.setIndeterminate(true);
			dialog=pdialog_init;
			pdialog_init.setCancelable(false);
			break;
		} 
		return dialog; 
	} 

	public void onPause() {
		// Stops new image downloads from starting while the screen is hidden; onResume reopens the
		// gate only when the network is up.
		this.candownload = false;
		super.onPause();
	}
	
	/**
	 * When the full-screen viewer returns RESULT_OK, the gallery jumps to the image index it
	 * reports, so both screens stay on the same picture.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AttractionCommentActivity.requestCode:
			switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				int index = bundle.getInt("gallySelectPosition");
				gallery.setSelection(index);
			default:
				break;
			}
		break;
		}
	}
	
	/**
	 * Scales a bitmap so its longer side equals n when either side exceeds n, keeping the aspect
	 * ratio, then saves it as filename + "_" + n. For example, a 1200×800 bitmap with n = 600 has
	 * ratio 0.667, so it becomes 600×400. It returns 1 on success and 0 if any exception or Error
	 * is thrown.
	 */
	public int createFile(Bitmap bitmapOrg,String filename,int n) {
		int result = 0;
		try {
			int width = bitmapOrg.getWidth();     
			int height = bitmapOrg.getHeight();     
			double scaleRatio = n;
			double srcRatio = height/(double)width;
			int deskHeight = 0;
			int deskWidth = 0;
			// Bitmaps whose sides are both within n keep their size, so the scale factors below
			// become 1.
			if (height > scaleRatio|| width > scaleRatio) {
				if(srcRatio>=1){
					deskHeight = (int)scaleRatio;
					deskWidth = width*deskHeight/height;
				}
				else{
					deskWidth = (int)scaleRatio;
					deskHeight = height*deskWidth/width;
				}
			}
			else
			{
				deskHeight = height;
				deskWidth = width;
			}
			float newWidth = deskWidth;       
			float newHeight = deskHeight;   
			float scaleWidth = newWidth/width;       
			float scaleHeight = newHeight/height;       
			Matrix matrix = new Matrix();       
			matrix.postScale(scaleWidth, scaleHeight);       
			// recreate the new Bitmap       
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);  
			PhotoUtil.saveMyBitmap(filename+"_"+n, resizedBitmap);	
			result = 1;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * With network available, fetches the attraction's comments on a worker thread each time the
	 * screen resumes, so a comment written in the editor shows up on return. Without network it
	 * only shows a toast.
	 */
	public void onResume(){
		if(DataPreload.NetWorkStatusSimple(this)){
			this.candownload = true;
			Thread getComment = new Thread(new Runnable() {	
				public void run() {
					int resultCom=0;
					List<CommentRemote> mtList = DataPreload.getCommentRemoteALById(attractionID,3,50);	
					 if(mtList!=null)
					{
						resultCom=mtList.size();
					}	
					// Each comment becomes a map whose keys match what MyAdapter.getView reads.
					List <Map<String, Object>> tempmData = new ArrayList<Map<String, Object>>();
					if(resultCom>0&&tempmData!=null)
					{
						for (int i = 0; i < resultCom; i++) {
							CommentRemote commentRemote = mtList.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("memName", commentRemote.getComMemName());
							map.put("info", commentRemote.getComContent());
							map.put("time", commentRemote.getCreateTime());
							map.put("comMemId",commentRemote.getComMemId());
							map.put("memPic", commentRemote.getMemPic());
							map.put("id", commentRemote.getId());
							tempmData.add(map);
						}
						final List <Map<String, Object>> newData = tempmData;
						// The swap of mData is posted to the UI thread so the adapter never sees
						// the list change off that thread. It is queued before CLISTFINISH, so the
						// refresh below already sees the new data. When no comments come back, the
						// current mData is kept.
						mHandler.post(new Runnable() {
							public void run() {
								mData=newData;
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
					mHandler.sendEmptyMessage(CLISTFINISH);			
				}
			});
			getComment.start();
		}
		else
		{			 
				Toast.makeText(this,"无网络连接，请检查网络状态" , Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}
	
	/**
	 * On a worker thread, loads the attraction record, derives the audio URL and local path and
	 * the gallery URL list, then sends CPICLISTFINISH so the gallery refreshes. When the network
	 * check fails at the start, only a toast is shown.
	 */
	private void init(){
				if(DataPreload.NetWorkStatusSimple(this)){
					Thread getPiclist = new Thread(new Runnable() {
						public void run() {
							long curTopiscaItem=attractionID;
							AttractionR attractionR=null;
							String datPath="";
							String rootpath = MyApp.getAppDir();
							if (!TextUtils.isEmpty(rootpath)) {
								datPath=rootpath + File.separator
										+ "attractionR" + "_"
										+curTopiscaItem
										+ ".dat";
								// A cache flag keyed "attractionR_<id>" says whether the .dat file
								// under the app directory holds a usable copy; if reading it
								// throws, the record is fetched again below.
								boolean isCache=DataPreload.getCache("attractionR"+"_"+curTopiscaItem+"");
								if (isCache) {
									MyLog.i("0516:"+"attractionR"+"_"+curTopiscaItem+" get form cache");
									if (FileUtil.isExist(datPath)) {
										try {
											DatDeal<AttractionR> datDeal = new DatDeal<AttractionR>();
											attractionR = datDeal.getObjectFromCacche(datPath);
	                                       MyLog.i("tour_0419:attractionR get cache");
										} catch (Exception e) {
											attractionR = null;
											e.printStackTrace();
										}
									}
								}
							}
							if (attractionR == null) {

								boolean isNetOk = DataPreload.NetWorkStatusSimple(AttractionCommentActivity.this);
								if (isNetOk) {
									// A successful network fetch sets the cache flag; a null
									// result leaves it unset, so the next visit tries the network
									// again.
									attractionR = DataPreload.getAttractionRById(curTopiscaItem);
									MyLog.i("tour_0419:attractionR get online");
									   if(attractionR!=null)
									    {   
										    MyLog.i("0516:"+"attractionR"+"_"+curTopiscaItem+" set cache");
											DataPreload.setCache("attractionR"+"_"+curTopiscaItem, true);
									    }
									    else
									    {
									    	MyLog.i("0516:"+"attractionR"+"_"+curTopiscaItem+" is null ,no set cache");
									    }
								} 
								else {

									// If the network dropped since the first check, the local .dat
									// file is used as a fallback even when the cache flag is
									// unset.
									if (FileUtil.isExist(datPath)) {
										try {
											DatDeal<AttractionR> datDeal = new DatDeal<AttractionR>();
											attractionR = datDeal
													.getObjectFromCacche(datPath);
											MyLog.i("tour_0419:attractionR get cache");
										} catch (Exception e) {
											attractionR = null;
											e.printStackTrace();
										}
									}
								}
							}
							if(attractionR!=null){
								AttractionRemote curAttractionRemote = null;
								curAttractionRemote=attractionR.getAttractionRemote();
								if(curAttractionRemote!=null)
								{
									List<Audio> audiourllist = curAttractionRemote.getAudiourllist();
									if (audiourllist != null
											&& audiourllist.size() > 0) {
										// Only the first audio entry is used. Its file name has
										// ".mp3" replaced by ".dat" for the local copy, so a
										// relative path ending "x.mp3" is stored as
										// parrentFilepath + "x.dat".
										Audio curAudio = audiourllist.get(0);
										if (curAudio != null) {
											String relativeUrl = curAudio
													.getAudioMedium();
											if (!TextUtils.isEmpty(relativeUrl)) {
												// 本地文件存在则直接播放，否则下载到本地后播放
												remoteUrl = "http://img.tourapp.example"
														+ relativeUrl;
												String fileName = FileUtil.getFileName(relativeUrl);
												fileName = fileName.replace(".mp3",".dat");
												sdPath = parrentFilepath + fileName;
												// preInit shows toasts and touches the file system,
												// so the check is handed to the UI thread instead of
												// running here.
												mHandler.sendEmptyMessage(TO_DOWN_PRE);
											}
										}
									}
									List<AttractionPic> picurllist=curAttractionRemote.getPicurllist();
									int n=-1;
									if(picurllist!=null)
									{
										n=picurllist.size();
									}
									// Each picture with a non-empty big-picture URL adds the URL
									// returned by getRemoteUrl for the third-size constants; empty
									// results are skipped.
									if(picurllist != null && n>0){ 
										ArrayList<String> tempList = new ArrayList<String>();	
										 for(int i=0;i< n;i++)
									     {
											 AttractionPic curAttractionPic=picurllist.get(i);
											 if(curAttractionPic!=null)
											 {
												 String temp=curAttractionPic.getAttBigPicUrl();
												 if(!TextUtils.isEmpty(temp))
												 {
													 String url="http://img.tourapp.example"+temp;
									                 if(tempList!=null){
									                	 url=DataPreload.getRemoteUrl(curAttractionPic.getSPUrlpath(),ConstantUtil.ATTRACTION_WIDTH_REMOTE_THREE, ConstantUtil.ATTRACTION_HEIGHT_REMOTE_THREE, ConstantUtil.ATTRACTION_QUATITY_REMOTE_THREE);
									                	 if(!TextUtils.isEmpty(url))
									                 	      tempList.add(url);
									                 }
												 }
											 }
									     }			
										imageList= tempList;
									}
									else if(n==0||n==-1)
									{
										String url=curAttractionRemote.getAttPic();
										if(!TextUtils.isEmpty(url)){
											 ArrayList<String> tempList = new ArrayList<String>();	
							                 if(tempList!=null){
							                	 url=DataPreload.getRemoteUrl(url,ConstantUtil.ATTRACTION_WIDTH_REMOTE_THREE, ConstantUtil.ATTRACTION_HEIGHT_REMOTE_THREE, ConstantUtil.ATTRACTION_QUATITY_REMOTE_THREE);
							                	 if(!TextUtils.isEmpty(url))
							                		 tempList.add(url);
							                 }									
											 imageList= tempList;
										}
									}
								}
							}
							mHandler.sendEmptyMessage(CPICLISTFINISH);
						}
					});
					getPiclist.start();		
				}
				else
				{
					Toast.makeText(this, "无网络连接，请检查网络状态", Toast.LENGTH_SHORT).show();
				}
	}
	
	/**
	 * Runs on the UI thread after init finds an audio track. It requires mounted external storage
	 * and an existing or creatable audio folder. It then plays the local copy if it exists, or
	 * asks for a download when the network is up; otherwise a toast explains why nothing happens.
	 */
	private void preInit() {
		boolean isValidate = false;
		String sDStateString = Environment.getExternalStorageState();
		// 判断sd卡是否存在 
		if (!TextUtils.isEmpty(sDStateString)) {
			if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
				if (!TextUtils.isEmpty(this.parrentFilepath)) {
					File file = new File(this.parrentFilepath);
					if (!file.exists()) {
						file.mkdirs();
					}
					if (file.exists()) {
						isValidate = true;
					}
					file = null;
				}
			} else {
				Toast.makeText(this, R.string.str_err_nosd,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.str_err_nosd,
					Toast.LENGTH_SHORT).show();
		}
		if (isValidate) {
			if (FileUtil.isExist(this.sdPath)) {
				mHandler.sendEmptyMessage(DOWNLOAD_AUDIO_FINISHED_SUCESS);
			} else {
				boolean isNetOk = DataPreload.NetWorkStatusSimple(this);
	 		    if (isNetOk) {
	 		    	mHandler.sendEmptyMessage(TO_DOWN);
	    		}
				else{						
					Toast.makeText(getBaseContext(), R.string.search_netservice_no,
							Toast.LENGTH_SHORT).show();
				
				}
			}
		}
	}
	
	/**
	 * Every background result comes through here, so all view and adapter changes happen on the UI
	 * thread.
	 */
	private class MyHandle extends Handler
    {
        public void handleMessage(Message msg){
                switch (msg.what)
                {                                                                      
                        case CLISTFINISH:
                        	if(adapter!=null){
								adapter.notifyDataSetChanged();
							}				
                                break;
                                
                        // Once the gallery has more than one image and no indicator is showing
                        // yet, one is chosen. The top one is used when the audio bar is visible
                        // and the bottom one otherwise, and pageIndexState records the choice so
                        // getView can restore it after rebinding row 0.
                        case CPICLISTFINISH:
                        	if (imgadapter == null) {
                    		}
                    		else{
                    			imgadapter.notifyDataSetChanged();
                    			if(pageIndex != null){
		         					if(imgadapter.getCount() > 1 && pageIndex.getVisibility() !=View.VISIBLE && pageIndexBottom.getVisibility() !=View.VISIBLE){
		         						View view = AttractionCommentActivity.this.findViewById(R.id.audio);
		         						if(view!=null)
		         						{
			         						if (view.getVisibility() != View.VISIBLE) {
			         							pageIndex.setVisibility(View.GONE);
			         							pageIndexBottom.setVisibility(View.VISIBLE);
			         							pageIndexState = 2;
												} else {
													pageIndex.setVisibility(View.VISIBLE);
													pageIndexBottom.setVisibility(View.GONE);
													pageIndexState =1;
												}
		         						}
		         					}
		         					pageIndex.setCount(imgadapter.getCount());
		         					pageIndexBottom.setCount(imgadapter.getCount());
                    			}
                          	}
                                break;                                
      
                        // Any download message reopens the single-download gate. A non-null obj is
                        // recorded so that URL is not requested again; otherwise the gallery
                        // redraws with the newly cached bitmap and the indicator placement is
                        // rechecked as above.
                        case MSG_DOWNLOAD_FINISH:
            				candownload = true;
            				if(msg.obj != null){
            					sdpathofimagetodelete.add((String)msg.obj); 
            					break;
		            		}
            				imgadapter.notifyDataSetChanged();
            				if(pageIndex != null){
	         					if(imgadapter.getCount() > 1 && pageIndex.getVisibility() !=View.VISIBLE && pageIndexBottom.getVisibility() !=View.VISIBLE){
	         						View view = AttractionCommentActivity.this.findViewById(R.id.audio);
	         						if(view!=null)
	         						{
		         						if (view.getVisibility() != View.VISIBLE) {
		         							pageIndex.setVisibility(View.GONE);
		         							pageIndexBottom.setVisibility(View.VISIBLE);
		         							pageIndexState = 2;
											} else {
												pageIndex.setVisibility(View.VISIBLE);
												pageIndexBottom.setVisibility(View.GONE);
												pageIndexState =1;
											}
	         						}
	         					}
	         					pageIndex.setCount(imgadapter.getCount());
	         					pageIndexBottom.setCount(imgadapter.getCount());
            				}
                            break;                        
                        // Reached either because the large image already exists on disk or because
                        // its download ended. The wait dialog is closed first so it never outlives
                        // the download. A non-null obj is recorded and the viewer is not opened.
                        case TOFULLSCREEM: 
                        	candownload = true;
                        	if(isProgressDialogShowing)
                        	{
                        		AttractionCommentActivity.this.dismissDialog(PROGRESSDIALOG);
                            	isProgressDialogShowing = false;  
                        	}
                        	if(msg.obj != null){
			            		sdpathofimagetodelete.add((String)msg.obj); 
                        		break;
		            		}
                        	if(!TextUtils.isEmpty(filePath))
                        	{
                        		 Intent intent = new Intent(AttractionCommentActivity.this, FullScreamActivity.class);
           	                     Bundle mbundle = new Bundle();
           	                     mbundle.putString("TAG", AttractionCommentActivity.class.getSimpleName());
           	                     // The whole URL list and current position are passed only when
           	                     // there is more than one image, so the viewer can page through
           	                     // them.
           	                     if(imageList!=null&&imageList.size()>1)
           	                     {
           	                    	 mbundle.putBoolean("havemore", true);
           	                    	 mbundle.putStringArrayList("filePathList", imageList);
           	                    	 mbundle.putInt("gallySelectPosition",gallySelectPosition);
           	                     }
           		        	     mbundle.putString("filePath", filePath);
           		        	     mbundle.putInt("position", 1);
           		        	     intent.putExtras(mbundle);
           		        	     AttractionCommentActivity.this.startActivityForResult(intent, 1);
           		        		 // overridePendingTransition exists only from API level 5, hence
           		        		 // the version check before the zoom animation.
           		        		 if(Build.VERSION.SDK_INT >= 5){
           		        			 AttractionCommentActivity.this.overridePendingTransition(R.anim.zoom_microtour_enter_center, 0);
           		        		 }
                        	}
                        	break;
                            
                        // A non-null obj marks that avatar URL as failed so getView stops retrying
                        // it; otherwise the list redraws to pick up the cached avatar.
                        case HEAD_DOWNLOAD_FINISH:
                        	candownload = true;
                        	if(msg.obj != null){
                        		errorUrlSet.add((String)msg.obj);
                        		break;
                        	}	
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							    }	
                        	break;
                        // Sent by the service connection once the player service is bound, so
                        // sdPath is only handed to the player after mMusicPlayerService is set.
                        case ON_PLAYERSERVICE_FINISH:
                        	startAudioSdcard(sdPath);
                        	break;
                        case TO_DOWN:
                        	if (!TextUtils.isEmpty(remoteUrl)
									&& !TextUtils.isEmpty(sdPath)) {
								// The fields are copied into finals because the worker thread
								// reads them later. The remote existence check runs off the UI
								// thread because it needs the network.
								final String checkUrl = remoteUrl;
								final String checkPath = sdPath;
								new Thread(new Runnable() {
									public void run() {
										boolean isExitRemote = FileUtil.isExistRemote(checkUrl);
										if (isExitRemote) {
											new downloadTask(checkUrl,5, checkPath).start();
										} else {
											mHandler.post(new Runnable() {
												public void run() {
													Toast.makeText(getApplicationContext(), 
															R.string.remotefile_no_exist, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}).start();
							}
                        	break;
                        case TO_DOWN_PRE:
                        	preInit();
                        	break;
						// Audio is ready, whether downloaded or already on disk, so isDelete is
						// cleared to keep the file. The bar is shown and the player bound, and a
						// visible indicator moves to the top. If row 0 has not been built yet,
						// audio is null and this step does nothing.
						case DOWNLOAD_AUDIO_FINISHED_SUCESS:
							isDelete = false;
							if (audio != null) {
								audio.setVisibility(View.VISIBLE);
								audioPlayState =1;
	                            doBeforeAudio();
	                            if(pageIndex != null && pageIndexBottom != null && (pageIndex.getVisibility() ==View.VISIBLE || pageIndexBottom.getVisibility() ==View.VISIBLE)){
									pageIndex.setVisibility(View.VISIBLE);
									pageIndexBottom.setVisibility(View.GONE);
									pageIndexState = 1;
	         					}
							}
							break;
                        default:
                        	break;
                }
        }
    }
	
	/**
	 * Toggles the audio label between the play and pause strings by comparing its current text,
	 * and swaps the button background to match; a label with any other text is left alone.
	 */
	private void changeButtonStatus() {
		if (audioTV != null) {
			String str = (String) audioTV.getText();
			if (!TextUtils.isEmpty(str)
					&& str.equals(getString(R.string.str_play))) {
				audioTV.setText(R.string.str_pause_two);
				if (mPlayPauseButton != null) {
					mPlayPauseButton.setBackgroundResource(R.drawable.btn_bg_audio_pause);
				}
			} else {
				if (!TextUtils.isEmpty(str)
						&& str.equals(getString(R.string.str_pause_two))) {
					audioTV.setText(R.string.str_play);
					if (mPlayPauseButton != null) {
						mPlayPauseButton.setBackgroundResource(R.drawable.btn_bg_audio_play);
					}
				}
			}
		}
	}
	
	/**
	 * Releases the player service and receiver if they were set up and closes a still-open wait
	 * dialog. It then deletes the audio file only when a download ran but the file was never
	 * confirmed ready.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(this.isSercice){
			onStopAudioIndestroy();
		}
		if(isProgressDialogShowing)
    	{
    		AttractionCommentActivity.this.dismissDialog(PROGRESSDIALOG);
        	isProgressDialogShowing = false;  
    	}
		if(isDown&&isDelete){
			if(!TextUtils.isEmpty(sdPath)&&FileUtil.isExist(sdPath)){
			try {
					FileUtil.deleteFile(sdPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Row layout: row 0 is the gallery and audio bar, row 1 the tab bar, then either one
	 * description row (showMode 0) or one row per comment (showMode 1).
	 */
	public class MyAdapter extends BaseAdapter implements OnScrollListener, PinnedHeaderAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			
			mInflater=LayoutInflater.from(context);
		}

		/**
		 * Example: showMode 1 with 4 comments gives 6 rows, and row 5 shows mData index 3;
		 * showMode 0 always gives 3 rows.
		 */
		public int getCount() {
			 return showMode == 0 ? 3:(showMode == 1 ? (mData==null ? 2:mData.size()+2 ) :0);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Row 0 is re-inflated whenever the recycled view lacks the gallery or indicator,
			// because rows of other layouts can arrive as convertView.
			if (position == 0) {
				if (convertView == null)
				{
					convertView=mInflater.inflate(R.layout.attractioncomment_listview_first_item, null);

				}else{
					if (convertView.findViewById(R.id.myGallery01) == null || convertView.findViewById(R.id.pageIndex) == null) {
						
						convertView = mInflater.inflate(R.layout.attractioncomment_listview_first_item, null);
					}
				}
				
				// These fields point at whichever row-0 view was bound last; the handler and
				// indicator code work through them.
				comment = (LinearLayout) convertView.findViewById(R.id.comment);
				audio = (LinearLayout) convertView.findViewById(R.id.audio);
				comment.setOnClickListener(new OnClickListener() {
					
					   public void onClick(View v) {
						   SVinfo.setVisibility(View.GONE);
						   comment.setVisibility(View.GONE);
						   LLcomment.setVisibility(View.VISIBLE);
						   
					   }
					});		
				
				pageIndex=(FlowIndicator) convertView.findViewById(R.id.pageIndex);
				pageIndexBottom=(FlowIndicator) convertView.findViewById(R.id.pageIndex_bottom);
				gallery = (Gallery) convertView.findViewById(R.id.myGallery01);
				gallery.setAdapter(imgadapter);
				gallery.setOnItemClickListener(AttractionCommentActivity.this);
				gallery.setOnItemSelectedListener(AttractionCommentActivity.this);
				// Restores the gallery and indicator state kept in fields, so a rebuilt row 0
				// matches what was shown before scrolling or a tab switch.
				if(gallySelectPosition>0){
					gallery.setSelection(gallySelectPosition);
				}
				if(pageIndexState==1){
					pageIndex.setVisibility(View.VISIBLE);
					pageIndexBottom.setVisibility(View.GONE);
     				pageIndex.setCount(imgadapter.getCount());
     				pageIndex.setSeletion(gallySelectPosition);
     				
				}
				else if(pageIndexState==2){
					pageIndex.setVisibility(View.GONE);
					pageIndexBottom.setVisibility(View.VISIBLE);
     				pageIndexBottom.setCount(imgadapter.getCount());
     				pageIndexBottom.setSeletion(gallySelectPosition);
				}
				if (audioPlayState == 1) {
					 audio.setVisibility(View.VISIBLE);
				}
				audioTV = (TextView) convertView.findViewById(R.id.audioTV);
				mPlayPauseButton=(Button)convertView.findViewById(R.id.play_pause_btn);		
				mPlayPauseButton.setOnClickListener(new OnClickListener(){
						 public void onClick(View v){		
								// The first tap binds the player service, whose connection then
								// starts playback. Later taps pause or resume the bound service
								// and flip the label.
								if (!isInit) {
									doBeforeAudio();		
						           } 
						           else{
										if (mMusicPlayerService != null&& mMusicPlayerService.isPlaying()) {
												if (mMusicPlayerService != null) {
													mMusicPlayerService.pause();
												}
												changeButtonStatus();
										         } else {		
													if (mMusicPlayerService != null&& !(mMusicPlayerService.isPlaying())) {
														mMusicPlayerService.start();
														changeButtonStatus();
													}
											   }
										}
								
							 }
						 });
				
		    } else {                                                                                
		    	 if (position == 1) {                   

                                    if (convertView == null)
                                    { 
                                            convertView=mInflater.inflate(R.layout.attractioncomment_listview_second_item, null);
                                    } else {
                                    	if(convertView.findViewById(R.id.label_1) == null||convertView.findViewById(R.id.label_2) == null){
                                    		convertView=mInflater.inflate(R.layout.attractioncomment_listview_second_item, null);
                                    	}                                    	
 	                            }	

                                    // Arrays and label references are refreshed on every bind of
                                    // row 1, so onClick compares against the most recently bound
                                    // tab views.
                                    labelImages = new ImageView[2];
                                    labelTexts = new TextView[2];
                                    layout_item_label1= (LinearLayout) convertView.findViewById(R.id.label_1);
                                    layout_item_label1.setOnClickListener(AttractionCommentActivity.this); 
						            labelImages[0] = (ImageView) convertView.findViewById(R.id.label_1_i);
  					                labelTexts[0] = (TextView) convertView.findViewById(R.id.label_1_t);
  					                
  					              layout_item_label2 = (LinearLayout) convertView.findViewById(R.id.label_2);
  					            layout_item_label2.setOnClickListener(AttractionCommentActivity.this);  
						            labelImages[1] = (ImageView) convertView.findViewById(R.id.label_2_i);
  					                labelTexts[1] = (TextView) convertView.findViewById(R.id.label_2_t);
  					                
  					                 // The inactive tab gets its plain icon and grey text and the
  					                 // active tab gets its visited icon and teal text; curTab ends
  					                 // equal to showMode.
  					                 if(showMode==0){
  					                	
								              curTab = 1;
								              labelImages[curTab].setImageResource(labelRes[curTab]);
								              labelTexts[curTab].setTextColor(Color.rgb(72, 72, 72));
								              curTab = 0;
								              labelImages[curTab].setImageResource(R.drawable.detail_icon_visited);
								              labelTexts[curTab].setTextColor(Color.rgb(0,173,173));
  					                 }else if(showMode==1){
  					                	 
								              curTab = 0;
								              labelImages[curTab].setImageResource(labelRes[curTab]);
								              labelTexts[curTab].setTextColor(Color.rgb(72, 72, 72));
								              curTab = 1;
								              labelImages[curTab].setImageResource(R.drawable.comment_visited);
								              labelTexts[curTab].setTextColor(Color.rgb(0,173,173));
  					                }

						} 
		    	 
		    	 else if( position == 2&&showMode==0){
					// The description row is inflated fresh each time and shows attractionINFO
					// when it was passed in.
					convertView=mInflater.inflate(R.layout.attractioncomment_listview_third_item, null);
					TextView TVinfo = (TextView)convertView.findViewById(R.id.attractioninfo);
					if(attractionINFO!=null&&TVinfo!=null){
						TVinfo.setText(attractionINFO);
					}
				     }else {
				    	// Comment rows: position is shifted by the two fixed rows to index mData.
				    	// A recycled view without the comment text views is replaced and given a
				    	// new holder.
				    	ViewHolder holder = null;
				    	position=position-2;
				    	if(convertView == null){ 
				             holder = new ViewHolder();
							convertView=mInflater.inflate(R.layout.list_item_template_3, null);
							holder.memName = (TextView)convertView.findViewById(R.id.text);
							holder.info = (TextView)convertView.findViewById(R.id.text1);
							holder.time = (TextView)convertView.findViewById(R.id.text2);	
							holder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
							convertView.setTag(holder);
				    	}else{
				    		if(convertView.findViewById(R.id.text) == null||convertView.findViewById(R.id.text2) == null){
				    			holder = new ViewHolder();
								convertView=mInflater.inflate(R.layout.list_item_template_3, null);
								holder.memName = (TextView)convertView.findViewById(R.id.text);
								holder.info = (TextView)convertView.findViewById(R.id.text1);
								holder.time = (TextView)convertView.findViewById(R.id.text2);	
								holder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
								convertView.setTag(holder);
				    		}
				    		
				    	  holder = (ViewHolder)convertView.getTag();
				} 
								
				String memName = (String) mData.get(position).get("memName");			
				// Names longer than 8 characters are cut to 8 plus "...", so a 10-character name
				// shows its first 8 characters followed by the dots.
				if(!TextUtils.isEmpty(memName)&&memName.length()>8)
				{
					memName=memName.substring(0,8)+"...";
				}
				holder.memName.setText(memName);
				holder.info.setText((String) mData.get(position).get("info"));
				holder.time.setText((String) mData.get(position).get("time"));
					String url=(String) mData.get(position).get("memPic");
					if(!TextUtils.isEmpty(url))
				    {
						url=DataPreload.getRemoteUrl(url,ConstantUtil.HEAD_WIDTH_REMOTE,ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
						if(TextUtils.isEmpty(url))
						{
							holder.avatar.setImageDrawable(mHeadDefault);
						}
						else
						{
							// A cached bitmap is shown directly. Otherwise the default avatar is
							// shown, and one download starts unless the URL has failed before or
							// another download holds the gate; its finish message redraws the
							// list.
							Bitmap image = BitmapManager.getBitmap(url);
							if(image == null){
								holder.avatar.setImageDrawable(mHeadDefault);
								if(!errorUrlSet.contains(url)&& (candownload==true)){
									String savePath = "/sdcard/gongwan/picture/headpic/";				
									savePath = DataPreload.convertRemoteUrlToSdPath(savePath,url,1);		
									new DownloadTask(url,5,savePath,mHandler,HEAD_DOWNLOAD_FINISH,2,175,175).start();
									candownload = false;
								}		
							}
		     			    else{
		     				holder.avatar.setImageBitmap(image);
		     			    }
						}
				    }
					else
					{
						holder.avatar.setImageDrawable(mHeadDefault);
					}
		    	 }
		    }   
			return convertView;
		}
		
		/**
		 * Returns 0 for row 0 and 1 for every other row; PinnedHeaderListView reads these codes
		 * when placing the header.
		 */
		public int getPinnedHeaderState(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}
		
		/**
		 * Applies the same tab highlighting as row 1 to the pinned header copy, so both stay in
		 * step with showMode.
		 */
		public void configurePinnedHeader(View header, int position) {

            ImageView[] labelImage = new ImageView[2];
            TextView[] label = new TextView[2];
            labelImage[0] = (ImageView) header.findViewById(R.id.label_1_i);
            label[0] = (TextView) header.findViewById(R.id.label_1_t);
            labelImage[1] = (ImageView) header.findViewById(R.id.label_2_i);
            label[1] = (TextView) header.findViewById(R.id.label_2_t);
            
              if(showMode==0){
              	
  				              curTab = 1;
  				            labelImage[curTab].setImageResource(labelRes[curTab]);
  				            label[curTab].setTextColor(Color.rgb(72, 72, 72));
  				              curTab = 0;
  				          labelImage[curTab].setImageResource(R.drawable.detail_icon_visited);
  				        label[curTab].setTextColor(Color.rgb(0,173,173));
              }else if(showMode==1){
              	 
  				              curTab = 0;
  				        labelImage[curTab].setImageResource(labelRes[curTab]);
  				        label[curTab].setTextColor(Color.rgb(72, 72, 72));
  				               curTab = 1;
  				            labelImage[curTab].setImageResource(R.drawable.comment_visited);
  				            label[curTab].setTextColor(Color.rgb(0,173,173));
              }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Each scroll lets the list reposition or hide the pinned header for the new first
			// visible row.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// A tab switch happens only when the tapped tab is not already active. The write button is
		// visible only on the comment tab.
		if ( showMode != 0 && (v == layout_headview_label1 || v == layout_item_label1 ) ) {
			showMode=0;
			microtour_comment_write.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			}else 
			if (showMode != 1 && (v == layout_headview_label2||v == layout_item_label2)) {
				showMode=1;
				microtour_comment_write.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Header tabs switch on finger-up and return true, which consumes the event, so the
		// header's click listener is not reached for that gesture.
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(v == layout_headview_label1){
				 showMode=0;
				 microtour_comment_write.setVisibility(View.GONE);
				 adapter.notifyDataSetChanged();
			return true;
			}else if(v == layout_headview_label2){
				showMode=1;
				microtour_comment_write.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			return true;
			}
		}
		return false;
	}
	/**
	 * Supplies the gallery images from imageList, showing the default photo until a bitmap is
	 * cached and starting at most one download at a time.
	 */
	public class ImageAdapter extends BaseAdapter  {
    	
    	private Context mContext;

    	public ImageAdapter(Context c) {
    		mContext = c;
    	}

    	public int getCount() {
    		// Reports at least one item so the gallery shows a placeholder while imageList is
    		// empty.
    		return imageList!=null&&imageList.size()>0?imageList.size():1;
    	}

    	public Object getItem(int position) {
    		// Returns the URL when one exists at that index, otherwise the position itself.
    		return imageList!=null&&imageList.size()>position?imageList.get(position):position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		ImageView i;
    		if (convertView != null) { 
    			i = (ImageView) convertView;			
    		}else{
    		i = new ImageView(mContext);
    		i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    		i.setScaleType(ImageView.ScaleType.FIT_XY);
    		}
    		if(imageList!=null){
    			String url=null;
    			if(imageList.size()>position) {
    				url = imageList.get(position);
    			}
    			if(TextUtils.isEmpty(url)){
    				i.setImageDrawable(mPhotoDefault);	
    			}
    			else{
    				Bitmap image = BitmapManager.getBitmap(url);
    				if(image == null){
    					i.setImageDrawable(mPhotoDefault);	
    					// The download's finish message reopens the gate and redraws the gallery,
    					// which then finds the bitmap in BitmapManager.
    					if(!sdpathofimagetodelete.contains(url)&&(candownload==true)){
    	        			String savePath = "/sdcard/gongwan/picture/attraction/";				
    	    				savePath = DataPreload.convertRemoteUrlToSdPath(savePath,url,1);	
    	    				new DownloadTask(url,5,savePath,mHandler,MSG_DOWNLOAD_FINISH,3,640,295).start();
    	    				candownload = false;	
    	    			}		
    				}
    				else{
    					i.setImageBitmap(image);
    				}
    			}	
    		}
    		else{
    			i.setImageDrawable(mPhotoDefault);
    		}
    		return i;
    	} 
    }
	
	/**
	 * A gallery tap asks for a larger copy of that image and shows it full screen. If the file is
	 * already on disk the viewer opens at once; otherwise the wait dialog shows while it
	 * downloads.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,   long id) {
		if(parent instanceof Gallery){
			filePath = "";
			gallySelectPosition = position;
			if(imageList.size()>position)
            {				
				String url = imageList.get(position);
				if(!TextUtils.isEmpty(url))
				{
					// Replacing the "640X295" segment with "600X0" gives the full-screen image a
					// URL, and so a local path, separate from the gallery copy.
					url = url.replace("640X295", "600X0");
					String savePath = "/sdcard/gongwan/picture/attraction/";				
					savePath = DataPreload.convertRemoteUrlToSdPath(savePath,url,1);
					filePath = savePath;
					if(FileUtil.isExist(savePath))
					{
				       mHandler.sendEmptyMessage(TOFULLSCREEM);
					}
					else
					{
						// While another download holds the gate or the URL has failed before, the
						// tap does nothing and no dialog appears.
						if(!sdpathofimagetodelete.contains(url)&&(candownload==true))
						{
							 showDialog(PROGRESSDIALOG);	
							 isProgressDialogShowing = true;
							 new DownloadTask(url,5,savePath,mHandler,TOFULLSCREEM,3,600,1500).start();
							 candownload = false;
						}  
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The selected index is kept so rebinding row 0 and opening the viewer start on the same
		// image; only the indicator that is showing is updated.
		this.gallySelectPosition = position;			
		if(pageIndex != null && pageIndex.getVisibility() ==View.VISIBLE){
			pageIndex.setSeletion(position);
		}
		if(pageIndexBottom != null && pageIndexBottom.getVisibility() ==View.VISIBLE){
			pageIndexBottom.setSeletion(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Creates the service connection and the player-event receiver, binds MusicPlayerService and
	 * registers for its prepared and play-completed broadcasts. It marks both flags so onDestroy
	 * and the play button know setup has happened.
	 */
	private void doBeforeAudio() {
		mPlaybackConnection = new ServiceConnection() {				
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				// Storing the service before sending ON_PLAYERSERVICE_FINISH lets startAudioSdcard
				// find it non-null.
				mMusicPlayerService = ((MusicPlayerService.LocalBinder) service)
						.getService();
				isPlayerServiceInit=true;
                mHandler.sendEmptyMessage(ON_PLAYERSERVICE_FINISH);
			}
			public void onServiceDisconnected(ComponentName className) {
				mMusicPlayerService = null;
			}
		};					
		mPlayerEvtReceiver = new BroadcastReceiver() {					
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.dalnovio.musicplayerservice.prepared")) {
					changeButtonStatus();
				} else {
					// When playback completes the label is flipped back and everything is torn
					// down, so the next tap on the button binds the service again.
					if (action.equals("com.dalnovio.musicplayerservice.playcompleted")) {
						changeButtonStatus();
						onStopAudioIndestroy();
					}
				}
			}
		};				
		MyApp musicPlayerApp = (MyApp) getApplication();
		musicPlayerApp.getMusicInfoController();							
		if (mPlaybackConnection != null) {
			bindService(new Intent(AttractionCommentActivity.this, 
					MusicPlayerService.class), mPlaybackConnection,
					Context.BIND_AUTO_CREATE);
		}
		// 注册广播（通过广播来监听播放状态、结束等动作）
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalnovio.musicplayerservice.prepared");
		filter.addAction("com.dalnovio.musicplayerservice.playcompleted");				
		registerReceiver(mPlayerEvtReceiver, filter);
		
		isSercice = true;
		isInit = true;
	}
	
	/**
	 * Hands the local file to the player and starts it; if the service is not bound yet nothing
	 * happens, and player exceptions are only printed.
	 */
	public void startAudioSdcard(String sdpath) {
		try {
			if (mMusicPlayerService != null) {
				mMusicPlayerService.setDataSource(sdpath);
				mMusicPlayerService.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops the player only if the service connection has completed. It always unregisters the
	 * receiver and unbinds, then clears the flags so a later tap starts setup again.
	 */
	private void onStopAudioIndestroy() {
		 if (isPlayerServiceInit) {
			mMusicPlayerService.stop();			
			mMusicPlayerService = null;
		 }
		unregisterReceiver(mPlayerEvtReceiver);		
		unbindService(mPlaybackConnection);		
		mPlaybackConnection = null;
		mPlayerEvtReceiver = null;
		
		this.isInit = false;
		this.isSercice = false;	
		this.isPlayerServiceInit=false;

	}
	
	/**
	 * Downloads remoteUrl into a local file by splitting it into byte ranges handled by parallel
	 * FileDownloadThread workers, then reports DOWNLOAD_AUDIO_FINISHED_SUCESS if none of them
	 * failed.
	 */
	public class downloadTask extends Thread{
		String urlStr;
		String fileName;
		private int downloadSizeMore;
		private int blockSize;
		/*下载线程数*/
		private int threadNum = 5;
		
		String threadNo;		
		public downloadTask(String urlStr,int threadNum,String fileName) {						
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}
		public void run() {
			// Marks that a download was attempted, so onDestroy can remove a file whose download
			// never completed.
			isDown = true;			
			boolean finished = false;				 
			FileDownloadThread[] fds = null;		
		    boolean error = false;
			 
			try{					
				 URL url = new URL(this.urlStr);				 
				 URLConnection conn = url.openConnection();				
				 //获得文件的长度   
				 int fileSize =  conn.getContentLength();                                
				 if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				 }
				 //无法获得文件长度                              								 
				 if(fileSize==-1){				
					 return;
				 }				
				 //按线程数划分各线程的下载区间
				 fds = new FileDownloadThread[threadNum];				 
				 // Range starts are blockSize * i, and the last range also takes the remainder.
				 // For 1003 bytes and 5 threads, blockSize is 200 and the remainder 3, so the
				 // first four ranges are 0–199, 200–399, 400–599 and 600–799, and the last starts
				 // at 800 with end 1003.
				 blockSize = fileSize/threadNum;
				 downloadSizeMore = fileSize%threadNum;//任务不能被线程数整除的的剩余部分
				 File file = new File(this.fileName);					 
				 for(int i = 0 ;i<threadNum;i++){	
					 FileDownloadThread fdt;
					 if(i<threadNum-1){
						 fdt = new FileDownloadThread(url, file,blockSize*i,(i+1)*blockSize-1);
					 }else{
						 fdt = new FileDownloadThread(url, file,blockSize*i,(i+1)*blockSize+downloadSizeMore);
					 }
					fdt.setName("Thread" + i);		//设置线程的名字
					fdt.start();
					fds[i] = fdt; 
				}								
				// Every 100 ms all workers are polled. The wait ends when all report finished, or
				// as soon as any reports an error.
				while (!finished&&!error) {								//循环判断所有线程是否完成下载
					finished = true;																
					for (int i = 0; i < fds.length; i++) {				//先假定所有的子线程下载任务均已经完成，并且没有错误
						if (!fds[i].isFinished()) {						//有任何一个子线程的下载任务没有完成，将继续循环等待	
							finished = false;
						}
						if (fds[i].isError()) {    						// 下载的过程中出现了错误，则终止等待
							error = true; 							
						}															
					}
					sleep(100);												//休息100毫秒再进行状态的扫描
				}								
				if (!error) {											//没有错误，则发送文件下载完成的通知			
					Message msg = new Message();
					msg.what = DOWNLOAD_AUDIO_FINISHED_SUCESS;
					mHandler.sendMessage(msg);					
					return;
				}				
				// After a worker error the partial file is deleted, and no message is sent, so the
				// audio bar stays hidden.
				if (file != null) {										//删除产生错误的文件
					file.delete();								
				}										
			}catch (Exception e){
				e.printStackTrace();
			}					
		}
	}
}
