package com.PelmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Steps the exam-zone tests share: open screens, answer dialogs, read list rows, read the start path's schedules. */
public final class ZoneScreens {
	private ZoneScreens() {
	}

	public static <T extends Activity> T open(Class<T> c, Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) i.putExtras(extras);
		T a = Robolectric.buildActivity(c, i).setup().get();
		AppHost.idle();
		return a;
	}

	/** the activity from started next, built with its intent */
	@SuppressWarnings("unchecked")
	public static Activity openNext(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		AppHost.idle();
		return a;
	}

	/** hands a finished screen's result to the screen that started it for a result */
	public static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppHost.idle();
	}

	public static void dialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppHost.idle();
	}

	/** a dialog left showing would outlive its test in the shared sandbox and upset the next test's windows */
	public static void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) d.dismiss();
	}

	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	public static int position(ListView list, String datePrefix) {
		for (int i = 0; i < list.getCount(); i++)
			if (text(list, i, R.id.date_text).startsWith(datePrefix)) return i;
		throw new AssertionError("no row for " + datePrefix);
	}

	/** exam dates (yyyyMMdd) in the start path's schedule file, from this month on for twelve months */
	public static List<String> examDates(String file, int column) throws Exception {
		String first = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
		String end = LocalDate.now().plusMonths(12).format(DateTimeFormatter.ofPattern("yyyyMM"));
		List<String> dates = new ArrayList<>();
		for (String line : Files.readAllLines(StubServer.data("start/" + file).toPath())) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] r = line.split("\t");
			String m = r[column].substring(0, 6);
			if (m.compareTo(first) >= 0 && m.compareTo(end) < 0) dates.add(r[column].substring(0, 8));
		}
		return dates;
	}

	/** the month's first exam in the schedule file shows the exam icon in its calendar cell */
	public static void assertExamDayMarked(Activity calendar, LocalDate month, String file, int column) throws Exception {
		String prefix = month.format(DateTimeFormatter.ofPattern("yyyyMM"));
		int day = 0;
		for (String date : examDates(file, column))
			if (date.startsWith(prefix)) {
				day = Integer.parseInt(date.substring(6, 8));
				break;
			}
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
		int position = month.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day - 1; // rows start on Sunday
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(String.valueOf(day), ((TextView) cell.findViewById(R.id.day)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.icon1).getVisibility());
	}

	/** a greyed day of the month before (or after, if this month starts on a Sunday) is tapped: the calendar switches
	    to that month and its list shows the day's entries */
	public static void assertNeighbouringDayListed(Activity calendar) {
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
		int position = (Integer) grid.getAdapter().getItem(0) > 1 ? 0 : grid.getCount() - 1;
		LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(position == 0 ? -1 : 1);
		grid.performItemClick(grid.getChildAt(position), position, position);
		AppHost.idle();
		assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy.MM")), ((TextView) calendar.findViewById(R.id.date_text)).getText().toString());
		ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
		assertTrue(list.getCount() > 0);
		assertTrue(list.getChildCount() > 0); // the rows are laid out
	}
}
