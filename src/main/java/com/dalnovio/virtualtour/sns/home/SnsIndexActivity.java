/*
 * Home screen for the signed-in tourist. On each resume it picks a plain default layout, or the
 * social home layout filled with the user's name, a shortened signature, an avatar and a six-cell
 * grid of shortcuts. The avatar is read from a cached file on the SD card whose path comes from
 * its remote URL. If that file is missing, a downloadTask thread splits the download across
 * several FileDownloadThread workers, waits for them, then messages mHandler, which reloads the
 * avatar from the same path on the main thread. Grid clicks go through toActivity, which reuses
 * one shared Intent field.
 */
package com.dalnovio.virtualtour.sns.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.network.download.service.FileDownloadThread;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.EditActivity_FeedBack;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.SplashScreen;
import com.dalnovio.virtualtour.component.MyImageViewTwo;
import com.dalnovio.virtualtour.microtourhall.hall.activity.HallIndexActivity;
import com.dalnovio.virtualtour.sns.follow.AdmireIndexActivity;
import com.dalnovio.virtualtour.sns.microtour.MicroTourPersonalListActivity;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;
import com.dalnovio.virtualtour.sns.tourlog.TourLogListActivity_Personal;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SnsIndexActivity extends Activity {

	/**
	 * Also sent as the "TAG" extra on every launch made by toActivity.
	 */
	public static final String TAG = SnsIndexActivity.class.getSimpleName();

	/**
	 * One Intent reused by every toActivity call, so extras put on it stay for later launches; the
	 * "curLookforTouristID" added for cell 4 is still present when another cell is tapped
	 * afterwards.
	 */
	private Intent intent = new Intent();

	/**
	 * Set only in the signed-in branch of onResume; toActivity needs it as the Intent's source
	 * context.
	 */
	private Activity mActivity;
	private ImageView touristhead;  //用户头像
	private TextView usernameTV; //用户名
	private TextView signatureTV; //个性签名
	private Bitmap bitmap;
	private GridView gridview;
	private Tourist curTourist;

	/**
	 * Base directory for cached avatars; DataPreload maps each remote avatar URL to a file path
	 * under it.
	 */
	private static String mempicpath = "/sdcard/gongwan/picture/headpic/";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the target class, adds TAG and, when a tourist is signed in, their id as "memid" (also
	 * stored in MyApp as the tour-log tourist being viewed), then starts the activity.
	 */
	public void toActivity(Class<?> activityClass) {
		intent.setClass(mActivity, activityClass);
		intent.putExtra("TAG", TAG);
		Tourist curTourist = MyApp.getTourist();
		if (curTourist != null) {
			Long memid = curTourist.getId();
			intent.putExtra("memid", memid);
			MyApp.setTourlogLookedTouristId(memid);
		}

		startActivity(intent);
		Log.v(TAG, "Start activity!");
	}
	/**
	 * Cache first: decodes the avatar from the SD path if it is there, otherwise starts a
	 * background download whose completion is handled by mHandler. Exceptions are printed, and the
	 * avatar is then left unset.
	 */
	private void initPhoto(){
		String remoteUrl;
		try {
			if(curTourist != null){
				remoteUrl = DataPreload.getMem_Pic_url(curTourist, 64);
			if(!TextUtils.isEmpty(remoteUrl)){
				//从SD卡读取
				String filepath = DataPreload.convertRemoteUrlToSdPath(mempicpath, remoteUrl, 1);
				// Decoding is bounded to 175 by 175 to limit memory; a null result is treated as
				// "not cached".
				bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(filepath, 175, 175, true);
				if(bitmap != null) {//从SD卡读取图片成功，设置头像
					touristhead.setImageBitmap(bitmap);
				}else {//sd上没有图片，就联网下载
					// Keeps the directory part of the path, up to and including the last slash,
					// e.g. ".../headpic/x/y.jpg" becomes ".../headpic/x/", so it can be created
					// before the workers write the file.
					String fileDir = filepath.substring(0, filepath.lastIndexOf("/")+1);
					//创建文件下载目录
					File fileD = new File(fileDir);
					if(!fileD.exists()) {	
						fileD.mkdirs();
					}
					Log.v(TAG, "start to download");
					// Five worker threads; this returns at once and the avatar appears later, when
					// mHandler runs.
					new downloadTask(remoteUrl, 5, filepath).start();
				}
			}
		}
		}  catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. The message contents are ignored; it recomputes the same path that
	 * initPhoto used and shows the file if it now decodes.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(curTourist!=null){
				String remoteUrl = DataPreload.getMem_Pic_url(curTourist, 64);
				if(!TextUtils.isEmpty(remoteUrl)){
					String filepath = DataPreload.convertRemoteUrlToSdPath(mempicpath, remoteUrl, 1);
					bitmap = PhotoUtil.getBitMapFromSdcardHWLimit(filepath, 175, 175, true);
					if(bitmap!=null){
						touristhead.setImageBitmap(bitmap);
					}
				}

			}
		}

	};


	/**
	 * 手机键盘点击处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Super is never called, so the Activity's own key handling is skipped: back and menu
		// return false (not handled), and every other key returns true (consumed).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}

		return true;
	}


	@Override
	protected void onResume() {
		// Decided on every resume, so signing in or out between visits switches screens. A null
		// tourist or the "anonymous" user gets index_default, and no views are bound and init is
		// not run.
		Tourist touristTmp = MyApp.getTourist();
		if(touristTmp == null||touristTmp.getUsername().equalsIgnoreCase("anonymous")){
			setContentView(R.layout.index_default);
		}
		else{
		setContentView(R.layout.sns_home);
		mActivity = this;
	
		// The layout's touristhead view is expected to be a MyImageViewTwo.
		touristhead =(MyImageViewTwo) findViewById(R.id.touristhead);
				usernameTV = (TextView) findViewById(R.id.touristname);
				signatureTV = (TextView) findViewById(R.id.signatureTV);
				gridview = (GridView) findViewById(R.id.gridview);
			 	gridview.setAdapter(new ImageAdapter(this));
			 	try{
			 		// The grid background is large enough to risk running out of memory; an
			 		// OutOfMemoryError is logged and passed to DataPreload.doOom instead of
			 		// crashing the screen.
			 		gridview.setBackgroundResource(R.drawable.sns_index_grid);
			 	}catch(OutOfMemoryError e){
			 		 Log.v("OOM","SnsIndexActivity oom");
			 		 DataPreload.doOom();
			 	}catch(Exception e){
			 		e.printStackTrace();
			 	}
			
		if (touristhead == null) {
			touristhead = (ImageView) findViewById(R.id.touristhead);
		}

		if (usernameTV == null) {
			usernameTV = (TextView) findViewById(R.id.touristname);
		}
		
		if (signatureTV == null) {
			signatureTV = (TextView) findViewById(R.id.signatureTV);
		}
		
		if (gridview == null) {
			gridview = (GridView) findViewById(R.id.gridview);
		 	gridview.setAdapter(new ImageAdapter(this));
		 	try{
		 		gridview.setBackgroundResource(R.drawable.sns_index_grid);
		 	}catch(OutOfMemoryError e){
		 		 Log.v("OOM","SnsIndexActivity oom");
		 		 DataPreload.doOom();
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
		}
		
				// Must run after the views above are bound, because it writes into them.
				init();
		}
		super.onResume();
	}

	/**
	 * Reloads the tourist from MyApp. A NullPointerException while filling the name or the
	 * signature sends the user to SplashScreen and finishes this activity, then the photo and
	 * lookfor-tourist steps still run.
	 */
	private void init() {
				curTourist = MyApp.getTourist();
				try {
					usernameTV.setText(curTourist.getUsername());
				} catch (NullPointerException e) {
					Intent i = new Intent(SnsIndexActivity.this, SplashScreen.class);
					startActivity(i);
					finish();
				}
				try {
					String signature = curTourist.getSignature();
					if (signature != null) {
						// Keeps at most 10 characters, e.g. a 15-character signature shows its
						// first 10 followed by "...".
						if (signature.length() > 10) {
							signature = signature.substring(0, 10) + "...";
						}
					} else {
						signature = "";
					}
					signatureTV.setText(signature);
				} catch (NullPointerException e) {
					Intent i = new Intent(SnsIndexActivity.this, SplashScreen.class);
					startActivity(i);
					finish();
				}

				initPhoto();
				if (curTourist != null) {
					MyApp.setLookforTourist(curTourist);
				}

			}
	/**
	 * Six cells. The position indexes both arrays, so they must stay the same length and in the
	 * same order as the cases in the click switch. The count comes from the image array.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		private Integer[] mImageIds = {

		        R.drawable.sns_home_grid_microtour,//我的迷你游
				R.drawable.sns_home_grid_tourlog,// 我的游记
				R.drawable.sns_home_grid_follow,//我的关注
				R.drawable.sns_home_grid_hall,//SNS会馆
				R.drawable.sns_home_grid_data,//个人资料
				R.drawable.sns_home_grid_remind//功能建议
				};
		
		private Integer[] mTextIds = {
				R.string.home_microtour,//我的迷你游
				R.string.home_tour,// 我的游记
				R.string.home_follow,//我的关注
				R.string.home_hall,//SNS会馆
				R.string.home_data,//个人资料
				R.string.home_remind//功能建议
				};

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView ret;
			if (convertView == null) {
				ret = new TextView(mContext);
				ret.setPadding(0, 25, 0, 0);
				ret.setTextColor(Color.GRAY);
				ret.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				ret = (TextView) convertView;
			}
			// The position is stored as the view's tag because recycled views change position, and
			// the click listener reads the tag to know which cell was tapped.
			ret.setTag(position);
			ret.setCompoundDrawablesWithIntrinsicBounds(0, mImageIds[position], 0, 0);
			ret.setText(mTextIds[position]);
			ret.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  int tag=Integer.valueOf(""+v.getTag());
						switch(tag)
						{
						case 0:
							toActivity(MicroTourPersonalListActivity.class);
							break;
						case 1:
							toActivity(TourLogListActivity_Personal.class);
							break;

						case 2:
							toActivity(AdmireIndexActivity.class);
							break;
						case 3:
							toActivity(HallIndexActivity.class);
							break;
						case 4:
							// Clears the tourist being looked at and puts the user's own id, as a
							// string, on the shared Intent before launching the profile screen.
							MyApp.setLookforTourist(null);
							intent.putExtra("curLookforTouristID", "" + MyApp.getTourist().getId());
							toActivity(TouristInformationActivityfornewui.class);
								break;
							case 5:
								toActivity(EditActivity_FeedBack.class);
								break;
							
						}
					

				}
			});

			ret.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// KEYCODE_MEDIA_NEXT clicks the cell only while it is selected, and the key is
					// consumed either way.
					if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
						if (v.isSelected()) {
							v.performClick();
						}
						result = true;
					}
					return result;
				}
			});

			// Returns false so touches still reach the click listener.
			ret.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					}
					return false;
				}
			});

			ret.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			return ret;
		}
	}


	/**
	 * Downloads one file in parallel byte ranges, then notifies mHandler. The range split comes
	 * from the content length that the server reports.
	 */
	public class downloadTask extends Thread {
		private int threadNum = 5;
		String urlStr;
		String threadNo;
		String fileName;
		private int blockSize, downloadSizeMore;
		public downloadTask(String urlStr,int threadNum,String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}
		public void run() {
			FileDownloadThread fds[] = new FileDownloadThread[threadNum];//创建线程数组
			Log.v(TAG, "enter download method");
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// Example: a size of 1003 with 5 threads gives blockSize 200 and remainder 3.
				// Threads 0 to 3 get 0-199 ... 600-799, and the last gets start 800 with end
				// 1000+3.
				int fileSize = conn.getContentLength();//获取该文件大小
				// This connection is used only to read the length and is closed before the workers
				// open their own.
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
				//每条线程下载大小
				blockSize = fileSize/threadNum;
				//剩余部分
				downloadSizeMore = fileSize%threadNum;
				//新建文件
				File file = new File(fileName);
				for(int i=0;i<threadNum;i++){
					FileDownloadThread fdt;
					if(i<threadNum-1){
						 fdt = new FileDownloadThread(url, file, i*blockSize, (i+1)*blockSize-1);	 						
					}
					else
					{
						 fdt = new FileDownloadThread(url, file, i*blockSize, (i+1)*blockSize+downloadSizeMore);	 
					}
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				
				// Polls every 10 ms until every worker reports finished, then sends an empty
				// message so mHandler reloads the avatar on the main thread.
				boolean finished = false;
				while(!finished)
				{
					finished = true;
					for(int i = 0; i < fds.length; i ++)
					{
						if(!fds[i].isFinished())
							finished = false;
					}
					sleep(10);
				}
				Log.v(TAG, "download finish");
				mHandler.sendEmptyMessage(0);
					}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

}
