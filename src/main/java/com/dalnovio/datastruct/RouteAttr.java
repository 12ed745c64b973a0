/*
 * Carries one comment or travel note by a user: the name, the text, an optional attraction id and
 * comment picture, and a member id and album number that only setters fill.
 */
package com.dalnovio.datastruct;

public class RouteAttr extends BaseBean {

	private static final long serialVersionUID = -1216411113816014148L;

	private String username;// 用户名
	private String reviews;// 游记
	private Long attractionID;// 景点Id
	/**
	 * No constructor sets Com_MemId or routeAlbum, so both stay 0 until their setters run.
	 */
	private int Com_MemId;
	public int getCom_MemId() {
		return Com_MemId;
	}

	public void setCom_MemId(int comMemId) {
		Com_MemId = comMemId;
	}

	private int routeAlbum;
	private String commentPicName;// 评论图片名称

	public String getCommentPicName() {
		return commentPicName;
	}

	public void setCommentPicName(String commentPicName) {
		this.commentPicName = commentPicName;
	}

	/**
	 * Leaves attractionID null; the other constructor is the one that fills it, and that one
	 * leaves commentPicName null instead.
	 */
	public RouteAttr(String username, String reviews, String time,String commentPicName) {
		super();
		this.username = username;
		this.reviews = reviews;
		this.commentPicName=commentPicName;
		setCreateTime(time);
	}
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public Long getAttractionID() {
		return attractionID;
	}

	public void setAttractionID(Long attractionID) {
		this.attractionID = attractionID;
	}

	public int getRouteAlbum() {
		return routeAlbum;
	}

	public void setRouteAlbum(int routeAlbum) {
		this.routeAlbum = routeAlbum;
	}

	public RouteAttr(String username,Long attractionID ,  String reviews,String time) {
		super();
		this.username = username;
		this.attractionID = attractionID;
		this.reviews = reviews;
		setCreateTime(time);
	}

}
