package lorravan.com.componentlibrary.unit;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of passwords before they are sent: DES/ECB/PKCS5Padding with the first eight
 * bytes of the key, the result Base64-encoded without line breaks.
 */
public class DesUtil {

    public static String encode(String key, String data) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES encoding failed", e);
        }
    }
}
