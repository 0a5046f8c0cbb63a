package com.peldavo.nplayer.media;

import android.content.Context;

/**
 * Plain stand-in for the native nPlayer decoder (JNI, not available here). Its licence stays in force:
 * installLicense refuses every key, so nPlayerSDK keeps reporting "only the embedded player supported" and
 * MediaPlayer falls back to AndroidMediaPlayer; the stand-in decoder itself plays through the platform
 * decoder. The static native settings are accepted and have no effect.
 */
public class NewinMediaPlayer extends AndroidMediaPlayer {

	public NewinMediaPlayer(Context context) {
		super();
	}

	public static void initLibNative(Context context) {
		nPlayerSDK.sLibInit = true;
	}

	/** No licence key is valid for the stand-in. */
	public static boolean installLicense(String packageName, byte[] key) {
		return false;
	}

	public static boolean installDTSDecoderLicense(byte[] key) {
		return false;
	}

	public static boolean isHardwareCodecAvailableNative(String codec) {
		return false;
	}

	public static void setCDNAuthParamNative(String param) {
	}

	public static void setDefaultEncodingNative(String encoding) {
	}

	public static void setAssFontDirNative(String path) {
	}

	public static void setDTSHeadphoneXEnabledNative(boolean enabled) {
	}

	public static void setDefaultAudioRendererNative(String renderer) {
	}

	public static void setAudioOutputStereoDownmixNative(boolean enabled) {
	}
}
