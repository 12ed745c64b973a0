/*
 * Every setter except setPanX and setPanY with a nonzero mode calls Observable.setChanged, which
 * only raises a flag. Observers hear nothing until notifyObservers runs; it calls update once if
 * the flag is up and then clears it. A gesture can therefore change several fields and trigger a
 * single redraw, and corrections written during drawing with a nonzero mode do not schedule
 * another one. Getters have no side effects.
 */
package com.dalnovio.mapview;

import java.util.Observable;

/**
 * 地图的视图状态：当前层级、平移、原点、手势缩放和换层时的锚点。由 SimpleZoomListener 改写，
 * ImageZoomView 观察并重画。设值会标记状态已改变，调用者随后 notifyObservers() 通知重画；
 * 唯一的例外是 setPanX/setPanY 的第二个参数为 1，见下。
 */
public class ZoomState extends Observable {

	/** 当前层级（地图瓦片的缩放级别） */
	private int mState;
	/** 第一列/行瓦片在屏幕上的偏移（像素） */
	private int panX;
	private int panY;
	/** 屏幕左上角在当前层级整幅地图上的像素坐标 */
	private int originX;
	private int originY;
	/** 双指缩放过程中的临时倍数 */
	private float zoom = 1f;
	/** 双指缩放进行中（按快照缩放绘制） */
	private boolean zoomflag;
	/** 层级刚改变，下次绘制要重新计算位置 */
	private boolean statechanged;
	/** 换层方向：1 放大一级，2 缩小一级 */
	private int flag;
	/** 换层时双指中点（屏幕坐标） */
	private float xh;
	private float yh;
	/** 换层时双指中点相对第一块瓦片的位置 */
	private int zoompanX;
	private int zoompanY;

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
		// Changing the level does not set statechanged by itself; that flag has its own setter.
		setChanged();
	}

	public int getPanX() {
		return panX;
	}

	/**
	 * @param mode 0：手势造成的改变，标记状态已改变；1：绘制时的校正（限界、折回瓦片范围），
	 *             只记下数值，不标记
	 */
	public void setPanX(int panX, int mode) {
		this.panX = panX;
		// Any mode other than 0, not only 1, skips setChanged.
		if (mode == 0) {
			setChanged();
		}
	}

	public int getPanY() {
		return panY;
	}

	/** mode 同 setPanX */
	public void setPanY(int panY, int mode) {
		this.panY = panY;
		if (mode == 0) {
			setChanged();
		}
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
		setChanged();
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
		setChanged();
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		setChanged();
	}

	public boolean getZoomflag() {
		return zoomflag;
	}

	public void setZoomflag(boolean zoomflag) {
		this.zoomflag = zoomflag;
		setChanged();
	}

	public boolean isStatechanged() {
		return statechanged;
	}

	public void setStatechanged(boolean statechanged) {
		this.statechanged = statechanged;
		setChanged();
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
		setChanged();
	}

	public float getXh() {
		return xh;
	}

	public void setXh(float xh) {
		this.xh = xh;
		setChanged();
	}

	public float getYh() {
		return yh;
	}

	public void setYh(float yh) {
		this.yh = yh;
		setChanged();
	}

	public int getZoompanX() {
		return zoompanX;
	}

	public void setZoompanX(int zoompanX) {
		this.zoompanX = zoompanX;
		setChanged();
	}

	public int getZoompanY() {
		return zoompanY;
	}

	public void setZoompanY(int zoompanY) {
		this.zoompanY = zoompanY;
		setChanged();
	}
}
