/*
 * Opens zhangsan's personal settings card after the organisation sync and edits the email field
 * through PeopleMessageEditActivity. open signs in, waits until the local data knows user 1001,
 * starts the card and waits for an email to show. One test saves a valid address and checks the
 * server and the card; the other types a malformed value and checks that nothing is saved and the
 * edit screen stays open.
 */
package lorravan.com.componentlibrary.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;

/** 个人设置 (BaseApplicationEnum.GRSZ): my card from the synced organisation, and editing one field. */
@RunWith(RobolectricTestRunner.class)
public class PeopleMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private PeopleMessageActivity open() {
        SignIn.as(host, "zhangsan", "zs123456");
        AppliationCenterDao dao = new AppliationCenterDao(app);
        // Waits on the signed-in user's own record, 1001, since the card shows that user.
        host.until(() -> "zhangsan".equals(dao.getLoginName("1001")), 20000, "the organisation sync");
        // Started from the Application context, so FLAG_ACTIVITY_NEW_TASK is needed.
        app.startActivity(new Intent(app, PeopleMessageActivity.class).putExtra("app_id", "104").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        PeopleMessageActivity profile = host.waitFor(PeopleMessageActivity.class);
        // An "@" among the texts means an email value is on the card, so its details have loaded.
        host.until(() -> host.texts().contains("@"), 10000, "my card");
        return profile;
    }

    /** Editing a field saves the whole profile on the server and shows the new value on return. */
    @Test
    public void anEditedFieldIsSavedOnTheServerAndShownOnMyCard() {
        // The server's current email is kept to find the email row by its text and to put it back
        // in finally.
        String email = Backend.server().store().find("users", "userId", "1001").getString("email");
        try {
            PeopleMessageActivity profile = open();
            assertTrue(host.texts().contains("张三"));
            click(profile.getWindow().getDecorView(), email);
            PeopleMessageEditActivity edit = host.waitFor(PeopleMessageEditActivity.class);
            ((EditText) edit.findViewById(R.id.et_value)).setText("zs@example.test");
            edit.findViewById(R.id.tv_save).performClick();
            // Returning to the profile screen is taken as the end of the save.
            host.until(() -> host.current() == profile, 10000, "the save");

            assertTrue(ShadowToast.showedToast("修改成功")); // the storage check may toast after it
            assertEquals("zs@example.test", Backend.server().store().find("users", "userId", "1001").getString("email"));
            host.until(() -> host.texts().contains("zs@example.test"), 10000, "the new value on my card");
        } finally {
            // Restores the original email even when an assertion fails, so later tests see the
            // seeded value.
            Backend.server().store().find("users", "userId", "1001").put("email", email);
        }
    }

    @Test
    public void aMalformedValueIsRefusedWithoutSaving() {
        PeopleMessageActivity profile = open();
        // Read after open here, since nothing has changed the email before this point.
        String email = Backend.server().store().find("users", "userId", "1001").getString("email");
        click(profile.getWindow().getDecorView(), email);
        PeopleMessageEditActivity edit = host.waitFor(PeopleMessageEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_value)).setText("not-an-address");
        edit.findViewById(R.id.tv_save).performClick();
        // A single step, not a wait, so the checks see what the click did right away.
        host.step();

        assertTrue(ShadowToast.showedToast("输入格式错误，请重新输入"));
        // The edit screen still running shows the refusal kept the user on it.
        assertFalse(edit.isFinishing());
        // The server still holds the email read before the edit.
        assertEquals(email, Backend.server().store().find("users", "userId", "1001").getString("email"));
    }
}
