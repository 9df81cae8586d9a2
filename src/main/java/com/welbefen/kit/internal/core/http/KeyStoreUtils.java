package com.welbefen.kit.internal.core.http;

import android.content.Context;

import com.welbefen.kit.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * The kit's private trust store: the CA certificate shipped as R.raw.client_2016, which servers
 * outside the platform's roots are checked against (MXCustomTrustManager).
 */
public class KeyStoreUtils {

	public static KeyStore getTrustStore(Context context) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		InputStream in = context.getResources().openRawResource(R.raw.client_2016);
		try {
			keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		} finally {
			in.close();
		}
		return keyStore;
	}
}
