package com.ixlefen.media.dao;

/**
 * One quality (bitrate) choice of a playlist item: its URL, title and whether it is in use.
 */
public class AquaNVideoQualityListItem {
	private String urlBitrate;
	private String urlTitle;
	private String urlUse;

	public AquaNVideoQualityListItem(String urlBitrate, String urlTitle, String urlUse) {
		this.urlBitrate = urlBitrate;
		this.urlTitle = urlTitle;
		this.urlUse = urlUse;
	}

	public String getUrlBitrate() { return urlBitrate; }
	public String getUrlTitle() { return urlTitle; }
	public String getUrlUse() { return urlUse; }
}
