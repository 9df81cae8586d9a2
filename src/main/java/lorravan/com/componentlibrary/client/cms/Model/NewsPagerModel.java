/*
 * Plain bean for one article in a channel's news list. pubtime is kept as raw text, so any date
 * parsing or formatting happens where the article is shown.
 */
package lorravan.com.componentlibrary.client.cms.Model;

/**
 * 栏目新闻列表中的一篇文章
 */
public class NewsPagerModel {
    private String id;
    private String title;
    private String pubtime;
    private String author;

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

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
