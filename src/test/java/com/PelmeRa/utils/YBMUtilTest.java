/*
 * Tests YBMUtil's date labels, string encoding, preference helpers, email check, file counting and
 * storage check under Robolectric. The plain Application in the config means no app startup code
 * runs first.
 */
package com.PelmeRa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YBMUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dDayCountsDaysBetweenYyyyMMddDates() {
		// diffDate returns the first date minus the second, in days: two dates two weeks apart
		// give 14, and dates on either side of a month boundary give 1.
		assertEquals(14, YBMUtil.diffDate("20261231", "20261217"));
		assertEquals(1, YBMUtil.diffDate("20260301", "20260228"));
	}

	@Test
	public void dateLabelsCarryWeekdayInParenthesesAndTime() {
		assertEquals("2026.12.17(목)", YBMUtil.makeToeicDay("20261217"));
		// makeFullDate takes yyyyMMddHH; hour 14 is shown as a 12-hour afternoon label after the
		// weekday in parentheses.
		String full = YBMUtil.makeFullDate("2026121814");
		assertEquals("2026.12.18", full.substring(0, full.indexOf("(")));
		assertEquals("(금) 오후 2시", full.substring(full.indexOf("(")));
		assertEquals("12월 17일", YBMUtil.getMonthDayText("20261217"));
	}

	@Test
	public void ybmEncodeRoundTrips() {
		// Encoding must change every sample, including the non-ASCII one, and decoding must give
		// the sample back unchanged.
		for (String s : new String[] {"user@example.com", "990", "토익 850"}) {
			String enc = YBMUtil.ybmEncode(s);
			assertNotEquals(s, enc);
			assertEquals(s, YBMUtil.ybmDecode(enc));
		}
	}

	@Test
	public void deletedLoginPrefFallsBackToDefault() {
		SharedPreferences pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		YBMUtil.setPrefs(pref, "logined", true);
		YBMUtil.deletePrefs(pref, "logined");
		assertFalse(YBMUtil.getPrefs(pref, "logined", false));
	}

	@Test
	public void missingVocaTableResetsDownloadDateToFirstDownload() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences pref = context.getSharedPreferences("voca_date", Context.MODE_PRIVATE);
		pref.edit().putString("date", "202612170900").commit();
		// With no voca_table in the app's database, isTableCheck returns false and resets the
		// stored date to the first-download value.
		assertFalse(YBMUtil.isTableCheck(context, "voca_table"));
		// BookWordMainListActivity reads it as yyyyMMddHHmm
		assertEquals("190001010000", pref.getString("date", null));
	}

	@Test
	public void checkEmailAcceptsAddressesOnly() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		// Surrounding spaces are accepted, while an address with no dot in its domain gets the
		// error text.
		field.setText(" user@example.com ");
		assertNull(YBMUtil.checkEmail(field));
		field.setText("user@example");
		assertEquals("이메일 형식이 올바르지 않습니다.", YBMUtil.checkEmail(field));
	}

	@Test
	public void fileCountByExtensionCountsThatExtensionInSubfoldersToo() throws Exception {
		tmp.newFile("01.dat");
		tmp.newFile("notes.txt");
		tmp.newFolder("sub");
		tmp.newFile("sub/02.dat");
		tmp.newFile("sub/03.mp3");
		// Only .dat files count, at any depth: the top-level file and the one in sub give 2, and
		// the txt and mp3 files are skipped.
		assertEquals(2, YBMUtil.getFileCount(tmp.getRoot().getPath(), "dat"));
	}

	@Test
	public void spaceOnTheCardWithNoCardMountedIsTheCardNotMountedAnswer() {
		// the callers' -2 shows "SD카드가 마운트 되어 있지 않습니다."
		assertEquals(-2, YBMUtil.getAvailableExternalMemorySize(RuntimeEnvironment.getApplication(), 1));
	}
}
