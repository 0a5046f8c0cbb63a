/*
 * Drives an on-screen playback control overlay inflated from a caller-supplied layout. The
 * constructor inflates the layout and then init finds every control, wires its listeners and
 * registers an MCObserver with NotificationCenter for A-B repeat, shuffle, repeat and rotation
 * posts; close must remove them again. Player events arrive through setMediaPlayer and onInfo,
 * which enable or disable the controls and start or stop a 100 ms Timer whose task posts
 * mTimerRunnable to mTimerHandler, so the seek bars and time labels are refreshed on that
 * handler's thread. User actions flow the other way, into the MediaPlayerControl, ABRepeatControl
 * and listeners held by the IMediaController base, and many of them post onUpdateHideUITime. Three
 * overlay panels (play list, menu, device list) share one backdrop view, and the back key,
 * hideChildeView and isPossibleHideUI all check them in that order.
 */
package com.peldavo.nplayer.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.GooglecastManager;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.net.UPnPScanner;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotchHelper;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MediaControllerV2 extends IMediaController {
    /**
     * Receives NotificationCenter posts whose data is cast to a HashMap carrying notificationName
     * and, for some names, a userInfo value; data of any other shape throws ClassCastException
     * here. As an inner class it holds a reference to this controller, so the controller stays
     * reachable from NotificationCenter until close removes the observer.
     */
    private class MCObserver implements Observer{
        @Override
        public void update(Observable observable, Object data) {
            NLog.i(TAG, "update");
            HashMap<String, Object> userData = (HashMap<String, Object>) data;
            String notificationName = (String) userData.get("notificationName");
            NLog.i(TAG, "update : " + notificationName );
            if(notificationName.equalsIgnoreCase("onShuffleChanged")) {
                NLog.e(TAG, "update : " + notificationName);
                if(getMediaPlayerControl() != null && getMediaPlayerControl().getMediaPlayerPlayList() != null) {
                    Boolean shuffleMode = (Boolean) userData.get("userInfo");
                }
            }
            else if(notificationName.equalsIgnoreCase("onRepeatChanged")) {
                NLog.e(TAG, "update : " + notificationName);
                if(getMediaPlayerControl() != null && getMediaPlayerControl().getMediaPlayerPlayList() != null) {
                    Boolean repeatMode = (Boolean) userData.get("userInfo");
                }
            }
            else if(notificationName.equalsIgnoreCase("onABRepeatModeChanged")) {
                NLog.e(TAG, "update : " + notificationName);
                // userInfo must be an Integer. If it is null, unboxing it in the comparison below
                // throws NullPointerException.
                Integer mode = (Integer) userData.get("userInfo");
                // Mode 2 removes the A-B buttons and turns player looping off. Mode 1 builds them
                // and turns looping on. Mode 3 only calls showABRepeatUI again, which adds another
                // RepeatBtnLayout to mABRepeatBtnLayout and leaves looping as it is. Any other
                // value changes nothing.
                if (mode == 2) {
                    hideABRepeatUI();
                    mABRepeatBtnLayout.setVisibility(GONE);

                    if (getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(false);
                } else if (mode == 1) {
                    showABRepeatUI();
                    mABRepeatBtnLayout.setVisibility(VISIBLE);

                    if (getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(true);
                } else if (mode == 3) {
                    showABRepeatUI();
                }
            }
            else if(notificationName.equalsIgnoreCase("onABRepeatStartPositionChanged")) {
                // The start button shows as selected whenever the start point is not 0. For
                // example, a start of 15000 selects it and labels it with
                // Util.timeToString(15000), while 0 deselects it.
                if(getABRepeatControl().getABRepeatStartPosition() == 0)
                    mBtnABRepeatStart.setSelected(false);
                else
                    mBtnABRepeatStart.setSelected(true);
                mBtnABRepeatStart.setText(Util.timeToString(getABRepeatControl().getABRepeatStartPosition()));
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            } else if(notificationName.equalsIgnoreCase("onABRepeatEndPositionChanged")) {
                // The end point counts as unset when it equals the player's duration. The end
                // button is selected only when the end differs from the duration, e.g. 90000 in a
                // 120000 file.
                if(getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration())
                    mBtnABRepeatEnd.setSelected(false);
                else
                    mBtnABRepeatEnd.setSelected(true);
                mBtnABRepeatEnd.setText(Util.timeToString(getABRepeatControl().getABRepeatEndPosition()));
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            } else if(notificationName.equalsIgnoreCase("onScreenRotationChanged")) {
                // A layout without a rotate button still receives rotation posts, so handling
                // stops here rather than dereferencing null.
                if(mBtnRotate == null)
                    return;
            // This is the same rule init applies. The button is selected unless the stored
            // rotation is Configuration.ORIENTATION_UNDEFINED or 3.
            if(DataManager.getInstance(getContext()).getScreenRotation() != Configuration.ORIENTATION_UNDEFINED && DataManager.getInstance(getContext()).getScreenRotation() != 3)
                mBtnRotate.setSelected(true);
            else
                mBtnRotate.setSelected(false);

            }
        }
    }

    /**
     * Swaps the scale button's icon. Mode 2 gives the ratio selector, 1 the full selector and 3
     * the ratio-full selector. Any other mode, or a scale button that is not an ImageButton,
     * leaves the current icon in place.
     */
    @Override
    public void onScalingModeChanged(int scalingMode) {
        if(mBtnChangeScaleMode == null)
            return ;

        if(scalingMode == 2) {
            if(mBtnChangeScaleMode instanceof ImageButton) {
                ImageButton button = (ImageButton) mBtnChangeScaleMode;
                button.setImageResource(R.drawable.selector_resize_ratio);
            }
        }
        else if(scalingMode == 1) {
            if(mBtnChangeScaleMode instanceof ImageButton) {
                ImageButton button = (ImageButton) mBtnChangeScaleMode;
                button.setImageResource(R.drawable.selector_resize_full);
            }
        }
        else if(scalingMode == 3) {
            if(mBtnChangeScaleMode instanceof ImageButton) {
                ImageButton button = (ImageButton) mBtnChangeScaleMode;
                button.setImageResource(R.drawable.selector_resize_ratio_full);
            }
        }
    }

    private static final String LTE_SIGNAL_STRENGTH = "getLteSignalStrength";
    private static final String LTE_TAG = "LTE_Tag";
    /**
     * Layout resource inflated into this view by the constructor. It stays -1 only until the
     * constructor assigns it.
     */
    private int mLayoutId = -1;

    private View mBtnClose = null;
    private View mBtnMenu = null;

    /**
     * Main progress bar. init sets its max to 1000, so progress is measured in thousandths of the
     * duration. Its secondary progress marks the A-B end point.
     */
    private SeekBar     mSeekBar;

    private TextView    mTextCurTime;
    private TextView    mTextDuration;
    private TextView    mTextTitle;

    private View mLeftSettingLayout;

    private View        mPlaybackRateLayout;
    private TextView    mTextPlaybackRate;
    private View        mBtnPlaybackRatePlus;
    private View        mBtnPlaybackRateMinus;
    protected View        mBtnRotate;

    protected View mBtnBackward;
    protected View        mBtnChangeScaleMode;
    protected View     mBtnForward;
    protected View        mBtnNextFile;
    protected View        mBtnPlay;
    protected View mBtnPrevFile;
    protected View        mBtnScreenLock;
    protected View        mBtnABRepeat;
    protected View mBtnSetting;
    private View        mLockModeLayout;
    /**
     * Display-only copy of the progress shown in lock mode. init disables it, and setCurrentTime
     * moves it in step with mSeekBar.
     */
    private SeekBar     mLockModeSeekBar;
    private View mUnlockModeLayout;
    private View        mBtnUnlock;

    private View        mMenuLayout;
    private View mMenuUnderLayout;
    private View        mBtnMenuDecoderType;
    private TextView    mTextDecoderTypeStatus;
    private View mBtnMenuLyricsLayout;
    private Switch      mSwitchLyrics;
    private View        mBtnMenuRandomPlay;
    private CompoundButton mSwitchRandomPlay;
    private View        mBtnMenuRepeat;
    private TextView    mTextMenuRepeat;
    private View        mBtnMenuPlayList;
    private View        mBtnMenuClose;
    private ImageView   mImageNetworkStatus;
    private ImageView   mImageWifiStatus;
    private View        mBtnMenuPopupPlay;
    private View        mBtnHeadphoneX;
    private View        mBtnMenuDrillMode;
    private TextView    mTextDrillModeStatus;

    private View mImageDTS;

    /**
     * These three buttons are not looked up in the inflated layout. showABRepeatUI takes them from
     * each new RepeatBtnLayout, so they stay null until it first runs.
     */
    private Button      mBtnABRepeatStart;
    private Button      mBtnABRepeatEnd;
    private ImageButton mBtnABRepeatAdd;

    /**
     * Holds the RepeatBtnLayout while A-B repeat is shown. Its visibility is what the A-B button
     * checks to decide whether to request mode 1 or mode 2.
     */
    private LinearLayout mABRepeatBtnLayout;
    private MediaPlayerListView mPlayListView;

    private View        mBtnUPnP;
    private ViewGroup   mUPnPListLayout;
    private ListView    mUPnPListView;
    private UPnPAdpater mAdapter;
    private OnUPnPListener mOnUPnPListener;

    /**
     * Adapter for the output device picker. Row 0 is this device, labelled with Build.MODEL, and
     * rows 1..n show devices 0..n-1, so callers turn a row into a device index with position - 1.
     * Devices come from getUPnPControl() when it is set, otherwise from mDeviceList.
     */
    private class UPnPAdpater extends ArrayAdapter<IDevice>{
        public UPnPAdpater(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            // Adds one row for the local device, so 3 known devices produce 4 rows.
            if(getUPnPControl() != null) {
                return getUPnPControl().getDeviceList().size() + 1;
            } else {
                return mDeviceList.size() + 1;
            }
        }

        @Override
        public IDevice getItem(int position) {
            // Takes a device index, not a row index. Both getView and the picker's item click
            // handler pass position - 1.
            if(getUPnPControl() != null) {
                return (IDevice) getUPnPControl().getDeviceList().get(position);
            } else {
                return mDeviceList.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            TextView v;

            // Recycled rows are cast straight to TextView, which holds because this adapter only
            // ever creates TextViews below.
            if(convertView != null){
                v = (TextView)convertView;
            }
            else {
                v = new TextView(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // The same 7 dp padding goes on every side and is reapplied to recycled rows as well
            // as new ones.
            int paddingVertical = Util.dpToPixel(getContext(), 7);
            int paddingHorizontal = Util.dpToPixel(getContext(), 7);
            v.setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical);

            // The local row is drawn in menu_text_color when the player's decoder name equals
            // Build.MODEL, and grey otherwise. Device rows compare the decoder name with the
            // friendly name, ignoring case, so the output currently in use stands out from the
            // rest.
            if(position == 0) {
                String decoderName = Build.MODEL;
                v.setText(decoderName);
                if(Build.MODEL.equals(getMediaPlayerControl().getDecoderName())) {
                    v.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
                } else {
                    v.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
                }
            } else {
                IDevice item = getItem(position - 1);
                String fn = item.getFriendlyName();

                // getDecoderName must not return null here, because equalsIgnoreCase is called on
                // its result.
                String decoderName = getMediaPlayerControl().getDecoderName();
                v.setText(item.getFriendlyName());
                if(decoderName.equalsIgnoreCase(fn)) {
                    v.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
                } else {
                    v.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
                }
            }
            return v;
        }
    }

    /**
     * Non-null while a held forward or backward press is repeating. beginSeek returns early rather
     * than start a second one.
     */
    private Timer       mSeekingTimer;
    private Timer mTimer;
    /**
     * Non-null while beginPlaybackRate is stepping the rate. endPlaybackRate cancels it and sets
     * it back to null.
     */
    private Timer mPlaybackRateTimer;
    /**
     * Runs on mTimerHandler's thread each time the progress timer fires. It refreshes the buttons
     * first and then moves the bars and labels to the current position; a null player skips the
     * tick.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if(getMediaPlayerControl() == null)
                return;
            updateControlls();
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };

    /**
     * Keeps mDeviceList in step with cast devices reported by GooglecastManager and resizes the
     * picker after each change. Route selection and route change callbacks do nothing.
     */
    private GooglecastManager.OnCastManagerListener mOnCastScannerListener = new GooglecastManager.OnCastManagerListener() {
        @Override
        public void onAddDevice(GooglecastDevice device) {
            mDeviceList.add(device);
            updateUPnPButton();
        }

        @Override
        public void onRemoveDevice(GooglecastDevice device) {
            // Removes only the first device whose getId equals the reported one and then breaks.
            // Breaking matters because nCount was read before the removal, so continuing the loop
            // would index past the shrunken list.
            int nCount = mDeviceList.size();
            int i;
            for (i = 0; i < nCount; ++i) {
                IDevice dev = mDeviceList.get(i);
                if (dev.getId().equals(device.getId())) {
                    mDeviceList.remove(i);
                    break;
                }
            }

            updateUPnPButton();
        }

        @Override
        public void onRouteSelected(GooglecastDevice device) {

        }

        @Override
        public void onRouteChanged(GooglecastDevice player) {

        }
    };

    /**
     * Does the same bookkeeping as the cast listener for UPnP devices. Each add or remove is
     * followed by updateUPnPButton so the picker's size and the button's visibility match the
     * list.
     */
    private UPnPScanner.OnUPnPScannerListener mOnUPnPScannerListener = new UPnPScanner.OnUPnPScannerListener() {
        @Override
        public void onAddDevice(UPnPDevice upnpdevice) {
            NLog.i(TAG, "Added - " + upnpdevice.getFriendlyName());
            NLog.i(TAG, "udn - " + upnpdevice.getUdn() + " upc - " + upnpdevice.getUpc());
            mDeviceList.add(upnpdevice);
            updateUPnPButton();
        }

        @Override
        public void onRemoveDevice(UPnPDevice upnpDevice) {
            NLog.i(TAG, "Removed - " + upnpDevice.getId() + " " + upnpDevice.hashCode());
            int nCount = mDeviceList.size();
            int i;
            for(i = 0; i < nCount; ++i) {
                IDevice dev = mDeviceList.get(i);
                if(dev.getId().equals(upnpDevice.getId())) {
                    mDeviceList.remove(i);
                    break;
                }
            }

            updateUPnPButton();
        }
    };

    /**
     * Single observer instance registered under six notification names in init and removed under
     * the same names in close.
     */
    private MCObserver mObserver;
    /**
     * Fallback device list, read by the adapter and updateUPnPButton only while getUPnPControl()
     * returns null.
     */
    private List<IDevice> mDeviceList = new ArrayList<>();

    private View.OnClickListener mOnABRepeatAddClickListener;
    private View.OnClickListener mOnABRepeatStartClickListener;
    private View.OnClickListener mOnABRepeatEndClickListener;

    /**
     * Last position given to updateTimeText. While the player is scrubbing, it is forwarded to
     * scrubToTime.
     */
    private double mLastUpdatedPlayheadTime;

    /**
     * Any visibility other than GONE counts as open, including INVISIBLE.
     */
    public boolean isMenuOpened() {
        if(mMenuLayout.getVisibility() == GONE) {
            return  false;
        }
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setStatusBarMode(int mode) {
    }

    /**
     * Stores the control in the base class and then leaves the decoder type menu row visible.
     * hardwareDecoderControl must be non-null, since one of its methods is called here.
     */
    @Override
    public void setHardwareDecoderControl(IMediaController.HardwareDecoderControl hardwareDecoderControl) {
        super.setHardwareDecoderControl(hardwareDecoderControl);
        if(hardwareDecoderControl.isHardwareVideoDecodingAvailable() == false) {
            mBtnMenuDecoderType.setVisibility(VISIBLE);
        } else {
            mBtnMenuDecoderType.setVisibility(VISIBLE);
        }
    }

    /**
     * Syncs the whole overlay to a newly attached player. A null player is stored and then
     * ignored. If the open state is not 268435458, the labels are reset and the controls disabled.
     * Otherwise the controls are enabled, the position is reset to 0, and the lyrics row and
     * shuffle switch are matched to the player before the progress display is brought up to date.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        if(player == null) {
            return;
        }

        // This open-state value is the one this class checks in updateTimeText, updateControlls
        // and the seek bar too. Any other state puts up placeholders and disables the controls.
        if(player.getOpenState() != 268435458) {
            initController();
            setEnabled(false);
        } else {
            setEnabled(true);
            setCurrentTime(0);

            if(player.getMediaType() == 1) {
                mBtnMenuLyricsLayout.setVisibility(GONE);
            } else if(getMediaPlayerControl().getMediaType() == 2){
                if(player.isAvaiableLyrics()) {
                    mBtnMenuLyricsLayout.setVisibility(VISIBLE);
                    // CompoundButton.setChecked fires the switch's OnCheckedChangeListener when
                    // the state changes, so syncing the switch here also calls setShowLyrics with
                    // the same value.
                    mSwitchLyrics.setChecked(getMediaPlayerControl().isShowLyrics());
                } else {
                    mBtnMenuLyricsLayout.setVisibility(GONE);
                }
            }

            // Setting the switch fires its listener, which calls setShuffle. A play list that is
            // null or not shuffled unchecks the switch, and that can push shuffle off to the
            // player.
            if(player.getMediaPlayerPlayList() != null && player.getMediaPlayerPlayList().isShuffle()) {
                mSwitchRandomPlay.setChecked(true);
            } else {
                mSwitchRandomPlay.setChecked(false);
            }

            int playbackState = player.getPlaybackState();
            // With playback state 268435473 the periodic timer takes over refreshing. Otherwise
            // one refresh is done right now, because no timer will do it.
            if(playbackState == 268435473) {
                startTimer();
            } else {
                updateControlls();
                setCurrentTime(getMediaPlayerControl().getCurrentPosition());
            }
        }
    }

    /**
     * With a UPnPControl the device button and list size follow its device list. Setting null
     * closes the picker and hides the device button.
     */
    @Override
    public void setUPnPControl(UPnPControl upnpControl) {
        super.setUPnPControl(upnpControl);
        if(upnpControl != null) {
            updateUPnPButton();
        } else {
            hideUPnPListLayout();

            if(mBtnUPnP != null) {
                mBtnUPnP.setVisibility(GONE);
            }
        }
    }

    /**
     * Resets the bars and labels to placeholders before showing the new title, so a title change
     * also clears the old position.
     */
    @Override
    public void setTitle(String title) {
        initController();
        mTextTitle.setText(title);
    }

    /**
     * The lock state is read from the lock layout's visibility; no separate flag is kept.
     */
    @Override
    public boolean isLockUI() {
        if(mLockModeLayout.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Swaps back to the unlocked layout and notifies mOnLockListener. On TV devices the lock
     * button takes focus, so the remote's focus lands on a visible control.
     */
    @Override
    public void unlockUI() {
        mBtnScreenLock.setSelected(false);
        mUnlockModeLayout.setVisibility(VISIBLE);
        mLockModeLayout.setVisibility(GONE);
        if(mOnLockListener != null) {
            mOnLockListener.onLock(false);
        }
        if(Util.is_gtv_device_type_tv(getContext())) {
            mBtnScreenLock.requestFocus();
        }
    }

    /**
     * Shows only the lock layout and notifies mOnLockListener. On TV devices focus moves to the
     * unlock button, the one control left visible in lock mode.
     */
    @Override
    public void lockUI() {
        mBtnScreenLock.setSelected(true);
        mUnlockModeLayout.setVisibility(GONE);
        mLockModeLayout.setVisibility(VISIBLE);
        if(mOnLockListener != null) {
            mOnLockListener.onLock(true);
        }
        if(Util.is_gtv_device_type_tv(getContext())) {
            mBtnUnlock.requestFocus();
        }
    }

    /**
     * Recomputes the notch insets whenever the view is resized. Screens without a notch keep
     * whatever margins they already have.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        NLog.i(TAG, "onSizeChanged : " + w + " " + h + " " + NotchHelper.hasNotchInScreen(getContext()));
        // The margin changes are posted to run after this size change has been handled rather than
        // inside it. The Runnable reads the w and h captured from this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(NotchHelper.hasNotchInScreen(getContext())) {
                    int[] notchSize = NotchHelper.getNotchSize(getContext());
                    NLog.i(TAG, "onSizeChanged notchSize : " + notchSize[0] + " " + notchSize[1]);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLeftSettingLayout.getLayoutParams();
                    // Only landscape (width greater than height) gets the inset. For example, a
                    // notchSize[1] of 80 px gives the left settings block an 80 px left margin,
                    // and portrait sets it back to 0.
                    if(w > h) {
                        lp.leftMargin = notchSize[1];
                        NLog.i(TAG, "onSizeChanged notchSize set");
                    } else {
                        lp.leftMargin = 0;
                        NLog.i(TAG, "onSizeChanged notchSize disable");
                    }

                    mLeftSettingLayout.setLayoutParams(lp);
                    mLeftSettingLayout.requestLayout();

                    // The rate controls get the same inset on the right side, so both edges are
                    // cleared in landscape.
                    lp = (RelativeLayout.LayoutParams) mPlaybackRateLayout.getLayoutParams();

                    if(w > h) {
                        lp.rightMargin = notchSize[1];
                    } else {
                        lp.rightMargin = 0;
                    }

                    mPlaybackRateLayout.setLayoutParams(lp);
                    mPlaybackRateLayout.requestLayout();

                    // The device list keeps a 5 dp base margin and adds the notch inset on top of
                    // it in landscape, e.g. 80 px plus 5 dp.
                    lp = (RelativeLayout.LayoutParams) mUPnPListLayout.getLayoutParams();

                    if(w > h) {
                        lp.leftMargin = notchSize[1] + Util.dpToPixel(getContext(), 5);
                    } else {
                        lp.leftMargin = Util.dpToPixel(getContext(), 5);
                    }

                    mUPnPListLayout.setLayoutParams(lp);
                    mUPnPListLayout.requestLayout();

                    requestLayout();
                }
            }
        });
    }

    /**
     * The back key closes only the topmost open panel (play list, then menu, then device list),
     * returns focus to the menu button and consumes the key. If no panel is open, or for any other
     * key, the event goes to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        NLog.i(TAG, "dispatchKeyEvent " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if(mPlayListView != null && mPlayListView.getVisibility() == VISIBLE) {
                    hidePlayList();
                    if (mBtnMenu != null)
                        mBtnMenu.requestFocus();
                    return true;
                } else if(mMenuLayout != null && mMenuLayout.getVisibility() == VISIBLE) {
                    hideMenuLayout();
                    if (mBtnMenu != null)
                        mBtnMenu.requestFocus();
                    return true;
                } else if(mUPnPListLayout != null && mUPnPListLayout.getVisibility() == VISIBLE) {
                    hideUPnPListLayout();
                    if (mBtnMenu != null)
                        mBtnMenu.requestFocus();
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onInfo(MediaPlayerControl control, int what, int extra) {
        // 701 is the buffering-start notice and is ignored here
        if(what == 701)
            return;

        // This code only refreshes the rate label and returns before the state switch. For
        // example, a rate of 2.0 shows as "2.0x".
        if(what == 268435488) {
            if(mTextPlaybackRate != null)
                mTextPlaybackRate.setText(String.format("%.1fx", control.getPlaybackRate()));
            return;
        }

        // 268435457 clears and disables the controls. 268435458 refreshes the menu rows and
        // enables them. 268435473 starts the 100 ms refresh and selects the play button. 268435474
        // stops the refresh and deselects it. The remaining listed codes only toggle enabling or
        // stop the refresh.
        switch (what) {
            case 268435457:
                initController();
                setEnabled(false);
                break;
            case 268435458:
                setCurrentTime(0);
                if(getHardwareDecoderControl().isHardwareVideoDecodingAvailable() == false) {
                    mBtnMenuDecoderType.setVisibility(VISIBLE);
                } else {
                    mBtnMenuDecoderType.setVisibility(VISIBLE);
                }

                if(getMediaPlayerControl().getMediaType() == 1) {
                    mBtnMenuLyricsLayout.setVisibility(GONE);
                } else if(getMediaPlayerControl().getMediaType() == 2) {
                    if(getMediaPlayerControl().isAvaiableLyrics()) {
                        mBtnMenuLyricsLayout.setVisibility(VISIBLE);
                        mSwitchLyrics.setChecked(getMediaPlayerControl().isShowLyrics());
                    } else {
                        mBtnMenuLyricsLayout.setVisibility(GONE);
                    }
                }

                // Setting the shuffle switch here fires its listener, so the value is written back
                // to the player through setShuffle.
                if(getMediaPlayerControl().getMediaPlayerPlayList() != null && getMediaPlayerControl().getMediaPlayerPlayList().isShuffle()) {
                    mSwitchRandomPlay.setChecked(true);
                } else {
                    mSwitchRandomPlay.setChecked(false);
                }

                setEnabled(true);
                break;
            case 268435459:
                break;
            case 268435460:
                setEnabled(false);
                break;
            case 268435461:
                setEnabled(true);
                break;
            case 268435473:
                setEnabled(true);
                startTimer();
                if(mBtnPlay != null)
                    mBtnPlay.setSelected(true);
                break;
            case 268435474:
                stopTimer();
                if(mBtnPlay != null)
                    mBtnPlay.setSelected(false);
                break;
            // Stops the refresh and closes the menu if it is open. hideMenuLayout itself returns
            // early when the menu is already gone.
            case 268435475:
                stopTimer();
                if(mMenuLayout != null)
                    hideMenuLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the observer under the same six names init registered and stops the refresh timer.
     * Skipping close leaves the observer, and through it this controller, held by
     * NotificationCenter.
     */
    @Override
    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatStartPositionChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatEndPositionChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", mObserver);
        NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", mObserver);
        stopTimer();
    }

    /**
     * Checks the three panels in the same order the back key uses.
     */
    @Override
    public boolean isShowChildeView() {
        if(mPlayListView != null && mPlayListView.getVisibility() == VISIBLE) {
            return true;
        } else if(mMenuLayout != null && mMenuLayout.getVisibility() == VISIBLE) {
            return true;
        } else if(mUPnPListLayout != null && mUPnPListLayout.getVisibility() == VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Hides only the first open panel in play list, menu, device list order, so each call closes
     * one layer, just as the back key does.
     */
    @Override
    public void hideChildeView() {
        NLog.i(TAG, "hideChildeview");
        if(mPlayListView != null && mPlayListView.getVisibility() == VISIBLE) {
            hidePlayList();
        } else if(mMenuLayout != null && mMenuLayout.getVisibility() == VISIBLE) {
            hideMenuLayout();
        } else if(mUPnPListLayout != null && mUPnPListLayout.getVisibility() == VISIBLE) {
            hideUPnPListLayout();
        }
    }

    /**
     * Auto-hiding is refused while any panel is open or while the user is dragging the main seek
     * bar.
     */
    @Override
    public boolean isPossibleHideUI() {
        if(mPlayListView != null && mPlayListView.getVisibility() == VISIBLE) {
            return false;
        } else if(mMenuLayout != null && mMenuLayout.getVisibility() == VISIBLE) {
            return false;
        } else if(mUPnPListLayout != null && mUPnPListLayout.getVisibility() == VISIBLE) {
            return false;
        } else if(mIsSeekBarTracking){
            return false;
        }

        return true;
    }

    /**
     * Formats both time labels from a position in milliseconds. The left label shows the position.
     * The right label shows the time left as a negative value, with a second line at rates other
     * than 1.0 that divides by the rate.
     */
    private void updateTimeText(double time) {
        double totalInSeconds = (double)time;
        double curInSeconds = 0;
        double playbackRate = 1.0f;
        mLastUpdatedPlayheadTime = time;

        // The scrub position is forwarded before the open state and duration checks, so scrubbing
        // is kept up even when the labels are not redrawn.
        if(getMediaPlayerControl().isScrubbing())
            getMediaPlayerControl().scrubToTime(mLastUpdatedPlayheadTime);

        if(getMediaPlayerControl().getOpenState() != 268435458)
            return ;

        playbackRate = getMediaPlayerControl().getPlaybackRate();
        curInSeconds = totalInSeconds;

        double duration = getMediaPlayerControl().getDuration();
        // A duration of 0 or less leaves the labels untouched.
        if(duration <= 0) {
            return ;
        }

        // A position beyond the duration puts placeholders in both labels.
        double remainTimeInSeconds = duration - curInSeconds;
        if(remainTimeInSeconds < 0) {
            if(mTextCurTime != null)
                mTextCurTime.setText("--:--");
            if(mTextDuration != null)
                mTextDuration.setText("--:--");
            return;
        }

        if(mTextCurTime != null) {
            // At rate 1.0 one line is shown. At any other rate a second line divides the position
            // by the rate; e.g. position 60000 at rate 2.0 reads "01:00" over "00:30".
            if (playbackRate == 1.0f) {
                mTextCurTime.setText(timeToString(totalInSeconds));
            } else {
                String text = timeToString(totalInSeconds) + "\n" + timeToString(curInSeconds / playbackRate);
                mTextCurTime.setText(text);
            }
        }

        if(mTextDuration != null) {
            // The right label gets position minus duration, which is negative, so timeToString
            // prefixes "-". For example, 30000 into 120000 shows "-01:30", and at rate 2.0 a
            // second line shows "-00:45".
            remainTimeInSeconds = totalInSeconds - getMediaPlayerControl().getDuration();
            if (playbackRate == 1.0f) {
                mTextDuration.setText(timeToString(remainTimeInSeconds));
            } else {
                String text = timeToString(remainTimeInSeconds) +
                        "\n" + timeToString(remainTimeInSeconds / playbackRate);
                mTextDuration.setText(text);
            }
        }
    }

    @Override
    public void setCurrentTime(double time) {
        if(getMediaPlayerControl().getDuration() <= 0)
            return ;

        // While the user drags the bar, timer updates are dropped so they do not overwrite the
        // dragged position.
        if(mIsSeekBarTracking)
            return;

        if(mSeekBar != null) {
            // Progress scales the position to the bar's max. For example, 30000 into a 120000
            // duration with max 1000 gives 250.
            mSeekBar.setProgress((int)((time / getMediaPlayerControl().getDuration()) * mSeekBar.getMax()));
        }
        if(mLockModeSeekBar != null) {
            mLockModeSeekBar.setProgress((int)((time / getMediaPlayerControl().getDuration()) * mLockModeSeekBar.getMax()));
        }

        updateTimeText(time);
    }
    /**
     * Open Controller
     * Init Controller
     * @param context ActivityContext
     */
    public MediaControllerV2(Context context, int layoutId) {
        super(context);

        // The layout must be inflated into this view before init runs, because init finds every
        // control with findViewById and calls methods on many of them without null checks.
        mLayoutId = layoutId;
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(mLayoutId, this);
        init();
    }

    public void showDTSLogo() {
        if(mImageDTS != null) {
            mImageDTS.setVisibility(VISIBLE);
        }
    }
    public void hideDTSLogo() {
        if(mImageDTS != null) {
            mImageDTS.setVisibility(GONE);
        }
    }

    /**
     * Called on every timer tick and after attaching a player. It decides whether the rate
     * controls show, mirrors the play state on the play button, updates the rate label and shows
     * or hides the drill mode menu row.
     */
    @Override
    public void updateControlls() {
        // The rate controls show for decoder type 1 on any API level. Other decoder types show
        // them only on Android N (API 24) or later.
        if(getMediaPlayerControl().getDecoderType() == 1) {
            if(mPlaybackRateLayout != null)
                mPlaybackRateLayout.setVisibility(VISIBLE);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(mPlaybackRateLayout != null)
                    mPlaybackRateLayout.setVisibility(VISIBLE);
            } else {
                if(mPlaybackRateLayout != null)
                    mPlaybackRateLayout.setVisibility(GONE);
            }
        }

        if(getMediaPlayerControl() != null) {
            int openState = getMediaPlayerControl().getOpenState();
            // In open state 268435458 the play button's selection mirrors isPlaying and the label
            // shows the real rate. In any other state the label falls back to "1.0x" and the play
            // button is left as it is.
            if (openState == 268435458) {
                if (getMediaPlayerControl().isPlaying()) {
                    if(mBtnPlay != null)
                        mBtnPlay.setSelected(true);
                } else {
                    if(mBtnPlay != null)
                        mBtnPlay.setSelected(false);
                }

                if(mTextPlaybackRate != null)
                    mTextPlaybackRate.setText(String.format("%.1fx", getMediaPlayerControl().getPlaybackRate()));
            } else {
                if(mTextPlaybackRate != null)
                    mTextPlaybackRate.setText(String.format("1.0x"));
            }
        }

        // The drill mode row appears only when mVideoViewV2 is set.
        if(mVideoViewV2 != null) {
            mBtnMenuDrillMode.setVisibility(VISIBLE);
            getMediaPlayerControl().isDrillMode();
        } else {
            mBtnMenuDrillMode.setVisibility(GONE);
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Applies one enabled flag to the controls, with two exceptions: duration-dependent controls
     * need a positive duration, and the file buttons are set enabled unconditionally.
     */
    @Override
    public void setEnabled(boolean enabled) {
        NLog.i(TAG, "setEnabled : " + enabled);
        super.setEnabled(enabled);
        // hasDuration gates the controls that need a position range. The seek bar, forward and
        // backward stay disabled for media with no positive duration, even when enabled is true.
        boolean hasDuration = getMediaPlayerControl() != null && getMediaPlayerControl().getDuration() > 0;

        if(mBtnMenu != null)
            mBtnMenu.setEnabled(enabled);
        if(mSeekBar != null)
            mSeekBar.setEnabled(enabled && hasDuration);

        if(mTextPlaybackRate != null)
            mTextPlaybackRate.setEnabled(enabled);
        if(mBtnPlaybackRatePlus != null)
            mBtnPlaybackRatePlus.setEnabled(enabled);
        if(mBtnPlaybackRateMinus != null)
            mBtnPlaybackRateMinus.setEnabled(enabled);

        if(mBtnABRepeat != null)
            mBtnABRepeat.setEnabled(enabled);

        if(mBtnSetting != null)
            mBtnSetting.setEnabled(enabled);

        // Next and previous file are set enabled whatever the argument, so changing tracks still
        // works while the rest is disabled.
        if(mBtnNextFile != null)
            mBtnNextFile.setEnabled(true);
        if(mBtnBackward != null)
            mBtnBackward.setEnabled(enabled && hasDuration);

        if(mBtnPlay != null)
            mBtnPlay.setEnabled(enabled);
        if(mBtnForward != null)
            mBtnForward.setEnabled(enabled && hasDuration);
        if(mBtnPrevFile != null)
            mBtnPrevFile.setEnabled(true);

        if(mBtnChangeScaleMode != null)
            mBtnChangeScaleMode.setEnabled(enabled);

        if(mBtnUPnP != null)
            mBtnUPnP.setEnabled(enabled);


    }

    /**
     * The on/off state is shown through selection, not the enabled flag, so the button stays
     * clickable either way.
     */
    public void setHeadphoneXButtonEnabled(boolean enabled) {
        if(mBtnHeadphoneX != null)
            mBtnHeadphoneX.setSelected(enabled);
    }

    public void showHeadphoneXButton(boolean show) {
        if(mBtnHeadphoneX != null) {
            if(show)
                mBtnHeadphoneX.setVisibility(VISIBLE);
            else
                mBtnHeadphoneX.setVisibility(GONE);
        }
    }

    /**
     * After the base show, focus goes back to the last child that had it, as recorded by the
     * listener init attaches through setOnFocusListener.
     */
    @Override
    public void show() {
        super.show();
        if(mLastFocusChildView != null) {
            mLastFocusChildView.requestFocus();
            NLog.i(TAG, "lastFocusChildView requestFocus : " + mLastFocusChildView.getId());
        }
    }

    /**
     * Last descendant that gained focus, or null before any has. show uses it to restore focus.
     */
    private View mLastFocusChildView;
    public View getLastFocusChildView() {
        return mLastFocusChildView;
    }

    /**
     * Returns the progress display to its empty state: the logo is hidden, both bars are at 0 and
     * both labels read "--:--".
     */
    private void initController() {
        if(mImageDTS != null)
            mImageDTS.setVisibility(GONE);
        if(mSeekBar != null)
            mSeekBar.setProgress(0);
        if(mLockModeSeekBar != null)
            mLockModeSeekBar.setProgress(0);
        if(mTextCurTime != null)
            mTextCurTime.setText("--:--");
        if(mTextDuration != null)
            mTextDuration.setText("--:--");
    }

    public final String TAG = "MediaControllerV2";

    /**
     * Only logs when the object is finalized; it releases nothing.
     */
    @Override
    protected void finalize() {
        NLog.i(TAG, "finalize");
    }

    /**
     * Looks up every control in the inflated layout, wires all listeners, registers the observer
     * and finishes by disabling the controls until a player reports its state. It runs once, from
     * the constructor.
     */
    protected void init() {
        long cur = System.currentTimeMillis();

        NLog.i(TAG, "init - 1 : " + (System.currentTimeMillis() - cur));
        // Makes the whole overlay focusable, including in touch mode, so it receives key events
        // such as the back handling in dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // The step sizes read from DataManager are multiplied by 1000, e.g. a stored 10 becomes
        // 10000.0.
        UNIT_FORWARD_SECOND     = DataManager.getInstance(getContext()).getFastFoward() * 1000.0f;
        UNIT_BACKWARD_SECOND    = DataManager.getInstance(getContext()).getFastBackFoward() * 1000.0f;

        mLockModeLayout     = findViewById(R.id.lock_ui_layout);
        mUnlockModeLayout   = findViewById(R.id.unlock_ui_layout);
        mLockModeSeekBar    = (SeekBar)findViewById(R.id.lock_mode_seek_bar);
        mLockModeSeekBar.setEnabled(false);

        NLog.i(TAG, "init - 2 : " + (System.currentTimeMillis() - cur));
        mBtnClose   = findViewById(R.id.btn_close);
        mBtnMenu    = findViewById(R.id.btn_menu);

        mSeekBar        = (SeekBar)findViewById(R.id.seek_bar);
        mTextCurTime    = (TextView)findViewById(R.id.text_cur_time);
        mTextDuration   = (TextView)findViewById(R.id.text_duration);
        mTextTitle      = (TextView)findViewById(R.id.text_title);

        mLeftSettingLayout = findViewById(R.id.left_setting_layout);
        mPlaybackRateLayout = findViewById(R.id.playback_layout);
        mTextPlaybackRate = (TextView)findViewById(R.id.text_playback_rate);
        mBtnPlaybackRatePlus = findViewById(R.id.btn_playback_rate_plus);
        mBtnPlaybackRateMinus = findViewById(R.id.btn_playback_rate_minus);
        mBtnRotate = findViewById(R.id.btn_rotate);

        mBtnABRepeat    = findViewById(R.id.btn_ab_repeat);
        mBtnSetting =   findViewById(R.id.btn_setting);
        mABRepeatBtnLayout = (LinearLayout) findViewById(R.id.ab_repeat_btn_layout);
        mBtnScreenLock  = findViewById(R.id.btn_screen_lock);

        mBtnPrevFile    = findViewById(R.id.btn_prev_file);
        mBtnBackward    = findViewById(R.id.btn_backward);
        mBtnPlay        = findViewById(R.id.btn_play);
        mBtnForward     = findViewById(R.id.btn_forward);
        mBtnNextFile    = findViewById(R.id.btn_next_file);

        mBtnChangeScaleMode = findViewById(R.id.btn_change_scale_mode);

        mBtnUnlock      = findViewById(R.id.btn_unlock);

        mMenuLayout     = findViewById(R.id.v2_menu_layout);
        mMenuUnderLayout = findViewById(R.id.v2_menu_underground);
        mBtnMenuClose   = findViewById(R.id.btn_menu_close);

        mBtnMenuDecoderType     = findViewById(R.id.btn_menu_decoder_type);
        mTextDecoderTypeStatus  = (TextView)findViewById(R.id.text_menu_decoder_type_status);

        mBtnMenuRepeat          = findViewById(R.id.btn_menu_repeat);
        mTextMenuRepeat         = (TextView)findViewById(R.id.text_menu_repeat);
        mBtnMenuPlayList        = findViewById(R.id.btn_menu_play_list);

        mImageNetworkStatus = (ImageView)findViewById(R.id.image_network_status);
        mImageWifiStatus    = (ImageView)findViewById(R.id.image_wifi_status);

        mPlayListView = (MediaPlayerListView) findViewById(R.id.media_play_list_view);

        mBtnUPnP    = findViewById(R.id.btn_upnp);
        mUPnPListLayout = (ViewGroup) findViewById(R.id.upnp_list_layout);
        mUPnPListView   = (ListView) findViewById(R.id.upnp_list_view);
        mBtnMenuLyricsLayout = findViewById(R.id.btn_menu_lyrics);
        mSwitchLyrics = (Switch) findViewById(R.id.switch_lyrics);
        mBtnMenuRandomPlay = findViewById(R.id.btn_menu_random_play);
        mSwitchRandomPlay = (CompoundButton) findViewById(R.id.switch_random_play);
        mBtnMenuDrillMode = findViewById(R.id.btn_menu_drill_mode);
        mTextDrillModeStatus = (TextView) findViewById(R.id.text_menu_drill_mode_status);
        mBtnHeadphoneX  = findViewById(R.id.btn_dts_headphone_x);
        // The HeadphoneX button starts hidden and is shown only through showHeadphoneXButton.
        mBtnHeadphoneX.setVisibility(GONE);

        mImageDTS = findViewById(R.id.image_dts);
        mImageDTS.setVisibility(GONE);

        NLog.i(TAG, "init - 3 : " + (System.currentTimeMillis() - cur));

        // Dims these icon buttons with a black color filter at alpha 178 of 255, about 70 percent.
        // Views that are not ImageButtons are left alone.
        if(mBtnPlaybackRatePlus != null && mBtnPlaybackRatePlus instanceof ImageButton) {
            ImageButton button = (ImageButton) mBtnPlaybackRatePlus;
            button.setColorFilter(Color.argb(178, 0, 0, 0));
        }
        if(mBtnPlaybackRateMinus != null && mBtnPlaybackRateMinus instanceof ImageButton) {
            ImageButton button = (ImageButton) mBtnPlaybackRateMinus;
            button.setColorFilter(Color.argb(178, 0, 0, 0));
        }
        if(mBtnRotate != null && mBtnRotate instanceof ImageButton) {
            ImageButton button = (ImageButton) mBtnRotate;
            button.setColorFilter(Color.argb(178, 0, 0, 0));
        }
        if(mBtnABRepeat != null && mBtnABRepeat instanceof ImageButton) {
            ImageButton button = (ImageButton) mBtnABRepeat;
            button.setColorFilter(Color.argb(178, 0, 0, 0));
        }
        if(mBtnSetting != null && mBtnSetting instanceof ImageButton) {
            ImageButton button = (ImageButton) mBtnSetting;
            button.setColorFilter(Color.argb(178, 0, 0, 0));
        }

        NLog.i(TAG, "init - 4 : " + (System.currentTimeMillis() - cur));
        // The backdrop behind the menu and device list closes both panels when tapped.
        mMenuUnderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuLayout();
                hideUPnPListLayout();
            }
        });

        // Resizes the device list from the current devices before showing it, so the panel opens
        // at the right size. A second click closes it.
        mBtnUPnP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUPnPListLayout.getVisibility() == GONE) {
                    updateUPnPButton();
                    showUPnPListLayout();
                } else {
                    hideUPnPListLayout();
                }
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });

        // Closes the picker first and then reports the choice. Row 0 reports null for this device,
        // and row n reports device n - 1.
        mUPnPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(mUPnPListLayout != null) {
                    hideUPnPListLayout();
                }

                if(position == 0) {
                    if(mOnUPnPListener != null)
                        mOnUPnPListener.onSelectDevice(null);
                } else {
                    IDevice device = mAdapter.getItem(position - 1);
                    if(mOnUPnPListener != null)
                        mOnUPnPListener.onSelectDevice(device);
                }
            }
        });

        // The close button and the menu's close row both end up in mOnCloseListener.
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCloseListener != null)
                    mOnCloseListener.onClose();
            }
        });

        mBtnMenuClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCloseListener != null)
                    mOnCloseListener.onClose();
            }
        });


        // Toggles the menu. Opening it first rebuilds every row from the player's current state,
        // then links focus from the menu button to the decoder row.
        mBtnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMenuLayout.getVisibility() == VISIBLE) {
                    if (mBtnMenu != null) {
                        mBtnMenu.requestFocus();
                    }
                    hideMenuLayout();
                } else {
                    if (getHardwareDecoderControl().isHardwareVideoDecodingAvailable() == false) {
                        mBtnMenuDecoderType.setVisibility(VISIBLE);
                    } else {
                        mBtnMenuDecoderType.setVisibility(VISIBLE);
                    }

                    // Decoder type 0 hides the decoder row, even though the lines just above made
                    // it visible.
                    if (getMediaPlayerControl().getDecoderType() == 0) {
                        mBtnMenuDecoderType.setVisibility(GONE);
                    }

                    // Media types 1 and 2 show the popup play row except on TV devices, and any
                    // other type hides it. The lyrics row follows the same rules as in
                    // setMediaPlayer.
                    if (getMediaPlayerControl().getMediaType() == 1) {
                        if (Util.is_gtv_device_type_tv(getContext()) == false) {
                            mBtnMenuPopupPlay.setVisibility(VISIBLE);
                        }

                        mBtnMenuLyricsLayout.setVisibility(GONE);
                    } else if (getMediaPlayerControl().getMediaType() == 2) {
                        if (Util.is_gtv_device_type_tv(getContext()) == false) {
                            mBtnMenuPopupPlay.setVisibility(VISIBLE);
                        }

                        if (getMediaPlayerControl().isAvaiableLyrics()) {
                            mBtnMenuLyricsLayout.setVisibility(VISIBLE);
                            mSwitchLyrics.setChecked(getMediaPlayerControl().isShowLyrics());
                        } else {
                            mBtnMenuLyricsLayout.setVisibility(GONE);
                        }
                    } else {
                        mBtnMenuPopupPlay.setVisibility(GONE);
                    }

                    String decoderText;
                    if (getHardwareDecoderControl().isHardwareVideoDecodingEnabled() == false) {
                        decoderText = getContext().getString(R.string.software_decoder);
                    } else {
                        decoderText = getContext().getString(R.string.hardware_decoder);
                    }

                    // A play list must be attached, because its repeat mode is read here before
                    // the menu opens.
                    MediaPlayerPlayList.REPEAT_MODE repeatMode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
                    if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                        mTextMenuRepeat.setText(getContext().getString(R.string.all_repeat));
                    } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                        mTextMenuRepeat.setText(getContext().getString(R.string.one_repeat));
                    } else {
                        mTextMenuRepeat.setText(getContext().getString(R.string.off_repeat));
                    }

                    mTextDecoderTypeStatus.setText(decoderText);

                    if (mVideoViewV2 != null) {
                        mBtnMenuDrillMode.setVisibility(VISIBLE);
                        if (getMediaPlayerControl().isDrillMode()) {
                            mTextDrillModeStatus.setText(getContext().getString(R.string.on));
                        } else {
                            mTextDrillModeStatus.setText(getContext().getString(R.string.off));
                        }
                    } else {
                        mBtnMenuDrillMode.setVisibility(GONE);
                    }

                    // Pressing down from the menu button reaches the decoder row, and pressing up
                    // from that row returns. hideMenuLayout later resets the down target.
                    mBtnMenu.setNextFocusDownId(R.id.btn_menu_decoder_type);
                    mBtnMenuDecoderType.setNextFocusUpId(R.id.btn_menu);
                    showMenuLayout();
                }
            }
        });
        mBtnRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means a stored rotation is in effect. The click clears it and
                // hands orientation back to the sensor.
                if(mBtnRotate.isSelected()) {
                    DataManager.getInstance(getContext()).setScreenRotation(Configuration.ORIENTATION_UNDEFINED);
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {

                    int rotation = DataManager.getInstance(getContext()).getScreenRotation();
                    int systemOrientation = ((Activity) getContext()).getResources().getConfiguration().orientation;
                    // A stored value of 3 flips to the opposite sensor orientation without storing
                    // anything. For example, a portrait configuration now requests
                    // SENSOR_LANDSCAPE.
                    if(rotation == 3) {
                        if(systemOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            Log.i(TAG, "Configuration.ORIENTATION_PORTRAIT");
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else if(systemOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Log.i(TAG, "Configuration.ORIENTATION_LANDSCAPE");
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    } else {
                        // Otherwise the orientation opposite the current configuration is stored
                        // while the sensor variant of the current one is requested. For example,
                        // in portrait ORIENTATION_LANDSCAPE is saved and SENSOR_PORTRAIT
                        // requested.
                        if(systemOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            DataManager.getInstance(getContext()).setScreenRotation(Configuration.ORIENTATION_LANDSCAPE);
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        } else if(systemOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            DataManager.getInstance(getContext()).setScreenRotation(Configuration.ORIENTATION_PORTRAIT);
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    }
                }
                // This handler never changes mBtnRotate's selection; in this class only init and
                // the onScreenRotationChanged handler do. So the log shows the state from before
                // the click.
                NLog.i(TAG, "rotate : " + mBtnRotate.isSelected());
            }
        });

        // Fires both for user toggles and for the setChecked calls that sync the switch from the
        // play list. Either way the value goes to setShuffle.
        mSwitchRandomPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getMediaPlayerControl().setShuffle(b);
            }
        });
        NLog.i(TAG, "init - 5 : " + (System.currentTimeMillis() - cur));


        int rotation = DataManager.getInstance(getContext()).getScreenRotation();

        if(rotation != Configuration.ORIENTATION_UNDEFINED && rotation != 3)
            mBtnRotate.setSelected(true);
        else
            mBtnRotate.setSelected(false);

        NLog.i(TAG, "init - 6 : " + (System.currentTimeMillis() - cur));

        // Both bars get a transparent thumb, zero padding and a max of 1000. That makes every
        // progress value a thousandth of the duration and lets the bars fill their full width.
        mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        mSeekBar.setProgress(0);
        mSeekBar.setMax(1000);
        mLockModeSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        mLockModeSeekBar.setMax(1000);

        mSeekBar.setPadding(0, 0, 0, 0);
        mLockModeSeekBar.setPadding(0, 0, 0, 0);

        // Dragging the main bar pauses playback into preview mode and updates the labels as the
        // bar moves. Every event is also forwarded to mOnSeekBarChangeListener when one is set.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean mIsPlaying = false;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag is raised before beginPreview, so setCurrentTime and isPossibleHideUI
                // already see the drag.
                mIsSeekBarTracking = true;

                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
                beginPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // endPreview runs before the flag is cleared, so timer updates resume only after
                // the preview has ended.
                endPreview();
                mIsSeekBarTracking = false;

                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the labels follow the drag here. For example, progress 500 of 1000 in a
                // 200000 duration labels the position 100000.
                if (getMediaPlayerControl().getOpenState() == 268435458) {
                    double totalSec = getMediaPlayerControl().getDuration() * (double) progress / (double) mSeekBar.getMax();
                    updateTimeText((int) totalSec);
                }

                // On TV devices the position follows the bar directly, except for decoder types 2 and 3
                if(fromUser && Util.is_gtv_device_type_tv(getContext())
                        && getMediaPlayerControl().getDecoderType() != 2
                        && getMediaPlayerControl().getDecoderType() != 3) {
                    getMediaPlayerControl().seekTo((int) (getMediaPlayerControl().getDuration() * (double) progress / (double) mSeekBar.getMax()));
                }

                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }
        });

        // Returning true on down and on up or cancel consumes the touch. A finger press therefore
        // drives beginForward and endForward and never reaches the click listener set later; that
        // listener answers only non-touch clicks such as a remote's select key.
        mBtnForward.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginForward();
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endForward();
                    return true;
                }

                return false;
            }
        });

        // Mirrors the forward button. Holding repeats doBackward through beginSeek, and releasing
        // or cancelling stops it.
        mBtnBackward.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginBackward();
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endBackward();
                    return true;
                }

                return false;
            }
        });

        // This click listener, and the one for the minus button below, is replaced when
        // controlClickListener is set later, because a view keeps only its last click listener.
        mBtnPlaybackRatePlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackRateUp();
            }
        });

        mBtnPlaybackRateMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackRateDown();
            }
        });

        // Holding steps the rate up immediately and then every 200 ms on mTimerHandler's thread,
        // capped at 4. On release the timer is cancelled and the last stepped rate is set once
        // more.
        mBtnPlaybackRatePlus.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            private double mRate;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The starting value is kept, so a release before the first step re-applies
                    // the current rate.
                    mRate = getMediaPlayerControl().getPlaybackRate();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRate = playbackRateUp();
                                }
                            });
                        }
                    }, 0, 200);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }
                    getMediaPlayerControl().setPlaybackRate(mRate);
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    return true;
                }

                return false;
            }
        });

        // Same hold behaviour as the plus button, stepping down with a floor of 0.1.
        mBtnPlaybackRateMinus.setOnTouchListener(new OnTouchListener() {
            private Timer mTimer;
            private double mRate;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRate = getMediaPlayerControl().getPlaybackRate();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTimerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRate = playbackRateDown();
                                }
                            });

                        }
                    }, 0, 200);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mTimer != null) {
                        mTimer.purge();
                        mTimer.cancel();
                        mTimer = null;
                    }
                    getMediaPlayerControl().setPlaybackRate(mRate);
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    return true;
                }

                return false;
            }
        });

        // Tapping the rate label resets playback to normal speed, 1.0.
        mTextPlaybackRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediaPlayerControl().setPlaybackRate(1.0);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });


        // Opens A-B mode (1) when the button row is hidden and closes it (2) otherwise. The UI
        // itself changes only when the onABRepeatModeChanged post comes back to MCObserver.
        if(mBtnABRepeat != null) {
            mBtnABRepeat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mABRepeatBtnLayout.getVisibility() == GONE) {
                        getABRepeatControl().setABRepeatMode(1);
                    } else {
                        getABRepeatControl().setABRepeatMode(2);
                    }

                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                }
            });
        }

        // Hides the add button and disables both point buttons before requesting mode 3.
        // MCObserver then calls showABRepeatUI for that mode.
        mOnABRepeatAddClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnABRepeatAdd.setVisibility(GONE);
                mBtnABRepeatStart.setEnabled(false);
                mBtnABRepeatEnd.setEnabled(false);

                getABRepeatControl().setABRepeatMode(3);
            }
        };

        // An unselected start button captures the current position as point A. A selected one sets
        // 0, which MCObserver treats as unset, deselecting the button.
        mOnABRepeatStartClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                double endPosition = 0;
                if(v.isSelected() == false) {
                    endPosition = getMediaPlayerControl().getCurrentPosition();
                }

                ((Button)v).setText(Util.timeToString(endPosition));

                startABRepeatMode(endPosition);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        // The start and end buttons are still null at this point. showABRepeatUI attaches these
        // same listeners to each RepeatBtnLayout it builds.
        if(mBtnABRepeatStart != null) {
            mBtnABRepeatStart.setOnClickListener(mOnABRepeatStartClickListener);
        }

        // A selected end button is reset to the full duration, which counts as unset, and the add
        // button is hidden. An unselected one captures the current position as point B.
        mOnABRepeatEndClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                double startPosition = getMediaPlayerControl().getCurrentPosition();
                if(v.isSelected()) {
                    startPosition = getMediaPlayerControl().getDuration();
                    if(mBtnABRepeatAdd != null)
                        mBtnABRepeatAdd.setVisibility(GONE);
                }


                ((Button)v).setText(Util.timeToString(startPosition));
                setEndABRepeatPosition(startPosition);
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if(mBtnABRepeatEnd != null) {
            mBtnABRepeatEnd.setOnClickListener(mOnABRepeatEndClickListener);
        }

        if(mPlayListView != null) {
            mPlayListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {
                @Override
                public void onClose() {
                    hidePlayList();
                }
            });

            mPlayListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
                @Override
                public void onItemChange(MediaPlayerItem mediaFile) {
                    // A-B repeat is cleared (mode 2) before switching items, so the old points are
                    // not applied to the new file.
                    getABRepeatControl().setABRepeatMode(2);
                    getMediaPlayerControl().playMediaPlayItem(mediaFile);
                }
            });
        }

        NLog.i(TAG, "init - 6 : " + (System.currentTimeMillis() - cur));

        // This is the starting visibility. updateControlls can still show the rate controls on
        // older APIs when the decoder type is 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mPlaybackRateLayout.setVisibility(GONE);
        } else {
            mPlaybackRateLayout.setVisibility(VISIBLE);
        }

        // These six registrations must match the removals in close.
        mObserver = new MCObserver();

        NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatStartPositionChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatEndPositionChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", mObserver);
        NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", mObserver);

        // Six menu rows are forwarded to mOnMenuClickListener, and the play list row toggles the
        // play list view bound to the current play list.
        View.OnClickListener menuClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no mOnMenuClickListener every menu click is ignored, including the play
                // list row, and the menu stays open.
                if(mOnMenuClickListener == null)
                    return ;

                if(v.getId() == R.id.btn_setting ||
                        v.getId() == R.id.btn_menu_decoder_type ||
                        v.getId() == R.id.btn_menu_repeat ||
                        v.getId() == R.id.btn_dts_headphone_x ||
                        v.getId() == R.id.btn_menu_popup_play ||
                        v.getId() == R.id.btn_menu_drill_mode) {
                    mOnMenuClickListener.onClick(v);
                } else if(v.getId() == R.id.btn_menu_play_list) {
                    if(mPlayListView != null) {
                        if (mPlayListView.getVisibility() == GONE) {
                            mPlayListView.setVisibility(VISIBLE);
                            mPlayListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
                            NLog.i(TAG, "playListView visible");
                        } else {
                            hidePlayList();
                            NLog.i(TAG, "playListView gone");
                        }
                    } else {
                        NLog.i(TAG, "playListView is null");
                    }
                }

                // Each handled click closes the menu afterwards.
                hideMenuLayout();
            }
        };

        mSwitchLyrics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getMediaPlayerControl().setShowLyrics(b);
            }
        });

        // The popup play row is looked up only here, after the menu button listener that uses it
        // was created. That listener runs only on a click, by which time this field is set.
        mBtnMenuPopupPlay = findViewById(R.id.btn_menu_popup_play);
        if (mBtnMenuPopupPlay != null) {
            mBtnMenuPopupPlay.setOnClickListener(menuClickListener);
        }
        if(mBtnSetting != null)
            mBtnSetting.setOnClickListener(menuClickListener);

        mBtnMenuDecoderType.setOnClickListener(menuClickListener);
        mBtnMenuRepeat.setOnClickListener(menuClickListener);
        mBtnMenuPlayList.setOnClickListener(menuClickListener);
        mBtnHeadphoneX.setOnClickListener(menuClickListener);
        mBtnMenuDrillMode.setOnClickListener(menuClickListener);

        // Shared click handler for the transport, lock and rate buttons. It picks the action by
        // view id and then posts onUpdateHideUITime after any of them.
        View.OnClickListener controlClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btn_screen_lock) {
                    if (isLockUI()) {
                        unlockUI();
                    } else {
                        lockUI();
                    }
                } else if(v.getId() == R.id.btn_prev_file) {
                    NLog.i(TAG, "btn_prev_file : " + getMediaPlayerControl().getCurrentPosition());
                    // A position under 5000 goes to the previous file; later positions restart the
                    // current one. For example, at 3200 the previous file plays, while at 12000
                    // playback seeks to 0.
                    if(getMediaPlayerControl().getCurrentPosition() < 5000) {
                        getMediaPlayerControl().playPrevFile();
                    } else {
                        getMediaPlayerControl().seekTo(0.0);
                        setCurrentTime(0);
                    }
                } else if(v.getId() == R.id.btn_backward) {
                    getMediaPlayerControl().doBackward();
                } else if(v.getId() == R.id.btn_play) {
                    if (getMediaPlayerControl().isPlaying() == false)
                        getMediaPlayerControl().start();
                    else
                        getMediaPlayerControl().pause();
                } else if(v.getId() == R.id.btn_forward) {
                    getMediaPlayerControl().doForward();
                } else if(v.getId() == R.id.btn_next_file) {
                    getMediaPlayerControl().playNextFile();
                } else if(v.getId() == R.id.btn_change_scale_mode) {
                    getMediaPlayerControl().toggleScreen();
                } else if(v.getId() == R.id.btn_unlock) {
                    unlockUI();
                } else if(v.getId() == R.id.btn_playback_rate_minus) {
                    playbackRateDown();
                } else if(v.getId() == R.id.btn_playback_rate_plus) {
                    playbackRateUp();
                }

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if(mBtnScreenLock != null)
            mBtnScreenLock.setOnClickListener(controlClickListener);
        mBtnPrevFile.setOnClickListener(controlClickListener);
        mBtnPlay.setOnClickListener(controlClickListener);
        mBtnBackward.setOnClickListener(controlClickListener);
        mBtnForward.setOnClickListener(controlClickListener);
        // These replace the rate buttons' earlier click listeners. Touch presses on them are still
        // consumed by their touch listeners.
        mBtnPlaybackRateMinus.setOnClickListener(controlClickListener);
        mBtnPlaybackRatePlus.setOnClickListener(controlClickListener);
        mBtnNextFile.setOnClickListener(controlClickListener);
        mBtnChangeScaleMode.setOnClickListener(controlClickListener);
        mBtnUnlock.setOnClickListener(controlClickListener);

        // The adapter is created near the end of init. updateUPnPButton measures rows through it,
        // so it must exist before any device update arrives.
        mAdapter = new UPnPAdpater(getContext());
        mUPnPListView.setAdapter(mAdapter);

        // The controls start disabled until setMediaPlayer or onInfo reports a usable state.
        setEnabled(false);
        // On TV devices focus starts on the play button and the popup play row is hidden.
        if(Util.is_gtv_device_type_tv(getContext()) || "cdn".compareTo("amazon") == 0) {
            mBtnPlay.requestFocus();
            mBtnMenuPopupPlay.setVisibility(GONE);
        }

        // Records every descendant that gains focus, so show can restore it later.
        setOnFocusListener(this, new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mLastFocusChildView = v;
                }
            }
        });

        // Applies the notch inset at construction whatever the orientation is. onSizeChanged later
        // sets or clears it by comparing width and height.
        if(NotchHelper.hasNotchInScreen(getContext())) {
            int[] notchSize = NotchHelper.getNotchSize(getContext());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLeftSettingLayout.getLayoutParams();
            lp.leftMargin = notchSize[1];
            mLeftSettingLayout.requestLayout();

            lp = (RelativeLayout.LayoutParams) mPlaybackRateLayout.getLayoutParams();
            lp.rightMargin = notchSize[1];
            mPlaybackRateLayout.requestLayout();

            NLog.i(TAG, "notchSize : " + notchSize);
        }
    }

    /**
     * Walks the view tree depth-first and gives every descendant the listener, whether it is a
     * group or a leaf. This replaces any focus listener a view already had.
     */
    private void setOnFocusListener(ViewGroup group, OnFocusChangeListener l) {
        int nChild = group.getChildCount();

        for(int i = 0; i < nChild; ++i) {
            View v = group.getChildAt(i);
            if(v instanceof ViewGroup) {
                v.setOnFocusChangeListener(l);
                setOnFocusListener((ViewGroup)v, l);
            } else {
                v.setOnFocusChangeListener(l);
            }
        }
    }

    /**
     * Adds 0.1 and then rounds to the nearest tenth by adding 0.05 and truncating, so accumulated
     * float error does not skip a step. For example, 1.0 becomes 1.15, then 11.5, then 11, then
     * 1.1. Results above 4 are capped at 4.
     */
    private double playbackRateUp() {
        double newRate = getMediaPlayerControl().getPlaybackRate();
        newRate += 0.1;
        newRate += 0.05;
        newRate *= 10;
        newRate = (int)newRate;
        newRate /= 10;
        if(newRate > 4)
            newRate = 4;
        getMediaPlayerControl().setPlaybackRate(newRate);
        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);

        return newRate;
    }

    /**
     * Subtracts 0.1 with the same rounding. For example, 1.0 becomes 0.95, then 9.5, then 9, then
     * 0.9. At 0.1 the result truncates to 0 and is raised back to the 0.1 floor.
     */
    private double playbackRateDown() {
        double newRate = getMediaPlayerControl().getPlaybackRate();
        newRate -= 0.1;
        newRate += 0.05;

        newRate *= 10;
        newRate = (int)newRate;
        newRate /= 10;

        if(newRate < 0.1f)
            newRate = 0.1f;

        getMediaPlayerControl().setPlaybackRate(newRate);
        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
        return newRate;
    }

    /**
     * Starts a repeating forward or backward step. It returns early if a hold is already running,
     * the duration is not positive or the controller is disabled.
     */
    private void beginSeek(boolean isForward) {
        if(mSeekingTimer != null)
            return ;
        if(getMediaPlayerControl().getDuration() <= 0)
            return ;
        if(isEnabled() == false)
            return;

        mSeekingTimer = new Timer();
        // The delay of 0 means one step happens right away, so even a short tap moves once. Later
        // steps come 200 ms apart on mTimerHandler's thread until endSeek.
        mSeekingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isForward)
                            getMediaPlayerControl().doForward();
                        else
                            getMediaPlayerControl().doBackward();

                        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                    }
                });
            }
        }, 0, 200);
    }

    /**
     * Does nothing when no hold is running. Clearing the field lets the next beginSeek start.
     */
    private void endSeek() {
        if(mSeekingTimer != null) {
            mSeekingTimer.purge();
            mSeekingTimer.cancel();
            mSeekingTimer = null;
        }
    }

    /**
     * Repeats playbackRateUp or playbackRateDown every 200 ms, starting immediately, under the
     * same guards as beginSeek. endPlaybackRate stops it.
     */
    public void beginPlaybackRate(final boolean isUp) {
        if(mPlaybackRateTimer != null)
            return ;
        if(getMediaPlayerControl().getDuration() <= 0)
            return ;
        if(isEnabled() == false)
            return;

        mPlaybackRateTimer = new Timer();
        mPlaybackRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isUp)
                            playbackRateUp();
                        else
                            playbackRateDown();
                    }
                });
            }
        }, 0, 200);
    }

    public void endPlaybackRate() {
        if(mPlaybackRateTimer != null) {
            mPlaybackRateTimer.purge();
            mPlaybackRateTimer.cancel();
            mPlaybackRateTimer = null;
        }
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
     * Keeps the target at least 5 before the end. For example, with a 60000 duration a request for
     * 70000 becomes 59995. Durations of 5 or less pass the target unchanged.
     */
    private void seek(double position) {
        if(getMediaPlayerControl().getDuration() > 5)
            position = Math.min(position, getMediaPlayerControl().getDuration() - 5);
        getMediaPlayerControl().seekTo(position);
    }

    /**
     * Clamps only the seek target the same way; startTo and endTo go to the player unchanged.
     */
    private void seek(double seekTo, double startTo, double endTo) {
        if(getMediaPlayerControl().getDuration() > 5)
            seekTo = Math.min(seekTo, getMediaPlayerControl().getDuration() - 5);

        getMediaPlayerControl().seekTo(seekTo, startTo, endTo);
    }

    private boolean mIsSeekBarTracking = false;

    /**
     * Whether playback was running when the current preview began, so endPreview knows whether to
     * resume.
     */
    private boolean mIsPlaying;
    /**
     * Pauses through suspendPause only if the player was playing, then enters preview mode.
     */
    @Override
    public void beginPreview() {
        mIsPlaying = getMediaPlayerControl().isPlaying();
        if(mIsPlaying) {
            getMediaPlayerControl().suspendPause();
        }

        getMediaPlayerControl().beginPreview();
    }

    /**
     * Resumes only if beginPreview paused playback. The flag is cleared so a second endPreview
     * does not resume again.
     */
    @Override
    public void endPreview() {
        if(mIsPlaying) {
            getMediaPlayerControl().suspendResume();
            mIsPlaying = false;
        }

        getMediaPlayerControl().endPreview();
    }

    @Override
    public View getBtnUnlock() {
        return mBtnUnlock;
    }

    /**
     * Created while this view is constructed, so it posts to that thread's Looper. Every Timer
     * task here hands its work to it, so views are touched only on that thread.
     */
    private Handler mTimerHandler = new Handler();

    public void setOnUPnPListener(OnUPnPListener listener) {
        mOnUPnPListener = listener;
    }

    /**
     * A control already in A-B mode gets its buttons shown right away.
     */
    @Override
    public void setABRepeatControl(ABRepeatControl abRepeatControl) {
        super.setABRepeatControl(abRepeatControl);
        if(abRepeatControl != null) {
            if (abRepeatControl.isABRepeatMode()) {
                showABRepeatUI();
            }
        }
    }

    /**
     * Stops any running refresh first, so repeated calls never leave two timers. It then posts a
     * refresh immediately and every 100 ms after that.
     */
    protected void startTimer() {
        stopTimer();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Removing before posting keeps at most one refresh queued, even when the
                // handler's thread falls behind the 100 ms ticks.
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mTimerHandler.post(mTimerRunnable);
            }
        }, 0, 100);
    }

    /**
     * Also drops a refresh that is already queued, so none runs after stopping.
     */
    protected void stopTimer() {
        if(mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /**
     * Formats milliseconds, not seconds, and keeps the sign. For example, 3725000 gives
     * "01:02:05", 65000 gives "01:05" and -90000 gives "-01:30".
     */
    private String timeToString(double totalSeconds) {
        double positive = Math.abs(totalSeconds);
        double totalSec = positive / 1000.0;
        int totalMin = (int)(totalSec / 60);
        int curHour = totalMin / 60;
        int curMin = totalMin % 60;
        int curSec = (int)(totalSec % 60);

        if(curHour > 0) {
            return String.format("%s%02d:%02d:%02d", totalSeconds < 0 ? "-" : "", curHour, curMin, curSec);
        } else {
            return String.format("%s%02d:%02d", totalSeconds < 0 ? "-" : "", curMin, curSec);
        }
    }

    /**
     * Builds a new RepeatBtnLayout, attaches the three shared listeners and notifies
     * onRepeatModeInit. It then labels the point buttons from the ABRepeatControl and marks the
     * end point on the seek bar's secondary progress.
     */
    private void showABRepeatUI() {
        if(mABRepeatBtnLayout != null)
            mABRepeatBtnLayout.setVisibility(VISIBLE);
        RepeatBtnLayout layout = new RepeatBtnLayout(getContext());
        mBtnABRepeatStart   = layout.getBtnStart();
        mBtnABRepeatEnd     = layout.getBtnEnd();
        mBtnABRepeatAdd     = layout.getBtnAdd();
        mABRepeatBtnLayout.addView(layout);

        mBtnABRepeatStart.setOnClickListener(mOnABRepeatStartClickListener);
        mBtnABRepeatEnd.setOnClickListener(mOnABRepeatEndClickListener);
        mBtnABRepeatAdd.setOnClickListener(mOnABRepeatAddClickListener);

        if(mOnRepeatListener != null) {
            mOnRepeatListener.onRepeatModeInit();
        }

        if(getABRepeatControl() != null) {
            String startPosition = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
            String endPosition   = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());

            if(mBtnABRepeatStart != null && mBtnABRepeatStart instanceof Button) {
                mBtnABRepeatStart.setText(startPosition);
                if(getABRepeatControl().getABRepeatStartPosition() == 0)
                    mBtnABRepeatStart.setSelected(false);
                else
                    mBtnABRepeatStart.setSelected(true);
            }

            if(mBtnABRepeatEnd != null && mBtnABRepeatEnd instanceof Button) {
                mBtnABRepeatEnd.setText(endPosition);
                if(getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration()) {
                    mBtnABRepeatEnd.setSelected(false);
                } else {
                    mBtnABRepeatEnd.setSelected(true);
                    // The end point is drawn as secondary progress. For example, an end of 90000
                    // in 120000 gives 750 of 1000.
                    mSeekBar.setSecondaryProgress((int) ((getABRepeatControl().getABRepeatEndPosition() / getMediaPlayerControl().getDuration()) * mSeekBar.getMax()));
                }
            }
        }

        // With no end point set, the secondary bar fills the whole track.
        if(mSeekBar != null && (mBtnABRepeatEnd == null || !mBtnABRepeatEnd.isSelected())) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax());
        }
    }

    /**
     * Removes the A-B buttons and clears both selections and the secondary bar.
     */
    private void hideABRepeatUI() {
        if(mABRepeatBtnLayout != null) {
            // onRepeatModeRelease is sent only while the row is visible, so repeated hides notify
            // once.
            if(mABRepeatBtnLayout.getVisibility() != GONE) {
                if(mOnRepeatListener != null)
                    mOnRepeatListener.onRepeatModeRelease();
            }

            mABRepeatBtnLayout.setVisibility(GONE);
            // The button fields still point at the removed buttons until showABRepeatUI builds new
            // ones.
            mABRepeatBtnLayout.removeAllViews();
        }

        if(mBtnABRepeatStart != null)
            mBtnABRepeatStart.setSelected(false);
        if(mBtnABRepeatEnd != null)
            mBtnABRepeatEnd.setSelected(false);

        if(mSeekBar != null) {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Start AB Repeat Mode
     * @param position AB Repeat Start Position (ms)
     */
    private void startABRepeatMode(double position) {
        // Stores point A in the control first, then tells mOnRepeatListener. The button's label
        // and selection are refreshed by MCObserver.
        if(getABRepeatControl() != null) {
            getABRepeatControl().setABRepeatStartPosition(position);
        }

        if(mOnRepeatListener != null)
            mOnRepeatListener.onSetRepeatStart();
    }

    /**
     * Stores point B and marks it on the seek bar. For example, 60000 in a 120000 duration sets
     * secondary progress to 500.
     */
    private void setEndABRepeatPosition(double position) {
        if(getABRepeatControl() != null) {
            getABRepeatControl().setABRepeatEndPostion(position);
        }
        if(mSeekBar != null) {
            mSeekBar.setSecondaryProgress((int) ((position / getMediaPlayerControl().getDuration() * mSeekBar.getMax())));
        }

        if(mOnRepeatListener != null) {
            mOnRepeatListener.onSetRepeatEnd();
        }
    }

    /**
     * On TV devices focus returns to the menu button, which opened the list.
     */
    private void hidePlayList() {
        mPlayListView.setVisibility(GONE);
        if(Util.is_gtv_device_type_tv(getContext())) {
            mBtnMenu.requestFocus();
        }
    }

    /**
     * Makes the menu visible before starting the 200 ms fade-in. The backdrop comes up too, so a
     * tap outside closes the menu.
     */
    private void showMenuLayout() {
        mMenuLayout.setVisibility(VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        mMenuLayout.startAnimation(anim);
        mBtnMenu.requestFocus();

        mMenuUnderLayout.setVisibility(VISIBLE);
    }

    /**
     * Returns early if the menu is already gone, so repeated calls neither replay the fade nor
     * move focus.
     */
    private void hideMenuLayout() {
        if(mMenuLayout.getVisibility() == GONE)
            return ;

        mMenuLayout.setVisibility(GONE);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        mMenuLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(GONE);
        // Restores the menu button's downward focus target, which opening the menu had pointed at
        // the decoder row.
        mBtnMenu.setNextFocusDownId(R.id.btn_playback_rate_plus);

        if(Util.is_gtv_device_type_tv(getContext())) {
            mBtnMenu.requestFocus();
        }
    }

    /**
     * Shows the device button only when there are devices, and sizes the picker to its content.
     * Width is the widest row times 1.2, raised to the view's minimum width. Height is the sum of
     * at most the first 5 rows.
     */
    private void updateUPnPButton() {
        NLog.i(TAG, "updateUPnPButton START");
        if(getUPnPControl() != null) {
            NLog.i(TAG, "updateUPnPButton : " + getUPnPControl().getDeviceList().size());
            if(getUPnPControl().getDeviceList().size() == 0) {
                hideUPnPListLayout();
                if(mBtnUPnP != null)
                    mBtnUPnP.setVisibility(GONE);
            } else {
                // Only the first 5 rows count toward the height. For example, 8 rows of 40 px give
                // a 200 px list that scrolls for the rest.
                int nVisibleItemCount = 5;
                int nCount = mAdapter.getCount();
                int i;
                int nItemWidth;
                int nItemHeight;
                int nWidth = 0;
                int nHeight = 0;
                for (i = 0; i < nCount; ++i) {
                    View view = mAdapter.getView(i, null, mUPnPListLayout);

                    // Both specs of 0 mean MeasureSpec.UNSPECIFIED, so each row reports its
                    // natural size.
                    view.measure(0, 0);
                    nItemWidth = view.getMeasuredWidth();
                    if (nItemWidth > nWidth) {
                        nWidth = nItemWidth;
                    }

                    nItemHeight = view.getMeasuredHeight();
                    if (i < nVisibleItemCount) {
                        nHeight += nItemHeight;
                    }
                }
                ViewGroup.LayoutParams lp = mUPnPListView.getLayoutParams();
                // For example, a widest row of 150 px gives a 180 px list.
                lp.width = (int) ((double) nWidth * 1.2);

                // getMinimumWidth exists only from API 16, so older devices keep the computed
                // width.
                if(Build.VERSION.SDK_INT >= 16) {
                    if (mUPnPListView.getMinimumWidth() > lp.width) {
                        mUPnPListView.getLayoutParams().width = mUPnPListView.getMinimumWidth();
                    }
                }
                mUPnPListView.getLayoutParams().height = nHeight;

                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(VISIBLE);
                }

                if(mUPnPListView != null)
                    mUPnPListView.setVisibility(VISIBLE);

                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Without a UPnPControl the same sizing runs on mDeviceList. It waits for a player to
            // be attached, because rows read the player's decoder name.
            if(mDeviceList.size() == 0) {
                if(mBtnUPnP != null)
                    mBtnUPnP.setVisibility(GONE);
                hideUPnPListLayout();
            } else {
                if(getMediaPlayerControl() == null)
                    return ;

                int nVisibleItemCount = 5;
                int nCount = mAdapter.getCount();
                int i;
                int nItemWidth;
                int nItemHeight;
                int nWidth = 0;
                int nHeight = 0;
                for (i = 0; i < nCount; ++i) {
                    View view = mAdapter.getView(i, null, mUPnPListLayout);

                    view.measure(0, 0);
                    nItemWidth = view.getMeasuredWidth();
                    if (nItemWidth > nWidth) {
                        nWidth = nItemWidth;
                    }

                    nItemHeight = view.getMeasuredHeight();
                    if (i < nVisibleItemCount) {
                        nHeight += nItemHeight;
                    }
                }
                ViewGroup.LayoutParams lp = mUPnPListView.getLayoutParams();
                lp.width = (int) ((double) nWidth * 1.2);

                if(Build.VERSION.SDK_INT >= 16) {
                    if (mUPnPListView.getMinimumWidth() > lp.width) {
                        mUPnPListView.getLayoutParams().width = mUPnPListView.getMinimumWidth();
                    }
                }
                mUPnPListView.getLayoutParams().height = nHeight;

                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();

                if (mBtnUPnP != null) {
                    mBtnUPnP.setVisibility(VISIBLE);
                }

                if(mUPnPListView != null) {
                    mUPnPListView.setVisibility(VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
        NLog.i(TAG, "updateUPnPButton END");
    }

    /**
     * Shares the menu's backdrop, so a tap outside the picker closes it.
     */
    private void showUPnPListLayout() {
        mUPnPListLayout.setVisibility(VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        mUPnPListLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(VISIBLE);
    }

    /**
     * Hiding the picker also hides the shared backdrop, even if the menu is open.
     */
    private void hideUPnPListLayout() {
        if(mUPnPListLayout.getVisibility() == GONE)
            return ;

        mUPnPListLayout.setVisibility(GONE);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        mUPnPListLayout.startAnimation(anim);

        mMenuUnderLayout.setVisibility(GONE);
    }

    /**
     * onSelectDevice receives null for this device's own row and the chosen IDevice for any other
     * row.
     */
    public interface OnUPnPListener {
        void onSelectDevice(IDevice device);
        void onDisconnect();
    }
}
