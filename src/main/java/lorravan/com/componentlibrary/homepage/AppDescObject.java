package lorravan.com.componentlibrary.homepage;

/**
 * 横幅项所指的应用：应用 id 和图片地址
 */
public class AppDescObject {
    public String appId;
    public String avatarUrl;
}
