/*
 * Shows the image messages of one conversation as a pageable gallery, starting at the image
 * message passed in the launching intent. The intent's message fixes the conversation;
 * handleIntentData then loads the ids of every image message in it from the local database, and
 * getCurrentImage turns each page's id back into a message and its preview, thumbnail and download
 * URLs. A long press opens a menu to forward, collect, save to the album or save to cloud storage.
 * Secret-chat messages get no menu.
 */
package com.welbefen.kit.ui.widget.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationImageDetailActivity extends ImageDetailsActivity {

    /**
     * Extra key under which the launching intent carries the Serializable ConversationMessage read
     * in handleIntentData.
     */
    public static String TARGET_CONVERSATION_MESSAGE = "TARGET_CONVERSATION_MESSAGE";

    /**
     * Static, so the message loaded by the latest launch is shared by every instance and stays set
     * after this screen closes.
     */
    public static ConversationMessage conversationMessage;

    /**
     * Ids of the conversation's image messages in database query order; a gallery page index is an
     * index into this list.
     */
    private List<Integer> messageIdList = new ArrayList<Integer>();

    /**
     * The order matters: the message must be read before its conversation can be queried, and the
     * id list must exist before the position is searched.
     */
    @Override
    protected int handleIntentData() {
        // Any failure here, such as a missing extra, is only printed, and the method returns
        // whatever imagePosition already holds.
        try {

            conversationMessage = (ConversationMessage) getIntent().getSerializableExtra(TARGET_CONVERSATION_MESSAGE);

            messageIdList = queryMessageIdList();

            imagePosition = getImagePosition();

            // fetch file id for save to cloud
            mFileId = conversationMessage.getFile_id();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read outside the try block, so it is set even when the message could not be loaded.
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);

        return imagePosition;
    }

    /**
     * 查询会话所有图片消息
     */
    private List<Integer> queryMessageIdList() {
        // Image ids are scoped by both conversation and the current identity's id; "image" picks
        // the message type.
        int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // Also assigns the field, so callers see the new list even before using the return value.
        messageIdList = DBStoreHelper.getInstance(this).queryMessageIdsByMessageType(
                conversationMessage.getConversation_id(), userId, "image");
        return messageIdList;

    }

    /**
     * 获取当前图片在消息列表中的位置。
     */
    private int getImagePosition() {

        // Linear scan. For example, with ids [11, 15, 20] and a launching message id of 15, the
        // method returns 1.
        for (int i = 0; i < messageIdList.size(); i++) {
            if (messageIdList.get(i) == conversationMessage.getMessage_id())
                return i;
        }

        // Falls back to the first page when the launching message is not in the list.
        return 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPageSelected(int currentPage) {
        super.onPageSelected(currentPage);

        // Rebuilt on every page change; the listener reads selectedImageUrl only when pressed, so
        // it always acts on the page shown at that moment.
        initLongPressListener();
    }

    void initLongPressListener() {

        mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unhandled, so secret-chat images show no
                // menu.
                if (isSecretResource()) {
                    return false;
                }

                showLongPressDialog(selectedImageUrl);
                return true;
            }
        };

    }

    @Override
    protected ImageUrl getCurrentImage(int position) {

        int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        // Throws if position is outside the id list; the pager is kept within range by
        // getImagesCount.
        Integer messageId = messageIdList.get(position);

        ConversationMessage msg = DBStoreHelper.getInstance(this).queryMessageByID(messageId.toString(), userId);

        // Returns null when the message is no longer in the database, for example if it was
        // deleted after the id list was built.
        if (msg == null)
            return null;

        ImageUrl image = new ImageUrl();
        String normalUrl = msg.getOpen_preview_url();
        String thundnailUrl = msg.getThumbnail_url();
        String orginalUrl = msg.getDownload_url();
        image.setOriginal_image(msg.isOriginal_image());
        image.setThumbnailUrl(thundnailUrl);
        image.setMessage_id(messageId);
        image.setMxFileId(msg.getFile_id());

        // Without a preview URL, the thumbnail serves as both the normal and the original image.
        // With a preview but no download URL, the preview becomes the original as well.
        if (normalUrl == null || "".equals(normalUrl)) {
            image.setNormalUrl(thundnailUrl);
            image.setOrignalUrl(thundnailUrl);

        } else {
            image.setNormalUrl(normalUrl);

            if (orginalUrl == null || "".equals(orginalUrl)) {
                orginalUrl = normalUrl;
            }

            image.setOrignalUrl(orginalUrl);
        }
        return image;
    }

    @Override
    protected int getImagesCount() {
        // Page count equals the number of image messages found when the screen opened; it does not
        // change while the screen is open.
        return messageIdList.size();
    }

    /**
     * 是否是密聊文件
     */
    @Override
    protected boolean isSecretResource() {

        // A null message, for example when the intent extra failed to load, counts as not secret.
        if (conversationMessage != null)

            return conversationMessage.isSecretChat();

        else

            return false;
    }

    /**
     * Kept as a field so the click handler indexes the same array that was shown, which holds two
     * to four labels depending on which save options are enabled.
     */
    CharSequence[] items;

    /**
     * Quietly does nothing when there is no signed-in identity or the message cannot be reloaded
     * from the database.
     */
    private void showLongPressDialog(final ImageUrl imageUrl) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return;
        int userid = account.getCurrentIdentity().getId();
        final ConversationMessage cm = DBStoreHelper.getInstance(this).queryMessageByID(
                String.valueOf(imageUrl.getMessage_id()), userid);

        if (cm == null)
            return;

        // Forward and collect are always offered. The album and cloud-storage entries follow the
        // two enable flags, in that order.
        if (save2AlbumEnable() && save2PanEnable()) {
            items = new CharSequence[] {getString(R.string.mx_forward), getString(R.string.mx_collection),
                    getString(R.string.mx_save_album), getString(R.string.mx_storage_save)};
        } else if (!save2AlbumEnable() && save2PanEnable()) {
            items = new CharSequence[] {getString(R.string.mx_forward), getString(R.string.mx_collection),
                    getString(R.string.mx_storage_save)};
        } else if (save2AlbumEnable() && !save2PanEnable()) {
            items = new CharSequence[] {getString(R.string.mx_forward), getString(R.string.mx_collection),
                    getString(R.string.mx_save_album)};
        } else if (!save2AlbumEnable() && !save2PanEnable()) {
            items = new CharSequence[] {getString(R.string.mx_forward), getString(R.string.mx_collection)};
        }

        new MXDialog.Builder(ConversationImageDetailActivity.this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Matches by label text, not index, because an item's position shifts when an
                // optional entry is left out.
                String selected = items[which].toString();
                if (TextUtils.equals(selected, getString(R.string.mx_forward))) {// 转发
                    forwardSingleMessage(cm);

                } else if (TextUtils.equals(selected, getString(R.string.mx_collection))) {// 收藏

                    CollectionService colService = new CollectionService();
                    int message_id = imageUrl.getMessage_id();

                    String dialogTitle = getResources().getString(R.string.mx_warning_dialog_title);
                    String dialogMethod = getResources().getString(R.string.mx_warning_dialog_in_progress);
                    // The callback is built with a title and progress text; a toast confirms a
                    // successful collection.
                    colService.addCollectionForConversation(message_id, new WBViewCallBack(
                            ConversationImageDetailActivity.this, true, dialogTitle, dialogMethod) {

                        @Override
                        public void success(Object data) {
                            WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                        }
                    });

                } else if (TextUtils.equals(selected, getString(R.string.mx_save_album))) {// 保存到相册
                    // Tries the cached original first and records it in savedList only on success.
                    // Otherwise it falls back to the normal image once loading is done, or shows a
                    // try-later toast.
                    if (imageUrl.isOriginal_image() && !TextUtils.isEmpty(imageUrl.getOrignalUrl())) {
                        if (storeImage(imageUrl.getOrignalUrl())) {// 已有原图缓存，保存
                            savedList.add(imageUrl);// 记录已保存的图片
                        } else {
                            if (loadedImage)
                                storeImage(imageUrl.getNormalUrl());
                            else
                                WBSysUtils.toast(ConversationImageDetailActivity.this,
                                        getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Images not flagged as original, or with no original URL, can be saved
                        // only from the normal URL after loading has finished.
                        if (loadedImage)
                            storeImage(imageUrl.getNormalUrl());
                        else
                            WBSysUtils.toast(ConversationImageDetailActivity.this,
                                    getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                    }
                } else if (TextUtils.equals(selected, getString(R.string.mx_storage_save))) {// 保存到云盘

                    // Uses mFileId from the launching message rather than the page's ImageUrl file
                    // id.
                    UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ConversationImageDetailActivity.this, mFileId);
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * 转发单条消息。
     */
    private void forwardSingleMessage(ConversationMessage cm) {

        // Wraps the one message in a list so it can reuse the multi-message forward path.
        List<ConversationMessage> selectedMessages = new ArrayList<ConversationMessage>();

        selectedMessages.add(cm);

        // Forward as new message
        forwardMessage(selectedMessages);
    }

    /**
     * 转发消息到其他会话。
     */
    private void forwardMessage(List<ConversationMessage> selectedMessages) {

        Intent intent = new Intent(ConversationImageDetailActivity.this, ConversationSelecterActivity.class);

        // The type extra tells the conversation picker to treat the payload as a message forward,
        // and single-choice mode lets the user pick one target.
        intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD);

        intent.putExtra("ismultichoice", false);

        Bundle localBundle = new Bundle();

        // The cast works because the list built in forwardSingleMessage is an ArrayList, which is
        // Serializable.
        localBundle.putSerializable("forward_messages", (Serializable) selectedMessages);

        intent.putExtras(localBundle);

        startActivity(intent);
    }
}
