/*
 * Drives the video menu, the lecture lists and the players under Robolectric, with AppHost
 * supplying the server and device state and external storage reported as mounted. List tests
 * compare row counts with lectures(), which reads the same TSV file the stub server builds list
 * pages from. They then tap rows, answer the row's dialog through positive() or its negative
 * button, and check the intent that was started. Downloads run on a worker thread, so tests poll
 * the vod_info preferences or the book_vod database through idleUntil before comparing the saved
 * file under root()/ybm with the server's media size. Player results are handed back to the list
 * with receiveResult or onActivityResult, and vod_info then holds a status and a last position per
 * CID.
 */
package com.PelmeRa.Vod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.PelmeRa.AppHost;
import com.PelmeRa.ETSbook.BookStudyActivity_Vod;
import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.movieplayer.CDN_ERCODE;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The video menu, lecture lists, book lecture list and the DRM local player. */
@RunWith(RobolectricTestRunner.class)
public class VodScreensTest {
	/**
	 * CID of the first speaking lecture; vod_info keeps its status under the CID plus "status" and
	 * its last position under the bare CID.
	 */
	private static final String SPEAKING_01 = "YBM_VOD_ETSTOEIC_SPEAKING_01";
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// Downloads in these tests go to storage under root(), so external storage is reported as
		// mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	@Test
	public void menuOpensLectureListBuiltByServerAndItsLinks() throws Exception {
		Vod_Main main = start(Vod_Main.class, null);
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Menu row 0 opens the lecture list with type 0.
		assertEquals(0, next.getIntExtra("type", -1));
		Vod_Special_List list = start(Vod_Special_List.class, next);
		// For type 0 the rows must match, one for one, the lecture file's rows for page new_2015
		// and kind 4.
		List<String[]> lectures = lectures("new_2015", "4");
		ListView items = list.findViewById(R.id.listview);
		assertEquals(lectures.size(), items.getAdapter().getCount());

		items.performItemClick(null, 0, 0);
		// Choosing the negative answer in the row's dialog opens the row's url column (index 4)
		// with ACTION_VIEW instead of downloading.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(lectures.get(0)[4], view.getDataString());

		// Row 2 has no lecture ready and only shows a message.
		items.performItemClick(null, 2, 2);
		assertEquals("준비중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void menuWithoutNetworkStaysAndSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi are both reported disconnected, so the menu's network check fails for
		// row 3.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		Vod_Main main = start(Vod_Main.class, null);
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		// No activity is started; the alert is the only response.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("네트워크에 접속할수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void speakingLectureDownloadsFromVideoHostAndPlaysInAquaPlayer() throws Exception {
		Vod_Special_List list = start(Vod_Special_List.class, new Intent().putExtra("title", "토익 스피킹 특강").putExtra("type", 1));
		ListView items = list.findViewById(R.id.listview);
		assertEquals(lectures("new", "3").size(), items.getAdapter().getCount());
		items.performItemClick(null, 0, 0);
		positive();
		// Status 1 in vod_info marks a finished download, and the wait stops there or at
		// idleUntil's bound.
		idleUntil(() -> vodInfo().getInt(SPEAKING_01 + "status", 0) == 1);
		File f = new File(root() + "/ybm/" + SPEAKING_01 + ".mp4");
		// The saved file must have the same byte length as the media the server sent.
		assertEquals(StubServer.data("vod/media/ETS_TOEIC_SPEAKING_01.mp4").length(), f.length());
		assertEquals(1, vodInfo().getInt(SPEAKING_01 + "status", -1));
		assertEquals("다운로드가 완료되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		items.performItemClick(null, 0, 0);
		// Tapping a downloaded row starts AquaWebPlayer for a result, with the saved file's path
		// as filepath.
		Intent play = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AquaWebPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(f.getPath(), play.getStringExtra("filepath"));
		// the rights window the list gives its downloads (2015-2025) has ended: the player says so and ends
		AquaWebPlayer player = Robolectric.buildActivity(AquaWebPlayer.class, play).setup().get();
		AppHost.idle();
		// The player's expiry alert is confirmed, after which the player finishes with the
		// expired-header code in its result.
		positive();
		assertTrue(player.isFinishing());
		assertEquals(CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED, shadowOf(player).getResultIntent().getIntExtra("error", 0));
		// Handing that error result back to the list leaves the lecture at status 1.
		shadowOf(list).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertEquals(1, vodInfo().getInt(SPEAKING_01 + "status", -1));
		// a lecture the player played and closed keeps its position for the next play
		shadowOf(list).receiveResult(play, 3000, new Intent().putExtra("lastposition", 4321L));
		assertEquals(2, vodInfo().getInt(SPEAKING_01 + "status", -1));
		items.performItemClick(null, 0, 0);
		assertEquals(4321L, shadowOf(list).getNextStartedActivityForResult().intent.getLongExtra("lastposition", -1));
	}

	@Test
	public void speakingDownloadMarksItsOwnLectureWhenAnotherWasTappedMeanwhile() throws Exception {
		Vod_Special_List list = start(Vod_Special_List.class, new Intent().putExtra("title", "토익 스피킹 특강").putExtra("type", 1));
		ListView items = list.findViewById(R.id.listview);
		items.performItemClick(null, 0, 0);
		positive();
		items.performItemClick(null, 1, 1); // lecture 02's download prompt, left unanswered
		// The finished download must update lecture 01 only, even though the last tap was on 02,
		// so 02 stays at status 0.
		idleUntil(() -> vodInfo().getInt(SPEAKING_01 + "status", 0) == 1);
		assertEquals(1, vodInfo().getInt(SPEAKING_01 + "status", -1));
		assertEquals(0, vodInfo().getInt("YBM_VOD_ETSTOEIC_SPEAKING_02status", -1));
	}

	@Test
	public void bookLectureListDownloadsALectureAndRefusesOneNotReady() throws Exception {
		String book = "ETS TOEIC® Listening Prep Book 최신개정판";
		BookStudyActivity_Vod a = start(BookStudyActivity_Vod.class, new Intent().putExtra("book_name", book)
				.putExtra("book_isbn", "9788917000000").putExtra("book_menu_index", new String[] {"0", "1"}));
		// With these extras the book list has seven rows, and the first row's type text is Intro.
		ListView items = a.findViewById(R.id.listview);
		assertEquals(7, items.getAdapter().getCount());
		assertEquals("Intro", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.type_text)).getText().toString());

		// Row 6 is not ready and only shows a message.
		items.performItemClick(null, 6, 6);
		assertEquals("강의 준비중입니다. 6월중에 좋은 강의로 찾아뵙겠습니다!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		String cid = "YBM_VOD_ETSTOEIC_NLC_P1_01";
		// Row 3 downloads this CID; its status is kept in book_vod_info_table of book_vod.sqlite,
		// not in vod_info.
		items.performItemClick(null, 3, 3);
		positive();
		idleUntil(() -> bookStatus(cid) == 1);
		assertEquals(1, bookStatus(cid));
		assertEquals(StubServer.data("vod/media/etstoeic_nlc_p1_01.mp4").length(), new File(root() + "/ybm/" + cid + ".mp4").length());
	}

	/**
	 * Reads the status column for one CID with a bound parameter and expects that CID to have a
	 * row. The cursor is closed by try-with-resources and the database in finally.
	 */
	private static int bookStatus(String cid) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEVICE_DATABASES + "/book_vod.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT status FROM book_vod_info_table WHERE CID=?", new String[] {cid})) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	/* a download worker pauses on latches (prefs commit) that AppHost.idle takes for quiet: idle until done (bounded) */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 400 rounds of idle plus a 25 ms sleep, about ten seconds in all. It returns
		// quietly on timeout, so the caller's next assertion is the one that reports the failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			AppHost.idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void localPlayerStreamsFileOverLoopbackAndListKeepsItsPosition() throws Exception {
		File f = new File(app.getFilesDir(), "lecture.mp4");
		// The media is copied into the app's files folder, and VodPlayer gets its path and a start
		// position of 5000.
		Files.copy(StubServer.data("vod/media/ETS_TOEIC_SPEAKING_02.mp4").toPath(), f.toPath());
		ActivityController<VodPlayer> player = Robolectric.buildActivity(VodPlayer.class, new Intent(app, VodPlayer.class)
				.putExtra("path", f.getPath()).putExtra("position", 5000)).setup();
		VodPlayer p = player.get();
		// Running the main looper for two seconds lets the player set its VideoView path before
		// the path is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		VideoView video = (VideoView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(video).getVideoPath();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + p.port + "/") && url.endsWith("/L" + f.getPath()));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
		}
		// Back finishes the player with RESULT_OK; the controller is then taken through pause,
		// stop and destroy so the activity's lifecycle ends before the list is opened.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		p.finish();
		player.pause().stop().destroy();

		Vod_Special_List list = start(Vod_Special_List.class, new Intent().putExtra("title", "토익 스피킹 특강").putExtra("type", 1));
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The list receives the player's result as if for row 0, storing status 2 and the returned
		// position 5000 under the CID.
		list.onActivityResult(0, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals(2, vodInfo().getInt(SPEAKING_01 + "status", -1));
		assertEquals(5000L, vodInfo().getLong(SPEAKING_01, -1));
	}

	/**
	 * Builds an activity with the extras copied from the given intent (none when it is null), then
	 * idles AppHost so the screen's loading has run.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent extras) {
		Intent i = new Intent(app, cls);
		if (extras != null) i.putExtras(extras);
		T a = Robolectric.buildActivity(cls, i).setup().get();
		AppHost.idle();
		return a;
	}

	/**
	 * Clicks the positive button of the latest alert dialog, then drains the main looper so work
	 * posted by the click has run.
	 */
	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Storage root as reported by the app's AquaGlobal system manager; downloaded lectures are
	 * saved in its ybm folder.
	 */
	private String root() {
		return ((AquaGlobal) app).getSystemMgr().getRootPath();
	}

	private SharedPreferences vodInfo() {
		return app.getSharedPreferences("vod_info", Context.MODE_PRIVATE);
	}

	/* the rows of the lecture file (list, kind, title, CID, url) the stub server builds a list page from */
	private static List<String[]> lectures(String page, String kind) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(StubServer.data("vod/lectures.tsv").toPath(), StandardCharsets.UTF_8)) {
			// A limit of -1 keeps trailing empty columns, so every row keeps all its fields; a row
			// is kept only when both page and kind match.
			String[] f = line.split("\t", -1);
			if (f[0].equals(page) && f[1].equals(kind)) rows.add(f);
		}
		return rows;
	}
}
