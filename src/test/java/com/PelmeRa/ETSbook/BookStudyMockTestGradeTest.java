/*
 * Robolectric tests of the mock-test answer-card screen. Each test opens the screen for a book
 * index, passing the same three extras taken from the resource arrays. One test marks an answer,
 * destroys the activity and reopens it to check that the mark was persisted for that row. The
 * other opens book 0 with no login stored and expects the login screen to be started for a result.
 * AppHost.setUp and AppHost.tearDown bracket every test.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.PelmeRa.AppHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The OMR card is saved to mock_answer.sqlite; LC audio that is missing asks for the login first. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyMockTestGradeTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	/**
	 * Builds the intent from index book of the book_name, book_menu and book_isbn arrays,
	 * splitting the menu entry on commas into a String array. It runs the activity to resumed,
	 * then drains pending work twice around a 200 ms main-looper advance, so the delayed card is
	 * drawn before the caller inspects the list.
	 */
	private ActivityController<BookStudyActivity_mocktest_grade> open(int book) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity_mocktest_grade.class)
				.putExtra("book_name", res.getStringArray(R.array.book_name)[book])
				.putExtra("book_menu_index", res.getStringArray(R.array.book_menu)[book].split(","))
				.putExtra("book_isbn", res.getStringArray(R.array.book_isbn)[book]);
		ActivityController<BookStudyActivity_mocktest_grade> c = Robolectric.buildActivity(BookStudyActivity_mocktest_grade.class, intent).setup();
		AppHost.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the card is drawn 100 ms after loading
		AppHost.idle();
		return c;
	}

	private static RadioGroup question(Activity a, int row) {
		// row is a child index of list_container, not a question number.
		return ((LinearLayout) a.findViewById(R.id.list_container)).getChildAt(row).findViewById(R.id.group);
	}

	@Test
	public void markedAnswerIsKeptAfterReopening() {
		ActivityController<BookStudyActivity_mocktest_grade> c = open(1); // RC only: questions 101-200, no audio
		// There are 101 children for the 100 questions 101-200, so the container holds one child
		// beyond the questions.
		assertEquals(101, ((LinearLayout) c.get().findViewById(R.id.list_container)).getChildCount());
		question(c.get(), 1).check(R.id.ex2_button);
		// Pause, stop and destroy end the first instance, so the check after reopening passes only
		// if the mark was stored outside the activity.
		c.pause().stop().destroy();

		c = open(1);
		assertEquals(R.id.ex2_button, question(c.get(), 1).getCheckedRadioButtonId());
		// -1 is RadioGroup's value for no checked button, so the unmarked row stays empty rather
		// than picking up row 1's answer.
		assertEquals(-1, question(c.get(), 2).getCheckedRadioButtonId());
	}

	@Test
	public void missingAudioWithoutLoginOpensTheLogin() {
		Activity grade = open(0).get();
		// If nothing was started for a result, getNextStartedActivityForResult returns null and
		// the .intent access fails.
		Intent next = shadowOf(grade).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
