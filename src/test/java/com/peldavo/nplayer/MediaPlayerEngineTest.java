/*
 * Tests MediaPlayer over Robolectric's shadow decoder. media registers a path and length,
 * initLibrary is called before each player is built, and await advances the main looper's clock in
 * steps until a listener or state check passes. The cases cover async and sync prepare, play,
 * pause and seek positions, and timed subtitle lines from an SRT file. They also cover falling
 * back to the Android decoder when the licence is refused.
 */
package com.peldavo.nplayer;

import static com.peldavo.nplayer.NPlayerTestSupport.await;
import static com.peldavo.nplayer.NPlayerTestSupport.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.peldavo.nplayer.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerEngineTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void playsPausesSeeksThroughAndroidDecoder() throws Exception {
		media("/media/a.mp4", 60000);
		// initLibrary's result is not checked here; getDecoderName below confirms the Android
		// decoder is in use.
		MediaPlayer.initLibrary(ctx, ctx.getPackageName(), new byte[16]);
		final MediaPlayer mp = new MediaPlayer(ctx);
		final boolean[] prepared = new boolean[1];
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				prepared[0] = true;
			}
		});
		mp.setDataSource("/media/a.mp4");
		mp.prepareAsync();
		// Steps of 10 ms let the prepare callback run; await gives up after 100 turns.
		assertTrue(await(() -> prepared[0], 10));
		assertEquals(60000, mp.getDuration(), 0);
		assertEquals("Android", mp.getDecoderName());

		mp.start();
		// Each turn moves the fake clock 500 ms, so reaching 2000 ms of position takes at least
		// four turns.
		assertTrue(await(() -> mp.getCurrentPosition() >= 2000, 500));
		assertTrue(mp.isPlaying());
		mp.pause();
		assertFalse(mp.isPlaying());
		mp.seekTo(30000);
		// One looper turn lets the pending seek settle before the position is read; the result is
		// ignored because the condition is always true.
		await(() -> true, 10);
		assertEquals(30000, mp.getCurrentPosition(), 0);
		mp.release();
	}

	@Test
	public void syncPrepareReportsPreparedOnce() throws Exception {
		media("/media/c.mp4", 5000);
		MediaPlayer.initLibrary(ctx, ctx.getPackageName(), null);
		MediaPlayer mp = new MediaPlayer(ctx);
		final int[] prepared = new int[1];
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				prepared[0]++;
			}
		});
		mp.setDataSource("/media/c.mp4");
		mp.prepare();
		// 100 ms of looper time gives any duplicate prepared callback a chance to arrive before
		// the count is checked.
		await(() -> true, 100);
		assertEquals(1, prepared[0]);
		mp.release();
	}

	@Test
	public void subtitleLinesFollowPlaybackTime() throws Exception {
		media("/media/b.mp4", 10000);
		File srt = NPlayerTestSupport.file("b.srt", NPlayerTestSupport.SRT);
		MediaPlayer.initLibrary(ctx, ctx.getPackageName(), null);
		final MediaPlayer mp = new MediaPlayer(ctx);
		final List<String> lines = new ArrayList<String>();
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer p, String text) {
				lines.add(text);
			}
		});
		// The subtitle source is added before setDataSource, and the subtitle list holds it once
		// preparing has run.
		mp.addTimedTextSource(srt.getPath(), "b.srt", null);
		mp.setDataSource("/media/b.mp4");
		mp.prepareAsync();
		assertTrue(await(() -> mp.getSubtitleList().size() == 1, 10));
		mp.start();
		// The second cue's two lines come back joined by <br/>, and the first cue must have been
		// reported earlier.
		assertTrue(await(() -> lines.contains("둘째 줄<br/>두 번째 행"), 100));
		assertTrue(lines.contains("첫 줄"));
		assertTrue(lines.indexOf("첫 줄") < lines.indexOf("둘째 줄<br/>두 번째 행"));
		mp.release();
	}

	@Test
	public void licenceIsRefusedAndNPlayerFallsBackToAndroidDecoder() throws Exception {
		// The key is refused, so initLibrary returns false, and a player asking for NPLAYER is
		// built with the Android decoder instead.
		assertFalse(MediaPlayer.initLibrary(ctx, ctx.getPackageName(), "any-key".getBytes()));
		MediaPlayer mp = new MediaPlayer(ctx, MediaPlayer.DecoderType.NPLAYER);
		assertEquals(MediaPlayer.DecoderType.ANDROID, mp.getDecoderType());
		assertEquals("Android", mp.getDecoderName());
		mp.release();
	}
}
