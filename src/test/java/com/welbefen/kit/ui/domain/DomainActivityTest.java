/*
 * Exercises the domain list, recommend and search screens against the backend's Store. The fields
 * south and east hold the records of domains 803 and 802. Tests set up and verify membership by
 * adding or checking the user id "1001" in their members arrays, and restore() removes that id
 * after every test. row waits up to 10 s for a list row whose name label matches, and find does
 * the one-pass scan it polls.
 */
package com.welbefen.kit.ui.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.StoreApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** The domains (enterprises) screens, opened by the kit's API (MXAPI.startDomain). */
@RunWith(RobolectricTestRunner.class)
public class DomainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * Tests both edit and read the members arrays on these objects, expecting the screens' server
     * calls to see and change the same arrays.
     */
    private final JSONObject south = store.find("kitDomains", "id", "803");
    private final JSONObject east = store.find("kitDomains", "id", "802");

    @After
    public void restore() {
        // JSONArray is a List, so remove(Object) drops the string if present and does nothing
        // otherwise; that makes restore harmless for tests that never added the id.
        south.getJSONArray("members").remove("1001");
        east.getJSONArray("members").remove("1001");
    }

    /**
     * The app grid is opened first so host.current() is a signed-in activity to launch from. The
     * main company row appearing marks the list as loaded.
     */
    private DomainActivity open() {
        StoreApps.openGrid(host);
        MXAPI.getInstance(app).startDomain(host.current());
        DomainActivity screen = host.waitFor(DomainActivity.class);
        row(screen.findViewById(R.id.lv_activity_domain), "示例公司");
        return screen;
    }

    /** The list holds the domains the user joined (only those that allow it can be left); tapping one makes it the current domain. */
    @Test
    public void listsTheJoinedDomainsAndSwitchesToOne() {
        // The user joins 803 before the screen opens, so the list fetch already includes it.
        south.getJSONArray("members").add("1001");
        DomainActivity screen = open();
        ListView list = screen.findViewById(R.id.lv_activity_domain);
        View row = row(list, "华南分公司");
        // find is used here, not row, because row would wait the full 10 s for a row that must
        // stay absent.
        assertEquals(null, find(list, "华东分公司"));
        // the company's main domain can't be left
        assertEquals(View.GONE, find(list, "示例公司").findViewById(R.id.tv_item_list_domain_join_or_exit).getVisibility());
        // performItemClick with the row's own position runs the list's item listener as a tap
        // would. The current domain id is then expected to become 803 and the screen to finish.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(803, MXKit.getInstance().getCurrentDomainId(app));
        assertTrue(screen.isFinishing());
    }

    /** Leaving a domain asks first, then the server drops the user and the list drops the domain. */
    @Test
    public void leavesADomain() {
        south.getJSONArray("members").add("1001");
        ListView list = open().findViewById(R.id.lv_activity_domain);
        row(list, "华南分公司").findViewById(R.id.tv_item_list_domain_join_or_exit).performClick();
        // Waits up to 5 s for the confirmation dialog; only its OK button goes on to the server
        // call.
        host.until(() -> SignIn.shownDialog() != null, 5000, "the question");
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        host.until(() -> find(list, "华南分公司") == null, 10000, "the domain gone");
        // Checked on the backend record itself, so it proves the server dropped the user and not
        // just the list row.
        assertFalse(south.getJSONArray("members").contains("1001"));
    }

    /** The recommended domains the user has not joined are listed; join adds the user at the server. */
    @Test
    public void joinsARecommendedDomain() {
        // The find icon opens the recommend screen, which is expected to list 802 because the user
        // is not in it.
        open().findViewById(R.id.iv_domain_find).performClick();
        DomainRecommendActivity recommend = host.waitFor(DomainRecommendActivity.class);
        ListView list = recommend.findViewById(R.id.lv_activity_domain_search);
        TextView join = row(list, "华东分公司").findViewById(R.id.tv_item_list_domain_join_or_exit);
        join.performClick();
        // The first wait proves the server join. The second waits for the same row's label to turn
        // to exit, and each poll looks the row up again rather than reusing join's view.
        host.until(() -> east.getJSONArray("members").contains("1001"), 10000, "the join");
        host.until(() -> app.getString(R.string.mx_domain_exit).contentEquals(
                ((TextView) row(list, "华东分公司").findViewById(R.id.tv_item_list_domain_join_or_exit)).getText()), 5000, "the exit label");
    }

    /** The search lists the domains whose names hold the words typed. */
    @Test
    public void searchesDomainsByName() {
        open().findViewById(R.id.iv_domain_find).performClick();
        host.waitFor(DomainRecommendActivity.class).findViewById(R.id.search_btn).performClick();
        DomainSearchActivity search = host.waitFor(DomainSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_domain_search_input)).setText("华南");
        ListView list = search.findViewById(R.id.lv_activity_domain_search);
        row(list, "华南分公司");
        // The list already holds the match at this point, so the other branch's absence is a real
        // filter result.
        assertEquals(null, find(list, "华东分公司"));
    }

    /** A searched domain the user is not in offers join; joining adds the user at the server and the row then offers exit. */
    @Test
    public void joinsASearchedDomain() {
        open().findViewById(R.id.iv_domain_find).performClick();
        host.waitFor(DomainRecommendActivity.class).findViewById(R.id.search_btn).performClick();
        DomainSearchActivity search = host.waitFor(DomainSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_domain_search_input)).setText("华东");
        ListView list = search.findViewById(R.id.lv_activity_domain_search);
        TextView join = row(list, "华东分公司").findViewById(R.id.tv_item_list_domain_join_or_exit);
        assertEquals(app.getString(R.string.mx_domain_join), join.getText().toString());
        join.performClick();
        host.until(() -> east.getJSONArray("members").contains("1001"), 10000, "the join");
        host.until(() -> app.getString(R.string.mx_domain_exit).contentEquals(
                ((TextView) row(list, "华东分公司").findViewById(R.id.tv_item_list_domain_join_or_exit)).getText()), 5000, "the exit label");
    }

    /** lisi's login lists the domains she is in: a search hit she is in offers exit, one she is not in offers join. */
    @Test
    public void searchOffersExitForAJoinedDomain() {
        // KitLogin.as returns a status string, and "ready" must come back before the app center
        // can be opened for this user.
        assertEquals("ready", KitLogin.as(host, "lisi", "ls123456"));
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, MXAppCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MXAPI.getInstance(app).startDomain(host.waitFor(MXAppCenterActivity.class));
        host.waitFor(DomainActivity.class).findViewById(R.id.iv_domain_find).performClick();
        host.waitFor(DomainRecommendActivity.class).findViewById(R.id.search_btn).performClick();
        DomainSearchActivity search = host.waitFor(DomainSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_domain_search_input)).setText("分公司");
        ListView list = search.findViewById(R.id.lv_activity_domain_search);
        assertEquals(app.getString(R.string.mx_domain_exit),
                ((TextView) row(list, "华东分公司").findViewById(R.id.tv_item_list_domain_join_or_exit)).getText().toString());
        assertEquals(app.getString(R.string.mx_domain_join),
                ((TextView) row(list, "华南分公司").findViewById(R.id.tv_item_list_domain_join_or_exit)).getText().toString());
    }

    /**
     * Waits up to 10000 ms for the row, then looks it up once more to return it; the wait fails
     * with the name as its message.
     */
    private View row(ListView list, String name) {
        host.until(() -> find(list, name) != null, 10000, name);
        return find(list, name);
    }

    /**
     * Scans only the list's current child views, meaning rows laid out on screen rather than every
     * adapter item. Returns null for any name while the list itself is not shown. contentEquals is
     * used because getText returns a CharSequence.
     */
    private static View find(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_item_list_domain_name);
            if (label != null && list.isShown() && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
