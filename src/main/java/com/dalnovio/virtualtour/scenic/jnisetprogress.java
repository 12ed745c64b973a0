/*
 * Receives callbacks through instance methods and passes them on to the Java side, some of them
 * through static state. Download progress goes to MapdownloadActivity.progress and scene readiness
 * to MyApp's flag. Recorded-track ids and times are added to lists that the UI hands in through
 * the static setters. Track points are filtered into MainActivity.locusPositionlist, and
 * completion is reported to the registered listener. An id or time is dropped while its list is
 * null.
 */
package com.dalnovio.virtualtour.scenic;

import com.dalnovio.mapview.Imagestate;
import com.dalnovio.network.download.MapdownloadActivity;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class jnisetprogress {
	/**
	 * A single static listener; setListener replaces any earlier one.
	 */
	private static LocuDataFinishNotifyListener listener;
	/**
	 * 记录下来的轨迹的ID
	 */
	private static ArrayList<Integer> locuIdArrayList;
	
	/**
	 * 记录下来得轨迹的时间
	 */
	private static ArrayList<String> locuTimeArrayList;

	public static void setListener(LocuDataFinishNotifyListener listener) {
		jnisetprogress.listener = listener;
	}
	
	public static void setLocuTimeArrayList(ArrayList<String> arrayList){
		locuTimeArrayList = arrayList;
	}
	
	public static void setLocuIdArrayList(ArrayList<Integer> arrayList){
		locuIdArrayList = arrayList;
	}
	
	public interface LocuDataFinishNotifyListener{
		public void notifyRefreshData();
		public void notifyLocusPointDataFinish();
	}

	public void setprogress(int nPicCurrent, int nPicTotal, int dataLen) {
		// Integer percentage, for example 3 of 8 gives 300 / 8 = 37. The total must be positive,
		// because integer division by zero throws.
		MapdownloadActivity.progress = nPicCurrent * 100 / nPicTotal;
	}

	/*
	 * 场景数据创建接口
	 */
	public void datcreated() {
		MyApp.setIsDatcreated(true);
	}
	
	/**
	 * 该接口函数是通知上层有某次记录的轨迹ID过来
	 */
	public void addRecordLocusId(int trackId){
		
		// Each id that is kept also makes the native side fetch that track's data, whose points
		// later arrive through addRecordLocusPoint.
		if(locuIdArrayList != null){
				/*
				 * 请求当前track item data
				 */
				jni.DrAPIMgrGetTrackItemData(trackId);
				locuIdArrayList.add(trackId);
		}
	}
	
	/**
	 * 该接口函数是通知上层有某次记录的轨迹ID对应的时间过来
	 */
	public void addRecordLocusTime(String timerStr){
		MyLog.d("KOP", "addRecordLocusTime=>" + timerStr);
		Date date = null;
		SimpleDateFormat simpleDateFormat;
		try {
			// Only the first two space-separated parts are parsed, as "yyyy/MM/dd HH:mm:ss", and
			// they are stored again as "MM-dd HH:mm". A ParseException is printed and no time is
			// added.
			String[] timeArrStrings = timerStr.split(" ");
			String timerStr2 = timeArrStrings[0] + " "  + timeArrStrings[1];
			simpleDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			date = simpleDateFormat.parse(timerStr2);
			simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String result = simpleDateFormat.format(date);
			MyLog.d("KOP", "addRecordLocusTime=>result" + result);
			if(locuTimeArrayList != null){
				locuTimeArrayList.add(result);
			}
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	
	}
	
	/**
	 * 该接口函数是启动Track Item查询后，会收到一系列回调，每个点的回调一次
	 * 数据已经转换为Pix坐标了
	 * @param dLat
	 * @param dLng
	 */
	public void addRecordLocusPoint(double dLat, double dLng){
		// Track Item点 pix坐标需要转换为当前地图所对应的pix坐标
		MyLog.d("KOP", "addRecordLocusPoint=>x=" + dLat  + ",y=" + dLng);
		// Longitude is passed first. A point is kept only when each coordinate is strictly between
		// 0 and the map size at full zoom, which is the size times 2^(layers-1). For example, a
		// width of 256 with 3 layers gives an x limit of 1024.
		double [] position = jni.DrMapEngineGooglePixToMyPix(dLng, dLat);
		// 过滤不在当前地图范围内的点
		if(position[0] > 0 && (position[0]< Imagestate.getnWidth() * Math.pow(2,Imagestate.getnLayers() - 1 )))
			if(position[1] > 0 && (position[1] < Imagestate.getnHeight() * Math.pow(2,Imagestate.getnLayers() - 1)))
				MainActivity.locusPositionlist.add(position);
	}
	
	/**
	 * 当轨迹ID的数据，有一次回调时，通知上层更新数据 
	 */
	public void notifyLocuIdDataFinish(){
		MyLog.d("KOP", "notifyLocuIdDataFinish");
		// Does nothing while no listener is registered.
		if(listener != null){
			listener.notifyRefreshData();
		}
	}
	
	public void notifyLocusPointDataFinish(){
		MyLog.d("KOP", "notifyLocusPointDataFinish");
		if(listener != null){
			listener.notifyLocusPointDataFinish();
		}
	}
}
