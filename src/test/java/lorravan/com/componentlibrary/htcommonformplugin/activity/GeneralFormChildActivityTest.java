package lorravan.com.componentlibrary.htcommonformplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Editfields;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GeneralFormChildActivityTest {
    private final AppHost host = new AppHost();

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the car request as its list does. */
    private GeneralFormChildActivity openForm() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, GeneralFormChildActivity.class).putExtra("id", "CF1").putExtra("title", "车辆使用申请")
                .putExtra("app_id", "207").putExtra("todoflag", "0"));
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        host.until(() -> form.findViewById(R.id.form_fielditem_supperedit) != null, 10000, "the editable field");
        return form;
    }

    @Test
    public void anEditedFieldIsKeptInTheFormsEditedFields() {
        GeneralFormChildActivity form = openForm();

        ((EditText) form.findViewById(R.id.form_fielditem_supperedit)).setText("接待客户");

        assertEquals(1, form.detail.getResult().getEditfields().size());
        Editfields edited = form.detail.getResult().getEditfields().get(0);
        assertEquals("purpose", edited.getKey());
        assertEquals("接待客户", edited.getValue());
    }

    /** A form with edit fields on record (as 我的 opens it): the changed field's new value takes its place among them. */
    @Test
    public void aChangedFieldReplacesItsValueAmongTheRecordsEditFields() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, GeneralFormChildActivity.class).putExtra("id", "CF3").putExtra("title", "加班申请")
                .putExtra("app_id", "207").putExtra("todoflag", "1"));
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        host.until(() -> form.findViewById(R.id.form_fielditem_supperedit) != null, 10000, "the editable fields");

        ((EditText) form.findViewById(R.id.form_fielditem_supperedit)).setText("4");

        java.util.Map<String, String> edited = new java.util.HashMap<>();
        for (Editfields field : form.detail.getResult().getEditfields()) {
            edited.put(field.getKey(), field.getValue());
        }
        assertEquals(2, form.detail.getResult().getEditfields().size());
        assertEquals("4", edited.get("hours"));
        assertEquals("整理年报", edited.get("reason"));
    }

    @Test
    public void anOpinionWrittenOnItsScreenShowsInTheField() {
        GeneralFormChildActivity form = openForm();
        assertEquals("同意  李四 2024-05-06 11:00", ((TextView) form.findViewById(R.id.form_fielditem_option_text)).getText().toString());
        ((View) form.findViewById(R.id.form_fielditem_option).getParent().getParent()).performClick();
        OpinionInputActivity input = host.waitFor(OpinionInputActivity.class);
        ((EditText) find(input.getWindow().getDecorView(), EditText.class, null)).setText("请尽快安排");
        find(input.getWindow().getDecorView(), Button.class, "确定").performClick();

        host.until(() -> host.current() == form, 10000, "back on the form");
        assertTrue(((TextView) form.findViewById(R.id.form_fielditem_option)).getText().toString().startsWith("请尽快安排\n"));
        assertEquals("yj", form.detail.getResult().getEditfields().get(0).getKey());
        assertEquals("请尽快安排", form.detail.getResult().getEditfields().get(0).getValue());
    }
}
