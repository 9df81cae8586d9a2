package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The smileys of chat text. A smiley travels in the text as its code (R.array.mx_smiley_codes,
 * e.g. "[smile]"); on screen the code is shown as its image, and in plain-text places as its name
 * (R.array.mx_smiley_names).
 */
public class ConversationSmileyConversionUtil {

    /** Smileys per panel page; each page ends with the delete key. */
    private static final int PAGE_SIZE = 20;
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[a-z]+\\]");

    private static ConversationSmileyConversionUtil instance;

    /** The panel pages: PAGE_SIZE smileys and the delete key (image mx_del_btn, empty key). */
    public List<List<ConversationSmiley>> emojiLists = new ArrayList<List<ConversationSmiley>>();
    private Map<String, Integer> codeImages = new LinkedHashMap<String, Integer>();
    private Map<String, String> codeNames = new LinkedHashMap<String, String>();

    private ConversationSmileyConversionUtil(Context context) {
        String[] codes = context.getResources().getStringArray(R.array.mx_smiley_codes);
        String[] names = context.getResources().getStringArray(R.array.mx_smiley_names);
        TypedArray images = context.getResources().obtainTypedArray(R.array.mx_smiley_images);
        List<ConversationSmiley> page = null;
        for (int i = 0; i < codes.length; i++) {
            int imageID = images.getResourceId(i, 0);
            codeImages.put(codes[i], imageID);
            codeNames.put(codes[i], names[i]);
            if (i % PAGE_SIZE == 0) {
                page = new ArrayList<ConversationSmiley>();
                emojiLists.add(page);
            }
            page.add(newSmiley(imageID, codes[i]));
            if (i % PAGE_SIZE == PAGE_SIZE - 1 || i == codes.length - 1) {
                page.add(newSmiley(R.drawable.mx_del_btn, ""));
            }
        }
        images.recycle();
    }

    public static synchronized ConversationSmileyConversionUtil getInstace(Context context) {
        if (instance == null) {
            instance = new ConversationSmileyConversionUtil(context.getApplicationContext());
        }
        return instance;
    }

    private static ConversationSmiley newSmiley(int imageID, String key) {
        ConversationSmiley smiley = new ConversationSmiley();
        smiley.setImageID(imageID);
        smiley.setKey(key);
        return smiley;
    }

    /**
     * Puts the image of every known code in the text over that code, sized to the text.
     */
    public CharSequence getExpressionString(Context context, SpannableString text, float textSize, boolean alignBaseline) {
        addImageSpans(context, text, (int) (textSize * 1.3f), alignBaseline ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM);
        return text;
    }

    public CharSequence getExpressionStringByBuilder(Context context, SpannableStringBuilder builder) {
        addImageSpans(context, builder, defaultSize(context), ImageSpan.ALIGN_BOTTOM);
        return builder;
    }

    /**
     * The code of one smiley, shown as its image, ready to insert into an edit box.
     */
    public SpannableString addFace(Context context, int imageID, String key) {
        SpannableString face = new SpannableString(key);
        face.setSpan(new ImageSpan(sized(context, imageID, defaultSize(context)), key, ImageSpan.ALIGN_BOTTOM), 0, key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return face;
    }

    /**
     * The start of the smiley code that ends the text, or -1 when the text does not end with one.
     */
    public int deleteLastSmiley(String text) {
        if (text == null || !text.endsWith("]")) {
            return -1;
        }
        int start = text.lastIndexOf('[');
        if (start >= 0 && codeImages.containsKey(text.substring(start))) {
            return start;
        }
        return -1;
    }

    public boolean isContainSmiley(CharSequence text) {
        if (text == null) {
            return false;
        }
        Matcher matcher = CODE_PATTERN.matcher(text);
        while (matcher.find()) {
            if (codeImages.containsKey(matcher.group())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain text for places that show no images: each code becomes the smiley's name.
     */
    public String replaceSmileyCodeWithText(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CODE_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = codeNames.get(matcher.group());
            matcher.appendReplacement(result, Matcher.quoteReplacement(name != null ? name : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Pastes text at the cursor with its smileys shown, cut so that the box holds at most maxLength
     * characters (-1 for no limit).
     */
    public void paste(Context context, EditText editText, String text, int maxLength) {
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start > end) {
            int swap = start;
            start = end;
            end = swap;
        }
        if (maxLength >= 0) {
            int room = maxLength - (editable.length() - (end - start));
            if (room <= 0) {
                return;
            }
            if (text.length() > room) {
                text = text.substring(0, room);
            }
        }
        editable.replace(start, end, getExpressionStringByBuilder(context, new SpannableStringBuilder(text)));
    }

    private void addImageSpans(Context context, Spannable text, int size, int align) {
        Matcher matcher = CODE_PATTERN.matcher(text);
        while (matcher.find()) {
            Integer imageID = codeImages.get(matcher.group());
            if (imageID != null) {
                text.setSpan(new ImageSpan(sized(context, imageID, size), matcher.group(), align), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Drawable sized(Context context, int imageID, int size) {
        Drawable drawable = context.getResources().getDrawable(imageID);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private static int defaultSize(Context context) {
        return (int) (22 * context.getResources().getDisplayMetrics().density);
    }
}
