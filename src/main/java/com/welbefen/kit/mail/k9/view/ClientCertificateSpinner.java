package com.welbefen.kit.mail.k9.view;

/**
 * Choice of a client certificate for TLS login. Account setup here signs in with a password, so
 * only the change listener is used.
 */
public class ClientCertificateSpinner {
    public interface OnClientCertificateChangedListener {
        void onClientCertificateChanged(String alias);
    }
}
