/*
 * Hosts a ProjectList controller inside the playlist tab layout and forwards back presses, clicks,
 * SD card events and resume calls to it. callProjectList, run from onCreate, builds the list view,
 * sets up the header buttons and creates the controller. The controller is only assigned there, so
 * each forwarding method checks it for null first.
 */
package com.ixlefen.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquasdk.control.ProjectList;
import com.ixlefen.player.util.Logger;

public class AquaPlaylist extends AquaActivity implements View.OnClickListener {

	private ListView list;
	private ProjectList projectList = null;
	private Button ADD;

	@Override
	public void onBackPressed() {
		// Back finishes the app only when the controller reports true; while the controller is
		// null the back press does nothing.
		if (projectList != null)
			if (projectList.onBackPressed())
				finishApp();
	}

	@Override
	public void onClick(View v) {
		// The base activity handles its own click first; the view is then handed on to the
		// controller.
		super.onClick(v);
		if (v == null) {
			return;
		}

		v.getId();
		
		if (projectList != null)
			projectList.onControl(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("[ AquaPlaylist Create ]");
		callProjectList();

	}

	@Override
	protected void onSDCardEvent(Intent intent) {
		super.onSDCardEvent(intent);
		if (projectList != null)
			projectList.onSDCardEvent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (projectList != null)
			projectList.onResume();
	}

	private void callProjectList() {
		// The layout must be set before findViewById, or content_list would not be found.
		setCustomView(R.layout.layout_play_list);
		PLAYLIST.setImageResource(R.drawable.tab_player_list_s);
		list = (ListView) findViewById(R.id.content_list);
		list.setScrollingCacheEnabled(false);

		list.setCacheColorHint(0);
		list.setFadingEdgeLength(0);
		list.setDivider(null);
		list.setOnTouchListener(null);

		// Only EDIT is routed to this activity's onClick; HISTORY is hidden and has its listener
		// cleared.
		EDIT.setVisibility(View.VISIBLE);
		HISTORY.setVisibility(View.INVISIBLE);
		HISTORY.setOnClickListener(null);

		EDIT.setOnClickListener(this);

		// The controller gets its header buttons before setListView, which is called last.
		projectList = new ProjectList(this);
		projectList.setEditBtn(EDIT);
		projectList.setADD(ADD);
		projectList.setTITLE(TITLE);
		projectList.setHistoryBtn(HISTORY);

		projectList.setListView(list, this);

	}
}
