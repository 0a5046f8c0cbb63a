package com.peldavo.nplayer.media;

/** An external subtitle source: its URL (or local path), display name and MIME type or encoding. */
public class SubtitleInfo {
	private final String mUrl;
	private final String mName;
	private final String mMimeType;

	public SubtitleInfo(String url, String name, String mimeType) {
		mUrl = url;
		mName = name;
		mMimeType = mimeType;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getName() {
		return mName;
	}

	public String getMimeType() {
		return mMimeType;
	}
}
