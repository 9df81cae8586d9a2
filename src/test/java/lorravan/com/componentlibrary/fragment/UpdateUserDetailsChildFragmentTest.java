/*
 * Signs in as zhangsan, opens UserDetailsChildActivity with the extras of the plain address book
 * and checks two things. A department added to the server's store shows up after pullDownRefresh,
 * and tapping a department and then a person opens that person's card. shown searches the view
 * tree depth-first for a visible TextView with exactly the given text, and row climbs from it to
 * the nearest ancestor with a click listener, which is the view that gets clicked.
 */
package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.addressbook.UserDetailsActivity;
import lorravan.com.componentlibrary.addressbook.UserDetailsChildActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserDetailsChildFragmentTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** Opens the address book as BookActivity does when neither contacts nor functions are configured. */
    private UserDetailsChildActivity openAddressBook() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        UserChooseChildFragmentTest.waitForOrganisation(host);
        main.startActivity(new Intent(main, UserDetailsChildActivity.class).putExtra("isContact", 0).putExtra("isFunction", 0)
                .putExtra("appName", "通讯录"));
        UserDetailsChildActivity book = host.waitFor(UserDetailsChildActivity.class);
        // Returns only once the seeded department 财务部 is on screen.
        host.until(() -> host.texts().contains("财务部"), 10000, "the departments");
        return book;
    }

    private static View shown(View view, String text) {
        // isShown is false when the view or any ancestor is not visible, so hidden copies of the
        // same text are passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Children are searched in order, so the first visible match in depth-first order
            // wins.
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable row holding that text. */
    private static View row(View text) {
        View view = text;
        // Precondition: some ancestor has a click listener; otherwise the climb leaves the view
        // tree and the cast or the call fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void pullingDownSyncsTheOrganisationChangedOnTheServer() {
        UserDetailsChildActivity book = openAddressBook();
        // nextId gives a suffix, for example 行政部42, so the name is unique and the finally block
        // removes only this department.
        String name = "行政部" + store.nextId();
        JSONObject department = new JSONObject();
        department.put("deptId", store.nextId());
        department.put("deptName", name);
        department.put("parentId", "100");
        department.put("orgType", 1);
        department.put("corpId", "10");
        department.put("groupCorpId", "1");
        department.put("treeCode", "001099");
        department.put("pinyin", "xingzhengbu");
        department.put("displayOrder", 9);
        store.list("departments").add(department);

        try {
            // The refresh is called on the activity's first fragment, which must be an
            // UpdateUserDetailsChildFragment.
            UpdateUserDetailsChildFragment fragment = (UpdateUserDetailsChildFragment) book.getSupportFragmentManager().getFragments().get(0);
            fragment.pullDownRefresh();

            host.until(() -> host.texts().contains(name), 20000, "the new department");
        } finally {
            store.remove("departments", "deptName", name); // the organisation other tests see stays as seeded
        }
    }

    @Test
    public void showsThePersonsCardFromTheirRow() {
        UserDetailsChildActivity book = openAddressBook();
        row(shown(book.getWindow().getDecorView(), "财务部")).performClick();
        host.until(() -> shown(book.getWindow().getDecorView(), "李四") != null, 10000, "the people of the department");
        row(shown(book.getWindow().getDecorView(), "李四")).performClick();

        host.waitFor(UserDetailsActivity.class);
        // The phone number is awaited first; the name and email are then asserted, with all shown
        // texts as the failure message.
        host.until(() -> host.texts().contains("13800000002"), 10000, "the card");
        assertTrue(host.texts(), host.texts().contains("李四"));
        assertTrue(host.texts(), host.texts().contains("lisi@office.test"));
    }
}
