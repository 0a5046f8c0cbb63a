/*
 * Drives the TOEIC zone screens under Robolectric against the stub server, through the same
 * ZoneScreens helpers as the Speaking & Writing tests. Each test opens a screen, answers dialogs
 * and clicks, idles, then checks lists, messages, toasts and started intents. Several tests chain
 * screens: openNext picks up the screen a click started, and returnResult hands its result back,
 * as in the score book, the date picker and the timer settings. tearDown clears the zones time
 * property, the static map bitmap and open dialogs before AppHost.tearDown, so no test sees
 * another's leftovers.
 */
package com.PelmeRa.ToeicZone;

import static com.PelmeRa.ZoneScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.NoticeZoneActivity;
import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.YBMUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The TOEIC zone's jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ToeicZoneTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@After
	public void tearDown() {
		System.clearProperty("stubserver.zones.time");
		// The centre search's map button leaves YBMUtil.bitmap set, so it is cleared before the
		// next test.
		YBMUtil.bitmap = null;
		closeDialogs();
		AppHost.tearDown();
	}

	@Test
	public void receiptListsSessionsThenHandsOffToTheStore() throws Exception {
		ToeicZoneActivity_Receipt receipt = open(ToeicZoneActivity_Receipt.class, null);
		dialog(DialogInterface.BUTTON_NEGATIVE); // the mobile-data notice: continue
		// The row count must equal the number of dates examDates gives for this file with 1, so
		// the list follows the stub data.
		assertEquals(examDates("toeic_schedule.tsv", 1).size(), ((ListView) receipt.findViewById(R.id.toeic_list)).getCount());

		receipt.findViewById(R.id.goreceipt_button).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE); // message_link_app
		assertEquals("market://details?id=com.PelmeRa", shadowOf(receipt).getNextStartedActivity().getDataString());
	}

	@Test
	public void receiptClosesInsideACheckWindowWithActionType1() {
		// At this time the receipt flow shows the check message instead of handing off to the
		// store.
		System.setProperty("stubserver.zones.time", "2026-01-05 03:00:00");
		ToeicZoneActivity_Receipt receipt = open(ToeicZoneActivity_Receipt.class, null);
		dialog(DialogInterface.BUTTON_NEGATIVE);
		receipt.findViewById(R.id.goreceipt_button).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("접수 시스템 점검 중입니다. 점검 후 이용해 주세요.", message());
		// Answering the check message closes the receipt screen, and no store link is started.
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(receipt.isFinishing());
		assertEquals(null, shadowOf(receipt).getNextStartedActivity());
	}

	@Test
	public void calendarMarksExamDaysOfThisAndTheNextMonth() throws Exception {
		ToeicZoneActivity_Schedule schedule = open(ToeicZoneActivity_Schedule.class, null);
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		assertExamDayMarked(schedule, month, "toeic_schedule.tsv", 1);
		schedule.findViewById(R.id.next).performClick();
		AppHost.idle();
		assertExamDayMarked(schedule, month.plusMonths(1), "toeic_schedule.tsv", 1);
	}

	@Test
	public void calendarListsTheTappedDayOfANeighbouringMonth() {
		assertNeighbouringDayListed(open(ToeicZoneActivity_Schedule.class, null));
	}

	@Test
	public void introTabsLoadTheirPages() {
		ToeicExamIntroduceActivity intro = open(ToeicExamIntroduceActivity.class, null);
		intro.findViewById(R.id.intro2).performClick();
		assertEquals("https://exam.vendor-net.example/mobileapp/web/toeic_field.asp",
				shadowOf((android.webkit.WebView) intro.findViewById(com.ixlefen.sdk.R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void centreSearchNeedsTwoCharactersThenFiltersBySchool() {
		com.PelmeRa.SWZone.CenterSearchActivity search = open(com.PelmeRa.SWZone.CenterSearchActivity.class,
				new Intent().putExtra("type", 0));
		EditText box = (EditText) search.findViewById(R.id.searchbox);
		box.setText("한");
		search.findViewById(com.ixlefen.sdk.R.id.search_button).performClick();
		assertEquals("검색어를 2글자 이상 입력해 주십시오.", message());

		box.setText("한빛중");
		search.findViewById(com.ixlefen.sdk.R.id.search_button).performClick();
		// Idling lets the search result fill the list; a three-character school name matches one
		// row of the stub data.
		AppHost.idle();
		ListView list = (ListView) search.findViewById(R.id.listview);
		assertEquals(1, list.getCount());

		// the row's map button hands the map image and the centre to the mail screen
		list.getChildAt(0).findViewById(R.id.map_button).performClick();
		Intent mail = shadowOf(search).getNextStartedActivity();
		assertEquals(com.PelmeRa.SWZone.EmailActivity.class.getName(), mail.getComponent().getClassName());
		// The extras carry the row's exam date as yyyyMMdd and its area, while the map image
		// travels through the static YBMUtil.bitmap, not the intent.
		assertEquals("toeic", mail.getStringExtra("type"));
		assertEquals("20261227", mail.getStringExtra("examdate"));
		assertEquals("서울", mail.getStringExtra("areaname"));
		assertTrue(YBMUtil.bitmap != null);
	}

	@Test
	public void scoreBookKeepsOwnScoresAndLockedOfficialOnes() throws Exception {
		ToeicZoneActivity_ScoreManage book = open(ToeicZoneActivity_ScoreManage.class, null);
		// own score through the input dialog (today's date)
		book.findViewById(R.id.score_input).performClick();
		Activity input = openNext(book);
		((EditText) input.findViewById(R.id.lc_edittext)).setText("300");
		((EditText) input.findViewById(R.id.rc_edittext)).setText("250");
		input.findViewById(R.id.change_button).performClick();
		// With no date chosen, the score goes on today; 300 + 250 gives the total of 550.
		returnResult(book, input);
		ListView list = (ListView) book.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		assertEquals("550", text(list, 0, R.id.total_text));

		// get my score: a wrong password is refused, the right one brings the official scores
		book.findViewById(R.id.get_my_score_button).performClick();
		Activity login = openNext(book);
		((EditText) login.findViewById(R.id.id_edittext)).setText("toeicfan");
		((EditText) login.findViewById(R.id.passwd_edittext)).setText("wrong");
		// A wrong password keeps the login screen up with the toast; its result is handed back
		// only after the right password.
		login.findViewById(R.id.login_button).performClick();
		AppHost.idle();
		assertEquals("로그인 정보가 일치하지 않습니다.\n확인 후 다시 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.passwd_edittext)).setText("pass1234");
		login.findViewById(R.id.login_button).performClick();
		AppHost.idle();
		returnResult(book, login);
		AppHost.idle();
		// The own score plus the fetched ones make three rows; 430 LC with a total of 825 on
		// 2026.11.22 leaves 395 for RC.
		assertEquals(3, list.getCount());
		int official = position(list, "2026.11.22");
		assertEquals("430", text(list, official, R.id.lc_text));
		assertEquals("825", text(list, official, R.id.total_text));

		// an official row opens no editor, and no own score goes on its date
		list.performItemClick(list.getAdapter().getView(official, null, list), official, official);
		assertEquals("공인성적은 수정 할 수 없습니다.", message());
		book.findViewById(R.id.score_input).performClick();
		input = openNext(book);
		// The chosen date matches the official row, so after the save the book refuses with a
		// message and the official LC stays 430.
		pickDate(input, LocalDate.of(2026, 11, 22));
		assertEquals("2026.11.22", ((TextView) input.findViewById(R.id.date_text)).getText().toString().substring(0, 10));
		((EditText) input.findViewById(R.id.lc_edittext)).setText("100");
		((EditText) input.findViewById(R.id.rc_edittext)).setText("100");
		input.findViewById(R.id.change_button).performClick();
		returnResult(book, input);
		assertEquals("해당 날짜의 공인 성적이 존재합니다.", message());
		assertEquals("430", text(list, position(list, "2026.11.22"), R.id.lc_text));
	}

	@Test
	public void scoreBookMovesAnOwnScoreOntoAnotherOwnDate() throws Exception {
		ToeicZoneActivity_ScoreManage book = open(ToeicZoneActivity_ScoreManage.class, null);
		book.findViewById(R.id.score_input).performClick();
		Activity input = openNext(book);
		((EditText) input.findViewById(R.id.lc_edittext)).setText("300");
		((EditText) input.findViewById(R.id.rc_edittext)).setText("250");
		input.findViewById(R.id.change_button).performClick();
		returnResult(book, input);
		book.findViewById(R.id.score_input).performClick();
		input = openNext(book);
		// An own score on a past date adds a second row beside today's.
		pickDate(input, LocalDate.of(2020, 1, 15));
		((EditText) input.findViewById(R.id.lc_edittext)).setText("200");
		((EditText) input.findViewById(R.id.rc_edittext)).setText("150");
		input.findViewById(R.id.change_button).performClick();
		returnResult(book, input);
		ListView list = (ListView) book.findViewById(R.id.listview);
		assertEquals(2, list.getCount());

		// the 2020.01.15 score moved onto today's date replaces today's and leaves its old date
		int row = position(list, "2020.01.15");
		// Editing the past row and moving it onto today leaves one row: the moved 200 LC replaces
		// today's 300.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		input = openNext(book);
		pickDate(input, LocalDate.now());
		input.findViewById(R.id.change_button).performClick();
		returnResult(book, input);
		assertEquals(1, list.getCount());
		assertEquals("200", text(list, 0, R.id.lc_text));
	}

	@Test
	public void loginWithABlankIdLeavesNoWaitDialogUp() {
		LoginDialog login = open(LoginDialog.class, null);
		((EditText) login.findViewById(R.id.id_edittext)).setText(" ");
		((EditText) login.findViewById(R.id.passwd_edittext)).setText("pass1234");
		// A blank-space id counts as missing input: the toast is shown, and the latest dialog is
		// not left showing.
		login.findViewById(R.id.login_button).performClick();
		AppHost.idle();
		assertEquals("입력되지 않은 정보가 있습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scoreChangeShowsBandsAndRefusesCountsAbove100() {
		ToeicZoneActivity_ScoreChange change = open(ToeicZoneActivity_ScoreChange.class, null);
		((EditText) change.findViewById(R.id.lc_edittext)).setText("37");
		((EditText) change.findViewById(R.id.rc_edittext)).setText("100");
		change.findViewById(R.id.result_button).performClick();
		// score_table.sqlite, book 6: LC 36~40 → 175~220, RC 96~100 → 445~485
		assertEquals("175~220점", ((TextView) change.findViewById(R.id.lc_score_text)).getText().toString());
		assertEquals("445~485점", ((TextView) change.findViewById(R.id.rc_score_text)).getText().toString());
		// The total band adds the two ends: 175 + 445 = 620 and 220 + 485 = 705.
		assertEquals("620~705점", ((TextView) change.findViewById(R.id.total_score_text)).getText().toString());

		((EditText) change.findViewById(R.id.lc_edittext)).setText("101");
		// An LC count of 101 is outside 0–100 and gets the range message.
		change.findViewById(R.id.result_button).performClick();
		assertEquals("0~100범위 내에서 입력해 주세요.", message());
	}

	@Test
	public void timerCountsDownWithPartTimesFromTheSettingScreen() throws Exception {
		ToeicZoneActivity_Timer timer = open(ToeicZoneActivity_Timer.class, null);
		timer.findViewById(R.id.ex100_button).performClick();
		timer.findViewById(R.id.setting_button).performClick();
		Activity setting = openNext(timer);
		((EditText) setting.findViewById(R.id.part5_edit)).setText("80");
		// A Part 5 value of 80 is above the allowed 75 and is refused with the range toast; 15
		// then saves.
		setting.findViewById(R.id.save_button).performClick();
		assertEquals("0~75 범위의 값을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.part5_edit)).setText("15");
		setting.findViewById(R.id.save_button).performClick();
		returnResult(timer, setting);
		assertEquals("15분", ((TextView) timer.findViewById(R.id.part5_text)).getText().toString());
		assertEquals("1:05:00", time(timer)); // 23 + 15 + 3 + 24 minutes

		timer.findViewById(R.id.start_button).performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Three seconds with an immediate first tick gives four ticks, so 1:05:00 falls to
		// 1:04:56.
		assertEquals("1:04:56", time(timer)); // the first tick comes at once
		timer.findViewById(R.id.start_button).performClick(); // pause
		// While paused, five more seconds leave the display unchanged.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("1:04:56", time(timer));
	}

	@Test
	public void menuShowsDDayAndOpensTheToeicNotices() {
		// An exam 12 days ahead is stored under "toeic" as yyyyMMdd, and the menu shows the count
		// as the separate digits 1 and 2.
		String exam = LocalDate.now().plusDays(12).format(DateTimeFormatter.BASIC_ISO_DATE);
		RuntimeEnvironment.getApplication().getSharedPreferences("exam_date", 0).edit()
				.putString("toeic", exam).commit();
		ToeicZoneMainActivity menu = open(ToeicZoneMainActivity.class, null);
		assertEquals("1", ((TextView) menu.findViewById(R.id.day1_text)).getText().toString());
		assertEquals("2", ((TextView) menu.findViewById(R.id.day2_text)).getText().toString());
		ListView list = (ListView) menu.findViewById(R.id.listview);
		// Row 5 opens the notices screen with the TOEIC URL and type 1; the default of 0 read here
		// would fail if the extra were missing.
		list.performItemClick(null, 5, 5);
		Intent notice = shadowOf(menu).getNextStartedActivity();
		assertEquals(NoticeZoneActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(menu.getString(R.string.toeic_notice_url), notice.getStringExtra("url"));
		assertEquals(1, notice.getIntExtra("type", 0));
	}

	private static void pickDate(Activity input, LocalDate date) throws Exception {
		// The date text opens the picker; DatePicker months are zero-based, so November,
		// getMonthValue() 11, is passed as 10.
		input.findViewById(R.id.date_text).performClick();
		Activity picker = openNext(input);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.findViewById(R.id.ok_button).performClick();
		// Handing the picker's result back makes the input screen show the picked date in
		// date_text.
		returnResult(input, picker);
	}

	/**
	 * Reads the remaining time in H:MM:SS form, such as 1:05:00.
	 */
	private static String time(Activity timer) {
		return ((TextView) timer.findViewById(R.id.current_text)).getText().toString();
	}
}
