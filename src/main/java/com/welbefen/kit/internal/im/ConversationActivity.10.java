package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private ViewStub ocuFooterLayout;

    private ViewStub normalFooterLayout;

    private Button mRecordButton;

    private ImageButton modeSwitchButton;
    private LinearLayout textPanel;
    private ConversationEditText textContent;
    private String textContentDraftText;

    private ImageButton smileButton;
    private Button textSendButton;
    private ImageButton attachementButton;

    private List<ConversationMessage> messages;


    private ConversationListView list;
    private ConversationMessageAdapter adapter;

    private Dialog recordIndicator;

    private SensorManager mSensorManager;
    private Sensor mProximiny;

    private ConversationMessageVoiceHelper helper;
    private boolean isRecording;

    protected Conversation mConversation;
    private FrameLayout message_bottom_panel;
    private RelativeLayout app_panel;
    private LinearLayout message_smiley_panel;


    //判断键盘是否打开
    private boolean smileButtonState = false;
    //区分键盘状态
    private int smileFlag = 0;

    private boolean switchModeToVoice = false;

    private int currentUserID;
    private boolean isNeedBackToRoot;
    private boolean isMultiChoice;

    /**
     * 处理公共号恢复草稿的方法
     */
    public void resumePublicAccount() {
        // switchModeToVoice is only ever set to true here and nothing shown resets it. After one
        // non-empty draft, later calls always enter the branch below.
        textContentDraftText = mConversation.getDraftText();
        if (textContentDraftText != null && !"".equals(textContentDraftText)) {
            switchModeToVoice = true;
        }
        if (switchModeToVoice) {
            modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);// 设置按钮的样式
            textPanel.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.GONE);
            if (textContentDraftText != null && !"".equals(textContentDraftText)) {
                mConversation.setDraftText(textContentDraftText);
                ocuFooterLayout.setVisibility(View.GONE);
                normalFooterLayout.setVisibility(View.VISIBLE);
                textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
                textSendButton.setVisibility(View.VISIBLE);
                attachementButton.setVisibility(View.GONE);
                smileButtonState = false;
                smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
                // 1 marks the text keyboard as active; 0, set below, marks the smiley panel.
                smileFlag = 1;
                message_bottom_panel.setVisibility(View.GONE);
                app_panel.setVisibility(View.GONE);
                message_smiley_panel.setVisibility(View.GONE);
                // 调用系统软件盘
                textContent.requestFocus();
                // The keyboard is requested from a Timer thread 300 ms after requestFocus.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) textContent.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(textContent, 0);
                    }

                }, 300);
                Log.i(ConversationActivity.class.getSimpleName(), "textContent");
            } else {
                // smileButtonState is only read here, and this branch keeps it true.
                if (smileButtonState) {// 表情键盘状态打开
                    // 隐藏系统软件盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
                    Log.i(ConversationActivity.class.getSimpleName(), "smile");
                    // 改变状态
                    smileButtonState = true;
                    smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
                    // 改变按钮标志
                    smileFlag = 0;
                    if(message_bottom_panel.getVisibility() == View.GONE){
                        message_bottom_panel.setVisibility(View.VISIBLE);
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    } else {
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);

                    }


                }

                modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);// 设置按钮的样式
                textPanel.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                // 隐藏系统软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
            }

        }
    }

    @Override
    protected void onResume() {
        MXLog.i("injectHeader", "[onResume]");
        // super.onResume() must still run before finishing, or the framework throws
        // SuperNotCalledException.
        if (mConversation == null) {
            super.onResume();
            finish();
            return;
        }

        ConversationMessageSender.getInstance().setUploadCallBack(sendMessageCallbBack);

        MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();

        // Notifications are dismissed and footers restored only for conversations that are not
        // drafts.
        if ((listener != null) && !mConversation.isDraft()) {
            listener.dismissNotification(this, mConversation.getConversation_id());
            // Footer editing is restored for everything except BASIC official accounts. The draft
            // restore below runs only for ADVANCED ones with at least one menu.
            if (cOcuInfo == null || cOcuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC) {
                onResumeFooterEdie();
            }

            if (cOcuInfo != null && cOcuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED
                    && cOcuInfo.getOcuMenus() != null && cOcuInfo.getOcuMenus().size() > 0) {
                resumePublicAccount();
            }
        }

        // Returning from a result re-renders the in-memory list instead of reloading. The flag is
        // cleared so the next resume reloads.
        if (isResumeByResult) {
            runOnUiThread(new Runnable() {
                public void run() {
                    isInitScroll = true;
                    adapterData.clear();
                    adapterData.addAll(messages);
                    adapter.notifyDataSetChanged();
                    if (isReverseOrder) {
                        listScrollStart(0);// 滚动到顶部
                        list.setSelection(0);
                    } else {
                        // Normal order scrolls to the end; the selection index equals the list
                        // size, one past the last item.
                        listScrollEnd(0);
                        list.setSelection(adapterData.size());
                    }
                }
            });
            isResumeByResult = false;
        } else {
            loadMessageList();
        }

        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        startSyncReadMarkTimer();
        Boolean sendState = getForwardMessageSendState();
        // After a forward has been sent, multi-choice mode is left and the flag reset, so this
        // runs once per forward.
        isMultiChoice = false;
        if (sendState) {
            setMutiChoiceView(false, -1);
            setForwardMessageSendState(false);
        }

        // This cancels the screenshot-listener shutdown scheduled by onPause. Resuming within 1500
        // ms keeps the existing listener; a new one starts only after that task has cleared the
        // field.
        if (time != null) {
            time.cancel();
        }
        if (screenShotListenManager == null) {
            startScreenShotListen(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        stopPlayingVoice();
        if (isRecording) {
            helper.stopRecording();
            helper.cancelRecord(false);
            isRecording = false;
        }
        if (recordIndicator != null)
            recordIndicator.dismiss();
        if (mConversation != null && textContent != null) {
            String draftText = "";
            if (!TextUtils.isEmpty(textContent.getText()))
                draftText = textContent.getText().toString().trim();
            // The draft is written only when it changed. A stored draft that is now cleared is
            // saved as an empty string. No stored draft and empty input writes nothing.
            String tmpText = mConversation.getDraftText();
            if (!TextUtils.isEmpty(tmpText)) {
                if (!tmpText.equals(draftText)) {
                    mConversation.setDraftText(draftText);
                    // update_at holds epoch milliseconds as a string.
                    mConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    DBStoreHelper.getInstance(this).updateConversationDraftText(mConversation);
                    MXContext.getInstance().saveConversationRefreshMark();
                }
            } else {
                if (draftText.length() > 0) {
                    mConversation.setDraftText(draftText);
                    mConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    DBStoreHelper.getInstance(this).updateConversationDraftText(mConversation);
                    MXContext.getInstance().saveConversationRefreshMark();
                }
            }

            //如果暂停时键盘在跳转页面时不隐藏
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean result = imm.hideSoftInputFromWindow(this.textContent.getWindowToken(), 0);
                // Retries once when the first hide reports false.
                if (!result) {
                    imm.hideSoftInputFromWindow(this.textContent.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSyncReadMarkTimer();
        DownloaderManager.getInstance(getApplicationContext());


        // The shutdown runs on the Timer thread after 1500 ms, unless onResume cancels it first.
        time = new Timer();
        time.schedule(new TimerTask() {
            public void run() {
                if (screenShotListenManager != null) {
                    screenShotListenManager.stopListen();
                    screenShotListenManager = null;
                }
            }
        }, 1500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Storage permission is requested on every start. Granting does nothing extra; denial or a
        // rationale request shows a dialog.
        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }
                });
        if (mConversation != null)
            MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current conversation ID is cleared only when needConversationIDReset is set.
        if (needConversationIDReset)
            MXContext.getInstance().resetCurrentConversationID();
    }

    private String storeBitmap(Bitmap bitmap) {
        File tFile = new File(ConversationCacheUtil.getConversationVideoThumbailTemp(), "thumbail_" + System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            tFile.createNewFile();
            fos = new FileOutputStream(tFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Compressed as JPEG at quality 30. The bitmap is recycled afterwards, so callers must not
        // use it after this call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();
        return tFile.getAbsolutePath();
    }

    private void showBlackScreen() {
        // The keyguard stays disabled while the screen is blanked; hideBlackScreen re-enables it.
        mKeyguardLock.disableKeyguard();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        black_place_holder.setVisibility(View.VISIBLE);
    }

    private void hideBlackScreen() {
        // This runs on every sensor event while nothing plays, so it can run when the keyguard was
        // never disabled; any Throwable is ignored.
        try {
            mKeyguardLock.reenableKeyguard();
        } catch (Throwable ignored) {

        }
        black_place_holder.setVisibility(View.GONE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];

        // When nothing is playing, the screen is always restored and the audio stream is left
        // alone.
        if (!AudioMediaManager.getInstance().isPlaying()) {
            hideBlackScreen();
            return;
        }
        // A far reading (at or beyond the sensor's maximum range) plays on the music stream from
        // the current position and restores the screen. A near reading switches to the voice-call
        // stream and blanks the screen.
        if (distance >= mProximiny.getMaximumRange()) {
            // set Screen on
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
            hideBlackScreen();
        } else {
            try {
                showBlackScreen();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, AudioMediaManager.getInstance().getCurrentAudioPosition());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys are prefixed with the package name; restoring code must read the same keys.
        outState.putSerializable(getPackageName() + ".conversation_object", mConversation);
        outState.putBoolean(getPackageName() + ".conversation_back", isNeedBackToRoot);
        outState.putInt(getPackageName() + ".conversation_unread", initUnReadMessageCount);
        super.onSaveInstanceState(outState);
    }

    private void refreshVoicePlayingStaus() {
        // The adapter's copy is rebuilt from messages on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                adapterData.clear();
                adapterData.addAll(messages);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void resendMessage(final ConversationMessage cm) {
        // The failed message leaves storage and the in-memory list first, so the resend shows up
        // once, at the newest position.
        deleteMessageNotRefresh(cm, currentUserID);
        messages.remove(cm);
        // 对这个message 做一个clone ，对它的state修改成sending，用于界面显示和重新发送
        ConversationMessage messageClone = (ConversationMessage) cm.clone();
        // The id is zeroed here and replaced by the row id returned from insertLocalMessage.
        messageClone.setId(0);
        messageClone.setMessage_id(cm.getMessage_id());
        // 1 is the sending state, shown while the resend is in flight.
        messageClone.setMessageSendState(1);
        messageClone.setConversation_id(mConversation.getConversation_id());

        // 更新原消息的 message_id，使其与重发的消息区分开
        cm.setMessage_id(cm.hashCode());

        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
        int messageId = dbStoreHelper.insertLocalMessage(cm);
        messageClone.setId(messageId);
        dbStoreHelper.updateConversationLastMessage(messageClone, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(dbStoreHelper);
        MXContext.getInstance().saveConversationRefreshMark();
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(messageClone);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(messageClone);
        }


        synchronized (mLock) {
            if (isReverseOrder) {
                messages.add(0, messageClone);
            } else {
                // In normal order, messages always ends with a placeholder entry, and a new
                // message goes just before it. For example, [] becomes [cm, P]. [A, P] becomes [A,
                // cm, P], with a fresh placeholder swapped in. [A, B, P] becomes [A, B, cm, P].
                // Reverse order only prepends.
                if (messages.size() == 0) {
                    messages.add(messageClone);
                    messages.add(createPlaceHolderMessage());
                } else if (messages.size() == 2) {
                    messages.remove(1);
                    messages.add(messageClone);
                    messages.add(createPlaceHolderMessage());
                } else {
                    messages.add(messages.size() - 1, messageClone);
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {

                    if (adapter != null) {
                        adapterData.clear();
                        adapterData.addAll(messages);
                        adapter.notifyDataSetChanged();
                        if (isReverseOrder) {
                            listScrollStart(0);// 滚动到顶部
                            list.setSelection(0);
                        } else {
                            listScrollEnd(0);
                            list.setSelection(adapterData.size());
                        }
                    }
                }
            });
        }

        // Dispatch depends on the message type. Text and plugin messages go as text, and
        // share_link goes as a graph message. A message that already has a file_id is resent
        // without uploading, and voice files are uploaded. Everything else goes through
        // uploadAttachments, which takes no callback argument; onResume registers
        // sendMessageCallbBack on the sender.
        if (messageClone.getMessage_type().equals("text_message") || messageClone.getMessage_type().equals("plugin_message")) {
            ConversationMessageSender.getInstance().sendTextMessage(this, mConversation, messageClone, sendMessageCallbBack);
        } else {
            if (messageClone.getMessage_type().equals("share_link"))
                ConversationMessageSender.getInstance().sendGraphMessage(this, mConversation, messageClone, sendMessageCallbBack);
            else {
                // 已有文件id的消息直接重发附件消息
                if (messageClone.getFile_id() > 0)
                    ConversationMessageSender.getInstance().resendAttachmentsMessage(this, mConversation, messageClone, sendMessageCallbBack);
                else {
                    if (messageClone.getMessage_type().equals("voice_file"))
                        ConversationMessageSender.getInstance().uploadVoiceFile(this, mConversation, messageClone, sendMessageCallbBack);
                    else
                        ConversationMessageSender.getInstance().uploadAttachments(this, mConversation, messageClone);
                }
            }
        }
    }

    private void sendAttachMessage(final ConversationMessage cm) {
        synchronized (mLock) {
            if (isReverseOrder) {
                messages.add(0, cm);
            } else {
                // Same placement rule as in resendMessage: the trailing placeholder stays last in
                // normal order.
                if (messages.size() == 0) {
                    messages.add(cm);
                    messages.add(createPlaceHolderMessage());
                } else if (messages.size() == 2) {
                    messages.remove(1);
                    messages.add(cm);
                    messages.add(createPlaceHolderMessage());
                } else {
                    messages.add(messages.size() - 1, cm);
                }
            }
            ConversationMessageSender.getInstance().uploadAttachments(this, mConversation, cm);
        }
    }

    /**
     * 如果文件总大小超出限制，并且此时不是在WiFi下，弹出一个对话框确认是否发送，否则直接发送该消息
     */
    private void dialogSendConversationMessage(final ConversationMessage cm) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = networkInfo.isAvailable();
        boolean isWifiConnected = isWifi && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        int mobileSendLimit = 0;
        // A missing or empty config value leaves the limit at 0, so any non-empty file sent off
        // WiFi prompts. The value must parse as an int, or parseInt throws NumberFormatException.
        String mobileSendLimitStr = ResourceUtil.getConfString(this, "mx_down_file_size_limit");
        if (!TextUtils.isEmpty(mobileSendLimitStr))
            mobileSendLimit = Integer.parseInt(mobileSendLimitStr);
        long fileSizeCount = 0;
        // Files that no longer exist count as 0. The total is in bytes from File.length().
        for (UploadFile uploadFile : cm.getUploadFiles()) {
            if (uploadFile.getFile().exists()) {
                fileSizeCount += uploadFile.getFile().length();
            }
        }
        // 非wifi情况下，文件总大小超出限制提示用户
        if (!isWifiConnected && fileSizeCount > mobileSendLimit) {
            // Only the confirm button sends; the negative listener is null, so dismissing sends
            // nothing.
            WBSysUtils.showSystemDialog(ConversationActivity.this, this.getString(R.string.mx_system_tip), this.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    insertAndSendCm(cm);
                }
            }, null, true);
        } else {
            insertAndSendCm(cm);
        }
    }

    private void insertAndSendCm(ConversationMessage cm) {
        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
        // The row is inserted first, so cm carries its database id before it reaches the cache and
        // the list.
        int messageId = dbStoreHelper.insertLocalMessage(cm);
        cm.setId(messageId);
        dbStoreHelper.updateConversationLastMessage(cm, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(dbStoreHelper);
        MXContext.getInstance().saveConversationRefreshMark();
        // Reverse order keeps the newest message first, both in the cache and in messages.
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(cm);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(cm);
        }

        sendAttachMessage(cm);
    }

    private ConversationMessageSender.ConversationMessageFileUploadCallBack sendMessageCallbBack;

    private boolean isResumeByResult;
    private boolean isInitScroll = false;
    /**
     * Guards structural changes to messages made while sending and resending.
     */
    private final Object mLock = new Object();

    private boolean isReverseOrder;
    private Timer time;

    private PermissionRequest permissionRequest;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private ScreenShotListenManager screenShotListenManager;

    private int initUnReadMessageCount;
    /**
     * The copy handed to the adapter, rebuilt from messages on the UI thread before each
     * notifyDataSetChanged.
     */
    private List<ConversationMessage> adapterData;
    private boolean needConversationIDReset;
    private View black_place_holder;
    private ConversationOcuInfo cOcuInfo;
}
