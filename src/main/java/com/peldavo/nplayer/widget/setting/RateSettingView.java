/*
 * Shows the current playback rate in the title, with two buttons that move it by one tenth. Unlike
 * the other panels, these buttons leave the panel open and refresh the title after every tap.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.sdk.R;

/** Playback speed in steps of 0.1 between 0.5x and 2.0x. */
public class RateSettingView extends BaseSettingView {
	private final IMediaController.MediaPlayerControl mControl;
	private final TextView mTitle;

	public RateSettingView(Context context, IMediaController.MediaPlayerControl control) {
		super(context);
		mControl = control;
		mTitle = addTitle(R.string.playback_rate);
		refresh();
		addButton("-0.1", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		addButton("+0.1", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
	}

	private void step(int tenths) {
		// Works in whole tenths so floating-point error cannot drift. For example, a rate of
		// 1.2999 rounds to 13, plus 1 gives 14, which is set as 1.4.
		long rate = Math.round(mControl.getPlaybackRate() * 10) + tenths;
		// Steps outside 5..20 tenths are ignored. From 2.0, +0.1 gives 21, so the rate stays 2.0,
		// though the title is still refreshed.
		if (rate >= 5 && rate <= 20) mControl.setPlaybackRate(rate / 10.0);
		refresh();
	}

	private void refresh() {
		mTitle.setText(String.format("%s %.1fx", mContext.getString(R.string.playback_rate), mControl.getPlaybackRate()));
	}
}
