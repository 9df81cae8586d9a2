package lorravan.com.componentlibrary.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleMainActivityTest;
import testsupport.AppHost;
import testsupport.SignIn;

/** 订阅: the public accounts of one category that the user follows (extra ocu_category_id); editing shows 完成. */
@RunWith(RobolectricTestRunner.class)
public class ContactOcuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void listsTheFollowedAccountsOfTheCategoryAndEditsThem() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, ContactOcuActivity.class).putExtra(ContactOcuActivity.OCU_CATEGORY_ID, 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ContactOcuActivity screen = host.waitFor(ContactOcuActivity.class);
        host.until(() -> host.texts().contains("行政服务"), 10000, "the followed accounts");
        assertFalse(host.texts().contains("IT服务台"));

        View item = ScheduleMainActivityTest.find(screen.getWindow().getDecorView(), "行政服务");
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, grid.getPositionForView(item), 0);
        host.step();
        View finish = screen.findViewById(R.id.finish_edit_btn);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        host.step();
        assertEquals(View.GONE, finish.getVisibility());
    }
}
