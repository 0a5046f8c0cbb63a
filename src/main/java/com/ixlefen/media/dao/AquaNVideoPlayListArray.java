package com.ixlefen.media.dao;

import java.util.ArrayList;

public class AquaNVideoPlayListArray {
	
	private ArrayList mediaPlayerItemList = new ArrayList();
	private AquaNVideoPlayListItem currentItem;
	private AquaNVideoPlayListItem firstItem;
	private AquaNVideoPlayListItem lastItem;
	private boolean mediaListRepeat = false;

    /**
     * List of current Media Player items
     */
    @SuppressWarnings("unchecked")
	private ArrayList playList() {
        return mediaPlayerItemList;
    }

    /**
     * Add new Item in end of list
     */
    @SuppressWarnings("unchecked")
	public void addItem(AquaNVideoPlayListItem item) {
    	
    	// First and last are recomputed after every add, because hasNext and hasPrevious compare
    	// against them.
    	mediaPlayerItemList.add(item);
    	
    	firstItem = (AquaNVideoPlayListItem) mediaPlayerItemList.get(0);
    	lastItem = (AquaNVideoPlayListItem) mediaPlayerItemList.get(mediaPlayerItemList.size() - 1);
    }

    /**
     * Count of items in current playlist
     */
    public int getCount() {
        return mediaPlayerItemList.size();
    }

    /**
     * Get current item
     */
    public AquaNVideoPlayListItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Get first item in play list
     */
    public AquaNVideoPlayListItem getFirstItem() {
        return firstItem;
    }

    /**
     * Get last item in play list
     */
    public AquaNVideoPlayListItem getLastItem() {
        return lastItem;
    }

    /**
     * Is media list has next item
     */
    public boolean hasNext() {
        // Compares references only. On an empty list this gives false, and with no current item in
        // a non-empty list it gives true.
        return currentItem != lastItem;
    }

    /**
     * Is media list has previous item
     */
    public boolean hasPrevious() {
        // Reference comparison, like hasNext.
        return currentItem != firstItem;
    }

    /**
     * Index of some item in play list
     * @return -1 if there is no such item, other value - position of item
     */
    @SuppressWarnings("unchecked")
	public int indexOfItem(AquaNVideoPlayListItem item) {
        ArrayList array = playList();
        int count = array.size();
        for (int i = 0; i < count; i++) {
            AquaNVideoPlayListItem obj = (AquaNVideoPlayListItem) array.get(i);
            // equals returns the first match. For [A, B, A] with the second A current, the index
            // is 0 and next goes to B.
            if (obj.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Is media playlist can loop the output
     */
    public boolean isMediaListRepeat() {
        return mediaListRepeat;
    }

    /**
     * Return item at defined index
     * @return return media resource item if index is valid or null, if index
     *         is invalid
     */
    public AquaNVideoPlayListItem itemAtIndex(int index) {
        try {
            // Any index outside 0..count-1 returns null instead of throwing.
            return (AquaNVideoPlayListItem) playList().get(index);
        } catch (java.lang.IndexOutOfBoundsException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
	public AquaNVideoPlayListItem itemFromURL(String url) {
    	
        ArrayList array = playList();
        int count = array.size();
        AquaNVideoPlayListItem mediaPlayerItem = null;
        
        for (int i = 0; i < count; i++) {
        	// Matching ignores case and stops at the first hit. Null is returned when no URL
        	// matches.
        	if(((AquaNVideoPlayListItem) array.get(i)).getUrl().equalsIgnoreCase(url)) {
        		mediaPlayerItem = (AquaNVideoPlayListItem) array.get(i);
        		break;
        	}           
        }
        
        return mediaPlayerItem;
    }

    /**
     * Move to the next item in play list and set it as current one
     * @return new current item
     */
    public AquaNVideoPlayListItem next() {
        // With no current item, both next and previous start at the first item. On an empty list
        // this stays null.
        if (currentItem == null) {
            currentItem = firstItem;
            return currentItem;
        }

        // A current item that is no longer in the list, such as one removed by removeItem, gives
        // -1. Then next restarts at the first item and previous at the last.
        int curIndex = indexOfItem(currentItem);
        if (curIndex != -1) {
            // itemAtIndex returns null past the end, so next wraps from the last item to the
            // first. The repeat flag is not consulted.
            currentItem = itemAtIndex(curIndex + 1);
            if (currentItem != null) {
                return currentItem;
            }
        }

        currentItem = firstItem;
        return currentItem;
    }

    /**
     * Move to the previous item in list and set it as current one
     * @return new current item
     */
    public AquaNVideoPlayListItem previous() {
        if (currentItem == null) {
            currentItem = firstItem;
            return currentItem;
        }

        int curIndex = indexOfItem(currentItem);
        if (curIndex != -1) {
            // Index -1 yields null, so previous wraps from the first item to the last.
            currentItem = itemAtIndex(curIndex - 1);
            if (currentItem != null) {
                return currentItem;
            }
        }
        currentItem = lastItem;
        return currentItem;
    }

    /**
     * Remove item from list
     */
    @SuppressWarnings("unchecked")
	public void removeItem(AquaNVideoPlayListItem item) {
    	
        if (mediaPlayerItemList != null) {
        	// The current item is kept even when it is the one removed.
        	mediaPlayerItemList.remove(item);
        }
        
        if (mediaPlayerItemList.isEmpty()) {
        	firstItem = null;
        	lastItem = null;
        	return;
        }
        
        firstItem = (AquaNVideoPlayListItem) mediaPlayerItemList.get(0);
    	lastItem = (AquaNVideoPlayListItem) mediaPlayerItemList.get(mediaPlayerItemList.size() - 1);
    }

    /**
     * Set current item
     * @param mediaItem
     *            current object
     */
    public void setCurrentItem(AquaNVideoPlayListItem mediaItem) {
        this.currentItem = mediaItem;
    }

    /**
     * Set is media list can loop the output
     */
    public void setMediaListRepeat(boolean mediaListRepeat) {
        this.mediaListRepeat = mediaListRepeat;
    }

    public boolean getMediaListRepeat() {
        return mediaListRepeat;
    }		
}
