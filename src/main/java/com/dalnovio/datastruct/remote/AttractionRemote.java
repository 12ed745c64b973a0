/*
 * A read-only attraction bean. attX and attY are BigDecimal, so map coordinates keep their exact
 * decimal digits. The picture and audio lists hold AttractionPic and Audio objects, and both of
 * those types are Serializable like this class.
 */
package com.dalnovio.datastruct.remote;

import com.dalnovio.datastruct.BaseBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 景点（景区里的看点），Json转化后为此类
 */
public class AttractionRemote extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String attName;//景点名称
	private String attDetail;//景点详细介绍
	private String intro;//简介
	private String attPic;//景点图片
	private String attBigPic;//景点大图
	private String attBigPicUrl;//景点大图地址
	/**
	 * Null, not zero, until filled.
	 */
	private BigDecimal attX;//景点在地图上的X坐标
	private BigDecimal attY;//景点在地图上的Y坐标
	private List<AttractionPic> picurllist;//景点图片
	private List<Audio> audiourllist;//景点语音

	public String getAttName() {
		return attName;
	}
	public String getAttDetail() {
		return attDetail;
	}
	public String getIntro() {
		return intro;
	}
	public String getAttPic() {
		return attPic;
	}
	public String getAttBigPic() {
		return attBigPic;
	}
	public String getAttBigPicUrl() {
		return attBigPicUrl;
	}
	public BigDecimal getAttX() {
		return attX;
	}
	public BigDecimal getAttY() {
		return attY;
	}
	public List<AttractionPic> getPicurllist() {
		return picurllist;
	}
	public List<Audio> getAudiourllist() {
		return audiourllist;
	}

}
