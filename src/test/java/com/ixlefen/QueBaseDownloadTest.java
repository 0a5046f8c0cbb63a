/*
 * Drives QueBase downloads end to end against LocalFiles.serve. queued builds a download context
 * and info for one content, sets its usage window and play count, and adds it to the queue. It
 * also stores the server so stop can shut it down after each test. The tests cover resuming a
 * partial file, a whole file answered with 416, and a usage window already past. Each one waits
 * for the info's status to reach 2 and then reads the installed rights back through contentInfo.
 */
package com.ixlefen;

import org.robolectric.RuntimeEnvironment;

import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.dao.DownLoadContext;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QueBaseDownloadTest {
	/**
	 * 300,000 bytes, so resuming from byte 1000 leaves most of the file to fetch.
	 */
	private final byte[] media = LocalFiles.bytes(300_000);
	private HttpServer server;

	@After
	public void stop() {
		// An exception inside queued can leave server unset, so null is checked.
		if (server != null)
			server.stop(0);
	}

	private DownLoadInfo queued(AquaGlobal app, String start, String end) throws Exception {
		server = LocalFiles.serve(media);
		CDNSystemManager sys = app.getSystemMgr();
		DownLoadContext dlc = sys.InitDownloadContext(false, "ybm", "user1", "ip", "", "-1", "", "", "0", "0", "0",
				"0", "", "7", "FFFFFAAA", "FFAABBCC", "", "5,5", "9", "0", "0", "0", "", "");
		DownLoadInfo info = sys.MakeDownloadInfo(dlc, "/lec", "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/vod/c1.mp4", "c1", "");
		// Dates are 14-digit yyyyMMddHHmmss strings; the window decides whether the installed
		// rights read back as valid or expired.
		info.setStartDate(start);
		info.setEndDate(end);
		info.setPlayCount(10);
		// The tests treat info.toString() as the local file path, which is placed under this root.
		info.setRootPath(app.getQueBase().getDownloadRootPath());
		app.getQueBase().add(info);
		return info;
	}

	@Test
	public void queueDownloadsResumesAndInstallsRights() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		QueBase queue = app.getQueBase();
		DownLoadInfo info = queued(app, "20200101000000", "20991231000000");
		File file = new File(info.toString());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(media, 0, 1000); // a partial download to resume
		}
		queue.start(info).execute(app);
		// While the first task runs, a second start for the same info returns null.
		assertNull("one task at a time", queue.start(info));
		// All three tests wait for status 2, whether the rights end up valid or expired.
		assertTrue(LocalFiles.await(() -> info.getStatus() == 2));

		assertArrayEquals(media, Files.readAllBytes(file.toPath()));
		assertFalse(queue.hasTask());
		// A count of 0 shows that no queued download entry remains for this path.
		assertEquals(0, app.getContentMgr().countDownload(info.toString()));
		Content rights = app.getSystemMgr().contentInfo(file.getPath());
		assertEquals(CDN_ERCODE.CDDR_DL_RESULT_SUCCESS, rights.getErrCode());
		assertEquals("c1", rights.getCid());
	}

	@Test
	public void wholeFileLeftUninstalledIsInstalledOnRangeNotSatisfiable() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		DownLoadInfo info = queued(app, "20200101000000", "20991231000000");
		// Registered after serve, this more specific /vod/ context takes the request instead of
		// the byte-serving "/" context.
		server.createContext("/vod/", ex -> { // a range from the end, answered as a web server does
			ex.getResponseHeaders().add("Content-Range", "bytes */" + media.length);
			ex.sendResponseHeaders(416, -1);
			ex.close();
		});
		File file = new File(info.toString());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), media); // all bytes written, the rights not yet installed
		app.getQueBase().start(info).execute(app);
		assertTrue(LocalFiles.await(() -> info.getStatus() == 2));
		// A 416 for a file already complete still counts as done, so the rights are installed and
		// read back as success.
		assertEquals(CDN_ERCODE.CDDR_DL_RESULT_SUCCESS, app.getSystemMgr().contentInfo(file.getPath()).getErrCode());
	}

	@Test
	public void windowEndedBeforeTodayIsExpired() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		// The end date lies in the past, so the download finishes but contentInfo reports the
		// header time as expired.
		DownLoadInfo info = queued(app, "20150507012900", "20250507012900");
		app.getQueBase().start(info).execute(app);
		assertTrue(LocalFiles.await(() -> info.getStatus() == 2));
		Content rights = app.getSystemMgr().contentInfo(info.toString());
		assertEquals(CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED, rights.getErrCode());
		// alertErrocode maps the code to a localized message through the app's resources and
		// package name.
		assertEquals("콘텐츠 사용 기간이 만료되었습니다.", CDN_ERCODE.alertErrocode(rights.getErrCode(),
				app.getResources(), app.getPackageName()));
	}
}
