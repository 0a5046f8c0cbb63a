/*
 * Checks that MediaFile.delete removes a folder together with a nested file while leaving its
 * parent in place. The test uses a book folder under external files storage holding one empty mp3.
 * The mkdirs assertion fails if the folder is left over from an earlier run.
 */
package com.PelmeRa.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaFileTest {

	@Test
	public void deletesAFolderWithItsFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = new File(context.getExternalFilesDir(null), "ybm/ETSBook/book1");
		assertTrue(new File(book, "part1").mkdirs());
		new FileOutputStream(new File(book, "part1/01.mp3")).close();

		assertTrue(new MediaFile(context.getContentResolver(), book).delete());
		assertFalse(book.exists());
		assertTrue(book.getParentFile().exists());
	}
}
