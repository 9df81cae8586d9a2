/*
 * Binds plain text messages to a row view. The constructor places PluginText's views into the
 * container the base holder provides, and each init call redraws the base fields, then the text
 * part, returning the same view instance every time.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginText;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class ViewHolderText extends ViewHolderBase {
    private PluginText pluginText = null;

    public ViewHolderText(Context context , MessageChangeListener changeListener){
        super(context,changeListener);
        pluginText = new PluginText(context , changeListener,false);
        pluginText.injectPlugin(currentView, plugin);
        currentView.setTag(this);
    }

    /** 绘制消息到View */
    public View init(MessagePO msgItem) {
        super.initBase(msgItem);
        pluginText.initPlugin(msgItem,false);
        return currentView;
    }

}
