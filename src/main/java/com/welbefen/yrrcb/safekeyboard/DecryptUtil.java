/*
 * Holds the secure keyboard's setting constants and recovers a typed password on the server side.
 * RC is first RSA-decrypted with the PFX key, then combined with RS to 3DES-decrypt the password
 * ciphertext.
 */
package com.welbefen.yrrcb.safekeyboard;

import android.content.Context;

public class DecryptUtil {
	
	/**
	 * PFX_PASSWORD:
	 * 密码密文的加密密钥PFX文件密码
	 */
	public static final String PFX_PASSWORD = "YOUR_PFX_PASSWORD";
	
	/**
	 * PFX_FILENAME:
	 * 加密密钥PFX文件名
	 */
	public static final String PFX_FILENAME = "rsa1024_11111111.pfx";
	
	/**
	 * SERVER_RANDOM:
	 * 服务器随机数RS
	 */
	public static final String SERVER_RANDOM = "MDEyMzQ1Njc4OWFiY2RlZg==";
	
	/**
	 * CIPER_TYPE_SM2:
	 * SM2算法
	 */
	public static final int CIPER_TYPE_SM2 = 0;
	
	/**
	 * CIPER_TYPE_RSA:
	 * RSA算法
	 */
	public static final int CIPER_TYPE_RSA = 1;
	
	/**
	 * OUTPUT_TYPE_SHA1:
	 * 二次哈希sha1
	 */
	public static final int OUTPUT_TYPE_SHA1 = 1;
	
	/**
	 * OUTPUT_TYPE_ENCRY:
	 * 二次哈希sha1+rsa/sm2.
	 */
	public static final int OUTPUT_TYPE_ENCRY = 2;
	
	public static String encryptPwd(Context mContext,
							   String pfxFileName,
							   String pfxPassword,
							   String RSAEncryptedDataBase64,
							   String RSBase64,
							   String tripleDESEncryptedDataBase64){
		String pszResult = null;
		// A null RC from a failed RSA step is still passed on, and DecryptCipher then skips the RC
		// bytes.
		byte[] pszRC = PKCS12.RSADecrypt(mContext, pfxFileName, pfxPassword, RSAEncryptedDataBase64);		
		//服务器端密文解密RS, RC
	    byte[] pszPwd = TripleDES.DecryptCipher(RSBase64, pszRC, tripleDESEncryptedDataBase64);
	    if(pszPwd != null){
	    	// The bytes are decoded with the platform default charset, and null is returned when
	    	// 3DES decryption failed.
	    	pszResult = new String(pszPwd);
	    }
		return pszResult;
	}
}
