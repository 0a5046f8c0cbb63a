/*
 * Robolectric test of the study-plan screen. It opens book 3's plan, marks one day done through
 * the day dialog, and reopens the screen to see the mark kept. It then clears the plan and reopens
 * to see the mark gone. The dialog is a separate activity, so the test builds it from the intent
 * the plan started, taps OK and hands the result back with receiveResult. A day's done state is
 * read from the resource id its cell background was created from.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.GridView;
import android.widget.TextView;

import com.PelmeRa.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A study plan from book_schedule.sqlite, a day marked done stays done, clear resets the plan. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyScheduleTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	private ActivityController<BookStudyActivity_schedule> open(int book) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The static CURRENT_BOOK_POSITION is set on each open along with the extras.
		BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = book;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity_schedule.class)
				.putExtra("book_name", res.getStringArray(R.array.book_name)[book])
				.putExtra("book_menu_index", res.getStringArray(R.array.book_menu)[book].split(","))
				.putExtra("book_isbn", res.getStringArray(R.array.book_isbn)[book]);
		ActivityController<BookStudyActivity_schedule> c = Robolectric.buildActivity(BookStudyActivity_schedule.class, intent).setup();
		AppHost.idle();
		return c;
	}

	private static int dayBackground(Activity a, int position) {
		GridView grid = a.findViewById(R.id.schedule_grid);
		// Each call asks the adapter for a fresh cell with no recycled view, so the background
		// reflects the adapter's current data.
		TextView text = grid.getAdapter().getView(position, null, grid).findViewById(R.id.schedule_text);
		return shadowOf(text.getBackground()).getCreatedFromResId();
	}

	@Test
	public void dayMarkedDoneIsKeptAndClearResetsThePlan() {
		ActivityController<BookStudyActivity_schedule> c = open(3);
		GridView grid = c.get().findViewById(R.id.schedule_grid);
		// Book 3's plan has 20 days.
		assertEquals(20, grid.getAdapter().getCount());

		// Clicking position 2, the third cell, gives a day extra of 3, so days are counted from 1.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent dialogIntent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(3, dialogIntent.getIntExtra("day", -1));
		BookStudyActivity_schedule_dialog dialog = Robolectric.buildActivity(BookStudyActivity_schedule_dialog.class, dialogIntent).setup().get();
		dialog.findViewById(R.id.ok_button).performClick();
		// receiveResult passes the dialog's result code and intent back to the plan screen; the
		// kept mark after reopening depends on this step.
		shadowOf(c.get()).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		c.pause().stop().destroy();

		c = open(3);
		// Day 3 has the finish background while day 2 keeps the plain one, so only the marked day
		// changed.
		assertEquals(R.drawable.schedule_row_bottom_finish, dayBackground(c.get(), 2));
		assertEquals(R.drawable.schedule_row_bottom, dayBackground(c.get(), 1));

		c.get().findViewById(R.id.clear_button).performClick();
		// Clear asks for confirmation first; the test presses the positive button to reset the
		// plan.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		c.pause().stop().destroy();
		c = open(3);
		// After clearing and reopening, day 3 is back to the plain background.
		assertEquals(R.drawable.schedule_row_bottom, dayBackground(c.get(), 2));
	}
}
