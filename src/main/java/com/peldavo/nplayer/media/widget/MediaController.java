/*
 * Drives an on-screen video control overlay. The layout is inflated in init, and each child view
 * is found through a string tag (the TAG_* constants), so missing views stay null and are
 * null-checked. User actions go through one shared click listener plus separate seek-bar,
 * playback-rate and A-B repeat listeners, and each of them calls into the player control supplied
 * by the base class. Player events arrive through onInfo, which starts or stops a 100 ms
 * Handler-backed timer that refreshes the time labels and seek bars. NotificationCenter observers
 * registered in init keep the shuffle, repeat, A-B and rotation UI in step with changes made
 * elsewhere, and close must be called to remove them.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldavo.common.widget.IconTextView;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotchHelper;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.OnTouchPressListener;
import com.peldavo.nplayer.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MediaController extends IMediaController {
	public static final String ON_LOCK_MODE_CHANGED = "onLockModeChanged";
	/**
	 * Like the other tag constants, this string is only used as a view tag that init looks up with
	 * findViewWithTag.
	 */
	public static final String TAG_BTN_LOCK_ORIENTATION = "3007";
	public static final String TAG_LINEAR_LAYOUT1 = "2000";
	
	/**
	 * Each of these strings must match an android:tag value in the inflated layout. If a tag is
	 * absent, the matching field stays null and the feature that uses it is skipped.
	 */
	public static final String TAG_BTN_PLAY="TAG_BTN_PLAY";
	public static final String TAG_TEXT_CUR_TIME="TAG_TEXT_CUR_TIME";
	public static final String TAG_TEXT_TOTAL_TIME="TAG_TEXT_TOTAL_TIME";
	public static final String TAG_SEEK_BAR="TAG_SEEK_BAR";
	public static final String TAG_LOCK_UI_SEEK_BAR="TAG_LOCK_UI_SEEK_BAR";
	public static final String TAG_TEXT_BATTERY_STATUS="TAG_TEXT_BATTERY_STATUS";
	public static final String TAG_TEXT_TIME="TAG_TEXT_TIME";
	public static final String TAG_IMAGE_BATTERY_STATUS="TAG_IMAGE_BATTERY_STATUS";
	public static final String TAG_IMAGE_BATTERY_USB="TAG_IMAGE_BATTERY_USB";
	public static final String TAG_BTN_FORWARD="TAG_BTN_FORWARD";
	public static final String TAG_BTN_BACKWARD="TAG_BTN_BACKWARD";
	public static final String TAG_BTN_TOGGLE="TAG_BTN_TOGGLE";
	public static final String TAG_BTN_PLAY_LIST="TAG_BTN_PLAY_LIST";
	public static final String TAG_BTN_LOCK_UI="TAG_BTN_LOCK_UI";
	public static final String TAG_BTN_PREV_FILE="TAG_BTN_PREV_FILE";
	public static final String TAG_BTN_NEXT_FILE="TAG_BTN_NEXT_FILE";
	public static final String TAG_BTN_SHUFFLE="TAG_BTN_SHUFFLE";
	public static final String TAG_BTN_MEDIA_LIST_REPEAT="TAG_BTN_MEDIA_LIST_REPEAT";
	public static final String TAG_BTN_REPEAT_START="TAG_BTN_REPEAT_START";
	public static final String TAG_BTN_REPEAT_END="TAG_BTN_REPEAT_END";
	public static final String TAG_BTN_MENU_AB_REPEAT="TAG_BTN_MENU_AB_REPEAT";
	public static final String TAG_CHECKBOX_MENU_AB_REPEAT="TAG_CHECKBOX_MENU_AB_REPEAT";
	public static final String TAG_BTN_MENU_SCREEN="TAG_BTN_MENU_SCREEN";
	public static final String TAG_BTN_MENU_PLAY="TAG_BTN_MENU_PLAY";
	public static final String TAG_BTN_MENU_CLOSE="TAG_BTN_MENU_CLOSE";
	public static final String TAG_BTN_MENU_SETTING="TAG_BTN_MENU_SETTING";
	public static final String TAG_BTN_OPEN_MENU="TAG_BTN_OPEN_MENU";
	public static final String TAG_MENU_LAYOUT="TAG_MENU_LAYOUT";
	public static final String TAG_BTN_UNLOCK="TAG_BTN_UNLOCK";
	public static final String TAG_BTN_CLOSE="TAG_BTN_CLOSE";
	public static final String TAG_TEXT_FILE_NAME="TAG_TEXT_FILE_NAME";
	public static final String TAG_UNLOCK_UI_LAYOUT="TAG_UNLOCK_UI_LAYOUT";
	public static final String TAG_LOCK_UI_LAYOUT="TAG_LOCK_UI_LAYOUT";
	public static final String TAG_TOP_BAR_LAYOUT="TAG_TOP_BAR_LAYOUT";
	public static final String TAG_BTN_PLAYBACKRATE_MINUS="TAG_BTN_PLAYBACKRATE_MINUS";
	public static final String TAG_BTN_PLAYBACKRATE_PLUS="TAG_BTN_PLAYBACKRATE_PLUS";
	public static final String TAG_TEXT_PLAYBACKRATE="TAG_TEXT_PLAYBACKRATE";
	public static final String TAG_PLAYBACKRATE_LAYOUT="TAG_PLAYBACKRATE_LAYOUT";
	public static final String TAG_REPEAT_LAYOUT="TAG_REPEAT_LAYOUT";
	public static final String TAG_MEDIA_PLAYER_PLAY_LIST="TAG_MEDIA_PLAYER_PLAY_LIST";
	public static final String TAG_BTN_DECODER_TYPE="TAG_BTN_DECODER_TYPE";
	public static final String TAG_DECODER_TYPE_LAYOUT="TAG_DECODER_TYPE_LAYOUT";
	public static final String TAG_DECODER_TYPE_ANDROID="TAG_DECODER_TYPE_ANDROID";
	public static final String TAG_DECODER_TYPE_HW="TAG_DECODER_TYPE_HW";
	public static final String TAG_DECODER_TYPE_SW="TAG_DECODER_TYPE_SW";
	
	public static final String TAG_BTN_MENU_DRILL_MODE="TAG_BTN_MENU_DRILL_MODE";
	public static final String TAG_BTN_MENU_DECODER_TYPE="TAG_BTN_MENU_DECODER_TYPE";
	public static final String TAG_TEXT_PLAY_TIME="TAG_TEXT_PLAY_TIME";
	/**
	 * Per-instance log tag used by every Log and NLog call in this class.
	 */
	public final String TAG=MediaController.class.getSimpleName();
	private View mTextOpenMenu;
	private View mTextClose;
	private TextView mTextFileName;
	
	private View mButtonPlay;
	private TextView mTextCurTime;
	private TextView mTextTotalTime;
	private TextView mTextPlayTime;
	private SeekBar mSeekBar;
	private SeekBar mSeekBarLockUI;
	private TextView mTextBatteryStatus;
	private TextView mTextTime;
	private ImageView mImageBattery;
	private ImageView mImageUSB;
	private View mBtnForward;
	private View mBtnBackward;
	private View mBtnToggle;
	private View mBtnLockOrientation;
	private View.OnClickListener mOnMenuClickListener;
	private OnSeekingListener mOnSeekingListener;
	/**
	 * Set to true in onStartTrackingTouch and cleared in onStopTrackingTouch. While it is true,
	 * isPossibleHideUI refuses to let the overlay hide in the middle of a drag.
	 */
	private boolean isSeekBarTracking = false;
	/**
	 * Set only by showSystemInfo. The battery receiver returns early while this is false, so the
	 * battery icons update only while system info is shown.
	 */
	private boolean isShowSystemInfo = false;
	
	private View mBtnPlayList;
	private View mBtnUnlock;
	private View mTextLockUI;
	private View mBtnShuffle;
	private View mBtnMediaListRepeat;
	private View mBtnRepeatStart;
	private View mBtnRepeatEnd;
	private View mBtnMenuABRepeat;
	private CheckBox mCheckBoxMenuABRepaet;
	private View mRepeatLayout;
	private View mLockUILayout;
	private View mUnlockUILayout;
	private View mBtnPrevFile;
	private View mBtnNextFile;
	private View mBtnPlaybackRateMinus;
	private View mBtnPlaybackRatePlus;
	private TextView mTextPlaybackRate;
	private View mPlaybackLayout;
	private MediaPlayerListView mMediaPlayListView;
	private View mDecoderTypeLayout;
	private View mMenuLayout;
	private View mBtnMenuSetting;
	private View mBtnMenuClose;
	private TextView mBtnMenuDecoderType;
	
	public void setOnSeekingListener(OnSeekingListener listener) {
		mOnSeekingListener = listener;
	}
	
	/**
	 * Wires the new repeat control to the repeat listener, but only if mOnRepeatListener is
	 * already set at this moment. Set the repeat listener before calling this, or the repeat
	 * control's events are not forwarded.
	 */
	@Override
	public void setABRepeatControl(ABRepeatControl control) {
		super.setABRepeatControl(control);
		if (mOnRepeatListener != null) {
			control.setOnABRepeatListener(new MediaPlayer.OnABRepeatListener() {
				@Override
				public void onSetABRepeatStart(MediaPlayer mp) {
					// Checked again inside each callback so that a listener cleared later does not
					// cause a null call.
					if (mOnRepeatListener != null) {
						mOnRepeatListener.onSetRepeatStart();
					}
				}
				
				@Override
				public void onSetABRepeatEnd(MediaPlayer mp) {
					if (mOnRepeatListener != null) {
						mOnRepeatListener.onSetRepeatEnd();
					}
				}
				
				@Override
				public void onABRepeatStart(MediaPlayer mp) {
					if (mOnRepeatListener != null) {
						mOnRepeatListener.onRepeatStart();
					}					
				}
				
				@Override
				public void onABRepeatEnd(MediaPlayer mp) {
					if (mOnRepeatListener != null) {
						mOnRepeatListener.onRepeatEnd();
					}					
				}
			});
		}
	}
	@Override
	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}
	
	public void setOnMenuClickListener(View.OnClickListener listener) {
		mOnMenuClickListener = listener;
	}
	
	public void setOnShowSettingListener(OnShowSettingListener listener) {
		mOnShowSettingListener = listener;
	}

	/**
	 * Enables or disables every interactive child that exists. init ends with setEnabled(false),
	 * so the controls stay inert until an onInfo event turns them on.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mBtnBackward != null) mBtnBackward.setEnabled(enabled);
		if (mBtnForward != null) mBtnForward.setEnabled(enabled);
		if (mBtnNextFile != null) mBtnNextFile.setEnabled(enabled);
		if (mBtnMenuABRepeat != null) mBtnMenuABRepeat.setEnabled(enabled);
		if (mBtnPrevFile != null) mBtnPrevFile.setEnabled(enabled);
		if (mBtnToggle != null) mBtnToggle.setEnabled(enabled);
		if (mBtnLockOrientation != null) mBtnLockOrientation.setEnabled(enabled);
		if (mSeekBar != null) mSeekBar.setEnabled(enabled);
		if (mTopLayout != null) mTopLayout.setEnabled(enabled);
		if (mTextClose != null) mTextClose.setEnabled(enabled);
		
		if (mBtnPlaybackRatePlus != null) mBtnPlaybackRatePlus.setEnabled(enabled);
		if (mBtnPlaybackRateMinus != null) mBtnPlaybackRateMinus.setEnabled(enabled);
		
		if (mBtnShuffle != null) mBtnShuffle.setEnabled(enabled);
		
		if (mBtnPlayList != null) mBtnPlayList.setEnabled(enabled);
		if (mBtnMenuSetting != null) mBtnMenuSetting.setEnabled(enabled);

		if (mTextOpenMenu != null) mTextOpenMenu.setEnabled(enabled);
		Log.i(TAG, "setEnabled : " + enabled);
	}

	/**
	 * Toggles the clock and battery views. Showing starts the once-per-second clock timer. Hiding
	 * does not stop that timer; only close stops it.
	 */
	protected void showSystemInfo(boolean show) {
		if (mTextBatteryStatus != null) mTextBatteryStatus.setVisibility(show?View.VISIBLE:View.GONE);
		if (mTextTime != null) mTextTime.setVisibility(show?View.VISIBLE:View.GONE);
		
		if (mImageBattery != null) mImageBattery.setVisibility(show?View.VISIBLE:View.GONE);
		if (mImageUSB != null) mImageUSB.setVisibility(show?View.VISIBLE:View.GONE);
		isShowSystemInfo = show;
		if (isShowSystemInfo) {
			startPrintTimeTimer();
		}
	}

	/**
	 * The timeout argument is accepted but has no effect; showing only makes this view visible.
	 */
	private void show(int timeout)
	{
		this.setVisibility(View.VISIBLE);

	}
	public void show() {
		show(0);
	}

	/**
	 * The lock state is not stored anywhere; it is read from whether the lock layout is currently
	 * visible.
	 */
	public boolean isLockUI() {
		if (mLockUILayout == null) return false;
		
		return mLockUILayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Swaps the two layouts back and reports false to the lock listener, the reverse of lockUI.
	 */
	public void unlockUI() {
		if (mUnlockUILayout != null) {
			mUnlockUILayout.setVisibility(View.VISIBLE);
		}
		if (mLockUILayout != null) {
			mLockUILayout.setVisibility(View.GONE);
		}
		if (mOnLockListener != null) {
			mOnLockListener.onLock(false);
		}
	}
	
	public void lockUI() {		
		if (mUnlockUILayout != null) {
			mUnlockUILayout.setVisibility(View.GONE);
		}
		if (mLockUILayout != null) {
			mLockUILayout.setVisibility(View.VISIBLE);
		}
		
		if (mOnLockListener != null) {
			mOnLockListener.onLock(true);
		}
	}
	
	@SuppressLint("NewApi")
	public void hide() {
			setVisibility(View.GONE);
	}

	/**
	 * Updates the current-time label, the optional elapsed/total label and both seek bars from one
	 * position. A value of -1 is shown as 0.
	 */
	public void setCurrentTime(double msec) {
		if (msec == -1) {
			msec = 0;
		}
		
		if (mTextCurTime != null) {
			mTextCurTime.setText(timeToString(msec));
		}

		if (mTextPlayTime != null) {
			mTextPlayTime.setText(String.format("%s/%s", timeToString(msec), timeToString(getMediaPlayerControl().getDuration())));
		}
		// Progress is the fraction of the duration scaled to the bar's max (1000 from init). For
		// example, 30000 ms of 120000 ms gives 0.25 * 1000 = 250.
		if (mSeekBar != null) {
			double percent = msec / getMediaPlayerControl().getDuration();
			mSeekBar.setProgress((int)(percent * (double)mSeekBar.getMax()));
		}
		
		if (mSeekBarLockUI != null) {
			double percent = msec / getMediaPlayerControl().getDuration();
			mSeekBarLockUI.setProgress((int)(percent * (double)mSeekBarLockUI.getMax()));
		}
	}
	
	private boolean isShowPlaybackRateSettingView() {
		if (mPlaybackLayout == null) return false;
		
		return mPlaybackLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Does nothing if the layout has no playback-rate panel.
	 */
	private void setShowPlaybackRateSettingView(boolean show) {
		if (mPlaybackLayout == null) return;
		
		
		if (show) mPlaybackLayout.setVisibility(View.VISIBLE);
		else mPlaybackLayout.setVisibility(View.GONE);
	}
	
	public void setTitle(String title) {
		if (mTextFileName != null) {
			mTextFileName.setText(title);
		}
	}
	
	/**
	 * Selection state doubles as the shuffle flag that the click handler reads back. Text colour
	 * changes only when the view is an IconTextView; otherwise nothing is changed at all.
	 */
	private void setShuffle(boolean b) {
		if (b) {
			if (mBtnShuffle != null && mBtnShuffle instanceof IconTextView) {
				mBtnShuffle.setSelected(true);
				((IconTextView)mBtnShuffle).setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			}
		}
		else {
			if (mBtnShuffle != null && mBtnShuffle instanceof IconTextView) {
				mBtnShuffle.setSelected(false);
				((IconTextView)mBtnShuffle).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}
		}
	}
	
	/**
	 * Unlike setShuffle, the selected state is set even when the view is not an IconTextView. Only
	 * the colour change is conditional.
	 */
	public void setMediaListRepeat(boolean b) {
		if (mBtnMediaListRepeat == null) return;
		
		if (b) {
			mBtnMediaListRepeat.setSelected(true);
			if (mBtnMediaListRepeat instanceof IconTextView) {
				((IconTextView)mBtnMediaListRepeat).setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			}
		}
		else {
			mBtnMediaListRepeat.setSelected(false);
			if (mBtnMediaListRepeat instanceof IconTextView) {
				((IconTextView)mBtnMediaListRepeat).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));            	
			}			
		}
	}
	
	public View getBtnUnlock() {
		return mBtnUnlock;
	}
	
	private View getBtnMediaPlayList() {
		return mBtnPlayList;
	}
	
	public View getMediaPlayListView() {
		return mMediaPlayListView;
	}
	
	public View getPlaybackLayout() {
		return mPlaybackLayout;
	}
	
	public View getBtnMenuSetting() {
		return mBtnMenuSetting;	
	}
	
	/**
	 * Registers the battery receiver. Because ACTION_BATTERY_CHANGED is a sticky broadcast, the
	 * receiver gets the current battery state right away.
	 */
	public void onResume() {
		getContext().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void onPause() {
		getContext().unregisterReceiver(mBatteryInfoReceiver);
	}
	
	/**
	 * On devices with a notch, this recomputes the playback-rate panel's right margin on every
	 * size change. When wider than tall, the margin is the second element of the notch size array;
	 * otherwise it is 0.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		NLog.i(TAG, "onSizeChanged : " + w + " " + h);
		
		if(NotchHelper.hasNotchInScreen(getContext())) {
			int[] notchSize = NotchHelper.getNotchSize(getContext());
			if (mPlaybackLayout != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mPlaybackLayout.getLayoutParams();
				if (w > h) {
					lp.rightMargin = notchSize[1];	
				}
				else {
					lp.rightMargin = 0;
				}
				mPlaybackLayout.requestLayout();
			}

			NLog.i(TAG, "notchSize : " + notchSize);
		}
	}
	
	/**
	 * Picks the toggle button's icon glyph for scaling modes 1, 2 and 3. Any other value leaves
	 * the icon unchanged.
	 */
	@Override
	public void onScalingModeChanged(int vsize) {
		if (vsize == 2) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\ue113");
			}
		}
		else if (vsize == 1) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\ue118");
			}			
		}
		else if (vsize == 3) {
			if (mBtnToggle != null && mBtnToggle instanceof IconTextView) {
				((IconTextView)mBtnToggle).setText("\ue112");
			}			
		}
	}
	
	/**
	 * Reacts to player info codes by starting or stopping the position timer, enabling or
	 * disabling controls, and setting the play button's glyph. Codes not listed fall through to
	 * default and are ignored.
	 */
	@Override
	public void onInfo(MediaPlayerControl mp, int what, int extra) {
		switch (what) {
	        case 268435460:
	        	setEnabled(false);
	        	break;
	        case 268435461:
	        	setEnabled(true);
	        	break;	
	        // closed
	        case 268435459:
	        	stopTimer();
	        	setEnabled(false);
	        	Log.i(TAG, "MEDIA_INFO_OPENSTATE_CLOSED");
	        	break;
	        // opened
	        case 268435458:
	        	// The total time is read once here, when the player reports this state. It is not
	        	// refreshed by the timer.
	        	startTimer();
	        	setEnabled(true);
	        	setTotalTime(mp.getDuration());
	        	
	        	if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
	        		((IconTextView)mButtonPlay).setText("\ue046");
	        	}
	        	
	        	Log.i(TAG, "MEDIA_INFO_OPENSTATE_OPEND");
	        	break;
	        case 268435474:
	        	stopTimer();
	        	if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
	        		((IconTextView)mButtonPlay).setText("\ue046");
	        	}
	        	break;
	        // stopped
	        case 268435475:
	        	stopTimer();
	        	Log.i(TAG, "MEDIA_INFO_PLAYSTATE_STOPPED");
	        	if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
	        		((IconTextView)mButtonPlay).setText("\ue046");
	        	}
            	// The playlist panel is hidden and A-B repeat is switched off whenever this code
            	// arrives.
            	if (getMediaPlayListView() != null ) {
            		getMediaPlayListView().setVisibility(View.GONE);
            	}
	        	setRepeatMode(2);
	        	break;
	        case 268435473:
	        	startTimer();
				// Refreshes the rate label (for example "1.5x") along with restarting the timer
				// and re-enabling the controls.
				if (mTextPlaybackRate != null && mTextPlaybackRate instanceof TextView) {
					mTextPlaybackRate.setText(String.format("%.1fx", mp.getPlaybackRate()));
				}
	        	if (mButtonPlay != null && mButtonPlay instanceof IconTextView) {
					mButtonPlay.setEnabled(true);
	        		((IconTextView)mButtonPlay).setText("\ue045");
	        	}
	        	setEnabled(true);
	        	break;
	        case 702:
				// Shows the current position only when the position timer is not running, because
				// a running timer already updates this label.
				if (mTimer == null && mTextCurTime != null) {
					double currentPosition = getMediaPlayerControl().getCurrentPosition();
					mTextCurTime.setText(timeToString(currentPosition));
				}
				break;
	        // playback rate text refresh
	        case 268435488:
				if (mTextPlaybackRate != null) {
					mTextPlaybackRate.setText(String.format("%.1fx", mp.getPlaybackRate()));
				}
	        	break;
	        default:
	        	break;
		}		
	}
	
	public boolean isShowPopupView() {
		if (mMenuLayout == null) return false;

		return mMenuLayout.getVisibility() == View.VISIBLE;
	}

	public void hidePopupView() {
		if(mMenuLayout != null) {
			mMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * While the overlay is not visible, it intercepts every touch so its hidden children never
	 * receive them. While visible it returns false and touches reach the buttons as usual.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return (getVisibility() != View.VISIBLE);
	}

	/**
	 * The timer fires on its own background thread. It only posts mTimerRunnable to mTimerHandler,
	 * so the views are touched on the handler's thread, which is the thread that ran init.
	 */
	private Timer mTimer;
	private Handler mTimerHandler;
	/**
	 * Each tick refreshes which playlist buttons are visible and moves the time labels and seek
	 * bars to the player's current position.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			updateMediaControllerButton();
			double currentPosition = getMediaPlayerControl().getCurrentPosition();
			setCurrentTime(currentPosition);
		}
	};
	private View mTopLayout;
	
	/**
	 * Calls stopTimer first so that at most one position timer exists. It ticks immediately and
	 * then every 100 ms.
	 */
	protected void startTimer() {
		stopTimer();
		
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// Removing any queued run before posting keeps at most one refresh pending, even
				// if the handler thread falls behind the 100 ms ticks.
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mTimerHandler.post(mTimerRunnable);
			}
		}, 0, 100);
	}
	
	/**
	 * Safe to call when no timer is running. Pending posted refreshes are removed only if a timer
	 * existed.
	 */
	protected void stopTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
			
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
	}	
	
	private Timer mPrintTimer;
	private Handler mPrintTimerHandler;
	private Runnable mPrintTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTextTime != null) {
				// Formats the wall clock as 24-hour hours and minutes, for example "14:05".
				String curTime = new SimpleDateFormat("HH:mm").format(new Date());
				mTextTime.setText(curTime);
			}	
		}
	};

	/**
	 * Ticks at once and then every second. The previous clock timer is cancelled first, so
	 * repeated showSystemInfo(true) calls do not stack timers.
	 */
	private void startPrintTimeTimer() {
		stopPrintTimeTimer();
		
		mPrintTimer = new Timer();
		mPrintTimer.schedule(new TimerTask() {			
			@Override
			public void run() {
				mPrintTimerHandler.post(mPrintTimerRunnable);				
			}
		}, 0, 1000);
	}
	
	private void stopPrintTimeTimer() {
		if (mPrintTimer != null) {
			mPrintTimer.purge();
			mPrintTimer.cancel();
			mPrintTimer = null;
			
			mPrintTimerHandler.removeCallbacks(mPrintTimerRunnable);
		}
	}
	
	/**
	 * Builds a text summary of the battery state and updates the USB and level icons. Only the
	 * icons are shown; the assembled text is not used by any view here.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (!isShowSystemInfo) {
				return;
			}

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN );

				String temperatureString = tenthsToFixedString(temperature);
				StringBuilder batteryInfo = new StringBuilder();
				batteryInfo.append("Battery Voltage : " + voltage + " mV\n");
				batteryInfo.append("Battery Level : " + level + "\n");
				batteryInfo.append("Battery Scale : " + scale + "\n");
				// Integer percentage of level over scale. For example, level 45 with scale 100
				// gives 45%, and level 3 with scale 4 gives 75%.
				batteryInfo.append(String.format("Battery Charge Status: %d%% ", 100 * level / scale));

				int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				String statusString = "Unknown";
				if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
					statusString = "Charging";
					if (plugged > 0) {
						statusString += " " + (plugged == BatteryManager.BATTERY_PLUGGED_AC ? "(AC)" : "(USB)");
					}
				} else if (state == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					statusString = "Discharging";
				} else if (state == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					statusString = "Not charging";
				} else if (state == BatteryManager.BATTERY_STATUS_FULL) {
					statusString = "Full";
				}
				batteryInfo.append(statusString + "\n");
				batteryInfo.append("Battery Temperature : " + temperatureString + "\ufffd\ufffdC \n");
				batteryInfo.append("Battery technology : " + technology + "\n");

				String plugType = "Unknown";
				// The USB icon is shown for any of the three plugged values and hidden when
				// unplugged. For an unrecognised value the icon is left as it was.
				switch(plugged) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						plugType = "AC";
						if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						plugType = "USB";
						if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
						break;

					case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
						plugType = "AC and USB";
						if (mImageUSB != null) mImageUSB.setVisibility(View.VISIBLE);
						break;
					case 0:
						plugType = "Unplugged";
						if (mImageUSB != null) mImageUSB.setVisibility(View.GONE);
						break;
					default:
						plugType = "Unknown";
				}
				batteryInfo.append("Battery PlugType : " + plugType + "\n");

				String healthType = "Unknown";
				switch ( health )
				{
					case BatteryManager.BATTERY_HEALTH_DEAD :
						healthType = "Dead";
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD :
						healthType = "Good";
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT :
						healthType = "OverHeat";
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE :
						healthType = "Over voltage";
						break;
					case BatteryManager.BATTERY_HEALTH_UNKNOWN :
						healthType = "Unknown";
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE :
						healthType = "Unknown error";
						break;
				}
				batteryInfo.append("Battery Health : " + healthType + "\n");

				// Thresholds compare the raw level, not the percentage. For example, 95 gives
				// icon04, 70 gives icon03, 50 gives icon02, 20 gives icon01, and 10 or below gives
				// the base icon.
				if (level > 90) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery04);
				}
				else if (level > 65) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery03);
				}
				else if (level > 40) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery02);
				}
				else if (level > 10) {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery01);
				}
				else {
					if (mImageBattery != null) mImageBattery.setImageResource(R.drawable.icon_battery);
				}
			}
		}

		// Turns an integer in tenths into text with one decimal place. For example, 253 gives
		// "25.3" and -25 gives tens 2, remainder 5, so "-2.5". The sign is added separately
		// because the digits use the absolute value.
		private final String tenthsToFixedString(int x) {
			int tens = Math.abs(x) / 10;
			return (x < 0 ? "-" : "") + Integer.toString(tens) + "." + (Math.abs(x) - 10 * tens);
		}
	};
	
	/**
	 * Stays at -1 unless the layoutId constructor sets it, and init then inflates the default
	 * media_controller layout.
	 */
	private int mLayoutId = -1;
	private OnShowSettingListener mOnShowSettingListener;
	public MediaController(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The layout id is stored before init so that init inflates this layout instead of the
	 * default.
	 */
	public MediaController(Context context, int layoutId) {
		super(context);
		mLayoutId = layoutId;
		init();
	}
	
	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflates the layout, registers the notification observers, reads seek step sizes and
	 * settings, looks up every tagged view, attaches all listeners, and finally disables the
	 * controls. Views must be looked up before the listeners are attached, because the listeners
	 * compare the clicked view against these fields.
	 */
	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mLayoutId == -1) {
			inflate.inflate(R.layout.media_controller, this);			
		}
		else {
			inflate.inflate(mLayoutId, this);						
		}
		
		mObserver = new MCObserver();
		NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onShuffleChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onRepeatChanged", mObserver);
		NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", mObserver);
		
        // The forward and backward step sizes are read once here and converted from seconds to
        // milliseconds. Changes to the stored values take effect only for controllers built
        // afterwards.
        UNIT_FORWARD_SECOND=DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
        UNIT_BACKWARD_SECOND=DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;
		
		// Both handlers are bound to the looper of the thread that runs init. Timer ticks are
		// delivered on that thread.
		mTimerHandler = new Handler();
		mPrintTimerHandler = new Handler();
		mButtonPlay=findViewWithTag(TAG_BTN_PLAY);
		
		mTextCurTime=(TextView)findViewWithTag(TAG_TEXT_CUR_TIME);
		mTextTotalTime=(TextView)findViewWithTag(TAG_TEXT_TOTAL_TIME);
		mSeekBar=(SeekBar)findViewWithTag(TAG_SEEK_BAR);
		mSeekBarLockUI=(SeekBar)findViewWithTag(TAG_LOCK_UI_SEEK_BAR);
		
		mTextBatteryStatus=(TextView)findViewWithTag(TAG_TEXT_BATTERY_STATUS);
		mTextTime=(TextView)findViewWithTag(TAG_TEXT_TIME);
		
		mBtnForward=findViewWithTag(TAG_BTN_FORWARD);
		mBtnBackward=findViewWithTag(TAG_BTN_BACKWARD);
		mBtnToggle=findViewWithTag(TAG_BTN_TOGGLE);
		
		mImageBattery=(ImageView)findViewWithTag(TAG_IMAGE_BATTERY_STATUS);
		mImageUSB=(ImageView)findViewWithTag(TAG_IMAGE_BATTERY_USB);
		
		mBtnLockOrientation=findViewWithTag(TAG_BTN_LOCK_ORIENTATION);
		// The lock-orientation button is hidden when the stored screen rotation is 0. MCObserver
		// repeats this check when onScreenRotationChanged is posted.
		if (mBtnLockOrientation != null) {
			int rotation = DataManager.getInstance(getContext()).getScreenRotation();
			if (rotation == 0) {
				mBtnLockOrientation.setVisibility(View.GONE);
			}
			else {
				mBtnLockOrientation.setVisibility(View.VISIBLE);
			}
		}
		
		mBtnPlayList=findViewWithTag(TAG_BTN_PLAY_LIST);
		mBtnPrevFile=findViewWithTag(TAG_BTN_PREV_FILE);
		mBtnNextFile=findViewWithTag(TAG_BTN_NEXT_FILE);
		mTextLockUI=findViewWithTag(TAG_BTN_LOCK_UI);
		
		mBtnMenuABRepeat=findViewWithTag(TAG_BTN_MENU_AB_REPEAT);
		mCheckBoxMenuABRepaet=(CheckBox)findViewWithTag(TAG_CHECKBOX_MENU_AB_REPEAT);
		mBtnRepeatStart=findViewWithTag(TAG_BTN_REPEAT_START);
		mBtnRepeatEnd=findViewWithTag(TAG_BTN_REPEAT_END);
		mBtnShuffle=findViewWithTag(TAG_BTN_SHUFFLE);
		
		// Shuffle and list repeat start off; the timer's updateMediaControllerButton later syncs
		// them with the playlist.
		setShuffle(false);
		mBtnMediaListRepeat=findViewWithTag(TAG_BTN_MEDIA_LIST_REPEAT);
		setMediaListRepeat(false);
		mRepeatLayout=findViewWithTag(TAG_REPEAT_LAYOUT);
		
		mBtnPlaybackRatePlus=findViewWithTag(TAG_BTN_PLAYBACKRATE_PLUS);
		mBtnPlaybackRateMinus=findViewWithTag(TAG_BTN_PLAYBACKRATE_MINUS);
		mTextPlaybackRate=(TextView)findViewWithTag(TAG_TEXT_PLAYBACKRATE);
		mPlaybackLayout=findViewWithTag(TAG_PLAYBACKRATE_LAYOUT);
		
		mLockUILayout=findViewWithTag(TAG_LOCK_UI_LAYOUT);
		mUnlockUILayout=findViewWithTag(TAG_UNLOCK_UI_LAYOUT);
		// The lock layout starts hidden, so isLockUI is false until lockUI is called.
		if (mLockUILayout != null) {
			mLockUILayout.setVisibility(View.GONE);
		}
		
		mBtnUnlock=findViewWithTag(TAG_BTN_UNLOCK);
		mTopLayout=findViewWithTag(TAG_TOP_BAR_LAYOUT);
		
		mMediaPlayListView=(MediaPlayerListView)findViewWithTag(TAG_MEDIA_PLAYER_PLAY_LIST);
		
		mTextClose=(TextView)findViewWithTag(TAG_BTN_CLOSE);
		mTextFileName=(TextView)findViewWithTag(TAG_TEXT_FILE_NAME);
		mTextOpenMenu=findViewWithTag(TAG_BTN_OPEN_MENU);
		mDecoderTypeLayout=findViewWithTag(TAG_DECODER_TYPE_LAYOUT);
		mMenuLayout=findViewWithTag(TAG_MENU_LAYOUT);
		mBtnMenuSetting=findViewWithTag(TAG_BTN_MENU_SETTING);
		mBtnMenuClose=findViewWithTag(TAG_BTN_MENU_CLOSE);
		
		mTextPlayTime=(TextView)findViewWithTag(TAG_TEXT_PLAY_TIME);
		// Visibility of the elapsed/total label follows the stored "show time played" setting,
		// read once here.
		if (mTextPlayTime != null) {
			boolean isShow = SettingManager.getShowTimePlayed(getContext());
			if (!isShow) {
					mTextPlayTime.setVisibility(View.GONE);
			}
			else {
				mTextPlayTime.setVisibility(View.VISIBLE);
			}
		}
		
		View btnMenuPlay=(View)findViewWithTag(TAG_BTN_MENU_PLAY);
		View btnMenuScreen=(View)findViewWithTag(TAG_BTN_MENU_SCREEN);

		// Passing null takes the final branch of showLayout, which hides both the menu and the
		// decoder-type layouts.
		showLayout(null);
		
		if (mMediaPlayListView != null) {
			mMediaPlayListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {				
				@Override
				public void onClose() {
					mMediaPlayListView.setVisibility(View.GONE);
				}
			});
			
			// Picking a playlist item first turns A-B repeat off and then asks the player to play
			// that item.
			mMediaPlayListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
				@Override
				public void onItemChange(MediaPlayerItem item) {
					setRepeatMode(2);
					
					getMediaPlayerControl().playMediaPlayItem(item);
				}
			});
		}
		
		mBtnMenuDecoderType=(TextView)findViewWithTag(TAG_BTN_MENU_DECODER_TYPE);
		
		// Gives both seek bars a transparent thumb, so only the progress track is drawn.
		mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
		mSeekBarLockUI.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
		
		if (DataManager.getInstance(getContext()).isShowRateSettingView()) {
			setShowPlaybackRateSettingView(true);
		}
		else {
			setShowPlaybackRateSettingView(false);
		}
		
		// One listener serves most buttons. It finds the clicked view by identity against the
		// fields and, after handling it, posts onUpdateHideUITime. The rate-label branch skips
		// that post when there is no player control.
		OnClickListener btnClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				double currentPosition=getMediaPlayerControl().getCurrentPosition();
				
				if (v == mBtnPrevFile) {
					getMediaPlayerControl().playPrevFile();
				}
				else if (v == mBtnNextFile) {
					getMediaPlayerControl().playNextFile();
				}
				else if (v == mBtnForward) {
					// If the step would pass the end, the target is 5 s before the end, never
					// below 0. For example, 58000 + 10000 with duration 60000 gives max(0, 55000)
					// = 55000.
					double newPosition = currentPosition + UNIT_FORWARD_SECOND;
					if (newPosition > getMediaPlayerControl().getDuration()) {
						newPosition = Math.max(0.0, getMediaPlayerControl().getDuration()-5000);
					}
					
					if (mOnSeekingListener != null) {
						mOnSeekingListener.onForward(currentPosition, newPosition);
					}
					
					Log.i(TAG, String.format("forward %.1f -> %.1f (%.1f)",currentPosition, newPosition, UNIT_FORWARD_SECOND));
					seekTo((int)newPosition);
				}
				else if (v == mBtnBackward) {
					// Backward targets are clamped at 0. For example, 3000 - 10000 gives 0.
					double newPosition = currentPosition - UNIT_BACKWARD_SECOND;
					newPosition = newPosition < 0 ? 0 : currentPosition - UNIT_BACKWARD_SECOND;
					
					if (mOnSeekingListener != null) {
						mOnSeekingListener.onBackward(currentPosition, newPosition);
					}
					
					Log.i(TAG, String.format("backward %.1f -> %.1f (%.1f)",currentPosition, newPosition, UNIT_BACKWARD_SECOND));
					seekTo((int)newPosition);
				}
				else if (v == mBtnMediaListRepeat) {
					// Flips the button's selected state and then passes the resulting state to the
					// player, so the UI and the player stay in agreement.
					if (mBtnMediaListRepeat.isSelected()) {
						setMediaListRepeat(false);
					}
					else {
						setMediaListRepeat(true);
					}
					
					getMediaPlayerControl().setMediaListRepeat(mBtnMediaListRepeat.isSelected());
				}
				else if (v == mBtnShuffle) {
					if (mBtnShuffle.isSelected()) {
						setShuffle(false);
					}
					else {
						setShuffle(true);
					}
					
					getMediaPlayerControl().setShuffle(mBtnShuffle.isSelected());
				}
				else if (v == mTextClose) {
					if (mOnCloseListener != null) {
						mOnCloseListener.onClose();
					}
				}
				else if (v == mTextOpenMenu) {
					// Before the menu opens, the decoder item is shown only when hardware decoding
					// is available. It is hidden whenever the player reports decoder type 0. Its
					// label names the software or hardware decoder according to whether hardware
					// decoding is enabled.
					if(mHWDecoderControl != null) {
						if (!mHWDecoderControl.isHardwareVideoDecodingAvailable()) {
							mBtnMenuDecoderType.setVisibility(View.GONE);
						}
						else {
							mBtnMenuDecoderType.setVisibility(View.VISIBLE);
						}

						if (getMediaPlayerControl().getDecoderType() == 0) {
							mBtnMenuDecoderType.setVisibility(View.GONE);
						}

						String decoderName = "";
						if (!mHWDecoderControl.isHardwareVideoDecodingEnabled()) {
							decoderName = getContext().getString(R.string.software_decoder);
						}
						else {
							decoderName = getContext().getString(R.string.hardware_decoder);
						}
						mBtnMenuDecoderType.setText(String.format("%s %s", getContext().getString(R.string.decoder), decoderName));	

						Log.i(TAG, "openMenu : " + String.format("%s %s", getContext().getString(R.string.decoder), decoderName));
					}

					// Each press of the menu button toggles the menu layout between visible and
					// gone.
					if (mMenuLayout.getVisibility() == View.GONE) {
						mMenuLayout.setVisibility(View.VISIBLE);
					}
					else {
						mMenuLayout.setVisibility(View.GONE);
					}
				}
				else if (v == mBtnMenuSetting) {
					if (mMenuLayout != null) {
						mMenuLayout.setVisibility(View.GONE);
					}
					
					if (mOnShowSettingListener != null) {
						mOnShowSettingListener.onShow();
					}

					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onClick(v);
					}
				}
				else if (v == mBtnMenuClose) {
					if (mMenuLayout != null) {
						mMenuLayout.setVisibility(View.GONE);
					}

					if (mOnCloseListener != null) {
						mOnCloseListener.onClose();
					}
					
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onClick(v);
					}					
				}
				else if (v == mBtnPlayList) {
					// The playlist is handed to the view each time the panel opens, so it shows
					// the player's current list.
					if (mMediaPlayListView != null) {
						if (mMediaPlayListView.getVisibility() == View.GONE) {
							mMediaPlayListView.setVisibility(View.VISIBLE);
							mMediaPlayListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
						}
						else {
							mMediaPlayListView.setVisibility(View.GONE);
						}
					}
				}
				else if (v == mTextLockUI) {
					if (!mTextLockUI.isSelected()) {
						lockUI();
					}
					else {
						unlockUI();
					}
				}
				else if(v == mBtnMenuDecoderType) {
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onClick(mBtnMenuDecoderType);
					}
					
					if (mMenuLayout.getVisibility() == View.GONE) {
						mMenuLayout.setVisibility(View.VISIBLE);
					}
					else {
						mMenuLayout.setVisibility(View.GONE);
					}
				}
				else if (v == mButtonPlay) {
					if(getMediaPlayerControl().isPlaying()) getMediaPlayerControl().pause();
					else getMediaPlayerControl().start();
				}
				else if (v == mTextPlaybackRate) {
					// Tapping the rate label resets the speed to 1.0x.
					if (getMediaPlayerControl() == null) return;
					
					double rate = 1.0f;
					
					getMediaPlayerControl().setPlaybackRate(rate);
					mTextPlaybackRate.setText(String.format("%.1fx", rate));
				}
				else if(v == mBtnLockOrientation) {
					// Flips between sensor landscape and sensor portrait based on the current
					// orientation, and stores 2 after switching to portrait and 1 after switching
					// to landscape. Other orientations are left alone. The cast assumes the view's
					// context is an Activity.
					switch (Util.getScreenOrientation(getContext())) {
						case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
						case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
							((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							DataManager.getInstance(getContext()).setScreenRotation(2);
							break;
						case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
						case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
							((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							DataManager.getInstance(getContext()).setScreenRotation(1);
							break;
						default:
					}
				}
				else if (v == mBtnToggle) {
					if (mVideoView != null) {
						mVideoView.toggleScreen();
					}
				}
				else if (v == btnMenuPlay) {
					if (mMenuLayout != null) {
						mMenuLayout.setVisibility(View.GONE);
					}
					
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onClick(v);
					}				
				}
				else if (v == btnMenuScreen) {
					if (mMenuLayout != null) {
						mMenuLayout.setVisibility(View.GONE);
					}
					
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onClick(v);
					}				
				}
				
				NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
			}
		};
		
		if (mButtonPlay != null) mButtonPlay.setOnClickListener(btnClickListener);
		if (mTextLockUI != null) mTextLockUI.setOnClickListener(btnClickListener);
		if (mBtnPlayList != null) mBtnPlayList.setOnClickListener(btnClickListener);
		if (mBtnMenuSetting != null) mBtnMenuSetting.setOnClickListener(btnClickListener);
		if (mBtnMenuClose != null) mBtnMenuClose.setOnClickListener(btnClickListener);
		if (btnMenuPlay != null) btnMenuPlay.setOnClickListener(btnClickListener);
		if (btnMenuScreen != null) btnMenuScreen.setOnClickListener(btnClickListener);
		
		if (mTextOpenMenu != null) mTextOpenMenu.setOnClickListener(btnClickListener);
		if (mTextClose != null) mTextClose.setOnClickListener(btnClickListener);
		
		if (mBtnMediaListRepeat != null) mBtnMediaListRepeat.setOnClickListener(btnClickListener);
		if (mBtnShuffle != null) mBtnShuffle.setOnClickListener(btnClickListener);
		
		if (mBtnForward != null) mBtnForward.setOnClickListener(btnClickListener);
		if (mBtnBackward != null) mBtnBackward.setOnClickListener(btnClickListener);
		if (mBtnNextFile != null) mBtnNextFile.setOnClickListener(btnClickListener);
		if (mBtnPrevFile != null) mBtnPrevFile.setOnClickListener(btnClickListener);
		if (mBtnMenuDecoderType != null) mBtnMenuDecoderType.setOnClickListener(btnClickListener);
		if (mTextPlaybackRate != null) mTextPlaybackRate.setOnClickListener(btnClickListener);
		if (mBtnLockOrientation != null) mBtnLockOrientation.setOnClickListener(btnClickListener);
		if (mBtnToggle != null) mBtnToggle.setOnClickListener(btnClickListener);
		
		// The seek bar works in thousandths of the duration. While the user drags, playback pauses
		// and the timer stops so ticks do not move the thumb. On release it seeks, resumes if it
		// had been playing, and restarts the timer.
		if (mSeekBar != null) {
			mSeekBar.setMax(1000);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Remembers whether the player was playing when the drag began, so that only a
				// paused-by-drag player is restarted.
				private boolean mIsPlaying = false;
				
				@Override
				public void onStopTrackingTouch(SeekBar sb) {			
					// Releasing at the very end seeks to 5 s before the end. Otherwise the target
					// is duration * progress / 1000; for example, progress 250 of a 120000 ms file
					// gives 30000.
					if (sb.getMax() == sb.getProgress()) {
						seekTo((int)(getMediaPlayerControl().getDuration() - 5000));
					}
					else {
						seekTo((int)((double)getMediaPlayerControl().getDuration() * (double)sb.getProgress() / (double)mSeekBar.getMax()));
					}
					
					if (mIsPlaying) {
						getMediaPlayerControl().start();
					}

					startTimer();
					mIsPlaying = false;
					
					isSeekBarTracking = false;
					
					if (mOnSeekBarChangeListener != null) {
						mOnSeekBarChangeListener.onStopTrackingTouch(sb);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar sb) {
					mIsPlaying = getMediaPlayerControl().isPlaying();
					if (mIsPlaying) {
						getMediaPlayerControl().pause();
					}
					
					isSeekBarTracking = true;
					
					stopTimer();
					
					if (mOnSeekBarChangeListener != null) {
						mOnSeekBarChangeListener.onStartTrackingTouch(sb);
					}
				}
				
				@Override
				public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
					// While dragging, the current-time label previews the position under the
					// thumb, using the same progress-to-milliseconds scaling as the seek.
					mTextCurTime.setText(timeToString((int)((double)getMediaPlayerControl().getDuration() * (double)progress / (double)mSeekBar.getMax())));
					if (mOnSeekBarChangeListener != null) {
						mOnSeekBarChangeListener.onProgressChanged(sb, progress, fromUser);
					}
				};
			});			
		}
		
		if (mSeekBarLockUI != null) {
			mSeekBarLockUI.setMax(1000);
			// Consumes every touch, so the lock-screen seek bar only displays progress and cannot
			// be dragged.
			mSeekBarLockUI.setOnTouchListener(new OnTouchListener() {		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		if (mBtnPlaybackRatePlus != null) {
			// Each press raises the speed by 0.1, capped at 2.0. The cap compares tenths after
			// rounding so that float error does not matter: 1.9 + 0.1 rounds to 20, which is not
			// above 20, so it stays 2.0, while 2.0 + 0.1 rounds to 21 and is clamped back to 2.0.
			OnTouchPressListener btnPlaybackRateClickListener=new OnTouchPressListener() {				
				@Override
				public void onPress() {
					if (getMediaPlayerControl() == null) return;
					
					double curRate = getMediaPlayerControl().getPlaybackRate();
					double rate = curRate + 0.1f;
					if (Math.round(10 * rate) > Math.round(2.0f * 10)) {
						rate = 2.0f;
					}
					
					getMediaPlayerControl().setPlaybackRate(rate);
					mTextPlaybackRate.setText(String.format("%.1fx", rate));
					
					NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
				}
			};
			
			mBtnPlaybackRatePlus.setOnTouchListener(btnPlaybackRateClickListener);	        	
		}
		
		if (mBtnPlaybackRateMinus != null) {
			// Each press lowers the speed by 0.1, with a floor of 0.5 checked in rounded tenths.
			// For example, 0.6 - 0.1 rounds to 5 and is kept, while 0.5 - 0.1 rounds to 4, which
			// is below 5, so it becomes 0.5.
			OnTouchPressListener btnPlaybackRateMinusClickListener=new OnTouchPressListener() {
				@Override
				public void onPress() {
					if (getMediaPlayerControl() == null) return;
					
					double curRate = getMediaPlayerControl().getPlaybackRate();
					double rate = curRate - 0.1f;
					Log.i("OnTouchPressListener", String.format("rate : %f %d", rate, Math.round(10 * rate)));
					if (Math.round(10 * rate) < Math.round(0.5f * 10)) {
						rate = 0.5f;
					}
					
					getMediaPlayerControl().setPlaybackRate(rate);
					mTextPlaybackRate.setText(String.format("%.1fx", rate));

					NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
				}
			};
			
			mBtnPlaybackRateMinus.setOnTouchListener(btnPlaybackRateMinusClickListener);	        	
		}
		
		// Toggles A-B repeat through setRepeatMode. Mode 1 turns repeat on and mode 2 turns it
		// off. Clicks are ignored until a repeat control is set.
		if (mBtnMenuABRepeat != null) {
			mBtnMenuABRepeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getABRepeatControl() == null) return;
					
					if (!getABRepeatControl().isABRepeatMode()) {
						setRepeatMode(1);
					} else {
						setRepeatMode(2);
					}					
				}
			});
		}
		
		// The first press marks the current position as point A. Pressing again clears the
		// selection and resets A to 0. Either way, the button shows the chosen time.
		if (mBtnRepeatStart != null) {	
			mBtnRepeatStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					double startPosition = 0;
					if (!v.isSelected()) {
						v.setSelected(true);
						startPosition = getMediaPlayerControl().getCurrentPosition();
					}
					else {
						v.setSelected(false);
					}

					((Button)v).setText(Util.timeToString(startPosition));
					
					startRepeatMode(startPosition);
				}
			});
		}
		
		// The first press marks the current position as point B. Pressing again resets B to the
		// full duration.
		if (mBtnRepeatEnd != null) {	
			mBtnRepeatEnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					double endPosition = getMediaPlayerControl().getCurrentPosition();
					if (!v.isSelected()) {
						v.setSelected(true);
					}
					else {
						v.setSelected(false);
						endPosition = getMediaPlayerControl().getDuration();
					}
					
					((Button)v).setText(Util.timeToString(endPosition));
					setEndRepeatPosition(endPosition);
				}
			});
		}		
		
		// Applies the notch margin once at construction. After that, onSizeChanged sets it to 0
		// when the view is taller than wide.
		if(NotchHelper.hasNotchInScreen(getContext())) {
			int[] notchSize = NotchHelper.getNotchSize(getContext());
			if (mPlaybackLayout != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mPlaybackLayout.getLayoutParams();
				lp.rightMargin = notchSize[1];
				mPlaybackLayout.requestLayout();
			}

			NLog.i(TAG, "notchSize : " + notchSize);
		}		
		
		setEnabled(false);
     }
	
	/**
	 * Removes the four observers added in init and stops the clock timer. It does not stop the
	 * position timer, which is stopped through onInfo or the seek bar.
	 */
	public void close() {
		NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", mObserver);
		NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", mObserver);
		
		stopPrintTimeTimer();
	}
	
	public void setLockScreenOrientation(boolean lock) {
		Util.setLockScreenOrientation(getContext(), lock);
	}
	
	/**
	 * Mode 1 enables A-B repeat from the control's stored start, shows the repeat panel and sets
	 * the player to loop. Mode 2 hides the panel, disables A-B repeat and turns looping off. Other
	 * values do nothing.
	 */
	public void setRepeatMode(int mode) {
		if (mode == 1) {
			if (getABRepeatControl() != null) {
				getABRepeatControl().setABRepeatMode(1);
				startRepeatMode(getABRepeatControl().getABRepeatStartPosition());
			}
			
			showRepeatUI();
			
			if (getMediaPlayerControl() != null) {
				getMediaPlayerControl().setLooping(true);
			}
		}
		else if (mode == 2) {
			hideRepeatUI();				
			
			if (getABRepeatControl() != null) {
				getABRepeatControl().setABRepeatMode(2);
			}
			
			if (getMediaPlayerControl() != null) {
				getMediaPlayerControl().setLooping(false);
			}
		}
	}

	/**
	 * The overlay may auto-hide only when the menu, the repeat panel and the playlist are all
	 * closed and no seek-bar drag is in progress.
	 */
	@Override
	public boolean isPossibleHideUI() {
		if (mMenuLayout != null) {
			if (mMenuLayout.getVisibility() == View.VISIBLE) {
				return false;
			}
		}

		if (mRepeatLayout != null) {
			if (mRepeatLayout.getVisibility() == View.VISIBLE) {
				return false;
			}			
		}
		
		if (mMediaPlayListView != null) {
			if (mMediaPlayListView.getVisibility() == View.VISIBLE) {
				return false;
			}
		}
		
		return !isSeekBarTracking;
	}

	public boolean dispatchKeyEvent(KeyEvent event)  {
    	int keyCode = event.getKeyCode();
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		Log.i(TAG, "dispatchKeyEvent : keycodeback");
    	}

    	Log.i(TAG, "dispatchKeyEvent : " + event.getAction());
    	return super.dispatchKeyEvent(event);
	}
	
    /**
     * Back first closes an open playlist, then an open menu, and consumes the key in either case.
     * Otherwise it is passed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mMediaPlayListView != null) {
    			if (mMediaPlayListView.getVisibility() == View.VISIBLE) {
    				mMediaPlayListView.setVisibility(View.GONE);
    				return true;
    			}
    		}
    		if (mMenuLayout != null) {
    			if (mMenuLayout.getVisibility() == View.VISIBLE) {
    				mMenuLayout.setVisibility(View.GONE);
    				return true;
    			}
    		}
    	}

        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Runs on every position-timer tick. Without a player control or playlist, the
     * playlist-related buttons are hidden and shuffle and repeat are cleared. With a playlist, the
     * buttons are shown and the selection state is taken from the playlist's shuffle and repeat
     * flags.
     */
    private void updateMediaControllerButton() {
    	if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) {
    		setShuffle(false);
    		setMediaListRepeat(false);			

			if (getBtnMediaListRepeat() != null) {
				getBtnMediaListRepeat().setVisibility(View.GONE);
    		}
			if (getBtnShuffle() != null) {
				getBtnShuffle().setVisibility(View.GONE);
			}
			if (getBtnPrevFile() != null) {
				getBtnPrevFile().setVisibility(View.GONE);
			}
			if (getBtnNextFile() != null) {
				getBtnNextFile().setVisibility(View.GONE);
			}
			if (getBtnMediaPlayList() != null) {
				getBtnMediaPlayList().setVisibility(View.GONE);
			}
			if (getBtnMediaPlayList() != null) {
				getBtnMediaPlayList().setVisibility(View.GONE);
			}
    	}
    	else {
        	setShuffle(getMediaPlayerControl().getMediaPlayerPlayList().isShuffle());
        	
        	if (getBtnMediaListRepeat() != null) {
        		getBtnMediaListRepeat().setVisibility(View.VISIBLE);
        	}
			if (getBtnShuffle() != null) {
				getBtnShuffle().setVisibility(View.VISIBLE);
			}
			if (getBtnPrevFile() != null) {
				getBtnPrevFile().setVisibility(View.VISIBLE);
			}
			if (getBtnNextFile() != null) {
				getBtnNextFile().setVisibility(View.VISIBLE);
			}
			if (getBtnMediaPlayList() != null) {
				getBtnMediaPlayList().setVisibility(View.VISIBLE);
			}
			if (getBtnMediaPlayList() != null) {
				getBtnMediaPlayList().setVisibility(View.VISIBLE);
			}
			
        	setMediaListRepeat(getMediaPlayerControl().getMediaPlayerPlayList().isMediaListRepeat());
    	}
    }
    
    private View getBtnPrevFile() {
    	return mBtnPrevFile;
    }
    
    private View getBtnNextFile() {
    	return mBtnNextFile;
    }

	private View getBtnShuffle() {
		return mBtnShuffle;
	}

	private View getBtnMediaListRepeat() {
		return mBtnMediaListRepeat;
	}

	private MCObserver mObserver;
    /**
     * Receives NotificationCenter posts as a map that holds "notificationName" and "userInfo". The
     * name chooses the branch, and userInfo supplies a Boolean or Integer value for that branch.
     */
    private class MCObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			Log.i(TAG, "update");
			HashMap<String, Object> userData=(HashMap<String, Object>)data;
			String name=(String)userData.get("notificationName");
			Log.i(TAG, "update : " + name);
			if (name.equalsIgnoreCase("onShuffleChanged")) {
				Log.e(TAG, "update : " + name);
				// Shuffle and repeat changes are ignored when there is no player control or no
				// playlist.
				if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) return;
				
				Boolean shuffle = (Boolean)userData.get("userInfo");
				setShuffle(shuffle);
			}
			else if (name.equalsIgnoreCase("onRepeatChanged")) {		
				if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) return;
				
				Boolean repeat = (Boolean)userData.get("userInfo");
				Log.e(TAG, "update : " + name + " " + repeat);
				setMediaListRepeat(repeat);
			}
			else if (name.equalsIgnoreCase("onABRepeatModeChanged")) {
				Log.e(TAG, "update : " + name);
				Integer mode = (Integer)userData.get("userInfo");
				// Mirrors setRepeatMode's UI and looping changes but does not call back into the
				// repeat control, which avoids changing the mode again in reaction to its own
				// notification.
				if (mode == 2) {
					hideRepeatUI();				
					if (getMediaPlayerControl() != null) {
						getMediaPlayerControl().setLooping(false);
					}
				}
				else if (mode == 1) {
					showRepeatUI();	
					if (getMediaPlayerControl() != null) {
						getMediaPlayerControl().setLooping(true);
					}
				}
			}
			else if (name.equalsIgnoreCase("onScreenRotationChanged")) {
				if (mBtnLockOrientation != null) {
					int rotation = DataManager.getInstance(getContext()).getScreenRotation();
					if (rotation == 0) {
						mBtnLockOrientation.setVisibility(View.GONE);
					}
					else {
						mBtnLockOrientation.setVisibility(View.VISIBLE);
					}
				}
			}
		}
    }
    
    /**
     * Shows the repeat panel, tells the listener that repeat has started, writes the current A and
     * B times onto the buttons, and fills the seek bar's secondary progress to max.
     */
    private void showRepeatUI() {
		if (mRepeatLayout != null) {
			mRepeatLayout.setVisibility(View.VISIBLE);
		}
		
		if (mOnRepeatListener != null) {
			mOnRepeatListener.onRepeatModeInit();
		}

		if (getABRepeatControl() != null) {
			String startTimeString = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
			String endTimeString = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());

			if (mBtnRepeatStart != null && mBtnRepeatStart instanceof Button) {
				((Button)mBtnRepeatStart).setText(startTimeString);
			}

			if (mBtnRepeatEnd != null && mBtnRepeatEnd instanceof Button) {
				((Button)mBtnRepeatEnd).setText(endTimeString);
			}
		}
		
		if (mSeekBar != null) {
			mSeekBar.setSecondaryProgress(mSeekBar.getMax());
		}
		
		if (mCheckBoxMenuABRepaet != null) {
			mCheckBoxMenuABRepaet.setChecked(true);
		}
    }
    
    /**
     * The release callback fires only if the panel was actually visible, so repeated calls to hide
     * do not notify twice.
     */
    private void hideRepeatUI() {
		if (mRepeatLayout != null) {
			if (mRepeatLayout.getVisibility() != View.GONE && mOnRepeatListener != null) {
				mOnRepeatListener.onRepeatModeRelease();
			}
			
			mRepeatLayout.setVisibility(View.GONE);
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
	/**
	 * Moves the labels and bars first so that the UI jumps at once. The stored navigation value
	 * chooses between the one-argument seek and the three-argument seek.
	 */
	private void seekTo(int msec) {
		setCurrentTime(msec);
		int navigationValue = DataManager.getInstance(getContext()).getNavigationValue();
		if (navigationValue == 0) {
			getMediaPlayerControl().seekTo(msec);
		}
		else{
			getMediaPlayerControl().seekTo(msec, 0 ,0);
		}
	}
    
    /**
     * Stores point A in the repeat control and notifies the repeat listener.
     */
    private void startRepeatMode(double startPosition) {
		if (getABRepeatControl() != null) {
			getABRepeatControl().setABRepeatStartPosition(startPosition);
		}
		
		if (mOnRepeatListener != null) {
			mOnRepeatListener.onSetRepeatStart();
		}		
	}
	
	private void setEndRepeatPosition(double endPosition) {
		if (getABRepeatControl() != null) {
			getABRepeatControl().setABRepeatEndPostion(endPosition);
		}
		
		if (mSeekBar != null) {
			// Marks point B on the seek bar as secondary progress. For example, an end of 45000 ms
			// in a 90000 ms file gives 0.5 * 1000 = 500.
			double percent = endPosition / getMediaPlayerControl().getDuration();
			mSeekBar.setSecondaryProgress((int)(percent * (double) mSeekBar.getMax()));
		}
		
		if (mOnRepeatListener != null) {
			mOnRepeatListener.onSetRepeatEnd();
		}
	}
	
	public interface OnShowSettingListener {
		void onShow();
	}
	
	public interface OnSeekingListener {
		void onForward(double curPosition, double newPosition);
		void onBackward(double curPosition, double newPosition);
	}
	
	/**
	 * Formats milliseconds as mm:ss, or as hh:mm:ss once there is at least one hour. For example,
	 * 3725000 ms is 3725 s, which gives hour 1, min 2 and sec 5, so "01:02:05"; 65000 ms gives
	 * "01:05".
	 */
	private String timeToString(double msec) {
		double sec = msec / 1000;
		int min = (int)(sec / 60);
		int hour =(int)(min / 60);
		min %= 60;
		sec %= 60;
		
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, min, (int)sec);
		}
		else {
			return String.format("%02d:%02d", min, (int)sec);
		}
	}
	
	private void setTotalTime(double msec) {
		if (mTextTotalTime != null) {
			mTextTotalTime.setText(timeToString(msec));
		}
	}

	@Override
	public void beginPreview() {

	}

	@Override
	public void endPreview() {

	}

	/**
	 * Tags are compared by reference, so callers must pass the TAG_ constant itself. A tag that
	 * matches neither constant, including null, hides both layouts.
	 */
	private void showLayout(String tag) {
		if(TAG_DECODER_TYPE_LAYOUT == tag) {
			if(mMenuLayout != null) {
				mMenuLayout.setVisibility(View.GONE);
			}
			
			if(mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(TAG_MENU_LAYOUT == tag) {
			if(mMenuLayout != null) {
				mMenuLayout.setVisibility(View.VISIBLE);
			}
			
			if(mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.GONE);
			}			
		}
		else {
			if(mMenuLayout != null) {
				mMenuLayout.setVisibility(View.GONE);
			}
			
			if(mDecoderTypeLayout != null) {
				mDecoderTypeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean isShowChildeView() {
		return isShowPopupView();
	}

	@Override
	public void hideChildeView() {
		hidePopupView();
	}

	/**
	 * Status 0 shows the clock and battery info; any other value hides them.
	 */
	@Override
	public void setStatusBarMode(int status) {
		if(status == 0){
			showSystemInfo(true);
		}else{
			showSystemInfo(false);
		}
	}

	/**
	 * The playback-rate panel is shown for decoder type 1. For other decoder types it is shown
	 * only on API 24 (Android N) and above.
	 */
	@Override
	public void updateControlls() {
		if(getMediaPlayerControl().getDecoderType() == 1){
			if (getPlaybackLayout() != null) getPlaybackLayout().setVisibility(View.VISIBLE);
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				if (getPlaybackLayout() != null) getPlaybackLayout().setVisibility(View.VISIBLE);
			}else{
				if (getPlaybackLayout() != null) getPlaybackLayout().setVisibility(View.GONE);
			}
		}
	}

	
}
