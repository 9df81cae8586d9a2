/*
 * A single process-wide instance links each account's local store to its remote JavaMail store.
 * Synchronization reads the UIDs of every server message but fetches envelope and flags only for
 * the newest window. It stores missing messages through collectParts, copies flags for known IMAP
 * messages and drops local messages the server no longer has. Attachment downloads and server read
 * marks queue on one executor thread and report through MessagingListener. Sending builds a MIME
 * message from text and content URIs, sends it over the account's Transport and appends a copy to
 * the IMAP Sent folder; every remote store opened here is closed in a finally block.
 */
package com.welbefen.kit.mail.k9.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalAttachmentBodyPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.UIDFolder;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Moves mail between the servers and the local store: folder lists, folder synchronization,
 * attachment downloads, flags and sending. Methods named synchronously run on the caller's
 * thread; the others run on the controller's own thread.
 */
public class MessagingController {
    /**
     * How many of the newest messages of a folder are kept on the device.
     */
    private static final int SYNC_WINDOW = 50;
    /**
     * Created lazily by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static MessagingController sInstance;
    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context mContext;
    /**
     * A single worker thread: queued downloads and read marks run one after another and never
     * overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private MessagingController(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads making the first call cannot create two controllers.
     */
    public static synchronized MessagingController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessagingController(context);
        }
        return sInstance;
    }

    public void clearCertificateErrorNotifications(Context context, Account account, CheckDirection direction) {
        // INCOMING picks the incoming certificate notification; any other direction picks the
        // outgoing one.
        MXMail.cancelNotification(context, account, direction == CheckDirection.INCOMING
                ? MXMail.NOTIFICATION_CERTIFICATE_INCOMING : MXMail.NOTIFICATION_CERTIFICATE_OUTGOING);
    }

    /**
     * Clears what is pending for an account being removed: its new-mail notification.
     */
    public void notifyAccountCancel(Context context, Account account) {
        MXMail.cancelNotification(context, account, MXMail.NOTIFICATION_NEW_MAIL);
    }

    /**
     * Adds the server's folders (with refreshRemote) and the inbox to the local store. Results
     * are in the store when this returns, so no listener is called.
     */
    public void listFoldersSynchronous(Account account, boolean refreshRemote, MessagingListener listener)
            throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        if (refreshRemote) {
            // The server is contacted only with refreshRemote. The inbox below is created in
            // either case, so an offline call still leaves an inbox.
            javax.mail.Store store = account.getRemoteStore().connect();
            try {
                // "*" lists folders at every depth. Only folders that can hold messages get a
                // local copy, so pure container folders are skipped.
                for (javax.mail.Folder folder : store.getDefaultFolder().list("*")) {
                    if ((folder.getType() & javax.mail.Folder.HOLDS_MESSAGES) != 0) {
                        localStore.getFolder(folder.getFullName()).create();
                    }
                }
            } catch (javax.mail.MessagingException e) {
                // JavaMail errors are wrapped in the module's own MessagingException, so callers
                // catch a single type.
                throw new MessagingException(e.getMessage(), e);
            } finally {
                close(store);
            }
        }
        localStore.getFolder(account.getInboxFolderName()).create();
    }

    /**
     * Brings the local folder in line with the server: stores the newest messages not yet on the
     * device (envelope, text and attachment list), updates read and answered flags, and drops
     * messages gone from the server. Returns how many unread messages were new.
     */
    public int synchronizeMailbox(Account account, String folderName, MessagingListener listener,
            Folder providedRemoteFolder) throws MessagingException {
        LocalStore.LocalFolder localFolder = account.getLocalStore().getFolder(folderName);
        // The local folder is created even when the server has no such folder; in that case 0 is
        // returned and nothing else changes.
        localFolder.create();
        javax.mail.Store store = account.getRemoteStore().connect();
        int newUnread = 0;
        try {
            javax.mail.Folder remote = store.getFolder(folderName);
            if (!remote.exists()) {
                return 0;
            }
            remote.open(javax.mail.Folder.READ_ONLY);
            javax.mail.Message[] messages = remote.getMessages();
            FetchProfile uidProfile = new FetchProfile();
            uidProfile.add(UIDFolder.FetchProfileItem.UID);
            // UIDs are fetched for all messages because the removal step needs the full set of
            // server UIDs; envelope and flags are fetched for the window only.
            remote.fetch(messages, uidProfile);
            // The window is the last SYNC_WINDOW messages in server order. With 120 messages it
            // copies indexes 70 to 119; with 30 it copies all 30.
            javax.mail.Message[] window = new javax.mail.Message[Math.min(SYNC_WINDOW, messages.length)];
            System.arraycopy(messages, messages.length - window.length, window, 0, window.length);
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(FetchProfile.Item.FLAGS);
            remote.fetch(window, profile);
            List<String> localUids = localFolder.getUids();
            Set<String> remoteUids = new HashSet<String>();
            for (javax.mail.Message m : messages) {
                remoteUids.add(uid(remote, m));
            }
            for (javax.mail.Message m : window) {
                String uid = uid(remote, m);
                // A UID new to the device is stored with its parts, and only these messages count
                // toward the unread number returned.
                if (!localUids.contains(uid)) {
                    storeMessage(localFolder, uid, m);
                    if (!m.isSet(Flags.Flag.SEEN)) {
                        newUnread++;
                    }
                } else if (remote instanceof UIDFolder) {
                    localFolder.setFlag(uid, "read", m.isSet(Flags.Flag.SEEN));
                    localFolder.setFlag(uid, "answered", m.isSet(Flags.Flag.ANSWERED));
                }
            }
            // Removal compares against all server UIDs, not just the window. A message that slid
            // out of the window, such as the 51st newest, stays on the device until the server
            // deletes it.
            List<String> gone = new ArrayList<String>(localUids);
            gone.removeAll(remoteUids);
            localFolder.destroyMessages(gone);
            // Closed without expunge, since the folder was opened read-only.
            remote.close(false);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            close(store);
        }
        return newUnread;
    }

    /**
     * Synchronizes the inbox, refreshes the account's chat conversation and tells of new unread
     * mail (notification and the kit's mail listener) when the account asks for it.
     */
    public void checkMail(Account account) throws MessagingException {
        int newUnread = synchronizeMailbox(account, account.getInboxFolderName(), null, null);
        // The conversation is refreshed after every inbox sync, even one that brought no new mail.
        account.refreshMXConversation(mContext);
        // New mail is announced only when the sync stored at least one unread message and the
        // account asks for notifications. For example, 3 new unread messages put 3 into the
        // notification text.
        if (newUnread > 0 && account.isNotifyNewMail()) {
            // The notification reopens app loading with the account's address under
            // mail_accout_id. It uses a new task because mContext is not an activity.
            Intent intent = new Intent(mContext, AppLoadingActivity.class).putExtra("mail_accout_id", account.getEmail())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MXMail.notify(mContext, account, MXMail.NOTIFICATION_NEW_MAIL, account.getDescription(),
                    mContext.getString(R.string.mx_mail_notification_new_messages_fmt, newUnread), intent);
            if (MXKit.getInstance().getMailNotifyListener() != null) {
                // The kit listener receives a newly created MailMessage with nothing filled in.
                MXKit.getInstance().getMailNotifyListener().onMailNotify(mContext, new MailMessage());
            }
        }
    }

    /**
     * Folders with UIDs give numeric UIDs, turned into strings. Any other folder is cast to
     * POP3Folder for its string UID, so a folder of another kind fails the cast.
     */
    private static String uid(javax.mail.Folder folder, javax.mail.Message m) throws javax.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return Long.toString(((UIDFolder) folder).getUID(m));
        }
        return ((com.sun.mail.pop3.POP3Folder) folder).getUID(m);
    }

    /**
     * With numeric UIDs the server looks the message up directly. Otherwise every message is
     * scanned and its UID compared, and null means no match.
     */
    private static javax.mail.Message findByUid(javax.mail.Folder folder, String uid) throws javax.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
        }
        for (javax.mail.Message m : folder.getMessages()) {
            if (uid.equals(uid(folder, m))) {
                return m;
            }
        }
        return null;
    }

    private void storeMessage(LocalStore.LocalFolder localFolder, String uid, javax.mail.Message m)
            throws javax.mail.MessagingException, IOException {
        Date sent = m.getSentDate();
        Date received = m.getReceivedDate();
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("subject", m.getSubject());
        // The date falls back from sent to received to now, so it is never null. A message without
        // a sent date but with a received date is filed under the received time.
        cv.put("date", (sent != null ? sent : received != null ? received : new Date()).getTime());
        // internal_date stays null when the server gives no received date.
        cv.put("internal_date", received != null ? received.getTime() : null);
        cv.put("sender_list", Address.pack(m.getFrom()));
        cv.put("to_list", Address.pack(m.getRecipients(javax.mail.Message.RecipientType.TO)));
        cv.put("cc_list", Address.pack(m.getRecipients(javax.mail.Message.RecipientType.CC)));
        cv.put("bcc_list", Address.pack(m.getRecipients(javax.mail.Message.RecipientType.BCC)));
        cv.put("reply_to_list", Address.pack(m.getReplyTo()));
        cv.put("message_id", m instanceof MimeMessage ? ((MimeMessage) m).getMessageID() : null);
        cv.put("read", m.isSet(Flags.Flag.SEEN) ? 1 : 0);
        cv.put("answered", m.isSet(Flags.Flag.ANSWERED) ? 1 : 0);
        cv.put("flagged", m.isSet(Flags.Flag.FLAGGED) ? 1 : 0);
        StringBuilder text = new StringBuilder();
        List<ContentValues> attachments = new ArrayList<ContentValues>();
        collectParts(m, text, attachments);
        // The preview collapses each run of whitespace into one space and keeps at most 200
        // characters, so a 500-character text keeps its first 200 after collapsing. text_content
        // keeps the original text.
        String preview = text.toString().replaceAll("\\s+", " ").trim();
        cv.put("text_content", text.toString());
        cv.put("preview", preview.length() > 200 ? preview.substring(0, 200) : preview);
        // attachment_count is the number of parts that collectParts listed.
        cv.put("attachment_count", attachments.size());
        try {
            localFolder.storeMessage(cv, attachments);
        } catch (MessagingException e) {
            // Store failures become IOException, which synchronizeMailbox reports as
            // MessagingException again.
            throw new IOException(e.getMessage(), e);
        }
    }

    private static boolean isAttachment(Part part) throws javax.mail.MessagingException {
        // A part with a file name or an attachment disposition counts as an attachment.
        // findAttachment uses the same test, so the indexes stored here match the ones used when
        // downloading.
        return part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
    }

    /**
     * Takes the first text part as the message text (HTML turned into text) and lists the
     * attachments in the order found.
     */
    private static void collectParts(Part part, StringBuilder text, List<ContentValues> attachments)
            throws javax.mail.MessagingException, IOException {
        // Multiparts are walked depth first in their order, so attachment order and part_index
        // follow the MIME tree.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), text, attachments);
            }
        } else if (isAttachment(part)) {
            ContentValues attachment = new ContentValues();
            // A missing name becomes noname; encoded names are decoded for display.
            attachment.put("name", part.getFileName() != null ? javax.mail.internet.MimeUtility.decodeText(part.getFileName()) : "noname");
            attachment.put("mime_type", new ContentType(part.getContentType()).getBaseType().toLowerCase());
            // getSize gives -1 when the size is unknown; that is stored as 0.
            attachment.put("size", Math.max(part.getSize(), 0));
            attachment.put("content_id", part instanceof MimePart ? ((MimePart) part).getContentID() : null);
            // part_index counts attachments only, from 0; loadAttachment finds the part again by
            // this number.
            attachment.put("part_index", attachments.size());
            attachments.add(attachment);
        } else if (text.length() == 0 && part.isMimeType("text/plain")) {
            text.append(String.valueOf(part.getContent()));
        } else if (text.length() == 0 && part.isMimeType("text/html")) {
            text.append(Html.fromHtml(String.valueOf(part.getContent())).toString());
        }
    }

    /**
     * counter is a one-element array shared across the recursion and holds the number of
     * attachments passed so far. The part at which it equals index before the increment is
     * returned, so index 1 gives the second attachment in depth-first order.
     */
    private static Part findAttachment(Part part, int index, int[] counter) throws javax.mail.MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = findAttachment(multipart.getBodyPart(i), index, counter);
                if (found != null) {
                    return found;
                }
            }
        } else if (isAttachment(part) && counter[0]++ == index) {
            return part;
        }
        return null;
    }

    /**
     * Downloads an attachment into the local store's attachment file, then tells the listener.
     */
    public void loadAttachment(final Account account, final Message message, final LocalAttachmentBodyPart part,
            final Object tag, final MessagingListener listener) {
        // The download is queued on the controller's single thread, and this method returns at
        // once.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                File partial = null;
                try {
                    file = account.getLocalStore().getAttachmentFile(part.getAttachmentId());
                    // Data goes to a .part file and is renamed only after a full copy, so the
                    // attachment file appears only once the download is complete.
                    partial = new File(file.getPath() + ".part");
                    javax.mail.Store store = account.getRemoteStore().connect();
                    try {
                        javax.mail.Folder remote = store.getFolder(message.getFolder().getName());
                        remote.open(javax.mail.Folder.READ_ONLY);
                        javax.mail.Message m = findByUid(remote, message.getUid());
                        // The message is found again by its UID, and the attachment by its index
                        // in the same depth-first order as collectParts.
                        Part p = m == null ? null : findAttachment(m, part.getPartIndex(), new int[1]);
                        if (p == null) {
                            throw new MessagingException("Attachment not found on the server");
                        }
                        InputStream in = p.getInputStream();
                        OutputStream out = new FileOutputStream(partial);
                        try {
                            MimeUtility.copyBody(in, out);
                        } finally {
                            in.close();
                            out.close();
                        }
                        remote.close(false);
                    } finally {
                        close(store);
                    }
                    // A false return from renameTo is handled like any other failure.
                    if (!partial.renameTo(file)) {
                        throw new IOException("Cannot write " + file);
                    }
                    if (listener != null) {
                        listener.loadAttachmentFinished(account, message, part, tag);
                    }
                } catch (Exception e) {
                    Log.e("MXMail", "Error loading attachment", e);
                    if (partial != null) {
                        partial.delete();
                    }
                    if (listener != null) {
                        listener.loadAttachmentFailed(account, message, part, tag, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Marks a message read on the device now and on the server (IMAP) in the background.
     */
    public void setFlagRead(final Account account, final String folderName, final String uid) throws MessagingException {
        LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
        // The local flag is set on the caller's thread before the server update is queued, so the
        // screen sees the message read at once even if the server update fails.
        folder.open(Folder.OPEN_MODE_RW);
        folder.setFlag(uid, "read", true);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    javax.mail.Store store = account.getRemoteStore().connect();
                    try {
                        javax.mail.Folder remote = store.getFolder(folderName);
                        remote.open(javax.mail.Folder.READ_WRITE);
                        // Only folders with UIDs are updated; for POP3 the read mark stays on the
                        // device.
                        javax.mail.Message m = remote instanceof UIDFolder ? findByUid(remote, uid) : null;
                        if (m != null) {
                            m.setFlag(Flags.Flag.SEEN, true);
                        }
                        remote.close(false);
                    } finally {
                        close(store);
                    }
                } catch (Exception e) {
                    // Server errors are only logged; the local read flag is not undone.
                    Log.w("MXMail", "Could not mark message read on the server", e);
                }
            }
        });
    }

    /**
     * Sends a message from the account through its SMTP server and files a copy in the
     * account's Sent folder on the server (IMAP), which is then synchronized.
     */
    public void sendMessage(Account account, Address[] to, Address[] cc, String subject, String text,
            List<Attachment> attachments) throws MessagingException {
        // The transport is opened before the message is built and closed in finally, whether
        // sending succeeds or not.
        Transport transport = Transport.getInstance(account);
        transport.open();
        MimeMessage message;
        try {
            message = new MimeMessage(transport.getSession());
            message.setFrom(new InternetAddress(account.getEmail(), account.getName(), "UTF-8"));
            message.setRecipients(javax.mail.Message.RecipientType.TO, toInternet(to));
            // CC is set only when it has entries; cc and to must both be non-null arrays.
            if (cc.length > 0) {
                message.setRecipients(javax.mail.Message.RecipientType.CC, toInternet(cc));
            }
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            // The body is always a multipart: the UTF-8 text part first, then one part per
            // attachment in list order.
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            multipart.addBodyPart(body);
            for (Attachment attachment : attachments) {
                // Each attachment is read whole into memory from its content URI; a missing
                // content type falls back to application/octet-stream.
                InputStream in = mContext.getContentResolver().openInputStream(attachment.uri);
                MimeBodyPart part = new MimeBodyPart();
                try {
                    part.setDataHandler(new DataHandler(new ByteArrayDataSource(in,
                            attachment.contentType != null ? attachment.contentType : "application/octet-stream")));
                } finally {
                    in.close();
                }
                // File names are encoded in UTF-8 as MIME encoded words, so names with non-ASCII
                // characters survive.
                part.setFileName(javax.mail.internet.MimeUtility.encodeText(attachment.name, "UTF-8", null));
                multipart.addBodyPart(part);
            }
            message.setContent(multipart);
            // saveChanges updates headers such as Message-ID, before sending and before the Sent
            // copy.
            message.saveChanges();
            transport.sendMessage(message);
        } catch (javax.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            transport.close();
        }
        // Filing in Sent runs after the transport is closed. Its failure is only logged, because
        // the message has already gone out.
        try {
            fileInSent(account, message);
        } catch (Exception e) {
            Log.w("MXMail", "Sent message not filed in the Sent folder", e);
        }
    }

    private void fileInSent(Account account, MimeMessage message) throws Exception {
        String sent = account.getSentFolderName();
        // Only IMAP accounts with a Sent folder name get a copy; for any other store type nothing
        // is appended.
        if (sent == null || !"IMAP".equals(account.getRemoteStore().getSettings().type)) {
            return;
        }
        javax.mail.Store store = account.getRemoteStore().connect();
        try {
            javax.mail.Folder folder = store.getFolder(sent);
            if (!folder.exists()) {
                // A missing Sent folder is created before the append.
                folder.create(javax.mail.Folder.HOLDS_MESSAGES);
            }
            // The copy is marked seen so it is not unread on the server.
            message.setFlag(Flags.Flag.SEEN, true);
            folder.appendMessages(new javax.mail.Message[] { message });
        } finally {
            close(store);
        }
        // The Sent folder is synchronized on this same thread after the store is closed, over a
        // new connection, so the copy also lands in the local store.
        synchronizeMailbox(account, sent, null, null);
    }

    private static InternetAddress[] toInternet(Address[] addresses) throws UnsupportedEncodingException {
        InternetAddress[] result = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = new InternetAddress(addresses[i].getAddress(), addresses[i].getPersonal(), "UTF-8");
        }
        return result;
    }

    /**
     * Close errors are swallowed so that a failing close cannot replace the exception thrown by
     * the work before it.
     */
    private static void close(javax.mail.Store store) {
        try {
            store.close();
        } catch (javax.mail.MessagingException e) {
            // the connection is dropped either way
        }
    }
}
