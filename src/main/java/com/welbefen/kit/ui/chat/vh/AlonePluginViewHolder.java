/*
 * Abstract chat row holder that inflates one fixed layout and keeps its header, content container,
 * selection button and forward-click view in protected fields for subclasses. createCurrentView
 * has to run before addPluginView, because the content container is only looked up there; until
 * then addPluginView returns without doing anything. Subclasses build the row in init and pass one
 * view to addPluginView.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

public abstract class AlonePluginViewHolder extends BaseViewHolder {
	
    protected View currentView = null;
    protected LinearLayout pluginContent = null;
	protected Boolean isselected = false;
	protected ImageButton imgbtn_message_selected = null;
	protected View forwardView = null;
	protected LinearLayout mx_message_descript_header;

	protected OnSelectedListener mOnselectedListener;

	@Override
	public final View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate( R.layout.mx_conversation_message_plugin_alone, null);
		mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        pluginContent =(LinearLayout)currentView.findViewById(R.id.plugin_content);
		imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
		forwardView = currentView.findViewById(R.id.forward_click_view);
		return currentView;
    }

    public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime);

    protected void addPluginView(View view){
        if(pluginContent == null || view == null) return;
        // Clearing first means repeated calls leave only the latest view in the container instead
        // of stacking them.
        pluginContent.removeAllViews();
        pluginContent.addView(view);
    }
	
	
	
}
