/*
 * Records a short video with the device camera for a conversation, then shows its thumbnail,
 * length and size, and returns the file path and a thumbnail path to the caller as the activity
 * result. The surface callback opens and unlocks the camera, and on the first surface it also
 * builds and prepares a MediaRecorder that writes to a fresh temp file. The control button starts
 * and stops recording, while a Handler ticks once a second to update the elapsed time; the
 * recorder's own 30000 ms limit also stops it. Shared flags order the steps: recording marks an
 * active capture, recordedFileLength marks a finished clip, isNeedReinit makes startRecord rebuild
 * the camera and recorder, and isNeedInitDecoder keeps a clip alive after returning from the
 * preview screen. The user can save a copy, preview, send, or back out through a delete prompt.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍摄视频的Activity
 */
public class ConversationMessageCameraActivity extends BaseActivity {

    private static final int                  MIN_INTERVAL_TIME                     = 2;
    /**
     * Request code for the preview activity; onActivityResult sends the clip only when this code
     * comes back with RESULT_OK.
     */
    private static final int                  REQUEST_CODE_VIDEO_PREVIEW_AFTER_RECORD = 10001;
    private Button                            videorecord_send                      = null;
    private ImageButton                       videorecord_cancel                    = null;
    private ImageButton                       videorecord_control_btn               = null;
    private Button                            videorecord_save_btn                  = null;
    private ImageView                         video_recorder_recording_icon          = null;
    private TextView                          video_recorder_recorded_time           = null;
    private TextView                          videorecord_start_hint                 = null;
    private TextView                          videorecord_time_limit_tv              = null;
    private ImageButton                       video_play_btn                         = null;
    private LinearLayout                      video_recorder_size_container           = null;
    private TextView                          video_recorder_length                  = null;
    private TextView                          video_recorder_size                    = null;
    private SurfaceView                       surface_camera                        = null;
    private ImageView                         video_recorder_play_view              = null;
    private MediaRecorder                     recorder                              = null;
    private SurfaceHolder                     holder                                = null;
    /**
     * True from startRecord until stopRecord; the handler counts seconds only while it is true, so
     * a tick still pending after a stop does nothing.
     */
    private boolean                           recording                             = false;
    private Handler                           handler                               = null;
    private Bitmap                            thumbailBitmap                        = null;
    /**
     * Seconds counted by handler ticks during the current take; handleRecordStop copies it into
     * recordedFileLength and then resets it to 0.
     */
    private int                               recordedSecond                        = 0;
    /**
     * Flipped on each refreshPageData call, so the recording icon alternates between its two
     * images once per tick.
     */
    private boolean                           isRecordingLight                      = true;                                                //The light on/off status of the recording animation text
    private Camera                            camera                                = null;
    /**
     * Temp mp4 the recorder writes to; each initRecorder deletes the previous one and creates a
     * new one, so only the latest take is kept.
     */
    private File                              currentRecordingFile                  = null;
    /**
     * "0:SS" length text of the finished clip. It is null while no finished clip exists: it is set
     * in handleRecordStop and cleared in initRecorder.
     */
    private String                            recordedFileLength                    = null;
    /**
     * Set after each stop, because stopRecord releases the recorder; startRecord then reopens the
     * camera and builds a new recorder before starting.
     */
    private boolean                           isNeedReinit                          = false;
    private int                               resultCode                            = 0;
    private Intent                            resultIntent                          = null;
    /**
     * Set once the current clip has been copied out; reset per take and passed on to the preview
     * screen.
     */
    private boolean                           isAlreadySaved                        = false;
    /**
     * Set when the user returns from the preview screen; from then on surfaceCreated only reopens
     * the camera and leaves the recorder and clip alone.
     */
    private boolean                           isNeedInitDecoder;
    private SurfaceCameraCallBack surfaceCameraCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new VideoRecorderHandler();
        resultIntent = new Intent();
        setContentView(R.layout.mx_video_recorder);
        // Must run before refreshPageData, which writes into the view fields that initView fills.
        initView();
        refreshPageData();
    }

    private void initView() {
        videorecord_cancel = (ImageButton) findViewById(R.id.videorecord_cancel);
        videorecord_save_btn = (Button) findViewById(R.id.videorecord_save_btn);
        videorecord_control_btn = (ImageButton) findViewById(R.id.videorecord_control_btn);
        videorecord_send = (Button) findViewById(R.id.videorecord_send);
        video_recorder_recording_icon = (ImageView) findViewById(R.id.video_recorder_recording_icon);
        video_recorder_recorded_time = (TextView) findViewById(R.id.video_recorder_recorded_time);
        videorecord_start_hint = (TextView) findViewById(R.id.videorecord_start_hint);
        videorecord_time_limit_tv = (TextView) findViewById(R.id.videorecord_time_limit_tv);
        video_play_btn = (ImageButton) findViewById(R.id.video_play_btn);
        surface_camera = (SurfaceView) findViewById(R.id.surface_camera);
        video_recorder_play_view = (ImageView) findViewById(R.id.video_recorder_play_view);
        video_recorder_length = (TextView) findViewById(R.id.video_recorder_length);
        video_recorder_size = (TextView) findViewById(R.id.video_recorder_size);
        video_recorder_size_container = (LinearLayout) findViewById(R.id.video_recorder_size_container);

        // Cancel follows the same path as the back key, so an active or finished clip is never
        // dropped without the delete prompt.
        videorecord_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackEvent();

            }
        });
        // The camera is opened only through this callback, once the surface exists, because the
        // preview and the recorder both need its Surface.
        holder = surface_camera.getHolder();
        surfaceCameraCallBack = new SurfaceCameraCallBack() ;
        holder.addCallback(surfaceCameraCallBack);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        videorecord_control_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While recording, the button stops the take. Since stopRecord frees the recorder,
                // isNeedReinit is set so the next start builds a new one.
                if (recording) {
                    handleRecordStop();
                    isNeedReinit = true;
                } // if
                else {
                    // Without a finished clip the take starts at once. Otherwise the user must
                    // confirm first, because starting runs initRecorder, which deletes the current
                    // file.
                    if (recordedFileLength == null || "".equals(recordedFileLength)) {
                        startRecord();
                    } else {
                        MXDialog.Builder builder = new MXDialog.Builder(ConversationMessageCameraActivity.this);
                        builder.setMessage(R.string.mx_ask_delete_record);
                        builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The camera is released here, and startRecord reopens it because
                                // isNeedReinit is still true from the earlier stop.
                                if (camera != null) {
                                    camera.release();
                                    camera = null;
                                }

                                startRecord();

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } // else
            }
        });

        videorecord_save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the temp file under a timestamped name such as Video_yyyyMMdd_HHmmss.mp4
                // in the configured camera folder. An empty or missing file is not copied.
                if (currentRecordingFile.exists() && currentRecordingFile.length() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String fileName = "Video_" + sdf.format(new Date()) + ".mp4";
                    File file = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), fileName);
                    WBSysUtils.copyFile(currentRecordingFile, file);

                    WBSysUtils.toast(ConversationMessageCameraActivity.this, getString(R.string.mx_toast_file_saved_to) + file.getAbsolutePath(), Toast.LENGTH_SHORT);
                    isAlreadySaved = true;
                }

                // Disabled even when nothing was copied, so each clip can be saved only once;
                // handleRecordStop enables it again for the next clip.
                videorecord_save_btn.setEnabled(false);
            }
        });

        videorecord_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendVideo();

            }
        });
    }

    /**
     * Drives the elapsed-time display. Each what==0 message adds a second and schedules the next
     * one 1000 ms later until recordedSecond reaches 30.
     */
    private class VideoRecorderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The first tick comes 1500 ms after startRecord. With ticks at 1.5 s, 2.5 s and so
            // on, the recorder's 30000 ms limit usually fires before the count reaches 30.
            if (msg.what == 0 && recording) {
                recordedSecond++;
                refreshPageData();
                if (recordedSecond < 30) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    /**
     * Owns the camera for the life of the surface: it opens the camera when the surface appears
     * and stops recording and frees the camera when it goes away.
     */
    class SurfaceCameraCallBack implements android.view.SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Any earlier camera is released first, because Camera.open fails while the same
            // camera is still held.
            try {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                camera = Camera.open();
                // Rotates the preview by 90 degrees for a portrait screen, to match the 90 degree
                // orientation hint given to the recorder.
                camera.setDisplayOrientation(90);
                Parameters params = camera.getParameters();
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(params);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // unlock hands the camera to MediaRecorder; setCamera in initRecorder needs it
                // unlocked, or the recorder cannot use it.
                camera.unlock();
            } catch (Exception e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // Once a recording is finished, or the user has come back from the preview screen, this
            // callback only reopens the camera and restarts the preview, so the recording is kept.
            // The recorder is rebuilt in startRecord, because isNeedReinit is still true after the
            // earlier stop.
            if (isNeedInitDecoder || recordedFileLength != null) {
                return;
            }
            // This path runs only on the first surface with no finished clip: it builds and
            // prepares the recorder so the first press of the control button can start it
            // directly.
            try {
                initRecorder();
                prepareVideoRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRecord();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Precondition: a prepared recorder exists, either from the first surfaceCreated or from the
     * reinit branch here, because recorder.start is called without a null check.
     */
    private void startRecord() {
        // After a stop the recorder is gone and the camera may have been released, so both are
        // rebuilt in the same order surfaceCreated uses: open, configure, preview, unlock, then
        // init and prepare.
        if (isNeedReinit) {
            try {

                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                camera = Camera.open();
                camera.setDisplayOrientation(90);
                Parameters params = camera.getParameters();
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(params);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                camera.unlock();
            } catch (Exception e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            } catch (Throwable e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }

            try {
                initRecorder();
                prepareVideoRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }
        }
        // Set before start so the handler ticks count from this take; a failure from start is only
        // logged.
        recording = true;
        try {
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videorecord_start_hint.setVisibility(View.GONE);

        videorecord_control_btn.setEnabled(false);

        // Schedules the first tick 1500 ms after start, and later ticks follow every 1000 ms from
        // the handler.
        if (recordedSecond < 30) {
            handler.sendEmptyMessageDelayed(0, 1500);
        }

        videorecord_send.setVisibility(View.GONE);
        video_play_btn.setVisibility(View.GONE);
        videorecord_save_btn.setVisibility(View.GONE);

        if (!videorecord_control_btn.isEnabled()) {
            videorecord_control_btn.setEnabled(true);
            videorecord_control_btn.setImageResource(R.drawable.mx_btn_video_recording);
        }

    }

    private long getDurationTime() {
        long startTime = System.currentTimeMillis();
        if (recordedSecond == 1500) {
            return System.currentTimeMillis() - startTime;
        } else {
            return 0;
        }

    }

    /**
     * Called once per tick and once after each stop. For example, at recordedSecond 20 it shows a
     * limit text built from 30 - 20 = 10; below 15 the limit text is hidden.
     */
    private void refreshPageData() {
        video_recorder_recorded_time.setText(getRecordSecondString());

        if (isRecordingLight) {
            video_recorder_recording_icon.setImageResource(R.drawable.mx_recording_icon_light);
            isRecordingLight = false;
        } else {
            video_recorder_recording_icon.setImageResource(R.drawable.mx_recording_icon_nor);
            isRecordingLight = true;
        }
        if (recordedSecond >= 15) {

            String message = String.format(getString(R.string.mx_videorecord_time_limit), 30 - recordedSecond);

            videorecord_time_limit_tv.setText(message);
            videorecord_time_limit_tv.setVisibility(View.VISIBLE);
        } else {
            videorecord_time_limit_tv.setVisibility(View.GONE);
        }

    }

    /**
     * Can be called more than once: stop runs only during a take, and reset and release run only
     * while a recorder exists. Afterwards recorder is null until initRecorder builds a new one.
     */
    private void stopRecord() {
        try {
            if (recording) {
                recording = false;
                if (recorder != null) {
                    try {
                        // MediaRecorder.stop throws a RuntimeException when no valid data was
                        // recorded, for example right after start. It is caught so the recorder is
                        // still reset and released.
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            videorecord_cancel.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the stop button and the recorder's max-duration callback; it turns the screen from
     * recording mode into review mode for the new clip.
     */
    private void handleRecordStop() {
        stopRecord();

        videorecord_control_btn.setImageResource(R.drawable.mx_video_recorder_start_btn);
        isRecordingLight = true;

        // The length text is captured before the counter is reset, so a 12 second take keeps
        // "0:12" while the live timer goes back to "0:00".
        recordedFileLength = getRecordSecondString();

        recordedSecond = 0;

        refreshPageData();

        videorecord_send.setVisibility(View.VISIBLE);
        video_play_btn.setVisibility(View.VISIBLE);
        videorecord_save_btn.setVisibility(View.VISIBLE);
        videorecord_save_btn.setEnabled(true);
        isAlreadySaved = false;

        // The previous clip's thumbnail is recycled before it is replaced, so its native pixel
        // memory is freed at once.
        if (thumbailBitmap != null) {
            thumbailBitmap.recycle();
        }
        thumbailBitmap = ThumbnailUtils.createVideoThumbnail(currentRecordingFile.getAbsolutePath(), Thumbnails.MINI_KIND);
        video_recorder_play_view.setImageBitmap(thumbailBitmap);
        video_recorder_recorded_time.setVisibility(View.GONE);
        video_recorder_recording_icon.setVisibility(View.GONE);
        video_recorder_size_container.setVisibility(View.VISIBLE);
        video_recorder_length.setText(recordedFileLength);
        video_recorder_size.setText(WBSysUtils.getFileSize(currentRecordingFile.length()));

        video_play_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The surface callback is removed first, so the surface teardown while the preview
                // runs does not call stopRecord or release the camera a second time.
                // onActivityResult adds it back.
                holder.removeCallback(surfaceCameraCallBack);
                stopRecord();

                // The camera is freed here because the preview screen runs in another activity and
                // the surface callback no longer does this step.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                Intent intent = new Intent(ConversationMessageCameraActivity.this, ConversationMessageRecordPreviewActivity.class);
                intent.putExtra("previewFilePath", currentRecordingFile.getAbsolutePath());
                intent.putExtra("preview_title", getResources().getString(R.string.mx_conversation_record_preview_title));
                intent.putExtra("previewFileLength", recordedFileLength);
                intent.putExtra("is_already_saved", isAlreadySaved);
                startActivityForResult(intent, REQUEST_CODE_VIDEO_PREVIEW_AFTER_RECORD);
            }
        });

    }

    /**
     * Saves the thumbnail as a JPEG at quality 30 in the thumbnail temp folder and recycles the
     * bitmap. It returns the file path, or null when any step throws, including a missing bitmap.
     */
    private String storeBitmap() {
        File file = new File(ConversationCacheUtil.getConversationVideoThumbailTemp(), "thumbail_" + System.currentTimeMillis());
        String path = null;
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            thumbailBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();

            thumbailBitmap.recycle();
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Puts the screen back into pre-recording mode and clears recordedFileLength, so from here on
     * no finished clip exists. The camera must already be open and unlocked.
     */
    private void initRecorder() {
        video_recorder_play_view.setVisibility(View.GONE);
        video_play_btn.setVisibility(View.GONE);
        video_recorder_size_container.setVisibility(View.GONE);
        videorecord_save_btn.setVisibility(View.GONE);
        videorecord_send.setVisibility(View.GONE);
        videorecord_start_hint.setVisibility(View.VISIBLE);
        video_recorder_recorded_time.setVisibility(View.VISIBLE);
        video_recorder_recording_icon.setVisibility(View.VISIBLE);

        recordedFileLength = null;
        // MediaRecorder requires this order: sources first, then output format, then encoders and
        // their settings. Swapping these steps throws IllegalStateException.
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(16000);
        recorder.setAudioEncodingBitRate(24000);
        recorder.setVideoEncodingBitRate(1300000);

        recorder.setVideoFrameRate(30);
        recorder.setVideoSize(640, 480);

        // Deletes the previous take before a new temp file name is made, so old clips do not pile
        // up in the video temp folder.
        if (currentRecordingFile != null && currentRecordingFile.exists()) {
            currentRecordingFile.delete();
        }
        currentRecordingFile = new File(ConversationCacheUtil.getConversationVideoTemp(), System.currentTimeMillis() + ".mp4");

        try {
            currentRecordingFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        recorder.setOutputFile(currentRecordingFile.getAbsolutePath());
        // Limits a take to 30 seconds and 5 MiB (1024 * 1024 * 5 = 5242880 bytes). The listener
        // below reacts only to the duration limit.
        recorder.setMaxDuration(30000);
        recorder.setMaxFileSize(1024 * 1024 * 5);
        recorder.setOnInfoListener(new OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // 800 is MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                if (what == 800) {
                    handleRecordStop();
                    // Same state change as the stop button, so the next start rebuilds the camera
                    // and recorder.
                    isNeedReinit = true;
                }
            }
        });
        // Cleared because this recorder is fresh; a startRecord that follows uses it as is,
        // without reopening the camera.
        isNeedReinit = false;
    }

    /**
     * Attaches the preview surface and prepares the recorder. The 90 degree hint writes rotation
     * metadata so players show the portrait clip upright.
     */
    private void prepareVideoRecorder() {

        try {
            recorder.setPreviewDisplay(holder.getSurface());
        } catch (Exception e) {
            e.printStackTrace();
            WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
            finish();
        }

        try {
            recorder.setOrientationHint(90);
            // prepare must come after every setter in initRecorder. If it fails, the screen
            // closes, since start would fail on an unprepared recorder.
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

    }

    /**
     * Without an active take or a finished clip, it deletes any leftover temp file and closes at
     * once. In every other case the user must confirm the delete first.
     */
    private void handleBackEvent() {

        if (recording) {
            showDeleteRecoderDialog();
        } else {
            if (recordedFileLength == null) {
                if (currentRecordingFile != null && currentRecordingFile.exists()) {
                    currentRecordingFile.delete();
                }
                finish();
            } else {
                showDeleteRecoderDialog();
            }
        }

    }

    /**
     * Confirming deletes the temp file and closes without setting a result, so the caller gets the
     * default canceled result and no file path.
     */
    private void showDeleteRecoderDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(ConversationMessageCameraActivity.this);
        builder.setMessage(R.string.mx_ask_delete_record);
        builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (currentRecordingFile != null && currentRecordingFile.exists()) {
                    currentRecordingFile.delete();
                }
                finish();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Back is routed through the same confirmation logic as the cancel button and consumed; other
     * keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackEvent();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Formats seconds as m:ss for takes under a minute, which the 30 second limit ensures. For
     * example, 7 gives "0:07" and 25 gives "0:25".
     */
    private String getRecordSecondString() {
        return recordedSecond < 10 ? "0:0" + recordedSecond : "0:" + recordedSecond;
    }

    /**
     * Returns the clip path and the stored thumbnail path, which may be null if saving the
     * thumbnail failed.
     */
    private void sendVideo() {
        resultIntent.putExtra("send_file_path", currentRecordingFile.getAbsolutePath());
        resultIntent.putExtra("thumbail_path", storeBitmap());
        resultCode = RESULT_OK;
        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the preview screen means the user chose to send, so the clip is returned
        // to the caller just as the send button does.
        if (requestCode == REQUEST_CODE_VIDEO_PREVIEW_AFTER_RECORD && resultCode == RESULT_OK) {
            sendVideo();

        }

        // Set before the callback is added back, so the surface created on return only reopens the
        // camera and preview and leaves the clip and its file in place.
        isNeedInitDecoder = true;

        holder.addCallback(surfaceCameraCallBack);

    }

}
