/*
 * Hosts a media player in a FrameLayout and draws over the video. An inner layout holds a
 * TextureView or SurfaceView, sized and centred by the scaling mode, along with text and bitmap
 * subtitles, lyrics, a spinner, a play-time label and an attached controller. Playlist navigation
 * picks an item, an optional OnPrepareListener can refuse it, and play() replaces the player, adds
 * subtitle sources and calls setVideoPath, which prepares asynchronously. Callbacks wired in
 * initMediaPlayer then advance the playlist, report errors, toggle the spinner and timer, and set
 * up audio or video display. System bar flags follow three status bar modes, and the UI hides
 * itself after a resource-defined delay.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;
import com.ixlefen.moviewplayer.view.WaterMarkView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView extends FrameLayout implements IMediaController.MediaPlayerControl, IMediaController.ABRepeatControl, IMediaController.HardwareDecoderControl, IVideoViewControl {
	public final String TAG = "VideoView";
	/**
	 * Values for mStatusBarMode; setStatusBarMode, showUI, hideUI and recalcMediaControllerLayout
	 * each branch on them.
	 */
	public static final int STATUS_BAR_MODE_GONE = 0;
	public static final int STATUS_BAR_MODE_OVERLAY = 1;
	public static final int STATUS_BAR_MODE_SHOW = 2;
	/**
	 * Kinds for setSubtitleLayoutType: WEBVIEW builds a SubtitleWebViewLayout and TEXTVIEW a
	 * SubtitleTextLayout; init starts with TEXTVIEW.
	 */
	public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
	public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;
	public static final float MAX_PLAYBACK_RATE = 2.0f;
	public static final float MIN_PLAYBACK_RATE = 0.5f;
	/**
	 * init registers mObserver for this notification name, and each post of it restarts the
	 * auto-hide countdown through updateHideUITime.
	 */
	public static final String ON_UPATE_HIDE_UI_TIME = "onUpdateHideUITime";
	public static final String ON_SHOW_LYRICS = "onShowLyrics";
	/**
	 * Posted through NotificationCenter with the new stream index boxed as an Integer whenever the
	 * player reports an audio or video stream change.
	 */
	public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
	public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";
	
	/**
	 * Set true in onPause and false in onResume.
	 */
	private boolean	mIsBackground 			= false;
    
    /**
     * Decoder kinds held in mDecoderType. ANDROID and NPLAYER build a local MediaPlayer with that
     * type, while UPNP and CHROMECAST build one bound to mSelectUPnPDevice. For those two remote
     * kinds, suspendPause and suspendResume do nothing.
     */
    public static class DecoderType {
        public final static int ANDROID = 0;
        public final static int NPLAYER = 1;
        public final static int UPNP = 2;
        public final static int CHROMECAST = 3;
    }
    
	/**
	 * The only message mHandler acts on; it removes the transient text overlay made by setText.
	 */
	private final int MSG_DELETE_TEXT_VIEW 			= 0x1000;
	private final float MAX_FONT_PIXEL_SIZE			= 200;
	private final float MIN_FONT_PIXEL_SIZE			= 30;
	private final float FONT_CHANGED_PIXEL_UNIT		= 2f;
	
	/**
	 * Current player. It is null before the first initMediaPlayer and again after stopPlayback, so
	 * the delegating methods test it and return a neutral value such as 0, -1 or false instead.
	 */
	private MediaPlayer mMediaPlayer;
	private IMediaController mMediaController;
	/**
	 * Starts at 1. setScalingMode(int, boolean) stores the requested mode after computing the
	 * resize, and toggleScreen cycles it 2, 1, 3.
	 */
	private int mScalingMode = 1;
	private int mSubtitleLayerType;
	/**
	 * When false, every seek path and the gesture seeks to neighbouring subtitle lines return
	 * without moving.
	 */
	private boolean mIsSeekable;
	/**
	 * True while the controller is shown; taps on the subtitle view, the lyrics or the background
	 * switch between showUI and hideUI based on it.
	 */
	private boolean mIsShowUI;
	/**
	 * Looping wanted for the next player. It is copied from the old player in stopPlayback and
	 * reapplied in initMediaPlayer, so it survives a change of item.
	 */
	private boolean mIsLooping;
	
	protected String mVideoPath;
	/**
	 * Rate applied to every player in onPrepared; it is refreshed from the player when info code
	 * 0x10000020 reaches onInfo.
	 */
	protected double mPlaybackRate;
	private int mStatusBarMode;
	private boolean mIsStatusBarTop = true;
	/**
	 * Inner layout holding the render surface, the bitmap subtitle view, the decoder icon and,
	 * under one subtitle output setting, the text subtitles. setResizeVideo sizes and centres it
	 * with margins, so everything inside follows the video area.
	 */
	protected FrameLayout mVideoLayout;
	/**
	 * Only one render path is used per instance. TextureView is chosen when the API is 14 or
	 * higher, the package name differs from one fixed name and mUseSurfaceView is false; otherwise
	 * SurfaceView is used. All three inputs are fixed once the view is built.
	 */
	protected TextureView mTextureView;
	private TextView mTextDisplay;
	/**
	 * Surface wrapped around the TextureView's texture. stopPlayback resets it to null, which
	 * makes the next setVideoPath wait for a new texture.
	 */
	private Surface mSurface;
	private ISubtitleLayout mSubtitleView;
	protected SurfaceView mSurfaceView;
	private NTextView mTextLyrics;
	private BitmapSubtitleView mBitmapSubtiteView;
	private ProgressBar mProgressBar;
	private TextView mTextPlayTime;
	/**
	 * Centred icon over the video: a connected icon for remote decoders, a music icon for audio
	 * without artwork, hidden otherwise.
	 */
	private ImageView mDecoderTypeImageView;
	/**
	 * Item last passed to play; setVideoPath reads its file type to choose whether to wait for a
	 * texture.
	 */
	private MediaPlayerItem mCurrentMediaPlayerItem;
		
	/**
	 * The first scrolling method set on the lyrics. The lyrics dispatch listener puts it back for
	 * tall lyrics after CusScrollMovement has replaced it on the view.
	 */
	private MovementMethod mMovementMethod;
	
	private OnScalingModeChangedListener mOnScalingModeChangedListener;
	private OnShowUIListener mOnShowUIListener;
	private OnShowLyricsListener mOnShowLyricsListener;
	private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
	private OnSubtitleFontSizeChangedListener mOnSubtitleFontSizeChangedListener;
	private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
	private OnSubtitleLongPressedListener mOnSubtitleLongPressedListener;
	private OnSubtitleShowChangedListener mOnSubtitleShowChangedListener;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnSubtitleDownloadListener mOnSubtitleDownloadListener;
	private MediaPlayer.OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
	private MediaPlayer.OnAudioStreamChangedListener mOnAudioStreamChangedListener;
	private MediaPlayer.OnVideoStreamChangedListener mOnVideoStreamChangedListener;
	private OnPrepareListener mOnPrepareListener;
	private OnVideoMirrorChangedListener mOnVideoMirrorChangedListener;
	private OnDecoderTypeChangeListener mOnDecoderTypeChangeListener;
	private OnAspectRatioChagnedListener	mOnAspectRatioChagnedListener;
	
	private MediaPlayerPlayList mMediaPlayerPlayList;
	
	/**
	 * Last of the three playback-state info codes seen. It starts at 0x10000013, the same code
	 * that stops the play-time timer.
	 */
	private int mPlaybackState = 0x10000013;
	/**
	 * Non-null while an error dialog is up. Further errors in that time show no new dialog, and
	 * the OK button clears the field.
	 */
	private AlertDialog.Builder	mAlertError;
	
	public static interface OnResizeVideoListener {
		void onResizeVideo(View view, int width, int height);
	}
	
	public static interface OnScalingModeChangedListener {
		void onScalingModeChanged(int mode);
	}
	
	public static interface OnShowUIListener {
		void onShowUI();
		void onHideUI();
	}
	
	public static interface OnShowLyricsListener {
		void onShowLyrics(boolean isShow);
	}
	
	public static interface OnSubtitleTrackSelectedListener {
		void onTrackSelected(VideoView view, int selectedIndex, boolean isSubtitle);
	}  
	
	public static interface OnSubtitleFontSizeChangedListener {
		void onFontChanged(double fontSize);
	}

	public static interface OnSubtitlePositionChangedListener {
		void onPositionChanged(float marginBottom);
	}
	
	public static interface OnSubtitleLongPressedListener {
		void onLongPressed();
	}
	
	public static interface OnStopCompleteListener {
		void onStopComplete();
	}
	
	public static interface OnVideoMirrorChangedListener {
		void onVerticalMirrorChanged(VideoView view, boolean isMirror, boolean isUserAction);
		void onHorizontalMirrorChanged(VideoView view, boolean isMirror, boolean isUserAction);
	}
	
	public static interface OnSubtitleShowChangedListener {
		void onShowSubtitle(boolean isShow, boolean isUserAction);
	}
	
	public static interface OnDecoderTypeChangeListener {
		void onDecoderTypeChangeStart();
		void onDecoderTypeChangeEnd();
	}
	
	public static interface OnAspectRatioChagnedListener {
		void onAspectRatioChanged(VideoView view, double aspectRatioWidth, double aspectRatioHeight);
	}

	/**
	 * Asked before an item plays; returning false makes the navigation methods skip to another
	 * item or stop.
	 */
	public static interface OnPrepareListener {
		boolean onPrepare(VideoView view, MediaPlayerItem mediaPlayItem);
	}
	
	/**
	 * Keeps mUseSurfaceView at its field default of true, so this instance renders through a
	 * SurfaceView.
	 */
	public VideoView(Context context) {
		super(context);
		init();
	}

	/**
	 * Field initializers run before this body, so the styled useSurfaceView value, false when
	 * absent, replaces the field's true default before init builds anything.
	 */
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
		mUseSurfaceView = a.getBoolean(R.styleable.VideoView_useSurfaceView, false);
		a.recycle();
		init();
	}
	
	public VideoView(Context context, boolean useSurfaceView) {
		super(context);
		mUseSurfaceView = useSurfaceView;
		init();
	}

	public void setSubtitleTypeface(Typeface typeface, int style) {
		mSubtitleView.setTypeface(typeface, style);
	}
	
	@Override
	public boolean useSurfaceView() {
		return mUseSurfaceView;
	}
	
	/**
	 * With no start item, a set prepare listener is offered the playlist's next(); without a
	 * listener, play() receives null and picks the item itself.
	 */
	public void setMediaPlayerList(MediaPlayerPlayList mediaPlayerList) {
		setMediaPlayerList(mediaPlayerList, null);
	}
	
	/**
	 * Installs the list and starts playback from startItem or, when it is null, from next(); a
	 * given startItem becomes the list's current item first.
	 */
	public void setMediaPlayerList(MediaPlayerPlayList mediaPlayerList, MediaPlayerItem startItem) {
		mMediaPlayerPlayList = mediaPlayerList;

		if (mOnPrepareListener != null) {
			MediaPlayerItem mediaPlayeritem;
		
			if (startItem == null) {
				mediaPlayeritem = mMediaPlayerPlayList.next();
			} else {
				mMediaPlayerPlayList.setCurrentItem(startItem);
				mediaPlayeritem = startItem;
			}
			
			// A null item leaves the current player untouched.
			if (mediaPlayeritem == null) {
				return ;
			}
			
			// Under this one fixed package name the listener is asked only once: acceptance plays
			// the item and refusal stops any existing player, with no other item tried.
			if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
				if (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == true) {
					play(mediaPlayeritem);
				} else {
					if (mMediaPlayer != null) {
						stopPlayback();
					}
				}
			} else {
				// With list repeat on, next() wraps around, so this loop runs until the listener
				// accepts some item or the list comes back to the first refused one.
				MediaPlayerItem firstItem = mMediaPlayerPlayList.getCurrentItem();
				while (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == false) {
					if (mMediaPlayerPlayList.hasNext() == true) {
						mMediaPlayerPlayList.next();
					} else if (mMediaPlayerPlayList.isMediaListRepeat() == true) {
						mMediaPlayerPlayList.next();
					} else {
						stopPlayback();
						return ;
					}
					
					mediaPlayeritem = mMediaPlayerPlayList.getCurrentItem();
					if (mediaPlayeritem == firstItem) {
						stopPlayback();
						return ;
					}
				}
				
				if (mediaPlayeritem != null) {
					play(mediaPlayeritem);
				}
			}
		} else {
			// No listener: play() decides, and moves to next() itself when startItem is not in the
			// list.
			play(startItem);
		}
	}

	/**
	 * Walks backward from previous(), skipping items the prepare listener refuses. When the start
	 * of the list is reached without list repeat, or the walk comes back to the first refused
	 * item, the player is paused and stopped and the controller buttons are refreshed.
	 */
	public void playPrevious() {
		if (mMediaPlayerPlayList == null) {
			return ;
		}
		
		MediaPlayerItem mediaPlayeritem = mMediaPlayerPlayList.previous();
		if (mediaPlayeritem == null) {
			return ;
		}

		if (mOnPrepareListener != null) {
			MediaPlayerItem firstItem = mMediaPlayerPlayList.getCurrentItem();
			while (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == false) {
				if (mMediaPlayerPlayList.hasPrevious() == true) {
					mMediaPlayerPlayList.previous();
				} else if (mMediaPlayerPlayList.isMediaListRepeat() == true) {
					mMediaPlayerPlayList.previous(); 
				} else {
					pause();
					stopPlayback();
					updateMediaControllerButton();
					return ;
				}
				
				mediaPlayeritem = mMediaPlayerPlayList.getCurrentItem();
				if (mediaPlayeritem == firstItem) {
					pause();
					stopPlayback();
					updateMediaControllerButton();
					return ;
				}
			}
			if (mediaPlayeritem != null) {
				play(mediaPlayeritem);
			}
		} else {
			play(mediaPlayeritem);
		}
	}
	
	/**
	 * Same walk as playPrevious but forward. Under the one fixed package name, a refused item is
	 * not played and the current player keeps going, unlike setMediaPlayerList, which stops it.
	 */
	public void playNext() {
		if (mMediaPlayerPlayList == null) {
			return ;
		}
		
		MediaPlayerItem mediaPlayeritem = mMediaPlayerPlayList.next();
		if (mediaPlayeritem == null) {
			return ;
		}
		if (mOnPrepareListener != null) {
			if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
				if (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == true) {
					play(mediaPlayeritem);
				}
			} else {
				MediaPlayerItem firstItem = mMediaPlayerPlayList.getCurrentItem();
				while (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == false) {
					if (mMediaPlayerPlayList.hasNext() == true) {
						mMediaPlayerPlayList.next();
					} else if (mMediaPlayerPlayList.isMediaListRepeat() == true) {
						mMediaPlayerPlayList.next(); 
					} else {
						pause();
						stopPlayback();
						updateMediaControllerButton();
						return ;
					}
					
					mediaPlayeritem = mMediaPlayerPlayList.getCurrentItem();
					if (mediaPlayeritem == firstItem) {
						pause();
						stopPlayback();
						updateMediaControllerButton();
						return ;
					}
				}
				if (mediaPlayeritem != null) {
					play(mediaPlayeritem);
				}
			}
		} else {
			play(mediaPlayeritem);
		}
	}

	@Override
	public void start() {
		// With no player, for example after stopPlayback, the current playlist item goes through
		// setMediaPlayerList again, which rebuilds and prepares a player from scratch.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		} else if (mMediaPlayerPlayList != null) {
			setMediaPlayerList(mMediaPlayerPlayList, mMediaPlayerPlayList.getCurrentItem());
		}
	}
	
	@Override
	public void suspendResume() {
		if (getDecoderType() == DecoderType.UPNP) {
			return ;
		}
		if (getDecoderType() == DecoderType.CHROMECAST) {
			return ;
		}
		start();
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}
	
	@Override
	public void suspendPause() {
		if (getDecoderType() == DecoderType.UPNP) {
			return ;
		}
		if (getDecoderType() == DecoderType.CHROMECAST) {
			return ;
		}
		pause();
	}

	public void stopPlayback() {		
		Log.i(TAG, "stopPlayback");
		
		// Drops all pending mHandler work first: posted resizes and posted replays. None of it
		// can then run after the player is gone. A shown text gets its timeout again.
		mHandler.removeCallbacksAndMessages(null);
		if (mTextDisplay != null) {
			mHandler.sendEmptyMessageDelayed(MSG_DELETE_TEXT_VIEW, 2000);
		}
		SurfaceTexture surfaceTexture = null;
		Surface surface = null;

		// Same test as in setVideoPath, so only the kind of view that was created is removed. The
		// TextureView path also detaches mSurface, which makes the next setVideoPath build a fresh
		// TextureView and wait for its texture.
		if (Build.VERSION.SDK_INT >= 14 && getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") == false && (mUseSurfaceView == false)) {
			if (mTextureView != null) {
				surfaceTexture = mTextureView.getSurfaceTexture();
				mVideoLayout.removeView(mTextureView);
				mTextureView = null;
			}
			surface = mSurface;
			mSurface = null;
		} else {
			if (mSurfaceView != null) {
				mVideoLayout.removeView(mSurfaceView);
			
				mSurfaceView = null;
			}
		}
		
		// Clears any subtitle still on screen so it does not remain over the next item.
		if (mSubtitleView != null) {
			mSubtitleView.setText("");
		}
		
		if (mBitmapSubtiteView != null) {
			mBitmapSubtiteView.setBitmap(null);
		}
		
		// Looping is copied out before release so initMediaPlayer can give the next player the
		// same setting. The listeners are cleared first so no prepared, completion or error
		// callback from this player reaches the view during stop or release.
		if (mMediaPlayer != null) {
			mIsLooping = mMediaPlayer.isLooping();
	        mMediaPlayer.setOnPreparedListener(null);
	        mMediaPlayer.setOnCompletionListener(null);
	        mMediaPlayer.setOnErrorListener(null);
	        mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
		}
		// Surface and texture are released only after the player is released, so the player never
		// holds a released surface.
		if (surface != null) {
			surface.release();
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
	}
	
	/**
	 * Final teardown. It stops playback, unregisters the notification observer, closes the
	 * controller, and drops the playlist, the auto-hide handler and the listeners. With mUIHandler
	 * null, updateHideUITime becomes a no-op, so no hide can be scheduled afterwards.
	 */
	public void close() {
    	stopPlayback();
    	NotificationCenter.defaultCenter().removeObserver(ON_UPATE_HIDE_UI_TIME, mObserver);
    	mObserver = null;
    	
    	if (mMediaController != null) {
    		mMediaController.close();
    		mMediaController = null;
    	}
    	if (mMediaPlayerPlayList != null) {
    		mMediaPlayerPlayList = null;
    	}
    	if (mUIHandler != null) {
			mUIHandler.removeCallbacks(mUIRunnable);
			mUIHandler.removeMessages(1);
			mUIHandler = null;
    	}
    	if (mTextureView != null) {
    		mTextureView = null;
    	}
    	if (mSurfaceView != null) {
    		mSurfaceView = null;
    	}
    	mOnAudioStreamChangedListener = null;
    	mOnVideoStreamChangedListener = null;
    	mOnVideoDecoderChangedListener = null;
    	mOnErrorListener = null;
    	mOnInfoListener = null;
    	mOnPreparedListener = null;
    	mOnPrepareListener = null;
    	mOnScalingModeChangedListener = null;
    	mOnShowLyricsListener = null;
    	mOnShowUIListener = null;
    	mOnSubtitleDownloadListener = null;
    	mOnSubtitleFontSizeChangedListener = null;
    	mOnVideoSizeChangedListener = null;
	}
	
	/**
	 * Set true by the lyrics dispatch listener in both of its branches and returned from it, which
	 * marks the touch event as consumed.
	 */
	private boolean mIsLyricsFlag = false;
	@Override
	public void setLooping(boolean isLooping) {
		mIsLooping = isLooping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(isLooping);
		}
	}
	
	/**
	 * Device handed to the MediaPlayer constructor when mDecoderType is UPNP or CHROMECAST.
	 */
	private IDevice mSelectUPnPDevice;
	
	/**
	 * Switches the remote target. It stops the current player, disconnects the previous device
	 * when its type is 2 (handled as a GooglecastDevice), and builds a new player with the current
	 * mDecoderType, which callers set separately. Replay of the current item is posted to mHandler
	 * so it runs after this call returns; it is skipped when the list has no current item.
	 */
	public void setUPnPDevice(IDevice device) {
    	stopPlayback();
    	if (mSelectUPnPDevice != null && mSelectUPnPDevice.getDeviceType() == 2) {
        	GooglecastDevice googlecastDevice = (GooglecastDevice)mSelectUPnPDevice;
    		googlecastDevice.disconnect();
    	}
		mSelectUPnPDevice = device;
		initMediaPlayer();
		
		updateMediaControllerButton();
				
		synchronized (VideoView.class) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						MediaPlayerItem mediaPlayerItem = getMediaPlayerPlayList().getCurrentItem();
						if (mediaPlayerItem != null) {
							setMediaPlayerList(getMediaPlayerPlayList(), mediaPlayerItem);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Created during construction, so it posts to the thread that built the view; the timer thread
	 * uses it to run mTimerRunnable there.
	 */
	private Handler	mTimerHandler = new Handler();
	private Timer mTimer;
	/**
	 * Render path choice, fixed during construction; see the constructors.
	 */
	private boolean mUseSurfaceView = true;
	/**
	 * Refreshes the play-time label every 100 ms, the first time at once. The TimerTask runs on
	 * the Timer's own thread, so it only posts to mTimerHandler; removing the previous post first
	 * keeps at most one refresh queued. stopTimer runs first so two timers never overlap.
	 */
	protected void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mTimerHandler.post(mTimerRunnable);
			}
		}, 0, 100);
	}

	/**
	 * Cancels the timer and drops any refresh already queued, so the label stops changing at once.
	 */
	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
	}

	/**
	 * Records the decoder for the next initMediaPlayer; it does not rebuild the current player.
	 * NPLAYER becomes ANDROID when only the embedded player is supported, after the equality
	 * check, so a repeated NPLAYER request passes again. If a player exists, the change is flagged
	 * and the listener told it started; the next player's onPrepared clears the flag, hides the
	 * spinner and reports the end.
	 */
	public void setDecoderType(int decoderType) {
		if (mDecoderType == decoderType) {
			return ;
		}
		
		if (decoderType == DecoderType.UPNP || decoderType == DecoderType.CHROMECAST) {
			Log.i(TAG, "setDecodeType : DecoderType.UPNP");
			mDecoderTypeImageView.setVisibility(View.VISIBLE);
			mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
		} else if (decoderType == DecoderType.NPLAYER) { 
			Log.i(TAG, "setDecodeType : DecoderType.NPLAYER");
			if (nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
				decoderType = DecoderType.ANDROID;
			}
			mDecoderTypeImageView.setVisibility(View.GONE);
		} else {
			mDecoderTypeImageView.setVisibility(View.GONE);
		}
		
		if (mMediaPlayer != null) {
			if (mOnDecoderTypeChangeListener != null) {
				mOnDecoderTypeChangeListener.onDecoderTypeChangeStart();
			}
			mIsTryDecoderChange = true;
		}
		
		mDecoderType = decoderType;
	}
	
	private int mDecoderType = DecoderType.NPLAYER;
	
	private boolean mIsTryDecoderChange = false;

	public boolean isSeekable() {
		return mIsSeekable;
	}
	
	public void setSeekable(boolean isSeekable) {
		mIsSeekable = isSeekable;
		if (mSubtitleView != null) {
			mSubtitleView.setSeekable(isSeekable);
		}
	}
	
	/**
	 * Seeks with a direction hint. When the navigation setting is 0, backward passes (MAX_VALUE,
	 * 0), forward passes (0, MAX_VALUE) and no move passes (MAX_VALUE, MAX_VALUE) as
	 * whenUnderMinus and whenOverPlus; any other setting passes (0, 0). For example, at 30000 a
	 * seek to 10000 is backward and sends (MAX_VALUE, 0). Each loaded subtitle is then resynced to
	 * the target.
	 */
	public void _seekTo(double mSec) {
		if (mIsSeekable == false) {
			return ;
		}
		
		if (DataManager.getInstance(getContext()).getNavigationValue() == 0) {
			double minTime, maxTime;
			if (getCurrentPosition() > mSec) {
				minTime = Double.MAX_VALUE;
				maxTime = 0;
			} else if (getCurrentPosition() < mSec) {
				minTime = 0;
				maxTime = Double.MAX_VALUE;
			} else {
				minTime = Double.MAX_VALUE;
				maxTime = Double.MAX_VALUE;
			}
			seekTo(mSec, minTime, maxTime);
		} else {
			seekTo(mSec, 0, 0);
		}
		
		if (mMediaPlayer != null) {
			List<Subtitle>	subtitleList = mMediaPlayer.getSubtitleList();
			if (subtitleList != null) {
				int size = subtitleList.size();
				for (int i = 0; i < size; i++) {
					Subtitle subtitle = subtitleList.get(i);
					subtitle.sync(mSec);
				}
			}
		}
	}

	@Override
	public void seekTo(double mSec) {
		_seekTo(mSec);
	}

	/**
	 * Forwards both hints unchanged, then resyncs each of the player's subtitles to mSec so the
	 * text on screen matches the new time.
	 */
	@Override
	public void seekTo(double mSec, double whenUnderMinus, double whenOverPlus) {
		if (mIsSeekable == false) {
			return ;
		}		
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(mSec, whenUnderMinus, whenOverPlus);
		}
		
		if (mMediaPlayer != null) {
			List<Subtitle>	subtitleList = mMediaPlayer.getSubtitleList();
			if (subtitleList != null) {
				int size = subtitleList.size();
				for (int i = 0; i < size; i++) {
					Subtitle subtitle = subtitleList.get(i);
					subtitle.sync(mSec);
				}
			}	
		}
	}
	
	private String mSubtitleCharset;
	
	/**
	 * Builds a player if none exists so the charset applies now. The value is also kept so that
	 * initMediaPlayer can apply it to later players.
	 */
	public void setSubtitleCharset(String charset) {
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		
		mSubtitleCharset = charset;
		
		if (mMediaPlayer != null) {
			mMediaPlayer.setTimedTextCharset(charset);
		}
	}
	
	/**
	 * Creates the player on demand, so subtitle sources can be added before a path is set; play()
	 * relies on this after stopPlayback has dropped the player.
	 */
	public void addSubtitleSource(String path, String title, String language) {
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		
		if (mMediaPlayer != null) {
			mMediaPlayer.addTimedTextSource(path, title, language);
		}
	}
	
	@Override
	public void addTimedTextSource(String path, String title, String language) {
		if (mMediaPlayer == null) {
			initMediaPlayer();
		}
		
		if (mMediaPlayer != null) {
			mMediaPlayer.addTimedTextSource(path, title, language);
		}
	}

	/**
	 * After removal, when subtitles are shown: if none remain, the text and bitmap subtitles are
	 * cleared; otherwise each remaining one is resynced to the current position.
	 */
	@Override
	public void removeTimedTextSource(String path) {
		if (mMediaPlayer != null) {
			mMediaPlayer.removeTimedTextSource(path);
		}
		
		if (mIsShowSubtitle == true && mMediaPlayer != null) {
			List<Subtitle>	subtitleList = mMediaPlayer.getSubtitleList();
			if (subtitleList == null || subtitleList.size() <= 0) {
				if (mSubtitleView != null) {
					mSubtitleView.setText("");
				}
				if (mBitmapSubtiteView != null) {
					mBitmapSubtiteView.setBitmap(null);
				}
			} else {
				int size = subtitleList.size();
				for (int i = 0; i < size; i++) {
					Subtitle subtitle = subtitleList.get(i);
					subtitle.sync(getCurrentPosition());
				}
			}	
		}
	}

	@Override
	public double seekToPreviousSubtitlePos() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.seekToPreviousSubtitlePos();
		}
		
		return 0;
	}

	@Override
	public double seekToNextSubtitlePos() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.seekToNextSubtitlePos();
		}
		
		return 0;
	}

	/**
	 * Reports whether the player is playing, so pausing is offered only while playback runs.
	 */
	@Override
	public boolean canPause() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}
	
	@Override
	public boolean isPlaying() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		
		return false;
	}

	@Override
	public double getCurrentPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		
		return 0;
	}

	@Override
	public double getDuration() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		}
		
		return 0;
	}

	@Override
	public void selectTrack(int index) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().selectTrack(index);
		}
	}
	
	@Override
	public void playPrevFile() {
		playPrevious();
	}

	@Override
	public void playNextFile() {
		playNext();
	}

	/**
	 * Steps back by the fast-back setting times 1000, clamped at 0. With a setting of 10 at
	 * position 4000 the target is -6000, so it seeks to 0. The position is cut to an int before
	 * seeking.
	 */
	@Override
	public void doBackward() {
		double value = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;
		
		double position = getCurrentPosition();
		position -= value;
		if (position < 0) {
			position = 0;
		}
		seekTo((int)position);		
	}

	/**
	 * Steps forward by the fast-forward setting times 1000. Past the duration it lands 5000 before
	 * the end instead, never below 0. With a setting of 10 at 95000 of 100000, the sum 105000 is
	 * past the end, so the target becomes 95000.
	 */
	@Override
	public void doForward() {
		double value = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
		
		double position = getCurrentPosition();
		position += value;
		if (position > getDuration()) {
			position = Math.max(0.0, getDuration() - 5000);
		}
		seekTo((int)position);	
	}

	@Override
	public int getScalingMode() {
		return mScalingMode;
	}
	
	@Override
	public double getPlaybackRate() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getPlaybackRate();
		}
		
		return 1.0f;
	}
	
	@Override
	public void setPlaybackRate(double playbackRate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setPlaybackRate(playbackRate);
		}
	}
	
	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean flag) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setEnabledEmbeddedSubtitleFonts(flag);
		}
	}
	
	/**
	 * -1 marks that no player exists; getRealPlayTime uses the same value.
	 */
	@Override
	public double getPlayTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getPlayTime();
		}
		
		return -1;
	}
	
	@Override
	public double getRealPlayTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getRealPlayTime();
		}
		
		return -1;
	}
	
	@Override
	public double getAudioDelayTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAudioDelayTime();
		}
		
		return 0;
	}
	
	@Override
	public void setAudioDelayTime(double delayTime) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioDelayTime(delayTime);
		}
	}
	
	@Override
	public void setAudioBoost(double audioBoost) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioBoost(audioBoost);
		}
	}
	
	/**
	 * 100 is returned as the neutral boost when no player exists.
	 */
	@Override
	public double getAudioBoost() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAudioBoost();
		} 
		
		return 100;
	}

	/**
	 * Only the SurfaceView path can be secured, and only from API 17; on the TextureView path this
	 * does nothing. Each setVideoPath builds a new SurfaceView, so the call affects the current
	 * one only.
	 */
	public void setSecure(boolean isSecure) {
		if (Build.VERSION.SDK_INT >= 17 && mSurfaceView != null) {
			mSurfaceView.setSecure(isSecure);
		}
	}

	/**
	 * Closes and replaces any previous controller. It then hands the controller this view as
	 * player, A-B repeat control and hardware decoder control; both instanceof checks hold, since
	 * the class implements both interfaces. Finally it anchors the controller and matches it to
	 * this view's visibility, scaling mode and status bar mode.
	 */
	public void setMediaController(IMediaController controller) {
		if (mMediaController != null) {
			mMediaController.close();
			mMediaController = null;
		}
		mMediaController = controller;
		mMediaController.setMediaPlayer(this);
		if (this instanceof IMediaController.ABRepeatControl) {
			mMediaController.setABRepeatControl(this);
		}
		if (this instanceof IMediaController.HardwareDecoderControl) {
			mMediaController.setHardwareDecoderControl(this);
		}
		mMediaController.setAnchorView(this);
		if (mIsShowUI) {
			mMediaController.show();
		} else {
			mMediaController.hide();
		}
		if (mMediaController != null) {
			mMediaController.onScalingModeChanged(getScalingMode());
			mMediaController.setStatusBarMode(mStatusBarMode);
		}
	}
	
	protected IMediaController getMediaController() {
		return mMediaController;
	}
	
	protected MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
	
	/**
	 * Both sizes are -1, which is MATCH_PARENT, so the watermark covers the video area and follows
	 * its resizes.
	 */
	public void setWaterMarkView(WaterMarkView view) {
		mVideoLayout.addView(view, -1,  -1);
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}
	
	public void setOnPrepareListener(OnPrepareListener listener) {
		mOnPrepareListener = listener;
	}
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}
	
	public void setOnSubtitleDownloadListener(MediaPlayer.OnSubtitleDownloadListener listener) {
		mOnSubtitleDownloadListener = listener;
	}
	
	public void setOnVideoDecoderChangedListener(MediaPlayer.OnVideoDecoderChangedListener listener) {
		mOnVideoDecoderChangedListener = listener;
	}

	public void setOnShowUIListener(OnShowUIListener listener) {
		mOnShowUIListener = listener;
	}
	
	public void setOnDecoderChangeListener(OnDecoderTypeChangeListener listener) {
		mOnDecoderTypeChangeListener = listener;
	}
    
	/**
	 * Creates the render target and starts asynchronous preparation; starting playback happens
	 * elsewhere. A player is built first if none exists. On the TextureView path, exceptions from
	 * setDataSource are printed, and rethrown unless the surface is still awaited. On the
	 * SurfaceView path they propagate to the caller.
	 */
	public void setVideoPath(final String path)
			throws MediaPlayer.NewinAuthException, IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
        // A player must exist before a surface or data source can be set; play() usually has one
        // already, from adding subtitle sources.
        if (mMediaPlayer == null) {
        	initMediaPlayer();
        }
		
		updateMediaControllerButton();
		mVideoPath = path;
		
		
		if (Build.VERSION.SDK_INT >= 14 && getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") == false && (mUseSurfaceView == false)) {
			if (mSurface == null) {
				// If the current item is known and its file type is none of 5, 1, 11 or 196608, no
				// TextureView is made and the player is prepared at once with the null mSurface.
				// Any other type, or no current item, waits for a texture below.
				if (	mCurrentMediaPlayerItem != null &&
						mCurrentMediaPlayerItem.getFileType() != 5 &&
						mCurrentMediaPlayerItem.getFileType() != 1 && 
						mCurrentMediaPlayerItem.getFileType() != 11 &&
						mCurrentMediaPlayerItem.getFileType() != 196608) {
					if (mMediaPlayer != null) {
						mMediaPlayer.setSurface(mSurface);
						try {
							mMediaPlayer.setDataSource(path);
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
						mMediaPlayer.prepareAsync();
					}
				} else {
					// Index 0 puts the texture beneath the bitmap subtitle view and icon already
					// in mVideoLayout.
					mTextureView = new TextureView(getContext());
			        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			        mTextureView.setLayoutParams(params);
			        mVideoLayout.addView(mTextureView, 0);
			        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
						
						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture surface) {
						}
						
						@Override
						public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
							Log.i(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
							if (mMediaPlayer != null) {
								mMediaPlayer.setSurfaceChanged(mSurface, width, height);
							}
						}
						
						@Override
						public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
							Log.i(TAG, "onSurfaceTextureDestroyed");
							return false;
						}
						
						@Override
						public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
							Log.i(TAG, "onSurfaceTextureAvailable");

					        // Preparation starts only here, once a real surface exists; exceptions
					        // from setDataSource are printed and prepareAsync still runs.
					        mSurface = new Surface(surface);
					        Rect rect = new Rect(0, 0, width, height);
							
							if (mMediaPlayer != null) {
								mMediaPlayer.setSurface(mSurface);
								try {
									mMediaPlayer.setDataSource(path);
									
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (MediaPlayer.NewinAuthException e) {
									e.printStackTrace();
								}
								mMediaPlayer.prepareAsync();

						        // From now on mSurfaceTextureListener handles the texture, so a
						        // later availability only reattaches a surface instead of setting
						        // the data source and preparing again.
						        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
							}
						}
					});
				}
			} else {
				// A surface exists when setVideoPath is called again without stopPlayback, so the
				// player uses it directly.
				if (mMediaPlayer != null) {
					mMediaPlayer.setSurface(mSurface);
					try {
						mMediaPlayer.setDataSource(path);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					mMediaPlayer.prepareAsync();
				}
			}
		} else {
			// A new SurfaceView is made for every call and stopPlayback removes the old one. Index
			// 0 keeps it under the overlays, and push buffers are set only below API 11.
			mSurfaceView = new SurfaceView(getContext());
			if (Build.VERSION.SDK_INT < 11) {
				mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mVideoLayout.addView(mSurfaceView, 0, params);
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepareAsync();
			}
		}
	}
	
	/**
	 * Installed after the first preparation. A new texture gets a new Surface handed to the
	 * player, and size changes are reported to it. Returning false from the destroyed callback
	 * leaves releasing the texture to this class, which stopPlayback does.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.i(TAG, "onSurfaceTextureSizeChanged2 ");
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurfaceChanged(mSurface, width, height);
			}
		}
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.i(TAG, "onSurfaceTextureDestroyed2 ");
			return false;
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
	        mSurface = new Surface(surface);
			
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(mSurface);
			}
	        Rect rect = new Rect(0, 0, width, height);
		}
	};
	
	public void setVideoURI(Uri uri)
			throws MediaPlayer.NewinAuthException, IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		setVideoPath(uri.toString());
	}

	@Override
	public void setHorizontalMirror(boolean isMirror, boolean isUserAction) {
		if (mTextureView != null) {
			if (isMirror == true) {
				mTextureView.setScaleX(-1);
			} else {
				mTextureView.setScaleX(1);
			}
			if (mOnVideoMirrorChangedListener != null) {
				mOnVideoMirrorChangedListener.onHorizontalMirrorChanged(this, isMirror, isUserAction);
			}
		}
	}

	@Override
	public boolean isHorizontalMirror() {
		if (mTextureView != null) {
			if (mTextureView.getScaleX() == -1.0) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

	@Override
	public void setVerticalMirror(boolean isMirror, boolean isUserAction) {
		if (mTextureView != null) {
			if (isMirror == true) {
				mTextureView.setScaleY(-1);
			} else {
				mTextureView.setScaleY(1);
			}
			if (mOnVideoMirrorChangedListener != null) {
				mOnVideoMirrorChangedListener.onVerticalMirrorChanged(this, isMirror, isUserAction);
			}
		}
	}

	@Override
	public boolean isVerticalMirror() {
		if (mTextureView != null) {
			if (mTextureView.getScaleY() == -1.0) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	public void setSPDIFOutput(boolean enable) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSPDIFOutput(enable);
		}
	}
	
	@Override
	public boolean isSPDIFOutput() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isSPDIFOutput();
		}
		
		return false;
	}
	
	@Override
	public void setSubtitleDelay(double delayMS) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSubtitleDelay(delayMS);
		}
	}
	
	@Override
	public double getSubtitleDelay() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleDelay();
		}
		
		return 0;
	}
	
	private boolean mIsShowSubtitle = true;
	
	@Override
	public void setShowSubtitle(boolean isShow, boolean isUserAction) {
		mIsShowSubtitle = isShow;
		if (mIsShowSubtitle == false) {
			mSubtitleView.setVisibility(View.GONE);
		}
		if (mOnSubtitleShowChangedListener != null) {
			mOnSubtitleShowChangedListener.onShowSubtitle(isShow, isUserAction);
		}
	}
	
	public void setOnSubtitleShowChangedListener(OnSubtitleShowChangedListener listener) {
		mOnSubtitleShowChangedListener = listener;
	}

	@Override
	public boolean isShowSubtitle() {
		return mIsShowSubtitle;
	}
	
	@Override
	public List<Subtitle> getSubtitleList() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getSubtitleList();
		}
		return null;
	}
	
	/**
	 * Null on the TextureView path and before the first setVideoPath.
	 */
	public SurfaceHolder getHolder() {	
		if (mSurfaceView == null) {
			return null;
		}
		return mSurfaceView.getHolder();
	}
	
	@Override
	public void setScalingMode(int scaleMode) {
		setScalingMode(scaleMode, false);

		if (mMediaController != null) {
			mMediaController.onScalingModeChanged(getScalingMode());
		}
	}

	@SuppressLint("NewApi")
	public void setScalingMode(int scaleMode, boolean isUserAction) {
		if (mMediaPlayer == null) {
			return ;
		}
		
		double videoWidth = mMediaPlayer.getVideoWidth();
		double videoHeight = mMediaPlayer.getVideoHeight();
		Log.i(TAG, "video: " + videoWidth + ", " + videoHeight);
		// An aspect override keeps the longer side and recomputes the other. A 1920x1080 video at
		// 4:3 becomes 1920x1440, and a 1080x1920 video at 4:3 becomes 2560x1920.
		if (mAspectRatioWidth > 0 && mAspectRatioHeight > 0) {
			if (videoWidth >= videoHeight) {
				videoHeight = mAspectRatioHeight * videoWidth / mAspectRatioWidth;
			} else {
				videoWidth = mAspectRatioWidth * videoHeight / mAspectRatioHeight;
			}
		}
		
		// Sizes of 0, before the player knows the video size, become 1 so the divisions below stay
		// finite.
		if (videoWidth == 0) {
			videoWidth = 1;
		}
		if (videoHeight == 0) {
			videoHeight = 1;
		}
		
		double frameHeight = getHeight();
		double frameWidth = getWidth();
		int widthSpec = 0;
		int heightSpec;
		
		switch (scaleMode) {	
            case 1:	// fit inside the frame, keeping the aspect ratio
            	// Worked case: a 1920x1080 video in a 1080x1920 frame gives scaledHeight
            	// 1080/1920*1080 = 607.5. That fits, so the layout is 1080 wide and 607 high.
            	if (videoHeight < videoWidth) {
	            	double scaledHeight = frameWidth / videoWidth * videoHeight;
	            	if (scaledHeight > frameHeight) {
	            		widthSpec = (int) (videoWidth * (frameHeight / videoHeight));
	            		heightSpec = (int) frameHeight;
	            	} else {
	            		heightSpec = (int) scaledHeight;
	            		widthSpec = (int) frameWidth;
	            	}
				} else {
	            	double scaledWidth = frameHeight / videoHeight * videoWidth;
	            	if (scaledWidth > frameWidth) {
	            		heightSpec = (int) (videoHeight * (frameWidth / videoWidth));
	            		widthSpec = (int) frameWidth;
	            	} else {
	            		heightSpec = (int) frameHeight;
	            		widthSpec = (int) scaledWidth;
	            	}
				}
                break;
            case 2:	// scale to the side with more free space, keeping the aspect ratio
            	// The side with more room in absolute pixels is filled and the other follows the
            	// ratio, so the result can overflow the frame. The same 1920x1080 video in a
            	// 1080x1920 frame compares -840 with 840, fills the height and gets width
            	// 1920*1920/1080 = 3413.
            	if (frameWidth - videoWidth > frameHeight - videoHeight) {
            		heightSpec = (int) (videoHeight * (frameWidth / videoWidth));
            		widthSpec = (int) frameWidth;
            		break;
            	}
            	heightSpec = (int) frameHeight;
            	widthSpec = (int) (videoWidth * (frameHeight / videoHeight));
            	break;
            case 3:	// stretch to the frame
            	heightSpec = (int) frameHeight;
            	widthSpec = (int) frameWidth;
		    	break;
            default:
            	heightSpec = 0;
            	break;
		}

        // With isUserAction true, setResizeVideo skips the resize, so only the stored mode
        // changes.
        setResizeVideo(widthSpec, heightSpec, isUserAction);
		mScalingMode = scaleMode;
	}
	
	/**
	 * Shows a centred transient message. The overlay is built on first use, and each call restarts
	 * its 2 second removal timer, so repeated calls keep it up.
	 */
	public void setText(String text) {
		if (mTextDisplay == null) {
			mTextDisplay = new TextView(getContext());
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	        mTextDisplay.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
	        mTextDisplay.setBackgroundColor(Color.argb(100, 30, 30, 30));
	        mTextDisplay.setPadding(20, 10, 20, 10);
	        mTextDisplay.setGravity(Gravity.CENTER);
	        addView(mTextDisplay);
	        mTextDisplay.setLayoutParams(params);
		}
		
		mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
		mTextDisplay.setText(text);
		mHandler.sendEmptyMessageDelayed(MSG_DELETE_TEXT_VIEW, 2000);
	}

	/**
	 * Removes the overlay through the handler right away instead of waiting for the timeout.
	 */
	protected void clearText() {
		if (mTextDisplay != null) {
			mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
			mHandler.sendEmptyMessage(MSG_DELETE_TEXT_VIEW);
		}
	}
	
	@Override
	public void toggleScreen() {
		if (getScalingMode() == 2) {
			setScalingMode(1);
		} else if (getScalingMode() == 1) {
			setScalingMode(3);
		} else if (getScalingMode() == 3) {
			setScalingMode(2);
		}
		
		getSubtitleView();
		
		if (mOnScalingModeChangedListener != null) {
			mOnScalingModeChangedListener.onScalingModeChanged(mScalingMode);
		}
		
		Log.e(TAG, "toggleScreen");
	}
	
	/**
	 * Only records the mode; unlike setStatusBarMode, it changes no window flags and no layout.
	 */
	public void setFullScreenMode(boolean isFullScrenn) {
		Log.i(TAG, "setFullScreenMode : " + isFullScrenn);
		if (isFullScrenn) {
			mStatusBarMode = STATUS_BAR_MODE_OVERLAY;
		} else {
			mStatusBarMode = STATUS_BAR_MODE_SHOW;
		}
	}
	
	/**
	 * Applies a mode to the window. GONE always sets layout-no-limits and fullscreen; OVERLAY does
	 * so only when isAvailableNavigationBar is false, leaving newer systems to the flags in showUI
	 * and hideUI. SHOW clears fullscreen and, on newer systems, resets system UI visibility. Each
	 * mode then recomputes layout and shows the UI, which also arms the auto-hide timer.
	 */
	public void setStatusBarMode(int mode) {
		mStatusBarMode = mode;

		switch (mode) {
		case STATUS_BAR_MODE_GONE:
			if (getContext() instanceof Activity) {
				((Activity)getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				((Activity)getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			break;
		case STATUS_BAR_MODE_OVERLAY: 
			if (getContext() instanceof Activity && (isAvailableNavigationBar() == false)) {
				((Activity)getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				((Activity)getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			 
			break;
		case STATUS_BAR_MODE_SHOW:
			if (getContext() instanceof Activity) {
				((Activity)getContext()).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			if (isAvailableNavigationBar() == true) {
				setSystemUiVisibility(0);
			}
			break;
		}

		recalcLayout(false);
		showUI();
	}
	
	public int getStatusBarMode() {
		return mStatusBarMode;
	}
	
	/**
	 * Looks up the platform dimension by name and returns 0 when the resource is not found;
	 * getNavigationBarHeight below does the same.
	 */
	public static int getStatusBarHeight(Context context) { 
		Resources resources=context.getResources();
		int resourceId=resources.getIdentifier("status_bar_height", "dimen", "android");
		int height = 0;
		
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId); 
		}
		
		return height;
	}
	
	public static int getNavigationBarHeight(Context context) { 
		Resources resources=context.getResources();
		int resourceId=resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = 0;
		
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId); 
		}

		return height;
	}
	
	/**
	 * Hides the play-time label first. Unless the controller locks the UI, GONE and OVERLAY set
	 * layout flags that let content sit under the bars without hiding them; tablets below API 19
	 * do not get the hide-navigation layout flag. OVERLAY also clears the window fullscreen flag.
	 * The controller, flag and listener follow, and the auto-hide delay restarts.
	 */
	public void showUI() {
		mTextPlayTime.setVisibility(View.GONE);
		if (getMediaController() == null || getMediaController().isLockUI() == false) {
			switch (mStatusBarMode) {
			case STATUS_BAR_MODE_GONE:
				if (isAvailableNavigationBar() && Build.VERSION.SDK_INT < 19 && Util.isTabletDevice(getContext())) {
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			                               View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else if (isAvailableNavigationBar()){
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			                               View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			                               View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                               	 );
				}
				break;
			case STATUS_BAR_MODE_OVERLAY:
				if (getContext() instanceof Activity) {
					((Activity)getContext()).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				if (isAvailableNavigationBar() && Build.VERSION.SDK_INT < 19 && Util.isTabletDevice(getContext())) {
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			                               View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else if (isAvailableNavigationBar()){
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			                               View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			                               View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                               	 );
				}
				break;
			default:
				break;
			}									
		}
		
		if (mMediaController != null) {
			mMediaController.show();
		}
		
		mIsShowUI = true;
		
		if (mOnShowUIListener != null) {
			mOnShowUIListener.onShowUI();
		}
		
		updateHideUITime();
	}

	@Override
	public void selectSubtitleTrack(int index, boolean isUserAction) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().selectSubtitleTrack(index, isUserAction);
		}
	}

	@Override
	public void selectVideoTrack(int index) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().selectVideoTrack(index);
		}
	}

	@Override
	public void selectAudioTrack(int index) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().selectAudioTrack(index);
		}
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfos() {
		if (getMediaPlayer() != null) {
			return getMediaPlayer().getTrackInfo();
		}
		return null;
	}
	
	@Override
	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		if (getMediaPlayer() != null) {
			return getMediaPlayer().getSubtitleTrackInfos();
		}
		return null;
	}
	
	@Override
	public void deselectTrack(int index) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().deselectTrack(index);
		}
	}
	
	/**
	 * A value of 0 in either field means no override; each new player resets both in
	 * initMediaPlayer.
	 */
	private double mAspectRatioWidth = 0;
	private double mAspectRatioHeight = 0;
	
	/**
	 * Notifies the listener only for user actions, then redoes the layout with the current mode;
	 * the two-argument form below always notifies.
	 */
	public void setAspectRatio(double width, double height, boolean isUserAction) {
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		if (isUserAction == true && mOnAspectRatioChagnedListener != null) {
			mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
		}
		setScalingMode(getScalingMode());
	}
	
	@Override
	public void setAspectRatio(double width, double height) {
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
		
		if (mOnAspectRatioChagnedListener != null) {
			mOnAspectRatioChagnedListener.onAspectRatioChanged(this, width, height);
		}
		
		setScalingMode(getScalingMode());
	}

	@Override
	public double getAspectRatioHeight() {
		return mAspectRatioHeight;
	}

	@Override
	public double getAspectRatioWidth() {
		return mAspectRatioWidth;
	}

	@Override
	public int getMaxDrillCount() {
		return 0;
	}

	@Override
	public void setMaxDrillCount(int count) {
	}

	@Override
	public boolean isDrillMode() {
		return false;
	}

	@Override
	public void setDrillMode(boolean isDrillMode) {
	}

	@Override
	public boolean isShowDrillModeSubtitle() {
		return false;
	}

	@Override
	public void setShowDrillModeSubtitle(boolean isShow) {
	}

	@Override
	public boolean isBuffering() {
		return true;
	}

	@Override
	public void setBuffering(boolean isBuffer, boolean isUserAction) {
	}

	@Override
	public void beginPreview() {
	}
	
	@Override
	public void endPreview() {
	}

	public void suspend() {
	}

	public void resume() {	
	}
	
	@Override
	public void startScrubbing(boolean isLow) {
		mMediaPlayer.startScrubbing(isLow);
	}

	@Override
	public void scrubToTime(double time) {
		mMediaPlayer.scrubToTime(time);
	}

	@Override
	public void stopScrubbing() {
		mMediaPlayer.stopScrubbing();
	}

	@Override
	public boolean isScrubbing() {
		return mMediaPlayer.isScrubbing();
	}

	@Override
	public void showSubtitle(boolean isOn) {
		mMediaPlayer.showSubtitle(isOn);
	}

	@Override
	public void setTTSEnabled(boolean isEnabled) {
		mMediaPlayer.setTTSEnabled(isEnabled);
	}

	@Override
	public boolean getTTSEnabled() {
		return mMediaPlayer.getTTSEnabled();
	}

	@Override
	public double getVolume() {
		return 1.0;
	}

	@Override
	public void setVolume(double level) {
	}

	@Override
	public void doVolumeUp() {
	}
	
	@Override
	public void doVolumeDown() {
	}
	
	/**
	 * Controller child that had focus when hideUI last got past its child-view check; null without
	 * a controller.
	 */
	private View mLastFocusChildView = null;
	
	public View getLastFocusChildView() {
		return mLastFocusChildView;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideUI() {
		if (mMediaController != null && mMediaController.isShowChildeView() == true) {
			IMediaController mediaController = (IMediaController)mMediaController;
			mediaController.hideChildeView();
			return ;
		}
		mLastFocusChildView = mMediaController != null ? mMediaController.getFocusedChild() : null;
        
		Log.e(TAG, "hideUI");
		// Cancels only when the delay resource is nonzero, matching updateHideUITime, which
		// schedules only in that case.
		if (mUIHandler != null && getContext().getResources().getInteger(com.peldavo.nplayer.sdk.R.integer.mc_ui_hide_time) != 0) {
			mUIHandler.removeCallbacks(mUIRunnable);
		}
		
		if (mIsShowTextPlayTime == true) {
			mTextPlayTime.setVisibility(View.VISIBLE);
		} else {
			mTextPlayTime.setVisibility(View.GONE);
		}
		switch (mStatusBarMode) {
		case STATUS_BAR_MODE_GONE:
		case STATUS_BAR_MODE_OVERLAY:
			if (getContext() instanceof Activity) {
				((Activity)getContext()).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			if (isAvailableNavigationBar() && Build.VERSION.SDK_INT >= 14) {
				if (Build.VERSION.SDK_INT < 19 && Util.isTabletDevice(getContext())) {
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else {
					setSystemUiVisibility(
							(Build.VERSION.SDK_INT > 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0) |
							View.SYSTEM_UI_FLAG_IMMERSIVE |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		                    View.SYSTEM_UI_FLAG_FULLSCREEN
						);
				}
			}
			
			break;
		default:
			break;
		}

		if (mMediaController != null) {
			mMediaController.hide();
		}
		
		mIsShowUI = false;
		
		if (mOnShowUIListener != null) {
			mOnShowUIListener.onHideUI();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Log.i(TAG, "onWindowFocusChanged " + hasWindowFocus);
	}
	
	/**
	 * Posts the change to mHandler, so it is applied after the current message. The inner layout
	 * is centred with margins: 1080x607 in a 1080x1920 view gets left 0, top (1920-607)/2 = 656
	 * and bottom 1920-(607+656) = 657, the odd pixel going to the bottom. A layout wider than the
	 * view gets negative margins and overflows evenly on both sides.
	 */
	protected void setResizeVideo(int width, int height, final boolean isUserAction) {
		final int toWidth = width;
		final int toHeight = height;
		
		if (isUserAction == false) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LayoutParams videoLayoutParams = null;
				videoLayoutParams = (LayoutParams)mVideoLayout.getLayoutParams();
				videoLayoutParams.height = toHeight;
				videoLayoutParams.width = toWidth;
				videoLayoutParams.leftMargin = (int) ((getWidth() - videoLayoutParams.width) / 2);
				videoLayoutParams.topMargin = (int) ((getHeight() - videoLayoutParams.height) / 2);
				videoLayoutParams.rightMargin = getWidth() - (videoLayoutParams.width + videoLayoutParams.leftMargin);
				videoLayoutParams.bottomMargin = getHeight() - (videoLayoutParams.height + videoLayoutParams.topMargin);
				
		        // The SurfaceView is sized explicitly, while a TextureView fills the inner layout
		        // through its MATCH_PARENT params.
		        if (mSurfaceView != null) {
					mSurfaceView.getLayoutParams().width = toWidth;
					mSurfaceView.getLayoutParams().height = toHeight;
					mSurfaceView.requestLayout();
		        }
		        mVideoLayout.requestLayout();
			}
		});
		}
	}
	

	/**
	 * Sets the lyrics text size as a fraction of this view's width in pixels; 0.035 on a 1080 px
	 * wide view gives 37 px. A ratio above 1.0 falls back to 0.035.
	 */
	public void setTextSize(double sizeRatio) {
		mFontSize = sizeRatio;
		if (mFontSize > 1.0) {
			mFontSize = 0.035;
		}
		mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFontSize * getWidth()));
	}

	/**
	 * Pinch state: the font size and finger distance when the pinch began. mOldDistance of 0 means
	 * the next move starts a new pinch.
	 */
	private double mOldFontSize;
	private double mOldDistance = 0;
	private double mFontSize = 0.035;
	private  double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
    }
	
	/**
	 * Scales the lyrics font by how far the fingers have spread since the pinch began and clamps
	 * it to 0.02 through 1.0. Starting at 0.035 with fingers 200 px apart, moving to 400 px gives
	 * scale 2 and size 0.07, which is 75 px on a 1080 px wide view.
	 */
	private void reiszeSubtitle(float x1, float y1, float x2, float y2) {
		double distance = distance(x1, y1, x2, y2);
		if (mOldDistance == 0) {
			mOldDistance = distance;
			mOldFontSize = mFontSize;
		}
		
		double scale = distance / mOldDistance;		
		
		double fontSize = mOldFontSize * scale;
		if (fontSize > 1.0) {
			fontSize = 1.0;
		} else if (fontSize < 0.02) {
			fontSize = 0.02;
		}
		
		setTextSize(fontSize);
	}
	
	private boolean mIsMultiWindowMode = false;
	
	/**
	 * Read by recalcMediaControllerLayout, which then sizes the controller to this view instead of
	 * the visible display frame.
	 */
	public void setMultiWindowMode(boolean isMultiWindow) {
		mIsMultiWindowMode = isMultiWindow;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		// The renderer chosen here by API level is passed to each new player in initMediaPlayer.
		if (Build.VERSION.SDK_INT < 17) {
			mDefaultAudioRenderer = "OpenSLES";
		} else {
			mDefaultAudioRenderer = "AudioTrack";
		}
		if (Util.isTabletDevice(getContext()) && Build.VERSION.SDK_INT < 19) {
			mIsStatusBarTop = isStatusBarTop();
		}
		
		if (Build.VERSION.SDK_INT >= 20) {
			// On API 20 and up, the system window insets become the controller's margins while it
			// is shown; the insets are returned unconsumed.
			setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					if (Build.VERSION.SDK_INT >= 20) {
						int topMargin = insets.getSystemWindowInsetTop();
				    	int leftMargin = insets.getSystemWindowInsetLeft();
				    	int rightMargin = insets.getSystemWindowInsetRight();
				    	int bottomMargin = insets.getSystemWindowInsetBottom();
				    	NLog.i(TAG, "onApplyWindowInsets : " + topMargin + " " + leftMargin + " " + rightMargin + " " + bottomMargin);
						if (mMediaController != null && mIsShowUI) {
				    		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mMediaController.getLayoutParams();
							params.topMargin = topMargin;
							params.leftMargin = leftMargin;
							params.rightMargin = rightMargin;
							params.bottomMargin = bottomMargin;
							mMediaController.setLayoutParams(params);
				    	}
					}
					return insets;
				}
			});
		}
		
		setBackgroundColor(Color.BLACK);
		mSubtitleLayerType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
		mObserver = new VideoViewObserver(); 
		NotificationCenter.defaultCenter().addObserver(ON_UPATE_HIDE_UI_TIME, mObserver);
		mIsShowUI = true;
		mIsSeekable = true;
		
		mPlaybackRate = 1.0f;
		
		mVideoLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// The second assignment wins: TOP|LEFT lets the margins set in setResizeVideo position the
		// layout, which is how the centring is done.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		mVideoLayout.setLayoutParams(params);
        addView(mVideoLayout);
        
        // Top-right play-time label, refreshed by the timer and made visible only while the UI is
        // hidden and showPlayTime is on.
        mTextPlayTime = new TextView(getContext());
        mTextPlayTime.setTextColor(Color.WHITE);
        mTextPlayTime.setTextSize(Util.spToPixel(getContext(), 7));
		mTextPlayTime.setShadowLayer(0.01f, -2, 2, 0xff000000);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = Util.dpToPixel(getContext(), 5);
        params.rightMargin = Util.dpToPixel(getContext(), 5);
        mTextPlayTime.setText("00:00/00:00:00");
        mTextPlayTime.setLayoutParams(params);
        addView(mTextPlayTime);
        mTextPlayTime.setVisibility(View.GONE);
        
		mBitmapSubtiteView = new BitmapSubtitleView(getContext());
		mBitmapSubtiteView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.addView(mBitmapSubtiteView);
        
        mDecoderTypeImageView = new ImageView(getContext());
        mDecoderTypeImageView.setScaleType(ImageView.ScaleType.CENTER);
        mDecoderTypeImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.addView(mDecoderTypeImageView);
        
        // Lyrics setup is wrapped so that a failure there is printed and the rest of init still
        // runs.
        try {
			mTextLyrics = new NTextView(getContext());
			mTextLyrics.setGravity(Gravity.CENTER);
			mTextLyrics.setTextColor(Color.WHITE);
			mTextLyrics.setBackgroundColor(Color.argb(125, 0, 0, 0));
	        mTextLyrics.setMovementMethod(new ScrollingMovementMethod());
	        mTextLyrics.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	        addView(mTextLyrics);
	        
	        mMovementMethod = mTextLyrics.getMovementMethod();
	        
        	// Single taps on lyrics as tall as the view toggle the UI here, since those touches
        	// are not passed on to this view.
        	final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        		@Override
        		public boolean onSingleTapConfirmed(MotionEvent e) {
        			Log.i(TAG, "onSingleTapConfirmed");
                    if (mIsShowUI) {
                    	hideUI();
                    } else {
                        showUI();
                    }
                    return true;
        		}
        	});
        	// Pinch detection for the lyrics font. A down with exactly two pointers starts a pinch
        	// and clears the old distance, any up ends it, and two-pointer moves resize. It never
        	// consumes the event.
        	final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        		private boolean isMultiTouch = false;
        		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						isMultiTouch = false;
						mOldDistance = 0;
						if (event.getPointerCount() == 2) {
							isMultiTouch = true;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						isMultiTouch = false;
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getPointerCount() == 2 && isMultiTouch) {
							reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
						}
						break;
					}
					return false;
				}
			};
        	
			// While the UI is shown, the event is not consumed. Otherwise lyrics shorter than this
			// view lose scrolling and the event goes to this view's onTouchEvent, while taller
			// lyrics scroll with mMovementMethod and use the tap detector. Both branches report
			// the event as consumed.
			mTextLyrics.setOnDispathTouchEventListener(new NTextView.OnDispathTouchEventListener() {
				
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					if (mIsShowUI) {
						return false;
					}
					
					onTouchListener.onTouch(mTextLyrics, event);
					
					if (mTextLyrics.getHeight() < getHeight()) {
						mTextLyrics.setMovementMethod(null);
						onTouchEvent(event);
						mIsLyricsFlag = true;
					} else {
						gestureDetector.onTouchEvent(event);
						mTextLyrics.setMovementMethod(mMovementMethod);
						mIsLyricsFlag = true;
					}
					
					return mIsLyricsFlag;
				}
			});
        	
        	// Replaces the scrolling method so lyrics do not scroll while the UI is shown;
        	// mMovementMethod still holds the plain one set earlier.
        	class CusScrollMovement extends ScrollingMovementMethod {

        		@Override
				public boolean onTouchEvent(TextView widget,
						Spannable buffer, MotionEvent event) {
					if (mIsShowUI) {
						return false;
					}
					return super.onTouchEvent(widget, buffer, event);
				}
			}
        	mTextLyrics.setMovementMethod(new CusScrollMovement());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every branch builds a SubtitleTextLayout; setSubtitleLayoutType is the only place a
		// SubtitleWebViewLayout is made.
		if (Build.VERSION.SDK_INT >= 11 && (((mSubtitleLayerType == SUBTITLE_LAYER_TYPE_TEXTVIEW)) == false)) {
			if (Build.MODEL.equalsIgnoreCase("LG-SU640") && Build.VERSION.SDK_INT <= 16) {
				mSubtitleView = new SubtitleTextLayout(getContext());	
			} else {
		        mSubtitleView = new SubtitleTextLayout(getContext());
			}
		} else {
			mSubtitleView = new SubtitleTextLayout(getContext());
		}
		// Output setting 0 puts text subtitles over the whole view. Any other value puts them
		// inside mVideoLayout, where they follow the scaled video area. setSubtitleLayoutType
		// keeps the same rule.
		if (DataManager.getInstance(getContext()).getOutputSubtitle() == 0) {
			addView(mSubtitleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			mVideoLayout.addView(mSubtitleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
        // Hidden until the first timed text arrives.
        mSubtitleView.setVisibility(View.GONE);
        mSubtitleView.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener() {
			
			@Override
			public void onClick() {
		        if (isShowUI()) {
		        	hideUI();
		        } else {
		        	showUI();
		        }
			}
		});
        // Gesture seeks to neighbouring subtitle lines respect mIsSeekable, and a result of -1
        // from the player leaves the controller's time unchanged.
        mSubtitleView.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener() {
			
			@Override
			public void onWillSeekToPreviousSubtitlePos() {
				Log.i(TAG, "onWillSeekToPreviousSubtitlePos " + mIsSeekable);
				if (mIsSeekable == false) {
					return ;
				}
				if (mMediaPlayer != null) {
					double result = mMediaPlayer.seekToPreviousSubtitlePos();
					if (mMediaController != null && result != -1) {
						mMediaController.setCurrentTime(result);
					}
				}
			}
			
			@Override
			public void onWillSeekToNextSubtitlePos() {
				Log.i(TAG, "onWillSeekToNextSubtitlePos " + mIsSeekable);
				if (mIsSeekable == false) {
					return ;
				}
				if (mMediaPlayer != null) {
					double result = mMediaPlayer.seekToNextSubtitlePos();
					if (mMediaController != null && result != -1) {
						mMediaController.setCurrentTime(result);
					}
				}
			}
		});
        // Playback pauses while the user edits the subtitle view and resumes afterwards only if it
        // was playing when the edit began.
        mSubtitleView.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() {
        	
        	private boolean mIsPlaying;

			@Override
			public void onStart() {
				if (mMediaPlayer != null) {
					mIsPlaying = mMediaPlayer.isPlaying();
					if (mIsPlaying) {
						mMediaPlayer.pause();
					}
				}
			}
			
			@Override
			public void onEnd() {
				if (mMediaPlayer != null && mIsPlaying) {
					mMediaPlayer.start();
				}
			}
		});

        mSubtitleView.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() {
			
			@Override
			public void onSizeChanged(double size) {
				if (mOnSubtitleFontSizeChangedListener != null) {
					mOnSubtitleFontSizeChangedListener.onFontChanged(size);
				}
			}
		});
        
        mSubtitleView.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() {
			
			@Override
			public void onPostionChanged(float marginBottom) {
				if (mOnSubtitlePositionChangedListener != null) {
					mOnSubtitlePositionChangedListener.onPositionChanged(marginBottom);
				}
			}
		});
        
        mSubtitleView.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {
			
			@Override
			public void onLongPress(MotionEvent event) {
				if (mOnSubtitleLongPressedListener != null) {
					mOnSubtitleLongPressedListener.onLongPressed();
				}
			}
		});
        
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.GONE);
        
		addView(mProgressBar);
		
		// Above API 16, changes of system UI visibility are watched so the controller and layout
		// follow the bars.
		if (isAvailableNavigationBar()) {
			setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
					if (getContext() instanceof Activity == false) {
						return ;
					}
                	View decorView = ((Activity)getContext()).getWindow().getDecorView();
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);
					
					NLog.i(TAG, "onSystemUiVisibilityChange1 Handler (" + visibility + ") : " + rect + " " + getNavigationBarHeight(getContext()));
					// SYSTEM_UI_FLAG_VISIBLE is 0, so the first test always holds and this branch
					// runs whenever the FULLSCREEN bit is clear. The controller is then relaid out
					// and shown, the listener told, and the auto-hide restarted.
					if ((visibility & View.SYSTEM_UI_FLAG_VISIBLE) == 0 && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						if (mStatusBarMode == STATUS_BAR_MODE_OVERLAY || mStatusBarMode == STATUS_BAR_MODE_SHOW) {
							boolean isActivity = getContext() instanceof Activity;
						}
						recalcMediaControllerLayout(false);
						
						if (mMediaController != null) {
							mMediaController.show();
						}
						
						if (mOnShowUIListener != null) {
							mOnShowUIListener.onShowUI();
						}
						
						updateHideUITime();
						mIsShowUI = true;
	                } else if (Build.VERSION.SDK_INT < 19 ? 
	                		(visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN :
	        				(visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                		) {
	                	NLog.i(TAG, "SYSTEM_UI_FLAG_HIDE_NAVIGATION ");
	                	if (mStatusBarMode == STATUS_BAR_MODE_OVERLAY || mStatusBarMode == STATUS_BAR_MODE_SHOW) {
		                	boolean isActivity = getContext() instanceof Activity;
		     			}
	                	// When the bars hide again while the controller is locked, the layout is
	                	// recomputed after the current message.
	                	if (getMediaController() != null && getMediaController().isLockUI() == true) {
	                		recalcLayout(true);
						}
	                }
                }
			} );
		}
		// Applying the saved mode last means the layout pass and showUI act on the fully built
		// view tree.
		mStatusBarMode = SettingManager.getStatusBarMode(getContext());
		setStatusBarMode(mStatusBarMode);
	}

	/**
	 * Creates the player for mDecoderType, configures it from stored state and wires every
	 * callback. On a construction exception it returns early and mMediaPlayer keeps its earlier
	 * value, null for every caller in this class. The aspect override is reset at the end, so each
	 * player starts without one.
	 */
	private void initMediaPlayer() {
		try {
			// Same downgrade as in setDecoderType, applied to the stored value itself.
			if (mDecoderType == DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
				mDecoderType = DecoderType.ANDROID;
			}
			switch (mDecoderType) {
			case DecoderType.ANDROID:
			case DecoderType.NPLAYER:
				mMediaPlayer = new MediaPlayer(getContext(), mDecoderType);
				break;
			case DecoderType.UPNP:
			case DecoderType.CHROMECAST:
				mMediaPlayer = new MediaPlayer(getContext(), mSelectUPnPDevice);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
		
		MediaPlayer.setDefaultAudioRenderer(mDefaultAudioRenderer);
		mMediaPlayer.onPause();
		mMediaPlayer.setExternalSubtitleEnabled(DataManager.getInstance(getContext()).isExternalSubtitle());
		mMediaPlayer.setLooping(mIsLooping);
		if (mSubtitleCharset != null) {
			mMediaPlayer.setTimedTextCharset(mSubtitleCharset);
		}
		
		// After notifying the outside listener, a non-looping player advances by repeat mode. NONE
		// plays the next item only if one exists, ONE seeks to 0 and starts again, and ALL calls
		// playNext unconditionally. A looping player is only logged.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				Log.i(TAG, "onCompletion");
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion(player);
				}
				
				if (player.isLooping() == false) {
					if (mMediaPlayerPlayList != null) {
						MediaPlayerPlayList.REPEAT_MODE repeatMode = mMediaPlayerPlayList.getRepeatMode();
						if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE) {
							if (mMediaPlayerPlayList.hasNext()) {
								playNext();
							}
						} else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
							seekTo(0);
							start();
						} else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
							playNext();
						}
					}
				} else {
					Log.i(TAG, "onCompletion looping " + player.isLooping());
				}
			}
		});
		
		// Clears both completion listeners first, so a failed item cannot also advance the
		// playlist. The rest is posted to mHandler, and the callback returns true in every case.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(final MediaPlayer mp, final int error, final int extra) {
				mp.setOnCompletionListener(null);
				VideoView.this.setOnCompletionListener(null);
				Log.e(TAG, "onError : " + error + " " + extra);
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						hideUI();
						// A dialog already up absorbs further errors until its OK button clears
						// mAlertError.
						if (mAlertError != null) {
							return ;
						}
						
						boolean isHandled;
						if (mOnErrorListener != null) {
							isHandled = mOnErrorListener.onError(mp, error, extra);
						} else {
							isHandled = false;
						}
						
						// For ANDROID, an unhandled error builds the message from the what code
						// and a detail from the extra code. Each known extra has its own string
						// resource, and others add no detail. For example, what 100 with extra
						// -1004 gives the server-died text, a colon and the IO text.
						if (mDecoderType == DecoderType.ANDROID) {
							if (isHandled == false) {
								mAlertError = new AlertDialog.Builder(getContext());
								mAlertError.setCancelable(false);
								
								String message;
								if (error == 1) {
									message = getContext().getString(R.string.media_error_unknown);
								} else if (error == 100) {
									message = getContext().getString(R.string.media_error_server_died);
								} else {
									message = getContext().getString(R.string.media_error_unknown) + "(" + error + ")";
								}
								
								String detail;
								switch (extra) {
								case -1010:
									detail = getContext().getString(R.string.media_error_unsupported);
									break;
								case -1007:
									detail = getContext().getString(R.string.media_error_malformed);
									break;
								case -1004:
									detail = getContext().getString(R.string.media_error_io);
									break;
								case -110:
									detail = getContext().getString(R.string.media_error_timed_out);
									break;
								default:
									detail = "";
									break;
								}
								
								if (detail.length() > 0) {
									mAlertError.setMessage(message + " : " + detail);
								} else {
									mAlertError.setMessage(message);
								}
								
								// OK clears the dialog state and dismisses it, then finishes the
								// hosting Activity through a post.
								mAlertError.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mAlertError = null;
										dialog.dismiss();
										if (getContext() instanceof Activity) {
											mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													((Activity) getContext()).finish();
												}
											});
										}
									}
								});
								mAlertError.show();
							}
						} else if (mDecoderType != DecoderType.ANDROID && isHandled == false && error != -38) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mAlertError = new AlertDialog.Builder(getContext());
									mAlertError.setCancelable(false);
									
									if (error != -38) {
										switch (error) {
										case 13:
											mAlertError.setMessage(getContext().getString(R.string.media_error_13));
											break;
										case -10003:
											mAlertError.setMessage("\uc0ac\uc6a9\uc790 \uc544\uc774\ub514\uac00 \ub2e4\ub978 \uc7a5\uce58\uc5d0\uc11c \uc0ac\uc6a9 \uc911 \uc785\ub2c8\ub2e4.");
											break;
										case -10002:
											mAlertError.setMessage("\uc778\uc99d \uc694\uccad\uc744 \uc2e4\ud328 \ud558\uc600\uc2b5\ub2c8\ub2e4. \uad00\ub9ac\uc790\uc5d0\uac8c \ubb38\uc758 \ud558\uac70\ub098 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.");
											break;
										case 1:
											mAlertError.setMessage(getContext().getString(R.string.media_error_1));
											break;
										case 2:
											mAlertError.setMessage(getContext().getString(R.string.media_error_2));
											break;
										case 3:
											mAlertError.setMessage(getContext().getString(R.string.media_error_3));
											break;
										case 4:
											mAlertError.setMessage(getContext().getString(R.string.media_error_4));
											break;
										case 5:
											mAlertError.setMessage(getContext().getString(R.string.media_error_5));
											break;
										case 6:
											mAlertError.setMessage(getContext().getString(R.string.media_error_6));
											break;
										case 7:
											mAlertError.setMessage(getContext().getString(R.string.media_error_7));
											break;
										case 8:
											mAlertError.setMessage(getContext().getString(R.string.media_error_8));
											break;
										case 9:
											mAlertError.setMessage(getContext().getString(R.string.media_error_9));
											break;
										case 10:
											mAlertError.setMessage(getContext().getString(R.string.media_error_10));
											break;
										case 11:
											mAlertError.setMessage(getContext().getString(R.string.media_error_11));
											break;
										default:
											mAlertError.setMessage("\uc54c\uc218 \uc5c6\ub294 \uc5d0\ub7ec " + error);
											break;
										}
									}
									
									mAlertError.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mAlertError = null;
											dialog.dismiss();
											if (getContext() instanceof Activity) {
												mHandler.post(new Runnable() {
													
													@Override
													public void run() {
														((Activity) getContext()).finish();
													}
												});
											}
										}
									});
									mAlertError.show();
								}
							});
						}
					}
				});
				return true;
			}
		});
		
		// Handles a few codes itself, then passes every code to this view's onInfo hook, the
		// controller and the outside listener. The listener's result is returned, or false when
		// there is none.
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				switch (what) {
				// 701 and 702 show and hide the spinner around buffering, as the log lines name
				// them.
				case 701:
					mProgressBar.setVisibility(View.VISIBLE);
					Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_START");
					break;
				case 702:
					mProgressBar.setVisibility(View.GONE);
					Log.i(TAG, "onInfo MEDIA_INFO_BUFFERING_END");
					break;
				// The code logged as opening also clears the bitmap subtitle and hides the lyrics
				// left from the previous item; the authorizing code re-centres the spinner as it
				// shows it.
				case 0x10000001:
					mProgressBar.setVisibility(View.VISIBLE);
					mBitmapSubtiteView.setBitmap(null);
					mTextLyrics.setVisibility(View.GONE);
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENING");
					break;
				case 0x10000002:
					mProgressBar.setVisibility(View.GONE);
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENED");
					break;
				case 0x10000004: {
					mProgressBar.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					mProgressBar.setLayoutParams(params);
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
					break;
				}
				case 0x10000005:
					mProgressBar.setVisibility(View.GONE);
					Log.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
					break;
				// These three codes record the state read by getPlaybackState; the first starts
				// the 100 ms play-time timer and the other two stop it.
				case 0x10000011:
					mPlaybackState = 0x10000011;
					startTimer();
					break;
				case 0x10000012:
					mPlaybackState = 0x10000012;
					stopTimer();
					break;
				case 0x10000013:
					mPlaybackState = 0x10000013;
					stopTimer();
					break;
				default:
					break;
				}
				
				VideoView.this.onInfo(player, what, extra);
				
				if (mMediaController != null) {
					mMediaController.onInfo(VideoView.this, what, extra);
				}
				
				if (mOnInfoListener != null) {
					return mOnInfoListener.onInfo(player, what, extra);
				}
				return false;
			}
		});
		
		// Sets up display for the prepared item. Local decoders clear the bitmap and hide the icon
		// and lyrics. Media type 2 shrinks the surface and shows attached artwork, or a music
		// icon, plus lyrics when enabled; other types show the SurfaceView. Remote decoders show
		// the connected icon. The stored rate is then applied, any decoder change closed out, and
		// the listener and controller updated.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer player) {
				Log.i(TAG, "getAttachedPicture : " + player.getAttachedPicture());
				if (player.getDecoderType() != DecoderType.UPNP && player.getDecoderType() != DecoderType.CHROMECAST) {
					Log.i(TAG, "onPrepared 2 ");
					mBitmapSubtiteView.setBitmap(null);
					mDecoderTypeImageView.setVisibility(View.GONE);
					mTextLyrics.setVisibility(View.GONE);
					
					if (player.getMediaType() == 2) {
						Log.i(TAG, "onPrepared 3");
						hideSurfaceiView();
						if (player.getAttachedPicture() != null) {
							mBitmapSubtiteView.setBitmap(player.getAttachedPicture());
							setScalingMode(mScalingMode, false);
						} else {
							mDecoderTypeImageView.setVisibility(View.VISIBLE);
							mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
						}
						
						if (mIsShowLyrics) {
							String lyrics = player.getLyrics();
							if (lyrics != null && lyrics.length() > 0) {
								// CRLF is replaced before a lone CR, so "a CRLF b CR c" becomes
								// three lines; the reverse order would turn each CRLF into two
								// breaks.
								String text = lyrics.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
								mTextLyrics.setText(text);
								mTextLyrics.setVisibility(View.VISIBLE);
							} else {
								mTextLyrics.setText("");
								mTextLyrics.setVisibility(View.GONE);
							}
						} else {
							mTextLyrics.setVisibility(View.GONE);
						}
					} else {
						Log.i(TAG, "onPrepared 4 : " + mSurfaceView);
						if (mSurfaceView != null) {
							mSurfaceView.setVisibility(View.VISIBLE);
							Log.i(TAG, "setDisplay : 1111111");
						}
					}
				} else {
					mDecoderTypeImageView.setVisibility(View.VISIBLE);
					mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
					Log.i(TAG, "onPrepared 1 ");
				}
				
				// Applied to every new player, so the rate survives a change of item or decoder.
				player.setPlaybackRate(mPlaybackRate);
				
				if (mIsTryDecoderChange) {
					mIsTryDecoderChange = false;
					mProgressBar.setVisibility(View.GONE);
					if (mOnDecoderTypeChangeListener != null) {
						mOnDecoderTypeChangeListener.onDecoderTypeChangeEnd();
					}
				}
				
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(player);
				}
				
				if (mMediaController != null) {
					mMediaController.setCurrentTime(player.getCurrentPosition());
				}
				Log.i(TAG, "onPreparedListener");
			}
		});
		
		// Each cue sets the text and makes the view visible only while mIsShowSubtitle is true;
		// otherwise the view is hidden.
		mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			
			@Override
			public void onTimedText(MediaPlayer player, String text) {
				if (mIsShowSubtitle) {
					mSubtitleView.setText(text);
					mSubtitleView.setVisibility(View.VISIBLE);
				} else {
					mSubtitleView.setVisibility(View.GONE);
				}
			}
		});
		
		// Bitmap subtitles are brought to the front of mVideoLayout, above the render surface and
		// the icon.
		mMediaPlayer.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {
			
			@Override
			public void onTimedBitmap(MediaPlayer player, Bitmap bitmap) {
				if (mIsShowSubtitle) {
					mBitmapSubtiteView.setBitmap(bitmap);
					mVideoLayout.bringChildToFront(mBitmapSubtiteView);
				}
			}
		});
		
		// A new video size re-runs the layout for the current mode without notifying the
		// controller.
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
				Log.i(TAG, "onVideoSizeChanged : " + width + " " + height);
				setScalingMode(mScalingMode, false);
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
				}
			}
		});
		
		mMediaPlayer.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
			
			@Override
			public void onSubtitleDownloadComplete() {
				Log.i(TAG, "onSubtitleDownloadComplete");
				if (mOnSubtitleDownloadListener != null) {
					mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
				}
			}
		});
		
		mMediaPlayer.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {
			
			@Override
			public void onVideoDecoderChanged(MediaPlayer player, boolean isHardware) {
				if (mOnVideoDecoderChangedListener != null) {
					mOnVideoDecoderChangedListener.onVideoDecoderChanged(player, isHardware);
				}
			}
		});
		
		mMediaPlayer.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener() {
			
			@Override
			public void onAudioStreamChanged(MediaPlayer player, int index) {
				NotificationCenter.defaultCenter().postNotification(ON_AUDIO_STREAM_CHANGED, Integer.valueOf(index));
				if (mOnAudioStreamChangedListener != null) {
					mOnAudioStreamChangedListener.onAudioStreamChanged(player, index);
				}
			}
		});
		
		mMediaPlayer.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener() {
			
			@Override
			public void onVideoStreamChanged(MediaPlayer player, int index) {
				NotificationCenter.defaultCenter().postNotification(ON_VIDEO_STREAM_CHANGED, Integer.valueOf(index));
				if (mOnVideoStreamChangedListener != null) {
					mOnVideoStreamChangedListener.onVideoStreamChanged(player, index);
				}
			}
		});
		
		mMediaPlayer.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener() {
			
			@Override
			public void onTrackSelected(MediaPlayer player, int selectedIndex, boolean isSubtitle) {
				if (mOnSubtitleTrackSelectedListener != null) {
					mOnSubtitleTrackSelectedListener.onTrackSelected(VideoView.this, selectedIndex, isSubtitle);
				}
			}
		});
		
		if (mSubtitleView != null) {
			mSubtitleView.setText("");
		}
		
		mAspectRatioWidth = 0;
		mAspectRatioHeight = 0;
	}
	
	/**
	 * Hook for subclasses, run for every info code before the controller and the listener; here it
	 * only refreshes mPlaybackRate on code 0x10000020.
	 */
	protected void onInfo(MediaPlayer player, int what, int extra) {
		if (what == 0x10000020) {
			mPlaybackRate = player.getPlaybackRate();
		}
	}

	/**
	 * True above API 16; it gates the system UI flag handling and the visible-frame layout for
	 * OVERLAY.
	 */
	protected boolean isAvailableNavigationBar() {
		return Build.VERSION.SDK_INT > 16;
	}
	
	/**
	 * Swaps the subtitle layout kind and returns early when the type is unchanged. The old view is
	 * removed from the parent chosen by the output setting, and the new one is added to that same
	 * parent, hidden.
	 */
	protected void setSubtitleLayoutType(int viewType) {
		if (viewType == mSubtitleLayerType) {
			return ;
		}

		mSubtitleLayerType = viewType;
		if (DataManager.getInstance(getContext()).getOutputSubtitle() == 0) {
			if (mSubtitleView.getParent() != null) {
				removeView(mSubtitleView);
			}
		} else {
			if (mSubtitleView.getParent() != null) {
				mVideoLayout.removeView(mSubtitleView);
			}
		}
		if (mSubtitleLayerType == SUBTITLE_LAYER_TYPE_WEBVIEW) {
			mSubtitleView = new SubtitleWebViewLayout(getContext());
		} else if (mSubtitleLayerType == SUBTITLE_LAYER_TYPE_TEXTVIEW) {
			mSubtitleView = new SubtitleTextLayout(getContext());
		}
		mSubtitleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (DataManager.getInstance(getContext()).getOutputSubtitle() == 0) {
			addView(mSubtitleView);
		} else {
			mVideoLayout.addView(mSubtitleView);
		}
        mSubtitleView.setVisibility(View.GONE);
	}
	
	/**
	 * Handler on the constructing thread. Its only message removes the text overlay, and it also
	 * runs posted resizes, replays and error dialogs; stopPlayback clears all of them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DELETE_TEXT_VIEW:
					if (mTextDisplay != null) {
						removeView(mTextDisplay);
						mTextDisplay = null;
					}
					break;
			}
		}
	};
	

	private RunnableHideUI mUIRunnable = new RunnableHideUI();
	private HandlerHideUI mUIHandler = new HandlerHideUI();
	
	/**
	 * Handler whose queue carries mUIRunnable; its handleMessage applies the same checks as
	 * RunnableHideUI to any message it receives.
	 */
	private class HandlerHideUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	if (mMediaController != null && !mMediaController.isPossibleHideUI()) {
        		updateHideUITime();
        		return ;
        	}
        	
        	if (getContext() instanceof Activity) {
        		if (hasWindowFocus() == false) {
            		updateHideUITime();
            		return ;
        		}
        	} 
        	hideUI();
        }
	}
	
	/**
	 * Auto-hide step. If the controller refuses to hide, or the hosting Activity's window lacks
	 * focus, the delay is re-armed instead of hiding.
	 */
	private class RunnableHideUI implements Runnable {

		@Override
		public void run() {
			if (mMediaController != null && !mMediaController.isPossibleHideUI()) {
				updateHideUITime();
        		return ;
        	}
        	
        	if (getContext() instanceof Activity) {
        		if (hasWindowFocus() == false) {
            		updateHideUITime();
            		return ;
        		}
        	} 
			hideUI();
		}
		
	}

	/**
	 * Restarts the auto-hide countdown. It does nothing after close, when auto-hide is off in
	 * settings, or when the delay resource is 0. Otherwise the pending hide is replaced, so only
	 * the latest call counts.
	 */
	public void updateHideUITime() {
		if (mUIHandler == null) {
			return ;
		}
		if (SettingManager.getAutoHideMenu(getContext()) == false) {
			return ;
		}
		int delayTime = getContext().getResources().getInteger(com.peldavo.nplayer.sdk.R.integer.mc_ui_hide_time);
		if (delayTime != 0) {
	        mUIHandler.removeCallbacks(mUIRunnable);
	        mUIHandler.postDelayed(mUIRunnable, delayTime);
		}
    }
	
	public ISubtitleLayout getSubtitleView() {
		return mSubtitleView;
	}
	
	public void onPause() {
		mIsBackground = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.onPause();
		}
		
		if (mMediaController != null) {
			mMediaController.onPause();
		}
	}
	
	/**
	 * Also recomputes layout at once, without a post.
	 */
	public void onResume() {
		mIsBackground = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.onResume();
		}
		
		if (mMediaController != null) {
			mMediaController.onResume();
		}
		
		recalcLayout(false);
	}
	
	/**
	 * Shuffles around the current item, then refreshes the controller buttons.
	 */
	@Override
	public void setShuffle(boolean isShuffle) {
		if (mMediaPlayerPlayList != null) {
			mMediaPlayerPlayList.setShuffle(isShuffle, mMediaPlayerPlayList.getCurrentItem());
		}
		updateMediaControllerButton();
	}
	
	@Override
	public void setMediaListRepeat(boolean isRepeat) {
		if (mMediaPlayerPlayList != null) {
			mMediaPlayerPlayList.setMediaListRepeat(isRepeat);
		}
		updateMediaControllerButton();
	}
	@Override
	public MediaPlayerPlayList getMediaPlayerPlayList() {
		return mMediaPlayerPlayList;
	}
	

	@Override
	public void playMediaPlayItem(MediaPlayerItem mediaPlayerItem) {
		if (mOnPrepareListener != null) {
			MediaPlayerItem mediaPlayeritem = mediaPlayerItem;
			mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
			MediaPlayerItem firstItem = mMediaPlayerPlayList.getCurrentItem();
			
			if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
				if (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == true) {
					play(mediaPlayeritem);
				} else {
					if (mMediaPlayer != null) {
						stopPlayback();
					}
				}
			} else {
				while (mOnPrepareListener.onPrepare(this, mediaPlayeritem) == false) {
					if (mMediaPlayerPlayList.hasNext() == true) {
						mMediaPlayerPlayList.next();
					} else if (mMediaPlayerPlayList.isMediaListRepeat() == true) {
						mMediaPlayerPlayList.next();
					} else {
						stopPlayback();
						return ;
					}
					
					mediaPlayeritem = mMediaPlayerPlayList.getCurrentItem();
					if (mediaPlayeritem == firstItem) {
						stopPlayback();
						return ;
					}
				}
				
				if (mediaPlayeritem != null) {
					play(mediaPlayeritem);
				}				
			}
		} else {
			play(mediaPlayerItem);
		}
	}
	
	@Override
	public int getDecoderType() {
		return mDecoderType;
	}
	
	@Override
	public String getDecoderName() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDecoderName();
		}
		return "";
	}

	/**
	 * Without a player, reports the stored value that the next player will receive.
	 */
	@Override
	public boolean isLooping() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isLooping();
		}
		return mIsLooping;
	}

	@Override
	public void setABRepeatMode(int repeatMode) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setABRepeatMode(repeatMode);
		}
	}

	@Override
	public void setABRepeatStartPosition(double startPos) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setABRepeatStartPosition(startPos);
		}
	}

	@Override
	public void setABRepeatEndPostion(double endPos) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setABRepeatEndPosition(endPos);
		}
	}

	@Override
	public double getABRepeatStartPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getABRepeatStartPosition();
		}
		
		return -1;
	}

	@Override
	public double getABRepeatEndPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getABRepeatEndPosition();
		}
		
		return -1;
	}

	@Override
	public boolean isABRepeatMode() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isABRepeatMode();
		}
		
		return false;
	}

	@Override
	public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener onABRepeatListener) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnABRepeatListener(onABRepeatListener);
		}
	}
	
	@Override
	public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurABRepeatInfo();
		}
		
		return null;
	}

	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isHardwareVideoDecodingAvailable();
		}
		
		return false;
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isHardwareVideoDecodingEnabled();
		}
		
		return false;
	}
	
	@Override
	public void setHardwareVideoDecodingEnabled(boolean flag) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setHardwareVideoDecodingEnabled(flag);
		}
	}
	
	@Override
	public boolean getHardwareCodecEnabled(String name) {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getHardwareCodecEnabled(name);
		}
		
		return false;
	}
	
	@Override
	public void setHardwareCodecEnabled(String name, boolean isEnabled) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setHardwareCodecEnabled(name, isEnabled);
		}
	}
	
	public void setOnScalingModeChangedListener(OnScalingModeChangedListener listener) {
		mOnScalingModeChangedListener = listener;
	}
	
	public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}
	
	public void setOnAudioStreamChangedListener(MediaPlayer.OnAudioStreamChangedListener listener) {
		mOnAudioStreamChangedListener = listener;
	}
	
	public void setOnVideoStreamChangedListener(MediaPlayer.OnVideoStreamChangedListener listener) {
		mOnVideoStreamChangedListener = listener;
	}
	
	private VideoViewObserver mObserver;
	
	/**
	 * Notifications arrive as a map whose "notificationName" entry names them; only the hide-time
	 * name has an effect.
	 */
	private class	VideoViewObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			HashMap<String, Object>	dict = (HashMap<String, Object>)data;
			String notificationName = (String)dict.get("notificationName");
			Log.i(TAG, "update : " + notificationName);
			if (notificationName.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME)) {
				updateHideUITime();
			} else {
				notificationName.equalsIgnoreCase(ON_SHOW_LYRICS);
			}
		}
	}
	
	protected void updateMediaControllerButton() {
		if (mMediaController == null) {
			return ;
		}
		mMediaController.updateControlls();
	}
	
	/**
	 * Starts a playlist item from scratch. An item not in the list is replaced by next(). The old
	 * player is stopped, the item's subtitle and external subtitle sources are added, which builds
	 * the new player, and setVideoPath prepares it. Exceptions from setVideoPath are printed, not
	 * thrown.
	 */
	public void play(final MediaPlayerItem mediaPlayerItem) {
		if (mMediaPlayerPlayList == null) {
			return ;
		}
		
		MediaPlayerItem mediaPlayeritem;
		if (mMediaPlayerPlayList.indexOfItem(mediaPlayerItem) == -1) {
			mediaPlayeritem = mMediaPlayerPlayList.next();
		} else {
			mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
			mediaPlayeritem = mediaPlayerItem;
		}
		
		if (mediaPlayeritem == null) {
			return ;
		} else {
			// stopPlayback runs before the item is recorded and before any source is added, so the
			// sources land on a fresh player.
			stopPlayback();
			mCurrentMediaPlayerItem = mediaPlayeritem;
			
			List subtitleInfo = mediaPlayeritem.getSubtitles();
			if (subtitleInfo != null) {
				for (int i = 0, size = subtitleInfo.size(); i < size; i++) {
					SubtitleInfo subInfo = (SubtitleInfo) subtitleInfo.get(i);
					addTimedTextSource(subInfo.getUrl(), subInfo.getName(), subInfo.getMimeType());
				}
			}
			List<SubtitleInfo> extSubtitleInfo = mediaPlayeritem.getExtSubtitles();
			if (extSubtitleInfo != null) {
				for (int i = 0, size = extSubtitleInfo.size(); i < size; i++) {
					SubtitleInfo subInfo = extSubtitleInfo.get(i);
					addTimedTextSource(subInfo.getUrl(), subInfo.getName(), subInfo.getMimeType());
				}
			}
					
			try {
				try {
					setVideoPath(mediaPlayeritem.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			NLog.i(TAG, "setVideoPath(mIsTryDecoderChange=" + mIsTryDecoderChange + ") : ");
		}
	}
	
	/**
	 * Recomputes controller and video layout through posts, since this runs during a layout pass.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		recalcLayout(true);
	}

	@Override
	public int getMediaType() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getMediaType();
		}
		
		return 0;
	}
	
	private boolean mIsShowLyrics = true;
	
	@Override
	public boolean isShowLyrics() {
		return mIsShowLyrics;
	}

	/**
	 * Shows or hides the lyrics view at once, even if there is no lyrics text; onPrepared applies
	 * the flag again for the next audio item.
	 */
	@Override
	public void setShowLyrics(boolean isShow) { 
		mIsShowLyrics = isShow;
		mTextLyrics.setVisibility(mIsShowLyrics ? View.VISIBLE : View.GONE);
		if (mOnShowLyricsListener != null) {
			mOnShowLyricsListener.onShowLyrics(mIsShowLyrics);
		}
	}
	
	public boolean isShowUI() {
		return mIsShowUI;
	}

	/**
	 * True only when lyrics exist and are non-empty.
	 */
	@Override
	public boolean isAvaiableLyrics() {
		if (mMediaPlayer == null || mMediaPlayer.getLyrics() == null) {
			return false;
		} else {
			if (mMediaPlayer.getLyrics().length() > 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getLyrics() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getLyrics();
		}
		
		return null;
	}
	
	@Override
	public Bitmap getAttachedPicture() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAttachedPicture();
		}
		
		return null;
	}
	
	@Override
	public double getVideoWidth() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getVideoWidth();
		}
		return 0;
	}
	
	@Override
	public double getVideoHeight() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getVideoHeight();
		}
		return 0;
	}

	@Override
	public int getOpenState() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getOpenState();
		}
		
		return 0;
	}

	@Override
	public int getPlaybackState() {
		return mPlaybackState;
	}
	
	public double getNetworkBufferTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getNetworkBufferTime();
		}
		
		return 0;
	}
	
	public void setNetworkBufferTime(double bufferTime) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setNetworkBufferTime(bufferTime);
		}
	}
	
	private String	mDefaultAudioRenderer = "AudioTrack";
	
	public void setDefaultAudioRenderer(String name) {
		if (mMediaPlayer != null) {
			mDefaultAudioRenderer = name;
			MediaPlayer.setDefaultAudioRenderer(name);
		}
	}
	
	public void setAudioOutputStereoDownmix(boolean isEnabled) {
		if (mMediaPlayer != null) {
			MediaPlayer.setAudioOutputStereoDownmix(isEnabled);
		}
	}
	
	public float 	getStreamVolume() {
		return 1.0f;
	}
	
	@Override
	public void 	setStreamVolume(double gain) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setStreamVolume(gain);
		}
	}

	public void setOnShowLyricsListener(OnShowLyricsListener listener) {
		mOnShowLyricsListener = listener;
	}
	
	public void setOnSubtitleFontSizeChangedListener(OnSubtitleFontSizeChangedListener listener) {
		mOnSubtitleFontSizeChangedListener = listener;
	}
	
	public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener) {
		mOnSubtitlePositionChangedListener = listener;
	}
	
	public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
		mOnSubtitleTrackSelectedListener = listener;
	}
	
	public void setOnSubtitleLongPressedListener(OnSubtitleLongPressedListener listener) {
		mOnSubtitleLongPressedListener = listener;
	}
	
	public void setOnVideoMirrorChangedListener(OnVideoMirrorChangedListener listener) {
		mOnVideoMirrorChangedListener = listener;
	}
	
	public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener listener) {
		mOnAspectRatioChagnedListener = listener;
	}
	
	@Override
	public void setSubtitleFontSize(double sizeRatio) {
		mSubtitleView.setTextSize(sizeRatio);
		if (mOnSubtitleFontSizeChangedListener != null) {
			mOnSubtitleFontSizeChangedListener.onFontChanged(mSubtitleView.getTextSize());
		}
	}
	
	@Override
	public double getSubtitleFontSize() {
		return mSubtitleView.getTextSize();
	}
	
	@Override
	public float getSubtitleFontPosition() {
		return mSubtitleView.getPosition();
	}
	
	@Override
	public void setSubtitleFontPosition(float marginBottom) {
		mSubtitleView.setPosition(marginBottom);
		if (mOnSubtitlePositionChangedListener != null) {
			mOnSubtitlePositionChangedListener.onPositionChanged(mSubtitleView.getPosition());
		}
	}
	
	@Override
	public int getSubtitleLayoutType() {
		return mSubtitleLayerType;
	}
	
	private boolean mIsShowTextPlayTime = false;
	
	/**
	 * Only makes the label visible while the UI is hidden; hiding it waits for the next showUI or
	 * hideUI.
	 */
	public void showPlayTime(boolean isShow) {
		mIsShowTextPlayTime = isShow;
		if (mIsShowUI == false && mIsShowTextPlayTime) {
			mTextPlayTime.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Formats position and duration for the label on mTimerHandler's thread.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		
		@Override
		public void run() {
			String text = String.format("%s/%s",
					Util.timeToPlayerString(getCurrentPosition()),
					Util.timeToPlayerString(getDuration()));
			mTextPlayTime.setText(text);
		}
	};
	
	private volatile boolean isThreadExit = false;
	private Bitmap bitmap = null;
	
	/**
	 * Draws the SurfaceView into a new bitmap the size of this view on a worker thread while the
	 * calling thread spins on the volatile flag. The bitmap write comes before the flag write, so
	 * the caller sees the bitmap once the flag reads true. Without a SurfaceView, the field is
	 * returned as the previous call left it.
	 */
	public Bitmap capture(){
		isThreadExit = false;
		new Thread() { 
			public void run() {
				try {
					if (mSurfaceView != null) {
						bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); 
						Canvas canvas = new Canvas(bitmap);
						mSurfaceView.draw(canvas);
					}
				} finally {
					isThreadExit = true;
				}
			}
		}.start();

		while (isThreadExit == false){
			
		}
		return bitmap;
	}
	
	/**
	 * True when the visible display frame starts below the top edge; false outside an Activity.
	 */
	private boolean isStatusBarTop() {
		if ((getContext() instanceof Activity)) {
			Rect rect = new Rect();
			((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			if (rect.top != 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Sizes the controller to this view, except in OVERLAY inside an Activity. There, above API
	 * 16, it takes the visible display frame, or the full view in multi-window mode. Otherwise it
	 * drops below the status bar: a 2340 px view with a 63 px bar gives top margin 63 and height
	 * 2277. Above API 24, system multi-window mode sets the left margin to 0.
	 */
	private void recalcMediaControllerLayout(final boolean isHandler) {
		if (mMediaController != null) {
    		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mMediaController.getLayoutParams();
			params.width = getWidth();
			params.height = getHeight();
    		if (mStatusBarMode == STATUS_BAR_MODE_OVERLAY) {
				if (getContext() instanceof Activity) {
			    	if (isAvailableNavigationBar()) {
			    		View decorView = ((Activity)getContext()).getWindow().getDecorView();

		    			Rect rect = new Rect();
		    			decorView.getWindowVisibleDisplayFrame(rect);
		    			params.width = rect.width();
		    			params.height = rect.height();
		    			params.leftMargin = rect.left;
		    			params.topMargin = rect.top;
						if (mIsMultiWindowMode) {
		    				params.topMargin = 0;
		    				params.leftMargin = 0;
		    				params.width = getWidth();
		        			params.height = getHeight();
						}
			    	} else {
			    		params.topMargin = getStatusBarHeight(getContext());
			    		params.height -= getStatusBarHeight(getContext());
			    	}
				}
				
				if (Build.VERSION.SDK_INT > 24) {
					if (getContext() instanceof Activity) {
						if (((Activity)getContext()).isInMultiWindowMode()) {
							params.leftMargin = 0;
						}
					}
				}
    		} 
    		
    		if (isHandler == true) {
	    		mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mMediaController != null) {
							mMediaController.setLayoutParams(params);
						}
					}
				});
    		} else {
    			mMediaController.setLayoutParams(params);
    		}
    	}
	}
	
	/**
	 * Controller layout first, then video size for the current scaling mode; both are posted when
	 * isHandler is true.
	 */
	public void recalcLayout(boolean isHandler) {
		recalcMediaControllerLayout(isHandler);
		
		if (isHandler == true) {
    		mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setScalingMode(getScalingMode());
				}
			});
    	} else {
    		setScalingMode(getScalingMode());
    	}
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean hasNavBar (Context context) {
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
	    DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
	    return (metrics.heightPixels + metrics.widthPixels != realSize.y + realSize.x);
	}
	
	@TargetApi(17)
	public static boolean isSystemBarOnBottom(Context context) {
		if (Build.VERSION.SDK_INT > 24 && (context instanceof Activity)) {
			if (((Activity)context).isInMultiWindowMode()) {
				return false;
			}
		}
		
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Point size = new Point();
	    wm.getDefaultDisplay().getRealSize(size);
	    DisplayMetrics metrics = new DisplayMetrics();

	    wm.getDefaultDisplay().getMetrics(metrics);
	    Configuration configuration = context.getResources().getConfiguration();
	    boolean isSmallScreen = metrics.widthPixels != metrics.heightPixels &&
	            configuration.smallestScreenWidthDp < 600;

	    return !isSmallScreen || metrics.widthPixels < metrics.heightPixels;
	}

	private double mLastDistance = 0;
	
	/**
	 * Shrinks the SurfaceView to 1x1 instead of removing it, so the view and its holder stay in
	 * place while audio artwork or an icon is shown.
	 */
	private void hideSurfaceiView() {
		if (mSurfaceView != null) {
			mSurfaceView.getLayoutParams().height = 1;
			mSurfaceView.getLayoutParams().width = 1;
			mSurfaceView.requestLayout();
		}
	}
	
	private void createSurfaceView() {
	}
	
	/**
	 * Full-size view that draws the current bitmap subtitle or artwork; setBitmap(null) clears it
	 * on the next draw.
	 */
	private class BitmapSubtitleView extends View {

		private Bitmap mBitmap;
		private Rect mBounds;
		
		public BitmapSubtitleView(Context context) {
			super(context);
		}
		
		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap != null) {
				try {
					// Any RuntimeException while drawing is dropped, so that frame shows no bitmap
					// instead of failing the draw pass.
					canvas.drawBitmap(mBitmap, null, mBounds, null);
				} catch (RuntimeException e) {
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Bounds follow the view size, so the bitmap is stretched to the view instead of
			// keeping its own ratio.
			mBounds = new Rect(0, 0, w, h);
			if (mBitmap != null) {
				Log.i(TAG, String.format("bitmap subtitle : %d %d %d %d", w, h, mBitmap.getWidth(), mBitmap.getHeight()));
			}
		}
	}
}
