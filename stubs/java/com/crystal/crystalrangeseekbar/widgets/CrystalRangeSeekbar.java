/*
 * Working replacement for the modified crystal range seek bar (com.crystal.crystalrangeseekbar),
 * a fork that is not published (the public library lacks the progress thumb and its callbacks).
 * Only the members AquaNMediaController calls.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnProgressChanged;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekBarThumbTouchListener;

/**
 * A bar with a start (min) and end (max) thumb and a progress thumb between them. Touching a
 * thumb reports it (0 min, 1 max, 2 progress); dragging moves it; releasing reports the final
 * range, or the progress stop for the progress thumb.
 */
public class CrystalRangeSeekbar extends View {
	private float minValue = 0, maxValue = 100, minStart = 0, maxStart = 100;
	private float selMin = 0, selMax = 100, progress = 0;
	/**
	 * Colours start at 0, which is fully transparent, so the bar stays invisible until they are
	 * set, unlike the library, which has default colours.
	 */
	private int barColor, highlightColor, progressColor;
	private float barHeight = 8;
	private int leftThumb, leftThumbHi, rightThumb, rightThumbHi;
	private int touched = -1;
	private OnRangeSeekbarChangeListener changeListener;
	private OnRangeSeekbarFinalValueListener finalListener;
	private OnSeekBarThumbTouchListener thumbListener;
	private OnProgressChanged progressListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CrystalRangeSeekbar(Context context) {
		super(context);
	}

	/**
	 * Only View reads attrs here, so the library's own XML attributes for range, colours and
	 * thumbs are ignored, whereas the library reads them at construction.
	 */
	public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrystalRangeSeekbar setBarColor(int c) { barColor = c; return this; }
	public CrystalRangeSeekbar setBarHighlightColor(int c) { highlightColor = c; return this; }
	public CrystalRangeSeekbar setMinValue(float v) { minValue = v; return this; }
	public CrystalRangeSeekbar setMaxValue(float v) { maxValue = v; return this; }
	public CrystalRangeSeekbar setMinStartValue(float v) { minStart = v; return this; }
	public CrystalRangeSeekbar setMaxStartValue(float v) { maxStart = v; return this; }
	/**
	 * The drawn bar is half this height, capped by the view height, unlike the library, which
	 * draws it at the full bar height.
	 */
	public CrystalRangeSeekbar setBarHeight(float h) { barHeight = h; return this; }
	public CrystalRangeSeekbar setLeftThumbDrawable(int id) { leftThumb = id; return this; }
	public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int id) { leftThumbHi = id; return this; }
	public CrystalRangeSeekbar setRightThumbDrawable(int id) { rightThumb = id; return this; }
	public CrystalRangeSeekbar setRightThumbHighlightDrawable(int id) { rightThumbHi = id; return this; }
	public CrystalRangeSeekbar setProgressThumbColor(int c) { progressColor = c; return this; }
	/** The values are reported as Numbers of this type (any type gives floats here). */
	public CrystalRangeSeekbar setDataType(int type) { return this; }

	/** Takes the builder values: the thumbs go to their start values. */
	public void apply() {
		selMin = clamp(minStart);
		selMax = clamp(maxStart);
		progress = Math.max(selMin, Math.min(selMax, progress));
		invalidate();
	}

	/**
	 * This is always a Float, whatever setDataType got, unlike the library, which converts the
	 * value to the chosen data type.
	 */
	public Number getSelectedMinValue() { return selMin; }
	public Number getSelectedMaxValue() { return selMax; }

	public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener l) { changeListener = l; }
	public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener l) { finalListener = l; }
	public OnRangeSeekbarFinalValueListener getOnRangeSeekbarFinalValueListener() { return finalListener; }
	public void setOnSeekBarThumbTouchListener(OnSeekBarThumbTouchListener l) { thumbListener = l; }
	public void setOnProgressChanged(OnProgressChanged l) { progressListener = l; }

	/** Moves the progress thumb (from the player's position). */
	public void setProgress(int value) {
		if (touched != 2)
			setProgressInternal(value);
	}

	public void setProgressInternal(double value) {
		progress = clamp((float) value);
		invalidate();
	}

	private float clamp(float v) {
		return Math.max(minValue, Math.min(maxValue, v));
	}

	private float toX(float v) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + (maxValue == minValue ? 0 : (v - minValue) / (maxValue - minValue) * w);
	}

	private float toValue(float x) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		return clamp(w <= 0 ? minValue : minValue + (x - getPaddingLeft()) / w * (maxValue - minValue));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled())
			return false;
		float v = toValue(e.getX());
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float dMin = Math.abs(e.getX() - toX(selMin)), dMax = Math.abs(e.getX() - toX(selMax)),
					dPro = Math.abs(e.getX() - toX(progress));
			touched = dPro <= dMin && dPro <= dMax ? 2 : dMin <= dMax ? 0 : 1;
			if (thumbListener != null)
				thumbListener.TouchThumb(touched, touched == 0 ? selMin : touched == 1 ? selMax : progress);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touched == 2) {
				if (progressListener != null)
					progressListener.onProgress(Math.max(selMin, Math.min(selMax, v)));
				else
					setProgressInternal(v);
			} else if (touched >= 0) {
				if (touched == 0)
					selMin = Math.min(v, selMax);
				else
					selMax = Math.max(v, selMin);
				if (changeListener != null)
					changeListener.valueChanged(selMin, selMax);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int was = touched;
			touched = -1;
			if (was == 2 && progressListener != null)
				progressListener.onProgressStop(progress);
			else if (was >= 0 && finalListener != null)
				finalListener.finalValue(selMin, selMax);
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f, h = Math.min(barHeight, getHeight()) / 4f;
		paint.setColor(barColor);
		canvas.drawRect(toX(minValue), cy - h, toX(maxValue), cy + h, paint);
		paint.setColor(highlightColor);
		canvas.drawRect(toX(selMin), cy - h, toX(selMax), cy + h, paint);
		drawThumb(canvas, touched == 0 ? leftThumbHi : leftThumb, toX(selMin));
		drawThumb(canvas, touched == 1 ? rightThumbHi : rightThumb, toX(selMax));
		paint.setColor(progressColor);
		canvas.drawCircle(toX(progress), cy, h * 2, paint);
	}

	private void drawThumb(Canvas canvas, int res, float x) {
		// With no drawable set, no thumb is drawn, unlike the library, which then draws a circle
		// in the thumb colour.
		if (res == 0)
			return;
		Drawable d = getContext().getResources().getDrawable(res, null);
		int w = d.getIntrinsicWidth() / 2, hh = Math.min(d.getIntrinsicHeight(), getHeight()) / 2, cy = getHeight() / 2;
		d.setBounds((int) x - w, cy - hh, (int) x + w, cy + hh);
		d.draw(canvas);
	}
}
