/*
 * Converts three-letter bibliographic language codes to terminology codes through a static table
 * that is filled once when the class loads. Codes that are not in the table pass through
 * unchanged.
 */
package com.peldavo.nplayer.utils;

import java.util.HashMap;

/** Maps ISO 639-2 bibliographic language codes (B) to their terminology codes (T), which Locale understands. */
public class LocaleHelper {
	private static final HashMap<String, String> B_TO_T = new HashMap<String, String>();
	static {
		// A flat array read as (B, T) pairs, so its length must stay even.
		String[] pairs = { "alb", "sqi", "arm", "hye", "baq", "eus", "bur", "mya", "chi", "zho", "cze", "ces",
				"dut", "nld", "fre", "fra", "geo", "kat", "ger", "deu", "gre", "ell", "ice", "isl", "mac", "mkd",
				"mao", "mri", "may", "msa", "per", "fas", "rum", "ron", "slo", "slk", "tib", "bod", "wel", "cym" };
		for (int i = 0; i < pairs.length; i += 2) B_TO_T.put(pairs[i], pairs[i + 1]);
	}

	public static String isoBCodeToTCode(String code) {
		if (code == null) return null;
		// The lookup is case-insensitive, e.g. "GER" gives "deu". An unknown code comes back in
		// its original case.
		String t = B_TO_T.get(code.toLowerCase());
		return t != null ? t : code;
	}
}
