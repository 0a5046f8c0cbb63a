/*
 * Shows a play list as a tappable list of file names. setMediaPlayerPlayList takes a snapshot of
 * the list's items into an ArrayAdapter by rewinding the list's cursor, walking it forward and
 * then restoring it. The click listener installed by the constructor passes the tapped item to the
 * item-change listener and then calls the close listener. Either listener may be left null, and
 * both may be set at any time.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

import java.util.ArrayList;
import java.util.List;

/** The play-list panel: lists the items of a MediaPlayerPlayList; a tap picks one and closes the panel. */
public class MediaPlayerListView extends ListView {
	public interface OnCloseListener {
		void onClose();
	}

	public interface OnMediaItemChangeListener {
		void onItemChange(MediaPlayerItem item);
	}

	private OnCloseListener mOnCloseListener;
	private OnMediaItemChangeListener mOnMediaItemChangeListener;

	public MediaPlayerListView(Context context) {
		this(context, null);
	}

	public MediaPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The item change is reported before onClose, so the close handler runs after the new item
		// has already been delivered.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaPlayerItem item = (MediaPlayerItem) parent.getItemAtPosition(position);
				if (mOnMediaItemChangeListener != null) mOnMediaItemChangeListener.onItemChange(item);
				if (mOnCloseListener != null) mOnCloseListener.onClose();
			}
		});
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public void setOnMediaItemChangeListener(OnMediaItemChangeListener listener) {
		mOnMediaItemChangeListener = listener;
	}

	public void setMediaPlayerPlayList(MediaPlayerPlayList playList) {
		List<MediaPlayerItem> items = new ArrayList<MediaPlayerItem>();
		// A null play list leaves an empty adapter, which clears whatever the view showed before.
		if (playList != null) {
			// walk the list in play order, then put its cursor back
			MediaPlayerItem current = playList.getCurrentItem();
			while (playList.hasPrevious()) playList.previous();
			// After rewinding, the current item is the first one; the null check keeps an empty
			// list empty. Example: three items with the cursor on the second: two previous()
			// calls, the first item is added, two next() calls add the second and third, and the
			// cursor is set back to the second.
			if (playList.getCurrentItem() != null) items.add(playList.getCurrentItem());
			while (playList.hasNext()) items.add(playList.next());
			// Restoring the cursor keeps building this view from moving the play list's position.
			playList.setCurrentItem(current);
		}
		setAdapter(new ArrayAdapter<MediaPlayerItem>(getContext(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 yields a TextView, whose text is replaced with the item's
				// file name instead of its toString().
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(getItem(position).getFileName());
				return v;
			}
		});
	}
}
