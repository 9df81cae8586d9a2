/*
 * Places a ComboBox at the bottom of a bare activity, opens its list and checks that the popup
 * window sits directly above the box: the popup's window y plus its height must equal the box's
 * top on screen.
 */
package lorravan.com.componentlibrary.combobox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A box at the bottom of the screen with a short list opens it above, ending at the box's top. */
    @Test
    public void shortListNearTheBottomOpensAboveTheBox() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(form);
        ComboBox box = new ComboBox(form);
        box.isEnable(false);
        box.setData(new String[]{"事假", "病假"});
        page.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        form.setContentView(page);
        // Idling the main looper lets layout run, so the box has a position before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        box.findViewById(R.id.comboLinearlayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow list = shadowOf(app).getLatestPopupWindow();
        // The content view's root is the popup's window view, and its layout params hold the
        // window's y.
        View shown = list.getContentView().getRootView();
        int[] boxAt = new int[2];
        box.getLocationOnScreen(boxAt);
        // For example, a box whose top is at 1700 and a popup 200 high pass only when y is 1500.
        assertEquals(boxAt[1], ((WindowManager.LayoutParams) shown.getLayoutParams()).y + shown.getHeight());
    }
}
