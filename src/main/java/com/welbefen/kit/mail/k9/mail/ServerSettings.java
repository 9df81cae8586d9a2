package com.welbefen.kit.mail.k9.mail;

import java.util.Map;

/**
 * The settings of one server, as stored in an account's store or transport URI.
 */
public class ServerSettings {
    /** "IMAP", "POP3" or "SMTP". */
    public final String type;
    public final String host;
    /** -1 when the URI names no port. */
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    /**
     * The IMAP extras (namespace detection, path prefix) are not kept: the mail library reads the
     * server's namespace itself.
     */
    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias,
            Map<String, String> extra) {
        this(type, host, port, connectionSecurity, authenticationType, username, password, clientCertificateAlias);
    }

    public ServerSettings newUsernameAndPassword(String newUsername, String newPassword) {
        return new ServerSettings(type, host, port, connectionSecurity, authenticationType, newUsername,
                newPassword, clientCertificateAlias);
    }
}
