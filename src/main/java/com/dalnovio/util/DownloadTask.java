/*
 * Downloads one resource as a Thread: several FileDownloadThread workers each fetch a byte range
 * of the URL into one local file, and the image modes then decode that file into a Bitmap and
 * store it in BitmapManager. Mode 0 fetches urlStr as given and caches nothing. Any other mode
 * first reuses an existing local file and otherwise fetches ConstantUtil.AUDIO_PRE plus urlStr.
 * Each run that ends normally posts one handler message with msgWhat, whose obj is the cache key
 * on the reported failures and null otherwise. Mode 4 appends "#" to the key exactly once on every
 * path that reaches the message.
 */
package com.dalnovio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.dalnovio.network.download.service.FileDownloadThread;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 多线程下载文件
 * 
 */
public class DownloadTask extends Thread {
	/**
	 * This string is both the request path and the BitmapManager key, and mode 4 changes it in
	 * place.
	 */
	private  String urlStr; 
	private  int threadNum = 5; // 开启的线程数，默认是5
	private  String fileName; // 指定所下载的文件的保存位置
	// 每个线程的下载量
	private  int blockSize;
	// 这是文件长度除以线程数后剩下的不够分的字节数，我们把这剩下的字节分给最后一个线程来完成
	private  int downloadSizeMore;
	private Handler handler;
	private int msgWhat;
	private int mode = 0;
	private int width = 320;//默认宽320
	private int height = 160;//默认高160
	/**
	 * This flag is read only after a fresh download; bitmaps decoded from an existing file are
	 * cached whatever its value.
	 */
	private boolean isSaveToCache = true;

	/**
	 * Built this way, the task keeps the default 320 by 160 limits.
	 */
	public DownloadTask(String urlstr, int threadnum, String filename,Handler handler,int msgWhat,int mode) {
		this.urlStr = urlstr;
		threadNum = threadnum;
		fileName = filename;
		this.handler = handler;
		this.msgWhat = msgWhat;
		this.mode = mode;
	}
	
	public DownloadTask(String urlstr, int threadnum, String filename,Handler handler,int msgWhat,int mode,int w,int h) {
		this.urlStr = urlstr;
		threadNum = threadnum;
		fileName = filename;
		this.handler = handler;
		this.msgWhat = msgWhat;
		this.mode = mode;
		this.width = w;
		this.height = h;
	}
	
	public void setSaveToCache(boolean isSave){
		this.isSaveToCache = isSave;
	}

	@Override
	public void run() {
		boolean isError = false;
		// These start at 0 and -1 and change only once the connection is reached, and the final
		// failure test needs them to be 404 and -1.
		int responseCode = 0;
		int fileSize = -1;
		
		// 处理缓存文件的bitmap
		if(this.mode != 0){
			File fCache = new File(this.fileName);
			if(fCache.exists()){
				Bitmap bCache = null;
				try{
					// mode 4 使用带#的缓存键
					if(this.mode == 4) this.urlStr = this.urlStr + "#";
					if(this.mode == 5){
						bCache = PhotoUtil.getBitmapFromSDCard(this.fileName);
					}else if(this.mode == 3 || this.mode==4){//缩放操作
						bCache = PhotoUtil.getBitMapFromSdcardByCanvasHWLimit(this.fileName, this.width, this.height, false);
					}else{//根据指定宽高进行缩放操作
						// The bounds-only decode reads the size without loading pixels. With the
						// defaults, a 300x150 image loads as it is and a 640x320 one goes through
						// the limit scaler. If the size can't be read, bCache stays null.
						BitmapFactory.Options opt = new BitmapFactory.Options();  
						opt.inJustDecodeBounds = true;  
						BitmapFactory.decodeFile(this.fileName,opt);  
						if(opt.outWidth != -1 && opt.outHeight != -1){  
							if(opt.outWidth <= this.width && opt.outHeight <= this.height){  
								bCache = PhotoUtil.getBitmapFromSDCard(this.fileName);   
							}else{  
								bCache = PhotoUtil.getBitMapFromSdcardHWLimit(this.fileName,this.width,this.height,true);  
							} 
						}
					}
					if(bCache != null) BitmapManager.putBitmap(this.urlStr, bCache);
					
					// Deleting a file that won't decode makes the next request download it again,
					// and the message carries the key.
					if(bCache == null){
						isError = true;
						fCache.delete();
					}
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					BitmapManager.cleanBitmap();
					DataPreload.doOom();
				}
				
				if(isError){
					String t = this.urlStr;
					handler.sendMessage(handler.obtainMessage(msgWhat,t));
				}else{
					handler.sendMessage(handler.obtainMessage(msgWhat,null));
				}
				return;
			}
			File dirCache = fCache.getParentFile(); //得到文件所在目录
			if(dirCache != null && !dirCache.exists()){  
				dirCache.mkdirs();
			}  
			
			// In mode 5 fileName moves to a path under the microtour root, while the original path
			// is passed along as the second argument.
			if(this.mode == 5){//将microtour缓存到另外一个路径里
				String tmp_fileName = this.fileName;
				this.fileName = DataPreload.convertRemoteUrlToSdPath(ConstantUtil.PHOTO_DOWN_SDCARD_PRE_MICROTOUR, this.urlStr, 1);
				File fTouristCache = new File(this.fileName);
				if(fTouristCache.exists()){
					Bitmap bCache = null;
					try{
						bCache = PhotoUtil.getBitMapFromSdcardHLimitWCenter(this.fileName,tmp_fileName,this.width,this.height);
						BitmapManager.putBitmap(this.urlStr, bCache);
						if(bCache == null){
							isError = true;
							fTouristCache.delete();
						}
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						BitmapManager.cleanBitmap();
						DataPreload.doOom();
					}
					
					if(isError){
						String t = this.urlStr;
						handler.sendMessage(handler.obtainMessage(msgWhat,t));
					}else{
						handler.sendMessage(handler.obtainMessage(msgWhat,null));
					}
					return;
				}
				
				File dirTouristCache = fTouristCache.getParentFile(); //得到文件所在目录
				if(dirTouristCache != null && !dirTouristCache.exists()){  
					dirTouristCache.mkdirs();
				}
				
				this.fileName = DataPreload.convertRemoteUrlToSdPath(ConstantUtil.PHOTO_DOWN_SDCARD_PRE_MICROTOUR, this.urlStr, 1);
			}
		}
		
		try {
			// With threadNum 0 the division below throws ArithmeticException, which the Exception
			// handler turns into an error.
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];

			URL url = new URL(this.mode==0?this.urlStr:ConstantUtil.AUDIO_PRE+this.urlStr);
			URLConnection conn = url.openConnection();

			// 获取网络状态码
			if (conn instanceof HttpURLConnection) {
				// getResponseCode connects, and the content length is read from the same
				// connection before it is closed, because each worker opens its own.
				responseCode = ((HttpURLConnection) conn).getResponseCode();
			}

			// 获取下载文件总大小
			fileSize = conn.getContentLength();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
			// 每个线程要下载的量
			blockSize = fileSize / threadNum;
			// 分完后每个线程工作完后剩下的量
			downloadSizeMore = (fileSize % threadNum);

			File file = new File(fileName);
			// 启动指定数量的线程开始下载工作
			for (int i = 0; i < threadNum; i++) {
				FileDownloadThread fd = null;
				/**
				 * 这里我们可以把线程的下载开始地点和结束地点在构造FileDownloadThread线程时就传进去。
				 * 线程下载目的地，就是一个块，当一个文件来分块下载时，我们开启线程就诞生了分块，块开始，块结束。
				 */
				if (i < (threadNum - 1)) {
					fd = new FileDownloadThread(url, file, i * blockSize, (i + 1) * blockSize - 1);
				}
				// 最后一个下载不足的文件
				else {
					fd = new FileDownloadThread(url, file, i * blockSize, (i + 1) * blockSize + downloadSizeMore);
				}
				// 启动线程开始下载
				fd.setName("Thread" + i);
				fd.start();
				fds[i] = fd;
			}

			// The loop polls the workers without sleeping until all report finished or any reports
			// an error.
			boolean finished = false;
			// 这个是用来控制循环查看线程完成情况
			while (!finished) {
				// 假设全部线程下载完
				finished = true;
				for (int i = 0; i < fds.length; i++) {
					// 查看线程下载情况，只要检查到有一条线程没完成，那就说明整个文件没下载完。
					if (!fds[i].isFinished()) {
						finished = false;
					}
					// 如果出现异常
					if (fds[i].isError()) {
						isError = true;
						// This break leaves only the inner loop, and the isError check below ends
						// the wait; the other workers are not stopped.
						break;
					}
				}
				// 如果有错误，则停止等待
				if (isError) {
					break;
				}
			}

			// 任何一个线程下载文件报错
			if (isError) {
				file.delete();
			} else if(this.mode != 0){// 下载完成后解码图片并加入缓存
				Bitmap bCache = null;
				// Modes 3 and 4 use the canvas limit, mode 5 derives its second path from the cut
				// root, and the rest use the width and height limit.
				if(this.mode == 3 || this.mode == 4 || this.mode == 5){//缩放操作
					if(this.mode == 5){
						String tourist_fileName = DataPreload.convertRemoteUrlToSdPath(ConstantUtil.PHOTO_DOWN_SDCARD_PRE_MICROTOUR_CUT, this.urlStr, 1);
						bCache = PhotoUtil.getBitMapFromSdcardHLimitWCenter(this.fileName,tourist_fileName,this.width,this.height);
					}else{
						bCache = PhotoUtil.getBitMapFromSdcardByCanvasHWLimit(this.fileName, this.width, this.height, false);
					}
				}
				else bCache = PhotoUtil.getBitMapFromSdcardHWLimit(this.fileName,this.width,this.height,true);
				// The suffix is added after decoding so the file path is not affected, which
				// matches the key the existing-file branch uses.
				if(this.mode == 4){ this.urlStr = this.urlStr + "#";}
				if(this.isSaveToCache){
					BitmapManager.putBitmap(this.urlStr, bCache);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BitmapManager.cleanBitmap();
			DataPreload.doOom();
		} catch (Exception e) {
			// 如果出错删除该文件
			if(!TextUtils.isEmpty(this.fileName)){
				try{
					FileUtil.deleteFile(this.fileName);
				}catch(IOException e1){
					e.printStackTrace();
				}
			}
			e.printStackTrace();
			// The key goes back only if the final test also sees 404 and an unknown length.
			isError = true;
			if(this.mode == 4) this.urlStr = this.urlStr + "#";
		}
		
		// Both branches use msgWhat, so the receiver tells them apart only by obj. A worker
		// failure after a 200 response with a known length still sends null.
		if (isError && responseCode == 404 && fileSize == -1) {
			MyLog.d("KOP", "DownloadTask Error!");
			String t = this.urlStr;
			handler.sendMessage(handler.obtainMessage(msgWhat,t));
		}else{
			handler.sendMessage(handler.obtainMessage(msgWhat,null));
		}
	}

}
