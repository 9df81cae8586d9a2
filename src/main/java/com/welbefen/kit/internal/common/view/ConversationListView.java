package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of a conversation. While blocked, it keeps its rows where they are when the
 * adapter changes, so that older messages can be added above without a jump.
 */
public class ConversationListView extends ListView {

    private boolean blockLayoutChildren;

    public ConversationListView(Context context) {
        super(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBlockLayoutChildren(boolean block) {
        blockLayoutChildren = block;
    }

    @Override
    protected void layoutChildren() {
        if (!blockLayoutChildren) {
            super.layoutChildren();
        }
    }
}
