/* Stub server (test only): one request and its answer, over com.sun.net.httpserver. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Exchange {
	private final HttpExchange ex;
	private byte[] body;
	boolean answered;

	Exchange(HttpExchange ex) {
		this.ex = ex;
	}

	public String host() {
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) return "";
		int colon = h.lastIndexOf(':');
		return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
	}

	public String path() {
		return ex.getRequestURI().getPath();
	}

	public String method() {
		return ex.getRequestMethod();
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	public byte[] body() throws IOException {
		if (body == null) body = ex.getRequestBody().readAllBytes();
		return body;
	}

	public String param(String name) throws IOException {
		return param(name, "UTF-8");
	}

	/** The value from the query string or the urlencoded form body, percent-decoded to bytes, then read in charset. */
	public String param(String name, String charset) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String v = q == null ? null : find(q.getBytes(StandardCharsets.ISO_8859_1), name, charset);
		return v != null ? v : find(body(), name, charset);
	}

	private static String find(byte[] form, String name, String charset) {
		int start = 0;
		for (int i = 0; i <= form.length; i++) {
			if (i < form.length && form[i] != '&') continue;
			int eq = start;
			while (eq < i && form[eq] != '=') eq++;
			if (decode(form, start, eq, charset).trim().equals(name))
				return eq < i ? decode(form, eq + 1, i, charset) : "";
			start = i + 1;
		}
		return null;
	}

	private static String decode(byte[] b, int from, int to, String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			if (b[i] == '+') out.write(' ');
			else if (b[i] == '%' && i + 2 < to && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else out.write(b[i]);
		}
		return new String(out.toByteArray(), Charset.forName(charset));
	}

	public void send(int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
		write(status, body, 0, body.length);
	}

	public void sendText(String text) throws IOException {
		send(200, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The file with its true Content-Length; a Range request is answered 206 with that part. */
	public void sendFile(File f, String contentType) throws IOException {
		if (!f.isFile()) {
			send(404, "text/plain", ("no file " + f).getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		int status = 200;
		String range = header("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", 2);
			if (r[0].isEmpty()) from = Math.max(0, len - Long.parseLong(r[1].trim()));
			else {
				from = Long.parseLong(r[0].trim());
				if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(416, null, new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
		byte[] data = new byte[(int) (to - from + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			raf.seek(from);
			raf.readFully(data);
		}
		write(status, data, 0, data.length);
	}

	private void write(int status, byte[] data, int off, int len) throws IOException {
		answered = true;
		if (method().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, len == 0 ? -1 : len);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data, off, len);
			}
		}
		ex.close();
	}
}
