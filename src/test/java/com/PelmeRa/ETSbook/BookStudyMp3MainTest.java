/*
 * Robolectric tests of the MP3 part list. Each test opens the screen for a book index with a
 * stored login, taps a part row's buttons and follows the outcome through dialogs, stub-server
 * downloads, started intents or the player read by reflection. A row of part_container holds an
 * each_listen button and an all_listen button; all_listen is hidden before a part is downloaded
 * and visible afterwards. Two tests lay out the part 4 folder themselves before opening. waitFor
 * is shared with LoginTest for polling work on background threads.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.PelmeRa.AppHost;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A part download behind the login and the access check, and the refusal for a book the user does not own. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyMp3MainTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		AppHost.copyProtocolKey(); // IntroActivity copies it at start; this test starts later
		// Stores a logged-in flag and a user id, so the tests reach the access check without going
		// through the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putBoolean("logined", true).putString("login_userid", "etsuser").commit();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	private Activity open(int book) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// CURRENT_BOOK_POSITION is static, so it is set on every open rather than left over from
		// an earlier test.
		BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = book;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity_mp3main.class)
				.putExtra("book_name", res.getStringArray(R.array.book_name)[book])
				.putExtra("book_menu_index", res.getStringArray(R.array.book_menu)[book].split(","))
				.putExtra("book_isbn", res.getStringArray(R.array.book_isbn)[book]);
		Activity a = Robolectric.buildActivity(BookStudyActivity_mp3main.class, intent).setup().get();
		AppHost.idle();
		return a;
	}

	/** AppHost.idle can return before an AsyncTask's worker has started: wait for the step's result (bounded). */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 rounds of 50 ms, about 10 s. On timeout it returns quietly and leaves
		// the caller's next assertion to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
	}

	private static View row(Activity a, int part, int id) {
		// part is the child index in part_container; these tests use 0, 1 and 4.
		return ((LinearLayout) a.findViewById(R.id.part_container)).getChildAt(part).findViewById(id);
	}

	@Test
	public void ownedPartDownloadsAndUnzipsIntoItsFolder() throws Exception {
		Activity a = open(0);
		assertEquals(View.GONE, row(a, 1, R.id.all_listen).getVisibility());

		row(a, 1, R.id.each_listen).performClick();
		// The confirm dialog appears only after an asynchronous step, so the test polls for it
		// instead of asserting at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// all_listen turning visible is the signal that the download and unzip have finished.
		waitFor(() -> row(a, 1, R.id.all_listen).getVisibility() == View.VISIBLE);

		String folder = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.mp3_local_path)[0];
		// The folder path is external storage, then book 0's mp3_local_path entry, then the part
		// number and a slash.
		File part = new File(Environment.getExternalStorageDirectory() + folder + "1/");
		// 84 .dat files are expected after unpacking, and temp.zip must be gone, showing the
		// archive is removed once it is unpacked.
		assertEquals(84, part.list((dir, name) -> name.endsWith(".dat")).length);
		assertTrue(!new File(part, "temp.zip").exists());
		assertEquals(View.VISIBLE, row(a, 1, R.id.all_listen).getVisibility());
	}

	@Test
	public void bookNotOwnedOpensTheUnauthorisedPage() throws Exception {
		// Book 5 is refused by the access check for this user, so the tap leads to a view intent
		// instead of a download.
		Activity a = open(5);
		row(a, 0, R.id.each_listen).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the start of the address is compared, because the user id follows it as a query
		// value.
		assertTrue(page.getDataString().startsWith("https://www.publisher.example/etstoeic/unAuth/?userid="));
	}

	@Test
	public void pausedPlaybackStaysPausedWhenTheMenuOpens() throws Exception {
		// The files exist before the screen opens, so row 4 can play at once without a download.
		partFourFiles("01.dat", "02.dat");
		Activity a = open(0);
		row(a, 4, R.id.all_listen).performClick();
		AppHost.idle();
		// The player is reached through the private field 'player', and its isPlaying method is
		// called by reflection.
		Object player = ReflectionHelpers.getField(a, "player");
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(player, "isPlaying"));
		a.findViewById(R.id.play).performClick(); // pause
		// Opening the menu while paused must not resume playback, which the isPlaying check after
		// idling confirms.
		a.findViewById(R.id.menu_button).performClick(); // the menu opens over the paused player
		AppHost.idle();
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(player, "isPlaying"));
	}

	@Test
	public void aPartWithALowerCaseFullFilePlaysIt() throws Exception {
		// Part 4 holds a lower-case 'full.dat' beside a numbered file; the path given to the
		// player must exist on disk.
		partFourFiles("01.dat", "full.dat");
		Activity a = open(0);
		row(a, 4, R.id.all_listen).performClick();
		AppHost.idle();
		android.media.MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "mediaplayer");
		String source = ReflectionHelpers.getField(shadowOf(media).getDataSource(), "dataSource");
		assertTrue(source, new File(source).exists()); // the player is handed the file that is there
	}

	/* book 0's part 4 folder holding the named files, each 1,600,000 bytes */
	private static void partFourFiles(String... names) throws Exception {
		File part = new File(Environment.getExternalStorageDirectory()
				+ RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.mp3_local_path)[0] + "4/");
		part.mkdirs();
		for (String name : names)
			try (RandomAccessFile f = new RandomAccessFile(new File(part, name), "rw")) {
				f.setLength(1600000);
			}
	}

	@Test
	public void downloadPopupButtonsRunTheListenersItWasGiven() {
		// A bare Activity hosts the popup, so only mp3Popup_dialog's own button wiring is
		// exercised.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder taps = new StringBuilder();
		mp3Popup_dialog popup = new mp3Popup_dialog(screen, v -> taps.append("yes "), v -> taps.append("no "), "전체 듣기 파일", "10");
		popup.show();
		popup.findViewById(R.id.popup_positive_btn).performClick();
		popup.findViewById(R.id.popup_negative_btn).performClick();
		// The order of the appended words shows that each button ran its own listener exactly
		// once.
		assertEquals("yes no ", taps.toString());
	}
}
