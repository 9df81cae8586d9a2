/*
 * Recovers the plaintext of a Base64 RSA ciphertext with the private key stored in a PKCS#12 file
 * among the app's assets. The same password opens both the store and the key entry. Any failure is
 * printed to stderr and returned as null.
 */
package com.welbefen.yrrcb.safekeyboard;

import android.content.Context;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.Cipher;

public class PKCS12 {
	 public static byte[] RSADecrypt(Context mContext, String fileName,String password,String rsaEncryData)
	    {
	        byte[] cipherText;
	        try {
	        	InputStream inputStream = mContext.getAssets().open(fileName);
	        	 KeyStore ks = KeyStore.getInstance("PKCS12");
	             ks.load(inputStream, password.toCharArray());
	            // When the store has several aliases, the last one enumerated wins. With none,
	            // getKey finds no entry, and the null key fails when encoded, so the method
	            // returns null.
	            Enumeration<String> enu = ks.aliases();
	            String keyAlias = "";
	            // 取最后一个别名
	            while (enu.hasMoreElements()) {
	                keyAlias = enu.nextElement();
	            }
	            Key key = ks.getKey(keyAlias, password.toCharArray());

	            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(key.getEncoded());
	            KeyFactory keyf = KeyFactory.getInstance("RSA");
	            PrivateKey prikey = keyf.generatePrivate(priPKCS8);

	            // The padding here must match the padding used by whatever encrypted the data.
	            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	            cp.init(Cipher.DECRYPT_MODE, prikey);
	            cipherText = cp.doFinal(Base64.decode(rsaEncryData));
	        }
	        catch (Exception e) {
	            System.err.println("RSADecrypt Exception:--PKCS12-- " + e);
	            return null;
	        }

	        return cipherText;
	    }
}
