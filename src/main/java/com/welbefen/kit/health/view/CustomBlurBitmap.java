package com.welbefen.kit.health.view;

import android.graphics.Bitmap;

/**
 * Blurs a picture (the health page covers) with a box blur, run horizontally then vertically.
 */
public class CustomBlurBitmap {

    /**
     * A blurred copy of the bitmap; radius is in pixels. The source is left as it is.
     */
    public static Bitmap toBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        blurPass(pixels, buffer, width, height, radius, 1, width);
        blurPass(buffer, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours along lines of `length` pixels `step` apart; the
     * lines start `lineStep` apart.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
