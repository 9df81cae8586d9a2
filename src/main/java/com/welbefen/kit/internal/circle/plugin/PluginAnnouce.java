/*
 * Renders the announcement part of a circle message. injectPlugin inflates the announcement
 * layout, keeps its title and content views, and adds it to the container at full width and
 * content height. initPlugin then writes the title and text from the message's announcement
 * attachment on each bind.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

public class PluginAnnouce extends Plugin {

    private SpannableTextView content;
    public TextView annouce_title = null;
    public Context mContext;
    public View sub;
    public MessageChangeListener changeListener;

    boolean fullscreen = false;
    public PluginAnnouce(Context context, MessageChangeListener changeListener, boolean fullscreen){
        this.mContext = context;
        this.changeListener = changeListener;
        this.fullscreen=fullscreen;

    }

    @Override
    public void injectPlugin(final View currentView, RelativeLayout rl) {
        sub = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_annouce_item, null);
        content = (SpannableTextView)sub.findViewById(R.id.content);
        annouce_title = (TextView)sub.findViewById(R.id.annouce_title);
        rl.addView(sub, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void initPlugin(final MessagePO msgItem, boolean isloadWebView) {
        AnnouceAttachmentPO annouceVO = msgItem.getMessageItemPO().getAnnouceVO();
        // With no announcement attachment the method returns, so neither view is updated.
        if(annouceVO == null){
            return;
        }	
        annouce_title.setText(annouceVO.getTitle());
        // Content is forced visible on every fill before its text is set.
        content.setVisibility(View.VISIBLE);
        content.setText(annouceVO.getContent());
    }




}
