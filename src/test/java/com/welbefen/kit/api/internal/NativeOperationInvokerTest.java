package com.welbefen.kit.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.ui.web.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NativeOperationInvokerTest {
    private final AppHost host = new AppHost();

    /** A web page's native:// links open the kit's own screens; an unknown command is left to the page. */
    @Test
    public void nativeLinksOfAWebPageOpenTheKitsScreens() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        Activity page = Robolectric.setupActivity(Activity.class);
        // The WebView is built on the page activity, and the started screens are read from that
        // activity's shadow.
        WebView view = new WebView(page);
        WebManager web = MXUIEngine.getInstance().getWebManager();

        // showUser with another person's id (1002) opens that person's contact detail with
        // person_id 1002. With the logged-in user's own id, 1001, it opens ContactDetailMeActivity
        // instead.
        assertTrue(web.handleUrl(view, "native://showUser?1002"));
        Intent person = shadowOf(page).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1002, person.getIntExtra("person_id", 0));

        assertTrue(web.handleUrl(view, "native://showUser?1001"));
        assertEquals(ContactDetailMeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        assertTrue(web.handleUrl(view, "native://showScan"));
        assertEquals(CaptureActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        assertFalse(web.handleUrl(view, "native://unknownCommand?1"));
        // The unknown command leaves no started activity at all.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
