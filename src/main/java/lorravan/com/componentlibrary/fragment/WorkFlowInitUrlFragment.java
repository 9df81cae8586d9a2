/*
 * Hosts a WebView built in code that loads the host activity's document page and exposes a
 * JavaScriptObject bridge to it. initViews enables JavaScript and DOM storage and installs a
 * client that keeps same-origin navigation inside the view and hands other links to the system. It
 * also reads app_id and DocviewUrl from either supported host. When the opinion screen returns,
 * onActivityResult also gives the text to a WorkFlowFormDetalActivity host and relays it, together
 * with the field key, through the bridge's handler.
 */
package lorravan.com.componentlibrary.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.listener.JavaScriptObject;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;

/**
 * 详情的网页页（宿主为流程详情或公文详情）：加载文档的网页地址，并以 JavaScriptObject 作为网页与本地的桥（接口名
 * "JavaScriptObject"），网页可调用选人、意见、日期和提交。
 */
public class WorkFlowInitUrlFragment extends MyBaseFragment {
    /** 意见录入页的请求码，与 JavaScriptObject.getSignInfoMobile 中的一致 */
    private static final int REQUEST_OPINION = 1;

    public WebView webView;
    public String app_id;
    /** 正在录入意见的网页字段 */
    public String key;
    private JavaScriptObject javaScriptObject;
    /** 加载的文档网页地址，桥只留给与它同源的网页 */
    private String docUrl;

    @Override
    protected int getLayoutId() {
        // There is no layout resource; onCreateView builds the WebView itself.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // Set as the root view before initViews, which configures and loads it.
        mView = webView;
        initViews();
        return webView;
    }

    @Override
    protected void initViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (origin(url).equalsIgnoreCase(origin(docUrl))) {
                    return false;
                }
                // 其它来源的链接不在带桥的网页中打开，交给系统
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true even when no app can open the link keeps that link out of the
                // WebView.
                return true;
            }
        });
        javaScriptObject = new JavaScriptObject(getActivity(), this);
        webView.addJavascriptInterface(javaScriptObject, "JavaScriptObject");
        // Any other host leaves docUrl null and loads nothing.
        if (getActivity() instanceof WorkFlowFormDetalActivity) {
            WorkFlowFormDetalActivity host = (WorkFlowFormDetalActivity) getActivity();
            app_id = host.app_id;
            if (!TextUtils.isEmpty(host.DocviewUrl)) {
                docUrl = host.DocviewUrl;
                webView.loadUrl(host.DocviewUrl);
            }
        } else if (getActivity() instanceof DetailActivity) {
            DetailActivity host = (DetailActivity) getActivity();
            app_id = host.app_id;
            if (!TextUtils.isEmpty(host.DocviewUrl)) {
                docUrl = host.DocviewUrl;
                webView.loadUrl(host.DocviewUrl);
            }
        }
    }

    /**
     * 录入的意见以 getSignInfoZFour 回传网页（随后由宿主提交）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the opinion request with non-empty text is handled; other results and a cancelled
        // screen are ignored.
        if (requestCode != REQUEST_OPINION || data == null || TextUtils.isEmpty(data.getStringExtra("option"))) {
            return;
        }
        String opinion = data.getStringExtra("option");
        if (getActivity() instanceof WorkFlowFormDetalActivity) {
            ((WorkFlowFormDetalActivity) getActivity()).setComment(opinion);
        }
        JSONObject object = new JSONObject();
        object.put("opinionText", opinion);
        object.put("key", key);
        Message message = new Message();
        message.what = 2004;
        // The JSON carries key so the page can tell which field the opinion belongs to; it is
        // delivered through the bridge's handler rather than by a direct call.
        message.obj = object.toJSONString();
        javaScriptObject.mHandler.sendMessage(message);
    }

    /** 网址的来源：协议、主机和端口 */
    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The bridge is detached before destroy, and webView is set to null so onBackPressed
            // finds no view afterwards.
            webView.removeJavascriptInterface("JavaScriptObject");
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the page history; returning false lets the host handle back once no
        // history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
