package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    protected Conversation mConversation;


    private ConversationMessageAdapter adapter;


    private ConversationListView list;

    private int currentUserID;

    private ConversationService service;

    private ChatController chatMessageController;

    private boolean isInitLoad;

    private ConversationOCUOwner cOcuOwner;


    private ConversationMessageVoiceHelper helper;


    private ImageView volumeImageView;

    private Dialog recordIndicator;

    private boolean isRecording;

    private Button mRecordButton;

    private String tempRecordFilePath;

    private RelativeLayout voice_rcd_hint_anim_area;
    private RelativeLayout voice_rcd_hint_cancel_area;
    private RelativeLayout voice_rcd_hint_short_area;
    private TextView voice_rcd_hint_text;

    private DialogInterface.OnDismissListener onDismiss;

    private boolean handleWEBUrl(final String url, final String extParams) {
        if (url == null || "".equals(url))
            return false;
        if (url.startsWith("launchApp://")) {
            chatMessageController.launchPluginByUrl(this, url);
        } else {
            final UserAccount login_user = MXCacheManager.getInstance().getCurrentUser();
            if (login_user == null) {
                return false;
            }

            AppInfo appInfo = null;
            // The app auth check applies only when this conversation belongs to an ocu, that ocu's
            // info is found, and its app has auth enabled. In every other case the page opens
            // directly.
            if (mConversation.getOcu_id() > 0) {
                ConversationOcuInfo ocuInfo = service.getOcuInfoByOcuId(this, mConversation.getOcu_id(), currentUserID);
                if (ocuInfo != null) {
                    appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(ConversationActivity.this, ocuInfo.getOcu_id());
                }
            }
            if (appInfo != null && appInfo.isAuth_enable()) {
                PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(this, login_user.getLogin_name(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1,
                        new AppCenterManager.AppAuthRequestListener() {
                            @Override
                            public void onSuccess() {
                                launchWebBuUrl(url, extParams);
                            }

                            // If password entry fails or is cancelled, nothing opens and the
                            // caller is not told.
                            @Override
                            public void onFailure() {
                            }
                        });
            } else {
                launchWebBuUrl(url, extParams);
            }
        }
        return true;
    }

    private void launchWebBuUrl(String url, String extParams) {
        Intent intentJump = new Intent(this, MXWebActivity.class);
        intentJump.putExtra("MXKIT_WEB_LAUNCH_URL", url);


        // The title, ocu and extParams are added only when an ocu owner is known. Without one,
        // extParams is dropped and only the url is passed.
        if (cOcuOwner != null) {

            intentJump.putExtra("conversation_webview_title", cOcuOwner.getPerson_name());
            intentJump.putExtra("conversation_ocu", cOcuOwner);
            intentJump.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        }

        startActivity(intentJump);
    }

    /**
     * Returns the invoker's own result. After the operation runs, the conversation's last message
     * is recomputed and the list is reloaded, because the operation may have removed messages.
     */
    private boolean handleAppUrl(final ConversationMessageArticle article) {
        NativeOperation operation = new NativeOperation();
        operation.construct(article.getApp_url());
        operation.setMessageId(article.getMessageID());
        boolean _result = NativeOperationInvoker.getInstance().handleNativeInvoke(ConversationActivity.this, operation, new NativeOperationInvoker.NativeOperationInvokerListener() {

            @Override
            public void onNativeViewPlugin(View bindView) {

            }

            @Override
            public void onNativeOperationCallBack(Object result) {
            }

            @Override
            public void onNativeOperationInvoked() {
                List<ConversationMessage> datas = DBStoreHelper.getInstance(ConversationActivity.this)
                        .queryMessageList(mConversation.getConversation_id(), currentUserID, 10);
                // This checks up to 10 stored messages. If any remain, the newest one becomes the
                // conversation's last message.
                if (datas != null && datas.size() > 0) {
                    ConversationMessage _msg = DBStoreHelper.getInstance(ConversationActivity.this).
                            queryLastMessageByConversation(article.getConversationID(), currentUserID);
                    if (_msg != null) {
                        DBStoreHelper.getInstance(ConversationActivity.this).updateConversationLastMessage(_msg, article.getConversationID(), currentUserID);
                    }
                } else {
                    // With no messages left, an empty system message stands in as the last message
                    // so the conversation does not keep showing the removed one.
                    ConversationMessage ghostMsg = new ConversationMessage();
                    ghostMsg.setBody_text("");
                    ghostMsg.setArticles_json(null);
                    ghostMsg.setConversation_id(article.getConversationID());
                    ghostMsg.setMessage_type("system_message");
                    DBStoreHelper.getInstance(ConversationActivity.this).
                            updateConversationLastMessage(ghostMsg, article.getConversationID(), currentUserID);
                }
                isInitLoad = false;
                loadMessageList();
                MXContext.getInstance().saveConversationRefreshMark();
            }
        });
        return _result;
    }


    /**
     * Returns false on every path, so callers never treat this as handled.
     */
    private boolean handleFileDownload(ConversationMessageArticle article) {
        String app_url = article.getApp_url();
        if (TextUtils.isEmpty(app_url)) {
            return false;
        }
        if (!app_url.startsWith("downloadFile://")) {
            return false;
        }
        app_url.replace("downloadFile://", "");

        return false;
    }

    private ConversationMessage createPlaceHolderMessage() {
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setPlaceHolder(true);
        return placeHolder;
    }

    private ConversationMessage createBigPlaceHolderMessage() {
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setBigPlaceHolder(true);
        return placeHolder;
    }

    private ConversationMessage createNewTextMessage(String msgText) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("text_message");
        // Only a draft whose id is still -999 is inserted. The returned id replaces -999, so later
        // messages skip this step. The refresh mark makes the conversation list pick up the new
        // entry.
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        message.setBody_text(msgText);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        // Text messages always get "true" or "false" here. The other create methods set the flag
        // only for secret chats and leave it unset otherwise.
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        else
            message.setIs_secret_chat("false");
        return message;
    }


    private ConversationMessage createNewPluginMessage(String msgText) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        message.setBody_text(msgText);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }


    /**
     * Wraps the recorded file as the only upload file. convertUploadFilesJson must run after
     * setUploadFiles so the JSON reflects the list.
     */
    private ConversationMessage createNewVoiceMessage(String filePath) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("voice_file");
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        uploadFiles.add(new UploadFile(newfile.getName(), newfile));
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }

    /**
     * A non-empty fileName replaces the display name taken from the path. A null or empty one
     * keeps the file's own name.
     */
    private ConversationMessage createNewAttachMessage(String messageType, String filePath, String fileName) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(messageType);
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        UploadFile newUploadFile = new UploadFile(newfile.getName(), newfile);
        if (fileName != null && !"".equals(fileName)) {
            newUploadFile.setFileName(fileName);
        }
        uploadFiles.add(newUploadFile);
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }


    /**
     * Like createNewAttachMessage, but the message also carries the local file as its download
     * url, plus the name, size and content type. The content type is guessed from fileName, not
     * from the path.
     */
    private ConversationMessage createFileMessage(String messageType, String filePath, String fileName) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(messageType);
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        UploadFile newUploadFile = new UploadFile(newfile.getName(), newfile);
        if (fileName != null && !"".equals(fileName)) {
            newUploadFile.setFileName(fileName);
        }
        message.setDownload_url("file://" + filePath);
        message.setContent_type(FileUtils.guessContentTypeFromName(fileName));
        uploadFiles.add(newUploadFile);
        message.setName(fileName);
        // length() returns a long. The int cast wraps for files of 2^31 bytes or more.
        message.setSize((int) newfile.length());
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }

    /**
     * Unlike the other create methods, this one stores the message at once and makes it the
     * conversation's last message. It needs a logged-in user with a current identity;
     * getCurrentUser() is dereferenced without a check.
     */
    private ConversationMessage createScreenShotMessage() {
        ConversationMessage message = new ConversationMessage();
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.mx_date_format_m_d_h_m));
        message.setBody_text(
                String.format(getResources().getString(R.string.mx_start_shotscreen), MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName()
                        ,
                        format.format(System.currentTimeMillis())));
        message.setConversation_id(mConversation.getConversation_id());
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setSystem("true");
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        DBStoreHelper helper = DBStoreHelper.getInstance(this);
        // The local row id is set on the message before it becomes the last message, so the stored
        // last message carries it.
        int message_id = helper.insertLocalMessage(message);
        message.setId(message_id);
        helper.updateConversationLastMessage(message, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(helper);
        MXContext.getInstance().saveConversationRefreshMark();
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");


        return message;
    }

    /**
     * The isRecording guard stops a second press from opening another dialog or starting a second
     * recording. tempRecordFilePath must already be set, because recording writes there.
     */
    private void initDialogAndStartRecord() {
        if (isRecording) {
            return;
        }
        isRecording = true;

        recordIndicator = new Dialog(this, R.style.mx_like_toast_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View recordView = inflater.inflate(R.layout.mx_voice_rcd_hint_window, null);
        volumeImageView = ((ImageView) recordView.findViewById(R.id.voice_rcd_hint_anim));
        voice_rcd_hint_anim_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_anim_area);
        voice_rcd_hint_cancel_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_cancel_area);
        voice_rcd_hint_short_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_short_area);

        voice_rcd_hint_text = (TextView) recordView.findViewById(R.id.voice_rcd_hint_text);


        recordIndicator.setContentView(recordView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        recordIndicator.setOnDismissListener(onDismiss);
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;


        mRecordButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_press_to_talk_selected);
        mRecordButton.setText(R.string.mx_conversation_record_btn_pressed);
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern means no delay, then one 80 ms pulse; -1 means it does not repeat.
        vibrator.vibrate(new long[]{0,
                80}, -1);


        // Recording starts before the dialog is shown, so the indicator never appears without an
        // active recording.
        helper.startRecording(tempRecordFilePath);
        recordIndicator.show();

    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. Otherwise both
     * permissions are requested together if either is missing, and it returns false; the caller
     * must wait for the permission result with request code 123.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasRecordAudioPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO
                        }, 123);
                return false;
            }

        }
        return true;
    }

    /**
     * If a secret chat with these interlocutors already exists, it is opened and this screen
     * finishes. Otherwise the server is asked for one. On failure, this screen stays open.
     */
    private void openSecretConverstion() {
        if (checkExitConversation() != -1) {
            MXAPI.getInstance(this).openConversation(checkExitConversation());
            finish();
        } else {
            ConversationService service = new ConversationService();
            service.getSecretConversationInfo(this, mConversation.getInterlocutor_user_ids(), new WBViewCallBack(this) {
                @Override
                public void success(Object obj) {
                    super.success(obj);
                    Conversation newConversation = (Conversation) obj;
                    Intent intent = new Intent(ConversationActivity.this,
                            ConversationSecretActivity.class);
                    WBSysUtils.handleUnreadMessage(ConversationActivity.this, newConversation, intent);
                    intent.putExtra("conversation_object",
                            newConversation);
                    // CLEAR_TOP removes any activities above an existing secret chat screen
                    // instead of stacking a new one on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ConversationActivity.this.startActivity(intent);
                    ConversationActivity.this.finish();

                }

                @Override
                public void failure(final MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    /**
     * Returns the first matching secret conversation's id, or -1 if none matches. A match uses
     * contains(), not equality, so a secret chat whose interlocutor ids include this
     * conversation's ids counts.
     */
    private int checkExitConversation() {
        List<Conversation> list = MXUIEngine.getInstance().getChatManager().queryConversationList(this);
        for (Conversation c : list) {
            if (c.isSecretChat() &&
                    (c.getInterlocutor_user_ids().contains(mConversation.getInterlocutor_user_ids()))) {
                return c.getConversation_id();
            }
        }
        return -1;
    }

    /**
     * Only acts if audio is playing, so it is safe to call when nothing plays.
     */
    private void stopPlayingVoice() {
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
        }
    }

    private void loadPersonDetail(int person_id, boolean isOcu) {
        if (isOcu) {
            WBSysUtils.viewPublicInfo(this, person_id);
        } else {
            WBSysUtils.viewPersonInfo(this, person_id);
        }
    }

    /**
     * The file name is the current time in milliseconds. If external storage is not mounted, this
     * returns without any feedback. The authority must match the FileProvider declared as package
     * name plus ".fileProvider".
     */
    private void selectImageFromCamera() {
        String filename = "" + System.currentTimeMillis();
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File pictureFile = new File(ConversationCacheUtil.getConversationPictureTemp(), filename);
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", pictureFile);
        getTakePhoto().onPickFromCapture(imageUri);
    }

    private void selectImageFromAlbum() {
        Intent albumsIntent = new Intent(this, GalleryActivity.class);
        // Request code 3 identifies the album result in onActivityResult.
        startActivityForResult(albumsIntent, 3);
    }

    /**
     * This works as a toggle. A tap while any audio plays only stops it, even if the tap was on a
     * different message.
     */
    private void playVoiceMessage(ConversationMessage message) {
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
            refreshVoicePlayingStaus();
            return;
        }
        // Cached voice files are stored as <file_id>.amr in the conversation voice temp folder.
        File file = new File(ConversationCacheUtil
                .getConversationVoiceTemp() + File.separator + message.getFile_id() + ".amr");
        // Download the voice file unless it is cached locally or the message failed to send
        if (!file.exists() && message.getMessageSendState() != 2) {
            startDownloadVoiceFile(message);
        } else {
            // This is reached only when the message failed to send. Its first upload file, the
            // local recording, is played instead.
            if (!file.exists()) {
                file = message.getUploadFiles().get(0).getFile();
            }
            // The listener is set before playback starts, so natural completion resets the playing
            // state and refreshes the list.
            AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    adapter.setPlaying(false);
                    refreshVoicePlayingStaus();
                    adapter.onPlayingCompletion();
                }
            });
            AudioMediaManager.getInstance().setAudioFile(file);
            // Only received voice messages are marked read. Replaying your own recording sends no
            // read mark.
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {

                MessageReadMarker.getInstance().markRead(this, message, mConversation.isMultiUser(), mConversation.isSecretChat(), mConversation.getOcu_id() > 0);
            }

            adapter.setPlaying(true);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);

        }
        refreshVoicePlayingStaus();
    }


}
