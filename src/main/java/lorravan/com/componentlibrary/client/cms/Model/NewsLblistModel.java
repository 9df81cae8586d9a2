/*
 * Plain bean with getters and setters for one carousel slide. All three fields are strings, so the
 * code that reads them must parse or check the link.
 */
package lorravan.com.componentlibrary.client.cms.Model;

/**
 * 轮播图：图片地址(subpath)、文章链接和标题
 */
public class NewsLblistModel {
    private String subpath;
    private String url;
    private String title;

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
