/*
 * Signs zhangsan in, waits for the organisation sync, opens the common people list with its search
 * box turned on, types a name fragment into the first text field in the view tree, and opens the
 * card of the one match.
 */
package lorravan.com.componentlibrary.addressbook;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import testsupport.AppHost;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;

/** 通用人员列表 (the address book's common functions; "size" above 0 shows its search box). */
@RunWith(RobolectricTestRunner.class)
public class GeneralFunctionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void searchesTheGroupsPeopleByNameAndOpensACard() {
        SignIn.as(host, "zhangsan", "zs123456");
        AppliationCenterDao dao = new AppliationCenterDao(app);
        // The same sync signal as the address book tests: user 1002 resolving to lisi.
        host.until(() -> "lisi".equals(dao.getLoginName("1002")), 20000, "the organisation sync");
        // Started from the Application context, so FLAG_ACTIVITY_NEW_TASK is required.
        app.startActivity(new Intent(app, GeneralFunctionActivity.class).putExtra("size", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        GeneralFunctionActivity screen = host.waitFor(GeneralFunctionActivity.class);
        host.until(() -> host.texts().contains("张三") && host.texts().contains("李四"), 10000, "the group's people");

        findEdit(screen.getWindow().getDecorView()).setText("李");
        // Waits for 张三 to vanish rather than for 李四 to appear, since 李四 was already shown before
        // the filter.
        host.until(() -> !host.texts().contains("张三"), 10000, "the search result");
        click(screen.getWindow().getDecorView(), "李四");
        host.waitFor(UserDetailsActivity.class);
        host.until(() -> host.texts().contains("lisi@office.test"), 10000, "the card");
        // Makes sure the opened card is 李四's and not 张三's.
        assertFalse(host.texts().contains("zhangsan@office.test"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none; the search box is found by its type rather than by an id.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
