/*
 * Vertical SeekBar with the opposite direction. The canvas turns a quarter turn clockwise, and
 * touch Y maps directly to progress, so the top is zero and the bottom is maximum. Measure and
 * size calls still swap width and height before reaching the base class.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar_Reverse extends SeekBar {
	public VerticalSeekBar_Reverse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar_Reverse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar_Reverse(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(90);
		// After the +90 degree rotation the track would sit left of the view, so shifting by the
		// width in the rotated frame brings it back into view.
		c.translate(0, -getWidth());

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The two subtractions cancel, leaving max * y / height: with max 100 and height 400,
			// a touch at y=100 gives 25.
			setProgress(getMax() - (getMax() - (int) (getMax() * event.getY() / getHeight())));
			Log.i("Progress", getProgress() + "");
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}
}
