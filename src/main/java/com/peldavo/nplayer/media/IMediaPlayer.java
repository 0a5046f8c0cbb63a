/*
 * Declares the operations and callbacks through which a decoder is driven: data source and
 * preparation, play state, seeking and scrubbing, tracks and subtitles, output surface, audio and
 * network settings, and hardware-decoding switches. Results come back through the nested listener
 * interfaces, each registered by its own setter and held one at a time. In AndroidMediaPlayer,
 * position, size and track queries give real values only after preparation, and selectTrack and
 * deselectTrack share one index space with getTrackInfo.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The decoder contract that MediaPlayer drives: AndroidMediaPlayer, NewinMediaPlayer, UPnPMediaPlayer and
 * GooglecastMediaClient implement it. Times are in milliseconds unless the name says seconds.
 */
public interface IMediaPlayer {

	interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
	interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
	/**
	 * Return true when the error was handled. AndroidMediaPlayer passes this result back to the
	 * platform player and returns false when no listener is set.
	 */
	interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
	/**
	 * Receives both the decoder's own info codes and the MediaPlayer.MEDIA_INFO_* open and play
	 * states; the result tells whether the event was handled.
	 */
	interface OnInfoListener { boolean onInfo(IMediaPlayer mp, int what, int extra); }
	interface OnVideoSizeChangedListener { void onVideoSizeChanged(IMediaPlayer mp, int width, int height); }
	interface OnVideoDecoderChangedListener { void onVideoDecoderChanged(IMediaPlayer mp, boolean isHardwareDecoder); }
	interface OnAudioStreamChangedListener { void onAudioStreamChanged(IMediaPlayer mp, int streamIndex); }
	interface OnVideoStreamChangedListener { void onVideoStreamChanged(IMediaPlayer mp, int streamIndex); }
	/**
	 * No player is passed. In AndroidMediaPlayer, index counts external subtitle tracks only,
	 * after the platform tracks, and selected is true for a selection and false for a deselection.
	 */
	interface OnSubtitleTrackSelectedListener { void onSubtitleTrackSelected(int index, boolean selected); }
	interface OnFontCacheUpdateListener { void onFontCacheUpdate(IMediaPlayer mp, boolean updating); }

	void addSubtitle(Subtitle subtitle);
	int getTrackCount();
	boolean isScrubbing();
	void deselectTrack(int index);
	Bitmap getAttachedPicture();
	double getAudioBoost();
	double getAudioDelayTime();
	int getCurrentAudioStreamIndex();
	double getCurrentPosition();
	int getCurrentVideoStreamIndex();
	String getDecoderName();
	double getDuration();
	Subtitle getEmbeddedSubtitle();
	String getFileHash();
	int getFrameHeight();
	int getFrameWidth();
	boolean getHardwareCodecEnabled(String codecName);
	String getLyrics();
	int getMediaType();
	double getNetworkBufferTime();
	double getPlayTime();
	double getPlaybackRate();
	double getRealPlayTime();
	int getSelectedAudioStreamIndex();
	int getSelectedVideoStreamIndex();
	Bitmap getSnapshot();
	List<Subtitle> getSubtitles();
	/**
	 * The list order defines the indexes used by selectTrack and deselectTrack. In
	 * AndroidMediaPlayer the platform tracks come first, then each added subtitle's tracks.
	 */
	ArrayList<TrackInfo> getTrackInfo();
	int getVideoHeight();
	int getVideoWidth();
	double getVolume();
	boolean isFullyStyledAss();
	boolean isHardwareVideoDecodingAvailable();
	boolean isHardwareVideoDecodingEnabled();
	boolean isLooping();
	boolean isPlaying();
	boolean isSPDIFOutput();
	void onPause();
	void onResume();
	void pause();
	void prepare() throws IllegalStateException, IOException;
	/**
	 * Returns at once, and the result arrives through OnPreparedListener. In AndroidMediaPlayer,
	 * prepare() instead blocks and calls the prepared listener before it returns.
	 */
	void prepareAsync();
	/**
	 * In AndroidMediaPlayer this also releases and drops every subtitle added with addSubtitle.
	 */
	void release();
	void removeSubtitle(Subtitle subtitle);
	void reset();
	void scrubToTime(double sec);
	/**
	 * AndroidMediaPlayer treats the value as milliseconds and truncates it to an int. It ignores
	 * the bounds of the three-argument form.
	 */
	void seekTo(double sec);
	void seekTo(double sec, double lowerBounds, double upperBounds);
	void selectAudioTrack(int index);
	void selectSubtitleTrack(int index, boolean auto);
	void selectTrack(int index);
	void selectVideoTrack(int index);
	void setAudioBoost(double audioBoost);
	void setAudioDelayTime(double delayTime);
	void setDataSource(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
	void setDisplay(SurfaceHolder holder);
	void setEnabledEmbeddedSubtitleFonts(boolean disable);
	void setFullyStyledAss(boolean fullyStyledAss);
	void setHardwareCodecEnabled(String codecName, boolean enabled);
	void setHardwareVideoDecodingEnabled(boolean enabled);
	void setLooping(boolean isLooping);
	void setNetworkBufferTime(double time);
	void setNetworkCacheSize(int size);
	void setOnAudioStreamChangedListener(OnAudioStreamChangedListener onAudioStreamChangedListener);
	void setOnCompletionListener(OnCompletionListener onCompletionListener);
	void setOnErrorListener(OnErrorListener onErrorListener);
	void setOnFontCacheUpdateListener(OnFontCacheUpdateListener onFontCacheUpdateListener);
	void setOnInfoListener(OnInfoListener onInfoListener);
	void setOnPreparedListener(OnPreparedListener onPreparedListener);
	void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener onSubtitleTrackSelectedListener);
	void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener onVideoDecoderChangedListener);
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);
	void setOnVideoStreamChangedListener(OnVideoStreamChangedListener onVideoStreamChangedListener);
	void setPlaybackRate(double playbackRate);
	void setSPDIFOutput(boolean spdifOutput);
	/**
	 * Separate from setVolume; AndroidMediaPlayer only stores this value and never applies it.
	 */
	void setStreamVolume(double volume);
	void setSurface(Surface surface);
	void setSurfaceChanged(Surface surface, int width, int height);
	void setUserAgent(String userAgent);
	void setVolume(double volume);
	void start();
	void startScrubbing();
	void stop();
	void stopScrubbing();
	void surfaceCreated(SurfaceHolder holder);
	void surfaceDestroyed(SurfaceHolder holder);
}
