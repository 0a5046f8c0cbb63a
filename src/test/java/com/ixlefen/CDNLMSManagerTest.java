package com.ixlefen;

import com.ixlefen.aquasdk.AquaGlobal;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CDNLMSManagerTest {
	/* a 127.0.0.1 server answering 200 on path, handing each request's body to onRequest */
	private static HttpServer okServer(String path, Consumer<String> onRequest) throws IOException {
		// Port 0 lets the OS pick a free port, which callers read back through
		// getAddress().getPort(); a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, ex -> {
			onRequest.accept(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Length -1 sends no response body, and closing the exchange ends the reply.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void storedLmsRowsArePostedThenRemoved() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		// A one-element array lets the handler lambda, running on the server's thread, hand the
		// body back to the test.
		final String[] body = new String[1];
		HttpServer server = okServer("/lms", request -> body[0] = request);
		try {
			// as BookStudyActivity_Vod.callPlayer records a play
			app.getLmsMgr().addLmsData("ybm", "u1", "c1", 0, 0, 0, "20260101000000");
			// Sets tm on the row just added, which shows up as tm=30 in the posted body.
			app.getLmsMgr().updateLmsTMData(30);
			// The query part ?a=b still reaches the /lms context, since contexts match on the path
			// only.
			app.getLmsMgr().getLmsDataPost("http://127.0.0.1:" + server.getAddress().getPort() + "/lms?a=b", "ybm");
			// await drives the main looper and polls until the handler has stored a body,
			// returning false once its turns run out.
			assertTrue(LocalFiles.await(() -> body[0] != null));
			assertEquals("ts=20260101000000&tm=30&rt=0&cl=&userid=u1&pos=0&cid=c1<CR><LF>", body[0]);
			assertEquals(0, app.getContentMgr().getLMSInfoCount("ybm", "c1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSentMegaLmsRowIsNotSentAgain() throws Exception {
		AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
		final int[] posts = new int[1];
		HttpServer server = okServer("/mega", request -> posts[0]++);
		try {
			// The row is written straight to the megalms table, and the later list check expects
			// it gone.
			app.getContentMgr().getWritableDatabase().execSQL("INSERT INTO megalms (customerid, userid, cid, tm) VALUES ('ybm', 'u1', 'c1', '5')");
			// as sendTransInfo sends each stored row
			app.getLmsMgr().SendLocalMegaLMS("http://127.0.0.1:" + server.getAddress().getPort() + "/mega",
					"userid=u1&cid=c1&customerid=ybm", "ybm", "c1", "&TM=5");
			// Both conditions are polled together: exactly one post reached the server and
			// getMegaLMSList no longer returns the row.
			assertTrue(LocalFiles.await(() -> posts[0] == 1 && app.getContentMgr().getMegaLMSList("ybm").isEmpty()));
		} finally {
			server.stop(0);
		}
	}
}
