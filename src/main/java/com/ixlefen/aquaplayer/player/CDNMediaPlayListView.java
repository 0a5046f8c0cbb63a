package com.ixlefen.aquaplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlefen.media.widget.AquaNMediaPlayerListView;

/**
 * The playlist panel of the player's own layout: the SDK's playlist view under the name the
 * player layout uses.
 */
public class CDNMediaPlayListView extends AquaNMediaPlayerListView {
	public CDNMediaPlayListView(Context context) {
		super(context);
	}

	public CDNMediaPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
