/*
 * Binds announcement messages to a reusable row. Construction adds a PluginAnnouce, created with
 * fullscreen off, into the layout set up by the base holder, and init refreshes the base fields
 * before the plugin writes the announcement title and text.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginAnnouce;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class ViewHolderAnnouce extends ViewHolderBase {
    private PluginAnnouce pluginAnnouce = null;

    public ViewHolderAnnouce(Context context , MessageChangeListener changeListener){
        super(context,changeListener);
        pluginAnnouce = new PluginAnnouce(context , changeListener, false);
        pluginAnnouce.injectPlugin(currentView, plugin);
        currentView.setTag(this);
    }

    /** 绘制消息到View */
    public View init(MessagePO msgItem) {
        super.initBase(msgItem);
        pluginAnnouce.initPlugin(msgItem,false);
        return currentView;
    }

}
