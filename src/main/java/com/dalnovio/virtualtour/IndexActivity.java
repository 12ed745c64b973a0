/*
 * Entry screen. On creation it picks a map-engine server from a URL built on a fixed host and
 * passes it to jni.DrMapEngineInit, sizes BitmapManager's capacity from the display, and wires six
 * buttons to other activities. The nearby and personal buttons go through getLogin, which opens
 * the target only for a signed-in, non-anonymous tourist and otherwise routes to the login screen
 * with the target's name. Back is intercepted to show a confirm dialog built in onCreateDialog.
 * That dialog's OK path pairs the analytics pause with the onResume made in onCreate, clears the
 * app cache and finishes.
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
import android.widget.Button;

import com.mobclick.android.MobclickAgent;
import com.dalnovio.datastruct.Facilitie;
import com.dalnovio.datastruct.FacilitiePic;
import com.dalnovio.datastruct.Relation;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.result.FacilitiePicResult;
import com.dalnovio.datastruct.result.FacilitieResult;
import com.dalnovio.datastruct.result.RelationListResult;
import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.personal.PersonalActivity;
import com.dalnovio.virtualtour.scenic.ScenicActivity;
import com.dalnovio.virtualtour.sns.follow.MemberPositionActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;
import com.dalnovio.virtualtour.travelnote.TravelActivity;

import java.util.List;

public class IndexActivity extends Activity{
    /**
     * Dialog id passed to showDialog on Back and matched in onCreateDialog; the platform keeps the
     * dialog built for an id, so onCreateDialog builds it once and later showDialog calls reuse
     * it.
     */
    private static final int EXIT = -1;
    
    static {
        // Loads the native library named jni once, when the class is first initialized, so it is
        // present before any instance's onCreate runs.
        System.loadLibrary("jni");
    }
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		// The analytics session starts here rather than in onResume; the matching onPause is only
		// sent from the exit dialog's OK button.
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
		// requestFeature must come before setContentView; the platform throws if a window feature
		// is requested after content is added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
        this.setContentView(R.layout.newindex); 
        
        Display display = this.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Integer division then padding: on a 480x800 display, xn = 480/256 + 2 = 3 and yn =
		// 800/256 + 2 = 5, so count = 4 * 6 = 24 is given to BitmapManager.setCapacity.
		int xn = (w/256)+2;
		int yn = (h/256)+2;
		int count = (xn+1)*(yn+1);
		BitmapManager.setCapacity(count);
        
        Button btsce = (Button) findViewById(R.id.button1);
        Button bttourlog = (Button) findViewById(R.id.button2);
        
        Button bthall = (Button) findViewById(R.id.button3);
        Button btnearby = (Button) findViewById(R.id.button5);
        Button btpersonal = (Button) findViewById(R.id.button4);
        Button btabout = (Button) findViewById(R.id.button6);
        
        
        btsce.setOnClickListener(new OnClickListener(){//打开虚拟旅行列表
        	@Override
			public void onClick(View v){
        		Intent i = new Intent(IndexActivity.this,TourVirtualIndexActivity.class);
        		startActivity(i);
        	}
        });
        
        // A long press on the same button opens ScenicActivity instead, copying this activity's
        // launch intent extras onto the new intent. Returning true consumes the press, so the
        // plain click handler does not also fire.
        btsce.setOnLongClickListener(new View.OnLongClickListener(){//景区列表（我的景区、全部景区）
        	public boolean onLongClick(View v){
        		startActivity(new Intent(IndexActivity.this, ScenicActivity.class).putExtras(getIntent()));
        		return true;
        	}
        });
        
        bttourlog.setOnClickListener(new OnClickListener(){//游记
        	@Override
			public void onClick(View v){
        		startActivity(new Intent(IndexActivity.this, TravelActivity.class));
        	}
        });
        
        bthall.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v){
        		Intent i = new Intent(IndexActivity.this,MicroTourListActivity.class);
        		startActivity(i);
        	}
        });
        
        btnearby.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v){
        		// The nearby and personal screens need a signed-in user, so these two buttons go
        		// through getLogin with the target's simple class name as a string key.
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
				startActivity(new Intent(IndexActivity.this, AboutActivity.class));
			}
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true swallows Back, so the activity only finishes through the dialog's OK
			// button.
			showDialog(EXIT);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
		switch(id){
			case EXIT:
				dialog = new AlertDialog.Builder(IndexActivity.this)
				.setTitle(R.string.app_about).setMessage(R.string.exit_msg).setPositiveButton(
				R.string.str_ok,new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						MobclickAgent.onPause(IndexActivity.this);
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
	 * Calls four DataPreload lookups with fixed ids and picture paths and logs the fields of each
	 * result. It writes a distinct message at the first null or empty level of every nested result
	 * instead of dereferencing it.
	 */
	private void test() {
		String facUrl = "/photo/illustration/2012_05/6B92A2634753F86F8E4F79B97DAE904D-7666544_big.jpg";
		String facUrlThu = "/photo/illustration/2012_05/6B92A2634753F86F8E4F79B97DAE904D-7666544_thu.jpg";
		String facurl = "/photo/illustration/2012_05/6B92A2634753F86F8E4F79B97DAE904D-7666544.jpg";
		String facName = "肉咝咝";
		FacilitieResult facilitieRes = DataPreload.getFacilitieResult(1479L, 1800000L, facName, facUrl, facUrlThu, facurl, 276, 354);
		if (facilitieRes != null) {
			Facilitie facilitie = facilitieRes.getFacilitie();
			if (facilitie != null) {
				String tempName = facilitie.getFacName();
				MyLog.i("vtour_0523:facName:" + tempName);
			} else {
				MyLog.i("vtour_0523:facilitie is null");
			}
		} else {
			MyLog.i("vtour_0523:facilitieResult is null");
		}
		
		FacilitiePicResult facilitiePicRes = DataPreload.getFacilitiePicResult(1479L);
		if (facilitiePicRes != null) {
			FacilitiePic facilitiePic = facilitiePicRes.getFacilitiePic();
			if (facilitiePic != null) {
				int count = facilitiePic.getPic_count();
				List<Relation> picurllist = facilitiePic.getPicurllist();
				if (picurllist != null) {
					int size = picurllist.size();
					MyLog.i("vtour_0523:picurllist size:" + size);
					// Guards get(0) so an empty list logs "relation is null" rather than throwing.
					Relation relation = size > 0 ? picurllist.get(0) : null;
					if (relation != null) {
						String url = relation.getPicUrl();
						if (!TextUtils.isEmpty(url)) {
							MyLog.i("vtour_0523:picUrl :" + url);
						} else {
							MyLog.i("vtour_0523:picUrl is empty");
						}
					} else {
						MyLog.i("vtour_0523:relation is null");
					}
				} else {
					MyLog.i("vtour_0523:picurllist is null");
				}
				MyLog.i("vtour_0523:pic_count :" + count);
			} else {
				MyLog.i("vtour_0523:facilitiePic is null");
			}
		} else {
			MyLog.i("vtour_0523:facilitiePicResult is null");
		}

		RelationListResult res2 = DataPreload.getRelationListResult(1479L, 1);
		if (res2 != null) {
			List<Relation> tempList1 = res2.getRelationAL();
			if (tempList1 != null && tempList1.size() > 0) {
				Relation relation = tempList1.get(0);
				if (relation != null) {
					String url = relation.getPicUrl();
					if (url != null) {
						MyLog.i("vtour_0523:relationListResult:picUrl:" + url);
					}
				}
			}
		}

		FacilitieResult facilitieRes2 = DataPreload.getFacilitieSimpleResult(2569L);
		if (facilitieRes2 != null) {
			Facilitie facilitie = facilitieRes2.getFacilitie();
			if (facilitie != null) {
				String tempFacName = facilitie.getFacName();
				if (tempFacName != null) {
					MyLog.i("vtour_0523:facilitieResultSimple:facName:" + tempFacName);
				}
			}
		}
	}
	
	/**
	 * Routes by a string key. For a non-null tourist whose username is not "anonymous" in any
	 * letter case, "MemberPositionActivity" or "PersonalActivity" starts that activity, and any
	 * other value starts nothing. Otherwise LoginActivity_Two is started with extras "toPage" (the
	 * target) and "TAG" (this class's simple name). A null or empty toPage starts nothing in
	 * either branch.
	 */
	private void getLogin(String toPage) {
		Tourist curTourist = MyApp.getTourist();
		if (curTourist != null && !curTourist.getUsername().equalsIgnoreCase("anonymous")) {
			if (!TextUtils.isEmpty(toPage) && toPage.equals("MemberPositionActivity")) {
				Intent i = new Intent(IndexActivity.this, MemberPositionActivity.class);
				startActivity(i);
			} else if (!TextUtils.isEmpty(toPage) && toPage.equals("PersonalActivity")) {
				Intent i = new Intent(IndexActivity.this, PersonalActivity.class);
				startActivity(i);
			}
		} else {
			Intent intent = new Intent();  
	        intent.setClass(this, LoginActivity_Two.class);    
	        Bundle mbundle = new Bundle();    
	        if (!TextUtils.isEmpty(toPage)) {
	        	intent.putExtras(mbundle);
	        	intent.putExtra("toPage", toPage);
	        	intent.putExtra("TAG", IndexActivity.class.getSimpleName());
	        	startActivity(intent);
	        }   
		}
	}
}
