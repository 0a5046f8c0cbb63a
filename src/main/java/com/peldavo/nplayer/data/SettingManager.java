/*
 * Static readers for the status bar, menu, subtitle, video scaling, tap and drag gesture, and
 * Chromecast passthrough settings. Each call looks the value up in the application's default
 * preferences and converts it with DataManager.getInt, which accepts numbers, numeric strings and
 * booleans and falls back to the default when a key is missing or unparsable. Boolean readers
 * treat any nonzero value as true. The one writer, setVideoScalable, stores a string, so the value
 * has the same form a ListPreference would hold.
 */
package com.peldavo.nplayer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Static readers of the player's display and gesture settings, in the default SharedPreferences (keys as in
 * R.xml.settings). Tap and gesture modes are NPlayerVideoView's TAP_MODE_* and GESTURE_* values.
 */
public class SettingManager {
	/**
	 * Uses the application context, so an Activity or Service context passed in reads the same
	 * default preferences.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	private static int get(Context context, String key, int def) {
		return DataManager.getInt(prefs(context), key, def);
	}

	/** 0 gone, 1 overlay, 2 show. */
	public static int getStatusBarMode(Context context) {
		return get(context, "status_bar_mode", 0);
	}

	public static boolean getAutoHideMenu(Context context) {
		return get(context, "auto_hide_menu", 1) != 0;
	}

	public static boolean getShowTimePlayed(Context context) {
		return get(context, "show_time_played", 0) != 0;
	}

	/** Subtitle text size in sp. */
	public static int getSubtitleFontSize(Context context) {
		// This is an absolute size with default 20. It differs from
		// MediaPlayerConfig.getSubtitleFontSize, which reads a width percentage under another key.
		return get(context, "subtitle_font_size", 20);
	}

	public static int getSubtitleColor(Context context) {
		return get(context, "subtitle_color", Color.WHITE);
	}

	public static int getSubtitleHorizontalDragMode(Context context) {
		return get(context, "subtitle_horizontal_drag_mode", 1);
	}

	public static int getVideoScalable(Context context) {
		return get(context, "video_scalable", 0);
	}

	public static void setVideoScalable(Context context, int value) {
		// Written as a string, e.g. 2 is stored as "2". getVideoScalable parses it back through
		// getInt, so a later read returns 2.
		prefs(context).edit().putString("video_scalable", String.valueOf(value)).apply();
	}

	public static int getNavigationValue(Context context) {
		return get(context, "navigation", 0);
	}

	public static int getSingleTapMode(Context context) {
		// Defaults differ per gesture: single tap is 1, double tap is 2, and the two-finger and
		// long-press modes are 0.
		return get(context, "single_tap_mode", 1);
	}

	public static int getDoubleTapMode(Context context) {
		return get(context, "double_tap_mode", 2);
	}

	public static int getTwoFingerSingleTapMode(Context context) {
		return get(context, "two_finger_single_tap_mode", 0);
	}

	public static int getTwoFingerDoubleTapMode(Context context) {
		return get(context, "two_finger_double_tap_mode", 0);
	}

	public static int getLongPressMode(Context context) {
		return get(context, "long_press_mode", 0);
	}

	public static int getScreenHorizontalDragMode(Context context) {
		return get(context, "screen_horizontal_drag_mode", 1);
	}

	public static int getScreenLeftVerticalDrag(Context context) {
		return get(context, "screen_left_vertical_drag", 1);
	}

	public static int getScreenRightVerticalDrag(Context context) {
		return get(context, "screen_right_vertical_drag", 2);
	}

	public static int getTwoFingerScreenHorizontalDragMode(Context context) {
		return get(context, "two_finger_screen_horizontal_drag_mode", 0);
	}

	public static int getTwoFingerScreenLeftVerticalDrag(Context context) {
		return get(context, "two_finger_screen_left_vertical_drag", 0);
	}

	public static int getTwoFingerScreenRightVerticalDrag(Context context) {
		return get(context, "two_finger_screen_right_vertical_drag", 0);
	}

	public static boolean getDolbyAC3PassthroughChromecastEnabled(Context context) {
		return get(context, "dolby_ac3_passthrough_chromecast", 0) != 0;
	}

	public static boolean getDolbyEAC3PassthroughChromecastEnabled(Context context) {
		return get(context, "dolby_eac3_passthrough_chromecast", 0) != 0;
	}
}
