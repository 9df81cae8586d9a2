/*
 * Robolectric tests of the "MXCommon" Cordova service, called the way a web app calls it. open()
 * starts the web app from the app grid. exec() then takes the Cordova bridge out of the web view
 * engine, gets the bridge secret through its prompt handler and calls the native exec interface
 * with that secret. One test checks the current-user reply. The other seeds a file and a
 * cloud-drive plugin app, asks for the file to be saved to the drive, confirms in the drive
 * screen, checks the copy at the server and then removes the seeded entries.
 */
package com.welbefen.kit.plugin.web.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

/** A web app's calls to the "MXCommon" service, made through Cordova's JavaScript bridge as cordova.exec makes them. */
@RunWith(RobolectricTestRunner.class)
public class MXCommonTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * Set by open(); exec reads the Cordova view from it, so open must run before exec.
     */
    private MXWebActivity web;

    /** getCurrentUser answers the signed-in kit user. */
    @Test
    public void getCurrentUserAnswersTheSignedInUser() throws Exception {
        open();
        String messages = exec("getCurrentUser", "[]");
        assertTrue(messages, messages.contains("张三") && messages.contains("zhangsan"));
    }

    /** saveFile2Cloud with a file id opens the drive to pick a folder; saving copies the file there at the server. */
    @Test
    public void saveFile2CloudSavesTheFileIntoThePickedFolder() throws Exception {
        JSONObject file = new JSONObject();
        file.put("id", 7302);
        file.put("name", "通知附件.doc");
        file.put("data", "附件内容".getBytes(StandardCharsets.UTF_8));
        // The file is seeded with id 7302, the same id passed as the url argument, so the service
        // can find it in the backend's file list.
        store.list("kitFiles").add(file);
        JSONObject plugin = StoreApps.plugin("cloud_drive", "网盘", "native", "com.welbefen.kit.plugin.android.pan.Pan", null);
        try {
            open();
            // The args string is JSON: an array holding one array of file objects, whose url
            // carries the file id.
            exec("saveFile2Cloud", "[[{\"url\":\"7302\"}]]");
            PanMainActivity pan = host.waitFor(PanMainActivity.class);
            // The drive's listing is awaited by a name it should show, so the save button acts on
            // a loaded folder.
            host.until(() -> host.texts().contains("周报.txt"), 10000, "the drive");
            pan.findViewById(R.id.tv_pan_main_option_move_save).performClick();
            host.until(() -> store.find("kitPanFiles", "name", "通知附件.doc") != null, 10000, "the saved file");
            JSONObject saved = store.find("kitPanFiles", "name", "通知附件.doc");
            // The copy is taken out of the shared store at once; the assertions use the local
            // reference.
            store.list("kitPanFiles").remove(saved);
            // A parent of 0 is expected because the save is confirmed without entering any
            // subfolder.
            assertEquals(0, saved.getLongValue("parent"));
            assertEquals("附件内容", saved.getString("content"));
        } finally {
            store.list("kitFiles").remove(file);
            StoreApps.remove(plugin);
        }
    }

    /** zhangsan opens the web app "通知公告" from the app grid. */
    private void open() {
        StoreApps.openGrid(host);
        StoreApps.tap(host, "通知公告");
        web = host.waitFor(MXWebActivity.class);
    }

    /** cordova.exec(…, "MXCommon", action, args): the bridge secret first, then the call; answers the queued replies. */
    private String exec(String action, String args) throws Exception {
        // bridge is a private field of SystemWebViewEngine, so it is read by reflection.
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) field.get(web.appView.getEngine());
        WebView page = (WebView) web.appView.getView();
        // The "gap_init:0" prompt makes the bridge return its secret as a decimal string, which
        // every exec call below must carry.
        int secret = Integer.parseInt(bridge.promptOnJsPrompt(page.getUrl(), "", "gap_init:0"));
        Object js = shadowOf(page).getJavascriptInterface("_cordovaNative");
        Method exec = js.getClass().getMethod("exec", int.class, String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        // "MXCommon1" is the callback id; the returned string holds the replies queued during the
        // call.
        String messages = (String) exec.invoke(js, secret, "MXCommon", action, "MXCommon1", args);
        // host.step lets the UI work that the call queued run, so the callers' later waits can see
        // it.
        host.step();
        // String.valueOf turns a null return into "null", so the callers' contains checks fail
        // instead of throwing.
        return String.valueOf(messages);
    }
}
