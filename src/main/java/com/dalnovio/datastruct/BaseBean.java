/*
 * Holds the id, three time strings and a display flag shared by the datastruct beans. The times
 * are kept as given and never parsed. The id starts at 0 and show starts at false until they are
 * set, and subclasses inherit Serializable from here.
 */
package com.dalnovio.datastruct;

import java.io.Serializable;

/**
 * 数据类的公共父类：id、创建时间、显示用时间、修改时间、是否显示
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String createTime;//创建时间
	private String strTime;//显示用的时间
	private String modifyTime;//修改时间
	// 子类 Scenic、MyTravel、ScenicPic 自己声明了 isShow 字段，这里用 show 以免 Gson 字段重名
	private boolean show;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}

}
