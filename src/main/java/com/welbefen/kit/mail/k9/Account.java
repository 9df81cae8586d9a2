/*
 * Holds one mail account's settings in memory, loaded from and written back to shared preferences.
 * Every key is prefixed with the uuid, so several accounts share one preferences file. The
 * constructor reads each option with its default, save writes them all and commits, and remove
 * deletes every key with the prefix. Accepted server certificates live under the same prefix.
 * refreshMXConversation reads the local inbox to show the account in the chat list.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * One mail account: its servers (as store and transport URIs), folders and options. Saved in the
 * mail preferences under keys "<uuid>.<name>".
 */
public class Account implements BaseAccount {
    public enum FolderMode {
        NONE, ALL
    }

    public static final String INBOX = "INBOX";
    /**
     * Order matters: mCompression is indexed in step with this array, and the saved compression
     * keys use these names.
     */
    private static final String[] NETWORK_TYPES = { "MOBILE", "WIFI", "OTHER" };

    /**
     * Fixed at construction; every key is built from it.
     */
    private final String mUuid;
    private String mName;
    private String mEmail;
    private String mDescription;
    private String mStoreUri;
    private String mTransportUri;
    private String mDraftsFolderName;
    private String mTrashFolderName;
    private String mDeleteFolderName;
    private String mSentFolderName;
    private String mArchiveFolderName;
    private String mSpamFolderName;
    private String mAutoExpandFolderName;
    private int mDeletePolicy;
    private int mAutomaticCheckIntervalMinutes;
    private boolean mNotifyNewMail;
    private boolean mEnabled;
    private boolean mBelongToCertificateAccount;
    private String mLocalStorageProviderId;
    private FolderMode mFolderPushMode;
    /**
     * One flag per entry of NETWORK_TYPES, true unless saved otherwise.
     */
    private final boolean[] mCompression = new boolean[NETWORK_TYPES.length];
    /**
     * Created on first use by getLocalStore and reused after that.
     */
    private LocalStore mLocalStore;

    /**
     * The account saved under this uuid; options not saved get their defaults.
     */
    Account(SharedPreferences p, String uuid) {
        mUuid = uuid;
        mName = p.getString(key("name"), null);
        mEmail = p.getString(key("email"), null);
        mDescription = p.getString(key("description"), null);
        mStoreUri = p.getString(key("storeUri"), null);
        mTransportUri = p.getString(key("transportUri"), null);
        mDraftsFolderName = p.getString(key("draftsFolderName"), null);
        mTrashFolderName = p.getString(key("trashFolderName"), null);
        mDeleteFolderName = p.getString(key("deleteFolderName"), null);
        mSentFolderName = p.getString(key("sentFolderName"), null);
        mArchiveFolderName = p.getString(key("archiveFolderName"), null);
        mSpamFolderName = p.getString(key("spamFolderName"), null);
        // Unlike the other folder names, this one defaults to INBOX rather than null.
        mAutoExpandFolderName = p.getString(key("autoExpandFolderName"), INBOX);
        mDeletePolicy = p.getInt(key("deletePolicy"), 0);
        // An account with nothing saved checks every 15 minutes.
        mAutomaticCheckIntervalMinutes = p.getInt(key("automaticCheckIntervalMinutes"), 15);
        mNotifyNewMail = p.getBoolean(key("notifyNewMail"), true);
        mEnabled = p.getBoolean(key("enabled"), true);
        mBelongToCertificateAccount = p.getBoolean(key("belongToCertificateAccount"), false);
        mLocalStorageProviderId = p.getString(key("localStorageProvider"), StorageManager.INTERNAL_STORAGE);
        // Enum.valueOf throws for stored text that is not a FolderMode name; an unsaved account
        // gets NONE.
        mFolderPushMode = FolderMode.valueOf(p.getString(key("folderPushMode"), FolderMode.NONE.name()));
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            mCompression[i] = p.getBoolean(key("useCompression." + NETWORK_TYPES[i]), true);
        }
    }

    /**
     * For uuid u and name "email" this gives "u.email".
     */
    private String key(String name) {
        return mUuid + "." + name;
    }

    /**
     * Writes every field in one editor; a null string removes its key, so the constructor's
     * default applies on the next load.
     */
    public synchronized void save(Preferences preferences) {
        SharedPreferences.Editor e = preferences.getPreferences().edit();
        e.putString(key("name"), mName).putString(key("email"), mEmail).putString(key("description"), mDescription);
        e.putString(key("storeUri"), mStoreUri).putString(key("transportUri"), mTransportUri);
        e.putString(key("draftsFolderName"), mDraftsFolderName).putString(key("trashFolderName"), mTrashFolderName);
        e.putString(key("deleteFolderName"), mDeleteFolderName).putString(key("sentFolderName"), mSentFolderName);
        e.putString(key("archiveFolderName"), mArchiveFolderName).putString(key("spamFolderName"), mSpamFolderName);
        e.putString(key("autoExpandFolderName"), mAutoExpandFolderName).putInt(key("deletePolicy"), mDeletePolicy);
        e.putInt(key("automaticCheckIntervalMinutes"), mAutomaticCheckIntervalMinutes);
        e.putBoolean(key("notifyNewMail"), mNotifyNewMail).putBoolean(key("enabled"), mEnabled);
        e.putBoolean(key("belongToCertificateAccount"), mBelongToCertificateAccount);
        e.putString(key("localStorageProvider"), mLocalStorageProviderId);
        e.putString(key("folderPushMode"), mFolderPushMode.name());
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            e.putBoolean(key("useCompression." + NETWORK_TYPES[i]), mCompression[i]);
        }
        // commit writes synchronously, so the values are stored before accountSaved runs.
        e.commit();
        preferences.accountSaved(this);
    }

    /**
     * Removes everything saved for this account.
     */
    void remove(SharedPreferences.Editor editor, SharedPreferences prefs) {
        // Only fills the editor; the caller must commit it.
        for (String k : prefs.getAll().keySet()) {
            // The trailing dot spares an account whose uuid merely starts with this one;
            // certificate keys share the prefix and are removed too.
            if (k.startsWith(mUuid + ".")) {
                editor.remove(k);
            }
        }
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * The account's label, its email when none was set.
     */
    @Override
    public String getDescription() {
        return mDescription != null ? mDescription : mEmail;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public String getTransportUri() {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    public void setDraftsFolderName(String name) {
        mDraftsFolderName = name;
    }

    public String getTrashFolderName() {
        return mTrashFolderName;
    }

    public void setTrashFolderName(String name) {
        mTrashFolderName = name;
    }

    public void setDeleteFolderName(String name) {
        mDeleteFolderName = name;
    }

    public String getSentFolderName() {
        return mSentFolderName;
    }

    public void setSentFolderName(String name) {
        mSentFolderName = name;
    }

    public void setArchiveFolderName(String name) {
        mArchiveFolderName = name;
    }

    public void setSpamFolderName(String name) {
        mSpamFolderName = name;
    }

    /**
     * A fixed name, not saved per account.
     */
    public String getInboxFolderName() {
        return INBOX;
    }

    /**
     * The folder opened with the account; "-NONE-" opens the folder list.
     */
    public String getAutoExpandFolderName() {
        return mAutoExpandFolderName;
    }

    public void setDeletePolicy(int deletePolicy) {
        mDeletePolicy = deletePolicy;
    }

    /**
     * Minutes between checks for new mail; -1 or 0 for never.
     */
    public int getAutomaticCheckIntervalMinutes() {
        return mAutomaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int minutes) {
        mAutomaticCheckIntervalMinutes = minutes;
    }

    public boolean isNotifyNewMail() {
        return mNotifyNewMail;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        mNotifyNewMail = notifyNewMail;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isBelongToCertificateAccount() {
        return mBelongToCertificateAccount;
    }

    public void setBelongToCertificateAccount(boolean belong) {
        mBelongToCertificateAccount = belong;
    }

    public FolderMode getFolderPushMode() {
        return mFolderPushMode;
    }

    public String getLocalStorageProviderId() {
        return mLocalStorageProviderId;
    }

    /**
     * networkType is "MOBILE", "WIFI" or "OTHER".
     */
    public void setCompression(String networkType, boolean useCompression) {
        // An unknown network type matches nothing and is ignored.
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            if (NETWORK_TYPES[i].equals(networkType)) {
                mCompression[i] = useCompression;
            }
        }
    }

    public boolean useCompression(String networkType) {
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            if (NETWORK_TYPES[i].equals(networkType)) {
                return mCompression[i];
            }
        }
        // An unknown network type reads as no compression.
        return false;
    }

    /**
     * Whether the storage that holds the account's messages can be used now.
     */
    public boolean isAvailable(Context context) {
        return StorageManager.getInstance(context).isReady(mLocalStorageProviderId);
    }

    public Store getRemoteStore() {
        return new Store(this);
    }

    /**
     * Synchronized so concurrent callers get the same LocalStore; needs MXMail.app to be set
     * already.
     */
    public synchronized LocalStore getLocalStore() throws MessagingException {
        if (mLocalStore == null) {
            mLocalStore = new LocalStore(this, MXMail.app);
        }
        return mLocalStore;
    }

    /**
     * Accepts the server certificate for the incoming or outgoing server of the account.
     */
    public void addCertificate(CheckDirection direction, X509Certificate certificate) throws CertificateException {
        // Host and port come from the URI for the chosen direction, so the key matches a later
        // getCertificate call with that server's host and port.
        ServerSettings server = direction == CheckDirection.INCOMING ? Store.decodeStoreUri(mStoreUri)
                : Transport.decodeTransportUri(mTransportUri);
        // Stored as Base64 of the encoded certificate, without line breaks, under the account's
        // prefix.
        Preferences.getPreferences(MXMail.app).getPreferences().edit()
                .putString(certificateKey(server.host, server.port), Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP))
                .commit();
    }

    public void deleteCertificate(String host, int port, CheckDirection direction) {
        Preferences.getPreferences(MXMail.app).getPreferences().edit().remove(certificateKey(host, port)).commit();
    }

    /**
     * The certificate accepted for this server, or null.
     */
    public X509Certificate getCertificate(String host, int port) {
        String encoded = Preferences.getPreferences(MXMail.app).getPreferences().getString(certificateKey(host, port), null);
        if (encoded == null) {
            return null;
        }
        try {
            // Rebuilds the certificate from the text saved by addCertificate; text that no longer
            // parses gives null, as if nothing had been accepted.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (CertificateException e) {
            return null;
        }
    }

    private String certificateKey(String host, int port) {
        // Host h and port 993 give "<uuid>.certificate.h:993".
        return key("certificate." + host + ":" + port);
    }

    /**
     * Puts the account in the chat list as a conversation "mxmail://<email>": the mail app's
     * avatar and display order, the newest inbox message and the inbox's unread count.
     */
    public void refreshMXConversation(Context context) {
        // Null when the user has no mail app; it is passed on as is to the avatar and
        // display-order lookups.
        String appId = MXMail.getInstance().getMailAppID(context);
        CustomConversationCreater creater = new CustomConversationCreater();
        // Keyed by the email, so repeated refreshes of the account update the same conversation
        // through createOrUpdateCustomConversation.
        creater.setUniqueKey("mxmail://" + mEmail);
        creater.setName(getDescription());
        creater.setAvatar(MXPreferenceEngine.getInstance(context).getAppInfoAvatar(appId));
        creater.setDisplayOrder(MXPreferenceEngine.getInstance(context).getCustomConversationDisplayOrder(appId));
        creater.setNotify(mNotifyNewMail);
        try {
            LocalStore.LocalFolder inbox = getLocalStore().getFolder(INBOX);
            // Read-only is enough, since only the message list and the unread count are read.
            inbox.open(LocalStore.LocalFolder.OPEN_MODE_RO);
            List<Message> messages = inbox.getMessages();
            if (!messages.isEmpty()) {
                // The first message that getMessages returns is treated as the latest.
                creater.setLastMessage(messages.get(0).getSubject());
                creater.setLastMessageTime(messages.get(0).getSentDate().getTime());
            }
            creater.setUnreadCount(inbox.getUnreadMessageCount());
        } catch (MessagingException e) {
            // no inbox synchronized yet: the conversation shows without a last message
        }
        // When no message gave a time, because the inbox is empty or could not be read, the
        // current time is used.
        if (creater.getLastMessageTime() == 0) {
            creater.setLastMessageTime(System.currentTimeMillis());
        }
        MXUIEngine.getInstance().getChatManager().createOrUpdateCustomConversation(context, creater);
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
