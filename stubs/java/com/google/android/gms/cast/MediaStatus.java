package com.google.android.gms.cast;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): player state codes. */
public class MediaStatus {
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;
	public static final int IDLE_REASON_FINISHED = 1;
}
