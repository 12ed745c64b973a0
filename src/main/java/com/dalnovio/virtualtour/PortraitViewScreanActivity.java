/*
 * Full-screen viewer for one image file from local storage, labelled with a username. onCreate
 * reads "filePath" and "username" from the extras and decodes the file once with PhotoUtil to
 * confirm it loads. It then hands the path to a GalleryAdapter on the MyGallery and recycles the
 * probe bitmap, closing the screen if the file cannot be decoded or the gallery view is missing. A
 * single tap reported by MyGallery, or Back, closes the screen with a zoom exit animation. onTouch
 * resizes the gallery's selected view for pinch scaling, keeping the finger distance and current
 * scale in fields between events.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.imageview.GalleryAdapter;
import com.dalnovio.util.imageview.MyGallery;

import java.util.ArrayList;

/**
 * 全屏查看图片
 */
public class PortraitViewScreanActivity extends Activity implements View.OnTouchListener, MyGallery.SingleTapConfirmedListener{

	protected static final String TAG = "PHOTO_VIEW";
	/**
	 * Display size in pixels, set in onCreate and read by onTouch for the scale rate and the
	 * resized view size; static, so shared by all instances.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private MyGallery gallery;
	private Bitmap bitmap;
	
	private ArrayList<String> imagesUrlList;
	private String filePath = "";
	private TextView usernameView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉应用程序的标题
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    
		setContentView(R.layout.portrait_view_screan);
		Display display = getWindowManager().getDefaultDisplay();
		if (display == null) {
			finish();
			return;
		}
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		//为操作图片尺寸设置最大边(宽度或是高度)
		MyGallery.controllerViewWidth = screenWidth;
		MyGallery.controllerViewHeight = screenHeight;
		String username = "";
		Bundle bundel = getIntent().getExtras();
		// A launch without extras throws here and the exception is caught. filePath then stays
		// empty, so no image is loaded and the username view is set to "".
		try {
			filePath = bundel.getString("filePath");
			username = bundel.getString("username");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(filePath)) 
		{
			try {
				// Decoded only as a check: the gallery receives the path list, not this bitmap,
				// which is recycled right after the adapter is set.
				bitmap = PhotoUtil.getBitMapFromSdcard(filePath);
				imagesUrlList = new ArrayList<String>();
				imagesUrlList.add(filePath);
				if (bitmap != null) {
					gallery = (MyGallery) findViewById(R.id.gallery);
					if (gallery != null) {
						gallery.setVerticalFadingEdgeEnabled(false);
						gallery.setHorizontalFadingEdgeEnabled(false);
						gallery.setSingleTapConfirmedListener(this);
						GalleryAdapter adapter = new GalleryAdapter(this, imagesUrlList);
						adapter.setNotAdjustSize(true);
						gallery.setAdapter(adapter);
					}else {
						finish();
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						try {
							bitmap.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		usernameView = (TextView) findViewById(R.id.username_view);
		if (usernameView != null) {
			usernameView.setText(username);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onSingleTapConfirmed, which finishes the activity, and the key is consumed on
		// every path; other keys go to the superclass.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			boolean onSingleTapConfirmed = onSingleTapConfirmed();
			if (onSingleTapConfirmed) {
				return true;
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/********************************************图片放大缩小用begin********************************************/
	
	float beforeLenght = 0.0f;// 两触点距离  
    float afterLenght = 0.0f;
	
	/**
	 * Pinch state shared across touch events. isScale turns on when a second finger lands more
	 * than 5 px from the first and off when a non-primary finger lifts; currentScale carries over
	 * between gestures and is not reset.
	 */
	boolean isScale = false;	// 用来判断是否在缩放   
	float currentScale = 1.0f;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MyLog.d(TAG, "PortraitViewScreanActivity==onTouch()");
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				MyLog.d(TAG, "PortraitViewScreanActivity==ACTION_MOVE)");
				if (isScale) {
					afterLenght = spacing(event);
					if (afterLenght < 5.0f) {
						break;
					}
					float gapLenght = afterLenght - beforeLenght;// 变化的长度
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						// Scale changes by the distance gained over the screen height. With
						// screenHeight 800, fingers spreading from 100 to 180 px apart give 80 /
						// 800 = 0.1, so currentScale goes from 1.0 to 1.1 and the selected view is
						// sized to 1.1 times the screen. Steps of 5 px or less leave beforeLenght
						// unchanged, so slow motion accumulates until it passes 5.
						float scaleRate = gapLenght / screenHeight;// 据用户的移动滑动的移动距离算得图片的缩放率  
	                    
						Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scaleRate, currentScale, currentScale + scaleRate, 
	                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
	                    myAnimation_Scale.setDuration(100);  
	                    myAnimation_Scale.setFillAfter(true);  
	                    myAnimation_Scale.setFillEnabled(true); 
	                    currentScale += scaleRate;
	                	gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(screenWidth * currentScale), (int)(screenHeight * currentScale)));
	                    beforeLenght = afterLenght;
					}
					// While scaling, the move is consumed; otherwise returning false lets the view
					// handle it.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				MyLog.d(TAG, "PortraitViewScreanActivity==ACTION_POINTER_DOWN)");
				beforeLenght = spacing(event);// 获取两点的距离  
	            if (beforeLenght > 5.0f) {
	            	isScale = true;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				isScale = false;
				MyLog.d(TAG, "PortraitViewScreanActivity==ACTION_POINTER_UP)");
				break;
			}
		}
	
		return false;
	}
	
	/**
	 * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers;
	 * fingers at (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/********************************************图片放大缩小end********************************************/
	
	public void distoryBitmap(){
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the gallery's listener so it no longer refers to this destroyed activity.
		if (gallery != null) {
			gallery.setSingleTapConfirmedListener(null);
		}
		filePath = null;
		bitmap = null;
		distoryBitmap();
	}

	@Override
	public boolean onSingleTapConfirmed() {
		finish();
		// overridePendingTransition exists from API level 5. Called right after finish, it sets no
		// enter animation and zoom_portview_exit as the exit animation.
		if (Build.VERSION.SDK_INT >= 5) {
			new Object() {
				public void overridePendingTransition(Activity c, int enter_anim,int exit_anim) {
					c.overridePendingTransition(enter_anim, exit_anim);
				}
			}.overridePendingTransition(PortraitViewScreanActivity.this,0,R.anim.zoom_portview_exit);
		}
		return false;
	}
}
