/*
 * Callback invoked when there is no Wi-Fi, receiving the file name together with its ImageView and
 * progress bar.
 */
package lorravan.com.componentlibrary.listener;

import android.widget.ImageView;

import lorravan.com.componentlibrary.MyView.CustomCircleProgressBar;

public interface UploadFileNetConnectionListener {
    void noWifi(String fileName, ImageView imageView, CustomCircleProgressBar customCircleProgressBar);
}
