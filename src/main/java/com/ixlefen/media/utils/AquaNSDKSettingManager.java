/*
 * Reads the player's settings from one private SharedPreferences file, each getter with its own
 * key and a default that applies until a value is stored. Each call looks the file up again
 * through prefs, so nothing is cached in this class.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings: seek steps (seconds), rotation button, scaling and subtitle languages.
 */
public class AquaNSDKSettingManager {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("aquan_sdk_setting", Context.MODE_PRIVATE);
	}

	public static int getFastFoward(Context ctx) {
		return prefs(ctx).getInt("fast_forward", 10);
	}

	public static int getFastBackFoward(Context ctx) {
		return prefs(ctx).getInt("fast_backward", 10);
	}

	/** 0 hides the rotation-lock button. */
	public static int getScreenRotation(Context ctx) {
		return prefs(ctx).getInt("screen_rotation", 1);
	}

	public static boolean isVideoScalable(Context ctx) {
		return prefs(ctx).getBoolean("video_scalable", true);
	}

	/**
	 * The key is built per language, so "en" reads "subtitle_en"; a language never stored counts
	 * as on.
	 */
	public static boolean getSubtitleLangTrack(Context ctx, String lang) {
		return prefs(ctx).getBoolean("subtitle_" + lang, true);
	}
}
