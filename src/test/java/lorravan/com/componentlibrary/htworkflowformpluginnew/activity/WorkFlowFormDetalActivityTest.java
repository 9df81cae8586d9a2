package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.ChooseGeneralActivity;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.entity.EditField;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.LocalActivityHost;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowFormDetalActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** A new to-do of the user made from a seeded document, so that the tests that act on one don't meet. */
    public static String todoCopy(String seedDocId, String userId) {
        Store store = Backend.server().store();
        // Round-tripping through a JSON string gives a copy independent of the seeded document.
        JSONObject doc = JSON.parseObject(store.find("workflowDocs", "docId", seedDocId).toJSONString());
        String id = "C" + store.nextId();
        doc.put("docId", id);
        doc.put("docTitle", doc.getString("docTitle") + id);
        // The hour is the id's last two characters: "C123" gives "2099-12-31 23:00" and "C57"
        // gives "57:00". The id always has at least two characters, so the substring is valid.
        doc.put("sendDate", "2099-12-31 " + id.substring(id.length() - 2) + ":00");
        store.list("workflowDocs").add(doc);
        JSONObject item = new JSONObject();
        item.put("userId", userId);
        item.put("docID", id);
        // The work item makes the copy a to-do ("0") of the given user, which is what the to-do
        // list shows.
        item.put("todoFlag", "0");
        store.list("workflowItems").add(item);
        return id;
    }

    /** Signs zhangsan in, opens the to-do app and taps the to-do of that title. */
    public static WorkFlowFormDetalActivity open(AppHost host, String title) {
        InitWorkFlowFormActivity app = InitWorkFlowFormActivityTest.openTodoApp(host, "zhangsan", "zs123456");
        // The wait repeats titles(), which waits on its own, until the wanted title is listed.
        host.until(() -> InitWorkFlowFormActivityTest.titles(host, app, 0).contains(title), 10000, title);
        ListView list = ((PullToRefreshListView) InitWorkFlowFormActivityTest.page(app, 0).getView()
                .findViewById(R.id.listview_hasdo)).getRefreshableView();
        // the pull-to-refresh list has its refresh header at position 0
        int position = 1 + InitWorkFlowFormActivityTest.titles(host, app, 0).indexOf(title);
        // The click passes the same value as position and id.
        list.performItemClick(null, position, position);
        WorkFlowFormDetalActivity detail = host.waitFor(WorkFlowFormDetalActivity.class);
        // mDocResultInfo is set once the document has loaded, so callers can use the screen right
        // away.
        host.until(() -> detail.mDocResultInfo != null, 10000, "the document");
        return detail;
    }

    /**
     * As after a turn of the screen: builds the screen again from its intent and adds to it the tab page at that
     * position the way the system re-creates it, through the empty constructor and the page's saved arguments.
     */
    public static Fragment recreatePage(WorkFlowFormDetalActivity detail, int position) {
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewPager_qarank)).getAdapter()).getItem(position);
        // The new activity is built from the old one's intent and taken only through create and
        // start.
        WorkFlowFormDetalActivity again = Robolectric.buildActivity(WorkFlowFormDetalActivity.class, detail.getIntent()).create().start().get();
        FragmentManager fragments = again.getSupportFragmentManager();
        // Instantiating by class name through the fragment factory needs the page class to have a
        // public empty constructor, as system re-creation does. The arguments are then copied over
        // as the saved ones would be.
        Fragment recreated = fragments.getFragmentFactory().instantiate(again.getClassLoader(), page.getClass().getName());
        recreated.setArguments(page.getArguments());
        // The page is added without a container view, and commitNow runs the transaction before
        // the method returns.
        fragments.beginTransaction().add(recreated, "recreated").commitNow();
        return recreated;
    }

    public static void tapAction(AppHost host, WorkFlowFormDetalActivity detail, String name) {
        LinearLayout buttons = detail.findViewById(R.id.layout_buttom);
        // Every child of the bottom bar is cast to TextView, and the first one whose text equals
        // name is clicked and then given one step.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (name.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                host.step();
                return;
            }
        }
        // The failure lists the screen texts to show which actions were on offer.
        throw new AssertionError("no action " + name + " in " + host.texts());
    }

    /**
     * Returns the action recorded last in list order for that document, or null when none was
     * recorded.
     */
    public static JSONObject lastAction(Store store, String docId) {
        JSONObject last = null;
        for (Object o : store.list("workflowActions")) {
            if (docId.equals(((JSONObject) o).getString("docId"))) {
                last = (JSONObject) o;
            }
        }
        return last;
    }

    /** The text box of the form field of that key. */
    public static EditText field(View view, String key) {
        // Unlike the common-form helper, this one matches the text box itself, tagged with the
        // workflow EditField entity.
        if (view instanceof EditText && view.getTag() instanceof EditField && key.equals(((EditField) view.getTag()).getKey())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensTheDocumentWithItsFormTextAttachmentAndFlowPages() {
        WorkFlowFormDetalActivity detail = open(host, "关于召开年度工作会议的请示");
        String texts = host.texts();

        for (String tab : new String[]{"表单", "正文", "附件", "流程"}) {
            assertTrue(tab + " in " + texts, texts.contains(tab));
        }
        assertTrue(texts.contains("拟稿人"));
        assertTrue(texts.contains("添加关注"));
        // The flow steps load after the document, so they are waited for rather than asserted at
        // once.
        host.until(() -> host.texts().contains("请审批"), 10000, "the flow steps");
    }

    /** A tab of type 2 in the document's tab list is the PDF-sign page: its viewer is handed the document's PDF. */
    @Test
    @Config(shadows = LocalActivityHost.class)
    public void aDocumentWithThePdfSignTabOpensItsSignPage() {
        String docId = todoCopy("D2001", "1001");
        // A tab of type 2 is appended to the copy only, before the screen loads it.
        store.find("workflowDocs", "docId", docId).getJSONArray("tabs")
                .add(JSON.parseObject("{\"tabName\":\"签章\",\"tabType\":2,\"tabStyle\":0,\"regions\":[]}"));
        WorkFlowFormDetalActivity detail = open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));

        lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click(detail.findViewById(R.id.topTabIndicator_detail), "签章");
        host.step();

        // The sign page is confirmed twice, by the pager position 1 and by the PDF path appearing
        // in the screen texts.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.viewPager_qarank)).getCurrentItem());
        assertTrue(host.texts(), host.texts().contains("/blank.pdf"));
    }

    @Test
    public void submitsTheTypedOpinionAlongTheChosenRoute() {
        String docId = todoCopy("D2001", "1001");
        WorkFlowFormDetalActivity detail = open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));
        EditText opinion = field(detail.findViewById(R.id.linearlayout_formdetail), "opinion");
        // The field is focused before the text changes, as when a user types into it.
        opinion.requestFocus();
        opinion.setText("同意召开");

        tapAction(host, detail, "提交");
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
                10000, "the route choice");
        AlertDialog routes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the route dialog is the route that the assertion below expects as "R-END".
        shadowOf(routes).clickOnItem(1);
        host.until(detail::isFinishing, 10000, "the document to close");

        JSONObject sent = lastAction(store, docId);
        assertEquals("R-END", sent.getJSONArray("selectRoutes").getJSONObject(0).getString("routeId"));
        assertEquals("同意召开", sent.getJSONArray("editFields").getJSONObject(0).getString("value"));
        // After sending, the user's work item on the copy is marked done ("1").
        assertEquals("1", store.find("workflowItems", "docID", docId).getString("todoFlag"));
        // The screen closes with result code 30.
        assertEquals(30, shadowOf(detail).getResultCode());
    }

    @Test
    public void sendsToThePeopleConfirmedInThePicker() {
        String docId = todoCopy("D2002", "1001");
        WorkFlowFormDetalActivity detail = open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));

        tapAction(host, detail, "提交");
        ChooseGeneralActivity picker = host.waitFor(ChooseGeneralActivity.class);
        host.until(() -> ((ListView) picker.findViewById(R.id.child_list)).getAdapter() != null, 10000, "the people");
        // The picker is confirmed without any further picks, so the people it preselected are
        // sent.
        picker.findViewById(R.id.tv_choose_ok).performClick();
        host.until(detail::isFinishing, 10000, "the document to close");

        JSONArray authors = lastAction(store, docId).getJSONArray("selectRoutes").getJSONObject(0).getJSONArray("routeAuthors");
        assertEquals(2, authors.size());
        boolean lisiHasIt = false;
        for (Object item : store.list("workflowItems")) {
            JSONObject o = (JSONObject) item;
            // The flag is set if any work item is a new to-do of 1002 for this document.
            lisiHasIt |= docId.equals(o.getString("docID")) && "1002".equals(o.getString("userId")) && "0".equals(o.getString("todoFlag"));
        }
        assertTrue(lisiHasIt);
    }

    @Test
    public void followsAndUnfollowsTheDocument() {
        String docId = todoCopy("D2001", "1001");
        WorkFlowFormDetalActivity detail = open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));

        tapAction(host, detail, "添加关注");
        host.until(() -> host.texts().contains("取消关注"), 10000, "the follow");
        assertNotNull(store.find("workflowAttentions", "docId", docId));
        tapAction(host, detail, "取消关注");
        host.until(() -> host.texts().contains("添加关注"), 10000, "the unfollow");
        assertNull(store.find("workflowAttentions", "docId", docId));

        tapAction(host, detail, "添加关注");
        host.until(() -> host.texts().contains("取消关注"), 10000, "the follow");
        detail.finish();
        InitWorkFlowFormActivity app = host.waitFor(InitWorkFlowFormActivity.class);
        // The tv_mine_fav view on page 2 switches that page to the followed documents.
        InitWorkFlowFormActivityTest.page(app, 2).getView().findViewById(R.id.tv_mine_fav).performClick();
        host.step();
        String title = store.find("workflowDocs", "docId", docId).getString("docTitle");
        host.until(() -> InitWorkFlowFormActivityTest.titles(host, app, 2).contains(title), 10000, "the followed list");
    }

    @Test
    public void tellsWhenTheDocumentWasHandledMeanwhile() {
        String docId = todoCopy("D2003", "1001");
        WorkFlowFormDetalActivity detail = open(host, store.find("workflowDocs", "docId", docId).getString("docTitle"));
        // Marking the item done directly in the store, after the document opened, acts as if it
        // were handled elsewhere in the meantime.
        store.find("workflowItems", "docID", docId).put("todoFlag", "1");

        tapAction(host, detail, "提交");
        host.until(() -> host.texts().contains("该公文不在您的待办中"), 10000, "the refusal");
        // The refused submit recorded no action.
        assertNull(lastAction(store, docId));
    }
}
