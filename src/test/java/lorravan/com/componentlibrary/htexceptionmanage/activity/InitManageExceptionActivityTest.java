/*
 * Robolectric tests for the alert centre InitManageExceptionActivity. openAlerts() signs in and
 * starts the screen with the extras the app centre uses. counts() asks ExceptionAngleUtils for the
 * signed-in user's count of alerts not yet dealt with and collects whatever its callback delivers.
 * The tests check which alerts are listed and in what order, and that opening lisi's one unopened
 * alert removes the count.
 */
package lorravan.com.componentlibrary.htexceptionmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExceptionparameter;
import lorravan.com.componentlibrary.htexceptionmanage.utils.ExceptionAngleUtils;
import testsupport.AppHost;
import testsupport.SignIn;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitManageExceptionActivityTest {
    private final AppHost host = new AppHost();

    /** Opens the alert centre as the app centre does (BaseApplicationEnum.TXZX). */
    private InitManageExceptionActivity openAlerts(String loginName, String password) {
        Activity main = SignIn.as(host, loginName, password);
        main.startActivity(new Intent(main, InitManageExceptionActivity.class).putExtra("Type", true).putExtra("app_id", "208"));
        return host.waitFor(InitManageExceptionActivity.class);
    }

    /**
     * The callback adds to the list on whatever run the host steps. The loop polls up to 40 times
     * with a 50 ms sleep, about 2 seconds of sleeping, and stops at the first delivered value. If
     * no callback arrives in that time, the result is an empty list.
     */
    private List<String> counts(Activity activity) {
        List<String> counts = new ArrayList<>();
        ManageExceptionparameter parameter = new ManageExceptionparameter();
        parameter.setUserId(OAConText.getInstance(activity).UserID);
        new ExceptionAngleUtils(activity, parameter, info -> counts.add(info.getNoDealCount()));
        for (int i = 0; i < 40 && counts.isEmpty(); i++) {
            host.step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return counts;
    }

    @Test
    public void listsTheUsersAlertsNewestFirst() {
        openAlerts("zhangsan", "zs123456");

        host.until(() -> host.texts().contains("流程超时提醒"), 10000, "the alerts");
        String texts = host.texts();
        // Comparing positions in the screen text checks the newest-first order.
        assertTrue(texts.indexOf("流程超时提醒") < texts.indexOf("系统维护通知"));
        // An alert of another user must not appear.
        assertTrue(!texts.contains("报销单待审核"));
    }

    @Test
    public void countsTheAlertsNotYetOpened() {
        InitManageExceptionActivity alerts = openAlerts("lisi", "ls123456");
        // The single delivered count is "1" for lisi.
        assertEquals("[1]", counts(alerts).toString());

        host.until(() -> host.texts().contains("报销单待审核"), 10000, "the alerts");
        ListView list = ((PullToRefreshListView) alerts.findViewById(R.id.listview_hasdo)).getRefreshableView();
        // Position 1 is the first alert after the refresh header.
        list.performItemClick(null, 1, 1);
        host.waitFor(ManageExceptionDetalActivity.class);
        host.until(() -> host.texts().contains("《五月份报销单》待审核"), 10000, "the alert");

        // "[]" means no count was delivered during the polling after the alert was opened.
        assertEquals("[]", counts(host.current()).toString());
    }
}
