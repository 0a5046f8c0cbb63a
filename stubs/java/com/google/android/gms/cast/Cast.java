package com.google.android.gms.cast;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): Cast options. No Cast device exists here. */
public final class Cast {
	public static class Listener {
	}

	public static final class CastOptions {
		public static final class Builder {
			public Builder(CastDevice device, Listener listener) {
			}
		}
	}
}
