/*
 * Parses hex colour strings in AARRGGBB form, with or without a "0x" prefix, into packed ARGB
 * ints. The RGB channels can be scaled by a brightness weight, either toward black or toward white
 * for dividers. The pressed-state header drawable uses the darkened colour.
 */
package com.welbefen.kit.internal.common.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

public class StyleUtil {
    /**
     * Full channel value, used to lift divider colours toward white.
     */
    private final static float _0XMAX = 255.0f;

    /**
     * @param argb：0x + “Alpha + Red + Green + Blue”（8bit per）
     */
    public static int argbFromString(String argb) throws Exception {
        if (TextUtils.isEmpty(argb) || argb.length() < 8) {
            throw new Exception("ARGB string invalid");
        }
        // The prefix fixes the offsets, so alpha is always chars 2–4 and blue is chars 8–10.
        if (!argb.startsWith("0x")) {
            argb = "0x" + argb;
        }
        String a = argb.substring(2, 4);
        String r = argb.substring(4, 6);
        String g = argb.substring(6, 8);
        String b = argb.substring(8, 10);
        // "0x80FF0000" gives 0x80FF0000; alpha of 0x80 or more wraps the int negative, which is
        // how Android holds such colours.
        return (Integer.valueOf(a, 16) << 24) + (Integer.valueOf(r, 16) << 16) + (Integer.valueOf(g, 16) << 8)
                + Integer.valueOf(b, 16);
    }

    /**
     * 带明暗权值的ARGB
     * @param argb：0x + “Alpha + Red + Green + Blue”（8bit per）
     * @param bright：明暗权值 0.0~1.0
     */
    public static int argbFromStringWithBrightnessScale(String argb, double bright, boolean isDivider) throws Exception {
        if (TextUtils.isEmpty(argb) || argb.length() < 8) {
            throw new Exception("ARGB string invalid");
        }
        if (!argb.startsWith("0x")) {
            argb = "0x" + argb;
        }
        String a = argb.substring(2, 4);
        String r = argb.substring(4, 6);
        String g = argb.substring(6, 8);
        String b = argb.substring(8, 10);
        int alpha = Integer.valueOf(a, 16);
        int red = Integer.valueOf(r, 16);
        int green = Integer.valueOf(g, 16);
        int blue = Integer.valueOf(b, 16);

        // Divider mode blends toward white: red 100 at 0.8 gives 100*0.8 + 0.2*255 = 131.
        // Otherwise it darkens: 100*0.8 = 80. Casting truncates any fraction.
        if (isDivider) {
            double x = (1.0f - bright) * _0XMAX;
            red = (int) (red * bright + x);
            green = (int) (green * bright + x);
            blue = (int) (blue * bright + x);
        } else {
            red = (int) (red * bright);
            green = (int) (green * bright);
            blue = (int) (blue * bright);
        }

        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    public static StateListDrawable getCustomHeaderDrawable(String color) throws Exception {
        StateListDrawable states = new StateListDrawable();

        // Pressed colour is the given colour with RGB at 80 percent, alpha unchanged.
        int pressed_color = argbFromStringWithBrightnessScale(color, 0.8, false);

        // StateListDrawable uses the first matching entry, so selected+pressed must precede
        // pressed to get the transparent colour; no other state has a drawable.
        states.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed }, new ColorDrawable(0));
        states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed_color));
        return states;
    }
}
