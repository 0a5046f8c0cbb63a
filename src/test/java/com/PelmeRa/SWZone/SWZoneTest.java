/*
 * Drives the Speaking & Writing zone screens under Robolectric against the stub server. Each test
 * opens a screen with the shared ZoneScreens helpers, answers dialogs and clicks buttons, then
 * idles the main looper so queued work and replies land. It then checks views, messages, toasts,
 * started intents or sound playback. setUp and tearDown bracket every test with AppHost, and
 * tearDown also clears the zones time property, the static map bitmap and open dialogs so no state
 * carries into the next test. Expected exam dates are read back from the stub server's own
 * schedule data rather than written into the tests.
 */
package com.PelmeRa.SWZone;

import static com.PelmeRa.ZoneScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.NoticeZoneActivity;
import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.YBMUtil;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The TOEIC Speaking & Writing zone's jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SWZoneTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		// Some tests set this system property to a date-time for the stub server; clearing it puts
		// later tests back on the default.
		System.clearProperty("stubserver.zones.time");
		// YBMUtil.bitmap is static, and emailSendsTheCentreMapToTheMailApp first expects the
		// no-map-image message, which holds only if no earlier test left an image here.
		YBMUtil.bitmap = null;
		// Dialogs a test leaves open are closed so the next test's dialog answers reach only its
		// own dialogs.
		closeDialogs();
		AppHost.tearDown();
	}

	@Test
	public void receiptListsEachSubjectThenShowsTheWindowMessageAndHandsOff() throws Exception {
		// With this time set, the receipt flow shows the window message asserted below between the
		// app-link prompt and the store hand-off.
		System.setProperty("stubserver.zones.time", "2026-12-20 10:00:00");
		SWZoneActivity_Receipt receipt = open(SWZoneActivity_Receipt.class, null);
		dialog(DialogInterface.BUTTON_NEGATIVE); // the mobile-data notice: continue
		ListView list = (ListView) receipt.findViewById(R.id.sw_list);
		// After this click, the first row is expected to begin with the earliest exam of subject
		// "3" found in the schedule data.
		receipt.findViewById(R.id.w_btn).performClick();
		String firstWriting = firstExam("3");
		// The row is compared by prefix against the yyyy.MM.dd text firstExam builds, so any extra
		// text after the date in test_day does not matter.
		assertTrue(text(list, 0, R.id.test_day).startsWith(firstWriting));

		receipt.findViewById(R.id.go_receipt).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE); // message_link_app
		assertEquals("정기 접수 기간에는 접속이 지연될 수 있습니다.", message());
		// This second positive answer closes the window message; only after it is the store link
		// started, which the next line reads.
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.PelmeRa", shadowOf(receipt).getNextStartedActivity().getDataString());
	}

	@Test
	public void calendarMarksExamDaysOfThisAndTheNextMonth() throws Exception {
		SWZoneActivity_Schedule schedule = open(SWZoneActivity_Schedule.class, null);
		// The month comes from the device's current date, so the schedule data has to hold exam
		// days for this month and the next.
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		assertExamDayMarked(schedule, month, "swt_schedule.tsv", 2);
		schedule.findViewById(R.id.next).performClick();
		// Idling lets the work queued by the next-month click reach the calendar before its marks
		// are checked.
		AppHost.idle();
		assertExamDayMarked(schedule, month.plusMonths(1), "swt_schedule.tsv", 2);
	}

	@Test
	public void calendarListsTheTappedDayOfANeighbouringMonth() {
		assertNeighbouringDayListed(open(SWZoneActivity_Schedule.class, null));
	}

	@Test
	public void introTabsLoadTheirPages() {
		// The "sw" extra opens the shared intro screen in the variant whose intro3 tab loads the
		// page checked below.
		ExamIntroduceActivity intro = open(ExamIntroduceActivity.class, new Intent().putExtra("sw", true));
		intro.findViewById(R.id.intro3).performClick();
		assertEquals("http://exam-info.example/toeicswt/app_sw_company.html",
				shadowOf((WebView) intro.findViewById(com.ixlefen.sdk.R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void centreSearchListsGroupsOnOpenAndFiltersByName() {
		// With type 1 the list is filled on open, four rows from the stub data; the TOEIC tests
		// open the same screen with type 0 and must search first.
		CenterSearchActivity search = open(CenterSearchActivity.class, new Intent().putExtra("type", 1));
		ListView list = (ListView) search.findViewById(R.id.listview);
		assertEquals(4, list.getCount());
		assertEquals("강남센터", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.main_text)).getText().toString());

		((EditText) search.findViewById(R.id.searchbox)).setText("부산");
		search.findViewById(com.ixlefen.sdk.R.id.search_button).performClick();
		// Idling lets the search result replace the list; "부산" should leave a single row.
		AppHost.idle();
		assertEquals(1, ((ListView) search.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void scoreBookAddsOwnScoresAndGetsOfficialOnes() throws Exception {
		SWZoneActivity_ScoreManage book = open(SWZoneActivity_ScoreManage.class, null);
		book.findViewById(R.id.score_input).performClick();
		// The input screen started by the click is taken up so its fields can be filled and its
		// result handed back.
		Activity input = openNext(book);
		((EditText) input.findViewById(R.id.speaking_level)).setText("5");
		((EditText) input.findViewById(R.id.speaking_score)).setText("140");
		((EditText) input.findViewById(R.id.writing_level)).setText("6");
		// With the writing score still blank, the save is refused with a toast and nothing goes
		// back to the book; the second click, after the score is filled, goes through.
		input.findViewById(R.id.change_button).performClick();
		assertEquals("Writing Score를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.writing_score)).setText("150");
		input.findViewById(R.id.change_button).performClick();
		// Handing the input screen's result back makes the book add the row read below.
		returnResult(book, input);
		ListView list = (ListView) book.findViewById(R.id.listview);
		assertEquals("150", text(list, 0, R.id.writing_score));

		book.findViewById(R.id.get_my_score_button).performClick();
		Activity login = openNext(book);
		((EditText) login.findViewById(R.id.id_edittext)).setText("swlearner");
		((EditText) login.findViewById(R.id.passwd_edittext)).setText("speak777");
		// Get my score goes through a login screen: idle lets the login finish before its result
		// reaches the book, and the second idle lets the fetched scores fill the list.
		login.findViewById(R.id.login_button).performClick();
		AppHost.idle();
		returnResult(book, login);
		AppHost.idle();
		list = (ListView) book.findViewById(R.id.listview);
		// The own score entered above stays alongside the fetched ones, three rows in all.
		assertEquals(3, list.getCount());
		// The official row is found by its date, so the test does not depend on the list order.
		int official = position(list, "2026.11.21");
		assertEquals("150", text(list, official, R.id.rc_text)); // speaking score
		assertEquals("160", text(list, official, R.id.writing_score));
	}

	@Test
	public void speakingTimerBeepsEachPhaseAndSoundsTheEndAlarm() {
		SWZoneActivity_Timer timer = open(SWZoneActivity_Timer.class, null);
		ListView list = (ListView) timer.findViewById(R.id.listview);
		// The start button plays the beep at once and shows the preparation label checked below.
		list.getAdapter().getView(10, null, list).findViewById(R.id.q_start_button).performClick(); // Q11: 30 s, 60 s
		// pool is private, so it is read by reflection; the Robolectric shadow then reports which
		// raw sounds were played.
		SoundPool pool = ReflectionHelpers.getField(timer, "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));
		assertEquals("Preparation Time(준비시간)", ((TextView) timer.findViewById(R.id.progress_text)).getText().toString());
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS); // 2 s start delay, a tick at once, then 10 s
		// Q11 prepares for 30 s: the immediate first tick shows 00:29, and ten more one-second
		// ticks bring it to 00:19.
		assertEquals("00:19", ((TextView) timer.findViewById(R.id.time_text)).getText().toString());
		// 25 s more, 37 s in all, passes the end of preparation, so the label has switched to the
		// response phase while the 60 s answer still runs and no alarm has sounded.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertEquals("Response Time(답변시간)", ((TextView) timer.findViewById(R.id.progress_text)).getText().toString());
		assertTrue(!shadowOf(pool).wasResourcePlayed(R.raw.alarm));
		// 70 s more covers the rest of the 60 s response, and only then is the alarm sound played.
		ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm));

		timer.findViewById(R.id.alarm_button).performClick(); // sound → vibrate, kept
		// The value is read straight from shared preferences, which shows the new alarm type was
		// stored and not only displayed.
		assertEquals(1, timer.getSharedPreferences("sw_timer_alarm_type", 0).getInt("alarm_type", 0));
	}

	@Test
	public void speakingTimerStoppedBetweenPreparationAndResponseStaysStopped() {
		SWZoneActivity_Timer timer = open(SWZoneActivity_Timer.class, null);
		ListView list = (ListView) timer.findViewById(R.id.listview);
		android.view.View row = list.getAdapter().getView(0, null, list); // Q1: 45 s, 45 s
		row.findViewById(R.id.q_start_button).performClick();
		// The loop polls the private timer field in 100 ms steps, at most 600 steps or 60 s, so a
		// timer that never clears ends the loop and lets the asserts fail.
		for (int i = 0; i < 600 && ReflectionHelpers.getField(timer, "timer") != null; i++) // until the preparation ends; the response follows 1 s later
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row.findViewById(R.id.q_start_button).performClick(); // stop
		// Five seconds is well past the 1 s gap, so a response phase that started anyway would
		// have changed both texts by now.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("00:00", ((TextView) timer.findViewById(R.id.time_text)).getText().toString());
		assertEquals("", ((TextView) timer.findViewById(R.id.progress_text)).getText().toString());
	}

	@Test
	public void menuOpensTheSpeakingWritingNotices() {
		SWZoneMainActivity menu = open(SWZoneMainActivity.class, null);
		((ListView) menu.findViewById(R.id.listview)).performItemClick(null, 5, 5);
		Intent notice = shadowOf(menu).getNextStartedActivity();
		assertEquals(NoticeZoneActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(menu.getString(R.string.sw_notice_url), notice.getStringExtra("url"));
		assertEquals(0, notice.getIntExtra("type", 1));
	}

	@Test
	public void emailSendsTheCentreMapToTheMailApp() throws Exception {
		Intent centre = new Intent().putExtra("centername", "S1001-한빛고등학교").putExtra("type", "toeic");
		open(EmailActivity.class, centre);
		// Opened straight with only a centre name and type, no map image has been made, so the
		// screen shows this error.
		assertEquals("맵이미지 제작오류\n다시 시도해 주십시요.", message()); // no map image

		// from a group's map button: an empty address is refused, a given one goes to the mail app
		CenterSearchActivity search = open(CenterSearchActivity.class, new Intent().putExtra("type", 1));
		((ListView) search.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.map_button).performClick();
		// The map button starts EmailActivity with type "sw"; the TOEIC search passes "toeic" on
		// the same path.
		EmailActivity mail = (EmailActivity) openNext(search);
		assertEquals("sw", mail.getIntent().getStringExtra("type"));
		EditText to = (EditText) mail.findViewById(R.id.mailto);
		// Sending with an empty address shows the message and starts nothing.
		mail.findViewById(R.id.send).performClick();
		assertEquals("받는 메일 주소를 입력해주세요.", message());
		assertEquals(null, shadowOf(mail).getNextStartedActivity());
		to.setText("me@example.com");
		mail.findViewById(R.id.send).performClick();
		// Idling lets the send work finish before the mail intent is looked up.
		AppHost.idle();
		Intent send = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The intent is aimed at one mail package rather than a chooser.
		assertEquals("com.android.email", send.getPackage());
		assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("3. 고사장명 : 강남센터-1"));
		Uri map = send.getParcelableExtra(Intent.EXTRA_STREAM); // the private file goes out by a read grant
		assertEquals("content", map.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Querying through the content resolver shows the granted URI can be read back and names a
		// non-empty file.
		try (android.database.Cursor c = mail.getContentResolver().query(map, null, null, null, null)) {
			assertTrue(c.moveToFirst() && c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE)) > 0);
		}
	}

	/* the first exam of a subject from this month on in the start path's S&W schedule */
	private static String firstExam(String subject) throws Exception {
		// Lines are scanned in file order, so the first match is the first one listed, not
		// necessarily the earliest by date.
		for (String line : java.nio.file.Files.readAllLines(stubserver.StubServer.data("start/swt_schedule.tsv").toPath())) {
			String[] r = line.split("\t");
			// A row counts when it is not a # line, its first column is the subject, and the first
			// eight characters of its third column, a yyyyMMdd date, are among examDates' dates;
			// the return then turns, say, 20261227 into 2026.12.27.
			if (!line.startsWith("#") && r[0].equals(subject) && examDates("swt_schedule.tsv", 2).contains(r[2].substring(0, 8)))
				return r[2].substring(0, 4) + "." + r[2].substring(4, 6) + "." + r[2].substring(6, 8);
		}
		// Reaching here means the schedule holds no such exam, and the calling test fails here
		// instead of comparing against a missing prefix.
		throw new AssertionError("no exam for subject " + subject);
	}
}
