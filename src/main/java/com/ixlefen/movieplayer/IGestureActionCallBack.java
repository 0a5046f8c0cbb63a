package com.ixlefen.movieplayer;

/**
 * Lets the player screen take over the video view's touch gestures.
 */
public interface IGestureActionCallBack {
	boolean gestureActionOverride();

	boolean gestureDisabled();

	void onSingleTabAction();

	void onDoubleTabAction();

	void onLongPressAction();

	void onZoomInOutAction(float scale);

	void onLeftRightDragging(double startPosition, float startX, float x);

	void onLeftRightDragEndAction(double startPosition, float startX, float x);

	void onLeftUpDownAction(float startY, float y);

	void onRightUpDownAction(float startY, float y);
}
