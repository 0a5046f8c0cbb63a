package com.peldavo.nplayer.widget.setting;

import android.content.Context;

/** Subtitle settings popup; the views only keep a field of this type and never build one. */
public class SubtitleSettingView extends BaseSettingView {
	public SubtitleSettingView(Context context) {
		super(context);
	}
}
