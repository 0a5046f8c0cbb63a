/*
 * Holds one playlist entry: its URL, title, file name and type, plus optional subtitle and quality
 * lists. Both lists stay null until the first add, so their getters may return null. For
 * qualities, initcurrentQualityItem picks a starting entry, getCurrentQualityItemNum maps the
 * current entry back to its position by title, and setCurrnetQulityItemtoNum selects one by
 * position.
 */
package com.ixlefen.media.dao;

import java.util.ArrayList;

public class AquaNVideoPlayListItem {
	private String url;
	private String title;
	private String fileName;
	private int fileType;
	private ArrayList<AquaNVideoSubtitleInfo> subtitles;
	private boolean hasQuality;
	private ArrayList<AquaNVideoQualityListItem> qualityItem;
	private AquaNVideoQualityListItem currentQualityPlayItem = null;
	
	/**
	 * Short form with an empty file name and file type 0.
	 */
	public AquaNVideoPlayListItem(String url, String title) {
		this.url = url;
		this.title = title;
		this.fileName = "";
		this.fileType = 0;
		this.subtitles = null;
		this.hasQuality = false;
		this.qualityItem = null;
	}
	
	public AquaNVideoPlayListItem(String url, String title, String fileName, int fileType) {
		this.url = url;
		this.title = title;
		this.fileName = fileName;
		this.fileType = fileType;
		this.subtitles = null;
		this.hasQuality = false;
		this.qualityItem = null;
	}
	
	public void addSubtitle(String subUrl, String subTitle) {
		if(this.subtitles == null) {
			this.subtitles = new ArrayList<AquaNVideoSubtitleInfo>();
		}
		
		this.subtitles.add(new AquaNVideoSubtitleInfo(subUrl, subTitle));
	}
	
	/**
	 * The list is created only here, just before an add, so a non-null qualityItem always holds at
	 * least one entry; hasQuality is not changed here.
	 */
	public void addQuality(String urlBitrate, String urlTitle, String urlUse) {
		if(this.qualityItem == null) {
			this.qualityItem = new ArrayList<AquaNVideoQualityListItem>();
		}
		
		this.qualityItem.add(new AquaNVideoQualityListItem(urlBitrate, urlTitle, urlUse));		
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public int getFileType() {
		return this.fileType;
	}
	
	public ArrayList<AquaNVideoSubtitleInfo> getSubtitles() {
		return this.subtitles;
	}
	
	public String getTitle() {
		return this.title;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<AquaNVideoQualityListItem> getQualityItem() {
		return qualityItem;
	}
	
	public void setHasQuality (boolean hasQuality) {
		this.hasQuality = hasQuality;
	}
	
	public boolean getHasQuality() {
		return hasQuality;
	}
	
	public AquaNVideoQualityListItem getcurrentQualityItem() {		
		return currentQualityPlayItem;
	}
	
	public void setcurrentQualityItem(AquaNVideoQualityListItem qualityListItem) {
		this.currentQualityPlayItem = qualityListItem;
	}
	
	public void initcurrentQualityItem() {
		if (qualityItem == null)
			return;
		
		// Prefer the first quality not marked as unused, else fall back to the first one
		for(AquaNVideoQualityListItem item : qualityItem) {		
			if(item.getUrlUse().equals("false")) {
				continue;
			} else {
				setcurrentQualityItem(item);
				return;
			}
		}
		
		// Reached only when every entry has urlUse "false"; the list is non-empty here, so get(0)
		// succeeds.
		setcurrentQualityItem(qualityItem.get(0));
	}
	
	/**
	 * Needs a quality list and a current quality set. Matching is by title, so duplicate titles
	 * resolve to the first. With titles A, B, C and current B it returns 1; with no match it
	 * returns the list size.
	 */
	public int getCurrentQualityItemNum() {
		int num = 0;
		for(AquaNVideoQualityListItem itme : qualityItem) {		
			if (getcurrentQualityItem().getUrlTitle().equals(itme.getUrlTitle())) {
				break;
			} 
						
			num++;
		}
		
		return num;
	}
	
	/**
	 * An out-of-range number throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public void setCurrnetQulityItemtoNum(int itemNum) {
		setcurrentQualityItem(qualityItem.get(itemNum));
	}
}
