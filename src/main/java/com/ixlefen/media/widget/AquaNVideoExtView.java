/*
 * Extends the base video view with touch gestures. A vertical one-finger drag changes screen
 * brightness on the left half or music volume on the right half by default, and a horizontal drag
 * previews and then performs a seek. A pinch zooms the video layout between 0.5x and 3x, and a
 * two-finger drag pans a zoomed video. onTouchEvent is the single entry point: it feeds the tap
 * and scale detectors, then steps through mMode and the mIs* flags, which ACTION_DOWN resets. Zoom
 * and pan rewrite the FrameLayout size and margins of mVideoLayout. One shared
 * AquaNGestureDisplayView shows feedback, and mHandler removes it 500 ms after the last update.
 */
package com.ixlefen.media.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixlefen.media.utils.AquaNSDKSettingManager;
import com.ixlefen.media.utils.AquaNUtil;
import com.ixlefen.movieplayer.IGestureActionCallBack;
import com.ixlefen.sdk.R;

public class AquaNVideoExtView extends AquaNVideoView
{
	//---------------------------------------------------
	// Constants
	//---------------------------------------------------
	public static final int GESTURE_MODE_NONE				= 0;
	public static final int GESTURE_MODE_DRAG_BRIGHT		= 1;
	public static final int GESTURE_MODE_DRAG_VOLUME		= 2;
	public static final int GESTURE_MODE_DRAG_SEEK			= 3;
	public static final int GESTURE_MODE_REVERSE_SEEK		= 4;	
	public static final int GESTURE_MODE_FORWARD_BACKWARD	= 5;
	public static final int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
	/**
	 * The tap variants reuse the numbers 4, 5 and 6 from the drag modes above. longPressMode goes
	 * straight to on_gesture, which compares it with the TAP_MODE_* values, so the default
	 * GESTURE_MODE_TAP_SCREENLOCK (4) lands on TAP_MODE_SCREEN_LOCK.
	 */
	public static final int GESTURE_MODE_TAP_SHOW_HIDE_UI	= 5;
	public static final int GESTURE_MODE_TAP_SCREENLOCK		= 4;
	public static final int GESTURE_MODE_TAP_PLAY_PAUSE		= 6;
	
	/**
	 * Values that on_gesture understands for single tap and long press; TAP_MODE_NONE and any
	 * unmatched value do nothing.
	 */
	public static final int TAP_MODE_NONE 			= 0;
	public static final int TAP_MODE_MENU_SHOW_HIDE = 1;
	public static final int TAP_MODE_PLAY_PAUSE 	= 2;
	public static final int TAP_MODE_VIDEO_SCACLE 	= 3;
	public static final int TAP_MODE_SCREEN_LOCK 	= 4;
	
	public static final int SEEK_TIME 	= 0;
	public static final int SEEK_FRAME 	= 1;
	
	public static final int REPEAT_MODE_OPEN 	= 1;
	public static final int REPEAT_MODE_CLOSE 	= 2;
	
	public static final int GESTURE_CONTROL_DRAG_LEFT_UPDOWN			= 0;
	public static final int GESTURE_CONTROL_DRAG_RIGHT_UPDOWN			= 1;
	public static final int GESTURE_CONTROL_DRAG_LEFTRIGHT				= 2;
	public static final int GESTURE_CONTROL_TAP_SINGLETAP				= 3;
	public static final int GESTURE_CONTROL_TAP_DOUBLETAP				= 4;
	public static final int GESTURE_CONTROL_TAP_LONGCLICK				= 5;
	
	//---------------------------------------------------
	// Members
	//---------------------------------------------------
	private	final double	SECOND_WIDTH_UNIT 		= 180000;
	/**
	 * Pixel threshold used twice: a one-finger drag must move this far on its dominant axis before
	 * a direction is chosen, and the two-finger midpoint must move this far before panning starts.
	 */
	private	final double	MIN_CONTROL_DISTANCE 	= 50;
	/**
	 * Brightness values passed to and from AquaNUtil run from 0 to this; the brightness drag turns
	 * them into a 0..1 fraction and back.
	 */
	private final float 	MAX_BRIGHTNESS 			= 255;
	
	public final String 	TAG = "AquaNVideoExtView";
	
	private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
	private AudioManager mAudioManager = null;
	/**
	 * Midpoint of the two pointers at the last accepted two-finger step; pan distance is measured
	 * from it, and it moves forward after each pan step.
	 */
	private PointF mCenter = null;
	private GestureDetector mGestureDetector = null;
	private AquaNGestureDisplayView mGestureDisplayLayout = null;
	private boolean mIsBrightControl = false;
	private int mRestoreBright = -1;
	/**
	 * True from ACTION_DOWN until the first move that passes MIN_CONTROL_DISTANCE; while it is
	 * true, the drag's direction and screen side are still undecided.
	 */
	private boolean mIsFirstMoveEvent = false;
	/**
	 * Set when the first qualifying move is at least as wide as it is tall; it sends later moves,
	 * the touch's end and ACTION_CANCEL down the seek path.
	 */
	private boolean mIsLeftRightDrag = false;
	private boolean mIsVolumeControl = false;
	private int mMaxVolume = -1;
	/**
	 * ACTION_DOWN sets this to 1 through GESTURE_MODE_DRAG_BRIGHT, and 1 is the only value under
	 * which one-finger moves are handled. Once a second finger (2) or a pinch (3) takes over,
	 * brightness, volume and seek handling stay off until the next ACTION_DOWN.
	 */
	private int mMode=GESTURE_MODE_NONE; //0 -none ,1-drag ,2-drag 2 pointer ,3-scale ,4-move 2 pointer
	private ScaleGestureDetector mScaleDetector = null;
	/**
	 * Current zoom relative to the fitted video size, kept between 0.5 and 3.0 by the pinch
	 * handler; at 1, applyScale hands the layout back to the base class.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Touch point from ACTION_DOWN, or the first finger's point when a second finger lands; every
	 * drag measures its distance from it.
	 */
	private PointF mStartPos = null;
	private PointF mStartPos2 = null;
	/**
	 * Playback position at ACTION_DOWN; both the seek preview and the final seek add the drag
	 * offset to it.
	 */
	private double mStartPosition = 0;
	/**
	 * Captured when the drag direction is decided, so up/down drags are relative to the level at
	 * that moment rather than cumulative across move events.
	 */
	private float mStartVolume;
	private int mStartBrightness;
	/**
	 * Video size last passed to setResizeVideo; applyScale multiplies it by mScaleFactor.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	/**
	 * Set when a seek drag paused media that was playing, so the end or cancel of the touch starts
	 * it again; it is cleared at the next ACTION_DOWN.
	 */
	private boolean mIsPaused = false;
	
	/**
	 * onSeekStartTouch is called on every seek-drag move that reaches the preview step, not only
	 * the first one; onSeekEndTouch is called once, when the seek drag ends.
	 */
	OnSeekChangeListener mOnSeekChangeListener;
	public interface OnSeekChangeListener {
	    void onSeekStartTouch(AquaNVideoExtView seekBar);
	    void onSeekEndTouch(AquaNVideoExtView seekBar);
	}

	public void setOnSeekChangeListener(OnSeekChangeListener iOnSeekBarChangeListen){
		this.mOnSeekChangeListener=iOnSeekBarChangeListen;
	}

	/**
	 * Enables pinch zoom and two-finger pan; init replaces this default with the SDK setting.
	 */
	private boolean mIsZoomInOut = true;
	
	/**
	 * Defaults: single tap toggles the controller, long press toggles the lock, the left half
	 * drags brightness, the right half drags volume, and a horizontal drag seeks in the finger's
	 * direction. onDoubleTap does not read doubleTapMode.
	 */
	private int singleTapMode = TAP_MODE_MENU_SHOW_HIDE;
	private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
	private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;
	private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
	private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
	private int longPressMode = GESTURE_MODE_TAP_SCREENLOCK;
	private int ScreenBrightnessValue = 0;
	/**
	 * Zero makes the end of a seek drag call the one-argument seekTo; any other value calls the
	 * three-argument overload with zeros.
	 */
	private int NavigationValue = 0;

	private int FastFoward = 10;
	private int BackFoward = 10;
	
	/**
	 * When gestureActionOverride() returns true, the callback handles taps, drags and zoom itself
	 * and the built-in action is skipped. When gestureDisabled() returns true, onTouchEvent stops
	 * right after the base view has seen the event.
	 */
	private IGestureActionCallBack gesturcallback = null;

	public void setGestureCallBack(IGestureActionCallBack callback) {
		gesturcallback = callback;
	}
	//-------------------------------------
	// Getter and setter
	//-------------------------------------
	public int getSingleTapMode() {
		return singleTapMode;
	}

	public void setSingleTapMode(int singleTapMode) {
		this.singleTapMode = singleTapMode;
	}

	public int getDoubleTapMode() {
		return doubleTapMode;
	}

	public void setDoubleTapMode(int doubleTapMode) {
		this.doubleTapMode = doubleTapMode;
	}

	public int getGestureDragLeftUpDownMode() {
		return gestureDragLeftUpDownMode;
	}

	public void setGestureDragLeftUpDownMode4(int gestureDragLeftUpDownMode) {
		this.gestureDragLeftUpDownMode = gestureDragLeftUpDownMode;
	}

	public int getGestureDragRightUpDownMode() {
		return gestureDragRightUpDownMode;
	}

	public void setGestureDragRightUpDownMode(int gestureDragRightUpDownMode) {
		this.gestureDragRightUpDownMode = gestureDragRightUpDownMode;
	}

	public int getLongPressMode() {
		return longPressMode;
	}

	public void setLongPressMode6(int longPressMode) {
		this.longPressMode = longPressMode;
	}

	public boolean isZoomInOut() {
		return mIsZoomInOut;
	}
	
	public void setZoomInOut(boolean isZoomInOut) {
		this.mIsZoomInOut = isZoomInOut;
	}

	public int getScreenBrightnessValue() {
		return ScreenBrightnessValue;
	}

	public void setScreenBrightnessValue(int screenBrightnessValue) {
		ScreenBrightnessValue = screenBrightnessValue;
	}

	public int getFastFoward() {
		return FastFoward;
	}

	public void setFastFoward(int fastFoward) {
		FastFoward = fastFoward;
	}

	public int getBackFoward() {
		return BackFoward;
	}

	public void setBackFoward(int backFoward) {
		BackFoward = backFoward;
	}

	public int getNavigationValue() {
		return NavigationValue;
	}

	public void setNavigationValue(int navigationValue) {
		NavigationValue = navigationValue;
	}
	
	//-------------------------------------
	// Constructor
	//-------------------------------------
	public AquaNVideoExtView(Context context) 
	{
		// Each constructor lets the base view build itself first, because init needs getContext()
		// and the base class's state.
		super(context);
		init();
	}

	public AquaNVideoExtView(Context context, boolean isFullScreen) 
	{
		super(context, isFullScreen);
		init();
	}

	public AquaNVideoExtView(Context context, boolean isFullScreen,boolean backgroundPlay)
	{
		super(context, isFullScreen ,backgroundPlay);
		init();
	}

	public AquaNVideoExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void RestoreScale()
	{
		// Returns the video to its unzoomed size unless the controller is locked. An already
		// unzoomed video is left alone, so no layout pass is triggered. getMediaController() must
		// not be null here.
		if (getMediaController().isLockUI()) 
		{
			return;
		}
		if (mScaleFactor == 1)
		{
			return;
		}
		
		mScaleFactor = 1;
		applyScale();
	}
	
	/**
	 * Resizes mVideoLayout to the stored video size times mScaleFactor, then centres or clamps its
	 * margins. Below API 11 zoom is never applied, which matches onTouchEvent only feeding the
	 * scale detector from API 11.
	 */
	@SuppressLint("NewApi")
	public void applyScale()
	{
		if (android.os.Build.VERSION.SDK_INT < 11)
		{
			return;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();

		// Nothing is done when the layout already has the target size, so repeated calls with an
		// unchanged factor cause no layout work.
		if (lp.height == (int)(mVideoHeight * mScaleFactor) && lp.width == (int)(mVideoWidth * mScaleFactor))
		{
			return;
		}
		
		lp.height = (int)(mVideoHeight * mScaleFactor);
		lp.width = (int)(mVideoWidth * mScaleFactor);
		// At factor 1 the margins are not touched. recalcLayout is posted instead, so the base
		// class lays the video out again after this layout request.
		if (mScaleFactor == 1f)
		{
			mVideoLayout.requestLayout();
			mHandler.post(
				new Runnable()
				{
					@Override
					public void run() 
					{
						recalcLayout();
					}
				});
			Log.i(TAG, "applyScale");
			return;
		}
		// Horizontal placement: a video narrower than the view is centred, and a wider one cannot
		// leave a gap at either edge. Example: view 1000 wide, video 800 at 1.5x gives width 1200,
		// so a positive old margin becomes 0 and the right margin -200. At 0.5x, width 400 gives
		// margins of 300 on each side.
		if (lp.leftMargin > 0 && getWidth() < lp.width)
		{
			lp.leftMargin = 0;
		}
		else if (getWidth() > lp.width)
		{
			lp.leftMargin = (getWidth() - lp.width)/2;
		}
		else if (lp.leftMargin < getWidth() - lp.width)
		{
			lp.leftMargin = getWidth() - lp.width;
		}
		// The same placement rule, applied vertically with the view height.
		if (lp.topMargin > 0 && getHeight() < lp.height)
		{
			lp.topMargin = 0;
		}
		else if (getHeight() > lp.height)
		{
			lp.topMargin = (getHeight() - lp.height)/2;
		}
		else if (lp.topMargin < getHeight() - lp.height)
		{
			lp.topMargin = getHeight() - lp.height;
		}
		// The right and bottom margins are derived so that size plus margins equals the view size;
		// they go negative when the zoomed video is larger than the view.
		lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
		lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);
		mVideoLayout.setLayoutParams(lp);
		mVideoLayout.requestLayout(); 
		Log.i(TAG, String.format("applyScale size : w[%d]h[%d] w[%d] h[%d]", getWidth(),getHeight(),lp.width,lp.height));
		Log.i(TAG, String.format("applyScale margin : l[%d] t[%d] r[%d] b[%d]", lp.leftMargin,lp.topMargin,lp.rightMargin,lp.bottomMargin));

	}
	
	
	
	/**
	 * Sets the zoom directly, without the 0.5..3.0 clamp the pinch handler applies and without the
	 * lock check RestoreScale makes.
	 */
	public void setZoomAction(float scale)
	{
		mScaleFactor = scale;
		applyScale();
	}
	
	private void init() 
	{
		// The SDK setting decides whether pinch and pan are fed at all. The music stream's maximum
		// volume is read once here, and every volume drag scales against it.
		mIsZoomInOut =  AquaNSDKSettingManager.isVideoScalable(getContext());
		Log.i(TAG, "AquaNVideoExtView mIsZoomInOut=" + mIsZoomInOut);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// onDown returns true so the detector keeps getting the rest of the gesture and can report
		// taps and long presses.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				
				// A double tap does not go through on_gesture. With an overriding callback it only
				// notifies the callback; otherwise, unless the controller is locked, it resets any
				// zoom to 1 and flashes the scale text.
				if (gesturcallback != null && gesturcallback.gestureActionOverride())
				{
					gesturcallback.onDoubleTabAction();
					return true;
				}
				
				if (getMediaController().isLockUI()) {
					return true;
				}
				
				if (mScaleFactor == 1)
				{
					return true;
				}
				
				mScaleFactor = 1;
				showScaleText(mScaleFactor);
				applyScale();
				
				return true;
			}

		    @Override
			public void onLongPress(MotionEvent e) {

		    	// on_gesture checks the override itself, so the callback is notified here whether
		    	// the built-in action ran or was skipped.
		    	on_gesture(longPressMode);
				
				if (gesturcallback != null)
				{
					gesturcallback.onLongPressAction();
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// This fires only after the double-tap window has passed, so a double tap does not
				// also toggle the controller.
				Log.i(TAG, "onSingleTapConfirmed");

				on_gesture(singleTapMode);
				
				if (gesturcallback != null)
				{
					gesturcallback.onSingleTabAction();
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}
	
	/**
	 * Runs the built-in action for a TAP_MODE_* value unless the callback overrides it. Toggling
	 * the lock also shows the UI so the lock message can be seen. Toggling the screen is refused
	 * while the controller is locked.
	 */
	private void on_gesture(int mode)
	{
		if (gesturcallback != null  && gesturcallback.gestureActionOverride()) {
			return;
		}
		
		switch (mode) {
		case TAP_MODE_PLAY_PAUSE:
			if (isPlaying()) {
				pause();
			} else {
				start();
			}
			break;
		case TAP_MODE_MENU_SHOW_HIDE:
			if (getMediaController() != null)
			{
				if (getMediaController().getVisibility() == View.VISIBLE)
				{
					Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE VISIBLE HIDE go");
					hideUI();
				}
				else
				{
					Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE GONE Show go");
					showUI(); 
				}	
			}
			break;
		case TAP_MODE_SCREEN_LOCK:
			if (getMediaController() != null) {
				Log.i(TAG, "==================TAP_MODE_SCREEN_LOCK");
				
				if (getMediaController().isLockUI())
				{
					getMediaController().unLockWithMessage();
				}
				else
				{
					getMediaController().LockWithMessage();
				}
				showUI();
			}
			break;
		case TAP_MODE_VIDEO_SCACLE:
			if (getMediaController() != null && !getMediaController().isLockUI()) {
				toggleScreen();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() 
	{
		// Gives up the audio focus that onResume requested, using the listener created there.
		super.onPause();
		
		if (afChangeListener != null)
		{
			mAudioManager.abandonAudioFocus(afChangeListener);
		}
		
		Log.i(TAG, "onPause RESTORE BRIGHT : " + mRestoreBright);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// A fresh listener is made on each resume. A transient loss pauses playback and a
		// permanent loss gives focus up. Nothing in the listener resumes playback when focus
		// returns.
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				Log.i(TAG, "onAudioFocusChange " + focusChange);
				
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				{
					pause();
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
				{
					mAudioManager.abandonAudioFocus(afChangeListener);
				}
			}
		};

		mAudioManager.requestAudioFocus(afChangeListener,										// Request permanent focus.
				 AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Message 0 removes the gesture overlay and drops the reference, so the next show* call builds
	 * a new one. Each show* call cancels the pending message and posts another 500 ms ahead, so
	 * the overlay stays while updates keep coming. The handler also posts layout work.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (mGestureDisplayLayout != null)
			{
				removeView(mGestureDisplayLayout);
				mGestureDisplayLayout = null;
			}
		}
	};

	//------------------------------------------
	// Zoom In Zoom Out related
	//------------------------------------------
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		/**
		 * Pinch factor accumulated since onScaleBegin; it is used only to decide when the pinch
		 * passes the 10% threshold.
		 */
		private float mS = 1.0f;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			Log.i(TAG, "onScale");
			// A pinch cannot start while a one-finger brightness, volume or seek drag is active,
			// or while a two-finger pan (mode 4) is running.
			if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl)
			{
				return true;
			}

			if (mMode == 4)
			{
				return true;
			}
			
			Log.i(TAG, "onScale : mMode -" + mMode + "  scalefactor=" + detector.getScaleFactor());
			// Example: frame factors 1.04 then 1.07 give mS about 1.113, which passes 0.1. The
			// mode becomes 3, and the crossing frame's 1.07 is already applied to mScaleFactor
			// below.
			if (mMode != 3)
			{
				// Start scaling only after the pinch passes 10%
				mS *= detector.getScaleFactor();
				if (Math.abs(1f - mS) > 0.1f)
				{
					mMode = 3;
				}
				else
				{
					return true;
				}
			}
			
			if (getMediaController().getVisibility() == View.VISIBLE)
			{
				hideUI();
			}

			// The frame's ratio is applied and then clamped; for example, 2.8 times 1.2 gives
			// 3.36, which is stored as 3.0.
			mScaleFactor *= detector.getScaleFactor(); 

			// Don't let the object get too big or too small.
			mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 3.0f));

			// The callback gets the new factor even when it overrides; in that case the layout and
			// the scale text stay unchanged.
			if (gesturcallback != null)
			{
				gesturcallback.onZoomInOutAction(mScaleFactor);
			}
			if (gesturcallback == null || !gesturcallback.gestureActionOverride())
			{
				applyScale();
				showScaleText(mScaleFactor);
			}
			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Each new pinch restarts the threshold count from 1.
			mS = 1.0f;
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}
	}
	
	//------------------------------------------
	// Gesture display related
	//------------------------------------------
	private void showBrigntnessText(float present)
	{
		// All four show* helpers add the shared overlay as a child of this view on first use and
		// then only update its content.
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new AquaNGestureDisplayView(getContext());
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setBrightnessDisplay(present);
		mHandler.sendEmptyMessageDelayed(0, 500L);
	}

	private void showScaleText(float present)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new AquaNGestureDisplayView(getContext());
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setScaleText(present);
		mHandler.sendEmptyMessageDelayed(0, 500L);
	}
	
	private void showSeekingText(boolean isRepeatMode , double totalTime, double startTime, double seekTime)
	{
		// Callers pass the target position as startTime and its offset from the drag's start
		// position as seekTime.
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new AquaNGestureDisplayView(getContext());
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setSeekingDisplay(isRepeatMode ,totalTime, startTime, seekTime);
		mHandler.sendEmptyMessageDelayed(0, 500L);
	}
	
	
	private void showVolumeText(float present)
	{
		if (mGestureDisplayLayout == null)
		{
			mGestureDisplayLayout = new AquaNGestureDisplayView(getContext());
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);
		mGestureDisplayLayout.setVolumeDisplay(present);
		
		mHandler.sendEmptyMessageDelayed(0, 500L);
	}

	void onLeftRightDragGesture(MotionEvent motionevent)
	{
		// Runs for every move of a horizontal drag and only previews the target; no seek is issued
		// here. Media that is playing is paused and marked in mIsPaused. The controller timer is
		// stopped, and onLeftRightEndGesture or ACTION_CANCEL starts it again.
		Log.i(TAG, "GESTURE onLeftRightDragGesture =====================");	
		AquaNMediaController  media = getMediaController();
		if(media.getVisibility() == View.VISIBLE)
		{
			hideUI();
		}
		
		Display screendisplay;
		DisplayMetrics displayMetrics;
		int screen_w ;
		int screen_h ;
		// Screen width and height
		if (getContext() instanceof Activity) {			                            
			screendisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);              
			}else{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screendisplay = wm.getDefaultDisplay();
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);
		}
		 
		// On API 16+ the width is the real display size, or this view's own size in fragment mode;
		// older APIs use the display metrics. Only the width is used below.
		Point screen_wh = new Point();
			if(Build.VERSION.SDK_INT >= 16)
			{
				if(!isFragmentMode)
				{
					screendisplay.getRealSize(screen_wh);
					screen_w = screen_wh.x; 
					screen_h = screen_wh.y;
				}
				else
				{
					screen_w = getWidth(); 
					screen_h = getHeight();
				}
			}
			else
			{
				screen_w = displayMetrics.widthPixels;
				screen_h = displayMetrics.heightPixels;
			}
		
		// Only the two seek modes do anything; with any other setting a horizontal drag has no
		// effect.
		switch (gestureDragLeftRight) 
		{
			case GESTURE_MODE_DRAG_SEEK: 
			case GESTURE_MODE_REVERSE_SEEK: 
			{
				Log.i(TAG, "GESTURE onLeftRightDragGesture =====================GESTURE_MODE_DRAG_SEEK or GESTURE_MODE_REVERSE_SEEK");
				// A start position at or past the end, or a negative one, cancels the preview, and
				// media without a positive duration is also skipped.
				if (getDuration() <= mStartPosition || mStartPosition < 0)
				{
					// when media play backing complete
					Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
					return;
				}
				if (getDuration() <= 0) 
				{
					return;
				}
					if (isSeekable()) 
					{
						if (isPlaying())
						{
							pause();
							mIsPaused = true;
						}

					 	if(getMediaController() != null) {
						getMediaController().stopTimer() ;
						}
						// pixel_unit is pixels per position unit, so a full-width drag spans
						// SECOND_WIDTH_UNIT (180000) units. Example: width 1080 gives 0.006, and a
						// 540 px drag to the right adds 90000 to mStartPosition. REVERSE_SEEK
						// negates the offset.
						double pixel_unit = screen_w / SECOND_WIDTH_UNIT;
						double pixel_unit2 = 0;
						if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
							 pixel_unit2 = (motionevent.getX() - mStartPos.x) / pixel_unit;
						} else {
							 pixel_unit2 = (mStartPos.x - motionevent.getX()) / pixel_unit;
						}
						
						double want_display = mStartPosition;
						
						if (gesturcallback != null)
							gesturcallback.onLeftRightDragging(mStartPosition,mStartPos.x,motionevent.getX());
						
						// The preview truncates the offset to a whole number and clamps it to
						// 0..duration. The end handler does not truncate, and it puts past-end
						// targets 5000 before the end.
						want_display += (int)pixel_unit2;
						if (want_display > getDuration())
						{
							want_display = getDuration();
						}
						else if (want_display < 0)
						{
							want_display = 0;
						}
						Log.i(TAG, "SEEK Gesture wantDisplay=" + want_display + "    moveDisplay=" + (want_display-mStartPosition));
						Log.i(TAG, "SEEK Gesture wantDisplay=" + AquaNUtil.timeToString(want_display) + "    moveDisplay=" + AquaNUtil.timeToString(want_display-mStartPosition));
						// The preview text is skipped when the callback overrides, but the
						// controller's current time is set either way, so its time display follows
						// the finger.
						if (gesturcallback == null || !gesturcallback.gestureActionOverride())
						{
							if(getMediaController() != null) {
								if (isSeekable()) 
								{
									Log.i(TAG, "SEEK Gesture TRUE");
									// Display Seek Text 									
									showSeekingText(getMediaController().getRepeatMode(), 
    											    getDuration(), want_display, want_display-mStartPosition); 	
								}
								else 
								{
									Log.i(TAG, "SEEK Gesture FALSE");
									media.show();
									media.ShowMessageDisplay(null, "",getResources().getString(R.string.aquan_media_disable_seek_msg));
								}						
							} 		
							else if (isSeekable()) {												
								showSeekingText(false, getDuration(), want_display, want_display-mStartPosition);
							}
						}
						if (getMediaController() != null)
						{
							getMediaController().setCurrentTime(want_display);
						}

						if (mOnSeekChangeListener != null)
						{
							mOnSeekChangeListener.onSeekStartTouch(this);
						}

					}
				
			}
		}
	}

	void onLeftRightEndGesture(MotionEvent motionevent)
	{
		// Runs once when a horizontal drag lifts and issues the real seek. The target is
		// recomputed from the lift position with the same scale as the preview. The controller
		// timer stopped during the drag is restarted here; the caller restarts playback through
		// mIsPaused.
		Log.i(TAG, "GESTURE onLeftRightEndGesture =====================");
		
		AquaNMediaController  media = getMediaController();
		if(media.getVisibility() == View.VISIBLE)
		{
			hideUI();
		}
		
		Display screendisplay;
		DisplayMetrics displayMetrics;
		int screen_w ;
		int screen_h ;
		// Screen width and height
		if (getContext() instanceof Activity) {			                            
			screendisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);             
			}else{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screendisplay = wm.getDefaultDisplay();
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);
		}
		
		// The same screen-width choice as in onLeftRightDragGesture, so the preview and the final
		// seek use the same pixel scale.
		Point screen_wh = new Point();
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(!isFragmentMode)
			{
				screendisplay.getRealSize(screen_wh);
				screen_w = screen_wh.x; 
				screen_h = screen_wh.y;
			}
			else
			{
				screen_w = getWidth();
				screen_h = getHeight();
			}
		}
		else
		{
			screen_w = displayMetrics.widthPixels;
			screen_h = displayMetrics.heightPixels;
		}
		
		switch (gestureDragLeftRight) 
		{
			case GESTURE_MODE_REVERSE_SEEK:
			case GESTURE_MODE_DRAG_SEEK: 
			{
				Log.i(TAG, "GESTURE onLeftRightEndGesture =====================GESTURE_MODE_REVERSE_SEEK or GESTURE_MODE_DRAG_SEEK");
				if (getDuration() <= mStartPosition || mStartPosition < 0)
				{
					// when media play backing complete
					Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
					return;
				}
				if (getDuration() <= 0)
				{
					return;
				}
				
				if(getMediaController() != null) {
					getMediaController().startTimer();
				}
				Log.i(TAG, "GESTURE onLeftRightEndGesture ===" + screen_w);
				double pixel_unit = screen_w / SECOND_WIDTH_UNIT;
								
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit=" + pixel_unit);
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==motionevent.getX()=" + motionevent.getX());
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPos.x=" + mStartPos.x);
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPosition=" + mStartPosition);
	
				double pixel_unit2 = 0;
				if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
					pixel_unit2 = (motionevent.getX() - mStartPos.x) / pixel_unit;
				} else {
					pixel_unit2 = (mStartPos.x - motionevent.getX()) / pixel_unit;
				}
				Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit2=" + pixel_unit2);
				
				double want_display = 0;
				// Example: duration 100000, start 90000 and a drag worth +20000 give 110000, past
				// the end, so the target becomes 95000. The lower clamp runs afterwards, so a clip
				// shorter than 5000 seeks to 0.
				want_display = mStartPosition + pixel_unit2;
				if (want_display > getDuration())
				{
					want_display = (int)((float)getDuration()-5000f);
				}
				if (want_display < 0)
				{
					want_display = 0;
				}
				
				// The callback gets the start position and both x coordinates so it can work out
				// its own seek, before the override check.
				if (gesturcallback != null)
				gesturcallback.onLeftRightDragEndAction(mStartPosition, mStartPos.x, motionevent.getX());
				
				if (gesturcallback == null || !gesturcallback.gestureActionOverride())
				{
					if(getNavigationValue() == 0)
					{
						seekTo(want_display);
					}
					else
					{
						seekTo(want_display,0,0);
					}
					Log.i(TAG, "SEEK Gesture wantDisplay=" + want_display + "    moveDisplay=" + (want_display-mStartPosition));
					Log.i(TAG, "SEEK Gesture wantDisplay=" + AquaNUtil.timeToString(want_display) + "    moveDisplay=" + AquaNUtil.timeToString(want_display-mStartPosition));
					
	 				if(getMediaController() != null) {
						if (isSeekable()) 
						{
							Log.i(TAG, "SEEK Gesture TRUE");
							// Display Seek Text 									
							showSeekingText(getMediaController().getRepeatMode(), 
										getDuration(), want_display, want_display-mStartPosition); 	
						}
						else 
						{
							Log.i(TAG, "SEEK Gesture FALSE");
							media.show();
							media.ShowMessageDisplay(null, "",getResources().getString(R.string.aquan_media_disable_seek_msg));
						}						
					} 		
					else if (isSeekable()) {												
						showSeekingText(false, getDuration(), want_display, want_display-mStartPosition);
					}
				}
				// onSeekEndTouch fires even when the callback overrode the seek.
				if (mOnSeekChangeListener != null)
				{
					mOnSeekChangeListener.onSeekEndTouch(this);
				}

				
			}
			
			break;
			
			default:
			break;
		
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The base view sees every event first, then the tap detector, so taps and the long-press
		// lock toggle still work while locked. The lock check below then stops zoom, pan and drag
		// handling. Only a disabled callback returns false; every other path consumes the event.
		super.onTouchEvent(event);
		
		if (gesturcallback != null  && gesturcallback.gestureDisabled())
		{
			return false;
		}

		mGestureDetector.onTouchEvent(event);
		
		if (getMediaController() != null && getMediaController().isLockUI()) 
		{
			return true;
		}
		
		Log.i(TAG, "onTouchEvent mIsZoomInOut=" + mIsZoomInOut);

		if (android.os.Build.VERSION.SDK_INT >= 11 && mIsZoomInOut)
		{
			Log.i(TAG, "onTouchEvent ScaleDetector onTouchEvent=" + mIsZoomInOut);
			// The scale detector gets the event before the mode handling below, so onScale can
			// move mMode to 3 within the same event.
			mScaleDetector.onTouchEvent(event);
		}
		
		Display screendisplay;
		DisplayMetrics displayMetrics;
		int screen_w ;
		int screen_h ;
		// Screen width and height
		if (getContext() instanceof Activity) {			                            
			screendisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);              
			}else{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screendisplay = wm.getDefaultDisplay();
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);
		}
 
		Point screen_wh = new Point();
			if(Build.VERSION.SDK_INT >= 16)
			{
				if(!isFragmentMode)
				{
					screendisplay.getRealSize(screen_wh);
					screen_w = screen_wh.x; 
					screen_h = screen_wh.y;
				}
				else
				{
					screen_w = getWidth(); 
					screen_h = getHeight();
				}
			}
			else
			{
				screen_w = displayMetrics.widthPixels;
				screen_h = displayMetrics.heightPixels;
			}
		
		
		// Each new touch resets all drag state and takes a snapshot of the playback position and
		// touch point; the first qualifying move decides the direction later.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:  
				 		Log.i(TAG, "ACTION_DOWN");
						mMode = GESTURE_MODE_DRAG_BRIGHT;  
						mStartPos = new PointF(event.getX(), event.getY());
						mStartPosition = getCurrentPosition();
						mIsFirstMoveEvent = true;
						mIsLeftRightDrag = false;
						mIsVolumeControl = false;
						mIsBrightControl = false;
						mIsPaused = false;
						break; 
						
			// A cancelled drag does not seek: it only restarts the controller timer and resumes
			// playback that the seek preview paused.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				    	Log.i(TAG, "ACTION_OUTSIDE & ACTION_CANCEL");
						if (mIsLeftRightDrag && getMediaController() != null)
						{
							getMediaController().startTimer();
						}
						if (mIsPaused)
						{
							start();
							mIsPaused = false;
						}
						break;
						
				
			case MotionEvent.ACTION_UP:  
			case MotionEvent.ACTION_POINTER_UP:  
		        			Log.i(TAG, "ACTION_UP & ACTION_POINTER_UP");
                        	// An ACTION_POINTER_UP that leaves one finger down reports two
                        	// pointers and is ignored. mMode keeps its two-finger value, so the
                        	// remaining finger cannot start a drag until the next ACTION_DOWN.
                        	if (event.getPointerCount() == 2) {
                            	Log.i(TAG, "two fingers touch up");                     
                        	} else {  
                            	if (mStartPos == null)
                                	break;
                            	
                            	Log.i(TAG, "mIsLeftRightDrag=" + mIsLeftRightDrag + "     mIsPaused=" + mIsPaused);
                            	if (mIsLeftRightDrag)
                            	{
                            		Log.i(TAG, "onLeftRightEndGesture call111");
				                    onLeftRightEndGesture(event);                              	
                            	}
                            	
                            	// Resumes playback after the seek has been issued; mIsPaused stays
                            	// set until the next ACTION_DOWN.
                            	if (mIsPaused)
                            	{
                            		start();
                            	}                            
                            	mMode = GESTURE_MODE_NONE;  
			                    } 
			     	break;     
			      
			case MotionEvent.ACTION_MOVE:  
								Log.i(TAG, "ACTION_MOVE");
                    			if ( event.getPointerCount() == 2) 
                    			{
                    				Log.i(TAG, "ACTION_MOVE111");
	                            	// In mode 2 two fingers are down but panning has not started.
	                            	// Once their midpoint moves more than 50 px on either axis,
	                            	// mode 4 begins from that midpoint. A pinch that reaches mode
	                            	// 3 first turns panning off.
	                            	if (mMode == 2)
	                            	{
		                            	PointF center = new PointF(  (event.getX( 0 ) + event.getX( 1 ))/2,  (event .getY( 0 ) + event.getY( 1 ))/2);
		                            	float x_move = Math.abs(center.x - mCenter.x);
		                            	float y_move = Math.abs(center.y - mCenter.y);
		                            	Log.i(TAG, "MOVE mode : x_move=" + x_move);
		                            	Log.i(TAG, "MOVE mode : y_move=" + y_move);
		                            	if (x_move > MIN_CONTROL_DISTANCE || y_move > MIN_CONTROL_DISTANCE)
		                            	{
		                            		mMode = 4; // move
		                            		mCenter = center;
		                            	}
		                            	
		                            	Log.i(TAG, "MOVE mode : " + mMode);
	                            	}
	                            	else if (mMode == 4 && mCenter != null)
	                            	{
		                            	PointF center = new PointF((event.getX(0) + event.getX(1))/2, (event.getY(0) + event.getY(1))/2);
		                            	float x_move = center.x;
		                            	float y_move = center.y;
		                                float x_move2 = mCenter.x;
		                                float y_move2 = mCenter.y;
			                            Point last_pos = getPos();
			                            float last_x = last_pos.x;
			                            float last_y = last_pos.y;
		                                float new_x;
		                                float new_y;

		                                // Per axis, a video smaller than the view stays centred.
		                                // Otherwise the margin moves by the midpoint delta and is
		                                // clamped between view size minus video size and 0.
		                                // Example: view 1000, video 1500, margin -200, midpoint
		                                // moved +300 gives 100, clamped to 0.
		                                if (mVideoLayout.getWidth() < getWidth())
		                                	new_x = (getWidth() - mVideoLayout.getWidth())/2f;
		                                else
		                                {
		                                	new_x = x_move - x_move2 + last_x;
			                            	if (new_x > 0)
			                            		new_x = 0;
			                            	if (new_x < getWidth()-mVideoLayout.getWidth())
			                            	{
			                            		new_x = getWidth()-mVideoLayout.getWidth();
			                            	}
		                                }
		                                
		                                if (mVideoLayout.getHeight() < getHeight())
		                                	new_y = (getHeight() - mVideoLayout.getHeight())/2f;
		                                else
		                                {
		                                	new_y = y_move - y_move2 + last_y;
			                            	if (new_y > 0)
			                            		new_y = 0;
			                            	if (new_y < getHeight()-mVideoLayout.getHeight())
			                            	{
			                            		new_y = getHeight()-mVideoLayout.getHeight();
			                            	}
		                                }

		                            	int w = mVideoLayout.getWidth();
			                            int h = mVideoLayout.getHeight();
		                                Log.i(TAG, "MOVE : w=" + w + "        h=" + h + " new width=" + (int)new_x + "   new height=" + (int)new_y);
			                            // setPos clamps again on the layout params and requests
			                            // layout. The midpoint then moves forward, so the next
			                            // move pans only by its own delta.
			                            setPos((int)new_x, (int)new_y);
			                            Log.i(TAG, "MOVE after : w=" + mVideoLayout.getWidth() + "        h=" + mVideoLayout.getHeight() + " new width=" + (int)new_x + "   new height=" + (int)new_y);
			                            mCenter = center;
	                            	}
                    			}
                    			else
                    			{
                    			Log.i(TAG, "ACTION_MOVE pointer1");
                    			if (mStartPos == null)
                                	break;
								// One-finger moves are handled only while mMode is still 1 from
								// ACTION_DOWN.
								if (mMode == GESTURE_MODE_DRAG_BRIGHT) {
                            			double x_move = Math.abs(mStartPos.x - event.getX());
    				                    double y_move = Math.abs(mStartPos.y - event.getY());
    				                    
    				                    // Decide the drag direction on the first move beyond the minimum distance
    				                    if(mIsFirstMoveEvent)
    				                    {
    				                    	// On the first move the larger axis wins, and a tie
    				                    	// goes horizontal. Nothing happens until that axis has
    				                    	// moved at least 50 px. Example: dx 30, dy 60 chooses
    				                    	// vertical; dx 60, dy 60 chooses horizontal.
    				                    	if (x_move < y_move)
        				                    {
        				                    	if (y_move < MIN_CONTROL_DISTANCE)
        				                    	{
        				                    		return true;
        				                    	}
        				                    }
        				                    else				                    
        				                    { 
        				                    	if (x_move < MIN_CONTROL_DISTANCE)
        				                    	{
        				                    		return true;
        				                    	}
        				                    	mIsLeftRightDrag = true;
        				                    }
                        					// Volume, brightness and the side flags are set even
                        					// for horizontal drags, so any decided drag blocks a
                        					// pinch from starting and stops a second finger from
                        					// arming two-finger handling.
                        					mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        					mStartBrightness = AquaNUtil.getScreenBrightness(getContext());
                        					Log.i(TAG, "StartBrightness " + mStartBrightness);
                        					// The start x compared with half the screen width
                        					// picks the side: the right half uses
                        					// gestureDragRightUpDownMode and the left half
                        					// gestureDragLeftUpDownMode.
                        					if (mStartPos.x > screen_w/2)
                        					{
                        						mIsVolumeControl = true;
                        						mIsBrightControl = false;
                        					}
                        					else
                        					{
                        						mIsVolumeControl = false;
                        						mIsBrightControl = true;
                        					}
                        					mIsFirstMoveEvent = false;
    				                    }
    				                    
                        				// The boolean passed on only picks the left-side (true) or
                        				// right-side (false) mode setting, so with other settings
                        				// it does not have to mean brightness or volume.
                        				if (!mIsLeftRightDrag)
                        				{
                        					if (mIsVolumeControl)
			                            	{
			                        			Log.i(TAG, "onUpDownDragGesture false");
			                            		//false表示調切Volume, true表示調切bright
			                            		onUpDownDragGesture(false,event);
			                            	}
			                            	else
			                            	{
			                            		Log.i(TAG, "onUpDownDragGesture true");
			                            		onUpDownDragGesture(true,event);
			                            	}
                        				}
                        				else
                        				{
			                            	Log.i(TAG, "onLeftRightEndGesture call2222");
				                    		onLeftRightDragGesture(event); 
                        				}
								}
                        	}
			    				break;
			         		
			case MotionEvent.ACTION_POINTER_DOWN:   
			         		 			Log.i(TAG, "ACTION_POINTER_DOWN");
			                        	// A second finger arms two-finger handling only when zoom
			                        	// is enabled and no one-finger control has been decided;
			                        	// mStartPos moves to the first finger.
			                        	if (mIsZoomInOut && !mIsBrightControl && !mIsVolumeControl && !mIsLeftRightDrag) 
			                        	{
			                            	mMode = 2; 
			                        		if (event.getPointerCount() == 2) { 
				                            	mStartPos = new PointF( event.getX( 0 ), event.getY( 0 ));
				                            	mStartPos2 = new PointF( event.getX( 1 ), event.getY( 1 ) );
				                            	mCenter = new PointF( (event.getX( 0 ) + event.getX( 1 ))/2, ( event .getY( 0 ) + event.getY( 1 ))/2 );
				                            	Log.i(TAG, "two fingers touch down");  
			                        		} 
			                            }
			                        	
			    				break; 
		}

		return true; 
	}  
	
	private Point getPos()
	{
		// The video's pan offset is stored as its left and top layout margins.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
		return new Point(lp.leftMargin, lp.topMargin);
	}
	
	private void setPos(int x, int y)
	{
		// Uses the same clamping as applyScale with the params' own width and height: a video
		// smaller than the view is centred, and a larger one cannot leave a gap at either edge.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;

		if (lp.leftMargin > 0 && getWidth() < lp.width)
		{
			lp.leftMargin = 0;
		}
		else if (getWidth() > lp.width)
		{
			lp.leftMargin = (getWidth() - lp.width)/2;
		}
		else if (lp.leftMargin < getWidth() - lp.width)
		{
			lp.leftMargin = getWidth() - lp.width;
		}
		if (lp.topMargin > 0 && getHeight() < lp.height)
		{
			lp.topMargin = 0;
		}
		else if (getHeight() > lp.height)
		{
			lp.topMargin = (getHeight() - lp.height)/2;
		}
		else if (lp.topMargin < getHeight() - lp.height)
		{
			lp.topMargin = getHeight() - lp.height;
		}
		lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
		lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);
		mVideoLayout.requestLayout();
	}
	
	void onUpDownDragGesture(boolean isBright,MotionEvent motionevent)
	{
		// Called on every vertical move. Levels come from the values captured when the drag began,
		// so the result depends only on the total distance from the start point. The callback is
		// notified before the override check, so it also sees moves it then handles itself.
		Log.i(TAG, "GESTURE onUpDownDragGesture =====================");
		AquaNMediaController  media = getMediaController();
		if(media.getVisibility() == View.VISIBLE)
		{
			hideUI();
		}
		
		Display screendisplay;
		DisplayMetrics displayMetrics;
		int screen_w ;
		int screen_h ;
		// Screen width and height
		if (getContext() instanceof Activity) {			                            
			screendisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);               
			}else{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screendisplay = wm.getDefaultDisplay();
			displayMetrics = new DisplayMetrics();  
			screendisplay.getMetrics(displayMetrics);
		}
		
		Point screen_wh = new Point();
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(!isFragmentMode)
			{
				screendisplay.getRealSize(screen_wh);
				screen_w = screen_wh.x; 
				screen_h = screen_wh.y;
			}
			else
			{
				screen_w = getWidth(); 
				screen_h = getHeight();
			}
		}
		else
		{
			screen_w = displayMetrics.widthPixels;
			screen_h = displayMetrics.heightPixels;
		}
		
		// The isBright flag only chooses which side's mode setting applies; the switch below then
		// acts on that mode.
		int mode = 0;
		
		if (isBright)
		{
			mode = gestureDragLeftUpDownMode;
		}
		else
		{
			mode = gestureDragRightUpDownMode;
		}
		
		if (gesturcallback != null) {
			if (isBright)
				gesturcallback.onLeftUpDownAction(mStartPos.y, motionevent.getY());
			else
				gesturcallback.onRightUpDownAction(mStartPos.y, motionevent.getY());
		}
		
		if (gesturcallback != null && gesturcallback.gestureActionOverride()) {
			return;
		}
		
		switch (mode) 
		{
			case GESTURE_MODE_DRAG_BRIGHT: //bright
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_BRIGHT");
					// Dragging up by a full screen height adds 1.0. Example: start brightness 128
					// and an upward drag of 480 px on a 1920 px screen give 128/255 + 0.25 ≈
					// 0.752, which sets (int)(255 × 0.752) = 191.
					float pixel_unit2 = (mStartPos.y - motionevent.getY()) / screen_h;
					float present = mStartBrightness/MAX_BRIGHTNESS+pixel_unit2;
					
					if (present > 1)
					{
						present = 1;
					}
					else if (present < 0)
					{
						present = 0;
					}
					AquaNUtil.setScreenBrightness(getContext(), (int)(MAX_BRIGHTNESS * present));
					setScreenBrightnessValue((int)(MAX_BRIGHTNESS * present));
					showBrigntnessText(present*100);
							
			break;
			case GESTURE_MODE_DRAG_VOLUME: //volume
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_VOLUME");
				// mStartVolume is a float, so the division keeps its fraction. Example: start 6 of
				// maximum 15 and an upward drag of a fifth of the screen give 0.4 + 0.2 = 0.6,
				// which sets volume (int)(15 × 0.6) = 9.
				float pixel_unit4 = (mStartPos.y - motionevent.getY()) / screen_h;
				float present2 = mStartVolume/mMaxVolume + pixel_unit4;
				
				if (present2 < 0)
				{
					present2 = 0;
				}
				else if (present2 > 1)
				{
					present2 = 1;
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(mMaxVolume * present2), 0);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				showVolumeText(present2*100);
			break;
			
			default:
				break;
		}
	}
	

	
	@Override
	public void setMediaController(AquaNMediaController controller) 
	{
		super.setMediaController(controller);
		
		// Only a controller with an unlock button gets a lock listener; that listener disables the
		// subtitle view while locked and enables it again on unlock.
		if (controller.getBtnUnlock() != null)
		{
			controller.setOnLockListener(
				new AquaNMediaController.OnLockListener() 
				{
					public void onLock(boolean isLock) 
					{
						if (isLock)
						{
							getSubtitleView().setEnabled(false);
						}
						else
						{
							getSubtitleView().setEnabled(true);
						}
					}
				});
		}
	}	
	
	@Override
	protected void setResizeVideo(int w, int h, boolean scale)
	{
		// Stores the fitted size and posts applyScale, so an active zoom is applied again to the
		// new size after the base class has resized the layout.
		super.setResizeVideo(w, h, scale);
		mVideoHeight = h;
		mVideoWidth = w;
		
		mHandler.post(
				new Runnable()
				{
					@Override
					public void run() 
					{
						applyScale();
					}
		});
	}
	
	
	@Override
	public void stopPlayback() {
		super.stopPlayback();
	}
	
	@Override
	public void toggleScreen() {
		super.toggleScreen();
	}
}
