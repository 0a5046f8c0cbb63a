/*
 * Puts a VideoView with a MediaController into a plain Activity and drives it through the
 * controller's buttons, found by tag. The first test plays a 60-second file with an SRT subtitle
 * until the first line shows, then pauses, forwards and resumes. The second toggles list repeat on
 * and off. The third gives a repeating list whose every item the prepare listener refuses, and
 * checks that each item is asked about once.
 */
package com.peldavo.nplayer;

import static com.peldavo.nplayer.NPlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** An Activity hosting VideoView with MediaController, a local file and an SRT subtitle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewControllerTest {

	@Test
	public void controllerButtonsDriveTheViewPlayingAFileWithSubtitle() throws Exception {
		NPlayerTestSupport.media("/media/movie.mp4", 60000);
		File srt = NPlayerTestSupport.file("movie.srt", NPlayerTestSupport.SRT);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		MediaPlayer.initLibrary(activity, activity.getPackageName(), null);
		final VideoView video = new VideoView(activity);
		MediaController controller = new MediaController(activity);
		activity.setContentView(video);
		video.setMediaController(controller);
		MediaPlayerItem item = new MediaPlayerItem("/media/movie.mp4", 1);
		item.getExtSubtitles().add(new SubtitleInfo(srt.getPath(), "movie.srt", null));
		// Passing the item as well makes it the current one, and the subtitle list is filled once
		// it has prepared.
		video.setMediaPlayerList(new MediaPlayerPlayList(Collections.singletonList(item)), item);

		assertTrue(await(() -> video.getSubtitleList() != null && video.getSubtitleList().size() == 1, 10));
		View play = controller.findViewWithTag(MediaController.TAG_BTN_PLAY);
		// Clicking play only when not already playing keeps the toggle from pausing a video that
		// started by itself.
		if (!video.isPlaying()) play.performClick();
		assertTrue(await(() -> video.getSubtitleList().get(0).getLastSubtitleText().equals("첫 줄"), 100));

		// The same button toggles, so clicking while playing pauses.
		play.performClick();
		assertFalse(video.isPlaying());
		double at = video.getCurrentPosition();
		controller.findViewWithTag(MediaController.TAG_BTN_FORWARD).performClick();
		await(() -> true, 10);
		// The forward button skips 10,000 ms, checked to within 1 ms of the position read before
		// the click.
		assertEquals(at + 10000, video.getCurrentPosition(), 1);
		play.performClick();
		assertTrue(video.isPlaying());
		video.stopPlayback();
	}

	@Test
	public void listRepeatButtonTurnsRepeatOffAgain() throws Exception {
		NPlayerTestSupport.media("/media/movie.mp4", 60000);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediaPlayer.initLibrary(activity, activity.getPackageName(), null);
		VideoView video = new VideoView(activity);
		MediaController controller = new MediaController(activity);
		activity.setContentView(video);
		video.setMediaController(controller);
		MediaPlayerItem item = new MediaPlayerItem("/media/movie.mp4", 1);
		video.setMediaPlayerList(new MediaPlayerPlayList(Collections.singletonList(item)), item);

		View repeat = controller.findViewWithTag(MediaController.TAG_BTN_MEDIA_LIST_REPEAT);
		// Each click flips the list's repeat flag.
		repeat.performClick();
		assertTrue(video.getMediaPlayerPlayList().isMediaListRepeat());
		repeat.performClick();
		assertFalse(video.getMediaPlayerPlayList().isMediaListRepeat());
		video.stopPlayback();
	}

	@Test
	public void repeatingListWhoseItemsAreAllRefusedStopsAsking() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MediaPlayer.initLibrary(activity, activity.getPackageName(), null);
		VideoView video = new VideoView(activity);
		activity.setContentView(video);
		final int[] asked = {0};
		// Each refusal returns false; the listener throws once asked more than ten times, which
		// would mean the repeating list kept cycling.
		video.setOnPrepareListener((view, item) -> {
			if (++asked[0] > 10) throw new AssertionError("still asking after 10 refusals");
			return false;
		});
		MediaPlayerPlayList list = new MediaPlayerPlayList(Arrays.asList(
				new MediaPlayerItem("/media/a.mp4", 1), new MediaPlayerItem("/media/b.mp4", 1)));
		list.setMediaListRepeat(true);

		video.setMediaPlayerList(list, null);
		// Two items, each refused once, so the view stops after two asks instead of wrapping round
		// again.
		assertEquals(2, asked[0]);
	}
}
