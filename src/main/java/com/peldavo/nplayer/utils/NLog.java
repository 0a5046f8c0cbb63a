package com.peldavo.nplayer.utils;

import android.util.Log;

/** The library's log calls, forwarded to android.util.Log. */
public class NLog {
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
