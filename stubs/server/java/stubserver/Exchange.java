/* Stub server (test only): one request and its answer, read from and written to a socket. */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Exchange {
	private final String method;
	private final URI uri;
	private final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> responseHeaders = new LinkedHashMap<>();
	private final OutputStream out;
	private byte[] body;
	boolean answered;

	private Exchange(String method, URI uri, OutputStream out) {
		this.method = method;
		this.uri = uri;
		this.out = out;
	}

	/** Reads the request line, the headers and a body of Content-Length bytes; null on an empty connection. */
	static Exchange read(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String line = readLine(in);
		if (line == null || line.isEmpty()) return null;
		String[] request = line.split(" ");
		Exchange ex = new Exchange(request[0], URI.create(request[1]), socket.getOutputStream());
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) ex.requestHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		String length = ex.requestHeaders.get("Content-Length");
		ex.body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
		return ex;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') line.write(b);
		}
		return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	public String host() {
		String h = header("Host");
		if (h == null) return "";
		int colon = h.lastIndexOf(':');
		return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
	}

	public String path() {
		return uri.getPath();
	}

	public String method() {
		return method;
	}

	public String header(String name) {
		return requestHeaders.get(name);
	}

	public byte[] body() throws IOException {
		return body;
	}

	public String param(String name) throws IOException {
		return param(name, "UTF-8");
	}

	/** The value from the query string or the urlencoded form body, percent-decoded to bytes, then read in charset. */
	public String param(String name, String charset) throws IOException {
		String q = uri.getRawQuery();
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
		if (contentType != null) responseHeaders.put("Content-Type", contentType);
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
				responseHeaders.put("Content-Range", "bytes */" + len);
				send(416, null, new byte[0]);
				return;
			}
			status = 206;
			responseHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		responseHeaders.put("Accept-Ranges", "bytes");
		if (contentType != null) responseHeaders.put("Content-Type", contentType);
		byte[] data = new byte[(int) (to - from + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			raf.seek(from);
			raf.readFully(data);
		}
		write(status, data, 0, data.length);
	}

	private void write(int status, byte[] data, int off, int len) throws IOException {
		answered = true;
		responseHeaders.put("Content-Length", String.valueOf(len));
		responseHeaders.put("Connection", "close");
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Status") + "\r\n");
		for (Map.Entry<String, String> h : responseHeaders.entrySet())
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		if (!method.equals("HEAD")) out.write(data, off, len);
		out.flush();
	}
}
