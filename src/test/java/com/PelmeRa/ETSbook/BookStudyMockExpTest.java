/*
 * Opens the practice test of speaking book 11 and drives it through the download of its files,
 * question playback, a timed recording, playback of the recording and of the model answers, and
 * deletion. Every test sets store value 0, so files go under external storage at the book's
 * mp3_local_path. row reads a freshly built row view because the list redraws after each change.
 * play reads the private player fields by reflection to see which file is playing. With no network
 * the screen shows a dialog and closes without creating the test folder.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The speaking test zip when files are missing, question play, a timed recording, its playback, answers, delete. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyMockExpTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	private Activity a;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		RuntimeEnvironment.getApplication().getSharedPreferences("store", 0).edit().putInt("value", 0).commit(); // phone storage, chosen at start
	}

	@After
	public void tearDown() {
		// Only set once a test has opened the screen.
		if (a != null) a.finish();
		AppHost.tearDown();
	}

	/* a fresh row view, as the list draws it after each change */
	private View row(int position, int id) {
		ListView list = a.findViewById(R.id.listview);
		// Passing no recycled view makes the adapter build the row from its current state, so
		// visibility changes show without waiting for a redraw.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/* taps a row's button; returns what the time label says is playing and the file the player was given */
	private String play(int position, int id) {
		row(position, id).performClick();
		AppHost.idle();
		// The screen keeps a player object in field player, which holds the MediaPlayer in field
		// mediaplayer.
		MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "mediaplayer");
		assertTrue(media.isPlaying());
		String source = ReflectionHelpers.getField(shadowOf(media).getDataSource(), "dataSource");
		// Joins the time label with the path from "/MP3/" on, for example the question label
		// followed by /MP3/.../test/1/Q/04.mp3.
		return ((TextView) a.findViewById(R.id.time_ment)).getText() + " " + source.substring(source.indexOf("/MP3/"));
	}

	/* the practice test of the speaking book (11), as GoManager.goMockExp opens it */
	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity_mock_exp.class)
				.putExtra("book_name", res.getStringArray(R.array.book_name)[11])
				.putExtra("book_menu_index", res.getStringArray(R.array.book_menu)[11].split(","))
				.putExtra("book_isbn", res.getStringArray(R.array.book_isbn)[11]);
		a = Robolectric.buildActivity(BookStudyActivity_mock_exp.class, intent).setup().get();
		AppHost.idle();
	}

	@Test
	public void downloadPlayRecordWithCountdownPlaybackAndDelete() throws Exception {
		open();
		// The book's folder is external storage plus book 11's entry of mp3_local_path; test/ and
		// record/ sit under it.
		String book = Environment.getExternalStorageDirectory() + res.getStringArray(R.array.mp3_local_path)[11];
		assertEquals("MP3파일을 다운로드 합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the archive is unpacked into 165 files and temp.zip is gone. Reading the
		// count can fail while the folder does not exist yet, and that counts as not done.
		BookStudyMp3MainTest.waitFor(() -> {
			try {
				return YBMUtil.getFileCount(book + "test/") == 165 && !new File(book + "test/temp.zip").exists();
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(165, YBMUtil.getFileCount(book + "test/"));
		assertFalse(a.isFinishing());
		AppHost.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog shown while unzipping is closed

		assertEquals("Part3-4", ((TextView) row(3, R.id.question_play_button)).getText().toString());
		// Row 3 is question 4 of test 1, so its file is 04.mp3.
		assertTrue(play(3, R.id.question_play_button).matches("문제듣기 /MP3/.*/test/1/Q/04\\.mp3"));

		row(3, R.id.record_button).performClick(); // a beep, then 15 s of recording counted down
		// One second of main looper time covers the beep; after it the recording file exists and
		// the own-playback button stays hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File recording = new File(book + "record/1_4.3gp");
		assertTrue(recording.exists());
		assertEquals(View.GONE, row(3, R.id.my_play_button).getVisibility());
		// The time label counts down while recording, and reaching 00:13 shows the countdown is
		// running under the response label.
		BookStudyMp3MainTest.waitFor(() -> ((TextView) a.findViewById(R.id.time_text)).getText().toString().equals("00:13"));
		assertEquals("Response Time", ((TextView) a.findViewById(R.id.time_ment)).getText().toString());
		// Polls for up to 25 s of real time, idling the main looper every 100 ms, until the row
		// offers playback of the recording, which marks the end of recording.
		for (long end = System.currentTimeMillis() + 25000; row(3, R.id.my_play_button).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end; AppHost.idle())
			Thread.sleep(100);
		assertEquals("00:00", ((TextView) a.findViewById(R.id.time_text)).getText().toString());
		assertTrue(play(3, R.id.my_play_button).matches("녹음듣기 /MP3/.*/record/1_4\\.3gp"));
		// Model answers 1 and 2 play files from two other folders of test 1 for the same question.
		assertTrue(play(3, R.id.answer1_play_button).matches("모범답안1\\(실제\\) /MP3/.*/test/1/ETS/04\\.mp3"));
		assertTrue(play(3, R.id.answer2_play_button).matches("모범답안2\\(성우\\) /MP3/.*/test/1/Nar/04\\.mp3"));

		row(3, R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Confirming the delete removes the file and brings the record button back.
		assertFalse(recording.exists());
		assertEquals(View.VISIBLE, row(3, R.id.record_button).getVisibility());

		a.findViewById(R.id.test2_button).performClick(); // the second final test plays its own files
		assertTrue(play(0, R.id.question_play_button).endsWith("/test/2/Q/01.mp3"));
	}

	@Test
	public void withoutNetworkTheScreenSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every listed connection type is reported disconnected before the screen opens.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, 6 })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		open();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 연결에 실패했습니다.", shadowOf(refused).getMessage().toString());
		// Confirming the dialog finishes the screen.
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory() + res.getStringArray(R.array.mp3_local_path)[11] + "test/").exists());
	}
}
