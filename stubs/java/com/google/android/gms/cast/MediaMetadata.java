package com.google.android.gms.cast;

import java.util.HashMap;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): media metadata fields. */
public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public MediaMetadata(int type) {
	}

	public void putString(String key, String value) {
		mValues.put(key, value);
	}
}
