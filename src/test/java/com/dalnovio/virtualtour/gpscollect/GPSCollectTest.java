/*
 * Adds a collected point through the add screen, then checks that it shows in the query screen's
 * list and sits in GPSCollectDBHelper's table with the name and url that were typed.
 */
package com.dalnovio.virtualtour.gpscollect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A collected point's name, url and description saved in the local database and listed. */
@RunWith(RobolectricTestRunner.class)
public class GPSCollectTest {

	@Test
	public void addedPointIsSavedAndListed() {
		TestApp.start();
		Intent intent = new Intent().putExtra("longitude", 120.14).putExtra("latitude", 30.25);
		GPSCollectAddActivity add = TestApp.launch(GPSCollectAddActivity.class, intent);
		// The name field starts out holding the longitude that was passed in, 120.14 here.
		assertEquals("120.14", ((EditText) add.findViewById(R.id.EditTextName)).getText().toString());
		((EditText) add.findViewById(R.id.EditTextName)).setText("断桥");
		((EditText) add.findViewById(R.id.EditTextUrl)).setText("http://example.org/duanqiao");
		((EditText) add.findViewById(R.id.EditTextDesc)).setText("白堤东端");
		add.findViewById(R.id.ButtonAdd).performClick();

		// Adding starts the query screen; its intent is read from the shadow without idling.
		GPSCollectQueryActivity query = TestApp.launch(GPSCollectQueryActivity.class, shadowOf(add).getNextStartedActivity());
		ListView list = query.getListView();
		// A single row, since each test starts with new app files and so with an empty table.
		assertEquals(1, list.getAdapter().getCount());
		TextView desc = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TextView03);
		assertEquals("白堤东端", desc.getText().toString());
		// A new helper on the same context reads the stored row; try-with-resources closes the
		// cursor.
		try (Cursor c = new GPSCollectDBHelper(add).query()) {
			c.moveToFirst();
			assertEquals("断桥", c.getString(c.getColumnIndex("name")));
			assertEquals("http://example.org/duanqiao", c.getString(c.getColumnIndex("url")));
		}
	}
}
