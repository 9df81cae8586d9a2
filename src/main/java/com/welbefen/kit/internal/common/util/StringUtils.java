package com.welbefen.kit.internal.common.util;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers of the kit: checks of addresses and numbers, and the HTML of message bodies.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1\\d{10}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=", Pattern.CASE_INSENSITIVE);

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1, optionally after +86.
     */
    public static boolean checkMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim().replace(" ", "").replace("-", "")).matches();
    }

    public static boolean checkNumber(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    /**
     * Whether an "@" typed after this character starts a mention: not after a letter or digit,
     * as inside a mail address.
     */
    public static boolean checkPreAt(String previous) {
        return previous == null || previous.length() == 0 || !Character.isLetterOrDigit(previous.charAt(0));
    }

    /**
     * Whether a message body already holds an HTML link.
     */
    public static boolean checkLink(String text) {
        return text != null && LINK.matcher(text).find();
    }

    public static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        return TextUtils.htmlEncode(text);
    }

    /**
     * A plain message body as HTML: special characters escaped and line breaks kept.
     */
    public static String textToHtml(String text) {
        if (text == null) {
            return null;
        }
        return escapeHtml(text).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    public static String html2Text(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * The text of a body with its links as plain text; bodies without links are returned as they are.
     */
    public static String getLinkPlainText(String text) {
        return checkLink(text) ? html2Text(text) : text;
    }

    /**
     * The index letter of a contact: the upper-case first letter, or "#" when it is not A to Z.
     */
    public static String getFirstLetterForContact(String pinyin) {
        if (pinyin == null || pinyin.trim().length() == 0) {
            return "#";
        }
        String letter = pinyin.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    public static String getValueByKeyFromUrl(String url, String key) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getQueryParameter(key);
    }

    public static String join(JSONArray array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array.opt(i));
        }
        return builder.toString();
    }

    /**
     * Joins with commas: [3, 7, 9] gives "3,7,9".
     */
    public static String listToString(List<?> list) {
        return TextUtils.join(",", list);
    }

    public static List<String> stringToList(String[] items) {
        return new ArrayList<String>(Arrays.asList(items));
    }
}
