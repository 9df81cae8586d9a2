/*
 * Acts as another app sharing several files: it writes two UTF-8 files into the public Downloads
 * directory, sends ACTION_SEND_MULTIPLE with their file URIs, picks conversation 5001 in
 * ConversationSelecterActivity and then reads back what the test server stored. The helper sent
 * joins each chat message to its stored file through file_id and keeps only file messages from
 * sender 1001 in conversation 5001. The byte arrays written to disk are the same ones compared
 * with the stored data, so editing a file's contents needs no other change.
 */
package lorravan.com.componentlibrary.client.activity;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Files another app shares with this one (its share target in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class LaunchShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Several files, their names with Chinese characters and a space, go whole to the chat picked. */
    @Test
    public void sharedFilesWithChineseNamesArriveWholeInThePickedChat() throws Exception {
        SignIn.as(host, "zhangsan", "zs123456");
        // Conversation 5001 of user 1001 has to be in the local database before sharing, since the
        // picker below is searched for that conversation id.
        host.until(() -> DBStoreHelper.getInstance(app).queryConversationByID(5001, 1001) != null, 20000, "the synced chats");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is not needed: Files.write only requires the directory to exist,
        // whether it is made here or was already there.
        downloads.mkdirs();
        byte[] budget = "项目,金额\n差旅,1200\n".getBytes(StandardCharsets.UTF_8);
        byte[] minutes = "会议纪要：下周一上线".getBytes(StandardCharsets.UTF_8);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(Files.write(new File(downloads, "预算 表.csv").toPath(), budget).toFile()));
        uris.add(Uri.fromFile(Files.write(new File(downloads, "会议纪要.txt").toPath(), minutes).toFile()));

        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the Application
        // context, not from an activity.
        app.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ConversationSelecterActivity selecter = host.waitFor(ConversationSelecterActivity.class);
        ListView list = selecter.findViewById(R.id.list);
        // Items that are not a Conversation are skipped, and every item with id 5001 is clicked,
        // with its position passed as both position and row id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Conversation && ((Conversation) item).getConversation_id() == 5001) {
                list.performItemClick(null, i, i);
            }
        }
        host.until(() -> sent("预算 表.csv") != null && sent("会议纪要.txt") != null, 30000, "the two file messages");
        assertArrayEquals(budget, (byte[]) sent("预算 表.csv").get("data"));
        assertArrayEquals(minutes, (byte[]) sent("会议纪要.txt").get("data"));
    }

    /** The file of that name that a file message of zhangsan's in conversation 5001 carries, as the server stored it. */
    private static JSONObject sent(String name) {
        Store store = Backend.server().store();
        for (Object o : store.list("chatMessages")) {
            JSONObject m = (JSONObject) o;
            // A message without file_id makes String.valueOf give "null", so a lookup is still
            // made, and the file null check below rejects the message.
            JSONObject file = store.find("kitFiles", "id", String.valueOf(m.getString("file_id")));
            if ("5001".equals(m.getString("conversationId")) && "1001".equals(m.getString("senderId"))
                    && "file".equals(m.getString("message_type")) && file != null && name.equals(file.getString("name"))) {
                return file;
            }
        }
        return null;
    }
}
