/*
 * Checks the main book list: its rows come from book_new_toeic_array, each row shows the book's
 * name and menu buttons, and the cover and buttons start screens with the extras the list adds.
 * Menu codes from book_menu are split at commas and laid out four on the first line, with the rest
 * on the second. The speaking toggle swaps the rows to book_speaking_array, where book 11's code 4
 * opens the practice test.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.Vod.Vod_Special_List;
import com.PelmeRa.Voca.BookWordMainListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The book list rows, the cover and menu buttons with GoManager's extras, the speaking toggle. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyListTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	/**
	 * Items of the list's adapter are the row views themselves.
	 */
	private static View row(Activity a, int i) {
		return (View) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(i);
	}

	@Test
	public void rowsOpenTheirScreensAndTheToggleSwitchesToSpeakingBooks() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] names = res.getStringArray(R.array.book_name), menus = res.getStringArray(R.array.book_menu);
		int[] toeic = res.getIntArray(R.array.book_new_toeic_array), speaking = res.getIntArray(R.array.book_speaking_array);
		Activity a = Robolectric.buildActivity(BookStudyActivity_List.class).setup().get();
		AppHost.idle();

		ListView list = a.findViewById(R.id.listview);
		assertEquals(toeic.length, list.getAdapter().getCount());
		int book = toeic[6]; // menus 0,1,2,4,5
		View row = row(a, 6);
		assertEquals(names[book], ((TextView) row.findViewById(R.id.book_text)).getText().toString());
		ViewGroup menu = row.findViewById(R.id.sub_container1), more = row.findViewById(R.id.sub_container2);
		assertEquals(4, menu.getChildCount()); // four buttons a line
		// For row 6's five codes, that leaves one button on the second line.
		assertEquals(menus[book].split(",").length - 4, more.getChildCount());

		row.findViewById(R.id.book_image).performClick(); // the cover opens the introduction
		Intent intro = shadowOf(a).getNextStartedActivity();
		assertEquals(BookIntroduceActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(book, intro.getIntExtra("book_num", -1));
		// The store kind comes from the store kind array at the row index, not the book index.
		assertEquals(res.getIntArray(R.array.book_new_toeic_store_kind)[6], intro.getIntExtra("book_store_kind", -1));
		assertEquals(res.getStringArray(R.array.book_isbn)[book], intro.getStringExtra("book_isbn"));

		// Indexed by menu code; slot 3 holds nothing because the book under test has no code 3.
		Class<?>[] screens = { BookIntroduceActivity.class, Vod_Special_List.class, BookStudyActivity_mp3main.class, null,
				BookStudyActivity_mocktest_grade.class, BookWordMainListActivity.class };
		String[] codes = menus[book].split(",");
		// Code j sits on the first line while j is below 4, and at j minus 4 on the second.
		for (int j = 0; j < codes.length; j++) {
			(j < 4 ? menu.getChildAt(j) : more.getChildAt(j - 4)).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[Integer.parseInt(codes[j])].getName(), next.getComponent().getClassName());
			// Code 5 passes the word tab as kind, code 1 passes the trimmed name as title, and the
			// rest pass it as book_name. Every one passes the full menu codes.
			if (codes[j].equals("5")) assertEquals(1, next.getIntExtra("kind", -1)); // book 33: word tab 1
			else if (codes[j].equals("1")) assertEquals(names[book].trim(), next.getStringExtra("title"));
			else assertEquals(names[book].trim(), next.getStringExtra("book_name"));
			assertArrayEquals(codes, next.getStringArrayExtra("book_menu_index"));
		}
		// After the clicks, the shared static position holds the tapped book.
		assertEquals(book, BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION);

		a.findViewById(R.id.toeic_spk_button).performClick();
		AppHost.idle();
		assertEquals(speaking.length, list.getAdapter().getCount());
		// Walks to the row of book 11 in the speaking array.
		int i = 0;
		while (speaking[i] != 11) i++; // the speaking test book: its menu 4 opens the practice test
		View r = row(a, i);
		assertEquals(names[11], ((TextView) r.findViewById(R.id.book_text)).getText().toString());
		((ViewGroup) r.findViewById(R.id.sub_container1)).getChildAt(Arrays.asList(menus[11].split(",")).indexOf("4")).performClick();
		assertEquals(BookStudyActivity_mock_exp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
