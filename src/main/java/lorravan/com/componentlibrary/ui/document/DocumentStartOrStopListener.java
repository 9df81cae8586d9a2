/*
 * Callback pair to start or stop the download of one FsDocResultList item.
 */
package lorravan.com.componentlibrary.ui.document;

import lorravan.com.componentlibrary.ui.document.data.FsDocResultList;

public interface DocumentStartOrStopListener {
	void startDownload(FsDocResultList res);

	void stopDownload(FsDocResultList res);
}
