package com.peldavo.nplayer.media;

/**
 * Plain stand-in for the native nPlayer library's state gate. Library init succeeds (initLibNative), but
 * no licence can be installed, so only the embedded (Android) player is supported.
 */
public class nPlayerSDK {
	static boolean sLibInit;
	static boolean sLicensed;

	public static boolean isLibInitSuccessed() {
		return sLibInit;
	}

	public static boolean isOnlyEmbeddedPlayerSupported() {
		return !sLicensed;
	}
}
