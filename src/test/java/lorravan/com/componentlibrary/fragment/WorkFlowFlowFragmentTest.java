package lorravan.com.componentlibrary.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowFlowFragmentTest {
    private final AppHost host = new AppHost();

    /** As after a turn of the screen: the system re-creates the 流程 page from its saved arguments, and it lists the flow's steps again. */
    @Test
    public void theSystemRecreatesTheFlowPageWhichListsTheFlowAgain() {
        Fragment recreated = WorkFlowFormDetalActivityTest.recreatePage(WorkFlowFormDetalActivityTest.open(host, "关于召开年度工作会议的请示"), 3);

        ArrayList<View> steps = new ArrayList<>();
        host.until(() -> {
            recreated.getView().findViewsWithText(steps, "请审批", View.FIND_VIEWS_WITH_TEXT);
            return !steps.isEmpty();
        }, 10000, "the flow steps");
    }
}
