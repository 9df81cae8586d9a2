package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.ui.chat.ChatController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import backend.KitChatHandler;
import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.QueryProvider;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** A typed text goes to the server as the user's message in the conversation and shows in the chat. */
    @Test
    public void sendsATextMessage() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        Chat.send(host, chat, "明天见");

        host.until(() -> message("明天见") != null, 10000, "the stored message");
        assertEquals("1001", message("明天见").getString("senderId"));
        assertEquals("5001", message("明天见").getString("conversationId"));
        host.until(() -> Chat.find(chat, "明天见") != null, 10000, "the sent message shown");
    }

    /** Text left in the input box stays as the conversation's draft in the chat list. */
    @Test
    public void keepsTheUnsentTextAsADraft() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        ((EditText) chat.findViewById(R.id.message_content_et)).setText("还没写完");
        chat.finish();
        host.waitFor(MXChatActivity.class);
        host.until(() -> host.texts().contains("还没写完"), 10000, "the draft in the list");
    }

    /** Revoking one's own message revokes it at the server; deleting one removes it from the chat. */
    @Test
    public void revokesAndDeletesMessages() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        Chat.send(host, chat, "这条要撤回");
        host.until(() -> message("这条要撤回") != null, 10000, "the stored message");
        host.until(() -> Chat.find(chat, "这条要撤回") != null, 10000, "the sent message shown");

        Chat.act(host, chat, "这条要撤回", R.string.mx_ask_cancel_conversation_message);
        host.until(() -> "revoked_message".equals(message("这条要撤回").getString("message_type")), 10000, "the revoke");
        host.until(() -> Chat.find(chat, "这条要撤回") == null, 10000, "the revoked text gone");

        Chat.send(host, chat, "这条要删除");
        host.until(() -> Chat.find(chat, "这条要删除") != null, 10000, "the second message shown");
        Chat.act(host, chat, "这条要删除", R.string.mx_ask_delete_conversation_message);
        host.until(() -> Chat.find(chat, "这条要删除") == null, 10000, "the deleted message gone");
    }

    /** A host's interceptor, given when the chat opens, supplies its own row for a revoked message. */
    @Test
    public void showsTheHostsOwnRowForARevokedMessage() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        ChatManager chats = MXUIEngine.getInstance().getChatManager();
        chats.setChatStatesChangeListener(new ChatManager.ChatStatesChangeListener() {
            @Override
            public void onInitHeaderView(Context context, ChatConversation conversation, ChatController ctrl) {
            }

            @Override
            public MXChatMessageInterceptor onInitMessageAdapter(Context context, ChatConversation conversation) {
                return new MXChatMessageInterceptor() {
                    @Override
                    public RevokedMessageViewHolder getRevokedMessageViewHolder() {
                        return new RevokedMessageViewHolder() {
                            @Override
                            public View createCurrentView(Context context) {
                                TextView row = new TextView(context);
                                row.setText("有一条消息被撤回");
                                return row;
                            }

                            @Override
                            public void init(Context context, int position, List<ConversationMessage> messages) {
                            }
                        };
                    }
                };
            }
        });
        try {
            ConversationActivity chat = Chat.enter(host, tab, "李四");
            Chat.send(host, chat, "这条由定制行显示撤回");
            host.until(() -> message("这条由定制行显示撤回") != null, 10000, "the stored message");
            host.until(() -> Chat.find(chat, "这条由定制行显示撤回") != null, 10000, "the sent message shown");
            Chat.act(host, chat, "这条由定制行显示撤回", R.string.mx_ask_cancel_conversation_message);
            host.until(() -> Chat.find(chat, "有一条消息被撤回") != null, 10000, "the host's row for the revoked message");
        } finally {
            chats.setChatStatesChangeListener(null);
        }
    }

    /** Favouriting a received message adds it to the user's favourites at the server. */
    @Test
    public void favouritesAMessage() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        Chat.act(host, chat, "张三你好", R.string.mx_ask_collection_conversation_message);
        host.until(() -> store.find("kitCollections", "message_id", "6001") != null, 10000, "the favourite");
        assertEquals("1001", store.find("kitCollections", "message_id", "6001").getString("userId"));
    }

    /** Forwarding a message into another conversation sends it there. */
    @Test
    public void forwardsAMessageToAnotherConversation() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        Chat.act(host, chat, "张三你好", R.string.mx_ask_forward_conversation_message);
        ConversationSelecterActivity selecter = host.waitFor(ConversationSelecterActivity.class);
        host.until(() -> Chat.find(selecter, "财务讨论组") != null, 10000, "the conversations to pick");
        ListView list = selecter.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Chat.find(list.getChildAt(i), "财务讨论组") != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        host.until(() -> forwarded() != null, 10000, "the forwarded message at the server");
        assertEquals("1001", forwarded().getString("senderId"));
    }

    /** Double-tapping a received text opens it in the full-text view. */
    @Test
    public void opensAMessageInFullOnDoubleTap() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        TextView text = Chat.reveal(host, chat, "下午三点开会");
        for (int i = 0; i < 2; i++) {
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        ConversationChatDetailActivity detail = host.waitFor(ConversationChatDetailActivity.class);
        host.until(() -> Chat.find(detail, "下午三点开会") != null, 10000, "the full text");
    }

    /** Typing "@" in a group picks a member; the mention goes out in the message. */
    @Test
    public void mentionsAMember() {
        ChatTab.signIn(host, "zhangsan", "zs123456");
        MXAPI.getInstance(chatApp()).saveCachePerson(chatApp(), 1002, "李四", "lisi", "", "lisi");
        ConversationActivity chat = Chat.enter(host, ChatTab.show(host), "财务讨论组");
        EditText input = chat.findViewById(R.id.message_content_et);
        input.setText("@");
        host.step();
        ConversationAtPersonActivity picker = host.waitFor(ConversationAtPersonActivity.class);
        ListView people = picker.findViewById(R.id.contact_list);
        host.until(() -> Chat.find(picker, "李四") != null, 10000, "the members");
        people.performItemClick(people.getChildAt(0), 0, 0);
        host.until(picker::isFinishing, 10000, "the pick");
        host.until(() -> input.getText().toString().startsWith("@李四"), 10000, "the mention in the input");

        input.append("请核对");
        chat.findViewById(R.id.message_send_btn).performClick();
        host.until(() -> message("@李四 请核对") != null, 10000, "the message with the mention");
        assertEquals("5002", message("@李四 请核对").getString("conversationId"));
        host.until(() -> Chat.find(chat, "@李四 请核对") != null, 10000, "the sent message shown");
    }

    /** A voice message received in a chat is downloaded and played when tapped. */
    @Test
    public void playsAReceivedVoiceMessage() throws IOException {
        byte[] sound = "#!AMR\n\u0004\u0001".getBytes(StandardCharsets.ISO_8859_1);
        String fileId = chatFile("voice.amr", "audio/amr", sound);
        KitChatHandler.post(Backend.server(), "5001", "1002", "voice_file", "", false, fileId);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        ListView list = chat.findViewById(R.id.listview);
        host.until(() -> {
            list.setSelection(list.getCount() - 1);
            return voice(list) != null;
        }, 10000, "the voice message");
        voice(list).performClick();

        File played = new File(chat.getDir("voice", Context.MODE_PRIVATE), fileId + ".amr");
        host.until(AudioMediaManager.getInstance()::isPlaying, 10000, "the voice playing");
        assertArrayEquals(sound, Files.readAllBytes(played.toPath()));
        host.until(() -> !AudioMediaManager.getInstance().isPlaying(), 10000, "the end of the voice");
    }

    /** A voice message whose file name has no extension is downloaded and played when tapped too. */
    @Test
    public void playsAReceivedVoiceMessageNamedWithoutExtension() {
        byte[] sound = "#!AMR\n\u0004\u0001".getBytes(StandardCharsets.ISO_8859_1);
        String fileId = chatFile("voice", "audio/amr", sound);
        JSONObject message = KitChatHandler.post(Backend.server(), "5001", "1002", "voice_file", "", false, fileId);
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
            ListView list = chat.findViewById(R.id.listview);
            host.until(() -> {
                list.setSelection(list.getCount() - 1);
                return lastVoice(list) != null;
            }, 10000, "the voice message");
            lastVoice(list).performClick();

            host.until(AudioMediaManager.getInstance()::isPlaying, 10000, "the voice playing");
            host.until(() -> !AudioMediaManager.getInstance().isPlaying(), 10000, "the end of the voice");
        } finally {
            store.list("chatMessages").remove(message); // the other voice test taps the chat's first voice message
        }
    }

    /** A video received in a chat is downloaded, once the mobile-data prompt is confirmed, and played when tapped. */
    @Test
    public void playsAReceivedVideo() {
        byte[] clip = new byte[4096];
        String fileId = chatFile("clip.mp4", "video/mp4", clip);
        KitChatHandler.post(Backend.server(), "5001", "1001", "video", "", false, fileId);
        ConversationActivity chat = Chat.open(host, "lisi", "ls123456", "张三");
        ListView list = chat.findViewById(R.id.listview);
        host.until(() -> {
            list.setSelection(list.getCount() - 1);
            return shown(list, R.id.video_click_area) != null;
        }, 30000, "the video message");
        shown(list, R.id.video_click_area).performClick();

        ConversationMessageRecordPreviewActivity preview = host.waitFor(ConversationMessageRecordPreviewActivity.class);
        host.until(() -> SignIn.shownDialog() != null, 20000, "the mobile-data prompt");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        VideoView player = preview.findViewById(R.id.surface_camera);
        host.until(() -> player.isPlaying() && !preview.findViewById(R.id.download_mask).isShown(), 20000, "the downloaded video playing");
    }

    /**
     * With read receipts on in the user's network (its login preferences), the shown messages of
     * the other member are marked read at the server, and the user's own message that the other has
     * not read shows as unread.
     */
    @Test
    public void sendsAndShowsReadReceipts() {
        JSONObject receipts = new JSONObject();
        receipts.put("network_id", 1);
        receipts.put("message_receipt_enable", "true");
        store.list("kitNetworkPreferences").add(receipts);
        JSONObject received = store.find("chatMessages", "id", "6003");
        Object readBy = received.remove("readBy");
        try {
            ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
            Chat.reveal(host, chat, "下午三点开会");
            host.until(() -> received.getJSONArray("readBy") != null && received.getJSONArray("readBy").contains("1001"),
                    20000, "the read receipt at the server");
            Chat.reveal(host, chat, "你好，有什么事？");
            host.until(() -> Chat.find(chat, chat.getString(R.string.mx_message_unread)) != null, 20000, "the unread mark");
        } finally {
            store.list("kitNetworkPreferences").remove(receipts);
            if (readBy != null) {
                received.put("readBy", readBy);
            } else {
                received.remove("readBy");
            }
        }
    }

    /**
     * An advanced public account's menus show under its chat; tapping an API menu sends the menu's
     * event to the server.
     */
    @Test
    public void sendsAPublicAccountMenuEvent() {
        JSONObject account = store.find("kitOcuOwners", "id", "9301");
        JSONObject basic = account.getJSONObject("ocu_info");
        JSONObject info = (JSONObject) basic.clone();
        JSONObject menu = new JSONObject();
        menu.put("id", 9331);
        menu.put("name", "报修");
        menu.put("menu_type", 2);
        info.put("account_level", "advanced");
        info.put("menus", new JSONArray(Collections.singletonList(menu)));
        account.put("ocu_info", info);
        try {
            ConcreteLogin.getInstance().startMXContactsActivity(ChatTab.open(host, "zhangsan", "zs123456"));
            host.waitFor(MXContactsActivity.class);
            Screen.tap(host, "公众号");
            host.waitFor(ContactPublicGridActivity.class);
            Screen.tap(host, "行政服务");
            ConversationActivity chat = host.waitFor(ConversationActivity.class);
            host.until(() -> Chat.find(chat, "报修") != null, 20000, "the account's menu");
            View item = Chat.find(chat, "报修");
            while (!(item instanceof OcuMenuView)) {
                item = (View) item.getParent();
            }
            item.performClick();
            host.until(() -> store.find("chatOcuMenuEvents", "menuId", "9331") != null, 20000, "the menu event at the server");
            assertEquals("1001", store.find("chatOcuMenuEvents", "menuId", "9331").getString("userId"));
        } finally {
            account.put("ocu_info", basic);
        }
    }

    private static View voice(ListView list) {
        return shown(list, R.id.message_voice_play_anim_tv);
    }

    /** The shown voice message lowest in the list, or null. */
    private static View lastVoice(ListView list) {
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View play = list.getChildAt(i).findViewById(R.id.message_voice_play_anim_tv);
            if (play != null && play.isShown()) {
                return play;
            }
        }
        return null;
    }

    /** The shown view with that id in the list's rows, or null. */
    private static View shown(ListView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(id);
            if (play != null && play.isShown()) {
                return play;
            }
        }
        return null;
    }

    /** A screenshot taken in a chat, where the company allows screenshots, is announced in the chat. */
    @Test
    public void announcesAScreenshot() {
        JSONObject settings = store.object("kitClientSettings");
        settings.put("allow_screenshot", true);
        try {
            ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
            int before = store.list("chatMessages").size();
            Robolectric.setupContentProvider(Screenshots.class, "media");
            chat.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            host.until(() -> {
                for (int i = before; i < store.list("chatMessages").size(); i++) {
                    JSONObject message = store.list("chatMessages").getJSONObject(i);
                    if ("5001".equals(message.getString("conversationId")) && "true".equals(message.getString("system"))) {
                        return "1001".equals(message.getString("senderId"));
                    }
                }
                return false;
            }, 10000, "the screenshot notice at the server");
        } finally {
            settings.remove("allow_screenshot");
        }
    }

    /** The device's image store, holding a screenshot just taken. */
    public static class Screenshots extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_0001.png", System.currentTimeMillis() / 1000});
            return cursor;
        }
    }

    private static android.app.Application chatApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private JSONObject forwarded() {
        for (Object item : store.list("chatMessages")) {
            JSONObject message = (JSONObject) item;
            if ("5002".equals(message.getString("conversationId")) && "张三你好".equals(message.getString("body"))) {
                return message;
            }
        }
        return null;
    }

    private JSONObject message(String body) {
        return store.find("chatMessages", "body", body);
    }

    /** A chat file on the server with the given content; its id. */
    private String chatFile(String name, String type, byte[] data) {
        String fileId = store.nextId();
        JSONObject file = new JSONObject();
        file.put("id", fileId);
        file.put("name", name);
        file.put("size", data.length);
        file.put("content_type", type);
        file.put("download_url", "/api/v1/files/" + fileId + "/download");
        file.put("data", data);
        store.list("kitFiles").add(file);
        return fileId;
    }
}
