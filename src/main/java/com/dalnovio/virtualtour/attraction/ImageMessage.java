/*
 * Serializable record for one image entry: a name, two paths (spath, bpath), the bitmaps loaded
 * from them, and one String flag per bitmap that ImageManager.clearImage reads.
 */
package com.dalnovio.virtualtour.attraction;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageMessage implements Serializable {

	private static final long serialVersionUID = -3103274079262032028L;
	
	public String issNull;
	public String name;
	public String spath;
	public String bpath;
	public String isbNull;
	/**
	 * These Bitmap fields are public and also set through setsImage/setbImage; clearImage sets
	 * them to null after recycling the cached copies.
	 */
	public android.graphics.Bitmap simage;
	public android.graphics.Bitmap bimage;
	
	/**
	 * Both flags start as "0"; clearImage frees a bitmap only when its flag is "ISFALSE", and then
	 * sets the flag to "ISTRUE".
	 */
	public ImageMessage(){
		issNull = "0";
		isbNull = "0";
	}

	public String getIssNull() {
		return issNull;
	}

	public void setIssNull(String issNull) {
		this.issNull = issNull;
	}

	public String getIsbNull() {
		return isbNull;
	}

	public void setIsbNull(String isbNull) {
		this.isbNull = isbNull;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getsPath() {
		return spath;
	}

	public void setsPath(String spath) {
		this.spath = spath;
	}

	public String getbPath() {
		return bpath;
	}

	public void setbPath(String bpath) {
		this.bpath = bpath;
	}

	public Bitmap getsImage() {
		return simage;
	}

	public void setsImage(Bitmap simage) {
		this.simage = simage;
	}
	
	
	public Bitmap getbImage() {
		return bimage;
	}

	public void setbImage(Bitmap bimage) {
		this.bimage = bimage;
	}
	
	public long getSerialVersionUID() {
		return serialVersionUID;
	}

}
