/*
 * Reads the display cutout from the decor view's root window insets. Both public queries go
 * through cutout(), which returns null below API 28, for a context that is not an Activity, or
 * while the window has no insets yet. In those cases the screen counts as having no notch, and the
 * size is {0, 0}.
 */
package com.peldavo.nplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** Display-cutout (notch) queries: whether the screen has one and its size {width, height} in pixels. */
public class NotchHelper {
	private static DisplayCutout cutout(Context context) {
		if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) return null;
		WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
		return insets != null ? insets.getDisplayCutout() : null;
	}

	public static boolean hasNotchInScreen(Context context) {
		DisplayCutout c = cutout(context);
		return c != null && !c.getBoundingRects().isEmpty();
	}

	/**
	 * With several cutouts, width and height are maxima taken separately: rects of 100x40 and
	 * 60x80 give {100, 80}, which need not match any single rect.
	 */
	public static int[] getNotchSize(Context context) {
		int[] size = new int[] { 0, 0 };
		DisplayCutout c = cutout(context);
		if (c != null) {
			for (Rect r : c.getBoundingRects()) {
				size[0] = Math.max(size[0], r.width());
				size[1] = Math.max(size[1], r.height());
			}
		}
		return size;
	}
}
