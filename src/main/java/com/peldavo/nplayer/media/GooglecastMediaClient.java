/*
 * Drives playback on a Cast receiver through the app's IMediaPlayer interface. setDataSource only
 * stores the URL. Loading starts later, when a subtitle-download notification reaches update() or
 * a Cast session starts. loadMedia proxies the URL through the local HttpServer, may start an HLS
 * session, then runs MakeSubtitleTask, which exports subtitles as VTT files and builds a MediaInfo
 * off the main thread before loading it on the RemoteMediaClient. MediaResultCallback marks the
 * player prepared, fires listeners and reapplies the selected subtitle ids, while the
 * RemoteMediaClient listeners feed position, duration and player state back into cached fields and
 * info callbacks.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.net.GooglecastDevice;
import com.peldavo.nplayer.net.HLSSession;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so the NotificationCenter can deliver the subtitle-download notification to
 * update(), which is what kicks off loading in both construction paths.
 */
public class GooglecastMediaClient implements IMediaPlayer, Observer {
    public static final String TAG = "ChromecastMediaClient";

    private Context mContext;
    /**
     * Set only by the device constructor; used by update() to request a connection and by
     * getDecoderName for the display name.
     */
    private GooglecastDevice mCastDevice;
    /**
     * Set only by the constructor that receives a ready RemoteMediaClient; getDecoderName falls
     * back to it when no device is held.
     */
    private String mFriendlyName;
    /**
     * Filled by onSessionStarted or update(); read by loadMedia to obtain a client and by
     * setStreamVolume; stop() clears it.
     */
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    /**
     * Registered with the SessionManager only in the device constructor; release() unregisters it
     * and sets the field to null.
     */
    private SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * Registered with a 100 ms interval, so the cached position and duration refresh about ten
     * times a second and the getters never query the client.
     */
    private RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progressMs, long durationMs) {
            // Both values arrive in milliseconds from the Cast framework and are returned as-is by
            // getCurrentPosition and getDuration.
            mCurrentPosition = progressMs;
            mDuration = durationMs;
        }
    };
    /**
     * Only onStatusUpdated does work; the other callbacks just log.
     */
    private RemoteMediaClient.Listener mListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            Log.i(TAG, "onStatusUpdated");
            // Every status change is translated into info and completion callbacks, but
            // updatePlaybackState ignores it until a load has succeeded.
            updatePlaybackState();
        }

        @Override
        public void onMetadataUpdated() {
            Log.i(TAG, "onMetadataUpdated");
        }

        @Override
        public void onQueueStatusUpdated() {
            Log.i(TAG, "onQueueStatusUpdated");
        }

        @Override
        public void onPreloadStatusUpdated() {
            Log.i(TAG, "onPreloadStatusUpdated");
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            Log.i(TAG, "onSendingRemoteMediaRequest");
        }

        @Override
        public void onAdBreakStatusUpdated() {
            Log.i(TAG, "onAdBreakStatusUpdated");
        }
    };
    /**
     * Null until a session supplies one or the first constructor passes one in; getters return 0
     * and control calls do nothing while it is null, and stop() clears it.
     */
    private RemoteMediaClient mRemoteMediaClient;
    /**
     * Scrubbing defers the seek: scrubToTime only records the target, and stopScrubbing performs a
     * single seek.
     */
    private boolean mIsScrubbing = false;
    private double mLastScrubbingTime;
    /**
     * Recreated on each loadMedia; its video and audio tracks lead the list from getTrackInfo, and
     * the previous session is stopped before it is replaced.
     */
    private HLSSession mHLSSession;

    private String mUrl;
    private boolean mIsLooping = false;
    /**
     * False from the start of loadMedia until a successful load result; track selection and
     * playback-state updates are skipped while it is false.
     */
    private boolean mIsPrepared = false;
    // Internal playback state code, tracked separately from the cast player state
    private int mPlaybackState = 0;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
    private IMediaPlayer.OnVideoStreamChangedListener mOnVideoStreamChangedListener;
    private IMediaPlayer.OnAudioStreamChangedListener mOnAudioStreamChangedListener;
    private IMediaPlayer.OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;

    /**
     * Created on the constructing thread, so posted callbacks run on that thread's looper; stop()
     * sets it to null, which is why every post checks it under a lock.
     */
    private Handler mHandler = new Handler();
    /**
     * Rebuilt by buildMediaInfo with one entry per subtitle track that exported successfully;
     * getTrackCount reads it, while getTrackInfo builds its own list.
     */
    private ArrayList<TrackInfo> mTrackInfoList = new ArrayList<TrackInfo>();
    private int mSelectTrack = -1;
    private long mCurrentPosition = -1;
    private long mDuration = -1;
    /**
     * Keys are global subtitle track indices, counted across all Subtitle objects in list order,
     * and they equal the MediaTrack ids assigned in buildMediaInfo; keys mapped to true become the
     * receiver's active track ids.
     */
    private HashMap<Long, Boolean> mSelectSubtitleMap = new HashMap<Long, Boolean>();
    /**
     * Per-type indices, counting only audio or only video tracks, passed to the HLS session as its
     * default tracks; changing either one reloads the media.
     */
    private int mCurrentAudioTrack = 0;
    private int mCurrentVideoTrack = 0;

    /**
     * Written on the background thread by MakeSubtitleTask and read in its onPostExecute on the
     * main thread.
     */
    private MediaInfo mMediaInfo;
    private MakeSubtitleTask mMakeSubtitleTask;
    private ArrayList<Subtitle> mSubtitleList;
    /**
     * Only stored and reported back by isFullyStyledAss.
     */
    private boolean mIsFullyStyledAss;


    /**
     * Of these callbacks, only session start and session end do anything; the others just log.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
            Log.e(TAG, "onSessionStarting");
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.i(TAG, "onSessionStarted");
            // Keeps the session so loadMedia can take its RemoteMediaClient.
            mCastSession = session;

            // Loads only when no client is attached yet, which avoids a second load if update()
            // already attached one.
            if (mRemoteMediaClient == null) {
                loadMedia();
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int i) {
            Log.e(TAG, "onsessionStartFailed");
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.e(TAG, "onSessionEnding");

        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.e(TAG, "onSessionResumed");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int i) {
            Log.e(TAG, "onSessionResumeFailed");

        }

        @Override
        public void onSessionSuspended(CastSession session, int i) {
            Log.e(TAG, "onSessionSuspended");

        }

        @Override
        public void onSessionEnded(CastSession session, int i) {
            Log.i(TAG, "onSessionEnded : "+ i);
            // A session end counts as an error only when media was attached and an error listener
            // exists; it is reported on the handler thread with codes 0 and 0.
            if(mRemoteMediaClient!=null && mOnErrorListener!=null) {
                synchronized (GooglecastMediaClient.class) {
                    if(mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mOnErrorListener!=null)
                                    mOnErrorListener.onError(GooglecastMediaClient.this, 0, 0);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onSessionResuming(CastSession session, String s) {
            Log.i(TAG, "onSessionResuming");
        }
    }

    /**
     * Receives the result of a load request; the operation name appears only in the failure log,
     * and MakeSubtitleTask passes an empty string.
     */
    private class MediaResultCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {
        private final String mOperationName;

        public MediaResultCallback(String operationName) {
            mOperationName = operationName;
        }

        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
            final Status status = mediaChannelResult.getStatus();
            Log.i(TAG, "onResult : "+ status.isSuccess());
            Log.i(TAG, "onResult : "+ status.getStatusCode());
            Log.i(TAG, "onResult : "+ status.getStatusMessage());
            // On failure, the receiver's status code is forwarded to the error listener on the
            // handler thread.
            if (!status.isSuccess()) {
                synchronized (GooglecastMediaClient.this) {
                    if(mHandler!=null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnErrorListener != null) {
                                    mOnErrorListener.onError(GooglecastMediaClient.this, status.getStatusCode(), 0);
                                }
                            }
                        });
                    }
                }
                Log.w(TAG, mOperationName + " failed: " + status.getStatusCode());
            }
            else {
                // On success, the player is marked prepared and position and duration are copied
                // from the client, so getters have values before the first progress tick.
                mIsPrepared =true;
                if (mRemoteMediaClient != null) {
                    mCurrentPosition = mRemoteMediaClient.getApproximateStreamPosition();
                    mDuration = mRemoteMediaClient.getStreamDuration();
                }


                synchronized (GooglecastMediaClient.this) {
                    if(mHandler!=null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If an HLS session exists but reports no video tracks, the
                                // successful load is still reported to the error listener,
                                // carrying the success status code.
                                if (mHLSSession != null && (mHLSSession.getVideoTracks() == null || mHLSSession.getVideoTracks().size() == 0)) {

                                    synchronized (GooglecastMediaClient.this) {
                                        if(mHandler!=null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mOnErrorListener != null) {
                                                        mOnErrorListener.onError(GooglecastMediaClient.this, status.getStatusCode(), 0);
                                                    }

                                                }
                                            });
                                        }
                                    }

                                } else {

                                    // Otherwise the info listener gets code 268435458, then the
                                    // prepared listener runs.
                                    if (mOnInfoListener != null) {
                                        mOnInfoListener.onInfo(GooglecastMediaClient.this, 268435458, 0);
                                    }
                                    mRemoteMediaClient.getPlayerState();
                                    if (mOnPreparedListener != null) {
                                        mOnPreparedListener.onPrepared(GooglecastMediaClient.this);
                                    }

                                    // The selected subtitle ids are applied in a further post, so
                                    // they reach the receiver after the prepared listeners have
                                    // run.
                                    synchronized (GooglecastMediaClient.this) {
                                        if(mHandler!=null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    long[] selectTrackIds = getSelectTracksIds();
                                                    if (selectTrackIds != null) {
                                                        mRemoteMediaClient.setActiveMediaTracks(selectTrackIds);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }


    }

    /**
     * Moves buildMediaInfo, which writes VTT files, off the main thread; onPostExecute then issues
     * the load on the main thread.
     */
    private class MakeSubtitleTask extends AsyncTask<Void, Void, Void> {
        private String mMediaName;
        private String mUrl;
        private List<Subtitle> mSubtitles;

        public MakeSubtitleTask(String mediaName, String url, List<Subtitle> subtitles) {
            mMediaName = mediaName;
            mUrl = url;
            mSubtitles = subtitles;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Stores into the outer field rather than returning it, so onPostExecute reads
            // mMediaInfo.
            mMediaInfo = buildMediaInfo(mMediaName, mUrl, mSubtitles);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            synchronized (GooglecastMediaClient.this) {

                // If stop() cleared the client while the task was running, nothing is loaded.
                if (mRemoteMediaClient != null) {
                    if(mMediaInfo !=null) {
                        PendingResult<RemoteMediaClient.MediaChannelResult> result =
                                mRemoteMediaClient.load(mMediaInfo, false /* autoplay */);
                        result.setResultCallback(new MediaResultCallback(""));
                    }

                }
            }
        }
    }

    /**
     * Uses a client that already exists: listeners are attached at once, and with no
     * SessionManager, update() goes straight to loadMedia with this client.
     */
    public GooglecastMediaClient(Context context, String friendlyName, RemoteMediaClient remoteMediaClient) {
        mContext = context;
        mFriendlyName = friendlyName;
        mRemoteMediaClient = remoteMediaClient;
        mRemoteMediaClient.addListener(mListener);
        mRemoteMediaClient.addProgressListener(mProgressListener, 100);
        mSubtitleList = new ArrayList<Subtitle>();
        // Both constructors subscribe; media is loaded only after this notification arrives.
        NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);

    }

    /**
     * No client exists yet. update() asks the device to connect, and onSessionStarted then
     * triggers loadMedia.
     */
    public GooglecastMediaClient(Context context, IDevice device) {
        mContext = context;
        // Throws ClassCastException if the device is not a GooglecastDevice.
        mCastDevice = (GooglecastDevice) device;
        mSessionManager = CastContext.getSharedInstance(mContext)
                .getSessionManager();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
        mSubtitleList = new ArrayList<Subtitle>();
        NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);

    }

    /**
     * Unsubscribes from notifications and session events, runs stop(), then releases every
     * subtitle; the Subtitle objects stay in mSubtitleList.
     */
    @Override
    public void release() {

        NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);
        if (mSessionManagerListener != null && mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        mSessionManagerListener= null;
        stop();
        for( Subtitle subtitle : mSubtitleList) {
            subtitle.release();
        }
    }

    /**
     * Only records the URL; loadMedia reads it later to build the proxy URL and the HLS session.
     */
    @Override
    public void setDataSource(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mUrl = url;
        Log.i(TAG, "setDataSource : "+ mUrl);
    }

    /**
     * Releases each subtitle but keeps them in the list and leaves the cast connection untouched.
     */
    @Override
    public void reset() {
        if (mSubtitleList != null){
            for (Subtitle subtitle : mSubtitleList){
                subtitle.release();
            }
        }


    }

    /**
     * Sends nothing to the receiver; it only emits info codes 268435457 and 536870914. The real
     * prepared signal comes from MediaResultCallback.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        if(mOnInfoListener !=null) {
            mOnInfoListener.onInfo(GooglecastMediaClient.this, 268435457, 0);
            mOnInfoListener.onInfo(GooglecastMediaClient.this, 536870914, 0);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if(mRemoteMediaClient!=null)
            mRemoteMediaClient.play();
    }

    @Override
    public void pause() {
        if(mRemoteMediaClient != null)
            mRemoteMediaClient.pause();
    }

    /**
     * Order matters: the handler is cleared first, so queued callbacks are dropped and later posts
     * are skipped. Then the HLS session stops, then the client listeners are detached. Finally the
     * completion and error listeners are cleared.
     */
    @Override
    public void stop() {
        synchronized (GooglecastMediaClient.this) {
            if(mHandler !=null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler =null;
        }

        if (mCastSession != null) {
            mCastSession =null;
        }
        if(mHLSSession != null) {
            mHLSSession.stop();
            mHLSSession = null;
        }
        Log.i(TAG, "stop : "+ mRemoteMediaClient);

        synchronized (GooglecastMediaClient.this) {
            if(mRemoteMediaClient!=null) {
                if (mListener != null) {
                    mRemoteMediaClient.removeListener(mListener);
                    Log.i(TAG, "Remove-Listener : " + mListener.hashCode());
                }
                if (mProgressListener != null)
                    mRemoteMediaClient.removeProgressListener(mProgressListener);
                mListener = null;
                mProgressListener = null;
                mRemoteMediaClient = null;
            }
        }

        mOnCompletionListener = null;
        mOnErrorListener = null;
    }

    @Override
    public void setLooping(boolean isLooping) {
        mIsLooping = isLooping;
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public void setAudioBoost(double audioBoost) {

    }

    @Override
    public double getAudioBoost() {
        return 1.0;
    }

    @Override
    public void setAudioDelayTime(double delayTime) {

    }

    @Override
    public double getAudioDelayTime() {
        return 0;
    }

    @Override
    public void setPlaybackRate(double playbackRate) {

    }

    @Override
    public double getPlaybackRate() {
        return 1.0;
    }

    @Override
    public void setSPDIFOutput(boolean spdifOutput) {

    }

    @Override
    public boolean isSPDIFOutput() {
        return false;
    }

    @Override
    public void setNetworkBufferTime(double time) {

    }

    @Override
    public double getNetworkBufferTime() {
        return 0;
    }

    /**
     * The value is truncated to a whole number and passed to seek without scaling; 1500.7 becomes
     * 1500.
     */
    @Override
    public void seekTo(double sec) {
        if(mRemoteMediaClient != null)
            mRemoteMediaClient.seek((long) sec);
    }

    /**
     * The bounds are ignored; this behaves exactly like the single-argument seekTo.
     */
    @Override
    public void seekTo(double sec, double lowerBounds, double upperBounds) {
        if( mRemoteMediaClient != null)
            mRemoteMediaClient.seek((long) sec);
    }

    @Override
    public boolean isPlaying() {
        if(mRemoteMediaClient!=null)
            return mRemoteMediaClient.isPlaying();
        else
            return false;
    }

    /**
     * Returns the cached duration in milliseconds: -1 before the first progress tick or load
     * result, and 0 when no client is attached.
     */
    @Override
    public double getDuration() {
        if( mRemoteMediaClient !=null)
            return mDuration;
        else
            return 0;
    }

    @Override
    public double getCurrentPosition() {
        if(mRemoteMediaClient == null)
            return 0;
        else
            return mCurrentPosition;
    }

    @Override
    public Bitmap getAttachedPicture() {
        return null;
    }

    @Override
    public double getPlayTime() {
        return 0;
    }

    @Override
    public double getRealPlayTime() {
        return 0;
    }

    /**
     * Prefers the connected device's name and falls back to the name given to the first
     * constructor.
     */
    @Override
    public String getDecoderName() {
        if(mCastDevice!=null) {
            return mCastDevice.getFriendlyName();
        }
        return mFriendlyName;
    }

    @Override
    public int getMediaType() {
        return 0;
    }

    @Override
    public String getFileHash() {
        return null;
    }

    /**
     * Collects the keys mapped to true and sorts them ascending; for example, {2:true, 0:true}
     * gives [0, 2]. With nothing selected it returns an empty array rather than null.
     */
    private long[] getSelectTracksIds() {
        ArrayList<Long> longArrayList = new ArrayList<Long>();
        for (Long index : mSelectSubtitleMap.keySet()) {
            if (mSelectSubtitleMap.get(index)) {
                longArrayList.add(index);
            }
        }

        Collections.sort(longArrayList, new Comparator<Long>() {
            @Override
            public int compare(Long aLong, Long t1) {
                return aLong.compareTo(t1);
            }
        });
        long[] selectTrackIds = new long[longArrayList.size()];
        for (int i = 0, size = longArrayList.size(); i < size; i++) {
            selectTrackIds[i] = longArrayList.get(i);
        }

        return selectTrackIds;
    }

    /**
     * Returns the position of the track among type-2 entries of getTrackInfo, matched with
     * isEqual; for [V, A1, A2, S] and A2 it returns 1. A track that is not found yields 0, the
     * same as the first audio track.
     */
    private int _getAudioIndex(TrackInfo trackInfo) {
        ArrayList<TrackInfo> list = getTrackInfo();

        int videoIndex = 0;

        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                TrackInfo info = list.get(i);
                if (info.getTrackType() == 2) {
                    if (trackInfo.isEqual(info))
                        return videoIndex;
                    else
                        videoIndex++;

                }
            }
        }
        return 0;
    }

    /**
     * Same walk as _getAudioIndex over type-1 entries; a missing track also yields 0.
     */
    private int _getVideoIndex(TrackInfo trackInfo) {
        ArrayList<TrackInfo> list = getTrackInfo();

        int videoIndex = 0;

        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                TrackInfo info = list.get(i);
                if (info.getTrackType() == 1) {
                    if (trackInfo.isEqual(info))
                        return videoIndex;
                    else
                        videoIndex++;

                }
            }
        }
        return 0;
    }

    /**
     * Counts only type-3 entries and matches with equals instead of isEqual; the result is the
     * global subtitle index used as a key in mSelectSubtitleMap.
     */
    private int _getSubtitleIndex(TrackInfo trackInfo) {
        ArrayList<TrackInfo> list = getTrackInfo();

        int subtitleIndex = 0;

        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                TrackInfo info = list.get(i);
                if (info.getTrackType() == 3) {
                    if (trackInfo.equals(info))
                        return subtitleIndex;
                    else
                        subtitleIndex++;

                }
            }
        }
        return 0;
    }

    /**
     * The index points into getTrackInfo, which lists HLS video tracks, then HLS audio tracks,
     * then subtitle tracks. A video or audio choice becomes a per-type index and reloads the media
     * only if that index changed. A subtitle choice is marked selected, pushed to the receiver and
     * reported to the listener.
     */
    @Override
    public void selectTrack(int index) {
        if (!mIsPrepared)
            return;

        Log.i(TAG, "selectTrack : " + index);

        if (index == mSelectTrack) {

        } else {
            int oldIndex = mSelectTrack;

            if (index >= 0) {
                ArrayList<TrackInfo> list = getTrackInfo();

                if (list != null) {
                    // list.get throws IndexOutOfBoundsException when the index is past the end of
                    // the list.
                    TrackInfo trackInfo = list.get(index);
                    if (trackInfo != null) {
                        if (trackInfo.getTrackType() == 1) {
                            int newIndex = _getVideoIndex(trackInfo);
                            if (mCurrentVideoTrack != newIndex) {
                                mCurrentVideoTrack = newIndex;
                                loadMedia();
                            }
                        } else if (trackInfo.getTrackType() == 2) {
                            int newIndex = _getAudioIndex(trackInfo);
                            if (mCurrentAudioTrack != newIndex) {
                                mCurrentAudioTrack = newIndex;
                                loadMedia();
                            }
                        } else if (trackInfo.getTrackType() == 3) {
                            int newIndex = _getSubtitleIndex(trackInfo);

                            // Maps the global subtitle index to its owning Subtitle using running
                            // track counts. With Subtitle objects of 2 and 3 tracks, index 3 skips
                            // the first (offset 2) and selects local track 1 of the second.
                            int offset = 0;
                            mSelectSubtitleMap.put((long) newIndex, true);
                            for (Subtitle subtitle : mSubtitleList) {
                                if (newIndex < offset + subtitle.getTrackCount()) {
                                    subtitle.selectTrack(newIndex - offset);
                                    break;
                                } else {
                                    offset += subtitle.getTrackCount();
                                }
                            }

                            if (mRemoteMediaClient != null) {
                                long[] ids = getSelectTracksIds();
                                if (ids != null)
                                    mRemoteMediaClient.setActiveMediaTracks(ids);
                            }
                            if (mOnSubtitleTrackSelectedListener != null) {
                                mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, true);
                            }
                        }
                    }
                }
            }
        }
        int newIndex = mSelectTrack;
    }

    /**
     * Converts a per-type video index into a getTrackInfo index; for [V0, V1, A0], index 1 becomes
     * global 1. Out-of-range indices do nothing.
     */
    @Override
    public void selectVideoTrack(int index) {
        if (!mIsPrepared)
            return;

        ArrayList<TrackInfo> list = getTrackInfo();

        int globalIndex = 0;
        int videoIndex = 0;

        if (list != null) {
            for (TrackInfo info : list) {
                if (info.getTrackType() == 1) {
                    if (videoIndex == index) {
                        selectTrack(globalIndex);
                        return;
                    }
                    videoIndex++;
                }
                globalIndex++;
            }
        }
    }

    /**
     * Skips the mIsPrepared check itself, but selectTrack applies it; for [V0, A0, A1], index 1
     * becomes global 2.
     */
    @Override
    public void selectAudioTrack(int index) {
        ArrayList<TrackInfo> list = getTrackInfo();

        int audioIndex = 0;

        if (list != null) {
            int globalIndex = 0;
            for (TrackInfo info : list) {
                if (info.getTrackType() == 2) {
                    if (audioIndex == index) {
                        selectTrack(globalIndex);
                        return;
                    }
                    audioIndex++;
                }
                globalIndex++;
            }
        }
    }

    /**
     * Here auto decides the direction: true selects the subtitle track and false deselects it. The
     * map and the Subtitle are updated even before prepare, and the load callback later applies
     * the stored selection.
     */
    @Override
    public void selectSubtitleTrack(int index, boolean auto) {
        ArrayList<TrackInfo> list = getTrackInfo();

        if (list != null) {
            int subtitleTrackIndex = 0;
            int offset = 0;

            for (TrackInfo info : list) {
                if (info.getTrackType() == 3) {
                    if (subtitleTrackIndex == index) {
                        // Inside this branch subtitleTrackIndex equals the requested index, so the
                        // offset walk splits it into a Subtitle and a local track.
                        int newIndex = subtitleTrackIndex;

                        for (Subtitle subtitle : mSubtitleList) {
                            if (newIndex < offset + subtitle.getTrackCount()) {
                                Log.i(TAG, "selectSubtitleTrack : " + subtitleTrackIndex +" " + auto);
                                if (auto) {
                                    mSelectSubtitleMap.put((long) subtitleTrackIndex, true);
                                    subtitle.selectTrack(newIndex - offset);
                                } else {
                                    mSelectSubtitleMap.remove((long) subtitleTrackIndex);
                                    subtitle.deselectTrack(newIndex - offset);

                                }

                                break;
                            } else {
                                offset += subtitle.getTrackCount();
                            }
                        }

                        if (mRemoteMediaClient != null) {
                            long[] ids = getSelectTracksIds();
                            if (ids != null)
                                mRemoteMediaClient.setActiveMediaTracks(ids);
                        }

                        // The listener is told only once media is loaded, although the selection
                        // state has already changed.
                        if(mIsPrepared) {
                            if (mOnSubtitleTrackSelectedListener != null) {
                                mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, auto);
                            }
                        }

                        break;
                    }
                    subtitleTrackIndex++;
                }
            }
        }
    }


    @Override
    public int getSelectedVideoStreamIndex() {
        return -1;
    }

    @Override
    public int getSelectedAudioStreamIndex() {
        return -1;
    }

    @Override
    public int getCurrentVideoStreamIndex() {
        return 0;
    }

    @Override
    public int getCurrentAudioStreamIndex() {
        return 0;
    }

    /**
     * Only subtitle tracks can be deselected; the video and audio branches do nothing. The
     * subtitle path mirrors selectTrack: the key is removed from the map, and the remaining ids
     * are pushed to the receiver.
     */
    @Override
    public void deselectTrack(int index) {
        if (!mIsPrepared)
            return;

        if (index >= 0) {
            ArrayList<TrackInfo> list = getTrackInfo();

            if (list != null) {
                TrackInfo trackInfo = list.get(index);
                if (trackInfo != null) {
                    if (trackInfo.getTrackType() == 1) {
                    } else if (trackInfo.getTrackType() == 2) {
                    } else if (trackInfo.getTrackType() == 3) {
                        int newIndex = _getSubtitleIndex(trackInfo);

                        int offset = 0;
                        mSelectSubtitleMap.remove((long) newIndex);
                        for (Subtitle subtitle : mSubtitleList) {
                            if (newIndex < offset + subtitle.getTrackCount()) {
                                subtitle.deselectTrack(newIndex - offset);
                                break;
                            } else {
                                offset += subtitle.getTrackCount();
                            }
                        }

                        if (mRemoteMediaClient != null) {
                            long[] ids = getSelectTracksIds();
                            if (ids != null)
                                mRemoteMediaClient.setActiveMediaTracks(ids);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the subtitle tracks recorded by the last buildMediaInfo run; the HLS video and audio
     * tracks returned by getTrackInfo are not part of this count.
     */
    @Override
    public int getTrackCount() {
        return mTrackInfoList.size();
    }

    /**
     * Builds a fresh list on each call, so TrackInfo objects differ between calls. A subtitle
     * track whose JSON lacks a field or fails to parse is logged and left out.
     */
    @Override
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();

        if (mHLSSession != null) {
            ArrayList<TrackInfo> videoTracks = mHLSSession.getVideoTracks();
            ArrayList<TrackInfo> audioTracks = mHLSSession.getAudioTracks();

            if (videoTracks != null) {
                trackInfoList.addAll(videoTracks);
            }
            if (audioTracks != null) {
                trackInfoList.addAll(audioTracks);
            }

            Log.i(TAG, "");
        }

        for (Subtitle subtitle : mSubtitleList) {
            int trackCount = subtitle.getTrackCount();

            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                String trackJSON = subtitle.getTrack(trackIndex);
                try {
                    JSONObject jsonObject = new JSONObject(trackJSON);
                    String trackName = jsonObject.getString("name");
                    String language = jsonObject.getString("language");
                    String type = jsonObject.getString("dataType");
                    boolean enabled = jsonObject.getBoolean("enabled");

                    Map<String, String> format = new HashMap<String, String>();
                    format.put("dataType", type);

                    TrackInfo trackInfo = new TrackInfo(3, format, trackName, 0, language, enabled);
                    trackInfoList.add(trackInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return trackInfoList;
    }

    @Override
    public void setFullyStyledAss(boolean fullyStyledAss) {
        mIsFullyStyledAss = fullyStyledAss;
    }

    @Override
    public boolean isFullyStyledAss() {
        return mIsFullyStyledAss;
    }

    @Override
    public void setUserAgent(String userAgent) {

    }

    @Override
    public void setNetworkCacheSize(int size) {

    }

    @Override
    public void setVolume(double volume) {

    }

    /**
     * Changes the receiver volume through the session, only when a session is held; setVolume and
     * getVolume do not touch the receiver.
     */
    @Override
    public void setStreamVolume(double volume) {
        if (mCastSession != null) {
            try {
                mCastSession.setVolume(volume);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public double getVolume() {
        return 1.0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getFrameWidth() {
        return 0;
    }

    @Override
    public int getFrameHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(IMediaPlayer.OnVideoDecoderChangedListener onVideoDecoderChangedListener) {
        mOnVideoDecoderChangedListener = onVideoDecoderChangedListener;
    }

    @Override
    public void setOnVideoStreamChangedListener(IMediaPlayer.OnVideoStreamChangedListener onVideoStreamChangedListener) {
        mOnVideoStreamChangedListener =  onVideoStreamChangedListener;
    }

    @Override
    public void setOnAudioStreamChangedListener(IMediaPlayer.OnAudioStreamChangedListener onAudioStreamChangedListener) {
        mOnAudioStreamChangedListener = onAudioStreamChangedListener;
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(IMediaPlayer.OnSubtitleTrackSelectedListener onSubtitleTrackSelectedListener) {
        mOnSubtitleTrackSelectedListener = onSubtitleTrackSelectedListener;
    }

    @Override
    public void setOnFontCacheUpdateListener(IMediaPlayer.OnFontCacheUpdateListener onFontCacheUpdateListener) {

    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled) {

    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        return false;
    }

    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enabled) {

    }

    @Override
    public boolean getHardwareCodecEnabled(String codecName) {
        return false;
    }

    /**
     * The first subtitle added gets its first track selected and global id 0 marked, so the first
     * load shows it without a user choice.
     */
    @Override
    public void addSubtitle(Subtitle subtitle) {
        if (getSubtitles().size() == 0) {
            subtitle.selectTrack(0);
            mSelectSubtitleMap.put(0L, true);
        }

        mSubtitleList.add(subtitle);
    }

    @Override
    public void removeSubtitle(Subtitle subtitle) {
        mSubtitleList.remove(subtitle);
    }

    /**
     * Returns a synchronized view backed by mSubtitleList, not a copy, so changes through it reach
     * the player.
     */
    @Override
    public List<Subtitle> getSubtitles() {
        return Collections.synchronizedList(mSubtitleList);
    }

    @Override
    public Subtitle getEmbeddedSubtitle() {
        return null;
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean disable) {

    }

    /**
     * Builds Cast options for the device with a Cast.Listener that overrides nothing.
     */
    protected Cast.CastOptions.Builder getCastOptionBuilder(CastDevice device) {
        Cast.CastOptions.Builder builder = new Cast.CastOptions.Builder(device, new Cast.Listener());

        return builder;
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setSurfaceChanged(Surface surface, int width, int height) {

    }

    @Override
    public void setDisplay(SurfaceHolder holder) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public String getLyrics() {
        return null;
    }


    /**
     * Runs on the subtitle-download notification. On the device path it fetches the current
     * session and its client; if a client is available it loads now, otherwise it asks the device
     * to connect and waits for onSessionStarted. The cast of o assumes the notification carries a
     * HashMap with a notificationName entry.
     */
    @Override
    public void update(Observable observable, Object o) {
        HashMap userInfo = (HashMap) o;
        String notificationName = (String) userInfo.get("notificationName");

        if (notificationName.equalsIgnoreCase("onSubtitleDownloadComplete")) {
            if (mSessionManager != null) {
                mCastSession = mSessionManager.getCurrentCastSession();
            }

            if (mCastSession != null) {
                mRemoteMediaClient = mCastSession.getRemoteMediaClient();
            }

            if (mRemoteMediaClient != null) {
                loadMedia();
            } else {
                mCastDevice.connect();
                Log.i(TAG, "connect : select Route : "+ mSessionManagerListener);
            }
        }
    }

    /**
     * The state is read and logged even before prepare, but no callbacks fire until a load has
     * succeeded.
     */
    private void updatePlaybackState() {
        if (mRemoteMediaClient == null) {
            return;
        }

        int state = mRemoteMediaClient.getPlayerState();
        int idleReason = mRemoteMediaClient.getIdleReason();

        Log.i(TAG, "updatePlaybackState : " + state +" " + idleReason);
        if (!mIsPrepared)
            return;
        // Update the playback state
        switch (state) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                // Leaving buffering for playing emits 702 first. For example, with state 6, a
                // playing status emits 702, then 268435473, and the state becomes 3.
                if (mPlaybackState == 6 && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(GooglecastMediaClient.this, 702, 0);
                }
                if (mPlaybackState != 3) {
                    mPlaybackState = 3;
                    if(mOnInfoListener != null) {
                        mOnInfoListener.onInfo(GooglecastMediaClient.this, 268435473, 0);
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                // Emits 268435474 only when entering the paused state, not on repeated paused
                // statuses.
                if (mPlaybackState != 2) {
                    mPlaybackState = 2;
                    if(mOnInfoListener != null) {
                        mOnInfoListener.onInfo(GooglecastMediaClient.this, 268435474, 0);
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:

                // Completion is posted once per finish: a state already at 0 or 1 means nothing
                // had played or completion was already reported, so repeated finished statuses
                // stay silent. Idle for any other reason changes nothing.
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    if (mPlaybackState != 0 && mPlaybackState != 1) {
                        Log.i(TAG, "updatePlaybackState : FINISHED " + mPlaybackState);
                        mHandler.post( new Runnable ()
                        {
                            @Override
                            public void run() {
                                Log.i(TAG, "Complete-Listener : " + (mOnCompletionListener != null ? mOnCompletionListener.hashCode() : 0) + " " + mPlaybackState);
                                if (mOnCompletionListener != null) {
                                    mOnCompletionListener.onCompletion(GooglecastMediaClient.this);
                                }
                            }
                        });
                    }

                    mPlaybackState = 1;
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                // Emits 701 on every buffering status, with no transition check.
                mPlaybackState = 6;
                if(mOnInfoListener != null) {
                    mOnInfoListener.onInfo(GooglecastMediaClient.this, 701, 0);
                }
                break;
            default:
                Log.d(TAG, "State default : " + state);
                break;
        }
    }

    /**
     * Runs on the background thread. Each subtitle track is exported as "<n>.vtt" in the server's
     * document root, where n counts across all subtitles. n advances even when an export fails, so
     * MediaTrack ids stay equal to the global indices in mSelectSubtitleMap. For Subtitle objects
     * of 2 and 1 tracks, the files are 0.vtt to 2.vtt with ids 0 to 2; if 1.vtt fails, only ids 0
     * and 2 are sent.
     */
    private MediaInfo buildMediaInfo(String title, String url, List<Subtitle> subtitles) {
        mTrackInfoList.clear();

        List<MediaTrack> mediaTracks = new ArrayList<MediaTrack>();

        if(subtitles != null) {
            int trackIndex = 0;
            int size = subtitles.size();
            for (int i = 0; i < size; i++) {
                Subtitle subtitle = subtitles.get(i);
                String documentRoot = HttpServer.sharedServer().getDocuemtnRoot();

                int subtitleTrackCount = subtitle.getTrackCount();
                for (int j = 0; j < subtitleTrackCount; j++) {
                    String trackName = String.format("%d.vtt", trackIndex);
                    if (subtitle.exportVTT(j, documentRoot + "/" + trackName)) {
                        String trackJSON = subtitle.getTrack(j);
                        try {
                            JSONObject jsonObject = new JSONObject(trackJSON);
                            String name2 = jsonObject.getString("name");
                            String language = jsonObject.getString("language");
                            String type = jsonObject.getString("dataType");
                            boolean enabled = jsonObject.getBoolean("enabled");

                            Map<String, String> format = new HashMap<String, String>();
                            format.put("dataType", type);

                            TrackInfo info = new TrackInfo(3, format, name2, 0, language, enabled);
                            mTrackInfoList.add(info);
                            // The receiver fetches the VTT file over HTTP through the local
                            // server's proxy URL for the exported file.
                            String proxyUrl = HttpServer.sharedServer().getProxyUrl(String.format("file://%s/%s", documentRoot, trackName));
                            MediaTrack mediaTrack = new MediaTrack.Builder(trackIndex, MediaTrack.TYPE_TEXT)
                                    .setName("")
                                    .setContentId(proxyUrl)
                                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                                    .setContentType("text/vtt")
                                    .setLanguage("")
                                    .build();

                            mediaTracks.add(mediaTrack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    trackIndex++;
                }
            }
        }

        MediaMetadata movieMetadata = null;

        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);

        // Subtitle style: black edges, a font scale of 1.3 and a black background with an alpha of
        // 1 out of 255, which is nearly transparent.
        TextTrackStyle textTrackStyle = new TextTrackStyle();
        textTrackStyle.setEdgeColor(Color.BLACK);
        textTrackStyle.setEdgeType(1);
        textTrackStyle.setFontStyle(0);
        textTrackStyle.setFontFamily("aria");
        textTrackStyle.setFontScale(1.3f);
        textTrackStyle.setBackgroundColor(Color.argb(1,0,0,0));

        // The content type is fixed and the duration is sent as 0; the real duration comes from
        // the client after loading.
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setMediaTracks(mediaTracks)
                .setTextTrackStyle(textTrackStyle)
                .setStreamDuration(0)
                .build();

        return mediaInfo;
    }

    /**
     * Expects a client or a session to be available. It attaches the client listeners, derives the
     * display name from the decoded URL and prepares an HLS session with the current default
     * tracks and the AC3 and EAC3 passthrough settings.
     */
    private void loadMedia() {
        if ((mRemoteMediaClient == null) && (mCastSession != null)) {
            mRemoteMediaClient = mCastSession.getRemoteMediaClient();
        }

        mRemoteMediaClient.addListener(mListener);
        Log.i(TAG, "Add-Listener : "+ mListener.hashCode());
        mRemoteMediaClient.addProgressListener(mProgressListener, 100);

        List<Subtitle> subtitles = getSubtitles();

        String name = Util.getFileName(Util.urlDecoding(mUrl, "UTF-8"));
        String url = HttpServer.sharedServer().getProxyUrl(mUrl);

        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("Type", "GoogleCast");
            userInfo.put("DefaultAudioTrack", mCurrentAudioTrack);
            userInfo.put("DefaultVideoTrack", mCurrentVideoTrack);
            userInfo.put("Passthru.Dolby.AC3", SettingManager.getDolbyAC3PassthroughChromecastEnabled(mContext));
            userInfo.put("Passthru.Dolby.EAC3", SettingManager.getDolbyEAC3PassthroughChromecastEnabled(mContext));

            // The old HLS session is stopped first, so only one HLS session runs at a time.
            if (mHLSSession != null) {
                mHLSSession.stop();
            }
            mHLSSession = HttpServer.sharedServer().createHLSSession(mUrl, userInfo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If the HLS session cannot pass the stream through, the receiver gets the HLS index URL
        // and the session starts; otherwise it gets the proxied original URL.
        if (mHLSSession != null) {
            if (!mHLSSession.canPassthru()) {
                url = mHLSSession.getIndexUrl();
                mHLSSession.start();
            }
        }
        
        // Cleared before the task starts, so track changes and state callbacks wait for the new
        // load result.
        mIsPrepared = false;
        mMakeSubtitleTask = new MakeSubtitleTask(name, url, subtitles);
        mMakeSubtitleTask.execute();
    }

    // * Scrubbing
    @Override
    public void startScrubbing() {
        mIsScrubbing = true;
    }

    @Override
    public void scrubToTime(double sec) {
        if (mIsScrubbing) {
            // Only the last target counts; intermediate times are overwritten and never sent to
            // the receiver.
            mLastScrubbingTime = sec;
        }
    }

    @Override
    public void stopScrubbing() {
        if (mIsScrubbing) {
            // Performs one seek to the last recorded time; if scrubToTime was never called, that
            // is 0 or the previous session's value.
            seekTo(mLastScrubbingTime);
            mIsScrubbing = false;
        }
    }

    @Override
    public boolean isScrubbing() {
        return mIsScrubbing;
    }
}
