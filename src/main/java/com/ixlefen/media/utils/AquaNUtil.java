package com.ixlefen.media.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Player helpers: time text, screen orientation and window brightness.
 */
public class AquaNUtil {

	/** Milliseconds as H:MM:SS (or MM:SS under an hour). */
	public static String timeToString(double ms) {
		long sec = (long) (Math.abs(ms) / 1000);
		long h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** As timeToString with a leading + or -. */
	public static String timeToStringSign(double ms) {
		return (ms < 0 ? "-" : "+") + timeToString(ms);
	}

	/** The present orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
	public static int getScreenOrientation(Context ctx) {
		int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean landscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean flipped = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		if (landscape)
			return flipped ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		return flipped ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/** Locks the activity to its present orientation, or lets the sensor turn it again. */
	public static void setLockScreenOrientation(Context ctx, boolean lock) {
		if (ctx instanceof Activity)
			((Activity) ctx).setRequestedOrientation(lock ? getScreenOrientation(ctx) : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/** The window brightness 0..255 (the default counts as the middle). */
	public static int getScreenBrightness(Context ctx) {
		if (!(ctx instanceof Activity))
			return 128;
		float b = ((Activity) ctx).getWindow().getAttributes().screenBrightness;
		return b < 0 ? 128 : (int) (b * 255);
	}

	public static void setScreenBrightness(Context ctx, int value) {
		if (!(ctx instanceof Activity))
			return;
		WindowManager.LayoutParams lp = ((Activity) ctx).getWindow().getAttributes();
		lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
		((Activity) ctx).getWindow().setAttributes(lp);
	}
}
