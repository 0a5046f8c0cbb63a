/*
 * Tracks the midpoint of the first two pointers from the moment a second finger lands until a
 * finger lifts. If the midpoint travels beyond the touch slop, each later move is reported as
 * onScroll. If it does not, the lift counts as a tap, and a tap within the double-tap timeout of
 * the previous one becomes onDoubleTap. The return value tells the caller whether the event
 * belongs to a two-finger gesture.
 */
package com.peldavo.nplayer.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects two-finger taps, double taps and drags and reports them to a GestureDetector listener as if they
 * were one-finger gestures (onSingleTapConfirmed, onDoubleTap, onScroll).
 */
public class TwoFingerGestureDetector {
	private final GestureDetector.SimpleOnGestureListener mListener;
	private final int mTouchSlop;
	private final int mDoubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	/**
	 * A copy of the event from when the second finger landed, passed as the first event of
	 * onScroll.
	 */
	private MotionEvent mDown;
	private float mLastX, mLastY, mStartX, mStartY;
	private boolean mTwoFingers, mMoved;
	private long mLastTapTime;

	public TwoFingerGestureDetector(Context context, GestureDetector.SimpleOnGestureListener listener) {
		mListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				mTwoFingers = true;
				mMoved = false;
				mStartX = mLastX = midX(ev);
				mStartY = mLastY = midY(ev);
				// The event is copied with obtain because the framework reuses MotionEvent objects
				// after dispatch.
				mDown = MotionEvent.obtain(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTwoFingers && ev.getPointerCount() >= 2) {
				float x = midX(ev), y = midY(ev);
				if (!mMoved && Math.hypot(x - mStartX, y - mStartY) > mTouchSlop) mMoved = true;
				// Distances are the last midpoint minus the current one, as in GestureDetector: a
				// midpoint moving from x 100 to x 90 gives distanceX 10.
				if (mMoved) mListener.onScroll(mDown, ev, mLastX - x, mLastY - y);
				mLastX = x;
				mLastY = y;
				// Until the slop is crossed this returns false, so the caller's other handling
				// still sees the moves.
				return mMoved;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mTwoFingers && !mMoved) {
				long now = ev.getEventTime();
				// Example with a 300 ms timeout: taps at 1000 and 1200 give a single tap, then a
				// double tap. Because mLastTapTime is reset to 0, a third tap at 1350 is a single
				// tap again.
				if (now - mLastTapTime < mDoubleTapTimeout) {
					mLastTapTime = 0;
					mListener.onDoubleTap(ev);
				} else {
					mLastTapTime = now;
					mListener.onSingleTapConfirmed(ev);
				}
			}
			mTwoFingers = false;
			// A pointer-up is always consumed, whether or not it completed a tap.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTwoFingers = false;
			break;
		}
		return mTwoFingers;
	}

	private static float midX(MotionEvent ev) {
		return (ev.getX(0) + ev.getX(1)) / 2;
	}

	private static float midY(MotionEvent ev) {
		return (ev.getY(0) + ev.getY(1)) / 2;
	}
}
