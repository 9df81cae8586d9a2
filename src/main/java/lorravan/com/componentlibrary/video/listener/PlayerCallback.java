/*
 * Callbacks a player sends to its owner: state and loading changes, plus the MediaPlayer events
 * for errors, completion, preparation, buffering progress and video size.
 */
package lorravan.com.componentlibrary.video.listener;

import android.media.MediaPlayer;

/**
 * 播放器回调
 */
public interface PlayerCallback {

    void onStateChanged(int state);

    void onLoadingChanged(boolean isLoading);

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onCompletion(MediaPlayer mediaPlayer);

    void onPrepared(MediaPlayer mediaPlayer);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    /**
     * 监听视频尺寸
     *
     * @param mediaPlayer
     * @param width
     * @param height
     */
    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
}
