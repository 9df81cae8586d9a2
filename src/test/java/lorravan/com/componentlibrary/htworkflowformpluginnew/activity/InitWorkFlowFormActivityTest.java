/*
 * Robolectric tests for the workflow to-do app InitWorkFlowFormActivity, whose pager holds the
 * to-do, done and started document lists on pages 0 to 2. openTodoApp() signs in and starts the
 * app with the intent of the main screen's tab. titles() waits until a page shows either document
 * rows or its no-result view and then returns the row titles. The helpers are public static so
 * that the detail and route tests reuse them. The tests check the lists, a title search, and that
 * ordering by importance hides the batch selection boxes.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Doc;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import testsupport.AppHost;
import testsupport.SignIn;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitWorkFlowFormActivityTest {
    private final AppHost host = new AppHost();

    /** Opens the to-do app as the main screen's 待办 tab does, with the tab's own intent. */
    public static InitWorkFlowFormActivity openTodoApp(AppHost host, String loginName, String password) {
        SignIn.as(host, loginName, password);
        Intent tab = null;
        // Every tab item is checked and the last one of the DB kind wins; with no such tab, the
        // intent started below stays null.
        for (MenuTabItem item : ClientTabActivity.mTabHost.getMenuTabItem()) {
            if (item.getButtomEnum() == ApplicationAllEnum.DB) {
                tab = item.getIntent();
            }
        }
        host.current().startActivity(tab);
        return host.waitFor(InitWorkFlowFormActivity.class);
    }

    /**
     * The fragment comes from the pager adapter's getItem for that position.
     */
    public static Fragment page(InitWorkFlowFormActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.daiban_viewpager_daiban);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** The documents that a list page of the pager shows, once loaded. */
    public static List<String> titles(AppHost host, InitWorkFlowFormActivity activity, int page) {
        // The page view is read once, before the wait, and the list inside it is looked up again
        // on every poll.
        View pageView = page(activity, page).getView();
        List<String> titles = new ArrayList<>();
        host.until(() -> {
            PullToRefreshListView list = pageView.findViewById(R.id.listview_hasdo);
            ListAdapter adapter = list == null ? null : list.getRefreshableView().getAdapter();
            // The list is cleared on each poll so that repeated checks don't pile up duplicate
            // titles.
            titles.clear();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // The type check skips the refresh header and any other non-document rows.
                if (adapter.getItem(i) instanceof Doc) {
                    titles.add(((Doc) adapter.getItem(i)).getDocTitle());
                }
            }
            // Accepting the visible no-result view lets an empty page return an empty list instead
            // of running out the wait.
            return !titles.isEmpty() || pageView.findViewById(R.id.layout_search_no).getVisibility() == View.VISIBLE;
        }, 10000, "the list of page " + page);
        return titles;
    }

    @Test
    public void listsToDoDoneAndStartedDocumentsOfTheUser() {
        InitWorkFlowFormActivity activity = openTodoApp(host, "zhangsan", "zs123456");

        assertTrue(titles(host, activity, 0).contains("办公用品采购申请"));
        assertTrue(titles(host, activity, 1).contains("关于调整作息时间的通知"));
        // A to-do document must not also be on the done page.
        assertFalse(titles(host, activity, 1).contains("办公用品采购申请"));
        List<String> started = titles(host, activity, 2);
        assertTrue(started.contains("五月份报销单"));
        assertTrue(started.contains("关于调整作息时间的通知"));
    }

    @Test
    public void searchesTheToDoListByTitle() {
        InitWorkFlowFormActivity activity = openTodoApp(host, "zhangsan", "zs123456");
        titles(host, activity, 0);
        SearchView search = page(activity, 0).getView().findViewById(R.id.sv_search);
        // Passing true submits the query, as pressing search would.
        search.setQuery("采购", true);

        // allMatch also holds for an empty list, so the following assertion checks that the
        // expected document is among the results.
        host.until(() -> titles(host, activity, 0).stream().allMatch(t -> t.contains("采购")), 10000, "the search result");
        assertTrue(titles(host, activity, 0).contains("办公用品采购申请"));
    }

    /** With batch handling configured but the list ordered by importance, the to-do rows offer no selection boxes. */
    @Test
    public void importanceOrderTurnsBatchSelectionOff() {
        SignIn.as(host, "zhangsan", "zs123456");
        Intent tab = null;
        for (MenuTabItem item : ClientTabActivity.mTabHost.getMenuTabItem()) {
            if (item.getButtomEnum() == ApplicationAllEnum.DB) {
                tab = item.getIntent();
            }
        }
        // The tab's intent is copied and given two extras: batch handling switched on, and the
        // importance order flag.
        host.current().startActivity(new Intent(tab).putExtra("com_workflow_mobileconfig_batchoperate", "1")
                .putExtra("com_workflow_plugin_selector_paramter_TodoFlag", "1"));
        InitWorkFlowFormActivity activity = host.waitFor(InitWorkFlowFormActivity.class);
        assertTrue(titles(host, activity, 0).contains("办公用品采购申请"));

        ListView list = ((PullToRefreshListView) page(activity, 0).getView().findViewById(R.id.listview_hasdo)).getRefreshableView();
        // the pull-to-refresh list has its refresh header at position 0
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_check).getVisibility());
    }
}
