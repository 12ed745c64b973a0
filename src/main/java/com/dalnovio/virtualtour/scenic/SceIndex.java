/*
 * Shows one scenic area in three tabs: an introduction, a list of its attractions and a list of
 * comments, all for the area given by the sceid extra. onCreate reads the extras and builds the
 * progress dialog, then init wires the tab views and starts QueryScenicOneMsgPageTask. That task
 * loads the area from a local cache file or the network and fills the intro text and the
 * attraction list. The comment tab loads its list when opened, through QueryCommentTask, and both
 * adapters fetch missing pictures one at a time, reporting back to mHandler, which also opens the
 * virtual map once its data exists. The cancel flag set in onDestroy stops late task results from
 * touching the views.
 */
package com.dalnovio.virtualtour.scenic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.attraction.AttractionIndexActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.result.ScenicR;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceIndex extends Activity implements View.OnClickListener {
	
	/**
	 * Index of the selected tab: 0 is the intro, 1 the comments and 2 the attractions. It indexes
	 * labelImages, labelTexts and labelRes, so all three arrays must keep this order.
	 */
	private int curTab = 0;
	private ImageView[] labelImages;
	/**
	 * Unselected icons, restored on the tab being left; the selected variants are set directly in
	 * onClick.
	 */
	private int[] labelRes = { R.drawable.detail_icon, R.drawable.comment,
			R.drawable.viewpoint};
	private TextView[] labelTexts;
	private ScrollView svIntro;
	private ListView lvAttration;
	private RelativeLayout rlCommentContainer;
	private TextView tvIntro;
	private ListView lvComment;
	private ImageButton ibWrite;
	ProgressDialog processDialog=null;
	/**
	 * Directory for attraction pictures, set when the area data arrives; it is static, so all
	 * instances share it and it holds the last area loaded.
	 */
	private static String curPicpath;
	/**
	 * What values handled by mHandler: WAIT_MAP polls for map data and HAS_MAP opens the map.
	 */
	private static final int DOWNLOAD_FINISHED = 6;
	private static final int HEAD_DOWNLOAD_FINISH = 7;
	private static final int WAIT_MAP = 8;
	private static final int HAS_MAP = 9;
    
    /**
     * URLs whose download reported failure; the adapters skip them so a broken picture is not
     * requested on every redraw.
     */
    Set<String> errorUrlSet;
    /**
     * Allows only one picture download at a time across both adapters; it is cleared when a
     * download starts and set again by either finished message.
     */
    private boolean candownload;
	private long sceid;
	/**
	 * True while a comment query started from the tab click is running, so repeated clicks do not
	 * start overlapping queries.
	 */
	private boolean isQueryComment=false;
	Drawable mHeadDefault = null;
	private List<AttractionRemote> attrList;
	private List<CommentRemote> commList;
	private AttractionAdapter attrAdapter;
    private CommentAdapter commentAdapter;

	private String sceAbstract;
    /**
     * Set in onDestroy; the tasks' onPostExecute methods check it before touching views of a
     * destroyed activity.
     */
    private boolean cancel;
    /**
     * Row most recently bound by AttractionAdapter.getView, overwritten on each call; mHandler
     * only checks it for null.
     */
    private AttractionRemote curAttractionRemote;

    /**
     * Milliseconds left while waiting for map data; each WAIT_MAP retry takes 1000 off.
     */
    private int mRemain;
    

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenic_index);
		
		mHeadDefault = this.getResources().getDrawable(R.drawable.attrcomment_girl);
		errorUrlSet = new HashSet<String>();
		candownload = true;
		//从其他页面获取参数
		Bundle bundle = getIntent().getExtras();
		// A missing extra gives 0, which the load task still accepts because it only rejects
		// negative ids.
		sceid=bundle.getLong("sceid");
		sceAbstract=bundle.getString("sceAbstract");
		//初始化网络查询progressDialog
		processDialog=new ProgressDialog(this);
		processDialog.setMessage(getString(R.string.process_msg));
		processDialog.setIndeterminate(true);
		// Not cancelable, so the screen stays blocked until the load task hides the dialog.
		processDialog.setCancelable(false);
		
		// init must run after processDialog and sceid are set, since the task it starts shows the
		// dialog and reads the id.
		init();
	}
    
    /*
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// Each tab case acts only when the tab changes: it restores the old tab's grey icon and
		// text from labelRes, marks the new tab teal and shows only that tab's view.
		switch (v.getId()) {
		case R.id.label_1://默认的简介界面
			if (curTab != 0) {
                labelImages[curTab].setImageResource(labelRes[curTab]);
                labelTexts[curTab].setTextColor(Color.rgb(72, 72, 72));
                curTab = 0;
                labelImages[curTab].setImageResource(R.drawable.detail_icon_visited);
                labelTexts[curTab].setTextColor(Color.rgb(0, 173, 173));
                
                lvAttration.setVisibility(View.GONE);
                rlCommentContainer.setVisibility(View.GONE);
                svIntro.setVisibility(View.VISIBLE);
            }
			break;
		case R.id.label_2://评论界面
			if (curTab != 1) {
                labelImages[curTab].setImageResource(labelRes[curTab]);
                labelTexts[curTab].setTextColor(Color.rgb(72, 72, 72));
                curTab = 1;
                labelImages[curTab].setImageResource(R.drawable.comment_visited);
                labelTexts[curTab].setTextColor(Color.rgb(0, 173, 173));
                
                lvAttration.setVisibility(View.GONE);
                svIntro.setVisibility(View.GONE);
                rlCommentContainer.setVisibility(View.VISIBLE);
                // The comment list loads on the first visit to the tab, and again on later visits
                // once the previous query has finished.
                if (!isQueryComment) {
					isQueryComment = true;
					new QueryCommentTask().execute();
				}
            }
			break;
		case R.id.label_3://虚拟景点界面
			if (curTab != 2) {
                labelImages[curTab].setImageResource(labelRes[curTab]);
                labelTexts[curTab].setTextColor(Color.rgb(72, 72, 72));
                curTab = 2;
                labelImages[curTab].setImageResource(R.drawable.viewpoint_visited);
                labelTexts[curTab].setTextColor(Color.rgb(0, 173, 173));
                
                svIntro.setVisibility(View.GONE);
                rlCommentContainer.setVisibility(View.GONE);
                lvAttration.setVisibility(View.VISIBLE);
            }
			break;

		case R.id.comment_write://写评论

			// Without a logged-in tourist the login screen opens instead, given toPage, relid and
			// TAG so it can go on to the comment editor.
			if (MyApp.getTourist() != null) {
				Intent intent_writeComment = new Intent(this,
						EditActivity_Comment.class);
				intent_writeComment.putExtra("relid", sceid);
				intent_writeComment.putExtra("TAG", "SceIndex");
				startActivity(intent_writeComment);
			} else {//需要登录
				Intent intent = new Intent(this, LoginActivity_Two.class);
				intent.putExtra("toPage", "EditActivity_Comment");
				intent.putExtra("relid", sceid);
				intent.putExtra("TAG", "SceIndex");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads comments whenever the activity resumes while the comment tab is shown, for
		// example after writing one; the isQueryComment check is bypassed here.
		if (curTab == 1) {
			isQueryComment = true;
			new QueryCommentTask().execute();
		}
	}


    private void init() {
    	
    	((TextView) findViewById(R.id.tvtitle)).setText(getIntent()
				.getStringExtra("sceName"));

    	// Slot i of these arrays belongs to label_(i+1), matching curTab and labelRes.
    	labelImages = new ImageView[3];
		labelTexts = new TextView[3];
		findViewById(R.id.label_1).setOnClickListener(this);
		labelImages[0] = (ImageView) findViewById(R.id.label_1_i);
		labelTexts[0] = (TextView) findViewById(R.id.label_1_t);
		findViewById(R.id.label_2).setOnClickListener(this);
		labelImages[1] = (ImageView) findViewById(R.id.label_2_i);
		labelTexts[1] = (TextView) findViewById(R.id.label_2_t);
		findViewById(R.id.label_3).setOnClickListener(this);
		labelImages[2] = (ImageView) findViewById(R.id.label_3_i);
		labelTexts[2] = (TextView) findViewById(R.id.label_3_t);
		
		//找到各个主界面
		svIntro = (ScrollView) findViewById(R.id.sv_intro);
		tvIntro = (TextView) findViewById(R.id.scenicintro);
		
		lvAttration=(ListView) findViewById(R.id.AttractionListView);
		
		rlCommentContainer = (RelativeLayout) findViewById(R.id.comment_container);
		lvComment = (ListView) findViewById(R.id.comment_list);

		ibWrite = (ImageButton) findViewById(R.id.comment_write);
		ibWrite.setOnClickListener(this);
		
		//获取网络详细信息
		QueryScenicOneMsgPageTask mQueryScenicOneMsgPage=new QueryScenicOneMsgPageTask();
		// The task shows processDialog before it starts and hides it when done.
		mQueryScenicOneMsgPage.execute(sceid);
		
	}
    
	
	/*
	 * 从本地获取文件
	 */
	private ScenicR getScenicR(String fileName) {
		// Looks for the cached file on the sdcard first, then in app storage; returns null when
		// the name is empty, neither file exists, or DataPreload returns null.
		ScenicR curScenicR=null;
		if (!TextUtils.isEmpty(fileName)) {
			String sceConfigDatPath = DataPreload.getFilePathSdcard(fileName);
			if (FileUtil.isExist(sceConfigDatPath)) {
				curScenicR = DataPreload.getScenicR(sceConfigDatPath);
			} else {
				sceConfigDatPath = DataPreload.getFilePathApp(fileName);
				if (FileUtil.isExist(sceConfigDatPath)) {
					curScenicR = DataPreload.getScenicR(sceConfigDatPath);
				}
			}
		}
		return curScenicR;
	}

	//查询数据
	class QueryScenicOneMsgPageTask extends AsyncTask<Long, Void, Void> {
		
		//获取到的景区对象
		private ScenicR scenicR=null;

		@Override
		protected void onPreExecute() {
			processDialog.show();
			
		}
		
		//如果缓存中有就不访问网络
		//如果缓存中没有就访问网络
		@Override
		protected Void doInBackground(Long... params) {
			// Negative ids skip all loading, leaving scenicR null so onPostExecute shows the
			// network error toast.
			long curScenicId=params[0];
			if (curScenicId>=0) {
				// The cache key is also the file name, so id 12 gives Scenic12.
				String fileName="Scenic"+curScenicId;
				boolean isCache=DataPreload.getCache(fileName);
				//获取缓存
				if (isCache) {
					// The cache flag alone is not enough: if no readable file is found, scenicR
					// stays null and the network is tried.
					scenicR=getScenicR(fileName);
				}
				//如果没有就通过网络获取
				if (scenicR==null) {
					boolean isNetOk=DataPreload.NetWorkStatusSimple(SceIndex.this);
					if (isNetOk) {
					
						scenicR=DataPreload.getScenicById(curScenicId);
						if (scenicR != null) {
							// Marked cached only after a non-null network result, so a failed
							// fetch is tried again next time.
							DataPreload.setCache(fileName, true);
						}
					}
				}
				
			}
			return null;
					
		}
		
		@Override
		protected void onPostExecute(Void result) {
				// The dialog is hidden before the cancel check, so it closes even when the result
				// is discarded.
				processDialog.hide();
				if (!cancel) {
					if (scenicR != null) {
						String code=scenicR.getCode();
						
					    // Only code "1" updates the intro, the attraction list and the picture
					    // directory; any other code leaves them unchanged.
					    if (code!=null&&code.equals("1")) {
					    	sceAbstract=scenicR.getScenic().getIntro();
			    			attrList=scenicR.getAttrRemoteList();
			    			curPicpath="/sdcard/gongwan/picture/scenic/s/"+sceid+"/";
						 
					    if (!TextUtils.isEmpty(sceAbstract)) {
								sceAbstract=sceAbstract.trim();
								// Eight leading spaces indent the first line of the intro.
								sceAbstract="        "+sceAbstract;
								tvIntro.setText(sceAbstract);
						}
			    	 
					    }
			    	// An empty or missing list leaves the attraction tab without an adapter.
			    	if (attrList!=null&&attrList.size()>0) {
			    			attrAdapter=new AttractionAdapter(SceIndex.this,attrList);
			    			lvAttration.setAdapter(attrAdapter);
				            
			    			lvAttration.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    				@Override
			    				public void onItemClick(AdapterView<?> parent, View view,
			    						int position, long id) {
			    					// Looks up the clicked attraction and opens its comment page
			    					// with its id, the area id and its detail; the id is also
			    					// stored in MyApp before the page starts.
			    					if (position >= 0) {
			    						AttractionRemote attractionRemoteTemp = attrList
			    								.get(position);
			    						if (attractionRemoteTemp != null) {
			    							long attractionRemoteId = attractionRemoteTemp
			    									.getId();
			    							
			    							String attractionName = attractionRemoteTemp.getAttName();
			    							if(TextUtils.isEmpty(attractionName)) {
			    								// A missing name is replaced by a default label
			    								// before being passed on.
			    								attractionName="景点";
			    							}
			    							if (attractionRemoteId >= 0) {
			    								Intent intent = new Intent(SceIndex.this,
			    										AttractionCommentActivity.class);
			    								Bundle bundle = new Bundle();
			    								// 绑定景区与景点的id
			    								bundle.putLong("attractionID",
			    										attractionRemoteId);
			    								bundle.putLong("sceid",
			    										sceid);
			    								bundle.putString("attractionINFO",
			    										attractionRemoteTemp.getAttDetail());
			    								if (!TextUtils.isEmpty(attractionName)) {
			    									bundle.putString("attractionName",
			    											attractionName);

			    								}
			    								MyApp.setAttractionID(attractionRemoteId);
			    								intent.putExtras(bundle);
			    								
			    								startActivity(intent);
			    							}
			    						}
			    					}
			    				}
							});
					}
				}else {
					// Reached when neither cache nor network gave data, including for a negative
					// id or no connection.
					Toast.makeText(SceIndex.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
		}
	}
	}
	
	/**
	 * Binds attraction rows, reusing recycled views through ViewHolder. Each row gets a picture, a
	 * shortened name and detail, and click handlers for the picture and for the virtual map icon.
	 */
	private class AttractionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<AttractionRemote> data;

		public AttractionAdapter(Context context, List<AttractionRemote> data) {
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as empty.
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Stored in the activity field so mHandler can see that a row has been bound.
			curAttractionRemote = data.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.scenic_attraction_list_item_three, null);
				holder = new ViewHolder();
				
				holder.text = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.text1 = (TextView) convertView.findViewById(R.id.itemintro);
				holder.icon = (ImageView) convertView.findViewById(R.id.attrImageView);//景点图片
				holder.vishow = (ImageView) convertView.findViewById(R.id.imageView2);//虚拟图片
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String attrName = "";
			String attrDetail = "";
			if (curAttractionRemote != null) {
				attrName = curAttractionRemote.getAttName();
				attrDetail = curAttractionRemote.getAttDetail();
				final BigDecimal attx=curAttractionRemote.getAttX();
				final BigDecimal atty=curAttractionRemote.getAttY();
				// Coordinates are truncated to int, and a row at (0,0) is treated as having no
				// virtual map position.
				final int x=attx.intValue();
				final int y=atty.intValue();
				if ((curAttractionRemote!=null )&&(x!=0||y!=0)) {
					// The listener captures this row's x and y, so each recycled view carries the
					// coordinates of the row it currently shows.
					holder.vishow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							processDialog.show();
							//打开虚拟地图的数据文件
							//获取虚拟景点位置
							if (jni.ReadConfigInfoByID("" + sceid) == 0) {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putInt("inix", x);
								b.putInt("iniy", y);
								msg.setData(b);
								msg.what=HAS_MAP;
								mHandler.sendMessage(msg);//调用mHandler
							} else {
								// Otherwise map generation is requested, and WAIT_MAP polls the
								// MyApp flag with x and y carried in arg1 and arg2.
								MyApp.setIsDatcreated(false);
								jni.DrAPIMgrGetSceneConfigInfo(sceid);
								processDialog.hide();
								
								//等待地图数据生成
								mRemain = 8000;
								mHandler.obtainMessage(WAIT_MAP, x, y).sendToTarget();
								
							}
						}
					});
				} else {
					// Clears a listener left on a recycled view by an earlier row that had
					// coordinates.
					holder.vishow.setOnClickListener(null);
				}
				final long attractionId = curAttractionRemote.getId();
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SceIndex.this, AttractionIndexActivity.class);
						intent.putExtra("attractionID", attractionId);
						intent.putExtra("sceid", sceid);
						startActivity(intent);
					}
				});
				
				if (!TextUtils.isEmpty(attrName)) {
					attrName = attrName.trim();
					// Names over 20 characters keep their first 20 plus an ellipsis.
					if (attrName.length() > 20) {
						attrName = (attrName.substring(0, 20)) + "...";
					}
				}
				if (!TextUtils.isEmpty(attrDetail)) {
					attrDetail = FileUtil.html2Text(attrDetail);
					attrDetail = attrDetail.trim();
					// The seven-space indent counts toward the 44-character limit, so a
					// 50-character detail becomes 57 characters and is cut to 44 plus an ellipsis.
					attrDetail = "       " + attrDetail;
					if (attrDetail.length() > 44) {
						attrDetail = (attrDetail.substring(0, 44)) + "...";
					}
				}

				//景点图片
				String attPicTemp = curAttractionRemote.getAttBigPicUrl();
				if (!TextUtils.isEmpty(attPicTemp)) {
					// Requests a resized form of the picture and maps it to a file under
					// curPicpath, the same path the download writes to.
					String attPic = DataPreload.getRemoteUrl(attPicTemp, 160,
							120, 70);

					String sdPath = DataPreload.convertRemoteUrlToSdPath(
							curPicpath, attPic, 0);

					Bitmap bitmap = PhotoUtil.getBitMapFromSdcard(sdPath);

					if (bitmap != null) {
						holder.icon.setImageBitmap(bitmap);
					} else {//本地没有图片，去网络获取
						// The placeholder stays until the download finishes; DOWNLOAD_FINISHED
						// then refreshes the list and this method finds the file.
						holder.icon.setImageResource(R.drawable.scene_default_photo_spot);
						
						if (!TextUtils.isEmpty(attPic)) {
							File file = new File(curPicpath);
							if (!file.exists()) {
								file.mkdirs();
							}

							try {
								// Removes any partial file left at the target path before
								// downloading again.
								FileUtil.deleteFile(sdPath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A download starts only if this URL has not failed before and no
							// other download is running; other rows keep the placeholder and try
							// again on the next redraw.
							if ((!errorUrlSet.contains("http://img.tourpics.example" + attPic))
									&&candownload) {

								new DownloadTask("http://img.tourpics.example" + attPic,
										5, sdPath, mHandler, DOWNLOAD_FINISHED, 0).start();
								candownload = false;
							}
						}
					}
				}else {//没有图片，加载默认图片
					holder.icon.setImageResource(R.drawable.scene_default_photo_spot);
				}
			}
			holder.text.setText(attrName);
			holder.text1.setText(attrDetail);
			
			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView text1;
			ImageView icon;
			ImageView vishow;
		}
	}
	
	/**
	 * Runs on the main thread and serves both adapters and the map click: it handles picture
	 * download results and the map wait and open steps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			int flag = msg.what;
			switch (flag) {//虚拟景区代码
			case HAS_MAP:
				// Resets the native current map to this area before MainActivity starts.
				jni.DrResetCurrentMap("" + sceid);
				if (curAttractionRemote != null) {
	                Bundle b = msg.getData();
	                int initx = b.getInt("inix");
	                int inity = b.getInt("iniy");
	                Log.d("SceIndex", "getView  ......=" + initx + "|......=" + inity);
					Intent mIntent = new Intent(SceIndex.this, MainActivity.class);
					
					Bundle mBundle = new Bundle();
					
					mBundle.putString("name", jni.GetSceneNameByID(new Long(sceid)
							.intValue()));
					mBundle.putLong("sceId", sceid);
					mBundle.putInt("initx", initx);
					mIntent.putExtra("TAG", SceIndex.class.getSimpleName());
					mBundle.putInt("inity", inity);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
					// Finishes this screen, so going back from the map does not return here.
					SceIndex.this.finish();

				}break;
				
			case WAIT_MAP:
				if (!MyApp.getIsDatcreated()) {
					// Gives up with a timeout toast and sends no further message once the wait
					// runs out.
					if (mRemain <= 0) {
						Toast.makeText(SceIndex.this, getString(R.string.network_time_out),
								Toast.LENGTH_SHORT).show();
						return;
					}
					mRemain -= 1000;
					mHandler.sendMessageDelayed(mHandler.obtainMessage(WAIT_MAP, msg.arg1, msg.arg2),
							1000);
				}else {
					// This HAS_MAP message carries the coordinates passed in arg1 and arg2 of the
					// WAIT_MAP message.
					Message hasMap = mHandler.obtainMessage(HAS_MAP);
					Bundle b = new Bundle();
					b.putInt("inix", msg.arg1);
					b.putInt("iniy", msg.arg2);
					hasMap.setData(b);
					hasMap.sendToTarget();
				}
				break;
			case DOWNLOAD_FINISHED:
				// Any finished download, success or failure, lets the next one start. A non-null
				// obj is taken as the failed URL, while null means success and redraws the list.
				candownload = true;
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
				} else {
					if (attrAdapter != null)
						attrAdapter.notifyDataSetChanged();
				}
				break;
			case HEAD_DOWNLOAD_FINISH:
				// Same handling for avatar downloads, refreshing the comment list instead.
				candownload = true;
				if (msg.obj != null) {
					errorUrlSet.add((String) msg.obj);
				} else {
					if (commentAdapter != null)
						commentAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Flags the tasks to skip their UI updates, and closes the dialog together with the
		// activity.
		cancel = true;
		processDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Reads commList directly, so QueryCommentTask refreshes the view by replacing that list and
	 * setting a new adapter.
	 */
	public class CommentAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public CommentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return commList == null ? 0 : commList.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			CommentRemote comment = commList.get(position);

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_template_3, null);
				holder.memName = (TextView) convertView.findViewById(R.id.text);
				holder.info = (TextView) convertView.findViewById(R.id.text1);
				holder.time = (TextView) convertView.findViewById(R.id.text2);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String memName = comment.getComMemName();
			// Member names longer than 8 characters keep 8 plus an ellipsis; null or empty names
			// are set as they are.
			if (!TextUtils.isEmpty(memName) && memName.length() > 8) {
				memName = memName.substring(0, 8) + "...";
			}
			holder.memName.setText(memName);
			holder.info.setText(comment.getComContent());
			holder.time.setText(comment.getCreateTime());

			String url = comment.getMemPic();

			if (!TextUtils.isEmpty(url)) {
				// Converts the address to the resized avatar URL; an empty result falls back to
				// the default head.
				url = DataPreload.getRemoteUrl(url, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);//得到头像的链接地址
				if (TextUtils.isEmpty(url)) {
					holder.avatar.setImageDrawable(mHeadDefault);//如果头像地址为空，设置默认的图像
				} else {
					
					// The bitmap is looked up by URL. On a miss the default head is shown and,
					// under the same one-download rule as attraction pictures, the avatar is
					// fetched to the head picture folder and reported with HEAD_DOWNLOAD_FINISH.
					Bitmap bitmap = BitmapManager.getBitmap(url);
					if (bitmap == null) {
						holder.avatar.setImageDrawable(mHeadDefault);
						if (!errorUrlSet.contains(url) && candownload) {
							String path = DataPreload.convertRemoteUrlToSdPath(
									"/sdcard/gongwan/picture/headpic/", url, 1);
							new DownloadTask(url, 5, path, mHandler,
									HEAD_DOWNLOAD_FINISH, 2, 175, 175).start();
							candownload = false;
						}
					} else {
						holder.avatar.setImageBitmap(bitmap);
					}
				}
			} else {
				holder.avatar.setImageDrawable(mHeadDefault);
			}
			return convertView;
		}

		class ViewHolder {
			TextView memName;
			TextView info;
			TextView time;
			ImageView avatar;
		}
	}
	
	class QueryCommentTask extends AsyncTask<Void, Void, Void> {

		private List<CommentRemote> loaded;

		@Override
		protected Void doInBackground(Void... params) {

			// Without a network, loaded stays null and the current list is kept.
			if (DataPreload.NetWorkStatusSimple(SceIndex.this)) {
				loaded = DataPreload.getCommentRemoteALById(sceid, 5, 50);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before the cancel check so a later tab click can query again.
			isQueryComment = false;
			if (!cancel) {
				if (loaded != null) {
					commList = loaded;
					// A new adapter is set each time rather than notifying the old one, since
					// CommentAdapter keeps no data of its own.
					commentAdapter = new CommentAdapter(SceIndex.this);
					lvComment.setAdapter(commentAdapter);
				}
			}
		}
	}
	
}
