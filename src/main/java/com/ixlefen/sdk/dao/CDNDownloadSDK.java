/*
 * Opens an HTTP connection with a 10-second connect timeout, a 30-second read timeout and
 * redirects followed, and leaves headers such as Range to the caller.
 */
package com.ixlefen.sdk.dao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the SDK's HTTP connections with its timeouts.
 */
public class CDNDownloadSDK {
	public static HttpURLConnection getHttpSetURLConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}
}
