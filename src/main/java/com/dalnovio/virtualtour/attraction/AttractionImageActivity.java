/*
 * Shows a grid of an attraction's photo thumbnails kept in an SD-card folder named after the
 * attraction ID, and downloads the missing thumbnails one at a time in list order. onCreate reads
 * the picture list from the intent, and initPhoto builds matching local and remote path pairs and
 * starts the first download. Each downloadTask splits one file into byte ranges across
 * FileDownloadThreads, then posts a finish or error code to mHandler, which refreshes the grid and
 * moves indexPic on to the next picture. onPause posts TERMINATE to stop the chain and deletes a
 * half-written file, and onResume turns downloading back on and resumes from the interrupted
 * picture. Tapping a downloaded thumbnail records its position and opens AttractionGalActivity
 * with the path lists.
 */
package com.dalnovio.virtualtour.attraction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dalnovio.datastruct.remote.AttractionPic;
import com.dalnovio.network.DownloadProgressListener;
import com.dalnovio.network.FileDownloader;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.LauncherItem;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.attraction.photo.ESImageView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AttractionImageActivity extends Activity implements AdapterView.OnItemSelectedListener,  
								ViewSwitcher.ViewFactory, AdapterView.OnItemClickListener  {
	/**
	 * Filled only by getLauncher; onItemClick reads it by grid position.
	 */
	List<LauncherItem> lvalue;
	private GridView gv;
	private MyAdapter1 adapter;
	/**
	 * Per-attraction folder; both the path lists and downRemoteFile build file paths by appending
	 * a file name to it.
	 */
	private String curPicpath = "";
	private ArrayList<AttractionPic> picurllistTwo=new ArrayList<AttractionPic>();
    int showingIndex = -1;
	List<String[]> pathList = new ArrayList<String[]>();
	/**
	 * Index into picurllistTwo of the picture being downloaded, -1 until initPhoto finds a
	 * non-empty list; it stops advancing at total-1.
	 */
	private int indexPic=-1;
	private long attractionID;
	private ProgressDialog dialog;
	private AttractionPic curAttractionPic;
	/**
	 * Path of the file being written; empty and null both mean no download in progress, since
	 * every check uses TextUtils.isEmpty.
	 */
	private String curFile="";	
	/**
	 * Holds [remote small, remote big] URLs at the same index as gpathList's [local small, local
	 * big] pair, so the gallery can match them.
	 */
	private ArrayList<String[]> gpathremoteList;	
	private ArrayList<String[]> gpathList;
	private ArrayList<String> pathListLocal;
	/**
	 * Grid position of the last tapped thumbnail, read by toNextActivity.
	 */
	private int posion=0;
	private String attName="";
	private int total;
	private AttractionPic testAttractionPic;
	private int fileSize=0;//文件的大小
	/**
	 * Gate checked by downRemoteFile(AttractionPic): TERMINATE clears it, onCreate and onResume
	 * set it again.
	 */
	private boolean canDown;
	ProgressDialog xh_pDialog;
	
	/**
	 * Message codes for mHandler; worker threads post them so grid and index updates run on the
	 * handler's thread.
	 */
	private static final int HOW_MANY_FINISHED = 2;	
	private static final int ERROR = 3;	
	private static final int TERMINATE = 5;	
	private static final int LOAD_SDCARDPHOTO_FINISH = 6;	
	private static final int ON_GRIDVIEW_IMAGEVIEW_CLICK = 7;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canDown=true;
		Intent attractionImageActivityIntent = getIntent();
		Bundle bundel = attractionImageActivityIntent.getExtras();
		
		// If the extras bundle is null the exception fires before any assignment, leaving an empty
		// list and ID 0; a missing list key makes picurllistTwo null, which initPhoto tolerates.
		try {
			picurllistTwo= (ArrayList<AttractionPic>) bundel.get("picurllistTwo");
			attName=bundel.getString("attName");
			attractionID=bundel.getLong("attractionID");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Must come before initPhoto, which looks up the grid by id in this layout.
		setContentView(R.layout.gallery_attraction);
		initPhoto();
	}

	private void initPhoto() {	
		// For attraction 42 this gives "/sdcard/gongwan/picture/attraction/42/"; files are stored
		// under the last URL segment, so two pictures with the same file name share one local
		// file.
		curPicpath="/sdcard/gongwan/picture/attraction/"+attractionID+"/";	
		pathListLocal = new ArrayList<String>();
		gpathList = new ArrayList<String[]>();
		gpathremoteList=new ArrayList<String[]>();
		curAttractionPic=new AttractionPic();
		testAttractionPic=new AttractionPic();
		
		String sPurl = "",bPurl="";
		String fileName="",bigName="";
		if (picurllistTwo != null) {
			for (int i = 0; i < picurllistTwo.size(); i++) {
				testAttractionPic = picurllistTwo.get(i);

				if (testAttractionPic != null) {
					
					sPurl=testAttractionPic.getSPUrlpath();
					bPurl=testAttractionPic.getAttBigPicUrl();
					// The file name is the text after the last '/', e.g. "a/b/s1.jpg" gives
					// "s1.jpg"; with no slash, lastIndexOf returns -1 and the whole string is
					// kept.
					fileName=sPurl.substring(testAttractionPic.getSPUrlpath().lastIndexOf("/") + 1);
					bigName=bPurl.substring(testAttractionPic.getAttBigPicUrl().lastIndexOf("/") + 1);
					
					String sdcardFilePath=curPicpath+fileName;
					String bigFilePath=curPicpath+bigName;
					String[] add = new String[] { sdcardFilePath,//small
													bigFilePath};
					
					
					String[] addRemote = new String[] {							
							MyApp.getDns_photo_URI_PREFIX_POBING() + sPurl,// small
							MyApp.getDns_photo_URI_PREFIX_POBING() + bPurl// big
					};
					// The three lists grow together for each non-null picture, so their indices
					// match each other, but they drift from picurllistTwo indices when it holds
					// null entries.
					pathListLocal.add(sdcardFilePath);
					gpathList.add(add);
					gpathremoteList.add(addRemote);
				}
			}
		}
		// The grid shows only the small-image local paths.
		adapter = new MyAdapter1(this,pathListLocal);	
		gv = (GridView) findViewById(R.id.gv);
		gv.setFastScrollEnabled(true);
		gv.setAdapter(adapter);
		gv.setOnItemSelectedListener(adapter);
		gv.setOnItemClickListener(adapter);
		
		// Starts the download chain at index 0; each completion message then moves it forward.
		if(picurllistTwo!=null){
		total=picurllistTwo.size();
			if(total>0){
				indexPic=0;
				curAttractionPic=picurllistTwo.get(indexPic);
				
				if(curAttractionPic!=null){
			//第一次的时候执行 ，往下拉的时候在执行
				downRemoteFile(curAttractionPic);
				}
			}		
		}
	}
	
	
	/**
	 * Downloads with a single-thread FileDownloader on a background thread and posts the same
	 * codes as downloadTask, so the handler's chain logic works with either.
	 */
	public void download(final String path,final File saveDir) {
		new Thread(new Runnable() {
			public void run() {
				try {
					FileDownloader downer = new FileDownloader(AttractionImageActivity.this, path, saveDir, 1);
					downer.download(new DownloadProgressListener() {						
						@Override
						public void onDownloadSize(int size) {							
							if(size==downer.getFileSize()){
								Message msg = new Message();
								// Success is reported only when the reported size equals the total
								// file size.
								msg.what = HOW_MANY_FINISHED;	
								mHandler.sendMessage(msg);
							}
						}
					});
				} catch (Exception e) {
					// Any failure in construction or download posts ERROR with a user-facing
					// message.
					Message msg = new Message();
					msg.what = ERROR;					
					Bundle data = new Bundle();					
					data.putString("error", "下载失败");					
					msg.setData(data);
					mHandler.sendMessage(msg);

				}
			}
		}).start();
	}
	
	/**
	 * Created while the activity is being constructed, so messages run on the main thread, in
	 * sequence with the lifecycle callbacks that also change indexPic.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			// Refreshes the grid so the new file appears, then advances unless the last picture
			// was reached; with total 3, index 0 moves to 1 and starts it, while index 2 ends the
			// chain.
			case HOW_MANY_FINISHED:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				if(!(indexPic>=0&&total>0&&indexPic==total-1)){
				if(indexPic>=0&&total>0&&indexPic<total-1){
					indexPic++;
					try {
						curAttractionPic=picurllistTwo.get(indexPic);
						if(curAttractionPic!=null){
							downRemoteFile(curAttractionPic);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
				break;
			// A failed picture is skipped and the chain goes on; on the last picture it only
			// closes xh_pDialog, if one was set.
			case ERROR:
				String error=msg.getData().getString("error");
				Toast.makeText(AttractionImageActivity.this, error, Toast.LENGTH_LONG)
				.show();
				  
				if(indexPic>=0&&total>0&&indexPic==total-1){
					if(xh_pDialog!=null)
					{
						xh_pDialog.setMessage(error);
						xh_pDialog.cancel();
					}	
				}else if(indexPic>=0&&total>0&&indexPic<total-1){
					indexPic++;
					try {
						curAttractionPic=picurllistTwo.get(indexPic);
						if(curAttractionPic!=null){
							downRemoteFile(curAttractionPic);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				break;
			// Only stops new downloads: a running downloadTask still finishes and its message
			// still advances indexPic, but downRemoteFile then does nothing, which leaves indexPic
			// one past the picture really downloaded.
			case TERMINATE:
				canDown=false;
				break;
			case LOAD_SDCARDPHOTO_FINISH:
				
				if (dialog != null) {
					dialog.cancel();
				}				
				break;
				
			// Clicks are routed through the handler so toNextActivity reads posion after the click
			// listener has set it.
			case ON_GRIDVIEW_IMAGEVIEW_CLICK:
				toNextActivity();
				break;
	
			} 
		}

	};
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * Supplies full-size, black-backed, fit-centred image views to a ViewSwitcher.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);		
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return i;
	}
	
	/**
	 * Needs mounted external storage; PhotoUtil.confirmSpace returning 1 shows a no-space toast, 0
	 * proceeds, and any other value does nothing. It always returns an empty string.
	 */
	private String downRemoteFile(final String path){
		String msg="";
		if(Environment.getExternalStorageState().equals(	Environment.MEDIA_MOUNTED	)){			
			try {
				int n=PhotoUtil.confirmSpace();	
				if(n==1){
					Toast.makeText(getApplicationContext(),R.string.str_err_nospase, Toast.LENGTH_SHORT).show();			
				}else if(n==0){
					String sdcardFilePath="";	
					// An empty URL posts no message, so the chain stops at this picture.
					if (!TextUtils.isEmpty(path)) {
						String fileName = path.substring(path.lastIndexOf("/") + 1);
						if(curPicpath!=null){
							File file=new File(curPicpath);
							if(!file.exists()){
								file.mkdirs();
							}	
							sdcardFilePath=curPicpath+ fileName;							
						}		
						
						// curFile marks the file being written so onPause and Mydialog can delete
						// a partial download. It is cleared after every part thread finishes, or once onPause deletes it.
						if (!FileUtil.isExist(sdcardFilePath)) {					
							curFile=sdcardFilePath;
							downloadTask loadtask=new downloadTask(path,5,sdcardFilePath);//开启5个线程去下载图片
							loadtask.start();
						} else {																
							// A file already on the card counts as done: the next picture starts
							// at once by a direct call, without a handler round trip, so a run of
							// existing files nests one call per file.
							if(!(indexPic>=0&&total>0&&indexPic==total-1)){
								if(indexPic>=0&&total>0&&indexPic<total-1){
									indexPic++;
									try {
										curAttractionPic=picurllistTwo.get(indexPic);
										if(curAttractionPic!=null){
											downRemoteFile(curAttractionPic);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}								
						}
					
					}
				}																		
			} catch(Exception e){
				e.printStackTrace();
			}
		}else{	
			Toast.makeText(this, R.string.str_err_nosd, Toast.LENGTH_LONG).show();
		}		
		return msg;
	}
	
	/**
	 * Prefixes MyApp's photo prefix to the small-image path only; the big images are never fetched
	 * here. With canDown false or an empty path nothing starts and the chain pauses.
	 */
	private String downRemoteFile(AttractionPic curAttractionPic){
		String msg="";
		if (canDown&&curAttractionPic != null) {			
			String picUrl="";		
			picUrl=curAttractionPic.getSPUrlpath();			
				if (!TextUtils.isEmpty(picUrl)) {
					picUrl=MyApp.getDns_photo_URI_PREFIX_POBING()+picUrl;
					try {
						downRemoteFile(picUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
		}
		return msg;
	}
	
	/**
	 * Requires getLauncher to have filled lvalue first; the grid's click listener is the adapter,
	 * not this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    setTitle(lvalue.get(position).getName());
	}
	
	/**
	 * Queries the package manager for launcher activities and wraps each one's icon, label and
	 * component name in a LauncherItem.
	 */
	public void getLauncher() {

		lvalue = new ArrayList<LauncherItem>();

		PackageManager pkgMgt = this.getPackageManager();// 包管理器

		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
		for (int i = 0; i < ra.size(); i++) {

			ActivityInfo ai = ra.get(i).activityInfo;

			Drawable icon = ai.loadIcon(pkgMgt);

			String label = ai.loadLabel(pkgMgt).toString();

			ComponentName c = new ComponentName(ai.applicationInfo.packageName,
					ai.name);
			
			LauncherItem item = new LauncherItem(icon, label, c);
			
			lvalue.add(item);
		}

	}


	/**
	 * Refills pathList with [path, name] pairs of files in the folder that ImageManager accepts as
	 * images; listFiles returns null for a missing folder, leaving pathList empty.
	 */
	public void getSD(String url) {

		File f = new File(url);
		File[] files = f.listFiles();
		
		if (pathList != null) {
			pathList.clear();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String[] s = new String[2];
					File file = files[i];
					if (file.isFile() && ImageManager.getImageFile(file.getPath())) {
						System.out.println("file   " + file);
						s[0] = file.getPath();
						s[1] = file.getName();
						pathList.add(s);
					}

				}
			} 
		}
	}

	/**
	 * Grid adapter over local thumbnail paths; a thumbnail shows once its file exists, because
	 * each finished download calls notifyDataSetChanged and getView runs again.
	 */
	class MyAdapter1 extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
		private List<String> pList;
		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter1(Context ct,List<String> list) {
			this.context = ct;
			pList = list;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return pList != null ? pList.size() : 0;
		}

		public Object getItem(int position) {
			return pList != null ? pList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position/*当前显示条目的下标*/, 
				View convertView/*convertView:滚出屏幕中的view对象*/, 
				ViewGroup parent) 
		{
			View v = mInflater.inflate(R.layout.image_item, null);
			
			ESImageView mESImageView = (ESImageView) v.findViewById(R.id.ivshow);
			// Only thumbnails whose file exists get a click listener, so tapping one not yet
			// downloaded does nothing.
			if(FileUtil.isExist(getItem(position).toString())){
				mESImageView.setImageResource(R.drawable.scene_default_photo_spot);
				mESImageView.setImageUrl(getItem(position).toString());
				mESImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//注意：position的编号是从0开始的
						Log.d("tag", "photo="+pList.get(position));
						
						posion=position;
						mHandler.sendEmptyMessage(ON_GRIDVIEW_IMAGEVIEW_CLICK);
					}
				});			
				
			}else{
				mESImageView.setImageResource(R.drawable.scene_default_photo_spot);
			}				
			
			
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}

	
	
	/**
	 * Starts itself from the constructor and posts LOAD_SDCARDPHOTO_FINISH only when curPicpath is
	 * non-empty.
	 */
	public class SearchImage extends Thread {
		public SearchImage() {
			// 启动线程
			start();
		}

		public void run() {
			
			if(!TextUtils.isEmpty(curPicpath)){
				Message msg = new Message();
				msg.what = LOAD_SDCARDPHOTO_FINISH;

				mHandler.sendMessage(msg);	
			}
			
			
		}
	}
	
	/**
	 * Accepts directories and names ending in .jpg, .png, .bmp or .gif; the match is
	 * case-sensitive, so "a.JPG" is rejected.
	 */
	public class Filter implements FileFilter {
		public boolean accept(File f) {
			// 只要图片文件显示
			return f.isDirectory() || f.getName().matches("^.*?\\.(jpg|png|bmp|gif)$");
		}
	}

	/**
	 * Any key press deletes the partial file and posts TERMINATE before default key handling;
	 * unlike onPause it leaves curFile set.
	 */
	public class Mydialog extends ProgressDialog{

		public Mydialog(Context context) {
			super(context);
		}
		@Override       
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			Message msg = new Message();
			msg.what = TERMINATE;

			//判断是否下载失败，要删除文件？				
			if(!TextUtils.isEmpty(curFile)){								
				try {
					FileUtil.deleteFile(curFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			mHandler.sendMessage(msg);
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads the content length over one connection, splits the file into threadNum byte ranges
	 * written by FileDownloadThreads into the same file, and polls until each reports finished.
	 */
	public class downloadTask  extends Thread{
		String urlStr;
		String threadNo;// 线程编号
		private int threadNum = 5;// 定义下载的线程的数目
		private int blockSize;// 定义一个变量用来存放每一个线程下载的数据块的大小
		private int downloadSizeMore;	
		String fileName;
		public downloadTask(String url,int threadnum, String name) {
			this.urlStr=url;
			this.threadNum=threadnum;
			this.fileName=name;
		}

		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];//开启threadNum个线程		
			try {
				URL url = new URL(urlStr);		
				URLConnection conn =url.openConnection();  
				// Only the connect step is limited to 5 seconds.
				conn.setConnectTimeout(5000);//设定超时时间 5秒
				int fileSize=conn.getContentLength();
				if(conn instanceof HttpURLConnection){
					((HttpURLConnection)conn).disconnect();
				}
				// For 1003 bytes and 5 threads blockSize is 200 and the remainder 3; threads 0 to
				// 3 get 0-199 through 600-799, and the last gets 800 up to 5*200+3=1003.
				blockSize=fileSize/threadNum;
				downloadSizeMore=(fileSize%threadNum);											
				File file=new File(fileName);
				
				//初始化每一个线程，并且启动线程
				for(int i=0;i<threadNum; i++){
					FileDownloadThread fdt= null ;
					if(i<threadNum-1){
					 fdt = new FileDownloadThread(url, file, blockSize*i, (i+1)*blockSize-1);
					}else{
						 fdt = new FileDownloadThread(url, file, blockSize*i, (i+1)*blockSize+downloadSizeMore);	
					}
					fdt.setName("Thread"+ i);
					fdt.start();//启动线程
					fds[i]=fdt;//保存到对象数组之中
				}
				boolean finished = false;
				// Checks every 10 ms; the loop exits only when every part thread reports finished,
				// so a part that never finishes keeps this thread waiting.
				while(!finished){
					finished=true;
					for(int i=0;i<fds.length;i++){
						if(!fds[i].isFinished()){
							finished = false;
						}
					}
					Thread.sleep(10);//休眠10ms
				}
								
				// The equality check leaves curFile untouched if onPause has already cleared it or
				// a later download has set it.
				if(fileName.equals(curFile)){
					curFile=null;
				}
				Message msg = new Message();
				msg.what = HOW_MANY_FINISHED;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// URL, connection or thread-start failures post ERROR, so the handler skips to the
				// next picture.
				Message msg = new Message();
				msg.what = ERROR;					
				Bundle data = new Bundle();					
				data.putString("error", "下载失败");					
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// With adapter null, a finish message arriving after this skips the grid refresh.
		curAttractionPic=null;
		testAttractionPic=null;
		curFile=null;
		pathListLocal=null;
		gpathList=null;
		gpathremoteList=null;
		dialog=null;
		gv=null;
		adapter=null;
		attName=null;
		super.onDestroy();
	}

	/**
	 * Deletes the partial file and steps indexPic back one; canDown turns false only when the
	 * handler processes the queued TERMINATE, after this method returns.
	 */
	@Override
	protected void onPause() {
		Message msg = new Message();
		msg.what = TERMINATE;

		//判断是否下载失败？			要删除文件？				
		if(!TextUtils.isEmpty(curFile)){								
			indexPic--;
			try {
				FileUtil.deleteFile(curFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			curFile=null;
		}			
		mHandler.sendMessage(msg);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Trace: paused while picture 2 downloads, onPause sets indexPic to 1, the step back below
		// gives 0, then the increment gives 1; picture 1 already exists, so downRemoteFile skips
		// straight on to re-download 2.
		canDown=true;
		
		if( indexPic>0){
		indexPic--;//回退一步，才能保证是下载没有完成的，不然indexPic的值是下载一个成功一个，这样对于图片的下载不正确
		}
		// After onCreate, curFile is still set by the running first download, so no second chain
		// starts.
		if(TextUtils.isEmpty(curFile)&&!(indexPic>=0&&total>0&&indexPic==total-1)){
			if(indexPic>=-1&&total>0&&indexPic<total-1){
				indexPic++;
				try {
					curAttractionPic=picurllistTwo.get(indexPic);
					if(curAttractionPic!=null){
						downRemoteFile(curAttractionPic);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * Runs only with at least one path pair; the tapped index matches gpathList because both lists
	 * grew together in initPhoto.
	 */
	private void toNextActivity() {
			if(gpathList!=null&&gpathList.size()>0){
				Intent intentAttractionImageActivity = new Intent(AttractionImageActivity.this,AttractionGalActivity.class);
				Bundle mbundle = new Bundle();
				
				try {
					mbundle.putSerializable("gpathList", gpathList);
					if(gpathremoteList!=null){
						mbundle.putSerializable("gpathremoteList", gpathremoteList);
					}
					// The gallery reads the position under the key "postion".
					mbundle.putInt("postion", posion);
					if(attName!=null){
						mbundle.putString("attName", attName);
					}
					
					mbundle.putLong("attractionID", attractionID);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				intentAttractionImageActivity.putExtras(mbundle);
				startActivity(intentAttractionImageActivity);
			}
	}
	
	/**
	 * Adapter over [small, big] local path pairs: it shows the big file if present, else the small
	 * one, else a loading image.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<String[]> pList;//图片路径
		private LayoutInflater mInflater;

		public ImageAdapter(Context ImageAdapterContext, List<String[]> list ) {
			pList = list;//图片路径
			mInflater = LayoutInflater.from(ImageAdapterContext);
		}

		public int getCount() {
			return pList != null ? pList.size() : 0;//返回list中item的个数
		}

		public Object getItem(int position) {
			return pList != null ? pList.get(position) : null;//读取一个position中的list
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
	
		Log.i("Tag", position + "");
		ESImageView mESImageView = (ESImageView) mInflater
		.inflate(R.layout.image_item,null).findViewById(R.id.ivshow);		
			
		String[] pathString = (String[]) getItem(position);
		if(FileUtil.isExist(pathString[1])){
			mESImageView.setImageUrl(pathString[1]);				
		}else if(FileUtil.isExist(pathString[0])){
			mESImageView.setImageUrl(pathString[0]);
		}else{
			mESImageView.setImageResource(R.drawable.scene_ic_loading_invert);
		}		
	
	return mESImageView;
		}

		/**
		 * Halves per step of distance: offset 0 gives 1, 1 gives 0.5, 2 gives 0.25, and it never
		 * goes below 0.
		 */
		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}
	
}
