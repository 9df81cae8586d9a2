/*
 * Shows a third-party web attachment of a circle message. injectPlugin inflates a layout holding a
 * WebView and a text view and adds it to the detail view. initPlugin loads the attachment's mobile
 * URL into the WebView only in fullscreen mode and hides it otherwise. The body's rich text, when
 * present, goes into the text view.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件
 */
public class PluginThirdpart extends Plugin {

	public Context mContext;
	public MessageChangeListener changeListener;

	WebView webview;
	TextView content;
	public View sub;

	public PluginThirdpart(Context context, MessageChangeListener changeListener) {
		mContext = context;
		this.changeListener = changeListener;
	}

	@Override
	public void injectPlugin(View view, RelativeLayout messageDetailLayout) {
		sub = LayoutInflater.from(mContext).inflate(
				R.layout.mx_message_type_thirdpart_item, null);
		webview = (WebView) sub.findViewById(R.id.mx_webview);
		webview.getSettings().setCacheMode(2);
		content = (TextView) sub.findViewById(R.id.content);
		messageDetailLayout.addView(sub);
	}

	@Override
	public void initPlugin(MessagePO message, boolean fullscreen) {
		if (fullscreen) {
			webview.setVisibility(View.VISIBLE);
			// Links clicked in the page load in the same WebView instead of being handed to
			// another app.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			UserAccount userAccount = MXCacheManager.getInstance()
					.getCurrentUser();
			UserToken userToken = MXPreferenceEngine.getInstance(mContext)
					.getUserToken();
			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			// Headers are sent only when there is both a current user and a stored token.
			// Authorization is added only for a non-empty access token, while NETWORK_ID and
			// Content-Type come with any token.
			if (userAccount != null && userToken != null) {
				if (userToken.getAccess_token() != null
						&& !"".equals(userToken.getAccess_token())) {
					additionalHttpHeaders.put("Authorization",
							"Bearer " + userToken.getAccess_token());
				}
				additionalHttpHeaders.put("NETWORK_ID", String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
				additionalHttpHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
			}
			// The request URL is the attachment's m_url with ?auth_token= appended, sent with the
			// headers built above.
			webview.loadUrl("" + message.getMessageItemPO().getWebVO().getM_url()
					+ "?auth_token=", additionalHttpHeaders);
		} else {
			webview.setVisibility(View.GONE);
		}

		if(message.getMessageItemPO().getBody().getRich() != null){
			content.setText(message.getMessageItemPO().getBody().getRich());
		}
	}

}
