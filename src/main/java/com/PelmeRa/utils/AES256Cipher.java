/*
 * Encrypts a UTF-8 string with AES in CBC mode using key and IV bytes from the caller, then
 * Base64- and URL-encodes the result so it can travel as text in a URL. Decoding undoes the same
 * steps in reverse order. Both methods are static and keep no state, so they can be called without
 * the singleton.
 */
package com.PelmeRa.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	/**
	 * volatile makes the double-checked lock in getInstance see a fully constructed instance.
	 */
	private static volatile AES256Cipher INSTANCE;
	public static AES256Cipher getInstance() {
		
		if(INSTANCE == null) {
			synchronized(AES256Cipher.class) {
				if(INSTANCE == null)
					INSTANCE = new AES256Cipher();
			}
		}

		return INSTANCE;
	}

	private AES256Cipher() { };


	public static String AES_Encode(String str, byte[] key ,byte[] iv)
	    throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
	    NoSuchPaddingException, InvalidKeyException,
	    InvalidAlgorithmParameterException, IllegalBlockSizeException,
	    BadPaddingException {
	    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

	    Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
	    // The key length picks the AES variant (16, 24 or 32 bytes), and CBC needs a 16-byte IV;
	    // other sizes make init throw.
	    c.init(Cipher.ENCRYPT_MODE, keySpec,  new IvParameterSpec(iv));

	    byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
	    // Flag 0 is Base64.DEFAULT, which wraps long output into lines, so the newlines are
	    // removed before URL-encoding turns '+', '/' and '=' into percent escapes.
	    return URLEncoder.encode(new String(Base64.encode(encrypted, 0)).replace("\n", "").trim(), "UTF-8");
	}

	public static String AES_Decode(String fstr, byte[] key , byte[] iv)
	    throws java.io.UnsupportedEncodingException,NoSuchAlgorithmException,
	    NoSuchPaddingException, InvalidKeyException,
	    InvalidAlgorithmParameterException, IllegalBlockSizeException,
	    BadPaddingException {

		// The URL layer has to come off before Base64 decoding, mirroring AES_Encode in reverse.
		fstr = URLDecoder.decode(fstr, "UTF-8");
	    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
	    byte[] byteStr = Base64.decode(fstr.getBytes(), 0);
	    return new String(c.doFinal(byteStr),"UTF-8");
	}
}
