package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavo.nplayer.utils.Util;

/** The centred feedback of a gesture: an icon and a text (volume, brightness, seek target, zoom, rate). */
public class GestureDisplayLayout extends LinearLayout {
	private final ImageView mIcon;
	private final TextView mText;

	public GestureDisplayLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mIcon = new ImageView(context);
		mText = new TextView(context);
		mText.setTextSize(24);
		mText.setPadding(Util.dpToPixel(context, 8), 0, 0, 0);
		addView(mIcon);
		addView(mText);
	}

	private void show(int iconResId, String text) {
		if (iconResId != 0) {
			mIcon.setImageResource(iconResId);
			mIcon.setVisibility(VISIBLE);
		} else {
			mIcon.setVisibility(GONE);
		}
		mText.setText(text);
		setVisibility(VISIBLE);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	/** Zoom factor, e.g. "x1.5". */
	public void setScaleText(float scale) {
		show(0, String.format("x%.1f", scale));
	}

	public void setVolumeDisplay(int current, int max, int iconResId) {
		show(iconResId, String.format("%d / %d", current, max));
	}

	/** Volume in percent. */
	public void setVolumeDisplay(double percent, int iconResId) {
		show(iconResId, String.format("%d%%", (int) percent));
	}

	/** Brightness in percent. */
	public void setBrightnessDisplay(float percent, int iconResId) {
		show(iconResId, String.format("%d%%", (int) percent));
	}

	/** The seek target text, with the backward icon when reverse, else the forward one. */
	public void setSeekingDisplay(String text, boolean reverse, int backwardResId, int forwardResId) {
		show(reverse ? backwardResId : forwardResId, text);
	}

	public void setPlaybackRate(double rate) {
		show(0, String.format("%.1fx", rate));
	}
}
