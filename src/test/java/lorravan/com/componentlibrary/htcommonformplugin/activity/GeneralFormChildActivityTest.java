/*
 * Robolectric tests for the common-form screen GeneralFormChildActivity. Each test signs a seeded
 * user in and opens a form either by intent extras or by tapping a row of the to-do list. It then
 * types into fields and checks the form's edited-field list, the backend store or the toast the
 * screen shows. The static helpers search the view tree depth-first, by view type and text or by
 * the key in a row's Editfields tag. Tests that submit or remove a record first put a fresh copy
 * of a seeded record into the store, so their changes stay apart.
 */
package lorravan.com.componentlibrary.htcommonformplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Editfields;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Listiteminfo;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GeneralFormChildActivityTest {
    /**
     * JUnit builds a new test instance for every test method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Pre-order depth-first search that returns the first view of the given type whose text equals
     * text, or any view of that type when text is null; returns null when nothing matches. The
     * cast to TextView happens only after the type check, so a non-null text needs a TextView
     * type.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // The instanceof test sits in the loop condition, so leaf views end the search of their
        // branch without a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text box of the form field of that key. */
    private static EditText field(View view, String key) {
        // The search stops at the first row tagged with that key and returns whatever text box its
        // id finds beneath it, without looking further.
        if (view.getTag() instanceof Editfields && key.equals(((Editfields) view.getTag()).getKey())) {
            return view.findViewById(R.id.form_fielditem_supperedit);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new to-do of lisi made from the overtime request (时长, 事由), so that the tests that change one don't meet. */
    private static JSONObject overtimeFormOfLisi() {
        Store store = Backend.server().store();
        // Round-tripping through a JSON string gives an independent copy, so the edits below never
        // touch the seeded CF3 record.
        JSONObject form = JSON.parseObject(store.find("commonForms", "id", "CF3").toJSONString());
        // A store-issued number keeps ids and titles unique: a next id of 57 gives "CF57" and the
        // title "加班申请CF57", which is what row() matches on.
        String id = "CF" + store.nextId();
        form.put("id", id);
        form.put("userId", "1002");
        form.put("todoflag", "0");
        form.put("title", "加班申请" + id);
        // The very object returned is placed in the store's list, so a test can later read from it
        // what the server wrote into the record.
        store.list("commonForms").add(form);
        return form;
    }

    /** The list position (after the refresh header) of the form of that title, or -1. */
    private static int row(ListView list, String title) {
        // Positions are adapter positions, header included, which is why callers wait for a result
        // above 0 rather than at least 0; a list with no adapter yet gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Listiteminfo && title.equals(((Listiteminfo) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the car request as its list does. */
    private GeneralFormChildActivity openForm() {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, GeneralFormChildActivity.class).putExtra("id", "CF1").putExtra("title", "车辆使用申请")
                .putExtra("app_id", "207").putExtra("todoflag", "0"));
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        // Waiting for the editable text box means the record's detail has loaded before a test
        // reads form.detail.
        host.until(() -> form.findViewById(R.id.form_fielditem_supperedit) != null, 10000, "the editable field");
        return form;
    }

    @Test
    public void anEditedFieldIsKeptInTheFormsEditedFields() {
        GeneralFormChildActivity form = openForm();

        ((EditText) form.findViewById(R.id.form_fielditem_supperedit)).setText("接待客户");

        // Setting the text alone, with no focus or submit, is enough for the single editable field
        // of CF1 (key "purpose") to enter the edited list.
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

        Map<String, String> edited = new HashMap<>();
        for (Editfields field : form.detail.getResult().getEditfields()) {
            edited.put(field.getKey(), field.getValue());
        }
        // A size of 2 shows that the edit replaced the "hours" entry rather than adding a third,
        // while "reason" kept its recorded value.
        assertEquals(2, form.detail.getResult().getEditfields().size());
        assertEquals("4", edited.get("hours"));
        assertEquals("整理年报", edited.get("reason"));
    }

    @Test
    public void anOpinionWrittenOnItsScreenShowsInTheField() {
        GeneralFormChildActivity form = openForm();
        // The field shows the opinion on record before anything is written.
        assertEquals("同意  李四 2024-05-06 11:00", ((TextView) form.findViewById(R.id.form_fielditem_option_text)).getText().toString());
        ((View) form.findViewById(R.id.form_fielditem_option).getParent().getParent()).performClick();
        OpinionInputActivity input = host.waitFor(OpinionInputActivity.class);
        ((EditText) find(input.getWindow().getDecorView(), EditText.class, null)).setText("请尽快安排");
        find(input.getWindow().getDecorView(), Button.class, "确定").performClick();

        host.until(() -> host.current() == form, 10000, "back on the form");
        // Only the start is compared, because the new opinion is followed by more text after a
        // line break.
        assertTrue(((TextView) form.findViewById(R.id.form_fielditem_option)).getText().toString().startsWith("请尽快安排\n"));
        // The typed opinion is stored as the first edited field under the key "yj".
        assertEquals("yj", form.detail.getResult().getEditfields().get(0).getKey());
        assertEquals("请尽快安排", form.detail.getResult().getEditfields().get(0).getValue());
    }

    /** lisi changes 时长 and 事由 of a to-do and submits: the server keeps both, the to-do list reloads, the form shows them again. */
    @Test
    public void aSubmittedFormIsKeptAndShowsTheNewValuesWhenOpenedAgain() {
        // The record is created before the list first loads, so it appears on the first load.
        JSONObject record = overtimeFormOfLisi();
        Activity main = SignIn.as(host, "lisi", "ls123456");
        main.startActivity(new Intent(main, InitFormFragmentActivity.class).putExtra("Type", true).putExtra("app_id", "207"));
        host.waitFor(HelpActivity.class).onBackPressed();
        InitFormFragmentActivity forms = host.waitFor(InitFormFragmentActivity.class);
        // Page 0 of the pager holds the to-do list.
        ListView list = InitFormFragmentActivityTest.list(forms, 0);
        host.until(() -> row(list, record.getString("title")) > 0, 10000, "the to-do");
        list.performItemClick(null, row(list, record.getString("title")), 0);
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        View screen = form.getWindow().getDecorView();
        host.until(() -> field(screen, "reason") != null, 10000, "the form's fields");
        field(screen, "hours").setText("5");
        field(screen, "reason").setText("年报校对");
        // meanwhile another to-do arrives; it shows only when the list is loaded again
        JSONObject arrived = overtimeFormOfLisi();

        find(screen, Button.class, "提交").performClick();

        host.until(() -> host.current() == forms, 10000, "back on the list");
        Map<String, String> kept = new HashMap<>();
        // record is the same object that sits in the store's list, so these reads see the values
        // the server wrote into it on submit.
        for (Object o : record.getJSONArray("editfields")) {
            kept.put(((JSONObject) o).getString("key"), ((JSONObject) o).getString("value"));
        }
        assertEquals("5", kept.get("hours"));
        assertEquals("年报校对", kept.get("reason"));
        // Seeing the later to-do proves that the submit reloaded the list.
        host.until(() -> row(list, arrived.getString("title")) > 0, 10000, "the list loaded again");

        // The row is looked up again because the reload can shift positions.
        list.performItemClick(null, row(list, record.getString("title")), 0);
        GeneralFormChildActivity again = host.waitFor(GeneralFormChildActivity.class);
        host.until(() -> field(again.getWindow().getDecorView(), "reason") != null, 10000, "the form's fields");
        assertEquals("5", field(again.getWindow().getDecorView(), "hours").getText().toString());
        assertEquals("年报校对", field(again.getWindow().getDecorView(), "reason").getText().toString());
    }

    /** The form is withdrawn at the server while lisi edits it: the submit is refused with the server's message, the form stays. */
    @Test
    public void aRefusedSubmitShowsTheServersMessageAndTheFormStaysOpen() {
        JSONObject record = overtimeFormOfLisi();
        Activity main = SignIn.as(host, "lisi", "ls123456");
        main.startActivity(new Intent(main, GeneralFormChildActivity.class).putExtra("id", record.getString("id"))
                .putExtra("title", record.getString("title")).putExtra("app_id", "207").putExtra("todoflag", "0"));
        GeneralFormChildActivity form = host.waitFor(GeneralFormChildActivity.class);
        View screen = form.getWindow().getDecorView();
        host.until(() -> field(screen, "hours") != null, 10000, "the form's fields");
        field(screen, "hours").setText("6");
        // The record is removed only after its fields have loaded, so the submit is the first
        // request that finds it gone.
        Backend.server().store().remove("commonForms", "id", record.getString("id"));

        find(screen, Button.class, "提交").performClick();

        host.until(() -> ShadowToast.showedToast("表单不存在"), 10000, "the refusal");
        // The form is still the current screen and is not closing, so the refusal left the user's
        // edits open.
        assertSame(form, host.current());
        assertFalse(form.isFinishing());
    }
}
