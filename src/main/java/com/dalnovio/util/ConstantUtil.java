/*
 * Shared compile-time constants for the networking, image and storage code: request tags, integer
 * result and error codes, width, height and quality settings for remote image requests, server
 * hosts with base URLs built from them, and local storage paths. Every field is a static final
 * primitive or String set from a constant expression, concatenations included, so the compiler
 * copies the values into the classes that use them. After changing a value, those classes must be
 * recompiled too. No methods or state are shared; the class only groups the values.
 */
package com.dalnovio.util;

public class ConstantUtil {

	public static final String F = "JSON";
	public static final String VERSION = "1.2";
	public static final String OPERATION = "android";

	/**
	 * The error codes run from 2 to 9 with no gaps or repeats, and RESULT_GOOD below is 1, so a
	 * new code must avoid 1 through 9 to stay distinct.
	 */
	public static final int ERROR_ENCODE = 2;
	public static final int ERROR_NET = 3;
	public static final int ERROR_EMPTY = 4;
	public static final int ERROR_TIMEOUT = 5;
	public static final int ERROR_OTHER = 6;
	public static final int ERROR_REQUEST = 7;
	public static final int ERROR_JSON = 8;
	public static final int ERROR_EMPTY_REAL = 9;

	/**
	 * The image settings come in width, height and quality groups for each kind of image, and
	 * every quality value in this block is 70.
	 */
	public static final int FULL_WIDTH_REMOTE = 600;
	public static final int FULL_HEIGHT_REMOTE = 0;
	public static final int FULL_QUATITY_REMOTE = 70;
	public static final int HEAD_WIDTH_REMOTE = 144;
	public static final int HEAD_HEIGHT_REMOTE = 144;
	public static final int HEAD_QUATITY_REMOTE = 70;
	public static final int SCENIC_WIDTH_REMOTE = 192;
	public static final int SCENIC_HEIGHT_REMOTE = 0;
	public static final int SCENIC_QUATITY_REMOTE = 70;
	public static final int ATTRACTION_WIDTH_REMOTE = 192;
	public static final int ATTRACTION_HEIGHT_REMOTE = 0;
	public static final int ATTRACTION_WIDTH_REMOTE_TWO = 200;
	public static final int ATTRACTION_HEIGHT_REMOTE_TWO = 230;

	public static final int ATTRACTION_WIDTH_REMOTE_THREE = 640;
	public static final int ATTRACTION_HEIGHT_REMOTE_THREE = 295;
	public static final int ATTRACTION_QUATITY_REMOTE_THREE = 70;
	public static final int ATTRACTION_QUATITY_REMOTE_TWO = 70;
	public static final int ATTRACTION_QUATITY_REMOTE = 70;
	public static final int MYTRAVEL_WIDTH_REMOTE = 160;
	public static final int MYTRAVEL_HEIGHT_REMOTE = 120;
	public static final int MYTRAVEL_QUATITY_REMOTE = 70;
	public static final int HEAD_WIDTH = 175;
	public static final int HEAD_HEIGHT = 175;
	public static final int HEAD_SIZE = 175;
	
	
	// 2.0接口
	public static final String TEST_IP = "192.168.16.230";
	public static final String TEST_IP_TWO = "203.0.113.3";
	public static final String PJ_GS_IP = "192.168.16.104";
	public static final String SERVER_IP = "203.0.113.1";
	public static final String PJ_GS_IP_OUT = "203.0.113.2";
	
	/**
	 * Every URI here except REMOTE_URI is built on PJ_GS_IP, so changing that one host moves all
	 * of them at once. REMOTE_URI alone is built on PJ_GS_IP_OUT.
	 */
	public static final String LOCAL_URI = "http://"+PJ_GS_IP+":8001/";
	public static final String REMOTE_URI = "http://"+PJ_GS_IP_OUT+":8001/";
	public static final String REMOTE_URI_NEW = "http://"+PJ_GS_IP+":8001/sns_web/api.htm?";
	public static final String BASE_URL = "http://"+PJ_GS_IP+":8001/yc_0916_json_start/";
	public static final String BASE_IMG_URL = "http://"+PJ_GS_IP+":8001/img/";
	public static final String BASE_HEAD_IMG_URL = "http://"+PJ_GS_IP+":8001/img_head/";
	public static final String BASE_SCENIC_URL = "http://"+PJ_GS_IP+":8001/img_sce/";
	public static final String PHOTO_DOWN_SDCARD_PRE_APK = "/sdcard/gongwan/apk/";
	
	public static final String INTERFACE_END = "/api.htm";
	public static final String FILE_DOWN_SDCARD_PRE = "/sdcard/gongwan/";
	/**
	 * FILE_DOWN_SDCARD_PRE ends with a slash, so each suffix joined to it must start without one.
	 */
	public static final String CHECKIN_ZIP_FILEPATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "picture/checkin.zip";
	public static final String COMMENT_ZIP_FILEPATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "picture/comment.zip";
	public static final String HEAD_ZIP_FILEPATH = ConstantUtil.FILE_DOWN_SDCARD_PRE + "picture/head.zip";
	/**
	 * DownloadTask puts this prefix in front of its url string in every mode except 0, so ids
	 * passed in those modes are appended directly to it.
	 */
	public static final String AUDIO_PRE = "http://img.example";
	public static final String AUDIO_PRE_SDCARD = "/sdcard/gongwan/audio/";
	/**
	 * The success code 1 sits just below the error codes that start at 2.
	 */
	public static final int RESULT_GOOD = 1;
	public static final String photo_URI_PREFIX = "http://192.168.16.30:8080";
	public static final String dns_UPDATE_SERVER = "img.example";
	public static final String dns_PRE = "http://";
	public static final String dns_photo_URI_PREFIX_POBING = "img.example";
	public static final String dns_photo_URI_PREFIX_POBING_SNS = "mobile.example";
	public static final String PHOTO_FTP_IP = "192.168.16.104";
	public static final String PHOTO_FTP_USERNAME = "YOUR_FTP_USERNAME";
	public static final String PHOTO_FTP_PASSWORD = "YOUR_FTP_PASSWORD";
	/**
	 * Unlike the paths around it, this one has no /sdcard root and no trailing slash, so code that
	 * joins onto it must supply both.
	 */
	public static final String PHOTO_DOWN_SDCARD_PRE = "/gongwan/picture/others";
	public static final String PHOTO_DOWN_SDCARD_PRE_HEADPIC = "/sdcard/gongwan/picture/headpic/";
	public static final String PHOTO_DOWN_SDCARD_PRE_TOPIC = "/sdcard/gongwan/picture/topic/";
	/**
	 * DownloadTask mode 5 builds its file paths from this root and the cut root below through
	 * DataPreload.convertRemoteUrlToSdPath.
	 */
	public static final String PHOTO_DOWN_SDCARD_PRE_MICROTOUR = "/sdcard/gongwan/picture/microtour/";
	public static final String PHOTO_DOWN_SDCARD_PRE_MICROTOUR_CUT = "/sdcard/gongwan/picture/microtour/cut/";
	public static final String PHOTO_DOWN_SDCARD_PRE_UPLOADQUERE = "/mnt/sdcard/gongwan/uploadpooltemp/";
	public static final String PHOTO_DOWN_SDCARD_PRE_PROMOTION = "/sdcard/gongwan/picture/promotion/";
	public static final String PHOTO_DOWN_SDCARD_PRE_FACILITY = "/sdcard/gongwan/picture/facility/";
	public static final String PHOTO_DOWN_SDCARD_PRE_SCENIC = "/sdcard/gongwan/picture/scenic/";
	public static final String PHOTO_DOWN_SDCARD_PRE_SCENIC_SMALL = "/sdcard/gongwan/picture/scenic/s/";
	public static final String PHOTO_DOWN_SDCARD_PRE_ATTRACTION = "/sdcard/gongwan/picture/attraction/";

	public static final int MAX_CHECKIN_LENGTH = 73;
	public static final int MAX_HEIGHT = 1500;
	// 点图之间更新线路的间隔
	public static final int ROUTE_UPDATE_INTERVAL = 8;
}
