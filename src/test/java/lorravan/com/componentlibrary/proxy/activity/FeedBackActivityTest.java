/*
 * Signs in as zhangsan, opens the settings app by its app code, and finds the 问题反馈 row by scanning
 * list items. In the feedback screen it writes into the first child of the layout and clicks the
 * second. It then waits for the thanks toast and checks that the backend stored the text under
 * userId 1001.
 */
package lorravan.com.componentlibrary.proxy.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 设置 → 问题反馈: the written feedback is sent to the office API and kept there with the user. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    @Test
    public void writtenFeedbackIsStoredWithTheUser() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        OpenAppUtil.startAppByAppCode(main, "app_setting", null, 0, null);
        ListView items = (ListView) content(host.waitFor(SettingActivity.class));
        int row = 0;
        // Row items are compared as strings, so the adapter's items are expected to be the labels
        // themselves.
        while (!"问题反馈".equals(items.getItemAtPosition(row))) {
            row++;
        }
        items.performItemClick(null, row, items.getItemIdAtPosition(row));

        // The form layout is taken as a text box at child 0 and the send control at child 1.
        ViewGroup form = (ViewGroup) content(host.waitFor(FeedBackActivity.class));
        ((EditText) form.getChildAt(0)).setText("通讯录搜索不到新同事");
        form.getChildAt(1).performClick();

        host.until(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 10000, "the thanks");
        assertEquals("1001", store.find("feedbacks", "content", "通讯录搜索不到新同事").getString("userId"));
    }

    private static android.view.View content(android.app.Activity screen) {
        // The first child of the content frame, which is the root of the activity's own layout.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
