package com.google.android.gms.common.api;

/** Plain stand-in for the Google Play services API (served only as an AAR): result callback. */
public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
