/*
 * Mutable holder for one voice message's playback widgets: the progress bar, the play icon, a
 * running flag and the clip duration. It has no logic of its own; callers read and change it
 * through getters and setters.
 */
package com.welbefen.kit.internal.im.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 声音组件变化信息
 */
public class VoiceAnimVO {
    private ProgressBar progressBar;// 进度条
    private boolean isRunning;// 动画是否正在进行
    private int duration;// 声音时长
    private ImageView playImage; // 声音标识Image

    /**
     * The constructor takes the image before the running flag, unlike the order in which the
     * fields are declared.
     */
    public VoiceAnimVO(ProgressBar progressBar, ImageView playImage, boolean isRunning, int duration) {
        super();
        this.progressBar = progressBar;
        this.isRunning = isRunning;
        this.duration = duration;
        this.playImage = playImage;
    }

    public int getDuration() {
        return duration;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public ImageView getPlayImage() {
        return playImage;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPlayImage(ImageView playImage) {
        this.playImage = playImage;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
