/*
 * Converts between bitmaps and Base64 strings. Encoding scales the image to 150x150 and compresses
 * it as JPEG at quality 100, and decoding turns the text back into a Bitmap. Both use the DEFAULT
 * flag, so encoded text contains line breaks, which decoding accepts.
 */
package lorravan.com.componentlibrary.unit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Unit {

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            int width = 150;
            int height = 150;
            // Aspect ratio is not kept: every input is stretched to 150x150, with filtering on for
            // smoother scaling.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (newBitmap != null) {
                baos = new ByteArrayOutputStream();

                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream leaves its buffer readable, so toByteArray still
                // works and the second close in finally is harmless.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * base64转为bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = null;
        if (base64Data != null && base64Data.length() != 0) {
            bytes = Base64.decode(base64Data, Base64.DEFAULT);
            // Returns null if the bytes are not a decodable image; null or empty input also
            // returns null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }
}
