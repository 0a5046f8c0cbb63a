package com.google.android.gms.cast.framework;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): with no receiver no session ever starts. */
public class SessionManager {
	public void addSessionManagerListener(SessionManagerListener listener) {
	}

	public void removeSessionManagerListener(SessionManagerListener listener, Class<? extends CastSession> cls) {
	}

	public CastSession getCurrentCastSession() {
		return null;
	}
}
