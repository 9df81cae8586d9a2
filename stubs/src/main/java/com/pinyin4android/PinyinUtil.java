/*
 * Small working replacement of pinyin4android (com.pinyin4android), written from the project's
 * callers: hands on to pinyin4j. Pinyin is lower case without tones; a string gives its characters'
 * pinyin separated by spaces ("zhang san"), and a character that has no pinyin stays as it is.
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String toPinyin(Context context, char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (all != null && all.length > 0) {
                return all[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // the format above is a valid combination
        }
        return String.valueOf(c);
    }

    public static String toPinyin(Context context, String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(toPinyin(context, text.charAt(i)));
        }
        return sb.toString();
    }
}
