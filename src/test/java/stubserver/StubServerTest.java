package stubserver;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class StubServerTest {
	@Test
	public void servesNamedHostsOverHttpAndHttps() throws Exception {
		StubServer.start();
		StubServer.on("^/stubtest/echo$", ex -> ex.sendText(ex.host() + " " + ex.param("q", "EUC-KR")));
		assertEquals("www.app-server.example 시험", get("http://www.app-server.example/stubtest/echo?q=%BD%C3%C7%E8"));
		assertEquals("files.content-host.example a b", get("https://files.content-host.example:444/stubtest/echo?q=a+b"));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
