/*
 * Shows the content view's rights details for the path that Preferences.getDownLoad1 stores, using
 * what the system manager reports for that file. When the SDK failed or no path is stored, the
 * screen keeps only its header, and back simply finishes.
 */
package com.ixlefen.player.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquasdk.control.ContentView;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.sdk.dao.Content;

import java.io.File;

/**
 * The rights panel of the sample download (validity, remaining time, plays, renewal).
 */
public class AquaContent extends AquaActivity {
	private ContentView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomView(R.layout.layout_play_list);
		String path = Preferences.getDownLoad1(this);
		if (isERROR || path == null)
			return;
		contentView = new ContentView(this);
		contentView.setTITLE(TITLE);
		contentView.setListView((ListView) findViewById(R.id.content_list), this);
		Content c = SystemManager().contentInfo(path);
		File file = new File(path);
		// The file name and parent folder are taken from the stored path, and a missing Content
		// record gives empty ids.
		contentView.loadData(file.getName(), c == null ? "" : c.getCustomerid(), file.getParent(),
				c == null ? "" : c.getCustomerid(), path);
	}

	@Override
	public void onBackPressed() {
		// The content view handles back first, and the screen closes only when it returns true.
		if (contentView == null || contentView.onBackPressed())
			finish();
	}
}
