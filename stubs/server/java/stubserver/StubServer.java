/* Stub server (test only): stands in for the remote services the app calls. Every host the code
   names resolves to 127.0.0.1 through stubs/hosts; this server answers on the ports the code's URLs use,
   http on 80 and 10036, https on 443 and 444 with the certificate target/stubs-tls/server.p12
   (made by stubs/server/tls.sh, trusted by the test JVM only). Each area's endpoints are in
   stubserver.<Area>Endpoints.register(), data in stubs/server/data/<area>/. It speaks plain HTTP/1.1 over
   sockets, one request a connection, so that each answer's header names go out as written
   (the app reads "Content-Length" by its exact name). */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	static final int[] HTTP_PORTS = {80, 10036};
	static final int[] HTTPS_PORTS = {443, 444};
	static final String[] AREAS = {"Start", "Study", "Daily", "Zone", "Vod", "Player"};
	static final File TLS_STORE = new File("target/stubs-tls/server.p12");
	static final char[] TLS_PASS = "stubpass".toCharArray();
	/* a sandbox class loader of Robolectric holds its own copy of this class: the copy started last owns the ports */
	private static final String OWNER = "stubserver.stop";

	private static final List<Object[]> routes = new CopyOnWriteArrayList<>();
	private static final List<ServerSocket> servers = new ArrayList<>();
	private static ExecutorService pool;

	private StubServer() {
	}

	public static synchronized void start() {
		if (!servers.isEmpty()) return;
		Object other = System.getProperties().get(OWNER);
		if (other instanceof Runnable) ((Runnable) other).run();
		try {
			for (String area : AREAS) {
				try {
					Class.forName("stubserver." + area + "Endpoints").getMethod("register").invoke(null);
				} catch (ClassNotFoundException absent) {
				}
			}
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			SSLContext tls = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(TLS_STORE)) {
				ks.load(in, TLS_PASS);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, TLS_PASS);
			tls.init(kmf.getKeyManagers(), null, null);
			for (int port : HTTP_PORTS) bind(new ServerSocket(), port);
			for (int port : HTTPS_PORTS) bind(tls.getServerSocketFactory().createServerSocket(), port);
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
		System.getProperties().put(OWNER, (Runnable) StubServer::stop);
	}

	/* another JVM (e.g. a second test run) may hold the port: wait for it, bounded */
	private static void bind(ServerSocket s, int port) throws Exception {
		s.setReuseAddress(true);
		for (int i = 0; ; i++) {
			try {
				s.bind(new InetSocketAddress(port), 50);
				break;
			} catch (BindException busy) {
				if (i == 0) System.err.println("stubserver: port " + port + " is busy, waiting");
				if (i >= 2400) throw busy;
				Thread.sleep(500);
			}
		}
		servers.add(s);
		pool.execute(() -> {
			while (!s.isClosed()) {
				try {
					Socket c = s.accept();
					pool.execute(() -> serve(c));
				} catch (Exception closed) {
				}
			}
		});
	}

	private static void serve(Socket c) {
		try (Socket socket = c) {
			socket.setSoTimeout(30000);
			Exchange ex = Exchange.read(socket);
			if (ex != null) dispatch(ex);
		} catch (IOException dropped) {
		}
	}

	private static synchronized void stop() {
		for (ServerSocket s : servers) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		servers.clear();
		routes.clear();
		if (pool != null) pool.shutdownNow();
		System.getProperties().remove(OWNER);
	}

	public static void on(String pathRegex, Handler h) {
		routes.add(new Object[] {Pattern.compile(pathRegex), h});
	}

	public static File data(String relPath) {
		return new File("stubs/server/data", relPath);
	}

	private static void dispatch(Exchange ex) {
		try {
			for (Object[] r : routes) {
				if (((Pattern) r[0]).matcher(ex.path()).find()) {
					((Handler) r[1]).handle(ex);
					return;
				}
			}
			System.err.println("stubserver: no endpoint for " + ex.method() + " " + ex.host() + ex.path());
			ex.send(404, "text/plain", "no endpoint".getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			System.err.println("stubserver: " + ex.method() + " " + ex.host() + ex.path() + " failed");
			e.printStackTrace();
			try {
				if (!ex.answered) ex.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}
}
