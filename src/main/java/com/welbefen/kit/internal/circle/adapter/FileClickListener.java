/*
 * Callback handing over a file together with the progress bar that goes with it.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.FilePO;

public interface FileClickListener {

    void onFileOpenTypeChange(ProgressBar progressBar, FilePO file);
}
