/*
 * Provides the common base of the player controllers: an overlay view holding the player it drives
 * plus optional A-B repeat, hardware-decoder and remote-device controls, each set separately and
 * read back by getters. setAnchorView attaches the view over the video and records which video
 * view it is, and close drops the player and A-B control and detaches the view. Lock state is kept
 * here and reported to a lock listener, while most UI hooks are no-ops a controller overrides as
 * needed.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the player controllers (MediaController, MediaControllerV2): a view laid over the video that
 * drives a MediaPlayerControl (VideoView, VideoViewV2 or MediaPlayerService) and, where the player offers
 * them, its A-B repeat, hardware-decoder and remote-device controls.
 */
public abstract class IMediaController extends FrameLayout {

	/** What a controller may ask of the player it drives. Times are in milliseconds. */
	public interface MediaPlayerControl {
		void addTimedTextSource(String path, String title, String language);
		void beginPreview();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		void deselectTrack(int index);
		void doBackward();
		void doForward();
		void endPreview();
		Bitmap getAttachedPicture();
		double getAudioBoost();
		double getAudioDelayTime();
		double getCurrentPosition();
		String getDecoderName();
		int getDecoderType();
		void setDecoderType(int decoderType);
		void doVolumeUp();
		void doVolumeDown();
		double getDuration();
		String getLyrics();
		int getMaxDrillCount();
		MediaPlayerPlayList getMediaPlayerPlayList();
		int getMediaType();
		int getOpenState();
		double getPlayTime();
		double getPlaybackRate();
		int getPlaybackState();
		double getRealPlayTime();
		double getSubtitleDelay();
		List<Subtitle> getSubtitleList();
		ArrayList<TrackInfo> getSubtitleTrackInfos();
		boolean getTTSEnabled();
		ArrayList<TrackInfo> getTrackInfos();
		double getVideoHeight();
		double getVideoWidth();
		double getVolume();
		boolean isAvaiableLyrics();
		boolean isBuffering();
		boolean isDrillMode();
		boolean isLooping();
		boolean isPlaying();
		boolean isSPDIFOutput();
		boolean isScrubbing();
		boolean isShowDrillModeSubtitle();
		boolean isShowLyrics();
		void pause();
		void playMediaPlayItem(MediaPlayerItem mediaPlayerItem);
		void playNextFile();
		void playPrevFile();
		void removeTimedTextSource(String path);
		void scrubToTime(double time);
		void seekTo(double mSec);
		/**
		 * The extra arguments are passed through unchanged to the player; this class gives them no
		 * meaning.
		 */
		void seekTo(double mSec, double whenUnderMinus, double whenOverPlus);
		double seekToNextSubtitlePos();
		double seekToPreviousSubtitlePos();
		void selectAudioTrack(int index);
		void selectSubtitleTrack(int index, boolean isUserAction);
		void selectTrack(int index);
		void selectVideoTrack(int index);
		void setAudioBoost(double audioBoost);
		void setAudioDelayTime(double delayTime);
		void setBuffering(boolean isBuffer, boolean isUserAction);
		void setDrillMode(boolean isDrillMode);
		void setEnabledEmbeddedSubtitleFonts(boolean flag);
		void setLooping(boolean isLooping);
		void setMaxDrillCount(int count);
		void setMediaListRepeat(boolean isRepeat);
		void setPlaybackRate(double playbackRate);
		void setSPDIFOutput(boolean enable);
		void setShowDrillModeSubtitle(boolean isShow);
		void setShowLyrics(boolean isShow);
		void setShuffle(boolean isShuffle);
		void setStreamVolume(double gain);
		void setSubtitleDelay(double delayMS);
		void setTTSEnabled(boolean isEnabled);
		void setVolume(double level);
		void showSubtitle(boolean isOn);
		void start();
		void startScrubbing(boolean isLow);
		void stopScrubbing();
		void suspendPause();
		void suspendResume();
		void toggleScreen();
	}

	public interface ABRepeatControl {
		double getABRepeatEndPosition();
		double getABRepeatStartPosition();
		MediaPlayer.ABRepeatInfo getCurABRepeatInfo();
		boolean isABRepeatMode();
		void setABRepeatEndPostion(double endPos);
		void setABRepeatMode(int repeatMode);
		void setABRepeatStartPosition(double startPos);
		void setOnABRepeatListener(MediaPlayer.OnABRepeatListener onABRepeatListener);
	}

	public interface HardwareDecoderControl {
		boolean getHardwareCodecEnabled(String name);
		boolean isHardwareVideoDecodingAvailable();
		boolean isHardwareVideoDecodingEnabled();
		void setHardwareCodecEnabled(String name, boolean isEnabled);
		void setHardwareVideoDecodingEnabled(boolean flag);
	}

	/** The remote devices (IDevice) that can be chosen for playback. */
	public interface UPnPControl {
		List getDeviceList();
	}

	public interface OnLockListener {
		void onLock(boolean lock);
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnRepeatListener {
		void onRepeatStart();

		void onRepeatEnd();

		void onSetRepeatStart();

		void onSetRepeatEnd();

		void onRepeatModeInit();

		void onRepeatModeRelease();
	}

	/**
	 * Both steps start at 10000 and are protected, so a controller may read or change them.
	 */
	protected double UNIT_FORWARD_SECOND = 10000;
	protected double UNIT_BACKWARD_SECOND = 10000;

	protected OnRepeatListener mOnRepeatListener;
	protected OnCloseListener mOnCloseListener;
	protected OnLockListener mOnLockListener;
	protected View.OnClickListener mOnMenuClickListener;
	protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
	protected HardwareDecoderControl mHWDecoderControl;
	/**
	 * Set only by setAnchorView according to the anchor's class and never cleared there, so an
	 * earlier anchor's view stays recorded when a later anchor is of another kind.
	 */
	protected VideoView mVideoView;
	protected VideoViewV2 mVideoViewV2;

	private MediaPlayerControl mMediaPlayerControl;
	private ABRepeatControl mABRepeatControl;
	private UPnPControl mUPnPControl;
	private boolean mIsLockUI;

	public IMediaController(Context context) {
		super(context);
	}

	public IMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No null check; callers of getMediaPlayerControl must expect null before this is called and
	 * after close.
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		mMediaPlayerControl = player;
	}

	public MediaPlayerControl getMediaPlayerControl() {
		return mMediaPlayerControl;
	}

	public void setABRepeatControl(ABRepeatControl control) {
		mABRepeatControl = control;
	}

	public ABRepeatControl getABRepeatControl() {
		return mABRepeatControl;
	}

	public void setHardwareDecoderControl(HardwareDecoderControl control) {
		mHWDecoderControl = control;
	}

	public HardwareDecoderControl getHardwareDecoderControl() {
		return mHWDecoderControl;
	}

	public void setUPnPControl(UPnPControl control) {
		mUPnPControl = control;
	}

	public UPnPControl getUPnPControl() {
		return mUPnPControl;
	}

	/**
	 * Lays the controller over the anchor (when it is not placed yet) and remembers the video view it
	 * belongs to.
	 */
	public void setAnchorView(View view) {
		if (view instanceof VideoView) mVideoView = (VideoView) view;
		if (view instanceof VideoViewV2) mVideoViewV2 = (VideoViewV2) view;
		// Adds itself only when it has no parent, so repeated calls never add it twice, and only a
		// ViewGroup anchor can host it, filling it completely.
		if (getParent() == null && view instanceof ViewGroup) {
			((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE also takes the controller out of layout, unlike INVISIBLE.
		setVisibility(View.GONE);
	}

	/** Detaches the controller from the player and from its parent. */
	public void close() {
		// Only the player and A-B controls are dropped; the hardware, remote-device controls and
		// listeners stay set.
		mMediaPlayerControl = null;
		mABRepeatControl = null;
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
	}

	public boolean isLockUI() {
		return mIsLockUI;
	}

	public void lockUI() {
		mIsLockUI = true;
		// The listener is told on every call, even when the lock state does not change.
		if (mOnLockListener != null) mOnLockListener.onLock(true);
	}

	public void unlockUI() {
		mIsLockUI = false;
		if (mOnLockListener != null) mOnLockListener.onLock(false);
	}

	public View getBtnUnlock() {
		// The base controller has no unlock button.
		return null;
	}

	public void setOnLockListener(OnLockListener listener) {
		mOnLockListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public void setOnRepeatListener(OnRepeatListener listener) {
		mOnRepeatListener = listener;
	}

	/**
	 * This and the hooks below do nothing here, so any controller may be called with them safely
	 * and overrides only those it needs.
	 */
	public void setTitle(String title) {
	}

	public void setCurrentTime(double msec) {
	}

	public void onInfo(MediaPlayerControl mp, int what, int extra) {
	}

	public void onScalingModeChanged(int mode) {
	}

	public void setStatusBarMode(int mode) {
	}

	public void updateControlls() {
	}

	/** Whether the UI may be hidden now (not while the user is busy with it). */
	public boolean isPossibleHideUI() {
		// The base controller never objects to hiding.
		return true;
	}

	public boolean isShowChildeView() {
		return false;
	}

	public void hideChildeView() {
	}

	/** Whether the user is dragging the seek bar. */
	public boolean isTracking() {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void beginPreview() {
	}

	public void endPreview() {
	}
}
