/*
 * Lists every stored GPS entry, binding name, url and desc to the three text views of each row.
 * The cursor and helper stay open for the life of the activity.
 */
package com.dalnovio.virtualtour.gpscollect;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.dalnovio.virtualtour.R;

/**
 * 列出 GPSCollectDBHelper 中采集的GPS信息（名称、网址、说明），按添加顺序。
 */
public class GPSCollectQueryActivity extends ListActivity {

	private GPSCollectDBHelper dbhelper;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("GPS信息列表");
		dbhelper = new GPSCollectDBHelper(getApplicationContext());
		cursor = dbhelper.query();
		// Flag 0 turns off auto-requery, so the list shows the rows present when the activity was
		// created.
		setListAdapter(new SimpleCursorAdapter(this, R.layout.gps_row, cursor,
				new String[] { GPSCollectDBHelper.NAME, GPSCollectDBHelper.URL, GPSCollectDBHelper.DESC },
				new int[] { R.id.TextView01, R.id.TextView02, R.id.TextView03 }, 0));
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed first, then the helper that owns its database.
		cursor.close();
		dbhelper.close();
		super.onDestroy();
	}
}
