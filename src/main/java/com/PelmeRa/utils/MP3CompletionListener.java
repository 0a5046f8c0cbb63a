/*
 * Resets a given button's background to the play drawable when a MediaPlayer reaches the end of
 * its media, so it can be passed to a player as its completion listener.
 */
package com.PelmeRa.utils;

import android.media.MediaPlayer;
import android.widget.Button;

import com.PelmeRa.ETSbook.R;

/**
 * 재생이 끝나면 버튼을 재생 이미지로 되돌림
 **/
public class MP3CompletionListener implements MediaPlayer.OnCompletionListener {
    Button button;

    public MP3CompletionListener(final Button button) {
        this.button = button;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This runs on playback reaching the end, not on pause or stop, so callers change the
        // button themselves in those cases.
        button.setBackgroundResource(R.drawable.selector_study_play);
    }
}
