/*
 * Binds activity messages to a reusable row. The constructor inflates a PluginAction into the base
 * holder's layout once, and each init call fills the shared base part and then the activity part
 * of the same view.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginAction;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class ViewHolderAction extends ViewHolderBase {
    private PluginAction pluginAction = null;

    public ViewHolderAction(Context context , MessageChangeListener changeListener){
        super(context,changeListener);
        pluginAction = new PluginAction(context , changeListener);
        // Relies on the base constructor having already set currentView and plugin.
        pluginAction.injectPlugin(currentView, plugin);
        currentView.setTag(this);
    }

    /** 绘制消息到View */
    public View init(MessagePO msgItem) {
        super.initBase(msgItem);
        pluginAction.initPlugin(msgItem,false);
        return currentView;
    }

}
