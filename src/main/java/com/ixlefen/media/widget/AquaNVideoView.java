/*
 * Wraps an engine VideoView for an AquaNMediaController, forwarding playback, seek, rate, subtitle
 * and A-B repeat calls straight to that engine. The first instance in the process initialises the
 * engine library; each instance then adds its engine as a full-size child and passes the engine's
 * info events to the controller. The wanted controller visibility is kept in mShowUI, and a
 * main-thread timer hides the controller again while playing. The playlist's current item supplies
 * the subtitles that setVideoPath attaches before opening a URL.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlefen.media.dao.AquaNVideoPlayListArray;
import com.ixlefen.media.dao.AquaNVideoPlayListItem;
import com.ixlefen.media.dao.AquaNVideoSubtitleInfo;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.ISubtitleLayout;
import com.peldavo.nplayer.media.widget.VideoView;

import java.util.ArrayList;

/**
 * The Aqua player's video view: the nplayer VideoView (engine, surface, subtitles) as
 * mVideoLayout, driven by an AquaNMediaController laid over it. It is the controller's
 * MediaPlayerControl and ABRepeatControl; the playlist is an AquaNVideoPlayListArray.
 */
public class AquaNVideoView extends FrameLayout implements AquaNMediaController.MediaPlayerControl,
		AquaNMediaController.ABRepeatControl {

	/**
	 * Callbacks for A-B repeat events, adapted from the engine's own listener in
	 * setOnABRepeatListener so callers need no engine types.
	 */
	public interface OnABRepeatListener {
		void onABRepeatStart();

		void onABRepeatEnd();

		void onSetABRepeatStart();

		void onSetABRepeatEnd();
	}

	/**
	 * Process-wide flag, checked and set under the class lock in init so that concurrent
	 * constructors initialise the library only once.
	 */
	private static boolean sLibraryReady = false;
	/**
	 * Default hide delay in milliseconds, replaced through setControllerHideTime.
	 */
	private static final int UI_HIDE_TIME = 5000;

	/** The engine view; protected members of VideoView are reached through it. */
	private static class Engine extends VideoView {
		Engine(Context context) {
			super(context);
		}

		/**
		 * getMediaPlayer is protected in VideoView, and this subclass makes it reachable from the
		 * outer class.
		 */
		MediaPlayer player() {
			return getMediaPlayer();
		}
	}

	/**
	 * Refers to the engine view; recalcLayout resets its layout params.
	 */
	protected FrameLayout mVideoLayout;
	protected boolean isFragmentMode = false;
	private final Engine mEngine;
	private AquaNMediaController mMediaController;
	private AquaNVideoPlayListArray mPlayList = new AquaNVideoPlayListArray();
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds; a value of 0 or less turns off auto-hide in updateHideUITime.
	 */
	private int mHideTime = UI_HIDE_TIME;
	/**
	 * Remembers the wanted visibility so that a controller attached later takes it on in
	 * setMediaController.
	 */
	private boolean mShowUI = false;
	private final boolean mFullScreen;
	private final boolean mBackgroundPlay;

	/**
	 * Runs on the main looper and hides only when a controller exists, is not locked and playback
	 * is running, so a paused video keeps its controls.
	 */
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			if (mMediaController != null && !mMediaController.isLockUI() && isPlaying())
				hideUI();
		}
	};

	public AquaNVideoView(Context context) {
		this(context, true, false);
	}

	public AquaNVideoView(Context context, boolean isFullScreen) {
		this(context, isFullScreen, false);
	}

	public AquaNVideoView(Context context, boolean isFullScreen, boolean backgroundPlay) {
		super(context);
		mFullScreen = isFullScreen;
		mBackgroundPlay = backgroundPlay;
		mEngine = init(context);
	}

	public AquaNVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFullScreen = false;
		mBackgroundPlay = false;
		mEngine = init(context);
	}

	private Engine init(Context context) {
		synchronized (AquaNVideoView.class) {
			if (!sLibraryReady) {
				// The engine library is set up once before the first player; no licence key is
				// held here, so the engine runs on the platform decoder.
				MediaPlayer.initLibrary(context.getApplicationContext(), context.getPackageName(), null);
				sLibraryReady = true;
			}
		}
		Engine engine = new Engine(context);
		mVideoLayout = engine;
		// Match-parent params let the engine fill this frame until recalcLayout or a resize
		// changes them.
		addView(engine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		engine.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mMediaController != null)
					mMediaController.onInfo(AquaNVideoView.this, what, extra);
				// Returning false reports the info as not handled, after it has been forwarded to
				// the controller when one is attached.
				return false;
			}
		});
		return engine;
	}

	/** The engine view (listeners, data source). */
	public VideoView getEngine() {
		return mEngine;
	}

	/** Plays path with the current item's subtitles, which the engine fetches once the media is open. */
	public void setVideoPath(String path) throws Exception {
		// Subtitles come from the playlist's current item, not from path, so playMediaPlayItem
		// sets the current item before calling here.
		AquaNVideoPlayListItem item = mPlayList.getCurrentItem();
		if (item != null && item.getSubtitles() != null)
			for (AquaNVideoSubtitleInfo subtitle : item.getSubtitles())
				mEngine.addSubtitleSource(subtitle.getUrl(), subtitle.getTitle(), null);
		mEngine.setVideoPath(path);
	}

	public int getOpenState() {
		MediaPlayer mp = mEngine.player();
		// With no player yet, the state reads as closed.
		return mp == null ? MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED : mp.getOpenState();
	}

	// controller

	public void setMediaController(AquaNMediaController controller) {
		// The controller is wired to this view as player, A-B control and anchor, then shown or
		// hidden to match mShowUI.
		mMediaController = controller;
		controller.setMediaPlayer(this);
		controller.setABRepeatControl(this);
		controller.setAnchorView(this);
		if (mShowUI)
			showUI();
		else
			hideUI();
	}

	public AquaNMediaController getMediaController() {
		return mMediaController;
	}

	public boolean getMediaControllerVisible() {
		return mMediaController != null && mMediaController.getVisibility() == View.VISIBLE;
	}

	public void showUI() {
		mShowUI = true;
		if (mMediaController != null)
			mMediaController.setVisibility(View.VISIBLE);
		// Showing the controller also restarts the hide timer.
		updateHideUITime();
	}

	public void hideUI() {
		mShowUI = false;
		// Cancelling the timer keeps an earlier scheduled hide from running after this one.
		mUIHandler.removeCallbacks(mHideRunnable);
		if (mMediaController != null)
			mMediaController.setVisibility(View.GONE);
	}

	@Override
	public void updateHideUITime() {
		// Removing first leaves at most one pending hide, so each call pushes the deadline back,
		// e.g. to 5000 ms after the last touch.
		mUIHandler.removeCallbacks(mHideRunnable);
		if (mHideTime > 0)
			mUIHandler.postDelayed(mHideRunnable, mHideTime);
	}

	/** The controller gives seconds (PlayerController: 2). */
	@Override
	public void setControllerHideTime(int seconds) {
		// For example, 2 seconds becomes 2000 ms.
		mHideTime = seconds * 1000;
	}

	// layout

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Subclasses that override setResizeVideo receive each new size with scale false.
		setResizeVideo(w, h, false);
	}

	/** The unscaled video area (the view's size). */
	protected void setResizeVideo(int w, int h, boolean scale) {
	}

	/** Puts the video back to fill the view. */
	public void recalcLayout() {
		// The cast holds because init added the engine with this FrameLayout's LayoutParams;
		// clearing size and margins undoes any zoom or offset.
		LayoutParams lp = (LayoutParams) mVideoLayout.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		lp.leftMargin = 0;
		lp.topMargin = 0;
		mVideoLayout.requestLayout();
	}

	public void toggleScreen() {
		mEngine.toggleScreen();
	}

	public int getScalingMode() {
		return mEngine.getScalingMode();
	}

	public ISubtitleLayout getSubtitleView() {
		return mEngine.getSubtitleView();
	}

	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		return mEngine.getSubtitleTrackInfos();
	}

	public void selectSubtitleTrack(int index, boolean isUserAction) {
		mEngine.selectSubtitleTrack(index, isUserAction);
	}

	// playback

	@Override
	public void start() {
		mEngine.start();
	}

	@Override
	public void pause() {
		mEngine.pause();
	}

	public void stopPlayback() {
		mEngine.stopPlayback();
	}

	public void onPause() {
		// With background play, the engine is not paused when the host pauses, so playback is left
		// as it is.
		if (!mBackgroundPlay)
			mEngine.onPause();
	}

	public void onResume() {
		mEngine.onResume();
	}

	@Override
	public double getDuration() {
		return mEngine.getDuration();
	}

	@Override
	public double getCurrentPosition() {
		return mEngine.getCurrentPosition();
	}

	public boolean isSeekable() {
		return mEngine.isSeekable();
	}

	@Override
	public void seekTo(double pos) {
		mEngine.seekTo(pos);
	}

	@Override
	public void seekTo(double pos, double startPos, double endPos) {
		mEngine.seekTo(pos, startPos, endPos);
	}

	@Override
	public boolean isPlaying() {
		return mEngine.isPlaying();
	}

	@Override
	public boolean canPause() {
		return mEngine.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return mEngine.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return mEngine.canSeekForward();
	}

	@Override
	public void setLooping(boolean enableLooping) {
		mEngine.setLooping(enableLooping);
	}

	@Override
	public void setPlaybackRate(double speed) {
		mEngine.setPlaybackRate(speed);
	}

	@Override
	public double getPlaybackRate() {
		return mEngine.getPlaybackRate();
	}

	public double getAudioDelayTime() {
		return mEngine.getAudioDelayTime();
	}

	public void setAudioDelayTime(double delay) {
		mEngine.setAudioDelayTime(delay);
	}

	public boolean isHardwareVideoDecodingEnabled() {
		return mEngine.isHardwareVideoDecodingEnabled();
	}

	public void setHardwareVideoDecodingEnabled(boolean enabled) {
		mEngine.setHardwareVideoDecodingEnabled(enabled);
	}

	// playlist

	public void setMediaPlayerPlayList(AquaNVideoPlayListArray list) {
		mPlayList = list;
	}

	@Override
	public AquaNVideoPlayListArray getMediaPlayerPlayList() {
		return mPlayList;
	}

	@Override
	public void setMediaListRepeat(boolean enableRepeat) {
		mPlayList.setMediaListRepeat(enableRepeat);
	}

	@Override
	public void playMediaPlayItem(AquaNVideoPlayListItem playItem) {
		if (playItem == null)
			return;
		mPlayList.setCurrentItem(playItem);
		// The current item is set before the engine is stopped and reopened; any exception from
		// either step is only logged.
		try {
			mEngine.stopPlayback();
			setVideoPath(playItem.getUrl());
		} catch (Exception e) {
			android.util.Log.e("AquaNVideoView", "playMediaPlayItem", e);
		}
	}

	@Override
	public void playNextFile() {
		// With repeat on, next is asked for even at the end of the list; a null item from the
		// playlist is then ignored by playMediaPlayItem.
		if (mPlayList.hasNext() || mPlayList.isMediaListRepeat())
			playMediaPlayItem(mPlayList.next());
	}

	@Override
	public void playPrevFile() {
		// Moving back has no wrap-around, even with repeat on.
		if (mPlayList.hasPrevious())
			playMediaPlayItem(mPlayList.previous());
	}

	// A-B repeat

	@Override
	public void setABRepeatMode(int mode) {
		mEngine.setABRepeatMode(mode);
	}

	@Override
	public boolean isABRepeatMode() {
		return mEngine.isABRepeatMode();
	}

	@Override
	public double getABRepeatStartPosition() {
		return mEngine.getABRepeatStartPosition();
	}

	@Override
	public double getABRepeatEndPosition() {
		return mEngine.getABRepeatEndPosition();
	}

	@Override
	public void setABRepeatStartPosition(double position) {
		mEngine.setABRepeatStartPosition(position);
	}

	@Override
	public void setABRepeatEndPostion(double position) {
		mEngine.setABRepeatEndPostion(position);
	}

	@Override
	public void setOnABRepeatListener(final OnABRepeatListener listener) {
		// A null listener clears the engine's listener; otherwise each engine callback is passed
		// on without its player argument.
		mEngine.setOnABRepeatListener(listener == null ? null : new MediaPlayer.OnABRepeatListener() {
			@Override
			public void onSetABRepeatStart(MediaPlayer player) {
				listener.onSetABRepeatStart();
			}

			@Override
			public void onSetABRepeatEnd(MediaPlayer player) {
				listener.onSetABRepeatEnd();
			}

			@Override
			public void onABRepeatStart(MediaPlayer player) {
				listener.onABRepeatStart();
			}

			@Override
			public void onABRepeatEnd(MediaPlayer player) {
				listener.onABRepeatEnd();
			}
		});
	}
}
