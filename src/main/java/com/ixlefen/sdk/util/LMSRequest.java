/*
 * Sends one LMS report over HTTP on a background thread and tells the listener on the main thread
 * whether the server answered 200. When a body is given, it goes as a form-encoded UTF-8 POST; the
 * response lines are only written to the verbose log.
 */
package com.ixlefen.sdk.util;

import android.os.AsyncTask;

import com.ixlefen.player.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one LMS report: params[0] the URL, params[1] the POST body (absent: GET), params[2] the
 * customer id and params[3] the cid list, handed back to the listener on success.
 */
public class LMSRequest extends AsyncTask<String, Void, String[]> {
	public static final int SUCCESS = 200;
	public static final int FAIL = -1;

	public interface LMSListener {
		void getResult(int responseCode, String[] params);
	}

	protected LMSListener listener;
	protected boolean delay;

	public LMSRequest(LMSListener listener, boolean delay) {
		this.listener = listener;
		this.delay = delay;
	}

	@Override
	protected String[] doInBackground(String... params) {
		return sendLMSRequestStream(params);
	}

	protected String[] sendLMSRequestStream(String... datas) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(datas[0]).openConnection();
			// These timeouts are shorter than CDNDownloadSDK's: 5 s to connect and 10 s to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (datas.length > 1 && datas[1] != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				try {
					out.write(datas[1]);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				try {
					String line;
					while ((line = rd.readLine()) != null)
						Logger.player(line);
				} finally {
					rd.close();
				}
				// Returns the params array itself so onPostExecute can pick out the customer id
				// and the cid list.
				return datas;
			}
			Logger.i("LMS response code " + code);
		} catch (Exception e) {
			Logger.e("sendLMSRequestStream", e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (listener == null)
			return;
		// Null, from a non-200 code or an exception, gives FAIL with null params. With more than
		// three params, only the customer id and cid list go back; otherwise the whole array does.
		if (result == null)
			listener.getResult(FAIL, null);
		else if (result.length > 3)
			listener.getResult(SUCCESS, new String[] { result[2], result[3] });
		else
			listener.getResult(SUCCESS, result);
	}
}
