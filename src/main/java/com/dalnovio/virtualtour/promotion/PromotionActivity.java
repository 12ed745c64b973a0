/*
 * Shows a full-screen promotion image loaded from a file path given in the launching Intent and
 * waits for the user to choose where to go. The ad button or a leftward fling leads to
 * IndexActivity, and a single tap leads to PromotionScenicGridActivity. A timer sends the user to
 * IndexActivity after 15 seconds unless the screen was touched first. Each route passes on
 * activityId and finishes this activity, and each one except the leftward fling also logs an
 * analytics event.
 */
package com.dalnovio.virtualtour.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.R;

import java.util.Timer;
import java.util.TimerTask;

public class PromotionActivity extends Activity implements GestureDetector.OnGestureListener {
	
	private String promotionName;
	private String picPath;
	private long activityId;
	private Bitmap background;
	private BitmapDrawable backgroundDrawable;
	private ImageView promotionAd;
	private Timer timer;
	private TimerTask task;
	/**
	 * Any touch on the activity sets this flag, and once it is true the 15-second timer no longer
	 * navigates.
	 */
	private boolean isTouched=false;
	
	GestureDetector mGestureDetector; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_activity);
		
		picPath=getIntent().getStringExtra("picPath");
		promotionName=getIntent().getStringExtra("promotionName");
		// Defaults to -1 when the Intent carries no activityId, and the value is passed on
		// unchanged to either next screen.
		activityId=getIntent().getLongExtra("activityId", -1);
		
		View view=findViewById(R.id.promotion_layout);
		background=PhotoUtil.getBitmapFromSDCard(picPath);
		backgroundDrawable=new BitmapDrawable(background);
		view.setBackgroundDrawable(backgroundDrawable);
		
		promotionAd=(ImageView)findViewById(R.id.btn_promotion_ad);
		mGestureDetector =new GestureDetector(this); 
		
		promotionAd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(PromotionActivity.this, "event_promotion_button_click");
				gotoHomeScreen();
			}
			
		});
		
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setAutoLocation(false);
		MobclickAgent.setDefaultReportPolicy(this, 0);
		
		//如果15秒内用户没有响应，直接跳入下一个界面
		timer=new Timer();
		task=new TimerTask(){
			@Override
			public void run() {
				if(!isTouched) {
					MobclickAgent.onEvent(PromotionActivity.this, "event_promotion_disappear");
					gotoHomeScreen();
				}
			}
		};
		// Fires once, 15000 ms after creation, on the Timer's own thread.
		timer.schedule(task, 15000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap and cancels the timer, so the pending task cannot navigate after the
		// activity is gone.
		if (background != null) {
			background.recycle();
			background = null;
		}
		backgroundDrawable = null;
		mGestureDetector=null;
		if(task!=null) {
			task.cancel();
			task=null;
		}
		if(timer!=null) {
			timer.cancel();
			timer=null;
		}
	}
	
	public void gotoHomeScreen() {
		Intent intent=new Intent(this,IndexActivity.class);
		intent.putExtra("activityId", activityId);
		startActivity(intent);
		// overridePendingTransition exists from API level 5, so older devices get the default
		// transition.
		if (Build.VERSION.SDK_INT >= 5) {
			  overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		finish();
	}
	
	public void gotoPromotionScenicActivity() {
		Intent intent=new Intent(this,PromotionScenicGridActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("promotionName", promotionName);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) { 
		isTouched=true;
        // Every touch goes through the gesture detector, which calls onSingleTapUp and onFling
        // below; after onDestroy clears the detector, touches are just consumed.
        return mGestureDetector != null ? mGestureDetector.onTouchEvent(e): true; 
        } 

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		MobclickAgent.onEvent(this, "event_promotion_singletap");
		gotoPromotionScenicActivity();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
		float distanceX, float distanceY) { 
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) { 
		
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
		float velocityX, float velocityY) { 
		Log.i("Fling", "Fling Happened!"); 
		// Counts only right-to-left swipes that start more than 120 pixels right of where they
		// end, e.g. from x 400 to x 250 gives 150 and goes home; other flings are consumed without
		// action.
		if(e1.getX()-e2.getX()>120) {
			MobclickAgent.onEvent(this,"event_promotion_fling");
			gotoHomeScreen();
		}
		return true; 
	}
}
