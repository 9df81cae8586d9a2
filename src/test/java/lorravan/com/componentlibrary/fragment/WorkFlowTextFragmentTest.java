package lorravan.com.componentlibrary.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowTextFragmentTest {
    private final AppHost host = new AppHost();

    /** As after a turn of the screen: the system re-creates the 正文 page from its saved arguments before the screen has its document again. */
    @Test
    public void theSystemRecreatesTheTextPageBeforeTheScreenHasItsDocumentAgain() {
        Fragment recreated = WorkFlowFormDetalActivityTest.recreatePage(WorkFlowFormDetalActivityTest.open(host, "关于召开年度工作会议的请示"), 1);

        assertEquals("关于召开年度工作会议的请示", ((TextView) recreated.getView().findViewById(R.id.textview_text_content)).getText().toString());
    }
}
