/*
 * Accepts a server certificate chain when the platform's default X509 trust manager accepts it. If
 * the default manager rejects the chain, it tries a second manager built from the key store given
 * to the constructor. If building that second manager throws, the field stays null and only the
 * default check applies.
 */
package com.welbefen.kit.internal.core.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MXCustomTrustManager implements X509TrustManager {
	private X509TrustManager originalX509TrustManager;
	private X509TrustManager privateX509TrustManager;

	public MXCustomTrustManager(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {

		TrustManagerFactory originalFactory = TrustManagerFactory
				.getInstance("X509");
		// A null key store makes the factory use the system's default trusted certificates.
		originalFactory.init((KeyStore) null);
		originalX509TrustManager = (X509TrustManager) originalFactory
				.getTrustManagers()[0];
		try {
			privateX509TrustManager = (X509TrustManager) getTrustManager(keyStore)[0];
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A null or empty chain is rejected up front because the fallback reads chain[0].
		if (chain == null) {
			throw new CertificateException("");
		}
		if (chain.length == 0) {
			throw new CertificateException("");
		}
		try {
			originalX509TrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			// fall back to the private trust store for a still valid certificate
			try {
				// The fallback requires the leaf certificate to be within its validity dates. Any
				// failure here, including the private manager's own rejection, rethrows the
				// default manager's original exception.
				chain[0].checkValidity();
				if (privateX509TrustManager != null) {
					privateX509TrustManager.checkServerTrusted(chain, authType);
				} else {
					throw ce;
				}
			} catch (Exception e) {
				throw ce;
			}
		}

	}

	private TrustManager[] getTrustManager(KeyStore keyStore) throws Exception {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		return trustManagerFactory.getTrustManagers();
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

}
