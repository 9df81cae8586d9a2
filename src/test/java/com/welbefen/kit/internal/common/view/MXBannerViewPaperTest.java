/*
 * Tests the banner pager of the app centre. After sign-in, an MXBannerViewPaper is added to a bare
 * activity's content view. The test waits until a page titled with the server's banner appears,
 * then checks that the banner info cached for the current identity holds the server's timestamp.
 * Finally it clicks that page and inspects the started web intent.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MXBannerViewPaperTest {
    private final AppHost host = new AppHost();

    /**
     * Scans only the pager's current child views and returns the first whose banner_title text
     * equals the title, or null. A page the pager has not created yet cannot be found.
     */
    private static View shown(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.banner_title);
            if (text != null && title.equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The app centre's banner shows the server's pictures, keeps them for the identity, and opens a tapped one. */
    @Test
    public void showsTheServersBannerAndOpensAPicture() {
        SignIn.as(host, "zhangsan", "zs123456");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MXBannerViewPaper banner = new MXBannerViewPaper(screen);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(banner);
        ViewGroup pager = banner.findViewById(R.id.banner_view_paper);
        host.until(() -> shown(pager, "新版移动办公上线") != null, 10000, "the server's banner");
        // The banner cache is keyed by the current identity's id, so the same id is read back
        // here.
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        assertEquals("1714521600000", MXCacheManager.getInstance().getAppCenterBannerInfo(identity).getLast_timestamps());

        shown(pager, "新版移动办公上线").performClick();
        // The tap is expected to start MXWebActivity, with the picture's link passed under
        // MXKIT_WEB_LAUNCH_URL.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1.html", web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}
