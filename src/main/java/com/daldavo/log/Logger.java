package com.daldavo.log;

import android.util.Log;

/**
 * Debug log of the local DRM server.
 */
public class Logger {
	private static final Logger INSTANCE = new Logger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void D(String msg) {
		Log.d("DaldaVo", String.valueOf(msg));
	}
}
