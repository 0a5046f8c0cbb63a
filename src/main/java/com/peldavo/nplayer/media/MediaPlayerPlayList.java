package com.peldavo.nplayer.media;

import com.peldavo.nplayer.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered play list with a cursor. next()/previous() move the cursor in play order (shuffled when
 * shuffle is on) and wrap around when list repeat is on. Changes of shuffle and repeat are posted as
 * "onShuffleChanged" / "onRepeatChanged" (Boolean) notifications.
 */
public class MediaPlayerPlayList {
	public enum REPEAT_MODE {
		REPEAT_MODE_NONE, REPEAT_MODE_ONE, REPEAT_MODE_ALL
	}

	private final List<MediaPlayerItem> mItems;
	private List<MediaPlayerItem> mOrder;
	private int mCurrent = -1;
	private boolean mShuffle;
	private REPEAT_MODE mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;

	public MediaPlayerPlayList(List<MediaPlayerItem> items) {
		mItems = new ArrayList<MediaPlayerItem>(items);
		mOrder = new ArrayList<MediaPlayerItem>(mItems);
	}

	public MediaPlayerItem getCurrentItem() {
		return mCurrent >= 0 && mCurrent < mOrder.size() ? mOrder.get(mCurrent) : null;
	}

	/** The item played last in the current order. */
	public MediaPlayerItem getLastItem() {
		return mOrder.isEmpty() ? null : mOrder.get(mOrder.size() - 1);
	}

	public void setCurrentItem(MediaPlayerItem item) {
		mCurrent = mOrder.indexOf(item);
	}

	/** The item's index in the list as given, or -1. */
	public int indexOfItem(MediaPlayerItem item) {
		return mItems.indexOf(item);
	}

	public boolean hasNext() {
		return mCurrent + 1 < mOrder.size();
	}

	public boolean hasPrevious() {
		return mCurrent > 0;
	}

	/** Moves to and returns the next item; null at the end unless list repeat is on. */
	public MediaPlayerItem next() {
		if (mOrder.isEmpty()) return null;
		if (hasNext()) mCurrent++;
		else if (isMediaListRepeat()) mCurrent = 0;
		else return null;
		return mOrder.get(mCurrent);
	}

	/** Moves to and returns the previous item; null at the start unless list repeat is on. */
	public MediaPlayerItem previous() {
		if (mOrder.isEmpty()) return null;
		if (hasPrevious()) mCurrent--;
		else if (isMediaListRepeat()) mCurrent = mOrder.size() - 1;
		else return null;
		return mOrder.get(mCurrent);
	}

	public boolean isMediaListRepeat() {
		return mRepeatMode == REPEAT_MODE.REPEAT_MODE_ALL;
	}

	public void setMediaListRepeat(boolean repeat) {
		mRepeatMode = repeat ? REPEAT_MODE.REPEAT_MODE_ALL : REPEAT_MODE.REPEAT_MODE_NONE;
		NotificationCenter.defaultCenter().postNotification("onRepeatChanged", Boolean.valueOf(repeat));
	}

	public REPEAT_MODE getRepeatMode() {
		return mRepeatMode;
	}

	public boolean isShuffle() {
		return mShuffle;
	}

	/** Turning shuffle on puts currentItem first and the rest in random order; off restores the given order. */
	public void setShuffle(boolean shuffle, MediaPlayerItem currentItem) {
		mShuffle = shuffle;
		mOrder = new ArrayList<MediaPlayerItem>(mItems);
		if (shuffle) {
			Collections.shuffle(mOrder);
			if (currentItem != null && mOrder.remove(currentItem)) mOrder.add(0, currentItem);
		}
		mCurrent = mOrder.indexOf(currentItem);
		NotificationCenter.defaultCenter().postNotification("onShuffleChanged", Boolean.valueOf(shuffle));
	}
}
