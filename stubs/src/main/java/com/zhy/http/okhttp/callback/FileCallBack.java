/*
 * Small working replacement of okhttputils' FileCallBack, written from the project's callers: the
 * body is written to destFileDir/destFileName (the folder is created), with progress on the main
 * thread, and the written File goes to onResponse.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        byte[] buf = new byte[8192];
        long done = 0;
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                final float progress = total > 0 ? done * 1.0f / total : 0f;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            out.flush();
        }
        return file;
    }
}
