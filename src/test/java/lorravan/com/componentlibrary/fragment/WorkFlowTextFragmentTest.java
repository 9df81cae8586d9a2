package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowTextFragmentTest {
    private final AppHost host = new AppHost();

    /** As after a turn of the screen: the system re-creates the 正文 page from its saved arguments before the screen has its document again. */
    @Test
    public void theSystemRecreatesTheTextPageBeforeTheScreenHasItsDocumentAgain() {
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host, "关于召开年度工作会议的请示");
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewPager_qarank)).getAdapter()).getItem(1);
        WorkFlowFormDetalActivity again = Robolectric.buildActivity(WorkFlowFormDetalActivity.class, detail.getIntent()).create().start().get();
        FragmentManager fragments = again.getSupportFragmentManager();
        Fragment recreated = fragments.getFragmentFactory().instantiate(again.getClassLoader(), WorkFlowTextFragment.class.getName());
        recreated.setArguments(page.getArguments());
        fragments.beginTransaction().add(recreated, "text").commitNow();

        assertEquals("关于召开年度工作会议的请示", ((TextView) recreated.getView().findViewById(R.id.textview_text_content)).getText().toString());
    }
}
