package com.PelmeRa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** The host's part under Robolectric: what a phone does for the app, and no more. */
public final class AppHost {
	/** where the app's code opens its databases */
	public static final String DEVICE_DATABASES = "/data/data/com.PelmeRa.ETSbook/databases";
	private static final long IDLE_LIMIT_MS = 30000, WAIT_MS = 2000;
	private static Set<Thread> hostThreads = new HashSet<>();

	private AppHost() {
	}

	public static void setUp() throws Exception {
		StubServer.start();
		hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
		File databases = app.getDatabasePath("app.db").getParentFile();
		databases.mkdirs();
		Path link = Paths.get(DEVICE_DATABASES);
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, databases.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c"); // the device id
		// not the phone's part but the run's: the fixed DRM and image server addresses point at this machine
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("drm_host", "127.0.0.1:10036")
				.putString("vod_image_host", "127.0.0.1").commit();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000); // 4 GB free
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(
				ReflectionHelpers.getField(source, "dataSource")), 0));
	}

	/** A WebView asked to load a page fetches it, as a phone's would (Robolectric's makes no call); registered for every
	    run in robolectric.properties. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			if (url.startsWith("http"))
				try (InputStream in = new URL(url).openStream()) {
					in.readAllBytes();
				} catch (IOException e) { // the page is left, as a phone shows its error page
				}
		}
	}

	/** What IntroActivity does at the app's start, for a test that starts a later screen: the protocol key and IV
	    copied from the assets to the files folder. */
	public static void copyProtocolKey() throws IOException {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		for (String name : new String[] { "Key.dat", "IV.dat" })
			Files.copy(Paths.get("src/main/assets/cipher", name), new File(files, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/* a local file plays as long as its bytes last at 128 kbit/s; anything else a minute */
	private static int duration(String source) {
		File f = new File(source == null ? "" : source.replaceFirst("^file://", ""));
		return f.isFile() ? (int) Math.max(1000, f.length() / 16) : 60000;
	}

	/** Runs the main looper's due tasks until the app's worker threads are quiet (bounded). */
	public static void idle() {
		long end = System.currentTimeMillis() + IDLE_LIMIT_MS, waitingSince = 0;
		String busy;
		do {
			settle();
			shadowOf(Looper.getMainLooper()).idle();
			busy = busyWorker();
			if (busy == null) {
				shadowOf(Looper.getMainLooper()).idle();
				if ((busy = busyWorker()) == null) return;
			}
			// a thread that waits untimed is let be once it has waited for WAIT_MS with nothing else to run
			if (!busy.startsWith("waiting ")) waitingSince = 0;
			else if (waitingSince == 0) waitingSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - waitingSince > WAIT_MS) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		System.err.println("AppHost.idle: thread " + busy + " still busy after " + IDLE_LIMIT_MS + " ms");
	}

	/* as on a phone, a worker's short job ends before the screen it feeds is drawn again: wait (bounded) while one runs */
	private static void settle() {
		long until = System.currentTimeMillis() + WAIT_MS;
		String busy;
		while ((busy = busyWorker()) != null && !busy.startsWith("waiting ") && System.currentTimeMillis() < until) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public static void tearDown() {
		idle();
	}

	/* a thread the app started that is running, sleeping, waiting on I/O or on another thread (then "waiting <name>",
	   if no other is busy); an idle pool (with no task queued), timer or looper thread and a server waiting for connections are quiet */
	private static String busyWorker() {
		if (!((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()) return "AsyncTask queue"; // a task not yet taken
		String waiting = null;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (hostThreads.contains(t) || t == Thread.currentThread() || t.isDaemon() || !t.isAlive()
					|| t.getName().startsWith("stubserver") || t.getName().startsWith("HTTP-Dispatcher")
					|| t.getState() == Thread.State.NEW)
				continue;
			boolean quiet = false;
			for (StackTraceElement f : e.getValue()) {
				String m = f.getClassName() + "." + f.getMethodName();
				quiet |= m.equals("java.util.concurrent.ThreadPoolExecutor.getTask") || m.equals("java.util.TimerThread.mainLoop")
						|| m.equals("android.os.Looper.loop") || m.equals("android.os.MessageQueue.next")
						|| m.equals("java.net.ServerSocket.accept");
			}
			if (quiet) continue;
			if (t.getState() != Thread.State.WAITING) return t.getName();
			waiting = "waiting " + t.getName();
		}
		return waiting;
	}
}
