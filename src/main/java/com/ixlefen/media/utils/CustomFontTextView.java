/*
 * A TextView that only hands its context and attributes to the platform view, with one constructor
 * for code and one for XML inflation.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The controller's text view (the app font).
 */
public class CustomFontTextView extends TextView {
	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
