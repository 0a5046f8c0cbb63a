package com.ixlefen.media.dao;

/**
 * One subtitle of a playlist item: its URL and title.
 */
public class AquaNVideoSubtitleInfo {
	private String url;
	private String title;

	public AquaNVideoSubtitleInfo(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() { return url; }
	public String getTitle() { return title; }
}
