/*
 * Holds one download's source, target and rights, and carries its progress between DownLoadTask
 * and whoever polls it. An instance is either built empty and filled by setters or rebuilt from a
 * stored download row. toString recomputes the file path on every call from the root, the customer
 * id, the cid and the URL's extension. The rights fields exist only to be written into the XML
 * that getContentRightXML returns.
 */
package com.ixlefen.sdk.util;

import java.util.HashMap;

/**
 * One download: where it comes from, where it goes (toString() is the full file path:
 * rootPath/customerId/cid.ext), its rights to install and its progress.
 */
public class DownLoadInfo {
	private String rootPath = "";
	private String cId = "";
	private String customerId = "";
	private String userId = "";
	private String contentPath = "";
	private String downloadListUrl = "";
	private String downloadContext = "";
	private int downloadResolution = 0;
	private String downloadPlayTime = "";
	private boolean downloadoverWrite = false;
	private boolean downloadupdateRight = false;
	/**
	 * Start, end and count default to -1 and go into the rights XML unchanged when they are never
	 * set.
	 */
	private String startDate = "-1";
	private String endDate = "-1";
	private int playCount = -1;
	private String errmsg = "";
	private String exceptionTag = "";
	/**
	 * DownLoadTask sets this to 2 once the file and its rights are installed.
	 */
	private int state = 0;
	/**
	 * Percent done, 0 to 100; writeSize and totalSize are whole megabytes, so 5,000,000 bytes
	 * shows as 4.
	 */
	private int interval = 0;
	private int writeSize = 0;
	private int totalSize = 0;
	private boolean autoDownLoad = false;
	private boolean userCancel = false;
	private boolean deleteStack = false;

	public DownLoadInfo() {
	}

	/** A row of CDNContentManager.getDownLoadList. */
	public DownLoadInfo(HashMap<String, String> map) {
		// Keys are the download table's column names; a missing key leaves the field null rather
		// than the "" default.
		cId = map.get("cid");
		userId = map.get("userid");
		customerId = map.get("customerid");
		downloadListUrl = map.get("listurl");
		contentPath = map.get("contentpath");
		downloadContext = map.get("context");
		// The stored filepath column becomes the root, and toString appends the customer id and
		// cid to it.
		rootPath = map.get("filepath");
		// A non-numeric resolution makes parseInt throw NumberFormatException out of the
		// constructor.
		downloadResolution = map.get("resolution") == null ? 0 : Integer.parseInt(map.get("resolution"));
		// Only "1" gives true; null, "0" or any other value gives false.
		downloadoverWrite = "1".equals(map.get("overwrite"));
		downloadupdateRight = "1".equals(map.get("updateright"));
		downloadPlayTime = map.get("playtime");
	}

	@Override
	public String toString() {
		String ext = ".mp4";
		String url = downloadListUrl == null ? "" : downloadListUrl;
		int q = url.indexOf('?');
		if (q >= 0)
			url = url.substring(0, q);
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/'))
			ext = url.substring(dot);
		return rootPath + "/" + customerId + "/" + cId + ext;
	}

	/** The rights record DownLoadTask installs with the file (read by CDNSystemManager). */
	public String getContentRightXML() {
		// Built by concatenation, giving for example <start>-1</start> and <count>-1</count> when
		// no dates or count were set.
		return "<right><cid>" + cId + "</cid><userid>" + userId + "</userid><customerid>" + customerId + "</customerid><start>"
				+ startDate + "</start><end>" + endDate + "</end><count>" + playCount + "</count></right>";
	}

	public String getRootPath() { return rootPath; }
	public void setRootPath(String rootPath) { this.rootPath = rootPath; }
	public String getcId() { return cId; }
	public void setcId(String cId) { this.cId = cId; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getContentPath() { return contentPath; }
	public void setContentPath(String contentPath) { this.contentPath = contentPath; }
	public String getDownloadListUrl() { return downloadListUrl; }
	public void setDownloadListUrl(String url) { this.downloadListUrl = url; }
	public String getDownloadContext() { return downloadContext; }
	public void setDownloadContext(String ctx) { this.downloadContext = ctx; }
	public int getDownloadResolution() { return downloadResolution; }
	public void setDownloadResolution(int r) { this.downloadResolution = r; }
	public String getDownloadPlayTime() { return downloadPlayTime; }
	public boolean getDownloadoverWrite() { return downloadoverWrite; }
	public void setDownloadoverWrite(boolean b) { this.downloadoverWrite = b; }
	public boolean getDownloadupdateRight() { return downloadupdateRight; }
	public void setDownloadupdateRight(boolean b) { this.downloadupdateRight = b; }
	public void setStartDate(String d) { this.startDate = d; }
	public void setEndDate(String d) { this.endDate = d; }
	public void setPlayCount(int n) { this.playCount = n; }
	public String getErrmsg() { return errmsg; }
	public void setErrmsg(String errmsg) { this.errmsg = errmsg; }
	public void setExceptionTag(String tag) { this.exceptionTag = tag; }
	public int getStatus() { return state; }
	public void setState(int state) { this.state = state; }
	public int getInterval() { return interval; }
	public void setInterval(int interval) { this.interval = interval; }
	public int getWriteSize() { return writeSize; }
	public void setWriteSize(int size) { this.writeSize = size; }
	public int getTotalSize() { return totalSize; }
	public void setTotalSize(int size) { this.totalSize = size; }
	public void setAutoDownLoad(boolean b) { this.autoDownLoad = b; }
	public boolean isUserCancel() { return userCancel; }
	public void setUserCancel(boolean b) { this.userCancel = b; }
	public void setDeleteStack(boolean b) { this.deleteStack = b; }
}
