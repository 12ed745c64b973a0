/*
 * Manages the offline map of one scenic spot: it shows the spot's name, map size, cover image and
 * download progress, and lets the user start, pause or delete the download. The native jni engine
 * does the downloading. DOWNLOAD_PROCESS messages poll the static MapdownloadActivity.progress
 * every CHECK_DELAY milliseconds. The cover loads in steps: a background query posts
 * QUERY_URL_FINISH, initPhoto uses the cached bitmap or starts a DownloadTask that answers with
 * DOWN_PIC_FINISHED, and onDestroy deletes the entries gathered for failed images. isDownloading
 * and isDownloadFinish decide what the action button does.
 */
package com.dalnovio.virtualtour.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.datastruct.ScenicPicUrl;
import com.dalnovio.datastruct.result.ScenicPicUrlResult;
import com.dalnovio.network.download.MapdownloadActivity;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.DownloadTask;
import com.dalnovio.util.FileUtil;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MoreIndex extends Activity {

	private Button btAction;
	private TextView tvProgress;
	private ProgressBar myProgressBar;
	private TextView tvState;
	private long sceId;
	private String sceName;
	// 是否正在下载
	private boolean isDownloading = false;
	// 是否下载完成
	private boolean isDownloadFinish = false;

	private static final int DOWNLOAD_PROCESS = 0;
	private static final int DOWN_PIC_FINISHED = 2;
	private static final int QUERY_URL_FINISH = 3;
	/**
	 * Poll interval in milliseconds, also used to delay the cover query result.
	 */
	private static final int CHECK_DELAY = 500;
	/**
	 * Result code returned to the caller after the map is deleted.
	 */
	private static final int RESULT_DELETE = 100;

	private ImageView scenicImageView;
	private String scenicUrl;
	
	// 已经出错的图片url，清除资源文件用
	private Set<String> errorUrlSet;
	// 布尔值，Activity是否被销毁
	private boolean cancel;

	// 处理下载进度和图片加载消息
	private Handler handler = new MyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity销毁标示
		cancel = false;
		// 获取传递过来的显示信息
		sceName = getIntent().getStringExtra("sceName");
		// A missing sceId defaults to 0.
		sceId = getIntent().getLongExtra("sceId", 0);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moreindex);
		init();
		// 加载景点图片
		initScenicPic();
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the engine and drops pending polls, and the button of an
		// unfinished download returns to its start state.
		isDownloading = false;
		if (!isDownloadFinish) {
			tvState.setVisibility(View.GONE);
			btAction.setBackgroundResource(R.drawable.download_ad);
		}
		// 停止下载
		jni.DrMapEngineStopDownloadMap();		    	
    	// Dropping queued polls stops progress updates, and returning to the screen does not
    	// restart them.
    	handler.removeMessages(DOWNLOAD_PROCESS);
		super.onPause();
	}

	/**
	 * 初始化界面信息
	 */
	private void init() {

		// 变量初始化
		MapdownloadActivity.progress = 0;
		errorUrlSet = new HashSet<String>();
		scenicImageView = (ImageView) findViewById(R.id.scenicImageView);
		btAction = (Button) findViewById(R.id.button1);
		tvProgress = (TextView) findViewById(R.id.tvprocess);
		tvState = (TextView) findViewById(R.id.tvstate);
		TextView tvSceName = (TextView) findViewById(R.id.tvscenicname);
		// 显示景点名称
		tvSceName.setText(sceName);
		TextView tvSize = (TextView) findViewById(R.id.tv_size);
		tvSize.setText((getIntent().getIntExtra("mapSize", 1)) + "MB");
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar_updown);

		// 查询下载状态
		try {
			// The engine reports a fraction. Only exactly 1 counts as finished, and 0.437 shows as
			// 43% because the cast truncates.
			float percentage = jni.DrMapGetDownloadPercent();
			if (percentage == 1) {
				isDownloadFinish = true;
				tvState.setVisibility(View.VISIBLE);
				tvState.setText("下载完成");
				btAction.setBackgroundResource(R.drawable.download_finish_ad);
			} else {
				isDownloadFinish = false;
			}
			tvProgress.setText((int) (percentage * 100) + "%");
			myProgressBar.setProgress((int) (percentage * 100));
		} catch (Exception e) {
		}

		btAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 如果没下载完成
				if (!isDownloadFinish) {
					// 没有开始下载
					if (!isDownloading) {
						// Without network the click has no effect here.
						if (DataPreload.NetWorkStatus(MoreIndex.this)) {
							// More than 5 whole megabytes must be free before a download starts.
							if (isAvaiableSpace(5)) {
								isDownloading = true;
								btAction.setBackgroundResource(R.drawable.pause_ad);
								tvState.setVisibility(View.VISIBLE);
								tvState.setText("正在下载");
								jni.DrMapEngineStartDownloadMap(sceId + "");
								// The first progress poll runs 500 ms after starting.
								handler.sendEmptyMessageDelayed(DOWNLOAD_PROCESS, CHECK_DELAY);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MoreIndex.this);
								builder.setMessage("请清理SD卡后继续下载操作").setTitle("SD卡容量不足5M").setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						}
					}
					// 如果正在下载
					else {
						// A second click while downloading pauses. Once the download is finished,
						// clicks do nothing.
						isDownloading = false;
						btAction.setBackgroundResource(R.drawable.download_ad);
						tvState.setVisibility(View.GONE);
						jni.DrMapEngineStopDownloadMap();
					}
				}
			}
		});

		Button tvDelete = (Button) findViewById(R.id.delete);
		tvDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(MoreIndex.this)
						.setTitle("确认删除")
						.setMessage(R.string.home_admires_delete)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								// 删除调用DataPreLoad中删除地图数据方法
								// 删除本地景点信息
								// 取消下载
								if (isDownloading) {
									isDownloading = false;
									btAction.setBackgroundResource(R.drawable.download_ad);
									tvState.setVisibility(View.GONE);
									jni.DrMapEngineStopDownloadMap();
								}
								// Deletion needs mounted storage; otherwise a toast is shown and
								// the screen stays open.
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									DataPreload.deleteMapDown(sceId, MoreIndex.this);
										try {
											// A failed file delete is only logged, and the result
											// is still set and the screen closed.
											FileUtil.deleteFile("/sdcard/gongwan/maps/" + sceId + "/");
										} catch (IOException e) {
											e.printStackTrace();
										}
										// 设置通知上一个Activity删除
										setResult(RESULT_DELETE);
										// Activity中止
										finish();
								} else {
									Toast.makeText(MoreIndex.this, R.string.str_err_nosd,
											Toast.LENGTH_SHORT).show();
								}

							}
						})
						.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
							}
						})
						.create()
						.show();
			}
		});

	}

	/**
	 * Free space is truncated to whole MiB and must strictly exceed sizeMb. With 1500 free blocks
	 * of 4096 bytes, 6144000 bytes gives 5, and 5 < 5 is false.
	 */
	private static boolean isAvaiableSpace(int sizeMb) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			// 获取SDCard上一簇的字节数和数据块
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// 剩余空间大小以MB为单位
			int availableSpare = (int) (blocks * blockSize / (1024 * 1024));
			if (sizeMb < availableSpare) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		cancel = true;
		// 退出时清除出错的图片资源
		if (errorUrlSet != null && errorUrlSet.size() > 0) {
			Iterator<String> itr = errorUrlSet.iterator();
			String sdpath;
			while (itr.hasNext()) {
				sdpath = itr.next();
				try {
					FileUtil.deleteFile(sdpath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * 加载景点封面方法
	 */
	private void initPhoto(String sceniurl) {
		// An empty URL does nothing. A cached bitmap is shown at once; otherwise a download starts
		// unless the URL has already failed, and its outcome arrives as DOWN_PIC_FINISHED.
		if (!TextUtils.isEmpty(sceniurl)) {
			Bitmap bitmap = BitmapManager.getBitmap(sceniurl);
			if (bitmap == null) {
				if (!errorUrlSet.contains(sceniurl)) {
					String path = DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/scenic/", sceniurl, 1);
					new DownloadTask(sceniurl, 5, path, handler, DOWN_PIC_FINISHED,
							2, 175, 175).start();
				}
			} else {
				if (scenicImageView != null)
					scenicImageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 加载景点封面主方法
	 */
	private void initScenicPic() {
		// 给图片设置默认背景图
		if (scenicImageView != null)
			scenicImageView.setImageResource(R.drawable.scene_default_photo_spot);
		// The default image stays if the query fails or returns no big-image URL.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (!cancel) {
					// 获取网络中的景点图片url
					ScenicPicUrlResult scenicPicUrlResult = DataPreload.getScenicPicResult(sceId);
					if (scenicPicUrlResult != null && scenicPicUrlResult.getErrorCode() == ConstantUtil.RESULT_GOOD
							&& scenicPicUrlResult != null) {
						ScenicPicUrl scenicPicUrl = scenicPicUrlResult.getScenicPicUrl();
						if (scenicPicUrl != null) {
							String scenicUrlTemp = scenicPicUrlResult.getScenicPicUrl().getBigImgUrl();
							if (!TextUtils.isEmpty(scenicUrlTemp)) {
								// scenicUrl is set on this thread and read on the main thread
								// after the delayed message.
								scenicUrl = DataPreload.getRemoteUrl(scenicUrlTemp, ConstantUtil.SCENIC_WIDTH_REMOTE, ConstantUtil.SCENIC_HEIGHT_REMOTE, ConstantUtil.SCENIC_QUATITY_REMOTE);
								handler.sendEmptyMessageDelayed(QUERY_URL_FINISH, CHECK_DELAY);
							}
						}
					}
				}
			}
		});
		// Without network the query thread never starts.
		if (DataPreload.NetWorkStatusSimple(this))
			thread.start();
	}

	private class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 地图随着下载，进度条变化
			case DOWNLOAD_PROCESS:
				int progress = MapdownloadActivity.progress;
				// 判断进度条
				if (progress > myProgressBar.getProgress()) {
					tvProgress.setText(progress + "%");
					myProgressBar.setProgress(progress);
					// 下载完成
					if (progress == 100 && tvState != null) {
						tvState.setVisibility(View.VISIBLE);
						tvState.setText("下载完成");
						isDownloadFinish = true;
						btAction.setBackgroundResource(R.drawable.download_finish_ad);
					}
					// 下载过程中判断剩余存储空间
					else if (!MoreIndex.isAvaiableSpace(5) && isDownloading) {
						isDownloading = false;
						tvState.setVisibility(View.GONE);
						btAction.setBackgroundResource(R.drawable.download_ad);
						// 停止下载
						jni.DrMapEngineStopDownloadMap();
						AlertDialog.Builder builder = new AlertDialog.Builder(MoreIndex.this);
						builder.setMessage("请清理SD卡后继续下载操作").setTitle("SD卡容量不足5M").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					// 没有下载完成，持续判断下载进度
					else if (isDownloading){
						// 持续判断
						handler.sendEmptyMessageDelayed(DOWNLOAD_PROCESS, CHECK_DELAY);
					}
				} else {
					// 持续判断
					handler.sendEmptyMessageDelayed(DOWNLOAD_PROCESS, CHECK_DELAY);
				}
				// 继续执行下面的图片刷新
			// 下载图片成功后，将值置为可视
			case DOWN_PIC_FINISHED:
				// 如果当前地址已经加载失败，添加到错误集合中
				if (msg.obj != null && errorUrlSet != null) {
					// This case has no break above, so every poll also runs the cover refresh.
					// Empty messages carry a null obj, so only image-task messages with an obj
					// grow the set.
					errorUrlSet.add((String) msg.obj);
				}
				// 判断地址有效
				if (!TextUtils.isEmpty(scenicUrl)) {
					// The cover is looked up by scenicUrl, not by the message's own URL.
					Bitmap bitmap = BitmapManager.getBitmap(scenicUrl);
					if (bitmap != null && scenicImageView != null) {
						scenicImageView.setImageBitmap(bitmap);
					}
				}
				break;
			// 有网络情况下，完成查询景点Url任务
			case QUERY_URL_FINISH:
				// This runs on the main thread, so initPhoto can set the image view directly.
				initPhoto(scenicUrl);
				break;
			}
		}

	}
}
