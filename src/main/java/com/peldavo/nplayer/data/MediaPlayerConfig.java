/*
 * Reads the hardware-decoding switches and subtitle drawing settings from the application's
 * default preferences. Each lookup goes through DataManager.getInt, so a value stored as a number,
 * a numeric string or a boolean reads as an int, and a missing or unparsable value gives the
 * default. Decoder switches are instance methods over preferences fetched once in the constructor.
 * Subtitle settings are static and fetch the preferences from the given context on every call. Any
 * switch counts as on for a nonzero value.
 */
package com.peldavo.nplayer.data;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

/**
 * Decoder and subtitle-rendering settings, in the default SharedPreferences. Hardware decoding is on by
 * default, per codec as well ("hw_codec_<name>").
 */
public class MediaPlayerConfig {
	/**
	 * Fetched once, but getInt asks it for all entries on every call, so no setting value is
	 * cached in this object.
	 */
	private final SharedPreferences mPrefs;

	public MediaPlayerConfig(Context context) {
		mPrefs = prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	private static int get(Context context, String key, int def) {
		return DataManager.getInt(prefs(context), key, def);
	}

	/**
	 * Builds the key from the codec name, e.g. codec("vp9") reads "hw_codec_vp9". A missing key
	 * defaults to 1, so a codec stays on until it is stored as 0, "0" or false.
	 */
	private boolean codec(String name) {
		return DataManager.getInt(mPrefs, "hw_codec_" + name, 1) != 0;
	}

	/**
	 * Global switch kept under its own key; nothing in this class combines it with the per-codec
	 * switches.
	 */
	public boolean useHardwareVideoDecoder() {
		return DataManager.getInt(mPrefs, "hw_video_decoder", 1) != 0;
	}

	public boolean useHardwareVideoDecoderHEVC() {
		return codec("hevc");
	}

	public boolean useHardwareVideoDecoderH264() {
		return codec("h264");
	}

	public boolean useHardwareVideoDecoderH264_HI10P() {
		return codec("h264_hi10p");
	}

	public boolean useHardwareVideoDecoderH263() {
		return codec("h263");
	}

	public boolean useHardwareVideoDecoderMPEG4() {
		return codec("mpeg4");
	}

	public boolean useHardwareVideoDecoderMPEG2() {
		return codec("mpeg2");
	}

	public boolean useHardwareVideoDecoderMPEG1() {
		return codec("mpeg1");
	}

	public boolean useHardwareVideoDecoderMSMPEG4V3() {
		return codec("msmpeg4v3");
	}

	public boolean useHardwareVideoDecoderMSMPEG4V2() {
		return codec("msmpeg4v2");
	}

	public boolean useHardwareVideoDecoderMSMPEG4V1() {
		return codec("msmpeg4v1");
	}

	public boolean useHardwareVideoDecoderVP9() {
		return codec("vp9");
	}

	public boolean useHardwareVideoDecoderVP8() {
		return codec("vp8");
	}

	public boolean useHardwareVideoDecoderVC1() {
		return codec("vc1");
	}

	public boolean useHardwareVideoDecoderWMV3() {
		return codec("wmv3");
	}

	public boolean useHardwareVideoDecoderWMV2() {
		return codec("wmv2");
	}

	public boolean useHardwareVideoDecoderWMV1() {
		return codec("wmv1");
	}

	public boolean useHardwareVideoDecoderMJPEG() {
		return codec("mjpeg");
	}

	public boolean useHardwareVideoDecoderFLV1() {
		return codec("flv1");
	}

	public static int getSubtitleColor(Context context) {
		return get(context, "subtitle_color", Color.WHITE);
	}

	/** Subtitle size as a fraction of the view's width. */
	public static double getSubtitleFontSize(Context context) {
		// Turns an integer percent into a fraction: the default 5 gives 0.05, and a stored "7"
		// gives 0.07. A stored "7.9" is first cut to 7 by getInt and then gives 0.07.
		return get(context, "subtitle_font_size_percent", 5) / 100.0;
	}

	/** Line spacing in percent. */
	public static int getSubtitleLineSpacing(Context context) {
		return get(context, "subtitle_line_spacing", 100);
	}

	/** 1 draws subtitles with the TextView layer, 0 with the WebView layer. */
	public static int getSubtitleLayoutType(Context context) {
		return get(context, "subtitle_layout_type", 1);
	}

	public static int getSubtitleScalable(Context context) {
		return get(context, "subtitle_scalable", 1);
	}

	public static int getSubtitleHorizontalDragMode(Context context) {
		return get(context, "subtitle_horizontal_drag_mode", 1);
	}

	public static int getSubtitleVerticalDragMode(Context context) {
		return get(context, "subtitle_vertical_drag_mode", 1);
	}

	public static boolean isBlurEffectSubtitle(Context context) {
		return get(context, "subtitle_blur", 0) != 0;
	}

	public static boolean isGuideLineEffectSubtitle(Context context) {
		return get(context, "subtitle_guide_line", 1) != 0;
	}

	public static boolean isShadowEffectSubtitle(Context context) {
		return get(context, "subtitle_shadow", 0) != 0;
	}
}
