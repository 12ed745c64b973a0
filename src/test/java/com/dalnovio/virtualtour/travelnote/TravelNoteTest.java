/*
 * Robolectric tests of the travel-note screens reached from the home screen, each beginning with
 * TestApp.start(). Every test drives the screens by clicks, waits with TestApp.idleUntil for the
 * asynchronous loads, and then checks list contents, the current tab or the next started intent.
 * One test adds a note with id 99 to the server's travels table, and tearDown removes it again so
 * that each test sees the same notes.
 */
package com.dalnovio.virtualtour.travelnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel notes from the home screen: the square, a note's detail, the notes tab and my notes. */
@RunWith(RobolectricTestRunner.class)
public class TravelNoteTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	@After
	public void tearDown() {
		synchronized (StubServer.store()) {
			// Only the note added in hotOrdersByMicrotours has id 99. The removal holds the
			// store's lock, as every edit of the store in these tests does.
			StubServer.store().table("travels").removeIf(o -> o.get("id").getAsLong() == 99);
		}
	}

	private static String firstName(ListView list) {
		// Adapter row 0 is the pull header, so row 1 is the first note. A fresh view is built with
		// no convertView to read its name.
		View row = list.getAdapter().getView(1, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Home "travel notes" opens TravelActivity; its square lists the server's notes and a note opens its detail. */
	@Test
	public void squareListsTheNotesAndOpensOne() {
		TravelActivity travel = TestApp.fromHome(R.id.button2, TravelActivity.class);
		// TravelActivity opens on tab "0", which holds the square.
		assertEquals("0", travel.getTabHost().getCurrentTabTag());
		SquareActivity square = (SquareActivity) TestApp.tab(travel, "0");
		ListView list = (ListView) square.findViewById(R.id.mListViewxml);
		// the pull header and the one note
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 is the single note, because position 0 is the header.
		list.performItemClick(null, 1, 1);
		Intent open = TestApp.nextStarted(square);
		MyTravel note = (MyTravel) open.getSerializableExtra("travel");
		assertEquals("杭州两日游", note.getTravelName());

		// The very intent the square started is launched, so the detail screen receives the same
		// "travel" extra.
		DetailActivity detail = TestApp.launch(DetailActivity.class, open);
		ListView tours = (ListView) detail.findViewById(R.id.lv);
		TestApp.idleUntil(() -> tours.getAdapter() != null);
		assertEquals("杭州两日游", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, tours.getAdapter().getCount());
	}

	/** "New" lists the newest note first, "hot" the one with the most microtours. */
	@Test
	public void hotOrdersByMicrotours() {
		// This note has the largest id, so in the server's newest-first order it comes ahead of
		// the existing note.
		JsonObject newer = new JsonObject();
		newer.addProperty("id", 99);
		newer.addProperty("memId", 1);
		newer.addProperty("travelName", "新游记");
		synchronized (StubServer.store()) {
			StubServer.store().table("travels").add(newer);
		}
		SquareActivity square = TestApp.launch(SquareActivity.class, new Intent());
		ListView list = (ListView) square.findViewById(R.id.mListViewxml);
		// Three rows: the header and the two notes.
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("新游记", firstName(list));
		square.findViewById(R.id.bt_hot).performClick();
		// The refresh button showing again is taken as the end of the "hot" load. Read earlier,
		// the list could still hold the "new" order.
		TestApp.idleUntil(() -> square.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals("杭州两日游", firstName(list));
	}

	/** The notes tab asks for a login first; logged in, it and my notes show the member's notes. */
	@Test
	public void notesAndMyNotesNeedALogin() {
		TravelActivity travel = TestApp.launch(TravelActivity.class, new Intent());
		travel.findViewById(R.id.label_2).performClick();
		// Without a login, the notes tab starts the login screen instead of switching, so the host
		// stays on tab 0.
		Intent login = shadowOf(travel).getNextStartedActivity();
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals(0, travel.getTabHost().getCurrentTab());

		// Once logged in, the same click selects tab 1.
		TestApp.login();
		travel.findViewById(R.id.label_2).performClick();
		assertEquals(1, travel.getTabHost().getCurrentTab());
		Activity notes = TestApp.tab(travel, "1");
		ListView tours = (ListView) notes.findViewById(R.id.lv);
		TestApp.idleUntil(() -> tours.getAdapter() != null);
		assertEquals(2, tours.getAdapter().getCount());

		travel.findViewById(R.id.label_3).performClick();
		assertEquals(2, travel.getTabHost().getCurrentTab());
		Activity mine = TestApp.tab(travel, "2");
		ListView list = (ListView) mine.findViewById(R.id.lv);
		// The wait is on the row count, since my notes fills after the tab opens. One row is
		// expected, and its view must carry a tv_name TextView.
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name) instanceof TextView);
	}
}
