package com.peldavo.nplayer.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** Static helpers of the player: time texts, units, file names, network and screen state. */
public class Util {
	/** Subtitle formats by preference: a lower index is tried first. */
	private static final String[] SUBTITLE_EXTENSIONS = { "smi", "srt", "ass", "ssa", "vtt", "sub", "idx", "lrc" };

	/** "H:MM:SS", or "MM:SS" under an hour, from milliseconds. */
	public static String timeToString(double msec) {
		long sec = (long) (Math.max(0, msec) / 1000);
		long h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	/** "HH:MM:SS" from milliseconds. */
	public static String timeToPlayerString(double msec) {
		long sec = (long) (Math.max(0, msec) / 1000);
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	public static int dpToPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int spToPixel(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/** The last path segment of a path or URL, without its query. */
	public static String getFileName(String path) {
		if (path == null) return null;
		int q = path.indexOf('?');
		if (q >= 0) path = path.substring(0, q);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The extension after the last dot, lower case, or "" when there is none. */
	public static String getFileExtenstion(String name) {
		if (name == null) return "";
		name = getFileName(name);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	public static int getSubtitleExtensionIndex(String ext) {
		for (int i = 0; i < SUBTITLE_EXTENSIONS.length; i++) {
			if (SUBTITLE_EXTENSIONS[i].equalsIgnoreCase(ext)) return i;
		}
		return SUBTITLE_EXTENSIONS.length;
	}

	public static String urlDecoding(String s, String encoding) {
		if (s == null) return null;
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), encoding);
		} catch (Exception e) {
			return s;
		}
	}

	public static ArrayList<String> str_tokenizer(String s, String delim) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (s == null) return tokens;
		StringTokenizer st = new StringTokenizer(s, delim);
		while (st.hasMoreTokens()) tokens.add(st.nextToken().trim());
		return tokens;
	}

	/** The country of a time-zone id ("America/New_York" gives "US"), or the id itself when unknown. */
	public static String convertTimeZoneToCountry(String tzId) {
		if (tzId == null) return "";
		if (tzId.startsWith("America/") || tzId.startsWith("US/")) {
			return tzId.startsWith("US/") ? tzId : "US";
		}
		if (tzId.equals("Asia/Seoul")) return "KR";
		if (tzId.equals("Asia/Tokyo")) return "JP";
		return tzId;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isCellular(Context context) {
		NetworkInfo ni = activeNetwork(context);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo ni = activeNetwork(context);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isTabletDevice(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean is_gtv_device_type_tv(Context context) {
		UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/** The brightness 0-255: the window's own value when set, else the system setting. */
	public static int getScreenBrightness(Context context) {
		if (context instanceof Activity) {
			float b = ((Activity) context).getWindow().getAttributes().screenBrightness;
			if (b >= 0) return (int) (b * 255);
		}
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/** Sets the window's brightness (0-255); only an Activity has a window to set it on. */
	public static void setScreenBrightness(Context context, int value) {
		if (!(context instanceof Activity)) return;
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255.f;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/** The current screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
	public static int getScreenOrientation(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape) {
			return rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180
					? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
				? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/** Locks the Activity to its current orientation, or gives it back to the sensor. */
	public static void setLockScreenOrientation(Context context, boolean lock) {
		if (!(context instanceof Activity)) return;
		((Activity) context).setRequestedOrientation(lock ? getScreenOrientation(context)
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
