/*
 * Holds the play rights and identity of one downloaded file as plain fields with getters and
 * setters, and nothing here checks or enforces the limits. A fresh object starts with errCode and
 * expired at 0 and every limit field at -1 until a setter overwrites it.
 */
package com.ixlefen.sdk.dao;

/**
 * Rights record of one downloaded content, as CDNSystemManager.contentInfo reads it.
 * Dates are GMT yyyyMMddHHmmss, or "-1" for no limit; a rest play count of -1 is unlimited.
 */
public class Content {
	private int errCode = 0;
	private int expired = 0;
	private String play_start_date = "-1";
	private String play_end_date = "-1";
	/**
	 * Starts at -1, like the date and count limits.
	 */
	private long resttime = -1;
	private int play_count = -1;
	private int rest_play_count = -1;
	private String contentPath;
	private String cid;
	private String userid;
	private String customerid;

	/**
	 * Getters return the fields as stored, so callers must test for the -1 and "-1" sentinels
	 * themselves.
	 */
	public int getErrCode() { return errCode; }
	public void setErrCode(int errCode) { this.errCode = errCode; }
	public int getExpired() { return expired; }
	public void setExpired(int expired) { this.expired = expired; }
	public String getPlay_start_date() { return play_start_date; }
	public void setPlay_start_date(String d) { this.play_start_date = d; }
	public String getPlay_end_date() { return play_end_date; }
	public void setPlay_end_date(String d) { this.play_end_date = d; }
	public long getResttime() { return resttime; }
	public void setResttime(long resttime) { this.resttime = resttime; }
	public int getPlay_count() { return play_count; }
	public void setPlay_count(int play_count) { this.play_count = play_count; }
	public int getRest_play_count() { return rest_play_count; }
	public void setRest_play_count(int n) { this.rest_play_count = n; }
	public String getContentPath() { return contentPath; }
	public void setContentPath(String contentPath) { this.contentPath = contentPath; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getCustomerid() { return customerid; }
	public void setCustomerid(String customerid) { this.customerid = customerid; }
}
