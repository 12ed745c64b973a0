/*
 * Activity that shows an alarm dialog as soon as it is created; confirming opens BroadCactRealtime
 * and closes this activity, while the negative button only dismisses the dialog.
 */
package com.dalnovio.virtualtour.bc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dalnovio.virtualtour.R;

public class BCAlarmAlert extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        showTips();
    }

	private void showTips() {
        new AlertDialog.Builder(this).setTitle(R.string.app_about)
        		.setIcon(R.drawable.clock)
                .setMessage(R.string.boardcastquery_alarm)
                .setPositiveButton(R.string.str_ok,
                			new DialogInterface.OnClickListener() {
                            public void onClick(
                                                DialogInterface dialog, int which) {
                            	// finish comes after startActivity so the alarm screen is taken
                            	// off the back stack and Back does not return to it.
                            	Intent i = new Intent(BCAlarmAlert.this,BroadCactRealtime.class);
                        		startActivity(i);
                        		finish();
                            }
                        })
                .setNegativeButton(R.string.str_no,
                        new DialogInterface.OnClickListener() {
                            // Empty handler: the dialog closes but this activity stays open.
                            public void onClick(
                                                DialogInterface dialog, int which) {}
                        }).show();
	}
}
