/*
 * Builds the screen panel: one button per scaling mode, with the active mode marked selected,
 * followed by horizontal and vertical mirror toggles. Each tap applies its change to the
 * video-view control and then calls close().
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.sdk.R;

/** Screen settings of a video view: scaling mode (fit, crop, fill) and horizontal/vertical mirroring. */
public class ScreenSettingView extends BaseSettingView {
	public ScreenSettingView(Context context, final IVideoViewControl view) {
		super(context);
		addTitle(R.string.screen_setting);
		// modes and names are parallel arrays: tapping the button labelled names[i] sets modes[i],
		// so both arrays must keep the same length and order.
		int[] modes = { 1, 2, 3 };
		int[] names = { R.string.scaling_fit, R.string.scaling_crop, R.string.scaling_fill };
		for (int i = 0; i < modes.length; i++) {
			final int mode = modes[i];
			Button b = addButton(context.getString(names[i]), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setScalingMode(mode);
					close();
				}
			});
			// Selection reflects the mode at build time only. If the current mode is none of these
			// three, no button is selected.
			b.setSelected(view.getScalingMode() == mode);
		}
		addButton(context.getString(R.string.mirror_horizontal) + " " + onOff(view.isHorizontalMirror()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the mirror state again at tap time and sets its opposite; the second
				// argument is passed as true for both mirror toggles.
				view.setHorizontalMirror(!view.isHorizontalMirror(), true);
				close();
			}
		});
		addButton(context.getString(R.string.mirror_vertical) + " " + onOff(view.isVerticalMirror()), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVerticalMirror(!view.isVerticalMirror(), true);
				close();
			}
		});
	}
}
