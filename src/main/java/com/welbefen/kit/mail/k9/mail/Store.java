package com.welbefen.kit.mail.k9.mail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Session;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The incoming server of an account (IMAP or POP3), reached through the javax.mail library.
 * URIs look like "imap+ssl://user:password@host:993": the scheme names the protocol and the
 * security ("+ssl" SSL/TLS, "+tls" STARTTLS), user and password are URL-encoded.
 */
public class Store {
    protected final Account mAccount;
    private final ServerSettings mSettings;

    public Store(Account account) {
        mAccount = account;
        mSettings = decodeStoreUri(account.getStoreUri());
    }

    public static ServerSettings decodeStoreUri(String uri) {
        return decode(uri);
    }

    public static String createStoreUri(ServerSettings server) {
        return encode(server.type.toLowerCase(Locale.US), server);
    }

    public ServerSettings getSettings() {
        return mSettings;
    }

    /**
     * Logs in and out again; throws what the login throws.
     */
    public void checkSettings() throws MessagingException {
        javax.mail.Store store = connect();
        try {
            store.close();
        } catch (javax.mail.MessagingException e) {
            throw wrap(e, null);
        }
    }

    /**
     * No IDLE pusher is kept for the store: new mail is found by the periodic check.
     */
    public boolean isPushCapable() {
        return false;
    }

    /**
     * A logged-in library store; the caller closes it.
     */
    public javax.mail.Store connect() throws MessagingException {
        String protocol = mSettings.type.toLowerCase(Locale.US);
        X509Certificate[][] failedChain = new X509Certificate[1][];
        Properties props = sessionProperties(mAccount, mSettings, protocol, failedChain);
        if ("imap".equals(protocol)) {
            props.put("mail.imap.compress.enable", String.valueOf(mAccount.useCompression(networkType())));
            // reading a message's text and attachments leaves it unread at the server
            props.put("mail.imap.peek", "true");
            props.put("mail.imaps.peek", "true");
        }
        try {
            javax.mail.Store store = Session.getInstance(props).getStore(
                    mSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? protocol + "s" : protocol);
            store.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            return store;
        } catch (javax.mail.MessagingException e) {
            throw wrap(e, failedChain[0]);
        }
    }

    private static String networkType() {
        ConnectivityManager cm = MXMail.app == null ? null
                : (ConnectivityManager) MXMail.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    static ServerSettings decode(String uri) {
        try {
            URI u = new URI(uri);
            String scheme = u.getScheme().toLowerCase(Locale.US);
            String type = scheme.startsWith("imap") ? "IMAP" : scheme.startsWith("pop3") ? "POP3"
                    : scheme.startsWith("smtp") ? "SMTP" : null;
            if (type == null) {
                throw new IllegalArgumentException("Unsupported protocol: " + scheme);
            }
            ConnectionSecurity security = scheme.contains("+ssl") ? ConnectionSecurity.SSL_TLS_REQUIRED
                    : scheme.contains("+tls") ? ConnectionSecurity.STARTTLS_REQUIRED : ConnectionSecurity.NONE;
            String username = null;
            String password = null;
            if (u.getUserInfo() != null) {
                String[] parts = u.getUserInfo().split(":", 2);
                username = URLDecoder.decode(parts[0], "UTF-8");
                password = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null;
            }
            return new ServerSettings(type, u.getHost(), u.getPort(), security, AuthType.PLAIN, username,
                    password, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server URI: " + uri, e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String encode(String protocol, ServerSettings server) {
        String scheme = protocol + (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? "+ssl"
                : server.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED ? "+tls" : "");
        try {
            String userInfo = server.username == null ? null : URLEncoder.encode(server.username, "UTF-8")
                    + ":" + (server.password == null ? "" : URLEncoder.encode(server.password, "UTF-8"));
            return new URI(scheme, userInfo, server.host, server.port, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Library settings for a connection: timeouts, STARTTLS, and TLS sockets that trust the
     * system's certificates issued for the host, plus the one the user accepted for this host
     * and port. When a certificate is refused, its chain is left in failedChain[0].
     */
    static Properties sessionProperties(Account account, ServerSettings settings, String protocol,
            X509Certificate[][] failedChain) throws MessagingException {
        String mailProtocol = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? protocol + "s" : protocol;
        Properties props = new Properties();
        props.put("mail." + mailProtocol + ".connectiontimeout", "20000");
        props.put("mail." + mailProtocol + ".timeout", "30000");
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put("mail." + mailProtocol + ".starttls.enable", "true");
            props.put("mail." + mailProtocol + ".starttls.required", "true");
        }
        if (settings.connectionSecurity != ConnectionSecurity.NONE) {
            props.put("mail." + mailProtocol + ".ssl.socketFactory",
                    socketFactory(account, settings.host, settings.port, failedChain));
        }
        return props;
    }

    private static SSLSocketFactory socketFactory(final Account account, final String host, final int port,
            final X509Certificate[][] failedChain) throws MessagingException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager trustManager = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    system.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        system.checkServerTrusted(chain, authType);
                        if (!OkHostnameVerifier.INSTANCE.verify(host, chain[0])) {
                            throw new CertificateException("The certificate is not for " + host);
                        }
                    } catch (CertificateException e) {
                        if (chain.length > 0 && chain[0].equals(account.getCertificate(host, port))) {
                            return;
                        }
                        failedChain[0] = chain;
                        throw e;
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trustManager }, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    static MessagingException wrap(javax.mail.MessagingException e, X509Certificate[] chain) {
        if (e instanceof javax.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (chain != null || t instanceof SSLException || t instanceof CertificateException) {
                return new CertificateValidationException(t.getMessage(), chain, e);
            }
        }
        return new MessagingException(e.getMessage(), e);
    }
}
