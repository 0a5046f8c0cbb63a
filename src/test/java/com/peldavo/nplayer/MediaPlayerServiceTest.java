/*
 * Checks that MediaPlayerService plays a two-item play list and moves on to the second item when
 * the first ends, using 3-second media registered with the shadow decoder. An OnPrepareListener
 * that returns true accepts each item. The test waits for the duration to read 3000, then starts
 * playback if it has not begun already.
 */
package com.peldavo.nplayer;

import static com.peldavo.nplayer.NPlayerTestSupport.await;
import static com.peldavo.nplayer.NPlayerTestSupport.media;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerServiceTest {

	@Test
	public void servicePlaysThePlayListToItsNextItem() throws Exception {
		media("/music/1.mp3", 3000);
		media("/music/2.mp3", 3000);
		final MediaPlayerService svc = Robolectric.setupService(MediaPlayerService.class);
		MediaPlayer.initLibrary(svc, svc.getPackageName(), null);
		final MediaPlayerItem one = new MediaPlayerItem("/music/1.mp3", 2), two = new MediaPlayerItem("/music/2.mp3", 2);
		final MediaPlayerPlayList list = new MediaPlayerPlayList(Arrays.asList(one, two));
		svc.setOnPrepareListener(new MediaPlayerService.OnPrepareListener() {
			@Override
			public boolean onPrepare(MediaPlayerItem item) {
				return true;
			}
		});
		svc.setMediaPlayerPlayList(list, null, true);
		assertTrue(await(() -> svc.getDuration() == 3000, 10));
		// Playback is started only when isPlaying is false, so an already running player is not
		// touched.
		if (!svc.isPlaying()) svc.start();
		assertSame(one, list.getCurrentItem());
		// Steps of 500 ms let the first item's 3 s run out; the current item must then be two,
		// with its own duration loaded.
		assertTrue(await(() -> list.getCurrentItem() == two && svc.getDuration() == 3000, 500));
		if (!svc.isPlaying()) svc.start();
		assertTrue(svc.isPlaying());
	}
}
