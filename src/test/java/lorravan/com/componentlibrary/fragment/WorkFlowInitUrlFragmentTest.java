/*
 * Tests for the detail screen's second page (index 1), which shows the document as a web form in a
 * WebView. Each test works on a fresh to-do copy of D2002 for user 1001, opens it by title and
 * reads the page's WebView through its Robolectric shadow. The first test calls the page's
 * JavaScript bridge as the form's script would. It checks the sign reply that is pushed back into
 * the page, and that the submitted field reaches the backend's last recorded action. The second
 * test checks which links the WebView loads itself and which go out as an ACTION_VIEW intent.
 */
package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import lorravan.com.componentlibrary.listener.JavaScriptObject;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowInitUrlFragmentTest {
    private final AppHost host = new AppHost();
    /**
     * The backend's shared store, read to find each copied document and, after a submit, its
     * recorded action.
     */
    private final Store store = Backend.server().store();

    @Test
    public void theWebFormSignsAndSubmitsThroughTheBridge() {
        String docId = WorkFlowFormDetalActivityTest.todoCopy("D2002", "1001");
        // The copy gets a single submit action before the screen is opened, so the screen loads it
        // with the document.
        store.find("workflowDocs", "docId", docId).put("actions", JSON.parseArray("[{\"actionID\":\"submit\",\"actionName\":\"提交\"}]"));
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));
        ViewPager pager = detail.findViewById(R.id.viewPager_qarank);
        pager.setCurrentItem(1);
        host.step();
        WorkFlowInitUrlFragment page = (WorkFlowInitUrlFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The shadow exposes the last URL the WebView loaded and the JavaScript interfaces
        // registered on it.
        ShadowWebView web = shadowOf(page.webView);
        assertTrue(web.getLastLoadedUrl().endsWith("/empapi/gateway/flowClawController/docview/" + docId));

        JavaScriptObject bridge = (JavaScriptObject) web.getJavascriptInterface("JavaScriptObject");
        // The sign request is answered by loading a javascript: URL that calls getSignInfoZTwo
        // with an object holding key "sign"; step() lets that load run.
        bridge.getSignInfoMobile("2002", "sign");
        host.step();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:getSignInfoZTwo({")
                && web.getLastLoadedUrl().contains("\"key\":\"sign\""));
        // Submitting the field array finishes the detail screen; the field's value is then read
        // from the first editFields entry of the last action.
        bridge.submitDataMobile("[{\"key\":\"opinion\",\"value\":\"同意采购\",\"formKey\":\"sw\"}]");
        host.until(detail::isFinishing, 10000, "the document to close");

        assertEquals("同意采购", WorkFlowFormDetalActivityTest.lastAction(store, docId).getJSONArray("editFields").getJSONObject(0).getString("value"));
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheBridgedPage() {
        String docId = WorkFlowFormDetalActivityTest.todoCopy("D2002", "1001");
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));
        ViewPager pager = detail.findViewById(R.id.viewPager_qarank);
        pager.setCurrentItem(1);
        host.step();
        WorkFlowInitUrlFragment page = (WorkFlowInitUrlFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();

        // A link to the loaded form's own URL plus a query returns false, so the WebView loads it
        // itself. A link to another site returns true and is handed to the system as an
        // ACTION_VIEW intent with that Uri.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, shadowOf(page.webView).getLastLoadedUrl() + "?page=2"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.example.org/news"));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.example.org/news"), opened.getData());
    }
}
