/*
 * Builds play-list buttons for list repeat and shuffle. Both flags are read once from the
 * control's play list, and with no play list both count as off.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;

import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.sdk.R;

/** Play-list settings: list repeat and shuffle. */
public class RepeatSettingView extends BaseSettingView {
	public RepeatSettingView(Context context, final IMediaController.MediaPlayerControl control) {
		super(context);
		addTitle(R.string.repeat);
		MediaPlayerPlayList list = control.getMediaPlayerPlayList();
		// The flags are final locals captured by the handlers below, so a tap sets the opposite of
		// the value read here, not of the play list's value at tap time.
		final boolean repeat = list != null && list.isMediaListRepeat();
		final boolean shuffle = list != null && list.isShuffle();
		addButton(context.getString(repeat ? R.string.all_repeat : R.string.off_repeat), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The control is told the new value directly; the button text is not updated,
				// since the handler calls close().
				control.setMediaListRepeat(!repeat);
				close();
			}
		});
		addButton(context.getString(R.string.shuffle) + " " + onOff(shuffle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				control.setShuffle(!shuffle);
				close();
			}
		});
	}
}
