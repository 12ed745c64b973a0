/*
 * Holds process-wide app state in static fields behind plain getters and setters, so screens and
 * helpers can hand each other the current user, scenic area, selected footprint, friend being
 * viewed, location, counters, setting flags and shared caches without passing them explicitly.
 * Values live only in memory for as long as the process does and start at Java defaults, except
 * for the few fields given an initial value. The Application instance itself adds only a music
 * controller obtained in onCreate and one shared set of window layout parameters. getTourist and
 * getUsername fill in a value when none is held, and getTourist's fallback reads a file under the
 * directory given to setAppDir, so that directory must be set first.
 */
package com.dalnovio.virtualtour;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dalnovio.datastruct.Attraction;
import com.dalnovio.datastruct.CheckIn;
import com.dalnovio.datastruct.Comment;
import com.dalnovio.datastruct.Favorite;
import com.dalnovio.datastruct.Promotion;
import com.dalnovio.datastruct.Scenic;
import com.dalnovio.datastruct.TourLog;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.musicplayer.MusicInfoController;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 引入此类是为了方便保存全局的状态信息
 * 
 */
public class MyApp extends Application {

	
	/**
	 * Starts false and changes only through setInitOk, so every reader sees false until some
	 * caller marks initialisation as done.
	 */
	private static boolean initOk = false; //初始化是否成功
	
	private static TourLog curTourLog; //当前选取的足迹
	private static Tourist curLookMessageTourist; //当前查看短信的好友
	private static boolean isGetAllTourLog=false; //是否获取所有的足迹
	private static boolean existGoogleMap = false; //设备是否有google地图
	/**
	 * Defaults to 1 rather than 0, so a size scaled by getDensity before setDensity runs is left
	 * unchanged, e.g. 48 × 1 = 48, instead of collapsing to 0.
	 */
	private static float density=1; //设备密度
	/**
	 * Starts true and stays true until a caller passes false to setNeedLocate.
	 */
	private static boolean isNeedLocate = true; //是否要定位当前位置
	/**
	 * Starts true, so the first check in a process reports a first visit; it stays true until
	 * setFirstInIndex(false) is called, and a new process starts at true again.
	 */
	private static boolean isFirstInIndex=true; //进入首页的标识位,判断是否为第一次进入
	/**
	 * Both screen dimensions start at 0 and change only through their setters, so any use before
	 * then sees a zero size.
	 */
	private static int screenWidth; 
	private static int screenHeight;
	
	private static Promotion promotion;//促销信息
	
	public static Promotion getPromotion() {
		return promotion;
	}

	public static void setPromotion(Promotion promotion) {
		MyApp.promotion = promotion;
	}

	public static boolean isFirstInIndex() {
		return isFirstInIndex;
	}

	public static void setFirstInIndex(boolean isFirstInIndex) {
		MyApp.isFirstInIndex = isFirstInIndex;
	}

	public static boolean isNeedLocate() {
		return isNeedLocate;
	}

	public static void setNeedLocate(boolean isNeedLocate) {
		MyApp.isNeedLocate = isNeedLocate;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		MyApp.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
	
	
	public static float getDensity() {
		return density;
	}

	public static void setDensity(float density) {
		MyApp.density = density;
	}
	
	public static void setScreenHeight(int screenHeight) {
		MyApp.screenHeight = screenHeight;
	}

	
	
	/*******************************自由足迹***************************/
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		
	/**
	 * Returns the same LayoutParams object on every call for this Application instance, so changes
	 * one caller makes to it are seen by every other caller; unlike most state here it is an
	 * instance field, so callers reach it through the Application object, not statically.
	 */
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}

	/**
	 * 添加音乐播放器控制器
	 */
	private MusicInfoController mMusicInfoController = null;
	
	/**
	 * Runs once when the process creates the Application, before any activity;
	 * getMusicInfoController returns null only if it is called before this has run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Passes the Application itself as the argument, an object that lives as long as the
		// process.
		mMusicInfoController = MusicInfoController.getInstance(this);
	}
	
	public MusicInfoController getMusicInfoController() {
		return mMusicInfoController;
	}
	
	/*******************************图片的缓存map********************************/
	private static HashMap<String, Boolean> cacheMap;
	
	/**
	 * Returns the map object itself, not a copy, so entries added by one caller are visible to
	 * all; it is null until setCacheMap supplies one, and clearCacheMap empties it in place.
	 */
	public static HashMap<String, Boolean> getCacheMap() {
		return cacheMap;
	}

	public static void setCacheMap(HashMap<String, Boolean> cacheMap) {
		MyApp.cacheMap = cacheMap;
	}
	
	/*******************************用户位置信息********************************/
	private static BigDecimal longitude; //用户的经度G P S	
	/**
	 * Longitude and latitude are BigDecimal and start null, so readers must handle null until
	 * setLongitude and setLatitude have been called.
	 */
	private static BigDecimal latitude; //用户的纬度
	
	public static BigDecimal getLongitude() {
		return longitude;
	}

	public static void setLongitude(BigDecimal longitude) {
		MyApp.longitude = longitude;
	}

	public static BigDecimal getLatitude() {
		return latitude;
	}

	public static void setLatitude(BigDecimal latitude) {
		MyApp.latitude = latitude;
	}


	/**************************主机域名变量***********************************/
	private static String dns_photo_URI_PREFIX_POBING_SNS;
	/**
	 * The three host strings start null and are filled only by their setters; concatenating one
	 * into a URL before then would produce the text "null" in it.
	 */
	private static String dns_photo_URI_PREFIX_POBING;
	private static String dns_UPDATE_SERVER;
	
	public static String getDns_photo_URI_PREFIX_POBING_SNS() {
		return dns_photo_URI_PREFIX_POBING_SNS;
	}

	public static void setDns_photo_URI_PREFIX_POBING_SNS(
			String dns_photo_URI_PREFIX_POBING_SNS) {
		MyApp.dns_photo_URI_PREFIX_POBING_SNS = dns_photo_URI_PREFIX_POBING_SNS;
	}

	public static String getDns_photo_URI_PREFIX_POBING() {
		return dns_photo_URI_PREFIX_POBING;
	}

	public static void setDns_photo_URI_PREFIX_POBING(
			String dns_photo_URI_PREFIX_POBING) {
		MyApp.dns_photo_URI_PREFIX_POBING = dns_photo_URI_PREFIX_POBING;
	}

	public static String getDns_UPDATE_SERVER() {
		return dns_UPDATE_SERVER;
	}

	public static void setDns_UPDATE_SERVER(String dns_UPDATE_SERVER) {
		MyApp.dns_UPDATE_SERVER = dns_UPDATE_SERVER;
	}

	/****************************** 服务器文件下载AL*****************************************/
	private static HashMap<String,String> downFileAL;//下载的缓存文件列表。
	/**
	 * Follows the same sharing rule as the image cache map: the stored map is returned directly
	 * and stays null until setDownFileAL is called.
	 */
	public static HashMap<String, String> getDownFileAL() {
		return downFileAL;
	}

	public static void setDownFileAL(HashMap<String, String> downFileAL) {
		MyApp.downFileAL = downFileAL;
	}

	/****************************** 保存当前浏览足迹的好友 *****************************************/
	private static Long tourlogLookedTouristId;
	/**
	 * Boxed Long that starts null; unboxing it into a long while still null throws
	 * NullPointerException.
	 */
	public static Long getTourlogLookedTouristId() {
		return tourlogLookedTouristId;
	}

	public static void setTourlogLookedTouristId(Long tourlogLookedTouristId) {
		MyApp.tourlogLookedTouristId = tourlogLookedTouristId;
	}
	
	/*****************************保存App安装的目录*****************************/ 
	private static String appDir; //App所在的目录
	
	/**
	 * getTourist builds the path of isloading.dat from this value, so it must be set before a
	 * saved user can be restored.
	 */
	public static String getAppDir() {
		return appDir;
	}

	public static void setAppDir(String appDir) {
		MyApp.appDir = appDir;
	}
	
	/*****************************图片缓存标识列表*****************************/ 
	private static HashMap<String,Boolean> isDatExist;
	
	/**
	 * Returned without copying and null until setIsDatExist is called; it is a separate map from
	 * cacheMap even though both map a String to a Boolean.
	 */
	public static HashMap<String, Boolean> getIsDatExist() {
		return isDatExist;
	}

	public static void setIsDatExist(HashMap<String, Boolean> isDatExist) {
		MyApp.isDatExist = isDatExist;
	}

	/*****************************获取景区的远程数据实例*****************************/ 
	private static AttractionRemote attractionRemote; //远程服务调用实例
	
	/*****************************景区数据*****************************/ 
	private static Scenic scenic ; //景区信息
	
	/**
	 * Holds a single shared AttractionRemote; it is null until setAttractionRemote stores one, and
	 * every caller of the getter then receives that same object.
	 */
	public static AttractionRemote getAttractionRemote() {
		return attractionRemote;
	}

	
	public static void setAttractionRemote(AttractionRemote attractionRemote) {
		MyApp.attractionRemote = attractionRemote;
	}

	public static Scenic getScenic() {
		return scenic;
	}

	public static void setScenic(Scenic scenic) {
		MyApp.scenic = scenic;
	}

	
	/*****************************景区id信息*****************************/ 
	private static Long sceId; //景区id
	/**
	 * sceId and sceMap are set independently, so nothing in this class keeps the id consistent
	 * with the map's contents.
	 */
	private static HashMap<String,String> sceMap;
	
	public static Long getSceId() {
		return sceId;
	}

	public static void setSceId(Long sceId) {
		MyApp.sceId = sceId;
	}

	public static HashMap<String, String> getSceMap() {
		return sceMap;
	}

	public static void setSceMap(HashMap<String, String> sceMap) {
		MyApp.sceMap = sceMap;
	}
	
	/*****************************保存男生头像*****************************/ 
	private static Bitmap boy;
	
	/**
	 * Once set, the avatar bitmaps stay referenced by these static fields until they are replaced
	 * or set to null.
	 */
	public static Bitmap getBoy() {
		return boy;
	}

	public static void setBoy(Bitmap boy) {
		MyApp.boy = boy;
	}
	/*****************************保存女生头像*****************************/ 
	private static Bitmap girl;
	

	public static Bitmap getGirl() {
		return girl;
	}

	public static void setGirl(Bitmap girl) {
		MyApp.girl = girl;
	}
	/*****************************保存用户是否为本人浏览足迹的标识*****************************/ 
	private static boolean isMine;
	
	/**
	 * Primitive boolean, so it reads false until setMine(true) is called.
	 */
	public static boolean isMine() {
		return isMine;
	}

	public static void setMine(boolean isMine) {
		MyApp.isMine = isMine;
	}
	
	/*****************************要看的另一个用户*****************************/ 
	private static Tourist lookforHomeOthers; //要看的他人
	
	/**
	 * lookforHomeOthers and lookforTourist are separate slots; setting one does not change the
	 * other.
	 */
	public static Tourist getLookforHomeOthers() {
		return lookforHomeOthers;
	}

	public static void setLookforHomeOthers(Tourist lookforHomeOthers) {
		MyApp.lookforHomeOthers = lookforHomeOthers;
	}
	
	/*****************************进入好友列表要看的好友*****************************/ 
	private static Tourist lookforTourist;
	
	public static Tourist getLookforTourist() {
		return lookforTourist;
	}

	public static void setLookforTourist(Tourist lookforTourist) {
		MyApp.lookforTourist = lookforTourist;
	}
	
	/*****************************缓存好友头像*****************************/ 
	private static HashMap<String, Bitmap> touristHeadHM;
	
	/**
	 * Avatar cache shared by reference like the other maps; null until setTouristHeadHM is called.
	 */
	public static HashMap<String, Bitmap> getTouristHeadHM() {
		return touristHeadHM;
	}

	public static void setTouristHeadHM(HashMap<String, Bitmap> touristHeadHM) {
		MyApp.touristHeadHM = touristHeadHM;
	}
	
	/*****************************标识用户是否更改头像*****************************/ 
	private static boolean isChangeHead;
	
	/**
	 * Once set true it stays true until a caller resets it with setChangeHead(false); nothing in
	 * this class clears it.
	 */
	public static boolean isChangeHead() {
		return isChangeHead;
	}

	public static void setChangeHead(boolean isChangeHead) {
		MyApp.isChangeHead = isChangeHead;
	}

	
	/*****************************此用户的收藏夹条数*****************************/ 
	private static int favoriteNumber;
	
	/**
	 * The counters from here to admiresNumber are plain ints starting at 0; they change only
	 * through their setters and are never recomputed from any data here.
	 */
	public static int getFavoriteNumber() {
		return favoriteNumber;
	}

	public static void setFavoriteNumber(int favoriteNumber) {
		MyApp.favoriteNumber = favoriteNumber;
	}
	
	/*****************************此用户的签到次数*****************************/ 
	private static int checkInNumber;
	
	public static int getCheckInNumber() {
		return checkInNumber;
	}

	public static void setCheckInNumber(int checkInNumber) {
		MyApp.checkInNumber = checkInNumber;
	}
	
	/*****************************此用户的足迹总数*****************************/ 
	private static int tourlogNumber;
	
	public static int getTourlogNumber() {
		return tourlogNumber;
	}

	public static void setTourlogNumber(int tourlogNumber) {
		MyApp.tourlogNumber = tourlogNumber;
	}

	/*****************************此用户的个人足迹总数*****************************/ 
	private static int tourlogPersonalNumber;
	
	public static int getTourlogPersonalNumber() {
		return tourlogPersonalNumber;
	}

	public static void setTourlogPersonalNumber(int tourlogPersonalNumber) {
		MyApp.tourlogPersonalNumber = tourlogPersonalNumber;
	}
	
	/*****************************此用户获取的新短信数*****************************/ 
	private static int messageNumber;
	
	public static int getMessageNumber() {
		return messageNumber;
	}

	public static void setMessageNumber(int messageNumber) {
		MyApp.messageNumber = messageNumber;
	}
	
	/*****************************此用户收到的赞数*****************************/ 
	private static int admiresNumber;
	
	public static int getAdmiresNumber() {
		return admiresNumber;
	}

	public static void setAdmiresNumber(int admiresNumber) {
		MyApp.admiresNumber = admiresNumber;
	}
	
	/*****************************用户的位置变化(实时)*****************************/
	private static double Rou_Latitude_before;//之前的纬度
	private static double Rou_Longitude_before;//之前的经度
	/**
	 * Not derived from the coordinate fields around it; it holds whatever setChangeLocation last
	 * stored, so a caller that wants movement must compare, e.g., getRou_Latitude() with
	 * getRou_Latitude_before() itself.
	 */
	private static boolean isChangeLocation;//是否发生变化
	private static double Rou_Latitude;//实时的纬度
	private static double Rou_Longitude;//实时的经度
	
	
	/**
	 * The before and current coordinates have no logic linking them; setting the current values
	 * does not copy the old ones into the before fields.
	 */
	public static double getRou_Latitude_before() {
		return Rou_Latitude_before;
	}

	public static void setRou_Latitude_before(double rou_Latitude_before) {
		Rou_Latitude_before = rou_Latitude_before;
	}

	public static double getRou_Longitude_before() {
		return Rou_Longitude_before;
	}

	public static void setRou_Longitude_before(double rou_Longitude_before) {
		Rou_Longitude_before = rou_Longitude_before;
	}

	public static boolean isChangeLocation() {
		return isChangeLocation;
	}

	public static void setChangeLocation(boolean isChangeLocation) {
		MyApp.isChangeLocation = isChangeLocation;
	}

	public static double getRou_Latitude() {
		return Rou_Latitude;
	}

	public static void setRou_Latitude(double rou_Latitude) {
		Rou_Latitude = rou_Latitude;
	}

	public static double getRou_Longitude() {
		return Rou_Longitude;
	}

	public static void setRou_Longitude(double rou_Longitude) {
		Rou_Longitude = rou_Longitude;
	}
	
	/**
	 * Starts false and changes only through setGetAllTourLog.
	 */
	public static boolean isGetAllTourLog() {
		return isGetAllTourLog;
	}

	public static void setGetAllTourLog(boolean isGetAllTourLog) {
		MyApp.isGetAllTourLog = isGetAllTourLog;
	}

	/*****************************判断是否完成View初始化操作*****************************/
	private static boolean isDisplayFinish;
	
	/**
	 * Starts false, so it reads as not finished until a caller sets it true.
	 */
	public static boolean isDisplayFinish() {
		return isDisplayFinish;
	}

	public static void setDisplayFinish(boolean isDisplayFinish) {
		MyApp.isDisplayFinish = isDisplayFinish;
	}
	
	/*****************************足迹添加图片的Uri*****************************/
	private static String checkInPhotoUri;

	/**
	 * Kept as a String, so callers convert to and from a Uri themselves.
	 */
	public static String getCheckInPhotoUri() {
		return checkInPhotoUri;
	}

	public static void setCheckInPhotoUri(String checkInPhotoUri) {
		MyApp.checkInPhotoUri = checkInPhotoUri;
	}
	
	/*****************************当前评论的收藏*****************************/ 
	private static Favorite curFavorite; //当前评论的收藏
	
	public static Favorite getCurFavorite() {
		return curFavorite;
	}

	public static void setCurFavorite(Favorite curFavorite) {
		MyApp.curFavorite = curFavorite;
	}
	
	/*****************************当前查看收藏的好友*****************************/ 
	private static Tourist curLookFavoriteTourist; 
	
	public static Tourist getCurLookFavoriteTourist() {
		return curLookFavoriteTourist;
	}

	public static void setCurLookFavoriteTourist(Tourist curLookFavoriteTourist) {
		MyApp.curLookFavoriteTourist = curLookFavoriteTourist;
	}
	
	/*****************************此用户的收藏夹评论*****************************/ 
	private static Comment curComment;
	
	public static Comment getCurComment() {
		return curComment;
	}

	public static void setCurComment(Comment curComment) {
		MyApp.curComment = curComment;
	}
	
	/*****************************初始化是否成功*****************************/ 
	public static boolean isInitOk() {
		return initOk;
	}

	public static void setInitOk(boolean initOk) {
		MyApp.initOk = initOk;
	}
	
	/*****************************当前选取的足迹*****************************/ 
	public static TourLog getCurTourLog() {
		return curTourLog;
	}

	public static void setCurTourLog(TourLog curTourLog) {
		MyApp.curTourLog = curTourLog;
	}
	
	/*****************************当前查看短信的好友*****************************/ 
	public static Tourist getCurLookMessageTourist() {
		return curLookMessageTourist;
	}

	public static void setCurLookMessageTourist(Tourist curLookMessageTourist) {
		MyApp.curLookMessageTourist = curLookMessageTourist;
	}

	//删除赞按钮是否可见的标志
	private static boolean deleteAdmireBtnVisible;
	/**
	 * The delete and join admire flags are separate fields, so nothing here prevents both being
	 * true at once.
	 */
	public static boolean isDeleteAdmireBtnVisible() {
		return deleteAdmireBtnVisible;
	}

	public static void setDeleteAdmireBtnVisible(boolean deleteAdmireBtnVisible) {
		MyApp.deleteAdmireBtnVisible = deleteAdmireBtnVisible;
	}
	
	//点赞按钮是否可见的标志
	private static boolean joinAdmireBtnVisible;
	public static boolean isJoinAdmireBtnVisible() {
		return joinAdmireBtnVisible;
	}

	public static void setJoinAdmireBtnVisible(boolean joinAdmireBtnVisible) {
		MyApp.joinAdmireBtnVisible = joinAdmireBtnVisible;
	}
	
	//保存checkin信息
	private static CheckIn checkin;
	public static CheckIn getCheckin() {
		return checkin;
	}

	public static void setCheckin(CheckIn checkin) {
		MyApp.checkin = checkin;
	}
	
	//定位器纠偏误差标识位
	private static boolean isCorrectionLocation;
	
	public static boolean isCorrectionLocation() {
		return isCorrectionLocation;
	}
	public static void setCorrectionLocation(boolean isCorrectionLocation) {
		MyApp.isCorrectionLocation = isCorrectionLocation;
	}

	//GPS的精确度
	private static int gpsAccuracy;	
	public static int getGpsAccuracy() {
		return gpsAccuracy;
	}

	public static void setGpsAccuracy(int gpsAccuracy) {
		MyApp.gpsAccuracy = gpsAccuracy;
	}

	//省电模式的阀值控制
	private static int PowerThreshold;
	
	/**
	 * Only stored here; this class never compares it with anything, including powerSaveMode.
	 */
	public static int getPowerThreshold() {
		return PowerThreshold;
	}

	public static void setPowerThreshold(int powerThreshold) {
		PowerThreshold = powerThreshold;
	}

	//是否为省电模式,默认不是为FALSE
	private static boolean powerSaveMode;
	
	public static boolean isPowerSaveMode() {
		return powerSaveMode;
	}
	/**
	 * Starts false, matching the default stated in the field's comment.
	 */
	public static void setPowerSaveMode(boolean powerSaveMode) {
		MyApp.powerSaveMode = powerSaveMode;
	}

	//进入景区后是否自动播放语音指南
	private static boolean playAudioAuto;
		
	/**
	 * This and the near-person flags below start false and change only through their setters.
	 */
	public static boolean isPlayAudioAuto() {
		return playAudioAuto;
	}

	public static void setPlayAudioAuto(boolean playAudioAuto) {
		MyApp.playAudioAuto = playAudioAuto;
	}
	
	//附近人的震动提示
	private static boolean nearShock;
	public static boolean isNearShock() {
		return nearShock;
	}

	public static void setNearShock(boolean nearShock) {
		MyApp.nearShock = nearShock;
	}

	//首页是否显示附近人
	private static boolean nearFriendDisplay;

	public static boolean isNearFriendDisplay() {
		return nearFriendDisplay;
	}

	public static void setNearFriendDisplay(boolean nearFriendDisplay) {
		MyApp.nearFriendDisplay = nearFriendDisplay;
	}
	
	/**
	 * Starts null and holds whichever attraction was last set.
	 */
	private static Attraction queryAttraction; //查询的景点
	public static Attraction getQueryAttraction() {
		return queryAttraction;
	}

	public static void setQueryAttraction(Attraction queryAttraction) {
		MyApp.queryAttraction = queryAttraction;
	}
	
	private static Tourist tourist;
	
	/**
	 * Returns the held user, or when none is held tries to restore one from appDir plus
	 * File.separator plus isloading.dat, e.g. appDir /data/x gives /data/x/isloading.dat. A
	 * restored user is kept in the field so later calls skip the file; a failed read leaves the
	 * field null, and the next call tries the file again.
	 */
	public static Tourist getTourist() {
		//如果Tourist为空，则从本地的isloading.dat中读取
		if(null==tourist){
			String appDir = MyApp.getAppDir();
			// The file name is fixed, so only one saved user can exist per app directory.
			String datPath = appDir + File.separator+"isloading"+".dat";
			//如果dat文件存在，则进行反序列化
			if (!TextUtils.isEmpty(datPath))
				if (FileUtil.isExist(datPath))
					try {
						DatDeal<Tourist> datDeal = new DatDeal<Tourist>();
						// Assigned straight into the static field, so a restored user also makes
						// isLogin return true from then on.
						tourist = datDeal.getObjectFromCacche(datPath);					
					} catch (Exception e) {
						// Any error while reading is caught here and only printed, so the method
						// returns null instead of throwing.
						e.printStackTrace();
					}
		}
		
		
		return tourist;
	}

	/**
	 * Passing null clears the held user, but the next getTourist call reloads it from
	 * isloading.dat if that file still exists.
	 */
	public static void setTourist(Tourist tourist) {
		MyApp.tourist = tourist;
	}

	private static String attrComm;
	
	public static String getAttrComm() {
		return attrComm;
	}

	public static void setAttrComm(String attrComm) {
		MyApp.attrComm = attrComm;
	}
	
	private static Long attractionID;
	/**
	 * attractionID as a Long and attrid as a String are stored independently; setting one does not
	 * update the other.
	 */
	public static Long getAttractionID() {
	
		return attractionID;
	}

	public static void setAttractionID(Long attractionID) {

		MyApp.attractionID = attractionID;
	}

	private static String attrid;
	public static String getAttrid() {
		
		return attrid;
	}

	public static void setAttrid(String attrid) {
		
		MyApp.attrid = attrid;
	}

	private static String username;
	
	/**
	 * Substitutes "anonymous" and stores it, so after the first call with no user the field is no
	 * longer null; an empty string is returned as is, not replaced.
	 */
	public static String getUsername() {
		// 还没有用户登录，则使用匿名用户名
		if (null == username)
			username = "anonymous";

		return username;
	}

	/**
	 * Setting null makes the next getUsername return "anonymous" again.
	 */
	public static void setUsername(String username) {
		MyApp.username = username;
	}
	
	public static String getHost_SERVER() {
		
		return host_SERVER;
		
	}

	public static void setHost_SERVER(String host_SERVER) {
		MyApp.host_SERVER = host_SERVER; 
	}
	
	/**
	 * Starts null; its position after the accessors has no effect, since static fields are
	 * initialised before any static method runs.
	 */
	private static String host_SERVER;
	
	private static boolean isDatcreated; 


	public static void setIsDatcreated(boolean isDatcreated) {
		MyApp.isDatcreated = isDatcreated;
	}

	/**
	 * Starts false and reflects only what setIsDatcreated last stored.
	 */
	public static boolean getIsDatcreated() {
		return isDatcreated;
	}

	//清除图片的缓存map
	public static void clearCacheMap() {
		// Empties the existing map rather than replacing it, so callers holding a reference from
		// getCacheMap see it emptied; does nothing when no map was set.
		if (null != cacheMap)
			cacheMap.clear();
	}
	
	
	//请求获取景区内点的坐标 的页索引
	private static int scenicPositionRequestPageIndex;
	/**
	 * Starts at 0 and holds whatever page index was last set.
	 */
	public static int getScenicPositionRequestPageIndex() {
		return scenicPositionRequestPageIndex;
	}

	public static void setScenicPositionRequestPageIndex(
			int scenicPositionRequestPageIndex) {
		MyApp.scenicPositionRequestPageIndex = scenicPositionRequestPageIndex;
	}

	/**
	 * Reads the field directly instead of calling getTourist, so it reports false when a saved
	 * user exists on disk but has not been loaded yet; it returns true once getTourist restores
	 * that user or setTourist stores one.
	 */
	public static boolean isLogin() {
		if (null == tourist) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Starts false; only setExistGoogleMap changes it.
	 */
	public static boolean isExistGoogleMap() {
		return existGoogleMap;
	}

	public static void setExistGoogleMap(boolean existGoogleMap) {
		MyApp.existGoogleMap = existGoogleMap;
	}
	
	

}
