/*
 * Holds the organisation-picker helpers that other address-book tests reuse, and tests choosing
 * people and departments through BookInit. choose registers a listener that collects the full
 * names of the chosen users and then departments. pick drives the ChooseGeneralActivity it waits
 * for: each step of the path is tapped open, and the last one's checkbox is ticked before
 * confirming. waitForOrganisation must have passed before picking.
 */
package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.ChooseGeneralActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import testsupport.AppHost;
import testsupport.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserChooseChildFragmentTest {
    private final AppHost host = new AppHost();

    /**
     * In the organisation picker on top: taps each department of the path open, ticks the last name
     * (a person, or a department when departments are chosen) and confirms.
     */
    public static void pick(AppHost host, String... path) {
        ChooseGeneralActivity picker = host.waitFor(ChooseGeneralActivity.class);
        for (int i = 0; i < path.length; i++) {
            // Every step but the last opens its row, and the last one ticks the checkbox
            // cb_select_child inside its row.
            View row = row(host, picker, path[i]);
            (i < path.length - 1 ? row : row.findViewById(R.id.cb_select_child)).performClick();
            // host.step runs after each tap, before the next row is searched.
            host.step();
        }
        picker.findViewById(R.id.tv_choose_ok).performClick();
        host.step();
    }

    /** Waits for the login's organisation sync to reach the local database, which the picker reads. */
    public static void waitForOrganisation(AppHost host) {
        // An exception from the DAO counts as not synced yet, so the wait goes on instead of
        // failing.
        host.until(() -> {
            try {
                return new SYS_UserDAO(RuntimeEnvironment.getApplication()).findLoginNameSYS_User("lisi") != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000, "the organisation sync");
    }

    private static View row(AppHost host, ChooseGeneralActivity picker, String name) {
        ListView list = picker.findViewById(R.id.child_list);
        View[] found = new View[1];
        host.until(() -> {
            // Only the rows the ListView currently holds as children are searched, and the name
            // must match tv_department_name exactly; rows for people are matched the same way.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tv_department_name);
                if (title != null && name.equals(title.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000, "the row " + name);
        // found[0] is set whenever the wait ended with the condition true.
        return found[0];
    }

    private List<String> choose(Activity from, ChooseWayEnum way, String... path) {
        List<String> chosen = new ArrayList<>();
        // The callback adds the users' names first and then the departments'. The list is returned
        // after pick, so confirming must have run the callback by then.
        BookInit.getInstance().setCallCheckUserListener(from, way, ChooseWay.MORE_CHOOSE, ChooseTreeHierarchy.HIERARCHY,
                ChooseSystemBook.ADDRESSBOOK, "选择", true, null, null, (users, departments) -> {
                    for (SYS_User user : users) {
                        chosen.add(user.getFullName());
                    }
                    for (SYS_Department department : departments) {
                        chosen.add(department.getFullName());
                    }
                });
        pick(host, path);
        return chosen;
    }

    @Test
    public void picksPeopleOrDepartmentsFromTheOrganisationTree() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        waitForOrganisation(host);

        assertEquals(Arrays.asList("李四"), choose(main, ChooseWayEnum.PEOPLECHOOSE, "财务部", "李四"));
        // With one step the department is both the first and the last, so its checkbox is ticked
        // directly.
        assertEquals(Arrays.asList("办公室"), choose(main, ChooseWayEnum.DEPARTMENTCHOOSE, "办公室"));
    }
}
