/*
 * The host sets one click listener and the state. getView binds each row and routes both the row
 * tap and the play button to that listener, which tells them apart by view id and reads the
 * ProjectInfo from the tag. In EDIT state the play button is hidden.
 */
package com.ixlefen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.dao.ProjectInfo;
import com.ixlefen.player.activity.AquaActivity;

import java.util.ArrayList;

/**
 * The project rows of the playlist tab: name and entry count; a row tap is handed on as a view
 * with id selectProject, the play button as content_btn, both tagged with the project.
 */
public class PlaylistAdaptor extends ArrayAdapter<ProjectInfo> {
	private final AquaActivity activity;
	private final int layout;
	/**
	 * CONTENT by default. setStatus affects only rows bound afterwards, so the host must refresh
	 * the list for a change to show.
	 */
	private AquaActivity.STATE state = AquaActivity.STATE.CONTENT;
	private View.OnClickListener onClick;
	private ListView parentList;

	public PlaylistAdaptor(AquaActivity activity, int layout, ArrayList<ProjectInfo> data) {
		super(activity, layout, data);
		this.activity = activity;
		this.layout = layout;
	}

	public void setStatus(AquaActivity.STATE state) {
		this.state = state;
	}

	public void setOnClickListener(View.OnClickListener onClick) {
		this.onClick = onClick;
	}

	public void setParentListView(ListView list) {
		this.parentList = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(activity, layout, null);
		final ProjectInfo info = getItem(position);
		((TextView) view.findViewById(R.id.content)).setText(info.getName() + " (" + info.getSubContentSize() + ")");
		ImageButton play = (ImageButton) view.findViewById(R.id.content_btn);
		play.setImageResource(R.drawable.list_play_btn);
		play.setTag(info);
		// The listener current at bind time is attached. One set later reaches a play button only
		// after its row is rebound; a null one leaves the button without an action.
		play.setOnClickListener(onClick);
		play.setVisibility(state == AquaActivity.STATE.EDIT ? View.GONE : View.VISIBLE);
		// Unlike the play button, this reads the onClick field at tap time, so it always uses the
		// latest listener.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick == null)
					return;
				// A throwaway view carries the id selectProject and the project, so the host
				// handles row taps in the same onClick as the play button.
				View select = new View(activity);
				select.setId(R.id.selectProject);
				select.setTag(info);
				onClick.onClick(select);
			}
		});
		return view;
	}
}
