package com.crashlytics.android;

import android.content.Context;

/**
 * Plain stand-in for the Crashlytics crash reporter (not served): starts nothing.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
