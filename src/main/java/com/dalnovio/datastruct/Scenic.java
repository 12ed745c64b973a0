/*
 * Bundles what is kept about one scenic spot: names, pictures, prices, texts, hours, location ids,
 * display flags, lists of pictures, tour logs and attractions, and a block of integer map
 * settings. Every method is a plain getter or setter with no checks, so nothing keeps counts in
 * line with lists or ties related fields together. Callers fill what they need and the rest stay
 * null, 0 or false. The show flag overrides BaseBean's accessors so its value lives in this class.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.AttractionRemote;
import com.dalnovio.datastruct.remote.ScenicPic;
import com.dalnovio.datastruct.remote.TourLogRemote;

import java.math.BigDecimal;
import java.util.List;

public class Scenic extends BaseBean  {
	/**
	 * Fixed at 1, so adding or removing fields does not change the serialization stream id the way
	 * a computed one would.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * sceName and sceShortName are separate; nothing falls back to one when the other is null.
	 */
	private String sceName;

	private String sceShortName;

	/**
	 * scePic and scePicUrl are independent strings; setting one never updates the other.
	 */
	private String scePic;

	private String scePicUrl;

	private String sceTags;

	private String sceAbstract;

	/**
	 * Both prices are BigDecimal and start null, so read them with a null check; they are stored
	 * exactly as given, with no scale or rounding applied.
	 */
	private BigDecimal scePrice;

	private BigDecimal sceRetailPrice;

	private String sceDetail;

	private String sceFee;

	private String sceTips;

	private String sceAttractions;

	private String sceTraffic;

	/**
	 * Opening and closing times are kept as raw strings and are neither parsed nor compared here.
	 */
	private String sceOpeningTime;

	private String sceClosingTime;

	/**
	 * sceCount, proId and cityId are ints that default to 0, so 0 is also what an unfilled record
	 * reports.
	 */
	private int sceCount;

	private int proId;

	private int cityId;

	/**
	 * All three flags start false; isShow is reached through the overridden BaseBean accessors at
	 * the end of the class.
	 */
	private boolean isShow;
	
	private boolean isMap;
	
	private boolean isVoice;

	/**
	 * Lists are stored by reference: the setter keeps the caller's list and the getter hands that
	 * same list back, so changes made through either are seen by both.
	 */
	private List<ScenicPic> picurllist;

	/**
	 * tourlogllist and tourLogList are two separate lists of different element types; filling one
	 * leaves the other null.
	 */
	private List<TourLogRemote> tourlogllist;

	private List<TourLog> tourLogList;

	private List<AttractionRemote> attrList;

	/**
	 * attrNum and tourlogNum are set on their own and never computed from attrList or the tour log
	 * lists, so they can differ from those lists' sizes.
	 */
	private int attrNum;

	private int tourlogNum;

	private int sceLevel;

	/**
	 * sceIco is an int while sceIcoUrl is a string; neither is derived from the other.
	 */
	private int sceIco;

	private String sceIcoUrl;

	/**
	 * The fields from here through sceGoogleCenterY are plain ints with no range checks, so for
	 * example sceCellRowMin may be stored larger than sceCellRowMax; check such pairs where they
	 * are used.
	 */
	private int sceMapLevel;

	private String sceMapDownLoadUrl;

	private int sceInitLevel;

	private int sceInitX;

	private int sceInitY;

	private int sceCellWidth;

	private int sceCellHeight;

	private int sceMaxWidth;

	private int sceMaxHeight;

	private int sceCellRowMin;

	private int sceCellRowMax;

	private int sceCellColMin;

	private int sceCellColMax;

	private int sceGoogleX;

	private int sceGoogleY;

	private int sceGoogleSpinX;

	private int sceGoogleSpinY;

	private int sceGoogleSpinZoomX;

	private int sceGoogleSpinZoomY;

	/**
	 * sce3dx, sce3dy and sce3dz have separate setters, so set all three together to keep a
	 * consistent triple.
	 */
	private int sce3dx;

	private int sce3dy;

	private int sce3dz;

	private int sceFitValue;

	private int sceGoogleCenterX;

	private int sceGoogleCenterY;

	private String intro;

	/**
	 * distance is a double defaulting to 0.0, so an unset distance reads the same as zero.
	 */
	private double distance;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * The boolean setters drop the is prefix: setMap, setVoice and setShow write isMap, isVoice
	 * and isShow.
	 */
	public boolean isMap() {
		return isMap;
	}

	public void setMap(boolean isMap) {
		this.isMap = isMap;
	}

	/**
	 * Returns the stored list itself, which is null until setPicurllist runs.
	 */
	public List<ScenicPic> getPicurllist() {
		return picurllist;
	}

	public void setPicurllist(List<ScenicPic> picurllist) {
		this.picurllist = picurllist;
	}

	public List<TourLog> getTourLogList() {
		return tourLogList;
	}

	public void setTourLogList(List<TourLog> tourLogList) {
		this.tourLogList = tourLogList;
	}

	public List<TourLogRemote> getTourlogllist() {
		return tourlogllist;
	}

	public void setTourlogllist(List<TourLogRemote> tourlogllist) {
		this.tourlogllist = tourlogllist;
	}

	public List<AttractionRemote> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<AttractionRemote> attrList) {
		this.attrList = attrList;
	}

	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public int getSceIco() {
		return sceIco;
	}

	public void setSceIco(int sceIco) {
		this.sceIco = sceIco;
	}

	public String getSceIcoUrl() {
		return sceIcoUrl;
	}

	public void setSceIcoUrl(String sceIcoUrl) {
		this.sceIcoUrl = sceIcoUrl;
	}

	public int getSceMapLevel() {
		return sceMapLevel;
	}

	public void setSceMapLevel(int sceMapLevel) {
		this.sceMapLevel = sceMapLevel;
	}

	public String getSceMapDownLoadUrl() {
		return sceMapDownLoadUrl;
	}

	public void setSceMapDownLoadUrl(String sceMapDownLoadUrl) {
		this.sceMapDownLoadUrl = sceMapDownLoadUrl;
	}

	public int getSceInitLevel() {
		return sceInitLevel;
	}

	public void setSceInitLevel(int sceInitLevel) {
		this.sceInitLevel = sceInitLevel;
	}

	public int getSceInitX() {
		return sceInitX;
	}

	public void setSceInitX(int sceInitX) {
		this.sceInitX = sceInitX;
	}

	public int getSceInitY() {
		return sceInitY;
	}

	public void setSceInitY(int sceInitY) {
		this.sceInitY = sceInitY;
	}

	public int getSceCellWidth() {
		return sceCellWidth;
	}

	public void setSceCellWidth(int sceCellWidth) {
		this.sceCellWidth = sceCellWidth;
	}

	public int getSceCellHeight() {
		return sceCellHeight;
	}

	public void setSceCellHeight(int sceCellHeight) {
		this.sceCellHeight = sceCellHeight;
	}

	public int getSceMaxWidth() {
		return sceMaxWidth;
	}

	public void setSceMaxWidth(int sceMaxWidth) {
		this.sceMaxWidth = sceMaxWidth;
	}

	public int getSceMaxHeight() {
		return sceMaxHeight;
	}

	public void setSceMaxHeight(int sceMaxHeight) {
		this.sceMaxHeight = sceMaxHeight;
	}

	public int getSceCellRowMin() {
		return sceCellRowMin;
	}

	public void setSceCellRowMin(int sceCellRowMin) {
		this.sceCellRowMin = sceCellRowMin;
	}

	public int getSceCellRowMax() {
		return sceCellRowMax;
	}

	public void setSceCellRowMax(int sceCellRowMax) {
		this.sceCellRowMax = sceCellRowMax;
	}

	public int getSceCellColMin() {
		return sceCellColMin;
	}

	public void setSceCellColMin(int sceCellColMin) {
		this.sceCellColMin = sceCellColMin;
	}

	public int getSceCellColMax() {
		return sceCellColMax;
	}

	public void setSceCellColMax(int sceCellColMax) {
		this.sceCellColMax = sceCellColMax;
	}

	public int getSceGoogleX() {
		return sceGoogleX;
	}

	public void setSceGoogleX(int sceGoogleX) {
		this.sceGoogleX = sceGoogleX;
	}

	public int getSceGoogleY() {
		return sceGoogleY;
	}

	public void setSceGoogleY(int sceGoogleY) {
		this.sceGoogleY = sceGoogleY;
	}

	public int getSceGoogleSpinX() {
		return sceGoogleSpinX;
	}

	public void setSceGoogleSpinX(int sceGoogleSpinX) {
		this.sceGoogleSpinX = sceGoogleSpinX;
	}

	public int getSceGoogleSpinY() {
		return sceGoogleSpinY;
	}

	public void setSceGoogleSpinY(int sceGoogleSpinY) {
		this.sceGoogleSpinY = sceGoogleSpinY;
	}

	public int getSceGoogleSpinZoomX() {
		return sceGoogleSpinZoomX;
	}

	public void setSceGoogleSpinZoomX(int sceGoogleSpinZoomX) {
		this.sceGoogleSpinZoomX = sceGoogleSpinZoomX;
	}

	public int getSceGoogleSpinZoomY() {
		return sceGoogleSpinZoomY;
	}

	public void setSceGoogleSpinZoomY(int sceGoogleSpinZoomY) {
		this.sceGoogleSpinZoomY = sceGoogleSpinZoomY;
	}

	public int getSce3dx() {
		return sce3dx;
	}

	public void setSce3dx(int sce3dx) {
		this.sce3dx = sce3dx;
	}

	public int getSce3dy() {
		return sce3dy;
	}

	public void setSce3dy(int sce3dy) {
		this.sce3dy = sce3dy;
	}

	public int getSce3dz() {
		return sce3dz;
	}

	public void setSce3dz(int sce3dz) {
		this.sce3dz = sce3dz;
	}

	public int getSceFitValue() {
		return sceFitValue;
	}

	public void setSceFitValue(int sceFitValue) {
		this.sceFitValue = sceFitValue;
	}

	public int getSceGoogleCenterX() {
		return sceGoogleCenterX;
	}

	public void setSceGoogleCenterX(int sceGoogleCenterX) {
		this.sceGoogleCenterX = sceGoogleCenterX;
	}

	public int getSceGoogleCenterY() {
		return sceGoogleCenterY;
	}

	public void setSceGoogleCenterY(int sceGoogleCenterY) {
		this.sceGoogleCenterY = sceGoogleCenterY;
	}

	/**
	 * Returns whatever was last set, not the size of attrList.
	 */
	public int getAttrNum() {
		return attrNum;
	}

	public void setAttrNum(int attrNum) {
		this.attrNum = attrNum;
	}

	public int getTourlogNum() {
		return tourlogNum;
	}

	public void setTourlogNum(int tourlogNum) {
		this.tourlogNum = tourlogNum;
	}

	public int getSceLevel() {
		return sceLevel;
	}

	public void setSceLevel(int sceLevel) {
		this.sceLevel = sceLevel;
	}

	public String getSceName() {
		return sceName;
	}

	public void setSceName(String sceName) {
		this.sceName = sceName;
	}

	public String getSceShortName() {
		return sceShortName;
	}

	public void setSceShortName(String sceShortName) {
		this.sceShortName = sceShortName;
	}

	public String getScePic() {
		return scePic;
	}

	public void setScePic(String scePic) {
		this.scePic = scePic;
	}

	public String getScePicUrl() {
		return scePicUrl;
	}

	public void setScePicUrl(String scePicUrl) {
		this.scePicUrl = scePicUrl;
	}

	public String getSceTags() {
		return sceTags;
	}

	public void setSceTags(String sceTags) {
		this.sceTags = sceTags;
	}

	public String getSceAbstract() {
		return sceAbstract;
	}

	public void setSceAbstract(String sceAbstract) {
		this.sceAbstract = sceAbstract;
	}

	public BigDecimal getScePrice() {
		return scePrice;
	}

	public void setScePrice(BigDecimal scePrice) {
		this.scePrice = scePrice;
	}

	public BigDecimal getSceRetailPrice() {
		return sceRetailPrice;
	}

	public void setSceRetailPrice(BigDecimal sceRetailPrice) {
		this.sceRetailPrice = sceRetailPrice;
	}

	public String getSceDetail() {
		return sceDetail;
	}

	public void setSceDetail(String sceDetail) {
		this.sceDetail = sceDetail;
	}

	public String getSceFee() {
		return sceFee;
	}

	public void setSceFee(String sceFee) {
		this.sceFee = sceFee;
	}

	public String getSceTips() {
		return sceTips;
	}

	public void setSceTips(String sceTips) {
		this.sceTips = sceTips;
	}

	public String getSceAttractions() {
		return sceAttractions;
	}

	public void setSceAttractions(String sceAttractions) {
		this.sceAttractions = sceAttractions;
	}

	public String getSceTraffic() {
		return sceTraffic;
	}

	public void setSceTraffic(String sceTraffic) {
		this.sceTraffic = sceTraffic;
	}

	public String getSceOpeningTime() {
		return sceOpeningTime;
	}

	public void setSceOpeningTime(String sceOpeningTime) {
		this.sceOpeningTime = sceOpeningTime;
	}

	public String getSceClosingTime() {
		return sceClosingTime;
	}

	public void setSceClosingTime(String sceClosingTime) {
		this.sceClosingTime = sceClosingTime;
	}

	public int getSceCount() {
		return sceCount;
	}

	public void setSceCount(int sceCount) {
		this.sceCount = sceCount;
	}

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	@Override
	public boolean isShow() {
		return isShow;
	}

	/**
	 * Writes only this class's isShow field; paired with isShow above, both halves of the flag
	 * stay in this class.
	 */
	@Override
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
}
