/*
 * Background service that plays queued voice records one at a time, downloading each one before
 * playback. A timer set up by the first start command adds one of three fixed sample records every
 * 10 seconds, and a worker thread started in onCreate polls the queue every 100 ms. For a head
 * record in status "init", the worker deletes any existing local file, then starts a download, or
 * drops the record if it has no URL. The download listener marks the head ready and plays it, and
 * the completion listener removes it so the worker can reach the next record.
 */
package com.welbefen.kit.internal.docview;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.docview.bean.DocViewRecordBean;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DocViewService extends Service implements Runnable {
    // 轮询访问时间
    private static final long SLEEP_TIME = 100;
    /**
     * onDestroy clears this to end the polling loop; volatile makes the change visible to the
     * worker thread.
     */
    private volatile boolean isRun = true;
    /**
     * The worker and every download and playback callback act on peek(), so the head is the one
     * record being downloaded or played.
     */
    private Queue<DocViewRecordBean> mediaQueue = new ConcurrentLinkedQueue<DocViewRecordBean>();
    private DownloaderManager downloadManager;
    private Thread voiceThread;
    private Timer timer;

    /**
     * Empty until init runs; the worker only needs it once the timer, which init creates, has
     * queued records.
     */
    private String voiceFileCachePath = "";

    @Override
    public IBinder onBind(Intent intent) {

        return new IDocViewServiceControl.Stub() {

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                    double aDouble, String aString) throws RemoteException {

            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 开始一个线程，去消费队列数据
        voiceThread = new Thread(this, "voiceThread");
        // The polling thread starts here; the queue is created with the service.
        voiceThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs init; the queue and the timer are kept across starts.
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化化方法
     */
    private void init() {
        if (mediaQueue == null) {
            mediaQueue = new ConcurrentLinkedQueue<DocViewRecordBean>();
        }
        downloadManager = DownloaderManager.getInstance(this);
        voiceFileCachePath = MXKit.getInstance().getKitConfiguration().getCacheRoot()
                + File.separator + "docview";
        File destDir = new File(voiceFileCachePath);
        if (!destDir.exists()) {
            // mkdir creates only the last directory, so the kit cache root must already exist.
            destDir.mkdir();
        }
        registBroadcastReceiver();
    }

    /**
     * Cycles 0, 1, 2, 0 to pick which sample record the next timer tick enqueues; it is read and
     * written only on the timer thread.
     */
    private int count = 0;

    private void registBroadcastReceiver() {
        // 定时模拟收到语音消息，依次加入队列
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // The first tick comes after 10 s and then every 10 s, each adding a record to the tail
        // whether or not earlier ones have played.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DocViewRecordBean bean = new DocViewRecordBean();
                if (count == 0) {
                    bean.setDownloadUrl(
                            "http://test.example:8030/uploaded_file_versions/22476/original");
                    bean.setLocalFilePath(voiceFileCachePath + "/1493361606449.amr");
                    bean.setFileName("1493361606449.amr");
                } else if (count == 1) {
                    bean.setDownloadUrl(
                            "http://test.example:8030/uploaded_file_versions/22477/original");
                    bean.setLocalFilePath(voiceFileCachePath + "/1493361625747.amr");
                    bean.setFileName("1493361625747.amr");
                } else if (count == 2) {
                    bean.setDownloadUrl(
                            "http://test.example:8030/uploaded_file_versions/22478/original");
                    bean.setLocalFilePath(voiceFileCachePath + "/1493361641743.amr");
                    bean.setFileName("1493361641743.amr");
                }
                mediaQueue.offer(bean);
                Log.e("DocView", "=============收到了一条语音消息============");
                if (count == 2) {
                    count = 0;
                } else {
                    count++;
                }
            }
        }, 10000, 10000);

    }

    @Override
    public void run() {
        try {
            while (isRun) {
                // 消费队列
                if (!mediaQueue.isEmpty()) {
                    Log.e("DocView", "=============语音队列有数据了，开始轮询============");
                    // peek leaves the head in place; it is removed only when it has no URL or when
                    // its playback completes.
                    DocViewRecordBean bean = mediaQueue.peek();
                    if (bean != null) {

                        // Only status "init" starts work, and any other status means the head is
                        // busy, so the loop sleeps. An existing local file is deleted first, so
                        // the next pass finds it missing and downloads a fresh copy.
                        if (bean.getPlayStatus().equals("init")) {

                            // 本地文件不存在
                            if (!new File(bean.getLocalFilePath()).exists()) {
                                // 判断下载URL是不是为空
                                if (!TextUtils.isEmpty(bean.getDownloadUrl())) {
                                    Log.e("DocView",
                                            "=============语音文件不存在，有下载URl，语音不在下载中状态，开始下载============");
                                    // 开始下载语音
                                    bean.setPlayStatus("download_ing");
                                    // The status changes before the download starts, so later
                                    // passes skip this head instead of starting a second download.
                                    startDownloadVoiceFile(bean.getDownloadUrl(), bean.getFileName());
                                } else {
                                    // 下载URl为null，根本无法下载
                                    Log.e("DocView",
                                            "=============语音文件不存在，没有下载URl，丢弃============");
                                    // A record that can never be fetched is dropped so it does not
                                    // block the records behind it.
                                    mediaQueue.poll();
                                }
                            } else {
                                // 如果文件存在，就删除
                                new File(bean.getLocalFilePath()).delete();
                            }
                        } else {
                            Log.e("DocView", "=============轮询停止，音频正在下载或播放...============");
                            Thread.sleep(SLEEP_TIME);
                        }

                    } else {
                        Thread.sleep(SLEEP_TIME);
                    }
                } else {
                    // 延时再去轮询
                    Log.e("DocView", "=============语音队列没有数据，等待中...============");
                    Thread.sleep(SLEEP_TIME);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt from onDestroy ends the loop here if the thread is sleeping; otherwise
            // the cleared isRun flag ends it on the next check.
            e.printStackTrace();
        }
    }

    /**
     * 下载语音的处理
     * 
     * @param downloadUrl 下载链接
     * @param fileName 文件名
     */
    private void startDownloadVoiceFile(String downloadUrl, final String fileName) {
        // 开始下载语音文件
        downloadManager.startDownload(downloadUrl, fileName, voiceFileCachePath, true,
                new DownloadTaskListener() {

                    @Override
                    public void preDownload(DownloadTask task) {
                        // Nothing
                    }

                    @Override
                    public void finishDownload(DownloadTask task) {
                        Log.e("DocView", "=============语音文件下载完成============");
                        // The listener relies on the head still being the record that started this
                        // download, and it points that record's path at the file just saved in the
                        // cache folder.
                        mediaQueue.peek().setPlayStatus("play_ready");
                        mediaQueue.peek()
                                .setLocalFilePath(voiceFileCachePath + File.separator + fileName);
                        // 如果没有在播放，那就播放
                        if (!AudioMediaManager.getInstance().isPlaying()) {
                            playVoice();
                        } else {
                            // While other audio plays, that audio is stopped and the head is
                            // played.
                            AudioMediaManager.getInstance().stopAudio();
                            playVoice();
                        }

                    }

                    @Override
                    public void errorDownload(DownloadTask task, MXError error) {
                        // Error and cancel both delete any partial file and set the head back to
                        // "init", so the worker retries the same record on its next pass.
                        Log.e("DocView", "=============语音文件下载失败============");
                        // 下载失败，本地文件删除,重置bean的状态
                        File destFile = new File(voiceFileCachePath, fileName);
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        mediaQueue.peek().setPlayStatus("init");

                    }

                    @Override
                    public void cancelDownload(DownloadTask task) {
                        Log.e("DocView", "=============语音文件下载取消============");
                        // 下载取消，本地文件删除,重置bean的状态
                        File destFile = new File(voiceFileCachePath, fileName);
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        mediaQueue.peek().setPlayStatus("init");
                    }

                    @Override
                    public void updateProcess(DownloadTask task) {
                        // Nothing
                    }
                });
    }

    /**
     * 调用语音播放器播放语音
     */
    private void playVoice() {
        Log.e("DocView", "=============语音开始播放============");
        // Playback reads the head's local path and resumes from the manager's stored position
        // rather than from 0; the "play_ing" status is set only after playAudio returns.
        AudioMediaManager.getInstance()
                .setAudioFile(new File(mediaQueue.peek().getLocalFilePath()));
        AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Removing the head here is what lets the worker move on to the next record.
                mediaQueue.poll();
            }
        });
        AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC,
                AudioMediaManager.getInstance().getCurrentAudioPosition());
        // 设置播放状态
        mediaQueue.peek().setPlayStatus("play_ing");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceThread != null) {
            voiceThread.interrupt();
        }
        // interrupt only breaks a sleep, so the flag is also cleared to stop a thread that is busy
        // working.
        isRun = false;
        if (timer != null) {
            timer.cancel();
        }
        // Downloads are started only for the head, so cancelling by its URL targets the one
        // download that can be running.
        DocViewRecordBean current = mediaQueue != null ? mediaQueue.peek() : null;
        if (current != null && downloadManager != null) {
            downloadManager.cancelTask(current.getDownloadUrl());
        }
        AudioMediaManager.getInstance().stopAudio();
    }
}
