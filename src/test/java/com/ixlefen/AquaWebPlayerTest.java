/*
 * Runs AquaWebPlayer under Robolectric on a downloaded file. downloaded() writes a 1000-byte file,
 * registers rights with a start, an end and ten plays through contentRenewal, and gives
 * ShadowMediaPlayer a 60-second length for it. It then builds the intent a book lecture list
 * sends, including a lastposition of 5000. The tests drive the controller buttons through click(),
 * drag the seek bar while paused, and read the code and lastposition the player finishes with. A
 * rights window that has already ended gives no video view, only an expiry alert.
 */
package com.ixlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.media.widget.AquaNBookMarkListView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.moviewplayer.view.WaterMarkView;
import com.ixlefen.sdk.util.DownLoadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AquaWebPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call creates c1.mp4 in the test's TemporaryFolder; newFile throws if the name exists,
	 * so it can run only once per test.
	 */
	private Intent downloaded(String start, String end) throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		File file = tmp.newFile("c1.mp4");
		Files.write(file.toPath(), LocalFiles.bytes(1000));
		DownLoadInfo rights = new DownLoadInfo();
		rights.setStartDate(start);
		rights.setEndDate(end);
		rights.setPlayCount(10);
		app.getSystemMgr().contentRenewal(file.getPath(), rights.getContentRightXML());
		// MediaInfo(60000, 0) gives a 60000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// as BookStudyActivity_Vod.callPlayer sends it
		return new Intent(app, AquaWebPlayer.class).putExtra("file", true).putExtra("filepath", file.getPath())
				.putExtra("url", app.getSystemMgr().cdnPlayerUrl(file.getPath())).putExtra("userId", "u")
				.putExtra("customerid", "ybm").putExtra("cid", "c1").putExtra("lastposition", 5000L);
	}

	/**
	 * performClick returns false when the view has no click listener; such controls are then given
	 * a touch down, move and up at (1,1) with one timestamp.
	 */
	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	@Test
	public void playsFileWithControllerAndReturnsPosition() throws Exception {
		Intent intent = downloaded("20200101000000", "20991231000000").putExtra("waterMark", true)
				.putExtra("isText", true).putExtra("wmText", "u1").putExtra("wmColor", "FFFF0000").putExtra("wmSize", 10)
				.putExtra("wmPadding", "5,5").putExtra("wmPos", 0);
		ActivityController<AquaWebPlayer> ac = Robolectric.buildActivity(AquaWebPlayer.class, intent).setup();
		AquaWebPlayer player = ac.get();
		AquaNVideoView video = player.getVideoView();
		// Playback starts asynchronously, so the test waits for isPlaying before checking the
		// controller and the resume point.
		assertTrue(LocalFiles.await(video::isPlaying));
		assertTrue("the controller shows as it starts", video.getMediaControllerVisible());
		assertTrue("resumes at lastposition", video.getCurrentPosition() >= 5000);
		boolean watermark = false;
		// The wm extras ask for a text watermark, which must appear among the video view's
		// children.
		for (int i = 0; i < video.getChildCount(); i++)
			watermark |= video.getChildAt(i) instanceof WaterMarkView;
		assertTrue(watermark);

		click(player, R.id.CDN_TAG_BTN_PLAY);
		assertFalse(video.isPlaying());
		click(player, R.id.CDN_TAG_BTN_PLAY);
		assertTrue(video.isPlaying());

		double before = video.getCurrentPosition();
		click(player, R.id.CDN_TAG_BTN_FORWARD);
		// Forward must move at least 9 seconds; the wait lets the seek land before the assertion.
		LocalFiles.await(() -> video.getCurrentPosition() >= before + 9000);
		assertTrue(video.getCurrentPosition() >= before + 9000);

		click(player, R.id.CDN_TAG_BTN_PLAYBACKRATE_PLUS);
		// One press of plus sets the rate to 1.1, and the label shows 1.1x.
		assertEquals(1.1, video.getPlaybackRate(), 0.001);
		assertEquals("1.1x", ((TextView) player.findViewById(R.id.CDN_TAG_TEXT_PLAYBACKRATE)).getText().toString());

		// The AB repeat menu exposes the start and end buttons; the start point is taken from the
		// current position, within one second.
		click(player, R.id.CDN_TAG_BTN_MENU_AB_REPEAT);
		double a = video.getCurrentPosition();
		click(player, R.id.CDN_TAG_BTN_REPEAT_START);
		click(player, R.id.CDN_TAG_BTN_REPEAT_END);
		assertTrue(video.isABRepeatMode());
		assertEquals(a, video.getABRepeatStartPosition(), 1000);

		click(player, R.id.CDN_TAG_BTN_BOOKMARK);
		assertEquals(1, ((AquaNBookMarkListView) player.findViewById(R.id.AQUA_TAG_BOOKMARK_LIST_VIEW)).getCount());

		// Back finishes with code 3000 and the position at that moment as lastposition, within 500
		// ms; the video lists treat 3000 as a played lecture.
		double at = video.getCurrentPosition();
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals(3000, shadowOf(player).getResultCode());
		assertEquals(at, shadowOf(player).getResultIntent().getLongExtra("lastposition", -1), 500);
	}

	@Test
	public void seekWhilePausedLeavesTheControlsEnabled() throws Exception {
		AquaWebPlayer player = Robolectric.buildActivity(AquaWebPlayer.class,
				downloaded("20200101000000", "20991231000000")).setup().get();
		AquaNVideoView video = player.getVideoView();
		assertTrue(LocalFiles.await(video::isPlaying));
		click(player, R.id.CDN_TAG_BTN_PLAY);
		assertFalse(video.isPlaying());
		SeekBar bar = player.findViewById(R.id.CDN_TAG_SEEK_BAR);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Seeks to halfway while paused; once the looper drains, the seek bar and the forward
		// button must still be enabled.
		bar.setProgress(bar.getMax() / 2);
		drag.onStopTrackingTouch(bar);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(bar.isEnabled());
		assertTrue(player.findViewById(R.id.CDN_TAG_BTN_FORWARD).isEnabled());
	}

	@Test
	public void expiredDownloadEndsInExpiryMessage() throws Exception {
		AquaWebPlayer player = Robolectric.buildActivity(AquaWebPlayer.class,
				downloaded("20150507012900", "20250507012900")).setup().get();
		assertNull(player.getVideoView());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("콘텐츠 사용 기간이 만료되었습니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
	}
}
