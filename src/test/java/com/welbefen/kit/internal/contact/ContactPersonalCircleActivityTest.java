/*
 * Checks the colleague's posts and files screens, reached from a contact card, and the favourites
 * and own-posts lists, reached from the me page. Tests add what they need to the backend store,
 * such as a copied post, a licence or a kept post, and remove it in a finally block, so a failed
 * wait does not leave it behind for later tests. Each list check first waits for the expected
 * entries and then asserts that another entry is absent.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.SystemMeActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactPersonalCircleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** A colleague's card opens the colleague's own posts, not those of others (the work circle is licensed). */
    @Test
    public void showsAColleaguesPosts() {
        JSONObject mine = post("1001", "张三的工作日志");
        // Grants user 1001 the work_circle licence, so the card's posts entry can be used.
        store.object("kitLicences").put("1001", new JSONArray(Collections.singletonList("work_circle")));
        try {
            openCard("李四");
            Screen.click(host, R.id.mx_person_circle);
            host.waitFor(ContactPersonalCircleActivity.class);
            Screen.waitText(host, "欢迎大家使用工作圈");
            Screen.waitText(host, "下周一召开全员大会");
            // The signed-in user's own post must not appear in the colleague's list.
            assertNull(Screen.find(host, "张三的工作日志"));
        } finally {
            store.object("kitLicences").remove("1001");
            store.list("circleMessages").remove(mine);
        }
    }

    /** A colleague's card opens the files the colleague uploaded, not those of others. */
    @Test
    public void showsAColleaguesFiles() {
        openCard("李四");
        Screen.click(host, R.id.mx_person_files);
        host.waitFor(ContactPersonalFileActivity.class);
        Screen.waitText(host, "差旅制度.txt");
        Screen.waitText(host, "会议纪要.txt");
        // A file uploaded by someone else must not be listed.
        assertNull(Screen.find(host, "季度报告.txt"));
    }

    /** "My favourites" on the me page lists the posts I keep, only those. */
    @Test
    public void listsMyFavouritePosts() {
        JSONObject kept = new JSONObject();
        // A kept post links user 1001 to message 9203; only that post should appear in the
        // favourites.
        kept.put("id", 91);
        kept.put("userId", "1001");
        kept.put("message_id", 9203);
        store.list("kitCollections").add(kept);
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            // The me page is started straight from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK because there is no calling activity.
            app.startActivity(new Intent(app, SystemMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.waitFor(SystemMeActivity.class);
            Screen.click(host, R.id.my_fav);
            host.waitFor(WorkCircleMyFavActivity.class);
            Screen.waitText(host, "周五团建去哪里");
            assertNull(Screen.find(host, "欢迎大家使用工作圈"));
        } finally {
            store.list("kitCollections").remove(kept);
        }
    }

    /** "My posts" on the me page lists the threads I started, not those of others. */
    @Test
    public void listsMyPosts() {
        JSONObject mine = post("1001", "张三的工作日志");
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            app.startActivity(new Intent(app, SystemMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.waitFor(SystemMeActivity.class);
            Screen.click(host, R.id.my_circle_message);
            host.waitFor(WorkCircleMyMessageActivity.class);
            Screen.waitText(host, "张三的工作日志");
            assertNull(Screen.find(host, "欢迎大家使用工作圈"));
        } finally {
            store.list("circleMessages").remove(mine);
        }
    }

    /**
     * Walks the org tree to a colleague in a department, then waits up to 15 s for the posts entry
     * to get a click listener, the sign that the details have loaded.
     */
    private void openCard(String name) {
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        Screen.tap(host, "财务部");
        Screen.tap(host, name);
        host.waitFor(ContactDetailActivity.class);
        host.until(() -> host.current().findViewById(R.id.mx_person_circle).hasOnClickListeners(), 15000, "the colleague's details");
    }

    /** A thread on the server: a copy of the seed's first post with another sender and text. */
    private JSONObject post(String senderId, String body) {
        // Clones seed post 9201 so all other fields stay valid, and sets both id and thread_id to
        // 9290; callers remove the returned object in finally.
        JSONObject post = (JSONObject) store.find("circleMessages", "id", "9201").clone();
        post.put("id", 9290);
        post.put("thread_id", 9290);
        post.put("sender_id", senderId);
        post.put("body", body);
        store.list("circleMessages").add(post);
        return post;
    }
}
