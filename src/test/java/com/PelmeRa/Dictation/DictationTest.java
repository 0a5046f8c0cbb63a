/*
 * Opens a book's dictation chapter list with the extras a menu passes, then the chapter sheet it
 * starts, and checks the rows, the sheet content, the done mark and the saved scroll reset. The
 * answer toggle on the sheet stores 1 in dictation_state under the chapter's key, and the list
 * re-reads those states on resume, so the row's ListInfo state follows. A separate check holds on
 * to the shown adapter across a part switch, to prove its rows stay fixed until the main looper
 * runs.
 */
package com.PelmeRa.Dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import org.robolectric.android.controller.ActivityController;

/** Dictation chapters from dictation.sqlite, a sheet, the answer toggle as the done mark. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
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

	@Test
	public void chapterSheetShowsAnswersAndMarksTheChapterDone() {
		String[] books = app.getResources().getStringArray(R.array.book_name);
		Intent intent = new Intent(app, BookStudyActivity_Dictation.class).putExtra("book_name", books[0])
				.putExtra("book_menu_index", new String[] {"0"}).putExtra("book_isbn", app.getResources().getStringArray(R.array.book_isbn)[0]);
		ActivityController<BookStudyActivity_Dictation> controller = Robolectric.buildActivity(BookStudyActivity_Dictation.class, intent).setup();
		BookStudyActivity_Dictation list = controller.get();
		AppHost.idle();
		ListView listview = list.findViewById(R.id.listview);
		// Part 1 of the first book has two chapters.
		assertEquals(2, listview.getAdapter().getCount());

		list.findViewById(R.id.part2_button).performClick();
		AppHost.idle();
		// Tapping the first chapter of part 2 only records the sheet intent on the list's shadow,
		// so the test builds the sheet from that intent.
		listview.performItemClick(null, 0, 0);
		Intent sheetIntent = shadowOf(list).getNextStartedActivity();
		BookStudyActivity_dictation_question sheet = Robolectric.buildActivity(BookStudyActivity_dictation_question.class, sheetIntent).setup().get();
		AppHost.idle();
		LinearLayout container = sheet.findViewById(R.id.container);
		// The sheet holds one child per group.
		assertEquals(2, container.getChildCount());
		// the second group's answer row holds "$20", put in place of its "%"
		LinearLayout answers = container.getChildAt(1).findViewById(R.id.ex_layout);
		TextView last = answers.getChildAt(1).findViewById(R.id.ques_text);
		assertEquals("It costs $20.", last.getText().toString());

		sheet.findViewById(R.id.answer_check_button).performClick();
		// The toggle writes 1 under key "3", the key of the chapter opened here.
		assertEquals(1, app.getSharedPreferences("dictation_state", 0).getInt("3", 0));
		// Pausing and resuming the list refreshes its rows from dictation_state without recreating
		// the screen.
		controller.pause().resume();
		AppHost.idle();
		assertEquals(1, ((ListInfo) listview.getAdapter().getItem(0)).state);

		SharedPreferences prefs = app.getSharedPreferences("PrefName", 0);
		prefs.edit().putInt("SCROLL1", 3).commit();
		controller.pause().stop().destroy();
		// Destroying the list resets the saved SCROLL1 position to 0.
		assertEquals(0, prefs.getInt("SCROLL1", -1));
	}

	@Test
	public void listenPlaysAfterAPauseWithoutStop() {
		String[] books = app.getResources().getStringArray(R.array.book_name);
		Intent intent = new Intent(app, BookStudyActivity_Dictation.class).putExtra("book_name", books[0])
				.putExtra("book_menu_index", new String[] {"0"}).putExtra("book_isbn", app.getResources().getStringArray(R.array.book_isbn)[0]);
		BookStudyActivity_Dictation list = Robolectric.buildActivity(BookStudyActivity_Dictation.class, intent).setup().get();
		AppHost.idle();
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		ActivityController<BookStudyActivity_dictation_question> sheet = Robolectric.buildActivity(BookStudyActivity_dictation_question.class,
				shadowOf(list).getNextStartedActivity()).setup();
		AppHost.idle();
		sheet.pause().resume();	// a dialog over the sheet: paused, not stopped
		Button listen = sheet.get().findViewById(R.id.listen_button);
		listen.performClick();
		AppHost.idle();
		// The listen button switches to the stop selector once playback has started.
		assertEquals(R.drawable.selector_study_stop, shadowOf(listen.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anotherPartLoadsWithoutChangingTheShownRowsUnderTheList() throws Exception {
		String[] books = app.getResources().getStringArray(R.array.book_name);
		assertPartLoadLeavesShownRows(BookStudyActivity_Dictation.class, books[0]);
		// The same check runs on the second list screen, for the book named here.
		assertPartLoadLeavesShownRows(BookStudyActivity_Dictation_NewLc.class, "ETS TOEIC\u00AE Listening Prep Book 최신개정판");
	}

	/* the part's rows are read on a worker; the rows the list shows change only on the main thread, with the new adapter */
	private void assertPartLoadLeavesShownRows(Class<? extends Activity> screen, String book) throws Exception {
		Intent intent = new Intent(app, screen).putExtra("book_name", book).putExtra("book_menu_index", new String[] {"0"});
		Activity list = Robolectric.buildActivity(screen, intent).setup().get();
		AppHost.idle();
		ListView listview = list.findViewById(R.id.listview);
		ListAdapter shown = listview.getAdapter();
		Object first = shown.getItem(0);
		list.findViewById(R.id.part2_button).performClick();
		// Fifty checks about 10 ms apart give the worker time to finish its read while the main
		// looper is not idled, so any change seen here would have come from off the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			assertEquals(2, shown.getCount());
			assertSame(first, shown.getItem(0));
		}
		AppHost.idle();
		// Only after idling does the list hold a new adapter, whose first row differs.
		assertNotSame(first, listview.getAdapter().getItem(0));
	}
}
