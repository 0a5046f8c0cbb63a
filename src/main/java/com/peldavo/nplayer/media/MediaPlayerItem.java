package com.peldavo.nplayer.media;

import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One entry of a play list: the media URL (or file:// path), its file type (1, 5, 11 and 196608 are shown
 * on a video surface), the subtitles that come with it and those added from outside, and the saved choices
 * (Config) to apply when it opens.
 */
public class MediaPlayerItem {
	/** Saved per-item choices; -1 indexes and null languages mean "none". */
	public static class Config {
		public int selectAudioTrackIndex = -1;
		public int selectVideoTrackIndex = -1;
		public String audioLanguage;
		public String subtitleLanguage;
		public HashMap<Integer, Boolean> selectSubtitleTrackMap;
		public double subtitleDelayTime;
		public boolean showSubtitle = true;
	}

	private final String mUrl;
	private final int mFileType;
	private final Config mConfig;
	private final List<SubtitleInfo> mSubtitles = new ArrayList<SubtitleInfo>();
	private final List<SubtitleInfo> mExtSubtitles = new ArrayList<SubtitleInfo>();

	public MediaPlayerItem(String url, int fileType) {
		this(url, fileType, null);
	}

	public MediaPlayerItem(String url, int fileType, Config config) {
		mUrl = url;
		mFileType = fileType;
		mConfig = config;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getFileType() {
		return mFileType;
	}

	public String getFileName() {
		return Util.getFileName(Util.urlDecoding(mUrl, "UTF-8"));
	}

	/** Subtitles that belong to the media (found beside it); the list may be added to. */
	public List<SubtitleInfo> getSubtitles() {
		return mSubtitles;
	}

	/** Subtitles chosen from elsewhere; the list may be added to. */
	public List<SubtitleInfo> getExtSubtitles() {
		return mExtSubtitles;
	}

	public Config getConfig() {
		return mConfig;
	}
}
