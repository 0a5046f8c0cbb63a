/*
 * A FrameLayout that shows video output with subtitle, lyrics, play-time and status overlays, and
 * passes playback commands to a separately supplied MediaPlayerControl, mostly returning fixed
 * defaults while none is attached. The player reports to it through onPrepare, onPrepared, onInfo,
 * onTimedText, onTimedBitmap and onVideoSizeChanged, which update the spinner, album art, lyrics
 * and subtitles before notifying the registered listeners. setScalingMode sizes and centres the
 * video child from the video size, any aspect-ratio override and the view size, and recalcLayout
 * repeats this with the controller's layout after size, inset or status-bar changes. showUI and
 * hideUI switch the attached IMediaController and the system bars, and a delayed runnable hides
 * the UI again. Both constructors run init, which builds the fixed children that the callbacks
 * later use without null checks; close undoes timers, handlers, the controller and the
 * notification observer.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;
import com.ixlefen.moviewplayer.view.WaterMarkView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewV2 extends FrameLayout implements
        IMediaController.MediaPlayerControl, IMediaController.ABRepeatControl,
        IMediaController.HardwareDecoderControl, IVideoViewControl
{
    /**
     * Integer codes compared against getDecoderType(). UPNP and CHROMECAST are handled as remote
     * outputs: they show the connected icon over the video area, keep the surface untouched, and
     * are skipped by suspendPause and suspendResume.
     */
    public static class DecoderType
    {
        public final static int ANDROID = 0;
    	public final static int NPLAYER = 1;
    	public final static int UPNP    = 2;
    	public final static int CHROMECAST = 3;
    }

    /**
     * Values for mSubtitleLayerType. init picks TEXTVIEW on old platforms, for one device model or
     * when the config asks for it, and setSubtitleLayoutType builds SubtitleWebViewLayout or
     * SubtitleTextLayout to match.
     */
    public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
    public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;

    /**
     * Modes read by setStatusBarMode, showUI, hideUI and recalcMediaControllerLayout: GONE adds
     * the window full-screen flags, OVERLAY adds them only when isAvailableNavigationBar is false
     * and fits the controller to the visible frame, SHOW clears FLAG_FULLSCREEN.
     */
    public static final int STATUS_BAR_MODE_GONE = 0;
    public static final int STATUS_BAR_MODE_OVERLAY = 1;
    public static final int STATUS_BAR_MODE_SHOW = 2;

    public static final String TAG = "VideoViewV2";

    /**
     * Notification name this view registers for in init; each such notification restarts the
     * auto-hide countdown through updateHideUITime.
     */
    public static final String ON_UPATE_HIDE_UI_TIME 	= "onUpdateHideUITime";
    public static final String ON_SHOW_LYRICS 			= "onShowLyrics";
    public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
    public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";

    /**
     * Registered with NotificationCenter in init and removed in close; as an inner class instance
     * it holds a reference to this view while it stays registered.
     */
    private VideoViewObserver 				mObserver;
    private int 							mStatusBarMode;
    /**
     * Latest insets from the listener installed in init on API 20+; recalcMediaControllerLayout
     * turns them into controller margins on API 21+.
     */
    private WindowInsets					mWindowInsets;
    private OnShowUIListener 				mOnShowUIListener;
    /**
     * Focused controller child remembered by hideUI just before the controller is hidden, and
     * returned by getLastFocusChildView.
     */
    private View 							mLastFocusChildView;

    /**
     * Child holding the video surface, the bitmap subtitle view, the decoder icon and, depending
     * on a data setting, the subtitle view; setResizeVideo sizes and centres it with margins, so
     * everything inside follows the scaled video rectangle.
     */
    protected FrameLayout 					mVideoLayout;
    private ImageView						mDecoderTypeImageView;
    private ProgressBar 					mProgressBar;
    private MediaPlayerPlayList				mMediaPlayerPlayList;
    /**
     * Snapshot of isShowDrillModeSubtitle taken in onLongPress and checked again when the finger
     * lifts in onTouchEvent.
     */
    private boolean							mIsShowDrillModeSubtitle = false;
    /**
     * True from a long press that revealed drill-mode subtitles until the next ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean							mIsLongTouchPress = false;

    /**
     * Backend that almost every MediaPlayerControl method here forwards to; it may be null, and
     * the forwarding methods then return fixed defaults.
     */
    protected IMediaController.MediaPlayerControl mMediaPlayerControl;
    private IMediaController.HardwareDecoderControl mHardwareDecoderControl;
    private IMediaController.ABRepeatControl mAbRepeatControl;

    final static public float MIN_PLAYBACK_RATE = 0.1f;
    final static public float MAX_PLAYBACK_RATE = 4.0f;

    protected double						mPlaybackRate;
    /**
     * Mode last applied by setScalingMode: 1 fits the whole video inside the view, 2 fills the
     * view and crops the overflow, 3 stretches to the view; init starts at 1.
     */
    private int   							mScalingMode;
    /**
     * Whether the controller is shown. init starts it true, and showUI, hideUI and the system UI
     * visibility listener change it.
     */
    private boolean 						mIsShowUI;
    private boolean							mIsSeekable;
    /**
     * The play-time and system-time overlays appear only while the controller is hidden and these
     * flags are set; showUI always hides them.
     */
    private boolean							mIsShowTextPlayTime;
    private boolean							mIsShowSystemTime;
    private TextView 						mTextPlayTime;
    private TextView						mTextSystemTime;
    private IMediaController				mMediaController;
    private BitmapSubtitleView				mBitmapSubtiteView;
    private GestureDetector                	mGestureDetector;
    private OrientationEventListener		mOrientationEventListener;

    private MediaPlayer.OnCompletionListener   		mCompletionListener;
    private MediaPlayer.OnVideoSizeChangedListener 	mOnVideoSizeChangedListener;
    private MediaPlayer.OnInfoListener    			mOnInfoListener;
    private OnPrepareListener   					mOnPrepareListener;
    private MediaPlayer.OnPreparedListener 			mOnPreparedListener;
    private OnDecoderTypeChangeListener 			mOnDecoderTypeChangeListener;
    private OnVideoMirrorChangedListener 			mOnVideoMirrorChangedListener;
    private OnLyricsSizeChangedListener 			mOnLyricsSizeChangedListener;
    private OnScalingModeChangedListener 			mOnScalingModeChangedListener;
    private OnShowLyricsListener 					mOnShowLyricsListener;
    private OnSubtitleFontSizeChangedListener 		mOnSubtitleFontSizeChangedListener;
    private OnSubtitleLongPressedListener			mOnSubtitleLongPressedListener;
    private OnSubtitlePositionChangedListener 	    mOnSubtitlePositionChangedListener;
    private OnSubtitleShowChangedListener			mOnSubtitleShowChangedListener;
    private OnAspectRatioChagnedListener 			mOnAspectRatioChagnedListener;

    private NTextView 					mTextLyrics;

    /**
     * Message code for mHandler that removes the transient overlay created by setText.
     */
    final private int MSG_DELETE_TEXT_VIEW      = 4096;

    /**
     * Finger distance when the current pinch began; 0 means no baseline, so the next pinch move
     * records one.
     */
    private double     						mOldDistance = 0;
    /**
     * Lyrics text size as a fraction of the view width; setTextSize multiplies it by getWidth() to
     * get pixels.
     */
    private double     						mFontSize    = 0.035;
    /**
     * Font fraction captured when a pinch starts, multiplied by later distance ratios.
     */
    private double							mOldFontSize;

    /**
     * Auto-hide task posted by updateHideUITime. Rather than hiding, it re-arms itself while the
     * controller refuses to hide or, inside an Activity, while the window lacks focus.
     */
    private Runnable 						mUIRunnable = new Runnable() {
    	public void run() {
    		// Postpone hiding while the controller does not allow it
            if(mMediaController != null && !mMediaController.isPossibleHideUI())
            {
            	updateHideUITime();
                return;
            }

    		if( getContext() instanceof Activity )
    		{
                if( hasWindowFocus() == false )
                {
                	updateHideUITime();
                    return;
                }
    		}

    		hideUI();
    	}
    };

    /**
     * Message route with the same hide rules as mUIRunnable. close removes its what=1 messages and
     * sets it to null, which updateHideUITime and hideUI check before using it.
     */
    private Handler  						mUIHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		// Postpone hiding while the controller does not allow it
            if(mMediaController != null && !mMediaController.isPossibleHideUI())
            {
            	updateHideUITime();
                return;
            }

    		if( getContext() instanceof Activity )
    		{
                if( hasWindowFocus() == false )
                {
                	updateHideUITime();
                    return;
                }
    		}

    		hideUI();
    	}
    };

    private boolean    mIsMultiWindowMode;

    /**
     * Whether timed text and bitmap cues are drawn. Turning it off hides the views at once;
     * turning it on takes effect when the next cue arrives.
     */
    private boolean mIsShowSubtitle = true;

    /**
     * View used to render the video. It is null when there is no video.
     */
    protected SurfaceView mSurfaceView;
    /**
     * Output used when mUseSurfaceView is false; the mirror methods act only on this view.
     */
    protected TextureView mTextureView;
    /**
     * Surface made from the TextureView's SurfaceTexture once it becomes available; stopPlayback
     * drops it.
     */
    private Surface mSurface;
    protected boolean mIsLocalPlay = true;

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            NLog.i(TAG, "onSurfaceTextureSizeChanged2 ");
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            NLog.i(TAG, "onSurfaceTextureDestroyed2 ");
            return false;
        }
        
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mSurface = new Surface(surface);
            Rect rect = new Rect(0,0,width,height);
        }
    };

    /**
     * Repeating 100 ms timer from startTimer that refreshes mTextPlayTime.
     */
    private Timer mTimer;

    private Handler mTimerHandler = new Handler();

    /**
     * Posted to mTimerHandler, so the TextView changes on the handler's thread, never on the Timer
     * thread. It writes current/total time, or empties the text while the duration is 0 or less.
     */
    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
            if( getDuration() > 0 ) {
                String text = String.format( "%s/%s", 
                        Util.timeToPlayerString( getCurrentPosition() ), 
                        Util.timeToPlayerString( getDuration() ) );
                mTextPlayTime.setText(text);
            }else {
                mTextPlayTime.setText("");
            }
        }
    };
    
    private Timer mSystemTimer;

    private Handler mSystemTimerHandler = new Handler();
    
    private Runnable mSystemTimerRunnable = new Runnable() {
        public void run() {
            // The overlay shows clock time and expected end time only once the media is opened and
            // has a positive duration; otherwise it is blanked.
            if(getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && getDuration() > 0){
                Date currentTime = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String dateString = sdf.format(currentTime);
                // Remaining media time is divided by the playback rate and added to the wall
                // clock, so it is handled as milliseconds: 1,800,000 left at rate 2.0 gives an end
                // time 900,000 ms, 15 minutes, from now.
                double time = (getDuration() - getCurrentPosition()) / getPlaybackRate();
                Date afterTime = new Date(System.currentTimeMillis() + (long)time );
                String afterTimeString = sdf.format(afterTime);
                mTextSystemTime.setText(dateString +"/"+afterTimeString);
            }else{
                mTextSystemTime.setText("");
            } 
        }
    };
    
    private volatile boolean isThreadExit = false;
    
    private Bitmap bitmap = null;
    
    // Subtitle layer type (web view or text view)
    private int mSubtitleLayerType;
    /**
     * Active subtitle layout, replaced whenever setSubtitleLayoutType switches type. init always
     * creates one, so it is non-null after construction, and several methods use it unchecked.
     */
    private ISubtitleLayout mSubtitleView;
    /**
     * Picks SurfaceView (true) or TextureView output in createSurfaceView and stopPlayback.
     */
    private boolean  mUseSurfaceView = true;
    
    /**
     * When true, the next onPrepared hides the spinner and calls onDecoderTypeChangeEnd.
     */
    private boolean mIsTryDecoderChange;

    /**
     * Handler on the constructing thread's looper that runs deferred work: removal of the setText
     * overlay, recalcLayout(true) and the system UI follow-ups. stopPlayback and close clear
     * everything pending on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( MSG_DELETE_TEXT_VIEW == msg.what )
            {
                if( mTextDisplay != null )
                {
                    removeView(mTextDisplay);
                    mTextDisplay = null;
                }
            }
        }
    };

    /**
     * Transient centred message built by setText and removed by MSG_DELETE_TEXT_VIEW.
     */
    private TextView    mTextDisplay;
    /**
     * User preference for lyrics, applied each time lyrics text is set and by setShowLyrics.
     */
    private boolean 	mIsShowLyrics = true;
    private boolean   mIsLyricsFlag = false;
    
    /**
     * Movement method captured in init and put back by the lyrics touch listener when the lyrics
     * are taller than this view.
     */
    private MovementMethod    mMovementMethod = null;
    
    /**
     * Aspect-ratio override. setScalingMode uses it only when both sides are positive, so 0, the
     * init value, turns it off.
     */
    private double mAspectRatioWidth;
    private double mAspectRatioHeight;

    /**
     * Both constructors build every fixed child view and listener through init.
     */
    public VideoViewV2(Context context) {
        super(context);

        init();
    }
    public VideoViewV2(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        init();
    }
    
    public void setTitle(String title)
    {
        if( mMediaController != null )
        {
            mMediaController.setTitle( title );
        }
    }
    
    public void setIsLocalPlay(boolean isLocalPlay)
    {
        mIsLocalPlay = isLocalPlay;
    }
    
    /**
     * Stored for the HardwareDecoderControl methods here and pushed to the current controller.
     * setMediaController later gives the controller this view instead, which forwards to the same
     * stored control.
     */
    public void setHardwareDecoderControl(IMediaController.HardwareDecoderControl hardwareDecoderControl) {
        mHardwareDecoderControl = hardwareDecoderControl;
        if( mMediaController != null )
            mMediaController.setHardwareDecoderControl( hardwareDecoderControl );
    }
       
    /**
     * Same arrangement as setHardwareDecoderControl, for A-B repeat.
     */
    public void setAbRepeatControl(IMediaController.ABRepeatControl abRepeatControl)
    {
        mAbRepeatControl = abRepeatControl;
        if( mMediaController != null )
            mMediaController.setABRepeatControl(abRepeatControl);
    }
    
    /**
     * Attaches the playback backend and rebuilds the overlay state from its current state, for a
     * player that is still opening or already open.
     */
    public void setMediaPlayerControl(IMediaController.MediaPlayerControl mpc) 
    {
        mMediaPlayerControl = mpc;
        
        // The controller receives this view, not mpc, so its calls go through the null-checked
        // forwarders below.
        if( mMediaController != null )
     	   mMediaController.setMediaPlayer( this );
        
        if(mMediaPlayerControl != null)
        {
            // Until the backend reports opened, only the spinner shows and lyrics stay hidden;
            // onInfo and onPrepared finish the setup later.
            if( mMediaPlayerControl.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED )
            {
                if( mProgressBar != null )
                    mProgressBar.setVisibility( View.VISIBLE );
                if( mTextLyrics != null )
                    mTextLyrics.setVisibility( View.GONE );
            }
            else
            {
                if( mProgressBar != null )
                    mProgressBar.setVisibility( View.GONE );
                
                // Each subtitle is seeked and synced to the backend's current position so its cues
                // match a player that was already running.
                List<Subtitle> subtitleList = mMediaPlayerControl.getSubtitleList();
                if(subtitleList!=null)
                {
                    Iterator<Subtitle> it = subtitleList.iterator();
                    while (it.hasNext()) {
                        Subtitle item =  it.next();
                        item.seek(mMediaPlayerControl.getCurrentPosition());
                        item.sync(mMediaPlayerControl.getCurrentPosition());
                    }
                }
                // Remote decoders show the connected icon over the video area and leave the
                // surface as it is.
                if( mMediaPlayerControl.getDecoderType() == DecoderType.UPNP
                        || mMediaPlayerControl.getDecoderType() == DecoderType.CHROMECAST)
                {
                    mDecoderTypeImageView.setVisibility(View.VISIBLE);
                    mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
                }
                else
                {
                    mBitmapSubtiteView.setBitmap( null );
                    mDecoderTypeImageView.setVisibility(View.GONE);
                    mTextLyrics.setVisibility( View.GONE );
                    // media type 2: audio
                    if( mMediaPlayerControl.getMediaType() == 2 )
                    {
                        // Audio only: the surface view is removed and the attached picture is
                        // drawn by the bitmap subtitle view. setScalingMode is re-run with a 0x0
                        // video size, which its zero guard turns into 1x1; without an aspect
                        // override the art area becomes square, 1080x1080 in a 1920x1080 view
                        // under mode 1.
                        hideSurfaceiView();

                        if( mMediaPlayerControl.getAttachedPicture() != null )
                        {
                            mBitmapSubtiteView.setBitmap( mMediaPlayerControl.getAttachedPicture() );
                            setScalingMode( mScalingMode, 0, 0, false);
                        }
                        else 
                        {
                            mDecoderTypeImageView.setVisibility(View.VISIBLE);
                            mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
                        }
                    }
                    else
                    {
                        if( mSurfaceView != null )
                            mSurfaceView.setVisibility( View.VISIBLE );
                    }
                }

                String lyrics = mMediaPlayerControl.getLyrics();
                if( lyrics != null &&  lyrics.length() > 0 )
                {
                    // Line endings are normalised CRLF first, then lone CR, so "a\r\nb\rc" becomes
                    // three lines with no doubled breaks.
                    String s = lyrics.replaceAll( "\r\n", "\n" ).replaceAll("\r", "\n");
                    mTextLyrics.setText( s );
                    if( mIsShowLyrics )
                        mTextLyrics.setVisibility( View.VISIBLE );
                    else
                        mTextLyrics.setVisibility( View.GONE );
                }
                else
                {
                    mTextLyrics.setText( "" );
                    mTextLyrics.setVisibility( View.GONE );
                }

                // Relayout now that the media kind and surface visibility are known.
                recalcLayout( false );
                // This playback-state value is the same one onInfo uses to start the play-time
                // timer, so a player attached while already in that state gets the timer and
                // matching spinner state too.
                if( mMediaPlayerControl.getPlaybackState() == 268435473 )
                {
                    if( mMediaPlayerControl.isBuffering() )
                    {
                        if( mProgressBar != null )
                            mProgressBar.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        if( mProgressBar != null )
                            mProgressBar.setVisibility( View.GONE );
                    }

                    NLog.i(TAG, "setMediaPlayerControl : "+mMediaPlayerControl.isBuffering());
                    startTimer();
                }
            }
        }
    }

    public void setUPnPControl(IMediaController.UPnPControl upnpControl)
    {
        if( mMediaController != null )
            mMediaController.setUPnPControl( upnpControl );
    }

    /**
     * Uses mSubtitleView without a check; it always exists after init.
     */
    public void setSubtitleTypeface(Typeface typeface, int style)
    {
        mSubtitleView.setTypeface(typeface, style);
    }
    
    public void setOnScalingModeChangedListener(OnScalingModeChangedListener listener)
    {
    	mOnScalingModeChangedListener = listener;
    }
    
    public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener)
    {
    	mOnVideoSizeChangedListener = listener;    	
    }
    
    public void setOnLyricsSizeChangedListener(OnLyricsSizeChangedListener listener)
    {
    	mOnLyricsSizeChangedListener = listener;
    }
    
    /**
     * Called after shuffle or repeat changes so the controller refreshes its buttons.
     */
    protected void updateMediaControllerButton()
    {
    	if( mMediaController == null )
    		return;

    	mMediaController.updateControlls();
    }

    /**
     * arg must be a HashMap<String,String> carrying a notificationName entry; only
     * ON_UPATE_HIDE_UI_TIME has an effect, matched case-insensitively.
     */
    private class VideoViewObserver implements Observer {
         @Override
         public void update(Observable o, Object arg) 
         {
        	 HashMap<String, String > hash = (HashMap<String, String>)arg;
        	 String noti =  (String) hash.get("notificationName");
        	 NLog.i(TAG, "update : "+noti);
             if( noti.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME) )
            	 updateHideUITime();
             else if( noti.equalsIgnoreCase(ON_SHOW_LYRICS) )
             {

             }
         }
    }
    

    /**
     * Restarts the auto-hide countdown. Any pending mUIRunnable is removed before the new post, so
     * repeated calls push the deadline back instead of stacking hides. Nothing happens when the
     * auto-hide setting is off, the resource time is 0, or close has cleared the handler.
     */
    public void updateHideUITime()
    {
        if( mUIHandler != null )
        {
            if( SettingManager.getAutoHideMenu(getContext()) == false )
                return;

            int autoHideTime = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
            if( autoHideTime != 0 )
            {
                mUIHandler.removeCallbacks(mUIRunnable);
                mUIHandler.postDelayed(mUIRunnable, autoHideTime);
            }
        }
    }

    @Override
    public boolean useSurfaceView() {
        return mUseSurfaceView;
    }

    @Override
    public void start() {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.start();
    }

    /**
     * Resumes only local decoders; remote UPNP and CHROMECAST playback is left running as it is,
     * the same rule suspendPause uses.
     */
    @Override
    public void suspendResume()
    {
    	if( getDecoderType() == DecoderType.UPNP )
    		return;

    	if( getDecoderType() == DecoderType.CHROMECAST )
    		return;    	
    	start();
    }
    
    @Override
    public void pause() {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.pause();
    }

    @Override
    public void suspendPause()
    {
    	if( getDecoderType() == DecoderType.UPNP )
    		return;

    	if( getDecoderType() == DecoderType.CHROMECAST )
    		return;    	    
    	pause();
    }

    /**
     * Removes only the output view and the visible subtitle content; the controller, listeners,
     * timers and backend stay, and close is the full teardown.
     */
    public void stopPlayback() {
        NLog.i(TAG, "stopPlayback");

        // Cancels every pending mHandler job, including a scheduled removal of the setText
        // overlay.
        mHandler.removeCallbacksAndMessages( null );

        // TextureView output is removed only on API 14+, when the app's package name differs from
        // the one excluded here, and when mUseSurfaceView is false; every other case removes the
        // SurfaceView.
        if( Build.VERSION.SDK_INT >= 14 &&
                getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") == false &&
                mUseSurfaceView == false )
        {   
            if( mTextureView != null )
            {
                mVideoLayout.removeView( mTextureView );
                mTextureView = null;
            }

            mSurface = null;
            
        } else {
            if( mSurfaceView != null )
            {
                mVideoLayout.removeView( mSurfaceView );
                mSurfaceView = null;
            }
        }

        if(mSubtitleView!=null)
        {
        	mSubtitleView.setText("");
        }

        if( mBitmapSubtiteView != null ) mBitmapSubtiteView.setBitmap(null);
    }

    /**
     * Stops both timers and pending handler work first, then unregisters the observer, removes the
     * surface view and closes the controller. Afterwards mUIHandler and mMediaController are null,
     * which the UI methods check; mMediaPlayerControl is not cleared.
     */
    public void close()
    {
        stopTimer();
        stopSystemTimer();
        mHandler.removeCallbacksAndMessages(null);

        NotificationCenter.defaultCenter().removeObserver(ON_UPATE_HIDE_UI_TIME, mObserver);
        mObserver = null;
        
        removeSurfaceView();
        
        if( mMediaController != null )
        {
        	mMediaController.close();
        	mMediaController = null;
        }

        if( mMediaPlayerPlayList != null )
        	mMediaPlayerPlayList = null;
        
        if( mUIHandler != null )
        {
        	mUIHandler.removeCallbacks(mUIRunnable);
        	mUIHandler.removeMessages(1);
        	mUIHandler = null;
        }
       
        if( mTextureView != null )
        {
            mTextureView = null;
        }

        if( mSurfaceView != null )
        	mSurfaceView = null;

        mOnInfoListener = null;
        mOnPreparedListener = null;
        mOnPrepareListener = null;
        mOnScalingModeChangedListener = null;
        mOnShowLyricsListener = null;
        mOnShowUIListener = null;
        mOnSubtitleFontSizeChangedListener = null;
        mOnVideoSizeChangedListener = null;
        
        if( mOrientationEventListener != null )
        {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    @Override
    public void setLooping(boolean looping)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setLooping(looping);
    }

    /**
     * Only updates the decoder icon: remote types show the connected image and all others hide it.
     * The backend's decoder is not changed here.
     */
    public void setDecoderType(int decoderType)
    {
    	if( decoderType == DecoderType.UPNP || decoderType == DecoderType.CHROMECAST )
    	{
    		NLog.i(TAG, "setDecodeType : DecoderType.UPNP");

    		mDecoderTypeImageView.setVisibility(View.VISIBLE);    		 
    		mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
    	}
    	else
    	{
    		if(decoderType==DecoderType.NPLAYER)
    		{
    			NLog.i(TAG, "setDecodeType : DecoderType.NPLAYER");
    			nPlayerSDK.isOnlyEmbeddedPlayerSupported();
    		}
    		
    		mDecoderTypeImageView.setVisibility(View.GONE);
    	}
        
    }
    
    public boolean isSeekable()
    {
        return mIsSeekable;
    }

    /**
     * Also passed to the subtitle view; its previous/next cue gestures return early while this is
     * false.
     */
    public void setSeekable(boolean seekable)
    {
        mIsSeekable = seekable;
        if( mSubtitleView != null )
            mSubtitleView.setSeekable(seekable);
    }

    @Override
    public void seekTo(double pos) {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.seekTo(pos);
    }
    
    @Override
    public void seekTo(double pos, double start, double end)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.seekTo(pos, start, end);
    }

    @Override
    public boolean canPause() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.canPause();
        else
            return false;
    }

    /**
     * With no backend, seeking is reported as allowed in both directions, while canPause and
     * isPlaying report false.
     */
    @Override
    public boolean canSeekBackward() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.canSeekBackward();
        else
            return true;
    }

    @Override
    public boolean canSeekForward() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.canSeekForward();
        else
            return true;
    }

    @Override
    public boolean isPlaying() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.isPlaying();
        else
            return false;
    }

    @Override
    public double getCurrentPosition() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getCurrentPosition();
        else
            return 0;
    }

    @Override
    public double getDuration() {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getDuration();
        else
            return 0;
    }
    
    @Override
    public void playPrevFile()
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.playPrevFile();        
    }
    
    @Override
    public void playNextFile()
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.playNextFile();        
    }

    /**
     * After the backend steps forward, the controller's time display is set to the new position
     * straight away.
     */
    @Override    
    public void doForward()
    {
        if( mMediaPlayerControl != null )
        {
            mMediaPlayerControl.doForward();
            if(mMediaController!=null)
            {
                mMediaController.setCurrentTime(mMediaPlayerControl.getCurrentPosition());
            }
        }   
    }
    
    /**
     * Same as doForward, stepping backward.
     */
    @Override    
    public void doBackward()
    {
        if( mMediaPlayerControl != null )
        {
            mMediaPlayerControl.doBackward();
            if(mMediaController!=null)
            {
                mMediaController.setCurrentTime(mMediaPlayerControl.getCurrentPosition());
            }
        }        
    }
    
    /**
     * 1.0 with no backend; mSystemTimerRunnable divides the remaining time by this value.
     */
    @Override
    public double getPlaybackRate()
    {
        if( mMediaPlayerControl != null )
        	return mMediaPlayerControl.getPlaybackRate();
    	else
    		return 1.0f;
    }
    
    @Override
    public void setPlaybackRate(double playbackRate) 
    {
        if( mMediaPlayerControl != null )
        	mMediaPlayerControl.setPlaybackRate(playbackRate);
    }

    @Override
    public void setSPDIFOutput(boolean spdifOutput)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setSPDIFOutput( spdifOutput );
    }

    @Override
    public boolean isSPDIFOutput()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.isSPDIFOutput();
        else
            return false;
    }

    @Override
    public void setSubtitleDelay(double delay) 
    {
        if( mMediaPlayerControl != null )
        	mMediaPlayerControl.setSubtitleDelay(delay);
    }

    @Override
    public double getSubtitleDelay() 
    {
    	if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getSubtitleDelay();
        else
            return 0;
    }

    @Override
    public List<Subtitle> getSubtitleList() 
    {
    	if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getSubtitleList();
        else
            return null;
    }

    @Override
    public void addTimedTextSource(String subPath, String mimeType, String language)
    {
        if( mMediaPlayerControl != null )
        	mMediaPlayerControl.addTimedTextSource(subPath, mimeType, language);
    }
    
    /**
     * After removal, the displayed text and bitmap are cleared only while subtitles are shown and
     * the list still holds at least one entry.
     */
    @Override
    public void removeTimedTextSource(String path)
    {
        if( mMediaPlayerControl != null )
        {
            mMediaPlayerControl.removeTimedTextSource(path);

            if( mIsShowSubtitle )
            {
                if( getSubtitleList() != null &&
                    getSubtitleList().size() > 0 ) {
                    if(mSubtitleView != null)
                    {
                        mSubtitleView.setText("");
                    }

                    if( mBitmapSubtiteView != null )
                        mBitmapSubtiteView.setBitmap( null );
                }
            }
        }
    }
    
	/**
	 * Returns the backend's target time; the subtitle-view gesture listener treats -1 as no cue to
	 * move to.
	 */
	@Override
	public double seekToPreviousSubtitlePos() {
        if( mMediaPlayerControl != null )
        	return mMediaPlayerControl.seekToPreviousSubtitlePos();
        else
            return 0.0f;
	}

	@Override
	public double seekToNextSubtitlePos() {
        if( mMediaPlayerControl != null )
        	return mMediaPlayerControl.seekToNextSubtitlePos();
        else
        	return 0.0f;
	}

    @Override
    public double getAudioDelayTime()
    {
        if(mMediaPlayerControl != null )
            return mMediaPlayerControl.getAudioDelayTime();
        else
            return 0;
    }
    @Override
    public void setAudioDelayTime(double delayTime)
    {
        if(mMediaPlayerControl != null )
            mMediaPlayerControl.setAudioDelayTime(delayTime);
    }

    @Override
    public void setAudioBoost(double audioBoost)
    {
        if(mMediaPlayerControl != null )
            mMediaPlayerControl.setAudioBoost(audioBoost);        
    }

    /**
     * 100 is returned with no backend.
     */
    @Override
    public double getAudioBoost()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getAudioBoost();
        else
            return 100;
    }
    
    @Override
    public void setVolume(double volume)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setVolume(volume);
    }
    
    @Override
    public void setStreamVolume(double streamVolume)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setStreamVolume(streamVolume);
    }

    /**
     * The controller's buttons are refreshed even when no backend received the change.
     */
    @Override
    public void setShuffle(boolean shuffle)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setShuffle( shuffle );
        updateMediaControllerButton();
    }

    @Override
    public void setMediaListRepeat(boolean mediaListRepeat)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setMediaListRepeat( mediaListRepeat );
        updateMediaControllerButton();
    }
    
    @Override
    public MediaPlayerPlayList getMediaPlayerPlayList()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getMediaPlayerPlayList();
    	else
    		return null;
    };
    
    /**
     * Plays the given media item with the player.
     * @param mediaItem media item to play
     */
    @Override
    public void playMediaPlayItem(MediaPlayerItem mediaItem)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.playMediaPlayItem( mediaItem );    	
    }

    /**
     * 0 with no backend, which equals DecoderType.ANDROID.
     */
    @Override
    public int getDecoderType()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getDecoderType();
    	else
    		return 0;
    }

    @Override
    public String getDecoderName()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getDecoderName();
        else
            return "";
    }

    @Override
    public boolean isLooping() 
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.isLooping();
    	else
    		return false;
    }

    @Override
    public void selectSubtitleTrack(int index, boolean preferral)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.selectSubtitleTrack( index, preferral );
    }
    
    @Override
    public void selectVideoTrack(int index)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.selectVideoTrack( index );
    }
    
    @Override
    public void selectAudioTrack(int index)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.selectAudioTrack( index );
    }

    @Override	
    public void selectTrack(int UID)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.selectTrack( UID );
    }

    @Override
    public ArrayList<TrackInfo> getSubtitleTrackInfos()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getSubtitleTrackInfos();
        else
            return null;
    }

    @Override	
    public void deselectTrack(int UID)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.deselectTrack( UID );
    }

    /**
     * Affects only SurfaceView output and only on API 17+; TextureView output is not changed.
     */
    public void setSecure(boolean secure)
    {
        if( Build.VERSION.SDK_INT >= 17 && mSurfaceView != null )
            mSurfaceView.setSecure( secure );
    }

    /**
     * The subtitle view is switched even with no backend; it is non-null after init.
     */
    @Override
    public void setDrillMode(boolean drill)
    {
        mSubtitleView.setDrillMode(drill);
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setDrillMode( drill );
    }

    @Override
    public boolean isDrillMode()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.isDrillMode();
        else
            return false;
    }

    @Override
    public void setMaxDrillCount(int drillCount)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setMaxDrillCount( drillCount );
    }

    @Override
    public int getMaxDrillCount()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getMaxDrillCount();
        else
            return 0;
    }

    /**
     * In drill mode the subtitle view's drill flag is set to the inverse of the show flag, so
     * showing drill subtitles turns the view's drill mode off.
     */
    @Override
    public void setShowDrillModeSubtitle(boolean showDrillModeSubtitle)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setShowDrillModeSubtitle( showDrillModeSubtitle );
        
        if( isDrillMode() )
        {
            mSubtitleView.setDrillMode( !showDrillModeSubtitle );
        }
    }

    @Override
    public boolean isShowDrillModeSubtitle()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.isShowDrillModeSubtitle();
        else
            return false;
    }

    @Override
    public void setTTSEnabled(boolean ttsEnable)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setTTSEnabled( ttsEnable );
    }

    @Override
    public boolean getTTSEnabled()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getTTSEnabled();
        else
            return false;
    }

    /**
     * Closes and replaces any previous controller, then wires this view in as its player, A-B
     * repeat and hardware decoder control; the instanceof checks always pass because this class
     * implements both interfaces. controller must be non-null. The new controller then copies the
     * current UI visibility, scaling mode and status bar mode.
     */
    public void setMediaController(IMediaController controller) 
    {    
        if( mMediaController != null )
        {
        	mMediaController.close();
        	mMediaController = null;
        }

        mMediaController = controller;
        mMediaController.setMediaPlayer( this );

        if( this instanceof IMediaController.ABRepeatControl )
            mMediaController.setABRepeatControl( this );

        if( this instanceof IMediaController.HardwareDecoderControl )
            mMediaController.setHardwareDecoderControl( this );

        mMediaController.setAnchorView( this );

        if( mIsShowUI == true )
            mMediaController.show();
        else
            mMediaController.hide();

        if( mMediaController != null )
        {
            mMediaController.onScalingModeChanged( getScalingMode() );
            mMediaController.setStatusBarMode( mStatusBarMode );
        }
    }
    
    /**
     * -1,-1 is MATCH_PARENT, so the watermark follows mVideoLayout, which is the scaled video
     * rectangle rather than the whole view.
     */
    public void setWaterMarkView(WaterMarkView view)
    {
    	mVideoLayout.addView( view, -1, -1 );
    }
     
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener )
    {
        mCompletionListener = completionListener;    	
    }
    
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
    	mOnInfoListener = listener;    	
    }
    
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
    	mOnPreparedListener = listener;
    }
    
    public void setOnShowUIListener(OnShowUIListener listener)
    {
    	mOnShowUIListener = listener;
    }
    
    public void setOnDecoderChangeListener(OnDecoderTypeChangeListener listener)
    {
    	mOnDecoderTypeChangeListener = listener;    	
    }

    /**
     * Creates the output view once: an existing SurfaceView or an available Surface is kept. The
     * new view goes to index 0 of mVideoLayout, behind the bitmap subtitle view and decoder icon,
     * at 1x1; setResizeVideo later gives a SurfaceView its real size.
     */
    public void createSurfaceView()
    {
    	if( mUseSurfaceView == false )
    	{
    		if( mSurface == null )
    		{
    			mTextureView = new TextureView(getContext());
    			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
    			mTextureView.setLayoutParams( params );

    			mVideoLayout.addView( mTextureView, 0 );

                mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        Log.i(TAG, "onSurfaceTextureSizeChanged " + width + " "+ height);
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        Log.i(TAG, "onSurfaceTextureDestroyed");
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Log.i(TAG, "onSurfaceTextureAvailable");
                        // mSurface is set only in this callback, once the TextureView's
                        // SurfaceTexture is ready.
                        mSurface = new Surface(surface);
                    }
                });
    		}
    	}
    	else
    	{
    		if( mSurfaceView==null )
    		{
    			mSurfaceView = new SurfaceView( getContext() );
    			if( Build.VERSION.SDK_INT < 11 )
    				mSurfaceView.getHolder().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
    			
    			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
     			mVideoLayout.addView(mSurfaceView, 0, params);
    		}
    	}
    }
    
    public void removeSurfaceView()
    {
        if( mSurfaceView != null )
        {
        	mVideoLayout.removeView(mSurfaceView);
        	mSurfaceView = null;
        }
    }

    /**
     * Mirroring flips the TextureView with a scale of -1. With SurfaceView output it returns
     * before the listener is told.
     */
    @Override
    public void setHorizontalMirror(boolean horizontalMirror, boolean notify)
    {
    	if( mTextureView == null )
    		return;

    	if( horizontalMirror )
    		mTextureView.setScaleX(-1);
    	else
    		mTextureView.setScaleX(1);
    	
    	if( mOnVideoMirrorChangedListener != null )
    		mOnVideoMirrorChangedListener.onHorizontalMirrorChanged( this, horizontalMirror, notify );
    }

    /**
     * Reads the state back from the scale, so it is true only while scaleX is exactly -1.
     */
    @Override
    public boolean isHorizontalMirror()
    {
    	if( mTextureView == null )
    		return false;
    	
    	if( mTextureView.getScaleX() == -1 )
    	    return true;
    	else
    	    return false;
    }

    @Override
    public void setVerticalMirror(boolean verticalMirror, boolean notify)
    {
    	if( mTextureView == null )
    		return;
    	
    	if( verticalMirror )
    		mTextureView.setScaleY(-1);
    	else
    		mTextureView.setScaleY(1);
    	
    	if( mOnVideoMirrorChangedListener != null )
    		mOnVideoMirrorChangedListener.onVerticalMirrorChanged( this, verticalMirror, notify );
    }

    /**
     * Same as isHorizontalMirror, on scaleY.
     */
    @Override
    public boolean isVerticalMirror()
    {
    	if( mTextureView == null )
    		return false;
    	
    	if( mTextureView.getScaleY() == -1 )
    	    return true;
    	else
    	    return false;
    }

    /**
     * null when no SurfaceView exists, including TextureView output.
     */
    public SurfaceHolder getHolder()
    {
    	if( mSurfaceView == null )
    		return null;
    	
    	return mSurfaceView.getHolder();
    }

    /**
     * Re-applies a mode using the backend's current video size and tells the controller; does
     * nothing without a backend.
     */
    @Override
    public void setScalingMode( int mode )
    {
    	if(mMediaPlayerControl == null)
    		return;

    	setScalingMode( mode, mMediaPlayerControl.getVideoWidth(),  mMediaPlayerControl.getVideoHeight(), false );
    	if( mMediaController != null )
    		mMediaController.onScalingModeChanged( getScalingMode() );
    }

	/**
	 * Computes the video rectangle for a mode, passes it to setResizeVideo and stores the mode. An
	 * aspect override first recomputes the shorter video side: 1920x1080 with a 4:3 override
	 * becomes 1920x1440. Zero video sides become 1 so the ratios stay finite. A mode other than 1,
	 * 2 or 3 leaves the size at 0x0.
	 */
	@SuppressLint("NewApi")
	public void setScalingMode(int scalingMode, double videoWidth, double videoHeight, boolean moveNotify)
	{
		if(mMediaPlayerControl == null)
			return;
		if( mAspectRatioWidth > 0 && mAspectRatioHeight > 0 )
		{
			if( videoWidth >= videoHeight )
				videoHeight = videoWidth * mAspectRatioHeight / mAspectRatioWidth;
			else
				videoWidth = videoHeight * mAspectRatioWidth / mAspectRatioHeight;
		}

		if( videoWidth == 0 ) videoWidth = 1;
		if( videoHeight == 0 ) videoHeight = 1;

		double viewWidth = getWidth();
		double viewHeight = getHeight();

		double  viewRatio = viewWidth / viewHeight;
		double  videoRatio = videoWidth / videoHeight;

		double maxWidth  = 0;
		double maxHeight = 0;

		switch (scalingMode) {
		case 1:
			{
				// Mode 1 fits inside the view: 640x480 video (ratio 1.33) in a 1920x1080 view
				// (1.78) gives 1440x1080, leaving bars at the sides.
				if( viewRatio > videoRatio )
				{ 
					maxHeight = (int)viewHeight;
					maxWidth = (int)(maxHeight * videoRatio);
				} 
				else 
				{ 
					maxWidth = (int)viewWidth; 
					maxHeight = (int)(maxWidth / videoRatio);
				}
				NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT : " + (int)maxWidth + " " + (int)maxHeight
						+ " video : " + videoWidth + " " + videoHeight);
			}
			break;
		case 2:
		{
			// Mode 2 uses the opposite comparison, so the video covers the view: the same 640x480
			// in 1920x1080 becomes 1920x1440, and setResizeVideo's negative margins crop 180 px at
			// top and bottom.
			if( viewRatio < videoRatio )
			{ 
				maxHeight = (int)viewHeight;
				maxWidth = (int)(maxHeight * videoRatio);
			} 
			else 
			{
				maxWidth = (int)viewWidth;
				maxHeight = (int)(maxWidth / videoRatio);
			}

			NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING : " + (int)maxWidth + " "
					+ (int)maxHeight + " video : " + videoWidth + " " + videoHeight);
        }
        break;
        case 3:
        {
			// Mode 3 ignores the video ratio and stretches to the exact view size.
			maxHeight = (int) viewHeight;
			maxWidth  = (int)viewWidth;

			NLog.i(TAG, "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FILL : " + (int)maxWidth + " " + (int)maxHeight
					+ " video : " + videoWidth + " " + videoHeight);
        }
        break;
		}

		// With moveNotify true setResizeVideo changes nothing, yet the mode is still stored.
		setResizeVideo((int)maxWidth, (int)maxHeight, moveNotify);
		mScalingMode = scalingMode;
	}

	
    @Override
    public int getScalingMode()
    {
        return mScalingMode;
    }

    /**
     * Shows a centred message for 2000 ms. A second call before then reuses the view, replaces the
     * text and restarts the 2000 ms.
     */
    public void setText(String text)
    {
        if( mTextDisplay == null )
        {
            mTextDisplay = new TextView( getContext() );
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mTextDisplay.setTextColor( getContext().getResources().getColor(R.color.menu_text_color) );
            mTextDisplay.setBackgroundColor( Color.argb(100, 30, 30, 30));
            mTextDisplay.setPadding( 20, 10, 20, 10);
            mTextDisplay.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(mTextDisplay);
            mTextDisplay.setLayoutParams(params);
        }

        mHandler.removeMessages( MSG_DELETE_TEXT_VIEW );
        mTextDisplay.setText( text );
        mHandler.sendEmptyMessageDelayed(MSG_DELETE_TEXT_VIEW, 2000);
    }
    
    /**
     * Only records the mode; unlike setStatusBarMode it changes no window flags and does not
     * relayout or show the UI.
     */
    public void setFullScreenMode(boolean isFullScreen)
    {
    	NLog.i(TAG, "setFullScreenMode : "+isFullScreen);
    	if( isFullScreen == true )
    		mStatusBarMode = STATUS_BAR_MODE_OVERLAY;
    	else
    		mStatusBarMode = STATUS_BAR_MODE_SHOW;
    }

    /**
     * Stores and applies a status bar mode to the Activity window, then relayouts and calls
     * showUI, so every call, including the one at the end of init, also starts the auto-hide
     * countdown.
     */
    public void setStatusBarMode(int statusBarMode)
    {
        mStatusBarMode = statusBarMode;


        switch( statusBarMode )
        {
            case STATUS_BAR_MODE_GONE:
                if( getContext() instanceof Activity )
                {
                    ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case STATUS_BAR_MODE_OVERLAY:
                if( getContext() instanceof Activity )
                {
                    // Overlay mode sets the full-screen window flags only on API 16 and lower;
                    // newer versions depend on the system UI flags set in showUI and hideUI.
                    if( isAvailableNavigationBar() == false )
                    {
                        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
                break;
            case STATUS_BAR_MODE_SHOW:
                if( getContext() instanceof Activity )
                {
                    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                if( isAvailableNavigationBar() )
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
        }

        recalcLayout(false);
        showUI();
    }

	public int getStatusBarMode()
	{
		return mStatusBarMode;
	}

    /**
     * Looks up the platform dimension status_bar_height by name; returns 0 when the resource is
     * not found.
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        Resources res =	context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = res.getDimensionPixelSize(resourceId);
        return result;
    }
    
    /**
     * Same lookup for navigation_bar_height.
     */
    public static int getNavigationBarHeight(Context context)
    {
        int result = 0;
        Resources res =	context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = res.getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Cycles the mode 2 -> 1 -> 3 -> 2 (crop, fit, stretch). Any other stored mode stays as it is,
     * and the listener is still called with it.
     */
    @Override
    public void toggleScreen()
    {
        if( getScalingMode() == 2  )
            setScalingMode(1);
        else if( getScalingMode() == 1 )
            setScalingMode(3);
        else if( getScalingMode() == 3  )
            setScalingMode(2);

        getSubtitleView();

        if( mOnScalingModeChangedListener != null )
            mOnScalingModeChangedListener.onScalingModeChanged( mScalingMode );

        Log.e(TAG, "toggleScreen");
    }
    
    /**
     * Shows the controller and system bars, hides the time overlays, sets mIsShowUI, notifies the
     * listener and re-arms auto-hide. System UI flags are skipped while the controller reports the
     * UI locked.
     */
    public void showUI()
    {
        mTextPlayTime.setVisibility(View.GONE);
        mTextSystemTime.setVisibility(View.GONE);

		if(getMediaController() == null || getMediaController().isLockUI() == false) {
			switch( mStatusBarMode ) {
				case STATUS_BAR_MODE_GONE: {
					if (isAvailableNavigationBar() && Build.VERSION.SDK_INT < 19 &&
							Util.isTabletDevice(getContext())) {
						setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					} else {
						if (isAvailableNavigationBar())
							setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
					}
				} 
				break;
				// 1 is STATUS_BAR_MODE_OVERLAY; SHOW mode needs no change here because
				// setStatusBarMode already cleared FLAG_FULLSCREEN.
				case 1:
					if (getContext() instanceof Activity) {
						((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}

					if (isAvailableNavigationBar())
						setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

					break;
			}
		}

        if( mMediaController != null )
        {
            mMediaController.show();
        }

        mIsShowUI = true;

        if( mOnShowUIListener != null )
            mOnShowUIListener.onShowUI();

		updateHideUITime();
    }
    
    /**
     * 0 for either side turns the override off. The current mode is then re-applied with the
     * backend's video size, and the listener hears of the change only when notify is true.
     */
    public void setAspectRatio(double width, double height, boolean notify)
    {
        mAspectRatioWidth = width;
        mAspectRatioHeight = height;

        if( notify )
        {
        	if( mOnAspectRatioChagnedListener != null )
        		mOnAspectRatioChagnedListener.onAspectRatioChanged( this, mAspectRatioWidth, mAspectRatioHeight );
        }

        setScalingMode( getScalingMode() );
    }
    
    /**
     * Same as the three-argument form with notify always true.
     */
    @Override
    public void setAspectRatio(double width, double height) {

        mAspectRatioWidth = width;
        mAspectRatioHeight = height;
        
        if( mOnAspectRatioChagnedListener != null )
            mOnAspectRatioChagnedListener.onAspectRatioChanged( this, mAspectRatioWidth, mAspectRatioHeight );

        setScalingMode( getScalingMode() );
    }

    @Override
    public double getAspectRatioHeight()
    {
        return mAspectRatioHeight;
    }
    
    @Override
    public double getAspectRatioWidth()
    {
        return mAspectRatioWidth;
    }                        

    public View getLastFocusChildView()
    {
        return mLastFocusChildView;
    }
    
    /**
     * If the controller has a child view open, only that child is closed and the UI stays up.
     * Otherwise it records the focused child, cancels the pending auto-hide, shows the chosen time
     * overlays, hides the controller and, in GONE or OVERLAY mode on API 17+, hides the system
     * bars.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideUI()
	{
    	if( mMediaController != null )
    	{
    		if(mMediaController.isShowChildeView() == true)
    		{
    			mMediaController.hideChildeView();
    			return;
    		}
            View child = mMediaController.getFocusedChild();
            if( child != null )
            {
            	NLog.i(TAG, ""+child.getId() );
                mLastFocusChildView = child;
            }

            // findFocus can return a deeper descendant than getFocusedChild; when both are found,
            // this later result wins.
            child = mMediaController.findFocus();
            if( child != null )
            {
            	NLog.i(TAG, ""+child.getId() );
                mLastFocusChildView = child;
            }
        }

        Log.e(TAG, "hideUI");

    	if( mUIHandler != null )
    	{
    		if(getContext().getResources().getInteger(R.integer.mc_ui_hide_time) != 0)
    			mUIHandler.removeCallbacks(mUIRunnable);
        }

        if( mIsShowTextPlayTime == true )
        	mTextPlayTime.setVisibility(View.VISIBLE);
        else
        	mTextPlayTime.setVisibility(View.GONE);
        
        if( mIsShowSystemTime == true )
        	mTextSystemTime.setVisibility(View.VISIBLE);
        else
        	mTextSystemTime.setVisibility(View.GONE);

        if( mMediaController != null )
            mMediaController.hide();
        mIsShowUI = false;
        
        if( mOnShowUIListener != null )
        	mOnShowUIListener.onHideUI();
        
        switch( mStatusBarMode )
        {
            case STATUS_BAR_MODE_GONE:
            case STATUS_BAR_MODE_OVERLAY:
            {
				if( isAvailableNavigationBar() && Build.VERSION.SDK_INT >= 14 )
                {
                    if( Build.VERSION.SDK_INT < 19 && Util.isTabletDevice( getContext() ))
                    {
                        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                    else
                    {
                    	int immersiveMode = 0;
                    	// Sticky immersive is added only above API 19, while plain IMMERSIVE is
                    	// set on every path through this branch.
                    	if( Build.VERSION.SDK_INT > 19 )
                    		immersiveMode = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

						setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
								View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | immersiveMode);
                    }
                }
            }
            break;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
    	super.onWindowFocusChanged( hasWindowFocus );
    	NLog.i(TAG, "onWindowFocusChanged "+hasWindowFocus);
    }

    public ISubtitleLayout getSubtitleView()
    {
		return mSubtitleView;
    }
    
    /**
     * Lifecycle hooks for the host to call; each forwards to the controller when one is attached.
     */
    public void onPause()
    {
    	NLog.i(TAG, "onPause");
        if( mMediaController != null )
            mMediaController.onPause();
    }

    public void onResume()
    {
    	NLog.i(TAG, "onResume");

        if( mMediaController != null )
        	mMediaController.onResume();
        
		// onResume also reruns the controller layout and scaling.
		recalcLayout(false);
    }

    /**
     * The A-B repeat methods forward to mAbRepeatControl, which is set apart from
     * mMediaPlayerControl; without it, positions read -1 and the mode reads false.
     */
    @Override
    public void setABRepeatMode(int repeatStatus)
    {
        if( mAbRepeatControl != null )
            mAbRepeatControl.setABRepeatMode( repeatStatus );
    }
    
    @Override
    public void setABRepeatStartPosition(double startPosition)
    {
        if( mAbRepeatControl != null )
            mAbRepeatControl.setABRepeatStartPosition( startPosition );
    }
    
    @Override
    public void setABRepeatEndPostion(double endPosition)
    {
        if( mAbRepeatControl != null )
            mAbRepeatControl.setABRepeatEndPostion( endPosition );
    }
    
    @Override
    public double getABRepeatStartPosition()
    {
        if( mAbRepeatControl != null )
            return mAbRepeatControl.getABRepeatStartPosition();
        else
            return -1;
    }
    
    @Override
    public double getABRepeatEndPosition()
    {
        if( mAbRepeatControl != null )
            return mAbRepeatControl.getABRepeatEndPosition();
        else
            return -1;
    }
    
    @Override
    public boolean isABRepeatMode()
    {
        if( mAbRepeatControl != null )
            return mAbRepeatControl.isABRepeatMode();
        else
            return false;
    }
    
    @Override
    public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener)
    {
        if( mAbRepeatControl != null )
            mAbRepeatControl.setOnABRepeatListener( listener );
    }
    
    @Override
    public MediaPlayer.ABRepeatInfo getCurABRepeatInfo()
    {
        if( mAbRepeatControl != null )
            return mAbRepeatControl.getCurABRepeatInfo();
        return null;
    }
    
    /**
     * Hardware decoder queries report false and setters do nothing until setHardwareDecoderControl
     * supplies a target.
     */
    @Override
    public boolean isHardwareVideoDecodingAvailable()
    {
        if( mHardwareDecoderControl != null )
            return mHardwareDecoderControl.isHardwareVideoDecodingAvailable();
        else
            return false;
    }
    
    @Override
    public boolean isHardwareVideoDecodingEnabled()
    {
        if( mHardwareDecoderControl != null )
            return mHardwareDecoderControl.isHardwareVideoDecodingEnabled();
        else
            return false;
    }
    
    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled)
    {
        if( mHardwareDecoderControl != null )
            mHardwareDecoderControl.setHardwareVideoDecodingEnabled( enabled );
    }
    
    @Override
    public boolean getHardwareCodecEnabled(String codecName)
    {
        if( mHardwareDecoderControl != null )
            return mHardwareDecoderControl.getHardwareCodecEnabled( codecName );
        else 
            return false;
    }
    
    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enabled)
    {
        if( mHardwareDecoderControl != null )
            mHardwareDecoderControl.setHardwareCodecEnabled( codecName, enabled );
    }

    /**
     * On API 21+ the relayout is posted through recalcLayout(true) instead of running inside the
     * size callback; earlier versions relayout at once. The decor size is only logged.
     */
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged( w, h, oldw, oldh );
    	NLog.i(TAG, "onSizeChanged "+w+" "+h);
    	
    	if( getContext() instanceof Activity )
    	{
    		View decorView = ((Activity)getContext()).getWindow().getDecorView();
    		int width = decorView.getWidth();
    		int height = decorView.getHeight();
    		NLog.i(TAG, "onSizeChanged2 "+decorView.getWidth()+" "+decorView.getHeight());
    	}

		if( Build.VERSION.SDK_INT < 21 ) {
		    recalcLayout(false);
        }
		else
		    recalcLayout(true);

    }

    @Override
    public int getMediaType()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getMediaType();
    	else
    		return 0;
    }

    @Override
    public ArrayList<TrackInfo> getTrackInfos()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getTrackInfos();
    	else
    		return null;
    }
    
    @Override
    public boolean isShowLyrics()
    {
    	return mIsShowLyrics;
    }
    
    /**
     * Switches the lyrics view directly, even when no lyrics are loaded, and reports the new flag
     * to the listener.
     */
    @Override
    public void setShowLyrics(boolean showLyrics)
    {
    	mIsShowLyrics = showLyrics;
    	mTextLyrics.setVisibility( mIsShowLyrics ? View.VISIBLE : View.GONE );

    	if( mOnShowLyricsListener != null )
    		mOnShowLyricsListener.onShowLyrics( mIsShowLyrics );
    }
    
    @Override
    public boolean isAvaiableLyrics()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.isAvaiableLyrics();
    	else
    		return false;
    }
    
    @Override
    public String getLyrics()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getLyrics();
    	else
    		return null;
    }
    
    @Override
    public Bitmap getAttachedPicture()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getAttachedPicture();
    	else
    		return null;
    }

    /**
     * A 1280x720 size is reported when no backend is attached.
     */
    @Override
    public double getVideoWidth()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getVideoWidth();
    	else
    		return 1280.0f;
    }
    
    @Override
    public double getVideoHeight()
    {
    	if( mMediaPlayerControl != null )
    		return mMediaPlayerControl.getVideoHeight();
    	else
    		return 720.0f;
    }
    
    @Override
    public boolean isBuffering()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.isBuffering();
        else
            return false;
    }
    
    @Override
    public void setBuffering(boolean buffering, boolean modal)
    {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setBuffering( buffering, modal );
    }

    @Override
    public int getOpenState()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getOpenState();
        else
            return 0;
    }
    
    @Override
    public int getPlaybackState()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getPlaybackState();
        else
            return 0;
    }
    
	public void setOnShowLyricsListener(OnShowLyricsListener listener)
	{
		mOnShowLyricsListener = listener;
	}

	public void setOnSubtitleFontSizeChangedListener(OnSubtitleFontSizeChangedListener listener)
	{
		mOnSubtitleFontSizeChangedListener = listener;
	}

    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener)
    {
    	mOnSubtitlePositionChangedListener = listener;
    }

    public void setOnSubtitleShowChangedListener(OnSubtitleShowChangedListener listener)
    {
    	mOnSubtitleShowChangedListener = listener;
    }

    public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener listener)
    {
    	mOnAspectRatioChagnedListener = listener;
    }

	@Override
	public boolean isShowSubtitle() {
		return mIsShowSubtitle;
	}

	/**
	 * Hiding takes effect at once. Showing only sets the flag; the views become visible again when
	 * onTimedText or onTimedBitmap delivers the next cue. The backend is told through showSubtitle
	 * either way.
	 */
	@Override
	public void setShowSubtitle(boolean showSubtitle, boolean notify) 
	{
		mIsShowSubtitle = showSubtitle;
		if( mIsShowSubtitle == false )
		{
			mSubtitleView.setVisibility( View.GONE );
			mBitmapSubtiteView.setVisibility( View.GONE );
		}

		if( mOnSubtitleShowChangedListener != null )
			mOnSubtitleShowChangedListener.onShowSubtitle( showSubtitle, notify );

        showSubtitle( showSubtitle );
	}

    /**
     * The listener receives the size read back from the view after it is set, not the argument.
     */
    @Override
	public void setSubtitleFontSize(double fontSize) 
	{
		mSubtitleView.setTextSize( fontSize );
		if( mOnSubtitleFontSizeChangedListener != null )
			mOnSubtitleFontSizeChangedListener.onFontChanged( mSubtitleView.getTextSize() );
	}

	@Override
	public double getSubtitleFontSize()
	{
		return mSubtitleView.getTextSize();
	}

    @Override
    public float getSubtitleFontPosition()
    {
        return mSubtitleView.getPosition();
    }
	
    /**
     * As with the font size, the listener gets the position read back from the view.
     */
    @Override
    public void setSubtitleFontPosition(float position)
    {
        mSubtitleView.setPosition(position);
        if (mOnSubtitlePositionChangedListener != null)
            mOnSubtitlePositionChangedListener.onPositionChanged(mSubtitleView.getPosition());
    }

    @Override
	public int getSubtitleLayoutType() {
		return mSubtitleLayerType;
	}

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
        if( mMediaPlayerControl != null )
            mMediaPlayerControl.setEnabledEmbeddedSubtitleFonts(enabled);
	}
    
    @Override
    public double getPlayTime()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getPlayTime();
        else
            return -1;
    }
    
    @Override
    public double getRealPlayTime()
    {
        if( mMediaPlayerControl != null )
            return mMediaPlayerControl.getRealPlayTime();
        else
            return -1;
    }

    /**
     * Turning it on makes the overlay visible at once only while the controller is hidden. Turning
     * it off takes effect at the next hideUI, since showUI always hides the overlay.
     */
    public void showPlayTime(boolean show)
    {
    	mIsShowTextPlayTime = show;
    	if( mIsShowUI == false && mIsShowTextPlayTime )
    		mTextPlayTime.setVisibility( View.VISIBLE );
    }
    
    
    /**
     * Starts or stops the 1-second system-time timer. Visibility follows the same rule as
     * showPlayTime.
     */
    public void setShowSystemTime(boolean show){

    	mIsShowSystemTime = show;
		if( mIsShowSystemTime ) {
			if(mIsShowUI==false)
				mTextSystemTime.setVisibility( View.VISIBLE );
			
			startSystemTimer();
		}
		else {
			stopSystemTimer();
		}
    }

    /**
     * Read by recalcMediaControllerLayout below API 21, where it replaces the visible display
     * frame with the full view size.
     */
    public void setMultiWindowMode(boolean isMultiWindowMode)
    {
        mIsMultiWindowMode = isMultiWindowMode;
    }

    /**
     * Listener notified when the lyrics text size changes
     */
    public interface OnLyricsSizeChangedListener
    {
    	public void onSizeChanged(double size);
    }

    public interface OnStopCompleteListener 
    {
    	public void onStopComplete();
    }

    /**
     * The return value becomes onPrepare's result.
     */
    public interface OnPrepareListener
    {
    	public boolean onPrepare(VideoViewV2 videoView, MediaPlayerItem mediaPlayer);
    }
    
    public interface OnAspectRatioChagnedListener
    {
    	public void onAspectRatioChanged(VideoViewV2 videoView, double aspectRatioWidth, double aspectRatioHeight);
    }

    public interface OnSubtitleTrackSelectedListener
    {
    	public void onTrackSelected(VideoViewV2 videoView, int index, boolean preferred);
    }

    /**
     * Listener for showing and hiding the UI
     */
    public interface OnShowUIListener
    {
        public void onShowUI();
        public void onHideUI();
    }

    /**
     * Listener for scaling mode changes
     */
    public interface OnScalingModeChangedListener
    {
        public void onScalingModeChanged(int mode);
    }

    /**
     * Listener for decoder changes
     */
    public interface OnDecoderTypeChangeListener
    {
        public void onDecoderTypeChangeStart();
        public void onDecoderTypeChangeEnd();
    }

    /**
     * Listener for showing lyrics
     */
    public interface OnShowLyricsListener
    {
        public void onShowLyrics(boolean set);
    }

    /**
     * Listener for subtitle font size changes
     */
    public interface OnSubtitleFontSizeChangedListener
    {
        public void onFontChanged(double size);
    }

    /**
     * Listener for subtitle position changes
     */
    public interface OnSubtitlePositionChangedListener
    {
        public void onPositionChanged(float position);
    }

    public interface OnSubtitleShowChangedListener
    {
    	public void onShowSubtitle(boolean show, boolean notify);
    }

    public interface OnSubtitleLongPressedListener
    {
    	public void onLongPressed();
    }
    
    /**
     * notify is passed through unchanged from setHorizontalMirror and setVerticalMirror.
     */
    public interface OnVideoMirrorChangedListener
    {
    	public void onHorizontalMirrorChanged(VideoViewV2 videoView, boolean horizontalMirror, boolean notify);
        public void onVerticalMirrorChanged(VideoViewV2 videoView, boolean verticalMirror, boolean notify);
    }

    public interface OnResizeVideoListener
    {
    	public void onResizeVideo(View v, int width, int height);
    }

    /**
     * Removes the setText overlay now by replacing its delayed removal with an immediate message;
     * does nothing when no overlay exists.
     */
    protected void clearText()
    {
    	if( mTextDisplay != null )
    	{
    		mHandler.removeMessages(MSG_DELETE_TEXT_VIEW);
            mHandler.sendEmptyMessage( MSG_DELETE_TEXT_VIEW );
    	}
    }

    protected IMediaController getMediaController()
    {
    	return mMediaController;
    }
    
    /**
     * True when the window's visible frame starts below the top edge; always false outside an
     * Activity.
     */
    protected boolean isStatusBarTop() 
    {
    	if( getContext() instanceof Activity )
    	{
        	Rect r = new Rect();
        	((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        	return (r.top != 0); 
    	}
    	else
    		return false;
    }
    
    /**
     * Builds the children in drawing order: the video layout first, then the time overlays,
     * lyrics, the subtitle view when it goes into this view, and the spinner, so later children
     * draw above the video. It then installs the insets, system UI and gesture listeners and
     * applies the saved status bar mode, which shows the UI.
     */
    private void init() 
    {
    	setBackgroundColor(Color.BLACK);

        this.mSubtitleLayerType = SUBTITLE_LAYER_TYPE_WEBVIEW;

        // From API 20 the window insets are delivered whenever the system UI changes
        if( Build.VERSION.SDK_INT >= 20 )
        {
        	// Insets are cached and applied to the controller at once only while it is shown;
        	// otherwise they wait for the next relayout.
        	setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					if( Build.VERSION.SDK_INT >= 20 )
					{
				    	NLog.i(TAG, "onApplyWindowInsets : "+insets.getSystemWindowInsetTop() +
					    		" "+insets.getSystemWindowInsetLeft() +
					    		" "+insets.getSystemWindowInsetRight() +
					    		" "+insets.getSystemWindowInsetBottom()
				    	);
				    	mWindowInsets = insets;

				    	if( mIsShowUI )
				    	   recalcMediaControllerLayout(false);
					}
					return insets;
				}
			});
        }

    	mObserver = new VideoViewObserver();
    	// Paired with removeObserver in close.
    	NotificationCenter.defaultCenter().addObserver(ON_UPATE_HIDE_UI_TIME, mObserver);

        mIsShowUI = true;
        mIsSeekable = true;
        mScalingMode = 1;
        mPlaybackRate= 1.0;
        mStatusBarMode = STATUS_BAR_MODE_GONE;
        mAspectRatioWidth = 0;
        mAspectRatioHeight = 0;
        
        // Layout that holds the video output
        mVideoLayout = new FrameLayout( getContext() );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        
        mVideoLayout.setLayoutParams(layoutParams);
        // The same params object is changed after the first set, so the final gravity is LEFT|TOP;
        // setResizeVideo's margin centring depends on that top-left anchor.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mVideoLayout.setLayoutParams(layoutParams);
        addView(mVideoLayout);

        // Play time text view
        mTextPlayTime = new TextView( getContext() );
        mTextPlayTime.setTextColor( Color.WHITE );
        mTextPlayTime.setTextSize(Util.spToPixel(getContext(), 7));
        mTextPlayTime.setShadowLayer(0.01f, -2, 2, Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity   = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = Util.dpToPixel(getContext(), 5);
        params.rightMargin = Util.dpToPixel(getContext(), 5);
        mTextPlayTime.setText( "--:--/--:--" );
        mTextPlayTime.setLayoutParams( params );
        addView(mTextPlayTime);
        mTextPlayTime.setVisibility( View.GONE );

        // Current time / expected end time text view
        mTextSystemTime = new TextView( getContext() );
        mTextSystemTime.setTextColor( Color.WHITE );
        mTextSystemTime.setTextSize(Util.spToPixel(getContext(), 7));
        mTextSystemTime.setShadowLayer(0.01f, -2, 2, Color.BLACK);
        FrameLayout.LayoutParams systemTimeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        systemTimeParams.gravity   = Gravity.TOP | Gravity.LEFT;
        systemTimeParams.topMargin = Util.dpToPixel(getContext(), 5);
        systemTimeParams.rightMargin = Util.dpToPixel(getContext(), 5);
        mTextSystemTime.setText( "--:--/--:--" );
        mTextSystemTime.setLayoutParams( systemTimeParams );
        addView(mTextSystemTime);
        mTextSystemTime.setVisibility( View.GONE );

        // View that draws bitmap subtitles and album art
        mBitmapSubtiteView = new BitmapSubtitleView(getContext());
        // Fills mVideoLayout, so album art and bitmap subtitles are stretched to the video
        // rectangle.
        mBitmapSubtiteView.setLayoutParams( new FrameLayout.LayoutParams(-1,-1) );
        mVideoLayout.addView( mBitmapSubtiteView );

        // Centred icon for remote playback or audio without art, also filling the video rectangle.
        mDecoderTypeImageView = new ImageView( getContext() );
        mDecoderTypeImageView.setScaleType(ImageView.ScaleType.CENTER);
        mDecoderTypeImageView.setLayoutParams( new FrameLayout.LayoutParams(-1,-1) );
        mVideoLayout.addView( mDecoderTypeImageView );

        // Lyrics view
        try
        {
            mTextLyrics = new NTextView( getContext() );
            mTextLyrics.setGravity( Gravity.CENTER );
            mTextLyrics.setTextColor( Color.WHITE );
            mTextLyrics.setBackgroundColor( Color.argb(125, 0, 0, 0) );
            mTextLyrics.setMovementMethod(new ScrollingMovementMethod());
            mTextLyrics.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            		Gravity.CENTER) );
            addView(mTextLyrics);

            // Keep the default movement method
            mMovementMethod = mTextLyrics.getMovementMethod();

            // Tap detector used only for lyrics taller than this view: a confirmed single tap
            // toggles the controller.
            final GestureDetector tracker1 = new GestureDetector( getContext(), new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
	            	NLog.i(TAG, "onSingleTapConfirmed");
                    if( mIsShowUI )
	            	   hideUI();
	            	else
		            	   showUI();

                	return true;
                }
                
                @Override
                public void onLongPress(MotionEvent e)
                {
	            	NLog.i(TAG, "onLongPress");
                }
            });

            // Tracks two-finger pinches on the lyrics and resizes their text through
            // reiszeSubtitle; it never consumes events.
            final OnTouchListener myOnTouchListener = new OnTouchListener()
            {
                private boolean isMultiTouch = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) 
                {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) 
                        {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                isMultiTouch = false;
                                // Each new down resets the baseline, so reiszeSubtitle measures
                                // the next pinch move from scratch.
                                mOldDistance = 0;
                                if (event.getPointerCount() == 2) 
                                {
                                    isMultiTouch = true;
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                            case MotionEvent.ACTION_UP:
                                isMultiTouch = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (event.getPointerCount() == 2 && isMultiTouch) 
                                {
                                    reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                                }
                                break;
                        }

                    return false;
                }
            };

            // While the controller is shown the listener returns false at once. Otherwise the
            // pinch tracker sees every event; lyrics shorter than this view turn off scrolling and
            // pass the event to this view's onTouchEvent, taller lyrics keep scrolling and use the
            // tap detector. Both branches set mIsLyricsFlag, so the event is reported handled.
            mTextLyrics.setOnDispathTouchEventListener(new NTextView.OnDispathTouchEventListener() {
				
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					if( mIsShowUI ) 
						return false;

					myOnTouchListener.onTouch(mTextLyrics, event);

                    if( mTextLyrics.getHeight() < getHeight() )
                    {
                        mTextLyrics.setMovementMethod( null );
                        onTouchEvent(event);
                        mIsLyricsFlag = true;
                    }
                    else
                    {
                        tracker1.onTouchEvent(event);
                        mTextLyrics.setMovementMethod(mMovementMethod);
                        mIsLyricsFlag = true;
                    }

					return mIsLyricsFlag;
				}
			});

            // Scrolling method that refuses to scroll while the controller is shown.
            final class CusScrollMovement extends ScrollingMovementMethod
            {
            	@Override
	            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)  
				{  
                    if( mIsShowUI )
			                return false;

                    return super.onTouchEvent( widget, buffer, event );
                }
			};

            mTextLyrics.setMovementMethod( new CusScrollMovement() );

        }catch(Exception e)
        {
        	e.printStackTrace();
        }

        // The text layout is chosen on API below 11, when the config value is 1, or for one device
        // model on API 16 and lower; otherwise the web view layout is used.
        int layoutType = SUBTITLE_LAYER_TYPE_WEBVIEW;
        int webViewRenderType = MediaPlayerConfig.getSubtitleLayoutType( getContext() );
        if( Build.VERSION.SDK_INT < 11 || webViewRenderType == 1 || 
        	(
        	Build.MODEL.equalsIgnoreCase("LG-SU640") && Build.VERSION.SDK_INT <= 16
        	))
        {
        	layoutType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
        }

        // -1 matches neither type, so setSubtitleLayoutType cannot return early and always creates
        // mSubtitleView.
        mSubtitleLayerType = -1;
        setSubtitleLayoutType( layoutType );

        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar);
 
        if( isAvailableNavigationBar() )
        {
			// Registered only on API 17+. It keeps mIsShowUI and the controller in step when the
			// system bars change without going through showUI or hideUI.
			setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(final int visibility) {
				if( !(getContext() instanceof Activity) )
					return;
				View decorView = ((Activity)getContext()).getWindow().getDecorView();
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame( r );

				NLog.i(TAG, "onSystemUiVisibilityChange1 noHandler (" + visibility + ") : "
						+ r + " " + getNavigationBarHeight(getContext()));

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View decorView = ((Activity) getContext()).getWindow().getDecorView();
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);

                        NLog.i(TAG, "onSystemUiVisibilityChangeHandler (" + visibility + ") : "
                                + r + " " + getNavigationBarHeight(getContext()));
                    }
                });

              // SYSTEM_UI_FLAG_VISIBLE is 0, so the first test always holds and this branch runs
              // whenever the FULLSCREEN bit is clear. The controller is shown without calling
              // showUI, so no system UI flags are reapplied.
              if( (visibility & View.SYSTEM_UI_FLAG_VISIBLE) == 0 && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)==0 )
              {
                  // Below API 19 the relayout and show wait 500 ms on mHandler, and mIsShowUI
                  // changes only then.
                  if( Build.VERSION.SDK_INT < 19 ) {
                      mHandler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              recalcMediaControllerLayout(false);
                              if (mMediaController != null)
                                  mMediaController.show();
                              if (mOnShowUIListener != null)
                                  mOnShowUIListener.onShowUI();
                              updateHideUITime();
                              mIsShowUI = true;
                          }
                      }, 500);
                  } else {
                      recalcMediaControllerLayout(false);
                      if (mMediaController != null)
                          mMediaController.show();
                      if (mOnShowUIListener != null)
                          mOnShowUIListener.onShowUI();
                      updateHideUITime();

                      mIsShowUI = true;
                  }
              }
              else if( Build.VERSION.SDK_INT < 19 ? (visibility & View.INVISIBLE) == View.INVISIBLE : (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION )
              {
            	  NLog.i(TAG, "SYSTEM_UI_FLAG_HIDE_NAVIGATION ");

                  // When the bars are hidden and the UI is locked, only the layout is recomputed,
                  // posted to mHandler. Below API 19 the test reads View.INVISIBLE, otherwise the
                  // HIDE_NAVIGATION bit.
                  if( mMediaController != null && mMediaController.isLockUI() == true )
                  {
                	  recalcLayout( true );
                  }
              }
			}
            });
        }
		
		// Touches reach this detector through onTouchEvent. Each callback forwards to a public
		// method of this class, which subclasses may override.
		mGestureDetector = new GestureDetector( getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return VideoViewV2.this.onDoubleTap( e );
            }

			@Override
            public boolean onDown(MotionEvent e)
            {
                return VideoViewV2.this.onDown( e );
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return VideoViewV2.this.onSingleTapConfirmed(e);
            }            

			@Override
            public void onLongPress(MotionEvent e)
            {
                VideoViewV2.this.onLongPress(e);
            }
		});

        if( mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation() )
            mOrientationEventListener.enable();

        // The saved mode replaces the GONE default set above, and applying it relayouts and shows
        // the UI.
        mStatusBarMode = SettingManager.getStatusBarMode( getContext() );
        setStatusBarMode( mStatusBarMode );

        NLog.i(TAG, "init");
    }
    
    /**
     * Default detector handlers; they only report the gesture as handled.
     */
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
    	return true;
    }
    
    public boolean onDoubleTap(MotionEvent e)
    {
    	return true;
    }
    
    public boolean onDown(MotionEvent e)
    {
    	return true;
    }
    
	/**
	 * Called before a new item opens: shows the spinner, clears album art and lyrics and sets the
	 * title from the file name. A registered OnPrepareListener decides the return value; without
	 * one it is true.
	 */
	public boolean onPrepare(MediaPlayerItem mediaPlayer)
	{
		mProgressBar.setVisibility( View.VISIBLE );
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mProgressBar.setLayoutParams( params );
		mBitmapSubtiteView.setBitmap( null );
		mTextLyrics.setText("");
		mTextLyrics.setVisibility( View.GONE );

		if( mMediaController != null )
			mMediaController.setTitle( mediaPlayer.getFileName() );

		if( mOnPrepareListener != null )
			return mOnPrepareListener.onPrepare( this, mediaPlayer );
		else
			return true;
    }

    /**
     * Repeats the opened-state branch of setMediaPlayerControl for a newly prepared player, but
     * reads from mediaPlayer, handles lyrics only for audio media and does not re-run
     * setScalingMode for album art.
     */
    public void onPrepared(MediaPlayer mediaPlayer)
    {
    	NLog.i(TAG, "getAttachedPicture : "+mediaPlayer.getAttachedPicture());

        if( mediaPlayer.getDecoderType() == DecoderType.UPNP
           || mediaPlayer.getDecoderType() == DecoderType.CHROMECAST )
        {
            mDecoderTypeImageView.setVisibility(View.VISIBLE);
            mDecoderTypeImageView.setImageResource(R.drawable.connected_normal);
        }
        else
        {
            mBitmapSubtiteView.setBitmap( null );
            mDecoderTypeImageView.setVisibility(View.GONE);
            mTextLyrics.setVisibility( View.GONE );
            // media type 2: audio
            if( mediaPlayer.getMediaType() == 2 )
            {
                hideSurfaceiView();

            	if( mediaPlayer.getAttachedPicture() != null )
            	{
            		mBitmapSubtiteView.setBitmap( mediaPlayer.getAttachedPicture() );
            	}
            	else
            	{
                    mDecoderTypeImageView.setVisibility(View.VISIBLE);
                    mDecoderTypeImageView.setImageResource(R.drawable.musicplay_normal);
            	}
            	// Show lyrics if there are any, with or without album art
            	String lyrics = mediaPlayer.getLyrics();
            	if( lyrics != null && lyrics.length() > 0 )
            	{
            		String s = lyrics.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
            		mTextLyrics.setText( s );
            	    if( mIsShowLyrics )
            	 	    mTextLyrics.setVisibility( View.VISIBLE );
            	    else
            		    mTextLyrics.setVisibility( View.GONE );
            	}
            	else
            	{
		            mTextLyrics.setText( "" );
		            mTextLyrics.setVisibility( View.GONE );
            	}
            }
            else
            {
                if( mSurfaceView != null )
                    mSurfaceView.setVisibility( View.VISIBLE );
            }
        }

    	// Ends a decoder switch: the spinner is hidden and the listener hears the end before
    	// onPrepared is passed on.
    	if( mIsTryDecoderChange == true )
    	{
    		mIsTryDecoderChange = false;

            mProgressBar.setVisibility( View.GONE );

    		if( mOnDecoderTypeChangeListener != null )
    			mOnDecoderTypeChangeListener.onDecoderTypeChangeEnd();
		}

		if( mOnPreparedListener != null )
			mOnPreparedListener.onPrepared( mediaPlayer );

		// Syncs the controller's clock to the prepared position.
		if( mMediaController != null )
			mMediaController.setCurrentTime( mediaPlayer.getCurrentPosition() );

		NLog.i(TAG, "onPreparedListener");
    }

    /**
     * Each cue sets text and visibility from mIsShowSubtitle, which is how showing subtitles again
     * takes effect.
     */
    public void onTimedText(MediaPlayer mp, String text)
    {
		if(mIsShowSubtitle)
		{
			mSubtitleView.setText(text);
			mSubtitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			mSubtitleView.setVisibility(View.GONE);
		}
    }

    /**
     * Updates the spinner and play-time timer from the event, then passes it on to the controller,
     * only when a backend is set, and to the listener.
     */
    public void onInfo(MediaPlayer mp, int what, int extra) 
	{
        switch(what)
        {
	        case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
	        	NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENING");
	        	break;
	            
	        case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
	        	NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
	        	break;
	        
	        case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
	            mProgressBar.setVisibility( View.GONE );
	            NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_OPENED");
	        	break;
	        	
	        case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
	            mProgressBar.setVisibility( View.GONE );
	            NLog.i(TAG, "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
	        	break;
	        	
	        // The same value makes setMediaPlayerControl start the timer; the two values below
	        // stop it.
	        case 268435473:
	        	startTimer();
	        	break;
	        	
	        case 268435474:
	        case 268435475:
	        	stopTimer();
	        	break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            {
            	String url = null;
                // Assumes an attached backend with a playlist; the current item's URL decides
                // whether buffering is shown.
                MediaPlayerItem mediaItem = mMediaPlayerControl.getMediaPlayerPlayList().getCurrentItem();
                if (mediaItem != null)
                    url = mediaItem.getUrl();
            	
            	boolean visible = true;
            	// The embedded decoder shows no progress while tracking or for local files
            	if( mMediaPlayerControl.getDecoderType()==VideoViewV2.DecoderType.NPLAYER &&
            			( mMediaController == null || mMediaController.isTracking() || url == null
            			|| url.startsWith("file://") ) )
            	{
            		// visible is only logged; the spinner is shown, or left as it is, directly in
            		// the two branches.
            		visible = false;
            	}
            	else
            	{
            	   mProgressBar.setVisibility( View.VISIBLE );
            	}

            	NLog.i(TAG, "onInfo MEDIA_INFO_BUFFERING_START "+visible);
            }
            break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	            mProgressBar.setVisibility( View.GONE );
	            NLog.i(TAG, "onInfo MEDIA_INFO_BUFFERING_END");
            break;
        }
        
        if( mMediaController != null && mMediaPlayerControl != null)
        {
        	mMediaController.onInfo( mMediaPlayerControl, what, extra );
        }
        
    	if( mOnInfoListener != null )
    		mOnInfoListener.onInfo(mp, what, extra);
    }

	public void onCompletion(MediaPlayer mp) 
	{
        if( mCompletionListener != null )
        	mCompletionListener.onCompletion(mp);
    }
	
	/**
	 * Re-fits the video to the new size with the current mode before the listener is told.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
        setScalingMode( mScalingMode, width, height, false );

        if( mOnVideoSizeChangedListener != null )
        	mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
    }
    
	/**
	 * Each bitmap cue is drawn over the video rectangle and its view is brought to the front of
	 * mVideoLayout, above the surface and decoder icon; while subtitles are hidden the view is
	 * hidden instead.
	 */
	public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap)
	{
		if(mIsShowSubtitle)
		{
			mBitmapSubtiteView.setBitmap(bitmap);
			if(mBitmapSubtiteView.getVisibility() == View.GONE)
				mBitmapSubtiteView.setVisibility(View.VISIBLE);
			mVideoLayout.bringChildToFront(mBitmapSubtiteView);
		}
		else
		{
            if(mBitmapSubtiteView.getVisibility() == View.VISIBLE)
				mBitmapSubtiteView.setVisibility(View.GONE);
		}
	}
	
    public void onSubtitleDownloadComplete(MediaPlayer mp)
    {
        List<Subtitle> subtitleList = mp.getSubtitleList();
        if( subtitleList != null )
        {
            for( Subtitle subtitle : subtitleList )
            {
                mp.getCurrentPosition();
            }
        }
    }
    
    /**
     * Treats API 17+ as having a navigation bar; this gates the system UI flag handling and the
     * visibility listener registered in init.
     */
    protected boolean isAvailableNavigationBar()
    {
        return (Build.VERSION.SDK_INT > 16);
    }

    /**
     * In drill mode with drill subtitles hidden, a long press reveals them by turning the subtitle
     * view's drill mode off; onTouchEvent turns it back on when the finger lifts.
     */
    public void onLongPress(MotionEvent e)
    {
    	mIsShowDrillModeSubtitle = isShowDrillModeSubtitle();
    	
    	NLog.i(TAG, "onLongPress "+isDrillMode()+" "+mIsShowDrillModeSubtitle);
    	
    	if( isDrillMode() == true && mIsShowDrillModeSubtitle == false )
    	{
    		mIsLongTouchPress = true;
    		mSubtitleView.setDrillMode( false );
    	}
    }
    
    /**
     * Turning long press off on the detector also stops the drill-mode reveal.
     */
    public void setIsLongpressEnabled(boolean enabled)
    {
    	mGestureDetector.setIsLongpressEnabled(enabled);
    }
    
    /**
     * Feeds the gesture detector and ends a long-press reveal on up or cancel. It always returns
     * false, whatever the detector reports.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	super.onTouchEvent(event);
    	
    	mGestureDetector.onTouchEvent(event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
        	case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
        		if( mIsLongTouchPress == true )
        		{
            		if( isDrillMode() == true && mIsShowDrillModeSubtitle == false )
            	    	mSubtitleView.setDrillMode( true );
        		}
        		mIsLongTouchPress = false;
        		break;
        }

    	return false;
    }

    protected boolean isLongTouchPress()
    {
    	return mIsLongTouchPress;
    }
    
    /**
     * Euclidean distance between two touch points, in pixels.
     */
    private double distance(double currentX, double currentY, double oldX, double oldY) {
        double x = (currentX - oldX);
        double y = (currentY - oldY);

        return Math.sqrt(Math.pow(Math.abs(x), 2) + Math.pow(Math.abs(y), 2));
    }

    /**
     * fontSize is a fraction of the view width: 0.035 on a 1080 px wide view gives 37 px after
     * truncation. Values above 1 fall back to 0.035.
     */
    public void setTextSize(double fontSize)
    {
        mFontSize = fontSize;
        if (mFontSize > 1) {
            mFontSize = 0.035;
        }

        mTextLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFontSize * getWidth()));
    }

    /**
     * Scales the lyrics font by the ratio of current to starting finger distance: from a 200 px
     * baseline at 0.035, spreading to 300 px gives 0.0525, 56 px on a 1080 px wide view. The
     * result is clamped to 0.02..1 before it is applied and reported.
     */
    private void reiszeSubtitle(float currentX0, float currentY0, float currentX1, float currentY1)
    {
        double newDistance = distance(currentX0, currentY0, currentX1, currentY1);

        if (mOldDistance == 0) {
            mOldDistance = newDistance;
            mOldFontSize = mFontSize;
        }

        double FontSize = mOldFontSize * (newDistance / mOldDistance);

        if (FontSize > 1) {
            FontSize = 1;
        } else {
            if (FontSize < 0.02) {
                FontSize = 0.02;
            }
        }

        setTextSize(FontSize);

        if( mOnLyricsSizeChangedListener != null )
        {
        	mOnLyricsSizeChangedListener.onSizeChanged( FontSize );
        }
    }
    
    /**
     * Any earlier timer is cancelled first, so only one runs. The Timer thread only posts
     * mTimerRunnable to mTimerHandler, after removing a queued copy, so at most one update waits
     * and the TextView changes on the handler's thread.
     */
    protected void startTimer() 
    {
    	stopTimer();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mTimerHandler.post(mTimerRunnable);
            }
        }, 0, 100);
    }
    
    /**
     * Does nothing when no timer exists; otherwise it also drops an update already queued on the
     * handler.
     */
    protected void stopTimer()
    {
    	if( mTimer != null)
        {
    		mTimer.purge();
    		mTimer.cancel();
    		mTimer=null;
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
    }
    
    /**
     * Same pattern as startTimer with a 1000 ms period for the system-time overlay.
     */
    protected void startSystemTimer() 
    {
    	stopSystemTimer();

        mSystemTimer = new Timer();
        mSystemTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mSystemTimerHandler.removeCallbacks(mSystemTimerRunnable);
                mSystemTimerHandler.post(mSystemTimerRunnable);
            }
        }, 0, 1000);
    }
    
    protected void stopSystemTimer() {
    	if( mSystemTimer != null)
        {
    		mSystemTimer.purge();
    		mSystemTimer.cancel();
    		mSystemTimer=null;
            mSystemTimerHandler.removeCallbacks(mSystemTimerRunnable);
        }	
    }
    
    public boolean isShowUI() {
        return mIsShowUI;
    }

    /**
     * Below API 21 the controller is sized from the view size, the visible display frame or the
     * status bar height; from API 21 it fills this view with the cached window insets as margins.
     */
    private void recalcMediaControllerLayout(boolean forceChange)
    {
        if( mMediaController == null )
            return;

    	if( Build.VERSION.SDK_INT < 21 )
    	{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
            if( lp != null )
			{
				lp.width = getWidth();
                lp.height= getHeight();

                // Overlay and show modes both clear FLAG_FULLSCREEN here.
                if( (mStatusBarMode == STATUS_BAR_MODE_OVERLAY || mStatusBarMode == STATUS_BAR_MODE_SHOW) &&
                        getContext() instanceof Activity )
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if( mStatusBarMode == STATUS_BAR_MODE_OVERLAY )
                {
					if( getContext() instanceof Activity )
					{
                        if( isAvailableNavigationBar() )
                        {
                            View decorView = ((Activity)getContext()).getWindow().getDecorView();
                            Rect r = new Rect();
                            decorView.getWindowVisibleDisplayFrame( r );

                            // The controller takes the visible frame: a frame of
                            // (0,72)-(1080,1920) gives a 1080x1848 controller with a 72 px top
                            // margin. Multi-window mode goes back to the full view.
                            lp.width = r.width();
                            lp.height = r.height();
                            lp.leftMargin = r.left;
                            lp.topMargin = r.top;

                            if( mIsMultiWindowMode == true )
                            {
                                lp.topMargin = 0;
                                lp.leftMargin = 0;
                                lp.width = getWidth();
                                lp.height= getHeight();
                            }
						}
						else {
                            // On API 16 and lower the status bar height is subtracted instead: a
                            // 1920 px tall view with a 72 px bar gives a 1848 px controller
                            // starting 72 px down.
                            lp.topMargin = getStatusBarHeight(getContext());
                            lp.height = lp.height - getStatusBarHeight(getContext());
                        }
                    }

                    // Multi-window mode on API 25+ drops only the left offset.
                    if( Build.VERSION.SDK_INT > 24 )
                    {
                        if (getContext() instanceof Activity && ((Activity) getContext()).isInMultiWindowMode())
                        {
                            lp.leftMargin = 0;
                        }
                    }
                }

				if( mMediaController != null )
					mMediaController.setLayoutParams(lp);
			}
    	}
    	else
    	{
    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
            if( lp != null )
            {
            	lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            	lp.height= FrameLayout.LayoutParams.MATCH_PARENT;

            	if( mWindowInsets != null )
            	{
            		// While the navigation bar is hidden, only the top inset is kept as a margin.
            		// The left, right and bottom margins are zeroed.
            		if( (getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION )
            		{
                		lp.leftMargin   = 0;
                		lp.topMargin    = mWindowInsets.getSystemWindowInsetTop();

                		lp.rightMargin  = 0;
                		lp.bottomMargin = 0;
                		NLog.i(TAG, "recalcMediaControllerLayout : HIDE_NAVI");
            		}
                	else
                	{
                		lp.leftMargin   = mWindowInsets.getSystemWindowInsetLeft();
                		lp.rightMargin  = mWindowInsets.getSystemWindowInsetRight();
                		lp.topMargin    = mWindowInsets.getSystemWindowInsetTop();
                		lp.bottomMargin = mWindowInsets.getSystemWindowInsetBottom();
                		NLog.i(TAG, "recalcMediaControllerLayout : SHOW_NAVI");
                	}
            	}

            	mMediaController.setLayoutParams(lp);
                mMediaController.requestLayout();
            }
    	}
    }
    
    /**
     * Relayouts the controller and re-applies the scaling mode, either now or posted to mHandler
     * when handler is true; onSizeChanged on API 21+ and the locked-UI branch of the system UI
     * listener use the posted form.
     */
    public void recalcLayout( boolean handler )
    {
    	if( handler )
    	{
    		mHandler.post(new Runnable() {
				@Override
				public void run() {
					recalcMediaControllerLayout( handler );
					setScalingMode( getScalingMode() );
				}
			});
    	}
    	else
    	{
			recalcMediaControllerLayout( handler );
    		setScalingMode( getScalingMode() );
    	}
    }

    /**
     * Replaces the subtitle view with one of the requested type, re-applies the saved subtitle
     * colour and registers every listener on the new instance. getOutputSubtitle decides the
     * parent: 0 puts it in this view over the whole area, anything else inside mVideoLayout so it
     * follows the scaled video. Asking for the current type does nothing.
     */
    public void setSubtitleLayoutType(int type)
    {
        if( type == mSubtitleLayerType )
        	return;

        mSubtitleLayerType = type;

        if( DataManager.getInstance(getContext()).getOutputSubtitle() == 0 )
        {
            if( mSubtitleView != null && mSubtitleView.getParent() != null )
                removeView(mSubtitleView);
        }
        else if( mSubtitleView != null && mSubtitleView.getParent() != null )
        {
        	mVideoLayout.removeView(mSubtitleView);
        }

        if( mSubtitleLayerType == VideoViewV2.SUBTITLE_LAYER_TYPE_WEBVIEW )
        	mSubtitleView = new SubtitleWebViewLayout( getContext() );
        else if( mSubtitleLayerType == VideoViewV2.SUBTITLE_LAYER_TYPE_TEXTVIEW )
        	mSubtitleView = new SubtitleTextLayout( getContext() );

        mSubtitleView.setSubtitleColor( SettingManager.getSubtitleColor( getContext() ) );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        mSubtitleView.setLayoutParams( params );
        
        if( DataManager.getInstance(getContext()).getOutputSubtitle() == 0 )
        {
            addView( mSubtitleView );
            NLog.i(TAG, "add SubtitleWebViewLayout");
        }
        else
        {
            mVideoLayout.addView( mSubtitleView );
            NLog.i(TAG, "add SubtitleWebViewLayout VideoLayout");            
        }

        // Taps on subtitles toggle the controller the same way taps on the video do.
        mSubtitleView.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener(){
            @Override
            public void onClick() {
                if( isShowUI() )
                    hideUI();
                else
                    showUI();
            }
        });
        
        // Subtitle-view gestures move to the previous or next cue only while seekable, and a
        // returned time of -1 leaves the controller clock as it is.
        mSubtitleView.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener(){

			@Override
			public void onWillSeekToPreviousSubtitlePos() {
	        	NLog.i(TAG, "onWillSeekToPreviousSubtitlePos "+mIsSeekable);
                if( !mIsSeekable )
                    return;

                if(mMediaPlayerControl != null )
                {
                    double time = seekToPreviousSubtitlePos();
                    if( mMediaController != null && time != -1 )
                    	mMediaController.setCurrentTime( time );
                }
			}

			@Override
			public void onWillSeekToNextSubtitlePos() {
        		NLog.i(TAG, "onWillSeekToNextSubtitlePos "+mIsSeekable);
                if( !mIsSeekable )
                    return;

                if( mMediaPlayerControl != null )
                {
                    double time = mMediaPlayerControl.seekToNextSubtitlePos();
                    if( mMediaController != null && time != -1 )
                    	mMediaController.setCurrentTime( time );
                }				
			}
        	
        });

        // Pauses while the subtitle view is being adjusted and resumes at the end only if playback
        // was running at the start.
        mSubtitleView.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() {
        	private boolean mIsPlaying;
        	
			@Override
			public void onStart() {
                if( mMediaPlayerControl != null )
                {
                	mIsPlaying = mMediaPlayerControl.isPlaying();
                	if( mIsPlaying )
                		mMediaPlayerControl.pause();
                }			
			}

			@Override
			public void onEnd() {
                if( mMediaPlayerControl != null && mIsPlaying ) {
                    mMediaPlayerControl.start();
                }				
			}
        	
        });

        mSubtitleView.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() {

            @Override
            public void onSizeChanged(double size) {
                if( mOnSubtitleFontSizeChangedListener != null )
                    mOnSubtitleFontSizeChangedListener.onFontChanged( size );
            }
        });

        mSubtitleView.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() {

            @Override
            public void onPostionChanged(float position) {
                if( mOnSubtitlePositionChangedListener != null )
                    mOnSubtitlePositionChangedListener.onPositionChanged(position);
            }
        });
        
        mSubtitleView.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {

			@Override
			public void onLongPress(MotionEvent e) {
				if( mOnSubtitleLongPressedListener != null )
				   mOnSubtitleLongPressedListener.onLongPressed();
			}
        	
        });
    }
    
    /**
     * Draws one bitmap stretched over its own bounds, which follow mVideoLayout's size; used for
     * bitmap subtitles and album art.
     */
    private class BitmapSubtitleView extends View
    {
    	private Paint mPaint;
    	private Bitmap mBitmap;
    	private Rect   mBounds;

    	public  BitmapSubtitleView(Context context)
    	{
    		super(context);

    		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	}

    	public void setBitmap(Bitmap bitmap)
    	{
    		mBitmap = bitmap;
    		invalidate();
    	}

    	@Override
        protected void onDraw(Canvas canvas)
    	{
    		if( mBitmap != null ) 
    		{
                try
                {
                    // A null source rect draws the whole bitmap; RuntimeExceptions from drawing
                    // are caught and dropped.
                    canvas.drawBitmap(mBitmap, null, mBounds, null);
                }
                catch(RuntimeException e)
                {
                }
    		}
    	}
    	
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // Destination rect follows the view size on each size change.
            mBounds = new Rect( 0, 0, w, h );
            if( mBitmap != null )
            	NLog.i(TAG, String.format( "bitmap subtitle : %d %d %d %d", w, h, mBitmap.getWidth(), mBitmap.getHeight() ));
        }
    }

    /**
     * Centres a width x height rectangle in this view with margins: 1440x1080 in 1920x1080 gives
     * 240 left and right and 0 top and bottom. Larger rectangles get negative margins and are
     * cropped. moveNotify true leaves the layout unchanged.
     */
    protected void setResizeVideo(int width, int height, boolean moveNotify)
    {
    	NLog.i(TAG, "setResizeVideo : "+getWidth()+" "+getHeight()+" "+width+" "+height);
    	if( moveNotify == false )
    	{
    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
			lp.height = height;
			lp.width  = width;

        	int left   = (getWidth() - width) / 2; 
        	int top    = (getHeight() - height) / 2; 
        	// right and bottom come from the remainder, so an odd leftover such as 241 px splits
        	// as 120 left and 121 right.
        	int right  = getWidth() - (width + left);
        	int bottom = getHeight() - (height + top);

        	lp.leftMargin   = left; 
  	        lp.topMargin    = top; 
  	        lp.rightMargin  = right;
  	        lp.bottomMargin = bottom;

  	        // A SurfaceView also gets the exact size here, since createSurfaceView made it 1x1.
  	        if( mSurfaceView != null )
	        {
	        	mSurfaceView.getLayoutParams().width  = width;
				mSurfaceView.getLayoutParams().height = height;
				mSurfaceView.requestLayout();
	        }

	        mVideoLayout.requestLayout();
    	}
    }
    
    /**
     * Removes the SurfaceView for audio-only media and leaves mVideoLayout with a black background
     * behind the art or icon.
     */
    private void hideSurfaceiView()
    {
        if( mSurfaceView != null )
        {
            // Shrink to 1x1 before removing the surface view
            if( mSurfaceView.getLayoutParams() != null )
            {
                mSurfaceView.getLayoutParams().height = 1;
                mSurfaceView.getLayoutParams().width  = 1;
                mSurfaceView.requestLayout();
            }

            mVideoLayout.removeView( mSurfaceView );
            mSurfaceView = null;
        }

        mVideoLayout.setBackgroundColor( Color.BLACK );
    }
    
    public Bitmap capture()
    {
    	isThreadExit = false;
    	 new Thread(){
             public void run() {
                 try
                 {
                     if( mSurfaceView != null )
                     {
                     	bitmap = Bitmap.createBitmap( getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
                     	Canvas canvas = new Canvas(bitmap);

                         Canvas c = mSurfaceView.getHolder().lockCanvas();
                         mSurfaceView.draw(canvas);
                         if(c != null )
                             mSurfaceView.getHolder().unlockCanvasAndPost(c);
                     }
                 }
                 finally
                 {
                     isThreadExit = true;
                 }
			 }
         }.start();
    	 
    	 // Wait for the capture thread to finish
    	 while( false == isThreadExit );
        
    	 return bitmap;
    }

	/**
	 * The preview and scrubbing calls forward without a null check, so a backend must be attached
	 * first.
	 */
	@Override
	public void beginPreview() {
        mMediaPlayerControl.beginPreview();
	}

	@Override
	public void endPreview() {
		mMediaPlayerControl.endPreview();
	}
    
	@Override
	public void startScrubbing( boolean isScreenOff )
	{
		mMediaPlayerControl.startScrubbing( isScreenOff );
	}
	
	@Override
	public void scrubToTime( double time )
	{
		mMediaPlayerControl.scrubToTime(time);
	}

	@Override
	public void stopScrubbing()
	{
		mMediaPlayerControl.stopScrubbing();
	}

	@Override
	public boolean isScrubbing()
	{
		return mMediaPlayerControl.isScrubbing();
	}

	/**
	 * Only tells the backend; view visibility is handled in setShowSubtitle and the cue callbacks.
	 */
	@Override
	public void showSubtitle(boolean showSubtitle) 
	{
		if( mMediaPlayerControl != null )
			mMediaPlayerControl.showSubtitle( showSubtitle );
	}

	public void suspend() {
	}

	public void resume() {
	}

	@Override
	public void doVolumeDown() {
	}
	
	@Override
	public void doVolumeUp() {
	}

    /**
     * Fixed value here; volume changes go to the backend through setVolume and setStreamVolume.
     */
    @Override
    public double getVolume() {
        return 1.0;
    }
}
