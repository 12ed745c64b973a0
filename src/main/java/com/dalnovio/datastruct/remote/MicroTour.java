/*
 * Holds one micro travel note as converted from JSON. It carries the author's id, name, face image
 * and sex, the scenic spot, address and coordinates, and the note's type, content, link, image
 * size and counts. Plain accessors store and return fields unchanged, with one exception:
 * getMemFace turns a non-empty stored face value into a sized remote URL through
 * DataPreload.getRemoteUrl, using the head width, height and quality constants. getOriginalMemFace
 * returns the stored value untouched, so code that saves or resends the face should use it rather
 * than getMemFace.
 */
package com.dalnovio.datastruct.remote;

import android.text.TextUtils;

import com.dalnovio.datastruct.BaseBean;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;

import java.math.BigDecimal;

/**
 * Json转化后为此类
 */
public class MicroTour extends BaseBean {

	private static final long serialVersionUID = 1L;

	private long memId;
	private String memName;//人员名称
	private String memFace;//人员头像
	private String sceShortname;//景点名称
	private int atDay;// 在当前景点第几天
	private String sceName;//景点名称
	private String addressLines;//地址
	private String addressStr;//地址详细信息
	private String mtName;//图片标题
	private int memSex;//性别
	private long sceId;//景点ID
	/**
	 * BigDecimal keeps the coordinate exactly as set and is null when absent.
	 */
	private BigDecimal longitude;//经度
	private BigDecimal latitude;//纬度
	/**
	 * Stored as given; values other than 1 and 2 are not rejected here.
	 */
	private int mtType;//微游记类型(1：图片，2：文章)
	private String mtContent;//微游记内容
	private String mtLink;//文章连接
	/**
	 * Width and height read 0 when never set, so a caller computing an aspect ratio must guard
	 * against division by zero.
	 */
	private int mtLinkW;//图片宽度
	private int mtLinkH;//图片高度
	private String mtImgLink;//图片大图URL
	private String mtClient;//终端
	private int commentCount;//评论数
	private int mtView;//阅读数
	/**
	 * Kept as an unparsed String; no time format is checked here.
	 */
	private String refreshTime;

	public String getAddressLines() {
		return addressLines;
	}
	public void setAddressLines(String addressLines) {
		this.addressLines = addressLines;
	}
	public String getAddressStr() {
		return addressStr;
	}
	public void setAddressStr(String addressStr) {
		this.addressStr = addressStr;
	}
	public int getAtDay() {
		return atDay;
	}
	public void setAtDay(int atDay) {
		this.atDay = atDay;
	}
	public String getSceName() {
		return sceName;
	}
	public void setSceName(String sceName) {
		this.sceName = sceName;
	}
	public String getSceShortname() {
		return sceShortname;
	}
	public void setSceShortname(String sceShortname) {
		this.sceShortname = sceShortname;
	}
	public int getMtLinkW() {
		return mtLinkW;
	}
	public void setMtLinkW(int mtLinkW) {
		this.mtLinkW = mtLinkW;
	}
	public int getMtLinkH() {
		return mtLinkH;
	}
	public void setMtLinkH(int mtLinkH) {
		this.mtLinkH = mtLinkH;
	}
	public String getMtClient() {
		return mtClient;
	}
	public void setMtClient(String mtClient) {
		this.mtClient = mtClient;
	}
	public int getMemSex() {
		return memSex;
	}
	public void setMemSex(int memSex) {
		this.memSex = memSex;
	}
	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so those values are returned as they are
	 * and never reach getRemoteUrl. Any other value is passed through DataPreload.getRemoteUrl on
	 * each call, with no caching.
	 */
	public String getMemFace() {
		if (!TextUtils.isEmpty(memFace)) {
			return DataPreload.getRemoteUrl(memFace, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
		} else {
			return memFace;
		}
	}

	/**
	 * Bypasses the conversion in getMemFace and returns exactly what setMemFace last stored.
	 */
	public String getOriginalMemFace() {
		return memFace;
	}
	/**
	 * Stores the raw value; conversion happens only when reading through getMemFace, so an already
	 * converted URL stored here would go through getRemoteUrl again on the next read.
	 */
	public void setMemFace(String memFace) {
		this.memFace = memFace;
	}
	public long getMemId() {
		return memId;
	}
	public void setMemId(long memId) {
		this.memId = memId;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
	public long getSceId() {
		return sceId;
	}
	public void setSceId(long sceId) {
		this.sceId = sceId;
	}
	public BigDecimal getLongitude() {
		return longitude;
	}
	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}
	public BigDecimal getLatitude() {
		return latitude;
	}
	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}
	public int getMtType() {
		return mtType;
	}
	public void setMtType(int mtType) {
		this.mtType = mtType;
	}
	public String getMtContent() {
		return mtContent;
	}
	public void setMtContent(String mtContent) {
		this.mtContent = mtContent;
	}
	public String getMtLink() {
		return mtLink;
	}
	public void setMtLink(String mtLink) {
		this.mtLink = mtLink;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getMtView() {
		return mtView;
	}
	public void setMtView(int mtView) {
		this.mtView = mtView;
	}
	public String getMtImgLink() {
		return mtImgLink;
	}
	public void setMtImgLink(String mtImgLink) {
		this.mtImgLink = mtImgLink;
	}
	public String getMtName() {
		return mtName;
	}
	public void setMtName(String mtName) {
		this.mtName = mtName;
	}
	public String getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

}
