/*
 * Builds the text-post composer for circles on top of NewMessageActivity: an edit box with a live
 * character counter, a paged smiley panel, and attachment thumbnails, with the post sent once
 * attachments are uploaded. onCreate reads the word limit and the current identity. initView then
 * builds the editor, and initData fills it either from content held by MXContext for an app-to-app
 * share or from the saved draft of the current identity. Sending runs commit, then the inherited
 * upload, then uploadAttachSuccess and sendNewMessage, whose success callback clears the draft and
 * either finishes or asks the user where to go. Drafts are written in onPause while
 * isNeedStoreDraft is set, and onResume sets that flag again.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives @-mention picks through AtpersonListener; it registers itself with the parent near the
 * end of onCreate.
 */
public class NewMessageTextActivity extends NewMessageActivity implements AtpersonListener {
    protected ConversationEditText textContent;
    protected TextView count_tips;
    private LinearLayout add_smiley_layout = null;
    private LinearLayout message_smiley_panel = null;
    private ViewPager smiley_panel_flipper = null;
    private LinearLayout smiley_panel_dot = null;
    /**
     * Index into smileyAdapters of the grid being shown. It is the pager position minus one,
     * because the pager has a blank page at each end.
     */
    private int currentSmileyPage = 0;
    /**
     * Pager pages in order: one blank view, one GridView per emoji list, then a second blank view.
     * pointViews holds one dot per entry of this list, at the same index.
     */
    private List<View> pageViews = new ArrayList<View>();
    private List<ConversationSmileyAdapter> smileyAdapters = null;
    private List<ImageView> pointViews = null;
    /**
     * Gates the draft save in onPause. It is cleared after a save, after a successful send and
     * when a share is opened, and set again in every onResume.
     */
    protected boolean isNeedStoreDraft = true;
    /**
     * Identity id that drafts are keyed by; -1 means no current identity was found, and then
     * drafts are neither loaded, saved nor cleared.
     */
    protected int currentUserID = -1;
    /**
     * Share type taken from the launching intent, or -1 when the screen was not opened for an
     * app-to-app share.
     */
    private int shareContentType = -1;
    /**
     * When true, a successful send shows confirmSharedMessageDialog instead of finishing straight
     * away.
     */
    private boolean needConfirmAftershare = false;

    protected int getShareContentType() {
        return shareContentType;
    }

    protected boolean isNeedConfirmAftershare() {
        return needConfirmAftershare;
    }

    /**
     * Character limit for the post. onCreate overwrites this default with the circle manager's
     * limit before initView reads it, so the filter and counter use the configured value.
     */
    protected int totalCount = 10;

    /**
     * Inflates the text editor into the inherited plugin container and applies the limit. The
     * counter is written by hand here because the TextWatcher that keeps it current is only
     * attached later in onCreate.
     */
    protected void initView() {
        RelativeLayout pluginLayout = (RelativeLayout) baseView.findViewById(R.id.plugin);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.mx_new_message_sub_text, null);
        pluginLayout.addView(view);
        textContent = (ConversationEditText) view.findViewById(R.id.text);

        MXUIEngine.getInstance().getCircleManager();
        textContent.setMaxLength(totalCount);
        count_tips = (TextView) view.findViewById(R.id.count_tips);
        String txt = String.valueOf(textContent.getText());
        if (txt.length() == 0) {
            count_tips.setText("0/" + totalCount);
        } else {
            count_tips.setText(txt.length() + "/" + totalCount);
        }
        // The LengthFilter rejects input beyond totalCount, so with a limit of 140 the counter
        // stops at 140/140.
        textContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_send);
    }

    /**
     * A share type in the intent switches the screen to share mode: the title changes, the initial
     * draft flag is cleared and held content becomes attachments. Without a share type, the draft
     * of the current identity is loaded instead.
     */
    private void initData() {
        shareContentType = getIntent().getIntExtra("app2app_data_type", -1);
        needConfirmAftershare = getIntent().getBooleanExtra("app2app_confirm_after_share", false);
        if (shareContentType != -1) {
            isNeedStoreDraft = false;
            titeName.setText(R.string.mx_share_message);
            switch (shareContentType) {
                case Constant.SYSTEM_APP2APP_TYPE_SHARE_TEXT:
                    String content = (String) MXContext.getInstance().getHoldedShareContent();
                    if (content != null && !"".equals(content)) {
                    }
                    break;
                case Constant.SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE:
                    Uri imageUri = (Uri) MXContext.getInstance().getHoldedShareContent();
                    if (imageUri != null) {
                        handleImageUri(imageUri);
                    }
                    break;
                case Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE:
                    List<Uri> imageUris = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
                    if (imageUris != null && !imageUris.isEmpty()) {
                        // Only the first ATTACHMENTS_MAX_SIZE images are kept. For example, 12
                        // shared images with a limit of 9 give 9 attachments, handled in their
                        // original order.
                        if (imageUris.size() > Constant.ATTACHMENTS_MAX_SIZE) {
                            imageUris = imageUris.subList(0, Constant.ATTACHMENTS_MAX_SIZE);
                        }
                        for (int i = 0; i < imageUris.size(); i++) {
                            Uri imUri = imageUris.get(i);
                            // Null entries in the shared list are skipped rather than failing the
                            // whole share.
                            if (imUri != null) {
                                handleImageUri(imUri);
                            }
                        }
                    }
                    break;
                case Constant.SYSTEM_APP2APP_TYPE_SHARE_FILE:
                    String filePath = (String) MXContext.getInstance().getHoldedShareContent();
                    if (filePath != null) {
                        handleShareFile(filePath);
                    }
                    break;
                case Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_FILE:
                    List<Uri> filePaths = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
                    if (filePaths != null) {
                        for (Uri uri : filePaths) {
                            if (uri.toString().startsWith("file://")) {
                                String filePathStr = uri.getPath();
                                handleShareFile(filePathStr);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The held share content is reset after it is handled, so it is consumed once.
            MXContext.getInstance().resetHoldedShareContent();
        } else if (currentUserID != -1) {
            String draft = MXPreferenceEngine.getInstance(this).getCircleMessageDraft(currentUserID);
            if (draft != null && !"".equals(draft)) {
                // The stored draft is a plain string, so it goes through the smiley conversion to
                // rebuild smiley spans before it is appended to the editor.
                textContent.getEditableText().append(ConversationSmileyConversionUtil.getInstace(this).getExpressionStringByBuilder(this, new SpannableStringBuilder(draft)));
                // The counter is updated by hand because the TextWatcher is not attached until
                // after initData returns.
                String txt = String.valueOf(textContent.getText());
                if (txt.length() == 0) {
                    count_tips.setText("0/" + totalCount);
                } else {
                    count_tips.setText(txt.length() + "/" + totalCount);
                }
            }
        }

    }

    /**
     * Resolves a shared image URI to a local path and makes a small bitmap from it. Only when that
     * bitmap path is non-null is an image attachment with a thumbnail added; unknown schemes and
     * failed resolution add nothing.
     */
    private void handleImageUri(Uri imageUri) {
        String filePath = null;
        String tumbPath = null;
        if (imageUri.toString().startsWith("file://")) {
            filePath = imageUri.toString().replaceAll("file://", "");
            tumbPath = WBSysUtils.prepareSmallBitmap(filePath);
        } else if (imageUri.toString().startsWith("content://")) {
            MXLog.i("mxdebug", "[handleImageUri] share to circle uri: " + imageUri.toString());
            Uri uri = Uri.parse(imageUri.toString());
            try {
                // Asks the content provider for the _data column; if the cursor has no first row,
                // filePath stays null and no attachment is made.
                Cursor mCursor = managedQuery(uri, new String[] { "_data" }, null, null, null);
                int column_index = 0;
                if (mCursor.moveToFirst()) {
                    column_index = mCursor.getColumnIndexOrThrow("_data");
                    filePath = mCursor.getString(column_index);
                }
            } catch (Exception e) {
                // On any exception the decoded URI path is used instead. If it starts with "/",
                // everything up to four characters past the first "raw" is dropped, so
                // "/a/raw/b/c.jpg" becomes "b/c.jpg".
                String path = Uri.parse(Uri.decode(imageUri.toString())).getPath();
                if (null != path && path.startsWith("/")) {
                    int index = path.indexOf("raw") + 4;
                    path = path.substring(index, path.length());
                }
                filePath = path;
            }

            if (filePath != null && !"".equals(filePath)) {
                tumbPath = WBSysUtils.prepareSmallBitmap(filePath);
            }
        }
        if (tumbPath != null) {
            // The file to upload is the small bitmap, while both display URIs below point at the
            // original image path.
            UploadFile uploadFile = new UploadFile(new File(tumbPath));
            int dotIndex = filePath.lastIndexOf(".");
            // The name is the current time in milliseconds plus the original extension, so
            // /sdcard/pic.jpg gives <millis>.jpg. A path with no dot gets no extension.
            uploadFile.setFileName(System.currentTimeMillis() + (dotIndex >= 0 ? filePath.substring(dotIndex) : ""));
            uploadFile.setFileType(FileType.IMAGE);
            uploadFile.setImageUris("file://" + filePath);
            uploadFile.setImageThumbnailUris("file://" + filePath);

            UploadFileWrapper wrapper = new UploadFileWrapper(uploadFile);
            // The same wrapper goes into the inherited attachments list and into the delete
            // listener, so deleting the thumbnail refers to this exact entry.
            attachments.add(wrapper);

            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mx_comm_draft_attach_icon, null);
            ImageView icon = (ImageView) layout.findViewById(R.id.attach_icon);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file://" + filePath, icon);
            final String imageUrl = "file://" + filePath;
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewMessageTextActivity.this, ImageDetailsActivity.class);
                    // The image list is rebuilt on every click so it reflects deletions made since
                    // this thumbnail was added. generateImageUrlsForWorkMessage fills allURLs and
                    // returns the position used as image_position.
                    imageAttachments = getImageAttachments(attachments);
                    ArrayList<ImageUrl> allURLs = new ArrayList<ImageUrl>();
                    intent.putExtra("image_position", generateImageUrlsForWorkMessage(imageAttachments, imageUrl, allURLs));
                    intent.putExtra("image_urls", allURLs);
                    intent.putExtra("intent_key_to_image_details", true);
                    intent.putExtra("INTENT_KEY_CANCELABLE", true);
                    startActivityForResult(intent, Constant.IMAGE_PIC_GALLERY);
                }
            });

            ImageView del = (ImageView) layout.findViewById(R.id.del_btn);
            del.setOnClickListener(new NewMessageBottomBarActivity.OnAttachementDeleteClickListener(wrapper));
            // The finished thumbnail view is handed to the inherited onSelectedFile to be shown
            // with the other attachments.
            onSelectedFile(layout);
        }
    }

    /**
     * Order matters here. totalCount must be set before initView builds the filter, currentUserID
     * before initData looks up the draft, and initView before initData writes into textContent and
     * count_tips.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            currentUserID = account.getCurrentIdentity().getId();
        }
        totalCount = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
        initView();
        initData();
        // Tapping the editor closes an open smiley panel.
        textContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (message_smiley_panel != null && message_smiley_panel.getVisibility() == View.VISIBLE) {
                    message_smiley_panel.setVisibility(View.GONE);
                }

            }
        });

        textContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so its length is the count shown, for example
                // 37/140.
                int num = s.length();
                count_tips.setText(num + "/" + totalCount);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        super.registerAtPersonListener(this);
        handleSmileyBar();
    }

    /**
     * Starts the inherited attachment upload; the message itself is created later, from
     * uploadAttachSuccess.
     */
    @Override
    public void commit() {
        uploadAttach(false);
    }

    /**
     * Wires the smiley button of the bottom bar to the panel that handleSmileyViewFlipper builds
     * first, then makes the smiley entry visible.
     */
    private void handleSmileyBar() {
        NewMessageBottomBar bottomBar = (NewMessageBottomBar) baseView.findViewById(R.id.new_message_bottombar);
        add_smiley_layout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);
        handleSmileyViewFlipper();
        ImageView add_smiley = (ImageView) bottomBar.findViewById(R.id.add_smiley);
        add_smiley.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, and the panel toggle is posted so it runs after
                // the current click handling returns.
                imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    public void run() {
                        if (message_smiley_panel != null) {
                            if (message_smiley_panel.getVisibility() == View.GONE) {
                                message_smiley_panel.setVisibility(View.VISIBLE);
                            } else {
                                message_smiley_panel.setVisibility(View.GONE);
                            }
                        }

                    }
                });

            }
        });
        add_smiley_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs either non-blank text or at least one file id; otherwise it shows a toast and returns
     * without sending a request.
     */
    protected void sendNewMessage(ArrayList<String> fileIds) {
        Log.i("NewMessageTextActivity", "[sendNewMessage]");
        final long beforeTime = System.currentTimeMillis();
        // Trimmed so that text made only of whitespace counts as empty.
        final String content = textContent.getText().toString().trim();
        if (content.length() == 0 && (fileIds == null || fileIds.isEmpty())) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_message_content_needed), Toast.LENGTH_SHORT);
            return;
        }

        // Uses defaultGroupID unless group selection is required and a group has actually been
        // chosen.
        int groupId = defaultGroupID;
        if (isNeedGroupSelected && selectedGroup != null) {
            groupId = selectedGroup.getId();
        }

        service.createTextMessage(groupId, null, null, content, fileIds, selectedTopics, new WBViewCallBack(NewMessageTextActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object obj) {
                // The time from just before the request to its success, in milliseconds, is
                // reported as the mx_circles_post_send duration event.
                long afterTime = System.currentTimeMillis();
                HashMap<String, String> extra = new HashMap<String, String>();
                MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_post_send", extra, SystemDateUtils.msecDiffer(afterTime, beforeTime));
                WBSysUtils.toast(NewMessageTextActivity.this, R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                storeSelectedGroup();
                Intent intent = new Intent();
                // The service result is a list; its first element is returned to the caller as
                // messagePO with RESULT_OK.
                ArrayList<?> messagePOs = (ArrayList<?>) obj;
                intent.putExtra("messagePO", (Serializable) messagePOs.get(0));
                NewMessageTextActivity.this.setResult(RESULT_OK, intent);
                updateFileComplete();
                // Clearing the flag keeps the onPause that follows finish from saving the text
                // just sent as a new draft.
                isNeedStoreDraft = false;

                if (currentUserID != -1) {
                    MXPreferenceEngine.getInstance(mContext).clearCircleMessageDraft(currentUserID);
                }
                // The unread mark is keyed by the identity id as a string.
                if (unReadRefresh) {
                    MXPreferenceEngine.getInstance(mContext).saveCircleTotalUnreadMark(String.valueOf(currentUserID));
                }

                if (needConfirmAftershare) {
                    confirmSharedMessageDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void failure(MXError error) {

                // Failure only delegates to WBViewCallBack, so the screen stays open with its text
                // and attachments.
                super.failure(error);

            }
        });

    }

    /**
     * Saves the trimmed text as the draft, even when it is empty, so an emptied editor replaces an
     * older draft. The flag is then cleared, so a second pause without a resume does not save
     * again.
     */
    @Override
    protected void onPause() {
        String content_draft = textContent.getText().toString().trim();

        if (currentUserID != -1 && isNeedStoreDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleMessageDraft(content_draft, currentUserID);
            isNeedStoreDraft = false;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-arms the draft save for the next pause.
        isNeedStoreDraft = true;
        super.onResume();
    }

    /**
     * Receives the ids of the uploaded attachments; after the parent's handling the post is
     * created with them.
     */
    @Override
    public void uploadAttachSuccess(ArrayList<String> fileIds) {
        Log.i("NewMessageTextActivity", "[uploadAttachSuccess]");
        super.uploadAttachSuccess(fileIds);
        sendNewMessage(fileIds);
    }

    @Override
    public void onAtPerson(List<WBPersonPO> ps) {
        // 隐藏表情面板
        if (message_smiley_panel != null && message_smiley_panel.getVisibility() == View.VISIBLE) {
            message_smiley_panel.setVisibility(View.GONE);
        }
        // 显示软键盘并插入@人员字符
        int index = textContent.getSelectionStart();
        Editable editable = textContent.getEditableText();
        String name = "";
        for (WBPersonPO p : ps) {
            name += (" @" + p.getName());
        }
        name += " ";
        // No cursor (a negative index) or a cursor at the end appends; any other position inserts
        // at the cursor.
        if (index < 0 || index >= editable.length()) {
            editable.append(name);
        } else {
            editable.insert(index, name);
        }
        // The keyboard is requested 200 ms later on the main looper rather than at once.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textContent, 2);
            }
        }, 200);
    }

    /**
     * Builds the paged smiley grid, with a blank page on both ends, and a row of dots that tracks
     * the current page.
     */
    private void handleSmileyViewFlipper() {
        message_smiley_panel = (LinearLayout) findViewById(R.id.message_smiley_panel);
        smiley_panel_flipper = (ViewPager) findViewById(R.id.smiley_panel_flipper);
        smiley_panel_dot = (LinearLayout) findViewById(R.id.smiley_panel_dot);

        // The leading blank page sits at pager position 0, which is why every grid position is
        // offset by one.
        View blank = new View(this);
        blank.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(blank);

        List<List<ConversationSmiley>> lists = ConversationSmileyConversionUtil.getInstace(this).emojiLists;
        smileyAdapters = new ArrayList<ConversationSmileyAdapter>();
        for (int i = 0; i < lists.size(); i++) {
            final GridView view = new GridView(this);
            ConversationSmileyAdapter adapter = new ConversationSmileyAdapter(this, lists.get(i));
            view.setAdapter(adapter);
            smileyAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cursor position is read on each tap, so both insert and delete act where
                    // the user is typing.
                    int i = textContent.getSelectionStart();
                    // currentSmileyPage chooses the adapter of the visible page, so it must stay
                    // in step with the pager for the tapped position to resolve to the right
                    // smiley.
                    ConversationSmiley smiley = (ConversationSmiley) smileyAdapters.get(currentSmileyPage).getItem(position);
                    // The delete icon is an item of the grid; tapping it removes text before the
                    // cursor instead of inserting.
                    if (smiley.getImageID() == R.drawable.mx_del_btn) {
                        CharSequence oc = textContent.getText();
                        String content = "";
                        if (oc != null && oc.length() > 0) {
                            content = oc.toString();
                        }
                        // At cursor 0 there is nothing before it to delete.
                        if (i > 0) {
                            // deleteLastSmiley looks only at the text up to the cursor. When it
                            // returns an index, the range from there to the cursor is removed in
                            // one step; on -1 just the one character before the cursor goes.
                            int end = ConversationSmileyConversionUtil.getInstace(NewMessageTextActivity.this).deleteLastSmiley(content.substring(0, i));
                            if (end != -1) {
                                textContent.getText().delete(end, i);
                            } else {
                                textContent.getText().delete(i - 1, i);
                            }
                        }
                    } else {
                        // Entries with an empty key insert nothing.
                        if (!TextUtils.isEmpty(smiley.getKey())) {
                            SpannableString ss = ConversationSmileyConversionUtil.getInstace(NewMessageTextActivity.this).addFace(NewMessageTextActivity.this, smiley.getImageID(), smiley.getKey());
                            textContent.getText().insert(i, ss);
                        }
                    }
                }
            });
            // Each page is a seven-column grid with transparent background and selector, so only
            // the icons are visible.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        View blank2 = new View(this);
        blank2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(blank2);

        pointViews = new ArrayList<ImageView>();
        // One dot per page, including both blank pages.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            smiley_panel_dot.addView(imageView, layoutParams);
            // The dots of the blank end pages stay hidden, and dot 1 starts highlighted because
            // the pager opens on page 1.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.mx_d2);
            }
            pointViews.add(imageView);

        }

        // The pager opens on the first real grid. currentSmileyPage is set by hand because the
        // page listener is attached only afterwards and never sees this first selection.
        smiley_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(pageViews));
        smiley_panel_flipper.setCurrentItem(1);
        currentSmileyPage = 0;
        smiley_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Maps pager position to adapter index, so position 2 is smileyAdapters index 1.
                currentSmileyPage = arg0 - 1;
                draw_Point(arg0);

                // Landing on a blank end page jumps back to the neighbouring grid. With three
                // emoji lists there are five pages: selecting 4 jumps to 3 and selecting 0 jumps
                // to 1. The jump selects a new page, which calls this listener again and
                // recomputes currentSmileyPage.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        smiley_panel_flipper.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.mx_d2);
                    } else {
                        smiley_panel_flipper.setCurrentItem(arg0 - 1);
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.mx_d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Highlights the dot at index and resets the others. Dot 0 is skipped, as it belongs to the
     * hidden leading blank page.
     */
    private void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    /**
     * Shown after a successful share when the caller asked for confirmation. It is not cancelable,
     * so the user must pick a button: return only finishes this screen, while stay opens the main
     * screen, sends the refresh broadcast and then finishes.
     */
    private void confirmSharedMessageDialog() {
        MXDialog.Builder dialog = new MXDialog.Builder(this);

        dialog.setMessage(getString(R.string.mx_share_message_success));
        dialog.setPositiveButton(R.string.mx_share_message_success_return, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });

        // The stay label is a format string that takes the app name.
        dialog.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MXKit.getInstance().switchToMainScreen(NewMessageTextActivity.this);
                sendBroadcast(new Intent("com.welbefen.refreshhome"));
                finish();
                dialog.dismiss();
            }
        });

        Dialog ad = dialog.create();
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * Adds any shared file as an attachment of unknown type. The icon comes from the content type
     * guessed from the file name, and unlike images there is no preview on click, only the delete
     * button.
     */
    private void handleShareFile(String filePath) {
        if (filePath != null) {
            String fileName = FileUtils.getFileNameByUrl(filePath);
            String contentType = FileUtils.guessContentTypeFromName(filePath);
            UploadFile uploadFile = new UploadFile(new File(filePath));
            uploadFile.setFileName(fileName);
            uploadFile.setFileType(FileType.UNKNOWN);

            UploadFileWrapper wrapper = new UploadFileWrapper(uploadFile);
            attachments.add(wrapper);

            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mx_comm_draft_attach_icon, null);
            ImageView icon = (ImageView) layout.findViewById(R.id.attach_icon);
            icon.setImageResource(FileUtils.getFileIconByContentType(contentType));

            ImageView del = (ImageView) layout.findViewById(R.id.del_btn);
            del.setOnClickListener(new NewMessageBottomBarActivity.OnAttachementDeleteClickListener(wrapper));
            onSelectedFile(layout);
        }
    }

}
