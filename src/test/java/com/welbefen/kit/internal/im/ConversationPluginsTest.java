package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.chat.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Plugin messages sent from the chat's panel: a location and a contact card. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The position picked on the location screen (plain map stand-in) goes out as an mx_location message. */
    @Test
    public void sendsTheCurrentLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        int before = store.list("chatMessages").size();

        Chat.panel(host, chat, chat.getString(R.string.mx_map_location));
        LocationActivity picker = host.waitFor(LocationActivity.class);
        host.until(() -> Chat.find(picker, picker.getString(R.string.mx_map_my_location)) != null, 10000, "the current position");
        picker.findViewById(R.id.send).performClick();
        host.until(picker::isFinishing, 10000, "the picked location");
        Chat.deliver(host, chat, picker);

        JSONObject data = pluginData(before, "mx_location");
        assertEquals(39.9, data.getDoubleValue("MXLatitude"), 0.0001);
        assertEquals(116.4, data.getDoubleValue("MXLongitude"), 0.0001);
    }

    /** A company contact picked for a card goes out as a contact_card message. */
    @Test
    public void sendsAContactCard() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        int before = store.list("chatMessages").size();
        Chat.panel(host, chat, chat.getString(R.string.mx_app_panel_item_contact_card));
        SignIn.shownDialog().findViewById(R.id.list);
        com.welbefen.kit.ui.chat.ChatTab.pickItem(host, 0);
        Intent picker = shadowOf(chat).peekNextStartedActivityForResult().intent;

        ContactsResult result = new ContactsResult();
        WBPersonPO lisi = new WBPersonPO();
        lisi.setId(1002);
        lisi.setName("李四");
        result.setPersonResult(new ArrayList<>(Arrays.asList(lisi)));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result_for_choice", result).putExtra("callbackIndex", "contact_card"));

        JSONObject data = pluginData(before, "contact_card");
        assertEquals("李四", data.getString("name"));
        assertEquals(1002, data.getIntValue("personID"));
    }

    /** The data of the plugin message with that key that the user sent after the first "before" messages. */
    private JSONObject pluginData(int before, String key) {
        final JSONObject[] found = new JSONObject[1];
        host.until(() -> {
            for (int i = before; i < store.list("chatMessages").size(); i++) {
                JSONObject message = store.list("chatMessages").getJSONObject(i);
                if ("plugin_message".equals(message.getString("message_type")) && "1001".equals(message.getString("senderId"))
                        && key.equals(JSON.parseObject(message.getString("body")).getString("key"))) {
                    found[0] = JSON.parseObject(JSON.parseObject(message.getString("body")).getString("data"));
                    return true;
                }
            }
            return false;
        }, 10000, "the " + key + " message at the server");
        return found[0];
    }
}
