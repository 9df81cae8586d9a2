/*
 * Builds SSL sockets for the Apache HTTP client from its own TLS context, whose trust decisions
 * come from MXCustomTrustManager over the given keystore rather than from the parent factory's
 * context. Both socket-creating overrides pass each new socket through patch, which limits it to
 * TLS 1.1 and 1.2. The layered overload then checks the host name with the parent's verifier.
 */
package com.welbefen.kit.internal.core.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MXSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Exact protocol list set on every SSL socket by patch, so older protocols such as TLS 1.0 are
	 * not enabled.
	 */
	private static final String[] TLS_SUPPORT_VERSION = { "TLSv1.1", "TLSv1.2" };

	SSLContext sslContext;

	public MXSSLSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super( truststore );
		sslContext = SSLContext.getInstance( "TLS" );
		try {
			// Key managers and the random source are null, so only the server-trust side is
			// customized.
			sslContext.init( null, new TrustManager[] { new MXCustomTrustManager( truststore ) },
					null );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public MXSSLSocketFactory(final KeyStore truststore, SSLContext sslContext) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super( truststore );
		this.sslContext = SSLContext.getInstance( "TLS" );
		try {
			this.sslContext.init( null, new TrustManager[] { new MXCustomTrustManager( truststore ) },
					null );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		return this.patch( this.sslContext.getSocketFactory().createSocket() );
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		Socket socket = this.patch( this.sslContext.getSocketFactory().createSocket( s, host, port,
				autoClose ) );
		if ( socket instanceof SSLSocket ) {
			// The host is checked on the wrapped socket with the parent's verifier, which throws
			// an SSLException on a mismatch and so fails this call.
			getHostnameVerifier().verify( host, (SSLSocket) socket );
		}
		return socket;
	}

	private Socket patch(Socket s) {
		// Non-SSL sockets are returned unchanged.
		if ( s instanceof SSLSocket ) {
			( (SSLSocket) s ).setEnabledProtocols( TLS_SUPPORT_VERSION );
		}
		return s;
	}

}
