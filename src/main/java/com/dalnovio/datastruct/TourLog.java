/*
 * Holds one tour log entry: author id and name, scenic spot id, title, photo, description,
 * content, comment and view counts, plus an in-memory head image and a Tourist object. Fields are
 * public and also have getters and setters, so code may read or write either way with the same
 * effect.
 */
package com.dalnovio.datastruct;

import android.graphics.drawable.Drawable;

public class TourLog extends BaseBean{

	private static final long serialVersionUID = 4772043494372760150L;

	public long Mem_Id;

	public String Mem_Name;

	public long Sce_Id;

	public String TL_Title;

	public String TL_Photo;

	public String TL_Descript;

	public String TL_Content;

	public int TL_CommentCount;

	public int TL_View;
      
	/**
	 * transient, so Java serialization skips the Drawable and a deserialized TourLog has head
	 * null; reload it after reading one back.
	 */
	public transient Drawable head;
	
	/**
	 * tourist is not transient, so serializing a TourLog also serializes this Tourist when it is
	 * non-null, and writing fails unless Tourist is serializable.
	 */
	public Tourist tourist;
	
	public Drawable getHead() {
		return head;
	}

	public void setHead(Drawable head) {
		this.head = head;
	}

	public Tourist getTourist() {
		return tourist;
	}

	public void setTourist(Tourist tourist) {
		this.tourist = tourist;
	}

	public long getMem_Id() {
		return Mem_Id;
	}

	public void setMem_Id(long mem_Id) {
		Mem_Id = mem_Id;
	}

	public String getMem_Name() {
		return Mem_Name;
	}

	public void setMem_Name(String mem_Name) {
		Mem_Name = mem_Name;
	}

	public long getSce_Id() {
		return Sce_Id;
	}

	public void setSce_Id(long sce_Id) {
		Sce_Id = sce_Id;
	}

	public String getTL_Title() {
		return TL_Title;
	}

	public void setTL_Title(String tL_Title) {
		TL_Title = tL_Title;
	}

	public String getTL_Photo() {
		return TL_Photo;
	}

	public void setTL_Photo(String tL_Photo) {
		TL_Photo = tL_Photo;
	}

	public String getTL_Descript() {
		return TL_Descript;
	}

	public void setTL_Descript(String tL_Descript) {
		TL_Descript = tL_Descript;
	}

	public String getTL_Content() {
		return TL_Content;
	}

	public void setTL_Content(String tL_Content) {
		TL_Content = tL_Content;
	}

	public int getTL_CommentCount() {
		return TL_CommentCount;
	}

	public void setTL_CommentCount(int tL_CommentCount) {
		TL_CommentCount = tL_CommentCount;
	}

	public int getTL_View() {
		return TL_View;
	}

	public void setTL_View(int tL_View) {
		TL_View = tL_View;
	}
}
