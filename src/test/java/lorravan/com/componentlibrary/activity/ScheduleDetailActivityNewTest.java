/*
 * Tests of the schedule detail screen against the fake backend's "schedules" list. open() signs in
 * and starts the screen from the application context with sch_id and app_id 202, then waits for
 * it. copyOf3001 copies a seed schedule under a new id before a test changes it. The tests cover
 * confirming as a participant, deleting as the creator and sharing to a work group; they read
 * results back from the store or from the next started intent.
 */
package lorravan.com.componentlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.ShareLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 日程详情 as Fragment1, the search and the schedule push open it (extras sch_id, app_id): view, confirm, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private ScheduleDetailActivityNew open(String loginName, String password, String schId) {
        SignIn.as(host, loginName, password);
        // NEW_TASK is required here because the start comes from the Application context, not from
        // an activity.
        app.startActivity(new Intent(app, ScheduleDetailActivityNew.class).putExtra("sch_id", schId).putExtra("app_id", "202")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.waitFor(ScheduleDetailActivityNew.class);
    }

    private JSONObject schedule(String schId) {
        // Returns null when no row has that schId, which the deletion test asserts on.
        return Backend.server().store().find("schedules", "schId", schId);
    }

    /** The test's own copy of seed schedule 3001 (张三's, 李四 to confirm), so that no other test sees the change. */
    public static void copyOf3001(String schId, String title) {
        // Serialising the seed and parsing it again gives an independent deep copy, so changing
        // schId and the title leaves 3001 as it was.
        JSONObject copy = JSON.parseObject(Backend.server().store().find("schedules", "schId", "3001").toJSONString());
        copy.put("schId", schId);
        copy.put("schTitle", title);
        Backend.server().store().list("schedules").add(copy);
    }

    @Test
    public void aParticipantSeesTheScheduleAndConfirmsIt() {
        copyOf3001("3101", "待确认的会");
        ScheduleDetailActivityNew detail = open("lisi", "ls123456", "3101");
        host.until(() -> host.texts().contains("日程主题：待确认的会"), 10000, "the detail");
        assertEquals("待确认", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        assertTrue(host.texts().contains("提前10分钟"));
        // A participant gets no delete button; only the creator's view shows 删除.
        assertFalse(host.texts().contains("删除"));

        ScheduleMainActivityTest.click(detail.getWindow().getDecorView(), "确认");
        // The screen finishes itself once the confirmation has been sent.
        host.until(detail::isFinishing, 10000, "the confirmation");

        // The confirming user's id, 1002, has to appear in the copy's confirmed array.
        assertTrue(schedule("3101").getJSONArray("confirmed").contains("1002"));
    }

    @Test
    public void theCreatorDeletesTheScheduleAndItIsGoneWhenOpenedAgain() {
        copyOf3001("3102", "待删除的会");
        ScheduleDetailActivityNew detail = open("zhangsan", "zs123456", "3102");
        host.until(() -> host.texts().contains("日程主题：待删除的会"), 10000, "the detail");
        ScheduleMainActivityTest.click(detail.getWindow().getDecorView(), "删除");
        ((AlertDialog) SignIn.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(detail::isFinishing, 10000, "the deletion");
        assertNull(schedule("3102"));

        // Opening the removed id again must show the deleted-schedule message and not fail.
        app.startActivity(new Intent(app, ScheduleDetailActivityNew.class).putExtra("sch_id", "3102").putExtra("app_id", "202")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(ScheduleDetailActivityNew.class);
        host.until(() -> host.texts().contains("该日程已被删除"), 10000, "the deleted schedule's message");
    }

    @Test
    public void sharingToAWorkGroupHandsTheKitALinkBackToTheSchedule() {
        ScheduleDetailActivityNew detail = open("zhangsan", "zs123456", "3001");
        host.until(() -> host.texts().contains("日程主题：部门周例会"), 10000, "the detail");
        ScheduleMainActivityTest.click(detail.getWindow().getDecorView(), "分享");
        AlertDialog dialog = (AlertDialog) SignIn.shownDialog();
        // Item position 1 is the second choice in the share dialog's list, and it must be checked
        // before the positive button.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the share code run and start the kit's activity.
        shadowOf(Looper.getMainLooper()).idle();

        // peekNextStartedActivity reads the intent without taking it out of the shadow's queue.
        Intent share = shadowOf(app).peekNextStartedActivity();
        assertEquals(102, share.getIntExtra("app2appType", 0));
        ShareLink link = (ShareLink) share.getSerializableExtra("SHARE_LINK");
        assertEquals("分享日程", link.getTitle());
        // The link has to begin with fields separated by "|", the second of which is app 202 and
        // the third schedule 3001; the failure message prints the whole URL.
        assertTrue(link.getAppUrl(), link.getAppUrl().startsWith("RC1001|202|3001|"));
    }
}
