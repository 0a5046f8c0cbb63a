package com.peldavo.nplayer.net;

import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

/**
 * Plain stand-in for the native HLS transmuxing session of the local proxy: it serves the source as it is
 * (passthrough), with no track list of its own.
 */
public class HLSSession {
	private final String mUrl;

	HLSSession(String url) {
		mUrl = url;
	}

	public ArrayList<TrackInfo> getVideoTracks() {
		return new ArrayList<TrackInfo>();
	}

	public ArrayList<TrackInfo> getAudioTracks() {
		return new ArrayList<TrackInfo>();
	}

	public boolean canPassthru() {
		return true;
	}

	public String getIndexUrl() {
		return mUrl;
	}

	public void start() {
	}

	public void stop() {
	}
}
