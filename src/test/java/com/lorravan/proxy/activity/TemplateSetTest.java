/*
 * Tests the theme-template screen end to end against a test backend. After signing in and opening
 * TemplateSet, it waits for two theme pages, moves to the second one, taps the use-template button
 * and waits for the screen to finish. It then reads the saved choice from the backend store and
 * checks its theme and portal ids.
 */
package com.lorravan.proxy.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** 模板设置 (BaseApplicationEnum.MBSZ): the portal's themes as banner pages; the page shown is saved as the user's theme. */
@RunWith(RobolectricTestRunner.class)
public class TemplateSetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void thePageSwipedToIsSavedAsTheUsersTheme() {
        SignIn.as(host, "lisi", "ls123456");
        app.startActivity(new Intent(app, TemplateSet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        TemplateSet screen = host.waitFor(TemplateSet.class);
        // The banner wraps its pager, so the pager is searched for inside it.
        ViewPager pages = find(screen.findViewById(R.id.banner), ViewPager.class);
        // Waits up to 10 s for the pager to have an adapter with exactly two pages.
        host.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2, 10000, "the themes");
        pages.setCurrentItem(1);
        // Lets the host run a step, so the page change takes effect before the label is read.
        host.step();
        TextView use = screen.findViewById(R.id.tv_home_style);
        assertEquals("使用此模板", use.getText().toString());
        use.performClick();
        host.until(screen::isFinishing, 10000, "the saved theme");

        JSONObject choice = Backend.server().store().find("userPortalThemes", "userId", "1002");
        // The record is removed before the asserts, so a failing assert still leaves the store
        // clean for other tests.
        Backend.server().store().remove("userPortalThemes", "userId", "1002");
        assertEquals("2", choice.getString("themeId"));
        assertEquals("1", choice.getString("portalId"));
    }

    /**
     * Depth-first search from view, the view itself included, for the first view of the given
     * type; returns null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
