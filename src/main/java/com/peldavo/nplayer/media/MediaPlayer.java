/*
 * Presents one player API over four playback backends (the native decoder, the platform player, a
 * UPnP renderer and a Cast client), picks one in init, and re-sends every backend callback to its
 * own listener types with itself as the source. Around playback it adds several layers: URL
 * authorization before prepare, a queue of external subtitle downloads fetched one at a time into
 * cache files and then attached, a 66 ms timer that syncs subtitles and runs drill mode while
 * playing, AB-repeat segments checked every 100 ms, and optional speech of subtitle text. Most
 * client callbacks are posted through mHandler, which belongs to the thread that built the object;
 * stop and release null it, so later posts are dropped. The expected order is construct,
 * setDataSource or setPlayerItem, prepare or prepareAsync, start, and finally stop or release.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.URLAuth;
import com.peldavo.nplayer.net.URLConnection;
import com.peldavo.nplayer.net.URLResponse;
import com.peldavo.nplayer.utils.LocaleHelper;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds a single IMediaPlayer backend in mMediaPlayer for its whole life. Many instance methods
 * forward to it and return a fallback such as -1, 0, false or null once release has cleared it.
 */
@SuppressWarnings("deprecation")
public class MediaPlayer {
	/**
	 * Instance field used as the log tag; it resolves to this class's fully qualified name.
	 */
	public final String TAG = MediaPlayer.class.getName();
	
// MEDIA TRACK TYPE
    public static final int MEDIA_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    /**
     * Also passed as a track type to applyTrackLanguage, where it is compared with
     * TrackInfo.getTrackType, so audio tracks carry this value and subtitle tracks carry 3.
     */
    public static final int MEDIA_TYPE_AUDIO = 2;	

	// DECODER TYPE
	public static class DecoderType {
		/**
		 * Read only by init, which builds the matching backend; NPLAYER can be downgraded to
		 * ANDROID there.
		 */
		public static final int ANDROID = 0;
		public static final int NPLAYER = 1;
		public static final int UPNP = 2;
		public static final int CHROMECAST = 3;
	};

    public static final int NONE = 0;
    public static final int ASPECT_FIT = 1;
    public static final int ASPECT_FILL = 2;

	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FILL = 3;
	public static final int MODE_FILL = 3;

//	MEDIA_CODEC
	public static final String MEDIA_CODEC_HEVC = "hevc";
	/**
	 * Codec keys handed to setHardwareCodecEnabled and getHardwareCodecEnabled; init pairs each
	 * key with one flag from MediaPlayerConfig.
	 */
	public static final String MEDIA_CODEC_H264 = "h.264";
	public static final String MEDIA_CODEC_H264HI10P = "h.264(hi10p)";
	public static final String MEDIA_CODEC_H263 = "h.263";

	public static final String MEDIA_CODEC_MPEG4 = "mpeg4";
	public static final String MEDIA_CODEC_MPEG2 = "mpeg2";
	public static final String MEDIA_CODEC_MPEG1 = "mpeg1";

	public static final String MEDIA_CODEC_MSMPEG4V1 = "mpg4";
	public static final String MEDIA_CODEC_MSMPEG4V2 = "mp42";
	public static final String MEDIA_CODEC_MSMPEG4V3 = "mp43";

	public static final String MEDIA_CODEC_VP9 = "vp9";
	public static final String MEDIA_CODEC_VP8 = "vp8";

	public static final String MEDIA_CODEC_VC1 = "vc1";
	/**
	 * MEDIA_CODEC_WMV3 and MEDIA_CODEC_WMV hold the same string, so either name addresses the same
	 * codec key; init passes MEDIA_CODEC_WMV with the WMV3 flag.
	 */
	public static final String MEDIA_CODEC_WMV3 = "wmv";
	public static final String MEDIA_CODEC_WMV2 = "wmv2";
	public static final String MEDIA_CODEC_WMV1 = "wmv1";
	public static final String MEDIA_CODEC_WMV = "wmv";

	public static final String MEDIA_CODEC_MJPEG = "mjpeg";

	public static final String MEDIA_CODEC_FLV1 = "flv1";

	/**
	 * Values returned by getSubtitleMimeType, one per recognised subtitle file extension.
	 */
	public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip"; // SubRip
	public static final String MEDIA_MIMETYPE_TEXT_SAMI = "application/smil"; // SAMI
	public static final String MEDIA_MIMETYPE_TEXT_SSA = "application/x-ssa";
	public static final String MEDIA_MIMETYPE_TEXT_IDXSUB = "application/x-idxsub";
	public static final String MEDIA_MIMETYPE_TEXT_SUB = "application/x-sub";
	public static final String MEDIA_MIMETYPE_TEXT_LRC = "application/x-lrc";

	/**
	 * Info codes delivered through OnInfoListener.onInfo alongside the backend's own codes.
	 * SUBTITLE_REQUEST_DOWNLOAD is also acted on internally: it starts the subtitle download
	 * queue.
	 */
	public static final int MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE = 0x20000000;
	public static final int MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED = 0x20000001;
	public static final int MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD = 0x20000002;

	public static final int MEDIA_INFO_PLAYBACK_RATE_UPDATE = 0x10000020;
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE = 0x10000021;
	public static final int MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE = 0x10000022;

	public static final int MEDIA_INFO_PLAYBACK_VOLUME_CHANGED = 0x10000100;

	public static final int MEDIA_INFO_SPDIFOUTPUT_CHANGED = 0x20000010;

	/**
	 * Only CLOSED and OPENED are ever stored in mOpenState; OPENING, AUTHORIZING and AUTHORIZED
	 * are only logged or passed on to the info listener.
	 */
	public static final int MEDIA_INFO_OPENSTATE_OPENING = 0x10000001;
	public static final int MEDIA_INFO_OPENSTATE_OPENED = 0x10000002;
	public static final int MEDIA_INFO_OPENSTATE_CLOSED = 0x10000003;
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZING = 0x10000004;
	public static final int MEDIA_INFO_OPENSTATE_AUTHORIZED = 0x10000005;

	/**
	 * PLAYING starts the subtitle render timer, while PAUSED and STOPPED stop it, in the backend
	 * info handler set up in init.
	 */
	public static final int MEDIA_INFO_PLAYSTATE_PLAYING = 0x10000011;
	public static final int MEDIA_INFO_PLAYSTATE_PAUSED = 0x10000012;
	public static final int MEDIA_INFO_PLAYSTATE_STOPPED = 0x10000013;

	public static final int MEDIA_INFO_BUFFERING_START = 0x2bd;
	public static final int MEDIA_INFO_BUFFERING_END = 0x2be;
	/**
	 * Posted by postFontCacheUpdateNotification with extra 1 when a font cache rebuild begins and
	 * 0 when it ends.
	 */
	public static final int MEDIA_INFO_ASS_FONT_CACHE_UPDATE = 0x20000020;

	/**
	 * Notification names posted on NotificationCenter.defaultCenter(); the AB repeat mode
	 * notification carries the mode int as its object, and the subtitle file notification carries
	 * the SubtitleInfo.
	 */
	public static final String ON_SUBTITLE_DOWNLOAD_COMPLETE = "onSubtitleDownloadComplete";
	public static final String ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE = "onSubtitleFileDownloadComplete";
	public static final String ON_AB_REPEAT_MODE_CHENAGED = "onABRepeatModeChanged";
	public static final String ON_AB_REPEAT_START_POSITION_CHENAGED = "onABRepeatStartPositionChanged";
	public static final String ON_AB_REPEAT_END_POSITION_CHENAGED = "onABRepeatEndPositionChanged";

	public static final String ON_ASS_FONT_CACHE_UPDATE = "onASSFontCacheUpdate";

	/**
	 * Names accepted by setDefaultAudioRenderer.
	 */
	public static final String AUDIO_RENDERER_OPENSLES = "OpenSLES";
	public static final String AUDIO_RENDERER_AUDIO_TRACK = "AudioTrack";

	public static final int AUDIO_OUTPUT_CHANNLES_STEREO = 0;
	public static final int AUDIO_OUTPUT_CHANNLES_ORIGINAL = 1;

	/**
	 * The static setters configure the native library globally, so a change affects every
	 * instance, not only the one that made the call.
	 */
	public static void setCDNAuthParam(String param) {
		NewinMediaPlayer.setCDNAuthParamNative(param);
	}
	
	/**
	 * Initializes the native library with the context and then installs the license; the result
	 * returned is that of the license install alone.
	 */
	public static boolean initLibrary(Context context, String packageName, byte[] key) {
		NewinMediaPlayer.initLibNative(context);
		return NewinMediaPlayer.installLicense(packageName, key);
		
	}

	public static boolean installDTSDecoderLicense(byte[] key) {
		return NewinMediaPlayer.installDTSDecoderLicense(key);
	}

	public static boolean isHardwareCodecAvailableNative(String codecType) {
		return NewinMediaPlayer.isHardwareCodecAvailableNative(codecType);
	}

	public static void setDefaultEncoding(String encoding) {
		NewinMediaPlayer.setDefaultEncodingNative(encoding);
	}

	public static void setAssFontDir(String path) {
		NewinMediaPlayer.setAssFontDirNative(path);
	}

	public static void setDTSHeadphoneXEnabled(boolean enabled) {
		NewinMediaPlayer.setDTSHeadphoneXEnabledNative(enabled);
	}

	public static void setDefaultAudioRenderer(String renderer) {
		NewinMediaPlayer.setDefaultAudioRendererNative(renderer);
	}

	public static void setAudioOutputStereoDownmix(boolean enabled) {
		NewinMediaPlayer.setAudioOutputStereoDownmixNative(enabled);
	}
    
    /**
     * Decoder type chosen by the constructor; init may change it from NPLAYER to ANDROID.
     */
    private int mDecoderType;
	/**
	 * Remote device used only to build the UPnP or Cast backend.
	 */
	private IDevice mDevice = null;

    
    /**
     * The active backend; it is null before init and after release.
     */
    private IMediaPlayer mMediaPlayer;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnTimedBitmapListener mOnTimedBitmapListener;
    private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
    private OnSubtitleDownloadListener mOnSubtitleDownloadListener;
    private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
    private OnAudioStreamChangedListener mOnAudioStreamChangedListener;
    private OnVideoStreamChangedListener mOnVideoStreamChangedListener;
    private OnABRepeatListener mOnABRepeatListener;
	private Context mContext;

	/**
	 * Each client listener receives this wrapper as its player argument, never the backend.
	 */
	public static interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public static interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	/**
	 * The boolean returned here becomes the return value of the backend's own onInfo callback.
	 */
	public static interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public static interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
	
	public static interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public static interface OnAudioStreamChangedListener {
		void onAudioStreamChanged(MediaPlayer mp, int selectedIndex);
	}

	public static interface OnVideoStreamChangedListener {
		void onVideoStreamChanged(MediaPlayer mp, int selectedIndex);
	}

	public static interface OnTimedTextListener {
		void onTimedText(MediaPlayer mp, String text);
	}

	public static interface OnTimedBitmapListener {
		void onTimedBitmap(MediaPlayer mp, Bitmap bitmap);
	}

	public static interface OnVideoDecoderChangedListener {
		void onVideoDecoderChanged(MediaPlayer mp, boolean isHardwareDecoder);
	}

	/**
	 * Called on the handler thread once the download queue is empty and the subtitles have been
	 * attached, or at once when nothing was queued.
	 */
	public static interface OnSubtitleDownloadListener {
		void onSubtitleDownloadComplete();
	}

	public static interface OnSubtitleTrackSelectedListener {
		void onTrackSelected(MediaPlayer mp, int index, boolean selected);
	}

	/**
	 * onSetABRepeatStart and onSetABRepeatEnd fire from the position setters; onABRepeatEnd and
	 * onABRepeatStart fire from the check timer when it jumps to the next segment.
	 */
	public interface OnABRepeatListener {
		void onSetABRepeatStart(MediaPlayer player);
		void onSetABRepeatEnd(MediaPlayer player);
		void onABRepeatStart(MediaPlayer player);
		void onABRepeatEnd(MediaPlayer player);
	};

    /*constructor*/
    public MediaPlayer(Context context) throws Exception {
    	// Leaves mVideoDecoderConfig null; init reads it only on the NPLAYER path, which this
    	// constructor never takes.
    	mDecoderType = DecoderType.ANDROID;
    	init(context);
    }

    public MediaPlayer(Context context, int decoderType) throws Exception {
    	mDecoderType = decoderType;
    	// Builds a default decoder config from the context, for use by the NPLAYER backend.
    	mVideoDecoderConfig = new MediaPlayerConfig(context);
		init(context);
    }

    public MediaPlayer(Context context, int decoderType, MediaPlayerConfig config) throws Exception {
    	mDecoderType = decoderType;
		mVideoDecoderConfig = config;
    	init(context);
    }

	public MediaPlayer(Context context, IDevice device) throws Exception{
		// A device of any other type leaves mDecoderType at its default of 0, which is
		// DecoderType.ANDROID.
		if(device.getDeviceType() == 1) { // UPnP device
	    	mDecoderType = DecoderType.UPNP;
		} else if(device.getDeviceType() == 2) { // Chromecast device
			mDecoderType = DecoderType.CHROMECAST;
		}
		mDevice = device;
		init(context);
	}

	public static String getSubtitleMimeType(String url) {
		String mimeType = null;
		int extensionPosition = 0;

		int position = url.lastIndexOf("?");
		if(position != -1) {
			url = url.substring(0, position);
		}
		
		if ( (extensionPosition = url.lastIndexOf( "." )) != -1) {
			String ext = url.substring( extensionPosition + 1 );
			if ("srt".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_SUBRIP;
			}
			else if ("smi".equalsIgnoreCase(ext) || "smil".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_SAMI;
			}
			else if ("ssa".equalsIgnoreCase(ext) || "ass".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_SSA;
			}
			else if ("idx".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_IDXSUB;
			}
			else if ("sub".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_SUB;
			}
			else if ("lrc".equalsIgnoreCase(ext)) {
				mimeType = MEDIA_MIMETYPE_TEXT_LRC;
			}
		}
		return mimeType;
	}

	/**
	 * Item whose config picks tracks in onPrepared and sets subtitle tracks, delay and visibility
	 * when the download queue drains.
	 */
	private MediaPlayerItem mPlayerItem;
    
	/**
	 * Gates updateSubtitle and onRenderSubtitle. It is overwritten by config.showSubtitle each
	 * time the download queue drains with a player item set.
	 */
	public void showSubtitle(boolean show) {
		mIsShowSubtitle = show;
	}

    /**
     * A count of 0 with timing (-1, 0) makes the next processDrillMode call capture the line now
     * on screen.
     */
    public void resetDrillCount() {
    	mCurDrillCount = 0;
		mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);
	}

    /**
     * Enabling drill mode captures the current line at once; disabling it only resets the count
     * and timing.
     */
    public void setDrillMode(boolean enabled) {
    	mIsDrillMode = enabled;
    	resetDrillCount();
    	if(mIsDrillMode) {
    		processDrillMode();
    	}
    }
    
    public boolean isDrillMode() {
    	return mIsDrillMode;
    }
    
	/**
	 * Resets and recaptures; processDrillMode returns at once when drill mode is off, so this then
	 * only stores the count.
	 */
	public void setMaxDrillCount(int count) {
		mMaxDrillCount = count;
		resetDrillCount();
		processDrillMode();
	}
	
	public int getMaxDrillCount() {
		return mMaxDrillCount;
	}

	/**
	 * Captures the timing of the line now showing so onRenderSubtitle can replay it mMaxDrillCount
	 * times. Subtitle timing is in seconds and is scaled to ms; for example, [12.5, 2.0] gives
	 * time 12500 and duration 2000. Once a line with a positive duration is captured, the
	 * remaining subtitles no longer pass the duration check.
	 */
	public void processDrillMode() {
		if(!mIsDrillMode) return;
		
		// A count at or below 0 means the last line's repeats are used up or were reset, so the
		// timing is cleared to allow a new capture.
		if(mCurDrillCount <= 0) {
			mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);
		}
		List<Subtitle> list = mMediaPlayer.getSubtitles();
		Subtitle subtitle = null;
		for(int k = 0; k < list.size(); k++) {
			subtitle = list.get(k);
			
			if(mMaxDrillCount > 0 && mCurrentSubtitleTimingInfo.duration <= 0) {
				SubtitleTimingInfo info = new SubtitleTimingInfo((long)(subtitle.currentTimingInfo()[0] * 1000), (long)(subtitle.currentTimingInfo()[1] * 1000));
				NLog.i(TAG, "processDrillMode : " + info.time + " " + info.duration);
				// A negative start time means no line is showing, so nothing is captured and the
				// count is left as it is.
				if(info.time >= 0) {
					mCurrentSubtitleTimingInfo = info;
					mCurDrillCount = mMaxDrillCount;
				}
			}
		}
    }
    
    /**
     * The speech rate is stored as a percentage: 100 maps to 1.0 and 150 to 1.5; 0 means the
     * engine default is kept.
     */
    private String mTTSLanguage;
    private String mTTSCountry;
    private int mTTSSpeechRate;
    private boolean mUseTTS = false;
    private TextToSpeech mTTS;
    /**
     * Always shuts down any existing engine first. The new engine starts asynchronously, and
     * onInit applies the stored language and rate, so values set before it finishes still take
     * effect. Built on the application context.
     */
    public void setTTSEnabled(boolean enabled) {
    	if(mTTS != null) {
    		mTTS.stop();
    		mTTS.shutdown();
    		mTTS = null;
    	}
    	mUseTTS = enabled;
    	if(mUseTTS) {
			mTTS = new TextToSpeech(mContext.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// An engine that fails to start turns speech off entirely, so getTTSEnabled
					// then returns false.
					if(status == TextToSpeech.ERROR) {
						mTTS = null;
						mUseTTS = false;
					} else {
						try {
							// A language is applied only when both language and country are
							// non-empty.
							if(mTTSLanguage != null && mTTSLanguage.length() > 0 && mTTSCountry != null && mTTSCountry.length() > 0) {
								mTTS.setLanguage(new Locale(mTTSLanguage, mTTSCountry));
							}
							if(mTTSSpeechRate != 0) {
								mTTS.setSpeechRate(mTTSSpeechRate / 100.f);
							}
						} catch(NullPointerException e) {
							e.printStackTrace();
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			});
    	}
    }
    
    public boolean getTTSEnabled() {
    	return mUseTTS;
	}

	/**
	 * The rate is stored even when no engine exists, so the next engine created by setTTSEnabled
	 * picks it up.
	 */
	public void setTTSRate(int rate) {
    	if(mTTS != null) {
    		mTTS.setSpeechRate(rate / 100.f);
    	}
    	mTTSSpeechRate = rate;
	}

	/**
	 * Applied to the engine only when both parts are non-empty, but stored either way for later
	 * engine starts.
	 */
	public void setTTSLanguage(String lang, String country) {
		if(mTTS != null && lang != null && lang.length() > 0 && country != null && country.length() > 0) {
			mTTS.setLanguage(new Locale(lang, country));
		}
		mTTSLanguage = lang;
		mTTSCountry = country;
	}

    /**
     * Decoder settings that init copies into the NPLAYER backend, one hardware flag per codec.
     */
    private MediaPlayerConfig mVideoDecoderConfig;
    /**
     * Sets the state to closed, checks that the native SDK is ready, creates the handler and the
     * download queue, builds the backend for mDecoderType, then wires every backend callback to
     * this wrapper. The listeners must be installed after the backend exists, which is why this
     * order is fixed.
     */
    private void init(Context context) throws Exception {
    	mContext = context;
    	mOpenState = MEDIA_INFO_OPENSTATE_CLOSED;

		// Throws an Exception with an empty message when the native SDK failed to initialize; no
		// handler or backend is created in that case.
		if(!nPlayerSDK.isLibInitSuccessed()) {
			throw new Exception("");
		}
		
    	// A no-argument Handler binds to the constructing thread's Looper, so every posted
    	// callback runs on that thread, and construction must happen on a thread that has a
    	// Looper.
    	mHandler = new Handler();

    	mSubtitleDownloadQueue = new ArrayList<SubtitleInfo>();

    	// When the SDK supports only the embedded player, an NPLAYER request falls back to the
    	// platform player before the backend is built.
    	if(mDecoderType == DecoderType.NPLAYER) {
			if(nPlayerSDK.isOnlyEmbeddedPlayerSupported()) {
				mDecoderType = DecoderType.ANDROID;
			}
		}

		if(mDecoderType == DecoderType.NPLAYER) {
			mMediaPlayer = new NewinMediaPlayer(mContext);
			mMediaPlayer.setHardwareVideoDecodingEnabled(mVideoDecoderConfig.useHardwareVideoDecoder());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_HEVC, mVideoDecoderConfig.useHardwareVideoDecoderHEVC());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_H264, mVideoDecoderConfig.useHardwareVideoDecoderH264());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_H264HI10P, mVideoDecoderConfig.useHardwareVideoDecoderH264_HI10P());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_H263, mVideoDecoderConfig.useHardwareVideoDecoderH263());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MPEG4, mVideoDecoderConfig.useHardwareVideoDecoderMPEG4());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MPEG2, mVideoDecoderConfig.useHardwareVideoDecoderMPEG2());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MPEG1, mVideoDecoderConfig.useHardwareVideoDecoderMPEG1());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V3, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V3());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V2, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V2());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MSMPEG4V1, mVideoDecoderConfig.useHardwareVideoDecoderMSMPEG4V1());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_VP9, mVideoDecoderConfig.useHardwareVideoDecoderVP9());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_VP8, mVideoDecoderConfig.useHardwareVideoDecoderVP8());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_VC1, mVideoDecoderConfig.useHardwareVideoDecoderVC1());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_WMV, mVideoDecoderConfig.useHardwareVideoDecoderWMV3());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_WMV2, mVideoDecoderConfig.useHardwareVideoDecoderWMV2());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_WMV1, mVideoDecoderConfig.useHardwareVideoDecoderWMV1());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_MJPEG, mVideoDecoderConfig.useHardwareVideoDecoderMJPEG());
			mMediaPlayer.setHardwareCodecEnabled(MEDIA_CODEC_FLV1, mVideoDecoderConfig.useHardwareVideoDecoderFLV1());
		} else if(mDecoderType == DecoderType.ANDROID) {
			mMediaPlayer = new AndroidMediaPlayer();
		} else if(mDecoderType == DecoderType.UPNP) {
			mMediaPlayer = new UPnPMediaPlayer(mDevice, this);
		} else if(mDecoderType == DecoderType.CHROMECAST) {
			mMediaPlayer = new GooglecastMediaClient(mContext, mDevice);
		}
    	
    	// Applies the player item's config before telling the client: an explicit audio index wins
    	// over the audio language list, and the video index is applied only when it is not -1.
    	mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {

				if(mPlayerItem != null) {
					MediaPlayerItem.Config config = mPlayerItem.getConfig();
					if(config != null) {
						if(config.selectAudioTrackIndex != -1) {
							selectTrack(config.selectAudioTrackIndex);
						} else {
							applyTrackLanguage(MediaPlayer.MEDIA_TYPE_AUDIO, config.audioLanguage);
						}
						if(config.selectVideoTrackIndex != -1) {
							selectTrack(config.selectVideoTrackIndex);
						}
					}
				}
				
				NLog.i(TAG, "onPrepared " + mp.getPlaybackRate() + " " + mp.getCurrentPosition() + " / " + mp.getDuration());
				if(mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
    	
    	// The client is told first; then, if the backend is looping, playback seeks to 0 with
    	// range 0, 0 and restarts.
    	mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if(mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayer.this);
				}
				if(mMediaPlayer != null) {
					if(mMediaPlayer.isLooping()) {
						seekTo(0f, 0f, 0f);
						start();
					}
				}
			}
		});
    	
    	// Returns false when no client error listener is set, and otherwise whatever that listener
    	// returns.
    	mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {

				if(mOnErrorListener != null)
					return mOnErrorListener.onError(MediaPlayer.this, what, extra);
				
				return false;
			}
		});
    	
    	mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
    		@Override
    		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
    			NLog.i(TAG, "onVideoSizeChanged " + width + " " + height);
    			if(mOnVideoSizeChangedListener != null)
	    		    mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
    		}
    	});
    	
    	// Every info code is handled internally first and then always forwarded to the client
    	// listener, whose return value is passed back.
    	mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
//				<SUBTITLE DOWNLOAD>
				case MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD:
				{
					startDownloadSubtitle();
				}
					break;

				case MEDIA_INFO_OPENSTATE_OPENING:
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENING");
					break;

				// On open, the embedded subtitle and the lyrics are captured. mLyricsSubtitle is
				// cleared first because getLyrics only asks the backend while it is null. The
				// lyrics are parsed as "lrc", and the download queue is started for local backends
				// only. mOpenState changes last, so addTimedTextSource calls made before this
				// point only queue their entries.
				case MEDIA_INFO_OPENSTATE_OPENED:
				{
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENED STARTs");

					if(mMediaPlayer != null) {
						mEmbeddedSubtitle = mMediaPlayer.getEmbeddedSubtitle();

						mLyricsSubtitle = null;
						String lyrics = getLyrics();
						if(lyrics != null) {
							Subtitle subtitle = new Subtitle(null, 0, 0);
							if(subtitle.loadFromString(lyrics, "lrc")) {
								mLyricsSubtitle = subtitle;
							}
						}

						// UPnP and Cast backends never start the queue here; prepareAsync signals
						// download completion for them instead.
						if(getDecoderType() != MediaPlayer.DecoderType.UPNP && getDecoderType() != MediaPlayer.DecoderType.CHROMECAST) {
							startDownloadSubtitle();
						}
					}

					mOpenState = MEDIA_INFO_OPENSTATE_OPENED;
					NLog.i(TAG, "MEDIA_INFO_OPENSTATE_OPENED END");
				}
				break;

				case MEDIA_INFO_PLAYSTATE_PLAYING:
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PLAYING");
					startTimer();
					break;

				// Pausing also cuts off any speech in progress, so spoken subtitle text does not
				// run on past the paused picture.
				case MEDIA_INFO_PLAYSTATE_PAUSED:
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PAUSE");
					stopTimer();

					if(mTTS != null) {
						if(mTTS.isSpeaking()) {
							mTTS.stop();
						}
					}

					break;

				// The STOPPED code from the backend returns the open state to closed, as stop
				// does.
				case MEDIA_INFO_PLAYSTATE_STOPPED:
					NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_STOPPED");
					stopTimer();
					mOpenState = MEDIA_INFO_OPENSTATE_CLOSED;
					break;
				}

				if(mOnInfoListener != null) {
					return mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
				}
				
				return false;
			}
		});
    	
    	mMediaPlayer.setOnVideoDecoderChangedListener(new IMediaPlayer.OnVideoDecoderChangedListener() {
			@Override
			public void onVideoDecoderChanged(IMediaPlayer mp, boolean isHardwareDecoder) {
				NLog.i(TAG, "onVideoDecoderChanged isHardware : " + isHardwareDecoder);
				if(mOnVideoDecoderChangedListener != null) {
					mOnVideoDecoderChangedListener.onVideoDecoderChanged(MediaPlayer.this, isHardwareDecoder);
				}
			}
		});

		// The audio, video and subtitle-track callbacks are forwarded unchanged, with the backend
		// argument replaced by this wrapper.
		mMediaPlayer.setOnAudioStreamChangedListener(new IMediaPlayer.OnAudioStreamChangedListener() {
			@Override
			public void onAudioStreamChanged(IMediaPlayer mp, int streamIndex) {
				if(mOnAudioStreamChangedListener != null) {
					mOnAudioStreamChangedListener.onAudioStreamChanged(MediaPlayer.this, streamIndex);
				}
			}
		});

		mMediaPlayer.setOnVideoStreamChangedListener(new IMediaPlayer.OnVideoStreamChangedListener() {
			@Override
			public void onVideoStreamChanged(IMediaPlayer mp, int streamIndex) {
				if(mOnVideoStreamChangedListener != null) {
					mOnVideoStreamChangedListener.onVideoStreamChanged(MediaPlayer.this, streamIndex);
				}
			}
		});

		mMediaPlayer.setOnSubtitleTrackSelectedListener(new IMediaPlayer.OnSubtitleTrackSelectedListener() {
			@Override
			public void onSubtitleTrackSelected(int index, boolean selected) {
				if(mOnSubtitleTrackSelectedListener != null) {
					mOnSubtitleTrackSelectedListener.onTrackSelected(MediaPlayer.this, index, selected);
				}
			}
		});

		// Font cache progress from the backend is posted to the client as
		// MEDIA_INFO_ASS_FONT_CACHE_UPDATE.
		mMediaPlayer.setOnFontCacheUpdateListener(new IMediaPlayer.OnFontCacheUpdateListener() {
			@Override
			public void onFontCacheUpdate(IMediaPlayer mp, boolean updating) {
				postFontCacheUpdateNotification(updating);
			}
		});
    }

    /**
     * Handler for client callbacks; stop and release set it to null. Every post is made under a
     * lock on this object, so a post cannot interleave with the clearing. Because only init
     * creates it, posted callbacks stay off for the rest of this instance after stop.
     */
    private Handler mHandler;
    
	/**
	 * Runs the info callback on the handler thread with extra 1 for a starting update and 0 for a
	 * finished one; if the handler is already cleared, nothing is sent.
	 */
	private void postFontCacheUpdateNotification(final boolean updating) {
		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnInfoListener != null)
							mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_ASS_FONT_CACHE_UPDATE, updating == true ? 1 : 0);
					}
				});
		}
	}

	/**
	 * Stops both timers first so no tick touches the backend while it is released, then drops the
	 * download listener and any pending posts, releases the backend and speech engine, and closes
	 * authorization on a background thread.
	 */
	public void release() {
    	stopTimer();
    	stopABRepeatCheckTimer();
    	setOnSubtitleDownloadListener(null);
		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

    	if(mMediaPlayer != null) {
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    	}
    	if(mTTS != null) {
    		mTTS.stop();
    		mTTS.shutdown();
    		mTTS = null;
    	}
    	closeAuth();
    }

	
	/**
	 * The surface methods forward to the backend and do nothing once it has been released.
	 */
	public final void setDisplay(SurfaceHolder sh){
		if(mMediaPlayer != null)
			mMediaPlayer.setDisplay(sh);
    }

	public void setSurface(Surface surface){
		if(mMediaPlayer != null)
			mMediaPlayer.setSurface(surface);
	}

	public void surfaceCreated(SurfaceHolder holder) {
    	if(mMediaPlayer != null) {
    		mMediaPlayer.surfaceCreated(holder);
    	}
    }

	public void setSurfaceChanged(Surface surface, int width, int height) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setSurfaceChanged(surface, width, height);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
    	if(mMediaPlayer != null) {
    		mMediaPlayer.surfaceDestroyed(holder);
    	}
	}

	/**
	 * Non-null only after authorize succeeds; it marks an open session that keepAlive refreshes
	 * and closeAuth ends.
	 */
	private URLAuth mURLAuth;

	public final boolean isAuthURL() {
		return mURLAuth != null;
	}

	/**
	 * Returns 0 when no session is open. A session result below -10000 is logged and thrown as
	 * NewinAuthException; for example, -10003 logs the multiple-connections message and throws.
	 * Any other result, such as -5, is returned to the caller.
	 */
	public final int keepAlive() throws NewinAuthException {
    	int ret = 0;
    	
    	if(isAuthURL()) {
    		ret = mURLAuth.keepalive();
			if (ret < -10000) {
				if (ret == -10002) {
					Log.e(TAG, "URLAuth.ERROR_LICENSE_NOT_FOUND");
				} else if (ret == -10003) {
					Log.e(TAG, "URLAuth.ERROR_MULTIPLE_CONNECTIONS");
				} else {
					Log.e(TAG, "URLAuth.ERROR " + ret);
				}
				throw new NewinAuthException(ret);
			}
    	}
    	
    	return ret;
    }

	/**
	 * Keeps the item so its config can be applied later, then loads its URL.
	 */
	public void setPlayerItem(MediaPlayerItem item) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, NewinAuthException {
		mPlayerItem = item;
		setDataSource(mPlayerItem.getUrl());
	}

	/**
	 * The path is always remembered for prepare. Authorization URLs are not given to the backend
	 * here; prepare or prepareAsync resolves them and passes the result instead.
	 */
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, NewinAuthException {
		NLog.i(TAG, "setDataSource : " + path);
        mVideoURL = path;
		if(mMediaPlayer != null) {
            if(URLAuth.isAuthURL(path) == false) {
				mMediaPlayer.setDataSource(path);
            }
        }
	}

	private String mVideoURL;

	/**
	 * Resets the backend and closes any open authorization session; the handler and download queue
	 * are kept.
	 */
	public void reset() {
		if(mMediaPlayer != null)
			mMediaPlayer.reset();
		closeAuth();
		
	}
	
    private Thread mAuthThread;

    /**
     * Blocks on URLAuth.init and posts AUTHORIZING before it and AUTHORIZED after it, whatever the
     * result. A result of 0 stores the session and returns its URL; any other result calls the
     * error listener directly on the calling thread and returns the original path unchanged.
     */
    private String authorize(String path) throws NewinAuthException {

		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnInfoListener != null)
							mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_OPENSTATE_AUTHORIZING, 0);
					}
				});
		}
        
		URLAuth auth = new URLAuth();
		int result = auth.init(path);
		
		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnInfoListener != null)
							mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_OPENSTATE_AUTHORIZED, 0);
					}
				});
		}
		
		String result_path = path;
		if(result == 0) {
			mURLAuth = auth;

			// The platform player is given a URL from the shared local HttpServer proxy for the
			// resolved URL, while the other backends receive the resolved URL itself.
			if(mMediaPlayer instanceof AndroidMediaPlayer) {
				NLog.i(TAG, "AndroidNativePlayer mode");

				result_path = HttpServer.sharedServer().getProxyUrl(mURLAuth.getUrl());

				NLog.i(TAG, "getProxyUrl " + result_path);
			} else {
				result_path = mURLAuth.getUrl();
			}
		} else {
			if(mOnErrorListener != null) {
				mOnErrorListener.onError(MediaPlayer.this, result, 0);
			}
		}
		
		return result_path;
	}
	
    /**
     * Synchronous: authorization runs on the calling thread before the backend is prepared. When
     * nothing is queued, the download-complete notification and listener call are posted at once,
     * since no download will post them.
     */
    public void prepare() throws IllegalStateException, IOException, NewinAuthException {

		if (mMediaPlayer == null) {
			return;
		}
		if(URLAuth.isAuthURL(mVideoURL)) {
            String auth_url_str = authorize(mVideoURL);
			mMediaPlayer.setDataSource(auth_url_str);
			mMediaPlayer.prepare();
		} else {
    		mMediaPlayer.prepare();
    	}

		if(mSubtitleDownloadQueue == null || mSubtitleDownloadQueue.size() == 0) {
			synchronized (MediaPlayer.this) {
				if(mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
							if(mOnSubtitleDownloadListener != null) {
								mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
							}
						}
					});
				}
			}
		}
    }
    
	/**
	 * For authorization URLs, a worker thread runs authorize and then posts setDataSource and
	 * prepareAsync back to the handler thread; failures there are only printed. Other URLs go
	 * straight to the backend.
	 */
	public void prepareAsync() {

		if (mMediaPlayer == null) {
			return;
		}

		if(URLAuth.isAuthURL(mVideoURL)) {
			mAuthThread = new Thread(new Runnable() {
				public void run() {
					try {
						final String url = authorize(mVideoURL);
						NLog.i(TAG, "authorize : " + url);

						synchronized (MediaPlayer.this) {
							if(mHandler != null)
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mMediaPlayer != null) {
											try {
												mMediaPlayer.setDataSource(url);

												mMediaPlayer.prepareAsync();
												NLog.i(TAG, "prepareAsync : " + url);
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								});
						}
					} catch (NewinAuthException e) {
						e.printStackTrace();
					}
				}
			});
			mAuthThread.start();
		} else {
			mMediaPlayer.prepareAsync();
		}


		// UPnP and Cast backends never start the queue on open, so when no download is running and
		// the queue is empty, completion is signalled here instead.
		if ((getDecoderType() == MediaPlayer.DecoderType.UPNP || getDecoderType() == MediaPlayer.DecoderType.CHROMECAST) && mSubtitleConnection == null) {
			if(mSubtitleDownloadQueue == null || mSubtitleDownloadQueue.size() == 0) {
				synchronized (MediaPlayer.this) {
					if(mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
								if(mOnSubtitleDownloadListener != null) {
									mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
								}
							}
						});
					}
				}
			}
		}
	}
    
    public void start() {
    	if(mMediaPlayer != null)
    		mMediaPlayer.start();
    }

    public void pause() {
    	if(mMediaPlayer != null)
    		mMediaPlayer.pause();
    }

    /**
     * Order matters: the timer and any subtitle download are stopped, pending posts are dropped
     * with the handler, the queue is emptied, and only then are the backend, speech engine and
     * authorization session shut down.
     */
    public void stop() {

		stopTimer();

		if(mSubtitleConnection != null) {
			mSubtitleConnection.cancel();
			mSubtitleConnection = null;
		}

		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		synchronized (MediaPlayer.this) {
			if(mSubtitleDownloadQueue != null) {
				if(mSubtitleDownloadQueue.size() > 0) {
					mSubtitleDownloadQueue.clear();
				}
			}
		}

		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
		}

		if(mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
			mTTS = null;
		}
    	closeAuth();
		mOpenState = MEDIA_INFO_OPENSTATE_CLOSED;
    }

    /**
     * Looping is also read by the completion callback, which seeks to 0 and restarts when the
     * backend reports looping.
     */
    public void setLooping(boolean looping) {
    	if(mMediaPlayer != null)
    		mMediaPlayer.setLooping(looping);
    }

	public boolean isLooping() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.isLooping();
    	
    	return false;
	}

	/**
	 * Clamps a target to the current AB segment while AB repeat is on. For a segment of 10000 to
	 * 20000, 5000 becomes 10000 and 25000 becomes 20000; with AB repeat off, the value passes
	 * through unchanged.
	 */
	private double adjustSeekTime(double timeMs) {
		if(mIsABRepeatMode && mCurABRepeatInfo != null) {
			if (timeMs < mCurABRepeatInfo.startPosition) {
				timeMs = mCurABRepeatInfo.startPosition;
			}

			if (timeMs > mCurABRepeatInfo.endPosition) {
				timeMs = mCurABRepeatInfo.endPosition;
			}
		}

		return timeMs;
	}

	/**
	 * Subtitles are moved first, then the range pair is chosen from the seek direction and passed
	 * to the backend, and drill mode recaptures at the new spot.
	 */
	public void seekTo(double msec) {
    	msec = adjustSeekTime(msec);

    	if(mMediaPlayer != null) {
    		List<Subtitle> list = mMediaPlayer.getSubtitles();

			for(Subtitle subtitle : list) {
				subtitle.seek(msec);
			}

			double minRange = 0;
			double maxRange = Double.MAX_VALUE;
			
			// Backward seek (current 30000, target 10000) passes min MAX_VALUE and max 0; an equal
			// position passes MAX_VALUE for both; a forward seek keeps 0 and MAX_VALUE.
			if (getCurrentPosition() > msec) {
				minRange = Double.MAX_VALUE;
				maxRange = 0;
			} else if (!(getCurrentPosition() < msec)) {
				minRange = Double.MAX_VALUE;
			}
			
			mMediaPlayer.seekTo(msec, minRange, maxRange);
				
			if(isDrillMode()) {
				resetDrillCount();
				processDrillMode();
			}
    	}
	}

	/**
	 * The caller picks the range pair; subtitle stepping and AB repeat jumps pass 0, 0.
	 */
	public void seekTo(double msec, double minRange, double maxRange) {
		msec = adjustSeekTime(msec);
    	List<Subtitle> list = mMediaPlayer.getSubtitles();

		for(Subtitle subtitle : list) {
			subtitle.seek(msec);
		}
		
    	if(mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec, minRange, maxRange);

			if(isDrillMode()) {
				resetDrillCount();
				processDrillMode();
			}
    	}
	}

	public boolean isSPDIFOutput() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.isSPDIFOutput();
		}
		
		return false;
	}

    /**
     * After switching output, the info listener is told synchronously, with extra 1 for on and 0
     * for off.
     */
    public void setSPDIFOutput(boolean output) {
    	if(mMediaPlayer != null) {
    		mMediaPlayer.setSPDIFOutput(output);

    		if(mOnInfoListener != null) {
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_SPDIFOUTPUT_CHANGED, output == true ? 1 : 0);
			}
    		
    	}
	}

    public String getFileHash() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.getFileHash();
    	
    	return null;
    }

	/**
	 * The time getters return -1 once the backend is gone.
	 */
	public double getPlayTime() {
		if(mMediaPlayer != null)
			return mMediaPlayer.getPlayTime();

		return -1;
	}

	public double getRealPlayTime() {
		if(mMediaPlayer != null)
			return mMediaPlayer.getRealPlayTime();

		return -1;
	}

	public void setUserAgent(String user_agent) {
    	if(mMediaPlayer != null)
    		mMediaPlayer.setUserAgent(user_agent);
	}
	
    public boolean isPlaying() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.isPlaying();
    	
    	return false;
    }

    public double getDuration() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.getDuration();
    		
    	return -1;
    }
    
    /**
     * A negative backend position is reported as 0, so -1 means only that no backend exists.
     */
    public double getCurrentPosition() {
    	if(mMediaPlayer != null) {
			double pos = mMediaPlayer.getCurrentPosition();

			if (pos < 0) {
				pos = 0;
			}

    		return pos;
    	}
    	
    	return -1;
    }
    public int getVideoWidth() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.getVideoWidth();
    		
    	return  -1;
    }

	public int getVideoHeight() {
    	if(mMediaPlayer != null)
    		return mMediaPlayer.getVideoHeight();
    		
    	return -1;
	}

	public void onResume() {
		if(mMediaPlayer != null)
			mMediaPlayer.onResume();
	}

	public void onPause() {
		if(mMediaPlayer != null)
			mMediaPlayer.onPause();
	}

	/**
	 * The first subtitle with a previous time of 0 or more supplies the target. mSubtitleStartTime
	 * holds back subtitle syncing in onRenderSubtitle until playback reaches it. Returns -1 and
	 * leaves the position alone when there is none.
	 */
	public double seekToPreviousSubtitlePos() {
		double result = -1.;
		for(Subtitle subtitle : mMediaPlayer.getSubtitles()) {
			double time = subtitle.getPreviousTime();
			if(time >= 0) {
				result = time;
				break;
			}
		}

		if (result >= 0) {
			mSubtitleStartTime = result;
			seekTo(result, 0, 0);
		}

		return result;
	}

	/**
	 * Mirrors seekToPreviousSubtitlePos using each subtitle's next time instead.
	 */
	public double seekToNextSubtitlePos() {
		double result = -1.;
		for(Subtitle subtitle : mMediaPlayer.getSubtitles()) {
			double time = subtitle.getNextTime();
			if(time >= 0) {
				result = time;
				break;
			}
		}

		if (result >= 0) {
			mSubtitleStartTime = result;
			seekTo(result, 0, 0);
		}

		return result;
	}

	public void selectTrack(int index) {
		if(mMediaPlayer != null) {
			mMediaPlayer.selectTrack(index);
		}
	}

	public void selectVideoTrack(int trackIndex) {
		if(mMediaPlayer != null) {
			mMediaPlayer.selectVideoTrack(trackIndex);
		}
	}

	public void selectAudioTrack(int trackIndex) {
		if(mMediaPlayer != null) {
			mMediaPlayer.selectAudioTrack(trackIndex);
		}
	}

	/**
	 * The selection is logged even when no backend exists.
	 */
	public void selectSubtitleTrack(int index, boolean enableFontCache) {
		if(mMediaPlayer != null) {
			mMediaPlayer.selectSubtitleTrack(index, enableFontCache);
		}
		NLog.i(TAG, "selectSubtitleTrack : " + index + " " + enableFontCache);
	}

	private void deselectAllBitmapSubtitleTrack() {
		ArrayList<TrackInfo> list = getTrackInfo();

		for (int k = 0; k < list.size(); k++) {
			TrackInfo info = list.get(k);

			// track type 3: subtitle
			if (info.getTrackType() == 3) {
				if (((String)info.getMediaFormat().get("dataType")).equalsIgnoreCase("bitmap")) {
					deselectTrack(k);
				}
			}
		}
	}

	public void deselectTrack(int index) {
		if(mMediaPlayer != null) {
			mMediaPlayer.deselectTrack(index);
		}
	}

	/**
	 * Returns an empty list without a backend, and otherwise the backend's list itself.
	 */
	public ArrayList<TrackInfo> getTrackInfo() {
		ArrayList<TrackInfo> list = new ArrayList<TrackInfo>();

		if(mMediaPlayer != null) {
			list = mMediaPlayer.getTrackInfo();
		}

		return list;
	}

	/**
	 * Returns null when there is no backend or the backend list is null; otherwise returns a new
	 * list holding only type-3 (subtitle) tracks, possibly empty.
	 */
	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		if(mMediaPlayer != null) {
			ArrayList<TrackInfo> subtitleTrackList = new ArrayList<TrackInfo>();
			ArrayList<TrackInfo> list = mMediaPlayer.getTrackInfo();

			if(list != null) {
				for(TrackInfo info : list) {
					if(info.getTrackType() == 3) {
						subtitleTrackList.add(info);
					}
				}

				return subtitleTrackList;
			}
		}

		return null;
	}
	
	/**
	 * The current stream index getters fall back to 0, while the selected index getters fall back
	 * to -1.
	 */
	public int getCurrentAudioStreamIndex() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getCurrentAudioStreamIndex();
		}

		return 0;
	}

	public int getCurrentVideoStreamIndex() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getCurrentVideoStreamIndex();
		}

		return 0;
	}

	public int getSelectedAudioStreamIndex() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getSelectedAudioStreamIndex();
		}

		return -1;
	}

	public int getSelectedVideoStreamIndex() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getSelectedVideoStreamIndex();
		}

		return -1;
	}

    /**
     * Sets the native default encoding, which is library-wide and so affects every instance.
     */
    public void setTimedTextCharset(String charset) {
    	NewinMediaPlayer.setDefaultEncodingNative(charset);
    }

	/**
	 * Every source is queued. The download starts at once only when the media is already open;
	 * otherwise it waits for the OPENED info to start the queue.
	 */
	public void addTimedTextSource(String url, String name, String encoding) {
		NLog.i("MediaPlayer", "add subtitle:" + name + " - " + mIsExternalSubtitleEnabled);
		SubtitleInfo info = new SubtitleInfo(url, name, encoding);
		mSubtitleDownloadQueue.add(info);
		
		if (mOpenState != MEDIA_INFO_OPENSTATE_CLOSED) {
			downloadNextSubtitle();
		}

	}

	/**
	 * Removes only the first attached subtitle whose URL equals the argument; subtitles with a
	 * null URL, such as embedded or lyrics ones, never match.
	 */
	public void removeTimedTextSource(String url) {

		if(mMediaPlayer != null) {
			List<Subtitle> list = mMediaPlayer.getSubtitles();

			if (list != null && list.size() > 0) {
				for (Subtitle subtitle : list) {
					String strUrl = subtitle.getUrl();

					if (strUrl != null && strUrl.equals(url)) {
						mMediaPlayer.removeSubtitle(subtitle);
						break;
					}
				}
			}
		}
	}

	public int getOpenState() {
		return mOpenState;
	}
    
    /**
     * Holds only CLOSED or OPENED, as set by init, the info handler and stop.
     */
    private int mOpenState;
    private void startDownloadSubtitle() {
		// Sorts the queue by Util.getSubtitleExtensionIndex, lowest first; Collections.sort is
		// stable, so files with equal priority keep the order they were added.
		if(mSubtitleDownloadQueue.size() > 0) {
			//Sort subtitles by extension priority
			Collections.sort(mSubtitleDownloadQueue, new Comparator<SubtitleInfo>() {
				@Override
				public int compare(SubtitleInfo lhs, SubtitleInfo rhs) {
					String fileExtLeft = Util.getFileExtenstion(lhs.getName());
					String fileExtRight = Util.getFileExtenstion(rhs.getName());
					
					int index1 = Util.getSubtitleExtensionIndex(fileExtLeft);
					int index2 = Util.getSubtitleExtensionIndex(fileExtRight);
					
					return Integer.valueOf(index1).compareTo(index2);
				}
			});
		}

		downloadNextSubtitle();
	}

    private ArrayList<SubtitleInfo>	mSubtitleDownloadQueue;
    /**
     * Non-null while a download is in flight, which limits downloading to one file at a time.
     */
    private URLConnection mSubtitleConnection;

    /**
     * Captured from the backend on open and attached only when the queue drains, if embedded
     * subtitles are enabled.
     */
    private Subtitle mEmbeddedSubtitle;
    private Subtitle mLyricsSubtitle;
    /**
     * Pops the head of the queue and streams it to a cache file. onConnect opens the file, each
     * data callback appends to it, onComplete parses it and posts the attach, and onTearDown
     * clears the connection and posts the next call. When the queue is empty, the embedded and
     * lyrics subtitles are attached, the player item config is applied, completion is posted and a
     * font cache rebuild starts.
     */
    private void downloadNextSubtitle() {
    	
    	if(mSubtitleConnection != null) {
    		return;
    	}
    	
    	if(mSubtitleDownloadQueue.size() > 0) {
    		final SubtitleInfo info = mSubtitleDownloadQueue.get(0);  
    		NLog.i("MediaPlayer", "Subtitle Download ready: " + info.getUrl());
    		mSubtitleDownloadQueue.remove(0);
    		
    		mSubtitleConnection = new URLConnection(info.getUrl(), new URLConnection.OnURLConnectionListener() {
    			private OutputStream mOutputStream;
    			private File mFile;
    			
				@Override
				public void onComplete(URLConnection connection) {
					if(mMediaPlayer != null) {
						NLog.i(TAG, "prev new Subtitle : ");
						// The video frame size is passed only for fully styled ASS; otherwise the
						// subtitle is built with 0 by 0.
						int width = mMediaPlayer.getFrameWidth();
						int height = mMediaPlayer.getFrameHeight();

						if(!mMediaPlayer.isFullyStyledAss()) {
							width = 0;
							height = 0;
						}

						final Subtitle subtitle = new Subtitle(info.getUrl(), width, height);

						// mFile stays null when onConnect never ran; then nothing is attached and
						// no notification is posted for this file.
						if(mFile != null) {
							if(subtitle.load(mFile.getPath(), info.getName())) {
								NLog.i(TAG, "end new Subtitle1");
								synchronized (MediaPlayer.this) {
									if(mHandler != null)
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												// The post runs later, and the backend may have been
												// released by then.
												if(mMediaPlayer == null) return;

												// The new subtitle is seeked to the current position
												// before being attached, so its first cue matches
												// what is playing.
												subtitle.seek(mMediaPlayer.getCurrentPosition());
												addSubtitle(subtitle);
												NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);

												if(mOnInfoListener != null) {
													mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE, 0);
												}
											}
										});
								}
							} else {
								// A file that fails to parse still posts the file-complete
								// notification, but sends no info code.
								synchronized (MediaPlayer.this) {
									if(mHandler != null)
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);
											}
										});
								}
							}
						}
					}

					try {
						if(mOutputStream != null) {
							mOutputStream.flush();
							mOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(URLConnection connection, String code, int error_type, String last_url) {
					if(mOutputStream != null) {
						try {
							mOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onRecevieData(URLConnection connection, byte[] data) {
					try {
						if(mOutputStream != null)
							mOutputStream.write(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRecevieData(URLConnection connection, ByteBuffer data) {
					// Copies the buffer's remaining bytes and hands them to the byte-array
					// overload.
					byte [] temp = new byte[data.remaining()];
					data.get(temp);

					onRecevieData(connection, temp);
				}

				@Override
				public void onSetup(URLConnection connection) {
				}

				// Clearing mSubtitleConnection unblocks downloadNextSubtitle, and the next call is
				// posted so it runs on the handler thread; once stop has cleared the handler, the
				// chain ends here.
				@Override
				public void onTearDown(URLConnection connection) {
					mOutputStream = null;

					mSubtitleConnection = null;

					synchronized (MediaPlayer.this) {
						if(mHandler != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									downloadNextSubtitle();
								}
							});
					}
				}

				@Override
				public void onConnect(URLConnection connection, URLResponse response) {
					String strFilename = response.getFilename();
					NLog.i("MediaPlayer", "Subtitle connect: " + strFilename);

					// The response file name is reduced by Util.getFileName before it becomes a
					// file in the cache's app_temp directory.
					strFilename = Util.getFileName(strFilename);

					if(mContext != null && mContext.getCacheDir() != null) {
						File tempDir = new File(mContext.getCacheDir().getPath() + "/app_temp");
						NLog.i("MediaPlayer", "Subtitle temp path : " + tempDir.getPath());

						if(!tempDir.exists()) {
							tempDir.mkdirs();
						}
						mFile = new File(tempDir.getPath(), strFilename);
					} else {
						// Without a context cache directory, a fixed app data directory is used
						// instead.
						File tempDir = new File("/data/data/com.peldavo.nplayer.pro/app_temp");

						if(!tempDir.exists()) {
							tempDir.mkdirs();
						}
						mFile = new File("/data/data/com.peldavo.nplayer.pro/app_temp", strFilename);
					}
					try {
						mOutputStream = new FileOutputStream(mFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
    		});
    	} else {
    		if(mMediaPlayer != null) {
				if(mIsEmbeddedSubtitleEnabled)  {
					if(mEmbeddedSubtitle != null) {
						// The contains checks keep the embedded and lyrics subtitles from being
						// added twice when the queue drains more than once, for example after a
						// late addTimedTextSource.
						if(!mMediaPlayer.getSubtitles().contains(mEmbeddedSubtitle)) {
							addSubtitle(mEmbeddedSubtitle);
						}
					}
				}

				if(mLyricsSubtitle != null) {
					if(!mMediaPlayer.getSubtitles().contains(mLyricsSubtitle)) {
						addSubtitle(mLyricsSubtitle);
					}
				}

    			// The drained branch does nothing further when no subtitles are attached, so
    			// completion is then signalled only by prepare or prepareAsync.
    			if(mMediaPlayer.getSubtitles() != null && mMediaPlayer.getSubtitles().size() > 0) {
					List<Subtitle> subtitles = getSubtitleList();
					if(subtitles != null) {
						for(Subtitle subtitle : subtitles) {
							subtitle.sync(getCurrentPosition());
						}
					}

					if(mPlayerItem != null) {
						MediaPlayerItem.Config config = mPlayerItem.getConfig();
						if(config != null) {
							// selectSubtitleTrackMap maps a subtitle track index to its font cache
							// flag; without a map, the configured subtitle languages pick the
							// track.
							HashMap<Integer, Boolean> trackMap = config.selectSubtitleTrackMap;
							if(trackMap != null) {
								for(Integer index : trackMap.keySet()) {
									Boolean useFontCache = trackMap.get(index);
									selectSubtitleTrack(index, useFontCache);
								}
							} else {
								// track type 3: subtitle
								applyTrackLanguage(3, mPlayerItem.getConfig().subtitleLanguage);
							}
							// The config's delay and visibility overwrite the current values every
							// time the queue drains.
							setSubtitleDelay(config.subtitleDelayTime);
							mIsShowSubtitle = config.showSubtitle;
						}
					}

					updateSubtitle();
					synchronized (MediaPlayer.this) {
						if(mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									NotificationCenter.defaultCenter().postNotification(ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
									if(mOnSubtitleDownloadListener != null) {
										mOnSubtitleDownloadListener.onSubtitleDownloadComplete();
									}
								}
							});
						}
					}

					// Each drain starts a fresh rebuild task for every attached subtitle.
					mFontCacheUpdateTask = new FontCacheUpdateTask();
					mFontCacheUpdateTask.execute();
				}
			}
    	}
    }
    
    /**
     * onPreExecute on the main thread records whether playback was running and posts the start of
     * the update. The background step rebuilds each subtitle's font cache. onPostExecute posts the
     * end of the update and restarts the backend if it had been playing.
     */
    private class FontCacheUpdateTask extends AsyncTask<Void, Void, Void> {
    	private boolean mIsPlaying = false;
    	@Override
    	public void onPreExecute() {
    		super.onPreExecute();

			mIsPlaying = mMediaPlayer.isPlaying();
			postFontCacheUpdateNotification(true);
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			if(mMediaPlayer != null) {
				for(Subtitle subtitle : mMediaPlayer.getSubtitles()) {
					subtitle.updateFontCache();
				}
			}

			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			postFontCacheUpdateNotification(false);

			if(mIsPlaying) {
				if(mMediaPlayer != null) {
					mMediaPlayer.start();
				}
			}
		}
	}
    
    private FontCacheUpdateTask mFontCacheUpdateTask = null;
    /**
     * Target of the last subtitle step, in ms; 0 means no target is pending and onRenderSubtitle
     * syncs on every tick.
     */
    private double mSubtitleStartTime = 0;
    
	/**
	 * Applies the same delay to every attached subtitle, then tells the info listener
	 * synchronously.
	 */
	public void  setSubtitleDelay(double delayTime) {
		List<Subtitle> list = mMediaPlayer.getSubtitles();
		
		for(Subtitle subtitle : list) {
			subtitle.setDelay(delayTime);
		}

		if(mOnInfoListener != null) {
			mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED, 0);
		}
	}

	/**
	 * Reports the first attached subtitle's delay, or 0 when none is attached.
	 */
	public double getSubtitleDelay() {
		List<Subtitle> list = mMediaPlayer.getSubtitles();
		
		for(Subtitle subtitle : list) {
			return subtitle.getDelay();
		}

		return 0;
	}

	/**
	 * The fallbacks without a backend are rate 1.0, audio delay 0, boost 100 and volume 1.0.
	 */
	public double getPlaybackRate() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getPlaybackRate();
		}
		
		return 1.0;
	}

	public void  setPlaybackRate(double playbackRate) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setPlaybackRate(playbackRate);
		}
	}

	public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setEnabledEmbeddedSubtitleFonts(enabled);
		}
	}

	public void setFullyStyledAss(boolean fullyStyledAss) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setFullyStyledAss(fullyStyledAss);
		}
	}

	public double getAudioDelayTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getAudioDelayTime();
		}
		
		return 0;
	}

	public void setAudioDelayTime(double delayTime) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioDelayTime(delayTime);
		}
	}

	public void setAudioBoost(double boost) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setAudioBoost(boost);
		}
	}

	public double getAudioBoost() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getAudioBoost();
		}
		
		return 100;
	}

	public double getVolume() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getVolume();
		}

		return 1.0;
	}

	/**
	 * The volume-changed info code is sent only when a backend took the change.
	 */
	public void setVolume(double volume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume);

			if(mOnInfoListener != null) {
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_PLAYBACK_VOLUME_CHANGED, 0);
			}
		}
	}

	public Bitmap getAttachedPicture() {
    	return mMediaPlayer.getAttachedPicture();
	}

	/**
	 * Returns null unless the media is open and the backend reports video.
	 */
	public Bitmap getSnapshot() {
		if(getOpenState() != MEDIA_INFO_OPENSTATE_OPENED) {
			return null;
		}

		if (getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
			return mMediaPlayer.getSnapshot();
		}

		return null;
	}

	/**
	 * Returns null once the lyrics subtitle has been built, which is why the OPENED handler clears
	 * it before calling this.
	 */
	public String getLyrics() {
		if(mLyricsSubtitle == null) {
			return mMediaPlayer.getLyrics();
		}

		return null;
	}

	private boolean mIsABRepeatMode = false;
	/**
	 * Ordered segments, each starting where the previous current one ended; mCurABRepeatInfo is
	 * the one in use.
	 */
	private ArrayList<ABRepeatInfo> mABRepeatInfos;
	private ABRepeatInfo mCurABRepeatInfo;
	/**
	 * OPEN and ADD append a segment that starts at 0 for the first one, or otherwise at the
	 * current segment's end, and runs to the duration. For example, with a duration of 60000 and a
	 * current segment of 10000 to 20000, ADD makes 20000 to 60000 current. CLOSE clears
	 * everything; every mode, known or not, posts the mode-changed notification.
	 */
	public void setABRepeatMode(int mode) {
    	switch (mode) {
    		case REPEAT_MODE_OPEN:
    		case REPEAT_MODE_ADD:
    		{
				mIsABRepeatMode = true;

				if(mABRepeatInfos == null) {
			    	mABRepeatInfos = new ArrayList<ABRepeatInfo>();
				}
			    ABRepeatInfo info = new ABRepeatInfo();

				if(mABRepeatInfos.size() == 0) {
					info = new ABRepeatInfo();
					info.startPosition = 0;
					info.endPosition = getDuration();
				} else {
					info.startPosition = mCurABRepeatInfo.endPosition;
					info.endPosition = getDuration();
				}
			    
			    mABRepeatInfos.add(info);
			    mCurABRepeatInfo = info;
			    
			    // OPEN also turns on looping and starts the 100 ms check. ADD jumps forward only
			    // when playback is before the new start.
			    if(mode == REPEAT_MODE_OPEN) {
					setLooping(true);
					startABRepeatCheckTimer();
			    } else if(mode == REPEAT_MODE_ADD) {
					if (getCurrentPosition() < info.startPosition) {
						seekTo(info.startPosition, 0, 0);
					}
			    }
    		} break;
    		
    		case REPEAT_MODE_CLOSE:
    		{
    			setLooping(false);
    			mIsABRepeatMode = false;
    			
    			stopABRepeatCheckTimer();
    			mCurABRepeatInfo = null;
    			
    			if(mABRepeatInfos != null) {
	    			mABRepeatInfos.clear();
	    			mABRepeatInfos = null;
    			}
    		} break;
    		
    		default:
    		{ break; }
    	}
    	
    	NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_MODE_CHENAGED, mode);
    }
	
	/**
	 * With no current segment the position is ignored, but the listener and notification still
	 * fire; the end setter behaves the same way.
	 */
	public void setABRepeatStartPosition(double position) {
		if(mCurABRepeatInfo != null) {
			mCurABRepeatInfo.startPosition = position;
		}

		if(mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatStart(this);
		}

		NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_START_POSITION_CHENAGED, null);
	}

	public void setABRepeatEndPosition(double position) {
		if(mCurABRepeatInfo != null) {
			mCurABRepeatInfo.endPosition = position;
		}

		if(mOnABRepeatListener != null) {
			mOnABRepeatListener.onSetABRepeatEnd(this);
		}

		NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_END_POSITION_CHENAGED, null);
	}

	/**
	 * The segment getters return 0 when no segment is current.
	 */
	public double getABRepeatStartPosition() {
		if(mCurABRepeatInfo != null) {
			return mCurABRepeatInfo.startPosition;
		}

		return 0;
	}

	public double getABRepeatEndPosition() {
		if(mCurABRepeatInfo != null) {
			return mCurABRepeatInfo.endPosition;
		}

		return 0;
	}

	public boolean isABRepeatMode() {
    	return mIsABRepeatMode;
	}


	public void setOnABRepeatListener(OnABRepeatListener listener) {
		mOnABRepeatListener = listener;
	}

	public ABRepeatInfo getCurABRepeatInfo() {
		return mCurABRepeatInfo;
	}

    /**
     * The timer thread only posts checks; mABRepeatHandler runs them on the thread that called
     * startABRepeatCheckTimer.
     */
    private Timer mRepeatModeCheckTimer;
	private Handler mABRepeatHandler;
	/**
	 * The handler is nulled first, so a check already queued sees null and returns.
	 */
	private void stopABRepeatCheckTimer() {
	    if(mABRepeatHandler != null) {
			mABRepeatHandler.removeCallbacksAndMessages(null);
	    	mABRepeatHandler = null;
	    }
	    
	    if(mRepeatModeCheckTimer != null) {
	    	mRepeatModeCheckTimer.cancel();
	    	mRepeatModeCheckTimer = null;
	    }
	}

    /**
     * Every 100 ms a check is posted to the handler thread. It acts when playback is running, the
     * position is at or past the segment start, the segment end is earlier than 500 ms before the
     * duration, and the position is past that end. It then moves to the next segment, wrapping to
     * the first, and seeks to its start. For example, with segments 0 to 10000 and 10000 to 60000
     * and a duration of 60000, a position of 10050 switches to the second segment and seeks to
     * 10000.
     */
    private void startABRepeatCheckTimer() {
    	stopABRepeatCheckTimer();
    	
    	mABRepeatHandler = new Handler();
    	
    	mRepeatModeCheckTimer = new Timer();
    	mRepeatModeCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				synchronized (MediaPlayer.this) {
					if(mABRepeatHandler == null) return;

					mABRepeatHandler.post(new Runnable() {
						@Override
						public void run() {

							// Checked again because stop may clear the handler after this runnable
							// was queued.
							if (mABRepeatHandler == null) return;

							if (isPlaying()) {
								if (!(getCurrentPosition() < getABRepeatStartPosition())) {
									if (getABRepeatEndPosition() < (getDuration() - 500)) {
										if (getCurrentPosition() > getABRepeatEndPosition()) {
											int index = mABRepeatInfos.indexOf(mCurABRepeatInfo);

											if (mOnABRepeatListener != null) {
												mOnABRepeatListener.onABRepeatEnd(MediaPlayer.this);
											}

											int nextIndex = index + 1;
											if (nextIndex < mABRepeatInfos.size()) {
												mCurABRepeatInfo = mABRepeatInfos.get(nextIndex);
											} else {
												mCurABRepeatInfo = mABRepeatInfos.get(0);
											}

											seekTo(getABRepeatStartPosition(), 0, 0);

											if (mOnABRepeatListener != null) {
												mOnABRepeatListener.onABRepeatStart(MediaPlayer.this);
											}
										}
									}
								}
							}
						}
					});
				}
			}
		}, 0, 100);
    }

	/**
	 * The hardware decoding methods call the backend directly, so they need a live backend and
	 * must not be called after release.
	 */
	public boolean isHardwareVideoDecodingAvailable() {
		return mMediaPlayer.isHardwareVideoDecodingAvailable();
	}

	public boolean isHardwareVideoDecodingEnabled() {
		return mMediaPlayer.isHardwareVideoDecodingEnabled();
	}

	public void setHardwareVideoDecodingEnabled(boolean enabled) {
		mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
	}

	public boolean getHardwareCodecEnabled(String codec) {
		return mMediaPlayer.getHardwareCodecEnabled(codec);
	}

	public void setHardwareCodecEnabled(String codec, boolean enabled) {
		mMediaPlayer.setHardwareCodecEnabled(codec, enabled);
	}

	/**
	 * Collects the non-empty current text of every subtitle and runs drill mode. Then, on the
	 * handler thread, it joins the texts with "<br/>", so "Hi" and "Bonjour" become
	 * "Hi<br/>Bonjour", and hands the result to the text listener. The text is spoken only when a
	 * text listener is set.
	 */
	private void updateSubtitle() {
		if (!mIsShowSubtitle) {
			return;
		}

		final ArrayList<String> array = new ArrayList<String>();
		List<Subtitle> list = mMediaPlayer.getSubtitles();
		for(Subtitle subtitle : list) {
			if(subtitle.getLastSubtitleText().length() > 0)
				array.add(subtitle.getLastSubtitleText());
		}

		processDrillMode();

		Log.i(TAG, "");

		synchronized (MediaPlayer.this) {
			if(mHandler != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnTimedTextListener != null) {
							String str = TextUtils.join("<br/>", array);
							mOnTimedTextListener.onTimedText(MediaPlayer.this, str);

							// Html.fromHtml strips the markup, so speech gets plain text; an empty
							// result is still sent to the listener, but nothing is spoken.
							String ttsStr = Html.fromHtml(str).toString();

							if(ttsStr.length() > 0) {
								if (Build.VERSION.SDK_INT >= 21) {
									if(mTTS != null) {
										NLog.i(TAG, "TTS : " + ttsStr);
										String key = "" + MediaPlayer.this.hashCode();
										// QUEUE_FLUSH drops any line still being spoken, and the
										// utterance id is built from this object's hash code.
										mTTS.speak(ttsStr, TextToSpeech.QUEUE_FLUSH, null, key);
									}
								}
							}
						}
					}
				});
		}
	}


    /**
     * Text events rebuild the display through updateSubtitle, and bitmap events are posted to the
     * bitmap listener. All tracks are deselected, and track 0 is selected only when this is the
     * first attached subtitle, so later files attach inactive.
     */
    private void addSubtitle(Subtitle subtitle) {
		NLog.i(TAG, "addSubtitle START");

    	subtitle.setOnSubtitleListener(new Subtitle.OnSubtitleListener() {
			@Override
			public void onSubtitleText(Subtitle subtitle, String text) {
				try {
					updateSubtitle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
    		public void onSubtitleBitmap(Subtitle subtitle, final Bitmap bitmap) {
    			if(mOnTimedBitmapListener != null) {
    				synchronized (MediaPlayer.this) {
						if(mHandler != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
				    				if(mOnTimedBitmapListener != null) {
										mOnTimedBitmapListener.onTimedBitmap(MediaPlayer.this, bitmap);
									}
								}
							});
					}
    			}
    		}
    	});
    	
    	for(int k = 0; k < subtitle.getTrackCount(); k++) {
    		subtitle.deselectTrack(k);
    	}
    	
    	if(mMediaPlayer != null) {
			if (mMediaPlayer.getSubtitles().size() == 0) {
				subtitle.selectTrack(0);
			}
			
			mMediaPlayer.addSubtitle(subtitle);
    	}
    	
		if (subtitle.getUrl() == null) {
			NLog.i(TAG, "null");
		}
    	NLog.i(TAG, "addSubtitle END");
    }

    public List<Subtitle> getSubtitleList() {
    	return mMediaPlayer.getSubtitles();
    }

    /**
     * The flag is only stored here, read back and logged by addTimedTextSource.
     */
    public boolean isExternalSubtitleEnabled() {
		return mIsExternalSubtitleEnabled;
	}

	public void setExternalSubtitleEnabled(boolean enabled) {
		mIsExternalSubtitleEnabled = enabled;
	}

	public int getDecoderType() {
		return mDecoderType;
	}

	public String getDecoderName() {
		return mMediaPlayer.getDecoderName();
	}

    public int getMediaType() {
    	if(mMediaPlayer != null) {
    		return mMediaPlayer.getMediaType();
    	}
    	
    	return MEDIA_TYPE_UNKNOWN;
    }

	public double getNetworkBufferTime() {
		if(mMediaPlayer != null)
			return mMediaPlayer.getNetworkBufferTime();

		return 0;
	}

	/**
	 * The network settings are silently ignored once the backend is gone.
	 */
	public void setNetworkBufferTime(double time) {
		if(mMediaPlayer != null)
			mMediaPlayer.setNetworkBufferTime(time);
	}

	public void setNetworkCacheSize(int size) {
		if(mMediaPlayer != null)
			mMediaPlayer.setNetworkCacheSize(size);
	}

	public void setStreamVolume(double leftVolume) {
		if(mMediaPlayer != null)
			mMediaPlayer.setStreamVolume(leftVolume);
	}

	/**
	 * A listener takes effect from the next callback; passing null turns that callback off.
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mOnCompletionListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) 
	{
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener)
	{
		mOnAudioStreamChangedListener = listener;
	}

	public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener)
	{
		mOnVideoStreamChangedListener = listener;
	}

    public void setOnTimedTextListener(OnTimedTextListener listener) {
    	mOnTimedTextListener = listener;
    }

    public void setOnTimedBitmapListener(OnTimedBitmapListener listener) {
    	mOnTimedBitmapListener = listener;
    }
    
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {
    	mOnVideoDecoderChangedListener = listener;
    }

    public void setOnSubtitleDownloadListener(OnSubtitleDownloadListener listener) {
    	mOnSubtitleDownloadListener = listener;
    }

    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
    	mOnSubtitleTrackSelectedListener = listener;
    }

	/**
	 * Modes for setABRepeatMode; any other value changes nothing but is still posted in the
	 * mode-changed notification.
	 */
	public static final int REPEAT_MODE_OPEN = 0x01;
	public static final int REPEAT_MODE_CLOSE = 0x02;
	public static final int REPEAT_MODE_ADD = 0x03;

	/**
	 * Its constructor is private, so only this class raises it. getMessage returns one fixed
	 * message for -10003 and another for every other code; the raw code is available from
	 * getError.
	 */
	public class NewinAuthException extends Exception {
		private int error;

		private NewinAuthException(int error) {
			super();
			this.error = error;
		}

		public int getError() {
			return error;
		}

		@Override
		public String getMessage() {
			if (error == -10003) {
				return "사용자 아이디가 다른 장치에서 사용 중 입니다.";
			} else {
				return "인증 요청을 실패 하였습니다. 관리자에게 문의 하거나 다시 시도하여 주십시오.";
			}
		}

	}

	public boolean isAndroidNativePlayer() {
		return (mMediaPlayer instanceof AndroidMediaPlayer);
	}

	private boolean mIsShowSubtitle = true;
	/**
	 * Takes a comma-separated list of languages in preference order and compares them by ISO3
	 * code, so "en" matches "eng". For audio, it does nothing if any enabled audio track already
	 * matches one of the languages. Otherwise the first language with a matching track of that
	 * type selects it by its position among tracks of that type.
	 */
	private void applyTrackLanguage(int trackType, String languages) {
		if(languages == null || languages.length() == 0) return;
		
		ArrayList<String> tokens = Util.str_tokenizer(languages, ",");
		ArrayList<Locale> localeList = new ArrayList<Locale>();
		
		for(String token : tokens) {
			try {
				localeList.add(new Locale(token));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(trackType == MEDIA_TYPE_AUDIO) {
			for (Locale ll : localeList) {
				ArrayList<TrackInfo> list = getTrackInfo();
				
				for (TrackInfo info : list) {
					if (info.getTrackType() == trackType) {
						if (info.isEnabled()) {
							try {
								Locale l = new Locale(info.getLanguage());

								if (l.getISO3Language().equalsIgnoreCase(ll.getISO3Language())) {
									return;
								}
							} catch (MissingResourceException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		for(Locale ll : localeList) {
			ArrayList<TrackInfo> list = getTrackInfo();
			// Counts only tracks of the requested type. A track whose language cannot be mapped
			// still advances the count, so later indices stay aligned; for example, "jpn" with
			// audio tracks eng and jpn selects audio index 1.
			int audioIndex = 0;
			for(TrackInfo info : list) {
				if(info.getTrackType() == trackType) {
					try {
						Locale l = new Locale(info.getLanguage());

						if(l.getISO3Language().equalsIgnoreCase(ll.getISO3Language())) {
							if(trackType == MEDIA_TYPE_AUDIO) {
								selectAudioTrack(audioIndex);
							} else if(trackType == 3) {
								selectSubtitleTrack(audioIndex, true);
							}
							return;
						}
					} catch (MissingResourceException e) {
						e.printStackTrace();
					}
					audioIndex++;
				}
			}
		}
	}
	private void applySubtitleLanguage(String languages) {
		if(languages == null || languages.length() == 0) return;
		
		ArrayList<String> tokens = Util.str_tokenizer(languages, ",");
		ArrayList<Locale> localeList = new ArrayList<Locale>();
		
		for(String token : tokens) {
			try {
				localeList.add(new Locale(token));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for(Locale ll : localeList) {
			ArrayList<TrackInfo> list = getTrackInfo();
			for(TrackInfo info : list) {
				if(info.getTrackType() == 3) {
					Locale l;
					try {
						l = new Locale(LocaleHelper.isoBCodeToTCode(info.getLanguage()));
						if(l.getISO3Language().equalsIgnoreCase(ll.getISO3Language())) {

							int subtitleIndex = list.indexOf(info);
							int count = list.size();
							for(int k = 0; k < count; k++) {
								if(list.get(k).getTrackType() == 3) {
									if(k == subtitleIndex) {
										selectTrack(k);
									} else {
										deselectTrack(k);
									}
								}
							}

							return;
						}
					} catch (MissingResourceException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Records whether live scrubbing is on before telling the backend. With live scrubbing, each
	 * scrubToTime moves subtitles and the backend; without it, only the last time is kept.
	 */
	public void startScrubbing(boolean isLiveScrubbingAvailable) {
		mIsScrubbing = true;
		mIsLiveScrubbingAvailable = isLiveScrubbingAvailable;

		mMediaPlayer.startScrubbing();
	}
	private boolean mIsScrubbing = false;
	private boolean mIsLiveScrubbingAvailable = true;
	private double mLastScrubbingTime;
	/**
	 * Ignored unless scrubbing has started. Live times are clamped to the AB segment; non-live
	 * times are stored raw and clamped later by seekTo.
	 */
	public void scrubToTime(double timeMs) {
		if(!mIsScrubbing) return;

		if(mIsLiveScrubbingAvailable) {
			timeMs = adjustSeekTime(timeMs);

			List<Subtitle> list = mMediaPlayer.getSubtitles();
			for(Subtitle subtitle : list) {
				subtitle.seek(timeMs);
			}

			mMediaPlayer.scrubToTime(timeMs);
		}

		mLastScrubbingTime = timeMs;
	}

	/**
	 * Non-live scrubbing ends with one ordinary seekTo to the last time; live scrubbing re-seeks
	 * the subtitles and ends the backend scrub.
	 */
	public void stopScrubbing() {
		if(!mIsScrubbing) return;

		if(!mIsLiveScrubbingAvailable) {
			seekTo(mLastScrubbingTime);
		} else {
			List<Subtitle> list = mMediaPlayer.getSubtitles();
			for(Subtitle subtitle : list) {
				subtitle.seek(mLastScrubbingTime);
			}

			mMediaPlayer.stopScrubbing();
		}

		mIsScrubbing = false;
	}

	public boolean isScrubbing() {
		return mIsScrubbing;
	}

    /**
     * Positions are in ms, on the same scale as getCurrentPosition and seekTo.
     */
    public class ABRepeatInfo {
    	public double startPosition;
    	public double endPosition;
    }

	/**
	 * Start and length of the captured drill line in ms; a time of -1 with duration 0 means
	 * nothing is captured.
	 */
	private class SubtitleTimingInfo {
		public long time;
		public long duration;
		
		public SubtitleTimingInfo(long time, long duration) {
			this.time = time;
			this.duration = duration;
		}
	}

    private boolean mIsDrillMode = false;
    private int mMaxDrillCount = 3;
    /**
     * Starts at -1; onRenderSubtitle recaptures through processDrillMode once the count drops
     * below 0.
     */
    private int mCurDrillCount = -1;
    private SubtitleTimingInfo mCurrentSubtitleTimingInfo = new SubtitleTimingInfo(-1, 0);
    private boolean mIsExternalSubtitleEnabled = true;
	private boolean mIsEmbeddedSubtitleEnabled = true;

	/**
	 * Runs on the timer thread each tick. In drill mode, once playback passes the end of the
	 * captured line, the count drops by one. Above 0, it posts a seek to 100 ms before the line
	 * start; below 0, it captures the next line. For example, with a max of 3 and a line of 12000
	 * to 14000, the count goes 3→2 and 2→1 with seeks to 11900, then 1→0 lets playback continue,
	 * and the next tick's 0→-1 captures the following line.
	 */
	private void onRenderSubtitle() {
		if (!mIsShowSubtitle) {
			return;
		}

       	if(mCurrentSubtitleTimingInfo != null && mCurrentSubtitleTimingInfo.duration > 0 && getCurrentPosition() > mCurrentSubtitleTimingInfo.time + mCurrentSubtitleTimingInfo.duration) {
			mCurDrillCount--;
			
			if(mCurDrillCount > 0) {
				if(mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mCurrentSubtitleTimingInfo != null) {
								// The backend and subtitles are seeked directly instead of through
								// seekTo, because seekTo would reset the drill count and restart
								// the repeats.
								double timeMs = mCurrentSubtitleTimingInfo.time - 100;
								timeMs = adjustSeekTime(timeMs);
								
								List<Subtitle> list = mMediaPlayer.getSubtitles();

								for(Subtitle subtitle : list) {
									subtitle.seek(timeMs);
								}
								
								if(mMediaPlayer != null) {
									mMediaPlayer.seekTo(timeMs, 0, 0);
								}
							}
						}
					});
				}
			} else if(mCurDrillCount < 0) {
				processDrillMode();
			}
       	}
    	
    	// Exceptions are caught because an uncaught exception in a TimerTask ends the Timer thread
    	// and would stop all later ticks.
    	try {
			double pos = getCurrentPosition();
			
			if(mMediaPlayer != null) {
				List<Subtitle> subtitles = mMediaPlayer.getSubtitles();
				if(subtitles == null) return;

				boolean needSync = false;
				// After a subtitle step, syncing waits until playback reaches the target, then
				// clears it; with no target, every tick syncs.
				if(mSubtitleStartTime > 0) {
		    		if(mSubtitleStartTime <= pos) {
		    			needSync = true;
		    		}
				} else {
					needSync = true;
				}
				
				if(needSync) {
					for(Subtitle subtitle : subtitles) {
						subtitle.sync(pos);
					}
					
					mSubtitleStartTime = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Timer mTimer;
	/**
	 * The previous timer is stopped first, so only one render timer runs at a time.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();

		mTimer.schedule(new TimerTask() { 
			@Override 
			public void run() {
				onRenderSubtitle();
			} 
		}, 0, 66);	// 1000 / 15frame
	}
	
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * The field is cleared before closing, so isAuthURL turns false at once and a second call does
	 * nothing. The close runs on its own thread, and its exceptions are only printed.
	 */
	private void closeAuth() {
		if(mURLAuth != null) {
			final URLAuth auth = mURLAuth;
			mURLAuth = null;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						auth.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

}
