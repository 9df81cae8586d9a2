/*
 * Inserts a submitted daily report record into the backend's briefings list and opens
 * BriefDetailActivity with the "modify" extra set. It then checks that the report's four text
 * fields are enabled. The finally block removes the record whatever the outcome, so the list is
 * left as it was found.
 */
package lorravan.com.brief;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.R;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class BriefDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** Opened to modify a submitted report (not to edit a new one), the report's fields can be changed. */
    @Test
    public void aReportOpenedToModifyCanBeChanged() {
        SignIn.as(host, "zhangsan", "zs123456");
        // editFields is an empty array, so the record carries only the report's metadata and no
        // saved field values.
        JSONObject brief = new JSONObject().fluentPut("bfId", "9001").fluentPut("appId", "105").fluentPut("userId", "1001")
                .fluentPut("bfTheme", "个人工作简报（日）").fluentPut("bfType", 0).fluentPut("bfDate", "2024-05-06")
                .fluentPut("submitTime", "2024-05-06 18:00:00").fluentPut("modifyTime", "2024-05-06 18:00:00")
                .fluentPut("editFields", new JSONArray());
        store.list("briefings").add(brief);
        try {
            // bfId, appId and bfDate match the inserted record so the screen loads that report;
            // "modify" true is the case under test.
            app.startActivity(new Intent(app, BriefDetailActivity.class).putExtra("bfId", "9001").putExtra("appId", "105")
                    .putExtra("bfDate", "2024-05-06").putExtra("modify", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            BriefDetailActivity detail = host.waitFor(BriefDetailActivity.class);
            // The submit-time label ending with "提交" marks the report as loaded. Reading the
            // fields before then could see the screen's initial state instead.
            host.until(() -> ((TextView) detail.findViewById(R.id.tv_submit_time)).getText().toString().endsWith("提交"), 10000, "the report");

            assertTrue(detail.findViewById(R.id.et_today).isEnabled());
            assertTrue(detail.findViewById(R.id.et_tomorrow).isEnabled());
            assertTrue(detail.findViewById(R.id.et_help).isEnabled());
            assertTrue(detail.findViewById(R.id.et_remark).isEnabled());
        } finally {
            store.list("briefings").remove(brief);
        }
    }
}
