/*
 * Watcher callback: update receives a flag and a file name, and DownLoadFail reports a failed
 * download.
 */
package lorravan.com.componentlibrary.listener;

public interface WatcherBook {
    void update(boolean flag, String fileName);

    void DownLoadFail();
}
