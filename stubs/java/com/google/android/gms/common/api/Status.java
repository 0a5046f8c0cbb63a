package com.google.android.gms.common.api;

/** Plain stand-in for the Google Play services API (served only as an AAR): a status code and message (0 = success). */
public class Status {
	private final int mCode;
	private final String mMessage;

	public Status(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int getStatusCode() {
		return mCode;
	}

	public String getStatusMessage() {
		return mMessage;
	}
}
