/*
 * Gallery adapter that shows one image per URL in a fixed list. It first loads the image from a
 * local file, and when none is found it shows a bundled placeholder while starting a background
 * download. Downloads run one at a time: candownload is cleared when one starts and set again when
 * the handler receives MSG_DOWNLOAD_FINISH. A finish message that carries an object adds that
 * object to the skip set. A finish message without an object refreshes the list, so getView runs
 * again and can find the saved file. The user adapter type picks the local folder and download
 * settings, and any other type never downloads.
 */
package com.dalnovio.util.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GalleryAdapter extends BaseAdapter {

	private static final int MSG_DOWNLOAD_FINISH = 2;
	
	private Context context;
	private ArrayList<String> imagesUrlList;   //固定的图片集合
	private boolean notAdjustSize = false;
	private boolean candownload = true;
	/**
	 * getView's download check skips every entry found here, comparing it with the list entry's
	 * URL.
	 */
	private Set<String> sdpathofimagetodelete ;
	private String userAdapterType;//引用适配器的type（微游详情默认图片，景点攻略默认图片）
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * adapter, and notifyDataSetChanged runs on that thread.
	 */
	private Handler mHandler = new MyHandle();
	private class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH:
				candownload = true;
				if(msg.obj != null ){
				  sdpathofimagetodelete.add((String)msg.obj);
				}else{
				  notifyDataSetChanged();	
				}
				
				break;
			}
		}
	}
	
	public GalleryAdapter(Context context, ArrayList<String> imagesUrlList) {
		this.context = context;
		sdpathofimagetodelete = new HashSet<String>();
		this.imagesUrlList = imagesUrlList;
	}
	
	//设置适配器的引用type
	public void setUserAdapterType(String userAdapterType){
		this.userAdapterType = userAdapterType;
	}
	
	@Override
	public int getCount() {
		return imagesUrlList == null ? 0 : imagesUrlList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
	
	    // The first attempt treats the list entry itself as the local path.
	    Bitmap bmp = PhotoUtil.getBitMapFromSdcard(imagesUrlList.get(position));
	    
	    if(bmp == null && "AttractionCommentActivity".equalsIgnoreCase(userAdapterType)){//景点攻略
	    	// For example, an entry containing 640X295 is looked up under its 600X0 form in the
	    	// attraction folder.
	    	String url = imagesUrlList.get(position).replace("640X295", "600X0");
	    	String sdpath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/attraction/",url,1);
	    	bmp = PhotoUtil.getBitMapFromSdcard(sdpath);
	    }else if(bmp == null && "MicroTourListActivity".equalsIgnoreCase(userAdapterType)){//微游详情
	    	String url = imagesUrlList.get(position);
	    	String sdpath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/microtour/",url,1);
	    	bmp = PhotoUtil.getBitMapFromSdcard(sdpath);
	    }
	    
	    if(bmp == null){
	    	
	    	// On OutOfMemoryError the cached bitmaps are cleared and the placeholder is decoded
	    	// once more, and a second failure is not caught.
	    	try{
	    		bmp = BitmapFactory.decodeResource(context.getResources(), 
						  R.drawable.photo_default);  //获取默认图片
	    	}catch(OutOfMemoryError e){
	    		e.printStackTrace();
	    		//清除已有的bitmap
	    		 BitmapManager.cleanBitmap();
	    		//只是提醒系统应该进行垃圾回收了，但是系统会不会进行垃圾回收，需要看系统的情况了
				 System.gc();
				 //再次获取默认图片
				 bmp = BitmapFactory.decodeResource(context.getResources(), 
						  R.drawable.photo_default);
	    	}
	    	
	    	/**
	    	 * 下载
	    	 */
	    	String url = imagesUrlList.get(position);
	    	String sdpath;
	    	// Requires candownload, so while one download is in flight, later misses show the
	    	// placeholder without starting another download.
	    	if(!sdpathofimagetodelete.contains(url)&& candownload){
	    	    if("AttractionCommentActivity".equalsIgnoreCase(userAdapterType)){//景点攻略
	    	    	url = url.replace("640X295", "600X0");
	    	    	sdpath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/attraction/",url,1);
	    	    	DownloadTask downloadTask = new DownloadTask(url, 5,sdpath, mHandler, MSG_DOWNLOAD_FINISH,3);
		    		downloadTask.start();
		    		candownload = false;
	    	    }else if("MicroTourListActivity".equalsIgnoreCase(userAdapterType)){//微游详情
	    	    	sdpath = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/microtour/",url,1);
	    	    	DownloadTask downloadTask = new DownloadTask(url,5,sdpath,mHandler,MSG_DOWNLOAD_FINISH,4);
	    	    	downloadTask.setSaveToCache(false);
	    	    	downloadTask.start();
	    	    	candownload = false;
	    	    }
	    	    
	    	}
	    	 
	    }
		
		// Builds a new view on each call, ignoring convertView, and sizes it from the chosen
		// bitmap.
		MyImageView iv = new MyImageView(context, bmp.getWidth(), bmp.getHeight());
		iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (!notAdjustSize) {
			iv.setImageBitmap(bmp);
		} else {
			iv.setImageBitmapNotAdjust(bmp);
		}
		return iv;
	}

	public void setNotAdjustSize(boolean notAdjustSize) {
		this.notAdjustSize = notAdjustSize;
	}

}
