/*
 * Plain data holder that links an object, given by objId and objType, to a photo, with the photo's
 * two image URLs and the ids and nicknames of its creator and editor. Each accessor only reads or
 * writes its own field, and everything else it carries is inherited from BaseBean.
 */
package com.dalnovio.datastruct;

public class Relation extends BaseBean {

	private static final long serialVersionUID = 2262831010838643401L;

	/**
	 * The ids are boxed Long, so null means unset; objType and status are int, default to 0 and
	 * cannot tell unset from zero.
	 */
	private Long objId;

	private Long photoId;

	private Long createId;

	private int objType;

	private int status;

	private String picUrl;

	/**
	 * Kept separate from picUrl; nothing here derives one from the other, so both must be set.
	 */
	private String bigPicUrl;
	
	private String createNick;
	
	private Long editorId;
	
	private String editorNick;

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getCreateNick() {
		return createNick;
	}

	public void setCreateNick(String createNick) {
		this.createNick = createNick;
	}

	public Long getEditorId() {
		return editorId;
	}

	public void setEditorId(Long editorId) {
		this.editorId = editorId;
	}

	public String getEditorNick() {
		return editorNick;
	}

	public void setEditorNick(String editorNick) {
		this.editorNick = editorNick;
	}

}
