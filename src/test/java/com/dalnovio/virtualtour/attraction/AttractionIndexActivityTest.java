package com.dalnovio.virtualtour.attraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.scenic.SceIndex;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An attraction's page, opened as the area page (SceIndex) opens it from an attraction's picture. */
@RunWith(RobolectricTestRunner.class)
public class AttractionIndexActivityTest {
	/**
	 * Local cache folder for attraction 1001's pictures; the pictures test waits for files to
	 * appear here, so it has to start empty.
	 */
	private static final String PICTURES = "/sdcard/gongwan/picture/attraction/1001/";
	/**
	 * Cached header picture of attraction 1001 in area 101; its appearance on disk is the sign
	 * that the header download finished.
	 */
	private static final String HEADER = "/sdcard/gongwan/picture/scenic/s/101/1001_200X230_70.png";

	/**
	 * Runs before each test; deleting both caches stops a file left by an earlier test from
	 * satisfying the waits at once.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.start();
		FileUtil.deleteFile(PICTURES);
		FileUtil.deleteFile(HEADER);
	}

	/** From the picture in the area page's attraction list: picture, introduction, the two tabs; the comment tab gets the name; 360 opens. */
	@Test
	public void showsTheAttractionWithItsTabs() {
		// The extras the area page reads: area id 101, its name, and mapHave given as a string.
		Intent area = new Intent().putExtra("sceid", 101L).putExtra("sceName", "西湖").putExtra("mapHave", "0");
		SceIndex scenic = TestApp.launch(SceIndex.class, area);
		// Switches the area page to its attraction list, which fills in the background, hence the
		// wait that follows.
		scenic.findViewById(R.id.label_3).performClick();
		ListView list = (ListView) scenic.findViewById(R.id.AttractionListView);
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = null;
		// Builds rows from the top until the expected title matches; if no row matched, the index
		// would run past the adapter and throw.
		for (int i = 0; row == null; i++) {
			View candidate = list.getAdapter().getView(i, null, list);
			row = "断桥残雪".equals(TestApp.text(candidate, R.id.ItemTitle)) ? candidate : null;
		}
		row.findViewById(R.id.attrImageView).performClick();
		AttractionIndexActivity page = TestApp.launch(AttractionIndexActivity.class, TestApp.nextStarted(scenic));
		// Keeps the layout's own drawable, so a later wait can tell when the downloaded picture
		// has replaced it.
		Drawable placeholder = ((ImageView) page.findViewById(R.id.attractionheadpic)).getDrawable();
		// The tabs appear only after the page's data arrives; once the comment tab exists, the
		// pictures tab can be checked.
		TestApp.idleUntil(() -> tab(page, R.string.attactioncomment) != null);
		assertNotNull(tab(page, R.string.attractionpic));
		assertEquals("断桥残雪", ((TextView) page.findViewById(R.id.tvtitle)).getText().toString());
		// The expected introduction keeps its leading spaces exactly as the screen shows them.
		assertEquals("        断桥在白堤东端，冬日雪后桥面似断非断。",
				((TextView) page.findViewById(R.id.descriptionTV)).getText().toString());
		ImageView header = (ImageView) page.findViewById(R.id.attractionheadpic);
		// The downloaded picture replaces the layout's placeholder.
		TestApp.idleUntil(() -> new File(HEADER).exists() && header.getDrawable() != placeholder);
		assertTrue(header.getDrawable() instanceof BitmapDrawable);

		// The second radio button must switch the tab host to index 1.
		page.findViewById(R.id.radio_button1).performClick();
		assertEquals(1, page.mth.getCurrentTab());
		// The comment screen titles itself from attractionName.
		assertEquals("断桥残雪", tab(page, R.string.attactioncomment).getStringExtra("attractionName"));

		// The 360 button starts Attraction360Activity; launching it with that intent and finishing
		// it checks that it opens.
		page.findViewById(R.id.iB360).performClick();
		Intent next = TestApp.nextStarted(page);
		assertEquals(Attraction360Activity.class.getName(), next.getComponent().getClassName());
		TestApp.launch(Attraction360Activity.class, next).finish();
	}

	/** The small pictures are downloaded into the grid; a tap opens the big one. */
	@Test
	public void picturesTabDownloadsTheGridAndOpensTheBigPicture() throws Exception {
		// the intent the area page sends
		Intent intent = new Intent().putExtra("attractionID", 1001L).putExtra("sceid", 101L);
		AttractionIndexActivity page = TestApp.launch(AttractionIndexActivity.class, intent);
		TestApp.idleUntil(() -> tab(page, R.string.attractionpic) != null);
		// Robolectric's TabHost only records its tabs, so the tab's content intent is launched as
		// an activity of its own.
		AttractionImageActivity pictures = TestApp.launch(AttractionImageActivity.class, tab(page, R.string.attractionpic));
		// length() is 0 for a missing file, so this waits until both small pictures (suffix _s)
		// have content, not just until a download begins.
		TestApp.idleUntil(() -> new File(PICTURES + "1001_s.png").length() > 0
				&& new File(PICTURES + "1001_2_s.png").length() > 0);
		GridView grid = (GridView) pictures.findViewById(R.id.gv);
		// Position 1 is the second tile; getView builds it from the cached file, so its drawable
		// is a BitmapDrawable.
		View tile = grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivshow);
		assertTrue(((ImageView) tile).getDrawable() instanceof BitmapDrawable);
		tile.performClick();

		Intent next = TestApp.nextStarted(pictures);
		assertEquals(AttractionGalActivity.class.getName(), next.getComponent().getClassName());
		// The tapped index reaches the gallery under the key "postion", here 1.
		assertEquals(1, next.getIntExtra("postion", -1));
		// The first picture's big one is already here, so only the tapped one is downloaded.
		Files.copy(new File("stubs/server/data/files/pic/attraction/1001.png").toPath(), new File(PICTURES + "1001.png").toPath());
		// With the first big picture copied in, only 1001_2.png is left to fetch, and the next
		// wait ends when it has content.
		AttractionGalActivity gallery = TestApp.launch(AttractionGalActivity.class, next);
		TestApp.idleUntil(() -> new File(PICTURES + "1001_2.png").length() > 0);
		Gallery view = (Gallery) gallery.findViewById(R.id.myGallery01);
		// Polls the gallery's second item until it holds a bitmap 64 pixels wide, which the test
		// takes as the downloaded picture.
		TestApp.idleUntil(() -> {
			View shown = view.getAdapter().getView(1, null, view);
			return ((ImageView) shown).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap().getWidth() == 64;
		});
		assertEquals(1, view.getSelectedItemPosition());
	}

	/** The content of the tab named by the string, as the TabHost would start it. */
	private static Intent tab(AttractionIndexActivity page, int name) {
		// Tabs are found by their label string used as the tag; a null spec means the tab is not
		// added yet, which lets idleUntil poll on it.
		TabHost.TabSpec spec = shadowOf(page.mth).getSpecByTag(page.getString(name));
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}
}
