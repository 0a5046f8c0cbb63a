/*
 * Robolectric tests of the start-up path and the main screen. start builds IntroActivity, waits
 * for it to start the main screen and builds that screen from the started intent. next does the
 * same for any expected activity and fails if a different one is started. The exam-date tests
 * compare the main screen's label with a date worked out from the stub server's schedule file or
 * planted in the 'exam_date' preferences. The remaining tests cover a raised minimum OS version, a
 * refused phone-state permission, each main-menu button and the info screen's close button.
 */
package com.PelmeRa.ETSbook;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.Daily.DailyStudyMainActivity;
import com.PelmeRa.Setting.SettingActivity;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_Receipt;
import com.PelmeRa.Voca.BookWordMainActivity;
import com.PelmeRa.Vod.Vod_Main;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start path: intro → main with the exam date, the cached date, a refused permission. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		// YBMUtil.toeicDay is a static field shared across tests, so it is emptied before each
		// one.
		YBMUtil.toeicDay = "";
	}

	@After
	public void tearDown() {
		// The system property set by the minimum-OS test is cleared, so later tests get the stub
		// server's default.
		System.clearProperty("stubserver.start.osver_min");
		AppHost.tearDown();
	}

	@Test
	public void introOpensMainWithNextToeicDateFromServer() throws Exception {
		Activity main = start();
		String expected = nextToeicDate();
		// Both the label and the cached preference must carry the date that nextToeicDate finds in
		// the server's schedule.
		assertEquals(label(expected), examDay(main));
		assertEquals(expected, examPrefs().getString("toeic", null));
		// no SD card: phone storage is chosen and the media scanner kept out of the data folder
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ybm/ETSBook/.nomedia").exists());
	}

	@Test
	public void secondStartUsesCachedDate() throws Exception {
		// The first start fills the cache; the planted date then replaces the cached value before
		// the second start.
		start();
		// a date the server does not have: only the cache can put it on the main screen
		examPrefs().edit().putString("toeic", "20991230").commit();
		assertEquals(label("20991230"), examDay(start()));
	}

	@Test
	public void minimumOsAboveTheDevicesShowsTheNoticeAtStart() throws Exception {
		// Setting the stub server's minimum OS to 99 is expected to make start show the newer-OS
		// toast.
		System.setProperty("stubserver.start.osver_min", "99");
		start();
		assertEquals("최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPermissionOpensAuthPopupThatAsksAgainAndReopensMain() throws Exception {
		// With READ_PHONE_STATE denied, the main screen finishes at once and opens the permission
		// popup.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
		BookMainActivity main = Robolectric.buildActivity(BookMainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Activity popup = next(main, AuthPopupDialog.class);

		popup.findViewById(R.id.auth_confirm_button).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
		assertTrue(Arrays.asList(request.requestedPermissions).contains(READ_PHONE_STATE));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
		// An all-zero results array means PERMISSION_GRANTED for every permission, matching the
		// grant just made.
		popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		assertEquals(BookMainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachMainMenuButtonOpensItsScreen() throws Exception {
		Activity main = start();
		// buttons and screens are parallel arrays: button i must open screens[i].
		int[] buttons = {R.id.ets_book_study, R.id.vod_study, R.id.word, R.id.daily_study, R.id.exam_more, R.id.setting_button};
		Class<?>[] screens = {BookStudyActivity_List.class, Vod_Main.class, BookWordMainActivity.class,
				DailyStudyMainActivity.class, ToeicZoneActivity_Receipt.class, SettingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Activity screen = next(main, screens[i].asSubclass(Activity.class));
			// The class name is the assertion message, so a failure names the screen that
			// finished.
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
	}

	@Test
	public void infoScreenClosesOnItsButton() {
		BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class).setup().get();
		info.findViewById(R.id.close_button).performClick();
		assertTrue(info.isFinishing());
	}

	private Activity start() throws InterruptedException {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		AppHost.idle();
		return next(intro, BookMainActivity.class);
	}

	private Activity next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// a worker waiting on an HTTP client's future looks quiet to AppHost.idle, so wait for the start itself
		for (int i = 0; intent == null && i < 600; i++) {
			Thread.sleep(50);
			AppHost.idle();
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		AppHost.idle();
		return activity;
	}

	private static SharedPreferences examPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("exam_date", Context.MODE_PRIVATE);
	}

	private static String examDay(Activity main) {
		return ((TextView) main.findViewById(R.id.exam_day)).getText().toString();
	}

	private static String label(String date) {
		// Turns yyyyMMdd into the main screen's form, so 20991230 becomes 2099.12.30 followed by
		// 일.
		return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8) + "일";
	}

	/* the earliest exam after today in the schedule the server answers from (this month and the eleven after it) */
	private static String nextToeicDate() throws Exception {
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		// first is this month as yyyyMM and end is the month twelve ahead, an exclusive bound, so
		// the window covers this month and the eleven after it.
		String first = today.substring(0, 6);
		c.add(Calendar.MONTH, 12);
		String end = new SimpleDateFormat("yyyyMM").format(c.getTime());
		// 99991231 sorts after any real date, so the first match replaces it; if nothing matches,
		// it is returned unchanged.
		String nearest = "99991231";
		for (String line : Files.readAllLines(StubServer.data("start/toeic_schedule.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			// The date is the first 8 characters of the second tab-separated column; blank lines
			// and lines starting with # are skipped first.
			String date = line.split("\t")[1].substring(0, 8);
			// A date counts only if its month is inside the window and it falls strictly after
			// today, and the smallest such date is kept. Comparing yyyyMMdd strings gives date
			// order.
			if (date.substring(0, 6).compareTo(first) >= 0 && date.substring(0, 6).compareTo(end) < 0
					&& date.compareTo(today) > 0 && date.compareTo(nearest) < 0)
				nearest = date;
		}
		return nearest;
	}
}
