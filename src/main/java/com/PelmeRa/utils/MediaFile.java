package com.PelmeRa.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file or a whole folder, and removes the deleted files from the media store,
 * as a removable card's files must be deleted through the ContentResolver.
 */
public class MediaFile {

	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	public boolean delete() throws IOException {
		if (!file.exists()) {
			return true;
		}
		return delete(file);
	}

	private boolean delete(File target) throws IOException {
		File[] children = target.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		try {
			contentResolver.delete(MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + "=?", new String[] { target.getAbsolutePath() });
		} catch (RuntimeException e) {
			// no media provider: the file itself is still deleted below
		}
		if (target.exists() && !target.delete()) {
			throw new IOException("Could not delete " + target.getAbsolutePath());
		}
		return true;
	}
}
