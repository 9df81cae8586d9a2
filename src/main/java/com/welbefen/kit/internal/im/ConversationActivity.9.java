package com.welbefen.kit.internal.im;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat screen for one conversation. Message lists, the input bar state and the results of the
 * pickers it launches are handled here.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private Handler conversationMessageHandler;

    /**
     * Guards rebuilding of messages when jumping to an important message.
     */
    private final Object mLock = new Object();

    private int currentUserID;

    private ConversationListView list = null;

    private boolean isResumeByResult = false;

    protected Conversation mConversation = null;

    private List<ConversationMessage> messages;

    /**
     * Copy of messages given to the adapter. It is only changed on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private List<ConversationMessage> adapterData = new ArrayList<ConversationMessage>();

    private boolean smileButtonState;

    private ConversationEditText textContent;

    private String textContentDraftText;

    private LinearLayout textPanel;

    private Button textSendButton;

    private FrameLayout message_bottom_panel;

    private LinearLayout message_smiley_panel;

    private RelativeLayout app_panel;

    private ImageButton modeSwitchButton;

    private ImageButton smileButton;

    private ImageButton attachementButton;

    private Button mRecordButton;

    private boolean switchModeToVoice;

    private int smileFlag; // 加号面板和表情面板标志位，0表情面板，非0加号面板

    private ConversationMessageAdapter adapter;

    private int unReadMessageCount = 0;

    private boolean isNeedBackToRoot = false;

    private boolean isInitLoad = false;

    /**
     * When true, the newest message is at index 0 of the cache and the list, and no placeholder
     * row is appended.
     */
    private boolean isReverseOrder;

    private boolean isInitScroll = false;

    private boolean isNeedContinueLoad = false;

    /**
     * Unread count when the screen opened. It is used to work out the remaining unread count after
     * a jump.
     */
    private int initUnReadMessageCount = 0;

    private boolean isFromDocView = false;

    /**
     * Sends a captured photo. The steps are: downscale, size check, local insert, last-message
     * update, cache, then upload. A null from prepareSmallBitmap or an oversized file sends
     * nothing.
     */
    private void handleCapture(String imagePath) {
        String filePath = WBSysUtils.prepareSmallBitmap(imagePath, 0, 0);
        if (filePath != null) {
            if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
                WBSysUtils.toast(this, R.string.mx_attachement_oversize,
                        Toast.LENGTH_SHORT, true);
                return;
            }
            ConversationMessage cm = createNewAttachMessage("image", filePath,
                    System.currentTimeMillis() + ".jpg");
            cm.setThumbnail_url("file://" + filePath);
            cm.setOpen_preview_url("file://" + filePath);
            DBStoreHelper dbHelper = DBStoreHelper.getInstance(this);
            // The row id from the local insert is set before the message is cached or sent, so
            // later status updates can find this message.
            cm.setId(dbHelper.insertLocalMessage(cm));
            dbHelper.updateConversationLastMessage(cm,
                    mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbHelper);
            MXContext.getInstance().saveConversationRefreshMark();
            // Reverse order shows the newest message first, so the new message goes to the top of
            // the cache instead of the end. This pattern repeats in every send path below.
            if (isReverseOrder) {
                ConversationMessageCache.getInstance()
                        .addConversationMessageToTop(cm);
            } else {
                ConversationMessageCache.getInstance()
                        .addConversationMessage(cm);
            }
            sendAttachMessage(cm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MXContext.getInstance().getConversationPicPath();

        // 选择图片之后返回
        if (requestCode == 18 && resultCode == RESULT_OK) {
            this.isResumeByResult = true;
            handleEditImage(data, null, null);
        }

        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        MessageOperator operator2 = (MessageOperator) data
                                .getSerializableExtra("operator");
                        if (operator2 == null) {
                            return;
                        }

                        MXContext.getInstance().saveCircleRefreshMark();
                        MXPreferenceEngine.getInstance(
                                ConversationActivity.this)
                                .saveCircleTotalUnreadMark(
                                        String.valueOf(MXCacheManager
                                                .getInstance().getCurrentUser()
                                                .getCurrentIdentity().getId()));

                        break;
                    case 5: // pick video (Android 4.4 and later)

                        String[] all_path2 = data
                                .getStringArrayExtra("all_path");
                        String realVideoPath = null;
                        for (String path : all_path2) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (uri != null) {
                                this.isResumeByResult = true;
                                // The document branches resolve provider URIs to a file path.
                                // Plain content URIs go through the media _data column, and file
                                // URIs use their path directly.
                                if (Build.VERSION.SDK_INT >= 19
                                        && DocumentsContract.isDocumentUri(
                                                this, uri)) {
                                    if ("com.android.externalstorage.documents"
                                            .equals(uri.getAuthority())) {

                                        String docId = DocumentsContract
                                                .getDocumentId(uri);
                                        // Document ids of the external storage provider look like
                                        // "type:relative/path". Only the "primary" volume is
                                        // mapped, to the configured SD card folder plus the
                                        // relative part. Other volumes leave the path as it was.
                                        String[] split = docId.split(":");
                                        String type = split[0];

                                        if ("primary"
                                                .equalsIgnoreCase(type)) {
                                            realVideoPath = MXKit
                                                    .getInstance()
                                                    .getKitConfiguration()
                                                    .getSdCardFolder()
                                                    + "/"
                                                    + split[1];
                                        }

                                    } else if ("com.android.providers.downloads.documents"
                                            .equals(uri.getAuthority())) {
                                        String id = DocumentsContract
                                                .getDocumentId(uri);
                                        // Download document ids are numeric. Long.valueOf throws
                                        // on anything else. The id is appended to the public
                                        // downloads URI to look up the file path.
                                        Uri contentUri = ContentUris
                                                .withAppendedId(
                                                        Uri.parse("content://downloads/public_downloads"),
                                                        Long.valueOf(id));
                                        realVideoPath = getDataColumn(this,
                                                contentUri, null, null);

                                    } else if ("com.android.providers.media.documents"
                                            .equals(uri.getAuthority())) {
                                        String docId = DocumentsContract
                                                .getDocumentId(uri);
                                        // Media document ids look like "video:123". The part after
                                        // the colon is the row _ID queried in the video table.
                                        String[] split = docId.split(":");
                                        String selection = android.provider.MediaStore.Video.Media._ID
                                                + "=?";
                                        String[] selectionArgs = new String[] { split[1] };
                                        realVideoPath = getDataColumn(
                                                this,
                                                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                selection,
                                                selectionArgs);

                                    }
                                } else if ("content"
                                        .equalsIgnoreCase(uri.getScheme())) {
                                    realVideoPath = getDataColumn(this, uri,
                                            null, null);

                                } else if ("file".equalsIgnoreCase(uri
                                        .getScheme())) {
                                    realVideoPath = uri.getPath();
                                }

                                Bitmap bitmap = null;
                                if (realVideoPath != null
                                        && !"".equals(realVideoPath)) {
                                    if (WBSysUtils.checkAttachementSize(this,
                                            realVideoPath) != 0) {
                                        WBSysUtils
                                                .toast(
                                                        this,
                                                        R.string.mx_attachement_oversize,
                                                        Toast.LENGTH_SHORT, true);
                                        // An oversized video returns from the whole result
                                        // handler, so remaining paths in all_path are not sent. An
                                        // oversized image in case 3 only skips that image.
                                        return;
                                    }
                                    bitmap = ThumbnailUtils
                                            .createVideoThumbnail(
                                                    realVideoPath,
                                                    android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
                                }

                                // A null thumbnail also covers a path that could not be resolved.
                                // Without a thumbnail the video is treated as unreadable and
                                // nothing is sent.
                                if (bitmap == null) {
                                    WBSysUtils
                                            .toast(
                                                    this,
                                                    getString(R.string.mx_toast_video_read_fail_can_not_send),
                                                    Toast.LENGTH_SHORT);
                                    return;
                                }

                                String thumbfile = storeBitmap(bitmap);
                                final ConversationMessage cm2 = createNewAttachMessage(
                                        "video", realVideoPath, null);
                                cm2.setThumbnail_url("file://" + thumbfile);
                                cm2.setPreview_url(realVideoPath);
                                dialogSendConversationMessage(cm2);
                            }
                        }

                        break;
                    case 19: // pick file from the document browser
                        // Same handling as case 15, except isFromDocView records that the file
                        // came from the document browser.
                        isFromDocView = true;
                        FilePickerParcelObject object = data
                                .getParcelableExtra(FilePickerParcelObject.class
                                        .getCanonicalName());
                        handlePickerFiles(object);
                        break;
                    case 15: // pick file
                        FilePickerParcelObject object2 = data
                                .getParcelableExtra(FilePickerParcelObject.class
                                        .getCanonicalName());
                        handlePickerFiles(object2);

                        break;
                    case 3: // pick images
                        this.isResumeByResult = true;
                        String[] imagePaths = data
                                .getStringArrayExtra("all_path");
                        boolean isOriginImage = data.getBooleanExtra(
                                "IS_ORIGN_IMAGE_ENABLE", false);
                        for (String imagePath : imagePaths) {
                            // Unless the original-image option was chosen, each image is replaced
                            // by a downscaled copy. prepareSmallBitmap may return null, and such
                            // images are skipped silently.
                            if (!isOriginImage) {
                                imagePath = WBSysUtils.prepareSmallBitmap(
                                        imagePath, 0, 0);
                            }
                            if (imagePath != null) {
                                if (WBSysUtils.checkAttachementSize(this,
                                        imagePath) != 0) {
                                    WBSysUtils.toast(this,
                                            R.string.mx_attachement_oversize,
                                            Toast.LENGTH_SHORT, true);
                                } else {
                                    ConversationMessage imageMessage = createNewAttachMessage(
                                            "image", imagePath,
                                            System.currentTimeMillis() + ".jpg");
                                    imageMessage.setThumbnail_url("file://" + imagePath);
                                    imageMessage.setOpen_preview_url("file://" + imagePath);
                                    // Only original images get a download URL pointing at the
                                    // local file.
                                    if (isOriginImage) {
                                        imageMessage.setDownload_url("file://" + imagePath);
                                    }
                                    imageMessage.setOriginal_image(isOriginImage);
                                    DBStoreHelper imageDbHelper = DBStoreHelper
                                            .getInstance(this);
                                    imageMessage.setId(imageDbHelper
                                            .insertLocalMessage(imageMessage));
                                    imageDbHelper.updateConversationLastMessage(
                                            imageMessage,
                                            mConversation.getConversation_id(),
                                            currentUserID);
                                    updateCurrentConversationState(imageDbHelper);
                                    MXContext.getInstance()
                                            .saveConversationRefreshMark();
                                    if (isReverseOrder) {
                                        ConversationMessageCache.getInstance()
                                                .addConversationMessageToTop(imageMessage);
                                    } else {
                                        ConversationMessageCache.getInstance()
                                                .addConversationMessage(imageMessage);
                                    }
                                    sendAttachMessage(imageMessage);
                                }
                            }
                        }
                        break;
                    case 9994: // contacts chosen to send as business cards
                        MXChatPluginMessageSender sender3 = new MXChatPluginMessageSenderImpl();
                        ContactsResult contactsResult = (ContactsResult) data
                                .getSerializableExtra("result_for_choice");
                        String callbackIndex2 = data
                                .getStringExtra("callbackIndex");
                        List<WBPersonPO> users = contactsResult
                                .getPersonResult();
                        List<MXChatPluginMessge> multiMessages = new ArrayList<MXChatPluginMessge>();
                        // One business card JSON is built per chosen contact. All cards are handed
                        // to the sender as a single batch with the caller's callbackIndex.
                        for (WBPersonPO personPO : users) {
                            JSONObject userData = new JSONObject();
                            userData.put("businessCardType",
                                    "businessCardTypeCompany");
                            userData.put("name", personPO.getName());
                            userData.put("mobile", personPO.getCellvoice1());
                            userData.put("avatar", personPO.getAvatar_url());
                            userData.put("personID", personPO.getId());
                            MXChatPluginMessge message = new MXChatPluginMessge(
                                    userData.toJSONString(), callbackIndex2);
                            multiMessages.add(message);
                        }
                        sender3.sendMultiMessage(multiMessages);
                        break;
                    case 9995: // location chosen to send
                        String MXLocationImage = data
                                .getStringExtra("amap_location_image");
                        String MXLocationName = data
                                .getStringExtra("amap_location_title");
                        String MXLocationAddress = data
                                .getStringExtra("amap_location_small_title");
                        // Missing coordinates default to 0, which still sends a location message.
                        double MXLatitude = data.getDoubleExtra(
                                "amap_location_latitude", 0);
                        double MXLongitude = data.getDoubleExtra(
                                "amap_location_longitude", 0);
                        MXChatPluginMessageSender sender2 = new MXChatPluginMessageSenderImpl();
                        JSONObject message = new JSONObject();
                        message.put("MXLocationImage", MXLocationImage);
                        message.put("MXLocationName", MXLocationName);
                        message.put("MXLocationAddress", MXLocationAddress);
                        message.put("MXLatitude", MXLatitude);
                        message.put("MXLongitude", MXLongitude);
                        MXChatPluginMessge chatPluginMessge = new MXChatPluginMessge(
                                message.toString(), "mx_location");
                        sender2.sendSingleMessage(chatPluginMessge);
                        break;
                    case 9991: // member chosen for @ mention
                        String resultAt = data
                                .getStringExtra("conversation_at_result");
                        int index = data.getIntExtra("contact_at_index", -1);
                        if (resultAt == null || "".equals(resultAt)) {
                            return;
                        }
                        // What 7 tells the handler to insert the chosen name. The trailing space
                        // separates it from text typed next. arg1 carries the insertion index, or
                        // -1 when the extra is absent.
                        Message msg = conversationMessageHandler
                                .obtainMessage(
                                        7,
                                        resultAt + " ");

                        msg.arg1 = index;
                        conversationMessageHandler.sendMessage(msg);
                        break;
                    case 9992:
                        this.isInitLoad = false;
                        int dissoveID = data.getIntExtra("dissove_id", -1);
                        Conversation conversation2 = (Conversation) data
                                .getSerializableExtra("conversation_object");
                        if (conversation2 != null) {
                            refreshConversation(conversation2);

                        }
                        // A non-negative dissove_id means the conversation is gone. The id is
                        // passed back to the caller and this screen closes. refreshConversation
                        // above still runs first when an updated conversation came back.
                        if (dissoveID >= 0) {
                            this.isNeedBackToRoot = true;
                            Intent result = new Intent();
                            result.putExtra("dissove_id", dissoveID);
                            setResult(RESULT_OK, result);
                            finishSelf();
                        }
                        break;
                    case 9993: // jump to a selected important message
                        ConversationMessage vipMessage = (ConversationMessage) data.getSerializableExtra("selectedVipMessageResult");
                        if (vipMessage != null) {
                            this.isResumeByResult = true;
                            // The flags are reset so the next load scrolls from the jumped-to
                            // message and keeps loading further.
                            this.isInitScroll = false;
                            this.isNeedContinueLoad = true;
                            DBStoreHelper dbStoreHelper = DBStoreHelper
                                    .getInstance(this);
                            List<ConversationMessage> afterMesList = dbStoreHelper
                                    .queryMessageListAfter(mConversation
                                                    .getConversation_id(), currentUserID,
                                            vipMessage.getId());
                            if (isReverseOrder) {
                                Collections.sort(afterMesList,
                                        new Comparator<ConversationMessage>() {

                                            @Override
                                            public int compare(
                                                    ConversationMessage lhs,
                                                    ConversationMessage rhs) {
                                                // Orders by id, newest first, to match the reverse
                                                // layout. Subtracting works while ids are
                                                // non-negative ints, since the difference then
                                                // cannot overflow.
                                                return rhs.getId()
                                                        - lhs.getId();
                                            }
                                        });
                            }
                            // Clearing before adding makes the cache hold only the messages from
                            // the selected one onward. The list is read back from the cache so the
                            // screen shows what the cache holds.
                            ConversationMessageCache
                                    .getInstance()
                                    .clearConversationMessages(
                                            mConversation.getConversation_id());
                            ConversationMessageCache.getInstance()
                                    .addConversationMessage(afterMesList);
                            List<ConversationMessage> vipMesList = ConversationMessageCache
                                    .getInstance().getConversationMessage(
                                            mConversation.getConversation_id());

                            // The lock covers rebuilding messages. The Runnable posted here runs
                            // later on the UI thread, after the lock is released, and copies
                            // messages into adapterData.
                            synchronized (mLock) {
                                startScreenShotListen(this);
                                messages.clear();
                                if (vipMesList != null && !vipMesList.isEmpty()) {
                                    messages.addAll(vipMesList);
                                    // Unread messages not covered by the loaded list. For example,
                                    // 10 unread at open minus 4 loaded gives 6. If more messages
                                    // were loaded than were unread, the result is negative.
                                    unReadMessageCount = this.initUnReadMessageCount
                                            - vipMesList.size();
                                    // In normal order a trailing placeholder row is appended. It
                                    // is the big one when only a single message was loaded,
                                    // presumably so that one row can still reach the top of the
                                    // list. Reverse order gets no placeholder.
                                    if (!this.isReverseOrder) {
                                        if (messages.size() == 1) {
                                            messages.add(
                                                    createBigPlaceHolderMessage()
                                            );
                                        } else {
                                            messages.add(createPlaceHolderMessage());
                                        }
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterData.clear();
                                        adapterData.addAll(messages);
                                        adapter.notifyDataSetChanged();
                                        isResumeByResult = false;
                                        // Scrolls to the first row, which is the selected message
                                        // in normal order.
                                        listScrollStart(0);
                                        list.setSelection(0);
                                    }
                                });
                            }
                        }
                        break;
                    case 4: // recorded video
                        // The recorder returns both the video path and a separate thumbnail path.
                        // The size is checked before the flag that marks this resume as caused by
                        // a result is set.
                        String cameraPicPath = data
                                .getStringExtra("send_file_path");
                        if (cameraPicPath != null) {
                            if (WBSysUtils.checkAttachementSize(this,
                                    cameraPicPath) != 0) {
                                WBSysUtils.toast(this,
                                        R.string.mx_attachement_oversize,
                                        Toast.LENGTH_SHORT, true);
                                return;
                            }
                            this.isResumeByResult = true;
                            String thumbfilePic = data
                                    .getStringExtra("thumbail_path");

                            final ConversationMessage cm2 = createNewAttachMessage(
                                    "video", cameraPicPath, null);
                            cm2.setThumbnail_url("file://" + thumbfilePic);
                            cm2.setPreview_url(cameraPicPath);
                            dialogSendConversationMessage(cm2);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Builds, stores, caches and sends an image message from the "recent_image" gallery item. The
     * incoming cm is replaced by a new message. When "isorigin" is false, the image is downscaled
     * first.
     */
    private void handleEditImage(Intent data, String conversationPicPath,
                                 ConversationMessage cm) {
        GalleryItem galleryItem = (GalleryItem) data
                .getSerializableExtra("recent_image");
        String filePath = null;
        boolean isOrgin = data.getBooleanExtra("isorigin", false);
        if (!isOrgin) {
            filePath = WBSysUtils.prepareSmallBitmap(
                    galleryItem.getSdcardPath(), 0, 0);
        } else {
            filePath = galleryItem.getSdcardPath();
        }
        if (filePath != null) {
            if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
                WBSysUtils.toast(this,
                        R.string.mx_attachement_oversize,
                        Toast.LENGTH_SHORT, true);
                return;
            }

            cm = createNewAttachMessage("image", filePath, System.currentTimeMillis()
                    + ".jpg");
            cm.setThumbnail_url("file://" + filePath);
            cm.setOpen_preview_url("file://" + filePath);
            if (isOrgin) {
                cm.setDownload_url("file://" + filePath);
            }
            cm.setOriginal_image(isOrgin);
            DBStoreHelper dbHelper = DBStoreHelper.getInstance(this);
            cm.setId(dbHelper.insertLocalMessage(cm));
            dbHelper.updateConversationLastMessage(cm,
                    mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbHelper);
            MXContext.getInstance().saveConversationRefreshMark();
            if (isReverseOrder) {
                ConversationMessageCache.getInstance()
                        .addConversationMessageToTop(cm);
            } else {
                ConversationMessageCache.getInstance()
                        .addConversationMessage(cm);
            }
            sendAttachMessage(cm);
        }
    }

    /**
     * Returns the _data column of the first matching row, or null when there is no row or no
     * cursor. The cursor is closed in finally even if getColumnIndexOrThrow throws.
     */
    private String getDataColumn(Context context, Uri uri, String selection,
                                 String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Video.Media.DATA;
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * Restores the input bar when the screen returns. switchModeToVoice true means the text input
     * is showing, with the voice icon offered as the switch.
     */
    public void onResumeFooterEdie() {

        if (switchModeToVoice) {
            modeSwitchButton
                    .setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
            textPanel.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.GONE);
            textContentDraftText = mConversation.getDraftText();
            // With no draft, the smiley panel is reopened only if it was open before, and the
            // keyboard stays hidden.
            if (textContentDraftText == null || "".equals(textContentDraftText)) {
                if (smileButtonState) {
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(textContent.getWindowToken(),
                            0); // 强制隐藏键盘

                    Log.i("ConversationActivity", "smile");
                    smileButtonState = true;
                    smileButton
                            .setBackgroundResource(R.drawable.mx_input_smile_blue);
                    smileFlag = 0; // 打开表情面板
                    if (message_bottom_panel.getVisibility() == View.GONE) {
                        message_bottom_panel.setVisibility(View.VISIBLE);
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    } else {
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    }
                }
                modeSwitchButton
                        .setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
                textPanel.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(textContent.getWindowToken(), 0); // 强制隐藏键盘
            } else {

                // With a draft, the send button replaces the attachment button and the panels
                // close so the keyboard can take their place.
                mConversation.setDraftText(textContentDraftText);
                textPanel
                        .setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
                textSendButton.setVisibility(View.VISIBLE);

                attachementButton.setVisibility(View.GONE);
                smileButtonState = false;
                smileButton
                        .setBackgroundResource(R.drawable.mx_input_smile_grey);
                smileFlag = 1;
                message_bottom_panel.setVisibility(View.GONE);
                app_panel.setVisibility(View.GONE);
                message_smiley_panel.setVisibility(View.GONE);

                textContent.requestFocus();

                // The keyboard is requested after 300 ms from a Timer so that the focus request
                // above has taken effect before showSoftInput is called.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) textContent
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(textContent, 0);
                    }
                }, 300);
                Log.i("ConversationActivity", "textContent");
            }
        } else {
            modeSwitchButton
                    .setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
            textPanel.setVisibility(View.GONE);
            attachementButton.setVisibility(View.VISIBLE);
            textSendButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.VISIBLE);
            InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(textContent.getWindowToken(), 0); // 强制隐藏键盘
        }

    }

}
