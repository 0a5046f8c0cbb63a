/*
 * Adapts the platform media player to IMediaPlayer. The constructor routes each platform callback
 * to this class's own listeners and passes this object as the player. Open and play state changes
 * go out as MediaPlayer.MEDIA_INFO_* codes through the info listener. The mPrepared flag is set by
 * opened() and cleared by stop, reset and release; while it is false, position, size and track
 * queries return 0, -1 or empty results. The track list puts the platform's tracks first and then
 * each added Subtitle's tracks in order, and index arguments are split at that boundary.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The embedded decoder: an IMediaPlayer over android.media.MediaPlayer. It reports the open and play states
 * through the info listener (OPENED before onPrepared, PLAYING/PAUSED/STOPPED) the way MediaPlayer expects,
 * and keeps the external subtitles added to it; their tracks follow the media's own in the track list.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
	private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
	/**
	 * External subtitles in the order they were added; this order sets their track indexes after
	 * the platform tracks. release() releases all of them and clears the list, while reset() keeps
	 * them.
	 */
	private final List<Subtitle> mSubtitles = new ArrayList<Subtitle>();
	/**
	 * Per-codec switches recorded only for getHardwareCodecEnabled; a codec that is not in the map
	 * reads as enabled.
	 */
	private final HashMap<String, Boolean> mCodecEnabled = new HashMap<String, Boolean>();
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
	/**
	 * True from the first opened() of an open until stop, reset or release. It makes opened()
	 * report OPENED and onPrepared only once per open, whichever of prepare() or the platform
	 * callback reaches it first.
	 */
	private boolean mPrepared;
	/**
	 * These values are kept for their getters. Only mVolume and mPlaybackRate are passed on to the
	 * platform player.
	 */
	private double mVolume = 1, mStreamVolume = 1, mPlaybackRate = 1, mAudioBoost, mAudioDelay, mBufferTime;
	private boolean mScrubbing, mSPDIF, mFullyStyledAss, mHWDecoding = true;

	public AndroidMediaPlayer() {
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				opened();
			}
		});
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				// Completion is reported as PAUSED first, so an info listener sees the play state
				// leave PLAYING before the completion listener runs.
				info(MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
				if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
			}
		});
		mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				// Returns false when no error listener is set, so the platform treats the error as
				// unhandled.
				return mOnErrorListener != null && mOnErrorListener.onError(AndroidMediaPlayer.this, what, extra);
			}
		});
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				// Platform info codes are passed on unchanged to the same listener that gets this
				// class's own open and play state codes.
				return info(what, extra);
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) mOnVideoSizeChangedListener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
			}
		});
	}

	/**
	 * Returns false when no info listener is set, so callers can return the result directly as the
	 * handled flag.
	 */
	private boolean info(int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}

	private void opened() {
		if (mPrepared) return;
		mPrepared = true;
		// OPENED goes out before onPrepared, so the info listener already sees the open state when
		// the prepared listener runs.
		info(MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
		if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
	}

	// --- lifecycle ---

	@Override
	public void setDataSource(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		mPlayer.setDataSource(url);
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		// OPENING is sent before the blocking platform call, so listeners receive it even if
		// prepare throws. In that case opened() below is never reached.
		info(MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
		mPlayer.prepare();
		opened();
	}

	@Override
	public void prepareAsync() {
		info(MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
		// Here opened() runs later, from the platform's onPrepared callback registered in the
		// constructor.
		mPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mPlayer.start();
		try {
			// Applies the stored rate on every start, so a rate the platform refused earlier can
			// take effect now. A failure is ignored, and PLAYING is still reported.
			mPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) mPlaybackRate));
		} catch (Exception e) {
			// some states and platforms refuse a rate change
		}
		info(MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
	}

	@Override
	public void pause() {
		mPlayer.pause();
		info(MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
	}

	@Override
	public void stop() {
		mPlayer.stop();
		// Cleared so that position, size and track queries fall back to their defaults until the
		// next preparation.
		mPrepared = false;
		info(MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
	}

	@Override
	public void reset() {
		mPlayer.reset();
		mPrepared = false;
	}

	@Override
	public void release() {
		mPlayer.release();
		mPrepared = false;
		for (Subtitle s : mSubtitles) s.release();
		mSubtitles.clear();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	// --- position ---

	@Override
	public void seekTo(double msec) {
		// The double is truncated to whole milliseconds, e.g. 1500.9 becomes 1500.
		mPlayer.seekTo((int) msec);
	}

	@Override
	public void seekTo(double msec, double lowerBounds, double upperBounds) {
		// The bounds are ignored, so this seeks exactly as seekTo(msec) does.
		mPlayer.seekTo((int) msec);
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public double getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	@Override
	public double getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public double getPlayTime() {
		return getCurrentPosition();
	}

	@Override
	public double getRealPlayTime() {
		return getCurrentPosition();
	}

	@Override
	public void startScrubbing() {
		// Only a flag for isScrubbing; scrubToTime seeks whether or not it is set.
		mScrubbing = true;
	}

	@Override
	public boolean isScrubbing() {
		return mScrubbing;
	}

	@Override
	public void stopScrubbing() {
		mScrubbing = false;
	}

	@Override
	public void scrubToTime(double msec) {
		seekTo(msec);
	}

	// --- settings ---

	@Override
	public boolean isLooping() {
		return mPlayer.isLooping();
	}

	@Override
	public void setLooping(boolean looping) {
		mPlayer.setLooping(looping);
	}

	@Override
	public double getPlaybackRate() {
		return mPlaybackRate;
	}

	@Override
	public void setPlaybackRate(double rate) {
		// Stored before the platform is tried, so a refused change still applies at the next
		// start(). RATE_UPDATE is reported in both cases.
		mPlaybackRate = rate;
		try {
			mPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) rate));
		} catch (Exception e) {
			// some states and platforms refuse a rate change; the rate is kept for the next start
		}
		info(MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE, 0);
	}

	@Override
	public double getVolume() {
		return mVolume;
	}

	@Override
	public void setVolume(double level) {
		mVolume = level;
		// The same level goes to the left and right channels; mVolume keeps the double for
		// getVolume.
		mPlayer.setVolume((float) level, (float) level);
	}

	@Override
	public void setStreamVolume(double level) {
		mStreamVolume = level;
	}

	@Override
	public double getAudioBoost() {
		return mAudioBoost;
	}

	@Override
	public void setAudioBoost(double boost) {
		mAudioBoost = boost;
	}

	@Override
	public double getAudioDelayTime() {
		return mAudioDelay;
	}

	@Override
	public void setAudioDelayTime(double sec) {
		mAudioDelay = sec;
	}

	@Override
	public boolean isSPDIFOutput() {
		return mSPDIF;
	}

	@Override
	public void setSPDIFOutput(boolean spdif) {
		mSPDIF = spdif;
	}

	@Override
	public double getNetworkBufferTime() {
		return mBufferTime;
	}

	@Override
	public void setNetworkBufferTime(double sec) {
		mBufferTime = sec;
	}

	@Override
	public void setNetworkCacheSize(int mbyte) {
	}

	@Override
	public void setUserAgent(String userAgent) {
	}

	// --- tracks ---

	private android.media.MediaPlayer.TrackInfo[] mediaTracks() {
		try {
			// Before preparation, or when the platform returns null or throws, an empty array is
			// returned, so the platform part of the track list is empty.
			android.media.MediaPlayer.TrackInfo[] t = mPrepared ? mPlayer.getTrackInfo() : null;
			return t != null ? t : new android.media.MediaPlayer.TrackInfo[0];
		} catch (Exception e) {
			return new android.media.MediaPlayer.TrackInfo[0];
		}
	}

	@Override
	public int getTrackCount() {
		return getTrackInfo().size();
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfo() {
		ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();
		for (android.media.MediaPlayer.TrackInfo t : mediaTracks()) {
			// Platform track types other than video and audio, such as timed text, all map to
			// SUBTITLE.
			int type = t.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO ? TrackInfo.MEDIA_TRACK_TYPE_VIDEO
					: t.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO ? TrackInfo.MEDIA_TRACK_TYPE_AUDIO
					: TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE;
			// Platform tracks get an empty metadata map, use the language as both name and
			// language, and are not marked enabled.
			list.add(new TrackInfo(type, new HashMap<String, String>(), t.getLanguage(), 0, t.getLanguage(), false));
		}
		for (Subtitle s : mSubtitles) {
			for (int i = 0; i < s.getTrackCount(); i++) {
				try {
					// Each subtitle track comes as a JSON string with dataType, name, language and
					// enabled. A track that is unparsable or lacks one of these fields is left out
					// after its stack trace is printed.
					JSONObject json = new JSONObject(s.getTrack(i));
					Map<String, String> map = new HashMap<String, String>();
					map.put("dataType", json.getString("dataType"));
					list.add(new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, map, json.getString("name"), 0, json.getString("language"), json.getBoolean("enabled")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	@Override
	public void selectTrack(int index) {
		// Indexes below the platform count go to the platform player, and the rest count into the
		// external subtitles. For example, with 3 platform tracks, index 4 selects external
		// subtitle track 1.
		int media = mediaTracks().length;
		if (index < media) {
			mPlayer.selectTrack(index);
		} else {
			selectSubtitleTrack(index - media, false);
		}
	}

	@Override
	public void deselectTrack(int index) {
		int media = mediaTracks().length;
		if (index < media) {
			mPlayer.deselectTrack(index);
			return;
		}
		index -= media;
		// sub keeps the index across all external tracks, the numbering selectSubtitleTrack also
		// reports, while index shrinks per subtitle. For example, with subtitles of 2 and 3
		// tracks, index 3 passes the first (3-2=1), deselects track 1 of the second and reports 3.
		int sub = index;
		for (Subtitle s : mSubtitles) {
			if (index < s.getTrackCount()) {
				s.deselectTrack(index);
				if (mOnSubtitleTrackSelectedListener != null) mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(sub, false);
				return;
			}
			index -= s.getTrackCount();
		}
	}

	@Override
	public void selectAudioTrack(int index) {
		// The index is passed to the platform unchanged, so it must be a platform track index, one
		// of the leading entries of getTrackInfo.
		mPlayer.selectTrack(index);
	}

	@Override
	public void selectVideoTrack(int index) {
		mPlayer.selectTrack(index);
	}

	/** index counts the tracks of all added subtitles in order. */
	@Override
	public void selectSubtitleTrack(int index, boolean auto) {
		// Subtracts each subtitle's track count until the index falls within one subtitle. An
		// index past all of them selects nothing and reports nothing.
		int i = index;
		for (Subtitle s : mSubtitles) {
			if (i < s.getTrackCount()) {
				s.selectTrack(i);
				if (mOnSubtitleTrackSelectedListener != null) mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, true);
				return;
			}
			i -= s.getTrackCount();
		}
	}

	private int selected(int type) {
		try {
			// Returns -1 before preparation or when the platform throws.
			return mPrepared ? mPlayer.getSelectedTrack(type) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int getCurrentAudioStreamIndex() {
		return selected(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
	}

	@Override
	public int getCurrentVideoStreamIndex() {
		return selected(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
	}

	@Override
	public int getSelectedAudioStreamIndex() {
		return getCurrentAudioStreamIndex();
	}

	@Override
	public int getSelectedVideoStreamIndex() {
		return getCurrentVideoStreamIndex();
	}

	// --- subtitles ---

	@Override
	public void addSubtitle(Subtitle subtitle) {
		mSubtitles.add(subtitle);
	}

	@Override
	public void removeSubtitle(Subtitle subtitle) {
		mSubtitles.remove(subtitle);
		// The subtitle is released even if it was not in the list.
		subtitle.release();
	}

	@Override
	public List<Subtitle> getSubtitles() {
		return mSubtitles;
	}

	/** The platform decoder hands out no embedded subtitle file. */
	@Override
	public Subtitle getEmbeddedSubtitle() {
		return null;
	}

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
	}

	@Override
	public boolean isFullyStyledAss() {
		return mFullyStyledAss;
	}

	@Override
	public void setFullyStyledAss(boolean fullyStyledAss) {
		mFullyStyledAss = fullyStyledAss;
	}

	// --- surface ---

	@Override
	public void setSurface(Surface surface) {
		mPlayer.setSurface(surface);
	}

	@Override
	public void setSurfaceChanged(Surface surface, int width, int height) {
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// --- media info ---

	@Override
	public int getVideoWidth() {
		return mPrepared ? mPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return mPrepared ? mPlayer.getVideoHeight() : 0;
	}

	@Override
	public int getFrameWidth() {
		return getVideoWidth();
	}

	@Override
	public int getFrameHeight() {
		return getVideoHeight();
	}

	/** 1 video when the media has a picture size, else 2 audio. */
	@Override
	public int getMediaType() {
		// Before preparation the width reads 0, so the media reports as audio until then.
		return getVideoWidth() > 0 ? MediaPlayer.MEDIA_TYPE_VIDEO : MediaPlayer.MEDIA_TYPE_AUDIO;
	}

	@Override
	public Bitmap getAttachedPicture() {
		return null;
	}

	@Override
	public Bitmap getSnapshot() {
		return null;
	}

	@Override
	public String getLyrics() {
		return null;
	}

	@Override
	public String getFileHash() {
		return null;
	}

	@Override
	public String getDecoderName() {
		return "Android";
	}

	// --- hardware decoding: the platform decoder chooses by itself ---

	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		return true;
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		return mHWDecoding;
	}

	@Override
	public void setHardwareVideoDecodingEnabled(boolean enabled) {
		mHWDecoding = enabled;
	}

	@Override
	public boolean getHardwareCodecEnabled(String codecName) {
		Boolean b = mCodecEnabled.get(codecName);
		// A codec that was never set reads as enabled. For example, after
		// setHardwareCodecEnabled("vp9", false), only "vp9" reads false.
		return b == null || b;
	}

	@Override
	public void setHardwareCodecEnabled(String codecName, boolean enabled) {
		mCodecEnabled.put(codecName, enabled);
	}

	// --- listeners ---

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
		mOnSubtitleTrackSelectedListener = listener;
	}

	/** The platform decoder never switches decoders or streams by itself. */
	@Override
	public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {
	}

	@Override
	public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {
	}

	@Override
	public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {
	}

	@Override
	public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
	}
}
