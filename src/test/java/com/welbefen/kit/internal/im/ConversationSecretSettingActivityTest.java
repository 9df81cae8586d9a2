/*
 * Runs the secret-chat protection switch through the real screens under Robolectric, with AppHost
 * stepping the looper and waiting for each activity to start. One test sets a gesture password on
 * the system setting screen, turns the switch on, and then checks that the chat header's secret
 * entry goes through the gesture lock before the secret chat list appears. The other test sets no
 * password and checks that the switch stays off. Both tests open the signed-in chat tab before
 * calling settings(), which reaches the switch through the header's secret listener.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivityTest;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXSecretChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

/** The secret chats' password switch, opened from the secret chat list's settings button. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSecretSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Once turned on, the secret chats open only after the user's gesture password is drawn. */
    @Test
    public void theSecretChatsAskForTheGesturePassword() {
        ChatTab.open(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, SystemSettingGesturePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SystemSettingGesturePasswordActivity gesture = host.waitFor(SystemSettingGesturePasswordActivity.class);
        // The pattern is drawn twice, as entry and then confirmation, so the gesture password is
        // stored before the switch is tried; the lock later in the test accepts the same pattern
        // drawn once.
        GesturePasswordActivityTest.draw(gesture, "0124");
        GesturePasswordActivityTest.draw(gesture, "0124");
        host.step();

        Switch protection = settings().findViewById(R.id.switch_conversation_secret_setting);
        protection.performClick();
        host.step();
        assertTrue(protection.isChecked());
        host.current().finish();
        host.current().finish();
        host.step();

        // With protection on, the same header entry that settings() uses now leads to
        // GesturePasswordActivity first. The secret chat list opens only after the earlier pattern
        // is drawn, and waitFor checks for that list.
        MXUIEngine.getInstance().getChatManager().getOnSecretClickListener().onChatHeaderSecretClick();
        GesturePasswordActivity lock = host.waitFor(GesturePasswordActivity.class);
        GesturePasswordActivityTest.draw(lock, "0124");
        host.waitFor(MXSecretChatActivity.class);
    }

    /** Without a gesture password the protection can't be turned on. */
    @Test
    public void staysOffWithoutAGesturePassword() {
        ChatTab.open(host, "zhangsan", "zs123456");
        Switch protection = settings().findViewById(R.id.switch_conversation_secret_setting);
        protection.performClick();
        host.step();
        // No gesture password was set in this test, so after the looper step the switch reads
        // unchecked even though it was clicked.
        assertFalse(protection.isChecked());
    }

    /** Opens the secret chat list from the chat tab's header and its settings from the list. */
    private ConversationSecretSettingActivity settings() {
        // The step lets the secret chat list come up before waitFor looks for it. The same applies
        // after the settings button is clicked.
        MXUIEngine.getInstance().getChatManager().getOnSecretClickListener().onChatHeaderSecretClick();
        host.step();
        host.waitFor(MXSecretChatActivity.class).findViewById(R.id.title_right_setting).performClick();
        host.step();
        return host.waitFor(ConversationSecretSettingActivity.class);
    }
}
