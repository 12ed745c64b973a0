/*
 * Shows one MicroTour taken from the launching Intent, with its comments in a pinned-header list:
 * row 0 is the post (author avatar, photo, text, message/delete button), row 1 is the
 * comment-count header, and rows from 2 on are comments. onCreate reads the extras and initUI
 * starts a background profile lookup that posts TITLE to MyHandle. onResume fetches comments
 * through CacheManager on a worker thread, and NetDateReceive handles lists CacheManager passes
 * back; both build mData and post CLISTFINISH, which copies it into the adapter. Image downloads
 * share the candownload flag, which is cleared when a DownloadTask starts and set again by the
 * handler's completion cases. Deleting a post runs DeleteMessageTask, which finishes the activity
 * with RESULT_OK on success.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.cache.CacheManager;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.HttpUtil;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.BaseActivity;
import com.dalnovio.virtualtour.FullScreamActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.component.PinnedHeaderListView;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.result.TouristR;
import com.dalnovio.virtualtour.sns.comment.CommReplyActivity;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Implements OnItemClickListener so that taps on comment rows open the reply and message menu in
 * openNewGameWin.
 */
public class CheckInDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = CheckInDetailActivity.class.getSimpleName();
	/**
	 * Message codes handled by MyHandle. The worker threads post TITLE and CLISTFINISH, and each
	 * DownloadTask is given DOWNLOAD_FINISHED, DOWNLOAD_FINISHED_HEAD or CLISTFINISH as the code
	 * to post when it ends.
	 */
	private static final int HAS_MAP = 9;
	private static final int WAIT_MAP = 8;
	private static final int TOURIST = 10; 
	private static final int NO_MAP = 7;
	private static final int ERROR = 6;
	private static final int DOWNLOAD_FINISHED = 5;
	private static final int MSG_REFRESH_DATA = 14;
	private static final int DOWNLOAD_FINISHED_HEAD = 3;
	private static final int CLISTFINISH = 13;
	private static final int TITLE = 11;
	private ProgressDialog pDialog;
	private TextView tvtitle;
	private TextView tvTiaoshu;
	private TextView tvTiaoshu2;
	private PinnedHeaderListView sectionListView;
	private SectionListViewAdapter adapter;
	private Activity mActivity ;
	/**
	 * Gate shared by every image download: true when no DownloadTask started here is pending.
	 * getView and MSG_REFRESH_DATA clear it when they start one.
	 */
	private boolean candownload ;
	private ImageView touristHeadPic;
	/**
	 * Milliseconds left for the WAIT_MAP poll; each poll subtracts 1000 and gives up once it is
	 * zero or below.
	 */
	private int mRemain;
	private MicroTour microTour;
	/**
	 * Launch mode read from the extras, 3 when absent; the author's avatar links to their profile
	 * only when it is 3.
	 */
	private int wtype;
	private Handler mHandler = new MyHandle() ;
	private TouristR touristR;
	/**
	 * Author id of the shown post, or -1 when the extras hold no usable MicroTour; initUI and the
	 * TITLE case compare it with the logged-in user's id.
	 */
	private Long mem_Id = -1L;
	/**
	 * Author profile filled in by the TITLE case; while it is null, tapping the avatar shows a
	 * privacy toast instead of opening a profile.
	 */
	private Tourist curTourist;
	private Tourist curRegisterTourist;
	private String title = "微游详情";
	/**
	 * Callback handed to CacheManager so that comment lists it passes back reach
	 * NetDateReceive.receive.
	 */
	private CacheManager.MicroTourCommentNetWorkDataReceive receive;
	Drawable mHeadDefault = null;//默认头像
	/**
	 * Author avatar URL kept as a field so that the MSG_REFRESH_DATA retry and the
	 * DOWNLOAD_FINISHED_HEAD case can reuse it after getView returns.
	 */
	String headPicUrlTemp ;
	private ImageButton microtour_comment_write;
	/**
	 * Form values that makeFavoriteEntity sends with the favorite request.
	 */
	private Long Rel_Id_submit;
	private Long Mem_Id_submit;
	private int Fav_Type_submit;
	private String Fav_Datetime_submit;
	/**
	 * Local SD card path of the post photo, handed to FullScreamActivity when the photo is tapped.
	 */
	private String filePath;
	/**
	 * Download size for the photo: 15/16 of the screen width by one third of its height, e.g.
	 * 720x1280 gives 675x426 with integer division.
	 */
	private int bmpWidth;
	private int bmpHeight;
	/**
	 * After row 0 is bound this holds the sized remote URL; the photo's bitmap cache key is this
	 * URL plus "#".
	 */
	String microTourPic;//图片地址
	private ImageView checkInPic;
	/**
	 * Set once the photo bitmap is on screen; until then a tap on the photo shows a not-ready
	 * toast.
	 */
	private boolean downloadfinish;//下载是否完成
	
	
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		candownload = true;
		// Created before any fetch so that onResume can pass it to CacheManager.
		this.receive = new NetDateReceive();
		mActivity = this;
		setContentView(R.layout.microtourcomm_all_list_head_index);
		mHeadDefault =  getResources().getDrawable(R.drawable.attrcomment_girl);
		curRegisterTourist = MyApp.getTourist();
		touristR = null;
		curTourist = null;
		Bundle bundel = this.getIntent().getExtras();
		// Both reads assume the Intent carries extras.
		wtype = bundel.getInt("wtype", 3);
		// A missing or wrongly typed extra leaves microTour null and mem_Id -1. With no post,
		// getCount returns 0 and the list stays empty.
		try{
			microTour = (MicroTour) bundel.get("microTour");
			if (microTour != null) {
				mem_Id = microTour.getMemId();
			}
		}catch(Exception e){
			microTour = null;
			mem_Id = -1L;
			e.printStackTrace();
		} 
        bmpWidth = getWindowManager().getDefaultDisplay().getWidth()*15/16;
		bmpHeight = getWindowManager().getDefaultDisplay().getHeight()/3;
        this.initUI();
	}

	/**
	 * 初始化界面
	 */
	private void initUI()
	{
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		// When nobody is logged in, the author's id is used as the viewer id, so the profile
		// lookup can still run.
		Long curRegisterTouristId;
		if (curRegisterTourist != null) {
			curRegisterTouristId = curRegisterTourist.getId();
		}
		else
		{
        	curRegisterTouristId = mem_Id;
		}
		// The lookup runs only when both ids are non-negative and the network is up; otherwise
		// TITLE is never posted and the title view keeps its layout text.
		if (curRegisterTouristId != null && mem_Id != null
        	&& curRegisterTouristId >= 0 && mem_Id >= 0) 
        {
	        boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
	        if (isNetOk) 
	        {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// touristR is assigned before the message is sent, so the TITLE case reads
						// the fetched result.
						touristR = DataPreload.getTouristById(curRegisterTouristId, mem_Id);
						Message msg = new Message();
						msg.what = TITLE;
						mHandler.sendMessage(msg);
					}
				});
				thread.start();		  			
	  		}
        }
        microtour_comment_write = (ImageButton) findViewById(R.id.microtour_comment_write);
        microtour_comment_write.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Intent intent_writeComment = new Intent();
					// Logged-out users are sent to login with toPage naming the comment editor;
					// the same bundle is attached to whichever Intent is chosen.
					if (MyApp.getTourist() == null) {
		                Intent cintent = new Intent();
		            	cintent.setClass(mActivity,LoginActivity_Two.class);
		            	cintent.putExtra("toPage", "EditActivity_Comment");
		            	intent_writeComment = cintent;
					}
					else
					{
						intent_writeComment.setClass(mActivity, EditActivity_Comment.class);
					}
					Bundle mbundle = new Bundle();
					if (microTour != null) {
						mbundle.putSerializable("microTour",microTour);
					}
					// relid falls back to 0 when there is no post.
					long Rel_Id = 0;
					if (microTour != null) {
						Rel_Id = microTour.getId();
					}
					mbundle.putLong("relid",Rel_Id); 
					mbundle.putString("TAG", TAG);
					intent_writeComment.putExtras(mbundle);
					startActivity(intent_writeComment);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
        });
        //初始化評論信息
        sectionListView = (PinnedHeaderListView)findViewById(R.id.section_list_view);
        adapter = new SectionListViewAdapter(mActivity);
        sectionListView.setAdapter(adapter);
        // The adapter also listens to scrolling so that the pinned header is reconfigured on every
        // scroll.
        sectionListView.setOnScrollListener(adapter);
        // The pinned header uses the same layout as row 1, so configurePinnedHeader can look up
        // the same view ids in it.
        sectionListView.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.microtourcomm_list_seconditem,
                sectionListView, false));
        sectionListView.setOnItemClickListener(this);
        // Non-cancelable progress dialog, shown by SaveFavoritePageTask and hidden by its
        // onPostExecute and by the HAS_MAP and WAIT_MAP cases.
        pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.process_msg));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
	}
    
	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps a still-showing dialog from outliving its window.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Latest comment rows as maps. They are replaced as a whole list, never changed in place, and
	 * CLISTFINISH copies them into the adapter on the handler thread.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); 
	
	/**
	 * Runs each time the screen returns to the foreground, e.g. after the comment editor closes,
	 * so new comments are loaded again.
	 */
	@Override
	public void onResume(){
		//加载微游评论
		Thread getComment = new Thread(new Runnable(){
			public void run(){
				// Without a post relid is -1, nothing is fetched and no CLISTFINISH is sent.
				long relid = microTour != null ? microTour.getId() : -1;
				
				if (relid >= 0){
					// receive goes along with the request; NetDateReceive.receive repeats this
					// same conversion for lists passed back through it.
					List<CommentRemote> mtList = CacheManager.getMicroTourCommentByMicroTourId(
							getApplication(), receive, relid, 2, 50);
					int firstpagenumber = 0;
					if (mtList != null) {
						firstpagenumber = mtList.size();
					}
					// A null or empty result leaves the previous mData in place; CLISTFINISH is
					// still posted, which also frees the download gate.
					if(firstpagenumber > 0) {
						List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < firstpagenumber; i++) {
							CommentRemote commentRemote = mtList.get(i);
							// getView and openNewGameWin read these keys; comMemId is later
							// unboxed as a Long and memName, info, time and memPic are cast to
							// String.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("memName", commentRemote.getComMemName());
							map.put("info", commentRemote.getComContent());
							map.put("time", commentRemote.getCreateTime());
							map.put("comMemId", commentRemote.getComMemId());
							map.put("memPic", commentRemote.getMemPic());
							map.put("id", commentRemote.getId());
							tmpData.add(map);
						}
						mData = tmpData;
					}
					Message msg = new Message();
					msg.what = CLISTFINISH;
					mHandler.sendMessage(msg);
				}
			}
		});
		getComment.start();
		super.onResume();
	}
	
	/**
	 * Blocking HTTP POST of the favorite form; it returns the response body and is called from
	 * SaveFavoritePageTask's background thread.
	 */
	private String favoriteSave()
	{
		String url = "http://203.0.113.10:8001/yc_0916_json_start/servlet/FavoriteSaveServlet";
		String result ="";
		HttpPost request = HttpUtil.getHttpPost(url);
		request.setEntity(makeFavoriteEntity());
		result = HttpUtil.queryStringForPost(request);
		return result;
	}
	private UrlEncodedFormEntity makeFavoriteEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Values are joined with empty strings, so a null Long is sent as the text "null".
		params.add(new BasicNameValuePair("Rel_Id", ""+Rel_Id_submit));
		params.add(new BasicNameValuePair("Mem_Id", ""+Mem_Id_submit));
		params.add(new BasicNameValuePair("Fav_Type", Fav_Type_submit+""));
		params.add(new BasicNameValuePair("Fav_Datetime", Fav_Datetime_submit));
		UrlEncodedFormEntity entity;
		try {
			// Java guarantees UTF-8 support, so the null fallback in the catch is reached only in
			// theory.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			entity = null;
			e.printStackTrace();
		}
		return entity;
	}	
	
	
	
	/**
	 * 网络数据接受类
	 */
	private class NetDateReceive implements CacheManager.MicroTourCommentNetWorkDataReceive
	{
		/**
		 * The adapter is not touched here; the list changes only when the posted CLISTFINISH is
		 * handled.
		 */
		public void receive(List<CommentRemote> mtList) {
			MyLog.d("KOP","NetDateReceive==UI");
			int firstpagenumber = 0;
			if (mtList != null) {
				firstpagenumber = mtList.size();
			}
			if (firstpagenumber > 0) {
				List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < firstpagenumber; i++) {
					CommentRemote commentRemote = mtList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("memName", commentRemote.getComMemName());
					map.put("info", commentRemote.getComContent());
					map.put("time", commentRemote.getCreateTime());
					map.put("comMemId", commentRemote.getComMemId());
					map.put("memPic", commentRemote.getMemPic());
					map.put("id", commentRemote.getId());
					tmpData.add(map);
				}
				mData = tmpData;
			}	
			Message msg = new Message();
			msg.what = CLISTFINISH;
			mHandler.sendMessage(msg);
		}
	}
	//评论处理
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
        //读取该评论者的信息
		Map<String, Object> curMap = adapter.adapterData.get(position-2);
		openNewGameWin(curMap);
    }  
	/**
     * 弹出菜单
     */
	public void openNewGameWin(Map<String, Object> curMap) {	
    	// Reached only from comment rows, and those exist only when getCount sees a post, so
    	// microTour is set here.
    	final long microTourId = this.microTour.getId();
    	final String cMemName = (String)curMap.get("memName");
        final long cMemId = (Long)curMap.get("comMemId");
        if (MyApp.getTourist() == null) {
            Intent cintent = new Intent();
        	cintent.setClass(this,LoginActivity_Two.class);
        	startActivity(cintent);
		}
		else if (MyApp.getTourist().getId() > 0 && cMemId > 0 && cMemId == MyApp.getTourist().getId()) {
			Toast.makeText(CheckInDetailActivity.this, R.string.msgsend_error, Toast.LENGTH_SHORT).show();
		}
		else
		{
	    	android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
	    	alertDialog.setTitle("请选择需要的操作");
	    	// Item 0 replies to the comment and item 1 opens a private message thread; each branch
	    	// checks login again because it may have changed while the dialog was open.
	    	alertDialog.setItems(R.array.different, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			if (which == 0) {//回复评论
	    				if (MyApp.getTourist() == null) {
		                    Intent cintent = new Intent();
		                	cintent.setClass(CheckInDetailActivity.this,LoginActivity_Two.class);
		                	startActivity(cintent);
		        		}
	    				else
	    				{
	    					if (MyApp.getTourist().getId() > 0 && cMemId > 0) {
				       			Intent intent = new Intent(CheckInDetailActivity.this,CommReplyActivity.class);
				       			Bundle b = new Bundle();
				       			b.putLong("relid", microTourId);
				       			b.putLong("cMemId", cMemId);
				       			b.putLong("memid", MyApp.getTourist().getId());
				       			b.putString("cMemName", cMemName);
				       			intent.putExtras(b);
				    			startActivity(intent);
							}
	    				}
	    			}else if (which == 1) {
	    				if (MyApp.getTourist() == null) {
		                    Intent cintent = new Intent();
		                	cintent.setClass(CheckInDetailActivity.this,LoginActivity_Two.class);
		                	startActivity(cintent);
		        		}
	    				else
	    				{
	    					// Messaging needs two positive ids and a commenter other than the
	    					// viewer; otherwise the tap does nothing.
	    					if (MyApp.getTourist().getId() > 0 && cMemId > 0 && cMemId != MyApp.getTourist().getId()) {
				       			Intent intent = new Intent(CheckInDetailActivity.this,ReadMessagesActivity.class);
				       			Bundle b = new Bundle();
				       			b.putLong("sendfrom", cMemId);
				       			b.putLong("memid", MyApp.getTourist().getId());
				       			intent.putExtras(b);
				    			startActivity(intent);
							}
	    				}	    				
	    			}
	    		}
	    	});
	    	alertDialog.show();
		}
	}	
    /**
	 * 列表适配器，用于处理评论列表和评论TTitle
	 */
	private class SectionListViewAdapter extends BaseAdapter
	implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
		
		/**
		 * The adapter's own copy of the rows. It changes only through setAdapterData, so replacing
		 * mData has no effect on screen until CLISTFINISH.
		 */
		private List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();
        private LayoutInflater mInflater;
        
        public SectionListViewAdapter(Context context) 
        {
            this.mInflater = LayoutInflater.from(context); 
        }
       
       public void setAdapterData(List<Map<String, Object>> adapterData)
       {
    	   // Null or empty input is ignored, so the list keeps its old rows rather than being
    	   // cleared.
    	   if (adapterData != null && adapterData.size() != 0) 
    	   {
    		   this.adapterData.clear();
        	   this.adapterData.addAll(adapterData);
        	   this.notifyDataSetChanged();
		   }
       }
		
       @Override
       public boolean isEnabled(int position) {
           // The post row and the header row cannot be clicked.
           return position!=1 && position!= 0;
       }

		/**
		 * No post gives 0 rows; otherwise the count is comments plus the two fixed rows, e.g. 3
		 * comments give 5 rows.
		 */
		public int getCount() { 
			if (microTour == null) {
				return 0;
			}
			if (adapterData == null) {
				return 2;
			}
			else{
				return adapterData.size()+2;
			}
		}

		/**
		 * getItem and getItemId return placeholders; onItemClick reads adapterData by position
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows 0 and 1 are inflated anew on every call, so convertView is reused only for comment
		 * rows. Binding row 0 also points the touristHeadPic and checkInPic fields at the new
		 * views, which the handler cases then update.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.microtourcomm_list_firstitem, null);
				touristHeadPic = (ImageView) convertView.findViewById(R.id.iv_avatar);
				checkInPic = (ImageView) convertView.findViewById(R.id.iv_photo);
				 if (microTour != null) {
					 microTourPic = microTour.getMtLink();
					 if(TextUtils.isEmpty(microTourPic)){
						 checkInPic.setVisibility(View.GONE);
						 downloadfinish = false;
					 }else{
						 // The URL is sized with the full-size constants, and the local path is
						 // derived from it under a fixed picture directory.
						 microTourPic = DataPreload.getRemoteUrl(microTourPic, ConstantUtil.FULL_WIDTH_REMOTE, ConstantUtil.FULL_HEIGHT_REMOTE, ConstantUtil.FULL_QUATITY_REMOTE);
						 String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/microtour/",
								 microTourPic, 1);
						 filePath = path;
						 checkInPic.setVisibility(View.VISIBLE);
					
						 downloadfinish = false;
						 // The same "#" suffixed key is read back in the DOWNLOAD_FINISHED case.
						 Bitmap bitmap = BitmapManager.getBitmap(microTourPic+"#"); 
						if (bitmap == null) {												
							 if (candownload) {
								 // One download runs at a time. candownload is cleared here and
								 // set again only when the handler gets a completion message
								 // (DOWNLOAD_FINISHED, DOWNLOAD_FINISHED_HEAD or CLISTFINISH).
								 new DownloadTask(microTourPic, 5, path, mHandler, DOWNLOAD_FINISHED, 4, bmpWidth, bmpHeight).start();
								 candownload = false;
								 }
						 } else {
							 checkInPic.setImageBitmap(bitmap);
							 downloadfinish = true;
							}
					 	}
				 }				
				//头像加载
				 headPicUrlTemp = microTour.getMemFace();
				if (!TextUtils.isEmpty(headPicUrlTemp)) {					
					Bitmap bitmap = BitmapManager.getBitmap(headPicUrlTemp); 
					if (bitmap == null) {												
						 // If another download holds the gate, MSG_REFRESH_DATA retries the avatar
						 // one second later and keeps retrying each second until the gate is free.
						 if (candownload) {
								String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",
										headPicUrlTemp, 1);
								 // The 175 by 175 size matches the retry path in MSG_REFRESH_DATA.
								 new DownloadTask(headPicUrlTemp, 5, path, mHandler, DOWNLOAD_FINISHED_HEAD, 1, 175, 175).start();
								 candownload = false;
						 } else {
							 mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_DATA), 1000);
						 	}
					 } else {
						 touristHeadPic.setImageBitmap(bitmap);
						}
				}			
				String username = microTour.getMemName();
				String regreviews = microTour.getMtContent();
				TextView usernameTV = (TextView) convertView.findViewById(R.id.tv_nick);
				TextView checkinTV = (TextView) convertView.findViewById(R.id.tv_content);
				// Empty names and contents, or the literal text "null", are not shown and the
				// layout text stays.
				if(username!=null && !username.equals("") 
						&& !username.equalsIgnoreCase("null")){
					usernameTV.setText(username);
				}
				if(regreviews!=null && !regreviews.equals("")
						&& !regreviews.equalsIgnoreCase("null")){
					checkinTV.setText(regreviews);
				}
				final ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.tv_location);
				// Logged-out viewers do not see the message or delete button.
				if(MyApp.isLogin() == false){
					imageButton.setVisibility(View.GONE);
				}else{
					final long userTouristID = MyApp.getTourist().getId();
					final long microTourMemId = microTour.getMemId();
					boolean sendfrom_temp = false;
					// For the viewer's own post the button gets the delete background and is
					// hidden; for anyone else's post sendfromTemp is true and a tap opens a
					// message thread with the author.
					if(userTouristID == microTourMemId){
						imageButton.setBackgroundResource(R.drawable.microtour_delete);
						imageButton.setVisibility(View.GONE);
					}else{
						sendfrom_temp = true;
					}
					final boolean sendfromTemp = sendfrom_temp;
					imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(sendfromTemp){
								Intent intent = new Intent(CheckInDetailActivity.this,ReadMessagesActivity.class);
				       			Bundle b = new Bundle();
				       			b.putLong("sendfrom", microTourMemId);
				       			b.putLong("memid", userTouristID);
				       			intent.putExtras(b);
				    			startActivity(intent);
							}else{
								android.app.AlertDialog  alertDialog = new android.app.AlertDialog.Builder(CheckInDetailActivity.this).
										setTitle(R.string.notice).	//标题
										setMessage(R.string.delete_microtour_notice). //内容
										setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int which) 
											{
												MyLog.d("KOP","delete userTouristID"+userTouristID);
												DeleteMessageTask task = new DeleteMessageTask();
												// Arguments are the post id, then the viewer id;
												// DeleteMessageTask reads them in that order.
												task.execute(microTour.getId(),userTouristID);
											}
											   
										}).setNegativeButton(R.string.str_no,null).create();
										alertDialog.show();
							}
						}
					});
				}						
			    // Only launch mode 3 makes the author avatar open a profile.
			    if (wtype == 3) {
					touristHeadPic.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (curTourist != null) {
								MyApp.setLookforHomeOthers(curTourist);
								DataPreload.toMemberDetailInformation(curTourist.getId(), mActivity);
							}
							else
							{
								Toast.makeText(mActivity, getText(R.string.home_infomation_secret), Toast.LENGTH_SHORT).show();
							}
						}
					});
			    }
			    checkInPic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The full-screen view opens only after the photo has been shown here, so
						// the file at filePath is in place.
						if(downloadfinish){
							if(!TextUtils.isEmpty(filePath)){
								Intent intent =  new Intent(CheckInDetailActivity.this, FullScreamActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("TAG", CheckInDetailActivity.class.getSimpleName());
								bundle.putString("filePath", filePath);
								bundle.putInt("position", 2);
								intent.putExtras(bundle);
								startActivity(intent);
								// overridePendingTransition exists from API level 5, which this
								// check guards.
								if (android.os.Build.VERSION.SDK_INT >= 5) {
									overridePendingTransition(R.anim.zoom_microtour_enter_center, 0);
								}						}
						}else{
							Toast.makeText(CheckInDetailActivity.this, getString(R.string.pic_down_finish_no), Toast.LENGTH_SHORT).show();							
						}
							
					}
				});
			  }
			  else if (position == 1)
			  {
				  // Same layout as the pinned header; the count is the comment total followed by a
				  // counter character, e.g. 3 comments give "3条".
				  convertView = mInflater.inflate(R.layout.microtourcomm_list_seconditem, null);
				  TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
				  tvInfo.setText(microTour.getCreateTime() +" "+ microTour.getMtClient());
				  tvTiaoshu = (TextView) convertView.findViewById(R.id.tv_comment_number);
				  // With no comments the count and its label are hidden.
				  if (adapterData != null && adapterData.size() != 0) 
				  {
					  int size = adapterData.size();
					  tvTiaoshu.setText(size+"条");
				  }
				  else
				  {
					  tvTiaoshu.setVisibility(View.GONE);
					  TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					  tv_comment.setVisibility(View.GONE);
				  }
			  }
			  else
			  {
				  // A recycled post or header view has no text2 view, so it is replaced with a
				  // fresh comment row layout.
				  if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_item_template_3, null);
				  }
				  else
				  {
					  View text2 = convertView.findViewById(R.id.text2);
					  if (text2 == null) {
						convertView = mInflater.inflate(R.layout.list_item_template_3, null);
					  }
				  }
                  // A new holder is built on each bind and is not stored on the view.
                  holder = new ViewHolder();
                  holder.memName = (TextView) convertView.findViewById(R.id.text);
                  holder.info = (TextView) convertView.findViewById(R.id.text1);
                  holder.time = (TextView) convertView.findViewById(R.id.text2);
                  holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            	  String memName = (String) adapterData.get(position-2).get("memName");
            	  // Names longer than 8 characters are cut to 8 plus "...", e.g. a 10-character
            	  // name shows its first 8.
            	  if (!TextUtils.isEmpty(memName) && memName.length() > 8) {
            	    memName = memName.substring(0, 8)+"...";
            	   }
            	   holder.memName.setText(memName);
            	   holder.info.setText((String) adapterData.get(position-2).get("info"));
            	   holder.time.setText((String) adapterData.get(position-2).get("time"));
            	   String url = (String) adapterData.get(position-2).get("memPic");
            	   if (!TextUtils.isEmpty(url)) {
            		   // The avatar URL is sized with the head constants; an empty result falls
            		   // back to the default drawable.
            		   url = DataPreload.getRemoteUrl(url, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
            		 //如为空直接返回默认
       			   if(TextUtils.isEmpty(url))
       			   {
       					holder.avatar.setImageDrawable(mHeadDefault);
       			   }
       			   else
       			   {
       				   Bitmap bitmap = BitmapManager.getBitmap(url); 
       					if (bitmap == null) {
           					// The default avatar stays until the file is cached; if another
           					// download holds the gate, this row starts nothing and waits for a
           					// later rebind.
           					holder.avatar.setImageDrawable(mHeadDefault);
    						 if (candownload) {
        						String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",
        								url, 1);
        						// The CLISTFINISH handler frees candownload and rebinds the list so
        						// this avatar is read again from BitmapManager.
        						new DownloadTask(url, 5, path, mHandler, CLISTFINISH, 2, 175, 175).start();
        						candownload = false;
    						 }
    					 	} 
       					else 
       					{
							 holder.avatar.setImageBitmap(bitmap);
						}
       			   }        		   	
            	}
            	}
				return convertView;
		}
		/**
		 * Reports 0 for position 0 and 1 for every later position; PinnedHeaderListView uses this
		 * state to decide how to show the header.
		 */
		public int getPinnedHeaderState(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * Fills the pinned header with the same date, client and comment count as row 1, using the
		 * header's own views.
		 */
		public void configurePinnedHeader(View header, int position) {
			TextView tvInfo = (TextView) header.findViewById(R.id.tv_info);
			tvInfo.setText(microTour.getCreateTime() +" "+ microTour.getMtClient());
			tvTiaoshu2 = (TextView) header.findViewById(R.id.tv_comment_number);
			if (adapterData != null && adapterData.size() != 0)
			{
				int size = adapterData.size();
				tvTiaoshu2.setText(size+"条");
			}
			else
			{
				tvTiaoshu2.setVisibility(View.GONE);
				TextView tv_comment = (TextView) header.findViewById(R.id.tv_comment);
				tv_comment.setVisibility(View.GONE);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Passes the first visible position to the list on every scroll so the header state is
		 * re-evaluated.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}
	/**
	 * The constructor shows the progress dialog on the caller's thread before the task runs. The
	 * server answer "1", "0" or "2" picks the success, failure or already-saved toast, and null,
	 * empty or "null" answers show the failure toast.
	 */
	class SaveFavoritePageTask extends AsyncTask<String, Integer, String> {
		public SaveFavoritePageTask(Context context) {
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String msgAll = favoriteSave();
			return msgAll;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			pDialog.hide();
			String msg = result;
			if (msg != null && !msg.equalsIgnoreCase("") && !msg.equals("null")) {
				if (msg.equals("1")) {
					Toast.makeText(mActivity, getText(R.string.favorite_save_success), Toast.LENGTH_LONG).show();
				}else if (msg.equals("0")) {
					Toast.makeText(mActivity, getText(R.string.favorite_save_fault), Toast.LENGTH_LONG).show();
				}else if (msg.equals("2")) {
					Toast.makeText(mActivity, getText(R.string.favorite_save_same), Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(mActivity, getText(R.string.favorite_save_fault), Toast.LENGTH_LONG).show();
			}
		}
	}
	
    private class ViewHolder {
        public TextView memName;
        public TextView info;
        public TextView time;        
        public ImageView avatar;
    }
    
    /**
     * 微游删除的处理 
     *         
     */  
    private class DeleteMessageTask extends AsyncTask<Long, Void, String> 
    { 
        /**
         * Needs two positive ids and a working network; otherwise it returns "NET_ERROR". On
         * server answer "1" the cached comments for the post are cleared too, so they are not
         * shown again from the cache.
         */
        @Override  
        protected String doInBackground(Long... params)  
        { 
        	if (params.length >= 2)
        	{
        		Long microTourMemId = params[0];
	    		Long uid = params[1];
        		if (microTourMemId > 0 && uid > 0)
        		{            		
	                boolean isNetOk = DataPreload.NetWorkStatusSimple(mActivity);
	                if (isNetOk) 
	                {
       	        	        String s = DataPreload.deleteCheckIn(microTourMemId,uid);
       	        	        if ("1".equals(s)) {
       	        	        	CacheManager.deleteMicroTourCommentCacheByMicroTourId(
               	        			getApplication(), microTourMemId);	//删除留言缓存
       					   }
       	        	        return s;
        		    }	     			
        		}
        	}
        	return "NET_ERROR";
        }
        
        /**
         * Success sets RESULT_OK and closes this screen, "0" shows a failure toast, and any other
         * answer is only logged.
         */
        protected void onPostExecute(String result)  
        { 
        	if ("NET_ERROR".equals(result))
        	{
        		Toast.makeText(CheckInDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
        	}
        	else if ("1".equals(result))
        	{		
        		MyLog.d("KOP","DeleteMessageTask Seccess");
        		setResult(RESULT_OK);
				finish();
        	}
        	else if ("0".equals(result)) 
        	{
        		Toast.makeText(CheckInDetailActivity.this, R.string.alert_comment_submit_no, Toast.LENGTH_SHORT).show();
			}
        	else 
        	{
        		MyLog.d("DeleteMessageTask check this request");
			}
        }
    }
	/**
	 * Created in a field initializer while the activity is built, so it is bound to the looper of
	 * the thread that builds the activity and all cases run there.
	 */
	private class MyHandle extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Retries the author avatar download once per second until the gate is free, with the
			// same 175 by 175 size that getView uses.
			case MSG_REFRESH_DATA: {
				if (candownload) {
					String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/",
							headPicUrlTemp, 1);
					 new DownloadTask(headPicUrlTemp, 5,
							path, mHandler, DOWNLOAD_FINISHED_HEAD, 1, 175, 175).start();
					 candownload = false;
			 } else {
				 mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_DATA), 1000);
			 	}
			}break; 
			// Frees the gate and shows the avatar if the download put it in BitmapManager.
			case DOWNLOAD_FINISHED_HEAD: {
				candownload = true;
				Bitmap bitmap = BitmapManager.getBitmap(headPicUrlTemp); 				
				if (bitmap != null) {
					touristHeadPic.setImageBitmap(bitmap);
				}
			}break;
			// Frees the gate; the photo is read back only when the message carries no object, and
			// checkInPic is checked because row 0 may not be bound yet.
			case DOWNLOAD_FINISHED: {
				candownload = true;	
				Object objs =   msg.obj;
				if(objs == null){
					Bitmap bitmap = BitmapManager.getBitmap(microTourPic+"#"); 				
					if (bitmap != null && checkInPic != null) {
						checkInPic.setImageBitmap(bitmap);
						downloadfinish = true;
					}
				}
			}break;
			case ERROR:
				msg.getData().getString("error");
				break;
			// Also posted by avatar downloads for comment rows; freeing the gate and rebinding
			// lets those rows read their cached avatars.
			case CLISTFINISH:		//微游评论处理
				candownload = true;
				adapter.setAdapterData(mData);
				break;
			// Switches the native engine to the post's scene, converts longitude and latitude to
			// map pixels, and either rejects a negative x or y as out of range or opens
			// MainActivity at those pixel coordinates.
			case HAS_MAP: {
				pDialog.hide();
				if (microTour != null) {
					jni.DrResetCurrentMap(microTour.getSceId()+"");
					double[] pixels = jni.DrMapEngineGooglePixToMyPix(microTour.getLongitude().doubleValue(), microTour.getLatitude().doubleValue());
					if (pixels[0]<0||pixels[1]<0) {
						Toast.makeText(mActivity, "超出地图范围！",
								Toast.LENGTH_SHORT).show();
					} else {					
						Intent intent = new Intent(CheckInDetailActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", microTour.getSceName());
						bundle.putLong("sceId", microTour.getSceId());
						bundle.putInt("initx", (int)pixels[0]);
						bundle.putInt("inity", (int)pixels[1]);
						bundle.putInt("from", 1);
						intent.putExtra("microTour", microTour);
						intent.putExtra("TAG", TAG);
						intent.putExtras(bundle);					
						startActivity(intent);
					}
				}	
			}break;
			case TITLE:
				if (touristR != null) {
					curTourist = touristR.getTourist();
				}
				// A logged-in viewer looking at their own post, e.g. viewer 12 and author 12, gets
				// the own-post title; a logged-out viewer or a different author, e.g. author 40,
				// gets the author's nickname plus a suffix when a nickname is known. Otherwise the
				// title keeps its default.
				Long registerTouristId;
				if (curRegisterTourist != null) {
					registerTouristId = curRegisterTourist.getId();
				}
				else
				{
					registerTouristId = null;
				}
				if (registerTouristId != null && (mem_Id == null || registerTouristId == null || mem_Id <= 0 || mem_Id.equals(registerTouristId))) {//不需要加载他人信息
					if (mem_Id != null && registerTouristId != null && mem_Id > 0 && mem_Id.equals(registerTouristId)) {
						title = "我的微游";
					}
				}
				else//处理他人的信息
				{
					if (curTourist != null) {
						String curLookTouristNickName = curTourist.getUsername();
						if (!TextUtils.isEmpty(curLookTouristNickName)) {
							title = curLookTouristNickName + "的微游";
						}
					}
				}
				if (tvtitle != null) {
					tvtitle.setText(title);
				}
				break;
				
			// Polls once a second for the map data: when it is ready HAS_MAP is posted, otherwise
			// mRemain drops by 1000. From 3000, three polls reach 0 and the fourth shows the
			// timeout toast.
			case WAIT_MAP:
				if (MyApp.getIsDatcreated()) {
					mHandler.obtainMessage(HAS_MAP).sendToTarget();
				} else if (mRemain <= 0) {
					pDialog.hide();
					Toast.makeText(mActivity, "响应超时！",
							Toast.LENGTH_SHORT).show();
				} else {
					mRemain -= 1000;
					mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_MAP), 1000);
				}
				break;
			}
		}	
	}
}
