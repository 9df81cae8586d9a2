package lorravan.com.componentlibrary.downmanage;

/**
 * Callbacks for a download. downProgress gets a step count first and a total, sent as 100, second.
 */
public interface DownTaskHandler {
    /**
     * 开始下载
     */
    public void startDown();

    /**
     * 正在下载
     *
     * @param url
     * @param precent
     */
    public void downProgress(int url, float precent);

    /**
     * 下载成功
     *
     * @param url
     */
    public void onSuccess(int url);

    /**
     * 没有网络
     */
    public void notNetwork();

    /**
     * 下载失败
     */
    public void onFail(String desc);
}
