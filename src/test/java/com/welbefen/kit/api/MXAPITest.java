/*
 * Tests of MXAPI's calls for other apps, each run after zhangsan has logged in through KitLogin in
 * @Before. The pick calls go through App2AppBlankActivity: the API starts it from caller, blank()
 * builds it from that intent, and the test reads the picker request it started for a result. The
 * test then feeds back a result carrying that request's callbackIndex. Callback results land in
 * results. The share tests pick a conversation in ConversationSelecterActivity and find the
 * message in the server's chatMessages.
 */
package com.welbefen.kit.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.welbefen.kit.KitLogin;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;
import testsupport.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MXAPITest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * A plain activity set up by Robolectric, so the activities the API starts from it can be read
     * back from its shadow.
     */
    private final Activity caller = Robolectric.setupActivity(Activity.class);
    /**
     * The callbacks add to this in order: an MXUser for a single pick, a List for a multiple pick,
     * and AddressContact items for address contacts.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startKit() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
    }

    /** A single pick from the directory: the picker's person reaches the caller's callback. */
    @Test
    public void selectUserHandsThePickedUserToTheCaller() {
        // The third argument chooses a multiple pick (true in the next test). The fourth argument
        // shows up as isAllDept in the picker's parameters.
        MXAPI.getInstance(caller).selectUser(caller, "选择审批人", false, true, userCallback());
        Activity blank = blank();
        ShadowActivity.IntentForResult picker = shadowOf(blank).getNextStartedActivityForResult();
        // The request codes asserted are 18881 for a single pick, 18882 for a multiple pick and
        // 18884 for address contacts.
        assertEquals(18881, picker.requestCode);
        ContactsParams params = (ContactsParams) picker.intent.getSerializableExtra("mxkit_contact_params");
        assertEquals("选择审批人", params.getHeadTitle());
        assertTrue(params.isAllDept());

        // The reply carries the chosen person under the parameters' callbackIndex. The API turns
        // the WBPersonPO into an MXUser with the same login name, and the blank activity finishes.
        shadowOf(blank).receiveResult(picker.intent, Activity.RESULT_OK, chosen(params, person(1002, "李四", "lisi")));
        assertEquals("lisi", ((MXUser) results.get(0)).getLoginName());
        assertTrue(blank.isFinishing());
    }

    /** A multiple pick starts from the given people and hands back every one chosen; backing out calls nothing. */
    @Test
    public void selectUsersHandsBackAllPickedAndNothingWhenCancelled() {
        MXAPI.getInstance(caller).selectUser(caller, "选择", true, false, new ArrayList<>(Arrays.asList("1002")), userCallback());
        Activity blank = blank();
        ShadowActivity.IntentForResult picker = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals(18882, picker.requestCode);
        ContactsParams params = (ContactsParams) picker.intent.getSerializableExtra("mxkit_contact_params");
        // The preselected ids reach the picker unchanged.
        assertEquals(Arrays.asList("1002"), params.getSelectedPersons());
        shadowOf(blank).receiveResult(picker.intent, Activity.RESULT_OK,
                chosen(params, person(1002, "李四", "lisi"), person(1001, "张三", "zhangsan")));
        // Two people chosen arrive as one List of size two, which is added as a single entry.
        assertEquals(2, ((List<?>) results.get(0)).size());

        MXAPI.getInstance(caller).selectUser(caller, "选择", true, false, userCallback());
        Activity again = blank();
        // A cancel with no data adds nothing, so results still holds only the first pick, and the
        // blank activity finishes anyway.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertTrue(again.isFinishing());
    }

    /** Phone contacts picked in the address-book screen reach the caller as names and numbers. */
    @Test
    public void selectAddressContactsHandsThePickedContactsToTheCaller() {
        MXAPI.getInstance(caller).selectAddressContacts(caller, "发送名片", new AddressContactsCallback() {
            @Override
            public void onResult(List<AddressContact> result) {
                results.addAll(result);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError mxError) {
            }

            @Override
            public void onLoading() {
            }
        });
        Activity blank = blank();
        ShadowActivity.IntentForResult picker = shadowOf(blank).getNextStartedActivityForResult();
        // The title reaches the address picker as page_title. The reply below returns LocalContact
        // items under selected_local_contacts, together with the request's callbackIndex.
        assertEquals(18884, picker.requestCode);
        assertEquals("发送名片", picker.intent.getStringExtra("page_title"));

        LocalContact contact = new LocalContact();
        contact.setName("王五");
        contact.setPhone("13900000003");
        Intent data = new Intent().putExtra("selected_local_contacts", new ArrayList<>(Arrays.asList(contact)))
                .putExtra("callbackIndex", picker.intent.getStringExtra("callbackIndex"));
        shadowOf(blank).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // The contact's phone comes back as its phoneNumber.
        AddressContact result = (AddressContact) results.get(0);
        assertEquals("王五", result.getName());
        assertEquals("13900000003", result.getPhoneNumber());
    }

    /** A link shared to a chat goes out as a link message in the conversation picked. */
    @Test
    public void aLinkSharedToAChatIsSentInThePickedConversation() {
        ShareLink link = new ShareLink();
        link.setTitle("年度报告");
        link.setUrl("https://example.com/report");
        // Waits until conversation 5001 for user 1001 is in the local database, so that it can be
        // found and picked in the selecter.
        host.until(() -> DBStoreHelper.getInstance(app).queryConversationByID(5001, 1001) != null, 10000, "the synced chats");
        MXAPI.getInstance(caller).shareToChat(caller, link);
        pick(host.waitFor(ConversationSelecterActivity.class), 5001);
        // The message is checked on the server: sent returns the last share_link message from 1001
        // in conversation 5001.
        host.until(() -> sent("5001", "share_link") != null, 10000, "the message");
        assertEquals("https://example.com/report", sent("5001", "share_link").getString("url"));
    }

    /** A news text (with the news app's "-来自凤凰新闻" suffix) shared to the circle opens the circle's share screen on its link. */
    @Test
    public void aNewsTextSharedToTheCircleOpensTheShareScreenOnItsLink() {
        MXAPI.getInstance(caller).shareTextToCircle(caller, "油价今晚下调 http://news.example.com/a/123 -来自凤凰新闻");
        // shareTextToCircle starts the share screen directly from caller, with no blank activity
        // between them. Only the link in the text ends up in its ShareLink.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NewMessageShareGraphActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://news.example.com/a/123", ((ShareLink) intent.getSerializableExtra("MXKIT_WEB_SHARE_GRAPH")).getUrl());
    }

    /** A file shared to a chat is uploaded (tus) and goes out as a file message carrying it. */
    @Test
    public void aFileSharedToAChatIsUploadedAndSent() throws Exception {
        // The temp file holds UTF-8 text. The server's kitFiles record named by the message's
        // file_id must hold exactly these bytes.
        File file = File.createTempFile("季度计划", ".txt");
        byte[] content = "第一季度：完成系统上线".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        host.until(() -> DBStoreHelper.getInstance(app).queryConversationByID(5001, 1001) != null, 10000, "the synced chats");
        MXAPI.getInstance(caller).shareFileToChat(caller, file.getAbsolutePath());
        pick(host.waitFor(ConversationSelecterActivity.class), 5001);
        // The wait here is longer than for the other shares, because the upload comes before the
        // message.
        host.until(() -> sent("5001", "file") != null, 20000, "the file message");
        JSONObject uploaded = Backend.server().store().find("kitFiles", "id", sent("5001", "file").getString("file_id"));
        assertArrayEquals(content, (byte[]) uploaded.get("data"));
    }

    /** A location goes to the picked chat as the location plugin's message. */
    @Test
    public void aLocationSharedToAChatIsSentAsALocationMessage() {
        host.until(() -> DBStoreHelper.getInstance(app).queryConversationByID(5002, 1001) != null, 10000, "the synced chats");
        MXAPI.getInstance(caller).shareLocationToChat(caller, "三楼会议室", "北京市朝阳区", "", 39.9, 116.4);
        // The host steps once before the selecter is waited for.
        host.step();
        pick(host.waitFor(ConversationSelecterActivity.class), 5002);
        // The location message is matched on its whole string form, which must contain the place
        // name and mx_location.
        host.until(() -> String.valueOf(sent("5002", null)).contains("三楼会议室"), 10000, "the location message");
        assertTrue(String.valueOf(sent("5002", null)).contains("mx_location"));
    }

    /** Mail needs the licensed mail module; the server licenses none, so the compose screen refuses. */
    @Test
    public void aShareToMailIsRefusedWithoutTheMailLicence() {
        MXAPI.getInstance(caller).shareToMail(caller, Uri.parse("file:///sdcard/report.pdf"));
        host.step();
        // The compose screen is created but does not stay current, and the toast shows the kit's
        // licence text.
        assertTrue(host.created.contains(MessageCompose.class));
        assertFalse(host.current() instanceof MessageCompose);
        assertEquals(app.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the list row whose item is a Conversation with that id, skipping rows of other types.
     * If nothing matches, the test fails with an AssertionError.
     */
    private static void pick(ConversationSelecterActivity selecter, int conversationId) {
        ListView list = selecter.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Conversation && ((Conversation) item).getConversation_id() == conversationId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no conversation " + conversationId + " to pick");
    }

    /** The last message of that type (any when null) that zhangsan sent to the conversation, as the server stored it. */
    private static JSONObject sent(String conversationId, String type) {
        // Scans every chatMessages record and keeps the last match in list order. It returns null
        // when nothing matched.
        JSONObject last = null;
        for (Object o : Backend.server().store().list("chatMessages")) {
            JSONObject m = (JSONObject) o;
            if (conversationId.equals(m.getString("conversationId")) && "1001".equals(m.getString("senderId"))
                    && (type == null || type.equals(m.getString("message_type")))) {
                last = m;
            }
        }
        return last;
    }

    /** The App2AppBlankActivity the API started, created with the intent the API gave it. */
    private Activity blank() {
        // Takes the next activity started from caller and asserts it is App2AppBlankActivity. It
        // then builds that activity with the same intent through setup, so it runs as it would
        // after being started.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(App2AppBlankActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(App2AppBlankActivity.class, intent).setup().get();
    }

    /** What the contact picker returns: the chosen people and the caller's key from its parameters. */
    private static Intent chosen(ContactsParams params, WBPersonPO... persons) {
        // Mirrors the picker's reply: the chosen people under result_for_choice, and the
        // callbackIndex from the request's parameters.
        ContactsResult result = new ContactsResult();
        result.setPersonResult(new ArrayList<>(Arrays.asList(persons)));
        return new Intent().putExtra("result_for_choice", result).putExtra("callbackIndex", params.getCallbackIndex());
    }

    /**
     * Only the id, name and login name are set, which is all these tests read back.
     */
    private static WBPersonPO person(int id, String name, String loginName) {
        WBPersonPO person = new WBPersonPO();
        person.setId(id);
        person.setName(name);
        person.setLogin_name(loginName);
        return person;
    }

    /**
     * Single picks add an MXUser and multiple picks add a List. The status callbacks do nothing.
     */
    private UserCallback userCallback() {
        return new UserCallback() {
            @Override
            public void onResult(MXUser user) {
                results.add(user);
            }

            @Override
            public void onResult(List<MXUser> users) {
                results.add(users);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError mxError) {
            }

            @Override
            public void onLoading() {
            }
        };
    }
}
