/*
 * Builds a keyboard of digit and lowercase letter buttons, plus backspace and OK, in a Dialog
 * pinned to the bottom of the activity's window, serving one SafeKeyBoardEditText at a time. Key
 * presses edit a StringBuilder kept per field in texts, and after each change showMask rewrites
 * the field with one '•' per character and puts the cursor at the end. The builder outlives the
 * dialog, so reopening the keyboard on the same field continues the earlier text, and getSafeText
 * encrypts it on request.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app keyboard of a SafeKeyBoardEditText: a dialog at the bottom of the screen, so the
 * system input method never sees what is typed. The field shows one dot per character; the text
 * itself is kept here and handed out only encrypted.
 */
public class KeyBoardDialogUtils {

    /**
     * Each character becomes one button, giving rows of 10, 10, 9 and 7 keys.
     */
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Activity activity;

    private final Map<SafeKeyBoardEditText, StringBuilder> texts = new HashMap<SafeKeyBoardEditText, StringBuilder>();

    private Dialog dialog;

    public KeyBoardDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void show(final SafeKeyBoardEditText editText) {
        // Only one keyboard at a time: while one is open, show does nothing, even for a different
        // field.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // TYPE_NULL stops the field from asking the system input method for its own input.
        editText.setInputType(InputType.TYPE_NULL);
        if (!texts.containsKey(editText)) {
            texts.put(editText, new StringBuilder());
        }
        // The same builder is reused for the field on each show, so backspace can remove
        // characters typed in an earlier session.
        final StringBuilder text = texts.get(editText);
        LinearLayout keyboard = new LinearLayout(activity);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        for (String row : ROWS) {
            LinearLayout line = new LinearLayout(activity);
            // Each listener captures its own char, so a press appends exactly that lowercase
            // character; setAllCaps(false) only keeps the labels from showing upper case.
            for (final char key : row.toCharArray()) {
                addKey(line, String.valueOf(key), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        text.append(key);
                        showMask(editText, text);
                    }
                });
            }
            keyboard.addView(line);
        }
        LinearLayout last = new LinearLayout(activity);
        addKey(last, "⌫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace on empty text is ignored instead of throwing from deleteCharAt(-1).
                if (text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                    showMask(editText, text);
                }
            }
        });
        addKey(last, activity.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener set below, so both OK and cancelling with
                // the back key reach hideSafeKeyBoardEvent.
                dialog.dismiss();
            }
        });
        keyboard.addView(last);

        // A new Dialog is built on each show, because its listeners capture this particular field
        // and its builder.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(keyboard);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and wrapped height keeps the keys along the bottom edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                editText.hideSafeKeyBoardEvent();
            }
        });
        dialog.show();
        // The field is told only after dialog.show(), once the keyboard is on screen.
        editText.showSafeKeyBoardEvent();
    }

    private void addKey(LinearLayout line, String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 gives each key in a row an equal share, e.g. each of the ten digit
        // keys takes a tenth.
        line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showMask(SafeKeyBoardEditText editText, StringBuilder text) {
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            mask.append('•');
        }
        // From this class the field receives only the mask, so reading its text back gives dots,
        // not the typed characters.
        editText.setText(mask);
        editText.setSelection(mask.length());
    }

    /**
     * The text typed into the field, encrypted (EncryptDecryptUtils); null if nothing was typed.
     */
    public String getSafeText(SafeKeyBoardEditText editText) {
        StringBuilder text = texts.get(editText);
        // Returns null for a field never shown or cleared by backspace, and also when encryption
        // throws, so callers must handle null.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return EncryptDecryptUtils.encrypt(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
