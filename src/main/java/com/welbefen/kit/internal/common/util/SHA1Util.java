/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as 40 lowercase hex characters.
 */
package com.welbefen.kit.internal.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {


	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// Runs twice per byte, high nibble then low, so byte 0xA3 appends "a" then "3".
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	

	/** * SHA1 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] textBytes = text.getBytes("UTF-8");
		md.update(textBytes);
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

}
