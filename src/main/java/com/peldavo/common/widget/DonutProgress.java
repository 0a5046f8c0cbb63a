package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A ring-shaped progress view; the controller only keeps a field of this type. */
public class DonutProgress extends View {
	public DonutProgress(Context context) {
		super(context);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
