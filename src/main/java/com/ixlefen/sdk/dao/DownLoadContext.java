/*
 * Holds the identifiers, URLs and optional watermark settings for one download, filled either
 * field by field through setters or from a JSON message. The JSON constructor reads the nested
 * downloadcontext object, then hands the whole message to WaterMarkInfo and keeps the result only
 * when it reports a watermark. String fields start as empty strings rather than null, and
 * getWMInfo returns null when there is no watermark.
 */
package com.ixlefen.sdk.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadContext {
	private String cId = "";
	private String userId ="";
	private String customerId = "";
	private String downloadListUrl = "";
	private String redirectdownloadListUrl = "";
	
	private String subtitleUrl = "";
	private String contentPath = "";
	
	private String xmlData="";
	private String downloadContext="";	
	private WaterMarkInfo wm_info = null;
	private String childdcustomerId = "";
	
	public DownLoadContext() {
		wm_info = null;
	}
	
	public DownLoadContext(JSONObject msgJson) throws JSONException {
		// getJSONObject and getString throw JSONException when a key is missing, so
		// downloadcontext and its four keys are all required; cId, subtitle and content path stay
		// empty here.
		JSONObject downloadcontext = msgJson.getJSONObject("downloadcontext");
		
		this.setUserId(downloadcontext.getString("userid"));
		this.setCustomerId(downloadcontext.getString("customerid"));
		this.setChilddcustomerId(downloadcontext.getString("childcustomerid"));
		
		this.setDownloadListUrl(downloadcontext.getString("download_list_url"));
		
		// 워터 마크 정보 가져옴
		wm_info = null;
		wm_info = new WaterMarkInfo();
		// waterMarkSet reads the top-level watermarkcontext of the message, not the
		// downloadcontext object; if that is missing, hasWaterMark is false and getWMInfo returns
		// null.
		wm_info.waterMarkSet(msgJson);
		if(!wm_info.hasWaterMark()) {
			wm_info = null;
		}
	}

	
	public String getDownloadContext() {
		return downloadContext;
	}
	
	
	public WaterMarkInfo getWMInfo() {
		return wm_info;
	} 
	
	public void setDownloadContext(String downloadContext) {
		this.downloadContext = downloadContext;
	}
	public String getXmlData() {
		return xmlData;
	}
	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}
	
	public String getcId() {
		return cId;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
		
	public String getChilddcustomerId() {
		return childdcustomerId;
	}

	public void setChilddcustomerId(String childdcustomerId) {
		this.childdcustomerId = childdcustomerId;
	}
	public String getDownloadListUrl() {
		return downloadListUrl;
	}
	
	public void setDownloadListUrl(String downloadListUrl) {
		this.downloadListUrl = downloadListUrl;
		//download_list_url 앞이 중복 시 제거
		if(this.downloadListUrl.startsWith("http://")){
			this.downloadListUrl = "http://"+this.downloadListUrl.substring("http://".length()).replaceAll("//", "/");
		}
	}
	
	public String getRedirectDownloadListUrl() {
		return redirectdownloadListUrl;
	}
	
	public void setRedirectDownloadListUrl(String redirectdownloadListUrl) {
		this.redirectdownloadListUrl = redirectdownloadListUrl;
		//download_list_url 앞이 중복 시 제거
		if(this.redirectdownloadListUrl.startsWith("http://")){
			// Uses the same slash normalisation as setDownloadListUrl.
			this.redirectdownloadListUrl = "http://"+this.redirectdownloadListUrl.substring("http://".length()).replaceAll("//", "/");
		}
	}
	
	public String getSubtitleUrl() {
		return subtitleUrl;
	}

	public void setSubtitleUrl(String subtitleUrl) {
		this.subtitleUrl = subtitleUrl;
	}
	
	public String getContentPath() {
		return contentPath;
	}
	
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
}
