package lorravan.com.componentlibrary.listener;

/**
 * A download that can be stopped (BaseFragment.getDownloadManager).
 */
public interface DownLoadStop {
}
