/*
 * Downloads files keyed by URL. add registers a target file and a listener in a HashMap, download
 * starts one background thread per task, and pause sets a flag that the thread checks between
 * chunks. A partly written file is resumed with an HTTP Range request. The running flag is cleared
 * only by the worker thread, which stops a second download call from starting a duplicate thread.
 * Every listener callback is posted to the main looper, so callbacks arrive on the main thread in
 * the order they were posted.
 */
package com.lorravan.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 按 URL 管理的文件下载：add 登记保存位置和监听，download 开始或续传，pause 暂停。
 * 监听在主线程回调。
 */
public class DownloadManager {
    private final Map<String, Task> tasks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(String url, String savePath, String fileName, DownloadListner listener) {
        // A null fileName makes savePath itself the target file.
        File file = fileName == null ? new File(savePath) : new File(savePath, fileName);
        // A second add for the same URL replaces the entry, so pause and download then reach only
        // the new task.
        tasks.put(url, new Task(url, file, listener));
    }

    /**
     * 开始下载；已有部分文件时从断点续传
     */
    public void download(String url) {
        Task task = tasks.get(url);
        // Unknown URLs are ignored. running stays true until the worker finishes, pauses or fails,
        // so repeat calls in that window do nothing.
        if (task != null && !task.running) {
            task.paused = false;
            task.running = true;
            new Thread(task).start();
        }
    }

    public void pause(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.paused = true;
        }
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final DownloadListner listener;
        volatile boolean paused;
        volatile boolean running;

        Task(String url, File file, DownloadListner listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                long done = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server sent the whole file, so the count restarts at zero
                    // and setLength below truncates the old bytes.
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new java.io.IOException("HTTP " + code);
                }
                // Example: resuming at 1000 bytes with a Content-Length of 3000 gives a total of
                // 4000; after 500 more bytes, progress is 1500/4000 = 0.375.
                long total = done + connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(done);
                    out.seek(done);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The flag is checked only after a read returns, so the chunk just read is
                        // dropped and the file keeps only the bytes already written, ready for a
                        // later Range resume.
                        if (paused) {
                            running = false;
                            mainHandler.post(listener::onPause);
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        final float progress = total > 0 ? (float) done / total : 0f;
                        mainHandler.post(() -> listener.onProgress(progress));
                    }
                }
                running = false;
                mainHandler.post(listener::onFinished);
            } catch (Exception e) {
                running = false;
                mainHandler.post(listener::onCancel);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
