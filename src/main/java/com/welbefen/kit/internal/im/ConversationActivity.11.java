package com.welbefen.kit.internal.im;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.assist.ConversationSynchronizer;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.widget.OcuMenuView;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    protected Conversation  mConversation;

    private OcuMenuView ocuMenuView;


    private int currentUserID;

    private ConversationService service;

    private List<ConversationMessage> messages;


    private boolean isResumeByResult;


    private Timer syncReadMarkTimer;

    /**
     * 最大读取id，防止消息相同滚动屏幕时重复发送
     */
    private int syncLastMessageID;

    private SyncReadMarkTask timeTask;

    /**
     * Runs on the Timer's own background thread, not the UI thread, and reads the shared message
     * list from there.
     */
    private class SyncReadMarkTask extends TimerTask {
        @Override
        public void run() {
            if(messages != null && !messages.isEmpty()){
                // Reads the second-to-last message rather than the last, so at least two messages
                // must be loaded before anything is marked.
                int index = messages.size() - 2;
                if(index >= 0){
                    final ConversationMessage message = messages.get(index);
                    if(null != message
                            && message.getMessage_id() > 0
                            && message.getMessageSendState() == 0) {
                        final int messageID = message.getMessage_id();
                        // Skips the request when this message was already marked, so a list that
                        // has not changed sends nothing on later ticks.
                        if(syncLastMessageID != messageID) {
                            service.markReadedMessage(messageID, new WBViewCallBack(ConversationActivity.this) {
                                @Override
                                public void success(Object response) {
                                    ConversationSynchronizer.getInstance().markReadedMessage(message.getConversation_id());
                                    // Recorded only on success, so a failed request is retried on
                                    // the next tick. This runs on the callback, not on the timer
                                    // thread.
                                    ConversationActivity.this.syncLastMessageID = messageID;
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels any previous timer and task first, so repeated calls leave exactly one schedule
     * running. A cancelled Timer cannot be reused, so a new one is created.
     */
    private void startSyncReadMarkTimer() {
        if (syncReadMarkTimer != null) {
            syncReadMarkTimer.cancel();
            syncReadMarkTimer.purge();
            syncReadMarkTimer = null;
        }

        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }

        // The first run comes one minute after the start and then every minute (60 * 1000 ms).
        this.timeTask = new SyncReadMarkTask();
        this.syncReadMarkTimer = new Timer();
        // 每1分钟上传一下阅读标记
        this.syncReadMarkTimer.schedule(timeTask, 60 * 1000, 60 * 1000);
    }

    /**
     * Safe to call repeatedly; both fields end up null.
     */
    private void stopSyncReadMarkTimer() {
        if (syncReadMarkTimer != null) {
            syncReadMarkTimer.cancel();
            syncReadMarkTimer.purge();
            syncReadMarkTimer = null;
        }

        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
    }


    private LinearLayout message_smiley_panel;

    private ConversationEditText textContent;
    private FrameLayout message_bottom_panel;
    private RelativeLayout app_panel;

    /**
     * Panels are reset only when the bottom panel is showing: the app panel is shown and the
     * smiley panel is hidden. The soft keyboard is hidden either way.
     */
    private void restoreFootView() {
        if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
            message_bottom_panel.setVisibility(View.GONE);
            app_panel.setVisibility(View.VISIBLE);
            message_smiley_panel.setVisibility(View.GONE);
        }
        if (textContent != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
        }
    }

    /**
     * Collapses the input panels and any open menu submenu so no half-laid-out panel is carried
     * into the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        restoreFootView();
        if(ocuMenuView != null) {
            ocuMenuView.hideSubMenu();
        }
    }

    public class MXChatPluginMessageSenderImpl implements MXChatPluginMessageSender {

        @Override
        public void sendSingleMessage(MXChatPluginMessge msg) {
            ConversationMessage pluginMsg = createNewPluginMessage(msg.toJsonString());
            DBStoreHelper dbStore = DBStoreHelper.getInstance(ConversationActivity.this);
            // The local row is inserted first so the message carries its database id before the
            // conversation, the cache and the screen see it.
            pluginMsg.setId(dbStore.insertLocalMessage(pluginMsg));
            dbStore.updateConversationLastMessage(pluginMsg, mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbStore);
            MXContext.getInstance().saveConversationRefreshMark();
            ConversationMessageCache.getInstance().addConversationMessage(pluginMsg);
            refreshConversationMessage(pluginMsg, true);
        }

        @Override
        public void sendMultiMessage(List<MXChatPluginMessge> msgList) {
            // Null entries are skipped, and each message is stored and shown on its own, in list
            // order.
            for (MXChatPluginMessge msg : msgList) {
                if (msg != null) {
                    sendSingleMessage(msg);
                }
            }
        }
    }

    /**
     * 发送选择的图片、视频和文件
     *
     * @param fpo
     */
    private void handlePickerFiles(FilePickerParcelObject fpo) {
        // The picker lists are read by the same index, so image, video, mime type and URL entries
        // must line up with filePaths.
        if (fpo == null || fpo.count <= 0) return;
        boolean[] image = fpo.image;
        boolean[] video = fpo.video;
        List<String> filepaths = fpo.filePaths;
        List<String> filenames = fpo.fileNames;
        List<String> mimeTypes = fpo.fileOriginalTypes;
        List<String> downloadUrls = fpo.fileDownLoadUrls;
        for (int i = 0; i < filepaths.size(); i++) {

            if (image[i] == true) {

                isResumeByResult = true;


                String attach_path = filepaths.get(i);
                if (attach_path != null) {

                    // Any nonzero size result skips the image.
                    if (WBSysUtils.checkAttachementSize(this, attach_path) != 0) {
                        WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                        continue;
                    }

                    // The attachment name is a millisecond timestamp with ".jpg", for example
                    // "1700000000000.jpg".
                    ConversationMessage cm = createNewAttachMessage("image", attach_path, System.currentTimeMillis() + ".jpg");
                    cm.setThumbnail_url("file://" + attach_path);
                    cm.setOpen_preview_url("file://" + attach_path);
                    cm.setDownload_url("file://" + attach_path);
                    cm.setOriginal_image(true);
                    dialogSendConversationMessage(cm);

                }


            } else if (video[i]) {
                isResumeByResult = true;
                String url = filepaths.get(i);
                Bitmap bitmap = null;
                String vframe = null;
                // A null or empty path leaves the bitmap null and falls through to the
                // read-failure toast.
                if (url != null && !"".equals(url)) {
                    if (WBSysUtils.checkAttachementSize(this, url) != 0) {
                        WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                        continue;
                    }
                    bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
                }
                if (bitmap == null) {
                    WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);
                } else {
                    vframe = storeBitmap(bitmap);
                    ConversationMessage cm = createNewAttachMessage("video", url, null);
                    cm.setThumbnail_url("file://" + vframe);
                    cm.setPreview_url(url);
                    dialogSendConversationMessage(cm);
                }
            } else {
                isResumeByResult = true;

                String filepath = filepaths.get(i);
                int fileResult = WBSysUtils.checkAttachementSize(this, filepath);
                // Only a positive result blocks a file; unlike images and videos, a negative
                // result still lets it be sent.
                if (fileResult > 0) {
                    WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                    continue;
                } else if (fileResult < 0) {
                    String mimeType = mimeTypes.get(i);
                    String downloadUrl = downloadUrls.get(i);
                }
                String filename = filenames.get(i);
                ConversationMessage cm = createFileMessage("file", filepath, filename);
                dialogSendConversationMessage(cm);
            }

        }
    }

    protected void generatePanelFlipper(List<ConversationMenuInfo> panelInfos) {
        if (panelInfos == null)
            return;

        String[] comments;
        // The panel list is chosen by conversation kind: chat with oneself, secret chat, OCU
        // conversation, or ordinary chat.
        if (!isBaseConversation()) {
            if (mConversation.isSecretChat()) {
                comments = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else {
                if (mConversation.isOCUConversation())
                    comments = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
                else
                    comments = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            comments = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }

        if (comments == null) {
            return;
        }

        for (int i = 0; i < comments.length; ++i) {
            String comment = comments[i];
            int id = getResources().getIdentifier(comment, "array", getPackageName());
            TypedArray array = getResources().obtainTypedArray(id);
            // Each entry must name a four-item array: name, type, visible flag and drawable name.
            // Any other length is skipped.
            if (array.length() != 4) {
                continue;
            }
            if (array.getBoolean(2, false)) {
                ConversationMenuInfo onePanelInfo = new ConversationMenuInfo();
                String sname = array.getString(0);
                String stype = array.getString(1);
                String sResId = array.getString(3);
                int resId = getResources().getIdentifier(sResId, "drawable", getPackageName());

                onePanelInfo.setName(sname);
                onePanelInfo.setType(stype);
                // The drawable name "0" means no icon, so the resource id stays unset.
                if (!TextUtils.equals(sResId, "0")) {
                    onePanelInfo.setResId(resId);
                }

                // Removes the first existing entry with the same resource id, so the new entry
                // replaces it and is appended at the end.
                for (int k = 0; k < panelInfos.size(); ++k) {
                    int existId = panelInfos.get(k).getResId();
                    if (existId == resId) {
                        panelInfos.remove(k);
                        break;
                    }
                }
                boolean isDisplay = MXUIEngine.getInstance().getChatManager().isSecretChatEnabled();
                // 密聊入口只在开启密聊且非群聊时显示
                if ((stype == null || !"flipper_secret".equals(stype) || isDisplay)
                        && (stype == null || !"flipper_secret".equals(stype) || !isDisplay || !mConversation.isMultiUser())) {
                    panelInfos.add(onePanelInfo);
                }

            }
        }
    }


    /**
     * True only for a one-to-one conversation with the current identity. A group is never a base
     * conversation, and an interlocutor id of 0 never counts.
     */
    private boolean isBaseConversation() {
        if (mConversation == null) {
            return false;
        }
        //群不是基础消息
        if (mConversation.isMultiUser()) {

            return false;
        }
        //与自己的对话是基础消息
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            // The interlocutor ids must parse as a single integer; anything else makes parseInt
            // throw.
            if (Integer.parseInt(mConversation.getInterlocutor_user_ids()) != 0 && Integer.parseInt(mConversation.getInterlocutor_user_ids()) == MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()) {
                return true;
            }
        }
        return false;
    }

    protected void filterSecretTimeOutMessage(List<ConversationMessage> resultMessage) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
