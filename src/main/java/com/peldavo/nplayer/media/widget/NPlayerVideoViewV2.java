/*
 * Adds touch-gesture control on top of the base video view: one- and two-finger drags change
 * brightness, volume, seek position, playback rate or video panning, pinches zoom the picture, and
 * taps or long presses run configurable commands. onTouchEvent sorts each touch sequence using the
 * shared mMode, mStartPos and the mIsLeftRightDrag/mIsVolumeControl/mIsBrightControl flags. It
 * passes every move to onLeftRightDragGesture or onUpDownDragGesture and the lift to the matching
 * end handler. Which action each gesture performs is read from SettingManager in init and again on
 * each tap. A short-lived overlay shows the current value and is removed by mHandler 500 ms after
 * its last update, timers drive hold-to-seek and brightness stepping, and setting popups are
 * opened and closed in pairs.
 */
package com.peldavo.nplayer.media.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.peldavo.common.widget.DonutProgress;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.TwoFingerGestureDetector;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.DrillModeSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;
import com.peldavo.nplayer.widget.setting.SubtitleSettingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NPlayerVideoViewV2 extends VideoViewV2  {
    public final String TAG = "NPlayerVideoViewV2";

	/**
	 * Runs on the thread that built the view. Any message removes the gesture overlay. The
	 * show*Text methods use message 0 as a 500 ms hide timer, which they cancel and re-arm on
	 * every update.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {        
        	if ( mGestureDisplayLayout != null ) {
	        	removeView(mGestureDisplayLayout);
	        	mGestureDisplayLayout = null;
        	}
        }        
	};

	
	/**
	 * Drag actions that the horizontal and the left- and right-half vertical drags can be mapped
	 * to. init loads the one- and two-finger mappings from SettingManager.
	 */
	public static final int GESTURE_MODE_NONE = 0;
	public static final int GESTURE_MODE_DRAG_BRIGHT = 1;
	public static final int GESTURE_MODE_DRAG_VOLUME = 2;
	public static final int GESTURE_MODE_DRAG_SEEK = 3;	
	public static final int GESTURE_MODE_REVERSE_SEEK = 4;
	public static final int GESTURE_MODE_FORWARD_BACKWARD = 5;
	public static final int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
	public static final int GESTURE_MODE_NEXT_TRACK = 7;
	public static final int GESTURE_MODE_PREV_TRACK = 8;
	public static final int GESTURE_MODE_VIDEO_PAN = 9;
	public static final int GESTURE_MODE_PLAYBACK_RATE = 10;
	public static final int GESTURE_MODE_DEFAULT_PLAYBACK_RATE = 11;

	/**
	 * Commands for single tap, double tap and long press, dispatched by on_gesture. A value with
	 * no case in its switch has no built-in effect there.
	 */
	public static final int TAP_MODE_NONE = 0;
	public static final int TAP_MODE_SHOW_HIDE_MENU = 1;
	public static final int TAP_MODE_PLAY_PAUSE = 2;
	public static final int TAP_MODE_VIDEO_SCACLE = 3;
	public static final int TAP_MODE_SCREEN_LOCK = 4;
	public static final int TAP_MODE_POPUP_PLAY = 5;
	public static final int TAP_MODE_FAST_FORWARD_BACKWARD = 6;
	public static final int TAP_MODE_TRACK = 7;
	public static final int TAP_MODE_DEFAULT_PLAYBACK_RATE = 8;

	public static final int REPEAT_MODE_OPEN = 1;
	public static final int REPEAT_MODE_CLOSE = 2;

	
	public interface OnGestureCommandListener {		
		public boolean onGestureCommand(int gestureMode);		
	}
	
	public interface OnSeekChangeListener {
		void onSeekStartTouch(NPlayerVideoView videoView);
		void onSeekEndTouch(NPlayerVideoView videoView);
	}
	
	/**
	 * on_gesture asks this listener first; a true return skips the built-in command.
	 */
	private NPlayerVideoView.OnGestureCommandListener mOnGestureCommandListener;
	public void setOnGestureCommandListener(NPlayerVideoView.OnGestureCommandListener gstureCommandListener) {
		mOnGestureCommandListener = gstureCommandListener;		
	}
			
	/**
	 * Used as min(180, duration in seconds), so a clip shorter than 180 s has its whole length
	 * mapped to one screen width.
	 */
	private final double SECOND_WIDTH_UNIT = 180;  // 화면 넓이 기준으로 180초 = 1화면 이동
		
	private AudioManager mAudioManager;
	private double mPrevVolume;
	/**
	 * Captured on the first decisive move. Each drag result is this start value plus an offset
	 * proportional to the total drag distance, so moves don't accumulate rounding.
	 */
	private double mStartVolume;
	/**
	 * Playback position in ms captured on ACTION_DOWN; seek drags add their offset to this rather
	 * than to the live position.
	 */
	private double mStartPosition;
	private double mStartPlaybackRate;
	
	/**
	 * Pixels the finger must travel along its dominant axis before a drag is classified; smaller
	 * moves leave the gesture undecided.
	 */
	private final double MIN_CONTROL_DISTANCE = 50;

	private int mStartBrightness;
	/**
	 * Scale between the system brightness value (0 to 255) and the 0 to 1 fraction the drag maths
	 * uses.
	 */
	private final float MAX_BRIGHTNESS = 255.0f;	
	
	private ComponentName mRemoteControlResponder;
	private boolean mIsVolumeControl = false;
	/**
	 * Touch origin, or the two-finger midpoint. Null means no drag is tracked, and the move
	 * handlers bail out on it.
	 */
	private PointF mStartPos = null;
	/**
	 * Latched on the first decisive move: a horizontal drag, or, for a drag, which half of the
	 * screen it began in. While any is set, pinch zoom and a second-finger start are suppressed.
	 */
	private boolean mIsLeftRightDrag = false;
	private boolean mIsBrightControl = false;
	/**
	 * True until the first move past MIN_CONTROL_DISTANCE, when the start values are captured.
	 */
	private boolean mIsFirstMoveEvent = false;
	/**
	 * Set when a seek drag paused playback, so the lift calls suspendResume to restart it.
	 */
	private boolean mIsPaused = false;
			
    private GestureDisplayLayout mGestureDisplayLayout;	    
    private Timer mSeekingTimer;
    private Handler mSeekingHandler;
    private Timer mBrightnessTimer;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Current zoom relative to the fitted video size; 1 means unzoomed, and pinches keep it within
	 * 0.1 to 3.0.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Fitted video size from the last setResizeVideo, multiplied by mScaleFactor in applyScale.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Maximum music-stream volume. It is forced to 1 on fixed-volume devices so the volume maths
	 * works on the player's 0 to 1 volume.
	 */
	private int mMaxVolume;
		
	NPlayerVideoView.ResizeMoveAnimation anim;
	private DonutProgress mDonutProgress;
	
	/**
	 * Applied only when the overlay is created, so setDisplayTextColor affects overlays created
	 * afterwards.
	 */
	private int mDisplayTextColor;
	
	/**
	 * Persists the choice so init restores it on the next construction; onTouchEvent feeds the
	 * pinch detector only while it is true.
	 */
	public void setZoomInOutEnable(boolean enable) {
		mIsZoomInOut = enable;
		SettingManager.setVideoScalable(getContext(), enable ? 1 : 0);
	}
		
	public NPlayerVideoViewV2(Context context) {
        super(context);
        init();      
	}
    
    public NPlayerVideoViewV2(Context context, AttributeSet attrs) {	        
        super(context, attrs);
        init();
    }
                   
    /**
     * Touch state: 0 idle, 1 after ACTION_DOWN (one-finger drag), 2 after a second pointer
     * (two-finger drag), 3 once a pinch passes its threshold. ACTION_MOVE only acts in modes 1 and
     * 2, and one-shot drags set 0 to ignore the rest of the touch.
     */
    private int mMode = 0;
    private PointF mCenter = null;

	private boolean mIsZoomInOut = true;

	/**
	 * True once a seek drag has started; cleared by the end handlers.
	 */
	private boolean mIsStartSeek = false;

    @Override
    protected void setResizeVideo(int videoWidth, int videoHeight, boolean redraw) {
    	// Records the fitted size, then posts applyScale so the current zoom is reapplied after
    	// this call returns, on top of the size the base class just set.
    	super.setResizeVideo(videoWidth, videoHeight, redraw);
    	mVideoHeight = videoHeight;
    	mVideoWidth = videoWidth;
    	if ( mHandler != null ) {
    		mHandler.post(new Runnable() {		
    			@Override
    			public void run() {				
    				applyScale(mScaleFactor);		    		    				
    			}
    		});
    	}
    }

    /**
     * Pinch listener that multiplies mScaleFactor by each frame's scale factor once the pinch has
     * been recognised.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	/**
    	 * Product of the scale factors since the pinch began, used only to test the 10% threshold.
    	 */
    	private float mS = 1.f;
    	/**
    	 * Scale currently displayed by mScaleRunnable while it steps toward mScaleFactor.
    	 */
    	private float mCurScaleFactor;
    	private int mPrevPercent;
    	private float startScaleFactor;
    	
    	@Override
    	public boolean onScaleBegin(ScaleGestureDetector detector) {    		    		    		    		   	
    		// Resets the threshold product and snapshots the zoom each time a pinch starts.
    		mS = 1.f;
    		mCurScaleFactor = mScaleFactor;
    		mPrevPercent = (int) (mScaleFactor * 100);
    		return true;
    	}
    	
    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		// A drag that has already latched, or mMode 4, wins over the pinch: the event is
    		// consumed but the zoom is left alone.
    		if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl || mMode == GESTURE_MODE_REVERSE_SEEK) {
    			return true;
    		}
    		
    		// Until the pinch is recognised, factors only accumulate in mS. Mode 3 is set once the
    		// product leaves 0.9 to 1.1, e.g. 1.05 × 1.06 = 1.113. Earlier frames' factors are
    		// never applied, which gives a small dead zone before zooming starts.
    		if ( mMode != 3 ) {    			    			
    			mS *= detector.getScaleFactor();
    			if ( Math.abs(1.f - mS) > 0.1f) {
        	    	mMode = 3;    				
    			} else {
    				return true;
    			}
    		}
    		    	    		
    		String TAG = "NPlayerVideoViewV2";
    		NLog.i(TAG, "onScale start : " + (Math.abs(mScaleFactor - mCurScaleFactor) < 0.01f));

    		// Applies only this frame's factor: 1.5 × 1.1 = 1.65, while 2.9 × 1.1 = 3.19 is
    		// clamped to 3.0.
    		mScaleFactor *= detector.getScaleFactor();
	    	mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));	    	
	    	applyScale(mScaleFactor);
	    	
    		showScaleText(mScaleFactor);

	    	return true;
    	}    

    	@Override
    	public void onScaleEnd(ScaleGestureDetector detector) {
    	}
    	
    	/**
    	 * Once posted, steps mCurScaleFactor by 0.01 toward mScaleFactor, applying and displaying
    	 * each step and reposting itself. When the gap is no longer above 0.01 it snaps to the
    	 * target; going from 1.00 to 1.05 takes about four runs.
    	 */
    	private Runnable mScaleRunnable = new Runnable() {		
			@Override
			public void run() {
				String TAG = "NPlayerVideoViewV2";
				NLog.i(TAG, "onScale - " + mCurScaleFactor + " / " + mScaleFactor + " " + Math.abs( mScaleFactor - mCurScaleFactor));
				if ( mCurScaleFactor > mScaleFactor ) { 
					mCurScaleFactor -= 0.01f;
				} else {
					mCurScaleFactor += 0.01f;					
				}
				
				if ( Math.abs( mScaleFactor - mCurScaleFactor) > 0.01f ) {
					applyScale(mCurScaleFactor);
		    		NLog.i(TAG, "onScale :" + mCurScaleFactor + " / " + mScaleFactor);
		    	    showScaleText(mCurScaleFactor);

					post(mScaleRunnable);
				} else {
					mCurScaleFactor = mScaleFactor;
				}
			}
		};
    }
    
	@Override
	public void toggleScreen() {
		// Resets zoom to 1 before the base class toggles the fit mode, so the new mode starts
		// unzoomed.
		mScaleFactor = 1.f;
    	applyScale(mScaleFactor);
		super.toggleScreen();
	}

	@SuppressWarnings("deprecation")
	private void init() {	    	
    	// The zoom switch and gesture mappings come from stored settings and replace the field
    	// defaults declared further down.
    	mIsZoomInOut = ( SettingManager.getVideoScalable(getContext()) == 1 ) ;
    	
		gestureDragLeftRight = SettingManager.getScreenHorizontalDragMode(getContext());
		gestureDragLeftUpDownMode = SettingManager.getScreenLeftVerticalDrag(getContext());
		gestureDragRightUpDownMode = SettingManager.getScreenRightVerticalDrag(getContext());
		twoFingerGestureDragLeftRight = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
		twoFingerGestureDragLeftUpDownMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
		twoFingerGestureDragRightUpDownMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());
		
 		// The detector is fed only when zoom is enabled, the API is 11 or higher, and the media
 		// type is 1.
 		mScaleDetector = new ScaleGestureDetector( getContext(), new ScaleListener() );
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);        
        mRemoteControlResponder = new ComponentName(getContext().getPackageName(),
                NPlayerVideoView.RemoteControlReceiver.class.getName());
        // The reflective lookup must come before onResume, which registers the media-button
        // component through the methods found here.
        initRemoteControlRegisterationMethods();
        
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// On API 21+ a fixed-volume device can't change the stream volume, so the maximum becomes
		// 1 and the volume commands switch to the player's own volume.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			if (mAudioManager.isVolumeFixed())
				mMaxVolume = 1;
		}
        
        mDisplayTextColor = getContext().getResources().getColor(R.color.menu_text_color);
        
        getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));
        
        // Long presses on subtitles are consumed with no action.
        getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {			
			@Override
			public void onLongPress(MotionEvent e) {
			}
		});
		mSubtitleSettingView = null;
		
		// Two-finger taps have their own configurable commands, dispatched through on_gesture like
		// one-finger taps.
		mTwoFingerGestureDetector = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				String TAG ="NPlayerVideoViewV2";
				NLog.i(TAG, "onSingleTapConfirmed"); 

				int gestureMode = SettingManager.getTwoFingerSingleTapMode(getContext());
				on_gesture(gestureMode, e.getX(), e.getY());
				return true;
			}
			
		    @Override
		    public boolean onDoubleTap(MotionEvent e) {
		    	int gestureMode = SettingManager.getTwoFingerDoubleTapMode(getContext());
				on_gesture(gestureMode, e.getX(), e.getY());
		        return true;
		    }			
			
			// Returning true on down lets the detector go on to report taps and double taps.
			@Override public boolean onDown(MotionEvent e) { return true; }    
		});
				
	}
    
    private TwoFingerGestureDetector mTwoFingerGestureDetector;



	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	/**
	 * Animates a view's FrameLayout margins linearly from its current edges to the target margins
	 * over 10 ms.
	 */
	public class ResizeMoveAnimation extends Animation {
		private final String TAG = "ResizeMoveAnimation";
		View view;
		int fromLeft, toLeft;
		int fromTop, toTop;
		int fromRight, toRight;		
		int fromBottom, toBottom;

		int width;
		int height;
		
		public ResizeMoveAnimation(View view, int toLeft, int toTop, int toRight, int toBottom) {
			this.view = view;
			this.toLeft = toLeft;
			this.toTop = toTop;
			this.toRight = toRight;
			this.toBottom = toBottom;

			fromLeft = view.getLeft();
			fromTop = view.getTop();
			fromRight = view.getRight();
			fromBottom = view.getBottom();
			
			width = view.getWidth();
			height = view.getHeight();

			setDuration(10);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {		
			// Each margin is from + (to − from) × t; e.g. fromLeft 0 and toLeft 100 give
			// leftMargin 50 at t = 0.5.
			float left = fromLeft + ( toLeft - fromLeft) * interpolatedTime;
			float top =  fromTop +  ( toTop - fromTop) * interpolatedTime;
			float right = fromRight + ( toRight - fromRight) * interpolatedTime; 
			float bottom = fromBottom + (toBottom - fromBottom) *interpolatedTime;  

			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
			p.leftMargin = (int) left;
			p.topMargin = (int) top;
			p.rightMargin = (int) right;
			p.bottomMargin = (int) bottom;
			p.width = (int)(width + left + right);
			p.height = (int)(height + top + bottom); 
			
    		NLog.i(TAG,  "applyTransformation : " + left + " " + right + " " + interpolatedTime);

    		// Both the target and the surface are re-laid out on each frame so the video follows
    		// the animated frame.
    		view.requestLayout();
    		if ( mSurfaceView != null ) {
    			mSurfaceView.requestLayout();
    		}
		}
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		super.onSingleTapConfirmed(e);
			      		
		String TAG ="NPlayerVideoViewV2";
		NLog.i(TAG, "onSingleTapConfirmed");
		
		// The command is re-read on every tap, so a settings change takes effect without
		// rebuilding the view.
		singleTapMode = SettingManager.getSingleTapMode(getContext());
		on_gesture(singleTapMode, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		super.onDoubleTap(e);		
		
		// Double taps do nothing while the controls are locked or absent.
		if ( getMediaController() == null || getMediaController().isLockUI() )  {
			return true;
		}
						
		doubleTapMode = SettingManager.getDoubleTapMode(getContext());
		// In popup-play mode with the video zoomed, a double tap only resets zoom to 1 and shows
		// it. A double tap at scale 1 goes on to on_gesture.
		if (doubleTapMode == TAP_MODE_POPUP_PLAY && mScaleFactor != 1 ) {
			mScaleFactor = 1;
			showScaleText(mScaleFactor);
			applyScale(mScaleFactor);
			return true;
		}
				
		on_gesture(doubleTapMode, e.getX(), e.getY());
		return true;
	}
		
	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		
		// Only single-finger long presses run a command. It is skipped when long-touch and drill
		// mode are both on, unless drill-mode subtitles are showing.
		if (e.getPointerCount() == 1) {
			isLongTouchPress();
			isDrillMode();
			isShowDrillModeSubtitle();
			if ( isLongTouchPress() && isDrillMode() && !isShowDrillModeSubtitle() ) {
				return;							
			}
			
			longPressMode = SettingManager.getLongPressMode(getContext());
			on_gesture(longPressMode, e.getX(), e.getY());
			return;
		}		
	}

		
	/**
	 * Dispatches taps, double taps and long presses from one or two fingers to their built-in
	 * actions.
	 */
	private void on_gesture(int gestureMode, float x, float y) {
		// The listener gets first refusal only when a controller exists and isn't locked; a true
		// return means it handled the command.
		if ( mOnGestureCommandListener != null && getMediaController() != null && !getMediaController().isLockUI() ) {
			if ( mOnGestureCommandListener.onGestureCommand(gestureMode) ) {
				return;
			}
		}
		
		switch(gestureMode) {
			case TAP_MODE_SHOW_HIDE_MENU:
				if ( getMediaController() != null ) {
					if ( getMediaController().getVisibility() == View.VISIBLE ) {
						hideUI();
					} else {
						showUI();
					}
				}
				break;
			case TAP_MODE_VIDEO_SCACLE:
		    	if ( getMediaController() == null || getMediaController().isLockUI() ) break;
				
				toggleScreen();
				break;
			case TAP_MODE_FAST_FORWARD_BACKWARD:
				// The thirds use integer division: on a 1080-pixel view, x > 720 jumps forward, x
				// < 360 jumps back, and the middle toggles play/pause.
				if ( x > getWidth()/3 * 2) {
					doForward();
				} else if ( x < getWidth() /3 * 1){
					doBackward();
				} else {
					// playing or pause
					if ( isPlaying() ) {
						pause();
					} else {
						start();
					}					
				}
				break;
			case TAP_MODE_PLAY_PAUSE:
				if ( isPlaying() ) pause();
				else start();
			
				break;
			case TAP_MODE_NONE:
				break;
			case TAP_MODE_SCREEN_LOCK:
				// Locks the controls if needed and then shows them, so the locked state is
				// visible.
				if ( getMediaController() != null ) {
					if ( !getMediaController().isLockUI() ) getMediaController().lockUI();
					showUI();
				}
				break;
			case TAP_MODE_TRACK: {
				// tap right : next
				if (x > getWidth() / 2) {
					playNextFile();
				} else {
					// tap left : prev
					playPrevFile();					
				}	
				break;
			}
			case TAP_MODE_DEFAULT_PLAYBACK_RATE:
				setPlaybackRate(1.0);
				break;
		}		
	}
	
	/**
	 * Icons shown in the gesture overlay; the setters below swap them for later overlays.
	 */
	private int mGestureVolumeResourceId = R.drawable.gesture_speaker;
	private int mGestureBrightnessResourceId = R.drawable.gesture_bright;
	private int mGestureForwardResourceId = R.drawable.gesture_right;
	private int mGestureBackwardRecsourdId = R.drawable.gesture_left;

	public void setGestureVolumeResourceId(int resourceId) {
		mGestureVolumeResourceId = resourceId;
	}

	public void setGestureBrightnessResourceId(int resourceId) {
		mGestureBrightnessResourceId = resourceId;
	}

	public void setGestureForwardResourceId(int resourceId) {
		mGestureForwardResourceId = resourceId;
	}

	public void setGestureBackwardRecsoureId(int resourceId) {
		mGestureBackwardRecsourdId = resourceId;
	}
	
	/**
	 * Defaults that hold only until init replaces them from SettingManager.
	 */
	private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
	private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
	private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;
	
	private int twoFingerGestureDragLeftUpDownMode = GESTURE_MODE_VIDEO_PAN;
	private int twoFingerGestureDragRightUpDownMode = GESTURE_MODE_VIDEO_PAN;
	private int twoFingerGestureDragLeftRight = GESTURE_MODE_VIDEO_PAN;

	/**
	 * Overwritten from settings on each tap, double tap or long press.
	 */
	private int singleTapMode = TAP_MODE_SHOW_HIDE_MENU;
	private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
	private int longPressMode = TAP_MODE_SCREEN_LOCK;

	@Override
	public boolean onTouchEvent(MotionEvent event_) {
		// The base class and the two-finger tap detector see every event, even while locked,
		// because the lock check comes after them.
		super.onTouchEvent(event_);

		if ( mTwoFingerGestureDetector != null ) mTwoFingerGestureDetector.onTouchEvent(event_);
		
		// While locked, no drag or pinch is processed, but the event is still consumed.
		if ( getMediaController() != null && getMediaController().isLockUI() ) return true; // lock UI
			
		if (mIsZoomInOut && Build.VERSION.SDK_INT >= 11 && getMediaType() == 1 )
			mScaleDetector.onTouchEvent(event_);
	            
		// The view must live in an Activity context; any other Context makes this cast throw
		// ClassCastException.
		Activity act = (Activity) getContext();
		DisplayMetrics dm = new DisplayMetrics(); 
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);   
				
		final int action = event_.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			
			// touches on the status bar are ignored
			if ( getStatusBarMode() == 0 && event_.getY(0) < VideoView.getStatusBarHeight(getContext()) ) {
				return true;
			}
						
			// Every gesture starts in mode 1, with a fresh origin and the playback position to
			// seek from.
			mMode = 1;
			mStartPos = new PointF(event_.getX(), event_.getY());
			mStartPosition = getCurrentPosition();
						
			mIsFirstMoveEvent = true;			
			mIsLeftRightDrag = false;
			mIsVolumeControl = false;
			mIsBrightControl = false;
			mIsPaused = false;
			break;		
		}	
		case MotionEvent.ACTION_MOVE: {
		    // Two-finger moves track the midpoint of both pointers and act only in mode 2.
		    if(event_.getPointerCount()==2) {
		        float mCurrentX = (event_.getX(0) + event_.getX(1)) / 2;
		        float mCurrentY = (event_.getY(0) + event_.getY(1)) / 2;
		        
		        if ( mStartPos == null ) break;
		        
		        PointF pos = new PointF(mCurrentX, mCurrentY);
		        		        		        
		        if ( mMode == 2 ) {
					double XDist = Math.abs(mStartPos.x - pos.x);
					double YDist = Math.abs(mStartPos.y - pos.y);

			        // Classification mirrors the one-finger path. It waits until the dominant axis
			        // moves 50 px, marks horizontal drags, and snapshots the start values. It then
			        // picks volume for drags begun in the right half and brightness for the left.
			        if (mIsFirstMoveEvent) {
						if (XDist < YDist) {
							if (YDist < MIN_CONTROL_DISTANCE) {
								break;
							}
						} else {
							if (XDist < MIN_CONTROL_DISTANCE) {								
								break;
							} else {
								mIsLeftRightDrag = true;
							}
						}

						mStartVolume = (double) mAudioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						mStartPlaybackRate = getPlaybackRate();
						mStartBrightness = Util.getScreenBrightness(
								getContext());
						NLog.i(TAG, "StartBrightness "
								+ mStartBrightness);
												
						if ( mStartPos.x > getWidth()/2 ) {
							mIsVolumeControl = true;
							mIsBrightControl = false;
						} else {
							mIsVolumeControl = false;
							mIsBrightControl = true;
						}
						
						mIsFirstMoveEvent = false;						
					}

					// Once classified, each move is passed on with the two-finger flag set, so the
					// two-finger mapping is used.
					if ( mIsLeftRightDrag ) {
						onLeftRightDragGesture(pos, true);
					} else {
						if ( mIsVolumeControl ) {
							onUpDownDragGesture(false, pos, true);							
						} else {
							onUpDownDragGesture(true, pos, true);
						}
					}
		        }
		        
		    } else {

		    	// Moves are ignored once an end handler has cleared the origin.
		    	if ( mStartPos == null ) break;
		    	
		    	double XDist = Math.abs(mStartPos.x - event_.getX());
				double YDist = Math.abs(mStartPos.y - event_.getY());
				
				if (mMode == 1) {
					// Example: from (500, 400), a move to (530, 440) is 30/40 px, below 50, so
					// nothing happens. At (520, 470), Y is dominant at 70 px, so a vertical drag
					// starts on the brightness side, since 500 < 540 on a 1080-pixel view.
					if (mIsFirstMoveEvent) {
						
						if (XDist < YDist) {
							if (YDist < MIN_CONTROL_DISTANCE) {
								break;
							}
						} else {
							if (XDist < MIN_CONTROL_DISTANCE) {								
								break;
							} else {
								mIsLeftRightDrag = true;
							}
						}						

						mStartVolume = (double) mAudioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						mPrevVolume = mStartVolume;
						mStartPlaybackRate = getPlaybackRate();
						mStartBrightness = Util.getScreenBrightness(
								getContext());
						NLog.i(TAG, "StartBrightness "
								+ mStartBrightness);
							
						// The side flags are set for horizontal drags too; the end handlers test
						// mIsLeftRightDrag first, so it still wins.
						if ( mStartPos.x > getWidth()/2 ) {
							mIsVolumeControl = true;
							mIsBrightControl = false;
						} else {
							mIsVolumeControl = false;
							mIsBrightControl = true;
						}
						
						mIsFirstMoveEvent = false;						
					}

					// Every move recomputes from the start values, so the result depends only on
					// the total offset from the origin; panning is the exception, since it
					// advances its origin on each move.
					if ( mIsLeftRightDrag ) {
						onLeftRightDragGesture(new PointF(event_.getX(), event_.getY()), false);
					} else {
						if ( mIsVolumeControl ) {
							onUpDownDragGesture(false, new PointF(event_.getX(), event_.getY()), false);							
						} else {
							onUpDownDragGesture(true, new PointF(event_.getX(), event_.getY()), false);
						}						
					}
				}
		    }
			break;		
		}		
	    case MotionEvent.ACTION_UP:	    case MotionEvent.ACTION_POINTER_UP:			  
		    // A lift with two pointers down ends a two-finger drag at their midpoint. Otherwise
		    // the one-finger end handler runs at the lifting position.
		    if ( event_.getPointerCount()==2) {
		    	if ( mMode == 2 ) {
			        float mCurrentX = (event_.getX(0) + event_.getX(1)) / 2;
			        float mCurrentY = (event_.getY(0) + event_.getY(1)) / 2;
			        PointF pos = new PointF(mCurrentX, mCurrentY);
		    		if ( mIsLeftRightDrag ) {
				    	onLeftRightEndGesture(pos, true);
		    		} else if (mIsBrightControl) {
		    			onUpDownEndGesture(true,pos);
		    		} else if (mIsVolumeControl) {
		    			onUpDownEndGesture(false,pos);
		    		}
		    		
		    		// Restarts playback that a seek drag paused.
		    		if ( mIsPaused ) {
		    			suspendResume();
		    		}
		    	}
		    } else {
		    	if (mStartPos == null) {
	        		break;
	        	}
		    	
		    	if ( mIsLeftRightDrag ) {
		    		onLeftRightEndGesture(new PointF(event_.getX(),event_.getY()), false);
		    	} else if (mIsBrightControl) {
		    		onUpDownEndGesture(true,new PointF(event_.getX(),event_.getY()));
		    	} else if (mIsVolumeControl) {
		    		onUpDownEndGesture(false,new PointF(event_.getX(),event_.getY()));
		    	}
		    	
		    	if ( mIsPaused ) {
		    		suspendResume();
		    	}
		    }
		    
    		// Mode 0 means a finger left down after a two-finger gesture drives nothing until a
    		// new ACTION_DOWN.
    		mMode = 0;
			mIsVolumeControl = false;
			mIsBrightControl = false;

			break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	    	// 한쪽방향 제스처가 시작되면 확대축소 시작 안하게 하기
				        	
	        if ( !mIsBrightControl && !mIsVolumeControl && !mIsLeftRightDrag) {
			   mMode = 2;
			   
			   if(event_.getPointerCount()==1) {
		    	
		       } else if(event_.getPointerCount()==2) {
		    	   mStartPos = new PointF(event_.getX(0), event_.getY(0));
		           float mCurrentX = (event_.getX(0) + event_.getX(1)) / 2;
		           float mCurrentY = (event_.getY(0) + event_.getY(1)) / 2;
		           	
		           // The origin becomes the midpoint of the two fingers, so later two-finger moves
		           // measure from there.
		           mCenter = new PointF(mCurrentX, mCurrentY);
				   mStartPos = mCenter;
		       }   
	        }
	       break;		
	    case MotionEvent.ACTION_CANCEL:
	    	// Cancel clears the side flags so they no longer block a later second finger or pinch.
	    	mIsVolumeControl = false;
			mIsBrightControl = false;
			   
	    	break;
	    default:		    		
			break;
		}
		
		// Returning true keeps this view receiving the rest of the touch sequence.
		return true;
	}
    
    /**
     * Straight-line distance between two points; e.g. (0, 0) to (3, 4) gives 5.
     */
    public double getDistance(PointF p1, PointF p2) {
        return Math.sqrt(Math.pow(Math.abs(p2.x - p1.x), 2) + Math.pow(Math.abs(p2.y - p1.y), 2));
      }
    
    private PlayerSettingView mPlayerSettingView;
	private PlaySettingView mPlaySettingView;
	private RepeatSettingView mRepeatSettingView;
	private DrillModeSettingView mDrillModeSettingView;
	private DecoderSettingView mDecoderSettingView;
	private ScreenSettingView mScreenSettingView;
	private RateSettingView mRateSettingView;
	private SubtitleSettingView mSubtitleSettingView;
    
    /**
     * Closes the player, decoder, play, repeat, rate and screen popups and drops their references;
     * the drill-mode and subtitle popups are not touched here.
     */
    public void hideAllSettingView() {    	
    	if (mPlayerSettingView != null) {
    		mPlayerSettingView.close();
    		mPlayerSettingView = null;
    	}
    	if (mDecoderSettingView != null) {
    		mDecoderSettingView.close();
    		mDecoderSettingView = null;
    	}
		if (mPlaySettingView != null) {
			mPlaySettingView.close();
			mPlaySettingView = null;
		}
		if (mRepeatSettingView != null) {
			mRepeatSettingView.close();
			mRepeatSettingView = null;
		}
		if (mRateSettingView != null) {
			mRateSettingView.close();
			mRateSettingView = null;
		}
		if (mScreenSettingView != null) {
			mScreenSettingView.close();
			mScreenSettingView = null;
		}  
	}
    
    public void showSettingView(PlayerSettingView.OnWillSubtitleListener listener, ArrayList<SubtitleInfo> subtitleInfos) {    	
    	// Each show method keeps at most one instance: it closes an open one, builds a fresh popup
    	// and, where a dismiss listener is set, clears the field when the popup closes.
    	if (mPlayerSettingView != null) {
    		mPlayerSettingView.close();
    		mPlayerSettingView = null;
    	}
    	
		mPlayerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this, this, this);
		mPlayerSettingView.setOnWillAddSubtitleListener(listener);
		mPlayerSettingView.setSubtitleInfos(subtitleInfos);
		mPlayerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {    			
			@Override
			public void onDismiss() {
				mPlayerSettingView = null;
			}
		});
		mPlayerSettingView.show(this);
	}

    public void showScreenSettingView() {
    	if (mScreenSettingView != null) {
    		mScreenSettingView.close();
    		mScreenSettingView = null;
    	}
    	
		mScreenSettingView = new ScreenSettingView(getContext(), this);
		mScreenSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mScreenSettingView = null;
				
			}
		});
		mScreenSettingView.show(this);
	}
    
    public void showPlaySettingView() {
    	if (mPlaySettingView != null) {
    		mPlaySettingView.close();
    		mPlaySettingView = null;
    	}
    	
		mPlaySettingView = new PlaySettingView(getContext(), this, this);
		mPlaySettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPlaySettingView = null;
				
			}
		});
		mPlaySettingView.show(this);
	}
    
    public void showDecoderSettingView(DecoderSettingView.OnDecoderChangedListener onDecoderChangedListener) {    	
    	if (mDecoderSettingView != null) {
    		mDecoderSettingView.close();
    		mDecoderSettingView = null;
    	}
    	
		mDecoderSettingView = new DecoderSettingView(getContext(), this, onDecoderChangedListener);
		mDecoderSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mDecoderSettingView = null;
				
			}
		});
		mDecoderSettingView.show(this);
	}
    
	public void showRepeatSettingView() {
		if (mRepeatSettingView != null) {
			mRepeatSettingView.close();
			mRepeatSettingView = null;
		}

		mRepeatSettingView = new RepeatSettingView(getContext(), this);
		mRepeatSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mRepeatSettingView = null;
			}
		});
		mRepeatSettingView.show(this);
    }
    
    public void showDrillModeSettingView(DrillModeSettingView.OnDrillModeChangedListener onDrillModeChangedListener) {
    	if (mDrillModeSettingView != null) {
    		mDrillModeSettingView.close();
    		mDrillModeSettingView = null;
    	}
    	
		mDrillModeSettingView = new DrillModeSettingView(getContext(), this, onDrillModeChangedListener);
		mDrillModeSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mDrillModeSettingView = null;
				
			}
		});
    	mDrillModeSettingView.show(this);	
	}
    
    public void showRateSettingView() {
    	if ( mRateSettingView != null ) {
    		mRateSettingView.close();
    		mRateSettingView = null;
    	}
    	
		mRateSettingView = new RateSettingView(getContext(), this);
		mRateSettingView.show(this);		
	}
	
	/**
	 * Steps brightness by 10% every 200 ms, starting at once, until endBrightness. A call made
	 * while the timer is running is ignored.
	 */
	public void beginBrightness(final boolean up) {		
		if (mBrightnessTimer != null) return;
		if (isEnabled() == false) return;
		
		mBrightnessTimer = new Timer();
		mBrightnessTimer.schedule(new TimerTask() {
			@Override
			public void run() {								
				if ( mHandler != null ) {
					// Timer ticks run on a background thread, so each change is posted to mHandler
					// to reach the window and overlay on the view's thread.
					mHandler.post(new Runnable() {				
						@Override
						public void run() {							
							int value = Util.getScreenBrightness(getContext());
							// Example going up from 128: 0.502 + 0.1 = 0.602, and × 255 = 153.5,
							// stored as 153. The value is also saved in DataManager.
							float brightnessPercent = value / 255.0f;
							if ( up ) {
								brightnessPercent += 0.1f;
								if (brightnessPercent > 1.0f) brightnessPercent= 1.0f;
								
								float brightness = brightnessPercent * 255.0f;
								Util.setScreenBrightness(getContext(), (int) brightness);				
								DataManager.getInstance(getContext()).setScreenBrightnessValue((int)brightness);
								showBrigntnessText( brightnessPercent * 100);	
							} else {
								brightnessPercent -= 0.1f;
								if (brightnessPercent < 0.f) brightnessPercent= 0.f;
								
								float brightness = brightnessPercent * 255.0f;
								// Going down is floored at 1 rather than 0, so a brightness of 0
								// is never passed on.
								if (brightness == 0.0) brightness = 1.0f;
								Util.setScreenBrightness(getContext(), (int) brightness);								
								DataManager.getInstance(getContext()).setScreenBrightnessValue((int)brightness);
								showBrigntnessText( brightnessPercent * 100);								
							}
						}
					});					
				}
			}
		}, 0, 200);
	}
		
	public void endBrightness() {
		if (mBrightnessTimer != null) {
			// Cancelling and nulling the timer lets the next beginBrightness start a new one.
			mBrightnessTimer.purge();
			mBrightnessTimer.cancel();
			mBrightnessTimer = null;			
		}
	}
	
	public boolean isVolumeControl() {
		return mIsVolumeControl;
	}
	
	public void beginForward() {
		beginSeek(true);
	}
	
	public void endForward() {
		endSeek();
	}
	
	public void beginBackward() {
		beginSeek(false);
	}
	
	public void endBackward() {
		endSeek();
	}
	
	/**
	 * Hold-to-seek: runs doForward or doBackward every 200 ms, the first at once. It refuses to
	 * start when already running, without a positive duration, or without an enabled controller.
	 */
	private void beginSeek(final boolean isForward) {
		if (mSeekingTimer != null) return;
		
		boolean isAvailableFF = (getDuration() > 0.0);
		
		if (isAvailableFF && getMediaController() != null && getMediaController().isEnabled()) {			
		} else {
			return;
		}
		
		mSeekingTimer = new Timer();
		// The Handler binds to the calling thread's Looper, so beginSeek must be called from a
		// Looper thread such as the UI thread; the ticks are posted there.
		mSeekingHandler = new Handler();
		mSeekingTimer.schedule(new TimerTask() {
			@Override
			public void run() {								
				mSeekingHandler.post(new Runnable() {				
					@Override
					public void run() {							
						if (isForward) {
							doForward();
						} else {
							doBackward();
						}				
						
						// Each jump also posts onUpdateHideUITime through NotificationCenter to
						// its observers.
						NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
					}
				});
			}
		}, 0, 200);
	}
	
	private void endSeek() {
		if (mSeekingTimer != null) {
			mSeekingTimer.purge();
			mSeekingTimer.cancel();
			mSeekingTimer = null;
		}
		
		// Dropping pending callbacks stops ticks that are already queued from seeking after
		// release.
		if ( mSeekingHandler != null ) {
			mSeekingHandler.removeCallbacksAndMessages(null);
			mSeekingHandler = null;
		}
	}
	
	private void showScaleText(float scaleFactor) {
		// The overlay is created lazily on first use and reused until mHandler removes it; every
		// show*Text method follows this pattern.
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		// Cancelling the pending hide and re-arming it keeps the overlay up while updates arrive
		// and removes it 500 ms after the last one.
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setScaleText(scaleFactor);
        mHandler.sendEmptyMessageDelayed(0, 500); 
	}
	
	/**
	 * Used where the stream volume is adjustable; shows steps out of the maximum.
	 */
	public void showVolumeText(int current, int max) {
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setVolumeDisplay(current, max, mGestureVolumeResourceId); 
        mHandler.sendEmptyMessageDelayed(0, 500); 
	}
	
	/**
	 * Used on fixed-volume devices; shows a percentage.
	 */
	public void showVolumeText(double current) {
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setVolumeDisplay(current, mGestureVolumeResourceId); 
        mHandler.sendEmptyMessageDelayed(0, 500); 
	}
	
	
	private void showBrigntnessText(float percent) {
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setBrightnessDisplay(percent, mGestureBrightnessResourceId); 
        mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Callers pass true for a move backward (target before the start) and false for a move
	 * forward, as doBackward and doForward do.
	 */
	private void showSeekingText(String text, boolean isForward) {
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setSeekingDisplay(text, isForward, mGestureBackwardRecsourdId, mGestureForwardResourceId); 
        mHandler.sendEmptyMessageDelayed(0, 500); 
	}
	
	public void showPlaybackRateText(double playbackRate) {
		if ( mGestureDisplayLayout == null ) {
			mGestureDisplayLayout = new GestureDisplayLayout(getContext());
			mGestureDisplayLayout.setTextColor(mDisplayTextColor);
			addView(mGestureDisplayLayout);
		}
		
		mHandler.removeMessages(0);		
		mGestureDisplayLayout.setPlaybackRate(playbackRate); 
        mHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	public void setDisplayTextColor(int color) {
		mDisplayTextColor = color;
	}
	
	/**
	 * Reads the video layout's top-left offset from its margins; this is the position that panning
	 * moves.
	 */
	private Point getPos() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		return new Point(lp.leftMargin, lp.topMargin);
	}
	
	/**
	 * Clamps a pan target on each axis. A layout larger than the view stays covering it, with its
	 * margin between view size − layout size and 0. A smaller one is centred, and an equal one
	 * only has a negative offset raised to 0.
	 */
	private void setPos(int x , int y) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		
		// Example: view 1080, layout 2160: x = 100 becomes 0 and x = −1500 becomes −1080. A
		// 720-wide layout sits at (1080 − 720) / 2 = 180 whatever x is.
		if ( lp.leftMargin > 0 && getWidth() < lp.width ) {
			lp.leftMargin = 0;
		} else if ( getWidth() > lp.width ) {		
			lp.leftMargin = (getWidth() - lp.width) / 2;
		} else {
			if ( lp.leftMargin < getWidth() - lp.width ) {
				lp.leftMargin = getWidth() - lp.width;				
			}
		}
		
		if ( lp.topMargin > 0 && getHeight() < lp.height ) {
			lp.topMargin = 0;
		} else if ( getHeight() > lp.height ) {
			lp.topMargin = (getHeight() - lp.height)/2;
		} else {
			if ( lp.topMargin < getHeight() - lp.height ) {
				lp.topMargin = getHeight() - lp.height;
			}
		}		

		// Right and bottom margins are derived so the margins and size add up to the view; e.g.
		// layout 2160 at left −540 in a 1080 view gives 1080 − 1620 = −540.
		lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
		lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);

		// The surface is resized to the layout so the picture fills the moved frame.
		if ( mSurfaceView != null ) {
			mSurfaceView.getLayoutParams().width = lp.width;
			mSurfaceView.getLayoutParams().height = lp.height;
			mSurfaceView.requestLayout();
		}
		mVideoLayout.requestLayout();
	}
	
	/**
	 * Stores the factor and resizes the video layout to the fitted size times the factor. Where
	 * the zoomed video overflows the view, it keeps the old centre; the work is done only on API
	 * 11 or higher.
	 */
	public void applyScale(float scaleFactor) {	
		mScaleFactor = scaleFactor;
		
        String TAG = "NPlayerVideoViewV2";

    	NLog.i(TAG, "applyScale : " + scaleFactor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();

			// Skips the work when the layout already has that size, so repeated calls with the
			// same factor cost no relayout.
			if ( lp.height == (int)(mVideoHeight * scaleFactor) &&
					lp.width == (int)(mVideoWidth * scaleFactor) ) {
				return;
			}
			
			// Centre of the current layout, used to zoom around the point now in view.
			int cx = lp.leftMargin + lp.width / 2;
			int cy = lp.topMargin + lp.height / 2;

			{
				lp.height = (int)(mVideoHeight * scaleFactor);
				lp.width = (int)(mVideoWidth * scaleFactor);
			}

			// At factor 1, the base class recalcLayout(false) places the fitted video instead of
			// the margin rules below.
			if ( scaleFactor == 1.f ) {
				if ( mSurfaceView != null ) {
					mSurfaceView.getLayoutParams().width = lp.width;
					mSurfaceView.getLayoutParams().height = lp.height;
					mSurfaceView.requestLayout();
				}
				mVideoLayout.requestLayout();
				recalcLayout(false);
				NLog.e(TAG, "applyScale");
				return;
			}

			{
				// Example: view 1080 wide, video 1080 × 608 at factor 2 gives width 2160. The old
				// centre 540 gives left 540 − 1080 = −540, inside [−1080, 0], so it stays. At
				// factor 0.5 the 540-wide video is centred at left 270.
				if ( getWidth() < lp.width ) {
					lp.leftMargin = cx - lp.width / 2;
					
					if ( lp.leftMargin < getWidth() - lp.width ) {
						lp.leftMargin = getWidth() - lp.width;
					} else if (lp.leftMargin > 0) {
						lp.leftMargin = 0;						
					}
				} else if ( getWidth() > lp.width ) {
					lp.leftMargin = (getWidth() - lp.width) / 2;
				} else {
					if ( lp.leftMargin < getWidth() - lp.width ) {
						lp.leftMargin = getWidth() - lp.width;				
					}
				}
			}
			
			{
				// Vertical placement follows the same three cases, using height and top margin.
				if ( getHeight() < lp.height ) {
					lp.topMargin = cy - lp.height / 2;
					
					if ( lp.topMargin < getHeight() - lp.height ) {
						lp.topMargin = getHeight() - lp.height;
					} else if (lp.topMargin > 0) {
						lp.topMargin = 0;						
					}					
				} else if ( getHeight() > lp.height ) {
					lp.topMargin = (getHeight() - lp.height)/2;
				} else {
					if ( lp.topMargin < getHeight() - lp.height ) {
						lp.topMargin = getHeight() - lp.height;
					}
				}
			}
			
			if ( mSurfaceView != null ) {
				mSurfaceView.getLayoutParams().width = lp.width;
				mSurfaceView.getLayoutParams().height = lp.height;
				mSurfaceView.requestLayout();
			}
			mVideoLayout.requestLayout();
	    	NLog.i(TAG, String.format("applyScale size : %d %d %d %d", 
	    			getWidth(), getHeight(),
	    			lp.width, lp.height));
	    	NLog.i(TAG, String.format("applyScale margin : %d %d %d %d", 
	    			lp.leftMargin, lp.topMargin,
	    			lp.rightMargin, lp.bottomMargin));
        }
                
	}
	
	/**
	 * Looked up once by reflection in init. They stay null when AudioManager lacks the method, and
	 * register and unregister then do nothing.
	 */
	private Method mRegisterMediaButtonEventReceiver;
	private Method mUnregisterMediaButtonEventReceiver;
	
	private void initRemoteControlRegisterationMethods() {
        try {
        	if ( mRegisterMediaButtonEventReceiver == null )
        		mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod(
                    	"registerMediaButtonEventReceiver",
                    	new Class[] { ComponentName.class });
        	
			if ( mUnregisterMediaButtonEventReceiver == null )
				mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod(
					"unregisterMediaButtonEventReceiver",
					new Class[] { ComponentName.class });
        } catch (NoSuchMethodException e) {}
	}
	
	/**
	 * Registers the receiver component through the reflected method. An exception thrown inside
	 * the call is rethrown as itself if it is a RuntimeException or Error, and otherwise wrapped
	 * in a RuntimeException.
	 */
	private void registerRemoteControl() {
        try {
	        if ( mRegisterMediaButtonEventReceiver == null ) return;
        	mRegisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
        	ie.printStackTrace();
        }
    }
	
	/**
	 * Mirror of registerRemoteControl, called from onPause so the component stays registered only
	 * between resume and pause.
	 */
	private void unregisterRemoteControl()  {
        try {
        	if ( mUnregisterMediaButtonEventReceiver == null ) return;
        	mUnregisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
        } catch (InvocationTargetException ite) {
        	Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            System.err.println("unexpected " + ie);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		registerRemoteControl();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterRemoteControl();
	}

	/**
	 * Volume can only be fixed from API 21, where AudioManager reports it; earlier APIs always
	 * count as adjustable.
	 */
	private boolean isVolumeFixed() {
		return Build.VERSION.SDK_INT >= 21 && mAudioManager.isVolumeFixed();
	}

	/**
	 * Receives broadcasts and only logs them, with an extra log line for media-button presses.
	 */
	public class RemoteControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String TAG = "NPlayerVideoViewV2";
			NLog.i(TAG, "RemoteControlReceiver : " + intent.getAction() );
			if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				NLog.i(TAG, "Intent.ACTION_MEDIA_BUTTON");
			}
		}
		
	}
		
	@Override
	public void setMediaController(IMediaController controller) {
		// The controller must be non-null, because its lock listener is installed right after the
		// base call.
		super.setMediaController(controller);
		controller.setOnLockListener(new IMediaController.OnLockListener() {			
			@Override
			public void onLock(boolean isLock) {
				// Locking disables subtitle interaction and hides the system bars. Tablets before
				// KitKat get fullscreen flags without immersive or hidden navigation, and other
				// devices get immersive hide-navigation flags. The layout is recalculated if the
				// controls are hidden.
				if ( isLock ) {
					getSubtitleView().setEnabled(false);
			    	if ( isAvailableNavigationBar() && Build.VERSION.SDK_INT >= 14 ) {
						if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice( getContext() ) ) {
							setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_FULLSCREEN);
						} else {		
							setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					    }
						
						if ( !isShowUI() ) {
							recalcLayout(false);
						}
			    	}		    	
				} else {					
					// Unlocking re-enables subtitles and shows the controls.
					getSubtitleView().setEnabled(true);
					showUI();
				}
			}
		});
		
	}
	
	@Override
	public void stopPlayback() {
		// Closes the player settings popup before the base class stops playback.
		if ( mPlayerSettingView != null ) {
			mPlayerSettingView.close();
			mPlayerSettingView = null;
		}		
		super.stopPlayback();
	}
	
	/**
	 * Ends a horizontal drag. Seek modes with a known duration end the controller's preview and
	 * clear the overlay text, then the origin is cleared so further moves are ignored.
	 */
	void onLeftRightEndGesture(PointF pos, boolean isTwoFinger) {
		int gesture_mode = gestureDragLeftRight; 
		if ( isTwoFinger ) {
			gesture_mode = twoFingerGestureDragLeftRight;
		}
		
		switch(gesture_mode) {
			case GESTURE_MODE_DRAG_SEEK:
			case GESTURE_MODE_REVERSE_SEEK:
				if (getDuration() <= 0.0) {
					return;
				}
				
				if ( getMediaController() != null ) {
					getMediaController().endPreview();
				}
				mIsStartSeek = false;
				clearText();
				break;
		}
				
		mStartPos = null;
		mIsStartSeek = false;
	}
	
	/**
	 * Ends a vertical drag by clearing the origin and the seek flag; brightness and volume have
	 * already taken effect while dragging.
	 */
	void onUpDownEndGesture(boolean isPlayUp, PointF pos) {		
		Activity act = (Activity) getContext();
		DisplayMetrics dm = new DisplayMetrics(); 
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);   
				
		mStartPos = null;
   	    mIsStartSeek = false;
	}
	
	void onTwoFingerLeftRightEndGesture(MotionEvent pos) { 
	}
	
	/**
	 * Applies one horizontal drag move using the one- or two-finger mapping. Apart from panning,
	 * each case measures from the origin and the start values, so the same finger position always
	 * gives the same result.
	 */
	void onLeftRightDragGesture(PointF pos, boolean twoFinger) {
		int gesture_mode = gestureDragLeftRight; 
		if ( twoFinger ) {
			gesture_mode = twoFingerGestureDragLeftRight;
		}
		switch (gesture_mode) {			
		    case GESTURE_MODE_DRAG_BRIGHT: /* brightness leftRight */
    	    {
    	    	// Example: start brightness 128 (0.502) plus a 270-pixel drag right on a 1080 view
    	    	// adds 0.25, giving 0.752, or 191. A result of 0 is raised to 1.
    	    	float brightnessPercent = (pos.x - mStartPos.x) / (float) getWidth();
    	    	float brightness = mStartBrightness / MAX_BRIGHTNESS + brightnessPercent;
    	    	
				if (brightness > 1.0f)
					brightness = 1.0f;
				if (brightness < 0.0f)
					brightness = 0.0f;
				
				float value = brightness * MAX_BRIGHTNESS;	
				if ( value == 0.0 ) value = 1.0f;
				Util.setScreenBrightness(getContext(), (int) value);
				
				DataManager.getInstance(getContext()).setScreenBrightnessValue((int)value);

				showBrigntnessText( brightness * 100);								
				break;
    	    }  
		    case GESTURE_MODE_DRAG_VOLUME: {
		    	// dragging to the left raises the volume
		    	double volumeChange = (mStartPos.x - pos.x) / (float) getWidth();
		    	// Example: max 15, start 6 (0.4), drag left 270 of 1080 gives 0.65, so volume 9
		    	// (9.75 truncated). The system volume UI flag is passed only with Bluetooth A2DP
		    	// or a wired headset.
		    	double volumePercent = mStartVolume / mMaxVolume + volumeChange;
		    	if ( volumePercent < 0.0 ) volumePercent = 0.0;
		    	if ( volumePercent > 1.0 ) volumePercent = 1.0;

		    	int volume = (int) (mMaxVolume * volumePercent);
		    	mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
		    	// setStreamVolume gets the 0 to 1 fraction; fixed-volume devices show a percentage
		    	// instead of steps.
		    	setStreamVolume(volumePercent);
		    	if ( isVolumeFixed() ) {
		    		showVolumeText( volumePercent * 100.0 );
		    	} else {
		    		showVolumeText( volume, mMaxVolume );
		    	}
		    	break;
		    }
		    case GESTURE_MODE_DRAG_SEEK: 
			case GESTURE_MODE_REVERSE_SEEK: { 
				if (getDuration() <= 0.0) {
					return;
				}
				
				if ( !isSeekable() ) return;
				
				// Playback is paused during the drag and resumed by suspendResume on lift, through
				// mIsPaused.
				if ( isPlaying() ) {
					suspendPause();
					mIsPaused = true;
				}
							
				double xDist = mStartPos.x - pos.x;
				// Pixels per second = width / min(180, duration in s). Example: 1080 px and a
				// 10-minute clip give 6 px/s. Dragging right 120 px gives xDist −120, or −20000
				// ms, negated for DRAG_SEEK to +20 s; REVERSE_SEEK keeps −20 s.
				double step = xDist / (getWidth() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0)) * 1000;

				if ( gesture_mode == GESTURE_MODE_DRAG_SEEK ) {
					step = -step;	
				}
								
				double final_pos = mStartPosition + step;
				if (final_pos > getDuration()) {
					final_pos = getDuration();
				}
				if ( final_pos < 0 ) {
					final_pos = 0.0;
				}
							
				// The preview starts once per drag and only if a controller exists; this move only
				// updates the controller's time and does not call seekTo here.
				if ( !mIsStartSeek ) {										
			    	NLog.i(TAG, "isCellular : " + Util.isCellular(getContext()));
			    	NLog.i(TAG, "isWifi : " + Util.isWifi(getContext()));

					if ( getMediaController() != null ) {
						getMediaController().beginPreview();
						mIsStartSeek = true;
					}					
				} 
				
				String text = String.format("%s (%s)",
						Util.timeToString(final_pos - mStartPosition),Util.timeToString(final_pos));
				if ( final_pos - mStartPosition < 0.0 ) {
					showSeekingText(text, true);
				} else {
					showSeekingText(text, false);
				}
				
				if ( getMediaController() != null ) {
					getMediaController().setCurrentTime((int)final_pos);
				}
				break; }
			case GESTURE_MODE_FORWARD_BACKWARD:
			case GESTURE_MODE_REVERSE_FORWARD_BACKWARD: { 
				if ( !isSeekable() ) return;
				
				double xDist = pos.x  - mStartPos.x;
				// Here step is in seconds, not ms; drags worth less than 10 s (60 px at 6 px/s)
				// are ignored.
				double step = xDist / (getWidth() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0));

				if ( Math.abs(step) < 10.0 ) {
					break;// it seems seekChange as many times as it's move short distance
				}								
				
				// Jump sizes come from DataManager in seconds and are converted to ms; the jump is
				// taken from the live position, not from mStartPosition.
				float forwardSec = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
				float backwardSec = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;
				
				double final_pos = 0.0;
				if ( gesture_mode == GESTURE_MODE_FORWARD_BACKWARD ) {	
					if ( step > 0.0f ) {
						final_pos = (double) getCurrentPosition() + forwardSec;						
					} else {
						final_pos = (double) getCurrentPosition() - backwardSec;						
					}				
				} else {
					if ( step > 0.0f ) {
						final_pos = (double) getCurrentPosition() - backwardSec;						
					} else {
						final_pos = (double) getCurrentPosition() + forwardSec;						
					}									
				}

				if (final_pos > getDuration()) {
					final_pos = getDuration();
				}
				if ( final_pos < 0 ) {
					final_pos = 0.0;
				}
				
				if ( getMediaController() != null ) {
					getMediaController().setCurrentTime((int)final_pos);
				}
				
				double fast_bwd_step = 0, fast_fwd_step = 0;
				
				// When the navigation setting is 0, an unlimited fast step is passed in the
				// direction moved from the drag start, or both if the position is unchanged;
				// otherwise both stay 0.
				if ( SettingManager.getNavigationValue(getContext()) == 0 ) {
					if ( final_pos - mStartPosition > 0 ) {
						fast_fwd_step = Double.MAX_VALUE;				
					} else if ( final_pos - mStartPosition < 0 ) {
						fast_bwd_step = Double.MAX_VALUE;
					} else {
						fast_bwd_step = Double.MAX_VALUE;
						fast_fwd_step = Double.MAX_VALUE;
					}
				}
				
				seekTo(final_pos, fast_bwd_step, fast_fwd_step);
				// Mode 0 makes this one-shot: later moves in the same touch are ignored, so one
				// drag makes one jump.
				mMode = 0;
				break; 
			}
			case GESTURE_MODE_NEXT_TRACK: { //next file or prev file
				// Moving right (start − pos < 0) plays the next file and moving left the previous
				// one; PREV_TRACK below swaps the directions.
				if (mStartPos.x - pos.x < 0.0f) {
					playNextFile();
				} else {
					playPrevFile();
				}
				
				mMode = 0;
				break;
			}
			case GESTURE_MODE_PREV_TRACK: { //next file or prev file
				if (mStartPos.x - pos.x > 0.0f) {
					playNextFile();
				} else {
					playPrevFile();					
				}
				
				mMode = 0;
				break;
			}
			case GESTURE_MODE_VIDEO_PAN: {
		    	// Panning moves by the change since the last move and then makes this position the
		    	// origin. An axis where the video is smaller than the view stays centred;
		    	// otherwise the offset is clamped so the view stays covered.
		    	PointF curPos = new PointF( pos.x, pos.y );
		    	
		    	float dx = pos.x - mStartPos.x;
		    	float dy = pos.y - mStartPos.y;
		    	
		    	Point videoLayoutPos = getPos();
	    		float newX = videoLayoutPos.x;
	    		float newY = videoLayoutPos.y;
	    		
	    		if ( mVideoLayout.getWidth() < getWidth() ) {
					newX = (float) ((getWidth() - mVideoLayout.getWidth())/2.0f);
				} else {
	    			newX += dx;
	    			if ( newX > 0 ) newX = 0;
	    			if ( newX < getWidth() - mVideoLayout.getWidth()) newX = getWidth() - mVideoLayout.getWidth();  	    			
				}

	    		if ( mVideoLayout.getHeight() < getHeight() ) {
					newY = (float)((getHeight() - mVideoLayout.getHeight())/2.0f);
					
				} else {
	    			newY += dy; 
	    			if ( newY > 0 ) newY = 0;
	    			if ( newY < getHeight() - mVideoLayout.getHeight()) newY = getHeight() - mVideoLayout.getHeight();
				}
	    		setPos((int)newX, (int)newY);
	    		mStartPos = curPos;
	    		break;
			}
		}
			
	}
	
	/**
	 * Applies one vertical drag move; the screen half and the finger count choose among four
	 * configured mappings.
	 */
	void onUpDownDragGesture(boolean isPlayUp, PointF pos, boolean isTwoFinger) {
		int gesture_mode = gestureDragLeftUpDownMode; 
		if ( isPlayUp ) {			
			gesture_mode = gestureDragLeftUpDownMode;
		} else {
			gesture_mode = gestureDragRightUpDownMode;
		}
		
		if ( isTwoFinger ) {
			if ( isPlayUp) {
				gesture_mode = twoFingerGestureDragLeftUpDownMode;
			} else {
				gesture_mode = twoFingerGestureDragRightUpDownMode;
			}
		}
		
		switch (gesture_mode) {			
		    case GESTURE_MODE_DRAG_BRIGHT: { /* brightness upDown */
	    	    // An upward drag raises brightness by its fraction of the height; e.g. start 128
	    	    // and 480 px up on 1920 give 0.502 + 0.25, or 191.
	    	    float brightnessPercent = (mStartPos.y - pos.y) / (float) getHeight();
    	    	float brightness = mStartBrightness / MAX_BRIGHTNESS + brightnessPercent;
 
				if (brightness > 1.0f) brightness = 1.0f;
				if (brightness < 0.0f) brightness = 0.0f;								
				float value = brightness * MAX_BRIGHTNESS;				
				if ( value == 0.0 ) 
					value = 1.0f;
				Util.setScreenBrightness(getContext(), (int) value);
				
				DataManager.getInstance(getContext()).setScreenBrightnessValue((int)value);
								
				showBrigntnessText( brightness * 100);								
				break;
    	    }  
		    case GESTURE_MODE_DRAG_VOLUME: {
		    	// An upward drag raises the volume by its fraction of the height, starting from
		    	// the captured start volume.
		    	double volumeChange = (double) (mStartPos.y - pos.y) / getHeight();
		    	double volumePercent = mStartVolume / mMaxVolume + volumeChange;
		    	if ( volumePercent < 0.0 ) volumePercent = 0.0;
		    	if ( volumePercent > 1.0 ) volumePercent = 1.0;

		    	int volume = (int) (mMaxVolume * volumePercent);
		    	mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
		    	double percent = volumePercent * 100.0;
		    	NLog.i(TAG, "volumePercent : " + volumePercent + " " + percent);
		    	setStreamVolume(volumePercent);
		    	if ( isVolumeFixed() ) {
		    		showVolumeText( percent );
		    	} else {
		    		showVolumeText( volume, mMaxVolume );
		    	}
		    	break;
		    }
			case GESTURE_MODE_DRAG_SEEK: { 
				if (getDuration() <= 0.0) {
					return;
				}
				
				if ( !isSeekable() ) return; 
								
				// Unlike the horizontal seek, this pauses only once per drag and calls seekTo on
				// every move.
				if ( isPlaying() && !mIsPaused ) {
					suspendPause();
					mIsPaused = true;
				}
								
				if ( !mIsStartSeek ) {										
					mIsStartSeek = true;					
				} 
				
				double yDist = pos.y  - mStartPos.y;
				
				// Dragging down moves forward. On a 1920-pixel height with a long clip, 1920 / 180
				// ≈ 10.67 px/s, so 320 px down seeks +30 s from the start position.
				double step = yDist / (getHeight() / Math.min(SECOND_WIDTH_UNIT, getDuration() / 1000.0)) * 1000;				
				double final_pos = mStartPosition + step;
				
				if (final_pos > getDuration()) {
					final_pos = getDuration();
				}
				if ( final_pos < 0 ) {
					final_pos = 0.0;
				}
								
				seekTo(final_pos);
				String text = String.format("%s\n[%s]",
						Util.timeToString(final_pos - mStartPosition),Util.timeToString(final_pos));
					
				if ( final_pos - mStartPosition < 0.0 ) { //backward
					showSeekingText(text, true);
				} else { //forward
					showSeekingText(text, false);
				}
				
				if ( getMediaController() != null ) {
					getMediaController().setCurrentTime((int)final_pos);
				}

				break; }
			case GESTURE_MODE_PLAYBACK_RATE: {
				// Rate = start rate + 4 × drag fraction, so a full-height drag spans 4x; e.g. 1.0
				// and 270 px up on 1080 give 2.0. The result is clamped to 0.1 to 4.0.
				float rate = (mStartPos.y - pos.y)/(float)getHeight();
				
				double playState = mStartPlaybackRate / 4.0;
				playState += rate;
				playState *= 4.0;
				
				if ( playState < 0.1f ) {
					playState = 0.1f;
				} else if ( playState > 4.0f ) {
					playState = 4.0f;
				}

				// Rounds to one decimal. The US symbols give a '.' separator that Float.valueOf
				// can parse, e.g. 1.26 becomes "1.3" and then 1.3.
				DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
				playState = Float.valueOf(decimalFormat.format(playState));				
				
				setPlaybackRate((float)playState);		
				break; }
			case GESTURE_MODE_DEFAULT_PLAYBACK_RATE: {
				setPlaybackRate(1.0);	
				// One-shot, like the jump drag: mode 0 ignores the rest of the touch.
				mMode = 0;
				break;
			}
			case GESTURE_MODE_VIDEO_PAN: {
		    	PointF curPos = new PointF( pos.x, pos.y );
		    	
		    	float dx = pos.x - mStartPos.x;
		    	float dy = pos.y - mStartPos.y;
		    	
		    	Point videoLayoutPos = getPos();
	    		float newX = videoLayoutPos.x;
	    		float newY = videoLayoutPos.y;
	    		
	    		if ( mVideoLayout.getWidth() < getWidth() ) {
					newX = (float) ((getWidth() - mVideoLayout.getWidth())/2.0f);
				} else {
	    			newX += dx;
	    			if ( newX > 0 ) newX = 0;
	    			if ( newX < getWidth() - mVideoLayout.getWidth()) newX = getWidth() - mVideoLayout.getWidth();  	    			
				}

	    		if ( mVideoLayout.getHeight() < getHeight() ) {
					newY = (float)((getHeight() - mVideoLayout.getHeight())/2.0f);
					
				} else {
	    			newY += dy; 
	    			if ( newY > 0 ) newY = 0;
	    			if ( newY < getHeight() - mVideoLayout.getHeight()) newY = getHeight() - mVideoLayout.getHeight();
				}
	    		setPos((int)newX, (int)newY);
	    		mStartPos = curPos;
	    		break;
			}
		}

	}

	@Override
	public void doForward() {
		// Jumps forward by the configured seconds. Past the end, it lands 5 s before the end, or
		// at 0 for clips under 5 s; e.g. 100 s in a 102 s clip with a 10 s step gives 97 s.
		float forwardSec = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
		
		double final_pos = getCurrentPosition();
		double old_pos = (double) final_pos;
		final_pos += forwardSec;
		
		if (final_pos > getDuration()) {
			final_pos = Math.max(0.0, getDuration() - 5000);
		}
		
		seekTo((int) final_pos);
		
		String text = String.format("%s\n[%s]",
				Util.timeToString(final_pos - old_pos),Util.timeToString(final_pos));
		// The overlay is shown only on TV-type devices; the controller time is updated on every
		// device.
		if ( Util.is_gtv_device_type_tv(getContext()) )
			showSeekingText(text, false);
		
		if ( getMediaController() != null ) {
			getMediaController().setCurrentTime((int)final_pos);
		}    			
	}

	@Override
	public void doBackward() {
		// Jumps back by the configured seconds, floored at 0.
		float backwardSec = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;
		
		double final_pos = getCurrentPosition();
		double old_pos = (double) final_pos;
		final_pos -= backwardSec;
		if (final_pos < 0.0) {
			final_pos = 0.0;
		}	
		
		seekTo((int) final_pos);
		
		String text = String.format("%s\n[%s]",
				Util.timeToString(final_pos - old_pos),Util.timeToString(final_pos));
		if ( Util.is_gtv_device_type_tv(getContext()) )
			showSeekingText(text, true);

		if ( getMediaController() != null ) {
			getMediaController().setCurrentTime((int)final_pos);
		}
	}

	@Override
	public void doVolumeUp() {
		// Adds one step, or 5% of the player's 0 to 1 volume on fixed-volume devices. Example: max
		// 15 and volume 7 give 8, maxVolume 0.15, so percent = (8 / 0.15) / 100 = 0.533. Fixed:
		// 0.5 becomes 0.55.
		double amounts = (double) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		double maxVolume = mMaxVolume / 100.f;
		
		boolean isVolumeFixed = false;
	   	if ( Build.VERSION.SDK_INT >= 21 ) {
    		if ( mAudioManager.isVolumeFixed() ) {
    			amounts = (double) mMediaPlayerControl.getVolume();    			
    	    	maxVolume = 0.01;
    	    	isVolumeFixed = true;
    		}
    	}
		
    	double amount = 1;
    	if ( isVolumeFixed )
    		amount = 0.05f;
    	
    	double percent = 0.0;
		amounts += amount;
		// The cap is mMaxVolume, which is 1 on fixed-volume devices, matching the player's 0 to 1
		// volume.
		if (amounts > mMaxVolume) {
			amounts = mMaxVolume;
		}        		
		percent = (amounts / maxVolume) / 100.0;
    	if ( percent < 0 ) percent = 0.0;
    	if ( percent > 1 ) percent = 1.0;            
    	setStreamVolume(percent);
	 	percent = percent * 100;
    		
		// Adjustable devices change the stream volume and show steps; fixed ones change the player
		// volume and show a rounded percentage.
		if ( !isVolumeFixed ) {		    			
			mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, (int) amounts , mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
			showVolumeText( (int) amounts, mMaxVolume );
		} else {
			setVolume(percent / 100.0);
			showVolumeText( Math.round(percent) );
		}
	}

	@Override
	public void doVolumeDown() {
		
		// Mirror of doVolumeUp with a floor of 0; e.g. max 15 and volume 1 give 0, shown as 0 of
		// 15.
		double amounts = (double) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		double maxVolume = mMaxVolume / 100.f;
		
		boolean isVolumeFixed = false;
		
	   	if ( Build.VERSION.SDK_INT >= 21 ) {
    		if ( mAudioManager.isVolumeFixed() ) {
    			amounts = (double) mMediaPlayerControl.getVolume();
    	    	maxVolume = 0.01;
    	    	isVolumeFixed = true;    	    	
    		}
    	}

    	double amount = 1;
    	if ( isVolumeFixed ) amount = 0.05f;

		amounts -= amount;
		if ( amounts < 0.0 ) {
			amounts = 0.0;
		}
    	
		double percent = (amounts / maxVolume)/100.0;                        	
    	if ( percent < 0 ) percent = 0.0;
    	if ( percent > 1 ) percent = 1.0;        	
		
    	setStreamVolume(percent);
    	percent *= 100.0f;
    		
		if ( !isVolumeFixed ) {		    			
			mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, (int) amounts , mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
			showVolumeText( (int) amounts, mMaxVolume );
		} else {
			setVolume(percent / 100.0);
			showVolumeText( Math.round(percent) );
		}
	}
		
	@Override
	public void onInfo(MediaPlayer what, int infoNo, int message) {
		super.onInfo(what, infoNo, message);
		// For this one player info code, the setting popups that hideAllSettingView manages are
		// closed.
		if ( infoNo == 268435475 ) {
			hideAllSettingView();
		}
	}
	
}
