/*
 * Robolectric tests for the common-forms list screen InitFormFragmentActivity and for opening a
 * form from it. list() reaches a pager page's pull-to-refresh list through the pager adapter and
 * the page fragment's view. firstTitle() reads the first form row of that list. The tests close
 * the guide screen first, then wait for each page to load, open a row and check the detail
 * fragment and its fields. A second test opens an id the store lacks and expects an error toast
 * with no detail fragment.
 */
package lorravan.com.componentlibrary.htcommonformplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Listiteminfo;
import lorravan.com.componentlibrary.htcommonformplugin.fragment.GeneralFormDetailFragment;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class InitFormFragmentActivityTest {
    private final AppHost host = new AppHost();

    /**
     * Package-private so that GeneralFormChildActivityTest can reach the same list; page 0 is the
     * to-do list and page 1 the done list.
     */
    static ListView list(InitFormFragmentActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.daiban_viewpager_daiban);
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.listview_hasdo)).getRefreshableView();
    }

    /**
     * Header rows are skipped by the type check; a missing adapter or an empty list gives null,
     * which keeps the wait conditions false instead of throwing.
     */
    private static String firstTitle(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Listiteminfo) {
                return ((Listiteminfo) list.getAdapter().getItem(i)).getTitle();
            }
        }
        return null;
    }

    @Test
    public void listsTheCommonFormsToDoAndDoneAndOpensOne() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, InitFormFragmentActivity.class).putExtra("Type", true).putExtra("app_id", "207"));
        // the first visit shows the guide on top; the user closes it
        host.waitFor(HelpActivity.class).onBackPressed();
        InitFormFragmentActivity forms = host.waitFor(InitFormFragmentActivity.class);

        host.until(() -> "车辆使用申请".equals(firstTitle(list(forms, 0))), 10000, "the forms to do");
        host.until(() -> "会议室预订".equals(firstTitle(list(forms, 1))), 10000, "the forms done");
        // Subtracting the header views leaves the number of form rows, exactly one here.
        assertEquals(1, list(forms, 0).getAdapter().getCount() - list(forms, 0).getHeaderViewsCount());

        // Position 1 is the first row after the refresh header.
        list(forms, 0).performItemClick(null, 1, 1);
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        // The detail fragment is added only after the record loads, so the test waits for any
        // fragment before reading the first one.
        host.until(() -> !form.getSupportFragmentManager().getFragments().isEmpty(), 10000, "the form");
        Fragment detail = form.getSupportFragmentManager().getFragments().get(0);
        assertTrue(detail instanceof GeneralFormDetailFragment);
        assertTrue(host.texts().contains("车辆使用申请"));
        host.until(() -> host.texts().contains("车辆：") && host.texts().contains("京A12345"), 10000, "the record's fields");
        // The detail layout of this record holds a single child.
        assertEquals(1, ((LinearLayout) detail.getView().findViewById(R.id.linearlayout_formdetail)).getChildCount());
    }

    @Test
    public void showsTheErrorWhenAFormIsGone() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        // CF404 is not in the store, and no title extra is passed.
        main.startActivity(new Intent(main, GeneralFormChildActivity.class).putExtra("id", "CF404").putExtra("app_id", "207"));
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        host.until(() -> "表单加载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        // No detail fragment was added after the failed load.
        assertFalse(form.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GeneralFormDetailFragment));
    }
}
