/*
 * Describes one travel record: its cover, name, description and day count, the owning member, end
 * and show flags, aggregate counts, a list of MicroTour entries and a set of newMT summary fields.
 * Counts and ids use wrapper types, so unlike the primitive fields in MicroTour they read as null
 * when never set, and auto-unboxing them then throws NullPointerException. getMemPic converts a
 * non-empty stored picture into a sized remote URL the same way MicroTour.getMemFace does, while
 * getOriginalMemPic returns the raw value.
 */
package com.dalnovio.datastruct.remote;

import android.text.TextUtils;

import com.dalnovio.datastruct.BaseBean;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;

import java.util.List;

public class MyTravel extends BaseBean {

	/**
	 * Explicit serialization version; instances serialized under a different value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3750644333063379372L;

	private String travelPic;
	private String travelName;
	private String travelDescription;
	private Integer travelDays;
	private Long memId;
	private String memName;
	private String memPic;
	/**
	 * The accessors are isEnd and setEnd, so bean introspection sees this property as end rather
	 * than isEnd.
	 */
	private boolean isEnd;
	private boolean isShow;
	private Integer mtCount;
	private Integer mtCommCount;
	private Integer mtPicCount;
	/**
	 * Held by reference as set; it may be null, and its size is not tied to mtCount.
	 */
	private List<MicroTour> mtList;
	/**
	 * The newMT fields are stored separately from mtList; nothing here derives them from the list.
	 */
	private String newMTSceName;
	private String newMTPic;
	private String newMTContent;
	private Integer newMTComCount;
	private Long newMTid;

	public String getNewMTPic() {
		return newMTPic;
	}
	public void setNewMTPic(String newMTPic) {
		this.newMTPic = newMTPic;
	}
	public String getNewMTContent() {
		return newMTContent;
	}
	public void setNewMTContent(String newMTContent) {
		this.newMTContent = newMTContent;
	}
	public Long getNewMTid() {
		return newMTid;
	}
	public void setNewMTid(Long newMTid) {
		this.newMTid = newMTid;
	}
	public Integer getNewMTComCount() {
		return newMTComCount;
	}
	public void setNewMTComCount(Integer newMTComCount) {
		this.newMTComCount = newMTComCount;
	}
	public String getNewMTSceName() {
		return newMTSceName;
	}
	public void setNewMTSceName(String newMTSceName) {
		this.newMTSceName = newMTSceName;
	}
	public Integer getTravelDays() {
		return travelDays;
	}
	public void setTravelDays(Integer travelDays) {
		this.travelDays = travelDays;
	}
	public String getTravelPic() {
		return travelPic;
	}
	public void setTravelPic(String travelPic) {
		this.travelPic = travelPic;
	}
	public String getTravelName() {
		return travelName;
	}
	public void setTravelName(String travelName) {
		this.travelName = travelName;
	}
	public String getTravelDescription() {
		return travelDescription;
	}
	public void setTravelDescription(String travelDescription) {
		this.travelDescription = travelDescription;
	}
	public Long getMemId() {
		return memId;
	}
	public void setMemId(Long memId) {
		this.memId = memId;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	/**
	 * Overrides BaseBean's accessor, so code holding a BaseBean reference reads this class's own
	 * isShow field.
	 */
	@Override
	public boolean isShow() {
		return isShow;
	}
	@Override
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public Integer getMtCount() {
		return mtCount;
	}
	public void setMtCount(Integer mtCount) {
		this.mtCount = mtCount;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
	/**
	 * Same rule as MicroTour.getMemFace: null or "" is returned as it is, and any other value goes
	 * through DataPreload.getRemoteUrl with the head size and quality constants.
	 */
	public String getMemPic() {
		if(!TextUtils.isEmpty(memPic)){
			return DataPreload.getRemoteUrl(memPic, ConstantUtil.HEAD_WIDTH_REMOTE, ConstantUtil.HEAD_HEIGHT_REMOTE, ConstantUtil.HEAD_QUATITY_REMOTE);
		}else{
			return memPic;
		}
	}

	/**
	 * Raw stored value, unaffected by the URL conversion in getMemPic.
	 */
	public String getOriginalMemPic() {
		return memPic;
	}
	public void setMemPic(String memPic) {
		this.memPic = memPic;
	}
	public Integer getMtCommCount() {
		return mtCommCount;
	}
	public void setMtCommCount(Integer mtCommCount) {
		this.mtCommCount = mtCommCount;
	}
	public Integer getMtPicCount() {
		return mtPicCount;
	}
	public void setMtPicCount(Integer mtPicCount) {
		this.mtPicCount = mtPicCount;
	}
	public List<MicroTour> getMtList() {
		return mtList;
	}
	public void setMtList(List<MicroTour> mtList) {
		this.mtList = mtList;
	}

}
