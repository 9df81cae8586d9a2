/*
 * Plain data holder for a news item's like information; both fields are kept as text rather than
 * numbers.
 */
package lorravan.com.componentlibrary.client.cms.Model;

/**
 * 新闻的点赞信息：点赞总数和本人是否已赞("0" 未赞)
 */
public class NewsDescribeModel {
    private String liketotal;
    private String like;

    public String getLiketotal() {
        return liketotal;
    }

    public void setLiketotal(String liketotal) {
        this.liketotal = liketotal;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }
}
