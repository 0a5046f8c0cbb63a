/*
 * Helpers shared by the download tests. serve answers every path with a fixed byte array,
 * honouring a Range header's start offset with a 206 and a Content-Range header. bytes builds
 * repeatable test data, and await pumps the Robolectric main looper while polling a condition.
 */
package com.ixlefen;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a 127.0.0.1 server answering GET (with Range) from a byte array, and a wait. */
public final class LocalFiles {
	public static HttpServer serve(final byte[] data) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// Only the start of the range is used: for example, bytes=1000- gives from=1000, and
			// the reply covers byte 1000 through the end, with any end value ignored.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (range != null)
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data, from, data.length - from);
			}
		});
		server.start();
		return server;
	}

	public static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + i / 256);
		return b;
	}

	/** Runs the main looper until done holds (at most 10 s). */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// idle runs queued main-looper tasks, and the sleep then gives background threads real
			// time.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
