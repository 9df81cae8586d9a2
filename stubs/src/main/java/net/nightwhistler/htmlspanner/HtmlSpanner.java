/*
 * Small working replacement of htmlspanner (net.nightwhistler.htmlspanner), written from the
 * project's callers: hands the HTML on to android.text.Html.
 */
package net.nightwhistler.htmlspanner;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class HtmlSpanner {

    public HtmlSpanner(Context context) {
    }

    public Spannable fromHtml(String html) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
