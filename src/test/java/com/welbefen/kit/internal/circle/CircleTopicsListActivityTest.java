/*
 * Signs in, starts the topics list screen directly with an intent, and checks that a listed topic
 * opens a detail screen showing a seeded post.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;

import com.welbefen.kit.internal.contact.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CircleTopicsListActivityTest {
    private final AppHost host = new AppHost();

    /** The topics app (the office app "HT" opens this screen) lists the topics; one opens its posts. */
    @Test
    public void listsTopicsAndOpensTheirPosts() {
        SignIn.as(host, "zhangsan", "zs123456");
        // Started from the signed-in activity, without going through the app grid.
        host.current().startActivity(new Intent(host.current(), CircleTopicsListActivity.class));
        host.waitFor(CircleTopicsListActivity.class);
        Screen.waitText(host, "工作总结");
        Screen.tap(host, "年度计划");
        host.waitFor(TopicsDetailActivity.class);
        Screen.waitText(host, "欢迎大家使用工作圈");
    }
}
