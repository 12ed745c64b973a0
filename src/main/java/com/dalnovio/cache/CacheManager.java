/*
 * Serves microtour lists, travel lists and microtour comments from MicroTourDBManager storage or
 * from the server through DataPreload, and keeps no state of its own. For both lists, either
 * boolean flag fetches one page, and only a successful reply touches storage. A refresh deletes
 * the matching rows and then saves; a next page saves without deleting. With both flags false, a
 * success result is built from stored rows alone. Comments are returned from storage at once,
 * while a worker thread fetches them, stores them again and hands the new list to the callback.
 */
package com.dalnovio.cache;

import android.app.Application;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.datastruct.result.MicrotourListResultTwo;
import com.dalnovio.datastruct.result.MyTravelListResult;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MyLog;

import java.util.List;

/**
 * 微游列表、旅行列表和微游评论的本地缓存（MicroTourDBManager 的 SQLite 表），需要时向服务器取数据。
 */
public class CacheManager {

	/**
	 * 网络上的评论列表到达后的回调（在后台线程中调用）
	 */
	public interface MicroTourCommentNetWorkDataReceive {
		/**
		 * Runs on the worker thread started by getMicroTourCommentByMicroTourId, so UI work must
		 * be posted elsewhere; it is only called with a non-null list.
		 */
		public void receive(List<CommentRemote> mtList);
	}

	/**
	 * 取微游列表。两个标志都为 false 时只读缓存；doNetWorkRefresh 从网络取第 page 页并替换该类型的缓存；
	 * doNetWorkNextPage 从网络取第 page 页并加入缓存。
	 * @param wtype 1 景点的微游（id 为景点ID），2 用户的微游，3 全部，4 用户关注的微游（id 为用户ID）
	 */
	public static MicrotourListResultTwo getMicroTourListInCaChe(Application app, int wtype,
			boolean doNetWorkRefresh, boolean doNetWorkNextPage, long id, int count, int page, String time) {
		if (doNetWorkRefresh || doNetWorkNextPage) {
			// A null or failed reply leaves storage untouched, so a failed refresh keeps the old
			// rows; the reply, possibly null, is returned as it is.
			MicrotourListResultTwo result = DataPreload.getMicroTourAL(id, wtype, count, page, time);
			if (result != null && result.getErrorCode() == ConstantUtil.RESULT_GOOD
					&& result.getMicroTourAL() != null) {
				if (doNetWorkRefresh) {
					// 刷新：先清掉该类型（景点的微游只清该景点）的旧缓存
					if (wtype == 1) {
						// Only this scenic spot's type-1 rows are removed: with wtype 1 and id 12,
						// other spots' stored microtours survive the refresh.
						MicroTourDBManager.deleteMicroTourByMicroTourTypeAndSceId(app, wtype, id);
					} else {
						MicroTourDBManager.deleteMicroTourByMicroTourType(app, wtype);
					}
					MicroTourDBManager.saveMicroTourList(app, result.getMicroTourAL(), wtype);
				} else {
					// A next page keeps the existing rows and passes the new page to
					// saveOrUpdateMicroTourList.
					MicroTourDBManager.saveOrUpdateMicroTourList(app, result.getMicroTourAL(), wtype);
				}
			}
			return result;
		}

		// 只读缓存
		List<MicroTour> cacheList = MicroTourDBManager.getMicroTourByMicroTourType(app, wtype, id);
		MicrotourListResultTwo result = new MicrotourListResultTwo();
		result.setErrorCode(ConstantUtil.RESULT_GOOD);
		result.setMicroTourAL(cacheList);
		// The result's time is the first stored row's refresh time; an empty or null list, or a
		// null time on that row, gives an empty string instead.
		if (cacheList != null && cacheList.size() > 0 && cacheList.get(0).getRefreshTime() != null) {
			result.setTime(cacheList.get(0).getRefreshTime());
		} else {
			result.setTime("");
		}
		MyLog.d("KOP", "CacheManager==getMicroTourListInCaChe==cache=>" + (cacheList == null ? 0 : cacheList.size()));
		return result;
	}

	/**
	 * 取旅行列表。两个标志都为 false 时只读缓存；doNetWorkRefresh 从网络取第 page 页并替换该类型的缓存；
	 * doNetWorkNextPage 从网络取第 page 页并加入缓存。
	 * @param memId 用户ID，0 为所有用户（广场）
	 * @param type 向服务器请求的列表类型（广场：1 最新，3 最热）
	 * @param travelType 缓存中的列表类型（广场：2 最新，3 最热）
	 */
	public static MyTravelListResult getTravelListInCaChe(Application app, boolean doNetWorkRefresh,
			boolean doNetWorkNextPage, long memId, int page, int count, int type, int travelType) {
		if (doNetWorkRefresh || doNetWorkNextPage) {
			MyTravelListResult result = DataPreload.getMyTravelList(memId, type, count, page);
			if (result != null && "1".equals(result.getCode()) && result.getMyTravelList() != null) {
				if (doNetWorkRefresh) {
					// The request and storage use different type numbers: a plaza "latest" refresh
					// asks the server for type 1 but deletes and saves rows of travelType 2.
					MicroTourDBManager.deleteTravelList(app, travelType);
				}
				MicroTourDBManager.saveTravelList(app, result.getMyTravelList(), travelType);
			}
			return result;
		}

		// 只读缓存
		List<MyTravel> cacheList = MicroTourDBManager.getTravelList(app, travelType);
		MyTravelListResult result = new MyTravelListResult();
		// Code "1" is reported even when storage holds nothing, so callers must check the list
		// itself.
		result.setCode("1");
		result.setMyTravelList(cacheList);
		return result;
	}

	/**
	 * 取微游的评论列表。有缓存时先返回缓存，并在后台从网络取新列表，存入缓存后交给 receive；
	 * 没有缓存时直接从网络取（调用者在后台线程中）。
	 * @param type 评论类型（2 微游）
	 * @param count 最多取多少条
	 */
	public static List<CommentRemote> getMicroTourCommentByMicroTourId(final Application app,
			final MicroTourCommentNetWorkDataReceive receive, final long microTourId, final int type, final int count) {
		List<CommentRemote> cacheList = MicroTourDBManager.getMicroTourCommentByMicroTourId(app, microTourId);
		// Only a null result sends the request on the caller's own thread, which must therefore be
		// a background thread; an empty list counts as stored and takes the worker-thread path.
		if (cacheList == null) {
			return getMicroTourCommentFromNetWork(app, microTourId, type, count);
		}
		new Thread(new Runnable() {
			public void run() {
				List<CommentRemote> netList = getMicroTourCommentFromNetWork(app, microTourId, type, count);
				if (netList != null && receive != null) {
					receive.receive(netList);
				}
			}
		}).start();
		return cacheList;
	}

	/**
	 * 删除微游的评论缓存
	 */
	public static void deleteMicroTourCommentCacheByMicroTourId(Application app, long microTourId) {
		MicroTourDBManager.deleteMicroTourCommentByMicroTourId(app, microTourId);
	}

	/** 从网络取评论列表，取到后替换缓存 */
	private static List<CommentRemote> getMicroTourCommentFromNetWork(Application app, long microTourId, int type, int count) {
		List<CommentRemote> netList = DataPreload.getCommentRemoteALById(microTourId, type, count);
		if (netList != null) {
			// Deleting first makes storage hold exactly the latest list for this microtour; a null
			// reply skips both steps and keeps the old rows.
			MicroTourDBManager.deleteMicroTourCommentByMicroTourId(app, microTourId);
			MicroTourDBManager.saveMicroTourComment(app, netList, microTourId);
		}
		return netList;
	}
}
