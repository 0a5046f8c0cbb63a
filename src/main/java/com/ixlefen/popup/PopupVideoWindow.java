package com.ixlefen.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cdn.duks.standout.StandOutWindow;

/**
 * The popup (floating) video window: plays the "url" it is sent, paused when "pause" is set.
 */
public class PopupVideoWindow extends StandOutWindow {
	private VideoView videoView;

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		videoView = new VideoView(this);
		frame.addView(videoView);
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		if (data == null || data.getString("url") == null)
			return;
		getWindow(id).setVisibility(View.VISIBLE);
		videoView.setVideoPath(data.getString("url"));
		if (!data.getBoolean("pause"))
			videoView.start();
	}
}
