/*
 * Builds one button per decoder type from two parallel arrays and marks as selected the type the
 * control currently reports. A tap sets that type on the control, tells the optional listener and
 * closes the popup.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;

import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.sdk.R;

/** Decoder choice: the Android decoder (0) or the nPlayer decoder (1). */
public class DecoderSettingView extends BaseSettingView {
	public interface OnDecoderChangedListener {
		void onDecoderChanged(int decoderType);
	}

	public DecoderSettingView(Context context, IMediaController.MediaPlayerControl control) {
		this(context, control, null);
	}

	public DecoderSettingView(Context context, final IMediaController.MediaPlayerControl control,
			final OnDecoderChangedListener listener) {
		super(context);
		addTitle(R.string.decoder);
		// types and names are parallel arrays: names[i] labels types[i], so both must stay the
		// same length.
		int[] types = { 0, 1 };
		int[] names = { R.string.hardware_decoder, R.string.software_decoder };
		for (int i = 0; i < types.length; i++) {
			final int type = types[i];
			addButton(context.getString(names[i]), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					control.setDecoderType(type);
					// The control is updated before the listener is told.
					if (listener != null) listener.onDecoderChanged(type);
					close();
				}
			}).setSelected(control.getDecoderType() == type);
		}
	}
}
