import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.PelmeRa.AppHost;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.VideoView;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the media player SDK (not a test: it asserts nothing): an Activity plays a local video with an SRT
 * subtitle, and each cue is printed as it shows. The host's part is the start harness's (AppHost).
 *   mvn -q test -Dtest=NPlayerExample [-Dexample.video=<file> -Dexample.srt=<file>]
 * Skipped by the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class NPlayerExample {
	@Test
	public void run() throws Exception {
		AppHost.setUp();
		String path = System.getProperty("example.video", "stubs/server/data/vod/media/ETS_TOEIC_SPEAKING_01.mp4");
		String srt = System.getProperty("example.srt", "src/test/resources/example/ETS_TOEIC_SPEAKING_01.srt");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		MediaPlayer.initLibrary(activity, activity.getPackageName(), null);
		VideoView video = new VideoView(activity);
		activity.setContentView(video);
		video.setMediaController(new MediaController(activity));
		MediaPlayerItem item = new MediaPlayerItem(path, 1);
		item.getExtSubtitles().add(new SubtitleInfo(srt, "subtitle.srt", null));
		boolean[] ended = { false };
		video.setOnPreparedListener(player -> video.start());
		video.setOnCompletionListener(player -> ended[0] = true);
		video.setMediaPlayerList(new MediaPlayerPlayList(Collections.singletonList(item)), item);

		String shown = "";
		while (!ended[0]) { // the looper's clock keeps pace with the player's subtitle timer (a real-time thread)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			String cue = video.getSubtitleList() == null || video.getSubtitleList().isEmpty() ? ""
					: video.getSubtitleList().get(0).getLastSubtitleText();
			if (!cue.equals(shown))
				System.out.printf("%6.0f ms  %s%n", video.getCurrentPosition(), (shown = cue).isEmpty() ? "(no cue)" : cue.replace("<br/>", " / "));
		}
		System.out.printf("%6.0f ms  end of %s%n", video.getDuration(), path);
		AppHost.tearDown();
	}
}
