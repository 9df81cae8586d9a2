/*
 * Tests the web page's bottom pop menus. Each menu gets a Handler on the main looper that records
 * the messages the menu sends to the page. It is shown at the bottom of a bare activity, and the
 * checks look at the first recorded message's what and obj. Custom share items, built from a JSON
 * string, instead report their key to listeners registered with the web manager.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.MXUIEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class WebviewBottomSharePopMenuTest {
    private final AppHost host = new AppHost();
    /**
     * Holds the messages as sent, in order. Tests read index 0, so each test expects one message
     * first.
     */
    private final List<Message> sent = new ArrayList<>();
    private final Handler web = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the looper recycles the original Message once handleMessage
            // returns, which would blank its fields.
            sent.add(Message.obtain(msg));
        }
    };

    /**
     * Climbs from the view holding the title up to the direct child of an AdapterView. It then
     * fires the grid's item click at that child's position, which is where the menu listens, not
     * on the text view itself.
     */
    private static void tap(View menu, String title) {
        View item = KitCommonTests.find(menu, title);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
    }

    /**
     * Signs in and returns a bare activity to host a menu.
     */
    private Activity page() {
        SignIn.as(host, "zhangsan", "zs123456");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The web page's share menu tells the page which built-in item was chosen, and custom items reach the page's listeners by key. */
    @Test
    public void reportsBuiltInAndCustomItems() {
        Activity page = page();
        WebviewBottomSharePopMenu menu = new WebviewBottomSharePopMenu(page, null);
        menu.setHandler(web);
        menu.showAtLocation(page.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // A host step lets the shown popup lay out before its items are looked up.
        host.step();
        tap(menu.getContentView(), page.getString(R.string.mx_readerapp_alert_copy_link));
        host.step();
        // what 2 is the value the copy-link item reports.
        assertEquals(2, sent.get(0).what);

        List<String> keys = new ArrayList<>();
        // Every chosen custom key is appended to the list.
        MXUIEngine.getInstance().getWebManager().addPopListenerList(keys::add);
        // The JSON lists a custom "report" item titled 举报 and a "socialShare" entry. Only the
        // custom item is tapped.
        WebviewBottomSharePopMenu custom = new WebviewBottomSharePopMenu(page, "[{\"key\":\"report\",\"icon\":\"\",\"title\":\"举报\"},{\"key\":\"socialShare\"}]");
        custom.showAtLocation(page.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        host.step();
        tap(custom.getContentView(), "举报");
        assertEquals("report", keys.get(0));
    }

    /** The font menu reports the size of the stop where the finger is lifted. */
    @Test
    public void fontMenuReportsTheChosenSize() {
        Activity page = page();
        WebviewBottomPopMenu menu = new WebviewBottomPopMenu(page);
        menu.setHandler(web);
        menu.showAtLocation(page.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        host.step();
        View bar = menu.getContentView().findViewById(R.id.psb_hor);
        // x lies three quarters of the way along the track inside its padding. For example, a
        // width of 400 with 20 padding on each side gives 20 + 360 × 0.75 = 290.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same x, mid-height and 50 ms apart, so the lift lands on that
        // position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        host.step();
        assertEquals(5, sent.get(0).what);
        // The reported size must be entry 3 of mx_font_size_web, carried with what 5.
        assertEquals(page.getResources().getStringArray(R.array.mx_font_size_web)[3], sent.get(0).obj);
    }
}
