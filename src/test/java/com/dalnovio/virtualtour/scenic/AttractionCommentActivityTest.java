/*
 * Opens the attraction detail page with the extras the area page sends and checks several things:
 * gallery, page dots, description, comments, full-screen viewer, routing of the write button, and
 * the audio guide. Setup deletes the cached audio and pictures so that each test downloads them
 * from the stub server. It registers a 60-second media entry for the audio path (60000 ms, no
 * preparation delay) and makes every bind to MusicPlayerService return one real service instance.
 * Pages opened through fromAreaPage are recorded, and leavePage waits for playback to start before
 * destroying them. That way the audio work begun in a test ends inside it.
 */
package com.dalnovio.virtualtour.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.util.FileUtil;
import com.dalnovio.util.view.FlowIndicator;
import com.dalnovio.virtualtour.FullScreamActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.musicplayer.MusicPlayerService;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An attraction's detail and comments, opened as the area page's attraction list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AttractionCommentActivityTest {
	/**
	 * Where the page stores the downloaded audio; it is also the data source key of the media
	 * entry registered in setUp.
	 */
	private static final String AUDIO = "/sdcard/gongwan/audio/1001.dat";
	/**
	 * The one service instance every binding receives; tests read its playing state directly.
	 */
	private MusicPlayerService player;
	/**
	 * Set only by fromAreaPage. It stays null when a test builds the page itself, and leavePage
	 * then does nothing.
	 */
	private ActivityController<AttractionCommentActivity> opened;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		FileUtil.deleteFile(AUDIO);
		// Each cached picture size of attractions 1001 and 1002 is deleted, so the tests below
		// wait on new downloads.
		for (String name : new String[] { "1001_s_640X295_70", "1001_s_600X0_70", "1001_2_s_640X295_70", "1001_2_s_600X0_70",
				"1002_640X295_70" }) {
			FileUtil.deleteFile("/sdcard/gongwan/picture/attraction/pic_attraction_" + name + ".png");
		}
		// The media engine and the service binding, as Android provides them.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		player = Robolectric.setupService(MusicPlayerService.class);
		// Any bindService for MusicPlayerService now hands out this player's binder, so the page
		// and the test observe the same service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class), player.onBind(null));
	}

	/** The audio work of the last page ends here, not in the next test: downloaded, played, then left. */
	@After
	public void leavePage() {
		// Skipped when the test has already destroyed the page itself, as the audio test does.
		if (opened != null && !opened.get().isDestroyed()) {
			TestApp.idleUntil(() -> player.isPlaying());
			opened.pause().stop().destroy();
		}
	}

	private ActivityController<AttractionCommentActivity> fromAreaPage() {
		// Attraction 1001 has two pictures and an audio guide on the stub server, as the checks
		// below show; sceid is the area the page came from.
		Intent intent = new Intent().putExtra("attractionID", 1001L).putExtra("sceid", 101L)
				.putExtra("attractionINFO", "断桥在白堤东端，冬日雪后桥面似断非断。").putExtra("attractionName", "断桥残雪");
		return opened = Robolectric.buildActivity(AttractionCommentActivity.class, intent).setup();
	}

	/** Gallery with page dots, detail, the server's comments, and the full-screen viewer. */
	@Test
	public void showsGalleryDetailCommentsAndFullScreen() {
		TestApp.comment(TestApp.login(), 1001L, 3, "雪后断桥最美");

		AttractionCommentActivity page = fromAreaPage().get();
		assertEquals("断桥残雪", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.section_list_view);
		TestApp.idleUntil(() -> page.findViewById(R.id.myGallery01) != null);
		// Two pictures: the page dots show, at the bottom until the audio bar takes it.
		TestApp.idleUntil(() -> dots(page, R.id.pageIndex_bottom) == View.VISIBLE || dots(page, R.id.pageIndex) == View.VISIBLE);
		TestApp.idleUntil(() -> new File("/sdcard/gongwan/picture/attraction/pic_attraction_1001_s_640X295_70.png").exists());
		// Row 2 of the detail list shows the text passed in attractionINFO.
		assertEquals("断桥在白堤东端，冬日雪后桥面似断非断。", ((TextView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.attractioninfo)).getText().toString());

		// The comments tab fetches from the server; the comment written in setup-of-test is read
		// from the last row once more than two rows are listed.
		page.findViewById(R.id.label_2).performClick();
		TestApp.idleUntil(() -> list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("雪后断桥最美", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		Gallery gallery = (Gallery) page.findViewById(R.id.myGallery01);
		// A tap while another picture or an avatar is downloading does nothing: the user taps again.
		TestApp.idleUntil(() -> gallery.performItemClick(null, 1, 1) && shadowOf(page).peekNextStartedActivity() != null);
		Intent viewer = TestApp.nextStarted(page);
		assertEquals(FullScreamActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(new File(viewer.getStringExtra("filePath")).exists());
		// Position 1 is the second picture, the one clicked, passed on so the viewer opens at it.
		assertEquals(1, viewer.getIntExtra("gallySelectPosition", -1));

		FullScreamActivity full = Robolectric.buildActivity(FullScreamActivity.class, viewer).setup().get();
		assertEquals(2, ((Gallery) full.findViewById(R.id.gallery)).getAdapter().getCount());
		// A single tap finishes the viewer with RESULT_OK. The result is handed back to the page
		// by hand, and the page then selects the picture the viewer was on, here still 1.
		full.onSingleTapConfirmed();
		assertTrue(full.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		shadowOf(page).receiveResult(viewer, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		assertEquals(1, ((Gallery) page.findViewById(R.id.myGallery01)).getSelectedItemPosition());
	}

	/** One picture and no audio: no page dots, no audio bar, no player bound. */
	@Test
	public void singlePictureWithoutAudioShowsNeitherDotsNorAudioBar() {
		// Built without fromAreaPage, so opened stays null. Attraction 1002 has one picture and no
		// audio, and no sceid or description extras are given.
		Intent intent = new Intent().putExtra("attractionID", 1002L).putExtra("attractionName", "苏堤春晓");
		AttractionCommentActivity page = Robolectric.buildActivity(AttractionCommentActivity.class, intent).setup().get();
		TestApp.idleUntil(() -> page.findViewById(R.id.myGallery01) != null
				&& new File("/sdcard/gongwan/picture/attraction/pic_attraction_1002_640X295_70.png").exists());
		assertEquals(View.GONE, dots(page, R.id.pageIndex_bottom));
		assertEquals(View.GONE, dots(page, R.id.pageIndex));
		assertEquals(View.GONE, page.findViewById(R.id.audio).getVisibility());
		// No binding was requested, since there is no audio to play.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** Writing a comment opens the editor for a member and the login otherwise. */
	@Test
	public void writeOpensTheEditorOrTheLoginFirst() {
		AttractionCommentActivity page = fromAreaPage().get();
		page.findViewById(R.id.label_2).performClick();
		View write = page.findViewById(R.id.microtour_comment_write);
		assertEquals(View.VISIBLE, write.getVisibility());
		write.performClick();
		// Nobody is logged in yet, so the write button opens login and names the editor as the
		// page to go to after it.
		Intent login = TestApp.nextStarted(page);
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals("EditActivity_Comment", login.getStringExtra("toPage"));

		// After logging in, the same button opens the editor directly with the attraction id and
		// the caller's tag.
		TestApp.login();
		write.performClick();
		Intent editor = TestApp.nextStarted(page);
		assertEquals(EditActivity_Comment.class.getName(), editor.getComponent().getClassName());
		assertEquals(1001L, editor.getLongExtra("attractionID", 0));
		assertEquals("AttractionCommentActivity", editor.getStringExtra("TAG"));
	}

	/** The audio is downloaded in parts and played by the service; pause, play and stop. */
	@Test
	public void audioGuideDownloadsAndPlays() {
		ActivityController<AttractionCommentActivity> controller = fromAreaPage();
		AttractionCommentActivity page = controller.get();
		TestApp.idleUntil(() -> player.isPlaying());
		// Equal lengths show that every downloaded part was joined into the stored audio file.
		assertEquals(new File("stubs/server/data/files/audio/1001.mp3").length(), new File(AUDIO).length());
		assertEquals(View.VISIBLE, page.findViewById(R.id.audio).getVisibility());
		TextView state = (TextView) page.findViewById(R.id.audioTV);
		// The label names what the button will do next: pause while playing, play while paused.
		assertEquals("暂停", state.getText().toString());

		page.findViewById(R.id.play_pause_btn).performClick();
		assertFalse(player.isPlaying());
		assertEquals("播放", state.getText().toString());
		page.findViewById(R.id.play_pause_btn).performClick();
		assertTrue(player.isPlaying());
		assertEquals("暂停", state.getText().toString());

		// Destroying the page stops playback and unbinds exactly one connection. The downloaded
		// audio stays on storage for the next visit.
		controller.pause().stop().destroy();
		assertFalse(player.isPlaying());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(new File(AUDIO).exists());
	}

	/**
	 * Reads the visibility of one of the two page-dot indicators; the cast checks that the view is
	 * a FlowIndicator.
	 */
	private static int dots(Activity page, int id) {
		return ((FlowIndicator) page.findViewById(id)).getVisibility();
	}

}
