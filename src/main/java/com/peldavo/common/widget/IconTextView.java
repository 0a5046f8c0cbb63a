package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView used as an icon button: its text is an icon-font code point. No icon font ships with the
 * project, so the platform font draws what it can of the glyph.
 */
public class IconTextView extends TextView {
	public IconTextView(Context context) {
		super(context);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
