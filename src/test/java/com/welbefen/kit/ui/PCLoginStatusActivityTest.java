/*
 * Drives the desktop sign-in status screen end to end under Robolectric. It marks user 1001's
 * desktop record on the server as online and opens the chat tab. It then follows the tab's bar
 * into the status screen and checks that the mute action and then the exit action each change that
 * record and update the bar. The record returned by KitDesktopHandler.status is held and read
 * again after each action, so those asserts expect the server's handling to change this same
 * object.
 */
package com.welbefen.kit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.KitDesktopHandler;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PCLoginStatusActivityTest {
    private final AppHost host = new AppHost();

    /**
     * With the desktop signed in, the chat tab's bar opens the screen; muting the phone and then
     * kicking the desktop off reach the server, the bar follows, and the screen closes.
     */
    @Test
    public void mutesThePhoneAndKicksTheDesktopOff() {
        JSONObject desktop = KitDesktopHandler.status(Backend.server().store(), "1001");
        // Set before the chat tab opens, so the bar is already visible when the first assertion
        // runs.
        desktop.put("pc_online", true);
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        View bar = tab.findViewById(R.id.rl_mx_tab_chat_pc_login);
        TextView barText = tab.findViewById(R.id.tv_mx_tab_chat_pc_login_content);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar text is passed as the assertion message, so a failed prefix check shows what the
        // bar actually said.
        assertTrue(barText.getText().toString(), barText.getText().toString().startsWith("电脑已登录"));

        bar.performClick();
        PCLoginStatusActivity screen = host.waitFor(PCLoginStatusActivity.class);
        screen.findViewById(R.id.ll_mx_activity_pc_login_status_sound_mute).performClick();
        // The mute tap raises a confirmation dialog, and only after its OK is pressed does the
        // test wait for a result.
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        View icon = screen.findViewById(R.id.iv_mx_activity_pc_login_status_icon);
        // The icon's selected state is the on-screen sign that muting finished, so the server flag
        // and the bar's suffix are checked only after it, within 30 seconds.
        host.until(() -> icon.isSelected(), 30000, "the muted icon");
        assertTrue(desktop.getBooleanValue("mute_if_desktop_login"));
        assertTrue(barText.getText().toString(), barText.getText().toString().endsWith("手机通知已关闭"));

        // Exit also asks for confirmation, and the screen counts as closed once the host's current
        // activity is the chat tab again.
        screen.findViewById(R.id.tv_activity_pc_login_status_exit).performClick();
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
        host.until(() -> host.current() == tab, 30000, "the screen closed");
        // A false pc_online on the same record, together with a GONE bar, shows the kick reached
        // the server and the tab reacted to it.
        assertEquals(false, desktop.getBooleanValue("pc_online"));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
