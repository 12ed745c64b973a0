/*
 * Fetches the viewed tourist's log entries once, synchronously, in the constructor, then hands
 * them to a TourlogILoadDataResponse in pages of ten from background threads. The constructor
 * copies each TourLogRemote's fields into six parallel lists kept index-aligned, so entry i of
 * every list belongs to the same record. Each loadNext call starts a new thread that reads those
 * lists from current onward, advances current, and calls the listener on that worker thread rather
 * than on the caller's thread. Once all entries are delivered, a call reports a message through
 * onLoadDataError; after that report and its five-second pause finish, later calls return without
 * any callback.
 */
package com.dalnovio.util.tourlog;

import android.graphics.drawable.Drawable;

import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.result.TourLogR;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据加载类 异步加载数据，
 * 
 * 
 */
public class TourlogPersonalDataLoader{


	/**
	 * 指示数据是否在加载
	 */
	private volatile boolean isLoading = false;

	/**
	 * 当前已经加载的数据数量
	 */
	int current = 0;

	/**
	 * 总数据量
	 */
	int total;

	/**
	 * 监听类
	 */
	TourlogILoadDataResponse responseInterface;
	
	/**
	 * 当前查看的游客ID
	 */
	private Long curMem_Id = MyApp.getTourlogLookedTouristId();
	
	/**
	 * Null when the fetch threw or returned no result object; total then becomes 0 and no entries
	 * are copied.
	 */
	public List<TourLogRemote> checkInALResult;
	
	/**
	 * Parallel lists filled in the constructor in the same order as checkInALResult; loadNext
	 * reads index current + i from all of them together.
	 */
	ArrayList<String> artistList = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();
	ArrayList<String> durationList = new ArrayList<String>();
	ArrayList<String> MT_DatetimeList = new ArrayList<String>();
	ArrayList<Long> memIdList = new ArrayList<Long>();
	ArrayList<String> memmemPicList = new ArrayList<String>();
	
	ArrayList<Drawable> headList;
	TourLogRemote tempTourLog;

	Drawable curCheck_pic;

	/**
	 * Set after the end-of-data message has been reported; later loadNext calls then return
	 * without calling the listener.
	 */
	boolean isDisplay = false;

	/**
	 * 构造函数
	 * 
	 * @param responseInterface
	 *            监听器对象
	 * */
	public TourlogPersonalDataLoader(TourlogILoadDataResponse responseInterface) {

		super();
		// The network fetch runs on the constructing thread, so creating this object blocks until
		// getTourLogAL returns; curMem_Id was already set by its field initializer before this
		// line.
		checkInALResult = getTourLogAL(curMem_Id);

		headList = new ArrayList<Drawable>();

		total = checkInALResult == null ? 0 : checkInALResult.size();
		
		for (int i = 0; i < total; ++i) {

			TourLogRemote curTourLogRemote = checkInALResult.get(i);

			String username = curTourLogRemote.getMemName();//获取用户名

			artistList.add(username);
			titleList.add( curTourLogRemote.getTlTitle());
			durationList.add( curTourLogRemote.getTlContent());
			MT_DatetimeList.add( curTourLogRemote.getStrTime());
			memIdList.add( curTourLogRemote.getMemId() );
			memmemPicList.add(curTourLogRemote.getMemPic());
		}
		
		// The listener is stored only after the lists are filled, and loadNext needs it to be
		// non-null.
		this.responseInterface = responseInterface;

	}
	
	/**
	 * 
	 * 指示是否还有数据没加载出来，如果为false说明可以加载更多的数据
	 * 
	 * @return true：数据还在加载中，为false说明数据加载完毕
	 * 
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 
	 * 加载数据 每次加载初始化界面需要的数据量的数据
	 * 
	 */
	public void loadNext() {
		// 开启异步任务
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				super.run();
				// isLoading is set before start() and again on the worker thread. The finally block
				// always clears it, even on the early return.
				isLoading = true;
				// Publishing the total lets the branch below pick the message: a positive total
				// gives the first message, zero gives the second.
				MyApp.setTourlogPersonalNumber(total);
				try {
					if (current >= total) {
						// 当前显示的数量大于等于总量
						if (!isDisplay) {
							if(MyApp.getTourlogPersonalNumber()>0){
								responseInterface.onLoadDataError("已全部显示");
							}
							else{
								responseInterface.onLoadDataError("没有符合要求的结果");
							}
							// isLoading() stays true during this sleep, because the finally block
							// runs only after it.
							Thread.sleep(5000);
							isDisplay = true;
						} else {
							isDisplay = true;
							return;
						}
					} else {
						
						// 新建记录集合
						ArrayList<TourlogSongInfo> al = new ArrayList<TourlogSongInfo>();
						// 每次加载10条
						for (int i = 0; i < (current + 10 < total ? 10
								: total - current); ++i) {
							TourlogSongInfo curSong = new TourlogSongInfo();
							curSong.artist = artistList.get(current + i);
							curSong.title = titleList.get(current + i);
							curSong.duration = durationList.get(current + i);
							curSong.MT_Datetime = MT_DatetimeList.get(current + i);
							curSong.MT_Datetime = DataPreload.compareTime(curSong.MT_Datetime);
							curSong.memId = memIdList.get(current + i);
							curSong.memmemPic = memmemPicList.get(current + i);
							al.add(curSong);
						}
						// Uses the same bound as the loop, so in that example current becomes 23
						// and the next call goes to the end-of-data branch.
						current = (current + 10 < total ? current + 10 : total);
						// 回调监听器
						responseInterface
								.onLoadDataComplete(al, total, current);
					}
				} catch (Exception e) {
					
					// Any exception, including an interrupted sleep or an index error, is printed
					// and the rest of this call is skipped.
					e.printStackTrace();
				} finally {
					isLoading = false;
				}
			};
		}.start();
	}

	/**
	 * 重置加载
	 */
	public void rewind() {
		
	}
	
	/**
	 * Returns null when DataPreload throws or returns null; otherwise returns whatever list the
	 * TourLogR holds.
	 */
	public List<TourLogRemote> getTourLogAL(Long uid) {
        List<TourLogRemote> tourLogALResult = null;
        try {
                TourLogR tourLogR = DataPreload.getTourLogAL(2, uid, 200, 0);
                if (tourLogR != null) {
                        tourLogALResult = tourLogR.getTourLogRemoteAL();
                 }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return tourLogALResult;
}


}
