package com.peldavo.nplayer.media;

import java.util.HashMap;
import java.util.Map;

/**
 * A track of the media or of a subtitle: type 1 video, 2 audio, 3 subtitle, its format fields (for subtitles
 * "dataType" is "bitmap" or text), name, subtype, language and whether it is selected. Two infos are equal
 * when they describe the same track (type, subtype, name, language, format), whatever their selection.
 */
public class TrackInfo {
	public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
	public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
	public static final int MEDIA_TRACK_TYPE_SUBTITLE = 3;

	private final int mTrackType;
	private final Map<String, String> mMediaFormat;
	private final String mName;
	private final int mSubtype;
	private final String mLanguage;
	private final boolean mEnabled;

	public TrackInfo(int trackType, Map<String, String> mediaFormat, String name, int subtype, String language,
			boolean enabled) {
		mTrackType = trackType;
		mMediaFormat = mediaFormat != null ? mediaFormat : new HashMap<String, String>();
		mName = name;
		mSubtype = subtype;
		mLanguage = language;
		mEnabled = enabled;
	}

	public int getTrackType() {
		return mTrackType;
	}

	public Map<String, String> getMediaFormat() {
		return mMediaFormat;
	}

	public String getName() {
		return mName;
	}

	public int getSubtype() {
		return mSubtype;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/** A boolean format field ("true"/"1"), false when absent. */
	public boolean get(String key) {
		String v = mMediaFormat.get(key);
		return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
	}

	/** The same track: type, subtype, name, language and format agree (the selection may differ). */
	public boolean isEqual(TrackInfo other) {
		return other != null && mTrackType == other.mTrackType && mSubtype == other.mSubtype
				&& eq(mName, other.mName) && eq(mLanguage, other.mLanguage) && mMediaFormat.equals(other.mMediaFormat);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TrackInfo && isEqual((TrackInfo) o);
	}

	@Override
	public int hashCode() {
		return (mTrackType * 31 + mSubtype) * 31 + (mName != null ? mName.hashCode() : 0);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
