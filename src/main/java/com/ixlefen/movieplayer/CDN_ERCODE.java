/*
 * Maps the four content-check codes 1001 to 1004 to string resource names and returns the
 * localized text. Every other code, success 0 included, is passed on to CDN_CODE.alertCode.
 */
package com.ixlefen.movieplayer;

import android.content.res.Resources;

/**
 * Result codes of the content (rights) checks, with their messages looked up by resource name.
 */
public class CDN_ERCODE {
	public static final int CDDR_DL_RESULT_SUCCESS = 0;
	public static final int CDDR_DL_CONTENT_HEADER_TIME_NOT_START = 1001;
	public static final int CDDR_DL_CONTENT_HEADER_TIME_EXPIRED = 1002;
	public static final int CDDR_DL_CONTENT_PLAY_COUNT_EXPIRED = 1003;
	public static final int CDDR_DL_CONTENT_NOT_FOUND = 1004;

	public static String alertErrocode(int code, Resources resources, String pkgname) {
		String name;
		if (code == CDDR_DL_CONTENT_HEADER_TIME_NOT_START)
			name = "cddr_dl_content_header_time_not_start";
		else if (code == CDDR_DL_CONTENT_HEADER_TIME_EXPIRED)
			name = "cddr_dl_content_header_time_expired";
		else if (code == CDDR_DL_CONTENT_PLAY_COUNT_EXPIRED)
			name = "cddr_dl_content_play_count_expired";
		else if (code == CDDR_DL_CONTENT_NOT_FOUND)
			name = "cddr_dl_file_notfount";
		else
			return CDN_CODE.alertCode(code, resources, pkgname);
		int id = resources.getIdentifier(name, "string", pkgname);
		// getIdentifier returns 0 when pkgname has no string of that name, and an empty string is
		// then returned instead of a lookup failure.
		return id == 0 ? "" : resources.getString(id);
	}
}
