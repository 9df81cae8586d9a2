/*
 * Cordova plugin that carries out share requests coming from web pages. execute reads args[0] into
 * a ShareLink and sends it to chat or circle through MXAPI, to a given conversation, or to
 * favourites through CollectionService. The "share" action instead opens a bottom share menu from
 * the thread pool. onMessage follows page events: onPageStarted clears the WebManager pop
 * listeners, onPageFinished installs menu listeners that call back into the page's MXShare
 * JavaScript, and onReceivedTitle records the page title. shareJson from the latest call is what
 * the share menu is built from.
 */
package com.welbefen.kit.plugin.web.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.WebviewBottomSharePopMenu;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.web.WebManager;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends CordovaPlugin {

	/**
	 * 来源类型：ocu
	 */
	private static final String SHARE_TYPE_OCU = "ocu";

	/**
	 * Written for every non-empty action, before the action is validated. The callbacks below use
	 * the local callbackContext instead.
	 */
	private CallbackContext mCallbackContext;// 回调函数
	private String mTitle;
	private int mPlatform;
	/**
	 * Assigned only when platform_json is an array, so a call without it keeps the previous call's
	 * value for the share menu.
	 */
	private String shareJson;

	@Override
	public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Looked up before any check, because the shareToChat/shareToCircle branch needs it both
		// for the result listener and for the current app id.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
	
		if (TextUtils.isEmpty(action)) {
			return false;
		}

		mCallbackContext = callbackContext;

		// Only these five actions are handled; any other returns false.
		if (!action.equals("shareToChat") && !action.equals("shareToCircle") && !action.equals("shareToChatAuto") && !action.equals("saveToFavorite") && !action.equals("share")) {
			return false;
		}
		
		// getJSONObject(0) throws JSONException when args[0] is missing or is not an object. The
		// opt reads after it fall back to 0 or "" for absent keys.
		JSONObject jsonObj   = args.getJSONObject(0);
		mPlatform = jsonObj.optInt("platform");
		JSONArray array = jsonObj.optJSONArray("platform_json");
		if(array != null){
			shareJson = array.toString();
		}
		

		// Chooses the branch in the "share" action: 1 is text, 2 is image and 3 is link.
		final int type = jsonObj.optInt("type");
		final String text = jsonObj.optString("text");
		final String title = jsonObj.optString("title");
		final String image_url = jsonObj.optString("image_url");
		final String url = jsonObj.optString("url");
		final String thumb = jsonObj.optString("thumb");
		final String appUrl = jsonObj.optString("app_url");
		final String description = jsonObj.optString("description");
		final String source_id = jsonObj.optString("source_id");
		final String source_type = jsonObj.optString("source_type");
		ShareLink shareLink = new ShareLink();
		shareLink.setTitle(title);
		shareLink.setThumbnail(image_url);
		shareLink.setUrl(url);
		shareLink.setAppUrl(appUrl);
		shareLink.setDesc(description);
		shareLink.setSource_id(source_id);
		shareLink.setSource_type(source_type);

		// 非ocu来源且url不是http链接时，用当前应用的信息填充分享内容
		if (action.equals("shareToChat") || action.equals("shareToCircle")) {

			// Registered on WebManager before MXAPI is called. onFail and onResult clear it
			// afterwards, but onSuccess leaves it registered.
			webManager.setShareJSListener(new MXJsonCallBack() {

				@Override
				public void onSuccess() {
					Log.i("Share", "[onSuccess]");
					callbackContext.success();
				}

				@Override
				public void onFail(MXError error) {
					Log.i("Share", "[onFail]");
					callbackContext.mxError(error.getMessage());
					MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
				}

				@Override
				public void onLoading() {
				}

				@Override
				public void onResult(String json) {
					Log.i("Share", "[onResult]:" + json);
					callbackContext.success(json);
					MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
				}
			});
			if (!SHARE_TYPE_OCU.equals(shareLink.getSource_type()) && !TextUtils.isEmpty(shareLink.getUrl()) && !shareLink.getUrl().toLowerCase().contains("http")) {
				
				AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(MXKit.getInstance().getApplicationContext(), webManager.getCurrentAppId());
				shareLink.setAppUrl("launchApp://" + appInfo.getApp_id());
				shareLink.setTitle(appInfo.getName());
				shareLink.setThumbnail(appInfo.getAvatar_url());
				shareLink.setUrl(TextUtils.isEmpty(appInfo.getDescription()) ? appInfo.getName() : appInfo.getDescription());
			}

		}

		if (action.equals("shareToChat")) {

			MXAPI.getInstance(cordova.getActivity()).shareToChat(cordova.getActivity(), shareLink);

		} else if (action.equals("shareToCircle")) {

			MXAPI.getInstance(cordova.getActivity()).shareToCircle(cordova.getActivity(), shareLink);

		} else if (action.equals("shareToChatAuto")) {
			// Defaults to -1 when conversation_id is absent. Nothing is then sent and the callback
			// gets no reply, although execute still returns true.
			int chatID = jsonObj.optInt("conversation_id", -1);
			if (chatID != -1)
				MXAPI.getInstance(cordova.getActivity()).shareToChatAuto(cordova.getActivity(), shareLink, chatID, new MXJsonCallBack() {

					@Override
					public void onSuccess() {
						callbackContext.success();
					}

					@Override
					public void onFail(MXError error) {
						callbackContext.mxError(error.getMessage());
					}

					@Override
					public void onLoading() {
						
					}

					@Override
					public void onResult(String json) {

					}
				});
		} else if (action.equals("saveToFavorite")) {
			CollectionService collectionService = new CollectionService();
			// The collection result maps directly onto the callback: success() answers with no
			// data and failure() with the error message.
			collectionService.addCollectionForBrowser(shareLink, new WBViewCallBack(cordova.getActivity(), true, this.cordova.getActivity().getString(R.string.mx_warning_dialog_title), this.cordova.getActivity().getString(R.string.mx_warning_dialog_in_progress)) {
				@Override
				public void success(Object obj) {
			    	callbackContext.success();

				}

				@Override
				public void failure(MXError error) {
					callbackContext.error(error.getMessage());
				}
			});

		} else if("share".equals(action)){
			// Runs off the WebView thread on Cordova's pool. Each share branch then hops back to
			// the UI thread before touching views.
			ExecutorService executorService = cordova.getThreadPool();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// A type other than 1, 2 or 3 does nothing and leaves the callback unanswered.
					if (type == 1) {
						shareText(text,callbackContext);
					} else if (type == 2) {
						shareImage(image_url,callbackContext);
					} else if (type == 3) {
						shareLink(title, url, thumb, description,callbackContext);
					}
				}
			};
			executorService.execute(runnable);


		}
		return true;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// onPageStarted is handled only when the activity is a CordovaActivity with a WebManager.
		// Otherwise it returns null without calling super.
		WebManager webManager = null;
		if ("onPageStarted".equals(id)) {
			if(cordova.getActivity() instanceof CordovaActivity){
				webManager = ((CordovaActivity)cordova.getActivity()).getWebManager() ;
			}
			if(webManager == null){
				return null;
			}
			webManager.clearPopListener();
			
		} else if ("onPageFinished".equals(id)) {
			// Re-installed after every finished page load, replacing the share and collection
			// listeners set by earlier pages.
			this.initShareClickListener();
			this.initCollectionClickListener();

		} else if ("onReceivedTitle".equals(id)) {
			// The cast assumes the title message always carries a String.
			this.mTitle = (String) data;
		}
		return super.onMessage(id, data);
	}

	private void initShareClickListener() {
		WebManager webManager = null;

		if(cordova.getActivity() instanceof CordovaActivity){
			webManager = ((CordovaActivity)cordova.getActivity()).getWebManager();
		}

		if(webManager == null){
			return;
		}

		// Menu taps call MXShare.shareToCircle() or MXShare.shareToChat() in the page. The page's
		// script then reaches execute with its own share data.
		webManager.setOnShareClickListener(new WebManager.OnShareClickListener() {
			
			@Override
			public void onShareToCircleClick() {
				((CordovaActivity)cordova.getActivity()).sendJavascript("MXShare.shareToCircle()");
			}

			@Override
			public void onShareToChatClick() {
				((CordovaActivity)cordova.getActivity()).sendJavascript("MXShare.shareToChat()");
				
			}
		});

		// The listener added here has an empty body. It is removed by clearPopListener on the next
		// onPageStarted.
		webManager.addPopListenerList(new WebManager.WebViewPopListener() {

			@Override
			public void onPopItemClickListener(String type) {
			}
		});
	}

	private void initCollectionClickListener() {
		WebManager webManager = null;

		if(cordova.getActivity() instanceof CordovaActivity){
			webManager = ((CordovaActivity)cordova.getActivity()).getWebManager();
		}

		if(webManager == null){
			return;
		}

		// Tapping the collect item calls MXShare.saveToFavorite() in the page, which comes back to
		// execute as "saveToFavorite".
		webManager.setOnCollectionClickListener(new WebManager.OnCollectionClickListener() {
			@Override
			public void onLinkCollection() {
					((CordovaActivity)cordova.getActivity()).sendJavascript("MXShare.saveToFavorite()");
			}
		});
	}

	private void shareImage(String imageUrl, CallbackContext callbackContext) {
		// Posted to the UI thread because this runs inside the thread-pool runnable, and the popup
		// menu must be created on the UI thread.
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShareBoard();
			}
		});
	}

	private void shareText(final String text, final CallbackContext callbackContext) {
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShareBoard();
			}
		});
	}

	private void makeShareData() {
		BitmapFactory.decodeResource(this.cordova.getActivity().getResources(), R.drawable.mx_bg_link_avatar);
	}

	private void shareLink(String title, String url, String thumbUrl, final String description,  CallbackContext callbackContext) {
	}

	/**
	 * The menu is placed at the bottom of the web view, raised by the height of the soft button
	 * bar so it sits above the navigation keys.
	 */
	private void showShareBoard() {
		makeShareData();
		WebviewBottomSharePopMenu sharePopMenu = new WebviewBottomSharePopMenu(this.cordova.getActivity(),shareJson);
		if (!sharePopMenu.isShowing()) {
			sharePopMenu.showAtLocation(this.webView.getView(), Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(this.cordova.getActivity()));
		}
	}



}
