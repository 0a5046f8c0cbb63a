/*
 * Covers the settings screen, the download-storage screen, and the MP3/mock and video file
 * managers under Robolectric. External storage is forced to mounted in setUp, and files are placed
 * on disk with touch. Screens are built by start, which then idles AppHost so queued work has run,
 * and positive presses the latest alert dialog's OK and drains the main looper. In the
 * file-manager tests, the manager's backing list is swapped for a wrapper that records any removal
 * made off the main thread, and each delete test ends by asserting that record is empty. The store
 * version is read from the stub server's start data.
 */
package com.PelmeRa.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.LoginActivity;
import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquasdk.AquaGlobal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Settings, the download box with its storage choice, and the MP3/mock and video file managers. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
	/**
	 * app and ext are filled for each test in setUp; ext is the external storage root under which
	 * test files are placed.
	 */
	private Application app;
	private File ext;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// Storage is marked mounted before any screen starts so the folders under ext are
		// writable; the sdcard choice still reports no SD card, as one test checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	@Test
	public void settingsComparesInstalledVersionWithStorePage() throws Exception {
		// The installed version is set on the package manager shadow before the screen starts, so
		// the new screen sees it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		SettingActivity a = start(SettingActivity.class, null);
		// 0.9.0 differs from the store's version, so both versions are shown and the update button
		// is visible.
		assertEquals("현재 v0.9.0 / 최신 v" + storeVersion(), versionText(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.update_btn).getVisibility());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = storeVersion();
		a = start(SettingActivity.class, null);
		// Called only to wait for the store check to finish before the buttons are checked.
		versionText(a);
		assertEquals(View.GONE, a.findViewById(R.id.update_btn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.latest_ver_btn).getVisibility());
	}

	@Test
	public void settingsShowsLoginNameAndLogsOut() {
		// The logged-in state is placed in the "login" preferences; the screen shows the stored
		// username with 님 appended.
		prefs("login").edit().putBoolean("logined", true).putString("login_userid", "u1").putString("login_username", "홍길동").commit();
		SettingActivity a = start(SettingActivity.class, null);
		assertEquals("홍길동님", text(a, R.id.txt_login));
		a.findViewById(R.id.login_btn).performClick();
		positive();
		// After the logout is confirmed, the logined key is removed outright, not set to false.
		assertFalse(prefs("login").contains("logined"));
		assertEquals("로그인", text(a, R.id.login_btn));

		// Once logged out, the same button opens the login screen, and the download row opens the
		// storage screen.
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.layout_download).performClick();
		assertEquals(MP3SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneStorageChoiceDeletesOnlyTheAppFolder() throws Exception {
		// A stored choice of 1 is set first so the switch to the phone choice, 0, can be seen.
		prefs("store").edit().putInt("value", 1).commit();
		// One file sits in the app's own folder and one outside it, to show the delete reaches
		// only the app folder.
		File old = touch(new File(ext, "ybm/ETSBook/Study_VOD/old.ycf"));
		File other = touch(new File(ext, "Music/keep.mp3"));
		MP3SettingActivity a = start(MP3SettingActivity.class, null);
		a.findViewById(R.id.phone).performClick();
		positive();
		AppHost.idle();
		assertEquals(0, prefs("store").getInt("value", -1));
		assertFalse(old.exists());
		assertTrue(other.exists());
		// With no SD card the sdcard choice only shows a toast, and the stored choice stays 0.
		a.findViewById(R.id.sdcard).performClick();
		positive();
		assertEquals("SD카드가 마운트 되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs("store").getInt("value", -1));

		ListView rows = a.findViewById(R.id.listview);
		// Row 2 opens the file manager in mock mode, and row 0 opens the video manager.
		rows.performItemClick(null, 2, 2);
		Intent mock = shadowOf(a).getNextStartedActivity();
		assertEquals(MP3FileManagerActivity.class.getName(), mock.getComponent().getClassName());
		assertEquals(MP3FileManagerActivity.TYPE_MOCK, mock.getIntExtra("type", -1));
		rows.performItemClick(null, 0, 0);
		assertEquals(VodFileManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mp3ManagerDeletesOnlyCheckedBooks() throws Exception {
		String[] paths = app.getResources().getStringArray(R.array.mp3_local_path);
		String[] names = app.getResources().getStringArray(R.array.book_name);
		// Both files sit in book 17's folder: Vol1 is taken by the MP3 delete, while test is left
		// for the mock view, which still counts it at the end.
		File vol = touch(new File(ext, paths[17] + "Vol1/1.mp3"));
		File test = touch(new File(ext, paths[17] + "test/1.mp3"));
		MP3FileManagerActivity a = start(MP3FileManagerActivity.class,
				new Intent().putExtra("type", MP3FileManagerActivity.TYPE_MP3).putExtra("path", 0));
		MP3Manager manager = ReflectionHelpers.getField(a, "manager");
		// The manager's list is replaced by the wrapper so any removal off the main thread is
		// recorded.
		manager.mp3array = mainThreadOnly(manager.mp3array);
		ListView list = a.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(names[17], ((TextView) row.findViewById(R.id.name_text)).getText().toString());

		// Delete with nothing checked removes nothing.
		a.findViewById(R.id.delete_button).performClick();
		positive();
		AppHost.idle();
		assertTrue(vol.exists());

		// Checking the row first lets the delete take the book's Vol1 file and empty the list.
		row.findViewById(R.id.check_box).performClick();
		a.findViewById(R.id.delete_button).performClick();
		positive();
		AppHost.idle();
		assertFalse(vol.exists());
		assertTrue(test.exists());
		assertEquals(0, list.getAdapter().getCount());
		// Empty means every removal from the wrapped list ran on the main thread.
		assertEquals("", removedOffTheMainThread.toString());

		// The mock view of the same folder still lists the untouched test file.
		a = start(MP3FileManagerActivity.class, new Intent().putExtra("type", MP3FileManagerActivity.TYPE_MOCK).putExtra("path", 0));
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void vodManagerGroupsFilesByBookDbAndResetsStatusOnDelete() throws Exception {
		String cid = "YBM_VOD_ETSTOEIC_NLC_P1_01";
		// The lecture file goes under the system manager's root path and the speaking file under
		// the external ybm folder; each menu button shows its group's count in brackets.
		File lecture = touch(new File(((AquaGlobal) app).getSystemMgr().getRootPath() + "/ybm/" + cid + ".mp4"));
		File speaking = touch(new File(ext, "ybm/ETSBook/special_vod/1/YBM_VOD_ETSTOEIC_SPEAKING_01.mp4"));
		VodFileManagerActivity a = start(VodFileManagerActivity.class, null);
		LinearLayout menu = a.findViewById(R.id.container);
		assertEquals("토익 스피킹 특강 (1)", ((Button) menu.getChildAt(0)).getText().toString());
		assertEquals("ETS TOEIC® Listening Prep Book  최신개정판 (1)", ((Button) menu.getChildAt(1)).getText().toString());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEVICE_DATABASES + "/book_vod.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		// status is set to 1 by hand so the delete can be seen resetting it to 0.
		db.execSQL("UPDATE book_vod_info_table SET status=1 WHERE CID=?", new Object[] {cid});
		VodManager manager = ReflectionHelpers.getField(a, "manager");
		manager.new_lc_array = mainThreadOnly(manager.new_lc_array);

		menu.getChildAt(1).performClick();
		// Draining the looper lets the chosen group's list fill before delete is tried.
		shadowOf(Looper.getMainLooper()).idle();
		// Delete with nothing checked leaves the lecture file.
		a.findViewById(R.id.delete_button).performClick();
		positive();
		AppHost.idle();
		assertTrue(lecture.exists());
		ListView list = a.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
		a.findViewById(R.id.delete_button).performClick();
		positive();
		AppHost.idle();
		assertFalse(lecture.exists());
		// The speaking file, in the other group, survives, and the lecture's status is back to 0.
		assertTrue(speaking.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", removedOffTheMainThread.toString());
		try (Cursor c = db.rawQuery("SELECT status FROM book_vod_info_table WHERE CID=?", new String[] {cid})) {
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
		}
		db.close();
	}

	/**
	 * Gets thread names from mainThreadOnly's wrapper; it stays empty while every removal runs on
	 * the main thread.
	 */
	private final StringBuilder removedOffTheMainThread = new StringBuilder();

	/* a list shown by an adapter: its rows may leave it only on the main thread, where the adapter is told */
	private <T> ArrayList<T> mainThreadOnly(ArrayList<T> rows) {
		// The wrapper copies the rows and records only remove(int); it takes effect once it is
		// assigned back to the manager's field.
		return new ArrayList<T>(rows) {
			@Override
			public T remove(int index) {
				// Off the main thread the thread name is appended with a trailing space, and the
				// removal still goes ahead.
				if (Looper.myLooper() != Looper.getMainLooper())
					removedOffTheMainThread.append(Thread.currentThread().getName()).append(' ');
				return super.remove(index);
			}
		};
	}

	private <T extends Activity> T start(Class<T> cls, Intent extras) {
		Intent i = new Intent(app, cls);
		// Extras are copied onto a fresh explicit intent, so callers pass an Intent holding only
		// extras, or null.
		if (extras != null) i.putExtras(extras);
		// setup takes the activity through create, start and resume and makes it visible; idle
		// then runs what those steps queued.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		AppHost.idle();
		return a;
	}

	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets the button's handler run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/* the store check is an AsyncTask: its answer reaches the screen after the worker is done (bounded wait) */
	private static String versionText(Activity a) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 s; if the text is still empty, it is returned
		// empty and the caller's assertion fails.
		for (int i = 0; i < 200 && text(a, R.id.version_txt).isEmpty(); i++) {
			Thread.sleep(25);
			AppHost.idle();
		}
		return text(a, R.id.version_txt);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static File touch(File f) throws Exception {
		// Parent folders are made first, and the file is written with its own name as content so
		// it is non-empty.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), f.getName().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/* the version the store page answers for this app (StartEndpoints, start/store.tsv) */
	private static String storeVersion() throws Exception {
		for (String line : Files.readAllLines(StubServer.data("start/store.tsv").toPath(), StandardCharsets.UTF_8))
			if (line.startsWith("com.PelmeRa.ETSbook\t")) return line.split("\t")[5];
		throw new AssertionError("no store row");
	}
}
