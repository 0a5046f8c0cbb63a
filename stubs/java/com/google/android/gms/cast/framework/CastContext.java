package com.google.android.gms.cast.framework;

import android.content.Context;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): the shared Cast context. */
public class CastContext {
	private static CastContext sShared;
	private final SessionManager mSessionManager = new SessionManager();

	public static synchronized CastContext getSharedInstance(Context context) {
		if (sShared == null) sShared = new CastContext();
		return sShared;
	}

	public SessionManager getSessionManager() {
		return mSessionManager;
	}
}
