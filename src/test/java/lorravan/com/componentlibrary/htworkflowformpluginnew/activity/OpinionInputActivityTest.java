/*
 * Robolectric tests for OpinionInputActivity, the screen for choosing or typing an opinion.
 * openOpinion() signs in, starts a new form of app 206 in StartDetailActivity and taps the text
 * whose hint invites an opinion. It then waits until the common opinions are listed. The tests
 * check that a chosen opinion comes back into the form, and that a typed opinion saved as common
 * joins the list and is stored for the user.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.activity.StartDetailActivity;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class OpinionInputActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /**
     * Pre-order depth-first search that returns the first view the predicate accepts, or null.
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

    private static View text(Activity activity, String text) {
        // Matches only the whole text, not a part of it.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Opens a new leave form and taps its opinion field. */
    private OpinionInputActivity openOpinion(AppHost host) {
        Activity main = SignIn.as(host, "zhangsan", "zs123456");
        main.startActivity(new Intent(main, StartDetailActivity.class).putExtra("app_id", "206").putExtra("appName", "请假"));
        StartDetailActivity start = host.waitFor(StartDetailActivity.class);
        // String.valueOf turns a null hint into the text "null", so views without a hint simply
        // fail the match instead of throwing.
        host.until(() -> find(start.getWindow().getDecorView(), v -> v instanceof TextView
                && "点击此处选择或输入您的意见".equals(String.valueOf(((TextView) v).getHint()))) != null, 10000, "the form");
        find(start.getWindow().getDecorView(), v -> v instanceof TextView
                && "点击此处选择或输入您的意见".equals(String.valueOf(((TextView) v).getHint()))).performClick();
        OpinionInputActivity opinion = host.waitFor(OpinionInputActivity.class);
        host.until(() -> text(opinion, "请办公室阅办") != null, 10000, "the common opinions");
        return opinion;
    }

    @Test
    public void putsTheChosenCommonOpinionIntoTheForm() {
        OpinionInputActivity opinion = openOpinion(host);
        ListView list = (ListView) find(opinion.getWindow().getDecorView(), v -> v instanceof ListView);
        // The row at position 1 is picked; the form must then show "请办公室阅办".
        list.performItemClick(null, 1, 1);
        text(opinion, "确定").performClick();

        // The wait ends only once the screen has returned to the form and the chosen text appears
        // there.
        host.until(() -> host.current() instanceof StartDetailActivity && text(host.current(), "请办公室阅办") != null, 10000,
                "the opinion in the form");
    }

    @Test
    public void keepsTheTypedOpinionAsACommonOne() {
        OpinionInputActivity opinion = openOpinion(host);
        // The store's next id makes the text unique, so the lookup by text below finds only this
        // entry.
        String typed = "情况属实" + store.nextId();
        ((EditText) find(opinion.getWindow().getDecorView(), v -> v instanceof EditText)).setText(typed);
        text(opinion, "存为常用意见").performClick();

        ListView list = (ListView) find(opinion.getWindow().getDecorView(), v -> v instanceof ListView);
        // The new opinion is appended as the third row, at position 2.
        host.until(() -> list.getAdapter().getCount() == 3 && typed.equals(list.getAdapter().getItem(2)), 10000, "the new common opinion");
        JSONObject kept = store.find("workflowOpinions", "opinionText", typed);
        assertNotNull(kept);
        // The opinion is stored for 1001, the user the test signed in as.
        assertEquals("1001", kept.getString("userId"));
    }
}
