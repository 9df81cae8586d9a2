/*
 * Contract for message-type plugins: injectPlugin adds views to a container once, then initPlugin
 * fills them for each message.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public abstract class Plugin {
    abstract public void injectPlugin(View view,RelativeLayout rl);
    abstract public void initPlugin(final MessagePO msgItem , boolean isloadWebView);

}
