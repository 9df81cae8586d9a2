package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.mail.k9.Account;

import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Session;

/**
 * The outgoing (SMTP) server of an account, reached through the javax.mail library. URIs look
 * like "smtp+tls://user:password@host:587", as for the store.
 */
public class Transport {
    private final Account mAccount;
    private final ServerSettings mSettings;
    private Session mSession;
    private javax.mail.Transport mTransport;

    private Transport(Account account) {
        mAccount = account;
        mSettings = decodeTransportUri(account.getTransportUri());
    }

    public static Transport getInstance(Account account) {
        return new Transport(account);
    }

    public static ServerSettings decodeTransportUri(String uri) {
        return Store.decode(uri);
    }

    public static String createTransportUri(ServerSettings server) {
        return Store.encode("smtp", server);
    }

    /**
     * Connects and logs in (when a user name is set).
     */
    public void open() throws MessagingException {
        X509Certificate[][] failedChain = new X509Certificate[1][];
        Properties props = Store.sessionProperties(mAccount, mSettings, "smtp", failedChain);
        boolean ssl = mSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
        boolean auth = mSettings.username != null && mSettings.username.length() > 0;
        props.put(ssl ? "mail.smtps.auth" : "mail.smtp.auth", String.valueOf(auth));
        try {
            mSession = Session.getInstance(props);
            mTransport = mSession.getTransport(ssl ? "smtps" : "smtp");
            mTransport.connect(mSettings.host, mSettings.port, auth ? mSettings.username : null,
                    auth ? mSettings.password : null);
        } catch (javax.mail.MessagingException e) {
            mTransport = null;
            throw Store.wrap(e, failedChain[0]);
        }
    }

    /**
     * The session of the open connection, for building the message to send.
     */
    public Session getSession() {
        return mSession;
    }

    public void sendMessage(javax.mail.Message message) throws MessagingException {
        try {
            mTransport.sendMessage(message, message.getAllRecipients());
        } catch (javax.mail.MessagingException e) {
            throw Store.wrap(e, null);
        }
    }

    public void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (javax.mail.MessagingException e) {
                // the connection is dropped either way
            }
            mTransport = null;
        }
    }
}
