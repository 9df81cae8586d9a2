/*
 * Tests the briefing app as the portal opens it. open() signs in and launches BriefMainActivity
 * through ClentAppPlugin, and writeDaily picks the daily item from the "+" popup to reach the
 * write form. The form's EditTexts are found by a tree walk in layout order. Saved briefs are read
 * straight from the backend Store by userId "1001" and removed in finally. The field-event test
 * also patches the form template and an event rule in the Store, and puts both back.
 */
package lorravan.com.brief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorravan.proxy.plugin.ClentAppPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class BriefMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** A daily brief written from the "+" menu is saved, listed under my briefs and shown again in its detail. */
    @Test
    public void aWrittenDailyBriefIsListedAndShownInItsDetail() {
        BriefDetailModuleActivity write = writeDaily(open());
        // Index 0 is the first EditText in the form layout, the today's-work field; the saved
        // editFields is then checked for its text.
        EditText todayWork = editTexts(write.findViewById(R.id.linearlayout_formdetail)).get(0);
        todayWork.requestFocus();
        todayWork.setText("完成接口联调");
        text(write.findViewById(R.id.ll_bottom_button), "提交").performClick();

        // The brief is saved asynchronously, so the test polls the Store for up to 10 s before
        // reading the record.
        host.until(() -> store.find("briefings", "userId", "1001") != null, 10000, "the saved brief");
        JSONObject brief = store.find("briefings", "userId", "1001");
        try {
            // getString returns "0" whether bfType was stored as a number or a string.
            assertEquals("0", brief.getString("bfType"));
            assertTrue(brief.getJSONArray("editFields").toJSONString().contains("完成接口联调"));
            BriefMainActivity main = host.waitFor(BriefMainActivity.class);
            // ll_chakan exists only once a brief is listed on the main screen.
            host.until(() -> main.findViewById(R.id.ll_chakan) != null, 10000, "the listed brief");

            main.findViewById(R.id.ll_chakan).performClick();
            BriefDetailModuleActivity detail = host.waitFor(BriefDetailModuleActivity.class);
            host.until(() -> text(detail.getWindow().getDecorView(), "完成接口联调") != null, 10000, "the brief's detail");
        } finally {
            store.list("briefings").remove(brief);
        }
    }

    @Test
    public void aRequiredFieldLeftEmptyIsNotSaved() {
        BriefDetailModuleActivity write = writeDaily(open());
        text(write.findViewById(R.id.ll_bottom_button), "提交").performClick();
        // One host step lets the validation toast be posted before it is read.
        host.step();

        assertEquals("必填字段 今日工作尚未填写！", ShadowToast.getTextOfLatestToast());
        // No briefing for this user in the Store proves the failed validation saved nothing.
        assertEquals(null, store.find("briefings", "userId", "1001"));
    }

    /** Writing into a field that has a form event asks the server, whose answer fills in another field and ends the wait. */
    @Test
    public void aFieldEventFillsInTheFieldTheServerChanges() {
        // The original template string is kept so finally can restore it. The edit adds an
        // ajaxEvent of eventType 1 to the first field of the first region of the first tab.
        JSONObject define = store.find("vd_tab_define", "flow_id", "brief_create");
        String template = define.getString("tab_define_json");
        JSONArray tabs = JSON.parseArray(template);
        tabs.getJSONObject(0).getJSONArray("regions").getJSONObject(0).getJSONArray("fieldItems").getJSONObject(0)
                .put("ajaxEvent", new JSONObject().fluentPut("eventType", 1));
        define.put("tab_define_json", tabs.toJSONString());
        // The rule covers todayWork on the briefing form: when it is set to "完成接口联调", the answer
        // sets tomorrowPlan to "整理接口文档" and marks it editable (1).
        JSONObject rule = new JSONObject().fluentPut("formKey", "briefing").fluentPut("fieldKey", "todayWork")
                .fluentPut("changes", new JSONObject().fluentPut("完成接口联调", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("fieldKey", "tomorrowPlan").fluentPut("fieldValue", "整理接口文档").fluentPut("editable", 1))));
        store.list("workflowEventRules").add(rule);
        try {
            BriefDetailModuleActivity write = writeDaily(open());
            EditText todayWork = editTexts(write.findViewById(R.id.linearlayout_formdetail)).get(0);
            todayWork.requestFocus();
            todayWork.setText("完成接口联调");

            // The latest dialog is the wait shown while the server is asked; once it closes, the
            // answer has been applied.
            host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000, "the wait to end");
            // Index 1 is the second EditText in layout order, the field the rule's change names as
            // tomorrowPlan.
            assertEquals("整理接口文档", editTexts(write.findViewById(R.id.linearlayout_formdetail)).get(1).getText().toString());
        } finally {
            define.put("tab_define_json", template);
            store.list("workflowEventRules").remove(rule);
        }
    }

    /** Signs in and opens the briefing app as the portal's app plugin opens it. */
    private BriefMainActivity open() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        new ClentAppPlugin().openApplication(main, new AppliationCenterDao(app).getAppInfoByAppCode("com_briefing"));
        return host.waitFor(BriefMainActivity.class);
    }

    private BriefDetailModuleActivity writeDaily(BriefMainActivity main) {
        main.findViewById(R.id.function).performClick();
        // The function button shows a popup window, and its content view holds the menu items,
        // found here by tag.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewWithTag("dayBrief").performClick();
        return host.waitFor(BriefDetailModuleActivity.class);
    }

    /**
     * Collects a view before its children, so the list follows layout order and the indexes above
     * map to form fields.
     */
    private static List<EditText> editTexts(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * Returns the first TextView, depth-first, whose whole text equals the given string exactly.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
