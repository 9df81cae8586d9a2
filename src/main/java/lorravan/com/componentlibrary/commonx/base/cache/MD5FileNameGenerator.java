/*
 * Builds cache file names by hashing the key with MD5 and writing the digest as 32 hex digits.
 */
package lorravan.com.componentlibrary.commonx.base.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 取键的 MD5，写成 32 位小写十六进制
 */
public class MD5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String key) {
        try {
            // getBytes() uses the platform's default charset, so a non-ASCII key can hash
            // differently on a device with another default.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // Signum 1 keeps the number positive, and %032x pads with zeros, so a digest that
            // begins with zero bytes still gives exactly 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
