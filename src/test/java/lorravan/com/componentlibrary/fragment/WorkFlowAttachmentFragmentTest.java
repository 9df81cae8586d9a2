package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.UnrarListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowAttachmentFragmentTest {
    private final AppHost host = new AppHost();

    /** Taps the download button of the attachment in that row of the document's 附件 page; returns the unpacked files' screen. */
    private UnrarListView download(int row) {
        WorkFlowFormDetalActivity detail = WorkFlowFormDetalActivityTest.open(host, "关于召开年度工作会议的请示");
        ViewPager pager = detail.findViewById(R.id.viewPager_qarank);
        pager.setCurrentItem(2);
        host.step();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview_attachment)).getRefreshableView();
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.btn_attachment).performClick();
        return host.waitFor(UnrarListView.class);
    }

    @Test
    public void downloadsAndUnpacksAZipAttachment() {
        download(0);
        host.until(() -> host.texts().contains("agenda.txt"), 10000, "the unpacked files");
    }

    @Test
    public void downloadsAndUnpacksARarAttachment() {
        UnrarListView files = download(1);
        host.until(() -> host.texts().contains("names.txt"), 10000, "the unpacked files");
        assertEquals("参会名单", files.getTitle().toString());
    }
}
