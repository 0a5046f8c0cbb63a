/*
 * Drives the word-book screens under Robolectric, with AppHost supplying the server and device
 * state around each test. The chapter list is built from kind and type extras. A chapter's word
 * list is opened by its id, and checks made there are read back straight from VocaDB.db. The tests
 * cover three cases: a sync that stores a download stamp in the voca_date preferences, a kind/type
 * pair that yields one chapter, and a first sync with no active network that ends in a dialog
 * instead of a list.
 */
package com.PelmeRa.Voca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Word books synced from voca_check.asp, chapters, words with checks. */
@RunWith(RobolectricTestRunner.class)
public class BookWordTest {
	/**
	 * The Robolectric application, used to build intents and to read preferences and system
	 * services.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	/**
	 * Builds the chapter list for a kind/type pair and runs AppHost.idle before returning, so the
	 * list's loading work has run when callers read the adapter.
	 */
	private ListView chapters(int kind, int type) {
		Intent intent = new Intent(app, BookWordMainListActivity.class).putExtra("kind", kind).putExtra("type", type);
		BookWordMainListActivity list = Robolectric.buildActivity(BookWordMainListActivity.class, intent).setup().get();
		AppHost.idle();
		return list.findViewById(R.id.listview);
	}

	/**
	 * Counts the rows flagged isCheck=1 by opening the device copy of VocaDB.db read-only, so it
	 * sees what the screens committed; the cursor and database are closed on each call.
	 */
	private static int checked() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEVICE_DATABASES + "/VocaDB.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from voca_table where isCheck=1", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void bookSyncsAndKeepsChecks() {
		ListView listview = chapters(1, 5);
		// Kind 1, type 5 gives two chapters, and the second row's Data title is compared.
		assertEquals(2, listview.getAdapter().getCount());
		assertEquals("여행과 출장", ((BookWordMainListActivity.Data) listview.getAdapter().getItem(1)).title);
		// The default passed here equals the first-download stamp, so the assertion fails if the
		// sync left the date unset or at that value.
		assertNotEquals("190001010000", app.getSharedPreferences("voca_date", 0).getString("date", "190001010000"));

		Intent intent = new Intent(app, BookWordSubListActivity.class).putExtra("kind", 1).putExtra("type", 5).putExtra("id", 102);
		BookWordSubListActivity words = Robolectric.buildActivity(BookWordSubListActivity.class, intent).setup().get();
		AppHost.idle();
		ListView list = words.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		// Clicking the first word row checks it: the counter then reads one of five, and exactly
		// one table row has isCheck=1.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("(1/5)", ((TextView) words.findViewById(R.id.count_text)).getText().toString());
		assertEquals(1, checked());

		// The checked filter leaves only the one checked word; clear then resets the check, so the
		// table count returns to 0.
		words.findViewById(R.id.checked_button).performClick();
		AppHost.idle();
		assertEquals(1, list.getAdapter().getCount());
		words.findViewById(R.id.clear_button).performClick();
		assertEquals(0, checked());
	}

	@Test
	public void pairsFromTheBookMenuListTheirChapters() {
		assertEquals(1, chapters(1, 3).getAdapter().getCount());
	}

	@Test
	public void firstSyncWithoutNetworkIsRefused() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// With no active network the first sync cannot start, so the test reads the message of the
		// latest alert dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, BookWordMainListActivity.class).putExtra("kind", 1).putExtra("type", 5);
		Robolectric.buildActivity(BookWordMainListActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("인터넷 연결 후 재접속하여 단어장 데이터를 다운로드 해주세요.", shadowOf(dialog).getMessage().toString());
	}
}
