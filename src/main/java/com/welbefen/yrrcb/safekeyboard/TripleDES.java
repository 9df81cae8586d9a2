/*
 * Decrypts Base64 3DES-CBC ciphertext with a key and IV built from two 16-byte halves: the
 * Base64-decoded RS and the raw RC bytes. Wrong half lengths are reported on stderr without
 * stopping, and a cipher failure returns null.
 */
package com.welbefen.yrrcb.safekeyboard;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
	static int HALF_KEY_LENGTH = 16;
	
	public static byte[] DecryptCipher(String RS, byte[] RCbinary, String TripleDesEncrypData) {
		byte[] paddedP;
		byte[] pRSBin = null;

		paddedP = Base64.decode(TripleDesEncrypData);

		pRSBin = Base64.decode(RS);
		if (pRSBin.length != HALF_KEY_LENGTH) {
		    System.err.println("RS length error");
		}
		if (RCbinary != null) {
		    if (RCbinary.length != HALF_KEY_LENGTH) {
		        System.err.println("RC length error");
		    }
		}
		byte[] bKey = new byte[24];
		byte[] bIV = new byte[8];
		// For example, RS bytes 0–11 fill bKey[0..11] and RS bytes 12–15 fill bIV[0..3]. RC bytes
		// 0–11 then fill bKey[12..23] and RC bytes 12–15 fill bIV[4..7], because j and k carry on
		// from the RS loops.
		int i, j, k;
		// 密钥 = RS前12字节 + RC前12字节, IV = RS后4字节 + RC后4字节
		for (i = 0, j = 0; i < HALF_KEY_LENGTH - 4; i++, j++) {
		    bKey[j] = pRSBin[i];
		}
		// i is not reset here, so it continues from 12.
		for (k = 0; i < HALF_KEY_LENGTH; i++, k++) {
		    bIV[k] = pRSBin[i];
		}
		if (RCbinary != null) {
		    for (i = 0; i < HALF_KEY_LENGTH - 4; i++, j++) {
		        bKey[j] = RCbinary[i];
		    }
		    for (; i < HALF_KEY_LENGTH; i++, k++) {
		        bIV[k] = RCbinary[i];
		    }
		}
	    //解密
	    SecretKeySpec deskey = new SecretKeySpec(bKey, "DESede");
	    IvParameterSpec iv = new IvParameterSpec(bIV);
	    
	    try {
	        Cipher deCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
	        deCipher.init(Cipher.DECRYPT_MODE, deskey, iv);
	        return deCipher.doFinal(paddedP);
	    }catch (Exception e) {
	        System.err.println("DecryptCipher Exception:- " + e);
	        return null;
	    }
	}
}
