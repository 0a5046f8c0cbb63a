/*
 * Defines the subtitle layer laid over the video as an abstract RelativeLayout: text, size,
 * position, colour and effect settings with their getters, plus listeners for taps, long presses,
 * swipes to neighbouring lines, position drags and size pinches. Every member is abstract apart
 * from the drill-mode flag, so each layout decides how text is drawn and gestures are read.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The subtitle layer laid over the video (SubtitleTextLayout, SubtitleWebViewLayout): shows the timed text and
 * reports the user's gestures on it (tap, long press, swipe to the previous/next line, drag of its position,
 * pinch of its size).
 */
public abstract class ISubtitleLayout extends RelativeLayout {

	/**
	 * Announces a swipe before the seek, so the receiver performs the move to the previous or next
	 * line.
	 */
	public interface OnSeekToSubtitlePosListener {
		void onWillSeekToPreviousSubtitlePos();

		void onWillSeekToNextSubtitlePos();
	}

	public interface OnSubtitleClickListener {
		void onClick();
	}

	public interface OnSubtitleLongPressListener {
		void onLongPress(MotionEvent event);
	}

	public interface OnSubtitlePositionChangedListener {
		void onPostionChanged(float position);
	}

	public interface OnSubtitleSizeChangedListener {
		void onSizeChanged(double size);
	}

	/**
	 * onStart and onEnd bracket a drag or pinch of the subtitle view.
	 */
	public interface OnSubtitleViewModifyListener {
		void onStart();

		void onEnd();
	}

	/**
	 * Kept for subclasses; nothing in this class reads or writes it.
	 */
	protected boolean mIsDrillMode;

	public ISubtitleLayout(Context context) {
		super(context);
	}

	public ISubtitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void refresh();

	public abstract void setDrillMode(boolean drillMode);

	public abstract boolean isDrillMode();

	public abstract void setTypeface(Typeface tface, int style);

	public abstract void setSeekable(boolean seekable);

	public abstract void setText(String text);

	public abstract void setTextSize(double size);

	public abstract double getTextSize();

	public abstract void setPosition(float position);

	public abstract float getPosition();

	public abstract void setBackgroundSubtitle(boolean isBackgroundSubtitle);

	public abstract boolean isBackgroundSubtitle();

	public abstract void setBlurEffectSubtitle(boolean isBlurEffectSubtitle);

	public abstract boolean isBlurEffectSubtitle();

	public abstract void setLineSpacing(int lineSpacing);

	public abstract int getLineSpacing();

	public abstract void setGuideLineEffectSubtitle(boolean isGuideLineEffectSubtitle);

	public abstract boolean isGuideLineEffectSubtitle();

	public abstract void setShadowEffectSubtitle(boolean isShadowEffectSubtitle);

	public abstract boolean isShadowEffectSubtitle();

	public abstract void setSubtitleColor(int color);

	public abstract int getSubtitleColor();

	public abstract void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener l);

	public abstract void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener l);

	public abstract void setOnSubtitleLongPressListener(OnSubtitleLongPressListener l);

	public abstract void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener l);

	public abstract void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener l);

	public abstract void setOnSubtitleClickListener(OnSubtitleClickListener l);
}
