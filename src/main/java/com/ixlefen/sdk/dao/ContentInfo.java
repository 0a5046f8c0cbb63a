/*
 * Carries one playlist entry between callers and CDNContentManager: the file's path, parent, owner
 * ids, save time and folder value, plus an optional Content rights record. When rows are read
 * back, every column comes back as a string, including the INTEGER ones.
 */
package com.ixlefen.sdk.dao;

/**
 * One entry of a project playlist: the file, its owner and its rights.
 */
public class ContentInfo {
	/**
	 * Not copied by CDNContentManager.playlistAdd, and the playlist table has no column for it.
	 */
	private Content playinfo;
	private String content;
	private int folder;
	/**
	 * Not written by playlistAdd; the table assigns its own autoincrement _id.
	 */
	private String _id;
	private String filePath;
	private String parent;
	private String customer;
	private String cid;
	private String saveTime;
	private String userid;
	private String customerid;

	public Content getPlayinfo() { return playinfo; }
	public void setPlayinfo(Content playinfo) { this.playinfo = playinfo; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getFolder() { return folder; }
	public void setFolder(int folder) { this.folder = folder; }
	public String get_id() { return _id; }
	public void set_id(String _id) { this._id = _id; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getCustomer() { return customer; }
	public void setCustomer(String customer) { this.customer = customer; }
	public String getCid() { return cid; }
	public void setCid(String cid) { this.cid = cid; }
	public String getSaveTime() { return saveTime; }
	public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getCustomerid() { return customerid; }
	public void setCustomerid(String customerid) { this.customerid = customerid; }
}
