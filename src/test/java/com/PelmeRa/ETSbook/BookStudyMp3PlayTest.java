/*
 * Robolectric test of the per-file player. setUp writes two 1,600,000-byte files into book 0's
 * part 4 folder. The test opens the part list, taps each_listen on row 4 and builds the player
 * screen from the intent that tap started. It then checks the title and the grid of file buttons
 * and drives play/pause, the ±5 s winding buttons, a seek and next/previous. Throughout, it reads
 * the MediaPlayer behind the screen by reflection.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

/** A complete part's "each listen" lists its files; play/pause, ±5 s, seek, next/previous. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyMp3PlayTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		File part = new File(Environment.getExternalStorageDirectory() + res.getStringArray(R.array.mp3_local_path)[0] + "4/");
		part.mkdirs();
		// The files are created in reverse name order, yet the grid is expected to list 01 first.
		// 1,600,000 bytes for 100 s works out to 16,000 bytes a second.
		for (String name : new String[] { "02.dat", "01.dat" }) // the final test of the Listening book: 2 files, 100 s each
			try (RandomAccessFile f = new RandomAccessFile(new File(part, name), "rw")) {
				f.setLength(1600000);
			}
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	private static MediaPlayer media(Activity a) {
		// Reads two private fields in a row, the activity's 'player' and that object's
		// 'mediaplayer'; renaming either breaks these tests.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "mediaplayer");
	}

	private static String source(Activity a) {
		// The shadow's DataSource keeps the path in a private 'dataSource' field, which is read by
		// reflection.
		return ReflectionHelpers.getField(shadowOf(media(a)).getDataSource(), "dataSource");
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after each tap lets posted player work run before the caller asserts.
		AppHost.idle();
	}

	@Test
	public void filesOfThePartPlayPauseWindSeekAndStep() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity_mp3main.class)
				.putExtra("book_name", res.getStringArray(R.array.book_name)[0])
				.putExtra("book_menu_index", res.getStringArray(R.array.book_menu)[0].split(","))
				.putExtra("book_isbn", res.getStringArray(R.array.book_isbn)[0]);
		Activity main = Robolectric.buildActivity(BookStudyActivity_mp3main.class, intent).setup().get();
		AppHost.idle();
		((LinearLayout) main.findViewById(R.id.part_container)).getChildAt(4).findViewById(R.id.each_listen).performClick();
		// The intent the list started is fed into a new player activity, so the extras the list
		// sends are the ones under test.
		Activity a = Robolectric.buildActivity(BookStudyActivity_mp3play.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.idle();

		assertEquals("ETS FINAL TEST", ((TextView) a.findViewById(R.id.part_text)).getText().toString());
		GridView grid = a.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		Button first = (Button) grid.getAdapter().getItem(0);
		assertEquals("01", first.getText().toString());

		first.performClick();
		AppHost.idle();
		assertTrue(media(a).isPlaying());
		assertTrue(source(a).endsWith("/4/01.dat"));
		// A 100 s file shows its length as minutes:seconds, 1:40.
		assertEquals("1:40", ((TextView) a.findViewById(R.id.full_time)).getText().toString());

		tap(a, R.id.play);
		assertFalse(media(a).isPlaying());
		tap(a, R.id.play);
		assertTrue(media(a).isPlaying());

		int at = media(a).getCurrentPosition();
		tap(a, R.id.next_winding);
		// next_winding moves the position exactly 5000 ms, and prev_winding brings it back, so
		// both step by the same 5 s.
		assertEquals(at + 5000, media(a).getCurrentPosition());
		tap(a, R.id.prev_winding);
		assertEquals(at, media(a).getCurrentPosition());

		SeekBar bar = a.findViewById(R.id.progress);
		// Progress is in milliseconds: setting 30000 should put the player at position 30000.
		bar.setProgress(30000);
		((SeekBar.OnSeekBarChangeListener) a).onStopTrackingTouch(bar);
		AppHost.idle();
		assertEquals(30000, media(a).getCurrentPosition());

		tap(a, R.id.next);
		assertTrue(media(a).isPlaying());
		assertTrue(source(a).endsWith("/4/02.dat"));
		// Next on the last file keeps 02 instead of wrapping around to 01.
		tap(a, R.id.next); // the last file: stays
		assertTrue(source(a).endsWith("/4/02.dat"));
		tap(a, R.id.prev);
		assertTrue(source(a).endsWith("/4/01.dat"));
	}
}
