/*
 * Lists playlist items in a ListView, drawing each row as an AquaNMediaPlayerItemView with its
 * title and a flag set only for the playlist's current item. The adapter reads the playlist held
 * by the outer view, so setMediaPlayerPlayList only swaps the reference and refreshes. A row tap
 * passes the item at that index to the registered listener and refreshes again so the highlight
 * moves.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlefen.media.dao.AquaNVideoPlayListArray;
import com.ixlefen.media.dao.AquaNVideoPlayListItem;
import com.ixlefen.sdk.R;

public class AquaNMediaPlayerListView extends LinearLayout {

	private ListView mListView;
	private PlayListAdapter mAdapter;
	private AquaNVideoPlayListArray mMediaPlayerPlayList;
	private OnMediaItemChangeListener mOnMediaItemChangeListener;

	public AquaNMediaPlayerListView(Context context) {
		super(context);
		init();
	}

	public AquaNMediaPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.aquan_media_play_list, this);
		mListView = (ListView)findViewById(R.id.aquan_media_list_view);
		
		mAdapter = new PlayListAdapter(getContext(), android.R.layout.simple_list_item_1);
		
		mListView.setAdapter(mAdapter);
		mListView.setSelected(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> aa, View v, int index, long arg3)
			{
				if(mOnMediaItemChangeListener != null){
					// The tapped index is used directly as the playlist index.
					AquaNVideoPlayListItem item = mMediaPlayerPlayList.itemAtIndex(index);
					mOnMediaItemChangeListener.onItemChange(item);
				}
				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetInvalidated();
			}

			
		});
	}

	public int getCount() {
		if( mMediaPlayerPlayList == null){
			return 0;
		}else{
			return mMediaPlayerPlayList.getCount();
		}
	}

	/**
	 * The playlist is held by reference, so later changes to it appear after the next adapter
	 * refresh.
	 */
	public void setMediaPlayerPlayList(final AquaNVideoPlayListArray playlist) {
		this.mMediaPlayerPlayList = playlist;
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
	}
	
	public void setOnMediaItemChangeListener(OnMediaItemChangeListener onMediaItemChangeListener){
		mOnMediaItemChangeListener = onMediaItemChangeListener;
	}

	private class PlayListAdapter extends ArrayAdapter<AquaNVideoPlayListItem> {

		public PlayListAdapter(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * With no playlist the list shows zero rows.
		 */
		public int getCount() {
			if( mMediaPlayerPlayList == null){
				return 0;
			}else{
				return mMediaPlayerPlayList.getCount();
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public AquaNVideoPlayListItem getItem(int position) {
			return mMediaPlayerPlayList.itemAtIndex(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AquaNMediaPlayerItemView item;

			// Recycled rows are cast back to AquaNMediaPlayerItemView, which holds because this
			// adapter creates no other row type.
			if (convertView != null) {
				item = (AquaNMediaPlayerItemView) convertView;
			} else {
				item = new AquaNMediaPlayerItemView(getContext());
			}

			AquaNVideoPlayListItem data = getItem(position);
			boolean bSelect = false;
			// Selection is by object identity with the playlist's current item, not by equals.
			if(mMediaPlayerPlayList.getCurrentItem() == data ){
				bSelect = true;
			}
			item.setTitle(data.getTitle(),bSelect);
			return item;
		}

	}

	public interface OnMediaItemChangeListener{
		public void onItemChange(AquaNVideoPlayListItem MediaItem);
	}
}
