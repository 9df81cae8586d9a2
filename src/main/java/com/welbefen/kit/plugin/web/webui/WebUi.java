/*
 * Connects page scripts to the native page chrome. execute turns each named script action into a
 * call on the host activity's UI-change listener. onMessage passes web engine events (title,
 * progress, page start and finish) to that listener and to a webkit state listener. Both look up
 * the WebManager from the current activity on every call and stop early when the activity is not a
 * CordovaActivity. On page start, popup listeners are cleared and an mxLayout URL parameter, if
 * present, switches the title, toolbar and option menu.
 */
package com.welbefen.kit.plugin.web.webui;

import android.text.TextUtils;

import com.welbefen.kit.ui.web.WebManager;

import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WebUi extends MXCordovaPlugin {

    /**
     * Returns false, so Cordova treats the action as unhandled, when the action is empty or no
     * UI-change listener exists. Actions not matched below fall through to the superclass.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        final WebManager webManager;
        if (cordova.getActivity() instanceof CordovaActivity) {
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            webManager = activity.getWebManager();
        } else {
            webManager = null;
        }

        // The listener is null whenever no WebManager was found, so that case also returns false
        // before any dispatch.
        WebManager.OnWebViewUIChangeListener listener = webManager != null ? webManager.getOnWebViewUIChangeListener() : null;

        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        if (action.equals("hideWebViewTitle")) {
            listener.hideWebViewTitle();
            callbackContext.success();
            return true;
        } else if (action.equals("showWebViewTitle")) {
            // String arguments are always read from index 0. getString throws JSONException on an
            // empty array, and that exception propagates out of execute.
            String title = args.getString(0);
            listener.showWebViewTitle(title);
            callbackContext.success();
            return true;
        } else if (action.equals("setWebViewTitle")) {
            String title = args.getString(0);
            listener.setWebViewTitle(title);
            callbackContext.success();
            return true;
        } else if (action.equals("hideOptionMenu")) {
            listener.hideOptionMenu();
            callbackContext.success();
            return true;
        } else if (action.equals("showOptionMenu")) {
            listener.showOptionMenu();
            callbackContext.success();
            return true;
        } else if (action.equals("hideToolbar")) {
            listener.hideToolbar();
            callbackContext.success();
            return true;
        } else if (action.equals("showToolbar")) {
            listener.showToolbar();
            callbackContext.success();
            return true;
        } else if (action.equals("closeWindow")) {
            listener.closeWindow();
            callbackContext.success();
            return true;
        } else if (action.equals("disableBackKey")) {
            listener.disableBackKey();
            callbackContext.success();
            return true;
        } else if (action.equals("setNavBgColor")) {
            String color = args.getString(0);
            listener.setHeaderColor(color);
            return true;
        } else if (action.equals("setCustomHeaderMenu")) {
            String params = args.getString(0);

            listener.customHeaderMenu(params);

            // 监听按钮点击事件，通知web端
            webManager.addPopListenerList(new WebManager.WebViewPopListener() {

                @Override
                public void onPopItemClickListener(String value) {
                    callbackContext.mxSuccess(value, true);
                }
            });

            return true;
        } else if (action.equals("showZoomPanel")) {
            listener.showZoomPanel();
            return true;
        } else if (action.equals("setPopupMenuBgColor")) {
            listener.setPopupMenuBgColor(args.getString(0));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Returns null when no WebManager is found. Otherwise it handles the known ids and then always
     * returns the superclass result.
     */
    @Override
    public Object onMessage(String id, Object data) {

        WebManager webManager = null;
        if (cordova.getActivity() instanceof CordovaActivity) {
            CordovaActivity activity = (CordovaActivity) cordova.getActivity();
            webManager = activity.getWebManager();
        } else {
            webManager = null;
        }
        if (webManager == null) {
            return null;
        }

        if ("onReceivedTitle".equals(id)) {
            // The casts expect a String title and an Integer progress. Any other type raises
            // ClassCastException.
            String title = (String) data;
            webManager.getOnWebViewUIChangeListener().setWebViewTitle(title);
        } else if ("onProgressChanged".equals(id)) {
            int newProgress = (Integer) data;
            WebManager.OnWebkitStateChangeListener listener = webManager.getOnWebkitStateChangeListener();
            if (listener != null) {
                listener.onProgressChanged(newProgress);
            }
        } else if ("onPageStarted".equals(id)) {
            // Drops popup listeners added by setCustomHeaderMenu, so earlier callbacks stop
            // receiving item clicks once a new page starts.
            webManager.clearPopListener();

            if (webManager.getOnWebViewUIChangeListener() != null) {
                handleWebViewLayout(data, webManager);
            }

            WebManager.OnWebkitStateChangeListener listener = webManager.getOnWebkitStateChangeListener();
            if (listener != null) {
                listener.onPageStarted();
            }
        } else if ("onPageFinished".equals(id)) {
            WebManager.OnWebkitStateChangeListener listener = webManager.getOnWebkitStateChangeListener();
            if (listener != null) {
                listener.onPageFinished();
            }
        }

        return super.onMessage(id, data);
    }

    /**
     * data is expected to be the page URL. It is URL-decoded as UTF-8; if decoding throws, strUrl
     * stays null and the layout is left unchanged.
     */
    private void handleWebViewLayout(Object data, WebManager webManager) {
        if (data != null && data instanceof String) {
            String url = (String) data;
            if (TextUtils.isEmpty(url)) {
                return;
            }

            WebManager.OnWebViewUIChangeListener webViewUIChangeListener = webManager.getOnWebViewUIChangeListener();
            if (webViewUIChangeListener == null) {
                return;
            }
            String strUrl = null;
            try {
                strUrl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (strUrl != null) {
                int index = strUrl.indexOf("?mxLayout=");
                if (index < 0) {
                    index = strUrl.indexOf("&mxLayout=");
                }
                if (index > 0) {
                    String temp = strUrl.substring(index + 1);
                    String param = temp.substring(0, temp.indexOf("&") != -1 ? temp.indexOf("&") : temp.length());
                    String val = param.substring("mxLayout=".length());

                    try {
                        // bit 1: title, bit 2: toolbar, bit 4: option menu
                        int v = Integer.parseInt(val);
                        // Example v=5 (bits 1 and 4): the title is left as is, the toolbar is
                        // hidden and the option menu is shown. A clear bit 1 hides the title, but
                        // a set bit never shows it. A value like "abc" throws
                        // NumberFormatException, which is caught, so nothing changes.
                        if ((v & 1) == 0) {
                            webViewUIChangeListener.hideWebViewTitle();
                        }
                        if ((v & 2) == 0) {
                            webViewUIChangeListener.hideToolbar();
                        } else {
                            webViewUIChangeListener.showToolbar();
                        }
                        if ((v & 4) == 0) {
                            webViewUIChangeListener.hideOptionMenu();
                        } else {
                            webViewUIChangeListener.showOptionMenu();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
