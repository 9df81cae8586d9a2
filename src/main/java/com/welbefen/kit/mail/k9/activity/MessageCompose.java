/*
 * Composes and sends mail after checking that the mail feature is enabled. It picks the sending
 * account, and if there is none it starts account setup instead. The To field is an AddressBox fed
 * by address completion and a directory picker. Attachments come from a file chooser or from share
 * content the kit holds. The real attachments live in mAttachments, and mShownAttachments holds
 * the same items plus a trailing "add" placeholder. An observer rebuilds the attachment row
 * whenever the adapter changes. On send, the To box is read and checked, a progress dialog shows
 * while a worker thread sends through MessagingController, and the worker thread then saves the
 * recipients as recent contacts. After that the screen closes on success, or stays open on failure
 * so the user can try again.
 */
package com.welbefen.kit.mail.k9.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.view.AddressBox;
import com.welbefen.kit.internal.common.view.MailAddressAutoComplete;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.mail.OnScroolListener;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.adapter.UploadAttachmentAdapter;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and sends a message from an account (the one named by EXTRA_FROM, else the default).
 * Opened with a mailto: link (with optional subject and text extras) or with content the kit
 * holds for sharing. Recipients come from recent mail contacts and the directory; they are kept
 * as recent contacts once the message is sent.
 */
public class MessageCompose extends K9Activity implements View.OnClickListener {
    /**
     * Holds the sender's email address; it is compared with each account's getEmail.
     */
    public static final String EXTRA_FROM = "extra_new_message_from";
    /**
     * The request code for the file picker; it is also stored on each attachment, where held share
     * content uses 0 instead.
     */
    private static final int REQUEST_PICK_FILE = 1;

    private Account mAccount;
    private AddressBox mToView;
    private EditText mCcView;
    private EditText mSubjectView;
    private EditText mBodyView;
    private LinearLayout mAttachmentsView;
    private final List<Attachment> mAttachments = new ArrayList<Attachment>();
    /**
     * What the adapter displays: every real attachment in order, followed by a placeholder with
     * loaderId -1.
     */
    private final List<Attachment> mShownAttachments = new ArrayList<Attachment>();
    private UploadAttachmentAdapter mAttachmentAdapter;
    /**
     * Starts at 0 and grows by one per attachment, so three files get 0, 1 and 2, and none of them
     * can equal the placeholder's -1.
     */
    private int mNextLoaderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the licence lacks mail, the screen closes before any account lookup or layout.
        if (!MXFeatureEngine.getInstance(this).isMailEnable()) {
            Toast.makeText(this, R.string.mx_license_content, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String from = getIntent().getStringExtra(EXTRA_FROM);
        // The loop has no break, so if two accounts share the address, the later one in list order
        // is used. A null extra matches nothing and falls through to the default account.
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            if (account.getEmail().equals(from)) {
                mAccount = account;
            }
        }
        if (mAccount == null) {
            mAccount = Preferences.getPreferences(this).getDefaultAccount();
        }
        // Only reached when no account is saved at all; account setup starts and this screen
        // closes.
        if (mAccount == null) {
            AccountSetupBasics.actionNewAccount(this);
            finish();
            return;
        }
        setContentView(R.layout.mx_mail_message_compose);
        ((TextView) findViewById(R.id.tv_mx_mail_message_compose_from)).setText(mAccount.getEmail());
        mCcView = (EditText) findViewById(R.id.et_mx_mail_message_compose_cc);
        mSubjectView = (EditText) findViewById(R.id.et_mx_mail_message_compose_subject);
        mBodyView = (EditText) findViewById(R.id.et_mx_mail_message_compose_body);
        mAttachmentsView = (LinearLayout) findViewById(R.id.ll_mx_mail_message_compose_attachments);
        findViewById(R.id.btn_mx_mail_message_compose_back).setOnClickListener(this);
        findViewById(R.id.btn_mx_mail_message_compose_send).setOnClickListener(this);
        findViewById(R.id.btn_mx_mail_message_compose_attach).setOnClickListener(this);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_mx_mail_message_compose);
        mToView = (AddressBox) findViewById(R.id.address_box_to);
        // When the box reports a view, the ScrollView scrolls so that the view's top edge sits at
        // the top of the screen.
        mToView.init(getString(R.string.mx_mail_message_compose_to_label), new OnScroolListener() {
            @Override
            public void scroolTo(View view) {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        }, true, true);
        mToView.setSelectListener(new MailAddressAutoComplete.SelectPersonFromContactListener() {
            @Override
            public void openContact() {
                selectFromDirectory();
            }
        });
        mAttachmentAdapter = new UploadAttachmentAdapter(this, null, mAccount.getUuid(), mAttachments,
                mShownAttachments);
        // A plain LinearLayout has no adapter binding, so on each change every child is removed
        // and one fresh view is built per adapter item, with no views reused.
        mAttachmentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mAttachmentsView.removeAllViews();
                for (int i = 0; i < mAttachmentAdapter.getCount(); i++) {
                    mAttachmentsView.addView(mAttachmentAdapter.getView(i, null, mAttachmentsView));
                }
            }
        });
        // Runs last because it appends to mToView and may add attachments, which needs the adapter
        // and its observer in place.
        handleIntent(getIntent());
    }

    /**
     * Fills the message from a mailto: link and the intent's extras, and attaches what the kit
     * holds for sharing.
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            MailTo mailTo = MailTo.parse(data.toString());
            if (!TextUtils.isEmpty(mailTo.getTo())) {
                mToView.append(mailTo.getTo() + ",");
            }
            if (mailTo.getCc() != null) {
                mCcView.setText(mailTo.getCc());
            }
            if (mailTo.getSubject() != null) {
                mSubjectView.setText(mailTo.getSubject());
            }
            if (mailTo.getBody() != null) {
                mBodyView.setText(mailTo.getBody());
            }
        }
        String[] emails = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (emails != null) {
            mToView.append(TextUtils.join(",", emails) + ",");
        }
        if (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null) {
            mSubjectView.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            mBodyView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        Object held = MXContext.getInstance().getHoldedShareContent();
        // A single held Uri becomes one attachment unless it is itself a mailto link. From a held
        // list, only the Uri items are attached and anything else is skipped.
        if (held instanceof Uri && !"mailto".equalsIgnoreCase(((Uri) held).getScheme())) {
            addAttachment((Uri) held, 0);
        } else if (held instanceof List) {
            for (Object item : (List<?>) held) {
                if (item instanceof Uri) {
                    addAttachment((Uri) item, 0);
                }
            }
        }
        // The held content is cleared each time, even when nothing was held, so a later compose
        // screen will not attach it again.
        MXContext.getInstance().resetHoldedShareContent();
    }

    private void selectFromDirectory() {
        // A single pick or a multiple pick each end in addRecipient. A failed or loading picker
        // does nothing here.
        MXAPI.getInstance(this).selectUser(this, getString(R.string.mx_mail_message_compose_to_label), true, false,
                new UserCallback() {
                    @Override
                    public void onResult(MXUser user) {
                        addRecipient(user);
                    }

                    @Override
                    public void onResult(List<MXUser> users) {
                        for (MXUser user : users) {
                            addRecipient(user);
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(MXError mxError) {
                    }

                    @Override
                    public void onLoading() {
                    }
                });
    }

    private void addRecipient(MXUser user) {
        if (!TextUtils.isEmpty(user.getEmail())) {
            mToView.append(user.getName() + "|" + user.getEmail() + "|" + user.getId() + ",");
        }
    }

    /**
     * Called by the attachment list's "add" entry and the attach button: picks a file.
     */
    public void addFileToSend() {
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choice to content that can
        // be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, adds nothing.
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addAttachment(data.getData(), requestCode);
        }
    }

    private void addAttachment(Uri uri, int requestCode) {
        Attachment attachment = new Attachment();
        attachment.uri = uri;
        // The content type may be null if the resolver does not know it. The name starts as the
        // last path segment and is replaced by the provider's display name when one is given.
        attachment.contentType = getContentResolver().getType(uri);
        attachment.name = uri.getLastPathSegment();
        attachment.loaderId = mNextLoaderId++;
        attachment.requestCode = requestCode;
        Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE }, null, null, null);
        if (cursor != null) {
            // With no row or no cursor, the size stays at the Attachment's default and the name
            // stays at the path segment.
            if (cursor.moveToFirst()) {
                attachment.name = cursor.getString(0) != null ? cursor.getString(0) : attachment.name;
                attachment.size = cursor.getLong(1);
            }
            cursor.close();
        }
        mAttachments.add(attachment);
        // The shown list is rebuilt from scratch, so with two files it becomes [file0, file1,
        // add], and the placeholder always stays last.
        mShownAttachments.clear();
        mShownAttachments.addAll(mAttachments);
        Attachment add = new Attachment();
        add.loaderId = -1;
        mShownAttachments.add(add);
        mAttachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_mx_mail_message_compose_back) {
            finish();
        } else if (id == R.id.btn_mx_mail_message_compose_attach) {
            addFileToSend();
        } else if (id == R.id.btn_mx_mail_message_compose_send) {
            send();
        }
    }

    private void send() {
        mToView.aggregate();
        // The input contacts are read after aggregate runs and copied into a new list, so later
        // edits to the box cannot change what the worker thread sends.
        final List<MailContact> contacts = new ArrayList<MailContact>(mToView.getInputContacts());
        final Address[] cc = Address.parseUnencoded(mCcView.getText().toString());
        // When there are no recipients or the box holds invalid input, a toast shows and nothing
        // is sent; Cc is not checked here.
        if (contacts.isEmpty() || !mToView.isMailContactContentValid()) {
            Toast.makeText(this, R.string.mx_mail_message_compose_error_no_recipients, Toast.LENGTH_LONG).show();
            return;
        }
        final Address[] to = new Address[contacts.size()];
        for (int i = 0; i < to.length; i++) {
            // Each recipient's address is given as email first, then display name.
            to[i] = new Address(contacts.get(i).getEmail(), contacts.get(i).getName());
        }
        final String subject = mSubjectView.getText().toString();
        final String body = mBodyView.getText().toString();
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.mx_mail_message_compose_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // The recipients are saved only after sendMessage returns without a
                    // MessagingException, so a failed send records no contacts. The database write
                    // also runs on this worker thread.
                    MessagingController.getInstance(getApplication()).sendMessage(mAccount, to, cc, subject, body,
                            mAttachments);
                    saveRecentContacts(contacts);
                } catch (MessagingException e) {
                    error = e.getMessage();
                }
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed in both cases. Only a successful send
                        // closes the screen, so after an error the typed message is kept.
                        dialog.dismiss();
                        if (message == null) {
                            Toast.makeText(MessageCompose.this, R.string.mx_mail_message_compose_sent, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(MessageCompose.this, getString(R.string.mx_mail_message_compose_send_failed_fmt,
                                    message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps the recipients as the kit user's recent mail contacts, for address completion.
     */
    private void saveRecentContacts(List<MailContact> contacts) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        for (MailContact contact : contacts) {
            contact.setCurrent_user_id(user.getCurrentIdentity().getId());
            contact.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            if (contact.getName() == null) {
                contact.setName(contact.getEmail());
            }
            DBStoreHelper.getInstance(this).updateMailContact(contact);
        }
    }
}
