/*
 * Each getter builds a fresh JSON text from the stored fields, so it reflects the latest rate and
 * previous seek time as well as its own event time. The shape is
 * {"records":[{"value":{event,time,prevtime,rate,cid,userid}}]}.
 */
package com.ixlefen.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-user-monitoring events of one play: each setter records an event time (seconds), the
 * matching getter gives the JSON body posted to the send URL.
 */
public class RumInfo {
	private String sendURL;
	private String cid;
	private String userId;
	/**
	 * Sent as it is in every event until setPlayBackRate replaces it.
	 */
	private String playBackRate = "1.0x";
	private long seekingPrevTime;
	private long onPause, onPausePlay, onSeekPlay, onSeeking;

	public RumInfo(String sendURL, String cid, String userId) {
		this.sendURL = sendURL;
		this.cid = cid;
		this.userId = userId;
	}

	public String getSendURL() { return sendURL; }
	public void setOnPause(long sec) { onPause = sec; }
	public String getOnPause() { return event("pause", onPause); }
	public void setOnPausePlay(long sec) { onPausePlay = sec; }
	public String getOnPausePlay() { return event("resume", onPausePlay); }
	public void setOnSeekPlay(long sec) { onSeekPlay = sec; }
	public String getOnSeekPlay() { return event("seekplay", onSeekPlay); }
	public void setOnSeeking(long sec) { onSeeking = sec; }
	public String getOnSeeking() { return event("seeking", onSeeking); }
	public void setOnSeekingPrevTime(long sec) { seekingPrevTime = sec; }
	public void setPlayBackRate(String rate) { playBackRate = rate; }

	private String event(String name, long sec) {
		try {
			JSONObject value = new JSONObject();
			value.put("event", name);
			value.put("time", sec);
			// prevtime goes into every event, not only seek events, and keeps its last set value,
			// zero until set.
			value.put("prevtime", seekingPrevTime);
			value.put("rate", playBackRate);
			// JSONObject.put with a null value removes the key, so a null cid or userId leaves
			// that key out.
			value.put("cid", cid);
			value.put("userid", userId);
			JSONObject record = new JSONObject().put("value", value);
			return new JSONObject().put("records", new JSONArray().put(record)).toString();
		} catch (JSONException e) {
			// On a JSONException the body is an empty object rather than an exception.
			return "{}";
		}
	}
}
