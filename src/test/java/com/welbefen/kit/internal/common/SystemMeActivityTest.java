/*
 * Tests the "me" screen after sign-in: it is started directly, its name field must show the user's
 * display name, and three entries are clicked in turn. Each started intent is read from
 * Robolectric's shadow application, where getNextStartedActivity removes and returns the oldest
 * start not yet read. The two file-list entries open the same activity and differ only in their
 * request_type extra.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.AppHost;
import testsupport.SignIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemMeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The "me" page shows the signed-in user and opens favourites and the two file lists. */
    @Test
    public void showsTheUserAndOpensItsLists() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, SystemMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SystemMeActivity screen = host.waitFor(SystemMeActivity.class);
        assertEquals("张三", ((TextView) screen.findViewById(R.id.my_name)).getText().toString());

        screen.findViewById(R.id.my_fav).performClick();
        // Reading the intent removes it, so the next call sees only the starts made after this
        // click.
        assertEquals(WorkCircleMyFavActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.my_circle_file).performClick();
        Intent files = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadedFileActivity.class.getName(), files.getComponent().getClassName());
        // The circle-files entry asks for request_type 1; the downloaded-files entry below asks
        // for 0.
        assertEquals(1, files.getIntExtra("request_type", 0));
        // idleFor moves the main looper's clock two seconds ahead at once, without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the screen ignores a second start of the same screen at once
        screen.findViewById(R.id.dowlonaded_file).performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("request_type", 0));
    }
}
