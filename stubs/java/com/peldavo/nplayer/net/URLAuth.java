package com.peldavo.nplayer.net;

/**
 * Plain stand-in for the CDN URL-authorisation client of the native library. It knows no CDN auth scheme:
 * no URL is an auth URL, and an authorisation attempt fails with the licence-not-found code (-10002).
 */
public class URLAuth {
	public static final int ERROR_LICENSE_NOT_FOUND = -10002;

	public static boolean isAuthURL(String url) {
		return false;
	}

	public int init(String url) {
		return ERROR_LICENSE_NOT_FOUND;
	}

	public String getUrl() {
		return null;
	}

	public int keepalive() {
		return ERROR_LICENSE_NOT_FOUND;
	}

	public void close() {
	}
}
