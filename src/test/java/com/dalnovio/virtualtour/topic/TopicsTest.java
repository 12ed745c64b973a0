/*
 * Robolectric tests for the topics tab and for an older topics list. The first test goes from the
 * home button to the tab host, opens tab "3", taps a banner's icon, and then follows the topic
 * screen to an area's map. At each step it checks the id carried forward. The second test hands
 * the older list one topic as a list of maps, checks that the manifest can resolve the activity,
 * and checks the id and title that a picture tap passes on. A fresh TestApp.start() runs before
 * each test.
 */
package com.dalnovio.virtualtour.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The topics tab: the server's banners, a topic's text and areas, an area's map. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	@Test
	public void bannerOpensTheTopicAndAnAreaItsMap() {
		TourVirtualIndexActivity tabs = TestApp.fromHome(R.id.button1, TourVirtualIndexActivity.class);
		tabs.findViewById(R.id.label_4).performClick();
		// The fourth label selects the tab whose tag is "3".
		assertEquals("3", tabs.getTabHost().getCurrentTabTag());
		TopicsListActivityTwo topics = (TopicsListActivityTwo) TestApp.tab(tabs, "3");
		ListView banners = topics.getListView();
		TestApp.idleUntil(() -> banners.getAdapter() != null);
		assertEquals(2, banners.getAdapter().getCount());
		// The click goes to the row's icon view, not the row itself, and row 1 is the second of
		// the two banners.
		banners.getAdapter().getView(1, null, banners).findViewById(R.id.icon).performClick();
		Intent open = shadowOf(topics).getNextStartedActivity();
		// The second banner's topic has id 2, which the topic screen below is launched with.
		assertEquals(2L, open.getLongExtra("id", 0));

		TopicsItemListActivity topic = TestApp.launch(TopicsItemListActivity.class, open);
		ListView areas = (ListView) topic.findViewById(R.id.AttractionListView);
		TestApp.idleUntil(() -> areas.getAdapter() != null);
		assertEquals("古都寻迹", ((TextView) topic.findViewById(R.id.tvtitle)).getText().toString());
		assertTrue(((TextView) topic.findViewById(R.id.topoicsitem_introduce)).getText().toString().contains("紫禁城"));
		topic.findViewById(R.id.Button_allclose2).performClick();
		// Button_allclose2 switches the flipper to its child at index 2.
		assertEquals(2, ((ViewFlipper) topic.findViewById(R.id.details)).getDisplayedChild());
		assertEquals(1, areas.getAdapter().getCount());
		// The topic's one area opens the area map with scene id 201.
		areas.performItemClick(null, 0, 0);
		Intent map = TestApp.nextStarted(topic);
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(201L, map.getLongExtra("sceId", 0));
	}

	/** The older topics list, which nothing in the code starts, shows the topics it is handed; a picture opens its topic. */
	@Test
	public void olderTopicsListOpensTheTopicsItIsHanded() {
		HashMap<String, Object> topic = new HashMap<String, Object>();
		topic.put("id", 2L);
		topic.put("title", "古都寻迹");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicsListActivity.class)
				.putExtra("mData", new ArrayList<Map<String, Object>>(List.of(topic)));
		// A non-null resolve means the manifest declares the activity, even though no code starts
		// it.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
		TopicsListActivity topics = TestApp.launch(TopicsListActivity.class, open);
		ListView list = topics.getListView();
		// One map was handed in, so the list has one row.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.icon).performClick();
		Intent item = shadowOf(topics).getNextStartedActivity();
		assertEquals(TopicsItemListActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(2L, item.getLongExtra("id", 0));
		// The title is passed on together with the id, both taken from the handed map.
		assertEquals("古都寻迹", item.getStringExtra("title"));
	}
}
