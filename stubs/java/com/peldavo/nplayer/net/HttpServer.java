package com.peldavo.nplayer.net;

import org.json.JSONObject;

import java.io.File;

/**
 * Plain stand-in for the library's native local HTTP proxy server (used to hand CDN-authorised streams and
 * exported subtitles to the Android decoder and to remote renderers). The stand-in proxies nothing: a proxy
 * URL is the source URL itself, and its document root is a temporary folder.
 */
public class HttpServer {
	private static HttpServer sShared;
	private final File mRoot;

	public static class UPnPProxyUrl {
		private final String mUrl;

		UPnPProxyUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	private HttpServer() {
		mRoot = new File(System.getProperty("java.io.tmpdir"), "nplayer-httpserver");
		mRoot.mkdirs();
	}

	public static synchronized HttpServer sharedServer() {
		if (sShared == null) sShared = new HttpServer();
		return sShared;
	}

	public String getProxyUrl(String url) {
		return url;
	}

	public UPnPProxyUrl getUPnPProxyUrl(String url, String subtitleUrl) {
		return new UPnPProxyUrl(url);
	}

	public String getDocuemtnRoot() {
		return mRoot.getPath();
	}

	public String getLocalAddress() {
		return "127.0.0.1";
	}

	public int getPort() {
		return 0;
	}

	public HLSSession createHLSSession(String url, JSONObject userInfo) {
		return new HLSSession(url);
	}
}
