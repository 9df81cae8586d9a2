/*
 * Lists the signed-in user's group conversations and either opens the one tapped or, in share
 * mode, sends held share content (text, one image or several images) into it. Each onResume
 * rebuilds the list from the local database through loadConversationList. When a server sync mark
 * is set, it first fetches from the server and reloads on success. In share mode a tap runs
 * handleShareContent, then sendReplyMessage, then sendShareImageContent or sendTextMessage. The
 * callback built in onCreate counts successful replies against shareMessageCount and shows the
 * confirmation dialog once they match. isSendingShare is shared by the send path and the back
 * handling, so the screen cannot be left mid-send.
 */
package com.welbefen.kit.internal.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupContactActivity extends BaseActivity {
    private ListView list = null;
    private TextView nodata = null;
    private TextView system_titleName = null;
    private ImageButton leftButton = null;
    private List<Conversation> conversationList = new ArrayList<Conversation>();
    private GroupContactAdapter adapter;
    /**
     * -999 marks "no identity id yet"; queryConversationList retries the lookup while the field
     * still holds it.
     */
    private int currentUserID = -999;
    /**
     * Intent extra key; when its value is true, taps pick a share target instead of opening the
     * conversation, and long-press delete is not installed.
     */
    public static final String SELECT_CONVERSATION_FOR_SHARE_KEY = "isSelectForShare";
    private boolean isSelectForShare = false;
    /**
     * Read from the "app2app_data_type" extra only in share mode, defaulting to 0; it selects the
     * branch in sendReplyMessage.
     */
    private int shareContentType = 0;
    /**
     * True from a share tap until sending ends or fails; while true, handleBackKey refuses to
     * finish the activity.
     */
    private boolean isSendingShare = false;
    private ProgressBar firstloading = null;
    private ConversationMessageSender.ConversationMessageFileUploadCallBack shareMessageCallbBack = null;
    /**
     * shareMessageCount is the number of messages expected and shareMessageSum the successful
     * replies so far; the share is complete when they are equal, and an oversized image lowers the
     * expected count.
     */
    private int shareMessageCount = 0;
    private int shareMessageSum = 0;
    /**
     * Appended after all rows, so its ListView position equals conversationList.size(); the click
     * handlers use that to ignore it.
     */
    private View listFooter = null;
    private TextView contact_count = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_contact);
        // The identity id may be unavailable here, so it stays at -999 and is looked up again in
        // queryConversationList.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            this.currentUserID = userAccount.getCurrentIdentity().getId();
        }
        this.isSelectForShare = getIntent().getBooleanExtra(SELECT_CONVERSATION_FOR_SHARE_KEY, false);
        this.nodata = (TextView) findViewById(R.id.nodata);
        this.system_titleName = (TextView) findViewById(R.id.title_name);
        this.system_titleName.setText(R.string.mx_multi_chat);
        this.firstloading = (ProgressBar) findViewById(R.id.firstloading);
        this.leftButton = (ImageButton) findViewById(R.id.title_left_button);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        this.list = (ListView) findViewById(R.id.list);
        this.listFooter = LayoutInflater.from(this).inflate(R.layout.mx_group_contact_footer, null);
        this.contact_count = (TextView) this.listFooter.findViewById(R.id.contact_count);
        adapter = new GroupContactAdapter(this, conversationList);
        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        this.list.addFooterView(this.listFooter);
        this.list.setAdapter(adapter);
        if (isSelectForShare) {
            shareContentType = getIntent().getIntExtra("app2app_data_type", 0);
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With 3 conversations, rows 0 to 2 map to list entries and position 3 is the
                    // footer, which would be out of range for get.
                    if (position == conversationList.size())
                        return;
                    Conversation c = conversationList.get(position);
                    handleShareContent(c);
                }
            });
        } else {
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Same footer guard as in share mode; only real rows open a
                    // ConversationActivity carrying the conversation as "conversation_object".
                    if (position == conversationList.size())
                        return;
                    Conversation c = conversationList.get(position);
                    Intent intent = new Intent(GroupContactActivity.this, ConversationActivity.class);
                    WBSysUtils.handleUnreadMessage(GroupContactActivity.this, c, intent);
                    intent.putExtra("conversation_object", c);
                    startActivity(intent);
                }
            });

            this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // if the long click with the last row(just footer view) its not required to show dialog box.
                    if (position == conversationList.size())
                        return true;
                    MXDialog.Builder mxDialogBuilder = new MXDialog.Builder(GroupContactActivity.this);
                    final Conversation c = conversationList.get(position);
                    mxDialogBuilder.setMessage(R.string.mx_ask_delete_multi_conversation);
                    mxDialogBuilder.setPositiveButton(R.string.mx_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    ConversationService conversationService = new ConversationService();
                                    // The server request runs first, and the local delete happens
                                    // only in success, so a failed request leaves the database row
                                    // and the list untouched.
                                    conversationService.syncMultiConversationToServer(false, c.getConversation_id(),
                                            new WBViewCallBack(GroupContactActivity.this, true, getResources()
                                                    .getString(R.string.mx_warning_dialog_title), getResources()
                                                    .getString(R.string.mx_warning_dialog_in_progress)) {
                                                @Override
                                                public void success(Object obj) {
                                                    // The order matters: the row is removed from the
                                                    // database and the shared list, the footer count is
                                                    // recomputed, and onLoad then notifies the adapter
                                                    // and switches to the empty view if this was the
                                                    // last item.
                                                    DBStoreHelper.getInstance(mContext).deleteConversationInContact(c);
                                                    conversationList.remove(c);
                                                    contact_count.setText(getString(R.string.mx_group_contact_count, (conversationList.size())));
                                                    onLoad();
                                                    ChatController.getInstance().refreshChatList(mContext);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });

                    mxDialogBuilder.setNegativeButton(R.string.mx_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    mxDialogBuilder.create().show();
                    return true;
                }
            });

        }

        // One instance serves text sends, which receive it directly, and is also registered with
        // the sender below.
        shareMessageCallbBack = new ConversationMessageSender.ConversationMessageFileUploadCallBack() {
            @Override
            public void onNewConversationSuccess(Conversation newConversation) {
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage message, UploadFileWrapper file) {

            }

            @Override
            public void onMessageSendFail(MXError error) {
                // Only non-blank error messages are toasted; any failure then resets both counters
                // and closes the screen, ending a multi-image share early.
                if (error != null && error.getMessage() != null && error.getMessage().trim().length() > 0) {
                    WBSysUtils.toast(GroupContactActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT);
                }
                isSendingShare = false;
                firstloading.setVisibility(View.GONE);
                shareMessageSum = 0;
                shareMessageCount = 0;
                GroupContactActivity.this.finish();
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage createMessage) {
                MXContext.getInstance().saveConversationRefreshMark();
                WBSysUtils.toast(GroupContactActivity.this, getString(R.string.mx_toast_share_share_success), Toast.LENGTH_SHORT);
                // For 3 images, replies raise the sum to 1, 2 and 3, and only the third hides the
                // spinner and asks what to do next.
                shareMessageSum++;
                if (shareMessageSum == shareMessageCount) {
                    isSendingShare = false;
                    firstloading.setVisibility(View.GONE);
                    confirmSharedMessageDialog();
                }
            }

        };
        // Registered after every listener is built, so the sender holds a fully built callback
        // before any share tap can happen.
        ConversationMessageSender.getInstance().setUploadCallBack(shareMessageCallbBack);
    }

    private void handleShareContent(Conversation c) {
        // The spinner and the sending flag are set before dispatch, so back is blocked while
        // messages go out.
        isSendingShare = true;
        firstloading.setVisibility(View.VISIBLE);
        if (c != null) {
            sendReplyMessage(c);
        }
    }

    private void sendReplyMessage(Conversation c) {
        // 0: text, 1: single image, 2: multiple images
        switch (shareContentType) {
            case Constant.SYSTEM_APP2APP_TYPE_SHARE_TEXT: {
                // The content to share is held in MXContext and cast according to
                // shareContentType; each branch resets the counters for this share.
                String shareText = (String) MXContext.getInstance().getHoldedShareContent();
                ConversationMessage conversationMessage = new ConversationMessage();
                conversationMessage.setConversation_id(c.getConversation_id());
                conversationMessage.setBody_text(shareText);
                shareMessageCount = 1;
                shareMessageSum = 0;
                ConversationMessageSender.getInstance().sendTextMessage(this, c, conversationMessage, shareMessageCallbBack);
                break;
            }
            case Constant.SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE: {
                Uri shareImageUri = (Uri) MXContext.getInstance().getHoldedShareContent();
                shareMessageCount = 1;
                shareMessageSum = 0;
                sendShareImageContent(shareImageUri, c);
                break;
            }
            case Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE: {
                List<Uri> shareImageList = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
                // The expected total is set before the loop, so oversize skips in
                // sendShareImageContent and the reply callbacks compare against the full image
                // count.
                shareMessageCount = shareImageList.size();
                shareMessageSum = 0;
                // Each URI is handed to sendShareImageContent in list order; both branches make
                // the same call.
                for (int i = 0; i < shareImageList.size(); i++) {
                    Uri uri = shareImageList.get(i);
                    if (i == shareImageList.size() - 1) {
                        sendShareImageContent(uri, c);
                    } else {
                        sendShareImageContent(uri, c);
                    }
                }
                break;
            }
        }
    }

    private void sendShareImageContent(Uri contentUri, Conversation c) {
        String smallBitmapPath = null;
        if (contentUri.toString().startsWith("file://")) {
            smallBitmapPath = WBSysUtils.prepareSmallBitmap(contentUri.toString().replaceAll("file://", ""));
        } else if (contentUri.toString().startsWith("content://")) {
            // A content URI is resolved to a file path through the MediaStore DATA column;
            // managedQuery ties the cursor to the activity lifecycle.
            String projection[] = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(Uri.parse(contentUri.toString()), projection, null, null, null);
            String realUri = null;
            // An empty cursor leaves realUri null, so no bitmap is prepared and the else branch at
            // the end ends the sending state.
            if (cursor.moveToFirst()) {
                realUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            if (realUri != null && !"".equals(realUri)) {
                smallBitmapPath = WBSysUtils.prepareSmallBitmap(realUri);
            }
        }

        if (smallBitmapPath != null) {
            // A nonzero result from checkAttachementSize rejects the image.
            int attsize = WBSysUtils.checkAttachementSize(this, smallBitmapPath);
            if (attsize != 0) { // 图片太大
                WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                // The rejected image leaves the expected total. If 3 images were expected and 2
                // had already replied, the count drops to 2, which equals the sum, so the spinner
                // stops; this path does not open the confirmation dialog.
                shareMessageCount--;
                if (shareMessageSum == shareMessageCount) {
                    isSendingShare = false;
                    firstloading.setVisibility(View.GONE);
                }
                return;
            }
            ConversationMessage shareMessage = new ConversationMessage();
            if (c != null) {
                shareMessage.setConversation_id(c.getConversation_id());
            }

            // The thumbnail points at the local reduced bitmap, and the upload carries that same
            // file.
            shareMessage.setThumbnail_url("file://" + smallBitmapPath);
            List<UploadFile> fileList = new ArrayList<UploadFile>();
            UploadFile file = new UploadFile(new File(smallBitmapPath));
            // The upload name is the current time in milliseconds plus ".jpg", not the source file
            // name.
            file.setFileName(System.currentTimeMillis() + ".jpg");
            fileList.add(file);
            shareMessage.setUploadFiles(fileList);
            if (c != null) {
                // Unlike sendTextMessage, uploadAttachments gets no callback argument here.
                ConversationMessageSender.getInstance().uploadAttachments(GroupContactActivity.this, c, shareMessage);
            }
        } else {
            // Reached for schemes other than file or content, or for unresolved content URIs; the
            // spinner and flag are cleared, but the counters are left as they are.
            isSendingShare = false;
            firstloading.setVisibility(View.GONE);
        }
    }

    /**
     * Not cancelable, so the user must choose. The positive button only finishes this screen; the
     * negative button sets the conversation refresh mark, switches to the app's main screen and
     * then finishes.
     */
    private void confirmSharedMessageDialog() {
        MXDialog.Builder mxDialogBuilder = new MXDialog.Builder(this);
        mxDialogBuilder.setMessage(this.getString(R.string.mx_share_message_success));
        mxDialogBuilder.setPositiveButton(R.string.mx_share_message_success_return,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isSendingShare = false;
                        GroupContactActivity.this.finish();
                        dialog.dismiss();
                    }
                });

        // The label for staying is formatted with the app name string.
        mxDialogBuilder.setNegativeButton(this.getString(R.string.mx_share_message_success_stay, this.getString(R.string.mx_app_name)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MXContext.getInstance().saveConversationRefreshMark();
                        isSendingShare = false;
                        MXKit.getInstance().switchToMainScreen(GroupContactActivity.this);
                        GroupContactActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = mxDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Splits the comma-separated interlocutor ids and builds a people contact for each from the
     * person cache. It returns null, not an empty list, when the id field is null or empty.
     */
    private List<ContactPeople> covertInterlocutorIDs(Conversation c) {
        String interUserIDs = c.getInterlocutor_user_ids();
        List<ContactPeople> interlocutor_users = null;
        if (interUserIDs != null && !"".equals(interUserIDs)) {
            interlocutor_users = new ArrayList<ContactPeople>();
            String[] interlocutors = interUserIDs.split(",");
            for (int i = 0; i < interlocutors.length; i++) {
                ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                CachePerson p = MXPersonCacheHolder.getInstance().getCachePersonByID(this, interlocutors[i]);
                people.setAvatar_url(p.getAvatarUrlForDB());
                people.setPerson_id(p.getPersonID());
                people.setPerson_name(p.getName());
                people.setPinyin(p.getPinyin());
                people.setShort_pinyin(p.getShort_pinyin());
                people.setLogin_name(p.getLogin_name());
                interlocutor_users.add(people);
            }
        }
        return interlocutor_users;
    }

    private List<Conversation> queryConversationList() {
        // Retries the identity lookup missed in onCreate; if it still fails, the query runs with
        // -999.
        if (currentUserID == -999) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                this.currentUserID = userAccount.getCurrentIdentity().getId();
            }
        }
        return DBStoreHelper.getInstance(GroupContactActivity.this).queryContactConversationList(currentUserID);
    }

    /**
     * With an empty list, the no-data text replaces the footer so the count row is not shown.
     */
    private void onLoad() {
        // The adapter was built over conversationList itself, so a notify is enough to show
        // changes to it.
        adapter.notifyDataSetChanged();
        if (conversationList != null && conversationList.size() > 0) {
            nodata.setVisibility(View.GONE);
            listFooter.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.VISIBLE);
            listFooter.setVisibility(View.GONE);
        }
    }

    private void loadConversationList() {
        // Clear and refill keep the same list instance that the adapter holds. The count text is
        // only rewritten when rows exist, and onLoad hides the footer otherwise.
        conversationList.clear();
        List<Conversation> contactList = queryConversationList();
        if (contactList != null && !contactList.isEmpty()) {
            conversationList.addAll(contactList);
            contact_count.setText(getString(R.string.mx_group_contact_count, (conversationList.size())));
        }
        // With the sync mark set, the server is asked first. Success clears the mark before
        // reloading, so the second pass takes the local path instead of looping.
        if (MXContext.getInstance().isMultiConversationSync()) {
            requestMultiConversationData();
        } else {
            onLoad();
        }
    }

    private void requestMultiConversationData() {
        firstloading.setVisibility(View.VISIBLE);
        ConversationService conversationService = new ConversationService();
        conversationService.syncMultiConversationFromServer(new WBViewCallBack(this) {
            @Override
            public void success(Object obj) {
                MXContext.getInstance().clearMultiConversationSyncMark();
                firstloading.setVisibility(View.GONE);
                loadConversationList();

            }

            @Override
            public void failure(MXError error) {
                // On failure the base callback handles the error, then the local rows loaded
                // earlier are shown.
                super.failure(error);
                firstloading.setVisibility(View.GONE);
                onLoad();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume reflects changes made in a conversation that was just closed.
        loadConversationList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a share is sending, handleBackKey returns false and super is not called, so the
        // back key does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return handleBackKey();
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the title back button and the hardware back key; it returns true only when the
     * activity was finished.
     */
    private boolean handleBackKey() {
        if (!isSendingShare) {
            GroupContactActivity.this.finish();
            return true;
        }
        return false;
    }
}
