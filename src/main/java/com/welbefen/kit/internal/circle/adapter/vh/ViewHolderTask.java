/*
 * Binds task messages to a row. A PluginTask is injected once into the base holder's layout and
 * the row view is tagged with this holder, so init only refreshes the base fields and then the
 * task content on each call.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginTask;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class ViewHolderTask extends ViewHolderBase {
    private PluginTask pluginTask = null;

    public ViewHolderTask(Context context , MessageChangeListener changeListener) {
        super(context, changeListener);
        pluginTask = new PluginTask(context, false,changeListener);
        pluginTask.injectPlugin(currentView, plugin);
        currentView.setTag(this);
    }

    /** 绘制消息到View */
    public View init(MessagePO msgItem) {
        super.initBase(msgItem);
        pluginTask.initPlugin(msgItem,false);
        return currentView;
    }

}
