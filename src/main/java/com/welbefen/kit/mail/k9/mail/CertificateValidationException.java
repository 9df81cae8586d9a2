package com.welbefen.kit.mail.k9.mail;

import java.security.cert.X509Certificate;

/**
 * The server's certificate is not trusted. The chain, when the handshake got that far, lets the
 * user look at the certificate and accept it for the account.
 */
public class CertificateValidationException extends MessagingException {
    private static final long serialVersionUID = 1L;
    private final X509Certificate[] mCertChain;

    public CertificateValidationException(String message, X509Certificate[] chain, Throwable cause) {
        super(message, cause);
        mCertChain = chain;
    }

    public X509Certificate[] getCertChain() {
        return mCertChain;
    }
}
