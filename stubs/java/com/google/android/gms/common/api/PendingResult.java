package com.google.android.gms.common.api;

/** Plain stand-in for the Google Play services API (served only as an AAR): a result that is already known. */
public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(mResult);
	}
}
