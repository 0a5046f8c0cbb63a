/*
 * Same helpers as the player Logger but under its own tag, so SDK lines can be filtered apart;
 * null messages log as "null".
 */
package com.ixlefen.sdk.manager;

import android.util.Log;

/**
 * Log helper of the SDK managers.
 */
public class Logger {
	public static final String TAG = "AquaSDK";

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
}
