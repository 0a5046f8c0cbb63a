package com.peldavo.nplayer.net;

import java.util.List;
import java.util.Map;

/** The answer header of a URLConnection: status code and the file name the server gives. */
public class URLResponse {
	private final int mStatusCode;
	private final String mUrl;
	private final Map<String, List<String>> mHeaders;

	URLResponse(int statusCode, String url, Map<String, List<String>> headers) {
		mStatusCode = statusCode;
		mUrl = url;
		mHeaders = headers;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/** The Content-Disposition file name when the server sends one, else the URL's path. */
	public String getFilename() {
		if (mHeaders != null) {
			for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase("Content-Disposition")) {
					for (String v : e.getValue()) {
						int i = v.toLowerCase().indexOf("filename=");
						if (i >= 0) {
							String name = v.substring(i + 9).trim();
							int end = name.startsWith("\"") ? name.indexOf('"', 1) : name.indexOf(';');
							if (end >= 0) name = name.substring(0, end);
							return name.replace("\"", "").trim();
						}
					}
				}
			}
		}
		String path = mUrl;
		int q = path.indexOf('?');
		return q >= 0 ? path.substring(0, q) : path;
	}
}
