package com.google.android.gms.cast;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): text track style (values are kept nowhere). */
public class TextTrackStyle {
	public void setEdgeColor(int color) {
	}

	public void setEdgeType(int type) {
	}

	public void setFontStyle(int style) {
	}

	public void setFontFamily(String family) {
	}

	public void setFontScale(float scale) {
	}

	public void setBackgroundColor(int color) {
	}
}
