/*
 * Lets a listener see each touch event before the TextView handles it: when the installed listener
 * returns true the event stops there and true is returned, otherwise normal TextView dispatch
 * runs.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A TextView whose touch dispatch can be taken over by a listener (true = consumed). */
public class NTextView extends TextView {
	public interface OnDispathTouchEventListener {
		boolean dispatchTouchEvent(MotionEvent event);
	}

	/**
	 * Holds at most one listener; calling the setter again replaces it, and null brings back plain
	 * dispatch.
	 */
	private OnDispathTouchEventListener mListener;

	public NTextView(Context context) {
		super(context);
	}

	public NTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDispathTouchEventListener(OnDispathTouchEventListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mListener != null && mListener.dispatchTouchEvent(event)) return true;
		return super.dispatchTouchEvent(event);
	}
}
