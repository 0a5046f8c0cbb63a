/*
 * Builds the player settings panel with a subtitle toggle, a hardware decoder toggle and an
 * add-subtitle button. The decoder toggle is added only when the decoder reports it available. The
 * add-subtitle tap is forwarded to an optional listener. setSubtitleInfos later appends one button
 * per offered subtitle source, and those buttons reach the player through the control kept in
 * mControl. Labels capture state at construction, and every handler calls close() after acting.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;

import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.sdk.R;

import java.util.ArrayList;

/**
 * The main setting popup: subtitles on/off, the offered subtitle files (a tap adds one to the player), a
 * request to add another file, and the hardware decoder switch.
 */
public class PlayerSettingView extends BaseSettingView {
	public interface OnWillSubtitleListener {
		void onWillAddSubtitle();
	}

	private final IMediaController.MediaPlayerControl mControl;
	/**
	 * Stays null until setOnWillAddSubtitleListener is called; until then the add-subtitle button
	 * only calls close().
	 */
	private OnWillSubtitleListener mOnWillSubtitleListener;

	public PlayerSettingView(Context context, IMediaController.MediaPlayerControl control, final IVideoViewControl view,
			final IMediaController.HardwareDecoderControl decoder) {
		super(context);
		mControl = control;
		addTitle(R.string.player_setting);
		addButton(context.getString(R.string.show_subtitle) + " " + onOff(view.isShowSubtitle()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setShowSubtitle(!view.isShowSubtitle(), true);
				close();
			}
		});
		// When hardware decoding is unavailable no button is added at all, so the panel has one
		// button fewer rather than a disabled one.
		if (decoder.isHardwareVideoDecodingAvailable()) {
			addButton(context.getString(R.string.hardware_decoder) + " " + onOff(decoder.isHardwareVideoDecodingEnabled()), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					decoder.setHardwareVideoDecodingEnabled(!decoder.isHardwareVideoDecodingEnabled());
					close();
				}
			});
		}
		addButton(context.getString(R.string.add_subtitle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnWillSubtitleListener != null) mOnWillSubtitleListener.onWillAddSubtitle();
				close();
			}
		});
	}

	public void setOnWillAddSubtitleListener(OnWillSubtitleListener listener) {
		mOnWillSubtitleListener = listener;
	}

	/** Lists the subtitle files that may be added. */
	public void setSubtitleInfos(ArrayList<SubtitleInfo> infos) {
		// A null list adds nothing. This method never removes buttons, so each call appends
		// another set after the ones already there.
		if (infos == null) return;
		for (final SubtitleInfo info : infos) {
			addButton(info.getName(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the info's URL, name and MIME type through unchanged. The info is
					// captured per button by the final loop variable.
					mControl.addTimedTextSource(info.getUrl(), info.getName(), info.getMimeType());
					close();
				}
			});
		}
	}
}
