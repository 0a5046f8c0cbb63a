/*
 * Drives an on-screen video control overlay. It finds its buttons, seek bars and menus in the
 * inflated layout, wires them to one click listener, one touch listener and one seek-bar listener,
 * and sends user actions to the player control given through setMediaPlayer. Player state arrives
 * through onInfo, which starts or stops a 100 ms timer; the timer task posts to a handler that
 * moves the seek bars and time text. When the host is an AquaWebPlayer and the media is not a
 * file, pause and seek actions record positions in a RumInfo and send them through the LMS
 * manager. The pause and seek flags carry that state from the click or drag to the next playing
 * event.
 */
package com.ixlefen.aquaplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.dao.RumInfo;
import com.ixlefen.media.dao.AquaNVideoPlayListItem;
import com.ixlefen.media.utils.AquaNSDKSettingManager;
import com.ixlefen.media.utils.AquaNUtil;
import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.player.util.Logger;
import com.ixlefen.sdk.manager.CDNLMSManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives playlist picks from CDNMediaPlayListView through onItemChange. Its AB repeat state
 * lives in the inherited mABRepeatControl.
 */
public class PlayerController extends AquaNMediaController implements CDNMediaPlayListView.OnMediaItemChangeListener {

    /**
     * Set only when the context passed to a constructor is a PlayerFragment. Bookmark, popup and
     * close clicks call it in addition to any AquaWebPlayer host.
     */
    public PlayerFragment Appctx1;
    public final String		TAG = "PlayerController";
    /**
     * The runtime type of this context (AquaWebPlayer, Activity or PlayerFragment) decides which
     * host calls each action makes.
     */
    private Context			Appctx;
    /**
     * Created in init on the thread that builds the view. SeekUpdater posts each timer tick here,
     * so view updates do not run on the Timer thread.
     */
    private Handler			mHandler;

    /**
     * Both stay null while no progress timer runs; startTimer and stopTimer set or clear them
     * together. The info code 702 branch relies on mTimer being null.
     */
    private Timer			mTimer;
    private SeekUpdater		mTimerTask;

    private TextView            mBtnMediaListRepeat;
    private TextView			mTextCurTime;
    private TextView			mTextTotalTime;
    private SeekBar 			mSeekBar;
    private SeekBar 			mSeekBarLockUI;
    private TextView            mButtonPlay;
    private TextView            mBtnForward;
    private TextView            mBtnBackward;
    private TextView            mBtnToggle;
    private TextView            mTextOpenMenu;
    private View                mTextClose;
    private View              mBtnPrevFile;
    private View              mBtnNextFile;
    private View              mBtnLockOrientation;
    private View              mTopLayout;
    private View              mBtnPopup;
    private View              mBtnBookMark;
    private View              mBtnPlayList;
    private TextView            mTextLockUI;
    private View              mBtnPlaybackRatePlus;
    private View              mBtnPlaybackRateMinus;
    private TextView            mTextPlaybackRate;
    private View              mLockUILayout;
    private View              mUnlockUILayout;
    private View              mBtnUnlock;
    private CDNMediaPlayListView mMediaPlayListView;

    private View              mMenuLayout;
    private View              mBtnMenuABRepeat;
    private CheckBox            mCheckBoxMenuABRepaet;
    private View              mBtnMenuCustomGesture;
    private CheckBox            mCheckBoxMenuCustomGesture;
    private View 				mBtnMenuClose;

    private View                mRepeatLayout;
    private Button              mBtnRepeatStart;
    private Button              mBtnRepeatEnd;
    private View			  mBtnAudio;
    private View			  mBtnDecorder;
    private TextView		  mBtnDecorderType;
    /**
     * Skip sizes in milliseconds. init replaces the 10 s defaults with the settings values times
     * 1000, so a setting of 15 gives 15000.
     */
    private double UNIT_BACKWARD_SECOND = 10 * 1000;
    private double UNIT_FORWARD_SECOND = 10 * 1000;
    /**
     * Gap kept before the end when the seek bar is dragged to its maximum. A 600000 ms clip jumps
     * to 595000.
     */
    private final double UNIT_END = 5 * 1000;
    private int mLayoutId = -1;
    /**
     * Null until setMediaPlayer or the first onInfo call. The click and touch handlers use it
     * without a null check.
     */
    private AquaNMediaController.MediaPlayerControl mPlayer;
    /**
     * The same object as mPlayer when that player is an AquaNVideoView. It is used for screen
     * toggling and for RUM positions.
     */
    private AquaNVideoView VideoView;

    /**
     * RUM reporting objects, filled only when the host is an AquaWebPlayer. Every use is guarded
     * by that type check together with !isFile.
     */
    private RumInfo ruminfo;
    private CDNLMSManager lms_manager;

    /**
     * Set by a pause click. The next playing event clears it and reports the resume position once.
     */
    private boolean isPauseBtnClick = false;
    /**
     * Set when a seek-bar drag ends on streamed media. The next playing event clears it and
     * reports where playback resumed.
     */
    public boolean isSeeking = false;
    boolean isLoop = false;
    /**
     * False unless copied from an AquaWebPlayer host. When it is true, no RUM data is recorded or
     * sent.
     */
    boolean isFile;
    /**
     * init runs before the RUM objects are copied from an AquaWebPlayer host, so nothing in init
     * may use ruminfo or lms_manager.
     */
    public PlayerController(Context context, int layoutId){
        super(context, layoutId, -1);

        mLayoutId = layoutId;
        Appctx = context;
        if (context instanceof PlayerFragment) Appctx1 = (PlayerFragment) context;
        init();

        if (Appctx instanceof AquaWebPlayer) {
            ruminfo = ((AquaWebPlayer) Appctx).getRumInfo();
            lms_manager = ((AquaWebPlayer) Appctx).getLMSManager();
            isFile = ((AquaWebPlayer) Appctx).isFile();
        }
    }

    /**
     * Constructor for XML inflation. It does not read the RUM fields, so setRumInfo must be called
     * before any RUM reporting can happen.
     */
    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        Appctx = context;
        if (context instanceof PlayerFragment) Appctx1 = (PlayerFragment) context;
        init();
    }

    /**
     * Copies the RumInfo, the LMS manager and the file flag from an AquaWebPlayer host. For any
     * other context it does nothing.
     */
    public void setRumInfo(){
        if (Appctx instanceof AquaWebPlayer) {
            ruminfo = ((AquaWebPlayer) Appctx).getRumInfo();
            lms_manager = ((AquaWebPlayer) Appctx).getLMSManager();
            isFile = ((AquaWebPlayer) Appctx).isFile();
        }
    }

    protected AquaNMediaController.MediaPlayerControl getCDNMediaPlayerControl() {
        return mPlayer;
    }

    @Override
    public void onScalingModeChanged(int vIdeoScalingMode) {
        if (vIdeoScalingMode == 1) {
            Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_FIT");
            mBtnToggle.setText(getResources().getString(R.string.BTN_TOGGLE2));
        }
        else if (vIdeoScalingMode == 2) {
            Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_HIGHT_FILL");
            mBtnToggle.setText(getResources().getString(R.string.BTN_TOGGLE1));
        }
        else if (vIdeoScalingMode == 3) {
            Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_WIDTH_FILL");
            mBtnToggle.setText(getResources().getString(R.string.BTN_TOGGLE3));
        }
    }

    /**
     * Most views are treated as optional and get listeners only when found. mBtnLockOrientation is
     * used unchecked, so the layout must contain it. The method ends by hiding the playlist
     * controls and calling setEnabled(false), so controls stay disabled until a playing or opened
     * event enables them.
     */
    private void init(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        mBtnMediaListRepeat = (TextView) findViewById(R.id.CDN_TAG_BTN_MEDIA_LIST_REPEAT);

        // Called right after the button lookup so the list-repeat button starts unselected and
        // gray.
        setMediaListRepeat(false);

        UNIT_FORWARD_SECOND = AquaNSDKSettingManager.getFastFoward(getContext()) * 1000;
        UNIT_BACKWARD_SECOND = AquaNSDKSettingManager.getFastBackFoward(getContext()) * 1000;

        mHandler = new Handler();

        mTextCurTime = (TextView)findViewById(R.id.CDN_TAG_TEXT_CUR_TIME);
        mTextTotalTime = (TextView)findViewById(R.id.CDN_TAG_TEXT_TOTAL_TIME);
        mSeekBar = (SeekBar)findViewById(R.id.CDN_TAG_SEEK_BAR);
        mSeekBarLockUI = (SeekBar)findViewById(R.id.CDN_TAG_LOCK_UI_SEEK_BAR);
        mButtonPlay = (TextView) findViewById(R.id.CDN_TAG_BTN_PLAY);
        mBtnForward = (TextView) findViewById(R.id.CDN_TAG_BTN_FORWARD);
        mBtnBackward = (TextView) findViewById(R.id.CDN_TAG_BTN_BACKWARD);
        mBtnToggle = (TextView) findViewById(R.id.CDN_TAG_BTN_TOGGLE);

        mBtnPrevFile = (TextView) findViewById(R.id.CDN_TAG_BTN_PREV_FILE);
        mBtnNextFile = (TextView) findViewById(R.id.CDN_TAG_BTN_NEXT_FILE);
        mBtnBookMark = (TextView) findViewById(R.id.CDN_TAG_BTN_BOOKMARK);

        mBtnPopup = (TextView) findViewById(R.id.CDN_TAG_BTN_POPUP);

        mBtnLockOrientation = findViewById(R.id.CDN_TAG_SCREEN_ROTATION);
        // A screen-rotation setting of 0 hides the orientation button.
        if(AquaNSDKSettingManager.getScreenRotation(Appctx) == 0){
            mBtnLockOrientation.setVisibility(GONE);
        }else{
            mBtnLockOrientation.setVisibility(VISIBLE);
        }
        mTextLockUI = (TextView) findViewById(R.id.CDN_TAG_BTN_LOCK_UI);
        mBtnPlaybackRatePlus = findViewById(R.id.CDN_TAG_BTN_PLAYBACKRATE_PLUS);
        mBtnPlaybackRateMinus = findViewById(R.id.CDN_TAG_BTN_PLAYBACKRATE_MINUS);
        mTextPlaybackRate = (TextView) findViewById(R.id.CDN_TAG_TEXT_PLAYBACKRATE);

        mLockUILayout = findViewById(R.id.CDN_TAG_LOCK_UI_LAYOUT);
        mUnlockUILayout = findViewById(R.id.CDN_TAG_UNLOCK_UI_LAYOUT);
        // Starts in the unlocked state, because isLockUI reports locked only while this layout is
        // visible.
        if(mLockUILayout != null) {
            mLockUILayout.setVisibility(View.GONE);
        }
        mBtnUnlock = findViewById(R.id.CDN_TAG_BTN_UNLOCK);
        mTopLayout = findViewById(R.id.CDN_TAG_TOP_BAR_LAYOUT);
        mBtnPlayList = findViewById(R.id.CDN_TAG_BTN_PLAY_LIST);


        if (mTopLayout != null) {
            // Converts 25 dp to pixels; at density 2.0 this is 50 px. The layout params must be
            // RelativeLayout params or the cast throws.
            int topMargin = (int) (getResources().getDisplayMetrics().density * 25);

            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mTopLayout.getLayoutParams();
            rp.topMargin = topMargin;
            mTopLayout.setLayoutParams(rp);
        }

        mTextClose = (TextView)findViewById(R.id.CDN_TAG_BTN_CLOSE);
        mTextOpenMenu = (TextView)findViewById(R.id.CDN_TAG_BTN_OPEN_MENU);

        mMenuLayout = findViewById(R.id.CDN_TAG_MENU_LAYOUT);

        mBtnMenuABRepeat = findViewById(R.id.CDN_TAG_BTN_MENU_AB_REPEAT);
        mCheckBoxMenuABRepaet = (CheckBox) findViewById(R.id.CDN_TAG_CHECKBOX_MENU_AB_REPEAT);

        mBtnMenuCustomGesture = findViewById(R.id.CDN_TAG_BTN_MENU_GESTURE_CUSTOM);
        mCheckBoxMenuCustomGesture = (CheckBox) findViewById(R.id.CDN_TAG_CHECKBOX_MENU_GESTURE_CUSTOM);
        if (mBtnMenuCustomGesture != null) {

            mBtnMenuCustomGesture.setOnClickListener(click_control);
        }
        mBtnMenuClose = findViewById(R.id.CDN_TAG_BTN_MENU_CLOSE);

        mRepeatLayout = findViewById(R.id.CDN_TAG_REPEAT_LAYOUT);
        mBtnRepeatStart = (Button) findViewById(R.id.CDN_TAG_BTN_REPEAT_START);
        mBtnRepeatEnd = (Button) findViewById(R.id.CDN_TAG_BTN_REPEAT_END);

        mBtnAudio = findViewById(R.id.CDN_TAG_BTN_MENU_AUDIO_DELAY);
        if (mBtnAudio != null) {
            mBtnAudio.setOnClickListener(click_control);
        }
        mBtnDecorder = findViewById(R.id.CDN_TAG_BTN_MENU_DECORDER);
        if (mBtnDecorder != null) {
            mBtnDecorder.setOnClickListener(click_control);
        }
        mBtnDecorderType = (TextView) findViewById(R.id.CDN_TAG_BTN_MENU_DECORDER_TYPE);

        // 재생바 설정
        Drawable drawable = getResources().getDrawable(com.ixlefen.sdk.R.drawable.play_btn);

        // Both seek bars share one thumb drawable. mutate separates its state from other users of
        // the same resource, and alpha 0 makes the thumb invisible.
        if (mSeekBar != null) {
            mSeekBar.setThumb(drawable);
            drawable.mutate().setAlpha(0);
        }

        if (mSeekBarLockUI != null) {
            mSeekBarLockUI.setThumb(drawable);
            drawable.mutate().setAlpha(0);
        }

        if (mButtonPlay != null) {
            mButtonPlay.setOnClickListener(click_control);
        }

        if (mTextLockUI != null) {
            mTextLockUI.setOnClickListener(click_control);
        }

        if (mBtnMenuClose != null) {
            mBtnMenuClose.setOnClickListener(click_control);
        }

        if (mTextOpenMenu != null) {
            mTextOpenMenu.setOnClickListener(click_control);
        }

        if (mTextClose != null) {
            mTextClose.setOnClickListener(click_control);
        }

        showLayout(null);
        if (mBtnForward != null) {
            mBtnForward.setOnClickListener(click_control);
        }

        if (mBtnBackward != null) {
            mBtnBackward.setOnClickListener(click_control);
        }

        if (mTextPlaybackRate != null) {
            mTextPlaybackRate.setOnClickListener(click_control);
        }

        if (mBtnLockOrientation != null) {
            mBtnLockOrientation.setOnClickListener(click_control);
        }

        if (mBtnToggle != null) {
            mBtnToggle.setOnClickListener(click_control);
        }

        if (mBtnPrevFile != null) {
            mBtnPrevFile.setOnClickListener(click_control);
        }

        if (mBtnNextFile != null) {
            mBtnNextFile.setOnClickListener(click_control);
        }

        if (mBtnUnlock != null) {
            mBtnUnlock.setOnClickListener(click_control);
        }

        // Progress runs on a 0 to 1000 scale. setCurrentTimeSeekBar and timelineSeekBar convert
        // between it and milliseconds through getMax.
        if (mSeekBar != null) {
            mSeekBar.setMax(1000);
            mSeekBar.setOnSeekBarChangeListener(timelineSeekBar);
        }

        if (mSeekBarLockUI != null) {
            // The lock-UI seek bar gets no listener, so it only displays progress.
            mSeekBarLockUI.setMax(1000);
        }

        if (mBtnPlaybackRatePlus != null) {
            // The rate buttons use a touch listener, not the click listener, so they never reach
            // click_control or its updateHideUITime call.
            mBtnPlaybackRatePlus.setOnTouchListener(ButtonTouchListener);
        }
        if (mBtnPlaybackRateMinus != null) {
            mBtnPlaybackRateMinus.setOnTouchListener(ButtonTouchListener);
        }

        if (mBtnMenuABRepeat != null) {
            mBtnMenuABRepeat.setOnClickListener(click_control);
        }

        if (mBtnRepeatStart != null) {
            mBtnRepeatStart.setOnClickListener(click_control);
        }
        if (mBtnRepeatEnd != null) {
            mBtnRepeatEnd.setOnClickListener(click_control);
        }


        if (mBtnPlayList != null) {
            mBtnPlayList.setOnClickListener(click_control);
        }

        if (mBtnBookMark != null) {
            mBtnBookMark.setOnClickListener(click_control);
        }

        if (mBtnPopup != null) {
            mBtnPopup.setOnClickListener(click_control);
        }

        if (mBtnMediaListRepeat != null) {
            mBtnMediaListRepeat.setOnClickListener(click_control);
        }

        // The playlist view reports selections back through onItemChange. Its top margin matches
        // the top bar's 25 dp.
        mMediaPlayListView = (CDNMediaPlayListView) findViewById(R.id.CDN_TAG_MEDIA_PLAYER_PLAY_LIST);
        Log.i("PlayerController", "mMediaPlayListView : " + mMediaPlayListView);
        if (mMediaPlayListView != null) {
            mMediaPlayListView.setOnMediaItemChangeListener(this);

            int topMargin = (int) (getResources().getDisplayMetrics().density * 25);

            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mMediaPlayListView.getLayoutParams();
            rp.topMargin = topMargin;
            mMediaPlayListView.setLayoutParams(rp);
        }

        // Playlist controls start hidden. setEnabled shows them once the player reports a playlist
        // with at least one item.
        if (mBtnPrevFile != null) {
            mBtnPrevFile.setVisibility(GONE);
        }

        if (mBtnNextFile != null) {
            mBtnNextFile.setVisibility(GONE);
        }

        if (mBtnPlayList != null) {
            mBtnPlayList.setVisibility(GONE);
        }

        if (mBtnMediaListRepeat != null) {
            mBtnMediaListRepeat.setVisibility(GONE);
        }
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);

        if (mPlayer != null
                && mPlayer.getMediaPlayerPlayList() != null
                && mPlayer.getMediaPlayerPlayList().getCount() > 0) {
            if (mBtnPrevFile != null) {
                mBtnPrevFile.setVisibility(VISIBLE);
            }

            if (mBtnNextFile != null) {
                mBtnNextFile.setVisibility(VISIBLE);
            }

            if (mBtnPlayList != null) {
                mBtnPlayList.setVisibility(VISIBLE);
            }

            if (mBtnMediaListRepeat != null) {
                mBtnMediaListRepeat.setVisibility(VISIBLE);
            }

            if (mBtnPrevFile != null) {
                mBtnPrevFile.setEnabled(enabled);
            }

            if (mBtnNextFile != null) {
                mBtnNextFile.setEnabled(enabled);
            }

            if (mBtnPlayList != null) {
                mBtnPlayList.setEnabled(enabled);
            }

            if (mBtnMediaListRepeat != null) {
                mBtnMediaListRepeat.setEnabled(enabled);
            }
        } else {
            Log.i("PlayerController", "setEnabled :======================= ");
            if (mBtnPrevFile != null) {
                mBtnPrevFile.setVisibility(GONE);
            }

            if (mBtnNextFile != null) {
                mBtnNextFile.setVisibility(GONE);
            }

            if (mBtnPlayList != null) {
                mBtnPlayList.setVisibility(GONE);
            }

            if (mBtnMediaListRepeat != null) {
                mBtnMediaListRepeat.setVisibility(GONE);
            }

            if (mBtnPrevFile != null) {
                mBtnPrevFile.setEnabled(enabled);
            }

            if (mBtnNextFile != null) {
                mBtnNextFile.setEnabled(enabled);
            }

            if (mBtnPlayList != null) {
                mBtnPlayList.setEnabled(enabled);
            }

            if (mBtnMediaListRepeat != null) {
                mBtnMediaListRepeat.setEnabled(enabled);
            }
        }


        if (mBtnBackward != null) {
            mBtnBackward.setEnabled(enabled);
        }

        if (mBtnForward != null) {
            mBtnForward.setEnabled(enabled);
        }

        if (mBtnMenuABRepeat != null) {
            mBtnMenuABRepeat.setEnabled(enabled);
        }

        if (mBtnLockOrientation != null) {
            mBtnLockOrientation.setEnabled(enabled);
        }

        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }

        if (mTopLayout != null) {
            mTopLayout.setEnabled(enabled);
        }

        if (mTextClose != null) {
            mTextClose.setEnabled(enabled);
        }

        if (mBtnPlaybackRatePlus != null) {
            mBtnPlaybackRatePlus.setEnabled(enabled);
        }

        if (mBtnPlaybackRateMinus != null) {
            mBtnPlaybackRateMinus.setEnabled(enabled);
        }

        Log.i("PlayerController", "setEnabled : " + enabled);
    }

    @Override
    public void setMediaListRepeat(boolean repeat) {
        super.setMediaListRepeat(repeat);

        if (mBtnMediaListRepeat == null) {
            return;
        }

        Log.i("PlayerController", "setMediaListRepeat : " + repeat);

        if (repeat) {
            mBtnMediaListRepeat.setSelected(true);
            mBtnMediaListRepeat.setTextColor(getContext().getResources().getColor(R.color.cdn_menu_text_color));
        } else {
            mBtnMediaListRepeat.setSelected(false);
            mBtnMediaListRepeat.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Shows the AB panel and notifies the repeat listener. It labels both buttons from the
     * positions stored in mABRepeatControl. It fills the secondary progress to the maximum to mark
     * the whole track until an end point is set.
     */
    private void showRepeatUI() {
        if (mRepeatLayout != null) {
            mRepeatLayout.setVisibility(VISIBLE);
        }
        if (mOnRepeatListener != null) {
            mOnRepeatListener.onRepeatModeInit();
        }

        String start = timeToString(mABRepeatControl.getABRepeatStartPosition());
        String end = timeToString(mABRepeatControl.getABRepeatEndPosition());

        if (mBtnRepeatStart != null) {
            mBtnRepeatStart.setText(start);
        }
        if (mBtnRepeatEnd != null) {
            mBtnRepeatEnd.setText(end);
        }

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        }

        if (mCheckBoxMenuABRepaet != null) {
            mCheckBoxMenuABRepaet.setChecked(true);
        }
    }

    /**
     * The release callback fires only if the panel was not already gone, so repeated calls do not
     * notify twice. The method also clears button selection, the secondary progress and the menu
     * check box.
     */
    private void hideRepeatUI() {
        if (mRepeatLayout != null) {
            if (mRepeatLayout.getVisibility() != GONE) {
                if (mOnRepeatListener != null) {
                    mOnRepeatListener.onRepeatModeRelease();
                }
            }

            mRepeatLayout.setVisibility(GONE);
        }
        if (mBtnRepeatStart != null) {
            mBtnRepeatStart.setSelected(false);
        }

        if (mBtnRepeatEnd != null) {
            mBtnRepeatEnd.setSelected(false);
        }

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(0);
        }

        if (mCheckBoxMenuABRepaet != null) {
            mCheckBoxMenuABRepaet.setChecked(false);
        }
    }

    @Override
    public void setMediaPlayer(AquaNMediaController.MediaPlayerControl player) {
        super.setMediaPlayer(player);

        mPlayer = player;
        if(mPlayer instanceof AquaNVideoView)
            VideoView = (AquaNVideoView)mPlayer;
        mPlayer.setControllerHideTime(2);
    }

    @Override
    public void onVideoDecoderChanged(AquaNVideoView vIdeoscalingmode, boolean enable) {
        Log.i("PlayerController", "onVideoDecoderChanged=" + enable);
        if (mBtnDecorderType != null) {
            if (enable) {
                mBtnDecorderType.setText("HW");
            } else {
                mBtnDecorderType.setText("SW");
            }
        }
    }

    @Override
    public void onInfo(AquaNMediaController.MediaPlayerControl player, int what, int extra) {
        if (mPlayer == null) {
            mPlayer = player;
        }
        switch(what) {
            // MEDIA_INFO_PLAYSTATE_PLAYING
            case 268435473:
            {
                Log.i("MediaController", "MEDIA_INFO_PLAYSTATE_PLAYING");

                // startTimer stops any running timer first, so repeated playing events still leave
                // one timer.
                startTimer();

                if (mButtonPlay != null) {
                    mButtonPlay.setEnabled(true);
                    mButtonPlay.setText(getResources().getString(R.string.BTN_PAUSE));
                }

                setEnabled(true);

                // Sends deferred RUM events. A pause click or a finished seek only sets a flag;
                // this event sends the resume position in whole seconds, so 12345 ms gives 12.
                // Each flag is cleared before sending, so one action is reported once.
                if(Appctx instanceof AquaWebPlayer) {
                    Log.i("MediaController", "isPauseBtnClick=" + isPauseBtnClick);
                    Log.i("MediaController", "isSeeking=" + isSeeking);
                    if(!isFile) {
                        if (isPauseBtnClick) {
                            isPauseBtnClick = false;
                            ruminfo.setOnPausePlay((long) (VideoView.getCurrentPosition() / (double) 1000));
                            lms_manager.sendRumData(ruminfo.getSendURL(), ruminfo.getOnPausePlay());
                        }
                        if (isSeeking) {
                            isSeeking = false;
                            ruminfo.setOnSeekPlay((long) (VideoView.getCurrentPosition() / (double) 1000));
                            lms_manager.sendRumData(ruminfo.getSendURL(), ruminfo.getOnSeekPlay());
                        }
                    }
                }
            }
            break;

            // MEDIA_INFO_PLAYSTATE_STOPPED, falls through to the paused handling
            case 268435475:
            {
                // Stopping disables the controls, then falls into the paused branch to relabel the
                // play button.
                stopTimer();

                setEnabled(false);

                Log.i("MediaController", "MEDIA_INFO_PLAYSTATE_STOPPED");
            }

            // paused
            case 268435474:
            {
                if (mButtonPlay != null) {
                    mButtonPlay.setEnabled(true);
                    mButtonPlay.setText(getResources().getString(R.string.BTN_PLAY));
                }
            }
            break;

            // opened
            case 268435458:
            {
                startTimer();
                setEnabled(true);
                // Also fills the total-time text from the duration, which the seek-bar conversions
                // divide by.
                setTotalTime(mPlayer.getDuration());

                if (mButtonPlay != null) {
                    mButtonPlay.setEnabled(true);
                    mButtonPlay.setText(getResources().getString(R.string.BTN_PAUSE));
                }
            }
            break;

            // MEDIA_INFO_OPENSTATE_CLOSED
            case 268435459:
            {
                stopTimer();

                setEnabled(false);
                Log.i("MediaController", "MEDIA_INFO_OPENSTATE_CLOSED");
            }
            break;

            // playback rate changed
            case 268435488:
            {
                // The rate text is stored for RUM only for streamed media in an AquaWebPlayer. The
                // label update below needs mTextPlaybackRate to exist.
                if(Appctx instanceof AquaWebPlayer && !isFile) {
                    ruminfo.setPlayBackRate(String.format("%.1fx", mPlayer.getPlaybackRate()));

                }
                mTextPlaybackRate.setText(String.format("%.1fx", mPlayer.getPlaybackRate()));
            }
            break;

            // refresh the current time when no timer is running
            case 702:
            {
                // Acts only while no timer runs, since a running timer already refreshes this text
                // every 100 ms.
                if (mTimer == null && mTextCurTime != null) {
                    mTextCurTime.setText(timeToString(mPlayer.getCurrentPosition()));
                }
            }
            break;
        }
    }

    @Override
    public boolean isShowPopupView() {
        // Reports true only while the menu layout exists and is visible.
        if (mMenuLayout != null) {
            if (mMenuLayout.getVisibility() == VISIBLE) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void hidePopupView() {
        if (mMenuLayout != null) {
            mMenuLayout.setVisibility(GONE);
        }
    }

    @Override
    public void startTimer() {
        stopTimer();

        mTimer = new Timer();

        mTimerTask = new SeekUpdater();
        mTimer.schedule(mTimerTask, 0, 100);
    }

    @Override
    public void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * The name parameter is never read; the only effect is closing the menu.
     */
    private void showLayout(String name) {
        if (mMenuLayout != null) {
            mMenuLayout.setVisibility(GONE);
        }
    }

    @Override
    public boolean isLockUI() {
        if (mLockUILayout == null) {
            return false;
        }

        return mLockUILayout.getVisibility() == VISIBLE ? true : false;
    }

    @Override
    public void unlockUI() {
        if (mUnlockUILayout != null) {
            mUnlockUILayout.setVisibility(VISIBLE);
        }

        if (mLockUILayout != null) {
            mLockUILayout.setVisibility(GONE);
        }

    }

    @Override
    public void lockUI() {
        if (mUnlockUILayout != null) {
            mUnlockUILayout.setVisibility(GONE);
        }

        if (mLockUILayout != null) {
            mLockUILayout.setVisibility(VISIBLE);
        }
    }

    private String timeToString(double ms) {
        // Splits milliseconds into hours, minutes and seconds and drops fractions. 3725000 ms
        // gives 1, 2 and 5, printed as 01:02:05; 65000 ms has no hours and prints 01:05. Hours do
        // not wrap, so 90000000 ms prints 25:00:00.
        String time;
        int h, m, s;

        s = (int) ((ms / 1000) % 60);
        m = (int) ((ms / 1000 / 60) % 60);
        h = (int) (ms / 1000 / 3600);

        if (h > 0) {
            time = String.format("%02d:%02d:%02d", h, m, s);
        }
        else {
            time = String.format("%02d:%02d", m, s);
        }

        return time;
    }

    /**
     * Returns early when there is no player or the duration is 0, which also avoids dividing by
     * zero. Progress is position over duration times max, so 30000 of 120000 ms at max 1000 gives
     * 250. The setProgress call also triggers timelineSeekBar.onProgressChanged, which rewrites
     * the current-time text from that progress.
     */
    public void setCurrentTimeSeekBar(double mSecCurrent) {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.getDuration() == 0) {
            return;
        }

        if (mTextCurTime != null) {
            mTextCurTime.setText(timeToString(mSecCurrent));
        }

        if (mSeekBar != null) {
            int p = (int) ((float)mSecCurrent / (float)mPlayer.getDuration() * mSeekBar.getMax());
            mSeekBar.setProgress(p);
        }

        if (mSeekBarLockUI != null) {
            int p = (int) ((float)mSecCurrent / (float)mPlayer.getDuration() * mSeekBarLockUI.getMax());
            mSeekBarLockUI.setProgress(p);
        }
    }

    private void setTotalTime(double mSecTotal) {
        if (mTextTotalTime != null) {
            mTextTotalTime.setText(timeToString(mSecTotal));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.getVisibility() != VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Stores the A point in milliseconds and tells the listener. Callers set the button label
     * themselves.
     */
    private void startRepeatMode(int position) {
        mABRepeatControl.setABRepeatStartPosition(position);
        if (mOnRepeatListener != null) {
            mOnRepeatListener.onSetRepeatStart();
        }
    }

    /**
     * Stores the B point and marks it with the secondary progress, so 90000 of 120000 ms at max
     * 1000 gives 750. It does nothing before a player is set.
     */
    private void setEndRepeatPosition(int position) {
        if (mPlayer == null) {
            return;
        }

        mABRepeatControl.setABRepeatEndPostion(position);

        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress((int)((double)position / (double)mPlayer.getDuration() * (double) mSeekBar.getMax()));
        }

        if (mOnRepeatListener != null) {
            mOnRepeatListener.onSetRepeatEnd();
        }
    }

    @Override
    public void setRepeatMode(int mode) {
        if (mode == 1) {
            mABRepeatControl.setABRepeatMode(1);

            startRepeatMode((int) mABRepeatControl.getABRepeatStartPosition());

            showRepeatUI();

            if(mPlayer != null) {
                mPlayer.setLooping(true);
            }
        }
        else if (mode == 2) {
            hideRepeatUI();
            mABRepeatControl.setABRepeatMode(2);
            if(mPlayer != null) {
                mPlayer.setLooping(false);
            }
        }
    }


    /**
     * setRepeatMode(1) must run first, because showRepeatUI labels the buttons from the old stored
     * points; the lines after it overwrite the labels and positions. The start and end buttons are
     * used without null checks, so the layout must contain them.
     */
    public void setABRepeatRestore(double start, double end)
    {
        setRepeatMode(1);

        mBtnRepeatStart.setSelected(true);
        mBtnRepeatStart.setText(timeToString((int)start));
        startRepeatMode((int)start);

        mBtnRepeatEnd.setSelected(true);
        mBtnRepeatEnd.setText(timeToString((int)end));
        setEndRepeatPosition((int)end);
    }

    /**
     * Timer
     */
    final class SeekUpdater extends TimerTask {

        @Override
        public final void run() {
            mHandler.post(new SeekUpdater2());
        }
    }

    final class SeekUpdater2 implements Runnable {
        @Override
        public final void run() {
            if (mPlayer != null) {
                setCurrentTimeSeekBar(mPlayer.getCurrentPosition());
            }
        }
    }

    /**
     * 음성 지연 조절 대화 상자 표시
     */
    double audiodelaycurrent = 0;
    /**
     * Moves the audio delay in 0.1 s steps. The host must be an AquaWebPlayer, because the cast is
     * unchecked. After each step the value is read back from the video view, so the label shows
     * the delay the view accepted.
     */
    void AudioDialog() {
        final Dialog dialog = new Dialog(Appctx);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View myView = LayoutInflater.from(Appctx).inflate(R.layout.audio_delay_dialog, null);
        audiodelaycurrent = ((AquaWebPlayer) Appctx).getVideoView().getAudioDelayTime();
        final TextView current = (TextView) myView.findViewById(R.id.audio_current_delay);
        current.setText(String.format("%.1f s", audiodelaycurrent));

        final Button minus = (Button) myView.findViewById(R.id.audio_minus);
        minus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                audiodelaycurrent -= 0.1;
                // Rounding removes floating-point drift: 0.3 minus 0.1 is 0.19999999999999998,
                // which becomes 0.2. Locale.US keeps a dot as the decimal separator, so
                // parseDouble can read the text in any device locale.
                audiodelaycurrent = Double.parseDouble(String.format(Locale.US, "%.1f", audiodelaycurrent));
                ((AquaWebPlayer)Appctx).getVideoView().setAudioDelayTime(audiodelaycurrent);
                audiodelaycurrent = ((AquaWebPlayer)Appctx).getVideoView().getAudioDelayTime();
                current.setText(String.format("%.1f s", audiodelaycurrent));
            }
        });

        final Button mplus = (Button) myView.findViewById(R.id.audio_mplus);
        mplus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                audiodelaycurrent += 0.1;
                audiodelaycurrent = Double.parseDouble(String.format(Locale.US, "%.1f", audiodelaycurrent));
                ((AquaWebPlayer)Appctx).getVideoView().setAudioDelayTime(audiodelaycurrent);
                audiodelaycurrent = ((AquaWebPlayer)Appctx).getVideoView().getAudioDelayTime();
                current.setText(String.format("%.1f s", audiodelaycurrent));
            }
        });

        final Button close = (Button) myView.findViewById(R.id.dlg_close);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * 디코등 종류 안드로이드or하드웨어 선택 대화 상자 표시
     */
    boolean dedoderType = true;

    /**
     * Shows the current decoder as HW or SW and flips hardware decoding when the change button is
     * pressed, then closes the dialog. The host must be an AquaWebPlayer.
     */
    void VideoDialog() {
        final Dialog dialog = new Dialog(Appctx);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View myView = LayoutInflater.from(Appctx).inflate(R.layout.deocorder_change_dialog, null);
        dedoderType = ((AquaWebPlayer) Appctx).getVideoView().isHardwareVideoDecodingEnabled();

        final TextView current1 = (TextView) myView.findViewById(R.id.video_current_decorder);
        if (dedoderType == true) {
            current1.setText("HW");
        } else {
            current1.setText("SW");
        }

        final Button minus1 = (Button) myView.findViewById(R.id.decorder_changer);
        minus1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dedoderType = !dedoderType;
                ((AquaWebPlayer)Appctx).getVideoView().setHardwareVideoDecodingEnabled(dedoderType);
                dialog.cancel();
            }
        });

        final Button close = (Button) myView.findViewById(R.id.dlg_close1);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * Steps the playback rate by 0.1 within 0.5x to 2.0x. The new rate is scaled by 10 and
     * rounded: 1.0 plus 0.1f is about 11.00000001, which rounds to 11 and is stored as 1.1. At 2.0
     * the next step gives 21, which is above 20, so the rate stays put, but the hide timer is
     * still refreshed.
     */
    private OnTouchListener ButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.i("onTouch => " + v.getId() + "  " + v.toString());
            // Only ACTION_UP acts, so one tap changes the rate once. Returning false lets the view
            // process the event as well.
            if (event.getAction() != MotionEvent.ACTION_UP) return false;

            if (v.getId() == R.id.CDN_TAG_BTN_PLAYBACKRATE_PLUS) {
                double val = Math.round ((mPlayer.getPlaybackRate() + 0.1f) * 10);
                if ((int) val <= 20) {
                    double dVal = val / (double)10;
                    mPlayer.setPlaybackRate(dVal);
                    if (mTextPlaybackRate != null) {
                        mTextPlaybackRate.setText(String.format("%.1fx", dVal));
                    }
                }
                mPlayer.updateHideUITime();
            }
            else if (v.getId() == R.id.CDN_TAG_BTN_PLAYBACKRATE_MINUS) {
                double val = Math.round ((mPlayer.getPlaybackRate() - 0.1f) * 10);
                if ((int) val >= 5) {
                    double dVal = val / (double)10;
                    mPlayer.setPlaybackRate(dVal);
                    if (mTextPlaybackRate != null) {
                        mTextPlaybackRate.setText(String.format("%.1fx", dVal));
                    }
                }
                mPlayer.updateHideUITime();
            }

            return false;
        }
    };


    /**
     * Handles every click-wired button by view id. It reads the current position first and calls
     * updateHideUITime last, so mPlayer must be set before any of these views can be clicked.
     */
    View.OnClickListener click_control = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.i("click_control  OnClickListener => " + v.getId() + "  " + v.toString());
            double mSecCurrent = mPlayer.getCurrentPosition();

            switch (v.getId()) {
                case R.id.CDN_TAG_BTN_PLAY: {
                    if(mPlayer.isPlaying()) {
                        // The flag is set before pausing so the next playing event reports the
                        // resume. For streamed media the pause position itself is sent now.
                        if (Appctx instanceof AquaWebPlayer) {
                            isPauseBtnClick = true;
                            if (!isFile) {
                                ruminfo.setOnPause((long) (VideoView.getCurrentPosition() / (double) 1000));
                                lms_manager.sendRumData(ruminfo.getSendURL(), ruminfo.getOnPause());
                            }
                        }
                        mPlayer.pause();
                    }
                    else {
                        mPlayer.start();
                    }
                }
                break;
                case R.id.CDN_TAG_BTN_TOGGLE: {
                    if (VideoView != null) {
                        VideoView.toggleScreen();
                    }
                }
                break;
                case R.id.CDN_TAG_SCREEN_ROTATION: {
                    // Flips between landscape and portrait using the sensor variants, so either
                    // direction of the new orientation is allowed. Any other current orientation
                    // is left alone. The context must be an Activity.
                    switch (AquaNUtil.getScreenOrientation(Appctx)) {
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            ((Activity) Appctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            ((Activity) Appctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                    }
                }
                break;
                case R.id.CDN_TAG_BTN_FORWARD: {
                    // Skips forward only when the target lands before the end. With a 10000 ms
                    // step at 55000 of 60000 ms, 65000 is not below 60000, so the click does
                    // nothing.
                    if (mSecCurrent + UNIT_FORWARD_SECOND < mPlayer.getDuration()) {
                        mPlayer.seekTo(mPlayer.getCurrentPosition() + UNIT_FORWARD_SECOND,0,0);
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_BOOKMARK: {
                    // An AquaWebPlayer host and a PlayerFragment are each asked to build and then
                    // show the bookmark dialog; building comes first.
                    if (Appctx instanceof AquaWebPlayer) {
                        ((AquaWebPlayer)Appctx).CreateBookMarkDialog();
                        ((AquaWebPlayer)Appctx).ShowBookMarkDialog();

                    }
                    if (Appctx1 != null) {
                        Appctx1.CreateBookMarkDialog();
                        Appctx1.ShowBookMarkDialog();
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_BACKWARD: {
                    // Backward seeking stops at zero: from 4000 ms with a 10000 ms step, the seek
                    // goes to 0.
                    if (mSecCurrent - UNIT_BACKWARD_SECOND > 0) {
                        mPlayer.seekTo(mPlayer.getCurrentPosition() - UNIT_BACKWARD_SECOND,0,0);
                    } else {
                        mPlayer.seekTo(0,0,0);
                    }
                }
                break;

                case R.id.CDN_TAG_TEXT_PLAYBACKRATE: {
                    // Tapping the rate text resets the rate to 1.0x.
                    mPlayer.setPlaybackRate(1.0);
                    if (mTextPlaybackRate != null) {
                        mTextPlaybackRate.setText(String.format("%.1fx", 1.0));
                    }
                }
                break;


                case R.id.CDN_TAG_BTN_NEXT_FILE: {
                    mPlayer.playNextFile();
                }
                break;

                case R.id.CDN_TAG_BTN_PREV_FILE: {
                    mPlayer.playPrevFile();
                }
                break;

                case R.id.CDN_TAG_BTN_CLOSE:
                case R.id.CDN_TAG_BTN_MENU_CLOSE: {
                    // Hides the normal controls before asking the host to close or go back.
                    if(mUnlockUILayout!=null) mUnlockUILayout.setVisibility(View.GONE);
                    if(Appctx instanceof AquaWebPlayer){
                        ((AquaWebPlayer)Appctx).onClose();
                    }
                    if(Appctx1 != null){
                        Appctx1.onBack();
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_OPEN_MENU: {
                    if (mMenuLayout != null) {
                        if(mMenuLayout.getVisibility() == GONE)
                            mMenuLayout.setVisibility(VISIBLE);
                        else
                            mMenuLayout.setVisibility(GONE);
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_MENU_DECORDER: {
                    VideoDialog();
                }
                break;

                case R.id.CDN_TAG_BTN_MENU_GESTURE_CUSTOM: {
                    // Toggles the check box from the row click and passes the new state to an
                    // AquaWebPlayer host.
                    if (mCheckBoxMenuCustomGesture.isChecked()) {
                        mCheckBoxMenuCustomGesture.setChecked(false);
                    } else {
                        mCheckBoxMenuCustomGesture.setChecked(true);
                    }

                    if (Appctx instanceof AquaWebPlayer) {
                        ((AquaWebPlayer)Appctx).setCustomGestureAction(mCheckBoxMenuCustomGesture.isChecked());
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_MENU_AUDIO_DELAY: {
                    AudioDialog();
                }
                break;

                case R.id.CDN_TAG_BTN_LOCK_UI: {
                    lockUI();
                }
                break;

                case R.id.CDN_TAG_BTN_UNLOCK: {
                    // Also calls show so the restored controls appear at once.
                    unlockUI();
                    show();
                }
                break;

                case R.id.CDN_TAG_BTN_POPUP: {
                    if (Appctx instanceof AquaWebPlayer) {
                        ((AquaWebPlayer)Appctx).StartPopupVideo();
                    }
                    if (Appctx1 != null) {
                        Appctx1.StartPopupVideo();
                    }
                }
                break;


                case R.id.CDN_TAG_BTN_PLAY_LIST: {
                    if (mMediaPlayListView != null) {
                        if (mMediaPlayListView.getVisibility() == GONE) {
                            mMediaPlayListView.setVisibility(VISIBLE);
                            mMediaPlayListView.setMediaPlayerPlayList(mPlayer.getMediaPlayerPlayList());
                            Logger.i("click_control  11111111111");

                        } else {

                            mMediaPlayListView.setVisibility(VISIBLE);
                            Logger.i("click_control  22222222222");

                        }
                    }
                }
                break;


                case R.id.CDN_TAG_BTN_MEDIA_LIST_REPEAT: {
                    // Toggles through setMediaListRepeat, which sets the button's selection, then
                    // passes that selection to the player so the button and the player agree.
                    if (mBtnMediaListRepeat.isSelected()) {
                        setMediaListRepeat(false);
                    } else {
                        setMediaListRepeat(true);
                    }
                    mPlayer.setMediaListRepeat(mBtnMediaListRepeat.isSelected());
                }
                break;

                case R.id.CDN_TAG_BTN_MENU_AB_REPEAT: {
                    // Toggles AB repeat based on the mode stored in mABRepeatControl, not on the
                    // check box.
                    if (!mABRepeatControl.isABRepeatMode()) {
                        setRepeatMode(1);
                    } else {
                        setRepeatMode(2);
                    }
                }
                break;

                case R.id.CDN_TAG_BTN_REPEAT_START: {
                    int pos = 0;
                    // The first press stores the current position as A. A second press clears the
                    // selection and resets A to 0, the track start.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        pos = (int) mPlayer.getCurrentPosition();
                    } else {
                        v.setSelected(false);
                    }
                    ((Button)v).setText(timeToString(pos));
                    startRepeatMode(pos);
                }
                break;

                case R.id.CDN_TAG_BTN_REPEAT_END: {
                    // The first press stores the current position as B. A second press resets B to
                    // the full duration.
                    int pos = (int) mPlayer.getCurrentPosition();

                    if (!v.isSelected()) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                        pos = (int)mPlayer.getDuration();
                    }
                    ((Button)v).setText(timeToString(pos));
                    setEndRepeatPosition(pos);
                }
                break;

            }
            mPlayer.updateHideUITime();
        }
    };

    private SeekBar.OnSeekBarChangeListener timelineSeekBar = new SeekBar.OnSeekBarChangeListener() {

        /*  사용자의 조작에 따라 현재 재생시간을 텍스트에 표시한다 */
        @Override
        public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
            view.setProgress(progress);

            // Shows the time under the thumb: progress 250 of 1000 on a 120000 ms track is 30000
            // ms, shown as 00:30.
            mTextCurTime.setText(timeToString(mPlayer.getDuration() * progress / view.getMax()));
        }

        /* 조작을 시작하면 재생을 중지하고 타이머를 중지한다 */
        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            // Remembers whether playback was running, pauses it and stops the timer so ticks do
            // not move the thumb during the drag.
            isPlay = mPlayer.isPlaying();
            if (isPlay) mPlayer.pause();
            setEnabled(true);
            stopTimer();

        }

        /* 조작이 끝날때 재생시간을 반영하고 재생을 시작한다 */
        private boolean isPlay = false;
        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // For streamed media, saves the position before the jump and sets isSeeking so the
            // next playing event reports where playback resumed.
            if (Appctx instanceof AquaWebPlayer) {
                if(!isFile) {
                    isSeeking = true;
                    Logger.i("onStopTrackingTouch=isSeeking true");
                    ruminfo.setOnSeekingPrevTime((long) (mPlayer.getCurrentPosition() / (double) 1000));
                }
            }
            // Dropping at the very end seeks to five seconds before the end, clamped at 0 for
            // shorter tracks, instead of to the end itself.
            if (seekbar.getMax() == seekbar.getProgress()) {
                // 시크바를 끝까지 이동하면 끝에서 UNIT_END 전으로 이동
                if (Appctx instanceof AquaWebPlayer) {
                    if(!isFile) {
                        ruminfo.setOnSeeking((long) ((mPlayer.getDuration() - UNIT_END) / (double) 1000));
                        lms_manager.sendRumData(ruminfo.getSendURL(), ruminfo.getOnSeeking());
                    }
                }
                mPlayer.seekTo(Math.max(0, mPlayer.getDuration() - UNIT_END));
            } else {
                // Otherwise the progress maps back to milliseconds: 250 of 1000 on 600000 ms gives
                // 150000.
                double mSeek1 = mPlayer.getDuration() * seekbar.getProgress() / seekbar.getMax();
                if (Appctx instanceof AquaWebPlayer) {
                    if(!isFile) {
                        ruminfo.setOnSeeking((long) (mSeek1 / (double) 1000));
                        lms_manager.sendRumData(ruminfo.getSendURL(), ruminfo.getOnSeeking());
                    }
                }
                mPlayer.seekTo(mSeek1);
            }

            // Playback restarts only if it was running when the drag began. If it stays paused the
            // controls remain enabled; after a resume they are disabled until the next playing
            // event enables them. isPlay is reset for the next drag.
            if (isPlay) mPlayer.start();
            startTimer();

            setEnabled(!isPlay);
            isPlay = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMediaPlayListView != null && mMediaPlayListView.getVisibility() == VISIBLE) {
                mMediaPlayListView.setVisibility(View.GONE);
                return true;
            }
            if (mMenuLayout != null && mMenuLayout.getVisibility() == VISIBLE) {
                mMenuLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemChange(AquaNVideoPlayListItem _item) {
        setRepeatMode(2);
        if (this.mPlayer != null) {
            this.mPlayer.playMediaPlayItem(_item);
        }
    }
}
