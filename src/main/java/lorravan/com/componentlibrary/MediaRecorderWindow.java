/*
 * Shows a bottom popup where the user presses and holds an area to record audio. After recording,
 * the user can play it back, cancel, or pass the saved file path and duration to a listener. The
 * constructor inflates the layout, builds the PopupWindow, finds its views and sets window
 * attributes, then calls initData. initData creates the recorder and a second, centred popup
 * showing elapsed time and sound level, and wires the touch and click handlers. Call show before
 * any press on the record area, because the centred popup anchors to the view passed to show. The
 * handlers share currentPath, set when a recording stops, and timer, updated on every progress
 * callback.
 */
package lorravan.com.componentlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorravan.com.componentlibrary.media_unit.AudioRecoderUtils;
import lorravan.com.componentlibrary.media_unit.PopupWindowFactory;
import lorravan.com.componentlibrary.media_unit.TimeUtils;

public class MediaRecorderWindow {
    private View view;
    private PopupWindow pop;
    private Context context;
    private LinearLayout ll;
    //录音按钮
    private TextView tv_media_start;
    //取消、播放按钮
    private Button bt_media_opean;
    //保存按钮
    private Button bu_media_ok;
    /**
     * Anchor view remembered by show and used to position the centred recording popup.
     */
    private View vie;
    private LinearLayout ll_tape;
    private ImageView iv_tape;
    private PopupWindowFactory mPop;
    private TextView mTextView;
    private ImageView mImageView;
    /**
     * Path of the most recent stopped recording; while it is null or empty the left button
     * dismisses the popup instead of playing.
     */
    private String currentPath;
    public interface IMediaRecorederListener{
        void getMdeiaRecorederFilePath(String filePath,long timer);
    }
    private IMediaRecorederListener mIMediaRecorederListener;

    public IMediaRecorederListener getmIMediaRecorederListener() {
        return mIMediaRecorederListener;
    }

    public void setmIMediaRecorederListener(IMediaRecorederListener mIMediaRecorederListener) {
        this.mIMediaRecorederListener = mIMediaRecorederListener;
    }

    private String[] singleChoiceArray;
    /**
     * Last duration reported by onUpdate, sent with the path when the user saves.
     */
    private long timer;

    /**
     * Runs initData again, which replaces the recorder and the recording popup, re-registers every
     * handler, resets the left button to cancel and hides save; currentPath and timer keep their
     * values.
     */
    public void setCheckForm() {
        initData();
    }

    /**
     * The context must be an Activity, because initPop casts it to one.
     */
    public MediaRecorderWindow(Context context) {
        this.context = context;
        //获取布局
        view = LayoutInflater.from(context).inflate(R.layout.pop_media_recorder_popwindow, null);
        //获取PopupWindow
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow的View点击事件
        initView();
        //设置PopupWindow的属性
        initPop();
        //初始化录音相关控件与回调
        initData();
    }

    public PopupWindow getPop() {
        return pop;
    }

    public void initView() {
        tv_media_start = (TextView) view.findViewById(R.id.tv_media_start);
        bu_media_ok = (Button) view.findViewById(R.id.bu_media_ok);
        ll_tape = (LinearLayout) view.findViewById(R.id.ll_tape);
        iv_tape = (ImageView) view.findViewById(R.id.iv_tape);
        bt_media_opean = (Button) view.findViewById(R.id.bt_media_opean);
        ll = (LinearLayout) view.findViewById(R.id.ll);
    }

    /**
     * 设置PopupWindow的属性
     */
    private void initPop() {
        pop.setAnimationStyle(R.style.AnimBottom);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dw.setAlpha(100);
        pop.setBackgroundDrawable(dw);

        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Reads the activity window attributes and writes them back unchanged.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        ((Activity) context).getWindow().setAttributes(lp);
    }


    public void initData() {

        View popup = View.inflate(context, R.layout.layout_microphone, null);
        mTextView = (TextView) popup.findViewById(R.id.tv_recording_time);
        mImageView = (ImageView) popup.findViewById(R.id.iv_recording_icon);
        mAudioRecoderUtils = new AudioRecoderUtils();
        // 录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            /**
             * 录音中...
             * @param db                当前声音分贝
             * @param time              录音时长
             */
            @Override
            public void onUpdate(double db, long time) {

                // Maps decibels onto drawable levels, for example 0 dB gives 3000, 50 dB gives
                // 6000 and 100 dB gives 9000.
                mImageView.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                timer = time;
                mTextView.setText(TimeUtils.long2String(time));
            }

            /**
             * 停止录音
             * @param filePath          保存路径
             */
            @Override
            public void onStop(String filePath) {
                currentPath = filePath;
                // Resets the displayed time to zero once recording stops.
                mTextView.setText(TimeUtils.long2String(0));

            }


        });
        mPop = new PopupWindowFactory(context, popup);
        /**
         * 录音
         */
        ll_tape.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    //点击录音
                    case MotionEvent.ACTION_DOWN:
                        // The centred popup is anchored to the view that was passed to show.
                        mPop.showAtLocation(vie, Gravity.CENTER, 0, 0);
                        iv_tape.setImageResource(R.drawable.btn_tape_in_pause);
                        mAudioRecoderUtils.startRecord();
                        tv_media_start.setText("松开保存");
                        // Once recording starts, the left button switches from cancel to play and
                        // save becomes visible.
                        bt_media_opean.setText("播放");

                        bu_media_ok.setVisibility(View.VISIBLE);
                        break;

                    //结束录音（保存录音文件）
                    case MotionEvent.ACTION_UP:
                        iv_tape.setImageResource(R.drawable.btn_tape_in_play);
                        mAudioRecoderUtils.stopRecord();
                        mPop.dismiss();
                        tv_media_start.setText("点击录音");

                        break;
                }
                // Returning true consumes the gesture, so the ACTION_UP that ends the recording
                // reaches this listener.
                return true;
            }
        });
        /**
         * 播放、取消
         */
        bt_media_opean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the last recording if there is one; otherwise this button acts as cancel.
                if (!TextUtils.isEmpty(currentPath)) {
                    playAudio(currentPath);
                } else {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
        });
        bt_media_opean.setText("取消");
        bu_media_ok.setVisibility(View.GONE);
        //录音保存
        bu_media_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only forwards a result once a recording has stopped and a listener is set;
                // the popup stays open.
                if (mIMediaRecorederListener != null && currentPath!=null){
                    mIMediaRecorederListener.getMdeiaRecorederFilePath(currentPath,timer);
                }
            }
        });

    }


    //PopupWindow显示的位置
    public void show(View view) {
        vie = view;
        // Shows at the bottom of the anchor's window and remembers the anchor for the recording
        // popup.
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 让PopupWindow消失
     */
    public void dismiss() {
        pop.dismiss();
    }


    private AudioRecoderUtils mAudioRecoderUtils;

    public void playAudio(String audioPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the file in whichever activity handles viewing audio/mp3 data.
        Uri uri = Uri.parse("file:///" + audioPath);
        intent.setDataAndType(uri, "audio/mp3");
        context.startActivity(intent);
    }

    public boolean isShowing() {

        return pop.isShowing();
    }

}
