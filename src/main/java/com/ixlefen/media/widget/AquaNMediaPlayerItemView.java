package com.ixlefen.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A row of the player's playlist: the title, highlighted when it is the playing item.
 */
public class AquaNMediaPlayerItemView extends TextView {
	public AquaNMediaPlayerItemView(Context context) {
		super(context);
		setPadding(16, 16, 16, 16);
	}

	public void setTitle(String title, boolean selected) {
		setText(title);
		setSelected(selected);
		setTextColor(selected ? Color.rgb(0x2E, 0x7D, 0xFF) : Color.WHITE);
	}
}
