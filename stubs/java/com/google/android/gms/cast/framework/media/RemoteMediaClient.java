/*
 * Listeners passed in are dropped and never called, and the state getters return fixed values
 * (idle, not playing, zero position and duration), unlike the real client, which reports the
 * receiver's live state.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): the media
 * channel to a receiver. No receiver exists here, so every request ends with a failed status.
 */
public class RemoteMediaClient {
	public interface Listener {
		void onStatusUpdated();

		void onMetadataUpdated();

		void onQueueStatusUpdated();

		void onPreloadStatusUpdated();

		void onSendingRemoteMediaRequest();

		void onAdBreakStatusUpdated();
	}

	public interface ProgressListener {
		void onProgressUpdated(long progressMs, long durationMs);
	}

	public interface MediaChannelResult extends Result {
	}

	private PendingResult<MediaChannelResult> failed() {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			@Override
			public Status getStatus() {
				return new Status(2100, "no Cast receiver");
			}
		});
	}

	public void addListener(Listener listener) {
	}

	public void removeListener(Listener listener) {
	}

	public void addProgressListener(ProgressListener listener, long periodMs) {
	}

	public void removeProgressListener(ProgressListener listener) {
	}

	public PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay) {
		return failed();
	}

	public PendingResult<MediaChannelResult> play() {
		return failed();
	}

	public PendingResult<MediaChannelResult> pause() {
		return failed();
	}

	public PendingResult<MediaChannelResult> seek(long position) {
		return failed();
	}

	public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
		return failed();
	}

	public boolean isPlaying() {
		return false;
	}

	public int getPlayerState() {
		return MediaStatus.PLAYER_STATE_IDLE;
	}

	public int getIdleReason() {
		return 0;
	}

	public long getApproximateStreamPosition() {
		return 0;
	}

	public long getStreamDuration() {
		return 0;
	}
}
