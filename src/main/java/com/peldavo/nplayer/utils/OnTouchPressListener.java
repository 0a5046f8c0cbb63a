/*
 * Implements press-and-hold repeat with a main-looper Handler. On touch down, onPress is called at
 * once and mRepeat is scheduled after 500 ms. mRepeat calls onPress and reschedules itself every
 * 100 ms. Touch up or cancel removes it.
 */
package com.peldavo.nplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/** Touch listener that calls onPress() once on touch down and then repeatedly while the finger stays down. */
public abstract class OnTouchPressListener implements View.OnTouchListener {
	private static final long FIRST_DELAY = 500, REPEAT_DELAY = 100;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			onPress();
			mHandler.postDelayed(this, REPEAT_DELAY);
		}
	};

	public abstract void onPress();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			onPress();
			// Example: a press held for 750 ms calls onPress at 0, 500, 600 and 700 ms.
			mHandler.postDelayed(mRepeat, FIRST_DELAY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			mHandler.removeCallbacks(mRepeat);
			return true;
		}
		// Every event is consumed, so the view keeps receiving the moves and the final up.
		return true;
	}
}
