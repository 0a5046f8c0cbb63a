package com.peldavo.nplayer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldavo.nplayer.utils.NotificationCenter;

/**
 * The player's stored settings, in the default SharedPreferences under the keys of R.xml.settings
 * (ListPreferences store their values as strings). A rotation change is posted as "onScreenRotationChanged".
 */
public class DataManager {
	private final SharedPreferences mPrefs;

	private DataManager(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** A reader over the context's application preferences (the platform caches them). */
	public static DataManager getInstance(Context context) {
		return new DataManager(context);
	}

	static int getInt(SharedPreferences prefs, String key, int def) {
		Object v = prefs.getAll().get(key);
		if (v instanceof Number) return ((Number) v).intValue();
		if (v instanceof String) {
			try {
				return (int) Double.parseDouble((String) v);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
		return def;
	}

	/** Seconds skipped by forward. */
	public int getFastFoward() {
		return getInt(mPrefs, "fast_foward", 10);
	}

	/** Seconds skipped by backward. */
	public int getFastBackFoward() {
		return getInt(mPrefs, "fast_back_foward", 10);
	}

	/** 0 quick (key frame) navigation, 1 precise. */
	public int getNavigationValue() {
		return getInt(mPrefs, "navigation", 0);
	}

	/** 0 subtitles fit the screen, 1 they fit the video. */
	public int getOutputSubtitle() {
		return getInt(mPrefs, "output_subtitle", 0);
	}

	public int getScreenRotation() {
		return getInt(mPrefs, "screen_rotation", 0);
	}

	public void setScreenRotation(int rotation) {
		mPrefs.edit().putString("screen_rotation", String.valueOf(rotation)).apply();
		NotificationCenter.defaultCenter().postNotification("onScreenRotationChanged", Integer.valueOf(rotation));
	}

	/** Network buffer in seconds. */
	public int getBufferSize() {
		return getInt(mPrefs, "buffer_size", 5);
	}

	public boolean isExternalSubtitle() {
		return getInt(mPrefs, "external_subtitle", 1) != 0;
	}

	public boolean isBuiltinSubtitle() {
		return getInt(mPrefs, "builtin_subtitle", 1) != 0;
	}

	public boolean isShowRateSettingView() {
		return getInt(mPrefs, "show_rate_setting_view", 0) != 0;
	}

	public void setScreenBrightnessValue(int value) {
		mPrefs.edit().putInt("screen_brightness", value).apply();
	}
}
