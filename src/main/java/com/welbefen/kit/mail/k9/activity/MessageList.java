/*
 * Shows a folder's messages in a list and one message in a view that takes the list's place on the
 * same screen. onCreate takes the account and folder from the first entries of a search, or from a
 * message reference given by the mail search. With a reference it opens that message directly.
 * Otherwise it loads the stored messages and starts a background sync, which reloads the list on
 * the UI thread. showMessage fills the message view, builds attachment rows whose downloads report
 * to mAttachmentListener, and marks the message read. Back returns to a reloaded list, or finishes
 * and hands the shown UID to the search; a local logout broadcast closes the screen.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.adapter.DownloadAttachmentAdapter;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.controller.MessagingListener;
import com.welbefen.kit.mail.k9.helper.MessageHelper;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.setting.MailSettingActivity;

import java.util.List;

/**
 * The messages of one folder of an account, newest first, synchronized with the server when the
 * screen opens; a message opens in place with its text and attachments. Opened from the mail
 * search with a message reference, it shows that message and gives back its UID.
 */
public class MessageList extends K9Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String EXTRA_SEARCH = "search";
    private static final String EXTRA_NO_THREADING = "no_threading";
    /**
     * When true, onCreate builds no views: it hands over to app loading and closes at once.
     */
    private static final String EXTRA_ACCOUNT_CHANGE = "account_change";

    private Account mAccount;
    /**
     * Opened and created in onCreate, then used by loading, synchronization, attachments and the
     * search button.
     */
    private LocalStore.LocalFolder mFolder;
    private ArrayAdapter<Message> mAdapter;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Shown in place of the list and the empty text while a message is open.
     */
    private View mMessageView;
    /**
     * Set by showMessage and cleared when back returns to the list; onBackPressed and finish
     * branch on it.
     */
    private Message mShownMessage;
    /**
     * True when a message reference came from the mail search: then there is no list to return to,
     * and finish reports the UID.
     */
    private boolean mFromSearch;
    /**
     * Registered only at the end of onCreate, so it stays null when onCreate returns early;
     * onDestroy checks for that.
     */
    private BroadcastReceiver mLogoutReceiver;

    /**
     * onCreate reads element 0 of the search's account UUIDs and of its folder names, so the
     * search must name at least one of each.
     */
    public static void actionDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        // With newTask, CLEAR_TOP closes the activities above an existing instance of this screen
        // in that task.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * After accounts were removed: closes the mail screens above the list and opens mail again,
     * which starts account setup when no account is left.
     */
    public static void actionAccountChange(Context context) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_ACCOUNT_CHANGE, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An account-change launch sets up nothing of the list: AppLoadingActivity.loadApp takes
        // over and this instance closes.
        if (getIntent().getBooleanExtra(EXTRA_ACCOUNT_CHANGE, false)) {
            AppLoadingActivity.loadApp(this, null);
            finish();
            return;
        }
        MessageReference reference = (MessageReference) getIntent()
                .getSerializableExtra(MailSearchActivity.EXTRA_MESSAGE_REFERENCE);
        LocalSearch search = (LocalSearch) getIntent().getSerializableExtra(EXTRA_SEARCH);
        // A message reference wins over a search: when both extras are present, the reference
        // gives the account and the folder.
        mFromSearch = reference != null;
        mAccount = Preferences.getPreferences(this).getAccount(
                mFromSearch ? reference.accountUuid : search.getAccountUuids().get(0));
        // An unknown account UUID closes the screen before any layout is set.
        if (mAccount == null) {
            finish();
            return;
        }
        setContentView(R.layout.mx_mail_message_list);
        mListView = (ListView) findViewById(R.id.lv_mx_mail_message_list);
        mEmptyView = (TextView) findViewById(R.id.tv_mx_mail_message_list_empty);
        mMessageView = findViewById(R.id.sv_mx_mail_message_view);
        // All five toolbar buttons go to onClick, which tells them apart by view id.
        for (int id : new int[] { R.id.btn_mx_mail_message_list_back, R.id.btn_mx_mail_message_list_folders,
                R.id.btn_mx_mail_message_list_search, R.id.btn_mx_mail_message_list_compose,
                R.id.btn_mx_mail_message_list_settings }) {
            findViewById(id).setOnClickListener(this);
        }
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        try {
            // create() makes sure the folder exists in the local store before it is read. Any
            // store error becomes a toast, and the screen stays open with nothing loaded.
            mFolder = mAccount.getLocalStore().getFolder(mFromSearch ? reference.folderName : search.getFolderNames().get(0));
            mFolder.create();
            ((TextView) findViewById(R.id.tv_mx_mail_message_list_title)).setText(mFolder.getName());
            // From search, only the referenced message is shown: the list is neither loaded nor
            // synchronized, and a UID no longer in the folder shows nothing.
            if (mFromSearch) {
                Message message = mFolder.getMessage(reference.uid);
                if (message != null) {
                    showMessage(message);
                }
            } else {
                // Stored messages appear at once; refresh reloads them after the server round
                // trip.
                loadMessages();
                refresh();
            }
        } catch (MessagingException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        mLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered even when the folder failed to open, so a logout still closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, new IntentFilter(MXMail.ACTION_LOGOUT));
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for an account change or an unknown account.
        if (mLogoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        }
        super.onDestroy();
    }

    private void loadMessages() throws MessagingException {
        // Replaces the adapter's whole content with the folder's stored messages. It runs after
        // opening, after each synchronization, and when back leaves a message.
        List<Message> messages = mFolder.getMessages();
        mAdapter.clear();
        mAdapter.addAll(messages);
        // The empty text shows only when the folder holds no messages; showMessage hides it again.
        mEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Synchronizes the folder with the server in the background, then shows the result.
     */
    private void refresh() {
        // A new plain thread per call, because synchronizeMailbox blocks on the network. It gets
        // no listener and no provided folder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    MessagingController.getInstance(getApplication()).synchronizeMailbox(mAccount, mFolder.getName(),
                            null, null);
                } catch (MessagingException e) {
                    // A failed sync still reloads the list below, so the stored messages stay
                    // visible next to the error toast.
                    error = e.getMessage();
                }
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the server was slow; in that case the
                        // views are left alone.
                        if (isFinishing()) {
                            return;
                        }
                        if (message != null) {
                            Toast.makeText(MessageList.this, message, Toast.LENGTH_LONG).show();
                        }
                        try {
                            loadMessages();
                        } catch (MessagingException e) {
                            Toast.makeText(MessageList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The message opens in place; the adapter keeps the list, hidden, for back.
        showMessage(mAdapter.getItem(position));
    }

    private void showMessage(Message message) {
        mShownMessage = message;
        // The list and the empty text are hidden, not cleared, so back only has to swap visibility
        // and reload.
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mMessageView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_mx_mail_message_subject)).setText(subjectOf(message));
        ((TextView) findViewById(R.id.tv_mx_mail_message_from)).setText(
                MessageHelper.getInstance(this).getDisplayName(mAccount, message.getFrom(), message.getTo()));
        ((TextView) findViewById(R.id.tv_mx_mail_message_date)).setText(
                SystemDateUtils.formateTime(this, message.getSentDate().getTime()));
        ((TextView) findViewById(R.id.tv_mx_mail_message_body)).setText(message.getText());
        LinearLayout attachmentsView = (LinearLayout) findViewById(R.id.ll_mx_mail_message_attachments);
        // Rows of the message shown before are removed before the new ones are added.
        attachmentsView.removeAllViews();
        try {
            List<LocalAttachmentBodyPart> parts = mFolder.getAttachments(message);
            // The adapter is not attached to a list. Its rows are built one by one without
            // recycled views and added to the layout, and its downloads report to
            // mAttachmentListener.
            DownloadAttachmentAdapter adapter = new DownloadAttachmentAdapter(this, message, mAccount,
                    MessagingController.getInstance(getApplication()), mAttachmentListener, parts);
            for (int i = 0; i < adapter.getCount(); i++) {
                attachmentsView.addView(adapter.getView(i, null, attachmentsView));
            }
            // Only an unread message is marked. setFlagRead updates the store at once and the
            // server in the background, and the list shows the new state after back reloads it.
            if (!message.isRead()) {
                MessagingController.getInstance(getApplication()).setFlagRead(mAccount, mFolder.getName(),
                        message.getUid());
            }
        } catch (MessagingException e) {
            // A store error skips the remaining attachment rows and the read mark; the text
            // already filled in stays shown.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private String subjectOf(Message message) {
        String subject = message.getSubject();
        // A null subject and an empty one both give the no-subject string, for the list rows and
        // the message view alike.
        return subject == null || subject.length() == 0 ? getString(R.string.mx_mail_general_no_subject) : subject;
    }

    /**
     * A downloaded attachment is saved to the attachment folder and opened (the adapter is in the
     * tag); a failed one is reported.
     */
    private final MessagingListener mAttachmentListener = new MessagingListener() {
        @Override
        public void loadAttachmentFinished(Account account, Message message, final LocalAttachmentBodyPart part,
                Object tag) {
            // The tag must be an Object array holding the DownloadAttachmentAdapter at index 1;
            // any other tag makes this cast fail.
            final DownloadAttachmentAdapter adapter = (DownloadAttachmentAdapter) ((Object[]) tag)[1];
            // The controller calls this from its executor thread, so writing the file and touching
            // the adapter move to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.writeFile(part);
                    } catch (MessagingException e) {
                        // A file that cannot be written is reported the same way as a failed
                        // download.
                        adapter.attachmentNotSaved();
                    }
                }
            });
        }

        @Override
        public void loadAttachmentFailed(Account account, Message message, LocalAttachmentBodyPart part, Object tag,
                String reason) {
            final DownloadAttachmentAdapter adapter = (DownloadAttachmentAdapter) ((Object[]) tag)[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.attachmentNotSaved();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // When the screen came from a list, back closes the message and reloads the list so
        // changed read flags show. From search, or with no message open, back closes the screen.
        if (mShownMessage != null && !mFromSearch) {
            mShownMessage = null;
            mMessageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            try {
                loadMessages();
            } catch (MessagingException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        // Only a search launch that showed a message returns a result. It is set here rather than
        // in onBackPressed so that the device back key, the toolbar back and a logout broadcast
        // all report the UID.
        if (mFromSearch && mShownMessage != null) {
            setResult(RESULT_OK, new Intent().putExtra(MailSearchActivity.MESSAGE_UID, mShownMessage.getUid()));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar back follows the same rules as the device back key.
        if (id == R.id.btn_mx_mail_message_list_back) {
            onBackPressed();
        } else if (id == R.id.btn_mx_mail_message_list_folders) {
            FolderList.actionHandleAccount(this, mAccount);
        } else if (id == R.id.btn_mx_mail_message_list_search) {
            MailSearchActivity.startToMailSearchActivity(this, mAccount.getUuid(), mFolder.getName(), false);
        } else if (id == R.id.btn_mx_mail_message_list_compose) {
            // The composer gets the account's address as the sender.
            startActivity(new Intent(this, MessageCompose.class).putExtra(MessageCompose.EXTRA_FROM, mAccount.getEmail()));
        } else if (id == R.id.btn_mx_mail_message_list_settings) {
            MailSettingActivity.startSetting(this);
        }
    }

    /**
     * getView inflates mx_mail_messages_list_item itself and reuses convertView when the list
     * offers one.
     */
    private class MessageAdapter extends ArrayAdapter<Message> {
        MessageAdapter() {
            super(MessageList.this, R.layout.mx_mail_messages_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.mx_mail_messages_list_item, parent, false);
            Message message = getItem(position);
            Address[] from = message.getFrom();
            ((TextView) view.findViewById(R.id.from)).setText(
                    MessageHelper.getInstance(getContext()).getDisplayName(mAccount, from, message.getTo()));
            ((TextView) view.findViewById(R.id.subject)).setText(subjectOf(message));
            ((TextView) view.findViewById(R.id.preview)).setText(message.getPreview());
            ((TextView) view.findViewById(R.id.date)).setText(
                    SystemDateUtils.formateTime(getContext(), message.getSentDate().getTime()));
            // Every flag's visibility is set both ways, because a recycled row still shows the
            // state of the message it held before.
            view.findViewById(R.id.subject_unread_flag).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.mx_mail_attachment_flag).setVisibility(
                    message.getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
            // Selection boxes and thread counts are not used in this list, so they are always
            // hidden.
            view.findViewById(R.id.selected_checkbox).setVisibility(View.GONE);
            view.findViewById(R.id.thread_count).setVisibility(View.GONE);
            return view;
        }
    }
}
