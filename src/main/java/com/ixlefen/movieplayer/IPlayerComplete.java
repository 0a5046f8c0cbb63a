package com.ixlefen.movieplayer;

/**
 * Receives the player's end (completion or a blocking code) with its LMS data.
 */
public interface IPlayerComplete {
	void setLMSData();

	String getLMSData();

	void onCompletionHandler(int code, String lmsData);
}
