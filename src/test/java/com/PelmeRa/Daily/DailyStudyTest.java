/*
 * Drives the daily study screens against a device database and the stub server, checking what the
 * weekly sync stores and what the RC and LC drills read and write. Each test starts from
 * AppHost.setUp, mounted external storage and store value 0, and ends with AppHost.tearDown. The
 * count helper reads daily_study through its own read-only handle, so assertions see only rows the
 * screens have committed. seedPart5 and the inline inserts write through DBHelper into that same
 * file before a screen is built. AppHost.idle is called wherever a screen's work goes on after
 * setup.
 */
package com.PelmeRa.Daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.DBHelper;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The weekly daily sync and the drills. */
@RunWith(RobolectricTestRunner.class)
public class DailyStudyTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Value 0 is the baseline for every test; the LC media test sets 1 so the screen reads
		// pictures from the app's external files directory.
		app.getSharedPreferences("store", 0).edit().putInt("value", 0).commit();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	/**
	 * Opens a fresh read-only handle on each call and closes it before returning. The where text
	 * is spliced into the SQL, so callers pass literal conditions such as "part=5 and
	 * day_of_week=2".
	 */
	private static int count(String where) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEVICE_DATABASES + "/DailyStudyDB.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from daily_study where " + where, null);
		// count(*) yields exactly one row, so the cursor always has a first row to read.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** rows of part 5: two questions a day on days 1 and 2, day 1 already answered (2) */
	private void seedPart5() {
		SQLiteDatabase db = new DBHelper(app, DBHelper.DAILY_STUDY).getWritableDatabase();
		// Column correct takes the question number, so on day 2 choice 1 is right for question 1
		// and wrong for question 2; the RC drill test relies on that split.
		for (int day = 1; day <= 2; day++)
			for (int n = 1; n <= 2; n++)
				db.execSQL("insert into daily_study(q_num, day_of_week, part, script, script_tran, para, voca, ques, ques_tran,"
						+ " ex1, ex2, ex3, ex4, explain, correct, answer) values (?, ?, 5, '', '', '', '', 'q', '', 'a', 'b', 'c', 'd', '', ?, ?)",
						new Object[] {n, day, n, day == 1 ? 2 : 0});
		db.close();
	}

	@Test
	public void syncFillsTheWeekWithMediaAndANewWeekDropsTheOld() throws Exception {
		// Building the main screen starts the sync against the stub server; idle lets its
		// downloads and inserts finish before counting.
		Robolectric.buildActivity(DailyStudyMainActivity.class).setup();
		AppHost.idle();
		assertEquals(10, count("part=0"));
		assertEquals(2, count("part=5 and day_of_week=3"));
		assertEquals(4, count("part=4"));
		// Comparing file lengths with the stub's source files shows the media were written whole.
		assertEquals(StubServer.data("daily/media/p1_photo1.jpg").length(), new File(DailyConst.PART1_PATH + "1.jpg").length());
		assertEquals(StubServer.data("daily/media/p3_chart_ko.jpg").length(), new File(DailyConst.PART3_PATH + "0_translation.jpg").length());
		// The "down" flag in daly_lc is 1 once the week has been fetched.
		assertEquals(1, app.getSharedPreferences("daly_lc", 0).getInt("down", 0));

		// a week later: the stored week's data goes, this week's comes
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEVICE_DATABASES + "/DailyStudyDB.db", null, SQLiteDatabase.OPEN_READWRITE);
		// Marks every stored row, so any row that survives the next sync can be counted.
		db.execSQL("update daily_study set ques='old week'");
		db.close();
		String monday = YBMUtil.weekCalendar(null)[0];
		// Setting the stored date seven below the first entry of this week's calendar makes the
		// screen treat the stored week as a past one.
		app.getSharedPreferences("daly_lc", 0).edit().putInt("date", Integer.parseInt(monday) - 7).commit();
		Robolectric.buildActivity(DailyStudyMainActivity.class).setup();
		AppHost.idle();
		// No marked row remains, so the old week was deleted before the new one was inserted.
		assertEquals(0, count("ques='old week'"));
		assertEquals(10, count("part=5"));
	}

	@Test
	public void withoutNetworkTheSyncIsRefused() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Only the mobile type is reported disconnected, and that is enough for the screen to
		// refuse.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(DailyStudyMainActivity.class).setup();
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크에 연결 할 수 없습니다.", shadowOf(dialog).getMessage().toString());
		// The database file is never created when the sync is refused.
		assertFalse(new File(AppHost.DEVICE_DATABASES + "/DailyStudyDB.db").exists());
	}

	@Test
	public void rcDrillSavesGradesAndRetestClearsOnlyTheOpenDay() {
		seedPart5();
		// Day 2 holds the two unanswered questions of seedPart5; the date extra becomes the key
		// under which the grade is saved.
		Intent intent = new Intent(app, DailyStudyActivity_RC_Q.class).putExtra("title", "RC").putExtra("dayofweek", 2)
				.putExtra("date", "20261215").putExtra("position", 1);
		DailyStudyActivity_RC_Q q = Robolectric.buildActivity(DailyStudyActivity_RC_Q.class, intent).setup().get();
		LinearLayout container = q.findViewById(R.id.container);
		// Children 0 and 2 are the two question views; child 1 sits between them and is not a
		// question.
		View first = container.getChildAt(0), second = container.getChildAt(2);
		((RadioButton) first.findViewById(R.id.ex1)).setChecked(true);	// correct 1
		((RadioButton) second.findViewById(R.id.ex1)).setChecked(true);	// correct 2
		// Checking a choice writes the answer at once, before any grading.
		assertEquals(2, count("part=5 and day_of_week=2 and answer=1"));

		q.findViewById(R.id.result_button).performClick();
		// The saved value is 1 here: question 1 (correct 1, answered 1) matches, and question 2
		// (correct 2, answered 1) does not.
		assertEquals(1, app.getSharedPreferences("daly_rc", 0).getInt("20261215", 0));
		// The right choice of a wrongly answered question turns red, and each question gets an o
		// or x mark.
		assertEquals(Color.RED, ((RadioButton) second.findViewById(R.id.ex2)).getCurrentTextColor());
		assertEquals(app.getDrawable(R.drawable.daily_o).getConstantState(),
				((ImageView) first.findViewById(R.id.ox_image)).getBackground().getConstantState());
		assertEquals(app.getDrawable(R.drawable.daily_x).getConstantState(),
				((ImageView) second.findViewById(R.id.ox_image)).getBackground().getConstantState());

		q.findViewById(R.id.re_button).performClick();
		// Retest clears answers on the open day 2 only; the two day-1 answers seeded as 2 stay.
		assertEquals(0, count("part=5 and day_of_week=2 and answer!=0"));
		assertEquals(2, count("part=5 and day_of_week=1 and answer=2"));
	}

	@Test
	public void anEmptyDayAsksTheHubToSyncAgain() {
		seedPart5();
		// Restart 1 is the state the confirmation resets; day 3 has no rows in seedPart5.
		app.getSharedPreferences("daly_lc", 0).edit().putInt("Restart", 1).commit();
		Intent intent = new Intent(app, DailyStudyActivity_RC_Q.class).putExtra("dayofweek", 3);
		Robolectric.buildActivity(DailyStudyActivity_RC_Q.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("준비중입니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Pressing the positive button sets Restart back to 0 in daly_lc.
		assertEquals(0, app.getSharedPreferences("daly_lc", 0).getInt("Restart", 1));
	}

	@Test
	public void lcDrillReadsMediaWhereStoreValueOneSavedThem() throws Exception {
		SQLiteDatabase db = new DBHelper(app, DBHelper.DAILY_STUDY).getWritableDatabase();
		db.execSQL("insert into daily_study(q_num, day_of_week, part, script, script_tran, para, voca, ques, ques_tran, explain, correct, answer)"
				+ " values (1, 1, 1, 's', 't', '', 'v', '', '', 'e', 2, 0)");
		db.close();
		app.getSharedPreferences("store", 0).edit().putInt("value", 1).commit();
		// With store value 1, the part 1 picture for question 1 is looked up as 1.jpg in this
		// folder under the first external files dir.
		File jpg = new File(app.getExternalFilesDirs(null)[0], "ybm/ETSBook/Daily/part1/1.jpg");
		jpg.getParentFile().mkdirs();
		Files.copy(StubServer.data("daily/media/p1_photo1.jpg").toPath(), jpg.toPath());
		Intent intent = new Intent(app, DailyStudyActivity_LC_Q.class).putExtra("part", 1).putExtra("title", "LC");
		DailyStudyActivity_LC_Q q = Robolectric.buildActivity(DailyStudyActivity_LC_Q.class, intent).setup().get();
		LinearLayout container = q.findViewById(R.id.container);
		assertNotNull(((ImageView) container.getChildAt(0).findViewById(R.id.stn_image)).getDrawable());
	}

	@Test
	public void part3SecondGroupShowsItsOwnQuestions() {
		SQLiteDatabase db = new DBHelper(app, DBHelper.DAILY_STUDY).getWritableDatabase();
		// A row with q_num 0 heads a passage and the rows after it are its questions, so the
		// second group holds questions 4 to 6.
		for (int n : new int[] {0, 1, 2, 3, 0, 4, 5, 6})	// two passages (0), three questions each
			db.execSQL("insert into daily_study(q_num, day_of_week, part, script, script_tran, para, voca, ques, ques_tran,"
					+ " ex1, ex2, ex3, ex4, explain, correct, answer) values (?, 1, 3, 's', 't', '', 'v', ?, '', 'a', 'b', 'c', 'd', 'e', 1, 0)",
					new Object[] {n, "q" + n});
		db.close();
		Intent intent = new Intent(app, DailyStudyActivity_LC_Q.class).putExtra("part", 3).putExtra("title", "LC");
		DailyStudyActivity_LC_Q q = Robolectric.buildActivity(DailyStudyActivity_LC_Q.class, intent).setup().get();
		LinearLayout container = q.findViewById(R.id.container);
		// The second child is the second group; its first question is labeled with its own q_num
		// and ques, "4. q4".
		assertEquals("4. q4", ((TextView) container.getChildAt(1).findViewById(R.id.q1_ques_text)).getText().toString());
	}
}
