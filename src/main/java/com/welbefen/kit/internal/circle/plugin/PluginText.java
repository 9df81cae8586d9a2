/*
 * Shows the text body of a circle message, with a shortened view for long text and a toggle to
 * expand it. injectPlugin inflates the layout and adds it to the detail view; initPlugin then
 * fills the full view (content) and the short view (shortContent) from the body's rich text. When
 * the trimmed plain text is longer than SHOWTEXTLENGTH, the short view and a toggle are shown.
 * expandList remembers, by message item id, which messages the user expanded, so a later bind on
 * the same instance restores that state.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.SafeConfig.SafeConfig;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件
 */
public class PluginText extends Plugin {
	/**
	 * Threshold on the trimmed plain-text length: 150 characters show in full, while 151 or more
	 * get the expand toggle.
	 */
	public static final int SHOWTEXTLENGTH = 150;

	private Handler handler;
	private SpannableTextView content;
	public SpannableTextView shortContent;

	public TextView fulltext;
	public View sub;
	boolean isExpand = false;

	public Context mContext;
	boolean fullscreen = false;
	/**
	 * Ids of expanded message items, kept as strings for the plugin's lifetime across binds.
	 */
	private List<String> expandList;


	public MessageChangeListener changeListener;

	public PluginText(Context context, MessageChangeListener changeListener, boolean fullscreen) {
		mContext = context;
		this.changeListener = changeListener;
		this.fullscreen = fullscreen;
		// Handler on the main looper, used to set the toggle's text and visibility after
		// initPlugin returns.
		handler = new Handler(mContext.getMainLooper());
		expandList = new ArrayList<>();


	}

	@Override
	public void injectPlugin(View view, RelativeLayout messageDetailLayout) {
		sub = LayoutInflater.from(mContext).inflate(
				R.layout.mx_message_type_text_item, null);
		content = (SpannableTextView) sub.findViewById(R.id.content);
		shortContent = (SpannableTextView)sub.findViewById(R.id.short_content);
		fulltext = (TextView)sub.findViewById(R.id.fulltext_reply);
		messageDetailLayout.addView(sub);
	}

	@Override
	public void initPlugin(final MessagePO message, boolean fullscreen) {
		WBTextBodyPO wbTextBodyPO = message.getMessageItemPO().getBody();
		isExpand = false;

		fulltext.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
		// The toggle starts hidden. The runnables posted below set its final text and visibility
		// on a later main-loop pass.
		fulltext.setVisibility(View.GONE);



		if(wbTextBodyPO.getRich() != null && !wbTextBodyPO.getRich().equals("")){
			content.setVisibility(View.VISIBLE);
		}else{
			content.setVisibility(View.GONE);
		}
		content.setRichText(wbTextBodyPO.getRich());
		content.setPlainText(wbTextBodyPO.getPlain());

		content.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				// The copy menu item is offered only when SafeConfig allows copying circle
				// messages; the short view follows the same rule.
				if (SafeConfig.getInstance().isAllowCircleAndWebCopyMessageEnabled()) {
					contextMenu.add(0, 0, 0, mContext.getResources().getString(R.string.mx_menu_copy));
				}
			}
		});

		shortContent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				if (SafeConfig.getInstance().isAllowCircleAndWebCopyMessageEnabled()) {
					contextMenu.add(0, 0, 0, mContext.getResources().getString(R.string.mx_menu_copy));
				}
			}
		});


		shortContent.setRichText(wbTextBodyPO.getRich());
		shortContent.setVisibility(View.GONE);
		if(wbTextBodyPO.getPlain().trim().length() > SHOWTEXTLENGTH){

			String tag = String.valueOf(message.getMessageItemPO().getId());

			// An id found in expandList restores the expanded state, so the full view shows and
			// the toggle reads as collapse.
			if(expandList.contains(tag)){
				isExpand = true;
				content.setVisibility(View.VISIBLE);
				shortContent.setVisibility(View.GONE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						fulltext.setText(mContext.getResources().getString(R.string.mx_text_content_collapsing));
						fulltext.setVisibility(View.VISIBLE);
					}
				});
			}else{
				isExpand = false;
				content.setVisibility(View.GONE);
				shortContent.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						fulltext.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
						fulltext.setVisibility(View.VISIBLE);
					}
				});
			}


			fulltext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {


							// Collapsing removes the id and asks the listener to scroll to the
							// message. Expanding records the id so the state survives a rebind.
							if (isExpand) {
								//伸缩

								content.setVisibility(View.GONE);
								shortContent.setVisibility(View.VISIBLE);
								fulltext.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
								if (expandList.contains(String.valueOf(message.getMessageItemPO().getId()))) {
									expandList.remove(String.valueOf(message.getMessageItemPO().getId()));
								}
								changeListener.onScrollTo(message);
							} else {

								content.setVisibility(View.VISIBLE);
								shortContent.setVisibility(View.GONE);
								fulltext.setText(mContext.getResources().getString(R.string.mx_text_content_collapsing));
								expandList.add(String.valueOf(message.getMessageItemPO().getId()));
							}
							isExpand = !isExpand;
				}
			});
		}else{
			// Short text never uses the short view; the full view shows only when the rich text is
			// non-empty.
			if(wbTextBodyPO.getRich() == null || wbTextBodyPO.getRich().equals("")){
				//隐藏
				content.setVisibility(View.GONE);
				shortContent.setVisibility(View.GONE);
			}else{
				//展示
				content.setVisibility(View.VISIBLE);
				shortContent.setVisibility(View.GONE);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					fulltext.setVisibility(View.GONE);
				}
			});
		}
	}

}
