/*
 * Crypto helpers for one-tap login requests. They give an MD5 fingerprint of the app's signing
 * certificate, AES-CBC encryption to Base64 text, and an HMAC-SHA256 signature over parameters
 * sorted by name.
 */
package lorravan.com.componentlibrary.client.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 一键登录请求的签名和加密
 */
public class DataProcessUtils {

    /**
     * 本应用签名证书的 MD5，32 位十六进制
     */
    public static String getPackageSign(Context context) throws Exception {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        // Only the first signature is hashed.
        byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        // BigInteger with signum 1 reads the digest as positive, and %032X pads with leading
        // zeros, so the result is always 32 uppercase hex digits.
        return String.format("%032X", new BigInteger(1, digest));
    }

    /**
     * AES/CBC/PKCS5Padding 加密，结果为 Base64
     */
    public static String aesEncrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 参数按名称排序后拼成 name+value，用 appKey 做 HmacSHA256，结果为十六进制
     */
    public static String getSign(Map<String, String> params, String appKey) throws Exception {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys in natural String order, so {b=2, a=1} gives a1b2; a null value is
        // appended as the text null.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            content.append(entry.getKey()).append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
        // %064x pads the 32-byte HMAC to 64 lowercase hex digits.
        return String.format("%064x", new BigInteger(1, mac.doFinal(content.toString().getBytes("UTF-8"))));
    }
}
