/*
 * Plain data holder for one subscribed news channel, with its id and title, which DragAdapter
 * shows and reorders.
 */
package lorravan.com.componentlibrary.client.cms.Model;

/**
 * 用户订阅的新闻栏目
 */
public class NewsChannelsModel {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
