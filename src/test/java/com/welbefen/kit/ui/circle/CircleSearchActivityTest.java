/*
 * Robolectric test of the circle's search. It signs in, opens the circle tab and taps its search
 * button. It then types a query and fires the keyboard's search action. Tapping the found post
 * must open its detail screen showing a reply.
 */
package com.welbefen.kit.ui.circle;

import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.contact.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CircleSearchActivityTest {
    private final AppHost host = new AppHost();

    /** The circle's search finds a post by its text; the result opens the post's detail with its replies. */
    @Test
    public void findsAPostAndOpensItsDetailWithTheReplies() {
        CircleTab.open(host, "zhangsan", "zs123456");
        Screen.click(host, R.id.search_btn);
        CircleSearchActivity search = host.waitFor(CircleSearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        input.setText("使用工作圈");
        // Makes the input the search screen's focused view before the action is fired.
        shadowOf(search).setCurrentFocus(input);
        // Fires the search action on the input, as pressing the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.tap(host, "欢迎大家使用工作圈");
        host.waitFor(MessageDetailActivity.class);
        Screen.waitText(host, "收到，谢谢");
    }
}
