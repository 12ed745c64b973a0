/*
 * About screen that shows the app version from Config.getVerName and wires three text rows to
 * actions: opening the website with an ACTION_VIEW intent, starting EditActivity_FeedBack, and
 * showing an introduction dialog through the showDialog/onCreateDialog mechanism. Each time it
 * resumes it clears the MyApp locate flag.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnovio.util.Config;

public class AboutActivity extends Activity {
	private TextView version;
	private TextView visit_us;
	private TextView feedback;
	private TextView introduce;
	
	private static final int DIALOG_INTRODUCE = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		version = (TextView) findViewById(R.id.version);
		version.setText("软件版本:" + Config.getVerName(this));
		
		visit_us = (TextView) findViewById(R.id.visit_us);
		visit_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Whichever app is registered for ACTION_VIEW on this URI handles it.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.tourapp.example")));
			}
		});
		
		feedback = (TextView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(AboutActivity.this, EditActivity_FeedBack.class));
			}
		});
		
		introduce = (TextView) findViewById(R.id.introduce);
		introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// showDialog calls onCreateDialog with this id only the first time; later taps
				// reuse the dialog the activity cached.
				showDialog(DIALOG_INTRODUCE);
			}
		});
		
	}

	protected void onResume() {
		// 取消定位
		MyApp.setNeedLocate(false);
		super.onResume();
	}
	
    @Override
    public void onDestroy() {
    	version = null;
    	visit_us = null;
    	feedback = null;
        super.onDestroy();
    }

    protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_INTRODUCE:
			{
				View diaView = View.inflate(this, R.layout.translucent_dialog, null);
				dialog = new Dialog(this, R.style.dialog_my);
				if (diaView != null) {
					dialog.setContentView(diaView);
					View ll = diaView.findViewById(R.id.ll_dialog);
					// Assumes the layout has ll_dialog with a background drawable; 160 of 255
					// leaves that background about 63% opaque.
					ll.getBackground().setAlpha(160);// 0~255透明度值
				}
				dialog.setCanceledOnTouchOutside(true);
				
				// The dialog is shown here as well as returned to showDialog.
				dialog.show();
			}
			break;
            default:
                    break;
		}
		// Any id other than DIALOG_INTRODUCE returns null.
		return dialog;
}
    
}
