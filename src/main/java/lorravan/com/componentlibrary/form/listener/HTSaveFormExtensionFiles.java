/*
 * Receives one FormExtensionFiles record for each added attachment. The nested default does
 * nothing with a record, so it can be passed where no host handler exists.
 */
package lorravan.com.componentlibrary.form.listener;

import lorravan.com.componentlibrary.entity.FormExtensionFiles;

/**
 * 保存表单附件（照片、音视频）记录的回调，由宿主写入本地附件表
 */
public interface HTSaveFormExtensionFiles {

    void saveFormExtension(FormExtensionFiles mFormExtensionFiles);

    /**
     * 未设置宿主回调时的空实现
     */
    class DefaultHTSaveFormExtensionFiles implements HTSaveFormExtensionFiles {

        @Override
        public void saveFormExtension(FormExtensionFiles mFormExtensionFiles) {

        }
    }
}
