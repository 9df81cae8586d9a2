/*
 * Plays the audio named by the "url" intent extra and shows its progress on a seek bar and two
 * time labels. startMusic prepares the player asynchronously, starts playback once it is ready,
 * and sets the bar's maximum to the duration. From then on the bar's progress is in milliseconds.
 * A Timer sends UPDATE every second to MyHandler, which refreshes the time label and the bar on
 * the main thread until isStop is set. The play/pause button, the completion listener and the
 * handler all share mediaPlayer and isStop, and onDestroy stops playback and cancels the timer.
 */
package lorravan.com.componentlibrary;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.feng.skin.manager.base.BaseFragmentActivity;

import lorravan.com.componentlibrary.media_unit.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerActivity extends BaseFragmentActivity {

    private SeekBar pro_media_player;
    private ImageView iv_pause ;
    private TextView tv_current_time;

    private TextView tv_end_time;
    private MediaPlayer mediaPlayer ;
    private Timer timer;
    private TimerTask task;
    private static final int UPDATE = 0x00;
    private MyHandler handler;
    private VoisePlayingIcon voise_playint_icon;
    private String url;
    private ImageButton title_left_button;
    private TextView title_name;
    /**
     * Set on pause and on completion from the bar's position.
     */
    private int currentSeek;//暂停播放的进度
    /**
     * True after playback completes, so the periodic update stops overwriting the end time shown.
     * Pressing play clears it.
     */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        // Created before initData starts the timer, so the first UPDATE already has a handler.
        // Because it is built on the main thread, its messages run there.
        handler = new MyHandler(this);
        initView();
        initData();
    }

    private void initView() {
        pro_media_player = (SeekBar)findViewById(R.id.pro_media_player);
        iv_pause = (ImageView)findViewById(R.id.iv_pause);
        tv_current_time = (TextView)findViewById(R.id.tv_current_time);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        title_name = (TextView)findViewById(R.id.title_name);
        title_left_button = (ImageButton)findViewById(R.id.title_left_button);
        voise_playint_icon = (VoisePlayingIcon)findViewById(R.id.voise_playint_icon);
    }

    private void initData() {
        url = getIntent().getStringExtra("url");
        title_name.setText("音频播放");
        pro_media_player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only on user drags. Progress set by the handler passes fromUser as false,
                // so it does not loop back into a seek.
                if (fromUser) {
                   try {
                        // Progress maps straight to milliseconds because the bar's maximum is the
                        // duration. The player throws IllegalStateException if it is not yet
                        // prepared, and that is caught here.
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }catch (IllegalStateException e){
                       e.printStackTrace();
                   }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        startMusic();
        title_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void startMusic() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();

            /**
             * 设置音频资源位置
             */
            if(url.startsWith("http://")){
                mediaPlayer.setDataSource(this, Uri.parse(url));
            }else{
                mediaPlayer.setDataSource(url);
            }


            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once. The listener below starts playback when preparation finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    voise_playint_icon.start();
                    mediaPlayer.start();
                    iv_pause.setImageResource(R.drawable.btn_tape_pause);
                    /**
                     *  获取多媒体总播放时间
                     */
                    int currentPosition = mediaPlayer.getDuration();
                    tv_end_time.setText(TimeUtils.long2String(currentPosition));
                    /**
                     *  设置SeekBar最大值
                     */
                    pro_media_player.setMax(currentPosition);

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    /**
                     * 播放完成之后，停止并显示播放按钮
                     */
                    isStop = true;
                    int currentPosition = mediaPlayer.getDuration();
                    // Shows the full duration as the current time, since the timer updates are now
                    // suppressed by isStop.
                    tv_current_time.setText(TimeUtils.long2String(currentPosition));
                    voise_playint_icon.stop();
                    currentSeek = pro_media_player.getProgress();
                    iv_pause.setImageResource(R.drawable.btn_tape_play);

                }
            });
            iv_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playback. Resuming calls start directly, which continues from the
                    // paused position in the player.
                    if (mediaPlayer.isPlaying()) {
                        currentSeek = pro_media_player.getProgress();
                        pauseMusic();
                        voise_playint_icon.stop();
                        iv_pause.setImageResource(R.drawable.btn_tape_play);
                    } else {
                        isStop = false;
                        mediaPlayer.start();
                        voise_playint_icon.start();
                        iv_pause.setImageResource(R.drawable.btn_tape_pause);
                    }
                }
            });
            /**
             *  开启一个timertask
             */
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // The Timer runs its task on its own thread, so the task only posts a message
                   // and leaves all view changes to the handler.
                   timer = new Timer();
                   task = new TimerTask() {
                       @Override
                       public void run() {
                           /**
                            * 发送更新进度消息
                            */
                           handler.sendEmptyMessage(UPDATE);
                       }
                   };
                   // No delay, then repeats every 1000 ms until stopMusic cancels it.
                   timer.schedule(task, 0, 1000);
               }
           }).start();
        } catch (Exception e) {
            // Any failure while setting up, such as a bad data source, ends here with a short
            // "playback failed" toast.
            e.printStackTrace();
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();

        }
    }

    private void pauseMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    private void rePlayMusic() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
    }

    public void stopMusic() {
            // The player is stopped and released only while it is playing. The icon, timer and
            // task are cleared in every case.
            if (mediaPlayer != null&&mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            voise_playint_icon.stop();
            if (timer != null) {
                timer.cancel();
            }
            if (task != null) {
                task.cancel();
            }
        iv_pause.setImageResource(R.drawable.btn_tape_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMusic();
    }

    public class MyHandler extends Handler {

        WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            // Skips the update once the activity has been collected.
            final Activity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case UPDATE:
                        if(!isStop){
                            // Guards against the player being released and set to null in
                            // stopMusic while messages are still queued.
                            if(mediaPlayer!=null){
                                tv_current_time.setText(TimeUtils.long2String(mediaPlayer.getCurrentPosition()));
                                pro_media_player.setProgress(mediaPlayer.getCurrentPosition());
                            }

                        }

                        break;
                }
            }
        }
    }
}
