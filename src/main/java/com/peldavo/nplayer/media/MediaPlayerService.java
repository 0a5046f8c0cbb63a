/*
 * Runs playback as an Android bound media-browser service that owns at most one MediaPlayer at a
 * time and drives it through a MediaPlayerPlayList, with an optional VideoViewV2 attached for
 * display. A play request goes through the internal prepare step, which may veto it. It then
 * reaches play, which stops and releases the old player and builds a new one in initMediaPlayer.
 * play adds subtitle sources, attaches a surface for some file types and calls prepareAsync;
 * onPrepared then starts playback. Player callbacks return to the protected on* handlers, which
 * update cached open and playback state, take or release wake and Wi-Fi locks, and forward to the
 * view and client listeners in a fixed order. Completion and error handlers move on through the
 * playlist, and almost every control method forwards to the current player only when one exists,
 * returning a fixed default otherwise.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.browse.MediaBrowser;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.VideoViewV2;
import com.peldavo.nplayer.sdk.R;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Media Player service
 */
@RequiresApi(api = 21)
public class MediaPlayerService extends MediaBrowserService
        implements IMediaController.MediaPlayerControl, IMediaController.ABRepeatControl,
        IMediaController.HardwareDecoderControl {

    /**
     * Used both as the log tag and as the tag of the wake and Wi-Fi locks created in onCreate.
     */
    public static final String TAG = MediaPlayerService.class.getName();

    /**
     * Action: pause
     */
    public static final String ACTION_PAUSE = "action_pause";

    /**
     * Action: play
     */
    public static final String ACTION_PLAY = "action_play";

    /**
     * Action: previous
     */
    public static final String ACTION_PREVIOUS = "action_previous";

    /**
     * Action: next
     */
    public static final String ACTION_NEXT = "action_next";

    /**
     * Action: stop
     */
    public static final String ACTION_STOP = "action_stop";

    /**
     * Action: fastforward
     */
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";

    /**
     * Action: rewind
     */
    public static final String ACTION_REWIND = "action_rewind";

    /**
     * The only live player; play replaces it with a fresh one from initMediaPlayer and
     * stopPlayback releases and nulls it, so every method that touches it checks for null first.
     */
    private MediaPlayer mMediaPlayer;
    private String mVideoPath = null;
    private int mFileType = 0;
    /**
     * Cached so a view attached after playback began can still be given the title.
     */
    private String mFileName = null;

    /**
     * Null until setMediaPlayerPlayList and again after close; the next, previous and shuffle
     * methods do nothing while it is null.
     */
    private MediaPlayerPlayList mMediaPlayerPlayList;
    /**
     * Item currently loaded in the player; set by play after stopPlayback clears it, and read by
     * the error fallback and by beginPreview.
     */
    private MediaPlayerItem mCurrentMediaPlayerItem;
    private OnCloseListener mOnCloseListener;
    private OnPrepareListener mOnPrepareListener;
    private OnPlaybackRateChangedListener mOnPlaybackRateChangedListener;

    /**
     * Client callbacks are stored on the service rather than on the player, so they survive each
     * player replacement and are called after the service's own handling.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnTimedTextListener mOnTimedTextListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Stored so that every player built later by initMediaPlayer gets the same charset.
     */
    private String mSubtitleCharset;

    /**
     * Internal gate run before each item plays: the client prepare listener decides whether to
     * play, and with no client listener the answer stays false, so callers stop playback instead.
     * It then updates the view and caches the item's URL, type and name whatever the answer.
     */
    private OnPrepareListener _onPrepareListener = new OnPrepareListener() {
        @Override
        public boolean onPrepare(MediaPlayerItem mediaPlayItem) {
            // The item's URL must not be null, because startsWith is called on it below.
            String url = mediaPlayItem.getUrl();
            boolean isPrepare = false;

            if (mOnPrepareListener != null) {
                isPrepare = mOnPrepareListener.onPrepare(mediaPlayItem);
            }

            if (mVideoView != null) {
                mVideoView.onPrepare(mediaPlayItem);
                mVideoView.setIsLocalPlay(url.startsWith("file://"));
            }

            int fileType = mediaPlayItem.getFileType();

            mVideoPath = url;
            mFileType = fileType;
            mFileName = mediaPlayItem.getFileName();
            return isPrepare;
        }
    };

    /**
     * Attaches a view, or detaches with null; a non-null view gets the cached title and local
     * flag, gets a fresh surface bound to the current player unless the check below blocks it, and
     * is wired back to this service for its controls.
     */
    public void setVideoView(VideoViewV2 videoView) {
        mVideoView = videoView;

        if (mVideoView != null) {
            if (mFileName != null)
                mVideoView.setTitle(mFileName);

            boolean isResume = true;

            if (mVideoPath != null)
                mVideoView.setIsLocalPlay(mVideoPath.startsWith("file://"));

            // The new surface is skipped only when a player exists, its open state equals
            // 268435458 and its media type equals 2; in every other case with a player the display
            // is rebound.
            if (mMediaPlayer != null
                    && mMediaPlayer.getOpenState() == 268435458
                    && mMediaPlayer.getMediaType() == 2)
                isResume = false;

            if (mMediaPlayer != null && isResume) {
                // The surface must be created before getHolder so the player is given the new
                // surface's holder.
                mVideoView.createSurfaceView();
                mMediaPlayer.setDisplay(mVideoView.getHolder());
            }

            mVideoView.setMediaPlayerControl(this);
            mVideoView.setHardwareDecoderControl(this);
            mVideoView.setAbRepeatControl(this);
        } else {
            // With no view the player keeps running but loses its display.
            if (mMediaPlayer != null)
                mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Close player.
     */
    public void close() {
        // Releases the player first; then the playlist is dropped, so navigation methods do
        // nothing until a new list is set.
        stopPlayback();

        mMediaPlayerPlayList = null;

        // Sets the field directly, so the embedded-only mapping and the try-change flag in
        // setDecoderType are not applied here.
        mDecoderType = 1;

        // The close listener runs last, after the player and playlist are already gone.
        if (mOnCloseListener != null)
            mOnCloseListener.onClose();
    }

    /**
     * Play media player play list
     */
    public void playMediaPlayerPlayList() {
        if (mMediaPlayerPlayList != null) {
            // Plays the playlist's current item through the prepare step; if the step vetoes, any
            // existing player is stopped.
            MediaPlayerItem mediaPlayerItem = mMediaPlayerPlayList.getCurrentItem();

            if (mediaPlayerItem != null) {
                if (_onPrepareListener != null) {
                    if (_onPrepareListener.onPrepare(mediaPlayerItem))
                        play(mediaPlayerItem);
                    else {
                        if (mMediaPlayer != null)
                            stopPlayback();
                    }
                } else
                    play(mediaPlayerItem);
            }

            // Cleared whenever a playlist exists, even when it has no current item to play.
            mIsReady = false;
        }
    }

    /**
     * Set media player play list.
     *
     * @param mediaPlayerPlayList Media player play list to set
     * @param mediaPlayerItem     Media player item to play for ready
     * @param isPlay              Set whether playing or not
     */
    public void setMediaPlayerPlayList(MediaPlayerPlayList mediaPlayerPlayList, MediaPlayerItem mediaPlayerItem, boolean isPlay) {
        // The old player is released before the list is swapped, so no callback from it can act on
        // the new list.
        stopPlayback();

        // Cleared so setVideoView does not apply the previous item's local flag to the new list.
        mVideoPath = null;
        mMediaPlayerPlayList = mediaPlayerPlayList;
        mIsReady = false;
        if (isPlay) {
            // With isPlay true the list must be non-null; a null item means the list picks its
            // next item.
            if (mediaPlayerItem == null)
                mediaPlayerItem = mMediaPlayerPlayList.next();

            // The current item is set even when it is null, before the prepare step runs.
            mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);

            if (mediaPlayerItem != null) {
                if (_onPrepareListener != null) {
                    if (_onPrepareListener.onPrepare(mediaPlayerItem))
                        play(mediaPlayerItem);
                    else {
                        if (mMediaPlayer != null)
                            stopPlayback();
                    }
                } else
                    play(mediaPlayerItem);
            }
        } else
            mIsReady = true;
    }

    /**
     * Play media player item
     *
     * @param mediaPlayerItem Media player item to play
     */
    public void play(MediaPlayerItem mediaPlayerItem) {
        // Does nothing without a playlist; an item that is not in the list is replaced by the
        // list's next item, so the argument only picks the item when it is a member.
        if (mMediaPlayerPlayList != null) {
            MediaPlayerItem playItem;

            // indexOfItem returning -1 means the item is not in the list.
            if (mMediaPlayerPlayList.indexOfItem(mediaPlayerItem) != -1) {
                mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
                playItem = mediaPlayerItem;
            } else
                playItem = mMediaPlayerPlayList.next();

            if (playItem != null) {
                // stopPlayback clears the current item, so the new item is recorded only after it.
                stopPlayback();

                mCurrentMediaPlayerItem = playItem;
                // A new player is built for every item, with the current decoder type, charset and
                // looping flag.
                mMediaPlayer = initMediaPlayer();

                // Embedded subtitle sources are added first, then external ones, all before the
                // data source is set.
                List<SubtitleInfo> embededSubtitles = playItem.getSubtitles();

                if (embededSubtitles != null) {
                    int embededSubtitlesSize = embededSubtitles.size();

                    for (int i = 0; i < embededSubtitlesSize; i++) {
                        SubtitleInfo subtitleInfo = embededSubtitles.get(i);

                        mMediaPlayer.addTimedTextSource(subtitleInfo.getUrl(), subtitleInfo.getName(),
                                subtitleInfo.getMimeType());
                    }
                }

                List<SubtitleInfo> subtitles = playItem.getExtSubtitles();

                if (subtitles != null) {
                    int subtitesSize = subtitles.size();

                    for (int i = 0; i < subtitesSize; i++) {
                        SubtitleInfo subtitleInfo = subtitles.get(i);

                        mMediaPlayer.addTimedTextSource(subtitleInfo.getUrl(), subtitleInfo.getName(),
                                subtitleInfo.getMimeType());
                    }
                }

                try {
                    // The inner catch swallows any exception from surface setup or setDataSource
                    // so prepareAsync is still called; the outer catches cover the runtime
                    // exceptions prepareAsync can throw.
                    try {
                        // The surface is chosen by the file type of the requested item.
                        if (mVideoView != null &&
                                (mediaPlayerItem.getFileType() == 5 ||
                                        mediaPlayerItem.getFileType() == 1 ||
                                        mediaPlayerItem.getFileType() == 11 ||
                                        mediaPlayerItem.getFileType() == 196608)) {
                            // The type test reads the argument, while the data source below comes
                            // from playItem; the two differ when the argument was not in the
                            // playlist.
                            mVideoView.createSurfaceView();
                            mMediaPlayer.setDisplay(mVideoView.getHolder());
                        }

                        mMediaPlayer.setDataSource(playItem.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns at once; playback starts later in onPrepared through the listener
                    // set in initMediaPlayer.
                    mMediaPlayer.prepareAsync();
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
    }

    public void setSubtitleCharset(String charset) {
        // Builds a player if none exists so the charset can be applied now; it is also stored for
        // players built later.
        if (mMediaPlayer == null) {
            mMediaPlayer = initMediaPlayer();
        }

        mSubtitleCharset = charset;

        if (mSubtitleCharset != null && mMediaPlayer != null) {
            mMediaPlayer.setTimedTextCharset(mSubtitleCharset);
        }
    }

    /**
     * Decoder type given to createMediaPlayer for each new player; changing it affects only the
     * next player, not the running one.
     */
    private int mDecoderType = 1;

    /**
     * A repeat of the current value returns early; type 1 is stored as 0 when only the embedded
     * player is supported, types 2 and 3 are only logged, and any other value is stored unchanged.
     */
    public void setDecoderType(int decodeType) {
        if (mDecoderType == decodeType)
            return;

        switch (decodeType) {
            case 1:
                NLog.i(TAG, "setDecodeType : DecoderType.NPLAYER");

                // On such devices a request for type 1 stores 0, so a second request for 1 passes
                // the early return again and stores 0 again.
                if (nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                    decodeType = 0;
                break;

            case 2:
            case 3:
                NLog.i(TAG, "setDecodeType : DecoderType.UPNP");
                break;
        }

        // Only marks the change when a player exists; the flag is logged in play and cleared in
        // onPrepared.
        if (mMediaPlayer != null)
            mIsTryDecoderChange = true;

        mDecoderType = decodeType;
    }

    /**
     * Both locks are created in onCreate, acquired when the playing info value arrives, and
     * released on the two stop info values and in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;

    /**
     * Puts buffering, open state and playback state back to their field defaults, then tears down
     * the player if one exists and tells the view to stop. With no player only the state and the
     * view are reset.
     */
    public void stopPlayback() {
        mIsBuffering = false;
        mPlaybackState = 268435475;
        mOpenState = 268435459;

        if (mMediaPlayer != null) {
            // The stop value goes through onInfo, so listeners and the view see it and the held
            // locks are released; this is skipped when the duration is zero or less.
            if (mMediaPlayer.getDuration() > 0)
                onInfo(mMediaPlayer, 268435475, 0);

            // The looping flag is saved so the next player from initMediaPlayer keeps it.
            mIsLooping = mMediaPlayer.isLooping();

            // These callbacks are removed before stop and release so tearing down cannot trigger
            // completion, error or prepare handling.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVideoView != null)
            mVideoView.stopPlayback();

        mCurrentMediaPlayerItem = null;
    }

    /**
     * True only after setMediaPlayerPlayList with isPlay false; each play path resets it.
     */
    private boolean mIsReady = false;

    /**
     * Get whether player is ready or not
     *
     * @return if player is ready, return true. otherwise return false.
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Set a listener which will be called when closing a media player
     *
     * @param l The callback that will be run.
     */
    public void setOnCloseListener(OnCloseListener l) {
        mOnCloseListener = l;
    }

    /**
     * Set a listener which will be called when preparing a media player
     *
     * @param l The callback that will be run.
     */
    public void setOnPrepareListener(OnPrepareListener l) {
        mOnPrepareListener = l;
    }

    /**
     * Set a listener which will be called when playback rate of the media player is changed
     *
     * @param l The callback that will be run.
     */
    public void setOnPlaybackRateChangedListener(OnPlaybackRateChangedListener l) {
        mOnPlaybackRateChangedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        mOnTimedTextListener = l;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    /**
     * Same-process clients bind and get this service instance directly through getService.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Cached copies of the last playback and open state values seen in onInfo; stopPlayback resets
     * them to these starting values.
     */
    private int mPlaybackState = 268435475;
    private int mOpenState = 268435459;
    private boolean mIsBuffering = false;

    private boolean mIsTryDecoderChange = false;

    private VideoViewV2 mVideoView;
    private boolean mIsSeekable = true;
    private boolean mIsLooping = false;

    @Override
    public IBinder onBind(@Nullable Intent intent) {
        // Every bind returns the same local binder.
        return mBinder;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returning null from onGetRoot makes the media browser framework refuse browsing
        // connections.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowser.MediaItem>> result) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A partial wake lock keeps the CPU running with the screen off, and the full Wi-Fi lock
        // keeps Wi-Fi active, while playback runs.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
    }

    public void onPause() {
        // Forwards the pause only when the player's open state equals 268435458, the same value
        // setVideoView tests.
        if (mMediaPlayer != null &&
                mMediaPlayer.getOpenState() == 268435458) {

            mMediaPlayer.onPause();
        }
    }

    public void onResume() {
        // Forwards the resume under the same open-state test as onPause.
        if (mMediaPlayer != null &&
                mMediaPlayer.getOpenState() == 268435458) {
            mMediaPlayer.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping first lets the stop info release the locks; the checks below release any that
        // are still held.
        stopPlayback();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        if (mWifiLock != null && mWifiLock.isHeld())
            mWifiLock.release();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The service stops itself when the user removes the app's task.
        stopSelf();
    }

    @Override
    public boolean canPause() {
        // Pausing is offered only while the player is actually playing.
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();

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
    public double getCurrentPosition() {
        // Returns 0 without a player; doForward and playPrevFile treat this value as milliseconds.
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();

        return 0;
    }

    @Override
    public double getDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getDuration();
        return 0;
    }

    public double getPlaybackRate() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getPlaybackRate();
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();

        return false;
    }

    public boolean isShowDrillModeSubtitle() {
        return false;
    }

    public boolean isShowLyrics() {
        return false;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public void seekTo(double pos) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(pos);
    }

    @Override
    public void seekTo(double lRepeatA, double lRepeatB, double lGapFrontBack) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(lRepeatA, lRepeatB, lGapFrontBack);
    }

    @Override
    public void setPlaybackRate(double fRate) {
        // The rate listener is notified only when a player exists to take the new rate.
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackRate(fRate);
            if (mOnPlaybackRateChangedListener != null)
                mOnPlaybackRateChangedListener.onPlaybackRateChanged(fRate);
        }
    }

    public void setShowLyrics(boolean isShowLyrics) {

    }

    public void start() {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    public void suspendPause() {

    }

    public void suspendResume() {

    }

    /**
     * Steps back through the playlist, or restarts the current item once more than five seconds
     * have played. For example, at position 7000 it seeks to 0, while at 3000 it moves to the
     * previous item. The old player is stopped before the prepare step, so a veto leaves nothing
     * playing.
     */
    @Override
    public void playPrevFile() {
        if (mMediaPlayerPlayList != null) {
            // Past the first five seconds, restart the current item instead.
            if (mMediaPlayer != null &&
                    mMediaPlayer.getOpenState() == 268435458) {
                if (mMediaPlayer.getCurrentPosition() >= 5000) {
                    mMediaPlayer.seekTo(0);
                    return;
                }
            }

            MediaPlayerItem mediaPlayerItem = mMediaPlayerPlayList.previous();

            if (mediaPlayerItem != null) {
                stopPlayback();

                if (_onPrepareListener != null) {
                    if (_onPrepareListener.onPrepare(mediaPlayerItem)) {
                        play(mediaPlayerItem);
                    }
                } else
                    play(mediaPlayerItem);
            }
        }
    }

    public void doForward() {
        // The skip in seconds comes from DataManager and is scaled to milliseconds.
        double iSkipTime = DataManager.getInstance(this).getFastFoward() * 1000.0f;
        double fCurPos = (double) (getCurrentPosition() + iSkipTime);

        // A target past the end is pulled back to five seconds before the end, never below 0. For
        // example, with position 100000, duration 120000 and a 30 s skip, 130000 becomes 115000;
        // with duration 3000 the target becomes 0.
        if (fCurPos > getDuration())
            fCurPos = Math.max(0, getDuration() - 5 * 1000);

        // The cast drops any fraction of a millisecond.
        seekTo((int) fCurPos);
    }

    public void doBackward() {
        double iSkipTime = DataManager.getInstance(this).getFastBackFoward() * 1000.0f;
        // With position 4000 and a 10 s skip the target is -6000, which is clamped to 0.
        double fCurPos = (double) (getCurrentPosition() - iSkipTime);

        if (fCurPos < 0)
            fCurPos = 0;

        seekTo((int) fCurPos);
    }

    /**
     * With a view attached the view handles it; otherwise the music stream volume moves up by a
     * tenth of its range. For example, max 15 and current 7 give 0.467, raised to 0.567, times 15
     * gives 8.5, and truncation sets 8.
     */
    public void doVolumeUp() {
        if (mVideoView != null) {
            mVideoView.doVolumeUp();
        } else {
            // Do increase volume
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int nMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double nCurVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Dividing by max/100 and then by 100 gives current divided by max, a fraction from 0
            // to 1.
            double fRate = nCurVolume / (nMax / 100f) / 100.0f;

            fRate += 0.1f;

            if (fRate < 0.0f)
                fRate = 0.0f;
            if (fRate > 1.0)
                fRate = 1.0;

            nCurVolume = fRate * nMax;

            // From API level 23 the volume changes with no flags; below it the system volume UI is
            // shown.
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) nCurVolume, 0);
            else
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) nCurVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Lowers the music stream volume by a tenth of its range, clamped at 0. For example, max 15
     * and current 1 give 0.067, lowered to -0.033, which is clamped to 0 and sets volume 0.
     */
    public void doVolumeDown() {
        if (mVideoView != null) {
            mVideoView.doVolumeDown();
        } else {
            // Do decrease volume
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int nMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double nCurVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            double fRate = nCurVolume / (nMax / 100f) / 100.0f;

            fRate -= 0.1f;

            if (fRate < 0.0f)
                fRate = 0.0f;
            if (fRate > 1.0)
                fRate = 1.0;

            nCurVolume = fRate * nMax;

            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) nCurVolume, 0);
            else
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) nCurVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Moves the playlist forward; when next returns null nothing changes and the current player
     * keeps playing.
     */
    public void playNextFile() {
        if (mMediaPlayerPlayList != null) {
            MediaPlayerItem mediaPlayerItem = mMediaPlayerPlayList.next();

            if (mediaPlayerItem != null) {
                // The current player is stopped before the prepare step, so a veto leaves nothing
                // playing.
                stopPlayback();

                if (_onPrepareListener != null) {
                    getPackageName();

                    if (_onPrepareListener.onPrepare(mediaPlayerItem)) {
                        play(mediaPlayerItem);
                    }
                } else
                    play(mediaPlayerItem);
            }
        }
    }

    /**
     * The playlist receives the current item along with the shuffle flag.
     */
    public void setShuffle(boolean isShuffle) {
        if (mMediaPlayerPlayList != null)
            mMediaPlayerPlayList.setShuffle(isShuffle, mMediaPlayerPlayList.getCurrentItem());
    }

    public void setMediaListRepeat(boolean isMediaListRepeat) {
        if (mMediaPlayerPlayList != null)
            mMediaPlayerPlayList.setMediaListRepeat(isMediaListRepeat);
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Stored as well as applied, so a player built later by initMediaPlayer gets the same
        // flag.
        mIsLooping = isLooping;

        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(isLooping);
    }

    public MediaPlayerPlayList getMediaPlayerPlayList() {
        return mMediaPlayerPlayList;
    }

    /**
     * When the prepare step exists, the playlist must be non-null, because the item is made
     * current before the step runs; a veto stops any existing player.
     */
    public void playMediaPlayItem(MediaPlayerItem mediaPlayerItem) {
        if (_onPrepareListener != null) {
            mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);

            if (_onPrepareListener.onPrepare(mediaPlayerItem)) {
                play(mediaPlayerItem);
            } else {
                if (mMediaPlayer != null)
                    stopPlayback();
            }
        } else
            play(mediaPlayerItem);
    }

    /**
     * Get decoder type
     *
     * @return type
     */
    public int getDecoderType() {
        return mDecoderType;
    }

    public String getDecoderName() {
        // Returns an empty name when there is no player.
        return mMediaPlayer != null ? mMediaPlayer.getDecoderName() : "";
    }

    @Override
    public boolean isLooping() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isLooping();

        return false;
    }

    public int getMediaType() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getMediaType();

        return 0;
    }

    public void selectSubtitleTrack(int index, boolean select) {
        if (mMediaPlayer != null)
            mMediaPlayer.selectSubtitleTrack(index, select);
    }

    public void selectVideoTrack(int index) {
        if (mMediaPlayer != null)
            mMediaPlayer.selectVideoTrack(index);
    }

    public void selectAudioTrack(int index) {
        if (mMediaPlayer != null)
            mMediaPlayer.selectAudioTrack(index);
    }

    public void selectTrack(int index) {
        if (mMediaPlayer != null) {
            mMediaPlayer.selectTrack(index);
        }
    }

    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        // Returns null rather than an empty list when there is no player.
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleTrackInfos();

        return null;
    }

    public void deselectTrack(int index) {
        if (mMediaPlayer != null)
            mMediaPlayer.deselectTrack(index);
    }

    public ArrayList<TrackInfo> getTrackInfos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getTrackInfo();

        return null;
    }

    public void setSubtitleDelay(double delay) {
        if (mMediaPlayer != null)
            mMediaPlayer.setSubtitleDelay(delay);
    }

    /**
     * Get subtitle delay
     *
     * @return delay
     */
    public double getSubtitleDelay() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleDelay();
        return 0;
    }

    /**
     * Get the subtitle list of the player.
     *
     * @return List<Subtitle>
     */
    public List<Subtitle> getSubtitleList() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleList();
        return null;
    }

    public void addTimedTextSource(String path, String subPath, String mimeType) {
        if (mMediaPlayer != null)
            mMediaPlayer.addTimedTextSource(path, subPath, mimeType);
    }

    public void removeTimedTextSource(String path) {
        if (mMediaPlayer != null)
            mMediaPlayer.removeTimedTextSource(path);
    }

    public double seekToPreviousSubtitlePos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.seekToPreviousSubtitlePos();
        return 0;
    }

    public double seekToNextSubtitlePos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.seekToNextSubtitlePos();
        return 0;
    }

    public double getAudioDelayTime() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getAudioDelayTime();
        return 0;
    }

    public void setAudioDelayTime(double delayTime) {
        if (mMediaPlayer != null)
            mMediaPlayer.setAudioDelayTime(delayTime);
    }

    public double getVolume() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getVolume();

        // Without a player this reports full volume, 1.0, and getAudioBoost reports 100.0.
        return 1.0;
    }

    public void setVolume(double volume) {
        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(volume);
    }

    public void setStreamVolume(double volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setStreamVolume(volume);
        }
    }

    public void setAudioBoost(double gain) {
        if (mMediaPlayer != null)
            mMediaPlayer.setAudioBoost(gain);
    }

    public double getAudioBoost() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getAudioBoost();

        return 100.0;
    }

    public boolean isSPDIFOutput() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isSPDIFOutput();

        return false;
    }

    public void setSPDIFOutput(boolean isSPDIFOutput) {
        if (mMediaPlayer != null)
            mMediaPlayer.setSPDIFOutput(isSPDIFOutput);
    }

    public boolean isAvaiableLyrics() {
        // True only for a non-null, non-empty lyrics string.
        if (mMediaPlayer == null || mMediaPlayer.getLyrics() == null)
            return false;
        return mMediaPlayer.getLyrics().length() > 0 ? true : false;
    }

    public String getLyrics() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getLyrics();
        return null;
    }

    public Bitmap getAttachedPicture() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAttachedPicture();
        }
        return null;
    }

    public double getVideoWidth() {
        // Without a player the video size is reported as 1280 by 720.
        if (mMediaPlayer != null)
            return mMediaPlayer.getVideoWidth();
        else
            return 1280;
    }

    public double getVideoHeight() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getVideoHeight();
        else
            return 720;
    }

    /**
     * Toggle screen layout of fullscreen or not.
     */
    public void toggleScreen() {
        if (null != mVideoView)
            mVideoView.toggleScreen();
    }

    public boolean isBuffering() {
        return mIsBuffering;
    }

    /**
     * With notify true, a buffering info of 701 or 702 is sent through onInfo; onInfo calls back
     * here with notify false, so there is no loop. The player passed along may be null.
     */
    public void setBuffering(boolean isBuffering, boolean notify) {
        mIsBuffering = isBuffering;

        if (notify) {
            if (isBuffering)
                onInfo(mMediaPlayer, 701, 0);
            else
                onInfo(mMediaPlayer, 702, 0);
        }
    }

    /**
     * Returns the value cached by onInfo, not a live query of the player.
     */
    public int getOpenState() {
        return mOpenState;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
        if (mMediaPlayer != null)
            mMediaPlayer.setEnabledEmbeddedSubtitleFonts(enabled);
    }

    public void beginPreview() {
        String packageName = getPackageName();
        boolean isLocalFile = false;
        if (mCurrentMediaPlayerItem != null) {
            String path = mCurrentMediaPlayerItem.getUrl();
            if (path.startsWith("file://") || path.startsWith("/"))
                isLocalFile = true;
        }
        boolean usePreview = false;

        if (isLocalFile) {
            usePreview = true;
        } else if (packageName.equalsIgnoreCase("com.peldavo.nplayer.pro") && !Util.isCellular(this))
            usePreview = true;

        startScrubbing(usePreview);
        // Clears buffering and notifies listeners, so no buffering indicator stays up during
        // preview.
        setBuffering(false, true);
    }

    public void endPreview() {
        stopScrubbing();

        // A buffering-off info is sent only when buffering was set.
        if (isBuffering())
            setBuffering(false, true);
    }

    public double getPlayTime() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getPlayTime();

        // -1 without a player, which keeps it apart from a real time of 0.
        return -1;
    }

    public double getRealPlayTime() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getRealPlayTime();

        return -1;
    }

    public void setABRepeatMode(int mode) {
        if (mMediaPlayer != null)
            mMediaPlayer.setABRepeatMode(mode);
    }

    public void setABRepeatStartPosition(double position) {
        if (mMediaPlayer != null)
            mMediaPlayer.setABRepeatStartPosition(position);
    }

    public void setABRepeatEndPostion(double position) {
        if (mMediaPlayer != null)
            mMediaPlayer.setABRepeatEndPosition(position);
    }

    public double getABRepeatStartPosition() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getABRepeatStartPosition();

        // -1 means no player, as for the other AB repeat getters.
        return -1;
    }

    public double getABRepeatEndPosition() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getABRepeatEndPosition();

        return -1;
    }

    public boolean isABRepeatMode() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isABRepeatMode();

        return false;
    }

    public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener) {
        // The listener goes only to the current player; initMediaPlayer does not set one on a
        // player built later.
        if (mMediaPlayer != null)
            mMediaPlayer.setOnABRepeatListener(listener);
    }

    @Override
    public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
        return mMediaPlayer != null ? mMediaPlayer.getCurABRepeatInfo() : null;
    }

    public boolean isHardwareVideoDecodingAvailable() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isHardwareVideoDecodingAvailable();

        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isHardwareVideoDecodingEnabled();
        return false;
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled) {
        if (mMediaPlayer != null)
            mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
    }

    @Override
    public boolean getHardwareCodecEnabled(String codecName) {
        if (mMediaPlayer != null)
            return mMediaPlayer.getHardwareCodecEnabled(codecName);
        return false;
    }

    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enabled) {
        if (mMediaPlayer != null)
            mMediaPlayer.setHardwareCodecEnabled(codecName, enabled);
    }

    /**
     * Starts playback as soon as the player is ready, then posts an "onPrepared" notification,
     * calls the view and then the client listener, and clears the decoder-change flag.
     */
    protected void onPrepared(MediaPlayer player) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (player.getDecoderType() == 1) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.isVolumeFixed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        player.start();

        NotificationCenter.defaultCenter().postNotification("onPrepared", null);

        if (mVideoView != null) {
            mVideoView.onPrepared(player);
        }

        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(player);

        if (mIsTryDecoderChange)
            mIsTryDecoderChange = false;
    }

    protected boolean onError(MediaPlayer player, int what, int extra) {
        // Removing the completion listener keeps the failed player from also completing and moving
        // on through the playlist.
        player.setOnCompletionListener(null);

        // Errors of decoder types 2 and 3 fall back to decoder type 1.
        if (player.getDecoderType() == 2 ||
                player.getDecoderType() == 3) {
            // setDecoderType may store 0 instead of 1 on embedded-only devices; play then rebuilds
            // the player for the same item with that type, and true reports the error as handled.
            setDecoderType(1);
            if (mCurrentMediaPlayerItem != null)
                play(mCurrentMediaPlayerItem);
            return true;
        }

        // Errors from other decoder types go to the client listener, and false is returned when
        // there is none.
        if (mOnErrorListener != null)
            return mOnErrorListener.onError(player, what, extra);

        return false;
    }

    /**
     * The client listener sees each info first, then the service updates its own state, and the
     * view is told last. Values the switch does not name are only forwarded.
     */
    protected void onInfo(MediaPlayer player, int what, int extra) {
        if (mOnInfoListener != null)
            mOnInfoListener.onInfo(player, what, extra);

        switch (what) {
            case 701:
                // notify is false here because this call already comes from an info event.
                setBuffering(true, false);
                break;

            case 702:
                setBuffering(false, false);
                break;

            // These five values are stored as the open state returned by getOpenState.
            case 268435457:
                mOpenState = what;
                break;

            case 268435458:
                mOpenState = what;
                break;

            case 268435459:
                mOpenState = what;
                break;

            case 268435460:
                mOpenState = what;
                break;

            case 268435461:
                mOpenState = what;
                break;

            // Both of these values are stored as the playback state and release any held lock;
            // stopPlayback sends the second one itself.
            case 268435474:
            case 268435475:
                mPlaybackState = what;
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                if (mWifiLock != null && mWifiLock.isHeld())
                    mWifiLock.release();
                break;

            // The value logged as playing takes both locks and records the playback state.
            case 268435473:
                NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PLAYING");

                // Each lock is acquired only when not already held; Android locks are
                // reference-counted by default, so repeat acquires would need the same number of
                // releases.
                if (mWifiLock != null && !mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                    NLog.i(TAG, "mWifiLock.acquire");
                }

                if (mWakeLock != null && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                    NLog.i(TAG, "mWakeLock.acquire");
                }

                mPlaybackState = what;
                break;
        }

        if (mVideoView != null)
            mVideoView.onInfo(player, what, extra);
    }

    protected void onTimedText(MediaPlayer player, String timedText) {
        // The view gets each subtitle line before the client listener does.
        if (mVideoView != null)
            mVideoView.onTimedText(player, timedText);

        if (mOnTimedTextListener != null)
            mOnTimedTextListener.onTimedText(player, timedText);
    }

    protected void onTimedBitmap(MediaPlayer player, Bitmap bitmap) {
        if (mVideoView != null)
            mVideoView.onTimedBitmap(player, bitmap);
    }

    protected void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        if (mVideoView != null)
            mVideoView.onVideoSizeChanged(player, width, height);

        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
    }

    protected void onSubtitleDownloadComplete() {
        // Passes the service's current player, not a player from the callback.
        if (mVideoView != null)
            mVideoView.onSubtitleDownloadComplete(mMediaPlayer);
    }

    protected void onVideoDecoderChanged(MediaPlayer player, boolean isHardware) {

    }

    protected void onAudioStreamChanged(MediaPlayer player, int audioStreamIndex) {
        // Other components receive the new audio stream index through the notification centre.
        NotificationCenter.defaultCenter().postNotification("onAudioStreamChanged",
                Integer.valueOf(audioStreamIndex));

        String audioCodec = getCurrentAudioCodec(player);
        // A toast appears only when the selected audio track is unsupported and its name is known;
        // the name is upper-cased in parentheses after the string resource, so a name "abc" shows
        // as "(ABC)".
        if (!isSupportAudioCodec(player)) {
            if (audioCodec != null)
                Toast.makeText(this, String.format("%s (%s)", getString(R.string.not_support_code), audioCodec.toUpperCase()), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onVideoStreamChanged(MediaPlayer player, int videoStreamIndex) {
        // Other components receive the new video stream index through the notification centre.
        NotificationCenter.defaultCenter().postNotification("onVideoStreamChanged",
                Integer.valueOf(videoStreamIndex));

        TrackInfo videoTrackInfo = getCurrentVideoTrackInfo(player, videoStreamIndex);

        if (videoTrackInfo != null && videoTrackInfo.get("isDivxPacked")) {
            TimeZone tz = TimeZone.getDefault();
            String cc = Util.convertTimeZoneToCountry(tz.getID());

            if (!cc.equalsIgnoreCase("US") && !cc.startsWith("US/")) {
                // Nothing is done for DivX packed video outside the US.
            }
        }
    }

    /**
     * Types 0 to 3 give a player, and type 1 becomes 0 when only the embedded player is
     * supported. Any other type, or an exception during construction, gives null.
     */
    protected MediaPlayer createMediaPlayer(int decorderType) {
        MediaPlayer mediaPlayer;

        try {
            int playerType = decorderType;

            if (playerType == 1 &&
                    nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                playerType = 0;

            switch (playerType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // The player is built with this service as its context and with the mapped
                    // type.
                    mediaPlayer = new com.peldavo.nplayer.media.MediaPlayer(
                            this, playerType);
                    break;
                default:
                    mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer = null;
        }

        return mediaPlayer;
    }

    /**
     * Builds a player for the current decoder type, applies the stored charset, the subtitle
     * settings from DataManager and the saved looping flag, and routes every player callback to
     * this service.
     */
    private MediaPlayer initMediaPlayer() {
        MediaPlayer mediaPlayer = createMediaPlayer(mDecoderType);
        // The new player is told onPause at once; the service's onResume forwards a resume later,
        // once the open state matches.
        mediaPlayer.onPause();

        mIsSeekable = true;

        if (mSubtitleCharset != null)
            mediaPlayer.setTimedTextCharset(mSubtitleCharset);

        mediaPlayer.setExternalSubtitleEnabled(DataManager.getInstance(this).isExternalSubtitle());
        mediaPlayer.setEnabledEmbeddedSubtitleFonts(DataManager.getInstance(this).isBuiltinSubtitle());
        mediaPlayer.setLooping(mIsLooping);

        if (mSubtitleCharset != null)
            mediaPlayer.setTimedTextCharset(mSubtitleCharset);

        // On completion it posts a notification, then calls the view and then the client listener,
        // and afterwards chooses the next step from the repeat mode.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                NLog.i(TAG, "onCompletion");
                NotificationCenter.defaultCenter().postNotification("onCompletion",
                        null);

                if (mVideoView != null) {
                    mVideoView.onCompletion(mp);
                }

                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(mp);

                // With repeat set to neither one nor all and the last item finished, close runs.
                // For example, with three items and no repeat, finishing item 3 closes the player.
                if (mMediaPlayerPlayList.getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE &&
                        mMediaPlayerPlayList.getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL &&
                        mMediaPlayerPlayList.getCurrentItem() == mMediaPlayerPlayList.getLastItem()) {
                    close();
                }

                if (!mp.isLooping()) {
                    // After close the playlist is null, so this check stops any move past the last
                    // item.
                    if (mMediaPlayerPlayList != null) {
                        MediaPlayerPlayList.REPEAT_MODE repeatMode = mMediaPlayerPlayList.getRepeatMode();

                        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE) {
                            // With no repeat it moves on only while there is a next item.
                            if (mMediaPlayerPlayList.hasNext()) {
                                playNextFile();
                            }
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                            // Repeat-one replays on the same player without rebuilding it.
                            seekTo(0);
                            start();
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                            // Repeat-all always asks for the next item; whether it wraps past the
                            // end is up to the playlist.
                            playNextFile();
                        }
                    }
                } else
                    NLog.i(TAG, "onCompletion looping " + mp.isLooping());
            }
        });

        // Each listener below only forwards to the matching protected handler, so a subclass can
        // override that handler to change behaviour.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return MediaPlayerService.this.onError(mp, what, extra);
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                MediaPlayerService.this.onInfo(mp, what, extra);
                // Returning false leaves the info unconsumed by this listener.
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MediaPlayerService.this.onPrepared(mp);
            }
        });

        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, String text) {
                MediaPlayerService.this.onTimedText(mp, text);
            }
        });

        mediaPlayer.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {
            @Override
            public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap) {
                MediaPlayerService.this.onTimedBitmap(mp, bitmap);
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                MediaPlayerService.this.onVideoSizeChanged(player, width, height);
            }
        });

        mediaPlayer.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
            @Override
            public void onSubtitleDownloadComplete() {
                MediaPlayerService.this.onSubtitleDownloadComplete();
            }
        });

        mediaPlayer.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {
            @Override
            public void onVideoDecoderChanged(MediaPlayer player, boolean isHardware) {
                MediaPlayerService.this.onVideoDecoderChanged(player, isHardware);
            }
        });

        mediaPlayer.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener() {
            @Override
            public void onAudioStreamChanged(MediaPlayer player, int audioStreamIndex) {
                MediaPlayerService.this.onAudioStreamChanged(player, audioStreamIndex);
            }
        });

        mediaPlayer.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener() {
            @Override
            public void onVideoStreamChanged(MediaPlayer player, int videoStreamIndex) {
                MediaPlayerService.this.onVideoStreamChanged(player, videoStreamIndex);
            }
        });

        mediaPlayer.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener() {
            @Override
            public void onTrackSelected(MediaPlayer player, int type, boolean isSelected) {

            }
        });

        return mediaPlayer;
    }

    /**
     * Looks up the track by the stream index in the player's full track list; -1 or an index at or
     * past the list size gives null.
     */
    private TrackInfo getCurrentVideoTrackInfo(MediaPlayer mediaplayer, int videoStreamIndex) {
        TrackInfo trackInfo = null;

        ArrayList<TrackInfo> videoTrackInfos = mediaplayer.getTrackInfo();
        int selectTrackIndex = videoStreamIndex;

        NLog.i(TAG, "getCurrentVideoCodec : " + selectTrackIndex);

        if (selectTrackIndex != -1 && selectTrackIndex < videoTrackInfos.size()) {
            trackInfo = videoTrackInfos.get(selectTrackIndex);
            if (trackInfo != null) {
                return trackInfo;
            }
        }
        return null;
    }

    /**
     * Returns the name of the selected audio track, or null when no stream is selected (-1), the
     * index is out of range, or the entry is null.
     */
    private String getCurrentAudioCodec(MediaPlayer mediaplayer) {
        ArrayList<TrackInfo> trackInfos = mediaplayer.getTrackInfo();
        int selectTrackIndex = mediaplayer.getSelectedAudioStreamIndex();

        NLog.i(TAG, "getCurrentAudioCodec : " + selectTrackIndex);

        if (selectTrackIndex != -1 && selectTrackIndex < trackInfos.size()) {
            TrackInfo trackInfo = trackInfos.get(selectTrackIndex);
            if (trackInfo != null) {
                return trackInfo.getName();
            }
        }
        return null;
    }

    /**
     * Reports an audio codec as supported when no audio stream is selected (a negative index),
     * when its track is enabled, or when S/PDIF output is on. For example, a disabled track with
     * S/PDIF on still counts as supported.
     */
    private boolean isSupportAudioCodec(MediaPlayer mediaplayer) {
        boolean isSupport = true;

        int currentSelAudioStreamIndex = mediaplayer.getSelectedAudioStreamIndex();

        if (currentSelAudioStreamIndex < 0)
            return true;

        ArrayList<TrackInfo> trackInfos = mediaplayer.getTrackInfo();
        TrackInfo trackInfo = null;

        try {
            trackInfo = trackInfos.get(currentSelAudioStreamIndex);
            NLog.i(TAG, "isSupportAudioCodec : " + trackInfo.getName() + " " + trackInfo.isEnabled());
            if (trackInfo != null) {
                isSupport = trackInfo.isEnabled() ||
                        mediaplayer.isSPDIFOutput();
            }
        } catch (IndexOutOfBoundsException e) {
            // An index past the track list is logged and treated as supported.
            e.printStackTrace();
        }

        return isSupport;
    }

    @Override
    public void setShowDrillModeSubtitle(boolean show) {

    }

    @Override
    public void startScrubbing(boolean useAccurateTimeSeek) {
        if (mMediaPlayer != null)
            mMediaPlayer.startScrubbing(useAccurateTimeSeek);
    }

    @Override
    public void scrubToTime(double position) {
        if (mMediaPlayer != null)
            mMediaPlayer.scrubToTime(position);
    }

    @Override
    public void stopScrubbing() {
        if (mMediaPlayer != null)
            mMediaPlayer.stopScrubbing();
    }

    @Override
    public boolean isScrubbing() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isScrubbing();
        return false;
    }

    @Override
    public void setDrillMode(boolean mode) {
        if (mMediaPlayer != null)
            mMediaPlayer.setDrillMode(mode);
    }

    @Override
    public boolean isDrillMode() {
        // The field is read once, so the null check and the call use the same player even if the
        // field changes between them.
        MediaPlayer mediaPlayer = mMediaPlayer;

        if (mediaPlayer != null)
            return mediaPlayer.isDrillMode();

        return false;
    }

    @Override
    public void setMaxDrillCount(int count) {
        MediaPlayer mediaPlayer = mMediaPlayer;

        if (mediaPlayer != null)
            mediaPlayer.setMaxDrillCount(count);
    }

    @Override
    public int getMaxDrillCount() {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null)
            return mediaPlayer.getMaxDrillCount();
        return 0;
    }

    @Override
    public void showSubtitle(boolean show) {
        if (mMediaPlayer != null)
            mMediaPlayer.showSubtitle(show);
    }

    @Override
    public void setTTSEnabled(boolean enabled) {
        MediaPlayer mediaPlayer = mMediaPlayer;

        if (mediaPlayer != null)
            mediaPlayer.setTTSEnabled(enabled);
    }

    @Override
    public boolean getTTSEnabled() {
        MediaPlayer mediaPlayer = mMediaPlayer;

        if (mediaPlayer != null)
            return mediaPlayer.getTTSEnabled();
        return false;
    }

    /**
     * Called at the end of close, after the player is released and the playlist dropped.
     */
    @SuppressWarnings("EmptyMethod")
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Returning true lets the item play; false makes the caller stop any existing player instead.
     */
    @SuppressWarnings("EmptyMethod")
    public interface OnPrepareListener {
        boolean onPrepare(MediaPlayerItem mediaPlayerItem);
    }

    /**
     * Called with the new rate after setPlaybackRate, and only when a player exists.
     */
    public interface OnPlaybackRateChangedListener {
        void onPlaybackRateChanged(double rate);
    }
}
