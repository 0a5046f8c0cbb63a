/*
 * Offers a toggle button labelled with the on/off state at construction, then count buttons 1 to
 * 5, with the current count marked as selected. Each tap first writes to the control, then reports
 * the resulting state to the optional listener, then closes the popup. Labels reflect the state at
 * construction only, since the popup closes after any change.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;

import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.sdk.R;

/** Drill mode (each subtitle line replayed N times): on/off and the repeat count 1-5. */
public class DrillModeSettingView extends BaseSettingView {
	public interface OnDrillModeChangedListener {
		void onDrillModeChanged(boolean enabled, int count);
	}

	public DrillModeSettingView(Context context, final IMediaController.MediaPlayerControl control,
			final OnDrillModeChangedListener listener) {
		super(context);
		addTitle(R.string.drill_mode);
		addButton(onOff(control.isDrillMode()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				control.setDrillMode(!control.isDrillMode());
				// The state is read back after the toggle, so the listener receives what the
				// control now reports.
				if (listener != null) listener.onDrillModeChanged(control.isDrillMode(), control.getMaxDrillCount());
				close();
			}
		});
		for (int i = 1; i <= 5; i++) {
			final int count = i;
			addButton(String.valueOf(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					control.setMaxDrillCount(count);
					// Choosing a count leaves on/off unchanged; a count chosen while drill mode is
					// off is reported with enabled set to false.
					if (listener != null) listener.onDrillModeChanged(control.isDrillMode(), count);
					close();
				}
			}).setSelected(control.getMaxDrillCount() == count);
		}
	}
}
