/*
 * Deprecated holder for third-party messages that follows the same pattern as the other holders:
 * it injects PluginThirdpart once in the constructor, and init fills the base fields before the
 * plugin content and returns the shared row view.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginThirdpart;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

@Deprecated
public class ViewHolderThirdpart extends ViewHolderBase {
	PluginThirdpart pluginThirdpart = null;

	public ViewHolderThirdpart(Context context , MessageChangeListener changeListener) {
		super(context,changeListener);
		pluginThirdpart = new PluginThirdpart (context,  changeListener);
		pluginThirdpart.injectPlugin(currentView, plugin);
		currentView.setTag(this);
	}

	/** 绘制消息到View */
	public View init(MessagePO msgItem) {
		super.initBase(msgItem);
		pluginThirdpart.initPlugin(msgItem, false);
		return currentView;
	}

}
