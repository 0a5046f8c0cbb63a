package com.PelmeRa.map;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the map renderer that drew a test centre's location as an image (a map service that
 * can't be had here). It draws no map: every address gets the same plain image, one solid colour.
 */
public class MapImage {

	public static Bitmap render(String address) {
		Bitmap map = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		map.eraseColor(0xFFCFE3C8);
		return map;
	}
}
