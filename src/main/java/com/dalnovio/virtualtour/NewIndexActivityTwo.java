/*
 * Alternative entry screen with the same startup as IndexActivity: the server choice for
 * jni.DrMapEngineInit and the BitmapManager capacity from the display size. It inflates
 * R.layout.dalnovio and uses six ImageViews as buttons. Five of them open screens, three directly
 * and two through getLogin's sign-in check; the about image's handler is empty and no long press
 * is wired. Back shows the exit dialog built in onCreateDialog, whose OK path sends the analytics
 * pause, clears the app cache and finishes.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.personal.PersonalActivity;
import com.dalnovio.virtualtour.sns.follow.MemberPositionActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;
import com.dalnovio.virtualtour.travelnote.TravelActivity;

public class NewIndexActivityTwo extends Activity {
    /**
     * Dialog id for the exit confirmation; onCreateDialog only builds a dialog for this value.
     */
    private static final int EXIT = -1;
    
    static {
        // Runs once per class initialization, loading the native library named jni before any
        // onCreate.
        System.loadLibrary("jni");
    }
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		MobclickAgent.onResume(this);
		
		String host;
		String url;
		host = "mobile.virtualtour.example";
		url = "http://" + host;
		
		if (url.indexOf("192.168") > 1) {
			MyLog.i("vtour_forever:you are in test enviroment");
			MyLog.i("vtour_forever:host:" + host);
			jni.DrMapEngineInit("/sdcard/gongwan", "192.168.16.230", "/sns_api_web", 8080);
		} else if(url.indexOf("203.0.113") > 1) {
			MyLog.i("vtour_forever:you are in new product enviroment");
			MyLog.i("vtour_forever:host:" + host);
			jni.DrMapEngineInit("/sdcard/gongwan", "203.0.113.170", "/mobile", 8090);
		} else {
			MyLog.i("vtour_forever:you are in product enviroment");
			jni.DrMapEngineInit("/sdcard/gongwan", host, "", 80);
		}
		// Must precede setContentView, or the window throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
        this.setContentView(R.layout.dalnovio);
        
        Display display = this.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Example: 720x1280 gives xn = 2 + 2 = 4 and yn = 5 + 2 = 7, so count = 5 * 8 = 40.
		int xn = (w/256)+2;
		int yn = (h/256)+2;
		int count = (xn+1)*(yn+1);
		BitmapManager.setCapacity(count);
        
        ImageView btsce = (ImageView) findViewById(R.id.xuniyou);
        ImageView bttourlog = (ImageView) findViewById(R.id.youji);
        ImageView bthall = (ImageView) findViewById(R.id.dating);
        ImageView btnearby = (ImageView) findViewById(R.id.zhoubian);
        ImageView btpersonal = (ImageView) findViewById(R.id.geren);
        ImageView btabout = (ImageView) findViewById(R.id.guanyu);
        
        
        btsce.setOnClickListener(new OnClickListener(){//打开虚拟旅行列表
        	@Override
			public void onClick(View v){
        		Intent i = new Intent(NewIndexActivityTwo.this,TourVirtualIndexActivity.class);
        		startActivity(i);
        	}
        });
        
        bttourlog.setOnClickListener(new OnClickListener(){//游记
        	@Override
			public void onClick(View v){
        		startActivity(new Intent(NewIndexActivityTwo.this, TravelActivity.class));
        	}
        });
        
        bthall.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v){
        		Intent i = new Intent(NewIndexActivityTwo.this,MicroTourListActivity.class);
        		startActivity(i);
        	}
        });
        
        btnearby.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v){
        		// getLogin checks the signed-in tourist before opening either screen, sending
        		// anonymous users to the login activity instead.
        		getLogin("MemberPositionActivity");
        	}
        });
        
        btpersonal.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v){
        		getLogin("PersonalActivity");
        	}
        });
        
        btabout.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			}
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back shows the exit dialog but is not consumed here; the event also reaches
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialog(EXIT);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
		switch(id){
			case EXIT:
				// Built on the first showDialog(EXIT) and reused afterwards. OK pairs the
				// analytics pause with the onResume in onCreate before clearing MyApp's cache map
				// and finishing; the negative button just closes.
				dialog = new AlertDialog.Builder(NewIndexActivityTwo.this)
				.setTitle(R.string.app_about).setMessage(R.string.exit_msg).setPositiveButton(
				R.string.str_ok,new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						MobclickAgent.onPause(NewIndexActivityTwo.this);
						MyApp.clearCacheMap();
						finish();
					}
				}).setNegativeButton(R.string.str_no, new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
					}
				}).create();
				break;
		}
		return dialog;
	}
	
	/**
	 * Opens the named screen for a non-anonymous tourist, and an unknown name opens nothing.
	 * Otherwise it sends the user to LoginActivity_Two with "toPage" and "TAG" extras, starting
	 * nothing when toPage is empty.
	 */
	private void getLogin(String toPage) {
		Tourist curTourist = MyApp.getTourist();
		if (curTourist != null && !curTourist.getUsername().equalsIgnoreCase("anonymous")) {
			if (!TextUtils.isEmpty(toPage) && toPage.equals("MemberPositionActivity")) {
				Intent i = new Intent(NewIndexActivityTwo.this, MemberPositionActivity.class);
				startActivity(i);
			} else if (!TextUtils.isEmpty(toPage) && toPage.equals("PersonalActivity")) {
				Intent i = new Intent(NewIndexActivityTwo.this, PersonalActivity.class);
				startActivity(i);
			}
		} else {
			Intent intent = new Intent();  
	        intent.setClass(this, LoginActivity_Two.class);    
	        Bundle mbundle = new Bundle();    
	        if (!TextUtils.isEmpty(toPage)) {
	        	intent.putExtras(mbundle);
	        	intent.putExtra("toPage", toPage);
	        	intent.putExtra("TAG", NewIndexActivityTwo.class.getSimpleName());
	        	startActivity(intent);
	        }   
		}
	}
}
