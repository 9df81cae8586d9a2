/*
 * Sends and shows plugin messages in the one-to-one chat 5001 with 李四 (1002), seen by the
 * signed-in user, whose id at the server is 1001. Sending tests note the number of stored
 * messages, act through the chat panel or a picker, then call pluginData, which scans only the
 * messages added after that count for one from 1001 with the wanted key and returns its parsed
 * data. Receiving tests post the message at the server through KitChatHandler before opening the
 * chat or the chat tab, then check what is shown or which screen a tap opens. Tests that add an
 * app to the store take it out again in a finally block.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.KitChatHandler;
import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Plugin messages sent into a chat: a location and a contact card from its panel, an online document. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The position picked on the location screen (plain map stand-in) goes out as an mx_location message. */
    @Test
    public void sendsTheCurrentLocation() {
        // Permission, an enabled network provider and a simulated fix are all set before the chat
        // opens, so the location screen has a current position to offer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        // Counted after the chat is open, so pluginData looks only at messages produced by the
        // panel action that follows.
        int before = store.list("chatMessages").size();

        Chat.panel(host, chat, chat.getString(R.string.mx_map_location));
        LocationActivity picker = host.waitFor(LocationActivity.class);
        // Waits for the "my location" entry, which shows the fix has arrived, before pressing
        // send.
        host.until(() -> Chat.find(picker, picker.getString(R.string.mx_map_my_location)) != null, 10000, "the current position");
        picker.findViewById(R.id.send).performClick();
        // The picker finishing marks the point where the location has been handed back to the chat
        // for sending.
        host.until(picker::isFinishing, 10000, "the picked location");

        JSONObject data = pluginData(before, "mx_location");
        // The coordinates are compared within 0.0001 degrees, so a small rounding on the way
        // through the message does not fail the test.
        assertEquals(39.9, data.getDoubleValue("MXLatitude"), 0.0001);
        assertEquals(116.4, data.getDoubleValue("MXLongitude"), 0.0001);
    }

    /** A location received in a chat opens on the map screen, where the user favourites it. */
    @Test
    public void showsAReceivedLocationAndFavouritesIt() {
        JSONObject place = new JSONObject();
        place.put("MXLocationName", "国贸大厦");
        place.put("MXLocationAddress", "建国门外大街1号");
        place.put("MXLatitude", 39.91);
        place.put("MXLongitude", 116.46);
        JSONObject body = new JSONObject();
        body.put("key", "mx_location");
        body.put("data", place.toJSONString());
        // The id of the posted message is kept because the favourite is looked up at the server by
        // message_id.
        String id = KitChatHandler.post(Backend.server(), "5001", "1002", "plugin_message", body.toJSONString(), false).getString("id");
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        View row = Chat.reveal(host, chat, "国贸大厦");
        // Climbs from the text view to the nearest ancestor that has a click listener, which is
        // the view that opens the map.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.step();

        LocationShowActivity map = host.waitFor(LocationShowActivity.class);
        assertEquals("国贸大厦", ((TextView) map.findViewById(R.id.location)).getText().toString());
        map.findViewById(R.id.more_btn).performClick();
        // The more button opens a dialog, and its favorite entry stores the message for the
        // viewer.
        SignIn.shownDialog().findViewById(R.id.favorite).performClick();
        host.until(() -> store.find("kitCollections", "message_id", id) != null, 10000, "the favourite at the server");
        // The favourite belongs to the viewer 1001, not to the sender 1002.
        assertEquals("1001", store.find("kitCollections", "message_id", id).getString("userId"));
    }

    /** On the chat tab, the row of a conversation whose last message is a received location reads [位置]. */
    @Test
    public void labelsAReceivedLocationInTheChatList() {
        JSONObject body = new JSONObject();
        body.put("key", "mx_location");
        // As in the other tests, data is a JSON string nested inside the body; the row is expected
        // to read [位置] rather than the place's name.
        body.put("data", "{\"MXLocationName\":\"西单商场\",\"MXLatitude\":39.91,\"MXLongitude\":116.37}");
        KitChatHandler.post(Backend.server(), "5001", "1002", "plugin_message", body.toJSONString(), false);
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        host.until(() -> ChatTab.find(ChatTab.row(tab, "李四"), "[位置]") != null, 10000, "[位置] in the row");
    }

    /** A company contact picked for a card goes out as a contact_card message. */
    @Test
    public void sendsAContactCard() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        int before = store.list("chatMessages").size();
        Chat.panel(host, chat, chat.getString(R.string.mx_app_panel_item_contact_card));
        SignIn.shownDialog().findViewById(R.id.list);
        // Picks the first entry of the dialog, which leads on to the contact picker started for a
        // result.
        ChatTab.pickItem(host, 0);
        Intent picker = shadowOf(chat).peekNextStartedActivityForResult().intent;

        // Builds the picker's reply by hand: one person, 1002 李四, tagged with the contact_card
        // callback.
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

    /**
     * A document picked in the document browser and sent into a chat is shared there as an online
     * document (mx_doc_view), and the sender's viewer opens it as the speaker.
     */
    @Test
    public void sharesAPickedDocumentOnline() throws IOException {
        // Only signs in; the document reaches a chat through the conversation selecter and not
        // through a chat panel.
        ChatTab.open(host, "zhangsan", "zs123456");
        File doc = new File(app.getFilesDir(), "方案.docx");
        Files.write(doc.toPath(), "方案内容".getBytes(StandardCharsets.UTF_8));
        int before = store.list("chatMessages").size();
        FilePickerParcelObject picked = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList("方案.docx"), Collections.singletonList("application/msword"), Collections.singletonList(""),
                new boolean[]{false}, new boolean[]{false}, 1);
        // The picked file comes in the same parcel the file picker returns, and from_docview marks
        // it as coming from the document browser.
        app.startActivity(new Intent(app, ConversationSelecterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(FilePickerParcelObject.class.getCanonicalName(), picked).putExtra("from_docview", true));
        ConversationSelecterActivity selecter = host.waitFor(ConversationSelecterActivity.class);
        host.until(() -> Chat.find(selecter, "李四") != null, 10000, "the conversations to pick");
        ListView list = selecter.findViewById(R.id.list);
        // Scans only the visible rows; a child index becomes an adapter position by adding the
        // first visible position, so child 1 with first visible 3 gives position 4. Each visible
        // row showing 李四 is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Chat.find(list.getChildAt(i), "李四") != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        host.waitFor(ConversationActivity.class);
        // Under the test's network state the upload asks first about mobile data; confirming it
        // lets the document go out.
        host.until(() -> SignIn.shownDialog() != null, 10000, "the mobile-data prompt");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();

        // The shared URL must be scoped to conversation 5001.
        String url = pluginData(before, "mx_doc_view").getString("doc_URL");
        assertTrue(url, url.contains("/doc_view/5001/"));
        // The sender's viewer is started with the shared URL plus "&type=speaker", so
        // ".../doc_view/5001/1?id=1" must come back as ".../doc_view/5001/1?id=1&type=speaker"
        // among the intents host has started.
        host.until(() -> {
            for (Intent intent : host.started) {
                if ((url + "&type=speaker").equals(intent.getStringExtra("MXKIT_WEB_LAUNCH_URL"))) {
                    return true;
                }
            }
            return false;
        }, 10000, "the speaker's viewer");
    }

    /** A received online document whose text ends with the quoted document name shows in the chat. */
    @Test
    public void showsAReceivedDocumentEndingWithItsQuotedName() {
        JSONObject doc = new JSONObject();
        doc.put("creator_id", "1002");
        // The text ends with the document's name in quotes, the form the test title describes.
        doc.put("message_string", "李四分享了文档\"季度方案\"");
        doc.put("doc_URL", Backend.server().baseUrl() + "/doc_view/5001/1?id=1");
        JSONObject body = new JSONObject();
        body.put("key", "mx_doc_view");
        body.put("data", doc.toJSONString());
        KitChatHandler.post(Backend.server(), "5001", "1002", "plugin_message", body.toJSONString(), false);
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        // There is no assert of its own; the test rests on Chat.reveal locating the full text in
        // the chat.
        Chat.reveal(host, chat, "李四分享了文档\"季度方案\"");
    }

    /** A red packet from another member shows as its card; a tap opens the installed red envelope app with the conversation. */
    @Test
    public void showsAReceivedRedPacket() {
        JSONObject packet = new JSONObject();
        // The launch URL names the red_envelope app, so that app has to be installed before the
        // card can open it.
        packet.put("launch_url", "launchApp://red_envelope://");
        packet.put("red_packet_title", "年终红包");
        packet.put("red_packet_description", "领取红包");
        packet.put("red_packet_trademark", "团队红包");
        JSONObject body = new JSONObject();
        body.put("key", "red_packet");
        body.put("data", packet.toJSONString());
        KitChatHandler.post(Backend.server(), "5001", "1002", "plugin_message", body.toJSONString(), false);
        // Adds red_envelope as a store plugin for this test; the finally block removes it again.
        JSONObject envelope = StoreApps.plugin("red_envelope", "红包", "html5", null, null);
        try {
            ChatTab.signIn(host, "zhangsan", "zs123456");
            // Installs through the app center: a 红包 cell showing neither the install flag nor
            // upgrade progress counts as installed, allowing up to 30000 ms.
            app.startActivity(new Intent(app, MXAppCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.waitFor(MXAppCenterActivity.class);
            host.until(() -> {
                View cell = StoreApps.cell(host.current().findViewById(R.id.mx_gridview), "红包");
                return cell != null && cell.findViewById(R.id.app_need_install_flag).getVisibility() != View.VISIBLE
                        && cell.findViewById(R.id.app_upgrade_progress).getVisibility() != View.VISIBLE;
            }, 30000, "the red envelope app installed");
            ConversationActivity chat = Chat.enter(host, ChatTab.show(host), "李四");
            // Climbs from the title to the card container ll_custom_bg, which holds the trademark
            // text and takes the tap.
            View card = (View) Chat.reveal(host, chat, "年终红包").getParent();
            while (card.getId() != R.id.ll_custom_bg) {
                card = (View) card.getParent();
            }
            assertEquals("团队红包", ((TextView) card.findViewById(R.id.tv_red_trademark)).getText().toString());

            card.performClick();
            MXWebActivity web = host.waitFor(MXWebActivity.class);
            // The opened app receives the chat's conversation id as an extra.
            assertEquals("5001", web.getIntent().getStringExtra("conversation_id"));
        } finally {
            StoreApps.remove(envelope);
        }
    }

    /** The data of the plugin message with that key that the user sent after the first "before" messages. */
    private JSONObject pluginData(int before, String key) {
        // A one-element array lets the lambda hand back the data, since a lambda can only capture
        // effectively final locals.
        final JSONObject[] found = new JSONObject[1];
        host.until(() -> {
            for (int i = before; i < store.list("chatMessages").size(); i++) {
                JSONObject message = store.list("chatMessages").getJSONObject(i);
                // A match needs the plugin_message type, sender 1001 and the wanted key in the
                // body; the body is a JSON string whose data field is a JSON string too, so data
                // is parsed twice.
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

    /** An app of the user's that is shown in chats (show_in_flipper) sits in a chat's panel and opens with the conversation's id. */
    @Test
    public void opensAPanelAppWithTheConversation() {
        // Works on a clone, so the puts below change only the copy that is added to the user's
        // apps and not the store's own app entry.
        JSONObject notice = (JSONObject) store.find("kitStoreApps", "app_id", "notice").clone();
        notice.put("show_in_flipper", 3);
        notice.put("hidden", false);
        store.list("kitApps").add(notice);
        try {
            ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
            Chat.panel(host, chat, "通知公告");
            MXWebActivity web = host.waitFor(MXWebActivity.class);
            // Matches the Bundle's printed form, which lists each extra as key=value.
            assertTrue(String.valueOf(web.getIntent().getExtras()), String.valueOf(web.getIntent().getExtras()).contains("conversation_id=5001"));
        } finally {
            // Taken out again whatever happened, so the notice app does not show in later chats'
            // panels.
            store.list("kitApps").remove(notice);
        }
    }
}
