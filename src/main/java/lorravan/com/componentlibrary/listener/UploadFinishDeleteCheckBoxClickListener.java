/*
 * No-argument callback for a checkbox click in the upload-finished delete list.
 */
package lorravan.com.componentlibrary.listener;

public interface UploadFinishDeleteCheckBoxClickListener {

    void onCheckBoxClickListener();
}
