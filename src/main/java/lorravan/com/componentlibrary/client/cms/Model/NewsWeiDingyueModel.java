/*
 * Plain bean for one entry in the full channel list, identified by cid rather than the id that
 * NewsChannelsModel uses.
 */
package lorravan.com.componentlibrary.client.cms.Model;

/**
 * 全部栏目中的一个(cmsapi/findAllCat)
 */
public class NewsWeiDingyueModel {
    private String cid;
    private String title;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
