package com.google.android.gms.cast;

import java.util.List;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): what to load on a receiver. */
public class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	public static class Builder {
		public Builder(String contentId) {
		}

		public Builder setStreamType(int type) {
			return this;
		}

		public Builder setContentType(String type) {
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			return this;
		}

		public Builder setMediaTracks(List<MediaTrack> tracks) {
			return this;
		}

		public Builder setTextTrackStyle(TextTrackStyle style) {
			return this;
		}

		public Builder setStreamDuration(long duration) {
			return this;
		}

		public MediaInfo build() {
			return new MediaInfo();
		}
	}
}
