/*
 * Holds one user's profile as a serializable record that extends BaseBean. It carries location ids
 * and names, account and login details, profile text, last-login coordinates and per-user activity
 * counters. Every accessor reads or writes its field directly, with no validation, conversion or
 * defaulting, so whatever a caller or deserializer sets is returned unchanged. Numeric and boolean
 * fields that are never set read as zero or false, while String and BigDecimal fields read as
 * null, so callers must check those for null before use.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

import java.math.BigDecimal;

/**
 * 用户信息类
 */
public class Member extends BaseBean {

	/**
	 * Fixed serialization version; changing it makes Member instances serialized earlier fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long ids read as 0 when never set, which cannot be told apart from a real id of 0.
	 */
	private long proId;//省份ID
	private long cityId;//城市ID
	/**
	 * This name is stored separately from proId, and nothing here keeps the two consistent, so
	 * each must be set on its own.
	 */
	private String proName;
	private String cityName;
	private String memName;//用户名称
	private String memPassword;//登陆密码
	private String memEmail;//用户邮箱
	/**
	 * Kept as a String, so no date format is enforced, and memAge is not derived from it; the two
	 * are set independently.
	 */
	private String memBirthday;//生日
	private int memAge;//年龄
	private String memConstellation;//星座
	private int memSex;//性别
	private String memMobile;//手机号码
	private String memPic;//头像地址
	/**
	 * Stored as a single String; nothing in this class splits it into separate places.
	 */
	private String memTourplaces;//常游景点
	/**
	 * BigDecimal keeps the coordinate exactly as set, without binary floating-point rounding, and
	 * is null when no position was supplied.
	 */
	private BigDecimal memLatitude;//最后登陆地纬度
	private BigDecimal memLongitude;//最后登陆地经度
	private String memSignature;//个人签名
	/**
	 * These counters are plain ints copied from the source data; nothing here increments them or
	 * keeps them in step with any list.
	 */
	private int memMicroTourCount;//微游记条数
	private int memTourLogCount;//游记条数
	private int memAttentionsCount;//关注的人
	private int memFansCount;//粉丝数
	private int memFavoriteCount;//收藏数
	private int memMessageCount;//消息数
	private int footPtintNum;
	private int memMyTravelCount;
	/**
	 * Both codes are kept as plain Strings; this class neither generates nor checks them.
	 */
	private String memVerificationCode;//会员验证码
	private String memLngCode;//最后登录验证码
	/**
	 * Stored as given; no accessor here increments it on login.
	 */
	private int memLngCount;//登陆次数
	private String memLastLngIP;//最后登录ip
	private String memRegisterIP;//注册IP
	/**
	 * An int with no codes defined in this class, so any meaning comes from the code that compares
	 * it.
	 */
	private int memStatus;//用户状态
	/**
	 * Opaque String, stored and returned unchanged.
	 */
	private String skey;
	/**
	 * Exposed through the bean-style boolean pair isFried and setFried, so tools that follow bean
	 * naming map it to a property named fried.
	 */
	private boolean fried;
	private String homeTownName;
	/**
	 * Kept separate from thirdbind; setting one does not update the other.
	 */
	private int thirdbindStatus;

	//微薄账号
	private String thirdbind;

	public int getThirdbindStatus() {
		return thirdbindStatus;
	}

	public void setThirdbindStatus(int thirdbindStatus) {
		this.thirdbindStatus = thirdbindStatus;
	}


	public String getThirdbind() {
		return thirdbind;
	}

	public void setThirdbind(String thirdbind) {
		this.thirdbind = thirdbind;
	}

	public int getFootPtintNum() {
		return footPtintNum;
	}
	public void setFootPtintNum(int footPtintNum) {
		this.footPtintNum = footPtintNum;
	}
	public int getMemMyTravelCount() {
		return memMyTravelCount;
	}
	public void setMemMyTravelCount(int memMyTravelCount) {
		this.memMyTravelCount = memMyTravelCount;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getHomeTownName() {
		return homeTownName;
	}
	public void setHomeTownName(String homeTownName) {
		this.homeTownName = homeTownName;
	}
	public boolean isFried() {
		return fried;
	}
	public void setFried(boolean fried) {
		this.fried = fried;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
	public String getMemPassword() {
		return memPassword;
	}
	public void setMemPassword(String memPassword) {
		this.memPassword = memPassword;
	}
	public String getMemEmail() {
		return memEmail;
	}
	public void setMemEmail(String memEmail) {
		this.memEmail = memEmail;
	}
	public String getMemBirthday() {
		return memBirthday;
	}
	public void setMemBirthday(String memBirthday) {
		this.memBirthday = memBirthday;
	}
	public int getMemAge() {
		return memAge;
	}
	public void setMemAge(int memAge) {
		this.memAge = memAge;
	}
	public String getMemConstellation() {
		return memConstellation;
	}
	public void setMemConstellation(String memConstellation) {
		this.memConstellation = memConstellation;
	}
	public int getMemSex() {
		return memSex;
	}
	public void setMemSex(int memSex) {
		this.memSex = memSex;
	}
	public String getMemMobile() {
		return memMobile;
	}
	public void setMemMobile(String memMobile) {
		this.memMobile = memMobile;
	}
	public String getMemPic() {
		return memPic;
	}
	public void setMemPic(String memPic) {
		this.memPic = memPic;
	}
	public long getProId() {
		return proId;
	}
	public void setProId(long proId) {
		this.proId = proId;
	}
	public long getCityId() {
		return cityId;
	}
	public void setCityId(long cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getMemTourplaces() {
		return memTourplaces;
	}
	public void setMemTourplaces(String memTourplaces) {
		this.memTourplaces = memTourplaces;
	}
	public BigDecimal getMemLongitude() {
		return memLongitude;
	}
	public void setMemLongitude(BigDecimal memLongitude) {
		this.memLongitude = memLongitude;
	}
	public BigDecimal getMemLatitude() {
		return memLatitude;
	}
	public void setMemLatitude(BigDecimal memLatitude) {
		this.memLatitude = memLatitude;
	}
	public String getMemSignature() {
		return memSignature;
	}
	public void setMemSignature(String memSignature) {
		this.memSignature = memSignature;
	}
	public int getMemMicroTourCount() {
		return memMicroTourCount;
	}
	public void setMemMicroTourCount(int memMicroTourCount) {
		this.memMicroTourCount = memMicroTourCount;
	}
	public int getMemTourLogCount() {
		return memTourLogCount;
	}
	public void setMemTourLogCount(int memTourLogCount) {
		this.memTourLogCount = memTourLogCount;
	}
	public int getMemAttentionsCount() {
		return memAttentionsCount;
	}
	public void setMemAttentionsCount(int memAttentionsCount) {
		this.memAttentionsCount = memAttentionsCount;
	}
	public int getMemFansCount() {
		return memFansCount;
	}
	public void setMemFansCount(int memFansCount) {
		this.memFansCount = memFansCount;
	}
	public int getMemFavoriteCount() {
		return memFavoriteCount;
	}
	public void setMemFavoriteCount(int memFavoriteCount) {
		this.memFavoriteCount = memFavoriteCount;
	}
	public int getMemMessageCount() {
		return memMessageCount;
	}
	public void setMemMessageCount(int memMessageCount) {
		this.memMessageCount = memMessageCount;
	}
	public String getMemVerificationCode() {
		return memVerificationCode;
	}
	public void setMemVerificationCode(String memVerificationCode) {
		this.memVerificationCode = memVerificationCode;
	}
	public String getMemLngCode() {
		return memLngCode;
	}
	public void setMemLngCode(String memLngCode) {
		this.memLngCode = memLngCode;
	}
	public int getMemLngCount() {
		return memLngCount;
	}
	public void setMemLngCount(int memLngCount) {
		this.memLngCount = memLngCount;
	}
	public String getMemLastLngIP() {
		return memLastLngIP;
	}
	public void setMemLastLngIP(String memLastLngIP) {
		this.memLastLngIP = memLastLngIP;
	}
	public String getMemRegisterIP() {
		return memRegisterIP;
	}
	public void setMemRegisterIP(String memRegisterIP) {
		this.memRegisterIP = memRegisterIP;
	}
	public int getMemStatus() {
		return memStatus;
	}
	public void setMemStatus(int memStatus) {
		this.memStatus = memStatus;
	}
	public String getSkey() {
		return skey;
	}
	public void setSkey(String skey) {
		this.skey = skey;
	}
}
