package com.welbefen.kit.internal.pan.inter;

import com.welbefen.kit.internal.pan.object.PanUploadFinishInfo;

/**
 * Told when an upload to the cloud drive has ended.
 */
public interface PanUploadFileFinishListener {
    void onUploadFinish(PanUploadFinishInfo panUploadFinishInfo);
}
