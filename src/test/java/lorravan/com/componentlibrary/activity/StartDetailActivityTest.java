/*
 * Tests of the workflow start form for app 206 (请假). openStartForm signs in, starts
 * StartDetailActivity and waits until the form's labels show. find searches the view tree by
 * predicate, type fills a field by its key, and tap presses a named button in the bottom bar. The
 * tests check the rendered controls, the required-field stop, and a full start with one sub-table
 * row, which is checked through the store's workflowStarts and workflowDocs.
 */
package lorravan.com.componentlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.ChooseGeneralActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivityTest;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartDetailActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    private StartDetailActivity openStartForm() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, StartDetailActivity.class).putExtra("app_id", "206").putExtra("appName", "请假"));
        StartDetailActivity start = host.waitFor(StartDetailActivity.class);
        host.until(() -> host.texts().contains("请假类型"), 10000, "the form");
        return start;
    }

    /**
     * Depth-first and in child order, returning the first view that passes the predicate; it does
     * not check visibility.
     */
    private static View find(View view, java.util.function.Predicate<View> what) {
        if (what.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void type(Activity activity, String key, String text) {
        EditText box = WorkFlowFormDetalActivityTest.field(activity.getWindow().getDecorView(), key);
        box.requestFocus();
        box.setText(text);
    }

    private void tap(Activity activity, String name) {
        // The search is limited to the bottom bar, so a label with the same text elsewhere in the
        // form is not pressed; a missing button throws NullPointerException.
        View button = find(activity.findViewById(R.id.layout_buttom),
                v -> v instanceof android.widget.TextView && name.equals(((android.widget.TextView) v).getText().toString()));
        button.performClick();
        host.step();
    }

    @Test
    public void rendersAControlForEachInputCodeOfTheForm() {
        openStartForm();
        String texts = host.texts();

        // one per input code: text, radio 501, check 521, dictionary 514, search 401, people 611, department 911,
        // date 301, position 7001, photos 6001, audio 4002, opinion 2001, read-only text
        for (String shown : new String[]{"标题：", "请假类型", "通知方式：", "短信", "假别：", "年假", "事由：", "▼", "代理人：", "所在部门：",
                "开始日期：", "外出地点", "证明材料：", "+ 添加", "语音说明：", "+ 添加音频", "申请意见：", "请假三天以上须部门负责人审批", "请假明细："}) {
            // On failure the message includes every text on screen.
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        View leave = find(host.current().getWindow().getDecorView(),
                v -> v instanceof RadioButton && "病假".equals(((RadioButton) v).getText().toString()));
        assertTrue(leave != null);
    }

    @Test
    public void anEmptyRequiredFieldStopsTheSubmitWithItsMessage() {
        StartDetailActivity start = openStartForm();
        // The count before the tap shows that no start record is added.
        int sent = store.list("workflowStarts").size();

        tap(start, "提交");

        assertTrue(ShadowToast.showedToast("必填字段 标题尚未填写！")); // the storage check may toast after it
        assertEquals(sent, store.list("workflowStarts").size());
        // The screen stays open after the refusal.
        assertFalse(start.isFinishing());
    }

    @Test
    public void startsTheFilledFormWithASubTableRow() {
        StartDetailActivity start = openStartForm();
        type(start, "title", "年假申请");

        find(start.findViewById(R.id.linearlayout_formdetail),
                v -> v instanceof ImageView && "R2".equals(v.getTag(R.id.tag_first)) && v.getTag(R.id.subEditView) != null).performClick();
        StartDetailSecondActivity row = host.waitFor(StartDetailSecondActivity.class);
        host.until(() -> WorkFlowFormDetalActivityTest.field(row.getWindow().getDecorView(), "day") != null, 10000, "the row form");
        type(row, "day", "2024-05-20");
        type(row, "hours", "8");
        tap(row, "保存");
        // Waits until the row editor has closed, control is back on the start form, and the new
        // day shows.
        host.until(() -> host.current() == start && host.texts().contains("2024-05-20"), 10000, "the new row");

        tap(start, "提交");
        // Confirming the choose screen unchanged sends its default pick, which later shows as
        // SelectAuthorID 1002.
        host.waitFor(ChooseGeneralActivity.class).findViewById(R.id.tv_choose_ok).performClick();
        host.until(start::isFinishing, 10000, "the start to finish");

        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        List<Object> starts = store.list("workflowStarts");
        // The last entry in workflowStarts is the one this test just sent.
        JSONObject sent = (JSONObject) starts.get(starts.size() - 1);
        assertEquals("1002", sent.getString("SelectAuthorID"));
        // The first sub-form's first row has to contain the typed day.
        JSONObject subRow = sent.getJSONArray("EditSubForms").getJSONObject(0).getJSONArray("Rows").getJSONObject(0);
        assertTrue(subRow.toJSONString(), subRow.toJSONString().contains("2024-05-20"));
        // The new document, looked up by the docId sent, has to carry the typed title.
        assertEquals("年假申请", store.find("workflowDocs", "docId", sent.getString("docId")).getString("docTitle"));
    }
}
