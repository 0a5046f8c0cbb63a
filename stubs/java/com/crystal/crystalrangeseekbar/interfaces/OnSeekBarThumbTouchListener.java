/*
 * Working replacement for the modified crystal range seek bar (com.crystal.crystalrangeseekbar),
 * a fork that is not published (the public library lacks the progress thumb and its callbacks).
 * Only the members AquaNMediaController calls.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekBarThumbTouchListener {
	void TouchThumb(int position, Number thumbValue);
}
