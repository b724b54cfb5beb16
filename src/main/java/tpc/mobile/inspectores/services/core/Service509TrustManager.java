/*
 * Builds the platform's default X509 trust manager for the given KeyStore and forwards every check
 * to it unchanged. The constructor keeps the first X509TrustManager the factory yields and throws
 * NoSuchAlgorithmException when there is none.
 */
package tpc.mobile.inspectores.services.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the https client: trusts what the given KeyStore trusts, or the system's
 * certificates when it is null.
 */
public class Service509TrustManager implements X509TrustManager {

	/**
	 * Set once in the constructor and used by every method.
	 */
	private X509TrustManager standardTrustManager;

	public Service509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		// Returns at the first X509 manager and ignores any others the factory lists.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				standardTrustManager = (X509TrustManager) tm;
				return;
			}
		}
		throw new NoSuchAlgorithmException("No X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the server's chain does not lead to a certificate the
		// store trusts, which fails the TLS handshake.
		standardTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}

}
