/*
 * Encodes and decodes strings as URL-safe Base64 over UTF-8 bytes, with no line wrapping.
 */
package com.welbefen.kit.internal.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class MXBase64Util {

	public static String encodeUrl(String str) throws UnsupportedEncodingException {
		// Padding is kept, so "hi" encodes to "aGk=".
		return Base64.encodeToString(str.getBytes("UTF8"), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	public static String decodeUrl(String str) throws UnsupportedEncodingException {
		return new String(Base64.decode(str, Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8");
	}

}
