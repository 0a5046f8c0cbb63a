/*
 * Lists the video view's subtitle tracks as single-choice rows and sends a tapped row's index back
 * to that view as a user selection. setVideoview fills the list; until it is called, taps do
 * nothing because no video view is held.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

/**
 * The subtitle panel: the video's subtitle tracks; a tap selects one.
 */
public class AquaNSubtitleListView extends ListView {
	private AquaNVideoView mVideoView;
	private final ArrayAdapter<String> mAdapter;

	public AquaNSubtitleListView(Context context) {
		this(context, null);
	}

	public AquaNSubtitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice);
		setAdapter(mAdapter);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match track indexes because rows are added in the order
				// getSubtitleTrackInfos returns them.
				if (mVideoView != null)
					mVideoView.selectSubtitleTrack(position, true);
			}
		});
	}

	public void setVideoview(AquaNVideoView videoView) {
		mVideoView = videoView;
		mAdapter.clear();
		ArrayList<TrackInfo> tracks = videoView.getSubtitleTrackInfos();
		if (tracks == null)
			return;
		for (int i = 0; i < tracks.size(); i++) {
			TrackInfo t = tracks.get(i);
			// A track without a name shows its language instead, and an enabled track starts
			// checked.
			mAdapter.add(t.getName() != null ? t.getName() : t.getLanguage());
			if (t.isEnabled())
				setItemChecked(i, true);
		}
	}

	public int getSubtitleCount() {
		return mAdapter.getCount();
	}
}
