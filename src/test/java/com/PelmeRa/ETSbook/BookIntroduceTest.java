/*
 * Opens the book list switched to speaking books, then opens introductions from its rows' covers
 * and checks what each shows and where its purchase button leads. intro builds the introduction
 * screen from the intent that the cover tap recorded, and opened reads the link carried by the
 * next started intent. The purchase result depends on the row's store kind: 0 shows a store
 * picker, 4 a not-ready dialog, and 1 to 3 open the link from the matching store URL array at the
 * book's index.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.Manager.MenuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A book's introduction from its cover in the list, the two pages, the store links per store kind. */
@RunWith(RobolectricTestRunner.class)
public class BookIntroduceTest {
	/**
	 * Resources of the test application, read for the arrays and names the screens are built from.
	 */
	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	private Activity list;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		list = Robolectric.buildActivity(BookStudyActivity_List.class).setup().get();
		list.findViewById(R.id.toeic_spk_button).performClick(); // speaking books: store kinds 0 to 4
		AppHost.idle();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	/* taps the cover of the list's row and opens the introduction it asks for */
	private Activity intro(int row) {
		// Each list item is the row's view itself, so its cover can be clicked directly.
		ListView rows = list.findViewById(R.id.listview);
		((android.view.View) rows.getAdapter().getItem(row)).findViewById(R.id.book_image).performClick();
		Activity a = Robolectric.buildActivity(BookIntroduceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AppHost.idle();
		return a;
	}

	private static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	@Test
	public void pagesAndStoreLinksFollowTheBooksStoreKind() {
		int[] books = res.getIntArray(R.array.book_speaking_array), kinds = res.getIntArray(R.array.book_speaking_store_kind);
		// The first speaking row must be kind 0, so the picker checks below run on it.
		assertEquals(0, kinds[0]);
		Activity a = intro(0);
		int book = books[0];
		// The name shown breaks the line after the speaking series prefix.
		assertEquals(res.getStringArray(R.array.book_name)[book].replace("ETS 토익스피킹", "ETS 토익스피킹\n"),
				((TextView) a.findViewById(R.id.book_name_text)).getText().toString());
		assertEquals(res.obtainTypedArray(R.array.book_cover_img).getResourceId(book, 0),
				shadowOf(a.findViewById(R.id.book_image).getBackground()).getCreatedFromResId());
		ViewPager pager = a.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppHost.idle();
		// After moving to page 1, the last child the pager holds is that page, and its image is
		// loaded.
		assertNotNull(((ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.introduce_image)).getDrawable());
		LinearLayout dots = a.findViewById(R.id.navi_layout);
		// The navigation dots follow the page: dot 1 on, dot 0 off.
		assertEquals(R.drawable.main_navi_on, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_navi_off, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.purchase_button).performClick(); // kind 0: the store picker
		Dialog stores = ShadowDialog.getLatestDialog();
		stores.findViewById(R.id.yes24).performClick();
		// Each store in the picker opens that store's URL for the same book index.
		assertEquals(res.getStringArray(R.array.bookstore_url_yes24)[book], opened(a));
		stores.findViewById(R.id.interpark).performClick();
		assertEquals(res.getStringArray(R.array.bookstore_url_interpark)[book], opened(a));

		for (int row = 0; row < books.length; row++) {
			if (kinds[row] == 0) continue;
			Activity b = intro(row);
			b.findViewById(R.id.purchase_button).performClick();
			// Kind 4 answers with the not-ready dialog. For kinds 1 to 3 the table below maps the
			// kind to its store URL array, and its index 0 is never used because kind 0 rows are
			// skipped above.
			if (kinds[row] == 4)
				assertEquals("준비중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			else
				assertEquals(res.getStringArray(new int[] { 0, R.array.bookstore_url_yes24, R.array.bookstore_url_interpark,
						R.array.bookstore_url_kyobo }[kinds[row]])[books[row]], opened(b));
		}
	}

	@Test
	public void aSpeakingBooksMenuOpensItsIntroductionWithItsOwnStoreKind() {
		int book = 11; // ETS TOEIC® Speaking Prep Book: "Speaking" with a capital S
		int[] books = res.getIntArray(R.array.book_speaking_array), kinds = res.getIntArray(R.array.book_speaking_store_kind);
		// Stays 0 if book 11 is not a speaking row, so asserting 1 also shows that it is one.
		int kind = 0;
		for (int row = 0; row < books.length; row++)
			if (books[row] == book) kind = kinds[row];
		assertEquals(1, kind);
		LinearLayout menu = new LinearLayout(list);
		// The button is built into a detached layout with the list as its context, so the intent
		// it starts is recorded on the list's shadow.
		MenuManager.makeIntroduceMenuButton(list, menu, new String[] {"0"}, res.getStringArray(R.array.book_name)[book], 4, "");
		menu.getChildAt(0).findViewById(R.id.menu_button).performClick();
		assertEquals(kind, shadowOf(list).getNextStartedActivity().getIntExtra("book_store_kind", -1));
	}
}
