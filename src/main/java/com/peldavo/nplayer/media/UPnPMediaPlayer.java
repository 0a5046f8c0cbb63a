/*
 * Drives a remote UPnP renderer through the player interface instead of decoding locally.
 * loadMedia creates a UPnPControlPoint, and that control point is released again by stop, prepare,
 * release or a subtitle change that forces a reload. Start, pause and seek go to the control point
 * only while it exists, and times are converted between milliseconds and the renderer's seconds.
 * Transport callbacks come back through the anonymous listener, which stores state and status and
 * turns them into info, error, completion and prepared events. Subtitle tracks from all attached
 * Subtitle objects form one flat list; loadMedia exports them as numbered SRT files under the
 * shared HTTP server and hands the selected file's URL and a proxied media URL to the renderer.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.UPnPControlPoint;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so NotificationCenter can deliver subtitle download completions through
 * update.
 */
public class UPnPMediaPlayer implements IMediaPlayer, Observer {
	public final String TAG = "UPnPMediaPlayer";
	
    private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnInfoListener mOnInfoListener;
	private OnErrorListener mOnErrorListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
	private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
	
	/**
	 * Called for transport changes reported by the control point; each callback writes fields of
	 * this player, so these fields are shared between the callbacks and the public methods.
	 */
	private UPnPControlPoint.OnUPnPControlPointListener mOnUPnPControlPointListener = new UPnPControlPoint.OnUPnPControlPointListener() {
		@Override
		public void onTransportStatusChanged(UPnPControlPoint controlPoint, int status) {
			// Status is stored before dispatch, so the field is current even in the branches that
			// only log.
			mStatus = status;
			
			if(status == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_UNKNOWN) {
				Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_UNKNOWN");
			} else if(status == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_OK) {
				Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_OK");
			} else if(status == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_ERROR_OCCURRED) {
				Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_ERROR_OCCURRED");
				// Only the error status reaches a listener, with both codes set to 0.
				if(mOnErrorListener != null) {
					mOnErrorListener.onError(UPnPMediaPlayer.this, 0, 0);
				}
			} else if(status == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_VENDER) {
				Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_VENDER");
			} 
		}

		@Override
		public void onTransportStateChanged(UPnPControlPoint controlPoint, int state) {
			mState = state;
			
			Log.i(TAG, "onTransportStateChanged " + state);
			
			// While mChangeTrack is set the renderer is being restarted for a subtitle change, so
			// its play, pause and stop transitions are not forwarded.
			if(mOnInfoListener != null && mChangeTrack == false) {
				if(state == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PLAYING) {
					mPlayCount = 0;
					
					mOnInfoListener.onInfo(UPnPMediaPlayer.this, 268435473, 0);
				} else if(state == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PAUSED_PLAYBACK) {
					mOnInfoListener.onInfo(UPnPMediaPlayer.this, 268435474, 0);
				} else if(state == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_STOPPED) {
					Log.i(TAG, "UPNP_TRANSPORT_STATE_STOPPED");

					// A stop seen before mIsPrepared is set, such as one during the first load, is
					// not forwarded.
					if(mIsPrepared == true) {
						mOnInfoListener.onInfo(UPnPMediaPlayer.this, 268435475, 0);
					}
				}
			}
		}

		@Override
		public void onEndOfMedia(UPnPControlPoint controlPoint) {
			Log.i(TAG, "onEndOfMedia");
			
			if(mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(UPnPMediaPlayer.this);
			}
		}

		@Override
		public void onCurrentTrackDurationChanged(UPnPControlPoint controlPoint, double duration) {
			Log.i(TAG, "onCurrentTrackDurationChanged : " + duration);
			
			// A zero duration is ignored and does not set the flag, so the next nonzero report
			// still counts as the first one.
			if(duration == 0) {
				return;
			}
			
			// Only the first nonzero duration after each load acts as the prepared signal; the
			// reload paths clear this flag again.
			if(mIsFristDurationChanged == false) {
				mIsFristDurationChanged = true;

				if(mOnInfoListener != null) {
					mOnInfoListener.onInfo(UPnPMediaPlayer.this, 268435458, 0);
				}
				
				if(mChangeTrack == false) {
					if(mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared(UPnPMediaPlayer.this);
					}
										
					// Set only on the first load; reloads take the other branch and keep the value
					// set here.
					mIsPrepared = true;
				} else {
					// reloaded after a subtitle track change: resume where playback was
					mChangeTrack = false;
					// mPrevPosition was read with getCurrentTime, in the same seconds that seek
					// takes, so a captured 95.0 resumes at 95 seconds without conversion.
					controlPoint.seek(mPrevPosition);
				}
			}
		}
	};
	
	private Handler mHandler;
	/**
	 * Null except between loadMedia and the next stop, prepare, release or track reload; each
	 * forwarding method checks it first.
	 */
	private UPnPControlPoint mUPnPControlPoint;
	private UPnPDevice mUPnPDevice;
	private MediaPlayer mMediaPlayer;
	/**
	 * Subtitle files whose tracks, taken in list order, make up the flat track indices used by
	 * selectTrack and loadMedia.
	 */
	private ArrayList<Subtitle> mSubtitleList;
	
	private boolean mIsScrubbing = false;
	private boolean mIsLooping = false;
	/**
	 * Last time given to scrubToTime while scrubbing; stopScrubbing seeks to it.
	 */
	private double mLastScrubbingTime;	
	
	private String mUrl = null;
	private int mStatus = UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_UNKNOWN;
	private int mState = UPnPControlPoint.State.UPNP_TRANSPORT_STATE_UNKNOWN;
	/**
	 * Rebuilt by loadMedia with one entry per successfully exported subtitle track.
	 */
	private ArrayList<TrackInfo> mTrackInfoList = new ArrayList<TrackInfo>();
	/**
	 * Flat index of the selected subtitle track, or -1 for none.
	 */
	private int mSelectTrack = -1;
	/**
	 * True from a track-change reload until the reloaded media reports its first duration.
	 */
	private boolean mChangeTrack = false;
	private boolean mIsPrepared = false;
	private boolean mIsFristDurationChanged = false;
	/**
	 * Playback position in seconds, captured just before a track-change reload.
	 */
	private double mPrevPosition;
	private boolean mIsTryPause = false;
	public final static Integer PLAY = 0;
	public final static Integer PAUSE = 1;
	private int mPauseCount = 0;
	private boolean mIsTryPlay = false;
	private int mPlayCount = 0;
	private Queue<Integer> mEventQueue = new LinkedList<Integer>();
	private boolean mIsFullyStyledAss = false;
	private String mUPnPSubtitlePath;
	/**
	 * Holds the proxy entry returned by the last loadMedia call.
	 */
	private HttpServer.UPnPProxyUrl mProxyUrl;
	
    /**
     * The device is cast to UPnPDevice, so only UPnP devices can be passed. The notification
     * registration made here is undone by release.
     */
    public UPnPMediaPlayer(IDevice device, MediaPlayer mediaPlayer) {
    	mHandler = new Handler();
    	
    	mUPnPDevice = (UPnPDevice)device;
    	
    	mMediaPlayer = mediaPlayer;
    	
    	mSubtitleList = new ArrayList<Subtitle>();
    	
    	NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
    }
    
    /**
     * Unregisters, releases each subtitle, then drops the control point without sending stop,
     * unlike stop().
     */
    public void release() { 
    	NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);
    	
    	for(Subtitle subtitle : mSubtitleList) {
    		subtitle.release();
    	}
    	
    	if(mUPnPControlPoint != null) {
    		mUPnPControlPoint.release();
    		mUPnPControlPoint = null;
    	}
    }
	    
	/**
	 * Only stores the path; it reaches the renderer through the proxy in loadMedia.
	 */
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
    	mUrl = path;
    }

	/**
	 * Releases every subtitle but leaves mSubtitleList, the selection and the control point as
	 * they are.
	 */
	@Override
	public void reset(){
        // release subtitles
        if(mSubtitleList != null) {
        	for(Subtitle subtitle : mSubtitleList) {
        		subtitle.release();
        	}
        }
	}

	/**
	 * Drops any existing control point and, unless a track change is in progress, sends two info
	 * events. No media is loaded here; that happens in loadMedia.
	 */
	public void prepare() throws IllegalStateException, IOException{
		if(mUPnPControlPoint != null) {
			mUPnPControlPoint.release();
			mUPnPControlPoint = null;
		}
		
        if(mOnInfoListener != null && mChangeTrack == false) {
        	mOnInfoListener.onInfo(this, 268435457, 0);
        	mOnInfoListener.onInfo(this, 536870914, 0);
        }
	}
	
	/**
	 * Runs the synchronous prepare; exceptions are only printed and do not reach the error
	 * listener.
	 */
	public void prepareAsync(){
		try {
			prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no effect until loadMedia has created a control point.
	 */
	public void start() {
		if(mUPnPControlPoint != null) {
			Log.i(TAG, "start");
			mUPnPControlPoint.play();
		}
	}
	
	public void pause() {
		if(mUPnPControlPoint != null) {
			Log.i(TAG, "pause");
			mUPnPControlPoint.pause();
		}
	}

	/**
	 * Unlike pause, this releases the control point, so start has no effect afterwards until media
	 * is loaded again.
	 */
	public void stop() {
		Log.i(TAG, "stop");
		
		if(mUPnPControlPoint != null) {
			mUPnPControlPoint.stop();
			mUPnPControlPoint.release();
			mUPnPControlPoint = null;
		}
	}
	
	public void setLooping(boolean looping) {
		mIsLooping = looping;
	}
	
	public boolean isLooping() {
		return mIsLooping;
	}

	/**
	 * Takes milliseconds and passes seconds, so 90500 becomes a seek to 90.5.
	 */
	public void seekTo(double msec) {
		Log.i(TAG, "seekTo : " + msec);

		if(mUPnPControlPoint != null) {
			mUPnPControlPoint.seek(msec / 1000);
		}
	}
	
    /**
     * The extra arguments are not used; the seek matches the one-argument form.
     */
    public void seekTo(double msec, double tms, double dms) {
		if(mUPnPControlPoint != null) {
			mUPnPControlPoint.seek(msec / 1000);
		}
    }
    
	/**
	 * Reflects the last state the renderer reported rather than querying it.
	 */
	public boolean isPlaying() {
		return mState == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PLAYING;
	}

	/**
	 * The renderer reports seconds and this returns milliseconds, or 0 without a control point.
	 */
	public double getDuration() {
		if(mUPnPControlPoint != null) {
			return mUPnPControlPoint.getDuration() * 1000;
		}

		return 0;
	}

	public double getCurrentPosition() {
		if(mUPnPControlPoint != null) {
			return mUPnPControlPoint.getCurrentTime() * 1000;
		} else {
			return 0;
		}
	}
    
	/**
	 * Every track in every subtitle is deselected first, so at most one stays selected; a negative
	 * track changes nothing. When reload is set and mSelectTrack changed, the position is saved
	 * and the media is reloaded with the new subtitle.
	 */
	private void _selectTrack(int track, boolean reload) {
		int prevSelectTrack = mSelectTrack;
		
        if(track >= 0) {
        	for(Subtitle subtitle : mSubtitleList) {
        		int trackCount = subtitle.getTrackCount();
        		for(int i = 0; i < trackCount; i++) {
            		subtitle.deselectTrack(i);
        		}
        	}
        	
        	int index = 0;
        	for(Subtitle subtitle : mSubtitleList) {
        		// Example with files of 2 and 3 tracks and track 3: for the first file 3 < 2 fails
        		// and index becomes 2; for the second file 3 < 5, so its track 1 is selected.
        		if(track < (index + subtitle.getTrackCount())) {
        			subtitle.selectTrack(track - index);
        			mSelectTrack = track;
        			break;
        		} else {
        			index += subtitle.getTrackCount();
        		}
        	}
        }
		
        // The control point must be released before loadMedia, which only builds a new one when
        // the field is null.
        if(reload == true && prevSelectTrack != mSelectTrack && mUPnPControlPoint != null) {
        	mPrevPosition = mUPnPControlPoint.getCurrentTime();
        	
			mUPnPControlPoint.stop();
			mUPnPControlPoint.release();
			mUPnPControlPoint = null;
			
			// Set before loadMedia, so the reload's transport events are handled as a track
			// change.
			mChangeTrack = true;
			mIsFristDurationChanged = false;
			
			Log.i(TAG, "PrevPostion : " + mPrevPosition);
			
			loadMedia();
        }
	}
	
	/**
	 * Deselects one flat-indexed track and clears mSelectTrack only if it was that track.
	 */
	private void _deselectTrack(int track, boolean reload) {
        if(track >= 0) {
        	int index = 0;
        	for(Subtitle subtitle : mSubtitleList) {
        		if(track < (index + subtitle.getTrackCount())) {
        			subtitle.deselectTrack(track - index);
        			if(mSelectTrack == track) {
        				mSelectTrack = -1;
        			}
        			break;
        		} else {
        			index += subtitle.getTrackCount();
        		}
        	}
        }
        
		// Like a select, this reload saves the position and sets mChangeTrack.
		if(reload == true && mIsPrepared == true && mUPnPControlPoint != null) {
			// Unlike _selectTrack, this reload requires a prepared player and does not check
			// whether the selection changed.
			mPrevPosition = mUPnPControlPoint.getCurrentTime();
			mChangeTrack = true;
			mIsFristDurationChanged = false;
			mUPnPControlPoint.stop();
			mUPnPControlPoint.release();
			mUPnPControlPoint = null;
			
			loadMedia();
		}
	}
    
	/**
	 * Reloads the renderer whenever the selected flat index changes.
	 */
	public void selectTrack(int track) {
		_selectTrack(track, true);	
    }
    
    /**
     * Counts only entries of type 1 and passes that entry's position in the whole list to
     * selectTrack; with no match nothing happens.
     */
    public void selectVideoTrack(int track) {
		ArrayList<TrackInfo> trackInfoList = getTrackInfo();
		if(trackInfoList != null) {
			int index = 0;
			int videoTrackCount = 0;
			for(TrackInfo info : trackInfoList) {
				if(info.getTrackType() == 1) {
					if(videoTrackCount == track) {
						selectTrack(index);
						break;
					}

					videoTrackCount += 1;
				}
				
				index += 1;
			}
		}
    } 	
	
    /**
     * Same walk as selectVideoTrack, for entries of type 2.
     */
    public void selectAudioTrack(int track) {
    	ArrayList<TrackInfo> trackInfoList = getTrackInfo();
		if(trackInfoList != null) {
			int index = 0;
			int audioTrackCount = 0;
			for(TrackInfo info : trackInfoList) {
				if(info.getTrackType() == 2) {
					if(audioTrackCount == track) {
						selectTrack(index);
						break;
					}

					audioTrackCount += 1;
				}
				
				index += 1;
			}
		}
    }
    
    /**
     * Finds the track-th subtitle entry and its position in the whole list. reboot true selects it
     * and false deselects it, with no reload inside those helpers; one reload follows below.
     */
    public void selectSubtitleTrack(int track, boolean reboot) {
    	int prevSelectTrack = mSelectTrack;
    	
    	ArrayList<TrackInfo> trackInfoList = getTrackInfo();
		if(trackInfoList != null) {
			int index = 0;
			int subtitleTrackCount = 0;
			for(TrackInfo info : trackInfoList) {
				if(info.getTrackType() == 3) {
					if(subtitleTrackCount == track) {
						if(reboot == true) {
							_selectTrack(track, false);
							// mSelectTrack is overwritten with the entry's position in the whole
							// list after the helper returns.
							mSelectTrack = index;
						} else {
							_deselectTrack(index, false);
						}
						
						// The listener receives the subtitle-relative number and the reboot flag,
						// not the list position.
						if(mOnSubtitleTrackSelectedListener != null) {
							mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(track, reboot);
						}
						
						break;
					}
					
					subtitleTrackCount += 1;
				}
				
				index += 1;
			}
		}
		
        // One reload covers both select and deselect, and it needs a prepared player, a changed
        // selection and a live control point.
        if(mIsPrepared == true && prevSelectTrack != mSelectTrack && mUPnPControlPoint != null) {
        	mPrevPosition = mUPnPControlPoint.getCurrentTime();
        	
			mUPnPControlPoint.stop();
			mUPnPControlPoint.release();
			mUPnPControlPoint = null;
			
			mChangeTrack = true;
			mIsFristDurationChanged = false;
			
			Log.i(TAG, "PrevPostion : " + mPrevPosition);
			
			loadMedia();
        }
    }
    
    public void deselectTrack(int track) {
		_deselectTrack(track, true);	
    }
    
    /**
     * Counts the tracks exported by the last loadMedia, which can be fewer than getTrackInfo
     * returns when an export failed.
     */
    public int getTrackCount() {
    	return mTrackInfoList.size();
    }
    
    /**
     * Builds a new list on every call from each track's JSON description, all as type 3 with 0 in
     * the fourth argument. A track whose JSON lacks one of the four fields is left out after its
     * exception is printed.
     */
    public ArrayList<TrackInfo> getTrackInfo() {
    	ArrayList<TrackInfo> trackInfoList;
    	
    	trackInfoList = new ArrayList<TrackInfo>();

    	for(Subtitle subtitle : mSubtitleList) {
    		for(int i = 0; i < subtitle.getTrackCount(); i++) {
    			String track = subtitle.getTrack(i);
    			try {
					JSONObject json = new JSONObject(track);
					String name = json.getString("name");
					String language = json.getString("language");
					String dataType = json.getString("dataType");
					boolean enabled = json.getBoolean("enabled");		
					Map<String, String> map = new HashMap<String, String>();
					map.put("dataType", dataType);
					TrackInfo trackInfo = new TrackInfo(3, map, name, 0, language, enabled);
					trackInfoList.add(trackInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	return trackInfoList;
    }
    
    public void setFullyStyledAss(boolean isTrue) {
    	mIsFullyStyledAss = isTrue;
    }    
    
    public boolean isFullyStyledAss() {
    	return mIsFullyStyledAss;
    }
    
    /**
     * Each setter fills one slot and replaces any earlier listener.
     */
    public void setOnPreparedListener(OnPreparedListener listener){
        mOnPreparedListener = listener;
    }
    
    public void setOnCompletionListener(OnCompletionListener listener) {
    	mOnCompletionListener = listener;
    }
    
    public void setOnInfoListener(OnInfoListener listener){
    	mOnInfoListener = listener;
    }
    
    public void setOnErrorListener(OnErrorListener listener){
    	mOnErrorListener = listener;
    }
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
    	mOnVideoSizeChangedListener = listener;
    }
    
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener){
    	mOnVideoDecoderChangedListener = listener;
    }
    
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener){
    	
    }
    
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener){
    	
    }
    
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener){
    	mOnSubtitleTrackSelectedListener = listener;
    }
    
    public int getVideoWidth(){
    	return 0;
    }

    public int getVideoHeight(){
    	return 0;
    }
    
    public int getFrameWidth() {
    	return 0;
    }
    
    public int getFrameHeight() {
    	return 0;
    }
    
    /**
     * Reports the renderer device's friendly name.
     */
    public String getDecoderName() {
    	return mUPnPDevice.getFriendlyName();
    }

    public void setDisplay(SurfaceHolder sh){
    }
    
    public void setSurface(Surface surface){
    	
    }

    public void setSurfaceChanged(Surface surface, int width, int height) {
		
	}
    
    public void setAudioDelayTime(double sec){
    	
    }

    public double getAudioDelayTime(){
    	return 0.0;
    }
    
    public void setVolume(double level){
    	
    }

    public double getVolume(){
    	return 1.0;
    }
    
    public void setStreamVolume(double level){
    	
    }

    public void setUserAgent(String userAgent){
    	
    }

    public boolean isSPDIFOutput(){
    	return false;
    }

    public void setSPDIFOutput(boolean spdif){
    	
    }

    public void setPlaybackRate(double rate){
    	
    }
    
    public double getPlaybackRate() {
    	return 1.0f;
    }
    
    public void setHardwareVideoDecodingEnabled(boolean enabled){
    	
    }

    public boolean isHardwareVideoDecodingEnabled(){
    	return false;
    }
    
    public boolean isHardwareVideoDecodingAvailable(){
    	return false;
    }

    public int getCurrentVideoStreamIndex(){
    	return 0;
    }

    public int getCurrentAudioStreamIndex(){
    	return 0;
    }

    public int getSelectedAudioStreamIndex(){
    	return -1;
    }

    public int getSelectedVideoStreamIndex(){
    	return -1;
    }
    
    public int getMediaType() {
    	return 0;
    }
    
    public Bitmap getSnapshot(){
    	return null;
    }
    
    public Subtitle getEmbeddedSubtitle() {
    	return null;
    }
    
    public void setNetworkBufferTime(double second){
    	
    }
    
    public double getNetworkBufferTime() {
    	return 0.0;
    }
    
    
    public void setNetworkCacheSize(int mbyte){
    	
    }
    
    public void setHardwareCodecEnabled(String codecName, boolean enabled){
    	
    }

    public boolean getHardwareCodecEnabled(String codecName){
    	return false;
    }
    
    public double getRealPlayTime() {
    	return 0.0;
    }
    
    public double getPlayTime() {
    	return 0.0;
    }
    
    public void setAudioBoost(double boostLevel) {
    	
    }
    
    public double getAudioBoost() {
    	return 1.0;
    }
    
    public String getFileHash() {
    	return null;
    }
    
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
    	
    }
    
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
    	
    }
    
    public Bitmap getAttachedPicture() {
    	return null;
    }
    
    public String getLyrics() {
    	return null;
    }
    
    public void onPause() {
    	
    }
    
    public void onResume() {
    	
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
    	
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    }
    
    /**
     * data must be a map holding notificationName, as the casts assume. A finished subtitle
     * download calls loadMedia, which does nothing while a control point exists.
     */
    @Override
	public void update(Observable observable, Object data) {
    	HashMap<String, Object> map = (HashMap<String, Object>)data;
    	String notificationName = (String)map.get("notificationName");
    	
    	if(notificationName.equalsIgnoreCase("onSubtitleDownloadComplete")) {
    		loadMedia();
    	}
	}    
    
    // Exports the subtitle tracks as SRT files served by the local HTTP server, then loads the media on the renderer
    private void loadMedia() {
    	// Acts only when no control point exists, so callers release it first.
    	if(mUPnPControlPoint == null) {
        	mTrackInfoList.clear();
        	// trackIndex counts every track in flat order; externalIndex counts only exported ones
        	// and names the files 0.SRT, 1.SRT and so on.
        	int trackIndex = 0;
        	int selectedFile = -1;
    		
	    	List<Subtitle> subtitles = getSubtitles();
			if(subtitles != null) {
		    	int count = subtitles.size();

		    	int externalIndex = 0;
		    	for(int i = 0; i < count; i++) {
		    		Subtitle subtitle = subtitles.get(i);
		    		
		    		String rootPath = HttpServer.sharedServer().getDocuemtnRoot();
		    		int trackCount = subtitle.getTrackCount();
		    		for(int j = 0; j < trackCount; j++) {
		    			// File numbers follow successful exports, so a failure leaves no gap: if
		    			// tracks 0 and 2 export and track 1 fails, they become 0.SRT and 1.SRT.
		    			String path = rootPath + "/" + String.format("%d.SRT", externalIndex);
		    			if(subtitle.exportSRT(j, path) == true) {
			    			String track = subtitle.getTrack(j);
			    			try {
								JSONObject json = new JSONObject(track);
								String name = json.getString("name");
								String language = json.getString("language");
								String dataType = json.getString("dataType");
								boolean enabled = json.getBoolean("enabled");
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("dataType", dataType);
								TrackInfo trackInfo = new TrackInfo(3, map, name, 0, language, enabled);
								mTrackInfoList.add(trackInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    			
							// Maps the selected flat index to its file number; in that example,
							// selecting track 2 gives selectedFile 1.
							if(trackIndex == mSelectTrack) {
								selectedFile = externalIndex;
							}
							externalIndex++;
		    			}
		    			trackIndex++;
		    		}
		    	}
			}
			
			// The control point is created before the load, so with a null mUrl it exists but
			// nothing is loaded.
			mUPnPControlPoint = new UPnPControlPoint(mUPnPDevice, mOnUPnPControlPointListener);
			
			String subtitleUrl = "";
			// The subtitle URL stays empty when nothing was exported or no track is selected.
			// Otherwise it names the exported file of the selected track.
			if(mTrackInfoList.size() > 0) {
				if(mSelectTrack >= 0 && selectedFile >= 0) {
					// With selectedFile 1 the URL ends in /1.SRT on the HTTP server's local
					// address and port.
					subtitleUrl = String.format("http://%s:%d/%d.SRT", HttpServer.sharedServer().getLocalAddress(), 
							  HttpServer.sharedServer().getPort(),
							  selectedFile);
				}
			}
			
			if(mUrl != null) {
				// The media goes through the server's proxy together with the subtitle URL; the
				// title sent is the file name taken from the URL-decoded path.
				mProxyUrl = HttpServer.sharedServer().getUPnPProxyUrl(mUrl, subtitleUrl);
				String url = mProxyUrl.getUrl();
				mUPnPControlPoint.load(Util.getFileName(Util.urlDecoding(mUrl, "UTF-8")), url, subtitleUrl);
			}
    	}
    }

    
	/**
	 * The first subtitle added gets its track 0 selected, which is flat index 0; later ones are
	 * appended with their selections left as they are.
	 */
	@Override
	public void addSubtitle(Subtitle subtitle) {
    	if(getSubtitles().size() == 0) {
    		subtitle.selectTrack(0);
    		mSelectTrack = 0;
    	}
    	
		mSubtitleList.add(subtitle);
	}

	@Override
	public void removeSubtitle(Subtitle subtitle) {
		mSubtitleList.remove(subtitle);
	}

	/**
	 * Returns a synchronized view backed by mSubtitleList, so changes made through it change that
	 * list.
	 */
	@Override
	public List<Subtitle> getSubtitles() {
		return Collections.synchronizedList(mSubtitleList);
	}

	/**
	 * Scrubbing only records times; the renderer seeks once, when stopScrubbing runs.
	 */
	@Override
	public void startScrubbing() {
		mIsScrubbing = true;
	}

	@Override
	public void scrubToTime(double time) {
		if(mIsScrubbing == true) {
			mLastScrubbingTime = time;
		}		
	}

	/**
	 * Passes the last scrubbed time to seekTo, which treats it as milliseconds.
	 */
	@Override
	public void stopScrubbing() {
		if(mIsScrubbing == true) {
			seekTo(mLastScrubbingTime);
			mIsScrubbing = false;
		}
	}

	@Override
	public boolean isScrubbing() {
		return mIsScrubbing;
	}
}
