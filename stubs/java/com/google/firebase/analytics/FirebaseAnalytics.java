package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Firebase Analytics SDK (not served as a plain library):
 * screen views are written to the log instead of being sent.
 */
public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i("FirebaseAnalytics", "screen " + screenName);
	}
}
