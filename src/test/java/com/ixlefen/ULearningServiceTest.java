/*
 * Exercises uLearningService as a local HTTP file server. Files are fetched by URLs of the form
 * /<access key>/L<absolute path>. The tests check full reads, byte ranges, a missing file and
 * requests without the right key. They then check that the class also starts as an Android service
 * and returns itself through its binder.
 */
package com.ixlefen;

import DaldaVo.ul.pelmeRa.uLearningService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ULearningServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] media = LocalFiles.bytes(600_000);

	private static HttpURLConnection get(uLearningService server, String path, String range) throws Exception {
		// Builds the path the server accepts: the access key segment, then L, then the file's
		// absolute path.
		return get(server.getLocalPort(), "/" + server.getAccessKey() + "/L" + path, range);
	}

	private static HttpURLConnection get(int port, String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + url).openConnection();
		// Range is added only when given, so a null range makes a plain GET that expects 200.
		if (range != null)
			c.setRequestProperty("Range", range);
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Checks three range shapes. No range returns 200 with the whole file. bytes=300000-300099
	 * returns 100 bytes with Content-Range bytes 300000-300099/600000. bytes=1000- returns the
	 * last 599,000 bytes.
	 */
	private void assertRanges(uLearningService server, File file) throws Exception {
		HttpURLConnection whole = get(server, file.getPath(), null);
		assertEquals(200, whole.getResponseCode());
		assertArrayEquals(media, body(whole));

		HttpURLConnection mid = get(server, file.getPath(), "bytes=300000-300099");
		assertEquals(206, mid.getResponseCode());
		assertEquals("bytes 300000-300099/600000", mid.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(media, 300000, 300100), body(mid));

		HttpURLConnection tail = get(server, file.getPath(), "bytes=1000-");
		assertEquals(206, tail.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(media, 1000, media.length), body(tail));
	}

	@Test
	public void servesLocalFilesWithCorrectRanges() throws Exception {
		File mp4 = tmp.newFile("lecture.mp4");
		File drm = tmp.newFile("lecture.dcf");
		Files.write(mp4.toPath(), media);
		// The .dcf copy holds the same plain bytes, so both files must come back identical to
		// media.
		Files.write(drm.toPath(), media);
		uLearningService server = new uLearningService();
		// setAppPath must return true and mountServer must return 0 before any request is made.
		assertTrue(server.setAppPath(tmp.getRoot().getPath()));
		assertEquals(0, server.mountServer());
		try {
			assertRanges(server, mp4);
			assertRanges(server, drm);
			// A path under the app root that does not exist is answered with 503.
			assertEquals(503, get(server, tmp.getRoot() + "/missing.mp4", null).getResponseCode());
			// another local app that lacks the player's key reads nothing
			assertEquals(403, get(server.getLocalPort(), "/L" + mp4.getPath(), null).getResponseCode());
			// A wrong key segment is refused with the same 403 as no key at all.
			assertEquals(403, get(server.getLocalPort(), "/wrong-key/L" + drm.getPath(), null).getResponseCode());
		} finally {
			server.unmountServer();
		}
	}

	@Test
	public void startsAsServiceAndBinds() {
		// create runs the service's onCreate, after which the server is expected to hold a
		// positive local port.
		uLearningService service = Robolectric.buildService(uLearningService.class).create().get();
		try {
			assertTrue(service.getLocalPort() > 0);
			// onBind accepts a null intent here, and its LocalBinder hands back the same service
			// instance.
			assertSame(service, ((uLearningService.LocalBinder) service.onBind(null)).getService());
		} finally {
			service.unmountServer();
		}
	}
}
