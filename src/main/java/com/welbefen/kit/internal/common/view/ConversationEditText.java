/*
 * An edit text for conversation input that takes over the paste action. Clipboard text goes to
 * ConversationSmileyConversionUtil's paste together with the maxLength set through setMaxLength.
 * Every other context-menu action falls through to the base class.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;

import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.widget.MXVariableEditText;

public class ConversationEditText extends MXVariableEditText {

    private Context mContext;
    /**
     * Stays -1 until setMaxLength is called, and is passed unchanged to the paste helper.
     */
    private int maxLength=-1;
    
    public ConversationEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public ConversationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext =context;
    }
    
    public ConversationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext =context;
    }
    
    public void setMaxLength(int maxLength){
    	this.maxLength = maxLength;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public boolean onTextContextMenuItem(int id) {

        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        switch (id) {
            case android.R.id.paste:

                // With an empty clipboard the paste is reported as not handled, and the base class
                // paste is not run either.
                if (clipboardManager.getText() != null) {

                    ConversationSmileyConversionUtil.getInstace(mContext).paste(mContext, this,
                            clipboardManager.getText().toString(),maxLength);
                    return true;
                } else {
                    return false;
                }

        }
        return super.onTextContextMenuItem(id);
    }
}
