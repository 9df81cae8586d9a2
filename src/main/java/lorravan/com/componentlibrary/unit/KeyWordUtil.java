package lorravan.com.componentlibrary.unit;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyWordUtil {

    /**
     * Colours every occurrence of the keyword in the text; the keyword is matched literally.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        if (keyword == null || keyword.length() == 0) {
            return s;
        }
        Matcher m = Pattern.compile(Pattern.quote(keyword)).matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
