/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, and each setter
 * commits synchronously before it returns. Missing keys fall back to an empty storage root, a null
 * last-download path and false for the flags.
 */
package com.ixlefen.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: storage root, the last downloaded file and the player choice.
 */
public class Preferences {
	private static final String NAME = "aqua_preferences";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True as soon as the key exists, even when the stored path is empty.
	 */
	public static boolean isStorageOption(Context ctx) {
		return prefs(ctx).contains("storage_root");
	}

	public static String getStoageRootPath(Context ctx) {
		return prefs(ctx).getString("storage_root", "");
	}

	public static void setStoageRootPath(Context ctx, String path) {
		prefs(ctx).edit().putString("storage_root", path).commit();
	}

	public static String getDownLoad1(Context ctx) {
		return prefs(ctx).getString("download1", null);
	}

	public static void setDownLoad1(Context ctx, String path) {
		prefs(ctx).edit().putString("download1", path).commit();
	}

	/**
	 * Writes the same key getDownLoad1 reads; DownLoadTask calls this with the full path of each
	 * file it installs.
	 */
	public static void setSaveFilePath(Context ctx, String path) {
		setDownLoad1(ctx, path);
	}

	public static boolean isUseNative(Context ctx) {
		return prefs(ctx).getBoolean("use_native", false);
	}

	public static void setUseNative(Context ctx, boolean use) {
		prefs(ctx).edit().putBoolean("use_native", use).commit();
	}

	public static boolean getUseInterface(Context ctx) {
		return prefs(ctx).getBoolean("use_interface", false);
	}

	public static void setNetworkAvailable(Context ctx, boolean available) {
		prefs(ctx).edit().putBoolean("network_available", available).commit();
	}
}
