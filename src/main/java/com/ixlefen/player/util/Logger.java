/*
 * Writes log lines under one fixed tag, each helper mapped to an android.util.Log level and
 * player() to verbose. Messages pass through String.valueOf, so a null message logs as "null". The
 * two object helpers log a download's ids and full file path, or a video's id, name and stream
 * path, and skip null objects.
 */
package com.ixlefen.player.util;

import android.util.Log;

import com.ixlefen.dao.VideoInfo;
import com.ixlefen.sdk.util.DownLoadInfo;

/**
 * Log helper of the player screens: one tag, levels as android.util.Log.
 */
public class Logger {
	public static final String TAG = "AquaPlayer";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	public static void player(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void downLoadInfo(DownLoadInfo info) {
		if (info != null)
			Log.d(TAG, "DownLoadInfo cid=" + info.getcId() + " customer=" + info.getCustomerId() + " path=" + info);
	}

	public static void videoInfo(VideoInfo info) {
		if (info != null)
			Log.d(TAG, "VideoInfo id=" + info.getId() + " name=" + info.getContentName() + " path=" + info.getStreamPath());
	}
}
