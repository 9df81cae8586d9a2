/*
 * Signs in as a seeded user and opens NewsIndexActivity straight from the current activity, then
 * checks it against the test server's news data: zhangsan's channel and its articles, lisi's empty
 * page, and subscribing the one channel zhangsan lacks. Each test starts through open, and the
 * subscription test changes the server's newsSubscriptions list and puts it back in its finally
 * block.
 */
package lorravan.com.componentlibrary.client.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Nothing in the program opens the news centre; the tests open it as a portal app is opened (app id and short name). */
@RunWith(RobolectricTestRunner.class)
public class NewsIndexActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.connect().store();

    /** The user's channel lists its articles; an article opens in the web view at its page. */
    @Test
    public void aSubscribedChannelListsItsArticlesAndOpensOne() {
        NewsIndexActivity news = open("zhangsan", "zs123456");
        host.until(() -> host.texts().contains("公司召开年度总结大会"), 10000, "the channel's articles");
        assertTrue(host.texts().contains("单位新闻"));

        // The article list is nested: the view lv_news holds a ListView with the id
        // android.R.id.list.
        ListView list = news.findViewById(R.id.lv_news).findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);
        InitWebView page = host.waitFor(InitWebView.class);
        // The expected URL is the server's base URL plus /mobile/article/A6001.html, for the
        // article at position 1.
        assertEquals(Backend.server().baseUrl() + "/mobile/article/A6001.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutChannelsTheUserIsAskedToSubscribe() {
        open("lisi", "ls123456");
        // The text must match exactly, including the CRLF between its two lines.
        host.until(() -> host.texts().contains("当前无订阅栏目\r\n点击添加订阅"), 10000, "the empty page");
    }

    /** On the channel screen a channel of the other list is subscribed; leaving saves the order. */
    @Test
    public void subscribingAnotherChannel() {
        NewsIndexActivity news = open("zhangsan", "zs123456");
        news.findViewById(R.id.button_titlebar_rightBtn).performClick();
        NewsChannelActivity channels = host.waitFor(NewsChannelActivity.class);
        GridView others = channels.findViewById(R.id.otherGridView);
        // Exactly one unsubscribed channel must be listed before it is clicked at position 0.
        host.until(() -> others.getCount() == 1, 10000, "the other channels");
        try {
            others.performItemClick(null, 0, 0);
            host.until(() -> ((AdapterView<?>) channels.findViewById(R.id.userGridView)).getCount() == 2, 10000, "the subscription");
            // Index 1 is the second subscription, so the new C2 entry is expected after zhangsan's
            // existing one.
            assertEquals("C2", store.list("newsSubscriptions").getJSONObject(1).getString("catId"));
        } finally {
            // Every C2 entry is removed, even when an assertion failed, so later tests see the
            // subscriptions as seeded.
            store.list("newsSubscriptions").removeIf(o -> "C2".equals(((com.alibaba.fastjson.JSONObject) o).getString("catId")));
        }
    }

    private NewsIndexActivity open(String loginName, String password) {
        SignIn.as(host, loginName, password);
        host.current().startActivity(new Intent(host.current(), NewsIndexActivity.class)
                .putExtra("app_id", "201").putExtra("appShortName", "新闻中心"));
        return host.waitFor(NewsIndexActivity.class);
    }
}
