/*
 * Binds poll messages to one row view that is built once and refilled for each message: the base
 * holder's fields are set first, then PluginPoll draws the poll part, and the same view is
 * returned.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class ViewHolderPoll extends ViewHolderBase{
	private PluginPoll pluginPoll = null;
	
	public ViewHolderPoll(Context context , MessageChangeListener changeListener){
		super(context,changeListener);
		pluginPoll = new PluginPoll(context,changeListener);
		pluginPoll.injectPlugin(currentView, plugin);
		currentView.setTag(this);
	}

	/** 绘制消息到View */
	public View init(MessagePO msgItem) {
		super.initBase(msgItem);	
		pluginPoll.initPlugin(msgItem,false);
		
		return currentView;
	}

}
