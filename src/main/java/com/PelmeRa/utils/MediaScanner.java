package com.PelmeRa.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

/**
 * Makes downloaded files visible to the media store: scans one file or every file of a folder.
 */
public class MediaScanner {

	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scan(String path) {
		ArrayList<String> paths = new ArrayList<String>();
		collect(new File(path), paths);
		if (!paths.isEmpty()) {
			MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
		}
	}

	private void collect(File file, ArrayList<String> paths) {
		File[] children = file.listFiles();
		if (children == null) {
			if (file.isFile()) paths.add(file.getAbsolutePath());
			return;
		}
		for (File child : children) {
			collect(child, paths);
		}
	}
}
