/*
 * Shows a user's head photo full screen. onCreate reads "photoPath" and "photoName" from the
 * intent extras, joins them into a remote image URL, loads the bitmap through PhotoUtil on a
 * worker thread and posts it to the ImageView with runOnUiThread.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.dalnovio.util.PhotoUtil;

//全屏显示头像
public class PhoFullScream extends Activity{
	
	private String remoteUri;
	private ImageView photo;
	
	private String photoPath;
	private String photoName;
	private Bitmap curPhoto = null;
	
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.fullscreen);
		photo = (ImageView)findViewById(R.id.allscream);
		 
		// The launching intent must carry extras; both values go into the URL as given, so a
		// missing one appears as "null" in the path.
		Bundle bundle = this.getIntent().getExtras();
		photoPath = bundle.getString("photoPath");
		photoName = bundle.getString("photoName");
		Log.d("Photo","photoName is: "+photoName);
		remoteUri = "http://192.168.16.104:8001/img_head/"+photoPath+"/"+photoName;
		// The photo is fetched off the UI thread. On failure the stack trace is printed and the
		// view stays empty.
		new Thread(new Runnable() {
			public void run() {
				try {
					curPhoto = PhotoUtil.getBitmapFromUrl(remoteUri);
					runOnUiThread(new Runnable() {
						public void run() {
							photo.setImageBitmap(curPhoto);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
