/*
 * Reads lines until the first blank line or the end of the stream, so the stream is left just past
 * the head. The first line fills url and protocolType. After that, only lines starting with
 * "range:" (in any case) are examined. Results sit in fields that the getters read, so
 * parseHttpHeader must run before any getter.
 */
package co.daldavo.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one HTTP request head from a socket stream: the request line and a "Range: bytes=a-b",
 * "bytes=a-" or "bytes=-n" header (a suffix range gives a negative first byte).
 */
public class HttpHeaderParser {
	public static final int HTTP_1_0 = 0;
	public static final int HTTP_1_1 = 1;

	/**
	 * Stays HTTP_1_0 unless the third space-separated token of the request line, trimmed, is
	 * exactly "HTTP/1.1".
	 */
	private int protocolType = HTTP_1_0;
	private String url = "";
	private boolean range = false;
	private long firstBytes = 0;
	/**
	 * A value of -1 together with endBytes false means the range is open-ended. Only the
	 * "bytes=a-b" form sets both.
	 */
	private long lastBytes = -1;
	private boolean endBytes = false;

	public void parseHttpHeader(InputStream in) throws IOException {
		String line;
		boolean first = true;
		while ((line = readLine(in)) != null && line.length() > 0) {
			if (first) {
				first = false;
				String[] parts = line.split(" ");
				if (parts.length > 1)
					url = parts[1];
				if (parts.length > 2 && parts[2].trim().equals("HTTP/1.1"))
					protocolType = HTTP_1_1;
			} else if (line.toLowerCase().startsWith("range:")) {
				String v = line.substring(6).trim();
				if (v.startsWith("bytes=")) {
					v = v.substring(6).trim();
					int dash = v.indexOf('-');
					range = true;
					// Example: "bytes=-500" has its dash at index 0, so firstBytes becomes -500
					// and lastBytes stays -1. A non-numeric part makes Long.parseLong throw
					// NumberFormatException out of parseHttpHeader.
					if (dash == 0) {
						firstBytes = -Long.parseLong(v.substring(1).trim());
					} else {
						// Example: "bytes=100-199" gives firstBytes 100, lastBytes 199 and
						// endBytes true. "bytes=100-" sets firstBytes 100 and leaves endBytes
						// false.
						firstBytes = Long.parseLong(v.substring(0, dash).trim());
						String end = v.substring(dash + 1).trim();
						if (end.length() > 0) {
							lastBytes = Long.parseLong(end);
							endBytes = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads one byte at a time so nothing past the newline is taken from the stream, and drops
	 * every '\r'. Each byte becomes one char. Returns null only when the stream ends before any
	 * char; a final unterminated line is still returned.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	public int getHttpProtocolType() { return protocolType; }
	public String getURL() { return url; }
	public boolean isRange() { return range; }
	public long getFirstBytes() { return firstBytes; }
	public boolean hasEndBytes() { return endBytes; }
	public long getLastBytes() { return lastBytes; }
}
