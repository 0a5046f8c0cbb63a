package com.ixlefen.aquaplayer.player;

/**
 * The player hosted in a fragment: the actions PlayerController hands to its host.
 */
public interface PlayerFragment {
	void CreateBookMarkDialog();

	void ShowBookMarkDialog();

	void onBack();

	void StartPopupVideo();
}
