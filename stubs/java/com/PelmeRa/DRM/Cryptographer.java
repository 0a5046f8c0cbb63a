package com.PelmeRa.DRM;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the DRM vendor's request encoding (the "param" of the DRM server's
 * DownloadRequest). Not the vendor's cipher: the fields are joined as a query string and
 * Base64url-encoded, so a local server can read them back.
 */
public class Cryptographer {
	public static String EncryptParams(String userId, String deviceKey, String mode, String cid, String expiry,
			int network, String randomKey) {
		String plain = "uid=" + userId + "&key=" + deviceKey + "&mode=" + mode + "&cid=" + cid + "&exp=" + expiry
				+ "&net=" + network + "&ak=" + randomKey;
		return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}
}
