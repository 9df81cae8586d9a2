/*
 * Tests the starred-contact (VIP) screen. open() makes sure user 1001's closeFriends array in the
 * store holds 1002 and signs in. It turns on the "im" module for the current account and starts
 * the contacts screen. It then taps the starred-contacts row and waits until 李四 shows. open()
 * returns that live array, so the removal test can poll it for the server-side change.
 */
package com.welbefen.kit.internal.contact;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class VipContactActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The VIP row (behind the IM licence, which the test grants) lists the VIPs; the search box filters them. */
    @Test
    public void listsAndSearchesTheVips() {
        open();
        Screen.type(host, R.id.searchName, "zhang");
        // Typing "zhang" must hide 李四 (user 1002), the only VIP set up here.
        host.until(() -> Screen.find(host, "李四") == null, 10000, "no VIP named zhang");
        // Changing the search to "li" must bring the row back.
        Screen.type(host, R.id.searchName, "li");
        Screen.waitText(host, "李四");
    }

    /** A long press removes a VIP on the server and from the list. */
    @Test
    public void removesAVip() {
        JSONArray vips = open();
        View row = Screen.row(host, "李四");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Stands in for a long press by calling the list's long-click listener with the row's
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        host.step();
        Screen.tap(host, "确定");
        host.until(() -> !vips.contains("1002"), 10000, "the VIP removed on the server");
        host.until(() -> Screen.find(host, "李四") == null, 10000, "the row gone");
    }

    private JSONArray open() {
        JSONArray vips = store.find("users", "userId", "1001").getJSONArray("closeFriends");
        // Adds 1002 only when it is missing, so the array holds one entry even when an earlier
        // test left it in place.
        if (!vips.contains("1002")) {
            vips.add("1002");
        }
        SignIn.as(host, "zhangsan", "zs123456");
        HashMap<String, Boolean> modules = new HashMap<>();
        modules.put("im", true);
        // The licensed modules are keyed by the signed-in account's id, so this must come after
        // SignIn and before the contacts screen opens.
        MXCacheManager.getInstance().setLicensedModules(modules, MXCacheManager.getInstance().getCurrentUser().getAccount_id());
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        // The starred-contacts row, which opens VipContactActivity.
        Screen.tap(host, "星标联系人");
        host.waitFor(VipContactActivity.class);
        Screen.waitText(host, "李四");
        return vips;
    }
}
