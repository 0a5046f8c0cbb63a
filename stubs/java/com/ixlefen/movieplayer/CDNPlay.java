/*
 * Stand-in for the Aqua SDK's native URL cipher (com.ixlefen.movieplayer.CDNPlay), which is not
 * available. decryptUrl is the inverse of CDNSystemManager.encryptStr (a reversible URL-safe
 * Base64 wrapping here, no real cryptography). SetAuth only keeps the last auth parameters.
 */
package com.ixlefen.movieplayer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CDNPlay {
	private static String auth;

	public static String decryptUrl(String encrypted) {
		try {
			return new String(Base64.getUrlDecoder().decode(encrypted.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static void SetAuth(String params) {
		auth = params;
	}
}
