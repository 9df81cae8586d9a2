/*
 * Single-method contract that takes a URL, a local path and a DownTaskHandler.
 */
package lorravan.com.componentlibrary.downmanage;

/**
 * 下载的帮助类
 */
public abstract interface FileDownRequest {

	public void downTaskHandler(String url, String localPath, DownTaskHandler handler);

}
