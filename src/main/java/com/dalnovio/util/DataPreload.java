/*
 * Static helpers for network checks, photo URL building, small formatting tasks, .dat caching and
 * the scenic tables on the SD card, plus one method per server request. Every request goes through
 * call, which packs key/value pairs into a map, posts it to the interface and always returns a
 * JsonObject that holds only CodeMsg when anything fails. That reply is read by code (the code or
 * error text), by object and list (the List part, or null unless Code is "1"), or by result, which
 * always builds the result class with an errorCode. Several fetchers also save successful data to
 * .dat files through writeObject, and DatDeal reads them back.
 */
package com.dalnovio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dalnovio.dataanalysis.gson.UrlUtil;
import com.dalnovio.datastruct.NetResult;
import com.dalnovio.datastruct.Promotion;
import com.dalnovio.datastruct.PromotionSimple;
import com.dalnovio.datastruct.ScenicSimple;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.AdmireRemote;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.Member;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.MobileActivation;
import com.dalnovio.datastruct.remote.MyCity;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.datastruct.remote.PhotoEntity;
import com.dalnovio.datastruct.remote.ScenicSimpleRemoteThreee;
import com.dalnovio.datastruct.remote.ScenicSimpleRemoteTwo;
import com.dalnovio.datastruct.remote.Topics;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.datastruct.remote.Version;
import com.dalnovio.datastruct.result.FacilitiePicResult;
import com.dalnovio.datastruct.result.FacilitieResult;
import com.dalnovio.datastruct.result.MessageListResult;
import com.dalnovio.datastruct.result.MessageNoReadNumResult;
import com.dalnovio.datastruct.result.MessageResult;
import com.dalnovio.datastruct.result.MicroTourR;
import com.dalnovio.datastruct.result.MicrotourListResultTwo;
import com.dalnovio.datastruct.result.MyTravelListResult;
import com.dalnovio.datastruct.result.RelationListResult;
import com.dalnovio.datastruct.result.Result;
import com.dalnovio.datastruct.result.ScenicPicUrlResult;
import com.dalnovio.datastruct.result.ScenicSimpleRemoteThreeeListResult;
import com.dalnovio.util.net.NetworkUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.db.ScenicMapDownDBHelperSdcard;
import com.dalnovio.virtualtour.db.ScenicSearchDBHelperSdcard;
import com.dalnovio.virtualtour.result.AttractionR;
import com.dalnovio.virtualtour.result.BaseR;
import com.dalnovio.virtualtour.result.ScenicR;
import com.dalnovio.virtualtour.result.TopicsItemR;
import com.dalnovio.virtualtour.result.TourLogR;
import com.dalnovio.virtualtour.result.TouristR;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据的预取与本地保存：服务器接口（api.htm）、.dat缓存文件、SD卡上的景区数据库、图片地址和网络状态。
 */
public class DataPreload {

	/**
	 * Sent as the vkey of every request made through the short call form and of the map-based
	 * calls here; register and getSimpleMsg take their vkey from the caller instead.
	 */
	private static final String VKEY = "JHKIHJKN";
	/**
	 * Used by compareTime for parsing and by the paged list calls for the time parameter, so both
	 * use one layout.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One Gson instance serves all requests; Gson keeps no per-call state, so the instance can be
	 * shared across threads.
	 */
	private static final Gson gson = new Gson();

	/*************************** 网络状态 ***************************/

	/**
	 * 网络是否可用；不可用时（在UI线程中）提示，可打开无线网络设置
	 */
	public static boolean NetWorkStatus(final Activity activity) {
		// The dialog is posted through runOnUiThread, so this may be called from a worker thread.
		// The method returns the status at once and does not wait for the user's choice.
		boolean netSataus = NetWorkStatusSimple(activity);
		if (!netSataus) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
							.setTitle(R.string.dialogtitle_netservice_no)
							.setMessage(R.string.search_netservice_no)
							.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									activity.startActivity(NetworkUtil.getWirelessSettingsIntent());
								}
							})
							.setNeutralButton(R.string.str_no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).show();
				}
			});
		}
		return netSataus;
	}

	/**
	 * 网络是否可用（不提示）
	 */
	public static boolean NetWorkStatusSimple(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// unavailable.
		return info != null && info.isAvailable();
	}

	/*************************** 图片地址 ***************************/

	/**
	 * 图片路径统一以"/"开头，可接在主机名之后
	 */
	public static String getFormatPhotoUrl(String path) {
		// Adds a leading slash only when it is missing: "photo/a.jpg" becomes "/photo/a.jpg",
		// while "/photo/a.jpg" stays as it is.
		return path.startsWith("/") ? path : "/" + path;
	}

	/**
	 * 指定尺寸和质量的图片的相对路径，如 /photo/a.jpg 得到 /photo/a_600X0_70.jpg（高为0表示按宽等比）
	 */
	public static String getRemoteUrl(String path, int width, int height, int quality) {
		// An empty path yields "", so initUri then returns just the photo server prefix.
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		path = getFormatPhotoUrl(path);
		// The size suffix goes before the last dot, so "/p/a.b.jpg" with 100, 100, 80 becomes
		// "/p/a.b_100X100_80.jpg".
		int dot = path.lastIndexOf('.');
		return path.substring(0, dot) + "_" + width + "X" + height + "_" + quality + path.substring(dot);
	}

	/**
	 * 图片的完整地址（图片服务器 + 指定尺寸的路径）
	 */
	public static String initUri(String path, int width, int height, int quality) {
		return MyApp.getDns_photo_URI_PREFIX_POBING() + getRemoteUrl(path, width, height, quality);
	}

	/**
	 * 头像的完整地址，size为边长
	 */
	public static String initUri(String face, int size) {
		// A head picture is a square of the given size at the fixed quality
		// ConstantUtil.HEAD_QUATITY_REMOTE.
		return initUri(face, size, size, ConstantUtil.HEAD_QUATITY_REMOTE);
	}

	/**
	 * 微游图片的缩略图地址；mtLink中多张图片以#隔开，取第一张
	 */
	public static String initCheckInUri(String mtLink, int size) {
		// Without a '#', split returns the whole string, so a single picture works too;
		// "a.jpg#b.jpg" uses "a.jpg".
		return initUri(mtLink.split("#")[0], size);
	}

	/**
	 * 用户头像的完整地址
	 */
	public static String getMem_Pic_url(Tourist tourist, int size) {
		return initUri(tourist.getPhotodir(), size);
	}

	/**
	 * 图片在本地的保存路径：mode为0时只取文件名，否则把整个路径（去掉主机）的"/"换成"_"作为文件名；没有图片时为""
	 */
	public static String convertRemoteUrlToSdPath(String dir, String url, int mode) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		int host = url.indexOf("//");
		String path = host < 0 ? url : url.substring(url.indexOf('/', host + 2));
		if (mode == 0) {
			return dir + FileUtil.getFileName(path);
		}
		// Any mode other than 0 flattens the path, for example "/p/a.jpg" becomes dir + "p_a.jpg",
		// so files with the same name in different folders stay apart.
		return dir + getFormatPhotoUrl(path).substring(1).replace('/', '_');
	}

	/**
	 * 内存不足时回收
	 */
	public static void doOom() {
		// System.gc only requests a collection; the JVM is free to ignore it.
		System.gc();
	}

	/*************************** 其他小工具 ***************************/

	public static boolean isEmail(String email) {
		// Accepts word characters, dots, plus and minus before the @ and needs at least one dot in
		// the domain. email must not be null.
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isMobileNO(String mobile) {
		// Requires exactly 11 digits, starting with 1 followed by a digit from 3 to 9, for example
		// "13800000000".
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 时间的显示：一小时内为"N分钟前"，一天内为"N小时前"，否则不变
	 */
	public static String compareTime(String strTime) {
		try {
			// A new SimpleDateFormat is made per call because that class is not thread-safe. The
			// division is in whole minutes: 90 minutes gives "1小时前", while 1500 minutes is over a
			// day and returns the input unchanged. A time in the future gives negative minutes and
			// shows "刚刚".
			long minutes = (System.currentTimeMillis() - new SimpleDateFormat(TIME_FORMAT)
					.parse(strTime).getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
		} catch (Exception e) {
			// Text that cannot be parsed falls through and is returned unchanged.
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * 性别：0女，1男
	 */
	public static String memSexToString(int memSex) {
		// Any value other than 0 or 1 maps to "保密".
		return memSex == 1 ? "男" : memSex == 0 ? "女" : "保密";
	}

	/**
	 * 打开用户详细信息页面
	 */
	public static void toMemberDetailInformation(long memId, Activity activity) {
		toMemberDetailInformation(memId, activity, false);
	}

	/**
	 * 打开用户详细信息页面；disableJump时该页面不显示内容区
	 */
	public static void toMemberDetailInformation(long memId, Activity activity, boolean disableJump) {
		Intent intent = new Intent(activity, TouristInformationActivityfornewui.class);
		// The id travels as a string extra. disableJump is added only when true, so otherwise the
		// receiving page finds it absent.
		intent.putExtra("curLookforTouristID", "" + memId);
		if (disableJump) {
			intent.putExtra("disableJump", true);
		}
		activity.startActivity(intent);
	}

	/*************************** 缓存标识和.dat文件 ***************************/

	/**
	 * 本次运行中 key.dat 是否已从网络更新过
	 */
	public static boolean getCache(String key) {
		// Returns false when the map was never created or has no entry for key;
		// Boolean.TRUE.equals also handles a stored null.
		return MyApp.getCacheMap() != null && Boolean.TRUE.equals(MyApp.getCacheMap().get(key));
	}

	public static void setCache(String key, boolean isCache) {
		// The map is created lazily on the first write.
		if (MyApp.getCacheMap() == null) {
			MyApp.setCacheMap(new HashMap<String, Boolean>());
		}
		MyApp.getCacheMap().put(key, isCache);
	}

	public static String getFilePathApp(String name) {
		// For example, getFilePathApp("Init") gives <app dir>/Init.dat; the SD card variant joins
		// its prefix and the name directly.
		return MyApp.getAppDir() + File.separator + name + ".dat";
	}

	public static String getFilePathSdcard(String name) {
		return ConstantUtil.FILE_DOWN_SDCARD_PRE + name + ".dat";
	}

	/**
	 * 对象序列化保存到App目录下的 name.dat
	 */
	public static void setNormalObjectToApp(Object object, String name) {
		writeObject(object, getFilePathApp(name));
	}

	/**
	 * 对象序列化保存到SD卡的 name.dat
	 */
	public static void setNormalObjectToSdcard(Object object, String name) {
		writeObject(object, getFilePathSdcard(name));
	}

	/**
	 * 保存登录的用户（isloading.dat，在App目录下）；退出时保存""
	 */
	public static void setNormalObjectToTour(Object tourist, String name) {
		setNormalObjectToApp(tourist, name);
	}

	public static Object getVersionFromSDcard(String name) {
		// Like the readers below, returns null when the file is absent or cannot be deserialized.
		return new DatDeal<Object>().getObjectFromCacche(getFilePathSdcard(name));
	}

	public static ScenicR getScenicR(String path) {
		return new DatDeal<ScenicR>().getObjectFromCacche(path);
	}

	public static ArrayList<ScenicSimple> getScenicSimpleArrayList(String path) {
		return new DatDeal<ArrayList<ScenicSimple>>().getObjectFromCacche(path);
	}

	public static MobileActivation getMobileActivation(String path) {
		return new DatDeal<MobileActivation>().getObjectFromCacche(path);
	}

	/**
	 * 首次运行的引导页已看过
	 */
	public static void Init() {
		// Stores Boolean.TRUE in Init.dat in the app directory.
		setNormalObjectToApp(Boolean.TRUE, "Init");
	}

	/**
	 * Overwrites the file each time. Any IOException, including NotSerializableException for an
	 * object that is not Serializable, is only logged, so callers cannot tell that a save failed.
	 */
	private static void writeObject(Object object, String path) {
		try {
			File file = new File(path);
			// Creates missing parent directories so that the first save into a new directory
			// succeeds.
			file.getParentFile().mkdirs();
			FileOutputStream fileOut = new FileOutputStream(file);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// Closing the ObjectOutputStream flushes its buffer; the outer finally still
				// closes fileOut if writeObject throws.
				out.writeObject(object);
				out.close();
			} finally {
				fileOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*************************** SD卡上的景区数据库 ***************************/

	/**
	 * 我的景区（最近的在前），id为景区ID的字符串
	 */
	public static ArrayList<HashMap<String, String>> queryAll(Context context, int count) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Reads the newest count rows by update time; count 100 becomes the limit "100".
		for (HashMap<String, Object> row : queryScenic(new ScenicMapDownDBHelperSdcard(context), null, null,
				ScenicMapDownDBHelperSdcard.UPDATE_TIME + " desc", "" + count)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The Long id becomes its decimal string, which MapdownloadActivity parses back.
			map.put("id", "" + row.get("id"));
			map.put("ItemTitle", (String) row.get("sceName"));
			map.put("mapHave", (String) row.get("mapHave"));
			list.add(map);
		}
		return list;
	}

	/**
	 * 我的景区的第pageIndex页（从0起）
	 */
	public static List<Map<String, Object>> queryAllTwoPage(Context context, int pageSize, int pageIndex) {
		// The limit "offset,count" skips whole pages: pageSize 10 and pageIndex 2 give "20,10",
		// which is rows 21 to 30. The copy into a new ArrayList is needed because Java generics do
		// not allow a List of HashMap to be assigned to a List of Map.
		return new ArrayList<Map<String, Object>>(queryScenic(new ScenicMapDownDBHelperSdcard(context), null, null,
				ScenicMapDownDBHelperSdcard.UPDATE_TIME + " desc", pageIndex * pageSize + "," + pageSize));
	}

	/**
	 * 在下载的景区搜索库中按名称查找，按城市排列
	 */
	public static List<HashMap<String, Object>> queryScenicCityLike(Context context, int count, String text) {
		// The text is bound as a parameter, but % and _ inside it still act as LIKE wildcards.
		// Column names come from ScenicMapDownDBHelperSdcard, while the table comes from the
		// search helper's getTableName.
		return queryScenic(new ScenicSearchDBHelperSdcard(context),
				ScenicMapDownDBHelperSdcard.SCE_NAME + " like ?", new String[] { "%" + text + "%" },
				ScenicMapDownDBHelperSdcard.CITY_NAME, "" + count);
	}

	/** 返回记录的_id，不存在时为-1 */
	public static int queryScenicCityDB(long sceId, ScenicMapDownDBHelperSdcard helper) {
		// Unlike queryScenic, this leaves helper open; the caller owns it and must close it.
		Cursor c = helper.getReadableDatabase().query(helper.getTableName(), new String[] { BaseColumns._ID },
				ScenicMapDownDBHelperSdcard.SCE_ID + "=?", new String[] { "" + sceId }, null, null, null);
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	/**
	 * Inserts without checking for an existing row with the same sceId; queryScenicCityDB can be
	 * called first to check.
	 */
	public static void insertScenicCityDB(long sceId, String sceName, String mapHave, int scePic, long cityId,
			String cityName, String sceUrl, String sceAbstract, double distance, ScenicMapDownDBHelperSdcard helper) {
		ContentValues values = new ContentValues();
		values.put(ScenicMapDownDBHelperSdcard.SCE_ID, sceId);
		values.put(ScenicMapDownDBHelperSdcard.SCE_NAME, sceName);
		values.put(ScenicMapDownDBHelperSdcard.MAP_HAVE, mapHave);
		values.put(ScenicMapDownDBHelperSdcard.SCE_PIC, scePic);
		values.put(ScenicMapDownDBHelperSdcard.CITY_ID, cityId);
		values.put(ScenicMapDownDBHelperSdcard.CITY_NAME, cityName);
		values.put(ScenicMapDownDBHelperSdcard.SCE_URL, sceUrl);
		values.put(ScenicMapDownDBHelperSdcard.SCE_ABSTRACT, sceAbstract);
		values.put(ScenicMapDownDBHelperSdcard.DISTANCE, distance);
		// The current time puts the new row first in the descending order used by queryAll and
		// queryAllTwoPage.
		values.put(ScenicMapDownDBHelperSdcard.UPDATE_TIME, System.currentTimeMillis());
		helper.getWritableDatabase().insert(helper.getTableName(), null, values);
	}

	/**
	 * 保存我的景区的图片地址
	 */
	public static void updatePicUrl(long sceId, String url, Context context) {
		ContentValues values = new ContentValues();
		values.put(ScenicMapDownDBHelperSdcard.SCE_URL, url);
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(context);
		// Only the URL changes. UPDATE_TIME is left alone, so the scenic keeps its place in the
		// list.
		helper.getWritableDatabase().update(ScenicMapDownDBHelperSdcard.TABLE_NAME, values,
				ScenicMapDownDBHelperSdcard.SCE_ID + "=?", new String[] { "" + sceId });
		helper.close();
	}

	/**
	 * 删除我的景区中的一条（地图文件由调用者删除）
	 */
	public static void deleteMapDown(long sceId, Context context) {
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(context);
		helper.getWritableDatabase().delete(ScenicMapDownDBHelperSdcard.TABLE_NAME,
				ScenicMapDownDBHelperSdcard.SCE_ID + "=?", new String[] { "" + sceId });
		helper.close();
	}

	/**
	 * 查询景区，每条为 id(Long)、sceName、sceUrl、cityName、mapHave；查完关闭数据库
	 */
	private static List<HashMap<String, Object>> queryScenic(ScenicMapDownDBHelperSdcard helper,
			String selection, String[] selectionArgs, String orderBy, String limit) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Null columns select every column. The helper is closed after reading, so callers must
		// pass a helper they no longer need.
		Cursor c = helper.getReadableDatabase().query(helper.getTableName(), null, selection, selectionArgs, null, null, orderBy, limit);
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// id is stored as a Long; every other field is stored as the column's string.
			map.put("id", c.getLong(c.getColumnIndex(ScenicMapDownDBHelperSdcard.SCE_ID)));
			map.put("sceName", c.getString(c.getColumnIndex(ScenicMapDownDBHelperSdcard.SCE_NAME)));
			map.put("sceUrl", c.getString(c.getColumnIndex(ScenicMapDownDBHelperSdcard.SCE_URL)));
			map.put("cityName", c.getString(c.getColumnIndex(ScenicMapDownDBHelperSdcard.CITY_NAME)));
			map.put("mapHave", c.getString(c.getColumnIndex(ScenicMapDownDBHelperSdcard.MAP_HAVE)));
			list.add(map);
		}
		c.close();
		helper.close();
		return list;
	}

	/*************************** 服务器接口：用户 ***************************/

	public static TouristR login(String email, String pwd, String ip) {
		// The user goes into the result's tourist field only when the code is "1" and List is not
		// empty.
		return result(call("MSULogin", "email", email, "pwd", pwd, "ip", ip), "tourist", TouristR.class);
	}

	/**
	 * 返回用户的请求（注册MSUReg、改密码MSUUserPWDUpdate）
	 */
	public static TouristR register(String vkey, String req, Map<String, Object> map) {
		// The vkey comes from the caller, not from VKEY.
		return result(call(vkey, req, map), "tourist", TouristR.class);
	}

	/**
	 * 只关心结果码的请求（如发表评论MSCCommentAdd）
	 */
	public static BaseR getSimpleMsg(String vkey, String req, Map<String, Object> map) {
		return result(call(vkey, req, map), null, BaseR.class);
	}

	/**
	 * 通知服务器刷新状态（如私信已读MCMReadOneMsg）
	 */
	public static void getRefreshSuccess(Map<String, Object> map, String req) {
		// The reply is discarded, so a failed request goes unreported.
		call(VKEY, req, map);
	}

	/**
	 * 修改用户资料：uid及要改的项（memPic、signature等）
	 */
	public static Result updateMember(Map<String, Object> map) {
		return result(call(VKEY, "MSUUserUpdate", map), null, Result.class);
	}

	/**
	 * 找回密码（发邮件）
	 */
	public static Result getPwd(String email) {
		return result(call("MSUUserPWDGet", "email", email), null, Result.class);
	}

	/**
	 * 绑定微博账号，type为 sina 或 qq_weibo
	 */
	public static Result thridBind(long uid, String type, String expires_in, String access_token, String openid) {
		return result(call("MSUThirdBind", "uid", uid, "type", type, "expires_in", expires_in,
				"access_token", access_token, "openid", openid), null, Result.class);
	}

	public static Result thridUnBind(long uid, String type) {
		return result(call("MSUThirdUnBind", "uid", uid, "type", type), null, Result.class);
	}

	/**
	 * 意见反馈，返回结果码
	 */
	public static String addFeedback(long uid, String contact, String content) {
		return code(call("MSUFeedbackAdd", "uid", uid, "contact", contact, "content", content));
	}

	/**
	 * 设备激活；成功时保存到SD卡的MobileActivation.dat，返回结果码
	 */
	public static String IMEIActivate(String imei, double latitude, double longitude) {
		// The activation is saved only when the code is "1" and List parses; the code is returned
		// either way.
		JsonObject json = call("MSAIMEIActivate", "imei", imei, "latitude", latitude, "longitude", longitude);
		MobileActivation mobileActivation = object(json, MobileActivation.class);
		if (mobileActivation != null) {
			setNormalObjectToSdcard(mobileActivation, "MobileActivation");
		}
		return code(json);
	}

	/**
	 * 客户端和城市包的最新版本
	 */
	public static Version getVersion(String clientVersion, String cityVersion) {
		return object(call("MSVVersionQ", "clientVersion", clientVersion, "cityVersion", cityVersion), Version.class);
	}

	public static Version getVersionTrue() {
		return getVersion(null, null);
	}

	/**
	 * 活动：本地没有的或版本有变的活动（localList为本地活动的id和version，没有时为null）
	 */
	public static List<Promotion> getPromotionList(List<PromotionSimple> localList) {
		// localList is sent as the promotionList value; the method returns null unless the code is
		// "1".
		return list(call("MSPPromotionListQ", "promotionList", localList), Promotion.class);
	}

	/**
	 * 用户信息，isFried为登录用户uid是否已关注
	 */
	public static TouristR getTouristById(long uid, long memId) {
		return result(call("MSUUserQId", "uid", uid, "memId", memId), "tourist", TouristR.class);
	}

	public static Tourist getTourist(long uid, long memId) {
		// getTouristById never returns null, but its getTourist() is null when the request failed
		// or List was empty.
		return getTouristById(uid, memId).getTourist();
	}

	public static Tourist getTourist(long uid) {
		// Passing uid twice requests the logged-in user's own profile.
		return getTourist(uid, uid);
	}

	/**
	 * 附近的人（由近到远）；同时把用户uid的位置报给服务器
	 */
	public static List<Member> getMemberPosition(long uid, double latitude, double longitude) {
		return list(call("MSUUserQXY", "uid", uid, "latitude", latitude, "longitude", longitude), Member.class);
	}

	/*************************** 关注 ***************************/

	/**
	 * 关注或取消关注，返回结果码
	 */
	public static String changeAdmire(long uid, long memId) {
		return code(call("MSFFriendChange", "uid", uid, "memId", memId));
	}

	/**
	 * 关注的人（MSFFriendUQ）或粉丝（MSFFriendFQ）
	 */
	public static List<AdmireRemote> getAmireRemoteALById(long uid, String req) {
		return list(call(req, "uid", uid), AdmireRemote.class);
	}

	/**
	 * 按昵称找用户（MSFFriendUNA）
	 */
	public static List<AdmireRemote> getAmireRemoteALByNickName(long uid, String nickName, int count, String req) {
		return list(call(req, "uid", uid, "nickName", nickName, "count", count), AdmireRemote.class);
	}

	/*************************** 微游 ***************************/

	/**
	 * 微游列表，lastId为上一页最后一条的ID（0为第一页）。type：1景区（id为景区ID），2用户，3全部，4用户关注的人
	 */
	public static List<MicroTour> getMicroTourAL(int type, long id, int count, long lastId) {
		return list(call("MSMMicroTourListQ", "type", type, "id", id, "count", count, "lastId", lastId), MicroTour.class);
	}

	/**
	 * 用户关注的人的微游
	 */
	public static List<MicroTour> getMicroTourAL(long memId, int count) {
		// Type 4 with lastId 0 asks for the first page of posts by the people memId follows.
		return getMicroTourAL(4, memId, count, 0L);
	}

	/**
	 * 微游列表的第page页；time为第一页的时间（空时取当前时间），以后各页用同一个time
	 */
	public static MicrotourListResultTwo getMicroTourAL(long id, int type, int count, int page, String time) {
		// An empty time is replaced by the current time in TIME_FORMAT. setTime stores the value
		// that was actually sent, so the caller can pass it back for the next page.
		time = TextUtils.isEmpty(time) ? new SimpleDateFormat(TIME_FORMAT).format(new Date()) : time;
		MicrotourListResultTwo result = result(call("MSMMicroTourListQ", "type", type, "id", id, "count", count,
				"page", page, "time", time), "microTourAL", MicrotourListResultTwo.class);
		result.setTime(time);
		return result;
	}

	/**
	 * 一条微游；已删除时codeT为"-2"
	 */
	public static MicroTourR getMicroTourById(long microTourId) {
		return result(call("MSMMicroTourQId", "mtId", microTourId), "microTour", MicroTourR.class);
	}

	/**
	 * 发表微游（uid、title、Content、pic、经纬度等）
	 */
	public static Result addMicroTour(Map<String, Object> map) {
		// UploadService calls this; success is result code "1".
		return result(call(VKEY, "MSMMicroTourAdd", map), null, Result.class);
	}

	/**
	 * 删除自己的微游，返回结果码
	 */
	public static String deleteCheckIn(long microTourId, long uid) {
		return code(call("MSMMicroTourDel", "mtId", microTourId, "uid", uid));
	}

	/**
	 * 评论列表。type：1游记，2微游，3景点，4设施，5景区
	 */
	public static List<CommentRemote> getCommentRemoteALById(long relid, int type, int count) {
		return list(call("MSCCommentListQId", "relid", relid, "type", type, "count", count), CommentRemote.class);
	}

	/*************************** 游记、旅行 ***************************/

	/**
	 * 游记列表。type：1景区，2用户
	 */
	public static TourLogR getTourLogAL(int type, long id, int count, int start) {
		// result never returns null, so tourLogR can be checked directly.
		TourLogR tourLogR = result(call("MSTTourLogListQ", "type", type, "id", id, "count", count, "start", start),
				"tourLogRemoteAL", TourLogR.class);
		// 没有游记时是空列表（景区游记页据此与网络错误区分）
		if ("1".equals(tourLogR.getCode()) && tourLogR.getTourLogRemoteAL() == null) {
			tourLogR.setTourLogRemoteAL(new ArrayList<TourLogRemote>());
		}
		return tourLogR;
	}

	public static TourLogR getTourLogById(long tourLogId) {
		return result(call("MSTTourLogQId", "tlId", tourLogId), "tourLogRemote", TourLogR.class);
	}

	/**
	 * 旅行列表（memId为0时为所有用户）。type：1最新，3最热
	 */
	public static MyTravelListResult getMyTravelList(long memId, int type, int count, int page) {
		return result(call("MSTTravelListQ", "memId", memId, "type", type, "count", count, "page", page),
				"myTravelList", MyTravelListResult.class);
	}

	/**
	 * 一次旅行（带微游列表）
	 */
	public static MyTravel getTravelById(long travelId) {
		// Returns null unless the code is "1".
		return object(call("MSTTravelQId", "tId", travelId), MyTravel.class);
	}

	/*************************** 消息 ***************************/

	/**
	 * 消息列表：收到的私信MCMMsgListQId、发出的MCMMsgSendListQId、系统消息MCMSystemMsgListQId
	 */
	public static MessageListResult getMessageListResultNoRead(long uid, int type, int count, int page,
			String time, String req) {
		time = TextUtils.isEmpty(time) ? new SimpleDateFormat(TIME_FORMAT).format(new Date()) : time;
		// The same time anchoring as the micro-tour pages: the time actually sent is stored on the
		// result.
		MessageListResult result = result(call(req, "uid", uid, "type", type, "count", count, "page", page,
				"time", time), "messageList", MessageListResult.class);
		result.setTime(time);
		return result;
	}

	public static MessageNoReadNumResult getMessageNoReadNumResult(long uid) {
		return result(call("MCMNoReadNumQId", "uid", uid), "messageNoReadNum", MessageNoReadNumResult.class);
	}

	public static Result deleteMessage(long msgId, long uid) {
		return result(call("MCMMsgDel", "mid", msgId, "uid", uid), null, Result.class);
	}

	/**
	 * 私信：用户uid发给toId
	 */
	public static MessageResult addMsg(long uid, long toId, String content) {
		return result(call("MCMMsgAdd", "uid", uid, "toId", toId, "content", content), null, MessageResult.class);
	}

	/*************************** 城市、景区、景点、专题 ***************************/

	/**
	 * 城市及其景区；同时保存到myCityList.dat
	 */
	public static List<MyCity> getMyCity() {
		// list returns null on failure, in which case myCityList.dat keeps its previous content.
		ArrayList<MyCity> cityList = list(call("MSSCityListQ"), MyCity.class);
		if (cityList != null) {
			setNormalObjectToApp(cityList, "myCityList");
		}
		return cityList;
	}

	/**
	 * 所有景区；同时保存到list_result_ScenicSimple.dat，取得的时间保存到getTime_list_result_ScenicSimple.dat
	 */
	public static ArrayList<ScenicSimple> getScenicSimpleList() {
		ArrayList<ScenicSimple> scenicList = list(call("MSSScenicSimpleListQ"), ScenicSimple.class);
		if (scenicList != null) {
			setNormalObjectToApp(scenicList, "list_result_ScenicSimple");
			// The fetch time is stored as a Long of epoch milliseconds.
			setNormalObjectToApp(System.currentTimeMillis(), "getTime_list_result_ScenicSimple");
		}
		return scenicList;
	}

	public static List<ScenicSimpleRemoteThreee> getScenicByCityId(long cityId) {
		return list(call("MSSScenicListQCityId", "cityId", cityId), ScenicSimpleRemoteThreee.class);
	}

	/**
	 * 附近的景区（由近到远）的第page页
	 */
	public static List<ScenicSimpleRemoteTwo> getScenicsQXY(int pageSize, double latitude, double longitude, int page) {
		return list(call("MSSScenicListQXY", "count", pageSize, "latitude", latitude, "longitude", longitude,
				"page", page), ScenicSimpleRemoteTwo.class);
	}

	/**
	 * 用户去过（发过微游）的景区
	 */
	public static ScenicSimpleRemoteThreeeListResult getFootPrint(long uid, int pageSize, int page) {
		return result(call("MSSFootPrintQId", "uid", uid, "count", pageSize, "page", page),
				"scenicSimpleRemoteThreeeList", ScenicSimpleRemoteThreeeListResult.class);
	}

	/**
	 * 景区详情及其景点；成功时保存到Scenic&lt;id&gt;.dat
	 */
	public static ScenicR getScenicById(long sceId) {
		// getScenic is non-null only when errorCode is RESULT_GOOD, because result adds the scenic
		// field only in that case.
		ScenicR scenicR = result(call("MSSScenicQId", "sceId", sceId), "scenic", ScenicR.class);
		if (scenicR.getScenic() != null) {
			// The attraction list is copied onto scenicR before saving, so the cached
			// Scenic<id>.dat carries it as well.
			scenicR.setAttrRemoteList(scenicR.getScenic().getAttrList());
			setNormalObjectToApp(scenicR, "Scenic" + sceId);
		}
		return scenicR;
	}

	public static ScenicPicUrlResult getScenicPicResult(long sceId) {
		return result(call("MSSScenicPicQId", "sceId", sceId), "scenicPicUrl", ScenicPicUrlResult.class);
	}

	/**
	 * 景点详情；成功时保存到attractionR_&lt;id&gt;.dat
	 */
	public static AttractionR getAttractionRById(long attId) {
		AttractionR attractionR = result(call("MSAAttractionQId", "attId", attId), "attractionRemote", AttractionR.class);
		if (attractionR.getAttractionRemote() != null) {
			// The whole AttractionR is saved, so a reader of attractionR_<id>.dat gets that type
			// back.
			setNormalObjectToApp(attractionR, "attractionR_" + attId);
		}
		return attractionR;
	}

	/**
	 * 专题列表；同时保存到topicsList.dat
	 */
	public static List<Topics> getTopicsListById() {
		ArrayList<Topics> topicsList = list(call("MSTTopicsListQ"), Topics.class);
		if (topicsList != null) {
			setNormalObjectToApp(topicsList, "topicsList");
		}
		return topicsList;
	}

	/**
	 * 专题及其景区；成功时保存到topicsItem_&lt;id&gt;.dat
	 */
	public static TopicsItemR getTopicsItemRById(long topId) {
		TopicsItemR topicsItemR = result(call("MSTTopicsQId", "topId", topId), "topicsItem", TopicsItemR.class);
		if (topicsItemR.getTopicsItem() != null) {
			// Only the TopicsItem is saved, not the whole TopicsItemR, so a reader of
			// topicsItem_<id>.dat gets that type.
			setNormalObjectToApp(topicsItemR.getTopicsItem(), "topicsItem_" + topId);
		}
		return topicsItemR;
	}

	/*************************** 设施和图片 ***************************/

	/**
	 * 给设施添加一张上传的图片
	 */
	public static FacilitieResult getFacilitieResult(long facId, long createId, String createNick, String photoBig,
			String thumbnail, String photo, int bigWidth, int bigHeight) {
		// Sends the paths and big size of a picture already uploaded; the returned List goes into
		// the facilitie field.
		return result(call("MSSFacilitiePicAdd", "facId", facId, "createId", createId, "createNick", createNick,
				"photoBig", photoBig, "thumbnail", thumbnail, "photo", photo, "bigWidth", bigWidth,
				"bigHeight", bigHeight), "facilitie", FacilitieResult.class);
	}

	public static FacilitieResult getFacilitieSimpleResult(long facId) {
		return result(call("MSSFacilitieQId", "facId", facId), "facilitie", FacilitieResult.class);
	}

	public static FacilitiePicResult getFacilitiePicResult(long facId) {
		return result(call("MSSFacilitiePicQId", "facId", facId), "facilitiePic", FacilitiePicResult.class);
	}

	/**
	 * 与对象相关的图片。objType：1设施
	 */
	public static RelationListResult getRelationListResult(long objId, int objType) {
		return result(call("MSSRelationListQId", "objId", objId, "objType", objType), "relationAL",
				RelationListResult.class);
	}

	/**
	 * 上传图片（multipart，字段名file），返回大图、缩略图、原图的路径
	 */
	public static PhotoEntity uploadFile(String filePath, String uploadUrl) {
		// Starts empty so that any failure leaves no Code, and object then returns null.
		JsonObject json = new JsonObject();
		// The boundary is "----" plus the current time in milliseconds; it must not appear inside
		// the file bytes.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				// The body has a part header naming the field file with the file's own name and
				// type image/jpeg, then the raw bytes in 8 KB chunks, then the closing boundary
				// with a trailing "--".
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ new File(filePath).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(filePath);
				try {
					byte[] buffer = new byte[8192];
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The response is read only after the request body is closed, and it is parsed as the
			// usual reply object.
			InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			try {
				json = JsonParser.parseReader(reader).getAsJsonObject();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return object(json, PhotoEntity.class);
	}

	/*************************** 请求和应答 ***************************/

	private static JsonObject call(String req, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// keyValues alternates names and values, so call("MSUUserPWDGet", "email", e) builds
		// {email: e}. Keys must be Strings and the count must be even, or the cast or the index
		// fails.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return call(VKEY, req, map);
	}

	/**
	 * 请求接口，返回应答 {Code, CodeT, CodeMsg, list_total, list_count, List}；
	 * 网络异常时只有CodeMsg（"网络异常！"、"timeout"等）
	 */
	private static JsonObject call(String vkey, String req, Map<String, Object> map) {
		JsonObject json = new JsonObject();
		// The fallback reply holds only CodeMsg, so every failure still returns an object that
		// code, object, list and result can read.
		json.addProperty("CodeMsg", "网络异常！");
		try {
			NetResult netResult = HttpUtil.queryStringForPostNetResult("http://" + MyApp.getHost_SERVER()
					+ ConstantUtil.INTERFACE_END, UrlUtil.toRequestJSONList(vkey, req, gson.toJson(map)));
			if ("ok".equals(netResult.getCodemsg())) {
				// If parsing throws, json is not reassigned and the fallback is returned.
				json = JsonParser.parseString(netResult.getResult()).getAsJsonObject();
			} else if (netResult.getCodemsg() != null) {
				// A status other than "ok", such as "timeout", replaces the default message; a
				// null status keeps it.
				json.addProperty("CodeMsg", netResult.getCodemsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private static boolean isOk(JsonObject json) {
		// getAsString also turns a numeric 1 into "1", so either form counts.
		return json.has("Code") && "1".equals(json.get("Code").getAsString());
	}

	/**
	 * 结果码；网络异常时为"网络异常！"或"timeout"等
	 */
	private static String code(JsonObject json) {
		// A failed call has no Code, so the CodeMsg text is returned instead.
		return (json.has("Code") ? json.get("Code") : json.get("CodeMsg")).getAsString();
	}

	/** 应答的List部分，失败时为null */
	private static <T> T object(JsonObject json, Class<T> type) {
		return isOk(json) ? gson.fromJson(json.get("List"), type) : null;
	}

	private static <T> ArrayList<T> list(JsonObject json, Class<T> type) {
		// TypeToken.getParameterized builds ArrayList<type> at run time; T alone is erased, and
		// Gson would otherwise produce maps.
		return isOk(json) ? gson.<ArrayList<T>> fromJson(json.get("List"),
				TypeToken.getParameterized(ArrayList.class, type).getType()) : null;
	}

	/**
	 * 把应答转为结果类（不会为null）：code、codeT、codeMsg、myCodeMsg、list_total、list_count取自应答，
	 * errorCode为RESULT_GOOD、ERROR_EMPTY_REAL（List为空）、ERROR_REQUEST（结果码不为1）或ERROR_NET，
	 * 成功时List放到名为field的属性
	 */
	private static <T> T result(JsonObject json, String field, Class<T> type) {
		JsonObject result = new JsonObject();
		// Each pair maps a reply name to a result field; CodeMsg is copied into both codeMsg and
		// myCodeMsg.
		String[][] names = { { "Code", "code" }, { "CodeT", "codeT" }, { "CodeMsg", "codeMsg" },
				{ "CodeMsg", "myCodeMsg" }, { "list_total", "list_total" }, { "list_count", "list_count" } };
		for (String[] name : names) {
			if (json.has(name[0])) {
				result.add(name[1], json.get(name[0]));
			}
		}
		JsonElement list = json.get("List");
		// The checks run in order. No Code means the call itself failed (ERROR_NET); a Code other
		// than "1" gives ERROR_REQUEST; a missing List, a JSON null or an empty array gives
		// ERROR_EMPTY_REAL. For example, {Code:"1", List:[]} gives ERROR_EMPTY_REAL and leaves the
		// field unset.
		int errorCode = !json.has("Code") ? ConstantUtil.ERROR_NET : !isOk(json) ? ConstantUtil.ERROR_REQUEST
				: list == null || list.isJsonNull() || list.isJsonArray() && list.getAsJsonArray().size() == 0
						? ConstantUtil.ERROR_EMPTY_REAL : ConstantUtil.RESULT_GOOD;
		result.addProperty("errorCode", errorCode);
		// With a null field no List is copied; the BaseR and Result callers pass null.
		if (field != null && errorCode == ConstantUtil.RESULT_GOOD) {
			result.add(field, list);
		}
		// Gson builds a new instance from the object, so the return value is never null; reply
		// names with no matching field are ignored.
		return gson.fromJson(result, type);
	}
}
