package com.peldavo.nplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: media known to the shadow decoder, temp files, and waiting on the main looper. */
public final class NPlayerTestSupport {
	private NPlayerTestSupport() {
	}

	/** Registers a media of the given length (ms) for path with the shadow decoder. */
	public static void media(String path, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	public static File file(String name, String text) throws Exception {
		File f = new File(Files.createTempDirectory("nplayer").toFile(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Runs the main looper (advancing the clock by step ms each turn) until cond holds; at most ~5 s real time. */
	public static boolean await(Callable<Boolean> cond, long stepMs) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			if (cond.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	public static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\n첫 줄\n\n2\n00:00:03,000 --> 00:00:04,500\n둘째 줄\n두 번째 행\n\n";
}
