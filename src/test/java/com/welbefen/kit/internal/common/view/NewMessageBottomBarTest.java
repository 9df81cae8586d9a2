/*
 * Tests where the circle composer's bottom bar sends the user. Each button's click is followed by
 * reading the next activity the host activity started for a result, and its target class, request
 * code and extras are checked. Attachment counts are passed in through updateAttachmentsSize. The
 * same bar is reused, with a send group set partway so the @ button changes target.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NewMessageBottomBarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The composer bar opens the gallery, the @ choosers (group members for a private group) and the topics, each for its result. */
    @Test
    public void opensThePickersOfTheComposer() {
        SignIn.as(host, "zhangsan", "zs123456");
        // Write-storage permission is granted before the camera button is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity composer = Robolectric.buildActivity(Activity.class).setup().get();
        NewMessageBottomBar bar = new NewMessageBottomBar(composer, null);
        // Two attachments are already counted, which the gallery intent must carry under
        // INTENT_KEY_CURRENT_ATTACHMENTS_SIZE.
        bar.updateAttachmentsSize(2);

        bar.findViewById(R.id.add_camera).performClick();
        ListView choices = SignIn.shownDialog().findViewById(R.id.list);
        // The dialog item at position 1 is the one that opens GalleryActivity, with request code
        // 3.
        choices.performItemClick(choices.getChildAt(1), 1, 0);
        IntentForResult gallery = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(3, gallery.requestCode);
        assertEquals(2, gallery.intent.getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0));

        bar.findViewById(R.id.add_at).performClick();
        // With no send group set, @ opens the contacts screen.
        assertEquals(MXContactsActivity.class.getName(), shadowOf(composer).getNextStartedActivityForResult().intent.getComponent().getClassName());
        GroupPO closed = new GroupPO();
        closed.setId(33);
        // Once a group is set (id 33), @ opens CircleAtPersonActivity with request code 9 instead.
        bar.setSendGroup(closed);
        bar.findViewById(R.id.add_at).performClick();
        IntentForResult members = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(CircleAtPersonActivity.class.getName(), members.intent.getComponent().getClassName());
        assertEquals(9, members.requestCode);

        bar.findViewById(R.id.add_topic).performClick();
        IntentForResult topics = shadowOf(composer).getNextStartedActivityForResult();
        assertEquals(MessageTopicChangeActivity.class.getName(), topics.intent.getComponent().getClassName());
        assertEquals(14, topics.requestCode);

        // At 9 attachments the camera button is disabled.
        bar.updateAttachmentsSize(9);
        assertFalse(bar.findViewById(R.id.add_camera).isEnabled());
    }
}
