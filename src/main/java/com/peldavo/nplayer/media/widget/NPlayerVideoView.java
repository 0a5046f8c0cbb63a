/*
 * Turns touch gestures on a video view into player commands. One- and two-finger drags adjust
 * brightness, volume, seek position, playback rate or pan, while taps and long presses run
 * configurable actions and pinches scale the video. onTouchEvent first passes each event to the
 * tap detectors and the scale detector. It then tracks a drag from ACTION_DOWN to the first move
 * that passes MIN_CONTROL_DISTANCE, which fixes the drag's axis and screen half. Each later move
 * goes to onUpDownDragGesture or onLeftRightDragGesture, and the release goes to the matching end
 * method. Feedback appears in one shared GestureDisplayLayout overlay, which mHandler removes 500
 * ms after its last update.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.TwoFingerGestureDetector;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;
import com.peldavo.nplayer.widget.setting.SubtitleSettingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Hides lint warnings about newer API calls; runtime SDK_INT checks guard some of them, such as
 * isVolumeFixed and applyScale.
 */
@SuppressLint("NewApi")
public class NPlayerVideoView extends VideoView {
  public final String TAG = "NPlayerVideoView";
  /**
   * Drag modes, chosen per drag direction and finger count from SettingManager in init;
   * onUpDownDragGesture and onLeftRightDragGesture switch on these values.
   */
  public final static int GESTURE_MODE_NONE = 0;
  public final static int GESTURE_MODE_DRAG_BRIGHT = 1;
  public final static int GESTURE_MODE_DRAG_VOLUME = 2;
  public final static int GESTURE_MODE_DRAG_SEEK = 3;
  public final static int GESTURE_MODE_REVERSE_SEEK = 4;
  public final static int GESTURE_MODE_FORWARD_BACKWARD = 5;
  public final static int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
  public final static int GESTURE_MODE_NEXT_TRACK = 7;
  public final static int GESTURE_MODE_PREV_TRACK = 8;
  public final static int GESTURE_MODE_VIDEO_PAN = 9;
  public final static int GESTURE_MODE_PLAYBACK_RATE = 10;
  public final static int GESTURE_MODE_DEFAULT_PLAYBACK_RATE = 11;
  
  /**
   * Tap modes passed to on_gesture by single taps, double taps and long presses, and offered first
   * to OnGestureCommandListener.
   */
  public final static int TAP_MODE_NONE = 0;
  public final static int TAP_MODE_SHOW_HIDE_MENU = 1;
  public final static int TAP_MODE_PLAY_PAUSE = 2;
  public final static int TAP_MODE_VIDEO_SCACLE = 3;
  public final static int TAP_MODE_SCREEN_LOCK = 4;
  public final static int TAP_MODE_POPUP_PLAY = 5;
  public final static int TAP_MODE_FAST_FORWARD_BACKWARD = 6;
  public final static int TAP_MODE_TRACK = 7;
  public final static int TAP_MODE_DEFAULT_PLAYBACK_RATE = 8;
  
  public final static int REPEAT_MODE_OPEN = 1;
  public final static int REPEAT_MODE_CLOSE = 2;

  private final double SECOND_WIDTH_UNIT = 180.0;
  /**
   * Distance in pixels that the first move of a drag must cover along its dominant axis before the
   * drag is classified; smaller moves are swallowed.
   */
  private final double MIN_CONTROL_DISTANCE = 50.0;
  private final float MAX_BRIGHTNESS = 255.0f;

  private ScaleGestureDetector mScaleDetector;
  private AudioManager mAudioManager;
  /**
   * Video size at scale 1, stored by setResizeVideo; applyScale multiplies these by the zoom
   * factor to size mVideoLayout.
   */
  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * Highest STREAM_MUSIC index, used to convert between a stream index and a 0..1 fraction in
   * every volume path.
   */
  private int mMaxVolume;
  private int mDisplayTextColor;
  /**
   * Screen brightness on a 0..255 scale, captured when a drag is classified; brightness drags add
   * their offset to this value divided by 255.
   */
  private int mStartBrightness;
  /**
   * Current zoom, kept within 0.1..3.0 by onScale and reset to 1 by a double tap while zoomed and
   * by toggleScreen.
   */
  private float mScaleFactor = 1.f;
  // touch state: 0 idle, 1 one-finger drag, 2 two-finger drag, 3 pinch zoom
  private int mMode = 0;
  /**
   * Anchor of the current drag; null means no drag is in progress. End handlers clear it, and pan
   * modes move it to the latest point on each step.
   */
  private PointF mStartPos = null;
  private PointF mCenter = null;
  /**
   * mStartPosition is the playback position in ms at ACTION_DOWN, and seek drags add their offset
   * to it. The volume and rate fields are captured at classification, not at touch down.
   */
  private double mStartPosition, mStartVolume, mPrevVolume, mStartPlaybackRate;
  private TwoFingerGestureDetector mTwoFingerGestureDetector;
  private GestureDetector mGestureDetector;
  /**
   * Loaded from the scalable-video setting; while false, pinch zoom and the start of two-finger
   * drags are both ignored.
   */
  private boolean mIsZoomInOut = true;
  /**
   * Set by the first qualifying move. While any of these is set, a second finger cannot start a
   * two-finger drag and pinches do not scale.
   */
  private boolean mIsLeftRightDrag = false;
  private boolean mIsFirstMoveEvent = false;
  private boolean mIsVolumeControl = false;
  private boolean mIsBrightControl = false;
  /**
   * True when a seek drag suspended playback, so that the release calls suspendResume.
   */
  private boolean mIsPaused = false;
  /**
   * Makes a horizontal seek drag call beginPreview only once per drag; end handlers reset it.
   */
  private boolean mIsStartSeek = false;
  private PlayerSettingView mPlayerSettingView;
  private ScreenSettingView mScreenSettingView;
  private PlaySettingView mPlaySettingView;
  private RateSettingView mRateSettingView;
  private RepeatSettingView mRepeatSettingView;
  private DecoderSettingView mDecoderSettingView;
  private SubtitleSettingView mSubtitleSettingView;
  ResizeMoveAnimation anim;
  private TextView mTextPlayTime;
  private int mGestureVolumeResourceId = R.drawable.gesture_speaker;
  private int mGestureBrightnessResourceId = R.drawable.gesture_bright;
  private int mGestureForwardResourceId = R.drawable.gesture_right;
  private int mGestureBackwardRecsourdId = R.drawable.gesture_left;
  /**
   * Defaults only; init replaces all six drag modes with stored settings. The tap modes are
   * re-read from settings on each gesture.
   */
  private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
  private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
  private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;
  private int twoFingerGestureDragLeftUpDownMode = GESTURE_MODE_VIDEO_PAN;
  private int twoFingerGestureDragRightUpDownMode = GESTURE_MODE_VIDEO_PAN;
  private int twoFingerGestureDragLeftRight = GESTURE_MODE_VIDEO_PAN;
  private int singleTapMode = TAP_MODE_SHOW_HIDE_MENU;
  private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
  private int longPressMode = TAP_MODE_SCREEN_LOCK;
  /**
   * Created lazily by the show*Text methods and removed by mHandler.
   */
  private GestureDisplayLayout mGestureDisplayLayout;

  private OnGestureCommandListener mOnGestureCommandListener;
  private OnSeekChangeListener mOnSeekChangeListener;

  /**
   * Any message removes the overlay. Each show*Text call cancels pending what=0 messages and sends
   * a new one 500 ms later, so the overlay stays up while updates keep coming.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (mGestureDisplayLayout != null) {
        removeView(mGestureDisplayLayout);
        mGestureDisplayLayout = null;
      }
    }
  };

  /**
   * Each constructor runs init after super, because init uses the subtitle view and layout set up
   * by the base class.
   */
  public NPlayerVideoView(Context context) {
    super(context);
    init();
  }

  public NPlayerVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public NPlayerVideoView(Context context, boolean useTextureView) {
    super(context, useTextureView);
    init();
  }

  /**
   * The listener sees each on_gesture mode first; returning true skips the built-in action.
   */
  public void setOnGestureCommandListener(OnGestureCommandListener onGestureCommandListener) {
    mOnGestureCommandListener = onGestureCommandListener;
  }

  public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
    mOnSeekChangeListener = onSeekChangeListener;
  }

  @Override
  protected void onInfo(MediaPlayer mp, final int what, final int extra) {
    // For this one info code, the overlay shows the player's new rate when it differs from
    // mPlaybackRate. Every info event still goes on to super.
    if (what == 0x10000020) {
      if (mPlaybackRate != mp.getPlaybackRate()) {
        showPlaybackRateText(mp.getPlaybackRate());
      }      
    }

    super.onInfo(mp, what, extra);
  }

  @Override
  public void doForward() {
    // The setting is in seconds, converted to ms. Example: position 100000 with a 10 s step gives
    // 110000; if the duration is 108000, the target becomes 103000, five seconds before the end,
    // or 0 for clips shorter than 5 s.
    double step = DataManager.getInstance(getContext()).getFastFoward() * 1000.f;
    double currentPosition = getCurrentPosition();

    double newPos = currentPosition + step;
    if (newPos > getDuration()) {
      newPos = Math.max(0, getDuration() - 5 * 1000);
    }
    // Truncates to whole milliseconds before seeking; the overlay below still uses the untruncated
    // newPos.
    double seekPos = (int) newPos;
    seekTo(seekPos);
    // Shows the jump size and the target time; false selects the forward icon.
    showSeekingText(String.format("%s\r\n[%s]", Util.timeToString(newPos - currentPosition), Util.timeToString(newPos)),
                    false);

    // Keeps the controller's time display in step with the jump.
    if (getMediaController() != null) {
      getMediaController().setCurrentTime(seekPos);
    }
  }

  @Override
  public void doBackward() {
    // Same flow as doForward, but the result is clamped at 0 and the overlay shows a negative
    // change with the backward icon.
    double step = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.f;
    double currentPosition = getCurrentPosition();

    double newPos = currentPosition - step;
    if (newPos < 0) {
      newPos = 0;
    }
    double seekPos = (int) newPos;
    seekTo(seekPos);
    showSeekingText(String.format("%s\r\n[%s]", Util.timeToString(newPos - currentPosition), Util.timeToString(newPos)),
                    true);
    if (getMediaController() != null) {
      getMediaController().setCurrentTime(seekPos);
    }
  }

  private boolean isVolumeFixed() {
    // Below API 21 this is false, so the stream-volume path is used.
    return Build.VERSION.SDK_INT >= 21 && mAudioManager.isVolumeFixed();
  }

  @Override
  public void doVolumeUp() {
    boolean isVolumeFixed = isVolumeFixed();
    double index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    // Converts the index to a fraction and adds one tenth of the range. Example: max 15 and index
    // 6 give 6/0.15/100 = 0.4, then 0.5, so volume 7.5 is set as index 7.
    double playerVolume = (index / (mMaxVolume / 100.f)) / 100.0 + 0.1f;
    if (playerVolume < 0) {
      playerVolume = 0;
    }
    if (playerVolume > 1) {
      playerVolume = 1;
    }
    double volume = mMaxVolume * playerVolume;
    double displayVolume = 100 * playerVolume;
    // With adjustable volume, the system stream is changed, and the system volume UI appears only
    // when a headset or A2DP is on. With fixed volume, the player's own volume is set and shown as
    // a percentage.
    if (!isVolumeFixed) {
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                                    (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn()) ? AudioManager.FLAG_SHOW_UI : 0);
      showVolumeText((int) volume, mMaxVolume);
    }
    else {
      setVolume(playerVolume);
      showVolumeText(Math.round(displayVolume));
    }
  }

  @Override
  public void doVolumeDown() {
    boolean isVolumeFixed = isVolumeFixed();
    double index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    // Mirror of doVolumeUp with a tenth subtracted. Example: max 15 and index 6 give 0.3, so index
    // 4 (4.5 truncated).
    double playerVolume = (index / (mMaxVolume / 100.f)) / 100.0 - 0.1f;
    if (playerVolume < 0) {
      playerVolume = 0;
    }
    if (playerVolume > 1) {
      playerVolume = 1;
    }
    double volume = mMaxVolume * playerVolume;
    double displayVolume = 100 * playerVolume;

    // Called before the branch, so it runs whether or not the device volume is fixed.
    setStreamVolume(playerVolume);
    if (!isVolumeFixed) {
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                                    (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn()) ? AudioManager.FLAG_SHOW_UI : 0);
      showVolumeText((int) volume, mMaxVolume);
    }
    else {
      setVolume(playerVolume);
      showVolumeText(Math.round(displayVolume));
    }
  }

  private void on_gesture(int mode, float x, float y) {
    // The listener is consulted only while a controller exists and its UI is unlocked. When the UI
    // is locked, the built-in action below runs directly.
    if (mOnGestureCommandListener != null && getMediaController() != null && !getMediaController().isLockUI()
        && mOnGestureCommandListener.onGestureCommand(mode)) {
      return;
    }

    switch (mode) {
      case NPlayerVideoView.TAP_MODE_DEFAULT_PLAYBACK_RATE:
        setPlaybackRate(1.0);
        break;
      case NPlayerVideoView.TAP_MODE_FAST_FORWARD_BACKWARD:
        // Splits the view at its horizontal middle: taps on the right half jump forward, taps on
        // the left jump back.
        if (x > (float) (getWidth() / 2)) {
          doForward();
        }
        else {
          doBackward();
        }
        break;
      case NPlayerVideoView.TAP_MODE_NONE:
        break;
      case NPlayerVideoView.TAP_MODE_PLAY_PAUSE:
        if (isPlaying()) {
          pause();
        }
        else {
          start();
        }
        break;
      case NPlayerVideoView.TAP_MODE_POPUP_PLAY:
        break;
      // Locks if not yet locked, then shows the UI in either case, so the unlock button can
      // appear.
      case NPlayerVideoView.TAP_MODE_SCREEN_LOCK:
        if (getMediaController() != null) {
          if (getMediaController().isLockUI() == false) {
            getMediaController().lockUI();
          }
          showUI();
        }
        break;
      case NPlayerVideoView.TAP_MODE_SHOW_HIDE_MENU:
        // Toggles the controller UI based on its current visibility; does nothing without a
        // controller.
        if (getMediaController() != null) {
          if (getMediaController().getVisibility() == View.VISIBLE) {
            hideUI();
          }
          else {
            showUI();
          }
        }
        break;
      case NPlayerVideoView.TAP_MODE_TRACK:
        if (x > getWidth() / 2) {
          playNextFile();
        }
        else {
          playPrevFile();
        }
        break;
      case NPlayerVideoView.TAP_MODE_VIDEO_SCACLE:
        // Ignored while locked; toggleScreen also resets the zoom to 1.
        if (getMediaController() != null && !getMediaController().isLockUI()) {
          toggleScreen();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void setMediaController(IMediaController controller) {
    // controller is dereferenced here, so it must not be null.
    super.setMediaController(controller);
    if (controller.getBtnUnlock() != null) {
      // The unlock button unlocks and shows the controls; unlocking then triggers onLock(false)
      // below if the controller reports lock changes.
      controller.getBtnUnlock().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getMediaController().unlockUI();
          showUI();
        }
      });
    }

    controller.setOnLockListener(new IMediaController.OnLockListener() {
      @Override
      public void onLock(boolean locked) {
        if (locked) {
          // While locked, the subtitle view is disabled, and the system bars are hidden when a
          // navigation bar exists. Tablets below API 19 get fullscreen flags that leave navigation
          // visible.
          getSubtitleView().setEnabled(false);          
          if (isAvailableNavigationBar() && Build.VERSION.SDK_INT >= 14) {
            if (Build.VERSION.SDK_INT < 19 && Util.isTabletDevice(getContext())) {
              setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            else {
              setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
            }

            // Re-runs layout after the flag change only when the controller UI is hidden.
            if (isShowUI() == false) {
              recalcLayout(false);
            }
          }
        }
        else {
          // Unlocking re-enables the subtitle view and brings the controls back.
          getSubtitleView().setEnabled(true);
          showUI();
        }
      }
    });
  }

  @Override
  public void stopPlayback() {
    // Only the main settings popup is closed here, before the base class stops playback; other
    // popups are left open.
    if (mPlayerSettingView != null) {
      mPlayerSettingView.close();
      mPlayerSettingView = null;
    }

    super.stopPlayback();
  }

  private void init() {
    // Drag modes are read once here, so a later settings change takes effect only in a new view.
    mIsZoomInOut = SettingManager.getVideoScalable(getContext()) == 1;
    gestureDragLeftRight = SettingManager.getScreenHorizontalDragMode(getContext());
    gestureDragLeftUpDownMode = SettingManager.getScreenLeftVerticalDrag(getContext());
    gestureDragRightUpDownMode = SettingManager.getScreenRightVerticalDrag(getContext());
    
    twoFingerGestureDragLeftRight = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
    twoFingerGestureDragLeftUpDownMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
    twoFingerGestureDragRightUpDownMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());

    mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    // Names the media button receiver component; the reflective register and unregister methods
    // are looked up right after.
    mRemoteControlResponder = new ComponentName(getContext().getPackageName(), RemoteControlReceiver.class.getName());
    initRemoteControlRegisterationMethods();

    mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    mDisplayTextColor = getContext().getResources().getColor(R.color.menu_text_color);
    getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));
    // Gives the subtitle view a long-press listener with an empty body.
    getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {

      @Override
      public void onLongPress(MotionEvent event) {
      }
    });
    mSubtitleSettingView = null;

    // Handles two-finger taps. Each callback acts at the midpoint of the first two pointers and
    // reads its mode from settings at the time of the gesture.
    mTwoFingerGestureDetector = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i(TAG, "onSingleTapConfirmed");
        int mode = SettingManager.getTwoFingerSingleTapMode(getContext());

        // By the time the tap is confirmed, the event may carry only one pointer; in that case
        // nothing runs.
        if (e.getPointerCount() == 2) {
          float x = (e.getX(0) + e.getX(1)) / 2f;
          float y = (e.getY(0) + e.getY(1)) / 2f;
          on_gesture(mode, x, y);
        }

        return true;
      }

      @Override
      public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector keep tracking the gesture to tap callbacks.
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // One-finger double taps are left to mGestureDetector.
        if (e.getPointerCount() < 2) {
          return true;
        }
        int mode = SettingManager.getTwoFingerDoubleTapMode(getContext());
        float x = (e.getX(0) + e.getX(1)) / 2f;
        float y = (e.getY(0) + e.getY(1)) / 2f;

        on_gesture(mode, x, y);
        return true;
      }
    });

    // Handles one-finger taps, double taps and long presses. Each reads its mode from settings
    // when it fires, so changes apply at once.
    mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i(TAG, "onSingleTapConfirmed");
        singleTapMode = SettingManager.getSingleTapMode(getContext());
        on_gesture(singleTapMode, e.getX(), e.getY());
        return true;
      }

      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        // While unlocked and zoomed, a double tap only resets the zoom, for example 1.8 back to
        // 1.0. The configured double-tap action runs only at scale 1 or while locked.
        if (getMediaController() != null && getMediaController().isLockUI() == false) {
          if (mScaleFactor != 1.f) {
            mScaleFactor = 1.f;
            showScaleText(mScaleFactor);
            applyScale(mScaleFactor);
            return true;
          }
        }

        doubleTapMode = SettingManager.getDoubleTapMode(getContext());
        on_gesture(doubleTapMode, e.getX(), e.getY());
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        // Long presses with more than one finger are ignored.
        if (e.getPointerCount() == 1) {
          longPressMode = SettingManager.getLongPressMode(getContext());
          on_gesture(longPressMode, e.getX(), e.getY());
        }
      }
    });

    mTextPlayTime = new TextView(getContext());
  }

  @Override
  protected void setResizeVideo(int width, int height, boolean force) {
    // Stores the new base size, then posts applyScale so the current zoom is reapplied on the next
    // looper pass, after the base class has updated the layout.
    super.setResizeVideo(width, height, force);
    mVideoHeight = height;
    mVideoWidth = width;
    mHandler.post(new Runnable() {
      
      @Override
      public void run() {
        applyScale(mScaleFactor);
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detectors get every event before the lock check, so taps and long presses still work
    // while the UI is locked; drags and pinches do not.
    super.onTouchEvent(event);
    mGestureDetector.onTouchEvent(event);
    mTwoFingerGestureDetector.onTouchEvent(event);

    if (getMediaController() != null && getMediaController().isLockUI()) {
      return true;
    }

    // Pinch zoom needs the zoom setting, API 11 or later, and getMediaType() equal to 1.
    if (mIsZoomInOut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getMediaType() == 1) {
      mScaleDetector.onTouchEvent(event);
    }

    // The view's context must be an Activity, or this cast throws.
    Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        // With status bar mode 0, a touch that begins inside the status bar's height starts no
        // drag, so mStartPos stays null and later moves are skipped.
        if (getStatusBarMode() == 0 && event.getY(0) < getStatusBarHeight(getContext())) {
          return true;
        }
        // Begins a one-finger drag: this resets every per-drag flag and saves the playback
        // position that seek modes offset from.
        mMode = 1;
        mStartPos = new PointF(event.getX(), event.getY());
        mStartPosition = getCurrentPosition();
        mIsFirstMoveEvent = true;
        mIsLeftRightDrag = false;
        mIsVolumeControl = false;
        mIsBrightControl = false;
        mIsPaused = false;
        break;
      }
      case MotionEvent.ACTION_POINTER_DOWN: {
        // A second finger is ignored when zoom is off or when a one-finger drag has already been
        // classified.
        if (!mIsZoomInOut) {
          return true;
        }

        if (mIsBrightControl || mIsVolumeControl || mIsLeftRightDrag) {
          return true;
        }

        mMode = 2;

        if (event.getPointerCount() == 1) {
        }
        else if (event.getPointerCount() == 2) {
          // With two pointers, the anchor ends up as their midpoint, which is the same point the
          // move handler measures from.
          mStartPos = new PointF(event.getX(0), event.getY(0));

          float x = (event.getX(0) + event.getX(1)) / 2f;
          float y = (event.getY(0) + event.getY(1)) / 2f;
          mCenter = new PointF(x, y);
          mStartPos = mCenter;
        }

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (event.getPointerCount() == 2) {
          // Two-finger drags track the midpoint of the first two pointers.
          float x = (event.getX(0) + event.getX(1)) / 2f;
          float y = (event.getY(0) + event.getY(1)) / 2f;
          PointF nowPoint = new PointF(x, y);

          if (mMode == 2) {
            double deltaX = Math.abs(mStartPos.x - nowPoint.x);
            double deltaY = Math.abs(mStartPos.y - nowPoint.y);

            // Classification waits until the dominant axis passes 50 px. Example: dx 30 and dy 60
            // make a vertical drag, while dx 40 and dy 20 return and retry on the next move.
            if (mIsFirstMoveEvent) {
              if (deltaX < deltaY) {
                if (deltaY < MIN_CONTROL_DISTANCE) {
                  return true;
                }
              }
              else {
                if (deltaX < MIN_CONTROL_DISTANCE) {
                  return true;
                }

                mIsLeftRightDrag = true;
              }

              {
                // Start values are taken at classification, not at touch down. The anchor's side
                // of the middle picks volume on the right or brightness on the left; for
                // horizontal drags these flags only matter on release.
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mStartPlaybackRate = getPlaybackRate();
                mStartBrightness = Util.getScreenBrightness(getContext());
                Log.i(TAG, "StartBrightness " + mStartBrightness);
                if (mStartPos.x > getWidth() / 2) {
                  mIsVolumeControl = true;
                  mIsBrightControl = false;
                }
                else {
                  mIsVolumeControl = false;
                  mIsBrightControl = true;
                }
              }

              mIsFirstMoveEvent = false;
            }

            // Dispatch for two-finger moves, passing true so the two-finger modes from settings
            // are used.
            if (!mIsLeftRightDrag) {
              if (mIsVolumeControl) {
                onUpDownDragGesture(false, nowPoint, true);
              }
              else {
                onUpDownDragGesture(true, nowPoint, true);
              }
            }
            else {
              onLeftRightDragGesture(nowPoint, true);
            }
          }
        }
        else {
          // No anchor means the drag was never started, because it began in the status bar, or has
          // already ended.
          if (mStartPos == null) {
            break;
          }

          // Only a one-finger drag reaches here; after a second finger went down, mMode stays 2
          // until release, so one-finger moves are ignored.
          if (mMode == 1) {
            double deltaX = Math.abs(mStartPos.x - event.getX());
            double deltaY = Math.abs(mStartPos.y - event.getY());

            // Same 50 px classification as the two-finger path, but mPrevVolume is also recorded.
            if (mIsFirstMoveEvent) {
              if (deltaX < deltaY) {
                if (deltaY < MIN_CONTROL_DISTANCE) {
                  return true;
                }
              }
              else {
                if (deltaX < MIN_CONTROL_DISTANCE) {
                  return true;
                }

                mIsLeftRightDrag = true;
              }

              {
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mPrevVolume = mStartVolume;
                mStartPlaybackRate = getPlaybackRate();
                mStartBrightness = Util.getScreenBrightness(getContext());
                Log.i(TAG, "StartBrightness " + mStartBrightness);
                if (mStartPos.x > getWidth() / 2) {
                  mIsVolumeControl = true;
                  mIsBrightControl = false;
                }
                else {
                  mIsVolumeControl = false;
                  mIsBrightControl = true;
                }
              }

              mIsFirstMoveEvent = false;
            }

            if (!mIsLeftRightDrag) {
              if (mIsVolumeControl) {
                onUpDownDragGesture(false, new PointF(event.getX(), event.getY()), false);
              }
              else {
                onUpDownDragGesture(true, new PointF(event.getX(), event.getY()), false);
              }
            }
            else {
              onLeftRightDragGesture(new PointF(event.getX(), event.getY()), false);
            }
          }
        }

        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
        // Two pointers at release end a two-finger drag at their midpoint. Otherwise the last
        // pointer's position ends the one-finger drag.
        if (event.getPointerCount() == 2) {
          if (mMode == 2) {
            float x = (event.getX(0) + event.getX(1)) / 2f;
            float y = (event.getY(0) + event.getY(1)) / 2f;
            PointF nowPoint = new PointF(x, y);

            // Horizontal takes precedence, because the side flags are set for horizontal drags
            // too.
            if (mIsLeftRightDrag) {
              onLeftRightEndGesture(nowPoint, true);
            }
            else if (mIsBrightControl) {
              onUpDownEndGesture(true, nowPoint);
            }
            else if (mIsVolumeControl) {
              onUpDownEndGesture(false, nowPoint);
            }

            // Resumes playback that a seek drag suspended.
            if (mIsPaused) {
              suspendResume();
            }
          }
        }
        else {
          if (mStartPos == null) {
            break;
          }
          if (mIsLeftRightDrag) {
            onLeftRightEndGesture(new PointF(event.getX(), event.getY()), false);
          }
          else if (mIsBrightControl) {
            onUpDownEndGesture(true, new PointF(event.getX(), event.getY()));
          }
          else if (mIsVolumeControl) {
            onUpDownEndGesture(false, new PointF(event.getX(), event.getY()));
          }

          if (mIsPaused) {
            suspendResume();
          }
        }

        // Resets to mode 0, the idle state.
        mIsVolumeControl = false;
        mIsBrightControl = false;
        mMode = GESTURE_MODE_NONE;
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        // Clears the mode and control flags only; no end handler runs.
        mIsVolumeControl = false;
        mIsBrightControl = false;
        mMode = GESTURE_MODE_NONE;
        break;
      }
    }
    return true;
  }

  void onLeftRightEndGesture(PointF nowPoint, boolean isTwoFinger) {
    // Only seek modes act on release; every mode then clears the anchor and the preview flag.
    int mode = gestureDragLeftRight;
    
    if (isTwoFinger) {
      mode = twoFingerGestureDragLeftRight;
    }
    
    switch (mode) {
      case GESTURE_MODE_DRAG_SEEK:
      case GESTURE_MODE_REVERSE_SEEK: {
        // Without a known duration, the method returns before the anchor and seek flag are
        // cleared.
        if (getDuration() <= 0) {
          return;
        }
        if (getMediaController() != null) {
          getMediaController().endPreview();
        }

        // Pixels per second of media: the view width spans up to 180 s. Example: width 1800 with a
        // 600 s clip gives 10 px/s, so a 250 px drag moves 25000 ms; a 60 s clip gives 30 px/s, so
        // the full width covers the whole clip.
        double unit = (float) getWidth() / Math.min(180, (getDuration() / 1000));
        double delta = 0;

        if (mode == GESTURE_MODE_DRAG_SEEK) {
          // Reverse seek maps a leftward drag to moving forward.
          delta = (nowPoint.x - mStartPos.x) / unit * 1000;
        }
        else {
          delta = (mStartPos.x - nowPoint.x) / unit * 1000;
        }

        double newPosition = mStartPosition + delta;
        if (newPosition > getDuration()) {
          // Past the end, the release lands 5 s before the end, while the live preview during the
          // drag clamps to the exact duration.
          newPosition = (int) (getDuration() - 5 * 1000);
        }

        if (newPosition < 0) {
          newPosition = 0;
        }
        // One-finger horizontal seeks take effect only here; the drag step updates just the
        // overlay and the controller time.
        seekTo(newPosition);
        String text = String.format("%s\r\n[%s]", Util.timeToString(newPosition - mStartPosition),
                                    Util.timeToString(newPosition));
        if (newPosition - mStartPosition < 0) {
          showSeekingText(text, true);
        }
        else {
          showSeekingText(text, false);
        }
        clearText();

        break;
      }
    }

    mStartPos = null;
    mIsStartSeek = false;
  }

  void onTwoFingerLeftRightEndGesture(MotionEvent event) {
    
  }
  
  void onLeftRightDragGesture(PointF nowPoint, boolean isTwoFinger) {
    // Called on every move of a horizontal drag with the current point; two-finger drags use their
    // own mode setting.
    int mode = gestureDragLeftRight;
    
    if (isTwoFinger) {
      mode = twoFingerGestureDragLeftRight;
    }
    
    switch (mode) {
      case GESTURE_MODE_NONE:
        break;
      case GESTURE_MODE_DRAG_BRIGHT: {
        // The full view width spans the full brightness range. Example: start 128 (0.502) and a
        // drag right of width/4 give 0.752, which becomes 191. The floor of 0.1 keeps it at 25 or
        // above.
        float adelta = (nowPoint.x - mStartPos.x) / getWidth();
        float newBrightness = (float) mStartBrightness / 255.0f + adelta;
        if (newBrightness > 1) {
          newBrightness = 1;
        }
        if (newBrightness < 0.1f) {
          newBrightness = 0.1f;
        }
        newBrightness *= 255.f;

        Util.setScreenBrightness(getContext(), (int) newBrightness);
        // The new brightness is applied and also stored through DataManager on every move.
        DataManager.getInstance(getContext()).setScreenBrightnessValue((int) newBrightness);
        showBrigntnessText(newBrightness / 255.f * 100.f);
        break;
      }
      case GESTURE_MODE_DRAG_SEEK:
      case GESTURE_MODE_REVERSE_SEEK: {
        if (getDuration() <= 0) {
          return;
        }
        if (!isSeekable()) {
          return;
        }

        // Suspends playback once; after that isPlaying is false, so later moves skip this.
        if (isPlaying()) {
          suspendPause();
          mIsPaused = true;
        }

        if (!mIsStartSeek) {
          Log.i(TAG, "isCellular : " + Util.isCellular(getContext()));
          Log.i(TAG, "isWifi : " + Util.isWifi(getContext()));
          if (getMediaController() != null && (mVideoPath.startsWith("file://") || Util.isCellular(getContext()) == false)) {
            getMediaController().beginPreview();
          }
          mIsStartSeek = true;
        }

        // Same pixels-per-second scale as onLeftRightEndGesture; here the position is only
        // displayed, and the seek happens on release.
        double unit = (float) getWidth() / Math.min(180, (getDuration() / 1000));
        double delta = 0;

        if (mode == GESTURE_MODE_DRAG_SEEK) {
          delta = (nowPoint.x - mStartPos.x) / unit * 1000;
        }
        else {
          delta = (mStartPos.x - nowPoint.x) / unit * 1000;
        }

        double newPosition = mStartPosition + delta;
        if (newPosition > getDuration()) {
          newPosition = getDuration();
        }

        if (newPosition < 0) {
          newPosition = 0;
        }

        String text = String.format("%s\r\n[%s]", Util.timeToString(newPosition - mStartPosition),
                                    Util.timeToString(newPosition));
        if (newPosition - mStartPosition < 0) {
          showSeekingText(text, true);
        }
        else {
          showSeekingText(text, false);
        }
        if (getMediaController() != null) {
          getMediaController().setCurrentTime((int) newPosition);
        }

        break;
      }
      case GESTURE_MODE_DRAG_VOLUME:
        // Dragging left raises volume. The full width spans the full range. Example: max 15, start
        // index 6 (0.4) and a leftward drag of width/5 give 0.6, so index 9.
        double adelta = (double) (mStartPos.x - nowPoint.x) / (double) getWidth();
        double newVolume = adelta + mStartVolume / (double) mMaxVolume;
        if (newVolume < 0) {
          newVolume = 0;
        }
        if (newVolume > 1) {
          newVolume = 1;
        }
        // On fixed-volume devices, the player's volume is set from the fraction as well; the
        // stream call below still runs.
        if (isVolumeFixed()) {
          setStreamVolume(newVolume);
        }

        newVolume *= (double) mMaxVolume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (newVolume), AudioManager.FLAG_SHOW_UI);
        
        // Fixed-volume devices show a percentage; others show the stream index against its
        // maximum.
        double newVolPercent = (newVolume / (double) mMaxVolume) * 100.0;
        if (isVolumeFixed()) {
          showVolumeText(newVolPercent);
        }
        else {
          showVolumeText((int) newVolume, mMaxVolume);
        }

        break;
      case GESTURE_MODE_FORWARD_BACKWARD:
      case GESTURE_MODE_REVERSE_FORWARD_BACKWARD: {
        if (!isSeekable()) {
          return;
        }

        double unit = (float) getWidth() / Math.min(180, (getDuration() / 1000));
        // delta here is in seconds of drag distance, not ms. Example: at 10 px/s, the drag must
        // pass 100 px before a jump.
        double delta = (nowPoint.x - mStartPos.x) / unit;

        if (Math.abs(delta) < 10) {
          return;
        }

        float fastForwardMiliSec = DataManager.getInstance(getContext()).getFastFoward() * 1000.f;
        float fastBackwardMiliSec = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.f;
        double newPosition = 0;
        // A single jump of the configured step from the current position; the reverse mode swaps
        // the directions.
        if (mode == GESTURE_MODE_FORWARD_BACKWARD) {
          if (delta > 0) {
            newPosition = getCurrentPosition() + fastForwardMiliSec;
          }
          else {
            newPosition = getCurrentPosition() - fastBackwardMiliSec;
          }
        }
        else {
          if (delta > 0) {
            newPosition = getCurrentPosition() - fastBackwardMiliSec;
          }
          else {
            newPosition = getCurrentPosition() + fastForwardMiliSec;
          }
        }

        if (newPosition > getDuration()) {
          newPosition = getDuration();
        }

        if (newPosition < 0) {
          newPosition = 0;
        }

        if (getMediaController() != null) {
          getMediaController().setCurrentTime((int) newPosition);
        }

        // With navigation setting 0, the two extra seek arguments depend on whether the target
        // lies after, before or at mStartPosition. Any other setting passes 0 for both.
        if (SettingManager.getNavigationValue(getContext()) == 0) {
          double delta2 = newPosition - mStartPosition;

          if (delta2 > 0) {
            seekTo(newPosition, 0, Double.MAX_VALUE);
          }
          else if (delta2 < 0) {
            seekTo(newPosition, Double.MAX_VALUE, 0);
          }
          else {
            seekTo(newPosition, Double.MAX_VALUE, Double.MAX_VALUE);
          }
        }
        else {
          seekTo(newPosition, 0, 0);
        }

        // Resetting mMode stops later moves in this drag from reaching here, so each drag jumps
        // once.
        mMode = GESTURE_MODE_NONE;
        break;
      }
      case GESTURE_MODE_NEXT_TRACK: {
        // Next-track mode plays the next file on a rightward drag and the previous file on a
        // leftward one; PREV_TRACK below swaps them. Each drag triggers once.
        if (mStartPos.x - nowPoint.x < 0) {
          playNextFile();
        }
        else {
          playPrevFile();
        }
        mMode = GESTURE_MODE_NONE;
        break;
      }
      case GESTURE_MODE_PREV_TRACK: {
        if (mStartPos.x - nowPoint.x > 0) {
          playNextFile();
        }
        else {
          playPrevFile();
        }
        mMode = GESTURE_MODE_NONE;
        break;
      }
      // Moves the video layout by the offset since the last step. The anchor moves to the current
      // point, so offsets add up over the drag.
      case GESTURE_MODE_VIDEO_PAN: {
        PointF newPoint = new PointF(nowPoint.x, nowPoint.y);
        float dx = nowPoint.x - mStartPos.x;
        float dy = nowPoint.y - mStartPos.y;

        Point pt = getPos();
        float newX = pt.x;
        float newY = pt.y;
        // On an axis where the video is smaller than the view, it is centred. Otherwise its offset
        // is kept between view size minus video size and 0. Example: view 1080 and video 1620
        // allow x in -540..0.
        if (mVideoLayout.getWidth() < getWidth()) {
          newX = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
        }
        else {
          newX = newX + dx;
          if (newX > 0) {
            newX = 0;
          }
          if (newX < getWidth() - mVideoLayout.getWidth()) {
            newX = getWidth() - mVideoLayout.getWidth();
          }
        }
        if (mVideoLayout.getHeight() < getHeight()) {
          newY = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
        }
        else {
          newY = newY + dy;
          if (newY > 0) {
            newY = 0;
          }
          if (newY < getHeight() - mVideoLayout.getHeight()) {
            newY = getHeight() - mVideoLayout.getHeight();
          }
        }

        setPos((int) newX, (int) newY);
        mStartPos = newPoint;
        break;
      }
      default:
        break;
    }
  }

  void onUpDownEndGesture(boolean isLeft, PointF nowPoint) {
    // Same Activity-context requirement as in onTouchEvent.
    Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    // Vertical drags have nothing to finish, because their effects are applied on each move; only
    // the anchor and the seek flag are cleared.
    mStartPos = null;
    mIsStartSeek = false;
  }

  void onUpDownDragGesture(boolean isLeft, PointF nowPoint, boolean isTwoFinger) {
    int mode;
    
    // The drag's side picks the mode; two-finger drags then use their own per-side settings.
    mode = isLeft ? gestureDragLeftUpDownMode : gestureDragRightUpDownMode;
    
    if (isTwoFinger) {
      mode = isLeft ? twoFingerGestureDragLeftUpDownMode : twoFingerGestureDragRightUpDownMode;
    }

    switch (mode) {
      case GESTURE_MODE_NONE:
        break;
      case GESTURE_MODE_DRAG_BRIGHT: {
        // Dragging up raises brightness, and the full view height spans the full range; otherwise
        // this matches the horizontal brightness case.
        float adelta = (float)(mStartPos.y - nowPoint.y) / (float)getHeight();
        float newBrightness = (float) mStartBrightness / 255.0f + adelta;
        if (newBrightness > 1) {
          newBrightness = 1;
        }
        if (newBrightness < 0.1f) {
          newBrightness = 0.1f;
        }
        newBrightness *= 255.f;

        Util.setScreenBrightness(getContext(), (int) newBrightness);
        DataManager.getInstance(getContext()).setScreenBrightnessValue((int) newBrightness);
        showBrigntnessText(newBrightness / 255.f * 100.f);
        break;
      }
      case GESTURE_MODE_DRAG_SEEK: {
        if (getDuration() <= 0) {
          return;
        }
        if (!isSeekable()) {
          return;
        }

        // Unlike the horizontal seek, this checks mIsPaused, and it seeks on every move rather
        // than on release, with no preview.
        if (isPlaying() && !mIsPaused) {
          suspendPause();
          mIsPaused = true;
        }

        if (!mIsStartSeek) {
          mIsStartSeek = true;
        }

        double unit = (float) getHeight() / Math.min(180, (getDuration() / 1000));
        double delta = 0;

        // Dragging down moves forward, using the view height per up to 180 s. Example: height 1080
        // with a 3600 s clip gives 6 px/s, so 120 px down adds 20000 ms.
        delta = (nowPoint.y - mStartPos.y) / unit * 1000;

        double newPosition = mStartPosition + delta;
        if (newPosition > getDuration()) {
          newPosition = getDuration();
        }

        if (newPosition < 0) {
          newPosition = 0;
        }

        seekTo(newPosition);
        String text = String.format("%s\r\n[%s]", Util.timeToString(newPosition - mStartPosition),
                                    Util.timeToString(newPosition));
        if (newPosition - mStartPosition < 0) {
          showSeekingText(text, true);
        }
        else {
          showSeekingText(text, false);
        }
        if (getMediaController() != null) {
          getMediaController().setCurrentTime((int) newPosition);
        }
        break;
      }
      case GESTURE_MODE_DRAG_VOLUME:
        // Dragging up raises volume, with the full height spanning the full range. Example: max
        // 15, start 6 and an upward drag of height/10 give 0.5, so index 7.
        double adelta = (double) (mStartPos.y - nowPoint.y) / (double) getHeight();
        double newVolume = adelta + mStartVolume / (double) mMaxVolume;
        if (newVolume < 0) {
          newVolume = 0;
        }
        if (newVolume > 1) {
          newVolume = 1;
        }
        if (isVolumeFixed()) {
          setStreamVolume(newVolume);
        }

        newVolume *= (double) mMaxVolume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (newVolume), AudioManager.FLAG_SHOW_UI);
        
        double newVolPercent = (newVolume / (double) mMaxVolume) * 100.0;
        if (isVolumeFixed()) {
          showVolumeText(newVolPercent);
        }
        else {
          showVolumeText((int) newVolume, mMaxVolume);
        }
        
        break;
      case GESTURE_MODE_FORWARD_BACKWARD:
        break;
      case GESTURE_MODE_NEXT_TRACK:
        break;
      case GESTURE_MODE_PREV_TRACK:
        break;
      case GESTURE_MODE_PLAYBACK_RATE: {
        float delta = mStartPos.y - nowPoint.y;

        float percent = (float) delta / getHeight();

        // Works out to the start rate plus twice the height fraction. Example: start 1.0 and a
        // drag up of a quarter of the height give 1.5; the result is clamped to 0.5..2.0.
        double playbackRate = mStartPlaybackRate / 2.0f + percent;
        playbackRate *= 2;
        if (playbackRate < 0.5) {
          playbackRate = 0.5;
        }
        if (playbackRate > 2.0) {
          playbackRate = 2.0;
        }
        setPlaybackRate(playbackRate);
        break;
      }
      case GESTURE_MODE_DEFAULT_PLAYBACK_RATE: {
        setPlaybackRate(1.0);
        // Resets mMode so the rest of this drag is ignored after the rate is restored.
        mMode = GESTURE_MODE_NONE;
        break;
      }
      case GESTURE_MODE_VIDEO_PAN: {
        // Same clamped, incremental pan as the horizontal pan case.
        float dx = nowPoint.x - mStartPos.x;
        float dy = nowPoint.y - mStartPos.y;

        Point pt = getPos();
        float newX = pt.x;
        float newY = pt.y;
        if (mVideoLayout.getWidth() < getWidth()) {
          newX = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
        }
        else {
          newX = newX + dx;
          if (newX > 0) {
            newX = 0;
          }
          if (newX < getWidth() - mVideoLayout.getWidth()) {
            newX = getWidth() - mVideoLayout.getWidth();
          }
        }
        if (mVideoLayout.getHeight() < getHeight()) {
          newY = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
        }
        else {
          newY = newY + dy;
          if (newY > 0) {
            newY = 0;
          }
          if (newY < getHeight() - mVideoLayout.getHeight()) {
            newY = getHeight() - mVideoLayout.getHeight();
          }
        }

        setPos((int) newX, (int) newY);
        mStartPos = nowPoint;
        break;
      }
      default:
        break;
    }
  }

  /**
   * Euclidean distance between the two points.
   */
  public double getDistance(PointF point1, PointF point2) {
    return Math.sqrt(Math.pow(Math.abs(point2.x - point1.x), 2) + Math.pow(Math.abs(point2.y - point1.y), 2));
  }

  /**
   * Pinch handler. It starts scaling only after the combined pinch factor strays more than 10%
   * from 1, then multiplies mScaleFactor by each step's factor.
   */
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private float startScaleFactor;
    private float mS = 1.f;
    private float mCurScaleFactor;
    private int mPrevPercent;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // Resets the pinch tally and records the zoom at the start of the gesture.
      this.mS = 1.f;
      this.mCurScaleFactor = mScaleFactor;
      this.mPrevPercent = (int) (mScaleFactor * 100);
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Pinches do nothing while any drag is classified.
      if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl || mMode == 4) {
        return true;
      }

      // zooming starts only after the pinch passes a small threshold
      if (mMode != 3) {
        mS *= detector.getScaleFactor();
        // Example: three steps of 1.04 give a tally of about 1.125, which passes 0.1 on the third
        // step; those earlier steps do not scale the video.
        if (Math.abs(1.f - mS) > 0.1f) {
          mMode = 3;
        }
        else {
          return true;
        }
      }
      Log.i(TAG, "onScale start : " + (Math.abs(mScaleFactor - mCurScaleFactor) < 0.01f));

      mScaleFactor *= detector.getScaleFactor();

      // Example: 2.8 times 1.2 gives 3.36, which is clamped to 3.0.
      mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));
      applyScale(mScaleFactor);
      showScaleText(mScaleFactor);

      return true;
    }

    /**
     * Moves mCurScaleFactor toward mScaleFactor by 0.01 per run, reposting itself until within
     * 0.01, then snaps to the target. Example: 1.00 to 1.05 takes about five runs.
     */
    private Runnable mScaleRunnable = new Runnable() {

      @Override
      public void run() {
        Log.i(TAG, "onScale - " + mCurScaleFactor + " / " + mScaleFactor + " " + Math.abs(mScaleFactor - mCurScaleFactor));
        if (mCurScaleFactor > mScaleFactor) {
          mCurScaleFactor -= 0.01f;
        }
        else {
          mCurScaleFactor += 0.01f;
        }

        if (Math.abs(mScaleFactor - mCurScaleFactor) > 0.01f) {
          applyScale(mCurScaleFactor);
          Log.i(TAG, "onScale :" + mCurScaleFactor + " / " + mScaleFactor);
          showScaleText(mCurScaleFactor);
          post(mScaleRunnable);
        }
        else {
          mCurScaleFactor = mScaleFactor;
        }
      }
    };

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
  }

  /**
   * Closes each open settings popup and clears its field; mSubtitleSettingView is not touched.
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

  public void showSettingView(PlayerSettingView.OnWillSubtitleListener onWillSubtitleListener, ArrayList<SubtitleInfo> subtitleInfos) {
    // At most one main settings popup exists: any open one is closed before a new one is built.
    if (mPlayerSettingView != null) {
      mPlayerSettingView.close();
      mPlayerSettingView = null;
    }

    // Without a media player, nothing is shown and the field stays null.
    if (getMediaPlayer() != null) {
      mPlayerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this, this,
                                                 this);
      mPlayerSettingView.setOnWillAddSubtitleListener(onWillSubtitleListener);
      mPlayerSettingView.setSubtitleInfos(subtitleInfos);
      mPlayerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          mPlayerSettingView = null;
        }
      });
      mPlayerSettingView.show(this);
    }
  }

  public void setZoomInOutEnable(boolean isZoomInOut) {
    // Takes effect at once and is saved, so later views load it in init.
    mIsZoomInOut = isZoomInOut;
    SettingManager.setVideoScalable(getContext(), isZoomInOut ? 1 : 0);
  }

  public void setGestureVolumeResourceId(int guestureVolumeResourceId) {
    mGestureVolumeResourceId = guestureVolumeResourceId;
  }

  public void setGestureBrightnessResourceId(int guestureBrightnessResourceId) {
    mGestureBrightnessResourceId = guestureBrightnessResourceId;
  }

  public void setGestureForwardResourceId(int gestureForwardResourceId) {
    mGestureForwardResourceId = gestureForwardResourceId;
  }

  public void setGestureBackwardRecsoureId(int gestureBackwardRecsourdId) {
    mGestureBackwardRecsourdId = gestureBackwardRecsourdId;
  }

  public void setDisplayTextColor(int color) {
    mDisplayTextColor = color;
  }

  public void showScreenSettingView() {
    // Each show method closes its own earlier popup first, so only one of each kind is open, and
    // clears its field when dismissed.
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

  public void showDecoderSettingView() {
    if (mDecoderSettingView != null) {
      mDecoderSettingView.close();
      mDecoderSettingView = null;
    }

    mDecoderSettingView = new DecoderSettingView(getContext(), this);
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

  public void showRateSettingView() {
    if (mRateSettingView != null) {
      mRateSettingView.close();
      mRateSettingView = null;
    }

    // No dismiss listener is set, so the field keeps pointing at the popup until the next call or
    // hideAllSettingView closes it.
    mRateSettingView = new RateSettingView(getContext(), this);
    mRateSettingView.show(this);
  }

  @Override
  public void toggleScreen() {
    // Resets the zoom before the base class switches screen mode.
    mScaleFactor = 1.f;
    applyScale(mScaleFactor);

    super.toggleScreen();
  }

  private AudioManager.OnAudioFocusChangeListener afChangeListener;

  @Override
  public void onResume() {
    super.onResume();
    // A new listener is made on each resume, and onPause abandons focus with it. A transient focus
    // loss pauses playback, and a permanent loss gives focus up.
    afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        Log.i(TAG, "onAudioFocusChange " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          pause();
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          mAudioManager.abandonAudioFocus(afChangeListener);
        }
      }
    };
    mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    // Registers the media button receiver; this does nothing if the reflective lookup found no
    // method.
    registerRemoteControl();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The null check covers onPause running before any onResume.
    if (afChangeListener != null) {
      mAudioManager.abandonAudioFocus(afChangeListener);
    }
    unregisterRemoteControl();
  }

  /**
   * These are filled by initRemoteControlRegisterationMethods and stay null if lookup fails, which
   * turns register and unregister into no-ops.
   */
  private Method mRegisterMediaButtonEventReceiver;
  private Method mUnregisterMediaButtonEventReceiver;
  private ComponentName mRemoteControlResponder;

  private void showScaleText(float scaleFactor) {
    // All show*Text methods follow the same pattern: create the overlay lazily in the set text
    // color, cancel the pending removal, update the overlay, and schedule removal in 500 ms.
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }
    mHandler.removeMessages(0);
    mGestureDisplayLayout.setScaleText(scaleFactor);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }

  /**
   * Shows the volume as a stream index against its maximum; used when device volume is adjustable.
   */
  public void showVolumeText(int currentVolume, int maxVolume) {
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }
    mHandler.removeMessages(0);
    mGestureDisplayLayout.setVolumeDisplay(currentVolume, maxVolume, mGestureVolumeResourceId);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }
  
  /**
   * Shows the volume as a percentage; used on fixed-volume devices.
   */
  private void showVolumeText(double currentVolume) {
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }
    mHandler.removeMessages(0);
    mGestureDisplayLayout.setVolumeDisplay(currentVolume, mGestureVolumeResourceId);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }

  private void showBrigntnessText(float currentBrightness) {
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }
    mHandler.removeMessages(0);
    mGestureDisplayLayout.setBrightnessDisplay(currentBrightness, mGestureBrightnessResourceId);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }

  /**
   * When reverse is true, the overlay shows the backward icon; otherwise the forward icon.
   */
  private void showSeekingText(String seekPosition, boolean reverse) {
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }
    mHandler.removeMessages(0);
    mGestureDisplayLayout.setSeekingDisplay(seekPosition, reverse, mGestureBackwardRecsourdId, mGestureForwardResourceId);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }

  public void showPlaybackRateText(double playbackRate) {
    if (mGestureDisplayLayout == null) {
      mGestureDisplayLayout = new GestureDisplayLayout(getContext());
      mGestureDisplayLayout.setTextColor(mDisplayTextColor);
      addView(mGestureDisplayLayout);
    }

    mHandler.removeMessages(0);
    mGestureDisplayLayout.setPlaybackRate(playbackRate);
    mHandler.sendEmptyMessageDelayed(0, 500);
  }

  /**
   * The video's position is the left and top margin of mVideoLayout; its layout params must be
   * FrameLayout params.
   */
  private Point getPos() {
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
    return new Point(lp.leftMargin, lp.topMargin);
  }

  /**
   * Applies the same clamping as the callers, but against the current layout size. It then sets
   * the right and bottom margins so each axis adds up to the view size, and gives the surface view
   * the same size.
   */
  private void setPos(int x, int y) {
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
    lp.leftMargin = x;
    lp.topMargin = y;

    if (lp.leftMargin > 0 && getWidth() < lp.width) {
      lp.leftMargin = 0;
    }
    else if (getWidth() > lp.width) {
      lp.leftMargin = (getWidth() - lp.width) / 2;
    }
    else if (lp.leftMargin < getWidth() - lp.width) {
      lp.leftMargin = getWidth() - lp.width;
    }
    if (lp.topMargin > 0 && getHeight() < lp.height) {
      lp.topMargin = 0;
    }
    else if (getHeight() > lp.height) {
      lp.topMargin = (getHeight() - lp.height) / 2;
    }
    else if (lp.topMargin < getHeight() - lp.height) {
      lp.topMargin = getHeight() - lp.height;
    }
    lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
    lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);

    if (mSurfaceView != null) {
      mSurfaceView.getLayoutParams().width = lp.width;
      mSurfaceView.getLayoutParams().height = lp.height;
      mSurfaceView.requestLayout();
    }
    mVideoLayout.requestLayout();
  }

  /**
   * Resizes the video layout to the base size times scale. When the layout is wider or taller than
   * the view, its old centre stays in place, clamped so it still covers the view; when smaller, it
   * is centred.
   */
  private void applyScale(float scale) {
    Log.i(TAG, "applyScale : " + scale);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return;
    }

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();

    // Returns early when the layout already has the scaled size, so repeated calls with the same
    // scale cause no relayout.
    if (lp.height == (int) (mVideoHeight * scale) && lp.width == (int) (mVideoWidth * scale)) {
      return;
    }

    int centerX = (lp.leftMargin + lp.width / 2);
    int centerY = (lp.topMargin + lp.height / 2);

    lp.height = (int) (mVideoHeight * scale);
    lp.width = (int) (mVideoWidth * scale);
    // At scale 1, recalcLayout positions the layout instead of the margin logic below.
    if (scale == 1.0f) {
      if (mSurfaceView != null) {
        mSurfaceView.getLayoutParams().width = lp.width;
        mSurfaceView.getLayoutParams().height = lp.height;
        mSurfaceView.requestLayout();
      }
      mVideoLayout.requestLayout();
      recalcLayout(false);
      Log.e(TAG, "applyScale");
      return;
    }

    // Example: a 1920x1080 view and video at scale 1.5 give 2880x1620. The centre (960,540) gives
    // left -480 and top -270, inside the allowed ranges of -960..0 and -540..0.
    if (getWidth() < lp.width) {
      lp.leftMargin = centerX - lp.width / 2;

      if (lp.leftMargin < getWidth() - lp.width) {
        lp.leftMargin = getWidth() - lp.width;
      }
      else if (lp.leftMargin > 0) {
        lp.leftMargin = 0;
      }
    }
    else if (getWidth() > lp.width) {
      lp.leftMargin = (getWidth() - lp.width) / 2;
    }
    else if (lp.leftMargin < getWidth() - lp.width) {
      lp.leftMargin = getWidth() - lp.width;
    }

    if (getHeight() < lp.height) {
      lp.topMargin = centerY - lp.height / 2;

      if (lp.topMargin < getHeight() - lp.height) {
        lp.topMargin = getHeight() - lp.height;
      }
      else if (lp.topMargin > 0) {
        lp.topMargin = 0;
      }
    }
    else if (getHeight() > lp.height) {
      lp.topMargin = (getHeight() - lp.height) / 2;
    }
    else if (lp.topMargin < getHeight() - lp.height) {
      lp.topMargin = getHeight() - lp.height;
    }

    if (mSurfaceView != null) {
      mSurfaceView.getLayoutParams().width = lp.width;
      mSurfaceView.getLayoutParams().height = lp.height;
      mSurfaceView.requestLayout();
    }
    mVideoLayout.requestLayout();
    Log.i(TAG, String.format("applyScale size : %d %d %d %d", getWidth(), getHeight(), lp.width, lp.height));
    Log.i(TAG,
          String.format("applyScale margin : %d %d %d %d", lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
  }

  private void initRemoteControlRegisterationMethods() {
    // Looks up the media button methods by reflection. A NoSuchMethodException leaves a field
    // null, and registration is then skipped.
    try {
      if (mRegisterMediaButtonEventReceiver == null) {
        mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod("registerMediaButtonEventReceiver",
                                                                         new Class[] { ComponentName.class });
      }
      if (mUnregisterMediaButtonEventReceiver == null) {
        mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver",
                                                                           new Class[] { ComponentName.class });
      }
    }
    catch (NoSuchMethodException nsme) {
    }
  }

  private void registerRemoteControl() {
    try {
      if (mRegisterMediaButtonEventReceiver == null) {
        return;
      }
      mRegisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
    }
    catch (InvocationTargetException ite) {
      Throwable cause = ite.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      else if (cause instanceof Error) {
        throw (Error) cause;
      }
      else {
        throw new RuntimeException(ite);
      }
    }
    catch (IllegalAccessException ie) {
      ie.printStackTrace();
    }
  }

  private void unregisterRemoteControl() {
    try {
      if (mUnregisterMediaButtonEventReceiver == null) {
        return;
      }
      mUnregisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
    }
    catch (InvocationTargetException ite) {
      Throwable cause = ite.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      else if (cause instanceof Error) {
        throw (Error) cause;
      }
      else {
        throw new RuntimeException(ite);
      }
    }
    catch (IllegalAccessException ie) {
      System.err.println("unexpected " + ie);
    }
  }

  /**
   * Receives media button broadcasts for mRemoteControlResponder and only logs them.
   */
  public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.i(TAG, "RemoteControlReceiver : " + intent.getAction());
      if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
        Log.i(TAG, "Intent.ACTION_MEDIA_BUTTON");
      }
    }
  }

  /**
   * Animates a view's margins from its current edges to the given margins over 10 ms. Each frame
   * sets all four margins and derives the size from the starting width and height plus the
   * interpolated left and right, or top and bottom.
   */
  public class ResizeMoveAnimation extends Animation {
    private final String TAG = "ResizeMoveAnimation";
    int fromLeft;
    int fromTop;
    int fromRight;
    int fromBottom;
    int toLeft;
    int toTop;
    int toRight;
    int toBottom;
    View view;
    int width;
    int height;

    /**
     * Captures the view's current edges and size at construction time, so the animation starts
     * from where the view was then.
     */
    public ResizeMoveAnimation(View v, int toLeft, int toTop, int toRight, int toBottom) {
      this.view = v;
      this.toLeft = toLeft;
      this.toTop = toTop;
      this.toRight = toRight;
      this.toBottom = toBottom;

      fromLeft = v.getLeft();
      fromTop = v.getTop();
      fromRight = v.getRight();
      fromBottom = v.getBottom();

      width = v.getWidth();
      height = v.getHeight();

      setDuration(10);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      float left = fromLeft + (toLeft - fromLeft) * interpolatedTime;
      float top = fromTop + (toTop - fromTop) * interpolatedTime;
      float right = fromRight + (toRight - fromRight) * interpolatedTime;
      float bottom = fromBottom + (toBottom - fromBottom) * interpolatedTime;

      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
      lp.leftMargin = (int) left;
      lp.topMargin = (int) top;
      lp.rightMargin = (int) right;
      lp.bottomMargin = (int) bottom;

      lp.width = (int) (width + left + right);
      lp.height = (int) (height + top + bottom);
      Log.i(TAG, "applyTransformation : " + left + " " + right + " " + interpolatedTime);
      view.requestLayout();
      if (mSurfaceView != null) {
        mSurfaceView.requestLayout();
      }
    }
  }

  /**
   * Callbacks for the start and end of a seek touch, registered through setOnSeekChangeListener.
   */
  public interface OnSeekChangeListener {
    void onSeekEndTouch(NPlayerVideoView view);

    void onSeekStartTouch(NPlayerVideoView view);
  }

  /**
   * Return true to take over a tap mode and skip the built-in action; the listener is called only
   * while a controller exists and is unlocked.
   */
  public interface OnGestureCommandListener {
    boolean onGestureCommand(int command);
  }
}
