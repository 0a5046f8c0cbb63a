package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): a session with a receiver (never created here). */
public class CastSession {
	public RemoteMediaClient getRemoteMediaClient() {
		return null;
	}

	public void setVolume(double volume) throws java.io.IOException {
	}
}
