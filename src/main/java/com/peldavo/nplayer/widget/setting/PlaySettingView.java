/*
 * Builds a settings panel with two toggles, looping of the current file and subtitle display. Each
 * label shows the state read once, when the panel is built. Each tap flips the state through the
 * given control and then calls close().
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;

import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.sdk.R;

/** Play settings: looping of the current file and whether subtitles are shown. */
public class PlaySettingView extends BaseSettingView {
	public PlaySettingView(Context context, final IMediaController.MediaPlayerControl control, final IVideoViewControl view) {
		super(context);
		addTitle(R.string.play_setting);
		addButton(context.getString(R.string.loop_play) + " " + onOff(control.isLooping()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads looping again at tap time instead of reusing the value shown in the label,
				// so the toggle stays right even if looping changed after the panel was built.
				control.setLooping(!control.isLooping());
				close();
			}
		});
		addButton(context.getString(R.string.show_subtitle) + " " + onOff(view.isShowSubtitle()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setShowSubtitle(!view.isShowSubtitle(), true);
				close();
			}
		});
	}
}
