/*
 * Plays the video file named by the "filePath" extra and offers two buttons: one confirms and
 * returns RESULT_OK, the other only closes the screen. Playback starts as soon as the activity is
 * created and keeps repeating after the first time it finishes.
 */
package lorravan.com.componentlibrary.recordVideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;

public class PreviewVideoActivity extends BaseFragmentActivity {
    private ImageView imgFinish;
    private ImageView imgBack;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty path returns before setContentView, which leaves the activity open
        // with no layout.
        String filePath = getIntent().getStringExtra("filePath");
        if(filePath == null || "".equals(filePath)){
            return;
        }
        setContentView(R.layout.activity_preview_video);

        imgFinish = (ImageView) findViewById(R.id.imgFinish);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        videoView = (VideoView) findViewById(R.id.videoView);

        videoView.setVideoPath(filePath);
        videoView.start();
        // After the first play ends, the clip is restarted and looping is turned on, so from then
        // on the player repeats it by itself.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mPlayer) {
                mPlayer.start();
                mPlayer.setLooping(true);
            }
        });

        imgFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets a result; the back button finishes without one, so the
                // caller gets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
