/*
 * Wraps the platform's default X509 trust manager and forwards each client check, server check and
 * issuer request to it unchanged.
 */
package com.welbefen.kit.internal.common.assist;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the system's trusted authorities.
 */
public class DefaultX509TrustManager implements X509TrustManager {

    private final X509TrustManager system;

    public DefaultX509TrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The first X509 manager in the factory's list is used and any later ones are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            system = found;
        } catch (Exception e) {
            // Any setup failure, such as an unknown algorithm, comes out of the constructor as an
            // unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the system rejects makes this throw CertificateException; returning normally
        // means the chain is accepted.
        system.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
