/*
 * Screen for viewing, creating and editing a conversation's announcement. Intent extras decide the
 * starting mode. An empty announcement opens create mode, with Done disabled until non-blank text
 * is entered, a Cancel button, and the keyboard raised after a delay. An existing one opens
 * read-only, with long-press copy and an edit button shown only to the conversation creator.
 * isEditStatusFlag ties the handlers together: while it is false, Done publishes through
 * ConversationService and every exit path asks for confirmation. While it is true, Done switches
 * to editing and exits close at once. A successful publish stores the returned message in the
 * database and message cache, then returns the text as the activity result.
 */
package com.welbefen.kit.internal.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConversationAnnounceActivity extends BaseActivity {
    private MXButton mBtnDone;
    private MXButton mBtnCancel;
    private ImageButton mBtnBack;
    private MXVariableEditText mEtContent;
    private MXVariableTextView mTvTitle;
    private MXVariableTextView mTvBottom;
    private MXVariableTextView mTvAdminName;
    private MXVariableTextView mTvUpdatedAt;
    private RelativeLayout mRlAdminInfo;
    private ImageView mIvAdminAvatar;
    private View mDividerLine;

    /**
     * Read from the "Conversation_name" extra; null or "" selects create mode.
     */
    private String mStrConversationAnnounce;
    private String mStrConversationUpdatedAt;
    /**
     * Like the creator id, it falls back to -999 when the extra is missing.
     */
    private int mConversationId;
    /**
     * Stays 0 when no current user is cached, so a missing user never matches a real creator id.
     */
    private int mCurrentUserId;
    private int mConversationCreatorId;

    /**
     * True only while an existing announcement is shown read-only. Create mode and editing after
     * pressing edit both leave it false, which makes Done publish and makes back and cancel ask
     * before leaving.
     */
    private boolean isEditStatusFlag = false;
    private ConversationService service = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_announce);

        service = new ConversationService();
        initView();
    }

    private void initView(){
        mBtnCancel = (MXButton) findViewById(R.id.btn_mx_system_title_cancel);
        mBtnDone = (MXButton) findViewById(R.id.title_right_button);
        mBtnBack = (ImageButton) findViewById(R.id.title_left_button);
        mEtContent = (MXVariableEditText) findViewById(R.id.et_mx_conversation_announce_content);
        mTvTitle = (MXVariableTextView) findViewById(R.id.title_name);
        mTvBottom = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_bottom);
        mTvAdminName = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_name);
        mTvUpdatedAt = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_updated_at);
        mRlAdminInfo = (RelativeLayout) findViewById(R.id.rl_mx_conversation_announce_admin_info);
        mIvAdminAvatar = (ImageView) findViewById(R.id.iv_mx_conversation_announce_avatar);
        mDividerLine = findViewById(R.id.view_divider);

        mTvTitle.setText(R.string.mx_label_group_announce);
        mBtnDone.setVisibility(View.VISIBLE);

        // The text watcher is attached before initData, so the initial setText on an existing
        // announcement also passes through beforeTextChanged and onTextChanged.
        setAction();
        initData();
    }

    private void initData(){
        // -999 marks an id missing from the intent.
        mConversationId = getIntent().getIntExtra("Conversation_id", -999);
        mConversationCreatorId = getIntent().getIntExtra("Conversation_creator_id", -999);
        mStrConversationAnnounce = getIntent().getStringExtra("Conversation_name");// notice字段转化
        mStrConversationUpdatedAt = getIntent().getStringExtra("Conversation_updated_at");

        if(mStrConversationAnnounce == null || "".equals(mStrConversationAnnounce)){
            isEditStatusFlag = false;

            // Done starts disabled and greyed; the text watcher enables it once non-blank text is
            // typed.
            mBtnDone.setEnabled(false);
            mBtnDone.setTextColor(getResources().getColor(R.color.mx_dark_gray));
            mBtnDone.setText(R.string.mx_tip_complete);
            mBtnCancel.setText(R.string.mx_cancel);

            mRlAdminInfo.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.VISIBLE);
            mTvBottom.setVisibility(View.GONE);

            //延迟 200ms 弹出软键盘
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEtContent,InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }else{
            isEditStatusFlag = true;

            // Removing focusability keeps the existing text read-only until the edit button
            // restores it.
            mEtContent.setFocusable(false);
            mEtContent.setFocusableInTouchMode(false);

            mEtContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the whole current text as plain text with an empty label.
                    cmb.setPrimaryClip(ClipData.newPlainText("",mEtContent.getText()));
                    Toast.makeText(ConversationAnnounceActivity.this, "已复制", Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            if(!(MXCacheManager.getInstance().getCurrentUser()==null || "".equals(MXCacheManager.getInstance().getCurrentUser()))){
                mCurrentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            }
            // Only the creator gets the edit button. For example, with no cached user (id 0) and a
            // missing creator extra (-999), the ids differ and the read-only note is shown
            // instead.
            if(mConversationCreatorId != mCurrentUserId){// 不是群主
                mBtnDone.setVisibility(View.GONE);
                mTvBottom.setVisibility(View.VISIBLE);
            }else{// 群主可以修改群公告
                mBtnDone.setEnabled(true);
                mBtnDone.setTextColor(getResources().getColor(R.color.mx_white));
                mBtnDone.setText(R.string.mx_conversation_announce_edit);
                mTvBottom.setVisibility(View.GONE);
            }

            mEtContent.setText(mStrConversationAnnounce);

            mRlAdminInfo.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            mDividerLine.setVisibility(View.VISIBLE);
        }

        // Shown as passed in; a null extra leaves the view empty.
        mTvUpdatedAt.setText(mStrConversationUpdatedAt);

        // The creator is looked up in the person cache; the name is set only when found, and the
        // avatar falls back to the default icon when there is no person or no URL.
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, mConversationCreatorId);
        if(cachePerson != null){
            mTvAdminName.setText(cachePerson.getName());
        }

        if(cachePerson != null && cachePerson.getAvatar_url() != null && !"".equals(cachePerson.getAvatar_url())){
            ImageLoader.getInstance().displayImage(cachePerson.getAvatar_url(), mIvAdminAvatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        }else{
            mIvAdminAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
    }

    private void setAction(){
        mEtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only text does not enable Done, and disables it again for a new
                // announcement. An existing announcement can still be cleared.
                if (s.toString().trim().length() != 0) {
                    mBtnDone.setEnabled(true);
                    mBtnDone.setTextColor(getResources().getColor(R.color.mx_white));
                } else if (mStrConversationAnnounce == null || "".equals(mStrConversationAnnounce)) {
                    mBtnDone.setEnabled(false);
                    mBtnDone.setTextColor(getResources().getColor(R.color.mx_dark_gray));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including the initial setText, and makes the field
                // focusable again.
                mEtContent.setFocusable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The Cancel button is visible only in create mode, so it always asks before discarding.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                builder.setPositiveButton(R.string.mx_quit, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
                builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This branch also runs after the edit button has been pressed, because that click
                // sets the flag to false; publishing therefore covers both new and edited
                // announcements.
                if(!isEditStatusFlag){// 新增群公告
                    MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                    builder.setMessage(R.string.mx_conversation_announce_publish_detail);
                    builder.setPositiveButton(R.string.mx_conversation_announce_publish, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // WBViewCallBack is given a progress title and message and a true
                            // flag. The confirmation dialog is dismissed right after the request
                            // starts, without waiting for the reply.
                            service.setConversationAnnounce(mConversationId, mEtContent.getText().toString(), new WBViewCallBack(ConversationAnnounceActivity.this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
                                @Override
                                public void failure(MXError error) {
                                    // On failure only the base handling runs; the activity stays
                                    // open and keeps the typed text.
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object obj) {
                                    super.success(obj);

                                    JSONObject jsonObject = (JSONObject) obj;
                                    // The server reply is parsed into a ConversationMessage; only
                                    // a parsed, non-null message is written to storage.
                                    ConversationMessage message = new ConversationParser().parseMessage(jsonObject);
                                    if (!(message == null || "".equals(message))) {
                                        // The message is stored for the current account and
                                        // becomes the conversation's last message. It is also
                                        // added to the in-memory message cache, in that order.
                                        DBStoreHelper.getInstance(ConversationAnnounceActivity.this).insertMessage(message, MXCacheManager.getInstance().getCurrentUser().getAccount_id(), false);
                                        DBStoreHelper.getInstance(mContext).updateConversationLastMessage(message, mConversationId, message.getCurrent_user_id());
                                        ConversationMessageCache.getInstance().addConversationMessage(message);
                                    }

                                    Intent intent = new Intent();
                                    // The caller receives the announcement text under
                                    // "Conversation_announce" together with RESULT_OK.
                                    intent.putExtra("Conversation_announce", mEtContent.getText().toString());
                                    setResult(RESULT_OK, intent);

                                    ConversationAnnounceActivity.this.finish();
                                }
                            });

                            dialog.dismiss();

                        }

                    });
                    builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else{// 编辑已有的群公告
                    // Clearing the flag turns the next Done press into a publish and makes back
                    // ask for confirmation.
                    isEditStatusFlag = false;
                    mEtContent.setEnabled(true);
                    mEtContent.setFocusable(true);
                    mEtContent.setFocusableInTouchMode(true);
                    // Puts the cursor after the existing text so typing continues from the end.
                    mEtContent.setSelection(mEtContent.getText().length());
                    mEtContent.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE);
                    // toggleSoftInput shows the keyboard if it is hidden, and hides it if it is
                    // already showing.
                    inputMethodManager.toggleSoftInput(0,InputMethodManager. HIDE_NOT_ALWAYS);
                    // The button label changes from edit to complete, matching the publish
                    // behaviour now bound to it.
                    mBtnDone.setText(R.string.mx_tip_complete);
                }
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key: confirm while creating or editing, close at
                // once while only viewing.
                if(!isEditStatusFlag){// 弹出对话框提示
                    MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                    builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                    builder.setPositiveButton(R.string.mx_quit, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    });
                    builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }else{
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the on-screen back button and returns true, so the system's default back
        // handling never runs.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if(!isEditStatusFlag){// 弹出对话框提示
                MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                builder.setPositiveButton(R.string.mx_quit, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
                builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }else{
                finish();
            }

            return true;
        default:
            // Keys other than back keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
