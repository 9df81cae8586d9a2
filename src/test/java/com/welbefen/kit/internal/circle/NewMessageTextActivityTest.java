/*
 * Tests the circle's text composer: a full post with a picture, a topic and a mention, a post with
 * a topic created on the spot, the refusal of a blank post, and the smiley panel's delete key.
 * Each test signs in through the circle tab, opens the composer and waits for each screen to be on
 * top before acting. posted finds a stored message by a piece of its body while iterating over an
 * array snapshot of the list. grid searches the view tree for the first shown GridView, which is
 * how the smiley panel's current page is reached.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTextActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** "Post a message" sends the text with a picture from the album, a topic and a mention to the user's group. */
    @Test
    public void postsTextWithAPictureATopicAndAMention() throws IOException {
        // Known bytes written to app storage, so the file stored on the server can be compared
        // with them byte for byte.
        byte[] picture = "a picture from the album".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getFilesDir(), "report.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startSendText(circle, "发布消息");
        host.waitFor(NewMessageTextActivity.class);
        Screen.type(host, R.id.text, "季度报告已上传");

        Screen.click(host, R.id.add_camera);
        Screen.tap(host, "从相册选择");
        Activity gallery = host.waitFor(GalleryActivity.class);
        // The gallery's own UI is not driven: the test sets its result to the file's path with the
        // original-image flag on and finishes it, as a pick would.
        gallery.setResult(Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{file.getPath()})
                .putExtra("IS_ORIGN_IMAGE_ENABLE", true));
        gallery.finish();
        host.waitFor(NewMessageTextActivity.class);

        Screen.click(host, R.id.add_topic);
        host.waitFor(MessageTopicChangeActivity.class);
        Screen.tap(host, "年度计划");
        Screen.click(host, R.id.title_right_button);
        host.waitFor(NewMessageTextActivity.class);

        Screen.click(host, R.id.add_at);
        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "李四");
        Screen.click(host, R.id.select_finish_btn);
        host.waitFor(NewMessageTextActivity.class);

        Screen.click(host, R.id.title_right_button);
        host.until(() -> posted("季度报告已上传") != null, 15000, "the post on the server");
        JSONObject post = posted("季度报告已上传");
        assertTrue(post.getString("body"), post.getString("body").contains("@李四"));
        // The topic list must be exactly [9101], the seeded topic picked above.
        assertEquals("[9101]", post.getJSONArray("topics").toJSONString());
        assertEquals(1, post.getJSONArray("attachments").size());
        // The attachment entry is the id of a kitFiles row, whose data must equal the bytes
        // written above.
        assertArrayEquals(picture, (byte[]) store.find("kitFiles", "id", post.getJSONArray("attachments").get(0)).get("data"));
        host.until(() -> host.current() instanceof MXCircleActivity, 10000, "back on the circle");
    }

    /** A topic created while composing is ticked once: the post carries it once. */
    @Test
    public void postsANewlyCreatedTopicOnce() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startSendText(circle, "发布消息");
        host.waitFor(NewMessageTextActivity.class);
        Screen.type(host, R.id.text, "新话题的第一条");
        Screen.click(host, R.id.add_topic);
        host.waitFor(MessageTopicChangeActivity.class);
        Screen.click(host, R.id.new_topic);
        host.waitFor(TopicCreateActivity.class);
        Screen.type(host, R.id.searchName, "新建的话题");
        Screen.click(host, R.id.title_right_button);
        host.waitFor(MessageTopicChangeActivity.class);
        Screen.waitText(host, "新建的话题");
        // The new topic is expected to come back already ticked, so the list is confirmed without
        // tapping it.
        Screen.click(host, R.id.title_right_button);
        host.waitFor(NewMessageTextActivity.class);

        Screen.click(host, R.id.title_right_button);
        host.until(() -> posted("新话题的第一条") != null, 15000, "the post on the server");
        int created = store.find("circleTopics", "name", "新建的话题").getIntValue("id");
        // Builds "[id]" from the created topic's id, so a topic carried twice would read "[id,id]"
        // and fail.
        assertEquals("[" + created + "]", posted("新话题的第一条").getJSONArray("topics").toJSONString());
    }

    /** A post with neither text nor attachment is refused before anything is sent. */
    @Test
    public void anEmptyPostIsRefused() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        // Counted before composing, so any new stored message, not just one with this text, fails
        // the last check.
        int before = store.list("circleMessages").size();
        ConcreteLogin.getInstance().startSendText(circle, "发布消息");
        host.waitFor(NewMessageTextActivity.class);
        // Three spaces: text that is only whitespace counts as no text.
        Screen.type(host, R.id.text, "   ");
        Screen.click(host, R.id.title_right_button);
        assertEquals(app.getString(R.string.mx_toast_message_content_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof NewMessageTextActivity);
        assertEquals(before, store.list("circleMessages").size());
    }

    /** With the cursor inside the text, the smiley panel's delete key deletes the character before the cursor, not the smiley at the end. */
    @Test
    public void theSmileyDeleteKeyDeletesBeforeTheCursor() {
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startSendText(circle, "发布消息");
        NewMessageTextActivity compose = host.waitFor(NewMessageTextActivity.class);
        EditText text = compose.findViewById(R.id.text);
        Screen.type(host, R.id.text, "明天见");
        // Cursor after the third and last character, so the smiley goes at the end.
        text.setSelection(3);
        Screen.click(host, R.id.add_smiley);
        host.until(() -> grid(compose.findViewById(R.id.smiley_panel_flipper)) != null, 10000, "the smiley panel");
        GridView smileys = grid(compose.findViewById(R.id.smiley_panel_flipper));
        // Item 0 inserts its smiley at the cursor, giving "明天见[smile]".
        smileys.performItemClick(null, 0, 0);
        host.step();
        assertEquals("明天见[smile]", text.getText().toString());

        // Cursor moves to after the first character.
        text.setSelection(1);
        // The last grid item is the delete key; it removes the character before the cursor, so
        // "明天见[smile]" becomes "天见[smile]".
        smileys.performItemClick(null, smileys.getCount() - 1, 0);
        host.step();
        assertEquals("天见[smile]", text.getText().toString());
    }

    private static GridView grid(View view) {
        // Only a grid that is shown counts, so hidden pages of the flipper are skipped.
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        // Depth-first over children; the loop body runs only for a ViewGroup, so a leaf that is
        // not a shown grid returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject posted(String text) {
        // a copy: the stand-in's thread may be adding the post while the test looks
        for (Object item : store.list("circleMessages").toArray()) {
            // Returns the first message whose body contains the text anywhere.
            if (((JSONObject) item).getString("body").contains(text)) {
                return (JSONObject) item;
            }
        }
        return null;
    }
}
