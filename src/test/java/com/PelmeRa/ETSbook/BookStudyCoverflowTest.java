/*
 * Opens the cover flow from the book list and follows a category change, a cover's menu buttons
 * and the speaking toggle. The flow adapter's size tracks the chosen book array: the TOEIC array
 * at start, book_start_array after item 3 of the category dialog, and the speaking array after the
 * toggle. Selecting a cover fills in the name and menu row for that book. Clicking a cover starts
 * its introduction with the book number and ISBN.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.Voca.BookWordMainListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cover flow from the list, a category from the dialog, a selected cover's menu buttons, the toggle. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyCoverflowTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	@Test
	public void categorySelectionAndMenuButtonsOpenTheBooksScreens() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Activity list = Robolectric.buildActivity(BookStudyActivity_List.class).setup().get();
		list.findViewById(R.id.coverflow_button).performClick();
		// The list only records the started intent, so the flow screen is built from it.
		Activity a = Robolectric.buildActivity(BookStudyActivity_Coverflow.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AppHost.idle();
		AdapterView<?> flow = a.findViewById(R.id.book_gallery);
		assertEquals(res.getIntArray(R.array.book_toeic_array).length, flow.getAdapter().getCount());

		// Tapping the category label opens the choice dialog.
		a.findViewById(R.id.flow_choice_book_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 3, 3); // 비기너: book_start_array
		AppHost.idle();
		assertEquals("비기너", ((TextView) a.findViewById(R.id.flow_choice_book_text)).getText().toString());
		int[] start = res.getIntArray(R.array.book_start_array);
		assertEquals(start.length, flow.getAdapter().getCount());

		// Pins the array so the second cover is book 13, whose name and menus are checked next.
		assertEquals(13, start[1]);
		flow.setSelection(1);
		AppHost.idle();
		assertEquals(res.getStringArray(R.array.book_name)[13], ((TextView) a.findViewById(R.id.book_name)).getText().toString());
		ViewGroup menu = a.findViewById(R.id.sub_container1);
		String[] codes = res.getStringArray(R.array.book_menu)[13].split(",");
		// One menu button per comma-separated code of the book's menu.
		assertEquals(codes.length, menu.getChildCount());
		menu.getChildAt(java.util.Arrays.asList(codes).indexOf("5")).performClick(); // words of book 13: level 2, kind 3 as in the list
		Intent words = shadowOf(a).getNextStartedActivity();
		assertEquals(BookWordMainListActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(2, words.getIntExtra("kind", -1));
		assertEquals(3, words.getIntExtra("type", -1));

		a.findViewById(R.id.flow_toeic_spk_button).performClick();
		AppHost.idle();
		int[] speaking = res.getIntArray(R.array.book_speaking_array);
		assertEquals(speaking.length, flow.getAdapter().getCount());
		// The cover at position 2 leads to speaking[2], passed as book_num along with that book's
		// ISBN.
		flow.performItemClick(null, 2, 0); // a cover opens its introduction
		Intent intro = shadowOf(a).getNextStartedActivity();
		assertEquals(BookIntroduceActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(speaking[2], intro.getIntExtra("book_num", -1));
		assertEquals(res.getStringArray(R.array.book_isbn)[speaking[2]], intro.getStringExtra("book_isbn"));
	}
}
