package com.peldavo.nplayer.net;

import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Asynchronous GET of an http(s) URL, a file:// URL or a local path. The request starts on its own thread at
 * construction; the listener gets onSetup, onConnect, onRecevieData per block, then onComplete or onError,
 * and always onTearDown last.
 */
public class URLConnection {
	public static final int ERROR_TYPE_CONNECTION = 1;
	public static final int ERROR_TYPE_HTTP = 2;

	public interface OnURLConnectionListener {
		void onSetup(URLConnection connection);

		void onConnect(URLConnection connection, URLResponse response);

		void onRecevieData(URLConnection connection, byte[] data);

		void onRecevieData(URLConnection connection, ByteBuffer data);

		void onComplete(URLConnection connection);

		void onError(URLConnection connection, String code, int error_type, String last_url);

		void onTearDown(URLConnection connection);
	}

	private final String mUrl;
	private final OnURLConnectionListener mListener;
	/**
	 * Volatile because cancel() runs on the caller's thread while the worker thread reads the
	 * flag.
	 */
	private volatile boolean mCanceled;
	private final Thread mThread;

	public URLConnection(String url, OnURLConnectionListener listener) {
		mUrl = url;
		mListener = listener;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		}, "URLConnection");
		// The thread starts inside the constructor, so the listener must be ready beforehand;
		// onSetup may run before the constructor returns.
		mThread.start();
	}

	public String getUrl() {
		return mUrl;
	}

	public void cancel() {
		mCanceled = true;
	}

	private void execute() {
		mListener.onSetup(this);
		InputStream in = null;
		HttpURLConnection http = null;
		try {
			URLResponse response;
			if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
				http = (HttpURLConnection) new URL(mUrl).openConnection();
				http.setConnectTimeout(15000);
				http.setReadTimeout(15000);
				int code = http.getResponseCode();
				// A status of 400 or more is reported as ERROR_TYPE_HTTP with the status as text,
				// e.g. "404". The return still passes through the finally block, so onTearDown
				// follows.
				if (code >= 400) {
					mListener.onError(this, String.valueOf(code), ERROR_TYPE_HTTP, http.getURL().toString());
					return;
				}
				response = new URLResponse(code, http.getURL().getPath(), http.getHeaderFields());
				in = http.getInputStream();
			} else {
				File file = mUrl.startsWith("file://") ? new File(Util.urlDecoding(new URL(mUrl).getPath(), "UTF-8")) : new File(mUrl);
				in = new FileInputStream(file);
				// A file is reported as status 200 with no headers, so URLResponse.getFilename
				// falls back to the path.
				response = new URLResponse(200, file.getPath(), null);
			}
			mListener.onConnect(this, response);
			byte[] buf = new byte[16384];
			int n;
			while (!mCanceled && (n = in.read(buf)) > 0) {
				// Each block is copied because buf is reused by the next read.
				mListener.onRecevieData(this, Arrays.copyOf(buf, n));
			}
			// A canceled transfer ends quietly: neither onComplete nor onError is called.
			if (!mCanceled) mListener.onComplete(this);
		} catch (Exception e) {
			// Any exception, such as a missing file or a timeout, is reported as
			// ERROR_TYPE_CONNECTION with the exception's simple class name, e.g.
			// "FileNotFoundException".
			mListener.onError(this, e.getClass().getSimpleName(), ERROR_TYPE_CONNECTION, mUrl);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
			if (http != null) http.disconnect();
			// This runs after the stream is closed and the connection dropped, on every path that
			// entered the try block.
			mListener.onTearDown(this);
		}
	}
}
